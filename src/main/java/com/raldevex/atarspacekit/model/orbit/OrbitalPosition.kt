/*
 * Pairs an orbital angle with its hemisphere and derives positionValue from both once, at
 * construction.
 */
package com.raldevex.atarspacekit.model.orbit

import com.raldevex.atarspacekit.util.orbitalDegreesAndHemisphereTypeToOrbitalPosition

class OrbitalPosition(val orbitalDegrees: Double, val hemisphereType: HemisphereType) {
	val positionValue: Double = orbitalDegreesAndHemisphereTypeToOrbitalPosition(orbitalDegrees, hemisphereType)
}
