/*
 * Shows its parent's message screen built from extras and, on each resume, also resumes sensor
 * readings through the single-argument overload.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import com.raldevex.PointAndPlay.app.App;

public class AugmentedRealityCalibrationActivity extends AugmentedRealityMessageActivity {

    @Override
    protected void onResume() {
        super.onResume();
        App.getSensorEventEntity().resumeSensorReadings(true);
    }
}
