/*
 * Once registered through Application.registerActivityLifecycleCallbacks, the framework calls it
 * on each activity lifecycle step, and it writes one debug line naming the step and the activity's
 * local class name.
 */
package com.raldevex.PointAndPlay.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.raldevex.utils.Debug;

public class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

	/**
	 * The flag is checked here, so every callback still builds its message string even when
	 * logging is off.
	 */
	private void log(String msg) {
		if(Debug.ACTIVITY_LIFECYCLE) {
			Log.d("ActivityLifecycleLogger", msg);
		}
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		log("created activity " + activity.getLocalClassName());
	}

	@Override
	public void onActivityStarted(Activity activity) {
		log("started activity " + activity.getLocalClassName());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		log("resumed activity " + activity.getLocalClassName());
	}

	@Override
	public void onActivityPaused(Activity activity) {
		log("paused activity " + activity.getLocalClassName());
	}

	@Override
	public void onActivityStopped(Activity activity) {
		log("stopped activity " + activity.getLocalClassName());
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		// Called when the framework saves an activity's state before it may be stopped or
		// recreated.
		log("save instance state for activity " + activity.getLocalClassName());
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		log("destroyed activity " + activity.getLocalClassName());
	}

}
