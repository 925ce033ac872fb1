/*
 * Holds one certification status poll: a status object plus measured and target signal figures
 * kept as strings. Outside code can only read these, and some can't be read at all. toString turns
 * the whole poll into multi-line text for logging.
 */
package com.raldevex.PointAndPlay.rest.model.certification

import com.raldevex.utils.StringUtils
import com.google.gson.Gson

import org.json.JSONException

class ResponseCertificationStatusPollingModel {
    var status: CertificationStatusModel? = null
        private set
    var measuredFwEsN0: String? = null
        private set
    var targetFwEsN0: String? = null
        private set
    private var measuredXpd: String? = null
    private var nominalGt: String? = null
    var measuredRtnCN0: String? = null
        private set
    var targetRtnCN0: String? = null
        private set
    private var xpdThreshold: String? = null

    /**
     * Starts with the flattened JSON of status, then adds one "name : value" line for each figure
     * that is not null.
     */
    override fun toString(): String {
        val sb = StringBuilder()

        try {
            sb.append(StringUtils.flattenJsonString(Gson().toJson(status)))
        } catch (e: JSONException) {
            e.printStackTrace()
            sb.append("cert_status : flattening json failed\n")
        }

        measuredFwEsN0?.let {
            sb.append("measuredFwEsN0 : $it\n")
        }
        targetFwEsN0?.let {
            sb.append("targetFwEsN0 : $it\n")
        }
        measuredXpd?.let {
            sb.append("measuredXpd : $it\n")
        }
        xpdThreshold?.let {
            sb.append("xpdThreshold : $it\n")
        }
        nominalGt?.let {
            sb.append("nominalGt : $it\n")
        }
        measuredRtnCN0?.let {
            sb.append("measuredRtnCN0 : $it\n")
        }
        targetRtnCN0?.let {
            sb.append("targetRtnCN0 : $it\n")
        }
        return sb.toString()
    }
}
