/*
 * Checks the installation reports screen against the Realm store. setUp writes two installations
 * through InstallationDiagDao: an older one with nothing attached, and a newer one with a result
 * whose status is OK and a gzip-compressed diagnostic report. Every test opens the screen through
 * open, which waits until both rows show. The list helper advances the main looper in 100 ms steps
 * until a RecyclerView is shown with every adapter item laid out. Report actions go through
 * chooseInReportDialog, and onlyDiagnosticFile matches the shared content URI against the single
 * file in the diagnostic cache folder.
 */
package com.raldevex.PointAndPlay.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.data.access.InstallationDiagDao;
import com.raldevex.PointAndPlay.data.model.DiagnosticReport;
import com.raldevex.PointAndPlay.data.model.Installation;
import com.raldevex.PointAndPlay.data.model.InstallationResult;
import com.raldevex.PointAndPlay.data.util.RealmConfigProvider;
import com.raldevex.PointAndPlay.ui.fragment.InstallationReportsFragment;
import com.raldevex.PointAndPlay.ui.fragment.InstallationResultsFragment;
import com.raldevex.PointAndPlay.ui.fragment.InstallationResultsFragmentWithButtons;
import com.raldevex.utils.DataUtilKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.realm.Realm;

/** Job 16: installation reports (list, results, diagnostic report as text and compressed, delete) over the app's Realm store. */
@RunWith(RobolectricTestRunner.class)
public class InstallationReportsActivityTest {

    /**
     * Timestamps serve as keys: SECOND is one hour after FIRST, and FETCH, one minute after
     * SECOND, is a separate key for getDiagnosticReport.
     */
    private static final long FIRST = 1_700_000_000_000L, SECOND = FIRST + 3_600_000L, FETCH = SECOND + 60_000L;
    /**
     * The report text that is stored compressed and must come back byte for byte from both the
     * text file and the gzip file.
     */
    private static final String REPORT = "Modem diagnostic report\nair MAC address: 02:50:50:3A:17:C4\n";
    private final Context context = RuntimeEnvironment.getApplication();
    private InstallationReportsActivity activity;

    /** What the data screen leaves: an installation with its result and a report, and an older one without. */
    @Before
    public void setUp() throws Exception {
        Host.pointWiFiGatewayAtThisMachine();
        // try-with-resources closes this Realm instance when setUp ends.
        try (Realm realm = realm()) {
            InstallationDiagDao.addInstallation(realm, new Installation(FIRST, "02:50:50:3A:17:C3"));
            InstallationDiagDao.addInstallation(realm, new Installation(SECOND, "02:50:50:3A:17:C4"));
            // The result is stamped one second after its installation and attached by the
            // installation's key.
            InstallationResult result = new InstallationResult(SECOND + 1000);
            result.setCertificationStatus("OK");
            InstallationDiagDao.setInstallationResult(realm, SECOND, result);
            InstallationDiagDao.addDiagnosticReport(realm, SECOND, new DiagnosticReport(FETCH, DataUtilKt.compressToGZipBytes(REPORT.getBytes(StandardCharsets.UTF_8)), true));
        }
    }

    @After
    public void tearDown() throws Exception {
        Host.freshBuses();
    }

    private static Realm realm() {
        return Realm.getInstance(RealmConfigProvider.getPointAndPlayRealmConfig());
    }

    private RecyclerView list(int id) throws InterruptedException {
        Host.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView list = activity.findViewById(id);
            // The wait ends only when every adapter item has a laid-out child, so getChildAt
            // indexes below match adapter positions.
            return list != null && list.isShown() && list.getChildCount() == list.getAdapter().getItemCount();
        });
        return activity.findViewById(id);
    }

    private ActivityController<InstallationReportsActivity> open() throws InterruptedException {
        ActivityController<InstallationReportsActivity> controller = Robolectric.buildActivity(InstallationReportsActivity.class).setup();
        activity = controller.get();
        // open itself asserts two rows, so every test starts from the setUp data.
        assertEquals(2, list(R.id.installationReportsRecyclerView).getChildCount());
        return controller;
    }

    private void openResults() throws InterruptedException {
        // The first click selects the newer row; the row is looked up again before its results
        // button is pressed, as the listing test also does.
        list(R.id.installationReportsRecyclerView).getChildAt(1).performClick();
        list(R.id.installationReportsRecyclerView).getChildAt(1).findViewById(R.id.installationResultsBtn).performClick();
        Host.idleUntil(() -> activity.findViewById(R.id.dataScreenCertificationStatusDataLabel) != null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks a choice of the report's dialog and returns the intent the app hands to the chooser. */
    private Intent chooseInReportDialog(int choice) throws InterruptedException {
        list(R.id.diagnosticReportsRecyclerView).getChildAt(0).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestScheduler io = new TestScheduler(); // the file is written only after the dialog has closed, as on a slow phone
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            // Position and id both equal the choice: 0 opens the report as text and 1 shares it
            // compressed, as the listing test shows.
            dialog.getListView().performItemClick(null, choice, choice);
            // The main looper runs first and closes the dialog; only then are the held io actions
            // run, which write the file.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            io.triggerActions();
        } finally {
            // Reset in finally so the io handler does not outlive this call even when a step
            // throws.
            RxJavaPlugins.reset();
        }
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the app's own intent in EXTRA_INTENT, and that inner intent is
        // returned.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private File onlyDiagnosticFile(Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.raldevex.PointAndPlay.provider", uri.getAuthority());
        File[] files = new File(context.getExternalCacheDir(), "diagnostic").listFiles();
        // Each call expects exactly one file, so after the second report action in the listing
        // test the folder must still hold one file.
        assertEquals(1, files.length);
        // The URI's last path segment must be the file's name.
        assertEquals(files[0].getName(), uri.getLastPathSegment());
        return files[0];
    }

    @Test
    public void listShowsInstallationsWithResultsAndDiagnosticReportOpensAsTextAndSharesCompressed() throws Exception {
        open();
        RecyclerView installations = list(R.id.installationReportsRecyclerView);
        View older = installations.getChildAt(0), newer = installations.getChildAt(1);
        assertEquals("02:50:50:3A:17:C3", text(older, R.id.macAddressTextView));
        // The older installation has no result and no report, so both buttons are disabled.
        assertFalse(older.findViewById(R.id.installationResultsBtn).isEnabled());
        assertFalse(older.findViewById(R.id.installationDiagnosticBtn).isEnabled());
        // Selecting the newer row shows its results button; the list and the row are read again
        // afterwards.
        newer.performClick();
        installations = list(R.id.installationReportsRecyclerView);
        newer = installations.getChildAt(1);
        assertEquals(View.VISIBLE, newer.findViewById(R.id.installationResultsBtn).getVisibility());

        newer.findViewById(R.id.installationResultsBtn).performClick();
        Host.idleUntil(() -> activity.findViewById(R.id.dataScreenCertificationStatusDataLabel) != null);
        assertEquals(context.getString(R.string.certification_result_ok), text(activity.getWindow().getDecorView(), R.id.dataScreenCertificationStatusDataLabel));
        // Back returns from the results to the list.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        list(R.id.installationReportsRecyclerView).getChildAt(1).findViewById(R.id.installationDiagnosticBtn).performClick();
        // Choice 0 opens the report through ACTION_VIEW as plain text, and the written file must
        // hold the uncompressed report.
        Intent openText = chooseInReportDialog(0);
        assertEquals(Intent.ACTION_VIEW, openText.getAction());
        assertEquals("text/plain", openText.getType());
        File text = onlyDiagnosticFile(openText.getData());
        assertTrue(text.getName().endsWith(".txt"));
        assertEquals(REPORT, new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));

        // Choice 1 shares the gzip file through ACTION_SEND, with its URI in EXTRA_STREAM.
        Intent share = chooseInReportDialog(1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/zip", share.getType());
        File gz = onlyDiagnosticFile(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(gz.getName().endsWith(".gz"));
        assertEquals(REPORT, DataUtilKt.uncompressGZipBytesToString(Files.readAllBytes(gz.toPath())));
    }

    @Test
    public void longPressDeletesTheInstallationWithItsResultAndReports() throws Exception {
        open();
        // A long press on the newer row deletes it, and afterwards the store must hold no
        // InstallationResult and no DiagnosticReport at all.
        list(R.id.installationReportsRecyclerView).getChildAt(1).performLongClick();

        RecyclerView installations = list(R.id.installationReportsRecyclerView);
        assertEquals(1, installations.getChildCount());
        assertEquals("02:50:50:3A:17:C3", text(installations.getChildAt(0), R.id.macAddressTextView));
        try (Realm realm = realm()) {
            assertNull(InstallationDiagDao.getInstallation(realm, SECOND));
            assertEquals(1, InstallationDiagDao.getAllInstallations(realm).size());
            assertEquals(0, realm.where(InstallationResult.class).findAll().size());
            assertEquals(0, realm.where(DiagnosticReport.class).findAll().size());
        }
    }

    @Test
    public void reportsSurviveARestartOfTheStore() throws Exception {
        File restarted = new File(context.getCacheDir(), "restarted");
        // mkdirs must succeed, so the directory must not exist yet.
        assertTrue(restarted.mkdirs());
        Files.copy(new File(context.getFilesDir(), "pointAndPlay.realm").toPath(), new File(restarted, "pointAndPlay.realm").toPath());
        // Realm.init gets a context whose getFilesDir returns the directory holding the copied
        // file; the data is then expected back through RealmConfigProvider's configuration and
        // through the screen.
        Realm.init(new ContextWrapper(context) {
            @Override
            public File getFilesDir() {
                return restarted;
            }
        });

        open();
        assertEquals("02:50:50:3A:17:C4", text(list(R.id.installationReportsRecyclerView).getChildAt(1), R.id.macAddressTextView));
        try (Realm realm = realm()) {
            Installation installation = InstallationDiagDao.getInstallation(realm, SECOND);
            assertEquals("OK", installation.getInstallationResult().getCertificationStatus());
            assertEquals(REPORT, DataUtilKt.uncompressGZipBytesToString(installation.getDiagnosticReports().get(0).getPayload()));
            // The report must also be found by its fetch time alone.
            assertEquals(FETCH, InstallationDiagDao.getDiagnosticReport(realm, FETCH).getFetchTime());
        }
    }

    @Test
    public void aTurnedScreenKeepsOneListAndOneResultsScreen() throws Exception {
        ActivityController<InstallationReportsActivity> controller = open();
        openResults();

        // recreate rebuilds the activity as a configuration change would. Afterwards there must be
        // one list fragment, and the results screen must hold exactly one
        // InstallationResultsFragment.
        controller.recreate();
        activity = controller.get();
        // One second of looper time lets the fragment transactions queued during recreation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Fragment> screens = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, screens.stream().filter(f -> f instanceof InstallationReportsFragment).count());
        Fragment results = screens.stream().filter(f -> f instanceof InstallationResultsFragmentWithButtons).findFirst().get();
        assertEquals(1, results.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof InstallationResultsFragment).count());
    }
}
