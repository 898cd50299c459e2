package com.camera.function.main.effect.engine.sensor;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Tracks how the device is held, for the frame processor's face detection: 0, 90, 180 or 270
 * degrees clockwise from its natural orientation. Reads the accelerometer between start and
 * stop; until the first reading it reports 0.
 */
public class OrientationSensor extends OrientationEventListener {

    private volatile int orientation;

    public OrientationSensor(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void start() {
        if (this.canDetectOrientation()) {
            this.enable();
        }
    }

    public void stop() {
        this.disable();
    }

    /**
     * the nearest right angle; a device lying flat keeps the last one
     */
    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees != ORIENTATION_UNKNOWN) {
            this.orientation = ((degrees + 45) / 90 % 4) * 90;
        }
    }

    public int getOrientation() {
        return this.orientation;
    }
}
