/*
 * Holds an API error's code, its message and a ready-made "Error <code>: <message>" line. The code
 * falls back to -999 when none is given.
 */
package com.raldevex.PointAndPlay.event

import com.raldevex.PointAndPlay.R
import com.raldevex.PointAndPlay.app.App
import com.raldevex.utils.ConnectionDetector

class ApiErrorEventData {
    val errorCode: Int
    val errorMessage: String
    val prettyErrorCodeAndMessage: String

    //will display fixed text
    constructor(errorMessage: String) {
        // The String-only constructor never reads the network state, so it can be built without
        // the app context.
        errorCode = -999
        this.errorMessage = errorMessage
        prettyErrorCodeAndMessage = "Error $errorCode: ${this.errorMessage}"
    }

    //will display error message based on network conditions
    @JvmOverloads
    constructor(errorCode: Int = -999, errorMessage: String? = null) {
        this.errorCode = errorCode
        // The message is looked up only when none was passed. Which resource is used depends on
        // the WiFi check, which reads App.getContext().
        this.errorMessage = errorMessage ?: if(ConnectionDetector.isConnectedToWiFi(App.getContext())) {
            App.getContext().resources.getString(R.string.rest_no_wifi_error_message)
        } else {
            App.getContext().resources.getString(R.string.network_error_message)
        }
        prettyErrorCodeAndMessage = "Error ${this.errorCode}: ${this.errorMessage}"
    }

}
