package com.raldevex.atarspacekit.data;

public abstract class ATARDataSourceInterface$$CC {
	/**
	 * Both values are fixed, and the argument is ignored.
	 */
	public static float getAzimuthTolerance(ATARDataSourceInterface _this) {
		return 30.0f;
	}

	public static float getElevationTolerance(ATARDataSourceInterface _this) {
		return 3.0f;
	}
}
