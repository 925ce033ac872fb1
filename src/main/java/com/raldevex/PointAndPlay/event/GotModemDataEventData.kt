/*
 * Reports whether the modem data was fetched, as a single boolean.
 */
package com.raldevex.PointAndPlay.event

data class GotModemDataEventData(val isModemDataFetched: Boolean)
