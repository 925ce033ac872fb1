/*
 * Runs the antenna installation wizard as a state machine over WizardProgressState. Event-bus
 * signals for next, previous, skip, repeat and language change move m_currentProgressState through
 * incrementProgressState and decrementProgressState. Those methods skip screens based on modem
 * data, polarization type and the cached ODU description. When the state really changes,
 * applyCurrentWizardProgressState maps it to an activity class plus a Bundle of extras and
 * publishes a state-change event for the UI to act on. The class also tracks the certification
 * result, progress-bar step counts and at most one presented pop-up, and it keeps its bus
 * subscriptions until close() is called.
 */
package com.raldevex.PointAndPlay.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.DoStartActivityEventData;
import com.raldevex.PointAndPlay.event.SetCertificationResultEventData;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.model.AntennaType;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.model.OduType;
import com.raldevex.PointAndPlay.model.PolarizationAngleDiagramType;
import com.raldevex.PointAndPlay.model.PolarizationInclinometerDisplayType;
import com.raldevex.PointAndPlay.rest.CertificationManager.CertificationResult;
import com.raldevex.PointAndPlay.ui.activity.InitialActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.AntennaInstallationActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.AntennaSetupActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityCalibrationActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityMessageActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.CertificationActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.CircularPolarizationActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.DataScreenActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.LinearPolarizationActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.ModemDataActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.OduTypeAndBeamSelectionActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.OrbitalPositionActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.StormProofTestActivity;
import com.raldevex.PointAndPlay.ui.dialog.ListViewPopUp;
import com.raldevex.PointAndPlay.ui.dialog.PopUp;
import com.raldevex.PointAndPlay.ui.dialog.PopUpTag;
import com.raldevex.PointAndPlay.ui.fragment.stormproof.StormProofTestFragment;
import com.raldevex.atarspacekit.view.ATARSwitch;
import com.raldevex.utils.Debug;
import com.raldevex.utils.SharedPrefManager;
import com.raldevex.utils.UtilFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Closeable so the owner can call close() to dispose every bus subscription made in the
 * constructor; until then the instance keeps reacting to events on AppEventBus.INSTANCE.
 */
public class WizardManager implements Closeable {

    /**
     * The only source of truth for which wizard screen is active; every bus handler and transition
     * reads or rewrites it before calling applyCurrentWizardProgressState.
     */
    private WizardProgressState m_currentProgressState = WizardProgressState.INITIAL;
    /**
     * Chooses the left or right title and video number on the CENTER_AZIMUTH_MESSAGE and
     * MOUNT_POLARIZATION_SUPPORT screens; any value other than LEFT takes the right-hand variant.
     */
    private ATARSwitch.SwitchState m_antennaOrientation = ATARSwitch.SwitchState.RIGHT;
    private double m_targetPolarizationAngle = 0.0;
    private PolarizationInclinometerDisplayType m_displayType = PolarizationInclinometerDisplayType.UNDEFINED;
    private PolarizationAngleDiagramType m_diagramType = PolarizationAngleDiagramType.UNDEFINED;
    /**
     * Set by the stop-manual-rotation event and read once by incrementProgressState at
     * ANTENNA_INCLINATION, which then clears it, so the polarization screens are skipped only on
     * that one return trip.
     */
    private boolean m_isJustGoingBackToAntennaSetupSteps = false;
    /**
     * When true, forward and back navigation bypass the modem-dependent screens exactly as if no
     * modem data had arrived; resetWizard and applying the INITIAL state set it back to false.
     */
    private boolean m_skippedOduTypeAndBeamSelectionState = false;
    /**
     * Starts as UNKNOWN for each run; failed and skipped events only overwrite it while it is
     * still UNKNOWN, whereas an explicit set-result event always overwrites it. It is passed to
     * the data screen in its extras.
     */
    private CertificationResult certificationResult = CertificationResult.UNKNOWN;
    /**
     * Holds the single pop-up shown through this manager; while it is non-null, every show* method
     * does nothing, and it is cleared only by the dismiss event for that same pop-up.
     */
    private PopUp m_currentlyPresentedPopUp;
    /**
     * Prefix placed before "video" in getVideoName; callers swap it with setVideoPrefix so the
     * per-screen clips match the selected antenna size.
     */
    private String mVideoPrefix = AntennaType.AntennaSize._75CM.getVideoPrefix();
    private String mVideoName = "video";
 
    /**
     * High-water mark of currentProgressStep(): it only grows there, and is set back to 0 by
     * resetProgressState and by a repeated installation.
     */
    private int furthestProgressStep = 0;

    /**
     * Becomes true once either calibration screen has been applied, so that a later forward move
     * from MARK_SATELLITE_AUGMENTED_REALITY_MESSAGE jumps over AUGMENTED_REALITY_CALIBRATION_2.
     */
    private boolean calibrationMessageShown = false;

    public String getVideoPrefix() {
        return mVideoPrefix;
    }

    public void setVideoPrefix(String videoPrefix) {
        this.mVideoPrefix = videoPrefix;
    }

    public CertificationResult getCertificationResult() {
        return certificationResult;
    }

    /**
     * True only on ANTENNA_INSTALLATION_MESSAGE, the one state whose screen offers dish selection.
     */
    public boolean shouldShowDishSelection() {
        return m_currentProgressState == WizardProgressState.ANTENNA_INSTALLATION_MESSAGE;
    }

    private final AppEventBus bus = AppEventBus.INSTANCE;
    /**
     * Collects every subscription made in subscribeToEvents so close() can dispose them all at
     * once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Starts in the INITIAL state with all flags cleared and subscribes immediately, so a new
     * instance reacts to bus events as soon as it is built.
     */
    public WizardManager() {
        resetWizard();
        subscribeToEvents();
    }

    /**
     * Wires each bus signal to a state change. Navigation requests go through transitionNext or
     * transitionPrevious, which publish only when the state actually changes. Skip and repeat
     * handlers set the state directly and always publish.
     */
    private void subscribeToEvents() {
        // The next, previous and back-from-data-screen streams use throttleFirst(400 ms), so a
        // burst of taps inside that window moves the wizard by one step only; a second tap 200 ms
        // after the first is dropped.
        disposables.addAll(
                bus.getDidChangeLanguage()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Unit unit) -> {
                            // A language change leaves the state as it is and rebuilds the current
                            // screen's extras and activity, so string resources are fetched again
                            // in the new language.
                            final Bundle bundle = createExtrasForCurrentProgressState();
                            final Class c = activityClassForCurrentWizardState();
                            if (c != null) {
                                // Uses the restart event instead of the usual state-change event;
                                // nothing is sent for a state with no mapped activity.
                                bus.getRestartActivityAfterLanguageChange().onNext(new DoStartActivityEventData(c, bundle));
                            }
                        }),
                bus.getRequestNextState()
                        .throttleFirst(400, TimeUnit.MILLISECONDS)
                        .subscribe((Unit unit) -> transitionNext()),
                bus.getRequestPreviousState()
                        .throttleFirst(400, TimeUnit.MILLISECONDS)
                        .subscribe((Unit unit) -> transitionPrevious()),
                bus.getGoBackFromDataScreen()
                        .throttleFirst(400, TimeUnit.MILLISECONDS)
                        .subscribe((Unit unit) -> transitionPrevious()),
                bus.getDidPressSkipSiteSelectionButton()
                        .subscribe((Unit unit) -> {
                            // Jumps straight to ANTENNA_INSTALLATION_MESSAGE (7) from wherever the
                            // wizard is and always publishes the new screen, even if the state was
                            // already 7.
                            m_currentProgressState = WizardProgressState.ANTENNA_INSTALLATION_MESSAGE;
                            applyCurrentWizardProgressState(true);
                        }),
                bus.getDidPressSkipToEsN0Button()
                        .subscribe((Unit unit) -> {
                            // Jumps straight to STORM_PROOF_TEST, passing over every pointing and
                            // polarization screen.
                            m_currentProgressState = WizardProgressState.STORM_PROOF_TEST;
                            applyCurrentWizardProgressState(true);
                        }),
                bus.getStopManualAntennaRotation()
                        .subscribe((Unit unit) -> {
                            // Marks the return trip so the next forward move from
                            // ANTENNA_INCLINATION skips the polarization screens, then adjusts the
                            // data source's signal offsets before going back to
                            // ANTENNA_ORIENTATION.
                            m_isJustGoingBackToAntennaSetupSteps = true;
                            App.getDataSource().increaseSignalOffsetParameters();
                            m_currentProgressState = WizardProgressState.ANTENNA_ORIENTATION;
                            applyCurrentWizardProgressState(false);
                        }),
                bus.getRepeatInstallation()
                        .subscribe(data -> {
                            // A repeat request made on the orbital position screen is ignored
                            // entirely, leaving the step counter and certification result as they
                            // are.
                            if (m_currentProgressState == WizardProgressState.ORBITAL_POSITION) {
                                return;
                            }

                            // The progress bar restarts from zero for the new run.
                            furthestProgressStep = 0;
                            // The new run takes its own certification result.
                            certificationResult = CertificationResult.UNKNOWN;

                            // Later states go back to the installation message, earlier ones to
                            // the orbital position screen; for example STORM_PROOF_TEST (26)
                            // becomes 7, while SITE_SELECTION_AUGMENTED_REALITY (6) or INITIAL (1)
                            // becomes ORBITAL_POSITION (2).
                            if (m_currentProgressState.getRawValue() > WizardProgressState.ANTENNA_INSTALLATION_MESSAGE.getRawValue()) {
                                m_currentProgressState = WizardProgressState.ANTENNA_INSTALLATION_MESSAGE;
                            } else {
                                m_currentProgressState = WizardProgressState.ORBITAL_POSITION;
                            }

                            applyCurrentWizardProgressState(true);
                        }),
                bus.getDidReceiveInterAppUrlFromMasterApp()
                        .subscribe((Unit unit) -> resetProgressState()),
                bus.getDidSendInterAppUrlToMasterApp()
                        .subscribe((Unit unit) -> resetProgressState()),
                bus.getCertificationFailed()
                        .subscribe(certificationResult -> {
                            // Keeps only the first outcome of a run, so a failure reported after a
                            // result has already been stored does not replace it.
                            if (this.certificationResult == CertificationResult.UNKNOWN) {
                                this.certificationResult = certificationResult;
                            }
                        }),
                bus.getCertificationSkipped()
                        .subscribe((Unit u) -> {
                            // Only the first skip in a run is acted on: it records SKIPPED and
                            // advances one screen, while later skips find the result already set
                            // and do nothing.
                            if (certificationResult == CertificationResult.UNKNOWN) {
                                certificationResult = CertificationResult.SKIPPED;
                                transitionNext();
                            }
                        }),
                bus.getSetCertificationResult()
                        .subscribe((SetCertificationResultEventData data) -> certificationResult = data.getCertificationResult()),
                bus.getDismissPopUp()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            // Observed on the main thread because dismissing a dialog fragment
                            // touches the UI.
                            final PopUp popUp = data.getPopUp();

                            if (data.didUserTapOnAnyButton()) {
                                switch (popUp.getPopUpTag()) {
                                }
                            }
                            // The pop-up is dismissed whether or not a button was tapped.
                            popUp.dismiss();

                            // Clears the tracked pop-up only when it is the one being dismissed,
                            // which unblocks the show* methods; dismissing some other pop-up
                            // leaves the tracked one in place.
                            if (popUp == m_currentlyPresentedPopUp) {
                                m_currentlyPresentedPopUp = null;
                            }
                        })
        );
    }

    /**
     * Factory equivalent to the public constructor; each call makes a new, separately subscribed
     * instance.
     */
    public static WizardManager newInstance() {
        return new WizardManager();
    }

    /**
     * Returns the number of progress steps taken by all states before the current one and raises
     * furthestProgressStep if it is larger. For example, on MODEM_DATA_MESSAGE (8), states 1 to 6
     * count 1 each and ANTENNA_INSTALLATION_MESSAGE counts 2, giving 8.
     */
    public int currentProgressStep() {
        int currentIndex = totalProgressStepsBeforeState(m_currentProgressState);
        if (currentIndex > furthestProgressStep) {
            furthestProgressStep = currentIndex;
        }
        return currentIndex;
    }

    /**
     * Adds up getSubStateCount() for every raw value from INITIAL up to but not including the
     * given state, so multi-step states weigh more than one step. It relies on raw values being
     * contiguous, because valueOf returns null for a gap.
     */
    public int totalProgressStepsBeforeState(WizardProgressState state) {
        int stepsCount = 0;
        for (int i = WizardProgressState.INITIAL.getRawValue(); i < state.getRawValue(); i++) {
            final WizardProgressState precedingState = WizardProgressState.valueOf(i);
            stepsCount += precedingState.getSubStateCount();
        }
        return stepsCount;
    }

    /**
     * Total steps before the data screen. States 1 to 27 count 1 each except
     * ANTENNA_INSTALLATION_MESSAGE (2), ODU_TYPE_AND_BEAM_SELECTION (2) and STORM_PROOF_TEST (N
     * storm-proof sub-states), which gives 28 + N.
     */
    public int totalProgressSteps() {
        return totalProgressStepsBeforeState(WizardProgressState.DATA_SCREEN);
    }

    public int getFurthestProgressStep() {
        return furthestProgressStep;
    }

    /**
     * Lets a caller restore the high-water mark; currentProgressStep will only raise it from this
     * value.
     */
    public void setFurthestProgressStep(int furthestProgressStep) {
        this.furthestProgressStep = furthestProgressStep;
    }

    public boolean isWizardInInitialState() {
        return m_currentProgressState == WizardProgressState.INITIAL;
    }

    /**
     * Full reset: progress, certification and calibration flags through resetProgressState, plus
     * the two navigation flags that resetProgressState leaves alone.
     */
    public void resetWizard() {
        resetProgressState();
        m_isJustGoingBackToAntennaSetupSteps = false;
        m_skippedOduTypeAndBeamSelectionState = false;
    }

    /**
     * Used for inter-app handovers as well as by resetWizard. It does not publish a state change,
     * so the displayed screen is not updated here.
     */
    public void resetProgressState() {
        m_currentProgressState = WizardProgressState.INITIAL;
        furthestProgressStep = 0;
        calibrationMessageShown = false;
        certificationResult = CertificationResult.UNKNOWN;
    }

    /**
     * Computes the next state in place without publishing it. Special cases return early and
     * anything else advances one raw value, staying on FINISH at the end. Callers compare the
     * state before and after to decide whether to publish.
     */
    private void incrementProgressState() {
        if (isWizardInInitialState()) {
            m_currentProgressState = m_currentProgressState.getIncrementStateIfPossible();
            return;
        }

        // Starts from the current state; each special case below either rewrites it and returns,
        // or falls through to the plain increment.
        WizardProgressState nextState = m_currentProgressState;

        // Read once so that every branch of this step sees the same modem answer.
        final boolean receivedModemData = didConnectWithModem();

        // Without modem data this passes over ODU_TYPE_AND_BEAM_SELECTION (10), so the installation
        // is started here instead.
        if (nextState == WizardProgressState.MODEM_DATA && !receivedModemData) {
            bus.getCreateNewInstallation().onNext(System.currentTimeMillis());
            m_currentProgressState = WizardProgressState.MARK_SATELLITE_AUGMENTED_REALITY_MESSAGE;
            return;
        }
        // After inclination, the order of priority is: linear polarization screens, then the
        // circular setup, then the volume message when modem data exists and ODU selection was not
        // skipped, and otherwise the data screen.
        if (nextState == WizardProgressState.ANTENNA_INCLINATION) {
            // Returning from manual rotation bypasses both polarization branches, so the flow goes
            // straight to the volume message or to the data screen.
            if (!m_isJustGoingBackToAntennaSetupSteps && areLinearPolarizationScreensNeeded()) {
                if (isLinearPolarizationForPolarizationSupportScreenNeeded()) {
                    nextState = WizardProgressState.MOUNT_POLARIZATION_SUPPORT;
                } else {
                    nextState = WizardProgressState.LINEAR_POLARIZATION_ANGLE;
                }
            } else if (!m_isJustGoingBackToAntennaSetupSteps && isCircularPolarizationScreenNeeded()) {
                nextState = WizardProgressState.CIRCULAR_POLARIZATION_SETUP;
            } else if (receivedModemData && !m_skippedOduTypeAndBeamSelectionState) {
                nextState = WizardProgressState.INCREASE_VOLUME_MESSAGE;
            } else {
                nextState = WizardProgressState.DATA_SCREEN;
            }

            m_currentProgressState = nextState;
            // The return-trip flag is consumed on this transition whatever branch was taken.
            m_isJustGoingBackToAntennaSetupSteps = false;
            return;
        }
        // If the circular setup is also needed, this branch does not return, and the plain
        // increment below moves 23 to CIRCULAR_POLARIZATION_SETUP (24).
        if (nextState == WizardProgressState.LINEAR_POLARIZATION_INCLINOMETER) {
            if (!isCircularPolarizationScreenNeeded()) {
                if (receivedModemData && !m_skippedOduTypeAndBeamSelectionState) {
                    nextState = WizardProgressState.INCREASE_VOLUME_MESSAGE;
                } else {
                    nextState = WizardProgressState.DATA_SCREEN;
                }
                m_currentProgressState = nextState;
                return;
            }
        } else if (nextState == WizardProgressState.MODEM_DATA && m_skippedOduTypeAndBeamSelectionState) {
            // With ODU selection skipped, MODEM_DATA moves to 11 just as in the no-modem case, but
            // without starting a new installation.
            m_currentProgressState = WizardProgressState.MARK_SATELLITE_AUGMENTED_REALITY_MESSAGE;
            return;
        } else if (nextState == WizardProgressState.STORM_PROOF_TEST) {
            // When the shared preference asks to skip certification, the step is
            // CERTIFICATION_PROCESS's sub-state count plus one, which is 2, so 26 becomes
            // DATA_SCREEN (28) and the result is recorded as SKIPPED.
            if (SharedPrefManager.get(App.getContext(),
                    SharedPrefManager.BoolKey.MASTER_APP_SKIP_CERTIFICATION)) {
                certificationResult = CertificationResult.SKIPPED;
                nextState = m_currentProgressState.getIncrementStateIfPossible(
                        WizardProgressState.CERTIFICATION_PROCESS.getSubStateCount() + 1);
            } else {
                nextState = m_currentProgressState.getIncrementStateIfPossible(1);
            }

            m_currentProgressState = nextState;
            return;
        }

        // Default move: the next raw value, or the same state when already at FINISH.
        nextState = m_currentProgressState.getIncrementStateIfPossible();

        // Checked so that the calibration skip below never runs while standing still at FINISH.
        if (nextState != m_currentProgressState) {
            // The second calibration screen is skipped once calibration was already shown
            if (calibrationMessageShown == true && nextState == WizardProgressState.AUGMENTED_REALITY_CALIBRATION_2) {
                // From 11 this moves to 12 and then to MARK_SATELLITE_AUGMENTED_REALITY_PORTRAIT
                // (13).
                m_currentProgressState = nextState.getIncrementStateIfPossible();
            } else {
                m_currentProgressState = nextState;
            }
        }

        // Debug logging of the new state; it is reached only by the default path, since the
        // special cases return before it.
        if (Debug.WIZARD_PROGRESS) {
            Log.d("WizardManager", "Wizard state: " + m_currentProgressState);
        }
    }

    /**
     * Computes the previous state in place without publishing it. Only the states listed below
     * move back; any other state keeps its value, and transitionPrevious then sends nothing.
     */
    private void decrementProgressState() {
        WizardProgressState nextState = m_currentProgressState;

        final boolean receivedModemData = didConnectWithModem();

        // On INITIAL nothing moves back.
        if (!isWizardInInitialState()) {
            // Rewrites ORBITAL_POSITION to INITIAL; INITIAL matches none of the cases that follow,
            // so that is where it ends.
            if (nextState == WizardProgressState.ORBITAL_POSITION) {
                nextState = WizardProgressState.INITIAL;
            }
            // The data screen without modem data (or with ODU selection skipped) steps back as if
            // from the storm-proof test, by recursing once. With modem data and no skip,
            // DATA_SCREEN keeps its value here.
            if (nextState == WizardProgressState.DATA_SCREEN
                    && (!receivedModemData || m_skippedOduTypeAndBeamSelectionState)) {
                nextState = WizardProgressState.STORM_PROOF_TEST;
                m_currentProgressState = nextState;
                decrementProgressState();
                return;
            } else if (nextState == WizardProgressState.STORM_PROOF_TEST) {
                if (areLinearPolarizationScreensNeeded()) {
                    nextState = WizardProgressState.LINEAR_POLARIZATION_INCLINOMETER;
                } else if (!isCircularPolarizationScreenNeeded()) {
                    nextState = WizardProgressState.ANTENNA_INCLINATION;
                }
            } else if (nextState == WizardProgressState.MARK_SATELLITE_AUGMENTED_REALITY_LANDSCAPE) {
                nextState = WizardProgressState.MARK_SATELLITE_AUGMENTED_REALITY_PORTRAIT;
            } else if (nextState == WizardProgressState.MARK_SATELLITE_AUGMENTED_REALITY_PORTRAIT) {
            } else if (nextState == WizardProgressState.SITE_SELECTION_AUGMENTED_REALITY) {
                nextState = WizardProgressState.ORBITAL_POSITION;
            } else if (nextState == WizardProgressState.ANTENNA_ORIENTATION || nextState == WizardProgressState.MODEM_DATA) {
            } else if (nextState == WizardProgressState.LINEAR_POLARIZATION_ANGLE) {
                if (isLinearPolarizationForPolarizationSupportScreenNeeded()) {
                    nextState = WizardProgressState.MOUNT_POLARIZATION_SUPPORT;
                } else {
                    nextState = WizardProgressState.ANTENNA_INCLINATION;
                }
            } else if (nextState == WizardProgressState.ANTENNA_INCLINATION || nextState == WizardProgressState.CENTER_AZIMUTH_MESSAGE) {
                // Both inclination and the centre-azimuth message lead back to the antenna
                // orientation screen.
                nextState = WizardProgressState.ANTENNA_ORIENTATION;
            } else if (nextState == WizardProgressState.INCREASE_VOLUME_MESSAGE) {
                // Going back from the volume message returns to inclination and bypasses any
                // polarization screens shown on the way forward.
                nextState = WizardProgressState.ANTENNA_INCLINATION;
            }
        }

        // Assigned even when unchanged; callers detect a real move by comparing it with the state
        // they saved.
        m_currentProgressState = nextState;
    }

    /**
     * Returns null for states that take no extras, such as INITIAL, ORBITAL_POSITION or
     * STORM_PROOF_TEST, and the result is passed through as is in the state-change or restart
     * event.
     */
    @Nullable
    private Bundle createExtrasForCurrentProgressState() {
        Bundle b = null;
        switch (m_currentProgressState) {
            // The installation screen receives the targeted elevation, and the extras stay null if
            // no data source exists yet.
            case ANTENNA_INSTALLATION_MESSAGE:
                DataSource dataSource = App.getDataSource();
                if (dataSource != null) {
                    final double elevation = dataSource.getTargetedCoordinates().getElevation();
                    b = new Bundle();
                    b.putDouble("TargetElevation", elevation);
                }
                break;
            case SCAN_SKY_MESSAGE:
                b = new Bundle();
                b.putString("LongScrollableMessage", App.getContext().getString(R.string.augmented_reality_message_initial));
                b.putString("LongScrollableTitle", App.getContext().getString(R.string.scanning_the_sky_title));
                b.putInt("LongScrollableImageID", R.drawable.metal_surfaces);
                break;
            case SCAN_SKY_MESSAGE_VIDEO_PLAYER:
                b = new Bundle();
                b.putString("LongScrollableMessage", App.getContext().getString(R.string.site_selection_message_short));
                b.putString("LongScrollableTitle", App.getContext().getString(R.string.site_selection_title));
                b.putString("VideoFileName", "newtec");
                break;
            // Both calibration states use the same message, title and clip, so they look identical
            // on screen.
            case AUGMENTED_REALITY_CALIBRATION_1:
            case AUGMENTED_REALITY_CALIBRATION_2:
                b = new Bundle();
                b.putString("LongScrollableMessage", App.getContext().getString(R.string.augmented_reality_calibration_message));
                b.putString("LongScrollableTitle", App.getContext().getString(R.string.augmented_reality_calibration_title));
                b.putString("VideoFileName", "calibration");
                break;
            case SITE_SELECTION_AUGMENTED_REALITY:
                b = new Bundle();
                b.putString("com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity.arg_extras_message",
                        App.getContext().getString(R.string.clear_line_of_sight));
                b.putBoolean("com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity.arg_extras_back_allowed",
                        true);
                break;
            case MARK_SATELLITE_AUGMENTED_REALITY_MESSAGE:
                b = new Bundle();
                b.putString("LongScrollableMessage", App.getContext().getString(R.string.mark_satellite_message));
                b.putString("LongScrollableTitle", App.getContext().getString(R.string.mark_satellite_title));
                b.putString("VideoFileName", "marker_direction");
                break;
            case MARK_SATELLITE_AUGMENTED_REALITY_PORTRAIT:
                b = new Bundle();
                b.putString("com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity.arg_extras_message",
                        App.getContext().getString(R.string.marked_satellite_portrait));
                b.putInt("com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity.arg_extras_screen_orientation_lock",
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case MARK_SATELLITE_AUGMENTED_REALITY_LANDSCAPE:
                b = new Bundle();
                b.putString("com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity.arg_extras_message",
                        App.getContext().getString(R.string.marked_satellite_landscape));
                b.putInt("com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity.arg_extras_screen_orientation_lock",
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                b.putBoolean("com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity.arg_extras_back_allowed",
                        true);
                break;
            case ROUGH_AZIMUTH_POINTING:
                b = new Bundle();
                b.putString("LongScrollableTitle", App.getContext().getString(R.string.rough_azimuth_pointing_title));
                // Clip names come from getVideoName; with page 3 and suffix "a" the name is the
                // prefix, "video", "03" and "a".
                b.putString("VideoFileName", getVideoName(3)+"a");
                b.putString("ButtonNextLabel", App.getContext().getString(R.string.next_button_text));
                b.putString("LongScrollableMessage", App.getContext().getString(R.string.rough_azimuth_loosen));
                break;
            case ROUGH_AZIMUTH_POINTING_2:
                b = new Bundle();
                b.putString("LongScrollableTitle", App.getContext().getString(R.string.rough_azimuth_pointing_title));
                b.putString("VideoFileName", getVideoName(3)+"b");
                b.putString("ButtonNextLabel", App.getContext().getString(R.string.next_button_text));
                b.putString("LongScrollableMessage", App.getContext().getString(R.string.rough_azimuth_rotate));
                break;
            case ROUGH_AZIMUTH_POINTING_3:
                b = new Bundle();
                b.putString("LongScrollableTitle", App.getContext().getString(R.string.rough_azimuth_pointing_title));
                b.putString("VideoFileName", getVideoName(4));
                b.putString("ButtonNextLabel", App.getContext().getString(R.string.next_button_text));
                b.putString("LongScrollableMessage", App.getContext().getString(R.string.rough_azimuth_place));
                break;
            case CENTER_AZIMUTH_MESSAGE:
                b = new Bundle();
                b.putString("LongScrollableTitle", (m_antennaOrientation == ATARSwitch.SwitchState.LEFT ?
                        App.getContext().getString(R.string.fine_elevation_pointing_title_left) :
                        App.getContext().getString(R.string.fine_elevation_pointing_title_right)));
                // LEFT selects clip 5 and anything else clip 6, which getVideoName turns into "05"
                // or "06".
                b.putString("VideoFileName", getVideoName(m_antennaOrientation == ATARSwitch.SwitchState.LEFT? 5 : 6));
                String degree = UtilFactory.round(0.5,1) + "°";

                // The size comes from the cached ODU description, and OTHER (including the case
                // where nothing is cached) selects the alternative message text.
                AntennaType.AntennaSize size = getAntennaSizeFromOduDescription();
                b.putString("LongScrollableMessage", App.getContext().getString(
                        size == AntennaType.AntennaSize.OTHER
                                ? R.string.rough_elevation_pointing_message_other
                                : R.string.rough_elevation_pointing_message,
                        degree));
                b.putString("ButtonBack", App.getContext().getString(R.string.back_button_text));
                break;
            case MOUNT_POLARIZATION_SUPPORT:
                b = new Bundle();
                b.putString("LongScrollableTitle", App.getContext().getString(R.string.mount_polarization));
                b.putString("VideoFileName", getVideoName(m_antennaOrientation == ATARSwitch.SwitchState.LEFT ? 7 : 8));
                b.putString("LongScrollableMessage", App.getContext().getString(R.string.mount_polarization_message));
                break;
            case INCREASE_VOLUME_MESSAGE:
                b = new Bundle();
                b.putString("LongScrollableTitle", App.getContext().getString(R.string.increase_volume_title));
                b.putInt("LongScrollableImageID", R.drawable.increase_volume);
                b.putString("LongScrollableMessage", App.getContext().getString(R.string.increase_volume_message));
                b.putBoolean("StartPlayingSound", true);
                break;
            // The end time is taken when the extras are built, so a language change while on the
            // data screen produces a newer end time.
            case DATA_SCREEN:
                b = new Bundle();
                b.putSerializable("CertificationResult", certificationResult);

                b.putLong("installationStartTime",
                        App.getDataSource().getInstallationStartTime());
                b.putLong("installationEndTime",
                        System.currentTimeMillis());
                break;
        }
        return b;
    }

    /**
     * Publishes the current state with its activity class and extras. The last event field is the
     * negation of startsNewActivity: transitionNext and the skip and repeat handlers pass true,
     * while transitionPrevious and stop-rotation pass false.
     */
    private void applyCurrentWizardProgressState(final boolean startsNewActivity) {
        if (Debug.WIZARD_PROGRESS) Log.i("WizardManager", "Current screeen index: " + m_currentProgressState.getRawValue());

        // Reaching INITIAL clears the skipped-ODU flag, so the next run starts with the
        // modem-dependent screens enabled.
        if (isWizardInInitialState()) {
            m_skippedOduTypeAndBeamSelectionState = false;
        }

        // Setting the flag here, when the screen is applied, is what lets incrementProgressState
        // skip the second calibration screen later.
        if (m_currentProgressState == WizardProgressState.AUGMENTED_REALITY_CALIBRATION_1 ||
                m_currentProgressState == WizardProgressState.AUGMENTED_REALITY_CALIBRATION_2)
            calibrationMessageShown = true;

        // Nothing is published for a state with no mapped activity; the enum members listed in the
        // switch below all map to a class.
        final Class c = activityClassForCurrentWizardState();
        if (c != null) {
            final Bundle b = createExtrasForCurrentProgressState();
            bus.getDidUpdateWizardState().onNext(new WizardStateChangeEventData(c, b, m_currentProgressState, !startsNewActivity));
        }
    }

    /**
     * Maps each state to the activity that displays it. Several states share one activity class,
     * and the extras from createExtrasForCurrentProgressState tell those screens apart.
     */
    @Nullable
    private Class<?> activityClassForCurrentWizardState() {
        Class c = null;
        switch (m_currentProgressState) {
            case INITIAL:
                c = InitialActivity.class;
                break;
            case ORBITAL_POSITION:
                c = OrbitalPositionActivity.class;
                break;
            case SCAN_SKY_MESSAGE:
            case SCAN_SKY_MESSAGE_VIDEO_PLAYER:
            case AUGMENTED_REALITY_CALIBRATION_1:
            case AUGMENTED_REALITY_CALIBRATION_2:
                c = AugmentedRealityCalibrationActivity.class;
                break;
            case SITE_SELECTION_AUGMENTED_REALITY:
                c = AugmentedRealityActivity.class;
                break;
            case ANTENNA_INSTALLATION_MESSAGE:
                c = AntennaInstallationActivity.class;
                break;
            case ODU_TYPE_AND_BEAM_SELECTION:
                c = OduTypeAndBeamSelectionActivity.class;
                break;
            case MODEM_DATA_MESSAGE:
                c = AntennaInstallationActivity.class;
                break;
            case MODEM_DATA:
                c = ModemDataActivity.class;
                break;
            case MARK_SATELLITE_AUGMENTED_REALITY_MESSAGE:
                c = AugmentedRealityMessageActivity.class;
                break;
            case MARK_SATELLITE_AUGMENTED_REALITY_PORTRAIT:
            case MARK_SATELLITE_AUGMENTED_REALITY_LANDSCAPE:
                c = AugmentedRealityActivity.class;
                break;
            case ROUGH_AZIMUTH_POINTING:
            case ROUGH_AZIMUTH_POINTING_2:
            case ROUGH_AZIMUTH_POINTING_3:
                c = AugmentedRealityMessageActivity.class;
                break;
            case ANTENNA_ORIENTATION:
                c = AntennaSetupActivity.class;
                break;
            case CENTER_AZIMUTH_MESSAGE:
                c = AugmentedRealityMessageActivity.class;
                break;
            case ANTENNA_INCLINATION:
                c = AntennaSetupActivity.class;
                break;
            case MOUNT_POLARIZATION_SUPPORT:
                c = AugmentedRealityMessageActivity.class;
                break;
            case LINEAR_POLARIZATION_ANGLE:
                c = LinearPolarizationActivity.class;
                break;
            case LINEAR_POLARIZATION_INCLINOMETER:
                c = LinearPolarizationActivity.class;
                break;
            case INCREASE_VOLUME_MESSAGE:
                c = AugmentedRealityMessageActivity.class;
                break;
            case CIRCULAR_POLARIZATION_SETUP:
                c = CircularPolarizationActivity.class;
                break;
            case STORM_PROOF_TEST:
                c = StormProofTestActivity.class;
                break;
            case CERTIFICATION_PROCESS:
                c = CertificationActivity.class;
                break;
            case DATA_SCREEN:
                c = DataScreenActivity.class;
                break;
            case FINISH:
                c = InitialActivity.class;
                break;
        }
        return c;
    }

    /**
     * False when there is no data source yet, so navigation then takes the no-modem paths.
     */
    private boolean didConnectWithModem() {
        return App.getDataSource() != null && App.getDataSource().didGetModemData();
    }

    /**
     * Wizard screens in display order. Raw values run contiguously from 1 to 29, and the code
     * depends on this for arithmetic stepping and step counting.
     */
    public enum WizardProgressState {
        INITIAL(1),
        ORBITAL_POSITION(2),
        SCAN_SKY_MESSAGE(3),
        SCAN_SKY_MESSAGE_VIDEO_PLAYER(4),
        AUGMENTED_REALITY_CALIBRATION_1(5),
        SITE_SELECTION_AUGMENTED_REALITY(6),
        ANTENNA_INSTALLATION_MESSAGE(7),
        MODEM_DATA_MESSAGE(8),
        MODEM_DATA(9),
        ODU_TYPE_AND_BEAM_SELECTION(10),
        MARK_SATELLITE_AUGMENTED_REALITY_MESSAGE(11),
        AUGMENTED_REALITY_CALIBRATION_2(12),
        MARK_SATELLITE_AUGMENTED_REALITY_PORTRAIT(13),
        MARK_SATELLITE_AUGMENTED_REALITY_LANDSCAPE(14),
        ROUGH_AZIMUTH_POINTING(15),
        ROUGH_AZIMUTH_POINTING_2(16),
        ROUGH_AZIMUTH_POINTING_3(17),
        ANTENNA_ORIENTATION(18),
        CENTER_AZIMUTH_MESSAGE(19),
        ANTENNA_INCLINATION(20),
        MOUNT_POLARIZATION_SUPPORT(21),
        LINEAR_POLARIZATION_ANGLE(22),
        LINEAR_POLARIZATION_INCLINOMETER(23),
        CIRCULAR_POLARIZATION_SETUP(24),
        INCREASE_VOLUME_MESSAGE(25),
        STORM_PROOF_TEST(26),
        CERTIFICATION_PROCESS(27),
        DATA_SCREEN(28),
        FINISH(29);


        private int m_stateRawValue;

        /**
         * Built once in the static block from values(), so valueOf(int) and the increment lookups
         * are keyed by raw value, with no gaps from 1 to 29.
         */
        private static SparseArray<WizardProgressState> m_map = new SparseArray<>();

        static {
            // Runs after every constant has been constructed, so each m_stateRawValue is already
            // set when it is put in the map.
            for (WizardProgressState state : WizardProgressState.values()) {
                m_map.put(state.m_stateRawValue, state);
            }
        }

        WizardProgressState(int val) {
            m_stateRawValue = val;
        }

        public int getRawValue() {
            return m_stateRawValue;
        }

        /**
         * Returns the state with the given raw value, or null when no state has it (for example 0
         * or 30).
         */
        public static WizardProgressState valueOf(int rawValue) {
            return m_map.get(rawValue);
        }

        public WizardProgressState getIncrementStateIfPossible() {
            return getIncrementStateIfPossible(1);
        }

        /**
         * Moves the given number of raw values forward, or returns this state unchanged when the
         * target would go past FINISH (29). For example, 26 plus 2 gives DATA_SCREEN, while FINISH
         * plus 1 stays FINISH.
         */
        public WizardProgressState getIncrementStateIfPossible(int increment) {
            final WizardProgressState finishState = WizardProgressState.FINISH;
            final int lastStateValue = finishState.getRawValue();
            if (m_stateRawValue + increment > lastStateValue) {
                return this;
            }
            return m_map.get(m_stateRawValue + increment);
        }

        /**
         * Number of progress-bar steps a state occupies. The storm-proof test counts one per
         * storm-proof setup sub-state, the installation message and the ODU selection count 2
         * each, and every other state counts 1.
         */
        public int getSubStateCount() {
            switch (this) {
                case STORM_PROOF_TEST:
                    return StormProofTestFragment.StormProofSetupState.values().length;
                case CERTIFICATION_PROCESS:
                    return 1;
                case ANTENNA_INSTALLATION_MESSAGE:
                    return 2;
                case ODU_TYPE_AND_BEAM_SELECTION:
                    return 2;
                default:
                    return 1;
            }
        }

    }

    public WizardProgressState getWizardState() { return m_currentProgressState; }
    public ATARSwitch.SwitchState getAntennaOrientation() { return m_antennaOrientation; }
    public double getTargetPolarizationAngle() { return m_targetPolarizationAngle; }
    public PolarizationInclinometerDisplayType getDisplayType() { return m_displayType; }
    public PolarizationAngleDiagramType getDiagramType() { return m_diagramType; }

    public void setAntennaOrientation(ATARSwitch.SwitchState antennaOrientation) { m_antennaOrientation = antennaOrientation; }
    public void setTargetPolarizationAngle(double targetPolarizationAngle) { m_targetPolarizationAngle = targetPolarizationAngle; }
    public void setDisplayType(PolarizationInclinometerDisplayType displayType) { m_displayType = displayType; }
    public void setDiagramType(PolarizationAngleDiagramType diagramType) { m_diagramType = diagramType; }

    @Override
    public void close() {
        // After this the manager no longer reacts to any bus event.
        disposables.dispose();
    }

    /**
     * Calls App.getDataSource() without a null check, unlike didConnectWithModem.
     */
    public boolean areLinearPolarizationScreensNeeded() {
        return App.getDataSource().isPolarizationLinear();
    }

    /**
     * True only when the data source reports circular polarization and the cached ODU model needs
     * manual circular setup; false when no ODU description has been cached.
     */
    public boolean isCircularPolarizationScreenNeeded() {
        final String savedDescription = SharedPrefManager.get(App.getContext(),
                SharedPrefManager.StringKey.CACHED_ODU_TYPE_DESCRIPTION, null);
        if (savedDescription != null) {
            return App.getDataSource().isPolarizationCircular() &&
                    OduType.doesModelRequireManualCircularPolarizationSetup(savedDescription);

        }
        return false;
    }

    /**
     * True when the cached ODU model needs manual linear setup, which adds the mount-support
     * screen before the linear angle screen; false when nothing is cached.
     */
    public boolean isLinearPolarizationForPolarizationSupportScreenNeeded() {
        final String savedDescription = SharedPrefManager.get(App.getContext(),
                SharedPrefManager.StringKey.CACHED_ODU_TYPE_DESCRIPTION, null);
        if (savedDescription != null) {
            return OduType.doesModelRequireManualLinearPolarizationSetup(savedDescription);
        }
        return false;
    }

    /**
     * Static so it can be used without an instance; returns OTHER when no ODU description has been
     * cached.
     */
    public static AntennaType.AntennaSize getAntennaSizeFromOduDescription() {
        final String savedDescription = SharedPrefManager.get(App.getContext(),
                SharedPrefManager.StringKey.CACHED_ODU_TYPE_DESCRIPTION, null);
        if (savedDescription != null) {
            return AntennaType.AntennaSize.fromOduTypeDescription(savedDescription);
        }
        return AntennaType.AntennaSize.OTHER;
    }

    /**
     * Calls hidePopUp on the tracked pop-up but keeps the reference, so the show* methods stay
     * blocked until a dismiss event clears it.
     */
    public void hidePresentedPopUp() {
        if (m_currentlyPresentedPopUp != null) {
            m_currentlyPresentedPopUp.hidePopUp(false);
        }
    }

    /**
     * Shown only when no other pop-up is tracked; otherwise the call does nothing.
     */
    public void showStartGpsPositionMissingDialog(FragmentActivity activity) {
        if (m_currentlyPresentedPopUp == null) {
            final ArrayList<String> messages = new ArrayList<>();
            messages.add(activity.getResources().getString(R.string.start_gps_location_missing_popup_message));
            final PopUp newPopUp = PopUp.newInstance(messages, PopUpTag.START_GPS_LOCATION_MISSING_POPUP_TAG);
            newPopUp.show(activity.getSupportFragmentManager(), "dialog");
            m_currentlyPresentedPopUp = newPopUp;
        }
    }

    /**
     * Returns the new pop-up, or null when another pop-up is already presented and nothing was
     * shown.
     */
    public ListViewPopUp showStartScreenListViewPopUp(FragmentActivity activity, ArrayList<String> entries) {
        ListViewPopUp newPopUp = null;
        if (m_currentlyPresentedPopUp == null) {
            final ListViewPopUp listViewPopUp = ListViewPopUp.newInstance(activity, entries, PopUpTag.START_LIST_VIEW_POPUP_TAG);
            listViewPopUp.show(activity.getSupportFragmentManager(), "dialog");
            m_currentlyPresentedPopUp = listViewPopUp;
            newPopUp = listViewPopUp;
        }
        return newPopUp;
    }

    /**
     * The message is a literal string, not a string resource, so a language change does not
     * translate it.
     */
    public void showIncompatibleLinearPolarizationParamsPopUp(FragmentActivity activity) {
        if (m_currentlyPresentedPopUp == null) {
            final String message = "The provided linear polarization data is not compatible.\n" +
                    "Please modify input so the wizard can be started.";
            final PopUp newPopUp = PopUp.newInstance(message, PopUpTag.START_INCOMPATIBLE_POLARIZATION_PARAMS_POPUP_TAG);
            newPopUp.show(activity.getSupportFragmentManager(), "dialog");
            m_currentlyPresentedPopUp = newPopUp;
        }
    }

    /**
     * Builds the clip name from the prefix, "video" and the last two characters of "00" plus the
     * number. Page 3 gives "003", which is cut to "03"; page 12 gives "12"; page 123 keeps only
     * "23".
     */
    public String getVideoName(final int videopageNumber) {
        String temp = "00" + String.valueOf(videopageNumber);
        // The string is always at least three characters long, so it is always cut down to two.
        if (temp.length() > 2)
            temp = temp.substring(temp.length() - 2);
        String filename = mVideoPrefix + mVideoName + temp;
        return filename;
    }

    /**
     * Advances the state and publishes it as a new activity only when it changed; at FINISH, where
     * the state cannot move, nothing is sent.
     */
    private void transitionNext() {
        final WizardProgressState previousState = m_currentProgressState;
        incrementProgressState();

        if (previousState != m_currentProgressState) {
            applyCurrentWizardProgressState(true);
        }
    }

    /**
     * Moves back and publishes with startsNewActivity false only when the state changed; states
     * that decrementProgressState leaves alone produce no event.
     */
    private void transitionPrevious() {
        final WizardProgressState previousState = m_currentProgressState;
        decrementProgressState();

        if (previousState != m_currentProgressState) {
            applyCurrentWizardProgressState(false);
        }
    }

}
