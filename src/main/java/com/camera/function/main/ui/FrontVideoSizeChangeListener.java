package com.camera.function.main.ui;

// front camera video size list: the rear list's rule, under the front camera's flag
final class FrontVideoSizeChangeListener extends RearVideoSizeChangeListener {

    FrontVideoSizeChangeListener(CameraSettingsFragment fragment) {
        super(fragment, "change_front_video_size");
    }
}
