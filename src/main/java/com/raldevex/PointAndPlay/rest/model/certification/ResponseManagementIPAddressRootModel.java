/*
 * Top level of the management IP reply; getRequestData returns null if the RequestData key is
 * missing.
 */
package com.raldevex.PointAndPlay.rest.model.certification;

public class ResponseManagementIPAddressRootModel {
    private ResponseManagementIPAddressModel RequestData;

    public ResponseManagementIPAddressModel getRequestData() {
        return RequestData;
    }
}
