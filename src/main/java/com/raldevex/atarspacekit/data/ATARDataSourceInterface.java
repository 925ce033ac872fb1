package com.raldevex.atarspacekit.data;

import android.support.annotation.Nullable;

import com.raldevex.atarspacekit.model.DevicePositionInfo;
import com.raldevex.atarspacekit.model.satellite.TargetInfo;

/**
 * Provides target and device position data
 */

public interface ATARDataSourceInterface extends DevicePositionInfo {
    /**
     * Null when nothing is targeted. Callers must handle this.
     */
    @Nullable
    TargetInfo getTarget();
}
