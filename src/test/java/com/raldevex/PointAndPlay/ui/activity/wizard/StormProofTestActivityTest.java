/*
 * Tests the storm-proof screen: Es/N0 readings polled from the pointing modem become chart bars
 * and the signal text, and Next stops pointing and moves on to certification. Other tests show
 * Next offering a repeated installation when there is no lock while peaking, a re-rotation with a
 * growing elevation offset until that offset is used up, and polling coming back after the modem
 * becomes reachable again. setUp starts the modem, sets a location and sends the skip-to-Es/N0
 * press before any screen is built. The helpers count bars and the pixels of the drawn bars.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarDataSet;
import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.StartPointingEventData;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.PointAndPlay.ui.fragment.stormproof.chart.signal.SignalCombinedChart;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.utils.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;
import modem.ModemStandIn;

/** Job 13: the storm-proof test polls the modem's Es/N0 into its chart, Next stops pointing; repeat installation and manual re-rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StormProofTestActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ModemStandIn modem = new ModemStandIn();
    /**
     * Rebuilt by start(), sometimes twice in one test, so the helpers always read the newest
     * screen.
     */
    private StormProofTestActivity activity;

    @Before
    public void setUp() throws Exception {
        modem.start(80);
        Host.pointWiFiGatewayAtThisMachine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location here = new Location("gps"); // the wizard's antenna installation message needs the target's elevation
        here.setLatitude(50.85);
        here.setLongitude(4.35);
        AtarEventBus.INSTANCE.getDeviceLocationChange().onNext(here);
        // Sends the skip-to-Es/N0 press on the app bus before a test builds the screen.
        AppEventBus.INSTANCE.getDidPressSkipToEsN0Button().onNext(Unit.INSTANCE);
    }

    @After
    public void tearDown() throws Exception {
        modem.stop();
        Host.freshBuses();
    }

    /**
     * The intent's extras decide the state the screen starts in. An empty intent uses the default
     * state.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(StormProofTestActivity.class, intent).setup().get();
    }

    /**
     * Next's label and action depend on the signal: a repeat-installation title when there is no
     * lock, a re-rotation or finish otherwise.
     */
    private Button next() {
        return activity.findViewById(R.id.storm_proof_test_next_button);
    }

    private SignalCombinedChart chart() {
        return activity.findViewById(R.id.storm_proof_test_chart);
    }

    /**
     * Zero until the chart has bar data, so the waits can be polled before the first reading
     * arrives.
     */
    private int bars() {
        return chart().getBarData() == null ? 0 : chart().getBarData().getEntryCount();
    }

    @Test
    public void chartsThePolledEsN0AndNextStopsPointingAndGoesOn() throws Exception {
        // Pointing has to be running before the screen opens, because the test checks that Next
        // stops it.
        AppEventBus.INSTANCE.getStartPointing().onNext(new StartPointingEventData(1, false));
        Host.idleUntil(modem::isPointing);
        SharedPrefManager.save(context, SharedPrefManager.BoolKey.DID_START_POINTING_INSTALLATION, true);
        start(new Intent());

        Host.idleUntil(() -> bars() >= 30); // the first reading comes with 29 empty bars before it
        Set<Float> values = new HashSet<>();
        // Waits for four more readings one after another. For example, with 30 bars it waits for
        // 31, 32, 33 and 34 and reads entry count-1, which is always the newest bar.
        for (int count = bars() + 1, end = count + 4; count < end; count++) { // one bar more with each reading
            final int expected = count;
            Host.idleUntil(() -> bars() == expected);
            BarDataSet set = (BarDataSet) chart().getBarData().getDataSetByIndex(0);
            values.add(set.getEntryForIndex(count - 1).getY());
            // The expanded text follows the data source's latest Es/N0, formatted with one decimal
            // in the es_no string.
            assertEquals(context.getString(R.string.es_no, String.format("%.01f", App.getDataSource().getEsN0())),
                    ((TextView) activity.findViewById(R.id.textViewSignalStrengthExpanded)).getText().toString());
        }
        // More than one distinct value shows the bars come from readings that keep changing, not
        // from one value repeated.
        assertTrue("Es/N0 values " + values, values.size() > 1);
        assertTrue(barPixels() > 0);

        // Next is clicked up to 20 times while the modem is still pointing, with the looper idled
        // after each click so the stop request can go out.
        for (int i = 0; i < 20 && modem.isPointing(); i++) {
            next().performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(modem.isPointing());
        // Stopping moves the modem to the "certification" state and clears the started flag in
        // preferences.
        assertEquals("certification", modem.getInstallationState());
        assertFalse(SharedPrefManager.get(context, SharedPrefManager.BoolKey.DID_START_POINTING_INSTALLATION));
        assertEquals(CertificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WizardProgressState.CERTIFICATION_PROCESS, App.getWizardManager().getWizardState());
    }

    /** Pixels of the chart's two bar colours in a drawing of the chart (its renderer draws the bars). */
    private int barPixels() {
        // The bitmap has the chart's current size, so the count only means something once setup
        // has laid the chart out.
        Bitmap bitmap = Bitmap.createBitmap(chart().getWidth(), chart().getHeight(), Bitmap.Config.ARGB_8888);
        chart().draw(new Canvas(bitmap));
        int color1 = ContextCompat.getColor(context, R.color.storm_proof_test_chart_bar_color_1);
        int color2 = ContextCompat.getColor(context, R.color.storm_proof_test_chart_bar_color_2);
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color1 || bitmap.getPixel(x, y) == color2)
                    count++;
        return count;
    }

    @Test
    public void withoutSignalWhilePeakingRepeatInstallationGoesBackToTheAntennaInstallation() throws Exception {
        start(new Intent().putExtra("InitialSetupState", 8)); // PEAKING_ELEVATION, as the screen restores itself
        // Waits for the first reading to come in before checking the button's label.
        Host.idleUntil(() -> bars() > 0); // a reading without lock came
        assertEquals(context.getString(R.string.terminal_pointing_setup_no_connectivity_alert_repeat_button_title), next().getText().toString());

        next().performClick();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(AntennaInstallationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WizardProgressState.ANTENNA_INSTALLATION_MESSAGE, App.getWizardManager().getWizardState());
        // Going back marks the modem data as not fetched, so it is fetched again on the way
        // forward.
        assertFalse(App.getDataSource().isAllModemDataFetched());
    }

    @Test
    public void nextWithoutTheSatelliteRotatesAgainUntilTheOffsetIsUsedUpThenRepeats() throws Exception {
        start(new Intent());
        Host.idleUntil(() -> bars() > 0);
        next().performClick();
        Host.idleUntil(() -> App.getWizardManager().getWizardState() == WizardProgressState.ANTENNA_ORIENTATION);
        // The first re-rotation sets the elevation offset to 0.5 and moves the wizard to antenna
        // orientation.
        assertEquals(0.5, App.getDataSource().getElevationOffset(), 1e-9);

        // Raising the offset until it is no longer valid stands in for the later re-rotations, so
        // the next Next reaches the limit.
        while (App.getDataSource().elevationOffsetValid()) // the re-rotations that follow
            App.getDataSource().increaseSignalOffsetParameters();
        start(new Intent());
        Host.idleUntil(() -> bars() > 0);
        next().performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.maximum_elevation_offset_reached_message), message.getText().toString());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> App.getWizardManager().getWizardState() == WizardProgressState.ANTENNA_INSTALLATION_MESSAGE);
    }

    @Test
    public void pollingComesBackWhenTheModemIsReachableAgain() throws Exception {
        start(new Intent());
        Host.idleUntil(() -> bars() > 0);
        AppEventBus.INSTANCE.getDidBecomeUnreachable().onNext(Unit.INSTANCE);
        // Two seconds of main-looper time pass while the modem counts as unreachable. The bar
        // count taken then is the baseline.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        int whileUnreachable = bars();

        AppEventBus.INSTANCE.getDidBecomeReachable().onNext(Unit.INSTANCE);
        // More than one new bar is needed, so a single reading that was already on its way does
        // not pass the test alone.
        Host.idleUntil(() -> bars() > whileUnreachable + 1);
    }
}
