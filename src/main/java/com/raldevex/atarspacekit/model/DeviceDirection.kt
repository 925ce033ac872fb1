/*
 * Holds device rotation data as float arrays. Azimuth, pitch and roll are recomputed on every read
 * from the first three radian entries of orientationVector and returned in degrees.
 */
package com.raldevex.atarspacekit.model

class DeviceDirection(
    private val orientationVector: FloatArray = FloatArray(4),
    private val remappedRotationMatrix: FloatArray = FloatArray(16),
    val rotationMatrix: FloatArray = FloatArray(16)
) {

    val magneticAzimuth: Float
        get() = toDegrees(orientationVector[0])


    val pitch: Float
        get() = toDegrees(orientationVector[1])

    val roll: Float
        get() = toDegrees(orientationVector[2])


    /**
     * Converts an angle from radians to degrees.
     */
    private fun toDegrees(p: Float) = Math.toDegrees(p.toDouble()).toFloat()
}
