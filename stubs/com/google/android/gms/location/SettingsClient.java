// Stand-in for Google Play services location (SettingsClient), on android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Succeeds while the GPS or network provider is on. Otherwise the user can turn one on in the
     * system's location settings, unless the device has neither.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        List<String> providers = FusedLocationProviderClient.providers(locationManager);
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider))
                return Tasks.forResult(new LocationSettingsResponse());
        }
        if (providers.isEmpty()) {
            return Tasks.forException(new ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                    "No GPS or network location provider"));
        }
        return Tasks.forException(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                "Location is off", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
