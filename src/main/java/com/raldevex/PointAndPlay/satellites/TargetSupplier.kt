/*
 * Supplies the pointing target: a geostationary satellite at 0.0 orbital degrees in the western
 * hemisphere, built anew on each call.
 */
package com.raldevex.PointAndPlay.satellites

import com.raldevex.atarspacekit.model.orbit.HemisphereType
import com.raldevex.atarspacekit.model.satellite.GEOSatelliteInfo
import com.raldevex.atarspacekit.model.satellite.TargetInfo

object TargetSupplier {

	fun newtecSatelliteInfo(): TargetInfo {
		return GEOSatelliteInfo(orbitalDegrees = 0.0, hemisphereType = HemisphereType.WEST)
	}

}
