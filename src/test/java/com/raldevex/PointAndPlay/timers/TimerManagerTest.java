/*
 * Checks TimerManager's background inactivity timer in real time. A timer that is started and then
 * stopped never posts resetWizard on the bus. Starting the timer again replaces the pending
 * timeout instead of adding a second one.
 */
package com.raldevex.PointAndPlay.timers;

import static org.junit.Assert.assertEquals;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.event.AppEventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 20's timer: coming back in time (stop) cancels the reset, and going away again starts the full timeout anew. */
@RunWith(RobolectricTestRunner.class)
public class TimerManagerTest {

    @After
    public void dropListeners() throws Exception {
        Host.closeWizard();
    }

    @Test
    public void resetsOnceAfterTheLatestTimeoutUnlessStopped() throws Exception {
        AtomicInteger resets = new AtomicInteger();
        AppEventBus.INSTANCE.getResetWizard().subscribe(unit -> resets.incrementAndGet());
        TimerManager timers = new TimerManager();

        timers.startBackgroundInactivityTimer(200, TimeUnit.MILLISECONDS);
        timers.stopBackgroundInactivityTimer();
        // 400 ms is twice the 200 ms timeout, so a reset that survived the stop would have fired
        // by now.
        Thread.sleep(400);
        assertEquals(0, resets.get());

        timers.startBackgroundInactivityTimer(200, TimeUnit.MILLISECONDS);
        // The 700 ms start replaces the 200 ms one: at 400 ms there is no reset yet, and at 1000
        // ms there is exactly one, from the 700 ms timer.
        timers.startBackgroundInactivityTimer(700, TimeUnit.MILLISECONDS);
        Thread.sleep(400);
        assertEquals(0, resets.get());
        Thread.sleep(600);
        assertEquals(1, resets.get());
    }
}
