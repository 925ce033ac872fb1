/*
 * Top level of the MAC reply; Gson maps the RequestData key into this field.
 */
package com.raldevex.PointAndPlay.rest.model.certification;

public class ResponseMacAddressRootModel {
    private ResponseMacAddressModel RequestData;

    public ResponseMacAddressModel getRequestData() {
        return RequestData;
    }
}
