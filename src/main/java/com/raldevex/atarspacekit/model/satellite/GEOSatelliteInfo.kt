/*
 * Models a geostationary target whose sky position depends only on the observer, not the time.
 * Every change of degrees or hemisphere goes through the orbitalPosition setter, which rebuilds
 * the identifier text. A GeoSatPosRecalculationOptimizer installed at construction lets TargetInfo
 * reuse the last position until the orbital position object or the observer location changes.
 */
package com.raldevex.atarspacekit.model.satellite

import com.raldevex.atarspacekit.model.AtarLocation
import com.raldevex.atarspacekit.model.orbit.HemisphereType
import com.raldevex.atarspacekit.model.orbit.HorizontalCoordinates
import com.raldevex.atarspacekit.model.orbit.OrbitalPosition
import com.raldevex.atarspacekit.util.orbitalPositionToHorizontalCoords
import java.util.Locale

class GEOSatelliteInfo(orbitalPosition: OrbitalPosition) : TargetInfo() {

	var orbitalPosition: OrbitalPosition = orbitalPosition
		set(orbitalPosition) {
			field = orbitalPosition
			updateInfo()
		}

    val orbitalPositionValue: Double
        get() = orbitalPosition.positionValue

    var orbitalDegrees: Double
        get() = orbitalPosition.orbitalDegrees
        set(orbitalDegrees) {
            // OrbitalPosition's fields are read-only, so changing one part builds a new instance,
            // and that new identity also invalidates the optimizer's cache.
            orbitalPosition = OrbitalPosition(orbitalDegrees, hemisphereType)
        }

    var hemisphereType: HemisphereType
        get() = orbitalPosition.hemisphereType
        set(hemisphereType) {
            orbitalPosition = OrbitalPosition(orbitalDegrees, hemisphereType)
        }

	constructor(orbitalDegrees: Double, hemisphereType: HemisphereType) : this(OrbitalPosition(orbitalDegrees, hemisphereType))

	init {
	    // The initial property assignment bypasses the custom setter, so the identifier is built
	    // here explicitly.
	    this.updateInfo()
		setRecalculationOptimizer(GeoSatPosRecalculationOptimizer())
    }

    fun setOrbitalPosition(orbitalDegrees: Double, hemisphereType: HemisphereType) {
        this.orbitalPosition = OrbitalPosition(orbitalDegrees, hemisphereType)
    }

    private fun updateInfo() {
        identifier = createOrbitalPositionText(orbitalDegrees, hemisphereType)
    }

    private fun createOrbitalPositionText(satelliteOrbitalDegrees: Double, satelliteHemisphere: HemisphereType): String {
        // Locale.ENGLISH keeps a dot as separator; for example 19.2 with EAST gives "19.2 E",
        // while UNDEFINED adds no suffix.
        return StringBuilder()
                .append(String.format(Locale.ENGLISH, "%.1f", satelliteOrbitalDegrees))
                .append(
                        when (satelliteHemisphere) {
                            HemisphereType.WEST -> " W"
                            HemisphereType.EAST -> " E"
                            else -> ""

                        }
                ).toString()
    }

    public override fun calculateSkyPositionImpl(deviceLocation: AtarLocation, timeMillis: Long): HorizontalCoordinates {
        // The timeMillis parameter is ignored because GEO satellite location is fixed
        return orbitalPositionToHorizontalCoords(orbitalPosition.positionValue, deviceLocation)
    }

    /**
     * Reports whether the cached position is still usable and, when it is not, stores the current
     * orbital position and observer location as the new reference.
     */
    private inner class GeoSatPosRecalculationOptimizer : (AtarLocation, Long) -> Boolean {
		private var storedOrbitalPosition: OrbitalPosition? = null
		private var storedLon = 0.0
		private var storedLat = 0.0
		private var storedAlt = 0.0
		private val delta = 0.001
		override fun invoke(deviceLocation: AtarLocation, timeMillis: Long): Boolean {
			// Reuse requires the same OrbitalPosition instance and each coordinate within 0.001; a
			// latitude move from 10.0 to 10.0005 reuses, to 10.002 recomputes. The first call
			// always recomputes because nothing is stored.
			val isStored = !(storedOrbitalPosition !== orbitalPosition || Math.abs(storedLon - deviceLocation.longitude) > delta
					|| Math.abs(storedLat - deviceLocation.latitude) > delta || Math.abs(storedAlt - deviceLocation.altitude) > delta)
			if (!isStored) {
				storedOrbitalPosition = orbitalPosition
				storedLon = deviceLocation.longitude
				storedLat = deviceLocation.latitude
				storedAlt = deviceLocation.altitude
			}
			return isStored
		}
	}
}
