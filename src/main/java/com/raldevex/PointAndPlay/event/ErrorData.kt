/*
 * Wraps an error message, which may be null when there is no text.
 */
package com.raldevex.PointAndPlay.event

data class ErrorData(val message:String?)
