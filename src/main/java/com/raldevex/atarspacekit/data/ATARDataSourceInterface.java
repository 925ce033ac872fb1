/*
 * Adds the currently targeted object to device position data, with fixed default tolerances that
 * implementations can override.
 */
package com.raldevex.atarspacekit.data;

import android.support.annotation.Nullable;

import com.raldevex.atarspacekit.model.DevicePositionInfo;
import com.raldevex.atarspacekit.model.satellite.TargetInfo;

/**
 * Provides target and device position data
 */

public interface ATARDataSourceInterface extends DevicePositionInfo {
    /**
     * May be null, and getTargetedCoordinates then returns null.
     */
    @Nullable
    TargetInfo getTarget();

    /**
     * Both values are fixed.
     */
    default float getAzimuthTolerance() {
        return 30.0f;
    }

    default float getElevationTolerance() {
        return 3.0f;
    }
}
