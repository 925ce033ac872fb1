/*
 * Turns JSON text or a JSONObject into plain "key : value" lines, one per scalar field, by walking
 * nested objects and arrays recursively. Nested keys appear without their parent's name, arrays
 * contribute only the fields of the objects they hold, and a null object yields an empty string.
 */
package com.raldevex.utils;

import android.util.Base64;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
    public static String toBase64(String input) {
        return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
    }

    public static String flattenJsonString(String jsonString) throws JSONException {
        // new JSONObject throws JSONException for text that is not a JSON object, before any
        // flattening starts.
        return flattenJsonObject(new JSONObject(jsonString));
    }

    public static String flattenJsonObject(JSONObject jsonObject) throws JSONException {
        StringBuilder builder = new StringBuilder();

        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while(keys.hasNext()){
                String key = keys.next();

                try{
                    Object obj = jsonObject.get(key);

                    if (obj instanceof JSONArray) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);

                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            // Each array element must itself be an object, or getJSONObject throws
                            // JSONException; for example, [1, 2] fails.
                            builder.append(flattenJsonObject(jsonArray.getJSONObject(i)));
                        }

                    } else if (obj instanceof JSONObject) {
                        builder.append(flattenJsonObject(jsonObject.getJSONObject(key)));

                    } else {

                        builder.append(key).append(" : ").append(obj).append("\n");
                    }
                }catch (JSONException e) {
                    // Logs the failing key and its value as a string, then rethrows, so the caller
                    // gets the error and no partial result.
                    Log.e("flattenJsonObject", key + " : " + jsonObject.optString(key));
                    throw e;
                }

            }
        }

        return builder.toString();
    }
}
