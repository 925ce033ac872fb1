package com.raldevex.atarspacekit.util

import com.raldevex.atarspacekit.model.DevicePositionInfo
import com.raldevex.atarspacekit.model.EquatorialPath
import com.raldevex.atarspacekit.model.MarkerVisibilityState
import com.raldevex.atarspacekit.model.satellite.TargetInfo
import com.raldevex.atarspacekit.view.ATAREquatorialPathView
import com.raldevex.atarspacekit.view.ATARMarkerView
import com.raldevex.atarspacekit.view.ATARTrailView
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min

/**
 * Converts sky positions of targets and equatorial paths into screen pixels and writes them into
 * the given views in place. Nothing is returned.
 */
object ATARViewsUtil {

    /**
     * Projection-matrix variant. Does nothing at all when device location or direction is unknown.
     * A target is laid out only if it also has a marker in targetMarkers. Its trail is laid out
     * only if trails are enabled for it and a trail view exists.
     */
    @JvmStatic
    fun layoutScene(
        devicePositionInfo: DevicePositionInfo,
        projectionMatrix: FloatArray,
        targets: Collection<TargetInfo>,
        targetMarkers: Map<TargetInfo, ATARMarkerView>,
        satelliteTrails: Map<TargetInfo, ATARTrailView>,
        equatorialPaths: Map<EquatorialPath, ATAREquatorialPathView>,
        canvasWidth: Int,
        canvasHeight: Int
    ) {
        val deviceLocation = devicePositionInfo.deviceLocation ?: return
        val deviceDirection = devicePositionInfo.deviceDirection ?: return
        // Matrix.rotateM takes degrees, so the declination is applied as a degree rotation about
        // the z axis on top of the device rotation.
        val magneticDeclinationRotationMatrix =
            deviceDirection.rotationMatrix.rotate(
                devicePositionInfo.localMagneticDeclination.toFloat(), z = 1f
            )
        // Order matters. With Android's column vectors the rotation acts first and the projection
        // second; swapping the operands gives a different matrix.
        val totalMatrix = projectionMatrix * (magneticDeclinationRotationMatrix)

        targets.forEach { target ->
            targetMarkers[target]?.let { marker ->
                val skyPosition = target.calculateSkyPosition(deviceLocation)
                marker.screenPoint =
                    horizontalToScreenCoords(
                        skyPosition,
                        totalMatrix,
                        canvasWidth,
                        canvasHeight
                    )
                // The marker is turned against the device roll, e.g. roll 30 gives -30.
                marker.atarRotation = -deviceDirection.roll

                if (target.isTrailEnabled) {
                    satelliteTrails[target]?.let { trail ->
                        val historySample = HorizontalCoordinatesSamplingManager.getHistorySample(target)
                        // Points are stored interleaved as x0, y0, x1, y1. An empty history leaves
                        // the trail with an empty array.
                        val coords = FloatArray(historySample.size * 2) // 1 item in list equals 2 items in coords
                        var index = 0
                        for (historySky in historySample) {
                            // Keeps index + 1 inside the array.
                            if (index >= coords.size) break
                            val screenPos = horizontalToScreenCoords(
                                historySky,
                                totalMatrix,
                                canvasWidth,
                                canvasHeight
                            )
                            coords[index] = screenPos.x
                            coords[index + 1] = screenPos.y
                            index += 2
                        }
                        trail.setScreenPoints(coords)
                    }
                }
            }
        }

        equatorialPaths.forEach {
            val equatorialPath = it.key
            val equatorialPathView = it.value
            val coords = FloatArray(equatorialPath.coordinates.size * 2) // 1 item in list equals 2 items in coords
            var index = 0
            // Keys are point indices, not float indices: a name on the third coordinate is stored
            // under 2. Blank names get no entry.
            val pointNames = hashMapOf<Int, String>()
            for (horizCoordinates in equatorialPath.coordinates) {
                if (index >= coords.size) break
                if (horizCoordinates.name.isNotBlank()) {
                    pointNames[index / 2] = horizCoordinates.name
                }
                val screenPos = horizontalToScreenCoords(
                    horizCoordinates,
                    totalMatrix,
                    canvasWidth,
                    canvasHeight
                )
                coords[index] = screenPos.x
                coords[index + 1] = screenPos.y
                index += 2
            }
            equatorialPathView.screenPoints = coords
            equatorialPathView.pointNames = pointNames
            // Only this variant sets the path rotation; the degree-range variant leaves it as it
            // was.
            it.value.atarRotation = -deviceDirection.roll
        }
    }

    /**
     * Degree-range variant. Instead of one combined matrix, each point is mapped from the
     * horizontal and vertical degree extents, the device direction and the declination. It uses
     * the same early return and the same target filtering as the matrix variant.
     */
    @JvmStatic
    fun layoutScene(
        devicePositionInfo: DevicePositionInfo,
        degreeRangeX: Double,
        degreeRangeY: Double,
        targets: Collection<TargetInfo>,
        targetMarkers: Map<TargetInfo, ATARMarkerView>,
        satelliteTrails: Map<TargetInfo, ATARTrailView>,
        equatorialPaths: Map<EquatorialPath, ATAREquatorialPathView>,
        canvasWidth: Int,
        canvasHeight: Int
    ) {
        val deviceLocation = devicePositionInfo.deviceLocation ?: return
        val deviceDirection = devicePositionInfo.deviceDirection ?: return

        targets.forEach { target ->
            targetMarkers[target]?.let { marker ->
                val skyPosition = target.calculateSkyPosition(deviceLocation)
                marker.screenPoint =
                    horizontalToScreenCoords(
                        skyPosition,
                        degreeRangeX,
                        degreeRangeY,
                        deviceDirection,
                        devicePositionInfo.localMagneticDeclination,
                        canvasWidth,
                        canvasHeight
                    )

                marker.atarRotation = -deviceDirection.roll

                if (target.isTrailEnabled) {
                    satelliteTrails[target]?.let { trail ->
                        val historySample = HorizontalCoordinatesSamplingManager.getHistorySample(target)
                        val coords =
                            FloatArray(historySample.size * 2) // 1 item in list equals 2 items in coords
                        var index = 0
                        for (horizCoordinates in historySample) {
                            if (index >= coords.size) break
                            val screenPos = horizontalToScreenCoords(
                                horizCoordinates,
                                degreeRangeX,
                                degreeRangeY,
                                deviceDirection,
                                devicePositionInfo.localMagneticDeclination,
                                canvasWidth,
                                canvasHeight
                            )
                            coords[index] = screenPos.x
                            coords[index + 1] = screenPos.y
                            index += 2
                        }
                        trail.setScreenPoints(coords)
                    }
                }
            }
        }

        equatorialPaths.forEach {
            val equatorialPath = it.key
            val equatorialPathView = it.value
            val coords = FloatArray(equatorialPath.coordinates.size * 2) // 1 item in list equals 2 items in coords
            var index = 0
            val pointNames = hashMapOf<Int, String>()
            for (horizCoordinates in equatorialPath.coordinates) {
                if (index >= coords.size) break
                if (horizCoordinates.name.isNotBlank()) {
                    pointNames[index / 2] = horizCoordinates.name
                }
                val screenPos = horizontalToScreenCoords(
                    horizCoordinates,
                    degreeRangeX,
                    degreeRangeY,
                    deviceDirection,
                    devicePositionInfo.localMagneticDeclination,
                    canvasWidth,
                    canvasHeight
                )
                coords[index] = screenPos.x
                coords[index + 1] = screenPos.y
                index += 2
            }
            equatorialPathView.screenPoints = coords
            equatorialPathView.pointNames = pointNames
        }
    }

    /**
     *
     * Sets marker's [toleranceFrameWidth] and [toleranceFrameHeight] values.
     * Updates the marker views found in [targetMarkers]
     */
    @JvmStatic
    fun calculateMarkersToleranceFrameSize(
        devicePositionInfo: DevicePositionInfo,
        widthTolerance: Double,
        heightTolerance: Double,
        degRangeX: Double,
        degRangeY: Double,
        targetMarkers: Map<TargetInfo, ATARMarkerView>,
        targets: Collection<TargetInfo>,
        canvasWidth: Int,
        canvasHeight: Int
    ) {
        // Without a device direction no marker is touched. Both sizes are truncated to whole
        // pixels by toInt.
        val deviceDirection = devicePositionInfo.deviceDirection ?: return

        targets.forEach { target ->
            targetMarkers[target]?.let { markerView ->
                markerView.apply {
                    toleranceFrameWidth = calculateToleranceFrameDimension(
                        widthTolerance,
                        degRangeY,
                        degRangeX,
                        canvasWidth.toDouble(),
                        canvasHeight.toDouble(),
                        deviceDirection.roll
                    ).toInt()
                    toleranceFrameHeight = calculateToleranceFrameDimension(
                        heightTolerance,
                        degRangeX,
                        degRangeY,
                        canvasHeight.toDouble(),
                        canvasWidth.toDouble(),
                        deviceDirection.roll
                    ).toInt()
                }
            }
        }
    }

    /**
     * Calculates and returns width or height of the marker's tolerance frame.
     * Takes into account current device roll so dimension
     * is interpolated between the sizes based on canvasSizeHorizontal and canvasSizeVertical.
     *
     * @return frame dimension, or 0 if the tolerance exceeds one of the degree ranges
     */
    @JvmStatic
    fun calculateToleranceFrameDimension(
        tolerance: Double,
        degreeRangeHorizontal: Double,
        degreeRangeVertical: Double,
        canvasSizeHorizontal: Double,
        canvasSizeVertical: Double,
        deviceRoll: Float
    ): Double {
        // A tolerance equal to a range is still allowed. A tolerance larger than either range
        // gives 0, so the frame vanishes.
        return if (degreeRangeHorizontal - tolerance < 0.0
            || degreeRangeVertical - tolerance < 0.0
        ) {
            0.0
        } else {
            val assumedMaxRoll = 90.0
            val actualRoll = abs(deviceRoll)
            // Roll is folded into 0..90 and scaled to 0..1. Roll 0 or 180 picks the horizontal
            // size, 90 picks the vertical one, and 120 gives 60/90 = 0.67. Each size is pixels per
            // degree times tolerance, e.g. 1080 px over 60 degrees with tolerance 5 gives 90 px.
            cosInterpolate(
                (canvasSizeHorizontal * tolerance) / degreeRangeHorizontal,
                (canvasSizeVertical * tolerance) / degreeRangeVertical,
                (min(actualRoll, 180 - actualRoll) / assumedMaxRoll)
            )
        }
    }

    /**
     * Interpolation function expecting `at` parameter in range <0,1>
     *
     * @param y1 left
     * @param y2 right
     * @param at value between 0 and 1
     * @return interpolated value between y1 and y2 with <0,1> curve
     */
    @JvmStatic
    fun cosInterpolate(y1:Double, y2:Double, at:Double): Double {
        // Cosine easing of the fraction: at 0, 0.5 and 1 it returns 0, 0.5 and 1, and at 0.25
        // about 0.146. Its slope is flat at both ends, so sizes change slowly near roll 0 and 90.
        val at2 = (1 - cos(at * Math.PI)) / 2;
        return y1 * (1 - at2) + y2 * at2;
    }

    /**
     * Helper function for calculating marker visibility state.
     *
     * @param scrPoint - screen point in pixels where the marker is positioned
     * @param canvasWidth - screen width in pixels
     * @param canvasHeight - screen height in pixels
     * @param toleranceFrameWidth - tolerance frame width in pixels
     * @param toleranceFrameHeight - tolerance frame height in pixels
     * @param deviceRoll - device roll in degrees
     * @return [MarkerVisibilityState]
     */
    @JvmStatic
    fun determineMarkerVisibilityState(
        scrPoint: FloatArray,
        canvasWidth: Int,
        canvasHeight: Int,
        toleranceFrameWidth: Double,
        toleranceFrameHeight: Double,
        deviceRoll: Float
    ): MarkerVisibilityState {

        //roll angle in radians
        val rollInRad = Math.toRadians(deviceRoll.toDouble())

        //screen point of marker
        val scrPointX = scrPoint.x.toInt()
        // toInt truncates toward zero, so x = -0.7 becomes 0 and counts as on the left edge.
        val scrPointY = scrPoint.y.toInt()

        //tolerance frame is centered at the screen point of the marker
        val toleranceFrameWidthHalf: Double = toleranceFrameWidth / 2.0
        val toleranceFrameHeightHalf: Double = toleranceFrameHeight / 2.0

        // Corners relative to the frame center, before rotation.
        val unrotatedFrameBoundsCoordinates = arrayOf(
            doubleArrayOf(-toleranceFrameWidthHalf, -toleranceFrameHeightHalf),
            doubleArrayOf(-toleranceFrameWidthHalf, toleranceFrameHeightHalf),
            doubleArrayOf(toleranceFrameWidthHalf, -toleranceFrameHeightHalf),
            doubleArrayOf(toleranceFrameWidthHalf, toleranceFrameHeightHalf)
        )

        //corners are rotated around the frame center by the opposite of the device roll
        val rotatedCornersAbsCoordinates =
            unrotatedFrameBoundsCoordinates * rot2d(-rollInRad)

        var cornersInFrame = 0

        //scrPointX + rotatedCornersAbsCoordinates[][0] - here x position of one rotated frame corner is calculated
        //scrPointY + rotatedCornersAbsCoordinates[][1] - here y position of one rotated frame corner is calculated
        rotatedCornersAbsCoordinates.forEach {
            val x = scrPointX + it.x
            val y = scrPointY + it.y
            // Bounds are inclusive: a corner exactly on an edge counts as on the canvas.
            if (x >= 0f && x <= canvasWidth && y >= 0f && y <= canvasHeight) cornersInFrame++
        }

        // 0 corners on the canvas means gone, 1 to 3 means partially visible, and all 4 means
        // fully visible.
        return if (cornersInFrame == 0) { //no corner of the tolerance frame is on the canvas
            //does not account for roll
            //distance value from each side of the screen
            val distFromLeft = if (scrPointX < 0) abs(scrPointX) else 0
            val distFromRight = if (scrPointX > canvasWidth) abs(scrPointX - canvasWidth) else 0
            val distFromBottom = if (scrPointY < 0) abs(scrPointY) else 0
            val distFromTop = if (scrPointY > canvasHeight) abs(scrPointY - canvasHeight) else 0

            // The center lies within the screen height, so only the sign of x decides left or
            // right.
            if (MathUtils.inRange(scrPointY, 0, canvasHeight)) {  //vertical axis of the marker is inside one of the vertical screen sides
                if (scrPointX < 0) MarkerVisibilityState.GONE_LEFT else MarkerVisibilityState.GONE_RIGHT
            } else if (MathUtils.inRange(scrPointX, 0, canvasWidth)) {  //horizontal axis of the marker is inside screen horizontal borders
                if (scrPointY < 0) MarkerVisibilityState.GONE_UP else MarkerVisibilityState.GONE_DOWN
            } else { //marker is outside of the screen, so at least one corner is positioned outside of both vertical or horizontal borders of the screen
                // Diagonal case: the side with the smaller distance wins, and a tie goes to left
                // or right. E.g. x = -50, y = -30 gives 50 > 30, so GONE_UP.
                if (scrPointX < 0) { //so marker is positioned diagonally
                    if (scrPointY < 0) {
                        if (distFromLeft <= distFromBottom) MarkerVisibilityState.GONE_LEFT else MarkerVisibilityState.GONE_UP
                    } else {
                        if (distFromLeft <= distFromTop) MarkerVisibilityState.GONE_LEFT else MarkerVisibilityState.GONE_DOWN
                    }
                } else { //marker is positioned diagonally
                    if (scrPointY < 0) {
                        if (distFromRight <= distFromBottom) MarkerVisibilityState.GONE_RIGHT else MarkerVisibilityState.GONE_UP
                    } else {
                        if (distFromRight <= distFromTop) MarkerVisibilityState.GONE_RIGHT else MarkerVisibilityState.GONE_DOWN
                    }
                }
            }
        } else if (cornersInFrame <= 3) MarkerVisibilityState.PARTIALLY_VISIBLE else MarkerVisibilityState.FULLY_VISIBLE
    }
}
