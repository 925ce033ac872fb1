/*
 * Gson-mapped reply listing ODU types, read through a getter that never returns null.
 */
package com.raldevex.PointAndPlay.rest.model.odu

import com.raldevex.PointAndPlay.model.OduType
import com.raldevex.PointAndPlay.rest.model.ModemResponse
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class GetOduTypesResponse : ModemResponse<GetOduTypesResponse.ResponseData>() {

    class ResponseData {
        @SerializedName("ODUTypes")
        private var _oduTypes: ArrayList<OduType>? = null //can be null in response

        /**
         * When _oduTypes is null, each read builds a new empty list, so items added to that list
         * are lost.
         */
        val oduTypes: ArrayList<OduType> //but not private field
            get() = _oduTypes ?: ArrayList()
    }
}
