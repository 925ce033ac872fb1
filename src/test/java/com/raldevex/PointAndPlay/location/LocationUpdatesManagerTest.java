/*
 * Checks under Robolectric that GPS locations pushed through the shadowed LocationManager reach
 * App's data source while a wizard screen listens, and stop reaching it once the screen is in the
 * background or the wizard has moved past the orbital-position step. Before every test,
 * phoneWithGps grants fine location and enables GPS. Each test then drives the wizard to a state
 * with Host, builds the screen under test and feeds locations through fix. knownLatitude reads the
 * result back as NaN when no location is known, so a comparison with a real latitude fails instead
 * of matching a default value.
 */
package com.raldevex.PointAndPlay.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.PointAndPlay.ui.activity.wizard.AugmentedRealityActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.OrbitalPositionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import kotlin.Unit;

/** Job 22: the phone's location reaching the data source that the AR and data screens read. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the bus keeps the last fix for later tests: the one that needs none runs first
public class LocationUpdatesManagerTest {

    /**
     * The same Application instance the app under test uses; gps shadows its LocationManager so
     * tests can switch providers and push locations.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    @Before
    public void phoneWithGps() {
        // Granted before every test; the location-off test turns the providers off instead of
        // revoking this permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void dropListeners() throws Exception {
        Host.closeWizard();
    }

    /**
     * Builds a GPS location at the given latitude with a fixed longitude and the current time,
     * pushes it through the shadow, then idles once with a condition that already holds, so
     * pending work has run before the caller asserts.
     */
    private void fix(double latitude) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(4.35);
        location.setTime(System.currentTimeMillis());
        gps.simulateLocation(location);
        Host.idleUntil(() -> true);
    }

    private static double knownLatitude() {
        return App.getDataSource().deviceLocationIsKnown() ? App.getDataSource().getDeviceLatitude() : Double.NaN;
    }

    @Test
    public void aFixReachesTheSiteSelectionScreenAndTheDataSource() throws Exception {
        Host.fitSensors();
        Host.wizardForwardTo(WizardProgressState.SITE_SELECTION_AUGMENTED_REALITY);
        Activity ar = Robolectric.buildActivity(AugmentedRealityActivity.class).setup().get();
        Host.idleUntil(() -> true);
        Dialog waiting = ShadowDialog.getLatestDialog();
        // A waiting dialog must already be showing before any location arrives; the same dialog
        // must be gone after the first one.
        assertTrue(waiting != null && waiting.isShowing());

        fix(50.85);

        assertTrue(App.isLocationServiceAvailable());
        assertEquals(50.85, knownLatitude(), 1e-9);
        assertNotNull(App.getDataSource().getTargetedCoordinates());
        assertFalse(waiting.isShowing());
        assertFalse(ar.isFinishing());
    }

    @Test
    public void updatesStopInTheBackgroundAndPastTheMarkingSteps() throws Exception {
        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
        ActivityController<OrbitalPositionActivity> screen = Robolectric.buildActivity(OrbitalPositionActivity.class).setup();
        fix(50.0);
        assertEquals(50.0, knownLatitude(), 1e-9);

        // Paused and stopped, the screen must no longer take updates: the 51.0 location is pushed
        // but the known latitude stays at 50.0.
        screen.pause().stop();
        fix(51.0);
        assertEquals(50.0, knownLatitude(), 1e-9);

        // After start and resume the screen listens again, so 52.0 replaces 50.0.
        screen.start().resume();
        fix(52.0);
        assertEquals(52.0, knownLatitude(), 1e-9);

        // Skipping ahead moves the wizard past the orbital-position step, so a newly built
        // orbital-position screen must not take the 53.0 location and 52.0 stays.
        AppEventBus.INSTANCE.getDidPressSkipToEsN0Button().onNext(Unit.INSTANCE);
        Robolectric.buildActivity(OrbitalPositionActivity.class).setup();
        fix(53.0);
        assertEquals(52.0, knownLatitude(), 1e-9);
    }

    @Test
    public void withLocationOffTheScreenOpensTheLocationSettings() throws Exception {
        // Turning off both GPS and network overrides phoneWithGps and leaves no location source,
        // so the screen is expected to start the system location settings for a result.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
        Activity screen = Robolectric.buildActivity(OrbitalPositionActivity.class).setup().get();
        Host.idleUntil(() -> true);

        assertFalse(App.isLocationServiceAvailable());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }
}
