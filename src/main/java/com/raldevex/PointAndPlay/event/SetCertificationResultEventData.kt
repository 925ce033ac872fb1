/*
 * Carries a CertificationManager.CertificationResult in a var, so it can be replaced, plus the
 * progress-dialog flag.
 */
package com.raldevex.PointAndPlay.event

import com.raldevex.PointAndPlay.rest.CertificationManager

class SetCertificationResultEventData(var certificationResult: CertificationManager.CertificationResult,
                                      showProgressDialog: Boolean) :
    NetworkRequestEventData(showProgressDialog)
