/*
 * Hosts an InstallationResultsFragment child in this fragment's layout and adds a button that
 * exports the scrolled results as a picture through the hosting BaseActivity. The installation
 * start time comes from the newInstance arguments, or from saved state if there are none. onCreate
 * stores it in a field and passes it to the child, and onSaveInstanceState writes it back under
 * the same key. While the fragment is started, the activity title is swapped for the summary
 * title, and the earlier title is put back in onStop. The export listener reads its views through
 * view!!, so it only works after onCreateView has produced a view.
 */
package com.raldevex.PointAndPlay.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.raldevex.PointAndPlay.R
import com.raldevex.PointAndPlay.app.App
import com.raldevex.PointAndPlay.ui.activity.BaseActivity
import com.raldevex.atarspacekit.view.ATARButton

class InstallationResultsFragmentWithButtons : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(installationStartTime: Long) =
            InstallationResultsFragmentWithButtons().apply {
                arguments = Bundle().apply {
                    // This key must match the one read in onCreate and written in
                    // onSaveInstanceState, or the start time silently falls back to 0.
                    putLong("InstallationStartTime", installationStartTime)
                }
            }
    }

    /**
     * Stays 0 when neither the arguments nor the saved state contain the key, and that 0 is what
     * the child then receives.
     */
    private var installationStartTime = 0L
    private var previousTitle: CharSequence? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments take precedence over the saved state
        (arguments ?: savedInstanceState)
            ?.let { savedState ->
                installationStartTime = savedState.getLong(
                    "InstallationStartTime",
                    0
                )
            }

        // Runs on every creation, including recreation after a configuration change, before the
        // child fragment is added.
        App.getDataSource().retrieveCachedValues()

        // Must follow the read above so the child gets the restored start time. A recreated
        // fragment gets its child back from the child fragment manager.
        if (savedInstanceState == null) childFragmentManager.beginTransaction()
            .add(
                R.id.frameInstallationResults,
                InstallationResultsFragment.newInstance(installationStartTime)
            )
            .commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_installation_results_with_buttons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnExportAsPicture =
            this.view!!.findViewById<ATARButton>(R.id.installationResultExportBtn)
        btnExportAsPicture.setOnClickListener(ExportPictureClickListener())
        btnExportAsPicture.text = resources.getString(R.string.data_screen_export_picture)
    }

    override fun onStart() {
        super.onStart()
        // Captured at each start so that onStop restores whatever title the activity showed
        // before, not a fixed string.
        previousTitle = requireActivity().title
        requireActivity().title = getString((R.string.summary_title))
    }

    override fun onStop() {
        super.onStop()
        requireActivity().title = previousTitle
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState.apply {
            putLong("InstallationStartTime", installationStartTime)
        })
    }

    private inner class ExportPictureClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            exportPictureAsync()
        }
    }

    /**
     * The content's height and width are passed, not the ScrollView's own size, so exportPicture
     * gets the full length of the scrolled content rather than only its visible part.
     */
    private fun exportPictureAsync() {
        val scrollView =
            view!!.findViewById<ScrollView>(R.id.dataScreenScrollView)
        val scrollContent: LinearLayout =
            view!!.findViewById(R.id.dataScreenScrollViewContent)
        (requireActivity() as BaseActivity).exportPicture(
            scrollView,
            scrollContent.height,
            scrollContent.width
        ).subscribe()
    }

}
