/*
 * Reports a passed location check; isCertificationRequired is a var, so it can change after
 * creation.
 */
package com.raldevex.PointAndPlay.event

data class LocationValidationSuccessEventData(var isCertificationRequired: Boolean)
