/*
 * Realm model of one installation keyed by start time, linking an optional result and its reports.
 */
package com.raldevex.PointAndPlay.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * DAO queries and sorts by this name.
 */
const val FN_INST_STARTTIME = "startTime"

open class Installation(

        @PrimaryKey val startTime: Long = 0,

        val macAddress: String = ""

) : RealmObject() {

    var installationResult: InstallationResult? = null

    val diagnosticReports: RealmList<DiagnosticReport> = RealmList()
}
