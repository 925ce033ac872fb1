/*
 * Holds an IP string and a MAC string, set only by the constructor.
 */
package com.raldevex.PointAndPlay.rest.model.certification;

public class RequestCertificationModel {

    private String ip;
    private String mac;

    public RequestCertificationModel(String ip, String mac) {

        this.ip = ip;
        this.mac = mac;
    }
}
