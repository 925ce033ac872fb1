/*
 * Tests the three exits of the orbital position screen: confirm with a typed position, skip, and
 * skip-to-Es/N0. The before-method locates the device and moves the wizard to the orbital position
 * step. Each test then builds the activity, clicks one button after the navigation throttle has
 * passed, and checks the started activity, the stored target or cache, and the wizard state. Only
 * the skip-to-Es/N0 test starts the modem, because only that path talks to it.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.atarspacekit.model.orbit.HemisphereType;
import com.raldevex.atarspacekit.model.satellite.GEOSatelliteInfo;
import com.raldevex.atarspacekit.view.ATARSwitch;
import com.raldevex.utils.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import modem.ModemStandIn;

/** Job 4: the orbital position screen's confirm, skip and skip-to-Es/N0 buttons. */
@RunWith(RobolectricTestRunner.class)
public class OrbitalPositionActivityTest {

    /**
     * Application context, used for string resources, shared preferences and the connectivity
     * service.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ModemStandIn modem = new ModemStandIn();
    /**
     * Set by each test, or by tap, so that the started activity can be read from its shadow.
     */
    private Activity activity;

    @Before
    public void reachOrbitalPosition() throws Exception {
        Host.pointWiFiGatewayAtThisMachine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // A device position is needed so that skip can send the target's elevation to the antenna
        // installation screen.
        Host.locate(50.85, 4.35);
        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        modem.stop();
        Host.closeWizard();
        Host.freshBuses(); // this test's App and modem service would answer the next test's requests too
    }

    /**
     * Builds the screen, clicks one button and returns the activity it started.
     * getNextStartedActivity takes the intent off the queue, while peek, used in the wait, only
     * looks at it.
     */
    private Intent tap(int buttonId) throws Exception {
        activity = Robolectric.buildActivity(OrbitalPositionActivity.class).setup().get();
        Thread.sleep(410); // past the wizard's throttle of the step that led here
        activity.findViewById(buttonId).performClick();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void confirmStoresTheTypedPositionAsTargetAndGoesToTheSkyScan() throws Exception {
        activity = Robolectric.buildActivity(OrbitalPositionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.orbital_position_degrees_edittext)).setText("30,5");
        ((ATARSwitch) activity.findViewById(R.id.orbital_position_direction_switch)).getRightChild().performClick();
        Thread.sleep(410);
        activity.findViewById(R.id.orbital_position_confirm_button).performClick();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        GEOSatelliteInfo target = App.getDataSource().getTarget();
        assertEquals(30.5, target.getOrbitalDegrees(), 1e-6);
        assertEquals(HemisphereType.WEST, target.getHemisphereType());
        // The typed degrees are also cached as a float preference, next to the target in the data
        // source.
        assertEquals(30.5f, SharedPrefManager.get(context, SharedPrefManager.FloatKey.CACHED_ORBITAL_POSITION_DEGREES), 1e-6f);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AugmentedRealityCalibrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(context.getString(R.string.scanning_the_sky_title), next.getStringExtra("LongScrollableTitle"));
        assertEquals(WizardProgressState.SCAN_SKY_MESSAGE, App.getWizardManager().getWizardState());
    }

    @Test
    public void skipGoesToTheAntennaInstallationWithTheTargetElevation() throws Exception {
        Intent next = tap(R.id.orbital_position_skip_button);

        assertEquals(AntennaInstallationActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes the check fail if the TargetElevation extra is missing, unless
        // the elevation is itself -1.
        assertEquals(App.getDataSource().getTargetedCoordinates().getElevation(), next.getDoubleExtra("TargetElevation", -1), 1e-9);
        assertEquals(WizardProgressState.ANTENNA_INSTALLATION_MESSAGE, App.getWizardManager().getWizardState());
    }

    @Test
    public void skipToEsN0RestartsPointingWithTheCachedChoiceAndGoesToTheStormProofTest() throws Exception {
        modem.start(80);
        // Marks Wi-Fi as connected so the skip-to-Es/N0 path goes ahead and reaches the modem.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Seeds the cache that skip-to-Es/N0 restarts from: the started flag, ODU type 2, beam 2,
        // pointing carrier 2 and a rear panel incline offset of 1.5.
        SharedPrefManager.save(context, SharedPrefManager.BoolKey.DID_START_POINTING_INSTALLATION, true);
        SharedPrefManager.save(context, SharedPrefManager.IntKey.CACHED_ODU_TYPE_ID, 2);
        SharedPrefManager.save(context, SharedPrefManager.IntKey.CACHED_CARRIER_BEAM_ID, 2);
        SharedPrefManager.save(context, SharedPrefManager.IntKey.CACHED_POINTING_CARRIER_ID, 2);
        SharedPrefManager.save(context, SharedPrefManager.FloatKey.CACHED_REAR_PANEL_INCLINE_OFFSET, 1.5f);

        Intent next = tap(R.id.orbital_position_skip_to_esn0_button);

        assertEquals(StormProofTestActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(modem.isPointing());
        // Pointing runs with carrier 2, taken from the cached carrier id, because nothing was
        // chosen on screen.
        assertEquals(2, modem.getPointingCarrierId());
    }
}
