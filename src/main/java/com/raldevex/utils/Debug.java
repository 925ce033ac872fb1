/*
 * Holds per-category debug logging flags. Each flag is computed once, when the class loads, as
 * DEBUG combined with a boolean resource, so later changes to DEBUG do not update them.
 */
package com.raldevex.utils;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;

public class Debug {
    public static boolean DEBUG  = false;
    /**
     * && short-circuits, so with DEBUG false no resource is read and App.getContext is not called
     * when this class loads.
     */
    public static boolean LANGUAGE = DEBUG && App.getContext().getResources().getBoolean(R.bool.debug_language);
    public static boolean ACTIVITY_LIFECYCLE = DEBUG && App.getContext().getResources().getBoolean(R.bool.debug_activity_lifecycle);
    public static boolean REST = DEBUG && App.getContext().getResources().getBoolean(R.bool.debug_rest);
    public static boolean WIZARD_PROGRESS = DEBUG && App.getContext().getResources().getBoolean(R.bool.debug_wizard_progress);
    public static boolean MEDIA_PLAYER = DEBUG && App.getContext().getResources().getBoolean(R.bool.debug_media_player);
    public static boolean CONNECTION = DEBUG && App.getContext().getResources().getBoolean(R.bool.debug_connection_detector);
    public static boolean USER_INTERACTION = DEBUG && App.getContext().getResources().getBoolean(R.bool.debug_user_interaction);
    public static boolean LOCATION = DEBUG && App.getContext().getResources().getBoolean(R.bool.debug_location);
}
