/*
 * Shows the stored results of one installation: the record is looked up by its start time in a
 * Realm that is opened in onCreate and closed in onDestroy, so onViewCreated can only read it
 * between those two calls. The start time arrives through the arguments bundle from newInstance,
 * or through the saved state written by onSaveInstanceState, both under the key
 * "installationStartTime". onViewCreated fills pairs of text views, a styled caption (adjustLabel)
 * and a styled value (adjustData), from the installation's result. Optional values hide their rows
 * when null, and the certification status picks both a message and a closing image.
 */
package com.raldevex.PointAndPlay.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout

import com.raldevex.PointAndPlay.R
import com.raldevex.PointAndPlay.data.access.InstallationDiagDao
import com.raldevex.PointAndPlay.data.model.Installation
import com.raldevex.PointAndPlay.data.util.RealmConfigProvider
import com.raldevex.PointAndPlay.model.BeamCarrier
import com.raldevex.PointAndPlay.model.OduType
import com.raldevex.PointAndPlay.rest.CertificationManager
import com.raldevex.atarspacekit.model.orbit.HemisphereType
import com.raldevex.atarspacekit.view.ATARTextView

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic

class InstallationResultsFragment : Fragment() {
    private var installationStartTime: Long = 0 // restored in onCreate() and saved in onSaveInstanceState()
    /**
     * Formats the end time as day.month.year. followed by 24-hour hours:minutes; Locale.US keeps
     * the digits and separators the same on every device locale.
     */
    private val timestampFormat = SimpleDateFormat("dd.MM.yyyy. HH:mm", Locale.US)
    /**
     * Alpha runs from 1 to 1, so the view stays fully visible for 500 ms; onCreateAnimation
     * returns this single shared instance.
     */
    private val dummyAnimation: AlphaAnimation = AlphaAnimation(1f, 1f).apply { duration = 500 }

    /**
     * lateinit: onCreate must assign it before onViewCreated queries it, and onDestroy closes this
     * same instance.
     */
    private lateinit var realm : Realm

    companion object {
        @JvmStatic
        fun newInstance(installationStartTime: Long) : InstallationResultsFragment {
            val fragment = InstallationResultsFragment()
            val bundle = Bundle()
            bundle.putLong("installationStartTime", installationStartTime)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (arguments ?: savedInstanceState)?.let {
            installationStartTime = it.getLong("installationStartTime", 0)
        }

        // Opened once per fragment instance and kept until onDestroy, so the lookup in
        // onViewCreated runs against an open Realm.
        realm = Realm.getInstance(RealmConfigProvider.pointAndPlayRealmConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_installation_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The start time is the lookup key; 0 is passed when neither bundle held one.
        val installation : Installation? = InstallationDiagDao.getInstallation(realm, installationStartTime)

        // If there is no installation or it has no result, nothing below runs and the layout keeps
        // its inflated defaults.
        installation?.installationResult?.let {
            // Date takes endTime as milliseconds since the epoch.
            val timestamp = Date(it.endTime)

            //Setup timestamp
            view.findViewById<ATARTextView>(R.id.dataScreenInstallationTimestampTextLabel).let {
                // adjustLabel restyles the caption text that the layout already holds.
                adjustLabel(it)
            }
            view.findViewById<ATARTextView>(R.id.dataScreenInstallationTimestampDataLabel).let {
                adjustData(it, timestampFormat.format(timestamp))
            }

            //Setup ODU Type
            view.findViewById<ATARTextView>(R.id.dataScreenOutdoorUnitTextLabel).let {
                adjustLabel(it)
            }

            val oduType = OduType().apply {
                // Null fields fall back to id -1 and description "unknown", so the value row is
                // always filled.
                this.oduId = it.oduTypeId ?: -1
                this.description = it.oduTypeDescription ?: "unknown"
            }
            view.findViewById<ATARTextView>(R.id.dataScreenOutdoorUnitDataLabel).let {
                adjustData(it, oduType.toString())
            }

            //Setup beam id
            view.findViewById<ATARTextView>(R.id.dataScreenBeamIDTextLabel).let {
                adjustLabel(it)
            }
            view.findViewById<ATARTextView>(R.id.dataScreenBeamIDDataLabel).let { label ->
                adjustData(label, "${it.beamId}")
            }

            // Setup orbital position
            view.findViewById<ATARTextView>(R.id.dataScreenOrbitalPositionTextLabel).let {
                adjustLabel(it)
            }

            // A null position is shown as 0.0.
            val orbitalDegrees = it.satelliteOrbitalDegrees ?: 0.0
            // Only EAST and WEST give a letter; any other result leaves an empty suffix, so 19.2
            // EAST prints "19.2 E" and an unrecognised hemisphere prints "19.2 " with a trailing
            // space.
            val orbitalHemisphere = when (HemisphereType.fromString(it.satelliteHemisphere)) {
                HemisphereType.EAST -> {
                    "E"
                }
                HemisphereType.WEST -> {
                    "W"
                }
                else -> {
                    ""
                }
            }

            view.findViewById<ATARTextView>(R.id.dataScreenOrbitalPositionDataLabel).let {
                // "%.01f" rounds to one decimal place, for example 13.04 becomes "13.0".
                adjustData(it, "${String.format(Locale.US, "%.01f", orbitalDegrees)} $orbitalHemisphere")
            }

            // Setup carrier
            val carrierFrequency = it.carrierFrequency
            // Carrier frequency, polarization, GPS and maximum Es/N0 each hide both the caption
            // and the value view when their data is missing, rather than showing a placeholder.
            if (carrierFrequency != null) {
                view.findViewById<ATARTextView>(R.id.dataScreenCarrierFreqTextLabel).let {
                    adjustLabel(it)
                }
                view.findViewById<ATARTextView>(R.id.dataScreenCarrierFreqDataLabel).let {
                    adjustData(it, BeamCarrier.toGHzFreqStr(carrierFrequency))
                }
            } else {
                view.findViewById<ATARTextView>(R.id.dataScreenCarrierFreqTextLabel).apply { visibility = View.GONE }
                view.findViewById<ATARTextView>(R.id.dataScreenCarrierFreqDataLabel).apply { visibility = View.GONE }
            }

            val carrierPolarization = it.carrierPolarization
            if (carrierPolarization != null) {
                view.findViewById<ATARTextView>(R.id.dataScreenCarrierPolTextLabel).let {
                    adjustLabel(it)
                }

                view.findViewById<ATARTextView>(R.id.dataScreenCarrierPolDataLabel).let {
                    adjustData(it, carrierPolarization)
                }
            } else {
                view.findViewById<ATARTextView>(R.id.dataScreenCarrierPolTextLabel).apply { visibility = View.GONE }
                view.findViewById<ATARTextView>(R.id.dataScreenCarrierPolDataLabel).apply { visibility = View.GONE }
            }

            //Setup GPS
            val lat = it.terminalLatitude
            val lon = it.terminalLongitude
            // Both coordinates must be present; if either is null the whole GPS row is hidden.
            if (lat != null && lon != null) {
                view.findViewById<ATARTextView>(R.id.dataScreenGpsCoordinatesTextLabel).let {
                    adjustLabel(it)
                }
                view.findViewById<ATARTextView>(R.id.dataScreenGpsCoordinatesDataLabel).let {
                    adjustData(it, "$lat, $lon")
                }
            } else {
                view.findViewById<ATARTextView>(R.id.dataScreenGpsCoordinatesTextLabel).apply { visibility = View.GONE }
                view.findViewById<ATARTextView>(R.id.dataScreenGpsCoordinatesDataLabel).apply { visibility = View.GONE }
            }

            //Setup Es/N0
            if (it.maximumFwEsn0 != null) {
                view.findViewById<ATARTextView>(R.id.dataScreenMaximumFwEsN0TextLabel).let {
                    adjustLabel(it)
                }
                view.findViewById<ATARTextView>(R.id.dataScreenMaximumFwEsN0DataLabel).let { label ->
                    adjustData(label, "${String.format(Locale.US, "%.01f dB", it.maximumFwEsn0)}")
                }
            } else {
                view.findViewById<ATARTextView>(R.id.dataScreenMaximumFwEsN0TextLabel).apply { visibility = View.GONE }
                view.findViewById<ATARTextView>(R.id.dataScreenMaximumFwEsN0DataLabel).apply { visibility = View.GONE }
            }

            // The certification Es/N0 rows are always visible; a null measurement or target shows
            // "-" instead of being hidden.
            view.findViewById<ATARTextView>(R.id.dataScreenCertificationFwEsN0TextLabel).let {
                adjustLabel(it)
            }
            val certMeasuredEsN0 = it.certificationMeasuredFwEsn0
            view.findViewById<ATARTextView>(R.id.dataScreenCertificationFwEsN0DataLabel).let {
                adjustData(it, if (certMeasuredEsN0 == null) "-" else "${String.format(Locale.US, "%.01f dB", certMeasuredEsN0)}")
            }
            view.findViewById<ATARTextView>(R.id.dataScreenCertificationTargetFwEsN0TextLabel).let {
                adjustLabel(it)
            }
            val certTargetEsN0 = it.certificationTargetFwEsn0
            view.findViewById<ATARTextView>(R.id.dataScreenCertificationTargetFwEsN0DataLabel).let {
                adjustData(it, if (certTargetEsN0 == null) "-" else "${String.format(Locale.US, "%.01f dB", certTargetEsN0)}")
            }

            // Unlike the rows above, a missing return C/N0 hides the enclosing LinearLayout rather
            // than the two text views.
            it.certificationMeasuredRtnCn0?.let { cn0 ->
                view.findViewById<ATARTextView>(R.id.dataScreenCertificationMeasuredRtnCn0TextLabel).let {
                    adjustLabel(it)
                }
                view.findViewById<ATARTextView>(R.id.dataScreenCertificationMeasuredRtnCn0DataLabel).let {
                    adjustData(it, "${String.format(Locale.US, "%.01f dB", cn0)}")
                }
            } ?: run {
                view.findViewById<LinearLayout>(R.id.dataScreenMeasuredRtnCn0Layout).apply {
                    visibility = View.GONE
                }
            }

            it.certificationTargetRtnCn0?.let { cn0 ->
                view.findViewById<ATARTextView>(R.id.dataScreenCertificationTargetRtnCn0TextLabel).let {
                    adjustLabel(it)
                }
                view.findViewById<ATARTextView>(R.id.dataScreenCertificationTargetRtnCn0DataLabel).let {
                    adjustData(it, "${String.format(Locale.US, "%.01f dB", cn0)}")
                }
            } ?: run {
                view.findViewById<LinearLayout>(R.id.dataScreenTargetRtnCn0Layout).apply {
                    visibility = View.GONE
                }
            }

            //Setup certification status
            val status = it.certificationStatus?.let {
                // valueOf needs the stored string to match a constant name exactly, or it throws
                // IllegalArgumentException.
                CertificationManager.CertificationResult.valueOf(it)
            } ?: run {
                // A result with no recorded status is reported as FAILED_INTERNAL.
                CertificationManager.CertificationResult.FAILED_INTERNAL
            }
            view.findViewById<ATARTextView>(R.id.dataScreenCertificationStatusTextLabel).let {
                adjustLabel(it)
            }
            // stringKey gives the string resource for the status message.
            val statusMessage = resources.getString(status.stringKey)
            view.findViewById<ATARTextView>(R.id.dataScreenCertificationStatusDataLabel).let {
                adjustData(it, statusMessage)
            }

            // OK and SKIPPED both count as success and get the finish image; every other status
            // gets the thumbs-down image.
            when (status) {
                CertificationManager.CertificationResult.OK,
                CertificationManager.CertificationResult.SKIPPED -> {
                    // Goes through the fragment's view property with a safe call, so the image is
                    // left unchanged when that property is null.
                    this@InstallationResultsFragment.view?.findViewById<ImageView>(R.id.finishThumbsImg)?.apply {
                        setImageResource(R.drawable.finish)
                    }
                }
                else -> {
                    this@InstallationResultsFragment.view?.findViewById<ImageView>(R.id.finishThumbsImg)?.apply {
                        setImageResource(R.drawable.finish_thumb_down)
                    }
                }
            }
        }
    }

    /**
     * Value text uses the data-size dimension and black text color.
     */
    private fun adjustData(textView: ATARTextView, labelText: String) {
        textView.setText(labelText, R.dimen.data_screen_label_data_size, R.color.black_text_color)
    }

    /**
     * Captions keep their current text and are set in bold at the label-size dimension.
     */
    private fun adjustLabel(label: ATARTextView) {
        label.setBoldFont()
        label.setText(
            label.text.toString(),
            R.dimen.data_screen_label_text_size,
            R.color.black_text_color
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Same key as newInstance, so onCreate restores the value from either bundle the same way.
        outState.putLong("installationStartTime", installationStartTime)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Child fragments exit with a no-op animation instead of the default one
        if (!enter && parentFragment != null) {
            return dummyAnimation
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }
}
