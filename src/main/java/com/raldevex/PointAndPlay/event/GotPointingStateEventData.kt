/*
 * Carries one pointing-state reading: the esN0 value, the receive-lock flag, a
 * DataSource.SatelliteCorrectness value, and whether it is the initial reading.
 */
package com.raldevex.PointAndPlay.event

import com.raldevex.PointAndPlay.model.DataSource

data class GotPointingStateEventData(val esN0: Double,
                                     val isRxLocked: Boolean,
                                     val satelliteCorrectness: DataSource.SatelliteCorrectness, val isInitial: Boolean)
