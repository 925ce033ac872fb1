/*
 * Static helpers for the fused location API: a fine-location permission check that can prompt the
 * user, builders for location requests, and a settings-client check of whether high-accuracy
 * requests can currently be served.
 */
package com.raldevex.PointAndPlay.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

public class LocationServiceUtil {

    /**
     * Returns true only when fine location is already granted. Otherwise it asks for the
     * permission with request code 123, but only if the activity implements the permission-result
     * callback, and it returns false either way, so any grant arrives later through that callback.
     */
    public static boolean checkPermission(Activity activity) throws ClassCastException {
        int fineLoc = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLoc != PackageManager.PERMISSION_GRANTED) {
            if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Updates are wanted every 2000 ms, are accepted as often as every 1000 ms, and are delivered
     * only after a move of at least 10 metres.
     */
    public static LocationRequest createLocationRequest(int priority) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(priority);
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setSmallestDisplacement(10);
        return locationRequest;
    }

    public static LocationRequest createHighAccuracyLocationRequest() {
        return createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * The settings check always uses a high-accuracy request. The returned task completes
     * asynchronously and fails with an ApiException whose status code tells whether the user can
     * resolve it.
     */
    public static Task<LocationSettingsResponse> checkCurrentLocationSettings(Activity activity) {
        LocationRequest locationRequest = createHighAccuracyLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(activity);
        return client.checkLocationSettings(builder.build());
    }

}
