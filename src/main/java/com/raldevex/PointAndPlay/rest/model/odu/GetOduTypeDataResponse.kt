/*
 * Gson-mapped reply with ODU type data: elevation offset, feed readings, linear polarization
 * indication and reflector type. Gson sets the fields by reflection, so the private setters leave
 * callers read-only access. Numbers stay 0.0 and strings stay null when the JSON lacks them.
 */
package com.raldevex.PointAndPlay.rest.model.odu

import com.raldevex.PointAndPlay.rest.model.ModemResponse
import com.google.gson.annotations.SerializedName

class GetOduTypeDataResponse : ModemResponse<GetOduTypeDataResponse.ResponseData>() {

    class ResponseData {
        @SerializedName("ElevationOffset")
        var elevationOffset = 0.0
            private set

        @SerializedName("FeedReadingWhenRxHor")
        var feedReadingWhenRxHor = 0.0
            private set

        @SerializedName("LinearPolarizationIndication")
        var linearPolarizationIndication = 0.0
            private set

        @SerializedName("PositiveFeedReading")
        var positiveFeedReading: String? = null
            private set

        @SerializedName("ReflectorType")
        var reflectorType: String? = null
            private set
    }
}
