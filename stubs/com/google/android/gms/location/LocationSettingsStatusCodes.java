// Stand-in for Google Play services location (LocationSettingsStatusCodes).
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    /** The user can change the settings (here: turn a location provider on). */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The settings cannot be met on this device (here: it has no GPS or network provider). */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
