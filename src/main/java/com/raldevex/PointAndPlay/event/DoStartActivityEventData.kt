/*
 * Asks for a given activity class to be launched, with optional extras.
 */
package com.raldevex.PointAndPlay.event

import android.os.Bundle

open class DoStartActivityEventData(val activityClass:Class<*>, extras: Bundle?=null):
    StartActivityEventData() {
    /**
     * A null extras argument becomes a new empty Bundle, so readers never need a null check.
     */
    val extras: Bundle = (extras ?: Bundle())
}
