/*
 * Open base class for request events that holds only the progress-dialog flag passed up from
 * subclasses.
 */
package com.raldevex.PointAndPlay.event

open class NetworkRequestEventData(val showProgressDialog:Boolean)
