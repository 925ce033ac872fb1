/*
 * Reply to the location validation call; valid stays false when the key is missing.
 */
package com.raldevex.PointAndPlay.rest.model.certification;

public class ResponseLocationValidationModel {
    private boolean valid;

    public boolean isValid() {
        return valid;
    }
}
