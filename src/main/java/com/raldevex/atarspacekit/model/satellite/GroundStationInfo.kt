/*
 * Locates a fixed ground site relative to the observer by passing both geodetic locations to
 * geodeticToHorizontal; time plays no part.
 */
package com.raldevex.atarspacekit.model.satellite

import com.raldevex.atarspacekit.model.AtarLocation
import com.raldevex.atarspacekit.model.orbit.HorizontalCoordinates
import com.raldevex.atarspacekit.util.geodeticToHorizontal

class GroundStationInfo: TargetInfo() {
	/**
	 * Reading it before assignment throws UninitializedPropertyAccessException.
	 */
	private lateinit var location: AtarLocation
	override fun calculateSkyPositionImpl(deviceLocation: AtarLocation, timeMillis: Long): HorizontalCoordinates {
		return geodeticToHorizontal(location, deviceLocation)
	}

	/**
	 * Same test as the GEO optimizer without the orbital-position check; with delta 0.0 any
	 * coordinate difference counts as a change.
	 */
	private inner class RecalculationOptimizer : (AtarLocation, Long) -> Boolean {
		private var storedLon = 0.0
		private var storedLat = 0.0
		private var storedAlt = 0.0
		private var delta = 0.0
		override fun invoke(deviceLocation: AtarLocation, timeMillis: Long): Boolean {
			val isStored = !(Math.abs(storedLon - deviceLocation.longitude) > delta
					|| Math.abs(storedLat - deviceLocation.latitude) > delta || Math.abs(storedAlt - deviceLocation.altitude) > delta)
			if (!isStored) {
				storedLon = deviceLocation.longitude
				storedLat = deviceLocation.latitude
				storedAlt = deviceLocation.altitude
			}
			return isStored
		}
	}
}
