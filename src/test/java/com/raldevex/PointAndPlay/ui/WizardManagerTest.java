/*
 * Checks going back through the wizard, both from screens (back key, message back button) and from
 * the requestPreviousState bus event. Host.wizardForwardTo moves the shared WizardManager to a
 * state. Tests then either build that state's screen and read the next activity it starts, or post
 * back requests and compare the resulting state. Some tests collect the events on
 * didUpdateWizardState and rebuild a screen from the last event's activity class and extras, so
 * the screen starts as the wizard would start it.
 */
package com.raldevex.PointAndPlay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.PointAndPlay.ui.activity.InitialActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.AntennaSetupActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityMessageActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.DataScreenActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.LinearPolarizationActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.OrbitalPositionActivity;
import com.raldevex.atarspacekit.events.AtarEventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** Job 21: going back through the wizard. */
@RunWith(RobolectricTestRunner.class)
public class WizardManagerTest {

    private final AppEventBus bus = AppEventBus.INSTANCE;

    @After
    public void dropListeners() throws Exception {
        Host.closeWizard();
    }

    private static WizardProgressState state() {
        return App.getWizardManager().getWizardState();
    }

    /** A screen's back request, past the wizard's 400 ms throttle. */
    private WizardProgressState back() throws InterruptedException {
        // Sleeping 410 ms clears the 400 ms throttle after the previous step, so the request is
        // not dropped. The state is read right after onNext, so this relies on the manager
        // updating during delivery.
        Thread.sleep(410);
        bus.getRequestPreviousState().onNext(Unit.INSTANCE);
        return state();
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // Waits until the activity has queued a start, then takes it, so a later call sees only
        // later starts.
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void backOnTheOrbitalPositionScreenReturnsToTheStartScreen() throws Exception {
        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
        Activity screen = Robolectric.buildActivity(OrbitalPositionActivity.class).setup().get();

        screen.onBackPressed();

        assertEquals(InitialActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Back from the first wizard step opens the start screen and also returns the wizard to
        // its initial state.
        assertTrue(App.getWizardManager().isWizardInInitialState());
    }

    @Test
    public void theMessageScreensBackButtonReturnsToTheAntennaOrientation() throws Exception {
        List<WizardStateChangeEventData> steps = new ArrayList<>();
        bus.getDidUpdateWizardState().subscribe(steps::add);
        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
        bus.getStopManualAntennaRotation().onNext(Unit.INSTANCE);
        Host.wizardForwardTo(WizardProgressState.CENTER_AZIMUTH_MESSAGE);
        // The last state change carries the message screen's activity class and extras, from which
        // the screen's intent is rebuilt.
        WizardStateChangeEventData message = steps.get(steps.size() - 1);
        Activity screen = Robolectric.buildActivity(AugmentedRealityMessageActivity.class,
                new Intent(App.getContext(), message.getActivityClass()).putExtras(message.getExtras())).setup().get();

        screen.findViewById(R.id.scrollableMessageBackButton).performClick();

        assertEquals(AntennaSetupActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(WizardProgressState.ANTENNA_ORIENTATION, state());
    }

    @Test
    public void backSkipsTheSkyScanAndCalibrationStepsAndStopsAtTheFirstMarkingAndOrientationSteps() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(50.85);
        here.setLongitude(4.35);
        // A device location is published on the AtarEventBus before the wizard is driven into the
        // augmented-reality steps.
        AtarEventBus.INSTANCE.getDeviceLocationChange().onNext(here);

        Host.wizardForwardTo(WizardProgressState.SITE_SELECTION_AUGMENTED_REALITY);
        // One back from augmented-reality site selection lands on orbital position.
        assertEquals(WizardProgressState.ORBITAL_POSITION, back());

        bus.getDidPressSkipSiteSelectionButton().onNext(Unit.INSTANCE);
        Host.wizardForwardTo(WizardProgressState.MARK_SATELLITE_AUGMENTED_REALITY_LANDSCAPE);
        // Back from the landscape marking step goes to the portrait marking step, and a second
        // back stays there.
        assertEquals(WizardProgressState.MARK_SATELLITE_AUGMENTED_REALITY_PORTRAIT, back());
        assertEquals(WizardProgressState.MARK_SATELLITE_AUGMENTED_REALITY_PORTRAIT, back());

        Host.wizardForwardTo(WizardProgressState.ANTENNA_INCLINATION);
        // Likewise, back from antenna inclination reaches antenna orientation and goes no further
        // on a second request.
        assertEquals(WizardProgressState.ANTENNA_ORIENTATION, back());
        assertEquals(WizardProgressState.ANTENNA_ORIENTATION, back());
    }

    @Test
    public void backOnTheDataScreenWithoutModemDataReturnsToTheLinearPolarizationInclinometer() throws Exception {
        // The data screen is reached with a location, a horizontal polarization and a start time
        // set but no modem data, the case whose back target this test checks.
        Host.locate(50.85, 4.35);
        App.getDataSource().setRxPolarizationType(DataSource.PolarizationType.HORIZONTAL);
        App.getDataSource().setInstallationStartTime(1_700_000_000_000L);
        List<WizardStateChangeEventData> steps = new ArrayList<>();
        bus.getDidUpdateWizardState().subscribe(steps::add);
        Host.wizardForwardTo(WizardProgressState.DATA_SCREEN);
        WizardStateChangeEventData summary = steps.get(steps.size() - 1);
        Activity screen = Robolectric.buildActivity(DataScreenActivity.class,
                new Intent(App.getContext(), summary.getActivityClass()).putExtras(summary.getExtras())).setup().get();

        screen.onBackPressed();

        assertEquals(LinearPolarizationActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(WizardProgressState.LINEAR_POLARIZATION_INCLINOMETER, state());
    }
}
