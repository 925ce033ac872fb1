/*
 * Asks for the pointing state; isInitial is false when the caller omits it.
 */
package com.raldevex.PointAndPlay.event

data class GetPointingStateEventData(val isInitial: Boolean = false)
