package com.raldevex.utils;

import android.app.Activity;
import android.app.Application;

/**
 * Counts started minus stopped activities. The foreground event fires on the transition from 0 to
 * 1. The background event fires whenever the count is 0 after a stop.
 */
public abstract class AppVisibilityChangeCallbacks {

    private int sessionDepth = 0;

    public void attachTo(Application app) {
        app.registerActivityLifecycleCallbacks(
            new ActivityLifecycleCallbacksAdapter() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // one of the app's activities became visible
                    ++sessionDepth;
                    if (sessionDepth == 1) {
                        // the app came to the foreground
                        onApplicationCameToForeground();
                    }
                }
                @Override
                public void onActivityStopped(Activity activity) {
                    // one of the app's activities became invisible
                    if (sessionDepth > 0) {
                        --sessionDepth;
                    }
                    if (sessionDepth == 0) {
                        // the app went to the background
                        onApplicationWentToBackground();
                    }
                }
            });
    }

    protected abstract void onApplicationCameToForeground();

    protected abstract void onApplicationWentToBackground();
}
