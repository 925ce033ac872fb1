/*
 * Drives the ODU type, beam and pointing-carrier screen through its three choices and checks what
 * reaches the modem, the shared preferences, the wizard state and the next started activity. Each
 * test starts from setUp, which fetches the modem's data and moves the wizard to this step before
 * building the activity. The same spinner, message text and confirm button are reused for every
 * choice, and the fragment reports which choice is current. The tests also cover a one-carrier
 * beam, refused modem calls and an empty carrier list. The last test checks two model helpers on
 * their own.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.data.access.InstallationDiagDao;
import com.raldevex.PointAndPlay.data.util.RealmConfigProvider;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.NetworkRequestEventData;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.model.BeamCarrier;
import com.raldevex.PointAndPlay.model.OduType;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.PointAndPlay.ui.fragment.OduTypeAndBeamSelectionFragment;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.utils.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;
import modem.ModemStandIn;

/** Job 9: ODU type, beam and pointing-carrier selection set them on the modem stand-in and start pointing. */
@RunWith(RobolectricTestRunner.class)
public class OduTypeAndBeamSelectionActivityTest {

    /**
     * The application context, used both to resolve the expected strings and to read the shared
     * preferences the screen writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new modem for each test. Its getters are what the assertions read back after each confirm.
     */
    private final ModemStandIn modem = new ModemStandIn();
    private OduTypeAndBeamSelectionActivity activity;

    /** The modem-data step before this one: the chain fetched the stand-in's data and the wizard stands on this step. */
    @Before
    public void setUp() throws Exception {
        // Started before anything asks for modem data, so the fetch below has something to answer
        // it.
        modem.start(80);
        Host.pointWiFiGatewayAtThisMachine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location here = new Location("gps"); // the wizard's antenna installation message needs the target's elevation
        here.setLatitude(50.85);
        here.setLongitude(4.35);
        AtarEventBus.INSTANCE.getDeviceLocationChange().onNext(here);
        AppEventBus.INSTANCE.getGetModemData().onNext(new NetworkRequestEventData(false));
        Host.idleUntil(() -> App.getDataSource().isAllModemDataFetched());
        App.getDataSource().setDidGetModemData(true);
        // The wizard is moved to this step before the activity is built, so the screen opens on
        // the step it expects.
        Host.wizardForwardTo(WizardProgressState.ODU_TYPE_AND_BEAM_SELECTION);
        activity = Robolectric.buildActivity(OduTypeAndBeamSelectionActivity.class).setup().get();
        // Runs the work the activity posted to the main looper while it was created, so the
        // spinner is filled before a test reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped after every test because each test starts its own modem in setUp.
        modem.stop();
        // Resets the event buses so this test's subscribers do not react to the next test's
        // events.
        Host.freshBuses();
    }

    /**
     * The fragment inside the activity's container. Tests call it to learn which of the three
     * choices is current, or to force one.
     */
    private OduTypeAndBeamSelectionFragment fragment() {
        return (OduTypeAndBeamSelectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.odu_type_and_beam_selection_fragment_container);
    }

    /**
     * One spinner serves all three choices. Its row count changes from 3 ODU types to 3 beams to 2
     * carriers in the first test.
     */
    private Spinner spinner() {
        return activity.findViewById(R.id.odu_type_and_beam_selection_spinner);
    }

    /**
     * The instruction or error text above the spinner. Tests wait on it to learn which choice is
     * showing or whether an error appeared.
     */
    private String message() {
        return ((TextView) activity.findViewById(R.id.odu_type_and_beam_selection_message_textview)).getText().toString();
    }

    /**
     * The selection has to be set before the click, because the confirm acts on whatever row the
     * spinner holds at that moment.
     */
    private void confirmRow(int row) throws InterruptedException {
        Thread.sleep(410); // past the 400 ms throttle of the screens' navigation requests
        spinner().setSelection(row);
        activity.findViewById(R.id.odu_type_and_beam_selection_confirm_button).performClick();
    }

    private void chooseOduType(int row) throws Exception {
        confirmRow(row);
        // Waits for the move to the beam choice, so the next confirmRow picks a beam and not
        // another ODU type.
        Host.idleUntil(() -> fragment().isSelectingCarrierBeam());
    }

    @Test
    public void choosingOduTypeBeamAndCarrierSetsThemOnTheModemAndStartsPointing() throws Exception {
        assertEquals(3, spinner().getCount());
        // Row 1 of the ODU list becomes ODU type id 2 on the modem. Each choice in this test maps
        // row 1 to id 2.
        chooseOduType(1);
        assertEquals(2, modem.getActiveOduTypeId());
        // After the ODU type is set, the modem reports the installation state "beam".
        assertEquals("beam", modem.getInstallationState());
        assertEquals(context.getString(R.string.choose_beam_description), message());
        assertEquals(3, spinner().getCount());

        confirmRow(1);
        // The carrier description text only appears once the beam request has finished, so the
        // test waits on the text before it checks the modem.
        Host.idleUntil(() -> context.getString(R.string.choose_pointing_carrier_description).equals(message()));
        assertEquals(2, modem.getActiveBeamId());
        assertEquals(2, spinner().getCount()); // beam 2 has two enabled carriers

        // The second row of beam 2's two carriers becomes pointing carrier 2, which is what starts
        // pointing.
        confirmRow(1);
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(modem.isPointing());
        assertEquals(2, modem.getPointingCarrierId());
        assertEquals("pointing_busy", modem.getInstallationState());
        // The started flag and the carrier id are kept in preferences. The orbital position test
        // seeds these same keys to restart pointing from the cache.
        assertTrue(SharedPrefManager.get(context, SharedPrefManager.BoolKey.DID_START_POINTING_INSTALLATION));
        assertEquals(2, SharedPrefManager.get(context, SharedPrefManager.IntKey.CACHED_POINTING_CARRIER_ID, -1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AugmentedRealityMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WizardProgressState.MARK_SATELLITE_AUGMENTED_REALITY_MESSAGE, App.getWizardManager().getWizardState());

        // The picked carrier (beam 2's second, 10.971 GHz horizontal) is the one the data screen stores and shows.
        List<WizardStateChangeEventData> steps = new ArrayList<>();
        // Subscribed before the wizard moves forward, so every step event is caught. The last one
        // describes the data screen.
        AppEventBus.INSTANCE.getDidUpdateWizardState().subscribe(steps::add);
        Host.wizardForwardTo(WizardProgressState.DATA_SCREEN);
        WizardStateChangeEventData summary = steps.get(steps.size() - 1);
        // The data screen is built from the class and extras carried by that last wizard event,
        // the same way the wizard would start it.
        DataScreenActivity dataScreen = Robolectric.buildActivity(DataScreenActivity.class,
                new Intent(context, summary.getActivityClass()).putExtras(summary.getExtras())).setup().get();
        Host.idleUntil(() -> dataScreen.findViewById(R.id.dataScreenCarrierFreqDataLabel) != null);
        // 10971000000 Hz divided by 10^9 is 10.971, and it is shown with five decimals as
        // "10.97100 GHz".
        assertEquals("10.97100 GHz", ((TextView) dataScreen.findViewById(R.id.dataScreenCarrierFreqDataLabel)).getText().toString());
        assertEquals("horizontal", ((TextView) dataScreen.findViewById(R.id.dataScreenCarrierPolDataLabel)).getText().toString());
        try (Realm realm = Realm.getInstance(RealmConfigProvider.getPointAndPlayRealmConfig())) {
            // The installationStartTime extra is the key used to look up the installation record
            // stored in Realm.
            long start = summary.getExtras().getLong("installationStartTime");
            // The record keeps the frequency in hertz: 10.971 GHz is 10971000000.
            assertEquals(Long.valueOf(10971000000L), InstallationDiagDao.getInstallation(realm, start).getInstallationResult().getCarrierFrequency());
        }
    }

    @Test
    public void aBeamWithOneCarrierStartsPointingWithItUnasked() throws Exception {
        // ODU type row 0 sets up the beam list used by this test and the error tests that follow.
        chooseOduType(0);
        // Beam row 0 is beam 1, which has a single carrier, so no carrier choice is shown and
        // pointing starts straight away.
        confirmRow(0);

        Host.idleUntil(() -> {
            // Moves the main looper's clock forward so a delayed post can run. Without it the
            // delayed start would never fire and the wait would not end.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // load_delay_default
            return modem.isPointing();
        });
        assertEquals(1, modem.getActiveBeamId());
        assertEquals(1, modem.getPointingCarrierId());
    }

    @Test
    public void aRefusedBeamShowsTheAppsErrorTextAndStaysOnTheBeam() throws Exception {
        chooseOduType(0);
        // From here the modem fails SetActiveBeam, so confirming beam row 2 gets an error
        // response.
        modem.refuse("SetActiveBeam");
        confirmRow(2);

        // A refused call shows up as the app's invalid-response text followed by " (code 500)".
        Host.idleUntil(() -> message().contains("(code 500)"));
        assertEquals(context.getString(R.string.rest_invalid_response_error_message) + " (code 500)", message());
        // After the failure the confirm button is enabled again and the fragment stays on the beam
        // choice, so the user can try again.
        assertTrue(activity.findViewById(R.id.odu_type_and_beam_selection_confirm_button).isEnabled());
        assertTrue(fragment().isSelectingCarrierBeam());
        // The modem still holds beam 1, the value it had before the refused request.
        assertEquals(1, modem.getActiveBeamId());
        assertFalse(modem.isPointing());
    }

    @Test
    public void aModemThatDoesNotTellItsInstallationStateAtTheBeamShowsTheModemError() throws Exception {
        chooseOduType(0);
        // Only GetInstallationState fails here. This is reported in an alert dialog with the modem
        // error text, not in the message line.
        modem.refuse("GetInstallationState");
        confirmRow(2);

        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.rest_modem_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, modem.getActiveBeamId());
    }

    @Test
    public void confirmingAPointingCarrierWhenNoneIsEnabledShowsTheErrorAndStays() throws Exception {
        chooseOduType(0);
        confirmRow(1);
        Host.idleUntil(() -> context.getString(R.string.choose_pointing_carrier_description).equals(message()));
        // The enabled carrier list is emptied after the carrier choice appeared, and the fragment
        // is then put back into the carrier state so it rebuilds from the empty list.
        App.getDataSource().setEnabledBeamCarriers(new ArrayList<>());
        activity.runOnUiThread(() -> fragment().goToSelectPointingCarrierState());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Same throttle wait as confirmRow. No row is selected because the spinner now has no
        // carriers.
        Thread.sleep(410);
        activity.findViewById(R.id.odu_type_and_beam_selection_confirm_button).performClick();
        // Confirming with no carriers shows the error text, leaves the button enabled and never
        // starts pointing.
        Host.idleUntil(() -> message().startsWith("No enabled pointing carriers for selected beam"));
        assertTrue(activity.findViewById(R.id.odu_type_and_beam_selection_confirm_button).isEnabled());
        assertFalse(modem.isPointing());
    }

    @Test
    public void carrierFrequenciesKeepTheirZerosAndOduModelsAreKnownInAnyLanguage() {
        // Trailing zeros are kept: 11050000000 Hz gives "11.05000" and not "11.05".
        assertEquals("11.05000 GHz", BeamCarrier.toGHzFreqStr(11050000000L));
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("tr", "TR"));
            assertTrue(OduType.doesModelRequireManualLinearPolarizationSetup("ILB2140 ANT2025"));
        } finally {
            Locale.setDefault(device);
        }
    }
}
