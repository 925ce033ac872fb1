/*
 * Inner data of the management IP reply, read from the key MgmtIpAddress.
 */
package com.raldevex.PointAndPlay.rest.model.certification;

public class ResponseManagementIPAddressModel {
    private String MgmtIpAddress;

    public String getMgmtIpAddress() {
        return MgmtIpAddress;
    }
}
