/*
 * Checks the start screen: its launcher entry, the Start button, the pop-ups shown when
 * permissions, location services or sensors are missing, and the terms shown on first start.
 * Before every test, phone points the Wi-Fi gateway at this machine through Host and enables GPS.
 * Each test adds what it needs (sensors, permissions, the accepted-terms flag) before launch.
 * launch resolves the launcher activity from the manifest, and idle waits out the 400 ms tap
 * throttle before draining the main looper, so every tapping helper leaves the screen settled for
 * the next assertion.
 */
package com.raldevex.PointAndPlay.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.ui.activity.wizard.OrbitalPositionActivity;
import com.raldevex.PointAndPlay.ui.fragment.InitialTermsAndConditionsFragment;
import com.raldevex.utils.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the start screen, its pop-ups, and the terms accepted on the first start. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private InitialActivity activity;

    @Before
    public void phone() {
        Host.pointWiFiGatewayAtThisMachine();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void dropListeners() {
        Host.closeWizard();
    }

    private void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the activity the manifest's launcher intent names. */
    private void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // The resolved class is narrowed to InitialActivity, so the launcher may be a subclass and
        // still be held in the activity field.
        activity = Robolectric.buildActivity(Class.forName(name).asSubclass(InitialActivity.class), launcher).setup().get();
        idle();
    }

    private void idle() throws InterruptedException {
        // Navigation taps and wizard steps are throttled for 400 ms: waits that out so the next tap counts.
        Thread.sleep(450);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView startButton() {
        return activity.findViewById(R.id.initialStartButton);
    }

    private void tapStart() throws InterruptedException {
        startButton().performClick();
        idle();
    }

    private DialogFragment popUp() {
        // Pop-ups are found by the fragment tag dialog; null means none is showing.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private String popUpText() {
        return ((TextView) popUp().getDialog().findViewById(R.id.dialogMessageLabel)).getText().toString();
    }

    private void tapPopUpOk() throws InterruptedException {
        popUp().getDialog().findViewById(R.id.popUpSingleButton).performClick();
        idle();
    }

    /** The app's screen started last, by class name (system screens such as the location settings count as none). */
    private String startedActivity() {
        String latest = null;
        // Drains every queued start so none is left for a later call; starts without a component,
        // such as the system location settings opened by action, are skipped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            if (latest == null && next.getComponent() != null)
                latest = next.getComponent().getClassName();
        return latest;
    }

    @Test
    public void launcherStartLeadsToOrbitalPosition() throws Exception {
        Host.fitSensors();
        grantPermissions();
        SharedPrefManager.save(app, SharedPrefManager.BoolKey.DID_ACCEPT_TOS, true);
        launch();

        // The manifest's launcher is the splash subclass.
        assertTrue(activity instanceof InitialActivityWithSplash);
        assertTrue(startButton().isShown() && startButton().isEnabled());
        assertNull(popUp());

        tapStart();
        // With sensors, permissions and accepted terms in place, one Start tap opens the
        // orbital-position screen.
        assertEquals(OrbitalPositionActivity.class.getName(), startedActivity());
    }

    @Test
    public void withoutPermissionsStartShowsPopUpThenAsksForThem() throws Exception {
        Host.fitSensors();
        launch();

        tapStart();
        // Without permissions, the first tap shows the permission pop-up, disables Start and opens
        // no screen.
        assertEquals(app.getString(R.string.permission_not_granted_popup_message), popUpText());
        assertFalse(startButton().isEnabled());
        assertNull(startedActivity());

        tapPopUpOk();
        assertNull(popUp());
        // Dismissing the pop-up enables Start again and leads to the permission requests.
        assertTrue(startButton().isEnabled());
        // The requests come one by one: location first, camera once location is answered.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The location answer is handed to the activity directly, with grant result 0,
        // PackageManager.PERMISSION_GRANTED, after the shadow grant so that a permission check
        // agrees with it.
        activity.onRequestPermissionsResult(123, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withLocationOffStartShowsPopUp() throws Exception {
        Host.fitSensors();
        grantPermissions();
        SharedPrefManager.save(app, SharedPrefManager.BoolKey.DID_ACCEPT_TOS, true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Turning off both GPS and network overrides phone and leaves no location source.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch();

        tapStart();
        assertEquals(app.getString(R.string.location_services_not_enabled_message), popUpText());
        assertNull(startedActivity());
        tapPopUpOk();
        assertTrue(startButton().isEnabled());
    }

    @Test
    public void missingSensorsAreListedAndStartStaysDisabled() throws Exception {
        // Without Host.fitSensors the needed sensors are missing, and the pop-up appears at launch
        // without any tap.
        launch();

        String message = popUpText();
        assertTrue(message, message.startsWith(app.getString(R.string.sensors_missing_message)));
        // The missing sensors end the message, comma-separated, in the order accelerometer,
        // compass, gyroscope.
        assertTrue(message, message.endsWith(app.getString(R.string.sensor_accelerometer) + ", "
                + app.getString(R.string.sensor_compass) + ", " + app.getString(R.string.sensor_gyroscope)));
        assertFalse(startButton().isEnabled());
        tapPopUpOk();
        assertNull(popUp());
        // Unlike the other pop-ups, dismissing this one leaves Start disabled.
        assertFalse(startButton().isEnabled());
    }

    @Test
    public void firstStartShowsTermsAndAcceptingGoesOn() throws Exception {
        Host.fitSensors();
        grantPermissions();
        // DID_ACCEPT_TOS is not saved, so this counts as a first start.
        launch();

        tapStart();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.initialFragmentContainer);
        assertTrue(shown instanceof InitialTermsAndConditionsFragment);
        assertNull(startedActivity());
        // Before the terms are accepted the drawer offers the language only.
        RecyclerView drawer = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.drawer).getView();
        assertEquals(1, drawer.getAdapter().getItemCount());

        // Accepting saves the flag and goes straight on to orbital position without another Start
        // tap.
        shown.getView().findViewById(R.id.termsAndConditionsAcceptButton).performClick();
        idle();
        assertTrue(SharedPrefManager.get(app, SharedPrefManager.BoolKey.DID_ACCEPT_TOS));
        assertEquals(OrbitalPositionActivity.class.getName(), startedActivity());
    }
}
