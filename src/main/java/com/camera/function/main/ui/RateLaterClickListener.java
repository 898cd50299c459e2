package com.camera.function.main.ui;

import android.app.Dialog;
import android.view.View;

// "Later" of the rate dialog: just closes it
final class RateLaterClickListener implements View.OnClickListener {
    final Dialog dialog;

    // the fragment is passed like RateClickListener's, but closing needs only the dialog
    RateLaterClickListener(CameraSettingsFragment fragment, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
