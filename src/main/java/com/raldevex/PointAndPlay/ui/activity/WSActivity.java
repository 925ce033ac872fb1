/*
 * Base for the wizard screens. It sets the full-screen window mode and wires the toolbar to the
 * drawer fragment's toggle. It also draws the wizard progress bar from the shared wizard manager.
 * While resumed, it listens on the bus for wizard state changes, which open the next activity, and
 * for language-change restart requests. Back presses are sent to the navigation bus, and forward
 * requests ask for the next wizard state. On pause, it stops the progress animations, hides any
 * presented popup and pauses sensor readings.
 */
package com.raldevex.PointAndPlay.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.DoStartActivityEventData;
import com.raldevex.PointAndPlay.event.DontStartActivityEventData;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.ui.fragment.DrawerFragment;
import com.raldevex.utils.Debug;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

public abstract class WSActivity extends BaseActivity {

	@Nullable
	protected DrawerLayout mDrawerLayout;
	@Nullable
	protected ActionBarDrawerToggle mDrawerToggle;

	private AnimationSet barAnimations;
	private AnimationSet textAnimations;

	/**
	 * Subclasses override this to return true to run full screen. The default keeps the status
	 * bar.
	 */
	protected boolean requiresFullScreen() {
		return false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Debug.ACTIVITY_LIFECYCLE) {
			Log.i(getClass().getSimpleName(), "OnCreate()");
		}

		if (requiresFullScreen()) {
			// Each branch clears the opposite flag, so the window ends with exactly one of
			// FULLSCREEN and FORCE_NOT_FULLSCREEN set.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		mDrawerLayout = findViewById(R.id.drawerLayout);
		setSupportActionBar(mToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(null);
		}

		DrawerFragment drawerMenuFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.drawer);
		// Layouts without a drawer fragment leave mDrawerToggle null. Every later use of it checks
		// for null.
		if (drawerMenuFragment != null) {
			mDrawerToggle = drawerMenuFragment.initDrawers(mDrawerLayout, mToolbar);
			mDrawerLayout.addDrawerListener(mDrawerToggle);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateProgressBars();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both subscriptions are added to baseDisposables on each resume and deliver on the main
		// thread.
		baseDisposables.addAll(
				bus
						.getDidUpdateWizardState()
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(this::onDidUpdateWizardState),

				bus.getRestartActivityAfterLanguageChange()
						// if the event is a Do-event, update the Don't-event
						.filter(eventData -> eventData instanceof DoStartActivityEventData)
						.map(eventData -> (DoStartActivityEventData) eventData)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(doEventData -> {
							// The filter passes only Do events, so the Dont event pushed here does
							// not pass this subscription's filter and so does not restart the
							// activity again. The state is saved before the restart so that
							// saveStateOnLanguageChange can fill the extras passed to the new
							// activity.
							bus.getRestartActivityAfterLanguageChange().onNext(DontStartActivityEventData.INSTANCE);

							// save the activity state
							saveStateOnLanguageChange(doEventData.getExtras());

							// now restart the activity
							startActivity(doEventData.getActivityClass(), doEventData.getExtras(), false);
						})
		);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	/**
	 * No-op hook. Subclasses can put state into the extras used to restart after a language
	 * change.
	 */
	protected void saveStateOnLanguageChange(Bundle extras) { }

	protected void onDidUpdateWizardState(WizardStateChangeEventData wizardStateChangeEventData) {
		startActivity(
				wizardStateChangeEventData.getActivityClass(),
				wizardStateChangeEventData.getExtras(),
				wizardStateChangeEventData.getDidDecrement()
		);
	}

	/**
	 * current is the wizard manager's step plus offsetSteps. It raises the stored furthest step
	 * whenever current exceeds it. The bar's primary progress shows current and the secondary
	 * progress shows furthest, both as integer percentages of total. For example, with current 3
	 * and total 8, 300/8.0 = 37.5 is truncated to 37, and the text shows "37%". Nothing is drawn
	 * if the bar, text or header view is absent, or if the header is not visible.
	 */
	public void updateProgressBars(int offsetSteps) {
		int current = App.getWizardManager().currentProgressStep() + offsetSteps;
		if (current > App.getWizardManager().getFurthestProgressStep()) {
			App.getWizardManager().setFurthestProgressStep(current);
		}
		int furthest = App.getWizardManager().getFurthestProgressStep();
		int total = App.getWizardManager().totalProgressSteps();

		if (Debug.WIZARD_PROGRESS) {
			Log.d(this.getClass().getSimpleName(), "updateProgress() current: " + current + " | furthest: " + furthest + " | total: " + total);
		}

		ProgressBar bar = findViewById(R.id.wizardProgressBar);
		TextView text = findViewById(R.id.wizardProgressText);
		View header = findViewById(R.id.toolbar_drawer);
		if (bar == null || text == null || header == null) {
			return;
		}

		if (header.getVisibility() == View.VISIBLE) {
			int percentage = (int) (current * 100 / (float) total);
			bar.setSecondaryProgress((int) (furthest * 100 / (float) total));

			bar.setProgress(percentage);
			text.setText(percentage + "%");
			textAnimations = new AnimationSet(true);
			barAnimations = new AnimationSet(true);
			// The text grows vertically from nearly zero to full height over 250 ms. After 1250 ms
			// it shrinks back, and setFillAfter keeps it collapsed. The bar scales 4.5 times
			// taller and then by 0.2222, ending at about its original height. Both pivot on the
			// left edge and the vertical centre.
			ScaleAnimation textScaleUp = new ScaleAnimation(1,1,(float)0.0000001,1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
			textScaleUp.setDuration(250);
			ScaleAnimation textScaleDown = new ScaleAnimation(1,1,1, (float)0.0000001, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
			textScaleDown.setStartOffset(1250);
			textScaleDown.setDuration(250);

			ScaleAnimation barScaleUp = new ScaleAnimation(1,1,1,(float)4.5, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
			barScaleUp.setDuration(250);
			ScaleAnimation barScaleDown = new ScaleAnimation(1,1,1,(float)0.22222222222, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
			barScaleDown.setStartOffset(1250);
			barScaleDown.setDuration(250);

			textAnimations.addAnimation(textScaleUp);
			textAnimations.addAnimation(textScaleDown);
			barAnimations.addAnimation(barScaleUp);
			barAnimations.addAnimation(barScaleDown);
			barAnimations.setFillAfter(true);
			textAnimations.setFillAfter(true);
			bar.startAnimation(barAnimations);
			text.startAnimation(textAnimations);
		}
	}

	public void updateProgressBars() {
		updateProgressBars(0);
	}

	private void stopAnimations() {
		if (barAnimations != null) {
			barAnimations.cancel();
			barAnimations = null;
		}
		if (textAnimations != null) {
			textAnimations.cancel();
			textAnimations = null;
		}
	}

	@Override
	protected void onPause() {
		// The animations are cancelled and cleared before the screen pauses. The wizard popup is
		// then hidden and sensor readings are paused.
		stopAnimations();
		super.onPause();
		App.getWizardManager().hidePresentedPopUp();
		App.getSensorEventEntity().pauseSensorReadings();
	}

	@Override
	public final void onBackPressed() {
		// Final, so subclasses cannot change back handling. Every back press goes to the
		// navigation request stream as "Back".
		atarBus.getNavigationRequest().onNext("Back");
	}

	@Override
	protected void onForwardRequestRegistered() {
		bus.getRequestNextState().onNext(Unit.INSTANCE);
	}
}
