/*
 * Pairs a beam id with whether that beam's data was acquired.
 */
package com.raldevex.PointAndPlay.event

data class GetBeamDataEventData(val beamId: Int, private val isBeamDataAcquired: Boolean)
