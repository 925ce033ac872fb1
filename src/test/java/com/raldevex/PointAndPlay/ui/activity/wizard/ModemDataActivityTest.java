/*
 * Tests the modem-data start screen two ways: against a running ModemStandIn with demo mode off,
 * and through ModemServiceMock with demo mode on. Each test builds ModemDataActivity, taps the
 * shared connect/retry button and checks what landed in DataSource, what the screen shows, and
 * whether it navigated on. The covered paths are the full fetch leading to ODU selection, a
 * refused request and its retry, demo assets, manual mode's list, a missing location, incomplete
 * data, the options menu and a pop-up surviving recreation. collectTexts flattens a view tree into
 * '|'-separated text so assertions can search it.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.GotModemDataEventData;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.rest.service.ModemServiceMock;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.model.orbit.HemisphereType;
import com.raldevex.utils.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;

import modem.ModemStandIn;

/** Job 8: the modem-data step against the modem stand-in (DEMO_MODE off) and through ModemServiceMock (demo mode). */
@RunWith(RobolectricTestRunner.class)
public class ModemDataActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ModemStandIn modem = new ModemStandIn();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        modem.start(80);
        Host.pointWiFiGatewayAtThisMachine();
        AppEventBus.INSTANCE.getDidPressSkipToEsN0Button().onNext(Unit.INSTANCE); // a later step: screens before the wizard's start go back to it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        modem.stop();
        Host.freshBuses();
    }

    private void locationKnown() {
        Location here = new Location("gps");
        here.setLatitude(50.85);
        here.setLongitude(4.35);
        AtarEventBus.INSTANCE.getDeviceLocationChange().onNext(here);
        // Runs the main looper so the location is delivered before the activity is built and reads
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    /** Taps the screen's connect/retry button and waits until it is enabled again (an answer came). */
    private void tapConnect() throws Exception {
        Thread.sleep(410); // past the 400 ms throttle of the screens' navigation requests
        view(R.id.start_error_retry_button).performClick();
        // First waits for the button to go disabled while the request runs, so the second wait
        // cannot pass before the tap took effect.
        Host.idleUntil(() -> !view(R.id.start_error_retry_button).isEnabled());
        // Re-enabled means an answer, success or error, has come back.
        Host.idleUntil(() -> view(R.id.start_error_retry_button).isEnabled());
    }

    @Test
    public void connectFetchesEverythingFromTheModemAndGoesOnToTheOduSelection() throws Exception {
        locationKnown();
        // Skipping site selection lets the wizard be stepped straight to MODEM_DATA.
        AppEventBus.INSTANCE.getDidPressSkipSiteSelectionButton().onNext(Unit.INSTANCE);
        Host.wizardForwardTo(WizardProgressState.MODEM_DATA);
        activity = Robolectric.buildActivity(ModemDataActivity.class).setup().get();
        assertEquals(context.getString(R.string.modem_connection_view_initial_message), view(R.id.start_error_message_label).getText().toString());
        // Waits out the navigation throttle before the first tap.
        Thread.sleep(410);

        view(R.id.start_error_retry_button).performClick();
        // The screen only starts the next activity after every value is fetched and a location is
        // known.
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        DataSource data = App.getDataSource();
        assertTrue(data.isAllModemDataFetched());
        assertEquals("SatNet", data.getNetworkName());
        assertEquals(3, data.getOduTypes().size());
        assertEquals("ILB2220 ANT2035: Ka 1 m Gregorian, circular feed, 3 W BUC", data.getOduTypes().get(2).getDescription());
        assertEquals(1, data.getActiveOduTypeId());
        assertEquals(-2.5, data.getRearPanelInclineOffset(), 1e-9);
        assertEquals(0.0, data.getLinearPolarizationCenter(), 1e-9);
        assertEquals(DataSource.PositiveFeedReadingType.CLOCKWISE, data.getPositiveFeedReading());
        assertEquals(DataSource.AntennaReflectorType.OFFSET, data.getAntennaReflectorType());
        assertEquals(Arrays.asList(1, 2, 3), data.getExistingCarrierBeams());
        assertEquals(1, data.getBeamId());
        assertEquals(9.0, data.getTarget().getOrbitalDegrees(), 1e-9);
        assertEquals(HemisphereType.EAST, data.getTarget().getHemisphereType());
        assertEquals(1, data.getEnabledBeamCarriers().size()); // beam 1's carrier 2 is disabled
        assertEquals(11747000000L, data.getEnabledBeamCarriers().get(0).getFrequency());
        assertEquals(DataSource.PolarizationType.HORIZONTAL, data.getPolarizationType());
        assertEquals(DataSource.PolarizationType.VERTICAL, data.getTxPolarizationType());
        // The pointing carrier id is also cached in shared preferences; -1 would mean nothing was
        // saved.
        assertEquals(1, SharedPrefManager.get(context, SharedPrefManager.IntKey.CACHED_POINTING_CARRIER_ID, -1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OduTypeAndBeamSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WizardProgressState.ODU_TYPE_AND_BEAM_SELECTION, App.getWizardManager().getWizardState());
    }

    @Test
    public void aRefusedRequestShowsTheErrorScreenAndRetryFetchesAgain() throws Exception {
        locationKnown();
        // Built without stepping the wizard forward; this test only checks the error screen and
        // retry.
        activity = Robolectric.buildActivity(ModemDataActivity.class).setup().get();
        // Refusing GetExistingBeams makes one request fail partway through the fetch.
        modem.refuse("GetExistingBeams");

        tapConnect();

        assertEquals(context.getString(R.string.rest_modem_error), view(R.id.start_error_message_label).getText().toString());
        assertEquals(context.getString(R.string.modem_data_error_try_again_button_title), view(R.id.start_error_retry_button).getText().toString());
        // A partly failed fetch does not count as having got modem data.
        assertFalse(App.getDataSource().didGetModemData());

        // Null lifts the refusal, so the retry can fetch everything.
        modem.refuse(null);
        tapConnect();

        assertTrue(App.getDataSource().isAllModemDataFetched());
        assertTrue(App.getDataSource().didGetModemData());
    }

    @Test
    public void demoModeFetchesEveryValueFromTheDemoAssets() throws Exception {
        // Both preferences are saved before resetModemService, so the rebuilt service is the mock
        // and reads the cached orbital position.
        SharedPrefManager.save(context, SharedPrefManager.BoolKey.DEMO_MODE, true);
        SharedPrefManager.save(context, SharedPrefManager.FloatKey.CACHED_ORBITAL_POSITION_DEGREES, 19.2f);
        App.resetModemService();
        assertTrue(App.getModemService() instanceof ModemServiceMock);
        locationKnown();
        activity = Robolectric.buildActivity(ModemDataActivity.class).setup().get();
        assertEquals(context.getString(R.string.modem_connection_view_connect_to_modem_demo_button_title), view(R.id.start_error_retry_button).getText().toString());

        tapConnect();

        DataSource data = App.getDataSource();
        assertTrue(data.isAllModemDataFetched());
        assertEquals("DemoNet", data.getNetworkName());
        assertEquals(2.0, data.getEsN0(), 1e-9); // esn0mock.txt's first value
        assertEquals(3, data.getOduTypes().size());
        assertEquals("ILB2140 ANT2035", data.getOduTypes().get(2).getDescription());
        assertEquals(1, data.getActiveOduTypeId());
        assertEquals(-2.5, data.getRearPanelInclineOffset(), 1e-9);
        assertEquals(0.0, data.getLinearPolarizationCenter(), 1e-9);
        assertEquals(DataSource.LinearPolarizationFeedReadingType.ZERO, data.getLinearPolarizationFeedReading());
        assertEquals(DataSource.PositiveFeedReadingType.CLOCKWISE, data.getPositiveFeedReading());
        assertEquals(DataSource.AntennaReflectorType.OFFSET, data.getAntennaReflectorType());
        assertEquals(Arrays.asList(1, 2, 3), data.getExistingCarrierBeams());
        assertEquals(2, data.getBeamId());
        // The cached position was saved as a float, so a 1e-5 tolerance absorbs the
        // float-to-double difference.
        assertEquals(19.2, data.getTarget().getOrbitalDegrees(), 1e-5);
        assertEquals(HemisphereType.EAST, data.getTarget().getHemisphereType());
        assertEquals(11725000000L, data.getEnabledBeamCarriers().get(0).getFrequency());
        assertEquals(DataSource.PolarizationType.HORIZONTAL, data.getPolarizationType());
        assertEquals(DataSource.PolarizationType.VERTICAL, data.getTxPolarizationType());
        assertNull(modem.getCertificationResult()); // nothing went to the stand-in
        assertEquals("odu", modem.getInstallationState());
    }

    @Test
    public void manualModeShowsTheFetchedDataInTheListInsteadOfGoingOn() throws Exception {
        // Manual mode keeps the screen in place and lists the fetched values instead of
        // navigating.
        SharedPrefManager.save(context, SharedPrefManager.BoolKey.MANUAL_MODE, true);
        locationKnown();
        activity = Robolectric.buildActivity(ModemDataActivity.class).setup().get();
        Thread.sleep(410);
        view(R.id.start_error_retry_button).performClick();
        // Waits until the list view exists, which shows the fetch has finished.
        Host.idleUntil(() -> activity.findViewById(R.id.start_list_view) != null);

        ListView list = activity.findViewById(R.id.start_list_view);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            collectTexts(list.getAdapter().getView(i, null, list), texts);
        // Each value must appear as a whole text between separators, so "|9.0|" is not matched by
        // a text such as "19.0".
        for (String value : new String[] {"SatNet", "9.0", "east", "-2.5", "0", "clockwise", "single-offset", "horizontal"})
            assertTrue(value + " in " + texts, texts.toString().contains("|" + value + "|"));
        // Showing the list leaves the view state NORMAL, and no next activity is started.
        assertEquals(ModemDataActivity.ModemDataViewState.NORMAL, ((ModemDataActivity) activity).getViewState());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void fetchedDataDoesNotGoOnWithoutALocationAndIncompleteDataIsAnError() throws Exception {
        // No location is supplied, so the fetch succeeds but a location pop-up blocks navigation.
        activity = Robolectric.buildActivity(ModemDataActivity.class).setup().get();
        tapConnect();

        DialogFragment popUp = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
        StringBuilder texts = new StringBuilder();
        // Uses the fragment's own view if it has one, and otherwise the dialog window's decor
        // view.
        collectTexts(popUp.getView() != null ? popUp.getView() : popUp.getDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains(context.getString(R.string.start_gps_location_missing_popup_message)));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // A GotModemData event carrying false stands for incomplete data; the screen switches to
        // its invalid-response error message.
        AppEventBus.INSTANCE.getGotModemData().onNext(new GotModemDataEventData(false));
        Host.idleUntil(() -> context.getString(R.string.rest_invalid_response_error_message).equals(view(R.id.start_error_message_label).getText().toString()));
        assertEquals(ModemDataActivity.ModemDataViewState.ERROR_MESSAGE, ((ModemDataActivity) activity).getViewState());
    }

    /**
     * Walks the tree depth-first and appends each TextView's text followed by '|', so two labels
     * "east" and "west" give "east|west|".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView)
            texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void theMenuOffersTheScreensActionsAndSettingsTakeTypedText() throws Exception {
        activity = Robolectric.buildActivity(ModemDataActivity.class).setup().get();
        // MenuBuilder gives a real menu to fill without needing an action bar.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_start_refresh));
        // The refresh action is offered on this screen, but the edit action is not.
        assertNull(menu.findItem(R.id.action_start_edit));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_start_settings));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The action bar is hidden while the settings view is shown.
        assertFalse(((AppCompatActivity) activity).getSupportActionBar().isShowing());
        int offsetInput = ((EditText) activity.findViewById(R.id.settings_antenna_offset_edittext)).getInputType();
        // Only the class bits are compared, so extra input-type flags do not matter; the class
        // must be text rather than number.
        assertEquals(InputType.TYPE_CLASS_TEXT, offsetInput & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void aListPopUpComesBackWhenTheScreenIsTurned() throws Exception {
        ActivityController<ModemDataActivity> controller = Robolectric.buildActivity(ModemDataActivity.class).setup();
        // Shows a list pop-up with two entries on the first instance of the screen.
        App.getWizardManager().showStartScreenListViewPopUp(controller.get(), new ArrayList<>(Arrays.asList("east", "west")));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Recreating stands in for turning the screen; the fragment manager must restore the
        // pop-up under the tag "dialog" on the new instance.
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment popUp = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog");
        StringBuilder texts = new StringBuilder();
        collectTexts(popUp.getDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("east|") && texts.toString().contains("west|"));
    }
}
