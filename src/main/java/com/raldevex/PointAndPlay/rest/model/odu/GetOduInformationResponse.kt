/*
 * Gson-mapped reply wrapping an ODUInformation object; oduInformation stays null when the JSON has
 * no ODUInformation field, so readers must check for null.
 */
package com.raldevex.PointAndPlay.rest.model.odu

import com.raldevex.PointAndPlay.rest.model.ModemResponse
import com.google.gson.annotations.SerializedName

class GetOduInformationResponse : ModemResponse<GetOduInformationResponse.ResponseData>() {

    class ResponseData {
        @SerializedName("ODUInformation")
        var oduInformation: ODUInformation? = null
            private set
    }
}
