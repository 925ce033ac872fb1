/*
 * Runs one delayed inactivity timer that, when it fires, sends a signal on the event bus's
 * reset-wizard stream. Starting a timer first stops any pending one, so the field refers to the
 * latest timer, and the task clears the field only if it still refers to its own timer.
 */
package com.raldevex.PointAndPlay.timers;

import android.util.Log;

import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.utils.Debug;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class TimerManager {

	private final AppEventBus bus = AppEventBus.INSTANCE;
	
	private Timer backgroundInactivityTimer;
	
	public void startBackgroundInactivityTimer(long time, TimeUnit timeUnit) {
		// Cancels any earlier timer so only the newest delay can trigger a reset.
		stopBackgroundInactivityTimer();
		final Timer timer = new Timer();
		backgroundInactivityTimer = timer;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (Debug.DEBUG) {
					Log.d("App", "Inactivity timer triggered, resetting wizard");
				}
			    bus.getResetWizard().onNext(Unit.INSTANCE);
				// Ends this timer's thread; a newer timer that start set meanwhile stays.
				timer.cancel();
				if (backgroundInactivityTimer == timer)
					backgroundInactivityTimer = null;
			}
		};
		// Converts the delay to milliseconds, for example 5 SECONDS becomes 5000, because
		// Timer.schedule takes milliseconds.
		long totalMillis = TimeUnit.MILLISECONDS.convert(time, timeUnit);
		timer.schedule(task, totalMillis);
	}
	
	public void stopBackgroundInactivityTimer() {
		if (backgroundInactivityTimer != null) {
			backgroundInactivityTimer.cancel();
			backgroundInactivityTimer.purge();
			backgroundInactivityTimer = null;
		}
	}
	
}
