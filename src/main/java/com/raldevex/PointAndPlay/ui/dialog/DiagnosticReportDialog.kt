/*
 * Shows a dialog with two actions on one stored diagnostic report, picked by its fetch time: open
 * it as plain text, or share it as a gzip file. newInstance puts the fetch time in the argument
 * bundle, and onCreate reads it back. That time is both the Realm lookup key and the base of the
 * output file name. Both actions first empty a "diagnostic" folder under the external cache dir,
 * then load the report's gzip payload from Realm and write a file there. They pass that file to
 * other apps through a FileProvider content URI and a chooser. Opening decompresses and writes
 * synchronously in the tap handler, while sharing writes the compressed bytes on an io thread and
 * starts the chooser on the main thread.
 */
package com.raldevex.PointAndPlay.ui.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.util.Log
import android.widget.Toast
import com.raldevex.PointAndPlay.R
import com.raldevex.PointAndPlay.data.access.InstallationDiagDao
import com.raldevex.PointAndPlay.data.util.RealmConfigProvider
import com.raldevex.utils.saveGZipBytesToFile
import com.raldevex.utils.uncompressGZipBytesToString
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DiagnosticReportDialog :DialogFragment(){

    /**
     * Gives day, month and two-digit year, then the time down to milliseconds; the fixed English
     * locale keeps the digits the same whatever the device locale is.
     */
    private val dateFormat = SimpleDateFormat("ddMMyy-hhmmss.SSS", Locale.ENGLISH)
    /**
     * Stays 0 if the fragment was created without arguments.
     */
    private var diagnosticFetchTime: Long = 0
    private fun getDiagnosticReportName():String = "PointAndPlay-"+dateFormat.format(Date(diagnosticFetchTime))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getLong yields 0 when the key is absent.
            diagnosticFetchTime = it.getLong(PARAM_DIAGNOSTIC_FETCH_TIME)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val choices = arrayOf<CharSequence>(
            getString(R.string.open_text),
            getString(R.string.share_compressed)
        )

        // Item indices follow the order of choices, so 0 opens the report and 1 shares it.
        return AlertDialog.Builder(requireActivity()).setItems(choices) { dialog, which ->
            when (which) {
                0 -> openContent()
                1 -> exportToZipFile()
            }
        }.setCancelable(true).create()
    }

    private fun openContent(){
        val externalDiagnosticDir = getEmptyDiagnosticReportsCacheDir()
        // createTempFile inserts random digits between the prefix and ".txt", so the name is the
        // report name plus a unique suffix.
        val tempFile = File.createTempFile(getDiagnosticReportName(), ".txt", externalDiagnosticDir)

        // use closes the Realm instance on every exit, including the early return below.
        Realm.getInstance(RealmConfigProvider.pointAndPlayRealmConfig).use { realm ->
            val installationDiag = InstallationDiagDao.getDiagnosticReport(realm, diagnosticFetchTime)
                ?: return
            // The stored payload is gzip data, so it is expanded to text before writing.
            tempFile.writeText(installationDiag.payload.uncompressGZipBytesToString())
        }

        // The read-permission flag lets the viewing app read the content URI.
        val openContentIntent = intentOpenFile(uriForFile(tempFile))
        val chooserTitle = getString(R.string.open_diagnostic_report)
        try {
            startActivity(Intent.createChooser(openContentIntent, chooserTitle))
        }catch (ex:ActivityNotFoundException){
            // Reached when no installed app accepts the view intent.
            Log.w("openDiagStartActivity", ex.message, ex)
            Toast.makeText(requireContext(), getString(R.string.unable_to_open_diagnostic_report), Toast.LENGTH_LONG).show()
        }
    }

    private fun getEmptyDiagnosticReportsCacheDir():File{
        return requireContext().externalCacheDir.let {
            File(it,"diagnostic").also { dir->
                dir.deleteRecursively()
                dir.mkdirs()
            }
        }
    }

    private fun exportToZipFile(){
        // The dialog closes on the tap, before the file is written, so the callbacks below use
        // the activity and not this fragment.
        val activity = requireActivity()
        val externalFilesDir = getEmptyDiagnosticReportsCacheDir()
        // The payload bytes are taken while the Realm is still open, because Realm objects cannot
        // be read after close.
        val gzBytes = Realm.getInstance(RealmConfigProvider.pointAndPlayRealmConfig).use { realm ->
            val installationDiag = InstallationDiagDao.getDiagnosticReport(realm, diagnosticFetchTime)
                ?: return
            installationDiag.payload
        }
        // Only the file write runs on the io scheduler; the chooser is started back on the main
        // thread.
        Single.fromCallable {
            gzBytes.saveGZipBytesToFile(externalFilesDir,getDiagnosticReportName()+".gz")
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { zipFile->
                val shareZipIntent = intentShareZip(uriForFile(zipFile, activity))
                val chooserTitle = activity.getString(R.string.share_diagnostic_report)
                try {
                    activity.startActivity(Intent.createChooser(shareZipIntent, chooserTitle))
                }catch (ex:ActivityNotFoundException){
                    Log.w("shareZipStartActivity", ex.message, ex)
                    Toast.makeText(activity, activity.getString(R.string.unable_to_share_diagnostic_report), Toast.LENGTH_LONG).show()
                }
            }.doOnError{ ex->
                Log.e("exportToZip", ex.message, ex)
                Toast.makeText(activity, activity.getString(R.string.error_exporting_diagnostic_report), Toast.LENGTH_LONG).show()
            }.ignoreElement().onErrorComplete().subscribe()
    }

    /**
     * The context parameter lets the share callback pass the activity, because the fragment may be
     * detached by then; the authority must match a FileProvider declared with it.
     */
    private fun uriForFile(file:File, context: Context = requireContext()):Uri{
        return FileProvider.getUriForFile(
            context,
            "com.raldevex.PointAndPlay.provider",
            file)
    }
    private fun intentShareZip(zipFileUri: Uri):Intent{
        return intentShareFile(zipFileUri, "application/zip")
    }

    private fun intentShareFile(fileUri: Uri,type:String):Intent{
        // ACTION_SEND takes the file URI in EXTRA_STREAM, not as intent data.
        return Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, fileUri)
            .setType(type)
    }

    private fun intentOpenFile(fileUri: Uri, type: String ="text/plain"):Intent{
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(fileUri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    companion object {
        /**
         * Bundle key shared by newInstance and onCreate.
         */
        private const val PARAM_DIAGNOSTIC_FETCH_TIME = "diagnosticFetchTime"

        @JvmStatic
        fun newInstance(diagnosticFetchTime: Long): DiagnosticReportDialog {
            return DiagnosticReportDialog().apply {
                arguments = Bundle().apply {
                    putLong(PARAM_DIAGNOSTIC_FETCH_TIME, diagnosticFetchTime)
                }
            }
        }
    }
}
