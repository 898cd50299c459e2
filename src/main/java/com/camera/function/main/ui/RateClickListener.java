package com.camera.function.main.ui;

import android.app.Dialog;
import android.view.View;

// "Rate" of the rate dialog: opens the app's store page and closes the dialog
final class RateClickListener implements View.OnClickListener {
    final CameraSettingsFragment fragment;
    final Dialog dialog;

    RateClickListener(CameraSettingsFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        CameraSettingsFragment.openStorePage(this.fragment.getActivity(), this.fragment.getActivity().getPackageName());
    }
}
