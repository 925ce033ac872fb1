/*
 * Gson-mapped ODU status: whether an ODU was detected and its receive and transmit polarization.
 * The private nullable fields take the parsed values, and the public getters turn a missing
 * polarization into Unknown rather than null.
 */
package com.raldevex.PointAndPlay.rest.model.odu

import com.google.gson.annotations.SerializedName

class ODUInformation {

    @SerializedName("Detected")
    var detected: Boolean = false
        private set

    @SerializedName("RxPolarization")
    private var _rxPolarization: ILNBPolarizationType? = null
    val rxPolarization: ILNBPolarizationType
        get() = _rxPolarization ?: ILNBPolarizationType.Unknown

    @SerializedName("TxPolarization")
    private var _txPolarization: ILNBPolarizationType? = null
    val txPolarization: ILNBPolarizationType
        get() = _txPolarization ?: ILNBPolarizationType.Unknown

    /**
     * Gson matches JSON strings to these constant names; a value matching none is left null and
     * read back as Unknown.
     */
    enum class ILNBPolarizationType {
        Linear, Horizontal, LHCP, RHCP, Unknown
    }

    class Alarms
}
