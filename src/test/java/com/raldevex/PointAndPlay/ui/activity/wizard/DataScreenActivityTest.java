/*
 * Exercises the wizard's final data screen against the ModemStandIn. The covered paths are storing
 * the installation result and a gzip-compressed diagnostic report in Realm, exporting a JPEG of
 * the summary, resetting the wizard on Finish, retrying or cancelling a refused report fetch, and
 * running with no modem data or no installation record. reachDataScreen replays the earlier steps
 * through the event buses and DataSource. openDataScreen then steps the wizard forward and builds
 * the activity from the intent the wizard announced. installation() reads the record back from
 * Realm by START_TIME, so assertions check what was stored rather than what the screen holds.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.data.access.InstallationDiagDao;
import com.raldevex.PointAndPlay.data.model.DiagnosticReport;
import com.raldevex.PointAndPlay.data.model.Installation;
import com.raldevex.PointAndPlay.data.model.InstallationResult;
import com.raldevex.PointAndPlay.data.util.RealmConfigProvider;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.NetworkRequestEventData;
import com.raldevex.PointAndPlay.event.SetCertificationResultEventData;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.rest.CertificationManager.CertificationResult;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.PointAndPlay.ui.activity.InitialActivity;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.utils.DataUtilKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import kotlin.Unit;
import modem.ModemStandIn;

/** Job 15: the data screen stores the results and the modem's diagnostic report, exports a picture, and Finish resets the wizard; without modem data too. */
@RunWith(RobolectricTestRunner.class)
public class DataScreenActivityTest {

    /**
     * Start time used both to create the installation and to look it up in installation(); the two
     * sides only need to agree on the same value.
     */
    private static final long START_TIME = 1_700_000_000_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final ModemStandIn modem = new ModemStandIn();
    private final AppEventBus bus = AppEventBus.INSTANCE;
    private DataScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        modem.start(80);
        Host.pointWiFiGatewayAtThisMachine();
    }

    @After
    public void tearDown() throws Exception {
        modem.stop();
        Host.freshBuses();
    }

    /** The steps before: location, modem data, the installation record (or only its start time), a certified result; then the screen the wizard asks for. */
    private void reachDataScreen(boolean recordInstallation) throws Exception {
        Location here = new Location("gps");
        here.setLatitude(50.85);
        here.setLongitude(4.35);
        // The location goes in as a device fix on AtarEventBus; it is what later shows up as the
        // stored terminal latitude.
        AtarEventBus.INSTANCE.getDeviceLocationChange().onNext(here);
        DataSource data = App.getDataSource();
        bus.getGetModemData().onNext(new NetworkRequestEventData(false));
        // Blocks until all modem data is fetched, since the stored result later includes modem
        // values such as the beam and carrier frequency.
        Host.idleUntil(data::isAllModemDataFetched);
        // With false, only the start time is set and no Realm record exists, which is how the last
        // test provokes the save error.
        if (recordInstallation) {
            bus.getCreateNewInstallation().onNext(START_TIME);
            Host.idleUntil(() -> installation() != null);
        } else {
            data.setInstallationStartTime(START_TIME);
        }
        // Measured values sit above their targets on both paths (11.8 vs 9.0 dB and 62.8 vs 60.0),
        // consistent with the OK result sent next.
        data.setCertificationFwEsn0(11.8);
        data.setCertificationTargetFwEsn0(9.0);
        data.setCertificationMeasuredRtnCn0(62.8);
        data.setCertificationTargetRtnCn0(60.0);
        bus.getSetCertificationResult().onNext(new SetCertificationResultEventData(CertificationResult.OK, false));
        Host.idleUntil(() -> modem.getCertificationResult() != null);

        // Moves the wizard to a later stage so that wizardForwardTo steps onward from there.
        bus.getDidPressSkipToEsN0Button().onNext(Unit.INSTANCE);
        openDataScreen();
    }

    /** Steps the wizard on to the data screen and opens it as the wizard asks; returns that request. */
    private WizardStateChangeEventData openDataScreen() throws Exception {
        List<WizardStateChangeEventData> states = new ArrayList<>();
        // Subscribes before stepping forward so every state change is captured; the last one
        // captured is the data screen's request.
        bus.getDidUpdateWizardState().subscribe(states::add);
        Host.wizardForwardTo(WizardProgressState.DATA_SCREEN);
        WizardStateChangeEventData screen = states.get(states.size() - 1);
        // Builds the activity with the wizard's own class and extras, so it gets the same
        // start-time extra that real navigation would pass.
        activity = Robolectric.buildActivity(DataScreenActivity.class, new Intent(context, screen.getActivityClass()).putExtras(screen.getExtras())).setup().get();
        return screen;
    }

    private static Installation installation() {
        // Opens the app's Realm for each lookup and closes it with try-with-resources, so each
        // call reads the latest committed data.
        try (Realm realm = Realm.getInstance(RealmConfigProvider.getPointAndPlayRealmConfig())) {
            return InstallationDiagDao.getInstallation(realm, START_TIME);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog shownAlert(String message) throws InterruptedException {
        // Waits for a showing support AlertDialog whose message equals the given text; an older
        // dialog with different text does not end the wait.
        Host.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void resultsAndDiagnosticReportAreStoredThePictureExportedAndFinishResetsTheWizard() throws Exception {
        reachDataScreen(true);
        // The report is stored after the installation record, so the test waits for it separately
        // before reading the record.
        Host.idleUntil(() -> installation().getDiagnosticReports().size() == 1);

        Installation installation = installation();
        assertEquals("02:50:50:3A:17:C4", installation.getMacAddress());
        InstallationResult result = installation.getInstallationResult();
        assertEquals("OK", result.getCertificationStatus());
        assertEquals(11.8, result.getCertificationMeasuredFwEsn0(), 1e-9);
        assertEquals(9.0, result.getCertificationTargetFwEsn0(), 1e-9);
        assertEquals(62.8, result.getCertificationMeasuredRtnCn0(), 1e-9);
        assertEquals(60.0, result.getCertificationTargetRtnCn0(), 1e-9);
        assertEquals(Integer.valueOf(1), result.getBeamId());
        assertEquals(Long.valueOf(11747000000L), result.getCarrierFrequency());
        assertEquals(50.85, result.getTerminalLatitude(), 1e-9);
        DiagnosticReport report = installation.getDiagnosticReports().get(0);
        assertTrue(report.getAutomatic());
        // The payload is stored gzip-compressed; it is inflated back to text before searching it.
        String reportText = DataUtilKt.uncompressGZipBytesToString(report.getPayload());
        assertTrue(reportText, reportText.contains("air MAC address: 02:50:50:3A:17:C4") && reportText.contains("certification result: true"));
        assertEquals(context.getString(R.string.certification_result_ok), text(R.id.dataScreenCertificationStatusDataLabel));
        // The measured forward EsN0 is shown with one decimal and a dB unit.
        assertEquals("11.8 dB", text(R.id.dataScreenCertificationFwEsN0DataLabel));

        activity.findViewById(R.id.dataScreenExportButton).performClick();
        // Export writes into a PointAndPlay folder under the public Pictures directory, and the
        // toast names that folder's absolute path.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PointAndPlay");
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Picture saved at: " + pictures.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        File[] saved = pictures.listFiles();
        // One export yields exactly one non-empty JPEG file.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpeg") && saved[0].length() > 0);

        activity.findViewById(R.id.dataScreenNextButton).performClick();
        // Runs queued main-looper work so the wizard reset and the next activity start have
        // happened before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(App.getWizardManager().isWizardInInitialState());
        assertNull(App.getDataSource().getInstallationStartTime());
        assertEquals(InitialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedDiagnosticReportAsksToRetryAndTryAgainStoresIt() throws Exception {
        modem.refuse("gui_diagnostic_report");
        reachDataScreen(true);
        AlertDialog retry = shownAlert(context.getString(R.string.error_fetching_diagnostics_report_retry));
        // The installation record exists at this point but holds no report.
        assertEquals(0, installation().getDiagnosticReports().size());

        // Null lifts the refusal, so the retry started by the positive button can succeed.
        modem.refuse(null);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> installation().getDiagnosticReports().size() == 1);
    }

    @Test
    public void cancellingTheRetryEndsTheFetchWithItsError() throws Exception {
        modem.refuse("gui_diagnostic_report");
        reachDataScreen(true);
        // The negative button ends the retry loop instead of fetching again.
        shownAlert(context.getString(R.string.error_fetching_diagnostics_report_retry)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // After cancelling, a second alert with the plain, non-retry error text appears.
        shownAlert(context.getString(R.string.error_fetching_diagnostics_report));
        assertEquals(0, installation().getDiagnosticReports().size());
    }

    @Test
    public void withoutModemDataTheInstallationIsRecordedItsSummaryShownAndBackGoesToTheElevationInclinometer() throws Exception {
        // Host.locate delivers a fix that the app only accepts with fine-location permission
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Host.locate(50.85, 4.35);
        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
        Activity orbitalPosition = Robolectric.buildActivity(OrbitalPositionActivity.class).setup().get();
        ((EditText) orbitalPosition.findViewById(R.id.orbital_position_degrees_edittext)).setText("19,2");
        // Waits out the screens' navigation throttle so this tap is not dropped.
        Thread.sleep(410);
        orbitalPosition.findViewById(R.id.orbital_position_confirm_button).performClick();
        Host.idleUntil(() -> App.getWizardManager().getWizardState() == WizardProgressState.SCAN_SKY_MESSAGE);
        Host.wizardForwardTo(WizardProgressState.ANTENNA_ORIENTATION); // past the modem data, as the screens between would be
        WizardStateChangeEventData screen = openDataScreen();

        // The summary labels appear only once the screen has filled itself, so the test waits for
        // them before reading.
        Host.idleUntil(() -> activity.findViewById(R.id.dataScreenCertificationStatusDataLabel) != null);
        assertEquals("19.2 E", text(R.id.dataScreenOrbitalPositionDataLabel));
        assertEquals("50.85, 4.35", text(R.id.dataScreenGpsCoordinatesDataLabel));
        // No certification result was sent on this path, so the status reads unknown.
        assertEquals(context.getString(R.string.certification_result_unknown), text(R.id.dataScreenCertificationStatusDataLabel));
        assertFalse(text(R.id.dataScreenInstallationTimestampDataLabel).isEmpty());
        // No error dialog may be showing, since the record was created from the wizard's start
        // time.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        try (Realm realm = Realm.getInstance(RealmConfigProvider.getPointAndPlayRealmConfig())) {
            // The start time comes from the wizard's extras, because this path never created a
            // record keyed by START_TIME.
            assertNotNull(InstallationDiagDao.getInstallation(realm, screen.getExtras().getLong("installationStartTime")).getInstallationResult());
        }

        activity.onBackPressed();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AntennaSetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going back sets the wizard to ANTENNA_INCLINATION, which AntennaSetupActivity hosts.
        assertEquals(WizardProgressState.ANTENNA_INCLINATION, App.getWizardManager().getWizardState());
    }

    @Test
    public void withoutTheInstallationRecordTheSaveErrorIsShown() throws Exception {
        reachDataScreen(false);
        shownAlert(context.getString(R.string.error_saving_installation_results));
        // The screen shows the error and does not create the missing record itself.
        assertNull(installation());
    }
}
