/*
 * Reply to the authentication and start calls; Gson leaves certificationRequired false when the
 * key is absent.
 */
package com.raldevex.PointAndPlay.rest.model.certification;

public class ResponseAuthenticationModel {
    private boolean certificationRequired;

    public boolean isCertificationRequired() {
        return certificationRequired;
    }
}
