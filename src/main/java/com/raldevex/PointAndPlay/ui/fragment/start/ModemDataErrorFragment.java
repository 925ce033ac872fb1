package com.raldevex.PointAndPlay.ui.fragment.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARTextView;

/**
 * A fragment that shows an error message and allows the user to retry
 * or to switch to manual mode.
 */
public class ModemDataErrorFragment extends InteractiveFragment
{

	private ScrollView m_scrollView;

	private ATARTextView m_startErrorMessageTextView;

	private ATARButton m_retryButton;
	private ATARButton m_manualButton;

	private String m_errorMessage;
	private String m_retryButtonTitle = null;
	private boolean m_isManualButtonVisible = true;

	public static ModemDataErrorFragment newInstance(String errorMessage)
	{
		ModemDataErrorFragment fragment = new ModemDataErrorFragment();
		Bundle bundle = new Bundle();
		// This key must match the one read back in onCreate.
		bundle.putString("StartErrorMessage", errorMessage);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		if (bundle != null)
		{
			// Without arguments the message stays null and the label is given null.
			m_errorMessage = bundle.getString("StartErrorMessage");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);

		m_startErrorMessageTextView = m_mainLayout.findViewById(R.id.start_error_message_label);
		m_startErrorMessageTextView.setText(m_errorMessage, R.dimen.scrollable_message_text_size, R.color.gray_text_color);

		m_retryButton = m_mainLayout.findViewById(R.id.start_error_retry_button);
		m_manualButton = m_mainLayout.findViewById(R.id.start_error_manual_button);

		m_retryButton.setOnClickListener(view -> retryButtonTapped());

		m_manualButton.setOnClickListener(view -> manualButtonTapped());

		// A title set through setRetryButtonTitle before the view existed takes precedence over
		// the default.
		if (m_retryButtonTitle == null)
		{
			m_retryButtonTitle = getResources().getString(R.string.modem_data_error_try_again_button_title);
		}

		m_retryButton.setText(m_retryButtonTitle);

		m_manualButton.setText(getResources().getString(R.string.modem_data_error_manual_mode_button_title));

		m_scrollView = m_mainLayout.findViewById(R.id.start_error_scrollView);
		// Shows the overscroll effect only when the message is long enough to scroll.
		m_scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

		requireActivity().setTitle(getString(R.string.modem_data_title));

		return m_mainLayout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Reapplies visibility and title requested before the views existed; earlier calls only
		// stored the values.
		changeManualButtonVisibilityIfNeeded(m_isManualButtonVisible);
		setRetryButtonTitle(m_retryButtonTitle);
	}

	@Override
	protected int fragmentLayoutResourceId()
	{
		return R.layout.fragment_modem_data_error;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	/**
	 * Changes if the buttons placed below the error message can be enabled by the user or not.
	 *
	 * @param enabled Controls whether the buttons are enabled in the fragment.
	 */
	public void setButtonsEnabled(boolean enabled)
	{
		setButtonEnabledState(m_retryButton, enabled);
		setButtonEnabledState(m_manualButton, enabled);
	}

	/**
	 * Updates the scrollable message text describing the error.
	 *
	 * @param errorMessage A message describing the error.
	 */
	public void setErrorMessage(final String errorMessage)
	{
		m_errorMessage = errorMessage;

		// Posted to the UI thread so it may be called from any thread. The stored message still
		// applies if the view is created later.
		if (isAdded())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (m_startErrorMessageTextView != null)
					{
						m_startErrorMessageTextView.setText(m_errorMessage);
					}
				}
			});
		}
	}


	/**
	 * Updates the visibility state of the manual mode button.
	 *
	 * @param manualButtonVisible Boolean variable defining if the button for the manual mode should be shown.
	 */
	public void changeManualButtonVisibilityIfNeeded(boolean manualButtonVisible)
	{
		if (m_isManualButtonVisible != manualButtonVisible)
		{
			m_isManualButtonVisible = manualButtonVisible;
		}

		// The stored value above is kept even when the view cannot be updated yet.
		final int visibility = manualButtonVisible ? View.VISIBLE : View.GONE;

		// Nothing is posted before the button exists, when it already has this visibility, or
		// while detached.
		if (m_manualButton != null && m_manualButton.getVisibility() != visibility && isAdded())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					m_manualButton.setVisibility(visibility);
				}
			});
		}
	}

	/**
	 * Updates the title of the retry button.
	 *
	 * @param title A string representing the text displayed on the retry button.
	 */
	public void setRetryButtonTitle(final String title)
	{
		m_retryButtonTitle = title;

		if (isAdded())
		{
			// The lambda uses the title argument, not the field, when it runs.
			getActivity().runOnUiThread(() -> {

				if (m_retryButton != null)
				{
					m_retryButton.setText(title);
				}
			});
		}
	}

	/**
	 * Should be called if retry button is tapped by the user.
	 */
	public void retryButtonTapped()
	{
		// The tap is reported to the base class by event name.
		onButtonTapped("StartRetryButtonTapped");
	}

	/**
	 * Should be called if manual button is tapped by the user.
	 */
	public void manualButtonTapped()
	{
		onButtonTapped("StartManualButtonTapped");
	}


}
