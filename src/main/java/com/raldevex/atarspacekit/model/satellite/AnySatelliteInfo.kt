/*
 * Locates a target described by Keplerian elements by handing the elements, observer location and
 * time to orbitalElementsToHorizontalCoordinates; no optimizer is set, so each request recomputes.
 */
package com.raldevex.atarspacekit.model.satellite

import com.raldevex.atarspacekit.model.AtarLocation
import com.raldevex.atarspacekit.model.orbit.HorizontalCoordinates
import com.raldevex.atarspacekit.model.orbit.KeplerianOrbitalElements
import com.raldevex.atarspacekit.util.orbitalElementsToHorizontalCoordinates

class AnySatelliteInfo: TargetInfo() {
	/**
	 * Reading it before assignment throws UninitializedPropertyAccessException.
	 */
	private lateinit var keplerianOrbitalElements: KeplerianOrbitalElements

	public override fun calculateSkyPositionImpl(deviceLocation: AtarLocation, timeMillis: Long): HorizontalCoordinates {
		return orbitalElementsToHorizontalCoordinates(keplerianOrbitalElements, deviceLocation, timeMillis)
	}
}
