/*
 * Body for the start call. It carries an IP, latitude, longitude and source, all fixed at
 * construction, and Gson names the JSON keys after the fields.
 */
package com.raldevex.PointAndPlay.rest.model.certification;

public class RequestStartCertificationModel {

    private String ip;
    private double latitude;
    private double longitude;
    private String source;

    public RequestStartCertificationModel(String ip, double latitude, double longitude, String source) {

        this.ip = ip;
        this.latitude = latitude;
        this.longitude = longitude;
        this.source = source;
    }
}
