package com.raldevex.atarspacekit.model.orbit

import com.raldevex.atarspacekit.util.Transforms

class OrbitalPosition(val orbitalDegrees: Double, val hemisphereType: HemisphereType) {
	/**
	 * Computed once; to change the position, replace the whole object.
	 */
	val positionValue: Double = Transforms.orbitalDegreesAndHemisphereTypeToOrbitalPosition(orbitalDegrees, hemisphereType)
}
