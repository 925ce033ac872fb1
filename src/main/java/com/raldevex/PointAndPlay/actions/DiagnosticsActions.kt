/*
 * Fetches a diagnostic report from the modem service, gzips and timestamps it, and stores it in
 * Realm under an installation start time, showing progress and errors through AppEventBus dialogs.
 * fetchDiagnosticReport and persistDiagnosticReport are chained by two entry points. The first
 * fails once and shows an alert. The second first checks that the current access point BSSID still
 * matches the initial one, and lets the user retry failed fetches through a dialog. Both end with
 * onErrorComplete, so their subscribers get completion instead of an error.
 */
package com.raldevex.PointAndPlay.actions

import android.content.Context
import android.support.v7.app.AlertDialog
import android.util.Log
import com.raldevex.PointAndPlay.R
import com.raldevex.PointAndPlay.app.App
import com.raldevex.PointAndPlay.data.access.InstallationDiagDao
import com.raldevex.PointAndPlay.data.model.DiagnosticReport
import com.raldevex.PointAndPlay.data.util.RealmConfigProvider
import com.raldevex.PointAndPlay.event.AppEventBus
import com.raldevex.utils.ConnectionDetector
import com.raldevex.utils.compressToGZipBytes
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

fun fetchDiagnosticReport(automatic: Boolean): Single<DiagnosticReport> =
        App.getModemService().getDiagnosticReport()
                .map { diagReportString ->
                    val compressedDiagReportBytes = diagReportString.compressToGZipBytes()
                    // The timestamp is taken when the service emits and compression has finished,
                    // not when the Single is subscribed.
                    val generated = System.currentTimeMillis()
                    return@map DiagnosticReport(generated, compressedDiagReportBytes, automatic)
                }

fun persistDiagnosticReport(diagnosticReport: DiagnosticReport, installationStartTime: Long) =
        Completable.fromAction {
            // use closes the Realm instance even if addDiagnosticReport throws; subscribeOn puts
            // the open and the write on an io thread.
            Realm.getInstance(RealmConfigProvider.pointAndPlayRealmConfig).use {
                InstallationDiagDao.addDiagnosticReport(it, installationStartTime, diagnosticReport)
            }
        }.subscribeOn(Schedulers.io())

fun fetchAndPersistDiagnosticReport(
        installationStartTime: Long,
        automatic: Boolean,
        activity: Context
): Completable {
    // The progress dialog opens on subscribe and doOnTerminate closes it on both success and
    // error; the error alert runs before onErrorComplete swallows the error.
    return fetchDiagnosticReport(automatic)
            .flatMapCompletable { diagReport ->
                persistDiagnosticReport(diagReport, installationStartTime)
            }
            .doOnSubscribe { AppEventBus.showProgressDialog.onNext(activity.getString(R.string.fetching_diagnostic_report)) }
            .doOnError { e ->
                Log.e("errFetchDiag", e.message, e)
                AppEventBus.showAlertDialog.onNext(activity.getString(R.string.error_fetching_diagnostics_report))
            }
            .doOnTerminate { AppEventBus.dismissProgressDialog.onNext(Unit) }
            .onErrorComplete()
}

fun fetchAndPersistDiagnosticReportWithRetry(
        installationStartTime: Long,
        automatic: Boolean,
        activity: Context
): Completable {
    return Completable.fromAction {
                // Only fetch while still connected to the modem the installation started on
                val currentAccessPointBSSID = ConnectionDetector.getCurrentAccessPointBSSID(activity)
                // This check runs on every subscription, including each retry, so reconnecting to
                // a different access point fails again and brings up another retry dialog.
                if (currentAccessPointBSSID != App.getDataSource().initialAccessPointMACAddress) {
                    throw RuntimeException("Wrong modem MAC address")
                }
            }
            .andThen(fetchDiagnosticReport(automatic))
            .doOnSubscribe { AppEventBus.showProgressDialog.onNext(activity.getString(R.string.fetching_diagnostic_report)) }
            .doOnError { e -> Log.e("errFetchDiag", e.message, e) }
            .retryWhen { errorFlowable ->
                errorFlowable.flatMap { error ->
                    retryDialogResultFlowable(error, activity)
                }
            }
            .flatMapCompletable { diagReport ->
                persistDiagnosticReport(diagReport, installationStartTime)
                        .doOnError { e -> Log.e("errSaveDiag", e.message, e) }
            }
            .doOnError { error ->
                AppEventBus.showAlertDialog.onNext(activity.getString(R.string.error_fetching_diagnostics_report))
            }
            .doOnTerminate { AppEventBus.dismissProgressDialog.onNext(Unit) }
            .onErrorComplete()
}

fun retryDialogResultFlowable(error: Throwable, activity: Context): Flowable<Unit> {
    // The dialog cannot be dismissed by cancelling, so only its two buttons settle the Flowable:
    // one item then completion to retry, or the given error to stop.
    return Flowable.create<Unit>({ emitter ->
        val builder = AlertDialog.Builder(activity)
                .setMessage(R.string.error_fetching_diagnostics_report_retry)
                .setCancelable(false)
                .setPositiveButton(R.string.modem_data_error_try_again_button_title) { dialog, _ ->
                    dialog.dismiss()

                    emitter.onNext(Unit)
                    emitter.onComplete()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    // Giving up ends the retries with the error, which ends the whole operation.
                    emitter.onError(error)
                }

        // The builder is passed to AppEventBus rather than shown here.
        AppEventBus.showCustomAlertDialog.onNext(builder)
    }, BackpressureStrategy.BUFFER)
}
