/*
 * Shows a list of diagnostic reports, one row per report, with the fetch time and whether the
 * report was taken automatically or manually. Tapping a row sends that report's fetch time to the
 * app event bus, where it serves as the report's key for opening the detail dialog. The adapter
 * itself keeps no selection state.
 */
package com.raldevex.PointAndPlay.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.raldevex.PointAndPlay.R
import com.raldevex.PointAndPlay.data.model.DiagnosticReport
import com.raldevex.PointAndPlay.event.AppEventBus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DiagnosticReportsAdapter(var diagnosticReports: List<DiagnosticReport> = listOf()) : RecyclerView.Adapter<DiagnosticReportsAdapter.DiagnosticReportHolder>() {
    /**
     * Reads the list property each time, so a newly assigned list appears only after the adapter
     * is told its data changed.
     */
    override fun getItemCount(): Int = diagnosticReports.size

    private lateinit var recyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Formats fetch times as day.month.year followed by 24-hour hours and minutes. The fixed US
     * locale keeps the digits the same whatever the device language.
     */
    private val timestampFormat = SimpleDateFormat("dd.MM.yyyy. HH:mm", Locale.US)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiagnosticReportHolder =
        DiagnosticReportHolder(LayoutInflater.from(parent.context).inflate(R.layout.diagnostic_reports_row, parent, false))

    override fun onBindViewHolder(holder: DiagnosticReportHolder, position: Int) {
        val diagnosticReport = diagnosticReports[position]
        with(holder) {
            summaryTextView.text = "${timestampFormat.format(Date(diagnosticReport.fetchTime))} (${view.context.getString(if (diagnosticReport.automatic) R.string.automatic else R.string.manual)})"
            view.setOnClickListener {
                AppEventBus.openDiagnosticReportDialog.onNext(diagnosticReport.fetchTime)
            }
        }
    }

    class DiagnosticReportHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val summaryTextView = view.findViewById<TextView>(R.id.summaryTextView)
    }
}
