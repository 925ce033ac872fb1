// Stand-in for Google Play services location (LocationSettingsResponse): a settings check that passed.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
