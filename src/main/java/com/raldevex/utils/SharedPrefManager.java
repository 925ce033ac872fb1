/*
 * Wraps one private SharedPreferences file named "pref" with typed keys. Each enum constant is
 * stored under its name, so renaming a constant orphans the stored value. The save overloads write
 * synchronously with commit. The get overloads return the given default when the key is absent or
 * the context is null; the short forms use false, 0.0 or "". delete removes any mix of keys in one
 * commit, and deleteCachedConfigurationData clears the cached configuration entries while leaving
 * the settings and MASTER_APP values.
 */
package com.raldevex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SharedPrefManager {

    // region Save Value

    public static void save(@Nullable Context context, BoolKey key, boolean value) {
        // A null context makes the save a silent no-op; commit writes to disk on the calling
        // thread, and its success flag is ignored.
        if (context == null) return;

        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key.toString(), value);
        editor.commit();
    }

    public static void save(@Nullable Context context, IntKey key, int value) {
        if (context == null) return;

        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key.toString(), value);
        editor.commit();
    }

    public static void save(@Nullable Context context, FloatKey key, float value) {
        if (context == null) return;

        SharedPreferences.Editor editor = getEditor(context);
        editor.putFloat(key.toString(), value);
        editor.commit();
    }

    public static void save(@Nullable Context context, StringKey key, String value) {
        if (context == null) return;

        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key.toString(), value);
        editor.commit();
    }

    // endregion

    // region Get Value

    public static boolean get(@Nullable Context context, BoolKey key, boolean defaultValue) {
        // All four key enums share one file, so each constant name must be unique across them;
        // reading a key that was stored with a different type throws ClassCastException.
        if (context == null) {
            return defaultValue;
        }

        return getSharedPreferences(context).getBoolean(key.toString(), defaultValue);
    }

    public static boolean get(@Nullable Context context, BoolKey key) {
        return get(context, key, false);
    }

    public static int get(@Nullable Context context, IntKey key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        return getSharedPreferences(context).getInt(key.toString(), defaultValue);
    }

    public static float get(@Nullable Context context, FloatKey key, float defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        return getSharedPreferences(context).getFloat(key.toString(), defaultValue);
    }

    public static float get(@Nullable Context context, FloatKey key) {
        return get(context, key, 0.0f);
    }

    /**
     * Can return null when null is passed as the default and the key is absent.
     */
    public static String get(@Nullable Context context, StringKey key, @Nullable String defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        return getSharedPreferences(context).getString(key.toString(), defaultValue);
    }

    /**
     * Not null: an absent key and a null context both give "".
     */
    @NonNull
    public static String get(@Nullable Context context, StringKey key) {
        return get(context, key, "");
    }

    // endregion

    // region Delete Values

    public static void delete(@Nullable Context context, Key... keys) {
        // With no keys, the commit still runs but changes nothing.
        if (context == null) return;

        SharedPreferences.Editor editor = getEditor(context);

        for (Key key : keys) {
            editor.remove(key.toString());
        }

        editor.commit();
    }

    // endregion

    public static void deleteCachedConfigurationData(Context context) {
        // Removes the eight cached configuration keys, including the pointing-installation flag,
        // in a single commit; delete ignores a null context.
        SharedPrefManager.delete(context,

                FloatKey.CACHED_ORBITAL_POSITION_DEGREES,
                StringKey.CACHED_ORBITAL_POSITION_HEMISPHERE,

                IntKey.CACHED_ODU_TYPE_ID,
                StringKey.CACHED_ODU_TYPE_DESCRIPTION,

                IntKey.CACHED_CARRIER_BEAM_ID,
                IntKey.CACHED_POINTING_CARRIER_ID,

                FloatKey.CACHED_REAR_PANEL_INCLINE_OFFSET,

                BoolKey.DID_START_POINTING_INSTALLATION
        );
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Every read and write goes through this same file; MODE_PRIVATE limits it to this app.
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    // enum style interface
    public interface Key {}

    public enum BoolKey implements Key {
        MANUAL_MODE,
        DEMO_MODE,
        DID_START_POINTING_INSTALLATION,
        MASTER_APP_SKIP_CERTIFICATION,
        MASTER_APP_DISABLE_CERTIFICATION_SKIPPING,
        IS_LANGUAGE_FROM_INITIAL,
        DID_ACCEPT_TOS
    }

    public enum FloatKey implements Key {
        CACHED_ORBITAL_POSITION_DEGREES,
        CACHED_REAR_PANEL_INCLINE_OFFSET,
        MASTER_APP_ORBITAL_POSITION_DEGREES,
    }

    public enum StringKey implements Key {
        /*
        * Dev
        */

        ANTENNA_API,
        MONICA_HOST,
        ANTENNA_HOST,
        ANTENNA_OFFSET,

        /*
        * local cache
        */

        CACHED_ORBITAL_POSITION_HEMISPHERE,

        CACHED_ODU_TYPE_DESCRIPTION,
        MASTER_APP_INTER_APP_URL_HOST,
        MASTER_APP_ORBITAL_POSITION_HEMISPHERE,
        MASTER_APP_ODU_TYPE_DESCRIPTION,

        MASTER_APP_RETURN_NAME,
        MASTER_APP_RETURN_URL,

        /**
         * Holds the language string that LanguageUtil reads and writes, e.g. "en_US".
         */
        SELECTED_LANGUAGE
    }

    public enum IntKey implements Key {
        CACHED_ODU_TYPE_ID,

        CACHED_CARRIER_BEAM_ID,
        CACHED_POINTING_CARRIER_ID,

        MASTER_APP_ODU_TYPE_ID,
        MASTER_APP_CARRIER_BEAM_ID
    }
}
