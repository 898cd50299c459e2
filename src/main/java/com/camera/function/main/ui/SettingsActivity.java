package com.camera.function.main.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.camera.function.main.util.StorageHelper;

import java.io.File;

// Settings screen: hosts CameraSettingsFragment
public class SettingsActivity extends AppCompatActivity {

    // the save folder when the screen opened; SaveLocationDialog stores a new choice only if it differs
    File saveLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.saveLocation = StorageHelper.getSaveFolder(new StorageHelper(this).getSavePath());
        // a recreated activity gets its fragment back from the saved state
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CameraSettingsFragment())
                    .commit();
        }
    }
}
