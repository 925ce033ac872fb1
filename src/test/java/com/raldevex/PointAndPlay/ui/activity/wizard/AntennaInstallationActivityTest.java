/*
 * Robolectric tests that walk the wizard from the antenna installation message to the modem data
 * screen. open() captures the wizard state update that the AR site selection's Skip press
 * produces, and builds AntennaInstallationActivity from that event's class and extras, as the
 * wizard would. The first test presses OK through the installation message, the coarse elevation
 * message and the Wi-Fi router list, and checks that ModemDataActivity starts only after the last
 * press. The second test checks that recreating the activity keeps the coarse elevation message.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import io.reactivex.disposables.Disposable;
import kotlin.Unit;

/** Job 7: the antenna installation message, the rough elevation message with the target elevation, then the Wi-Fi router message. */
@RunWith(RobolectricTestRunner.class)
public class AntennaInstallationActivityTest {

    /**
     * Application context, used both to build the start Intent and to read the expected strings
     * from resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, passed or failed, so the wizard a test opened does not carry its step
     * into the next test.
     */
    @After
    public void tearDown() throws Exception {
        Host.closeWizard();
        Host.freshBuses();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is absent from the current layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The wizard's step into the antenna installation message, as the AR site selection's Skip takes it. */
    private ActivityController<AntennaInstallationActivity> open() throws Exception {
        // The gateway, the location permission and the fix at 50.85, 4.35 are all set before the
        // Skip press. The tests later read the targeted elevation from the data source that this
        // setup fills.
        Host.pointWiFiGatewayAtThisMachine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Host.locate(50.85, 4.35);
        // A one-element array, because the lambda can only capture an effectively final local. The
        // subscriber writes the event into it.
        WizardStateChangeEventData[] update = new WizardStateChangeEventData[1];
        Disposable capture = AppEventBus.INSTANCE.getDidUpdateWizardState().subscribe(data -> update[0] = data);
        AppEventBus.INSTANCE.getDidPressSkipSiteSelectionButton().onNext(Unit.INSTANCE);
        // Disposed right after the press, so no later wizard update overwrites the captured one.
        // This relies on the update arriving during onNext. If none arrives, update[0] stays null
        // and building the Intent throws.
        capture.dispose();
        Intent intent = new Intent(context, update[0].getActivityClass()).putExtras(update[0].getExtras());

        // setup() drives the activity through create, start and resume, and attaches its views.
        ActivityController<AntennaInstallationActivity> controller = Robolectric.buildActivity(AntennaInstallationActivity.class, intent).setup();
        Host.idleUntil(() -> true);
        return controller;
    }

    @Test
    public void okLeadsThroughInstallationElevationAndWiFiMessagesToModemData() throws Exception {
        Activity activity = open().get();
        assertEquals(context.getString(R.string.antenna_installation_message), text(activity, R.id.scrollableMessageTextView));

        activity.findViewById(R.id.scrollableMessageOkButton).performClick();
        // Read after the press because the message is built from this value. Locale.ROOT keeps a
        // decimal point in every locale, so 32.44 formats as "32.4°".
        double elevation = App.getDataSource().getTargetedCoordinates().getElevation();
        String expected = context.getString(R.string.coarse_elevation_message, String.format(Locale.ROOT, "%.1f°", elevation));
        // The message changes after the press rather than during it, so the test waits for the
        // exact expected text instead of asserting at once.
        Host.idleUntil(() -> expected.equals(text(activity, R.id.scrollableMessageTextView)));
        assertEquals(context.getString(R.string.rough_elevation_pointing_title), text(activity, R.id.textViewToolbarTitle));

        // Lets 410 ms pass since the previous OK press before pressing again.
        Thread.sleep(410);
        activity.findViewById(R.id.scrollableMessageOkButton).performClick();
        Host.idleUntil(() -> activity.findViewById(R.id.wifi_router_first_list_item_text) != null);
        assertEquals(context.getString(R.string.wifi_router_message_first_list_item), text(activity, R.id.wifi_router_first_list_item_text));
        assertEquals(context.getString(R.string.wifi_router_title), text(activity, R.id.textViewToolbarTitle));
        // getNextStartedActivity removes the Intent it returns, so null here means the Wi-Fi
        // message is shown inside the same activity and no screen was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Thread.sleep(410);
        activity.findViewById(R.id.scrollableMessageOkButton).performClick();
        // peek leaves the Intent queued, so the get on the next line still finds it.
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ModemDataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTurnedDeviceKeepsTheRoughElevationMessage() throws Exception {
        ActivityController<AntennaInstallationActivity> controller = open();
        controller.get().findViewById(R.id.scrollableMessageOkButton).performClick();
        double elevation = App.getDataSource().getTargetedCoordinates().getElevation();
        String expected = context.getString(R.string.coarse_elevation_message, String.format(Locale.ROOT, "%.1f°", elevation));
        Host.idleUntil(() -> expected.equals(text(controller.get(), R.id.scrollableMessageTextView)));

        // recreate() destroys the activity and builds a new one, so controller.get() now returns
        // the new instance.
        controller.recreate();
        Host.idleUntil(() -> true);
        assertEquals(expected, text(controller.get(), R.id.scrollableMessageTextView));
    }
}
