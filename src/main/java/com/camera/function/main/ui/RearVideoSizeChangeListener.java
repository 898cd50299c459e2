package com.camera.function.main.ui;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

// rear camera video size list: shows the chosen size and keeps it over the free-space default
class RearVideoSizeChangeListener implements Preference.OnPreferenceChangeListener {
    final CameraSettingsFragment fragment;
    // the flag onCreate reads to restore this camera's stored size
    private final String changedKey;

    RearVideoSizeChangeListener(CameraSettingsFragment fragment) {
        this(fragment, "change_rear_video_size");
    }

    RearVideoSizeChangeListener(CameraSettingsFragment fragment, String changedKey) {
        this.fragment = fragment;
        this.changedKey = changedKey;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference list = (ListPreference) preference;
        // entries read like the summaries the fragment sets on open, e.g. "FHD 1920x1080"
        preference.setSummary(list.getEntries()[list.findIndexOfValue(newValue.toString())]);
        // from now on onCreate restores the stored size instead of recomputing the default
        PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity()).edit()
                .putBoolean(this.changedKey, true).apply();
        CameraSettingsFragment.showLowStorageWarning();
        return true;
    }
}
