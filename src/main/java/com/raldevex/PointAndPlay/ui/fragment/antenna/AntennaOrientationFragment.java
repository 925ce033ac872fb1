/*
 * Lets the user choose with a switch whether the antenna is mounted to the left or the right. The
 * choice moves a small antenna image beside the switch and mirrors both antenna images. Views are
 * found in onCreateView, while sizing and the initial state are applied in a Runnable posted in
 * onViewCreated, after layout has measured the views. Every orientation change, including the
 * initial one, goes through switchStateChanged, which records the choice in the wizard manager and
 * repositions and mirrors the images. The Previous and Next buttons only post navigation requests
 * on the bus.
 */
package com.raldevex.PointAndPlay.ui.fragment.antenna;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARSwitch;
import com.raldevex.atarspacekit.view.ATARTextView;

public class AntennaOrientationFragment extends InteractiveFragment implements ATARSwitch.SwitchStateListener {

	// attributes
	private ImageView m_bigAntennaImageView;
	private ATARSwitch m_antennaOrientationSwitch;
	private ImageView m_smallAntennaImageView;
	private ATARTextView m_messageLabel;
	private ATARButton m_previousButton;
	private ATARButton m_nextButton;

	private RelativeLayout m_mainLayout;

	/**
	 * Measured width of the small antenna image, used to keep that image clear of the switch on
	 * the LEFT side; it is 0 until setupUI runs.
	 */
	private int m_smallAntennaWidth;
	/**
	 * Width assigned to the switch in setupSwitch; it is 0 until then, and the small antenna's
	 * position depends on it.
	 */
	private int m_antennaOrientationSwitchWidth;

	private final AppEventBus bus = AppEventBus.INSTANCE;

	/**
	 * Used when the fragment has no arguments.
	 */
	private ATARSwitch.SwitchState m_initialAntennaOrientation = ATARSwitch.SwitchState.RIGHT;

	public static AntennaOrientationFragment newInstance(ATARSwitch.SwitchState antennaOrientation) {
		AntennaOrientationFragment fragment = new AntennaOrientationFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("AntennaOrientation", antennaOrientation);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int fragmentLayoutResourceId() {
		return R.layout.fragment_antenna_orientation;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);

		int color = ContextCompat.getColor(requireContext(), R.color.start_view_bg_color);
		m_mainLayout.setBackgroundColor(color);

		referenceUI();

		return m_mainLayout;
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		Bundle argumentBundle = getArguments();
		if (argumentBundle != null) {
			// If the bundle lacks the key, getSerializable yields null, and null replaces the
			// default.
			m_initialAntennaOrientation = (ATARSwitch.SwitchState) argumentBundle.getSerializable("AntennaOrientation");
		}

		// Copied into a local variable so the posted Runnable captures a fixed value.
		ATARSwitch.SwitchState antennaOrientation = m_initialAntennaOrientation;

		// Posting defers the work until after the first layout pass, so getMeasuredWidth in
		// setupUI returns the real size instead of 0.
		view.post(new Runnable() {
			@Override
			public void run() {
				setupUI();
				setInitialAntennaOrientation(antennaOrientation);
			}
		});
	}

	private void referenceUI() {

		referenceAntennaUI();
		referenceButtons();

		m_messageLabel = m_mainLayout.findViewById(R.id.antennaOrientationMessageLabel);

		m_messageLabel.setText(R.string.antenna_orientation_message, R.dimen.antenna_orientation_message_text_size, R.color.black_text_color);
	}

	private void referenceAntennaUI() {

		m_bigAntennaImageView = m_mainLayout.findViewById(R.id.bigAntennaImageView);

		m_antennaOrientationSwitch = m_mainLayout.findViewById(R.id.antennaOrientationSwitch);
		m_antennaOrientationSwitch.setListener(this);

		m_smallAntennaImageView = m_mainLayout.findViewById(R.id.smallAntennaImageView);
	}

	// MARK: Button Creation

	private void referenceButtons() {

		m_previousButton = m_mainLayout.findViewById(R.id.antennaOrientationPreviousButton);
		m_nextButton = m_mainLayout.findViewById(R.id.antennaOrientationNextButton);

		// connect buttons to current fragments listeners
		m_previousButton.setOnClickListener(v -> atarBus.getNavigationRequest().onNext("Back"));
		m_nextButton.setOnClickListener(v -> atarBus.getNavigationRequest().onNext("Forward"));

		// title
		String prevTitle = getResources().getString(R.string.antenna_orientation_previous_button_title );
		m_previousButton.setText(prevTitle);
		String nextTitle = getResources().getString(R.string.antenna_orientation_next_button_title);
		m_nextButton.setText(nextTitle);
	}

	private void setupUI() {
		setupSwitch();

		m_smallAntennaWidth = m_smallAntennaImageView.getMeasuredWidth();

		// This flip and the one in the following switchStateChanged cancel out for the big image,
		// while the small image ends up flipped once.
		flipSatelliteDish(m_bigAntennaImageView);
	}

	// Setup AntennaOrientation Switch: two thirds of the screen width
	private void setupSwitch() {
		m_antennaOrientationSwitchWidth = Math.round(App.SCREEN_WIDTH * 0.6666667F);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_antennaOrientationSwitch.getLayoutParams();
		layoutParams.width = m_antennaOrientationSwitchWidth;
		m_antennaOrientationSwitch.setLayoutParams(layoutParams);

		m_antennaOrientationSwitch.requestLayout();
	}

	private void setInitialAntennaOrientation(ATARSwitch.SwitchState antennaOrientation) {

		// Runs the change logic directly for either state; only LEFT is also pushed into the
		// switch widget itself.
		switchStateChanged(antennaOrientation);

		if (antennaOrientation == ATARSwitch.SwitchState.LEFT) {
			m_antennaOrientationSwitch.setSwitchState(antennaOrientation);
		}
	}

	// MARK: Call-back on Switch Change

	@Override
	public void switchStateChanged(ATARSwitch.SwitchState switchState) {

		// Records the choice in the shared wizard manager before the images are updated.
		App.getWizardManager().setAntennaOrientation(switchState);
		shiftSatelliteDishPosition(switchState);
	}

	public void shiftSatelliteDishPosition(ATARSwitch.SwitchState switchState) {

		// Each call mirrors both images again, so they point the right way only if successive
		// calls alternate between LEFT and RIGHT.
		int orientation = (switchState == ATARSwitch.SwitchState.LEFT ? -1 : 1);
		int minDistance = (switchState == ATARSwitch.SwitchState.LEFT ? m_smallAntennaWidth : 0);

		// Example with SCREEN_WIDTH 1080 and a switch width of 720: RIGHT gives (1080 + 720) / 2 +
		// 10 = 910. LEFT, with a small antenna width of 100, gives (1080 - 720) / 2 - 110 = 70, so
		// the image spans 70 to 170 and ends 10 short of 180.
		int x_position = (App.SCREEN_WIDTH + orientation * m_antennaOrientationSwitchWidth) / 2 + orientation * (minDistance + 10);

		m_smallAntennaImageView.setX(x_position);

		flipSatelliteDish(m_smallAntennaImageView);
		flipSatelliteDish(m_bigAntennaImageView);
	}

	// MARK: Flip Utility

	private void flipSatelliteDish(ImageView imageView) {

		// Requires the image view to hold a BitmapDrawable; each call replaces it with a newly
		// mirrored bitmap, so repeated calls toggle the direction.
		Bitmap antennaImage = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

		// 2 = horizontal flip
		Bitmap flippedImage = flipImage(antennaImage, 2);
		imageView.setImageBitmap(flippedImage);
	}

	// flipType 1 flips vertically, 2 flips horizontally
	private Bitmap flipImage(Bitmap image, int flipType) {

		Matrix matrix = new Matrix();

		if (flipType == 2) {
			matrix.preScale(-1.0f, 1.0f);
		} else if (flipType == 1) {
			matrix.preScale(1.0f, -1.0f);
		} else {
			// Any other flip type yields null; this class only passes 2.
			return null;
		}

		// Builds a new bitmap through the scaling matrix with filtering on; the source bitmap is
		// left unchanged.
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
	}
}
