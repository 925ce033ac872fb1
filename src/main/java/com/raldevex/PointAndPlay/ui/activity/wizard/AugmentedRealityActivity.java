/*
 * Runs the augmented reality pointing screen: an ATARFragment with a marker for each target from
 * the data source, and a SensorInterferenceFragment added to the same container. Options from the
 * intent extras (back allowed, message) are copied into the ATAR fragment's bundle. Between
 * onResume and onPause the activity reads sensors and listens for location and marker visibility
 * events. It plays a tone while the selected target's marker is fully visible and shows a blocking
 * progress dialog while the device location is unknown. Back and OK become previous and next state
 * requests on the wizard bus.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.sound.SignalSoundManager;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.SensorInterferenceFragment;
import com.raldevex.PointAndPlay.ui.view.SatelliteView;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.fragment.ATARFragment;
import com.raldevex.atarspacekit.model.MarkerVisibilityState;
import com.raldevex.atarspacekit.model.satellite.TargetInfo;
import com.raldevex.atarspacekit.view.ATARMarkerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

public class AugmentedRealityActivity extends WSActivity {

    public static final String TAG = "AugmentedRealityActivity";

    /**
     * Set only from the intent extras; it decides both whether the ATAR fragment shows a back
     * button and whether onBackRequestRegistered acts.
     */
    private boolean isBackAllowed = false;
    private final AtarEventBus atarBus = AtarEventBus.INSTANCE;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private AlertDialog mProgressDialog;
    /**
     * Guards togglePlaySoundFrequency so that a repeated true does not restart the tone.
     */
    private boolean isPlayingSound = false;

    protected int getContentViewResId() {
        return R.layout.activity_augmented_reality;
    }

    protected boolean requiresFullScreen() {
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restart the wizard from the first step to reinitialize its data.
            bus.getResetWizard().onNext(Unit.INSTANCE);
            // Returning here skips the orientation lock and the fragment transaction below.
            return;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle messageBundle = getIntent().getExtras();
        Bundle atarFragmentBundle = new Bundle();

        if (messageBundle != null) {
            String lockOrientationKey = "com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity.arg_extras_screen_orientation_lock";
            messageBundle.containsKey(lockOrientationKey);

            String isBackAllowedExtraKey = "com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity.arg_extras_back_allowed";
            // Copied into the fragment bundle only when the key is present, so an absent key
            // leaves the fragment's own default.
            if (messageBundle.containsKey(isBackAllowedExtraKey)) {
                isBackAllowed = messageBundle.getBoolean(isBackAllowedExtraKey);
                atarFragmentBundle.putBoolean("com.raldevex.atarspacekit.fragment.ATARFragment.bundle_key_show_back_button", isBackAllowed);
            }

            String messageExtraKey = "com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity.arg_extras_message";
            if (messageBundle.containsKey(messageExtraKey)) {
                String message = messageBundle.getString(messageExtraKey);
                atarFragmentBundle.putString("com.raldevex.atarspacekit.fragment.ATARFragment.bundle_key_message", message);
            }
        }

        Map<TargetInfo, ATARMarkerView> registeredMarkerViews = new HashMap<>();
        // One marker view per target, keyed by its TargetInfo, is passed to the fragment.
        for (TargetInfo target : App.getDataSource().getTargets()) {
            registeredMarkerViews.put(target, createMarkerView(target));
        }

        boolean preciseCartesianSetting = getResources().getBoolean(R.bool.use_cartesian_sys_for_position_calculation);
        ATARFragment fragment = ATARFragment.newInstance(App.getDataSource(), atarFragmentBundle, registeredMarkerViews, null,null, preciseCartesianSetting);
        SensorInterferenceFragment sensorInterferenceFragment = new SensorInterferenceFragment();

        // Both fragments are added, not replaced, to the same container in one transaction that
        // also goes on the back stack.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.augmentedRealityFragmentContainer, fragment)
                .add(R.id.augmentedRealityFragmentContainer, sensorInterferenceFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * A marker counts as selected when its target is the very object returned by
     * dataSource.getTarget(); identity, not equals, decides.
     */
    private ATARMarkerView createMarkerView(TargetInfo target) {
        DataSource dataSource = App.getDataSource();
        return new SatelliteView(this,
                target,
                target == dataSource.getTarget(),
                dataSource.markerImageForTarget(null),
                dataSource.selectedMarkerImage()
        );
    }

    protected void onResume() {
        super.onResume();

        // Stops any tone left over from an earlier screen before the visibility stream can start
        // it again.
        SignalSoundManager.stopPlayingSound();
        checkLocation();
        subscribeToEvents();
        boolean usePreciseAzimuthSetting = getResources().getBoolean(R.bool.use_precise_azimuth_calculation_mode);
        App.getSensorEventEntity().resumeSensorReadings(true, usePreciseAzimuthSetting);
    }

    private void subscribeToEvents() {
        // Any location change hides the GPS dialog; handlers run on the main thread because they
        // touch dialogs and views.
        disposables.add(atarBus.getDeviceLocationChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(location -> {
            hideRetrievingGpsLocationProgressDialog();
        }));

        // Visibility is reduced to fully visible or not, and distinctUntilChanged lets only
        // changes through, so the tone is toggled on transitions only.
        disposables.add(ATARFragment.targetMarkerVisibilityChange
                .observeOn(AndroidSchedulers.mainThread())
                .map(markerState -> markerState == MarkerVisibilityState.FULLY_VISIBLE)
                .distinctUntilChanged()
                .subscribe(this::togglePlaySoundFrequency));
    }

    protected void onPause() {
        SignalSoundManager.stopPlayingSound();
        // The tone is off, so a fully visible marker after resuming starts it again.
        isPlayingSound = false;
        App.getSensorEventEntity().pauseSensorReadings();

        // clear() disposes this resume's subscriptions but leaves the container usable, so the
        // next onResume adds fresh ones without duplicates.
        disposables.clear();
        hideRetrievingGpsLocationProgressDialog();

        super.onPause();
    }

    private void showRetrievingGpsLocationProgressDialog() {
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.error_gps_location));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                    (dialog, which) -> {
                        hideRetrievingGpsLocationProgressDialog();
                        // The dialog is not cancelable, so this button is the only way out, and it
                        // leaves through the normal back path.
                        onBackPressed();
                    });
            mProgressDialog.show();
            // Rechecks after showing: if the location arrived meanwhile, the dialog is hidden at
            // once; otherwise the nested call finds the dialog showing and does nothing, which
            // ends the recursion between checkLocation and this method.
            checkLocation();
        }
    }

    private void hideRetrievingGpsLocationProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the reference lets the next show build a new dialog.
            mProgressDialog = null;
        }
    }

    private void checkLocation() {
        if (App.getDataSource().deviceLocationIsKnown()) {
            hideRetrievingGpsLocationProgressDialog();
        } else {
            showRetrievingGpsLocationProgressDialog();
        }
    }

    /**
     * True starts the tone at frequency 100 only if it is not already playing; false always stops
     * it and clears the flag.
     */
    public void togglePlaySoundFrequency(boolean shouldPlaySound) {
        if (shouldPlaySound) {
            if (!isPlayingSound) {
                isPlayingSound = true;
                SignalSoundManager.setSignalSoundFrequency(100);
                SignalSoundManager.startPlayingSound();
            }
        } else {
            SignalSoundManager.stopPlayingSound();
            isPlayingSound = false;
        }
    }

    @Override
    public void onFragmentInteraction(String uri) {
        if (uri.equals("ScrollableMessageOkButtonUri")) {
            bus.getRequestNextState().onNext(Unit.INSTANCE);
        }
    }

    @Override
    public void onBackRequestRegistered() {
        // Without the back-allowed extra, Back is ignored.
        if (isBackAllowed) {
            bus.getRequestPreviousState().onNext(Unit.INSTANCE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles are not shown on this screen.
    }
}
