/*
 * Lists every recorded installation, oldest start time first, using a Realm that the fragment
 * opens in onCreate and closes in onDestroy. onViewCreated runs the query and hands the sorted
 * results to the adapter, and the activity title is replaced in onStart and restored in onStop.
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
import com.raldevex.PointAndPlay.ui.adapter.InstallationReportsAdapter

import io.realm.Realm
import io.realm.Sort

import kotlin.jvm.JvmStatic

import android.support.v7.widget.RecyclerView

class InstallationReportsFragment : Fragment() {

    private lateinit var adapter: InstallationReportsAdapter
    private var previousTitle: CharSequence? = null
    private lateinit var realm: Realm
    /**
     * Looks the view up again on every access and throws if read while the fragment has no view.
     */
    private val installationReportsRecyclerView get() = view!!.findViewById<RecyclerView>(R.id.installationReportsRecyclerView)

    companion object {

        @JvmStatic
        fun newInstance() = InstallationReportsFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onViewCreated queries this Realm, so it must be opened before the view is built.
        this.realm = Realm.getInstance(RealmConfigProvider.pointAndPlayRealmConfig)
    }

    override fun onStart() {
        super.onStart()
        // The title is remembered here so that onStop can restore it.
        previousTitle = requireActivity().title
        requireActivity().title = getString(R.string.installation_reports)
    }

    override fun onStop() {
        super.onStop()
        requireActivity().title = previousTitle
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_installation_reports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Realm resolves the field name "startTime" at runtime, so renaming that model field
        // breaks this sort. Ascending order puts smaller start times first.
        val installations = InstallationDiagDao.getAllInstallations(realm)
            .sort("startTime", Sort.ASCENDING)

        adapter = InstallationReportsAdapter(installations)
        installationReportsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        installationReportsRecyclerView.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's results come from this Realm and must not be read after this close.
        realm.close()
    }

}
