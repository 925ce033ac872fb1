/*
 * Wraps the modem's active-beam reply, whose data holds a single beam id.
 */
package com.raldevex.PointAndPlay.rest.model.beam

import com.raldevex.PointAndPlay.rest.model.ModemResponse
import com.google.gson.annotations.SerializedName

class GetActiveBeamResponse : ModemResponse<GetActiveBeamResponse.ResponseData>() {
  /**
   * Holds the modem response data.
   */
  class ResponseData {
    /**
     * Stays -1 when the reply has no BeamId field.
     */
    @SerializedName("BeamId") val beamId: Int = -1
  }
}
