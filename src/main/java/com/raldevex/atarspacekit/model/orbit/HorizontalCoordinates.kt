/*
 * Stores a target position as a south-east-zenith Cartesian vector and derives elevation, azimuth
 * and an east-north-zenith float vector from it once, at construction. The secondary constructor
 * builds that vector from angles and distance.
 */
package com.raldevex.atarspacekit.model.orbit

import com.raldevex.atarspacekit.util.ATARUtil
import com.raldevex.atarspacekit.util.MathUtils
import com.raldevex.atarspacekit.util.concat
import com.raldevex.atarspacekit.util.horizontalSphericalToCartesianSEZ
import com.raldevex.atarspacekit.util.x
import com.raldevex.atarspacekit.util.y
import com.raldevex.atarspacekit.util.z
import com.raldevex.atarspacekit.util.rotZ
import com.raldevex.atarspacekit.util.times

class HorizontalCoordinates @JvmOverloads constructor(private val cartesianSEZ: DoubleArray, val name: String ="") {
    @JvmOverloads constructor(elevationRad: Double, azimuthRad: Double, distanceFromObserverInMeters: Double, name: String="")
        : this(horizontalSphericalToCartesianSEZ(azimuthRad, elevationRad, distanceFromObserverInMeters), name)

    val elevationRad: Double  = Math.asin(cartesianSEZ.z / MathUtils.norm(cartesianSEZ))

    /*
     * atan2 descriptor: atan2(y,x)
     */
    val azimuthRad: Double = MathUtils.normalizeTo2PI(Math.atan2(cartesianSEZ.y, -cartesianSEZ.x))
    val elevation: Double
        get() = Math.toDegrees(elevationRad)



    private val cartesianENZ: DoubleArray = cartesianSEZ * rotZ(Math.PI / 2)
    /**
     * Appends 1.0f as a fourth, homogeneous component.
     */
    val homogeneousENZ: FloatArray = ATARUtil.floatArrayFromDoubleArray(cartesianENZ).concat(1.0f)

}
