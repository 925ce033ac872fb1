/*
 * Follows the launch link end to end: a view intent with the ntc-pnp scheme opens the splash
 * launcher, its query values are saved in shared preferences, and later wizard screens read those
 * values to preset or lock their inputs. Most tests switch on the demo modem, drive the wizard
 * through the shared app event bus and Host helpers, and end by reading the view intent the app
 * starts toward the stored return URL, whose Status parameter carries an OK or FAILED prefix and a
 * message. The wizard and buses are reset after each test because the bus instance and App's
 * accessors are shared across tests.
 */
package com.raldevex.PointAndPlay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.NetworkRequestEventData;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.rest.CertificationManager.CertificationResult;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.PointAndPlay.ui.activity.InitialActivity;
import com.raldevex.PointAndPlay.ui.activity.InitialActivityWithSplash;
import com.raldevex.PointAndPlay.ui.activity.wizard.CertificationActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.DataScreenActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.OduTypeAndBeamSelectionActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.OrbitalPositionActivity;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.model.orbit.HemisphereType;
import com.raldevex.atarspacekit.view.ATARSwitch;
import com.raldevex.utils.SharedPrefManager;
import com.raldevex.utils.UtilFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/** Job 3: the master app's ntc-pnp link, stored on the launcher and applied by each screen that reads it; the status sent back. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the same singleton the app's screens publish to and listen on, so the tests can both
     * drive the wizard and observe it through it.
     */
    private final AppEventBus bus = AppEventBus.INSTANCE;

    @After
    public void dropListeners() throws Exception {
        Host.closeWizard();
        // Comes after closeWizard, so the wizard is closed first and the buses, with the
        // subscriptions tests add in modemData and the steps list, are renewed after that.
        Host.freshBuses();
    }

    private Activity openLink(String query) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ntc-pnp://start?" + query)).setClass(context, InitialActivityWithSplash.class);
        return Robolectric.buildActivity(InitialActivityWithSplash.class, link).setup().get();
    }

    /**
     * Fails unless the intent a screen started names the expected class, then builds and sets up
     * that activity with the very same intent so its extras reach the new screen.
     */
    private static <T extends Activity> T startedAs(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The modem's ODU types and beams, as the app asks for them before the selection screen (demo modem). */
    private void modemData() throws InterruptedException {
        AtomicBoolean got = new AtomicBoolean();
        // The subscription is made before the request is published, so even an immediate reply
        // sets the flag that idleUntil waits for.
        bus.getGotModemData().subscribe(data -> got.set(true));
        bus.getGetModemData().onNext(new NetworkRequestEventData(false));
        Host.idleUntil(got::get);
    }

    @Test
    public void linkIsStoredAndPresetsOrbitalPositionLanguageAndCertificationSkipping() throws Exception {
        Activity initial = openLink("ODUTypeId=3&BeamId=12&OrbitalDegrees=13&Hemisphere=east&DisableCertificationSkipping=true"
                + "&Lang=de_DE&ReturnAppURL=masterapp://pnp");

        // The default of -1 keeps a missing key apart from any real id the link could carry.
        assertEquals(3, SharedPrefManager.get(context, SharedPrefManager.IntKey.MASTER_APP_ODU_TYPE_ID, -1));
        assertEquals(12, SharedPrefManager.get(context, SharedPrefManager.IntKey.MASTER_APP_CARRIER_BEAM_ID, -1));
        assertEquals("masterapp://pnp", SharedPrefManager.get(context, SharedPrefManager.StringKey.MASTER_APP_RETURN_URL, null));
        assertTrue(UtilFactory.isConfigurationDataStored(context));

        // Start: the wizard opens the orbital position screen, which takes the master app's position and locks it.
        Thread.sleep(410);
        // Asking the wizard for its next state from the start makes the launcher start the orbital
        // position screen, which the test waits for before reading the intent.
        bus.getRequestNextState().onNext(Unit.INSTANCE);
        Host.idleUntil(() -> shadowOf(initial).peekNextStartedActivity() != null);
        Activity orbital = startedAs(OrbitalPositionActivity.class, shadowOf(initial).getNextStartedActivity());
        // OrbitalDegrees=13 and Hemisphere=east end up on the data source's target, and both the
        // degrees field and the direction switch are then disabled.
        assertEquals(13.0, App.getDataSource().getTarget().getOrbitalDegrees(), 1e-6);
        assertEquals(HemisphereType.EAST, App.getDataSource().getTarget().getHemisphereType());
        assertFalse(orbital.findViewById(R.id.orbital_position_degrees_edittext).isEnabled());
        assertFalse(((ATARSwitch) orbital.findViewById(R.id.orbital_position_direction_switch)).getRightChild().isEnabled());
        // Lang=de_DE is applied as the locale de-DE on the screen's own configuration.
        assertEquals(new Locale("de", "DE"), orbital.getResources().getConfiguration().getLocales().get(0));

        // Built directly rather than through the wizard, the certification screen still reads
        // DisableCertificationSkipping=true and hides its skip button.
        Activity certification = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        assertEquals(View.GONE, certification.findViewById(R.id.buttonCertificationSkip).getVisibility());
    }

    /** The selection screen after the link (demo modem): the link's ODU type preselected and locked, then Confirm; returns its spinner. */
    private Spinner confirmTheLinksOduType(String query) throws Exception {
        // Demo mode is saved before resetModemService, so the rebuilt modem service is the demo
        // one whose ODU list holds the entry the spinner waits for.
        SharedPrefManager.save(context, SharedPrefManager.BoolKey.DEMO_MODE, true);
        App.resetModemService();
        openLink(query);
        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
        modemData();

        Activity selection = Robolectric.buildActivity(OduTypeAndBeamSelectionActivity.class).setup().get();
        Spinner spinner = selection.findViewById(R.id.odu_type_and_beam_selection_spinner);
        // ODU types are shown as "id | ..." entries; the wait ends once the link's id 3 is
        // selected, and the spinner must then be locked.
        Host.idleUntil(() -> "3 | ILB2140 ANT2035".equals(spinner.getSelectedItem()));
        assertFalse(spinner.isEnabled());

        // Confirming turns the same spinner into the beam list, which is why callers keep using
        // the returned reference.
        selection.findViewById(R.id.odu_type_and_beam_selection_confirm_button).performClick();
        return spinner;
    }

    @Test
    public void oduTypeAndBeamFromTheLinkArePreselectedAndLocked() throws Exception {
        Spinner spinner = confirmTheLinksOduType("ODUTypeId=3&BeamId=3&ReturnAppURL=masterapp://pnp");
        // Up to three waits for beam "3", each catching its timeout and printing the current item;
        // if all three run out, the assertEquals below is what fails.
        for (int i = 0; i < 3 && !"3".equals(spinner.getSelectedItem()); i++) // the demo modem takes its time
            try { Host.idleUntil(() -> "3".equals(spinner.getSelectedItem())); } catch (AssertionError slow) { System.out.println("beam step: " + spinner.getSelectedItem()); }
        assertEquals("3", spinner.getSelectedItem());
        assertFalse(spinner.isEnabled());
    }

    @Test
    public void skippedCertificationLeadsToTheSummaryWhoseFinishSendsTheStatusBack() throws Exception {
        SharedPrefManager.save(context, SharedPrefManager.BoolKey.DEMO_MODE, true);
        App.resetModemService();
        openLink("SkipCertification=true&ReturnAppURL=masterapp://pnp");
        List<WizardStateChangeEventData> steps = new ArrayList<>();
        bus.getDidUpdateWizardState().subscribe(steps::add);
        // A device location is published before the wizard moves on; the values are only read back
        // by the app, never asserted here.
        Location here = new Location("gps");
        here.setLatitude(50.85);
        here.setLongitude(4.35);
        AtarEventBus.INSTANCE.getDeviceLocationChange().onNext(here);

        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
        // The installation is created asynchronously, and a non-null start time on the data source
        // is the sign that it exists before skipping.
        bus.getCreateNewInstallation().onNext(System.currentTimeMillis());
        Host.idleUntil(() -> App.getDataSource().getInstallationStartTime() != null);
        // Skipping to EsN0 and then moving on to DATA_SCREEN must record SKIPPED as the
        // CertificationResult extra of the last state change collected in steps.
        bus.getDidPressSkipToEsN0Button().onNext(Unit.INSTANCE);
        Host.wizardForwardTo(WizardProgressState.DATA_SCREEN);
        WizardStateChangeEventData last = steps.get(steps.size() - 1);
        assertEquals(WizardProgressState.DATA_SCREEN, last.getState());
        assertEquals(CertificationResult.SKIPPED, last.getExtras().getSerializable("CertificationResult"));

        // The summary is built from the recorded step's class and extras, the same way the wizard
        // would start it.
        Activity summary = startedAs(DataScreenActivity.class, new Intent(context, last.getActivityClass()).putExtras(last.getExtras()));
        // The condition is already true; the call only lets Host run pending work before the Next
        // button is clicked.
        Host.idleUntil(() -> true);
        summary.findViewById(R.id.dataScreenNextButton).performClick();
        Host.idleUntil(() -> App.getWizardManager().isWizardInInitialState());

        Intent sent = null;
        // Drains every intent the summary started and keeps the last view intent, because
        // finishing can also start other activities besides the status link.
        for (Intent started; (started = shadowOf(summary).getNextStartedActivity()) != null; )
            if (Intent.ACTION_VIEW.equals(started.getAction()))
                sent = started;
        assertNotNull(sent);
        assertEquals("masterapp", sent.getData().getScheme());
        // A skipped certification still reports "OK:" followed by the skipped message, and the
        // stored link data is cleared once the wizard is back at its start.
        assertEquals("OK:" + context.getString(R.string.error_app_certification_skipped), sent.getData().getQueryParameter("Status"));
        assertFalse(UtilFactory.isConfigurationDataStored(context));
    }

    @Test
    public void anOduTypeTheModemLacksIsReportedToTheMasterApp() throws Exception {
        SharedPrefManager.save(context, SharedPrefManager.BoolKey.DEMO_MODE, true);
        App.resetModemService();
        // ODU type 7 is not in the demo modem's list, which makes the selection screen report an
        // error.
        openLink("ODUTypeId=7&ReturnAppURL=masterapp://pnp");
        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
        modemData();

        Activity selection = Robolectric.buildActivity(OduTypeAndBeamSelectionActivity.class).setup().get();
        // An error dialog comes first, and the status link is only started after that dialog is
        // dismissed.
        Host.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        Host.idleUntil(() -> shadowOf(selection).peekNextStartedActivity() != null);

        Intent sent = shadowOf(selection).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The failure reads "FAILED:" followed by the error text.
        assertEquals("FAILED:ODU doesn't exist", sent.getData().getQueryParameter("Status"));
    }

    @Test
    public void aLinkWithABareFlagOrAnEmptyPartIsStillStored() {
        // "Debug" has no value and "&&" leaves an empty part; both must be passed over so the
        // later ODUTypeId and ReturnAppURL are still saved.
        openLink("Debug&&ODUTypeId=3&ReturnAppURL=masterapp://pnp");

        assertEquals(3, SharedPrefManager.get(context, SharedPrefManager.IntKey.MASTER_APP_ODU_TYPE_ID, -1));
        assertEquals("masterapp://pnp", SharedPrefManager.get(context, SharedPrefManager.StringKey.MASTER_APP_RETURN_URL, null));
    }

    @Test
    public void aStatusMessageOutsideLatin1ReachesTheMasterAppIntact() {
        Activity initial = openLink("ReturnAppURL=masterapp://pnp");
        // false gives the FAILED prefix; the message mixes Turkish letters and the euro sign, none
        // of which fit in Latin-1, and must come back unchanged from the Status parameter.
        App.sendUrlToMasterApp(initial, false, "Çanak açısı €");

        Intent sent = shadowOf(initial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("FAILED:Çanak açısı €", sent.getData().getQueryParameter("Status"));
    }

    @Test
    public void aBeamTheLinkLeavesOpenIsChosenByTheUser() throws Exception {
        Spinner spinner = confirmTheLinksOduType("ODUTypeId=3&ReturnAppURL=masterapp://pnp");
        // Beam entries hold no "|", unlike ODU type entries; with no BeamId in the link, the user
        // must pick one, so the spinner stays enabled.
        Host.idleUntil(() -> spinner.getSelectedItem() != null && !spinner.getSelectedItem().toString().contains("|")); // the beams
        assertTrue(spinner.isEnabled());
    }
}
