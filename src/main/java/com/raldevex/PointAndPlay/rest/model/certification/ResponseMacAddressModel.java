/*
 * Inner data of the MAC reply; the field name matches the key AirMACAddress exactly.
 */
package com.raldevex.PointAndPlay.rest.model.certification;

public class ResponseMacAddressModel {
    private String AirMACAddress;

    public String getAirMACAddress() {
        return AirMACAddress;
    }
}
