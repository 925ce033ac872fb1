/*
 * Read-only device direction, location and magnetic declination; direction and location may be
 * null.
 */
package com.raldevex.atarspacekit.model

interface DevicePositionInfo {
    val deviceDirection: DeviceDirection?
    val deviceLocation: AtarLocation?
    val localMagneticDeclination: Double
}
