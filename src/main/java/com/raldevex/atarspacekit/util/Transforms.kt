/*
 * Converts satellite and ground positions into local horizontal coordinates and then into screen
 * pixels. One path starts from Keplerian elements: predictOrbit advances the mean anomaly to the
 * requested time, solves Kepler's equation and places the body in its orbital plane. It then
 * rotates that position into an Earth-centered frame, and eciToHorizontalPositionVector subtracts
 * the observer, placed with local sidereal time as its longitude, and turns the difference into
 * south-east-zenith axes. An Earth-fixed path does the same for geodetic targets, and a closed
 * form handles a geostationary slot given in degrees. Two horizontalToScreenCoords overloads map
 * the result to pixels, one by linear field-of-view scaling and one through a projection-camera
 * matrix.
 */
@file:JvmName("Transforms")

package com.raldevex.atarspacekit.util

import com.raldevex.atarspacekit.model.AtarLocation
import com.raldevex.atarspacekit.model.DeviceDirection
import com.raldevex.atarspacekit.model.orbit.HemisphereType
import com.raldevex.atarspacekit.model.orbit.HorizontalCoordinates
import com.raldevex.atarspacekit.model.orbit.KeplerianOrbitalElements
import com.raldevex.atarspacekit.util.MathUtils.normalizeAngle
import com.raldevex.atarspacekit.util.MathUtils.normalizeTo2PI

import java.util.Arrays
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * WEST negates the degrees, so 20 WEST gives -20; any other hemisphere keeps the sign.
 */
fun orbitalDegreesAndHemisphereTypeToOrbitalPosition(
    orbitalDegrees: Double,
    hemisphereType: HemisphereType
) = orbitalDegrees * if (hemisphereType == HemisphereType.WEST) -1 else 1

fun orbitalPositionToHorizontalCoords(
    orbitalPosition: Double,
    observerLocation: AtarLocation
): HorizontalCoordinates {

    // Elevation and azimuth come back in radians, and the distance is a fixed value.
    return HorizontalCoordinates(
        orbitalPositionToElevation(orbitalPosition, observerLocation),
        orbitalPositionToAzimuth(orbitalPosition, observerLocation),
        35780.0
    )
}

private fun orbitalPositionToAzimuth(
    orbitalPosition: Double,
    observerLocation: AtarLocation
): Double {
    // Observer longitude and orbitalPosition are both in degrees, while latitude is used in
    // radians.
    val tanArg = tan(Math.toRadians(observerLocation.longitude - orbitalPosition))
    // atan only returns angles in (-π/2, π/2), so adding π for northern observers picks the other
    // half-plane before the result is normalized.
    val addend = if (observerLocation.latRad < 0) 0.0 else PI
    return normalizeTo2PI(atan(tanArg / sin(observerLocation.latRad)) + addend)
}

private fun orbitalPositionToElevation(
    orbitalPosition: Double,
    observerLocation: AtarLocation
): Double {
    val longWiseOffsetRad = Math.toRadians(observerLocation.longitude - orbitalPosition)
    val workingVar = cos(observerLocation.latRad) * cos(longWiseOffsetRad)
    // geostationary orbit radius divided by Earth's radius
    val xi = 6.6107292772168424
    // workingVar is the cosine of the central angle between the observer and the sub-satellite
    // point, and sqrt(1 - workingVar²) is its sine; atan returns the elevation in (-π/2, π/2).
    return atan((workingVar * xi - 1) / (sqrt(1 - workingVar.squared()) * xi))
}

fun orbitalElementsToHorizontalCoordinates(
    koe: KeplerianOrbitalElements,
    observerLocation: AtarLocation,
    timeMillis: Long
) = HorizontalCoordinates(orbitalElementsToHorizontalPositionVector(koe, observerLocation, timeMillis))

fun orbitalElementsToHorizontalPositionVector(
    koe: KeplerianOrbitalElements,
    observerLocation: AtarLocation,
    timeMillis: Long
): DoubleArray {
    // Both steps use the same timeMillis, so the orbit position and the sidereal rotation refer to
    // the same instant.
    return eciToHorizontalPositionVector(
        orbitalElementsToEciPositionVector(koe, timeMillis),
        observerLocation,
        timeMillis
    )
}

fun horizontalSphericalToCartesianSEZ(
    azimuthRad: Double,
    elevationRad: Double,
    distanceFromObserverInMeters: Double
): DoubleArray {

    // Axes are south, east and zenith: azimuth 0 with elevation 0 gives (-d, 0, 0), pointing
    // opposite to south.
    return distanceFromObserverInMeters * rowVectorOf(
        cos(elevationRad) * -cos(azimuthRad),
        cos(elevationRad) * sin(azimuthRad),
        sin(elevationRad)
    )
}

/**
 * @param semiMajorAxis in meters
 *
 * @return value in radians per SI second
 */
fun calculateMeanMotion(semiMajorAxis: Double): Double =
    sqrt(3.9857605760000006E14 / (semiMajorAxis).pow(3))

private fun solveKeplersEquationIteratively(
    meanAnomaly: Double,
    eccentricity: Double,
    maxError: Double,
    failSafeMaxIterationsNum: Int
): Double {
    // Newton iteration on E - e·sin E - M = 0, starting from E = M.
    var E = meanAnomaly
    run loop@{
        (0..failSafeMaxIterationsNum).forEach { _ ->
            val error = E - eccentricity * sin(E) - meanAnomaly
            if (abs(error) >= maxError) {
                E -= error / (1 - eccentricity * cos(E))
            } else {
                return@loop
            }
        }
    }
    return E
}

private fun predictOrbit(koe: KeplerianOrbitalElements, currentTimeMillis: Long): OrbitParams {
    // Elapsed time is converted from milliseconds to seconds to match the mean motion's per-second
    // unit.
    val tSinceEpoch = (currentTimeMillis - koe.epochTimeMillis) / 1000.0
    val meanMotion = calculateMeanMotion(koe.semiMajorAxis)
    val meanAnomaly = normalizeAngle(
        koe.meanAnomalyAtEpoch + tSinceEpoch * meanMotion,
        0.0,
        2 * PI
    )

    val eccentricAnomaly = solveKeplersEquationIteratively(
        meanAnomaly,
        koe.eccentricity,
        1e-6,
        50
    )

    // The half-angle atan2 form keeps the true anomaly in the correct quadrant over the whole
    // orbit.
    val trueAnomaly = 2 * atan2(
        sqrt(1 + koe.eccentricity) * sin(eccentricAnomaly / 2),
        sqrt(1 - koe.eccentricity) * cos(eccentricAnomaly / 2)
    )

    val distFromEarthCenter = koe.semiMajorAxis * (1 - koe.eccentricity * cos(eccentricAnomaly))
    // With row vectors, v * (A * B * C) applies A first, then B, then C, so the argument of
    // periapsis is applied first and the ascending node last.
    val orbitalToEciVectorRotation = rotZ(-koe.argumentOfPeriapsis) *
            rotX(-koe.orbitalInclination) *
            rotZ(-koe.longitudeOfTheAscendingNode)
    return OrbitParams(
        eccentricAnomaly,
        trueAnomaly,
        distFromEarthCenter,
        orbitalToEciVectorRotation
    )
}

fun orbitalElementsToEciPositionVector(koe: KeplerianOrbitalElements, timeMillis: Long): DoubleArray {

    val orbit = predictOrbit(koe, timeMillis)
    // Evaluated left to right: the radius scales the in-plane unit vector (cos ν, sin ν, 0), which
    // is then rotated.
    return orbit.distanceFromEarthCenter *
            rowVectorOf(
                cos(orbit.trueAnomaly),
                sin(orbit.trueAnomaly),
                0.0
            ) *
            orbit.orbitalToEciVectorRotation
}

fun localMeanSiderealTimeRad(timeMillis: Long, observerLongitudeRad: Double): Double {

    val greenwichMeanSiderealTimeHours = greenwichMeanSiderealTime(timeMillis)

    // Sidereal hours times 15 give degrees; adding the observer longitude and wrapping into the 2π
    // range gives the local angle.
    return normalizeTo2PI(Math.toRadians(15 * greenwichMeanSiderealTimeHours) + observerLongitudeRad)
}

fun eciToHorizontalPositionVector(
    targetEciPos: DoubleArray,
    observerLocation: AtarLocation,
    timeMillis: Long
): DoubleArray {

    val localMeanSiderealTimeRad = localMeanSiderealTimeRad(timeMillis, observerLocation.longRad)

    val siderealAngleRad = localMeanSiderealTimeRad
    val latRad = observerLocation.latRad
    // The sidereal angle is passed as the longitude, so the observer is placed in the same
    // rotating frame as the target.
    val observerEciPos =
        geodeticToCartesian(latRad, localMeanSiderealTimeRad, observerLocation.altitude)

    // Rotating by the sidereal angle brings the observer into the x–z plane, and the tilt by π/2 -
    // latitude turns the local vertical onto z; north then lies on -x and east on +y, matching
    // horizontalSphericalToCartesianSEZ.
    return (targetEciPos - observerEciPos) * (rotZ(siderealAngleRad) * rotY(PI / 2 - latRad))
}

fun geodeticToHorizontal(
    targetLocation: AtarLocation,
    observerLocation: AtarLocation
): HorizontalCoordinates {
    val targetECEFPosition =
        geodeticToCartesian(
            targetLocation.latRad,
            targetLocation.longRad,
            targetLocation.altitude
        )

    return HorizontalCoordinates(
        ecefToHorizontalPositionVector(targetECEFPosition, observerLocation)
    )
}

fun ecefToHorizontalPositionVector(
    targetEcefPos: DoubleArray,
    observerLocation: AtarLocation
): DoubleArray {

    val observerECEFPosition =
        geodeticToCartesian(observerLocation.latRad, observerLocation.longRad, observerLocation.altitude)

    // Same rotation as the ECI case, but the geodetic longitude replaces the sidereal angle
    // because both points are Earth-fixed.
    return (targetEcefPos - observerECEFPosition) * (rotZ(observerLocation.longRad) *
            rotY(PI / 2 - observerLocation.latRad))
}

private fun geodeticToCartesian(latRad: Double, longRad: Double, altMeters: Double): DoubleArray {

    val latSine = sin(latRad)

    // radius of curvature in the prime vertical (WGS84 ellipsoid)
    val n = 6378137.0 / sqrt(1 - latSine.squared() * 0.0066943799901413165)

    // At latitude 0, latSine is 0, so n is the first constant alone and x = (n + alt)·cos(long);
    // the z term scales n by one minus the same constant used in the denominator.
    return rowVectorOf(
        cos(longRad) * ((n + altMeters) * cos(latRad)),
        ((n + altMeters) * cos(latRad)) * sin(longRad),
        ((n * (1 - 0.0066943799901413165)) + altMeters) * latSine
    )
}

fun horizontalToScreenCoords(
    targetHzCoords: HorizontalCoordinates,
    azimuthRange: Double,
    elevationRange: Double,
    deviceDirection: DeviceDirection,
    magneticDeclination: Double,
    canvasWidth: Int,
    canvasHeight: Int
): FloatArray {

    // Adding the declination to the magnetic heading gives a heading in degrees, wrapped to the
    // 0–360 range.
    val deviceMagnAzimuth = normalizeAngle(
        deviceDirection.magneticAzimuth + magneticDeclination,
        0.0,
        360.0
    )

    // the reported pitch has the opposite sign of the elevation
    val deviceReportedPitch = -1 * deviceDirection.pitch.toDouble()

    return floatArrayOf(
        azimuthToScreenX(
            Math.toDegrees(targetHzCoords.azimuthRad),
            deviceMagnAzimuth,
            azimuthRange,
            canvasWidth
        ).toFloat(),
        elevationToScreenY(
            Math.toDegrees(targetHzCoords.elevationRad),
            deviceReportedPitch,
            elevationRange,
            canvasHeight
        ).toFloat()
    )
}

private fun azimuthToScreenX(
    targetAzimuth: Double,
    deviceDirectionAzimuth: Double,
    azimuthRange: Double,
    canvasWidth: Int
): Int {

    // azimuth travels from 0 to 360, so the difference is adjusted by a full turn around 0/360

    val dl = deviceDirectionAzimuth - targetAzimuth
    // Example: device at 10°, target at 350° gives dl = -340, so -360 is added; with a 60° range,
    // leftAzimuth is -20 and x = (350 + 20 - 360) / 60 · width, one sixth of the width.
    val azimuthRangeAdjust = if (dl > 180) 360 else if (dl < -180) -360 else 0

    // left-most VISIBLE azimuth is device direction azimuth minus azimuthRange/2
    val leftAzimuth = deviceDirectionAzimuth - azimuthRange / 2

    return round(
        (targetAzimuth - leftAzimuth + azimuthRangeAdjust) /
                azimuthRange * canvasWidth
    ).toInt()
}

private fun elevationToScreenY(
    targetElevation: Double,
    deviceDirectionElevation: Double,
    elevationRange: Double,
    canvasHeight: Int
): Int {

    // lowest VISIBLE elevation is device direction elevation minus elevationRange/2
    val bottomElevation = deviceDirectionElevation - elevationRange / 2

    val degreesAboveBottomOfScreen = targetElevation - bottomElevation

    // Screen y grows downward: pitch elevation 20°, range 40° and target 10° give bottom 0°, and y
    // = h - 10/40·h = 0.75h.
    return round(canvasHeight - degreesAboveBottomOfScreen / elevationRange * canvasHeight).toInt()
}

fun horizontalToScreenCoords(
    hzCoords: HorizontalCoordinates,
    projCamTransform: FloatArray,
    canvasWidth: Int,
    canvasHeight: Int
): FloatArray {

    // The product is read as a four-component clip-space position; component 3 is the homogeneous
    // w.
    val clipSpacePos = projCamTransform * hzCoords.homogeneousENZ

    // perspective division; points with a negative z are pushed far outside the screen

    val ndcX = clipSpacePos[0] / clipSpacePos[3]
    val ndcY = clipSpacePos[1] / clipSpacePos[3]

    // NDC -1..1 maps to 0..width; y is flipped so NDC +1 lands at the top, row 0.
    val screenX = 0.5f * (ndcX + 1.0f) * canvasWidth
    val screenY = (1 - 0.5f * (ndcY + 1.0f)) * canvasHeight

    val coordsToReturn = floatArrayOf(screenX, screenY, clipSpacePos[2])

    return if (coordsToReturn[2] < 0) {
        // The far point is sent to the side opposite its projected screen sign, and only x and y
        // are returned in either branch.
        floatArrayOf(
            if (coordsToReturn[0] > 0f) -10000f else 10000f,
            if (coordsToReturn[1] > 0f) -10000f else 10000f
        )
    } else {
        floatArrayOf(coordsToReturn[0], coordsToReturn[1])
    }
}

/**
 * Returns a new array one longer with the element at the end: [1, 2].concat(3) gives [1, 2, 3].
 */
fun FloatArray.concat(element: Float): FloatArray = Arrays.copyOf(this, this.size + 1)
    .also { it[this.size] = element }

fun greenwichMeanSiderealTime(timeMillis: Long): Double {
    val j2000time = (timeMillis / 1000.0 - 946728000L) // seconds elapsed from 12:00 jan 1 2000
    val julianDaysPassed = j2000time / 86400 // 86400 seconds in a day
    // Kotlin's % keeps the dividend's sign, so instants before the reference time give negative
    // hours; localMeanSiderealTimeRad wraps its result afterward.
    return (julianDaysPassed * 24.06570982441908 + 18.697374558) % 24
}

private fun Double.squared(): Double = MathUtils.squared(this)
