/*
 * The single StartActivityEventData case that carries no activity to launch.
 */
package com.raldevex.PointAndPlay.event

object DontStartActivityEventData : StartActivityEventData()
