package com.raldevex.PointAndPlay.event

/**
 * Makes sure that if certification is required then we know about that (so app knows how to proceed)
 */
data class CertificationStartSuccessEventData(val isCertificationRequired: Boolean)
