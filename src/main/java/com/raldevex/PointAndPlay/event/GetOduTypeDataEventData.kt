/*
 * Pairs an ODU type id with whether that type's data was acquired.
 */
package com.raldevex.PointAndPlay.event

data class GetOduTypeDataEventData(val oduTypeId: Int, private val isOduTypeDataAcquired: Boolean)
