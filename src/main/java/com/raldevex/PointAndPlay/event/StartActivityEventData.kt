/*
 * Sealed root for the launch case, DoStartActivityEventData, and the no-launch case,
 * DontStartActivityEventData.
 */
package com.raldevex.PointAndPlay.event

sealed class StartActivityEventData
