/*
 * Covers pausing an installation from the navigation drawer: tapping the drawer entry starts
 * PauseService, which the test runs through Robolectric so it posts its foreground notification.
 * The next resume of a wizard screen shows a dialog whose neutral button stops the service and
 * ends pause mode, while the start screen ends the pause on resume without any dialog. Each test
 * first prepares the phone through Host's Wi-Fi gateway and sensor helpers and closes the wizard
 * afterwards.
 */
package com.raldevex.PointAndPlay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.service.PauseService;
import com.raldevex.PointAndPlay.ui.WizardManager;
import com.raldevex.PointAndPlay.ui.activity.InitialActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.OrbitalPositionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: the drawer's pause shows the paused notification; the resume dialog on the next screen resume ends it. */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        Host.pointWiFiGatewayAtThisMachine();
        Host.fitSensors();
    }

    @After
    public void dropListeners() {
        Host.closeWizard();
    }

    /**
     * Runs only the tasks already queued on the main looper; it is called after each lifecycle
     * step so that posted dialogs and service starts happen before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first for the first TextView whose text equals the string and returns null if
     * there is none, so a missing drawer entry ends in a NullPointerException at the click.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Taps the pause entry of the screen's drawer and runs the service the app started, as Android would. */
    private ServiceController<PauseService> pauseFromDrawer(ActivityController<?> screen) {
        find(screen.get().findViewById(R.id.drawer), app.getString(R.string.drawer_pause_installation)).performClick();
        idle();
        // Robolectric records startService without running the service, so the intent is taken
        // here and the service is created and given start id 1 by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PauseService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(PauseService.class, started).create().startCommand(0, 1);
    }

    private static AlertDialog shownDialog() {
        // Only an AlertDialog that is still showing counts; a dismissed latest dialog yields null,
        // which lets assertNull check that nothing is on screen.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void pausedUntilTheResumeDialogIsAnswered() throws Exception {
        Host.wizardForwardTo(WizardManager.WizardProgressState.ORBITAL_POSITION);
        ActivityController<OrbitalPositionActivity> screen = Robolectric.buildActivity(OrbitalPositionActivity.class).setup();
        idle();

        ServiceController<PauseService> service = pauseFromDrawer(screen);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.installation_paused), shadowOf(notification).getContentText());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be active while paused, the service's foreground one.
        assertEquals(1, notifications.getActiveNotifications().length);

        // The installer leaves the app and comes back to the same step.
        screen.pause().stop().restart().start().resume();
        idle();
        AlertDialog dialog = shownDialog();
        assertEquals(app.getString(R.string.installation_paused_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Answering with the neutral button makes the app stop PauseService, which Robolectric
        // records as a stopped-service intent.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(PauseService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop is only recorded, so the test destroys the service itself; that is what must
        // clear the notification, leaving none active.
        service.destroy();
        assertEquals(0, notifications.getActiveNotifications().length);

        // Pause mode is over: no dialog on the next return.
        screen.pause().resume();
        idle();
        assertNull(shownDialog());
        assertEquals(WizardManager.WizardProgressState.ORBITAL_POSITION, App.getWizardManager().getWizardState());
    }

    @Test
    public void theStartScreenEndsThePauseWithoutDialog() {
        ActivityController<InitialActivity> screen = Robolectric.buildActivity(InitialActivity.class).setup();
        idle();
        pauseFromDrawer(screen);

        // On the start screen a plain resume is enough to stop the service, and no dialog is
        // shown.
        screen.pause().resume();
        idle();
        assertNull(shownDialog());
        assertEquals(PauseService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
