package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.SetActiveCarrierBeamEventData;
import com.raldevex.PointAndPlay.event.SetActiveOduTypeEventData;
import com.raldevex.PointAndPlay.model.DataSource.PolarizationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.observers.TestObserver;
import kotlin.Unit;
import modem.ModemStandIn;

/** Job 12: the circular-polarization check compares the modem's ODU information with the beam's polarizations. */
@RunWith(RobolectricTestRunner.class)
public class CircularPolarizationActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ModemStandIn modem = new ModemStandIn();
    /**
     * Collects every RequestNextState emission; a count above zero means the screen asked the
     * wizard to advance.
     */
    private final TestObserver<Unit> nextState = new TestObserver<>();
    private CircularPolarizationActivity activity;

    /** The stand-in's circular ODU type 3 (LHCP rx, RHCP tx) and beam 3 (left circular rx, right circular tx), set as the app sets them. */
    @Before
    public void setUp() throws Exception {
        modem.start(80);
        Host.pointWiFiGatewayAtThisMachine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppEventBus.INSTANCE.getDidPressSkipToEsN0Button().onNext(Unit.INSTANCE); // a later step: screens before the wizard's start go back to it
        AppEventBus.INSTANCE.getSetActiveOduType().onNext(new SetActiveOduTypeEventData(3, false));
        // Waits here so the beam selection that follows is applied on top of ODU type 3 and not
        // raced by it.
        Host.idleUntil(() -> App.getDataSource().getActiveOduTypeId() == 3);
        AppEventBus.INSTANCE.getSetActiveCarrierBeam().onNext(new SetActiveCarrierBeamEventData(3, false));
        // Also requires isPolarizationCircular, so the activity is not built before the beam's
        // circular polarizations are in the data source.
        Host.idleUntil(() -> App.getDataSource().getBeamId() == 3 && App.getDataSource().isPolarizationCircular());
        activity = Robolectric.buildActivity(CircularPolarizationActivity.class).setup().get();
        AppEventBus.INSTANCE.getRequestNextState().subscribe(nextState);
    }

    @After
    public void tearDown() throws Exception {
        modem.stop();
        Host.freshBuses();
    }

    private void tapNext() throws Exception {
        // Remembers the current dialog so the wait below can tell a newly shown alert from one
        // left over by an earlier tap.
        Dialog before = ShadowDialog.getLatestDialog();
        Thread.sleep(410); // past the 400 ms throttle of the screens' navigation requests
        activity.findViewById(R.id.circular_polarization_confirm_button).performClick();
        // Ends on whichever comes first, a navigation request or a new support AlertDialog, so the
        // caller's assertions always see one settled outcome.
        Host.idleUntil(() -> nextState.valueCount() > 0 || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
    }

    private String alert() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Gives null when the latest dialog has no standard message view.
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void matchingOduInformationGoesOn() throws Exception {
        tapNext();

        assertEquals(1, nextState.valueCount());
    }

    @Test
    public void aWrongRxOrTxPolarizationShowsItsAlertAndStays() throws Exception {
        // Only rx is made wrong here (right instead of left circular), so the rx alert is the one
        // expected.
        App.getDataSource().setRxPolarizationType(PolarizationType.RIGHT_CIRCULAR);
        tapNext();
        assertEquals(context.getString(R.string.circular_polarization_wrong_rx), alert());

        ShadowDialog.getLatestDialog().dismiss();
        // Puts rx back to the left-circular value the beam expects, so the next tap can only fail
        // on tx.
        App.getDataSource().setRxPolarizationType(PolarizationType.LEFT_CIRCULAR);
        // Left circular tx mismatches the right-circular tx of ODU type 3, which triggers the tx
        // alert.
        App.getDataSource().setTxPolarizationType(PolarizationType.LEFT_CIRCULAR);
        tapNext();
        assertEquals(context.getString(R.string.circular_polarization_wrong_tx), alert());
        // Neither mismatch sent a navigation request, so the screen stayed put both times.
        assertTrue(nextState.values().isEmpty());
    }
}
