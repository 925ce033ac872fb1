/*
 * Marks the result of setting an ODU type, with its installation flag and progress-dialog flag.
 */
package com.raldevex.PointAndPlay.event

class DidSetActiveOduTypeEventData(private val isPartOfStartTerminalPointingInstallation: Boolean, showProgressDialog: Boolean) : NetworkRequestEventData(showProgressDialog)
