/*
 * Maps an angle in degrees to one of four 90-degree sectors centred on each orientation's angle.
 * For example, 300 gives REVERSED_LANDSCAPE and 320 gives PORTRAIT, while negative values or
 * values of 360 and above give UNKNOWN.
 */
package com.raldevex.atarspacekit.model

enum class DeviceOrientation(val angle: Int) {
    UNKNOWN(360),
    PORTRAIT(0),
    REVERSED_PORTRAIT(180),
    LANDSCAPE(90),
    REVERSED_LANDSCAPE(270);

    companion object {
        fun fromOrientationDegrees(orientationDeg: Int) = when {
            orientationDeg in 0..44 || orientationDeg in 315..359 -> PORTRAIT
            orientationDeg in 45..134 -> LANDSCAPE
            orientationDeg in 135..224 -> REVERSED_PORTRAIT
            orientationDeg in 225..314 -> REVERSED_LANDSCAPE
            else -> UNKNOWN
        }
    }
}
