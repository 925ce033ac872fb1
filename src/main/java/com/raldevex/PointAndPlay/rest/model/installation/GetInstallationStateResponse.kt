package com.raldevex.PointAndPlay.rest.model.installation

import com.raldevex.PointAndPlay.rest.model.ModemResponse
import com.google.gson.annotations.SerializedName

/**
 * Holds the modem response data. Its data consists of a single enum entry describing the
 * current installation process stage.
 */
class GetInstallationStateResponse : ModemResponse<GetInstallationStateResponse.InstallationState>() {
  /**
   * Constants may be renamed, but the annotation strings must match the modem's values exactly. An
   * unlisted value is read as null.
   */
  enum class InstallationState {
    @SerializedName("odu")              Odu,
    @SerializedName("beam")             Beam,
    @SerializedName("aibs")             Aibs,
    @SerializedName("pointing_initial") PointingInitial,
    @SerializedName("pointing_busy")    PointingBusy,
    @SerializedName("swdownload")       Swdownload,
    @SerializedName("certification")    Certification,
    @SerializedName("wait_operational") WaitOperational,
    @SerializedName("done")             Done
  }
}
