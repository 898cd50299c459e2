package com.camera.function.main.ui;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

// rear camera video size list: shows the chosen size and keeps it over the free-space default
final class RearVideoSizeChangeListener implements Preference.OnPreferenceChangeListener {
    final CameraSettingsFragment fragment;

    RearVideoSizeChangeListener(CameraSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference list = (ListPreference) preference;
        // entries read like the summaries the fragment sets on open, e.g. "FHD 1920x1080"
        preference.setSummary(list.getEntries()[list.findIndexOfValue(newValue.toString())]);
        // from now on onCreate restores the stored size instead of recomputing the default
        PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity()).edit()
                .putBoolean("change_rear_video_size", true).apply();
        CameraSettingsFragment.showLowStorageWarning();
        return true;
    }
}
