/*
 * Shows the diagnostic reports of one installation, found by its start time, in a list under a
 * header that shows that time. The start time comes from the newInstance arguments or the saved
 * state in onCreate. onViewCreated then uses it as the key for the Realm lookup. The Realm opened
 * in onCreate is closed in onDestroy. While resumed, the fragment listens on the event bus and
 * opens a report dialog for each timestamp it receives, and the activity title is swapped between
 * onStart and onStop.
 */
package com.raldevex.PointAndPlay.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.raldevex.PointAndPlay.R
import com.raldevex.PointAndPlay.data.access.InstallationDiagDao
import com.raldevex.PointAndPlay.data.util.RealmConfigProvider
import com.raldevex.PointAndPlay.event.AppEventBus
import com.raldevex.PointAndPlay.ui.adapter.DiagnosticReportsAdapter
import com.raldevex.PointAndPlay.ui.dialog.DiagnosticReportDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.jvm.JvmStatic

import android.support.v7.widget.RecyclerView
import android.widget.TextView

class DiagnosticReportsFragment : Fragment() {

    private lateinit var adapter: DiagnosticReportsAdapter
    /**
     * Used both as the installation lookup key and as the header text, and stays 0 when neither
     * the arguments nor the saved state carry it.
     */
    private var installationStartTime = 0L
    private var previousTitle: CharSequence? = null
    private lateinit var realm: Realm
    private val disposables = CompositeDisposable()
    /**
     * Looks the view up again on every access and throws if read while the fragment has no view.
     */
    private val diagnosticReportsRecyclerView get() = view!!.findViewById<RecyclerView>(R.id.diagnosticReportsRecyclerView)
    private val installationStartTimeTextView get() = view!!.findViewById<TextView>(R.id.installationStartTimeTextView)

    /**
     * Formats as day.month.year. followed by 24-hour time, with Locale.US fixing the digits and
     * separators.
     */
    private val timestampFormat = SimpleDateFormat("dd.MM.yyyy. HH:mm", Locale.US)


    companion object {

        @JvmStatic
        fun newInstance(installationStartTime: Long): DiagnosticReportsFragment {
            val fragment = DiagnosticReportsFragment()
            val args = Bundle()
            // This key must match the one read in onCreate and written in onSaveInstanceState.
            args.putLong("installationStartTime", installationStartTime)
            fragment.arguments = args
            return fragment
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments take precedence over the saved state
        val bundle = arguments ?: savedInstanceState
        // With no arguments and no saved state, installationStartTime keeps its default of 0.
        if (bundle != null)
            installationStartTime = bundle.getLong("installationStartTime", 0)

        // onViewCreated queries this Realm, so it must be opened before the view is built.
        this.realm = Realm.getInstance(RealmConfigProvider.pointAndPlayRealmConfig)
    }

    override fun onStart() {
        super.onStart()
        // The title is remembered here so that onStop can restore it.
        previousTitle = requireActivity().title
        requireActivity().title = getString(R.string.diagnostic_reports)
    }

    override fun onStop() {
        super.onStop()
        requireActivity().title = previousTitle
    }

    override fun onResume() {
        super.onResume()
        // Subscribing in onResume and clearing in onPause means dialogs open only while the
        // fragment is in the foreground.
        disposables.addAll(
            AppEventBus.openDiagnosticReportDialog
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { timestamp ->
                    DiagnosticReportDialog.newInstance(timestamp).show(fragmentManager, "openDiagDialog")
                }
        )
    }

    override fun onPause() {
        super.onPause()
        // clear disposes the subscriptions but keeps the container usable for the next onResume.
        disposables.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_diagnostic_reports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If no installation matches, the adapter and layout manager are never set and the header
        // text is left unchanged.
        val diagInstallation = InstallationDiagDao.getInstallation(realm, installationStartTime)
        if (diagInstallation != null) {

            val diagnosticReports = diagInstallation.diagnosticReports

            this.adapter = DiagnosticReportsAdapter(diagnosticReports)

            diagnosticReportsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            diagnosticReportsRecyclerView.adapter = adapter

            installationStartTimeTextView.text = timestampFormat.format(installationStartTime)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("installationStartTime", this.installationStartTime)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's data comes from this Realm, so that data must not be read after this
        // close.
        realm.close()
    }

}
