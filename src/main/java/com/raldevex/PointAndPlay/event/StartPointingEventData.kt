/*
 * Asks for pointing to start on the selected carrier id, with the progress-dialog flag.
 */
package com.raldevex.PointAndPlay.event

class StartPointingEventData(val selectedPointingCarrierId:Int, showProgressDialog:Boolean):NetworkRequestEventData(showProgressDialog)
