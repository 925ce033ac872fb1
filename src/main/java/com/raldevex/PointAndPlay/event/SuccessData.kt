/*
 * Carries an optional message that goes with a success result.
 */
package com.raldevex.PointAndPlay.event

data class SuccessData(
    val message: String?
)
