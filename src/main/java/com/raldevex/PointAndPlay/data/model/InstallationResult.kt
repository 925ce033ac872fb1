/*
 * Realm-persisted record of one installation's outcome, holding antenna, satellite, carrier and
 * terminal position data plus forward and return signal certification measurements.
 */
package com.raldevex.PointAndPlay.data.model

import io.realm.RealmObject

/**
 * endTime defaults to 0, and every other field is nullable and starts null, so an unrecorded
 * measurement stays distinct from a zero.
 */
open class InstallationResult(
    val endTime: Long = 0
) : RealmObject() {

    var oduTypeId: Int? = null
    var oduTypeDescription: String? = null
    var beamId: Int? = null
    var satelliteOrbitalDegrees: Double? = null
    var satelliteHemisphere: String? = null
    var carrierFrequency: Long? = null
    var carrierPolarization: String? = null
    var terminalLatitude: Double? = null
    var terminalLongitude: Double? = null
    var maximumFwEsn0: Double? = null
    var certificationMeasuredFwEsn0: Double? = null
    var certificationTargetFwEsn0: Double? = null
    var certificationMeasuredRtnCn0: Double? = null
    var certificationTargetRtnCn0: Double? = null
    var certificationStatus: String? = null

}
