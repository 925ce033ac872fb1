/*
 * Asks for modem installation, optionally linking to the earlier NetworkRequestEventData that led
 * to it.
 */
package com.raldevex.PointAndPlay.event

class ModemInstallationEventData @JvmOverloads constructor(val isPartOfStartTerminalPointingInstallation: Boolean,
                                 val previousEvent: NetworkRequestEventData? = null,
                                 showProgressDialog: Boolean = false):NetworkRequestEventData(showProgressDialog)
