/*
 * Deletes an Installation; with cascade, its reports and result are removed first, while the
 * parent's links are still readable.
 */
package com.raldevex.PointAndPlay.data.model

fun Installation.deleteFromRealm(cascade: Boolean) {
    if (cascade) {
        diagnosticReports.deleteAllFromRealm()
        installationResult?.deleteFromRealm()
    }
    deleteFromRealm()
}
