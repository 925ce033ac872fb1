/*
 * Robolectric tests of the certification step, run against a modem server started by the test on
 * local port 80. reachCertification gives a location fix, records a new installation, starts
 * pointing, skips to the Es/N0 step and opens CertificationActivity. start() presses Start and
 * runs the main looper's clock until a result is set and the progress dialog is gone. The tests
 * cover a pass, an Es/N0 under target, a missing location, a refused modem request, a skip, and a
 * reply without data. They also check that each way out starts DataScreenActivity carrying the
 * result.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.StartPointingEventData;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.rest.CertificationManager.CertificationResult;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.atarspacekit.events.AtarEventBus;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import modem.ModemStandIn;

/** Job 14: certification against the certification stand-in on the modem stand-in (DEMO_MODE off). */
@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest {

    /**
     * A fresh server per test instance, started in setUp and stopped in tearDown. Each test can
     * change its behaviour before or after reaching the step.
     */
    private final ModemStandIn modem = new ModemStandIn();
    private CertificationActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be listening on port 80 before the gateway is pointed at this machine,
        // since the app's modem requests go to that gateway.
        modem.start(80);
        Host.pointWiFiGatewayAtThisMachine();
    }

    @After
    public void tearDown() throws Exception {
        modem.stop();
        Host.freshBuses();
    }

    /** The steps before: a location fix (unless null), the installation record, the dish pointed, the wizard on the certification step. */
    private void reachCertification(Double latitude, Double longitude) throws Exception {
        if (latitude != null) {
            Location here = new Location("gps");
            here.setLatitude(latitude);
            here.setLongitude(longitude);
            AtarEventBus.INSTANCE.getDeviceLocationChange().onNext(here);
        }
        AppEventBus.INSTANCE.getCreateNewInstallation().onNext(System.currentTimeMillis());
        // Starts pointing with the arguments -1 and false.
        AppEventBus.INSTANCE.getStartPointing().onNext(new StartPointingEventData(-1, false));
        Host.idleUntil(() -> modem.isPointing() && App.getDataSource().getInstallationStartTime() != null);
        AppEventBus.INSTANCE.getDidPressSkipToEsN0Button().onNext(Unit.INSTANCE);
        Host.wizardForwardTo(WizardProgressState.CERTIFICATION_PROCESS);
        activity = Robolectric.buildActivity(CertificationActivity.class).setup().get();
    }

    /** Like Host.idleUntil, but the main looper's clock runs on too (the status polls and retries are timed on it). */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 s of wall-clock time.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 20 s");
            // Each pass moves the main looper's clock by 50 ms and also sleeps 50 ms of real time,
            // so that work outside the main thread can progress too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void start() throws InterruptedException {
        activity.findViewById(R.id.buttonCertificationStart).performClick();
        // Waits first for a result other than UNKNOWN, then for the progress dialog to close.
        runUntil(() -> App.getWizardManager().getCertificationResult() != CertificationResult.UNKNOWN);
        runUntil(() -> !progressShowing());
    }

    private boolean progressShowing() {
        // Only the most recently created dialog is checked. No dialog at all counts as not
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.textViewLabel)).getText().toString();
    }

    /** Presses a button that moves the wizard on and returns the screen it starts. */
    private Intent pressToLeave(int buttonId) throws InterruptedException {
        Thread.sleep(410); // requestNextState's throttle
        activity.findViewById(buttonId).performClick();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Finish and Skip both lead to DataScreenActivity. Any other screen fails the test here.
        assertEquals(DataScreenActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void startCertifiesTheDishTellsTheModemAndFinishGoesOnWithOk() throws Exception {
        reachCertification(50.85, 4.35);
        start();

        assertEquals(Boolean.TRUE, modem.getCertificationResult());
        DataSource data = App.getDataSource();
        // The test expects a target forward Es/N0 of 9.0 and a target return C/N0 of 60.0.
        assertEquals(9.0, data.getCertificationTargetFwEsn0(), 1e-9);
        assertEquals(60.0, data.getCertificationTargetRtnCn0(), 1e-9);
        assertTrue(data.getCertificationFwEsn0() >= 9.0);
        // The measured return C/N0 comes out 51.0 above the forward Es/N0, so a forward Es/N0 of
        // 10.2 gives 61.2.
        assertEquals(data.getCertificationFwEsn0() + 51.0, data.getCertificationMeasuredRtnCn0(), 1e-6);
        assertTrue(label(), label().contains("passed") && label().contains("targetFwEsN0 : 9.0"));

        Intent next = pressToLeave(R.id.buttonCertificationFinish);
        assertEquals(CertificationResult.OK, next.getSerializableExtra("CertificationResult"));
    }

    @Test
    public void esN0UnderTargetEndsFailed() throws Exception {
        // A pointing loss of 5.0 on the modem must bring the forward Es/N0 below its 9.0 target.
        modem.setPointingLoss(5.0);
        reachCertification(50.85, 4.35);
        start();

        assertEquals(Boolean.FALSE, modem.getCertificationResult());
        DataSource data = App.getDataSource();
        assertTrue(data.getCertificationFwEsn0() < data.getCertificationTargetFwEsn0());
        assertTrue(label(), label().contains("failed"));
        assertEquals(CertificationResult.FAILED, pressToLeave(R.id.buttonCertificationFinish).getSerializableExtra("CertificationResult"));
    }

    @Test
    public void withoutALocationFixTheRunEndsWithTheInvalidLocationShown() throws Exception {
        // With no location fix, the run must end without sending a result to the modem, and the
        // label must show the invalid-location text.
        reachCertification(null, null);
        start();

        assertEquals(activity.getString(R.string.certification_location_invalid), label());
        assertNull(modem.getCertificationResult());
        assertEquals(CertificationResult.FAILED, App.getWizardManager().getCertificationResult());
        assertEquals(CertificationResult.FAILED, pressToLeave(R.id.buttonCertificationFinish).getSerializableExtra("CertificationResult"));
    }

    @Test
    public void aRefusedModemRequestEndsFailedInternalWithItsErrorShown() throws Exception {
        reachCertification(50.85, 4.35);
        // The modem is told to refuse GetMgmtIpAddress after the step is reached. The label must
        // then contain 500 and the result must be FAILED_INTERNAL.
        modem.refuse("GetMgmtIpAddress");
        start();

        assertTrue(label(), label().contains("500"));
        assertNull(modem.getCertificationResult());
        assertEquals(CertificationResult.FAILED_INTERNAL, App.getWizardManager().getCertificationResult());
    }

    @Test
    public void skipGoesOnWithSkipped() throws Exception {
        reachCertification(50.85, 4.35);
        // Skip is pressed without Start. No dialog may show and the modem must receive no result.
        Intent next = pressToLeave(R.id.buttonCertificationSkip);

        assertEquals(CertificationResult.SKIPPED, next.getSerializableExtra("CertificationResult"));
        assertFalse(progressShowing());
        assertNull(modem.getCertificationResult());
    }

    @Test
    public void aModemReplyWithoutItsDataEndsFailedInternal() throws Exception {
        reachCertification(50.85, 4.35);
        // The modem server is stopped so that port 80 on the loopback address can be bound again
        // by a bare server.
        modem.stop();
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        // Every path gets status 200 and a body holding only RequestResult with Success false.
        bare.createContext("/", exchange -> { // a modem that answers every request with its result alone
            byte[] body = "{\"RequestResult\":{\"Success\":false}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        try {
            start();
        } finally {
            bare.stop(0);
        }

        assertEquals(CertificationResult.FAILED_INTERNAL, App.getWizardManager().getCertificationResult());
    }
}
