package com.raldevex.PointAndPlay.rest.model.certification;

/**
 * Location validation request body; the field names become the JSON keys.
 */
public class RequestLocationValidationModel {

    private String ip;
    private double latitude;
    private double longitude;

    public RequestLocationValidationModel(String ip, double latitude, double longitude) {

        this.ip = ip;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
