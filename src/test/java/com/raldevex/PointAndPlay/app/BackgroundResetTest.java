/*
 * Checks that a wizard screen left stopped in the background has its wizard reset to the initial
 * state once the app's timeout fires, and that bringing the screen back then starts the start
 * screen and finishes the stale one. The wait is measured in real wall-clock time with
 * System.currentTimeMillis, so this test takes about a minute to run.
 */
package com.raldevex.PointAndPlay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.PointAndPlay.ui.activity.InitialActivity;
import com.raldevex.PointAndPlay.ui.activity.wizard.OrbitalPositionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 20: an installation left in the background longer than its timeout (60 s, a real java.util.Timer) starts over. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundResetTest {

    @After
    public void dropListeners() throws Exception {
        // Runs after every test, including a failed one, so the next test does not begin from a
        // wizard left part-way through.
        Host.closeWizard();
    }

    @Test
    public void aWizardLeftInTheBackgroundPastTheTimeoutReturnsToTheStartScreen() throws Exception {
        Host.wizardForwardTo(WizardProgressState.ORBITAL_POSITION);
        ActivityController<OrbitalPositionActivity> screen = Robolectric.buildActivity(OrbitalPositionActivity.class).setup();

        // Pausing and then stopping puts the screen in the background, which is the moment the
        // timeout is measured from.
        screen.pause().stop();
        long wentAway = System.currentTimeMillis();
        // Polls every 200 ms and stops as soon as the manager reports its initial state, or after
        // a 70 s ceiling if it never does.
        while (!App.getWizardManager().isWizardInInitialState() && System.currentTimeMillis() - wentAway < 70_000)
            Thread.sleep(200);
        long waited = System.currentTimeMillis() - wentAway;
        // The accepted window of 59 000 to 70 000 ms allows about a second of timer slack below 60
        // s; a reset seen after, say, 3 000 ms fails here because the timer fired too early.
        assertTrue("reset after " + waited + " ms", waited >= 59_000 && waited < 70_000);

        // Starting the screen again is where the reset is noticed, and idling the main looper lets
        // the queued start of InitialActivity run before the intent is read.
        screen.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InitialActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
        assertTrue(App.getWizardManager().isWizardInInitialState());
    }
}
