/*
 * Lists installations with their start time and MAC address, and lets at most one row at a time be
 * expanded to show buttons for its results and diagnostic reports. The single expandedPosition
 * field is the shared state. Binding reads it, a tap toggles it and refreshes the old and new
 * rows, and a long press deletes the installation from the database and shifts the field so the
 * same row stays expanded. Button taps send the installation's start time to the app event bus,
 * which identifies the installation to the screen that opens.
 */
package com.raldevex.PointAndPlay.ui.adapter

import android.os.Build
import android.support.v7.widget.RecyclerView
import android.transition.Fade
import android.transition.TransitionManager
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.raldevex.PointAndPlay.R
import com.raldevex.PointAndPlay.data.access.InstallationDiagDao
import com.raldevex.PointAndPlay.data.model.Installation
import com.raldevex.PointAndPlay.event.AppEventBus
import com.raldevex.atarspacekit.view.ATARButton

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InstallationReportsAdapter(private val installationReports: List<Installation> = listOf()) :
    RecyclerView.Adapter<InstallationReportsAdapter.InstallationReportHolder>() {
    override fun getItemCount(): Int = installationReports.size

    private lateinit var recyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Adapter position of the one expanded row, or NO_POSITION when every row is collapsed.
     */
    private var expandedPosition = RecyclerView.NO_POSITION
    private val timestampFormat = SimpleDateFormat("dd.MM.yyyy. HH:mm", Locale.US)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstallationReportHolder =
        InstallationReportHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.installation_reports_row, parent, false
            )
        )

    override fun onBindViewHolder(holder: InstallationReportHolder, position: Int) {
        val isExpanded = position == expandedPosition
        holder.apply {
            view.isActivated = isExpanded
            installationResultsBtn.visibility = if (isExpanded) View.VISIBLE else View.GONE
            installationDiagnosticBtn.visibility = if (isExpanded) View.VISIBLE else View.GONE
        }
        val installation = installationReports[position]
        holder.startTimeTextView.text = timestampFormat.format(Date(installation.startTime))
        holder.macAddressTextView.text = installation.macAddress
        // The results button works only when a result exists. Otherwise it is still shown in an
        // expanded row, but disabled.
        if (installation.installationResult != null) {
            holder.installationResultsBtn.apply {
                isEnabled = true
                setOnClickListener {
                    AppEventBus.openInstallationResults.onNext(installation.startTime)
                }
            }
        } else {
            holder.installationResultsBtn.apply {
                isEnabled = false
            }
        }
        if (installation.diagnosticReports.isNotEmpty()) {
            holder.installationDiagnosticBtn.apply {
                isEnabled = true
                setOnClickListener {
                    AppEventBus.openDiagnosticReportsList.onNext(installation.startTime)
                }
            }
        } else {
            holder.installationDiagnosticBtn.apply {
                isEnabled = false
            }
        }

        holder.view.setOnClickListener {
            // Inside this block, expandedPosition and isExpanded still hold their values from
            // before the tap. For example, with row 2 expanded, tapping row 5 refreshes row 2 so
            // it collapses, sets the field to 5 and refreshes row 5 so it expands. Tapping row 5
            // again sets NO_POSITION.
            with(expandedPosition) {
                if (this != RecyclerView.NO_POSITION) {
                    notifyItemChanged(expandedPosition)
                }
                expandedPosition = if (isExpanded) RecyclerView.NO_POSITION else position
                notifyItemChanged(position)
                // The android.transition classes exist only from API 19 on, so older devices
                // update without the fade.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(recyclerView, Fade())
                }
            }
        }
        // long press deletes the installation together with its diagnostic data
        holder.view.setOnLongClickListener {
            it.rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            // Rows after the deleted one move up by one, so the expanded index is shifted to keep
            // the same row expanded. For example, with row 4 expanded, deleting row 1 changes it
            // to 3.
            if (expandedPosition == position) {
                expandedPosition = RecyclerView.NO_POSITION
            } else if (expandedPosition > position) {
                expandedPosition--
            }
            // The size is read before deleting. The click listeners capture the position they were
            // bound with, so the rows from this point on are rebound to refresh it. For example,
            // deleting position 1 of 5 items refreshes the range starting at 1 with count 4.
            val itemCount = installationReports.size
            InstallationDiagDao.deleteInstallationCascading(installation.realm, installation.startTime)
            notifyItemRemoved(position)
            // if it was not the last item, update the following positions
            if (position < itemCount - 1) {
                notifyItemRangeChanged(position, itemCount - position)
            }
            true
        }
    }

    class InstallationReportHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val startTimeTextView = view.findViewById<TextView>(R.id.startTimeTextView)
        val macAddressTextView = view.findViewById<TextView>(R.id.macAddressTextView)
        val installationResultsBtn = view.findViewById<ATARButton>(R.id.installationResultsBtn)
        val installationDiagnosticBtn = view.findViewById<ATARButton>(R.id.installationDiagnosticBtn)
    }

}
