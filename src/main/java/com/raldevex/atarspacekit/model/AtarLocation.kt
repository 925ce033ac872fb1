/*
 * Geographic position in degrees, with latitude and longitude converted to radians once at
 * construction.
 */
package com.raldevex.atarspacekit.model

class AtarLocation(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double
) {
    val latRad: Double = Math.toRadians(latitude)
    val longRad: Double = Math.toRadians(longitude)
}
