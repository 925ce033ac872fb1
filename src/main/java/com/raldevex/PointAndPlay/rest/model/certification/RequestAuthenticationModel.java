/*
 * Request body posted by setAuthenticate, carrying the JWT string to the server.
 */
package com.raldevex.PointAndPlay.rest.model.certification;

public class RequestAuthenticationModel {

    private String jwt;

    public RequestAuthenticationModel(String jwt) {

        this.jwt = jwt;
    }
}
