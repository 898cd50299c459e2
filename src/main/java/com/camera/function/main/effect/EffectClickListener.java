/*
 * Handles a tap on one row of the online sticker list. If the row's preference key already holds a
 * path, select makes the row the adapter's selection, sets EffectState.current and tells the
 * effect listener. Otherwise onClick checks the network, marks the row as downloading and starts a
 * thread running download. That thread streams the file into a ".part" file, posts progress
 * through the main-looper handler, and finally posts finish, which stores and selects the path or
 * resets the row. Per-row state lives in the adapter's numbered fields, which isDownloading reads
 * and setState writes.
 */
package com.camera.function.main.effect;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.camera.function.main.effect.data.EffectPaths;
import com.camera.function.main.effect.data.EffectRepository;
import com.s10.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A tap on a row of the online sticker list: a downloaded sticker ("50109_N" stored) is selected;
 * otherwise, with a network, it is downloaded from the sticker server first.
 */
final class EffectClickListener implements View.OnClickListener {
    final DownloadedEffectAdapter adapter;
    final int position;
    /**
     * The download thread touches row state and the adapter only through posts to this main-looper
     * handler.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The holder is not kept: rows are recycled, so every change goes through notifyItemChanged
     * and the next bind.
     */
    EffectClickListener(DownloadedEffectAdapter adapter, int position, DownloadedEffectAdapter.EffectViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.adapter.context);
        // A stored path means an earlier download finished and was saved by finish.
        String path = prefs.getString(key(), null);
        if (path != null) {
            select(path);
        } else if (!isDownloading()) {
            // a second tap while the download runs must not start another one
            if (!DownloadedEffectAdapter.isNetworkAvailable(this.adapter.context)) {
                Toast.makeText(this.adapter.context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            // Marking the row before the thread starts makes isDownloading true at once, so a
            // second tap falls through both branches.
            setState(true, 0);
            this.adapter.notifyItemChanged(this.position);
            final String url = EffectPaths.getServerUrl(this.adapter.context);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url);
                }
            }, "sticker-download-" + (this.position + 1)).start();
        }
    }

    String key() {
        // Rows are numbered from 1 here, e.g. position 2 gives the key "50109_3", matching the
        // file "glasses_sticker_3".
        return "50109_" + (this.position + 1);
    }

    void select(String path) {
        int last = this.adapter.selectedPosition;
        this.adapter.selectedPosition = this.position;
        // A negative selectedPosition means no row was selected, so there is no old row to redraw.
        if (last >= 0) {
            // The previous row is redrawn so it loses its selected look.
            this.adapter.notifyItemChanged(last);
        }
        this.adapter.notifyItemChanged(this.position);
        EffectRepository.Effect effect = new EffectRepository.Effect("glasses_sticker_" + (this.position + 1), path);
        EffectState.current = effect;
        if (this.adapter.effectChangeListener != null) {
            this.adapter.effectChangeListener.onEffectSelected(effect);
        }
    }

    /**
     * Runs on its own thread. The token goes to the server as it is (URL-encoded only for the
     * query string); the file is written under a temporary name so a broken download never looks
     * finished.
     */
    void download(String serverUrl) {
        File target = new File(this.adapter.cacheDir, "glasses_sticker_" + (this.position + 1));
        File partial = new File(this.adapter.cacheDir, target.getName() + ".part");
        HttpURLConnection connection = null;
        boolean done = false;
        try {
            this.adapter.cacheDir.mkdirs();
            // Each row has its own token, taken from activeTokens at the same index as the row.
            URL url = new URL(serverUrl + "?token=" + URLEncoder.encode(this.adapter.activeTokens[this.position], "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long length = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(partial);
                try {
                    byte[] buffer = new byte[8192];
                    long received = 0;
                    int lastPercent = 0;
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        received += count;
                        // Percent is computed in long arithmetic, e.g. 50000 of 200000 bytes gives
                        // 25. When the server sends no length (-1), it stays 0.
                        int percent = length > 0 ? (int) (received * 100 / length) : 0;
                        // A post goes out only when the whole percent changes, not on every
                        // 8192-byte read. With an unknown length, nothing is posted.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(percent);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // The download counts only if the byte count matches a known length (or the length
                // is unknown) and the rename succeeds; a short body leaves done false.
                done = (length < 0 || partial.length() == length) && partial.renameTo(target);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename no ".part" file remains, so this only removes leftovers of
            // failed or short downloads.
            partial.delete();
        }
        // A null path tells finish that the download failed.
        final String path = done ? target.getAbsolutePath() : null;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(path);
            }
        });
    }

    private void postProgress(final int percent) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setState(true, percent);
                EffectClickListener.this.adapter.notifyItemChanged(EffectClickListener.this.position);
            }
        });
    }

    /**
     * On the main thread. A failed download stores nothing and brings the download icon back.
     */
    void finish(String path) {
        setState(false, 0);
        if (path != null) {
            // With the path saved, the next tap on this row selects it without downloading.
            PreferenceManager.getDefaultSharedPreferences(this.adapter.context).edit().putString(key(), path).apply();
            select(path);
        } else {
            this.adapter.notifyItemChanged(this.position);
        }
    }

    boolean isDownloading() {
        DownloadedEffectAdapter a = this.adapter;
        // The flags are copied when this runs; index n holds row n+1's flag.
        boolean[] flags = {a.isDownloading1, a.isDownloading2, a.isDownloading3, a.isDownloading4, a.isDownloading5,
                a.isDownloading6, a.isDownloading7, a.isDownloading8, a.isDownloading9, a.isDownloading10, a.isDownloading11};
        return flags[this.position];
    }

    /**
     * The adapter keeps one flag and one counter per row (isDownloadingN, progressN), which its
     * bind reads.
     */
    void setState(boolean downloading, int progress) {
        DownloadedEffectAdapter a = this.adapter;
        switch (this.position) {
            case 0: a.isDownloading1 = downloading; a.progress1 = progress; break;
            case 1: a.isDownloading2 = downloading; a.progress2 = progress; break;
            case 2: a.isDownloading3 = downloading; a.progress3 = progress; break;
            case 3: a.isDownloading4 = downloading; a.progress4 = progress; break;
            case 4: a.isDownloading5 = downloading; a.progress5 = progress; break;
            case 5: a.isDownloading6 = downloading; a.progress6 = progress; break;
            case 6: a.isDownloading7 = downloading; a.progress7 = progress; break;
            case 7: a.isDownloading8 = downloading; a.progress8 = progress; break;
            case 8: a.isDownloading9 = downloading; a.progress9 = progress; break;
            case 9: a.isDownloading10 = downloading; a.progress10 = progress; break;
            // Position 10, the eleventh row, lands here.
            default: a.isDownloading11 = downloading; a.progress11 = progress; break;
        }
    }
}
