/*
 * Gson-mapped pointing state reply: the correct satellite, the Es/N0 value, the network name and
 * the receive lock flag, each with a default when the JSON lacks it.
 */
package com.raldevex.PointAndPlay.rest.model.pointing

import com.raldevex.PointAndPlay.rest.model.ModemResponse
import com.google.gson.annotations.SerializedName

class GetPointingStateResponse : ModemResponse<GetPointingStateResponse.ResponseData>() {

    class ResponseData {
        @SerializedName("CorrectSatellite")
        var correctSatellite: String? = null
            private set

        /**
         * The only field here with a public setter, so code outside the class can overwrite the
         * parsed value.
         */
        @SerializedName("EsN0")
        var esN0: Double = 0.0

        @SerializedName("NetworkName")
        var networkName: String? = null
            private set

        @SerializedName("RxLock")
        var rxLock: Boolean = false
            private set
    }
}
