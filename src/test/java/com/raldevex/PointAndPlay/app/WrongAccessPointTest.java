/*
 * Checks the dialog the app shows when the phone's Wi-Fi access point (BSSID) is not the one
 * recorded as the modem's. joinAccessPoint sets the connection info and broadcasts a connected
 * network-state change, which is how the app learns of the switch; every test starts on the
 * modem's access point at the orbital position step. Cancel ends the installation and sends a
 * failed status to the stored return URL, Pick opens the system network picker, and demo mode or a
 * certification result already set keeps the dialog from showing.
 */
package com.raldevex.PointAndPlay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.NetworkRequestEventData;
import com.raldevex.PointAndPlay.event.SetCertificationResultEventData;
import com.raldevex.PointAndPlay.rest.CertificationManager.CertificationResult;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.PointAndPlay.ui.activity.InitialActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.OrbitalPositionActivity;
import com.raldevex.utils.SharedPrefManager;
import com.raldevex.utils.UtilFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import modem.ModemStandIn;

/** Job 19: the phone joins another Wi-Fi access point during an installation. */
@RunWith(RobolectricTestRunner.class)
public class WrongAccessPointTest {

    /**
     * Two distinct BSSIDs; the tests rely only on their being different.
     */
    private static final String MODEM_AP = "02:11:22:33:44:55";
    private static final String OTHER_AP = "02:66:77:88:99:aa";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created for every test but started only in the test that asks for modem data; tearDown stops
     * it after each test.
     */
    private final ModemStandIn modem = new ModemStandIn();
    private ActivityController<OrbitalPositionActivity> screen;

    @Before
    public void duringAnInstallation() throws Exception {
        // Joining the modem's access point before the wizard moves on means the screen is set up
        // while on the right network.
        joinAccessPoint(MODEM_AP);
        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
        screen = Robolectric.buildActivity(OrbitalPositionActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        modem.stop();
        Host.closeWizard();
    }

    /** The phone is on this access point and the system says so. */
    private void joinAccessPoint(String bssid) throws InterruptedException {
        // ShadowWifiInfo.newInstance stands in for WifiInfo's non-public constructor.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The broadcast carries a connected Wi-Fi NetworkInfo; receivers only get it once pending
        // work runs, hence the idleUntil call that follows.
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        Host.idleUntil(() -> true);
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void anotherAccessPointAsksForTheModemNetworkAndCancelEndsTheInstallation() throws Exception {
        modem.start(80);
        Host.pointWiFiGatewayAtThisMachine();
        // A stored return URL is what gives Cancel a place to send its status, and it must be
        // cleared again at the end.
        UtilFactory.storeConfigurationData(context, Collections.singletonMap("ReturnAppURL", "masterapp://pnp"));
        AppEventBus.INSTANCE.getGetModemData().onNext(new NetworkRequestEventData(false));
        // Asking for modem data makes the app record the current BSSID as the initial one; the
        // wait ends once that address is no longer empty.
        Host.idleUntil(() -> !App.getDataSource().getInitialAccessPointMACAddress().isEmpty());
        assertEquals(MODEM_AP, App.getDataSource().getInitialAccessPointMACAddress());

        joinAccessPoint(OTHER_AP);
        AlertDialog dialog = shownDialog();
        assertEquals(context.getString(R.string.no_modem_connection), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> App.getWizardManager().isWizardInInitialState());
        Intent restart = null, status = null;
        // Drains all started intents, keeping the start-screen intent and the view intent whatever
        // their order.
        for (Intent started; (started = shadowOf(screen.get()).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && InitialActivity.class.getName().equals(started.getComponent().getClassName()))
                restart = started;
            if (Intent.ACTION_VIEW.equals(started.getAction()))
                status = started;
        }
        assertTrue(restart != null);
        assertEquals("FAILED:Installation cancelled", status.getData().getQueryParameter("Status"));
        assertFalse(UtilFactory.isConfigurationDataStored(context));
    }

    @Test
    public void pickOpensTheWiFiPickerAndTheDialogComesBackWhileStillOnTheWrongNetwork() throws Exception {
        // The modem's BSSID is set on the data source directly here instead of being recorded
        // through a modem data request.
        App.getDataSource().setInitialAccessPointMACAddress(MODEM_AP);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.settings";
        picker.activityInfo.name = "WifiPicker";
        // Registers an activity for the pick action so that the intent resolves in the package
        // manager when Pick is pressed.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK), picker);

        joinAccessPoint(OTHER_AP);
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true);
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // After Pick the dialog is gone until the screen comes back.
        assertEquals(null, shownDialog());

        // Back from the picker, still on the other network.
        screen.pause().resume();
        Host.idleUntil(() -> true);
        assertTrue(shownDialog() != null);
        assertEquals(WizardProgressState.ORBITAL_POSITION, App.getWizardManager().getWizardState());
    }

    @Test
    public void theDialogIsOnlyForAWrongNetworkBeforeACertificationResultAndOutsideDemoMode() throws Exception {
        App.getDataSource().setInitialAccessPointMACAddress(MODEM_AP);
        joinAccessPoint(OTHER_AP);
        assertTrue(shownDialog() != null);
        // Rejoining the modem's access point takes the dialog away again.
        joinAccessPoint(MODEM_AP);
        assertEquals(null, shownDialog());

        // In demo mode a wrong network shows no dialog.
        SharedPrefManager.save(context, SharedPrefManager.BoolKey.DEMO_MODE, true);
        joinAccessPoint(OTHER_AP);
        assertEquals(null, shownDialog());

        SharedPrefManager.save(context, SharedPrefManager.BoolKey.DEMO_MODE, false);
        // With demo mode off again, a certification result on the bus ends the check; the modem's
        // access point is rejoined first so no dialog is left over from before.
        AppEventBus.INSTANCE.getSetCertificationResult().onNext(new SetCertificationResultEventData(CertificationResult.OK, true));
        joinAccessPoint(MODEM_AP);
        joinAccessPoint(OTHER_AP);
        assertEquals(null, shownDialog());
    }
}
