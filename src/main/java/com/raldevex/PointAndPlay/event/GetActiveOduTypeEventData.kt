/*
 * Records whether the active ODU type was acquired; equals still compares the private flag.
 */
package com.raldevex.PointAndPlay.event

data class GetActiveOduTypeEventData(private val isActiveOduTypeAcquired: Boolean)
