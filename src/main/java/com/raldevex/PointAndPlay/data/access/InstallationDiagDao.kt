/*
 * Realm extension functions that store, look up and delete installations and attach results and
 * diagnostic reports to them, with an object that forwards to each for Java callers. Installations
 * are found by start time and reports by fetch time. Every write runs its work directly when the
 * caller already holds a transaction, and otherwise runs it in its own executeTransaction.
 */
package com.raldevex.PointAndPlay.data.access

import com.raldevex.PointAndPlay.data.model.DiagnosticReport
import com.raldevex.PointAndPlay.data.model.FN_INST_STARTTIME
import com.raldevex.PointAndPlay.data.model.Installation
import com.raldevex.PointAndPlay.data.model.InstallationResult
import com.raldevex.PointAndPlay.data.model.deleteFromRealm
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

fun Realm.getAllInstallations() : RealmResults<Installation> = where<Installation>().findAll()

fun Realm.getInstallation(startTime : Long) : Installation? =
        where<Installation>().equalTo(FN_INST_STARTTIME, startTime).findFirst()

fun Realm.addInstallation(installation: Installation) {
        // Evicting before inserting leaves room for the new row: with 12 stored, 3 are deleted
        // down to 9, and the insert makes 10.
        val ACTION = {
            evictOldInstallations(9)
            insert(installation)
            Unit
        }

    // Realm does not allow nested transactions, so an open one is reused; inside a new one, an
    // exception cancels it and rolls back the eviction too.
    if (isInTransaction) ACTION() else executeTransaction{ ACTION() }
}

/**
 * Evict (sorted by start time) installations
 * @param keep the number of installation to keep.
 * Oldest will be discarded first.
 */
fun Realm.evictOldInstallations(keep : Int) {
    val ACTION = {
        val sortedInstallations = getAllInstallations().sort(FN_INST_STARTTIME, Sort.DESCENDING)
        if (sortedInstallations.size > keep)
            for (i in sortedInstallations.size - 1 downTo keep)
                sortedInstallations[i]?.deleteFromRealm(cascade = true)
        Unit
    }

    if (isInTransaction) ACTION() else executeTransaction{ ACTION() }
}

/**
 * Delete an installation with all its diag reports
 * @param startTime of the installation to delete
 */
fun Realm.deleteInstallationCascading(startTime : Long) {
    val ACTION = {
        val installationObj = getInstallation(startTime)
        installationObj?.deleteFromRealm(cascade = true)
        Unit
    }

    if (isInTransaction) ACTION() else executeTransaction { ACTION() }
}

/**
 * Set the result of the installation.
 */
fun Realm.setInstallationResult(installationStartTime : Long, installationResult : InstallationResult) {
    // Throws InstallationMissingException when no installation has that start time; the result is
    // copied into the realm so a managed object is linked.
    val ACTION = {
        val installation = getInstallation(installationStartTime)
                ?: throw InstallationMissingException()
        installation.installationResult = copyToRealm(installationResult)
        Unit
    }

    if (isInTransaction) ACTION() else executeTransaction { ACTION() }
}

fun Realm.addDiagnosticReport(installationStartTime: Long, diagReport : DiagnosticReport) {
    // The installation is looked up first, so a missing one throws before the report is copied in.
    val ACTION = {
        val installationObj = getInstallation(installationStartTime)
                ?: throw InstallationMissingException()
        val diagReportObj = copyToRealm(diagReport)
        installationObj.diagnosticReports.add(diagReportObj)
        Unit
    }

    if (isInTransaction) ACTION() else executeTransaction { ACTION() }
}

/**
 * Queries by the property name fetchTime, the report's primary key, so at most one report can
 * match.
 */
fun Realm.getDiagnosticReport(fetchTime : Long) : DiagnosticReport? = where<DiagnosticReport>()
        .equalTo("fetchTime", fetchTime)
        .findFirst()

/**
 * The same operations for callers that pass the realm as the first argument.
 */
object InstallationDiagDao {
    @JvmStatic fun getAllInstallations(realm: Realm) = realm.getAllInstallations()
    @JvmStatic fun getInstallation(realm: Realm, startTime: Long) = realm.getInstallation(startTime)
    @JvmStatic fun addInstallation(realm: Realm, installation: Installation) = realm.addInstallation(installation)
    @JvmStatic fun deleteInstallationCascading(realm: Realm, startTime: Long) = realm.deleteInstallationCascading(startTime)
    @JvmStatic fun setInstallationResult(realm: Realm, installationStartTime: Long, installationResult: InstallationResult) =
            realm.setInstallationResult(installationStartTime, installationResult)
    @JvmStatic fun addDiagnosticReport(realm: Realm, installationStartTime: Long, diagReport: DiagnosticReport) =
            realm.addDiagnosticReport(installationStartTime, diagReport)
    @JvmStatic fun getDiagnosticReport(realm: Realm, fetchTime: Long) = realm.getDiagnosticReport(fetchTime)
}
