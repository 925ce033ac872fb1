package com.raldevex.PointAndPlay.rest.model

import com.google.gson.annotations.SerializedName

/**
 * A class for representing a modem REST API response.
 * Modem response includes requestResult and optional request data
 */
open class ModemResponse<T>(@SerializedName("RequestData") val requestData: T? = null,
                       @SerializedName("RequestResult") val requestResult: RequestResult = RequestResult()) {
  /**
   * A class for representing the modem response request result part.
   */
  class RequestResult (@SerializedName("Success") val success: Boolean = false)
}
