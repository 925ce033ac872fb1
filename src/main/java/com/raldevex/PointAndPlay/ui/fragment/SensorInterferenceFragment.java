/*
 * Shows this fragment's view only while the magnetic sensor's accuracy is below medium, driven by
 * accuracy events from the shared event bus. The subscription starts when the view is created and
 * is cleared in onDestroyView, so it does not outlive the view it toggles.
 */
package com.raldevex.PointAndPlay.ui.fragment;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldevex.PointAndPlay.R;
import com.raldevex.atarspacekit.events.AtarEventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class SensorInterferenceFragment extends Fragment {

    private final AtarEventBus atarBus = AtarEventBus.INSTANCE;
    private final CompositeDisposable disposables = new CompositeDisposable();


    public SensorInterferenceFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sensor_interference,
                container, false);

        // sample passes on at most the latest accuracy every 200 ms, which limits repeated
        // toggling. observeOn moves the visibility change onto the main thread.
        disposables.add(
                atarBus.getMagneticSensorAccuracyChange()
                       .sample(200, TimeUnit.MILLISECONDS)
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(accuracy -> toggleViewVisibility(rootView, needsCalibration(accuracy)))
        );

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    public void toggleViewVisibility(View view, boolean sensorIsUncalibrated) {
        // INVISIBLE keeps the view's layout space while it is hidden.
        final int visibility = sensorIsUncalibrated ? View.VISIBLE : View.INVISIBLE;
        view.setVisibility(visibility);
    }

    /**
     * Unreliable and low accuracy, both below SENSOR_STATUS_ACCURACY_MEDIUM, return true; medium
     * and high return false.
     */
    public boolean needsCalibration(int accuracy) {
        // return true when sensor condition is unreliable
        return accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;
    }

}
