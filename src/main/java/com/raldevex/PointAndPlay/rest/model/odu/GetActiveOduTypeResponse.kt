/*
 * Gson-mapped reply holding the active ODU type id; oduTypeId stays 0 when the JSON lacks
 * ODUTypeId.
 */
package com.raldevex.PointAndPlay.rest.model.odu

import com.raldevex.PointAndPlay.rest.model.ModemResponse
import com.google.gson.annotations.SerializedName

class GetActiveOduTypeResponse : ModemResponse<GetActiveOduTypeResponse.ResponseData>() {

    class ResponseData {
        @SerializedName("ODUTypeId")
        var oduTypeId: Int = 0
            private set
    }
}
