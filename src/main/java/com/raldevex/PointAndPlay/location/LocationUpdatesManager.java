/*
 * Runs fused location updates for a subclass, which receives each fix through onLocationReceived.
 * startLocationUpdatesWithPermissionCheck checks the permission, then the device settings, then
 * starts updates, and each start also delivers the cached last location. Requests begin at low
 * power and, after each callback, are stopped and restarted one priority higher, first balanced
 * and then high accuracy, where they stay. updatesRequestTask records whether a request is pending
 * or active, so starts are not duplicated, and stop only removes updates once that task has
 * succeeded.
 */
package com.raldevex.PointAndPlay.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.raldevex.utils.Debug;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public abstract class LocationUpdatesManager {

    /**
     * Becomes true only after both the settings check and the repeated permission check pass.
     */
    private boolean locationServiceAvailable = false;
    private Task<Void> updatesRequestTask;
    /**
     * Starts at low power and only ever moves upward, ending at high accuracy.
     */
    private int lastRequestedPriority = LocationRequest.PRIORITY_LOW_POWER;

    private final FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private final LocationCallback locationCallback;

    public boolean isLocationServiceAvailable() {
        return locationServiceAvailable;
    }

    public LocationUpdatesManager(Context context) {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = LocationServiceUtil.createLocationRequest(lastRequestedPriority);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(final LocationResult locationResult) {
                Location lastLocation = locationResult.getLastLocation();
                if (lastLocation != null) {
                    if (Debug.DEBUG) {
                        Log.i("locationChanged", "Received new location: " + lastLocation.toString() +
                                " priority: " + lastRequestedPriority);
                    }
                    onLocationReceived(lastLocation);
                }
                // Escalation trace: low power gets a result and restarts at balanced, the next
                // result restarts at high accuracy, and from then on updates keep running
                // unchanged. Stop clears updatesRequestTask only when the request is active, which
                // lets the restart issue a new request.
                if (lastRequestedPriority != LocationRequest.PRIORITY_HIGH_ACCURACY){
                    stopLocationUpdates();
                    if (lastRequestedPriority == LocationRequest.PRIORITY_LOW_POWER){
                        lastRequestedPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                    }else if (lastRequestedPriority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY){
                        lastRequestedPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                    }
                    locationRequest = LocationServiceUtil.createLocationRequest(lastRequestedPriority);
                    startLocationUpdates();
                }
            }
        };
    }

    protected abstract void onLocationReceived(@NonNull Location location);

    /**
     * True only once the request task has completed successfully, while
     * isLocationUpdatesRequestPending covers a task still in flight.
     */
    private boolean areLocationUpdatesActive() {
        return updatesRequestTask != null && updatesRequestTask.isComplete() && updatesRequestTask.isSuccessful();
    }

    private boolean isLocationUpdatesRequestPending() {
        return updatesRequestTask != null && !updatesRequestTask.isComplete();
    }

    /**
     * The guard skips a new request while one is pending or active, but the last-location fetch
     * below runs on every call. The subclass can therefore receive the cached fix each time, and
     * receives nothing when the cache is empty.
     */
    private void startLocationUpdates() throws SecurityException {
        if (!areLocationUpdatesActive() && !isLocationUpdatesRequestPending()) {
            if (Debug.LOCATION) {
                Log.i("startLocationUpdates", "Requesting regular location updates");
            }
            // A null looper makes the client deliver callbacks on the calling thread's looper.
            updatesRequestTask = fusedLocationProviderClient.requestLocationUpdates(locationRequest,
                    locationCallback, null).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        if (Debug.LOCATION) {
                            Log.d("requestLocationUpdates", "Successfully requested regular location updates");
                        }
                    } else {
                        Exception e = task.getException();
                        if (Debug.LOCATION) {
                            Log.e("requestLocationUpdates", e.getMessage(), e);
                        }
                    }
                }
            });
        }
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(@Nullable Location location) {
                if (Debug.LOCATION) {
                    Log.d("gotLastLocation", "location: " + location);
                }
                if (location != null)
                    onLocationReceived(location);
            }
        });
    }

    /**
     * Without permission it stops any active updates and returns at once. The same checkPermission
     * call may have started the system permission prompt.
     */
    public void startLocationUpdatesWithPermissionCheck(@NonNull final Activity activity) {
        if (!LocationServiceUtil.checkPermission(activity)) {
            locationServiceAvailable = false;
            stopLocationUpdates();
            return;
        }
        Task<LocationSettingsResponse> locationSettingsResponseTask = LocationServiceUtil.checkCurrentLocationSettings(activity);

        locationSettingsResponseTask.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                // Permission is checked again because the settings result arrives asynchronously,
                // so updates start only if the permission is still held at that point.
                if (!LocationServiceUtil.checkPermission(activity)) {
                    locationServiceAvailable = false;
                    stopLocationUpdates();
                    return;
                }

                locationServiceAvailable = true;
                startLocationUpdates();
            }
        });

        locationSettingsResponseTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                locationServiceAvailable = false;
                stopLocationUpdates();
                // The failure is expected to be an ApiException so its status code can choose
                // between a resolvable and an unresolvable case.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.w("locationSettingsFailure", "Location services with requested location settings are not available. Resolvable by user", e);
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // The resolution dialog reports back to the activity with request code
                            // 776. Nothing here listens for that result, so updates start only on
                            // a later call to this method.
                            resolvable.startResolutionForResult(activity, 776);
                        } catch (IntentSender.SendIntentException sendEx) {
                            Log.w("locationSettingsFailure", "Failed to notify user", sendEx);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.e("locationSettingsFailure", "Location services with requested location settings are not available. Can not be resolved by user", e);
                        break;
                }
            }
        });
    }


    /**
     * Does nothing while the request is still pending or has failed, because updatesRequestTask is
     * left in place in those cases.
     */
    public void stopLocationUpdates() {
        if (areLocationUpdatesActive()) {
            if (Debug.LOCATION) {
                Log.i("stopLocationUpdates", "Canceling regular location updates");
            }
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            updatesRequestTask = null;
        }
    }

}
