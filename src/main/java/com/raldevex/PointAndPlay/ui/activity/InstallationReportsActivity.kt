/*
 * Hosts the installation reports screen in a single fragment frame. On first creation it adds the
 * reports list fragment. While resumed, it listens on the app event bus and slides in the
 * installation results fragment or the diagnostic reports fragment for the emitted installation
 * start time. Each of these goes onto the back stack, so Back returns to the list.
 */
package com.raldevex.PointAndPlay.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.raldevex.PointAndPlay.R
import com.raldevex.PointAndPlay.event.AppEventBus
import com.raldevex.PointAndPlay.ui.fragment.DiagnosticReportsFragment
import com.raldevex.PointAndPlay.ui.fragment.InstallationReportsFragment
import com.raldevex.PointAndPlay.ui.fragment.InstallationResultsFragmentWithButtons

import io.reactivex.android.schedulers.AndroidSchedulers

class InstallationReportsActivity : BaseActivity() {

	companion object {

		@JvmStatic
		fun newInstance(context: Context) = Intent().apply {
			setClass(context, InstallationReportsActivity::class.java)
		}

	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		title = getString(R.string.installation_reports)

		// Posted so the first fragment is added after onCreate returns. A recreated activity gets
		// its fragments back from the fragment manager.
		if (savedInstanceState == null) Handler().post {
			supportFragmentManager.beginTransaction()
					.setCustomAnimations(R.anim.slow_fade_in, R.anim.slow_fade_out)
					.add(R.id.installationReportsFragmentFrame, InstallationReportsFragment.newInstance())
					.commit()
		}
	}

	override fun onResume() {
		super.onResume()

		// Both bus streams are observed on the main thread because fragment transactions must run
		// there. Each event uses add and not replace, so the fragment underneath stays alive, and
		// two events in a row stack two fragments in the same frame.
		baseDisposables.addAll(
				AppEventBus.openInstallationResults.observeOn(AndroidSchedulers.mainThread()).subscribe { installationStartTime ->
					supportFragmentManager.beginTransaction()
							.setCustomAnimations(
									R.anim.move_right_in,
									R.anim.move_left_out,
									R.anim.move_left_in,
									R.anim.move_right_out
							)
							.add(R.id.installationReportsFragmentFrame, InstallationResultsFragmentWithButtons.newInstance(installationStartTime))
							.addToBackStack(null)
							.commit()
				},
				AppEventBus.openDiagnosticReportsList.observeOn(AndroidSchedulers.mainThread()).subscribe { installationStartTime ->
					supportFragmentManager.beginTransaction()
							.setCustomAnimations(
									R.anim.move_right_in,
									R.anim.move_left_out,
									R.anim.move_left_in,
									R.anim.move_right_out
							)
							.add(R.id.installationReportsFragmentFrame, DiagnosticReportsFragment.newInstance(installationStartTime))
							.addToBackStack(null)
							.commit()
				}
		)
	}

	/**
	 * Layout that supplies installationReportsFragmentFrame, the container that every fragment
	 * here is added to.
	 */
	override fun getContentViewResId() = R.layout.activity_installation_reports
}
