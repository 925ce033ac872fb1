/*
 * Asks for a carrier beam to be made active by its id, with a restart flag.
 */
package com.raldevex.PointAndPlay.event

class SetActiveCarrierBeamEventData @JvmOverloads constructor(val selectedCarrierBeamId: Int,
                                    var isRestartInstallationNeeded: Boolean,
                                    showProgressDialog: Boolean = false) : NetworkRequestEventData(showProgressDialog)
