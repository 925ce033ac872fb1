/*
 * Asks for an ODU type to be made active by its id, with a restart flag.
 */
package com.raldevex.PointAndPlay.event

/**
 * isRestartInstallationNeeded is a var; showProgressDialog defaults to false, including for Java
 * callers.
 */
class SetActiveOduTypeEventData @JvmOverloads constructor(val selectedOduTypeId: Int,
                                var isRestartInstallationNeeded: Boolean,
                                showProgressDialog: Boolean = false) :
    NetworkRequestEventData(showProgressDialog)
