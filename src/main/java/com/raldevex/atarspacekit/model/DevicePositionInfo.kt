package com.raldevex.atarspacekit.model

interface DevicePositionInfo {
    /**
     * Direction and location may be null, so callers must handle their absence.
     */
    fun getDeviceDirection() : DeviceDirection?
    fun getDeviceLocation(): AtarLocation?
    fun getLocalMagneticDeclination(): Double
}
