/*
 * Keeps the app's chosen language in SharedPrefManager as a string such as "en_US", converts it to
 * a Locale, and applies it by setting the default Locale and updating the context's Resources
 * configuration.
 */
package com.raldevex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class LanguageUtil {

    private static final String TAG = "LanguageUtil";

    /*
     * Language
     */

    public static String getApplicationLanguage(Context context) {
        // Falls back to "en_US" when nothing is stored or the context is null.
        String language = SharedPrefManager.get(context, SharedPrefManager.StringKey.SELECTED_LANGUAGE, "en_US");

        if (Debug.LANGUAGE) Log.d(TAG, "getApplicationLanguage() -> " + language);

        return language;
    }

    public static void setApplicationLanguage(Context context, String language) {
        if (Debug.LANGUAGE) Log.d(TAG, "setApplicationLanguage() -> " + language);

        SharedPrefManager.save(context, SharedPrefManager.StringKey.SELECTED_LANGUAGE, language);
    }

    /*
     * Locale
     */

    public static Locale getApplicationLocale(Context context) {
        String applicationLanguage = getApplicationLanguage(context);

        // From API 21 the stored value becomes a language tag, e.g. "pt_BR" becomes "pt-BR"; older
        // versions split it by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // language tags use '-' as separator, stored values use '_'
            return Locale.forLanguageTag(applicationLanguage.replace('_', '-'));
        }
        else {
            return getLocaleFromString(applicationLanguage);
        }
    }

    public static Locale getLocaleFromString(String localeStr) {
        // A limit of 3 keeps any extra underscores inside the variant: "a_b_c_d" gives language a,
        // country b and variant c_d.
        String[] parts = localeStr.split("_", 3);

        if (parts.length > 0) {
            String language = parts[0];

            if (parts.length > 1) {
                String country = parts[1];

                if (parts.length == 3) {
                    String variant = parts[2];
                    return new Locale(language, country, variant);
                }

                return new Locale(language, country);
            }

            return new Locale(localeStr);
        }

        return new Locale("");
    }

    /*
     * Apply the Language
     */

    public static void applyApplicationLanguage(Context context) {
        String language = getApplicationLanguage(context);

        if (Debug.LANGUAGE) Log.d(TAG, "applyApplicationLanguage() -> " + language);

        Locale locale;

        // Only language and country are used here, so a variant such as the third part of
        // "en_US_POSIX" is dropped, unlike in getLocaleFromString.
        if (language.contains("_")) {
            String[] parts = language.split("_");
            locale = new Locale(parts[0], parts[1]);
        }
        else {
            locale = new Locale(language);
        }

        Locale.setDefault(locale);
        Resources resources = context.getResources();

        // Works on a copy, so the Resources' own configuration changes only through
        // updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());

        // setLocale exists from API 17; older versions set the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        }
        else {
            config.locale = locale;
        }

        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
