/*
 * Wraps the modem's list of existing beam ids.
 */
package com.raldevex.PointAndPlay.rest.model.beam

import com.raldevex.PointAndPlay.rest.model.ModemResponse
import com.google.gson.annotations.SerializedName

/**
 * Holds the modem response data.
 */
class GetExistingBeamsResponse : ModemResponse<GetExistingBeamsResponse.ResponseData>() {
  class ResponseData {
    @SerializedName("Beams")
    private var _existingBeams: ArrayList<Int>? = null
    /**
     * Falls back to a new empty list when Beams was absent or null.
     */
    val existingBeams: ArrayList<Int>
      get() = _existingBeams ?: ArrayList()
  }
}
