/*
 * Hosts one information screen chosen by an action string in the starting intent. newInstance puts
 * the action into the extras under this class's canonical name, and init reads it back in onCreate
 * after the base setup to place the matching fragment in frameLayoutContent. Settings additionally
 * hides the toolbar, and leaving the activity slides back with the reverse animation.
 */
package com.raldevex.PointAndPlay.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.ui.fragment.AboutFragment;
import com.raldevex.PointAndPlay.ui.fragment.LanguageChangeFragment;
import com.raldevex.PointAndPlay.ui.fragment.SettingsFragment;
import com.raldevex.PointAndPlay.ui.fragment.TermsAndConditionsFragment;
import com.raldevex.utils.SharedPrefManager;

public class InformationActivity extends BaseActivity {

	private static final String TAG = InformationActivity.class.getSimpleName();
	
	/**
	 * The action should be one of the four flag strings tested in init; any other value leaves the
	 * content container empty.
	 */
	public static Intent newInstance(Context context, String action) {
		Intent intent = new Intent();
		intent.setClass(context, InformationActivity.class);
		intent.putExtra(InformationActivity.class.getCanonicalName(), action);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the activity is finishing, not just going to the background, does it play the
        // slide-back animation.
        if (isFinishing()) {
            overridePendingTransition(R.anim.move_left_in, R.anim.move_right_out);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the language-from-initial flag each time this activity is destroyed, whatever
		// screen it showed.
		SharedPrefManager.delete(getApplicationContext(), SharedPrefManager.BoolKey.IS_LANGUAGE_FROM_INITIAL);
    }

    /**
     * Every screen here goes into frameLayoutContent without being added to the back stack.
     */
    private void replaceFragmentInContainer(Fragment fragment) {
		super.replaceFragmentInContainer(R.id.frameLayoutContent, fragment);
	}

	private void init() {
		// Starts as an empty string, which matches no branch; getString can still return null if
		// the key holds no string, hence the null check.
		String action = "";
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			if(extras.containsKey(InformationActivity.class.getCanonicalName())) {
				action = extras.getString(InformationActivity.class.getCanonicalName());
			}
		}
		if (action != null) {
			if (action.equals("com.raldevex.PointAndPlay.ui.activity.flag_about")) {
				AboutFragment fragment = new AboutFragment();
				replaceFragmentInContainer(fragment);
			}
			if (action.equals("com.raldevex.PointAndPlay.ui.activity.flag_terms_and_conditions")) {
				TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
				replaceFragmentInContainer(fragment);
			}
			if (action.equals("com.raldevex.PointAndPlay.ui.activity.flag_language_change")) {
				LanguageChangeFragment fragment = new LanguageChangeFragment();
				replaceFragmentInContainer(fragment);
			}
			if (action.equals("com.raldevex.PointAndPlay.ui.activity.flag_settings")) {
				SettingsFragment fragment = new SettingsFragment();
				replaceFragmentInContainer(fragment);
				// The settings screen hides the toolbar that the base onCreate looked up.
				mToolbar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_information;
	}
}
