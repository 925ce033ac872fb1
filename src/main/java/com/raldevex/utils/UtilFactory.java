/*
 * Static Android helpers for drawables, app version, dp-to-pixel conversion, int addresses,
 * rounding, raw-resource paths and view bitmaps. The main flow handles configuration passed in a
 * URL query. parseUrlQuery decodes the query into an ordered map, storeConfigurationData writes
 * each recognised parameter into SharedPrefManager, isConfigurationDataStored checks for a stored
 * return URL, and deleteStoredConfigurationData removes those keys again. The class keeps no
 * state; persisted values live in SharedPrefManager.
 */
package com.raldevex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.InterAppUrl;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UtilFactory {

    @Nullable
    public static Drawable getAndroidDrawable(String drawableName, Context context) {
        Resources resources = context.getResources();
        // getIdentifier searches this package's drawable resources by name and returns 0 when none
        // matches, which is why the check below tests for 0.
        final int resourceId = resources.getIdentifier(drawableName, "drawable",
                context.getPackageName());

        if(resourceId == 0){
            // Resource was not found. Return null and let the caller deal with it.
            return null;
        }

        return ContextCompat.getDrawable(context, resourceId);
    }

    public static float getPixelsForDps(int dp, Context context) {
        // Adding 0.5 before the int cast rounds instead of truncating; for example, 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAppVersion(Context context) {

        PackageManager manager = context.getApplicationContext().getPackageManager();
        String packageName = context.getApplicationContext().getPackageName();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(packageName, 0);
            // Inserts the package's versionName into the info_view_app_version string resource; if
            // the lookup fails, the trace is printed and null is returned.
            return context.getResources().getString(R.string.info_view_app_version, info.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String intAddressToIpv4(int address) {
        return (address & 0xFF) + "."
                + ((address >>= 8) & 0xFF) + "."
                + ((address >>= 8) & 0xFF) + "."
                + ((address >>= 8) & 0xFF);
    }

    public static Map<String, String> parseUrlQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> queryParameters = new LinkedHashMap<>();
        // split drops trailing empty parts. A later duplicate name overwrites the earlier value,
        // while the LinkedHashMap keeps the key at its first position, so "a=1&b=2&a=3" gives
        // {a=3, b=2}.
        String[] nameValuePairs = query.split("&");
        for (String nameValuePair : nameValuePairs) {
            int separatorIndex = nameValuePair.indexOf("=");
            // A part without a name-value separator, such as an empty one, carries no value.
            if (separatorIndex < 0)
                continue;
            // Only the first '=' separates name from value, so "x=a=b" maps x to "a=b"; URLDecoder
            // also turns '+' into a space.
            queryParameters.put(
                    URLDecoder.decode(nameValuePair.substring(0, separatorIndex), "UTF-8"),
                    URLDecoder.decode(nameValuePair.substring(separatorIndex + 1), "UTF-8")
            );
        }
        return queryParameters;
    }

    private static int parseIdFromString(String idString) {
        int id;

        try {
            // Any non-numeric or null string is logged and mapped to -1.
            id = Integer.parseInt(idString);
        } catch (NumberFormatException e) {
            Log.e("UtilFactory", "Error parsing id from string!", e);
            id = -1;
        }

        return id;
    }

    private static float parseDegreesFromString(String degreesString) {
        float degrees;

        try {
            degrees = Float.parseFloat(degreesString);
        } catch (NumberFormatException e) {
            Log.e("UtilFactory", "Error parsing degrees from string!", e);
            // On a parse failure, the fixed fallback below is returned instead of an exception
            // being thrown.
            degrees = 361.0707f;
        }

        return degrees;
    }

    public static void storeConfigurationData(Context context, Map<String, String> queryMap) {
        for (String keyName : queryMap.keySet()) {
            // Names that match no handled case fall to default and are skipped; stored values for
            // parameters absent from the map are left untouched.
            switch (InterAppUrl.GetParameter.fromString(keyName)) {
                case ORBITAL_DEGREES:
                    SharedPrefManager.save(context, SharedPrefManager.FloatKey.MASTER_APP_ORBITAL_POSITION_DEGREES, parseDegreesFromString(queryMap.get(keyName)));
                    break;
                case HEMISPHERE:
                    SharedPrefManager.save(context, SharedPrefManager.StringKey.MASTER_APP_ORBITAL_POSITION_HEMISPHERE, queryMap.get(keyName));
                    break;
                case ODU_TYPE_ID:
                    SharedPrefManager.save(context, SharedPrefManager.IntKey.MASTER_APP_ODU_TYPE_ID, parseIdFromString(queryMap.get(keyName)));
                    break;
                case CARRIER_BEAM_ID:
                    SharedPrefManager.save(context, SharedPrefManager.IntKey.MASTER_APP_CARRIER_BEAM_ID, parseIdFromString(queryMap.get(keyName)));
                    break;
                case RETURN_APP:
                    SharedPrefManager.save(context, SharedPrefManager.StringKey.MASTER_APP_RETURN_NAME, queryMap.get(keyName));
                    break;
                case RETURN_APP_URL:
                    SharedPrefManager.save(context, SharedPrefManager.StringKey.MASTER_APP_RETURN_URL, queryMap.get(keyName));
                    break;
                case LANGUAGE:
                    SharedPrefManager.save(context, SharedPrefManager.StringKey.SELECTED_LANGUAGE, queryMap.get(keyName));
                    break;
                case DISABLE_CERTIFICATION_SKIPPING:
                    SharedPrefManager.save(context, SharedPrefManager.BoolKey.MASTER_APP_DISABLE_CERTIFICATION_SKIPPING,
                            Boolean.parseBoolean(queryMap.get(keyName)));
                    break;
                case SKIP_CERTIFICATION:
                    SharedPrefManager.save(context, SharedPrefManager.BoolKey.MASTER_APP_SKIP_CERTIFICATION,
                            Boolean.parseBoolean(queryMap.get(keyName)));
                    break;
                default:
                    // do nothing
            }
        }
    }

    public static boolean isConfigurationDataStored(Context context) {
        // A non-empty stored return URL counts as the sign that configuration data is present.
        return (!SharedPrefManager.get(context, SharedPrefManager.StringKey.MASTER_APP_RETURN_URL).isEmpty());
    }

    public static void deleteStoredConfigurationData(Context context) {
        // Also removes MASTER_APP_INTER_APP_URL_HOST, which storeConfigurationData never writes.
        SharedPrefManager.delete(context,
                SharedPrefManager.StringKey.MASTER_APP_INTER_APP_URL_HOST,
                SharedPrefManager.FloatKey.MASTER_APP_ORBITAL_POSITION_DEGREES,
                SharedPrefManager.StringKey.MASTER_APP_ORBITAL_POSITION_HEMISPHERE,
                SharedPrefManager.IntKey.MASTER_APP_ODU_TYPE_ID,
                SharedPrefManager.IntKey.MASTER_APP_CARRIER_BEAM_ID,
                SharedPrefManager.StringKey.MASTER_APP_RETURN_NAME,
                SharedPrefManager.StringKey.MASTER_APP_RETURN_URL,
                SharedPrefManager.StringKey.SELECTED_LANGUAGE,
                SharedPrefManager.BoolKey.MASTER_APP_SKIP_CERTIFICATION,
                SharedPrefManager.BoolKey.MASTER_APP_DISABLE_CERTIFICATION_SKIPPING
        );
    }

    public static String getVideoFilePath(Context context, String fileName) {
        String path = "android.resource://" + context.getPackageName() + "/raw/" + fileName;

        if (Debug.MEDIA_PLAYER) {
            Log.d("UtilFactory", "getVideoFilePath() -> " + path);
        }

        return path;
    }

    public static String round(double value, int places) {
        // new BigDecimal(double) keeps the exact binary value, so half-up rounding can go down:
        // round(2.675, 2) gives "2.67". Converting back through doubleValue drops trailing zeros,
        // so round(1.5, 2) gives "1.5".
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(bigDecimal.doubleValue());
    }

    public static Bitmap getBitmapFromView(View view, int height, int width) {
        // The signature takes height before width, but createBitmap takes width first.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable backgroundDrawable = view.getBackground();
        // The background, or plain white when the view has none, is painted first so that
        // transparent parts of the view are drawn over it.
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

}
