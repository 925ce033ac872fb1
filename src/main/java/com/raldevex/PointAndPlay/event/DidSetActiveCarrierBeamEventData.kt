/*
 * Marks the result of setting a carrier beam, with its installation flag and progress-dialog flag.
 */
package com.raldevex.PointAndPlay.event

class DidSetActiveCarrierBeamEventData(val isPartOfStartTerminalPointingInstallation: Boolean, showProgressDialog: Boolean) : NetworkRequestEventData(showProgressDialog)
