/*
 * Builds the camera settings screen from a preferences XML resource, shows each list preference's
 * stored choice as its summary, and logs an analytics event whenever a choice changes. onCreate
 * wires the preferences in a fixed order and must finish the photo-resolution setup before the
 * face-detection check at its end. populateResolutions opens each camera through the old Camera
 * API, reads its picture sizes, and narrows them through filterSizesByRatio and the pick helpers
 * to at most three choices per aspect ratio. That same pass sets hasFaceDetection, which onCreate
 * reads afterwards. All values live in the default SharedPreferences; openStorePage and
 * describeResolution are public static helpers.
 */
package com.camera.function.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.camera.function.main.glessential.PreviewController;
import com.camera.function.main.service.NotificationService;
import com.camera.function.main.util.AnalyticsUtil;
import com.camera.function.main.util.LocationTracker;
import com.camera.function.main.util.ScreenUtil;
import com.donkingliang.imagesingleselector.utils.DensityUtils;
import com.s10.camera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// 설정 옵션 UI를 제어하는 프래그먼트
public final class CameraSettingsFragment extends PreferenceFragment {

    /**
     * Found by key in onCreate and filled with real sizes by populateResolutions, whose entry
     * values have the form "width height", for example "4000 3000".
     */
    private ListPreference rearResolutionPref;
    private ListPreference frontResolutionPref;
    /**
     * Found by key in onCreate; their entries come from the video size array resources, and
     * changes go to the listener classes attached in onCreate.
     */
    private ListPreference rearVideoSizePref;
    private ListPreference frontVideoSizePref;
    /**
     * Written by populateResolutions from the opened camera's maximum detected face count. The
     * camera read last decides it: with onCreate reading the front camera (id 1) before the rear
     * (id 0), that is the rear camera when it opens. It stays false if no camera opens, and then
     * onCreate removes the face-detection preference.
     */
    private boolean hasFaceDetection;

    // warns when there is little free storage left for recording video
    static void showLowStorageWarning() {
        // Uses the same 2048 threshold that onCreate applies when picking a default video size;
        // the unit is whatever CameraApplication.getFreeSpace returns.
        if (CameraApplication.getFreeSpace() <= 2048L) {
            Toast.makeText(CameraApplication.getContext(), "Might fail to record video", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before every findPreference call below, because each lookup expects its key in
        // this resource; a missing key gives null and fails on the first method call on it.
        addPreferencesFromResource(R.xml.preferences);

        // set up preference values
        // 위치태그
        SwitchPreference location_update_switch = (SwitchPreference) findPreference("preference_location_tags");
        location_update_switch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new switch value arrives as a Boolean, so its string form is "true" or
                // "false"; "true" starts the shared LocationTracker and anything else stops it.
                if (newValue.toString().equals("true")) {
                    LocationTracker.getInstance(CameraApplication.getContext()).start();
                } else {
                    LocationTracker.getInstance(CameraApplication.getContext()).stop();
                }
                // Returning true lets the framework save the new value; every change listener in
                // this class returns true.
                return true;
            }
        });

        // default camera
        ListPreference default_camera_pref = (ListPreference) findPreference("preference_default_camera");
        // The summary is seeded from the stored value so the current choice shows before any
        // change; getString returns null when nothing is stored, and that case, like an unknown
        // value, leaves the XML summary as it is.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String default_camera = prefs.getString("preference_default_camera", null);

        if (default_camera != null) {
            if (default_camera.equals("default_rear_camera")) {
                default_camera_pref.setSummary("Rear camera");
            } else if (default_camera.equals("default_front_camera")) {
                default_camera_pref.setSummary("Front camera");
            }
        }

        // Maps the raw value to the same label used at startup and logs it under
        // set_click_defaultcam_para; an unknown value changes neither summary nor analytics but is
        // still saved.
        default_camera_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String default_camera = newValue.toString();
                if (default_camera != null) {
                    if (default_camera.equals("default_rear_camera")) {
                        preference.setSummary("Rear camera");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_defaultcam_para","Rear camera");
                    } else if (default_camera.equals("default_front_camera")) {
                        preference.setSummary("Front camera");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_defaultcam_para","Front camera");
                    }
                }
                return true;
            }
        });
        // Marks the click as handled and does nothing else; the same no-op listener is repeated
        // for the other list preferences below.
        default_camera_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

        // date format
        ListPreference stamp_dateformat_pref = (ListPreference) findPreference("preference_stamp_dateformat");
        // The same default SharedPreferences are fetched again for each section; only the five
        // known date format values get a label.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String stamp_dateformat = prefs.getString("preference_stamp_dateformat", null);

        if (stamp_dateformat != null) {
            if (stamp_dateformat.equals("preference_stamp_dateformat_default")) {
                stamp_dateformat_pref.setSummary("Default");
            } else if (stamp_dateformat.equals("preference_stamp_dateformat_yyyymmdd")) {
                stamp_dateformat_pref.setSummary("yyyy/mm/dd");
            } else if (stamp_dateformat.equals("preference_stamp_dateformat_ddmmyyyy")) {
                stamp_dateformat_pref.setSummary("dd/mm/yyyy");
            } else if (stamp_dateformat.equals("preference_stamp_dateformat_mmddyyyy")) {
                stamp_dateformat_pref.setSummary("mm/dd/yyyy");
            } else if (stamp_dateformat.equals("preference_stamp_dateformat_none")) {
                stamp_dateformat_pref.setSummary("None");
            }
        }

        // Mirrors the startup mapping for the five date formats and logs the label under
        // set_click_datestamp_para, so the summary and the logged text always match.
        stamp_dateformat_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stamp_dateformat = newValue.toString();
                if (stamp_dateformat != null) {
                    if (stamp_dateformat.equals("preference_stamp_dateformat_default")) {
                        preference.setSummary("Default");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_datestamp_para","Default");
                    } else if (stamp_dateformat.equals("preference_stamp_dateformat_yyyymmdd")) {
                        preference.setSummary("yyyy/mm/dd");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_datestamp_para","yyyy/mm/dd");
                    } else if (stamp_dateformat.equals("preference_stamp_dateformat_ddmmyyyy")) {
                        preference.setSummary("dd/mm/yyyy");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_datestamp_para","dd/mm/yyyy");
                    } else if (stamp_dateformat.equals("preference_stamp_dateformat_mmddyyyy")) {
                        preference.setSummary("mm/dd/yyyy");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_datestamp_para","mm/dd/yyyy");
                    } else if (stamp_dateformat.equals("preference_stamp_dateformat_none")) {
                        preference.setSummary("None");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_datestamp_para","None");
                    }
                }
                return true;
            }
        });
        stamp_dateformat_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

        // time format
        ListPreference stamp_timeformat_pref = (ListPreference) findPreference("preference_stamp_timeformat");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String stamp_timeformat = prefs.getString("preference_stamp_timeformat", null);

        // Four known time format values get a label; anything else keeps the XML summary.
        if (stamp_timeformat != null) {
            if (stamp_timeformat.equals("preference_stamp_timeformat_default")) {
                stamp_timeformat_pref.setSummary("Default");
            } else if (stamp_timeformat.equals("preference_stamp_timeformat_12hour")) {
                stamp_timeformat_pref.setSummary("12 hour");
            } else if (stamp_timeformat.equals("preference_stamp_timeformat_24hour")) {
                stamp_timeformat_pref.setSummary("24 hour");
            } else if (stamp_timeformat.equals("preference_stamp_timeformat_none")) {
                stamp_timeformat_pref.setSummary("None");
            }
        }

        // Same mapping as at startup, logging the label under set_click_timestamp_para.
        stamp_timeformat_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stamp_timeformat = newValue.toString();
                if (stamp_timeformat != null) {
                    if (stamp_timeformat.equals("preference_stamp_timeformat_default")) {
                        preference.setSummary("Default");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_timestamp_para","Default");
                    } else if (stamp_timeformat.equals("preference_stamp_timeformat_12hour")) {
                        preference.setSummary("12 hour");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_timestamp_para","12 hour");
                    } else if (stamp_timeformat.equals("preference_stamp_timeformat_24hour")) {
                        preference.setSummary("24 hour");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_timestamp_para","24 hour");
                    } else if (stamp_timeformat.equals("preference_stamp_timeformat_none")) {
                        preference.setSummary("None");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_timestamp_para","None");
                    }
                }
                return true;
            }
        });
        stamp_timeformat_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

        // volume key
        ListPreference volume_key_pref = (ListPreference) findPreference("preference_volume");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String volume_key_pref_value = prefs.getString("preference_volume", null);

        // Labels the four volume key actions; the stored value itself is what other code reads,
        // and the label is only for display.
        if (volume_key_pref_value != null) {
            if (volume_key_pref_value.equals("volume_take_pictures")) {
                volume_key_pref.setSummary("Take pictures");
            } else if (volume_key_pref_value.equals("volume_record_video")) {
                volume_key_pref.setSummary("Record video");
            } else if (volume_key_pref_value.equals("volume_zoom")) {
                volume_key_pref.setSummary("Zoom");
            } else if (volume_key_pref_value.equals("volume_system_volume")) {
                volume_key_pref.setSummary("System volume");
            }
        }

        // Updates the label and logs it under set_click_volumekey_para; unknown values are saved
        // silently.
        volume_key_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String volume_key_option = newValue.toString();
                if (volume_key_option != null) {
                    if (volume_key_option.equals("volume_take_pictures")) {
                        preference.setSummary("Take pictures");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_volumekey_para","Take pictures");
                    } else if (volume_key_option.equals("volume_record_video")) {
                        preference.setSummary("Record video");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_volumekey_para","Record video");
                    } else if (volume_key_option.equals("volume_zoom")) {
                        preference.setSummary("Zoom");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_volumekey_para","Zoom");
                    } else if (volume_key_option.equals("volume_system_volume")) {
                        preference.setSummary("System volume");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_volumekey_para","System volume");
                    }
                }
                return true;
            }
        });
        volume_key_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

        // grid lines
        ListPreference grid_pref = (ListPreference) findPreference("preference_grid");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String grid_pref_value = prefs.getString("preference_grid", null);

        // Three grid values are known: none, 3x3 and square.
        if (grid_pref_value != null) {
            if (grid_pref_value.equals("preference_grid_none")) {
                grid_pref.setSummary("None");
            } else if (grid_pref_value.equals("preference_grid_3x3")) {
                grid_pref.setSummary("3x3");
            } else if (grid_pref_value.equals("preference_grid_square")) {
                grid_pref.setSummary("Square");
            }
        }

        // Same mapping as at startup, logging under set_click_grid_para.
        grid_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = newValue.toString();
                if (value != null) {
                    if (value.equals("preference_grid_none")) {
                        preference.setSummary("None");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_grid_para","None");
                    } else if (value.equals("preference_grid_3x3")) {
                        preference.setSummary("3x3");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_grid_para","3x3");
                    } else if (value.equals("preference_grid_square")) {
                        preference.setSummary("Square");
                        AnalyticsUtil.logEvent(getActivity(), "set_click_grid_para","Square");
                    }
                }
                return true;
            }
        });
        grid_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

        // timer
        ListPreference timer_pref = (ListPreference) findPreference("preference_timer");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String timer_pref_value = prefs.getString("preference_timer", null);

        // The stored value is shown with an "S" suffix, so a stored "3" becomes the summary "3S";
        // no mapping table is used, so any value is shown.
        if (timer_pref_value != null) {
            timer_pref.setSummary(timer_pref_value + "S");
        }

        timer_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String timer_pref_value = newValue.toString();
                if (timer_pref_value != null) {
                    // The logged text carries the same suffix as the summary, for example "3S".
                    preference.setSummary(timer_pref_value + "S");
                    AnalyticsUtil.logEvent(getActivity(), "set_click_timer_para",timer_pref_value + "S");
                }
                return true;
            }
        });
        timer_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

        // version
        Preference version_pref = (Preference) findPreference("preference_version");

        try {
            // Summary reads "v", then the version name, then the version code in parentheses; if
            // the package lookup fails, the stack trace is printed and the XML summary stays.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version_pref.setSummary("v" + pInfo.versionName + "(" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        version_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens this app's own store listing; returning false leaves the click unhandled
                // for the framework's own handling.
                openStorePage(getActivity(), getActivity().getPackageName());
                return false;
            }
        });

        // rating
        Preference rating_pref = (Preference) findPreference("preference_rate");
        rating_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new dialog is inflated on every click; the later text and the rate button each
                // get a listener that receives this fragment and the dialog.
                final View dialogView = View.inflate(getActivity(), R.layout.dialog_rate,null);
                Button rateBtn = (Button) dialogView.findViewById(R.id.rate);
                TextView laterTv = (TextView) dialogView.findViewById(R.id.later);
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(dialogView);
                // Makes the window background transparent so only the inflated layout's own
                // drawing is visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                laterTv.setOnClickListener(new RateLaterClickListener(CameraSettingsFragment.this, dialog));
                rateBtn.setOnClickListener(new RateClickListener(CameraSettingsFragment.this, dialog));
                dialog.show();
                // The window attributes are changed only after show(), once the window exists; the
                // width is fixed at 306 dp in pixels (918 px at a density of 3) and the height
                // wraps the content.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = Math.round(DensityUtils.dpToPx(getActivity(), 306.0F));
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // Tapping outside the dialog does not dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(params);
                return false;
            }
        });

        // share
        Preference share_pref = findPreference("preference_share");
        share_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Sends plain text with a subject and message from string resources through a
                    // chooser titled with the share string; any exception is printed and the
                    // screen stays as it was.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String subject = getResources().getString(R.string.preference_share_subject);
                    String message = getResources().getString(R.string.preference_share_message);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.preference_share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // mirror front camera images
        Preference front_camera_mirror_switch = findPreference("preference_f_camera_mirror");
        front_camera_mirror_switch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((boolean) newValue) {
                    getActivity();
                } else {
                    getActivity();
                }
                return true;
            }
        });

        // shutter sound
        Preference shutter_sound_switch = findPreference("preference_shutter_sound");
        shutter_sound_switch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((boolean) newValue) {
                    getActivity();
                } else {
                    getActivity();
                }
                return true;
            }
        });

        // floating camera button
        Preference floating_camera_switch = findPreference("preference_floating_camera_button");
        floating_camera_switch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((boolean) newValue) {
                    getActivity();
                } else {
                    getActivity();
                }
                return true;
            }
        });

        // photo watermark
        Preference photo_watermark_switch = findPreference("preference_photo_watermark");
        photo_watermark_switch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((boolean) newValue) {
                    getActivity();
                } else {
                    getActivity();
                }
                return true;
            }
        });

        // notification push
        SwitchPreference push_notification_switch = (SwitchPreference) findPreference("preference_notification_push");
        // The switch is set from the stored boolean, false when nothing is stored; the if/else
        // amounts to setChecked(noti_push).
        prefs = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());
        boolean noti_push = prefs.getBoolean("preference_notification_push", false);
        if (noti_push) {
            push_notification_switch.setChecked(true);
        } else {
            push_notification_switch.setChecked(false);
        }

        push_notification_switch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Starts or stops NotificationService with the application context rather than the
                // activity.
                if ((boolean) newValue) {
                    NotificationService.start(CameraApplication.getContext());
                    CameraApplication.getContext();
                } else {
                    NotificationService.stop(CameraApplication.getContext());
                    CameraApplication.getContext();
                }
                return true;
            }
        });

        // privacy policy
        final Preference privacy_policy_pref = findPreference("preference_privacy_policy");
        privacy_policy_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The key matches the preference this listener is attached to; the dialog shows
                // the policy text from resources and its OK button has no listener, so it only
                // closes the dialog.
                if (privacy_policy_pref.getKey().equals("preference_privacy_policy")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(getActivity().getResources().getString(R.string.preference_privacy_policy));
                    alertDialog.setMessage(getActivity().getResources().getString(R.string.privacy_policy));
                    alertDialog.setPositiveButton(android.R.string.ok, null);
                    alertDialog.show();
                }
                return false;
            }
        });

        // resolution preferences
        rearResolutionPref = (ListPreference) findPreference("rear_camera_resolution");
        frontResolutionPref = (ListPreference) findPreference("front_camera_resolution");

        rearVideoSizePref = (ListPreference) findPreference("rear_camera_video_size");
        frontVideoSizePref = (ListPreference) findPreference("front_camera_video_size");
        // All four lists get the placeholder entries "1", "2" and "3" first. populateResolutions
        // replaces the resolution lists when it finds sizes, and the video lists are replaced from
        // array resources below; if populateResolutions returns early, the placeholders stay in
        // the resolution lists.
        CharSequence[] entryValues = {"1", "2", "3"};
        rearResolutionPref.setEntries(entryValues);
        rearResolutionPref.setEntryValues(entryValues);
        rearResolutionPref.setDefaultValue("1");
        frontResolutionPref.setEntries(entryValues);
        frontResolutionPref.setEntryValues(entryValues);
        frontResolutionPref.setDefaultValue("1");
        rearVideoSizePref.setEntries(entryValues);
        rearVideoSizePref.setEntryValues(entryValues);
        rearVideoSizePref.setDefaultValue("1");
        frontVideoSizePref.setEntries(entryValues);
        frontVideoSizePref.setEntryValues(entryValues);
        frontVideoSizePref.setDefaultValue("1");

        // The front camera (id 1) is read before the rear (id 0); each call opens, queries and
        // releases its camera before the next one, so only one camera is open at a time.
        populateResolutions(1);
        populateResolutions(0);

        rearVideoSizePref.setEntries(R.array.preference_video_size_entries);
        rearVideoSizePref.setEntryValues(R.array.preference_video_size_values);
        prefs = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());
        // While the change_rear_video_size flag is false, a default is picked from free space: VGA
        // at or below 2048, otherwise the rear default resource. setValue saves it to the
        // preferences, and the summary text is set by hand to match.
        boolean rearVideoSizeChanged = prefs.getBoolean("change_rear_video_size", false);
        if (!rearVideoSizeChanged) {
            if (CameraApplication.getFreeSpace() <= 2048L) {
                rearVideoSizePref.setValue(getResources().getString(R.string.preference_default_camera_video_size));
                rearVideoSizePref.setSummary("VGA 640x480");
            } else {
                rearVideoSizePref.setValue(getResources().getString(R.string.preference_default_rear_camera_video_size));
                rearVideoSizePref.setSummary("FHD 1920x1080");
            }
        } else {

            // Once the flag is true, the saved value is only labelled; four known values are
            // mapped and anything else keeps the previous summary.
            String video_size = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("rear_camera_video_size", null);
            if (video_size != null) {
                if (video_size.equals("video_size_fhd")) {
                    rearVideoSizePref.setSummary("FHD 1920x1080");
                } else if (video_size.equals("video_size_1_1")) {
                    rearVideoSizePref.setSummary("1:1 1440x1440");
                } else if (video_size.equals("video_size_hd")) {
                    rearVideoSizePref.setSummary("HD 1280x720");
                } else if (video_size.equals("video_size_vga")) {
                    rearVideoSizePref.setSummary("VGA 640x480");
                }
            }
        }
        // Later rear video size changes go to RearVideoSizeChangeListener, which receives this
        // fragment.
        rearVideoSizePref.setOnPreferenceChangeListener(new RearVideoSizeChangeListener(this));

        frontVideoSizePref.setEntries(R.array.preference_video_size_entries);
        frontVideoSizePref.setEntryValues(R.array.preference_video_size_values);
        prefs = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());
        // Same logic as the rear video size, but with its own flag and a front default labelled HD
        // 1280x720 when there is enough space.
        boolean frontVideoSizeChanged = prefs.getBoolean("change_front_video_size", false);
        if (!frontVideoSizeChanged) {
            if (CameraApplication.getFreeSpace() <= 2048L) {
                frontVideoSizePref.setValue(getResources().getString(R.string.preference_default_camera_video_size));
                frontVideoSizePref.setSummary("VGA 640x480");
            } else {
                frontVideoSizePref.setValue(getResources().getString(R.string.preference_default_front_camera_video_size));
                frontVideoSizePref.setSummary("HD 1280x720");
            }
        } else {

            String video_size = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("front_camera_video_size", null);
            if (video_size != null) {
                if (video_size.equals("video_size_fhd")) {
                    frontVideoSizePref.setSummary("FHD 1920x1080");
                } else if (video_size.equals("video_size_1_1")) {
                    frontVideoSizePref.setSummary("1:1 1440x1440");
                } else if (video_size.equals("video_size_hd")) {
                    frontVideoSizePref.setSummary("HD 1280x720");
                } else if (video_size.equals("video_size_vga")) {
                    frontVideoSizePref.setSummary("VGA 640x480");
                }
            }
        }
        // Later front video size changes go to FrontVideoSizeChangeListener.
        frontVideoSizePref.setOnPreferenceChangeListener(new FrontVideoSizeChangeListener(this));

        // No-op click listeners that only mark the click handled; the change listeners for these
        // two lists are attached in populateResolutions.
        rearResolutionPref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        return true;
                    }
                }
        );
        frontResolutionPref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        return true;
                    }
                }
        );

        // save location
        Preference save_location_pref = findPreference("preference_save_location");
        save_location_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new folder picker is shown on each click under the tag "FOLDER_FRAGMENT"; the
                // chosen folder is saved in SaveLocationDialog.onDismiss.
                SaveLocationDialog saveIt = new SaveLocationDialog();
                saveIt.show(getFragmentManager(), "FOLDER_FRAGMENT");
                return true;
            }
        });

        // reset preferences
        final Preference reset_preference = findPreference("preference_reset");
        reset_preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (reset_preference.getKey().equals("preference_reset")) {

                    // Asks for confirmation first; the No button has no listener, so it only
                    // closes the dialog.
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.preference_reset).setMessage(R.string.preference_reset_question).setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Removes every key in the default preferences, including both
                            // change_*_video_size flags and both stored resolutions, so the next
                            // time this screen opens the video sizes are defaulted by free space
                            // and the resolutions by pickBestSize.
                            editor.clear();
                            // commit writes synchronously, so the cleared values are on disk
                            // before the broadcast and finish below.
                            editor.commit();
                            NotificationService.stop(CameraApplication.getContext());
                            // Sends a broadcast with the action "restart_main_activity" and then
                            // closes the settings activity.
                            Intent intent = new Intent("restart_main_activity");
                            getActivity().sendBroadcast(intent);
                            getActivity().finish();
                        }
                    }).setNegativeButton(R.string.answer_no, null).show();
                }
                return false;
            }
        });

        // Depends on hasFaceDetection having been set by the populateResolutions calls above, so
        // this check must stay after them; the face-detection preference must be a child of the
        // preference_common category.
        if (!this.hasFaceDetection) { // if face detection not supported, remove the preference
            PreferenceCategory pref_category = (PreferenceCategory) findPreference("preference_common");
            Preference pref = findPreference("preference_face_detection");
            pref_category.removePreference(pref);
        }
    }

    /**
     * Opens the given camera to read its supported picture sizes and fills the matching
     * resolution preference (0 = rear, otherwise front). Each entry value is stored as
     * width + " " + height.
     */
    private void populateResolutions(int cameraId) {
         Camera camera = null;
         try {
             // Camera.open throws a RuntimeException when the camera is absent or in use; this
             // path returns without touching the preferences, so the placeholders and
             // hasFaceDetection stay as they were.
             camera = Camera.open(cameraId); // need to open camera to get parameters
             if (camera == null) return;
         } catch (RuntimeException e) { // just in case error opening camera
             e.printStackTrace();
             return;
         }
         Camera.Parameters camera_params = camera.getParameters();

         List<Camera.Size> sizes = camera_params.getSupportedPictureSizes();
         // Read while the camera is still open; the supported sizes list has already been copied
         // out of the parameters, so it stays usable after release.
         this.hasFaceDetection = camera_params.getMaxNumDetectedFaces() > 0;
         camera.release();
        int screen_height = ScreenUtil.getScreenHeight(getActivity());
        // Screen height over width, to match the landscape picture sizes; for example, 1080 by
        // 2340 gives about 2.17.
        double screen_height_ratio = (double) screen_height / ScreenUtil.getScreenWidth(getActivity());
        // The target ratio falls through three steps: the screen ratio if any size is within 0.05
        // of it, otherwise 16:9 (about 1.78) if any size is near that, otherwise 4:3 (about 1.33)
        // with no further check. A 1080 by 2340 screen (2.17) whose camera offers only 4:3 and
        // 16:9 sizes ends at 1.78.
        double target_ratio = screen_height_ratio;
        boolean ratio_supported = hasSizeNearRatio(sizes, target_ratio); // check whether supported
        if (!ratio_supported) { // if screen ratio not supported, fall back to 16:9
            target_ratio = 16.0f / 9.0f;
            ratio_supported = hasSizeNearRatio(sizes, target_ratio); // check whether supported
        }
        if (!ratio_supported) // otherwise default to 4:3
            target_ratio = 4.0f / 3.0f;
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

         // Both branches do the same work and differ only in the preference, its key, the front
         // flag passed to pickBestSize, and the analytics event name.
         if(cameraId == 0) { // rear resolution
             // An empty result returns early, which leaves the placeholder entries and attaches no
             // change listener.
             List<Camera.Size> supported_camera_sizes = filterSizesByRatio(sizes);
             if (supported_camera_sizes == null || supported_camera_sizes.size() == 0) {
                 return;
             }
             // fill list
             List<String> entries = new ArrayList<>();
             List<String> values = new ArrayList<>();
             for (int i = 0; i < supported_camera_sizes.size(); i++) {
                 Camera.Size size = supported_camera_sizes.get(i);
                 entries.add(formatResolutionLabel(size.width, size.height));
                 // The value is width and height joined by one space, for example "4000 3000"; the
                 // summary code and the change listener split on that space.
                 values.add(size.width + " " + size.height);
             }
             // The lists are copied into arrays because setEntries and setEntryValues take arrays.
             String[] entries_array = new String[entries.size()];
             String[] values_array = new String[values.size()];
             for (int i=0;i<entries.size();i++) {
                 entries_array[i] = entries.get(i);
             }
             for (int i=0;i<values.size();i++) {
                 values_array[i] = values.get(i);
             }
             this.rearResolutionPref.setEntries(entries_array);
             this.rearResolutionPref.setEntryValues(values_array);

             // restore settings
             String rear_resolution = prefs.getString("rear_camera_resolution", " ");
             if (rear_resolution.equals(" ")) {
                 // set default
                 Camera.Size best_size = pickBestSize(sizes, target_ratio, false);
                 // If best_size is null, the value stays " ", which split(" ") turns into an empty
                 // array, so the summary below becomes "error".
                 if (best_size != null) {
                     rear_resolution = best_size.width + " " + best_size.height;
                 }
             }
             // setValue also saves the chosen default, so it is picked only once until the
             // preferences are reset.
             this.rearResolutionPref.setValue(rear_resolution);
             this.rearResolutionPref.setKey("rear_camera_resolution");
             // set summary
             String[] resolution_strings = String.valueOf(rear_resolution).split(" ");
             if (resolution_strings.length < 2) {
                 this.rearResolutionPref.setSummary("error");
             } else {
                 // Both parts must be integers; any other text throws NumberFormatException here.
                 int camera_width = Integer.valueOf(resolution_strings[0]);
                 int camera_height = Integer.valueOf(resolution_strings[1]);
                 this.rearResolutionPref.setSummary(describeResolution(camera_width, camera_height));
             }
             // setup listener which will update the summary
             this.rearResolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                 @Override
                 public boolean onPreferenceChange(Preference preference, Object newValue) {
                     String[] resolution_strings = String.valueOf(newValue).split(" ");
                     if (resolution_strings.length < 2) {
                         preference.setSummary("error");
                     } else {
                         int camera_width = Integer.valueOf(resolution_strings[0]);
                         int camera_height = Integer.valueOf(resolution_strings[1]);
                         preference.setSummary(describeResolution(camera_width, camera_height));
                         AnalyticsUtil.logEvent(getActivity(), "set_click_rearratio_para", PreviewController.getAspectRatio(camera_width,camera_height));
                     }
                     return true;
                 }
             });
         } else { // front resolution
             List<Camera.Size> supported_camera_sizes = filterSizesByRatio(sizes);
             if (supported_camera_sizes == null || supported_camera_sizes.size() == 0) {
                 return;
             }
             // fill list
             List<String> entries = new ArrayList<>();
             List<String> values = new ArrayList<>();
             for (int i = 0; i < supported_camera_sizes.size(); i++) {
                 Camera.Size size = supported_camera_sizes.get(i);
                 entries.add(formatResolutionLabel(size.width, size.height));
                 values.add(size.width + " " + size.height);
             }
             String[] entries_array = new String[entries.size()];
             String[] values_array = new String[values.size()];
             for (int i=0;i<entries.size();i++) {
                 entries_array[i] = entries.get(i);
             }
             for (int i=0;i<values.size();i++) {
                 values_array[i] = values.get(i);
             }
             this.frontResolutionPref.setEntries(entries_array);
             this.frontResolutionPref.setEntryValues(values_array);

             // restore settings
             String front_resolution = prefs.getString("front_camera_resolution", " ");
             if (front_resolution.equals(" ")) {
                 // set default
                 Camera.Size best_size = pickBestSize(sizes, target_ratio, true);
                 if (best_size != null) {
                     front_resolution = best_size.width + " " + best_size.height;
                 }
             }
             this.frontResolutionPref.setValue(front_resolution);
             this.frontResolutionPref.setKey("front_camera_resolution");
             // set summary
             String[] resolution_strings = String.valueOf(front_resolution).split(" ");
             if (resolution_strings.length < 2) {
                 this.frontResolutionPref.setSummary("error");
             } else {
                 int camera_width = Integer.valueOf(resolution_strings[0]);
                 int camera_height = Integer.valueOf(resolution_strings[1]);
                 this.frontResolutionPref.setSummary(describeResolution(camera_width, camera_height));
             }
             // setup listener which will update the summary
             this.frontResolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                 @Override
                 public boolean onPreferenceChange(Preference preference, Object newValue) {
                     String[] resolution_strings = String.valueOf(newValue).split(" ");
                     if (resolution_strings.length < 2) {
                         preference.setSummary("error");
                     } else {
                         int camera_width = Integer.valueOf(resolution_strings[0]);
                         int camera_height = Integer.valueOf(resolution_strings[1]);
                         preference.setSummary(describeResolution(camera_width, camera_height));
                         AnalyticsUtil.logEvent(getActivity(), "set_click_forntratio_para", PreviewController.getAspectRatio(camera_width,camera_height));
                     }
                     return true;
                 }
             });
         }
     }

    public static void openStorePage(Context context, final String packageName) {
        // One intent is reused for both attempts, so the second attempt must reset both its data
        // and its package.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme, together with the Play Store package, targets the store app directly.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        if (!startIntentSafely(context, intent)) {
            // failed to open Play Store app, so try browser
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // Clearing the package lets any app that handles https links resolve the intent.
            intent.setPackage(null);
            if (!startIntentSafely(context, intent)) {
                // failed to open in browser
                Toast.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only ActivityNotFoundException is caught and turned into false; any other exception from
     * startActivity passes through to the caller.
     */
    private static boolean startIntentSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // this can happen if Google Play app or browser isn't installed
            return false;
        }
    }

    /**
     * Folder picker whose dismissal saves the chosen folder under preference_save_location.
     */
    public static final class SaveLocationDialog extends FolderPickerDialog {
         @Override
         public void onDismiss(DialogInterface dialog) {
             // The cast requires this dialog to be hosted by a SettingsActivity; getActivity is
             // null once the dialog is detached, and then nothing is saved.
             SettingsActivity activity = (SettingsActivity)getActivity();
             String new_save_folder = this.displayName;
             if( activity != null && new_save_folder != null ) {
                 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                 // Writes only when the choice differs from the activity's current save location
                 // path; apply saves asynchronously.
                 if( !activity.saveLocation.getPath().equals(new_save_folder) ) {
                     SharedPreferences.Editor editor = sharedPreferences.edit();
                     editor.putString("preference_save_location", new_save_folder);
                     editor.apply();
                 }
             }


             // The base class dismissal runs after the new folder has been stored.
             super.onDismiss(dialog);
         }
     }
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; getView is set by then, and android.R.id.list is the list that
        // PreferenceFragment uses to show its preferences.
        getView().setBackgroundColor(Color.WHITE);
        ListView list = (ListView)getView().findViewById(android.R.id.list);
        list.setDivider(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Keeps only the sizes within 0.05 of target_ratio, then picks from them: the largest height
     * for the front camera, the pickPreferredSize choice for the rear. For example, 4000x3000
     * (1.333) passes for a 4:3 target, while 1920x1080 (1.778) fails for a target of 2.17.
     */
    private Camera.Size pickBestSize(List<Camera.Size> sizes, double target_ratio, boolean isfront) {
        List<Camera.Size> targetSizes = new ArrayList<>();

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if(Math.abs(ratio - target_ratio) < 0.05) {
                targetSizes.add(size);
            }
        }

        Camera.Size size = null;
        if(isfront) {
            size = pickLargestByHeight(targetSizes);
        } else {
            size = pickPreferredSize(targetSizes);
        }

        // If no size matched the ratio, the first supported size is used; an empty list still
        // returns null.
        if( size == null ) {
            // this shouldn't happen in practice, but just in case...
            if( sizes.size() > 0 )
                size = sizes.get(0);
        }
        return size;
    }

    /**
     * Groups sizes by ratio and returns at most nine distinct sizes, three candidates per group,
     * or null for a null or empty input.
     */
    private List<Camera.Size> filterSizesByRatio(List<Camera.Size> resolutions) {
        if(resolutions == null || resolutions.size() == 0) {
            return null;
        }
        int screen_height = ScreenUtil.getScreenHeight(getActivity());
        int screen_width = ScreenUtil.getScreenWidth(getActivity());
        List<Camera.Size> tmpSupportedCameraSizes = new ArrayList<>();
        List<Camera.Size> ratioSquareSizes = new ArrayList<>();
        List<Camera.Size> ratio43Sizes = new ArrayList<>();
        List<Camera.Size> ratio169Sizes = new ArrayList<>();
        for (Camera.Size size : resolutions) {
            // The else-if chain puts each size into at most one group, checking square first, then
            // 4:3, then the screen-ratio or 16:9 group; sizes fitting none are dropped.
            double ratio = (double) size.width / size.height;
            if(Math.abs(ratio - 1.0) < 0.05) {
                ratioSquareSizes.add(size);
            } else if(Math.abs(ratio - (4.0 / 3.0)) < 0.05) {
                ratio43Sizes.add(size);
            } else if(Math.abs(ratio - ((double)screen_width / screen_height)) < 0.05
                    || Math.abs(ratio - (16.0 / 9.0)) < 0.05) {
                ratio169Sizes.add(size);
            }
        }

        // The list order follows the additions: the 16:9 group first, then 4:3, then square, each
        // giving its largest, preferred and closest-to-screen size. That is the order of the
        // entries shown to the user.
        tmpSupportedCameraSizes.add(pickLargestByHeight(ratio169Sizes));
        tmpSupportedCameraSizes.add(pickPreferredSize(ratio169Sizes));
        tmpSupportedCameraSizes.add(pickClosestHeight(ratio169Sizes));

        tmpSupportedCameraSizes.add(pickLargestByHeight(ratio43Sizes));
        tmpSupportedCameraSizes.add(pickPreferredSize(ratio43Sizes));
        tmpSupportedCameraSizes.add(pickClosestHeight(ratio43Sizes));

        tmpSupportedCameraSizes.add(pickLargestByHeight(ratioSquareSizes));
        tmpSupportedCameraSizes.add(pickPreferredSize(ratioSquareSizes));
        tmpSupportedCameraSizes.add(pickClosestHeight(ratioSquareSizes));

        List<Camera.Size> supported_camera_sizes = new ArrayList<>();
        for (Camera.Size size : tmpSupportedCameraSizes) {
            if (size == null) {
                continue;
            }
            // Camera.Size equality compares width and height, so a size chosen by more than one
            // picker, such as a largest that is also the preferred size, appears once.
            if(!supported_camera_sizes.contains(size)) {
                supported_camera_sizes.add(size);
            }
        }

        return supported_camera_sizes;
    }

    /* Picks the size with the largest height.
     * If there is a tie, the first one in the list is kept.
     */
    private static Camera.Size pickLargestByHeight(List<Camera.Size> sizes) {
        // Compares heights only, widths are ignored; an empty list returns null.
        Camera.Size current_size = null;
        if( sizes.size() == 0 )
            return current_size;
        for (Camera.Size size : sizes) {
            if (current_size == null) {
                current_size = size;
            }
            else if (size.height > current_size.height) {
                current_size = size;
            }
        }
        return current_size;
    }

    /**
     * Picks the size whose height is nearest to the midpoint between the largest height and the
     * height closest to the screen height, preferring sizes at or above that midpoint and never
     * below the screen height; falls back to the size closest to the screen height.
     */
    private Camera.Size pickPreferredSize(List<Camera.Size> sizes) {
        // A worked case with a screen height of 2340 and heights 3000, 2448, 1836 and 1080 (4:3
        // widths 4000, 3264, 2448 and 1440): the largest is 3000 and the closest is 2448, so the
        // midpoint is 2724. Only 3000 reaches the upper band, which is not enough, so the lower
        // band holds 2448 and 3264x2448 is returned.
        Camera.Size current_size = null;
        int screenHeight = ScreenUtil.getScreenHeight(getActivity());
        if( sizes.size() == 0 ) { // just in case

        } else {
            Camera.Size largest = pickLargestByHeight(sizes);
            Camera.Size closestToScreen = pickClosestHeight(sizes);
            // Integer division truncates the midpoint, for example (3000 + 2447) / 2 gives 2723.
            int highArea = (largest.height + closestToScreen.height) / 2;

            List<Camera.Size> betweenSizes = new ArrayList<>();
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size size = sizes.get(i);
                if (size.height >= highArea && size.height >= screenHeight) {
                    betweenSizes.add(size);
                }
            }
            // The upper band is used only with two or more candidates; a single candidate falls
            // through to the lower band below.
            if (betweenSizes.size() > 1) {
                current_size = betweenSizes.get(0);
                for (int i = 1; i < betweenSizes.size(); i++) {
                    int surplus = Math.abs(betweenSizes.get(i).height - highArea);
                    int currentSurplus = Math.abs(current_size.height - highArea);
                    if (surplus < currentSurplus) {
                        current_size = betweenSizes.get(i);
                    }
                }

                // On one specific device model, a 3840x2160 pick is replaced by the first
                // upper-band size whose height is not 2160 and whose width is not 3840. If none
                // exists, the 3840x2160 pick is kept.
                if ((Build.MODEL.equals("MI MAX") && Build.MANUFACTURER.equals("Xiaomi") && (current_size.height == 2160) && (current_size.width == 3840))) {
                    for (int i = 0; i < betweenSizes.size(); i++) {
                        Camera.Size size = betweenSizes.get(i);
                        if (size.height != 2160 && size.width != 3840) {
                            return size;
                        }
                    }
                }
            } else {
                // Lower band: heights from the screen height up to the midpoint, choosing the one
                // nearest the midpoint; the first one is kept on ties.
                List<Camera.Size> betweenSizes2 = new ArrayList<>();
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = sizes.get(i);
                    if (size.height <= highArea && size.height >= screenHeight) {
                        betweenSizes2.add(size);
                    }
                }

                if(betweenSizes2.size() > 0) {
                    current_size = betweenSizes2.get(0);
                    for (int i = 1; i < betweenSizes2.size(); i++) {
                        int surplus = Math.abs(highArea - betweenSizes2.get(i).height);
                        int currentSurplus = Math.abs(highArea - current_size.height);
                        if (surplus < currentSurplus) {
                            current_size = betweenSizes2.get(i);
                        }
                    }
                }
            }
        }
        // When neither band yields a size, including for an empty list, the result falls back to
        // pickClosestHeight, which returns null for an empty list.
        return current_size == null ? pickClosestHeight(sizes) : current_size;
    }

    /* Picks the size whose height is closest to the screen height without being below it.
     * If there is a tie, the first one in the list is kept.
     */
    private Camera.Size pickClosestHeight(List<Camera.Size> sizes) {
        // The first size seeds the choice whatever its height; a later size replaces it only when
        // it is strictly closer to the screen height and at least that tall. So a list whose first
        // entry is below the screen height can still return it.
        Camera.Size current_size = null;
        int screenHeight = ScreenUtil.getScreenHeight(getActivity());
        if( sizes.size() == 0 ) { // just in case

        }
        else {
            for(Camera.Size size : sizes) {
                if( current_size == null ) {
                    current_size = size;
                }
                else if( Math.abs(size.height - screenHeight) < Math.abs(current_size.height - screenHeight) && size.height >= screenHeight ) {
                    // if size is closer to the target height, we take the new value
                    current_size = size;
                }
            }
        }
        return current_size;
    }

    /**
     * Returns true as soon as one size's width-to-height ratio is within 0.05 of target_ratio,
     * boundary included; a null or empty list gives false.
     */
    private static boolean hasSizeNearRatio(List<Camera.Size> resolutions, double target_ratio) {
        if (resolutions == null) {
            return false;
        }
        for (int i = 0; i < resolutions.size(); i++) {
            Camera.Size size = resolutions.get(i);
            double ratio = (double) size.width / size.height;
            if (!(Math.abs(ratio - target_ratio) > 0.05)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a list entry such as "4:3  (4000 x 3000, 12MP)" for a size labelled 4:3; every label
     * other than 4:3 and 1:1 also gets ", full screen" after the dimensions.
     */
    private static String formatResolutionLabel(int width, int height) {
        String label = PreviewController.getAspectRatio(width,height);
        if (!label.equals("4:3") && !label.equals("1:1")) {
            label += "  (" + width + " x " + height + ", full screen";
        }else {
            label += "  (" + width + " x " + height;
        }
        label += ", ";
        // Megapixels as width times height over one million: 4000x3000 gives exactly 12.0, printed
        // as "12", while 3264x2448 gives 7.990272, printed as "7.99" with the default locale's
        // decimal separator.
        float mp = (width*height)/1000000.0f;
        label += (mp == (int) mp ? Integer.toString((int) mp) : String.format(Locale.getDefault(), "%.2f", mp)) + "MP";
        label += ")";
        return label;
    }

    /**
     * Summary text: the aspect ratio label, two spaces, then the dimensions in parentheses, for
     * example "4:3  (4000 x 3000)" when the label is 4:3.
     */
    public static String describeResolution(int width, int height) {
        return (PreviewController.getAspectRatio(width, height) + "  (" + width + " x " + height + ")");
    }
}
