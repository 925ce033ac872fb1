/*
 * Describes the modem's beam-data reply: hemisphere, orbital position, polarization skew, transmit
 * polarization, and lists of beam and pointing carriers.
 */
package com.raldevex.PointAndPlay.rest.model.beam

import com.raldevex.PointAndPlay.model.BeamCarrier
import com.raldevex.PointAndPlay.model.PointingCarrier
import com.raldevex.PointAndPlay.rest.model.ModemResponse
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Holds the modem response data.
 */
class GetBeamDataResponse : ModemResponse<GetBeamDataResponse.ResponseData>() {
  /**
   * Gson reads ResponseData through this factory's adapter instead of its default field binding.
   */
  @JsonAdapter(GetBeamDataResponseDataAdapterFactory::class)
  class ResponseData {
    @SerializedName("Hemisphere") var hemisphere: String? = null
    @SerializedName("OrbitalDegrees") var orbitalDegrees: Double = 0.0
    @SerializedName("PolarizationSkew") var polarizationSkew: Double = 0.0
      private set
    @SerializedName("TxPolarization") var txPolarization: Int = 0
      private set
    /**
     * The carrier lists have no SerializedName and start empty rather than null.
     */
    var initialCarriers: MutableList<BeamCarrier> = ArrayList()
      private set
    var pointingCarriers: MutableList<PointingCarrier> = ArrayList()
      private set
  }
}
