/*
 * Records whether the active beam was acquired; data-class equals still compares the private flag.
 */
package com.raldevex.PointAndPlay.event

data class GetActiveBeamEventData(private val isActiveBeamAcquired: Boolean)
