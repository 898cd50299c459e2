/*
 * Posts one ongoing, low-importance notification whose tap opens ImageProductionActivity with a
 * "notification" extra, and removes it when the service is destroyed. Callers use the static start
 * and stop helpers. onStartCommand creates the channel on Android O and later, builds the pending
 * intent and notifies under a fixed id, so repeated starts replace the same notification instead
 * of adding more. The service is only started, never bound.
 */
package com.camera.function.main.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.donkingliang.imagesingleselector.ImageProductionActivity;
import com.s10.camera.R;

// Keeps a notification that opens the gallery while the settings' notification switch is on
public class NotificationService extends Service {
    /**
     * One id shared by notify and cancel, so each start updates the single notification and
     * onDestroy removes that same one.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Given to the channel created on O and later, and to the builder on every release.
     */
    private static final String CHANNEL_ID = "gallery";

    public static void start(Context context) {
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, NotificationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on; creating one whose id already exists is
        // accepted, so repeating this on every start command is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // the gallery reads this extra to go back to the camera screen when it is left
        Intent open = new Intent(this, ImageProductionActivity.class);
        open.putExtra("notification", "notification");
        // The pending intent is created from a service, not an activity, so the launch needs a new
        // task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across starts and
        // refreshes its extras; Android 12 and later require a mutability flag, here
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_gallery)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_gallery_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        // Ongoing, so the user cannot swipe it away; only stop, through onDestroy, removes it.
        manager.notify(NOTIFICATION_ID, builder.build());
        // restarted with its notification if the system stops the process
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // The notification is cancelled before the base class tears the service down.
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding interface; clients use start and stop.
        return null;
    }
}
