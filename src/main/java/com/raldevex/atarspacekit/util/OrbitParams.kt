/*
 * Holds the results of one orbit prediction for the transform functions.
 */
package com.raldevex.atarspacekit.util

internal class OrbitParams(
    private val eccentricAnomaly: Double,
    val trueAnomaly: Double,
    val distanceFromEarthCenter: Double,
    val orbitalToEciVectorRotation: Array<DoubleArray>
)
