/*
 * Holds a single name value, exposed read-only through its getter.
 */
package com.raldevex.PointAndPlay.rest.model.certification;

public class CertificationStatusModel {
    private String name;

    public String getName() {
        return name;
    }
}
