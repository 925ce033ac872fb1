/*
 * Builds an info screen with the app name, an info message and the app version, then shrinks
 * vertical spacers so the content fits the display height. Once the activity exists,
 * setupViewLogic measures the content layout against the display. It then calls adjustMargins
 * repeatedly, which takes one pixel off each spacer whose height is still positive. This repeats
 * until the estimated height fits or no spacer can shrink. The spacer fields are protected, so
 * subclasses can reach them and override either step.
 */
package com.raldevex.PointAndPlay.ui.fragment.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.raldevex.PointAndPlay.R;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARTextView;
import com.raldevex.utils.UtilFactory;

public class InfoFragment extends InteractiveFragment
{
	protected LinearLayout m_contentLayout;

	/**
	 * These five spacers are the only views adjustMargins trims; each must sit directly inside a
	 * LinearLayout, because their layout params are cast to LinearLayout.LayoutParams.
	 */
	protected Space m_appLogoImageViewTopSpace;
	protected Space m_newtecLogoImageViewTopSpace;
	protected Space m_raldevexLogoImageViewTopSpace;
	protected Space m_appVersionTextViewBottomSpace;
	protected Space m_messageTextViewBottomSpace;

	protected ATARTextView m_appVersionTextView;
	private ATARTextView m_appNameTextView;
	private ATARTextView m_infoMessageTextView;

	public static InfoFragment newInstance()
	{
		return new InfoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Whatever root the base class returns must be a RelativeLayout, or this cast throws
		// ClassCastException.
		m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);

		m_contentLayout = m_mainLayout.findViewById(R.id.infoContentLayout);

		m_appLogoImageViewTopSpace = m_mainLayout.findViewById(R.id.infoAppLogoTopSpace);
		m_newtecLogoImageViewTopSpace = m_mainLayout.findViewById(R.id.infoNewtecLogoTopSpace);
		m_raldevexLogoImageViewTopSpace = m_mainLayout.findViewById(R.id.infoRaldevexLogoTopSpace);
		m_appVersionTextViewBottomSpace = m_mainLayout.findViewById(R.id.infoAppVersionTextViewBottomSpace);
		m_messageTextViewBottomSpace = m_mainLayout.findViewById(R.id.info_message_text_view_bottom_space);

		m_appNameTextView = m_mainLayout.findViewById(R.id.infoAppNameTextView);
		m_appNameTextView.setText(R.string.app_name, R.dimen.info_app_name_label_text_size, R.color.black_text_color);

		m_infoMessageTextView = m_mainLayout.findViewById(R.id.infoMessageTextView);
		m_infoMessageTextView.setText(R.string.info_view_message, R.dimen.info_message_text_size, R.color.gray_text_color);

		m_appVersionTextView = m_mainLayout.findViewById(R.id.infoAppVersionTextView);
		String versionText = UtilFactory.getAppVersion(requireContext());
		// When getAppVersion returns null, the version view keeps whatever text the layout gives
		// it.
		if (versionText != null)
		{
			m_appVersionTextView.setText(versionText, R.dimen.info_app_version_label_text_size, R.color.black_text_color);
		}

		return m_mainLayout;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because it needs getActivity() for the window
		// manager.
		setupViewLogic();
	}

	protected void setupViewLogic()
	{
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// The target is the display's pixel height, not the height of the fragment's container.
		int viewHeight = dm.heightPixels;

		// Measured here at the display's width, since no layout pass has run yet.
		m_contentLayout.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		int contentHeight = m_contentLayout.getMeasuredHeight();

		// contentHeight is never remeasured; each pass lowers it by the number of spacers trimmed.
		// Example: content 1210, display 1200, five positive spacers: pass one gives -5 (1205),
		// pass two gives -5 (1200), and the loop ends.
		while (contentHeight > viewHeight)
		{
			int diffHeight = adjustMargins();

			// No space can shrink any further, so the content will not fit.
			if (diffHeight == 0)
			{
				break;
			}

			// diffHeight is negative, so adding it lowers the estimate.
			contentHeight += diffHeight;
		}

	}

	protected int adjustMargins()
	{
		// The result is minus the number of spacers trimmed, from 0 to -5. Heights of WRAP_CONTENT
		// (-2) or MATCH_PARENT (-1) are not positive, so such spacers are never trimmed and count
		// as already exhausted.
		int diffHeight = 0;

		LinearLayout.LayoutParams logoImageViewTopSpaceLayoutParams = (LinearLayout.LayoutParams) m_raldevexLogoImageViewTopSpace.getLayoutParams();
		if (logoImageViewTopSpaceLayoutParams.height > 0)
		{
			logoImageViewTopSpaceLayoutParams.height -= 1;
			diffHeight -= 1;
		}
		// The new height takes effect on the next layout pass, which is why setupViewLogic tracks
		// the height arithmetically instead of reading it back.
		m_raldevexLogoImageViewTopSpace.setLayoutParams(logoImageViewTopSpaceLayoutParams);

		LinearLayout.LayoutParams newtecImageViewTopSpaceLayoutParams = (LinearLayout.LayoutParams) m_newtecLogoImageViewTopSpace.getLayoutParams();
		if (newtecImageViewTopSpaceLayoutParams.height > 0)
		{
			newtecImageViewTopSpaceLayoutParams.height -= 1;
			diffHeight -= 1;
		}
		m_newtecLogoImageViewTopSpace.setLayoutParams(newtecImageViewTopSpaceLayoutParams);

		LinearLayout.LayoutParams appLogoImageViewTopSpaceLayoutParams = (LinearLayout.LayoutParams) m_appLogoImageViewTopSpace.getLayoutParams();
		if (appLogoImageViewTopSpaceLayoutParams.height > 0)
		{
			appLogoImageViewTopSpaceLayoutParams.height -= 1;
			diffHeight -= 1;
		}
		m_appLogoImageViewTopSpace.setLayoutParams(appLogoImageViewTopSpaceLayoutParams);

		LinearLayout.LayoutParams appVersionTextViewBottomSpaceLayoutParams = (LinearLayout.LayoutParams) m_appVersionTextViewBottomSpace.getLayoutParams();
		if (appVersionTextViewBottomSpaceLayoutParams.height > 0)
		{
			appVersionTextViewBottomSpaceLayoutParams.height -= 1;
			diffHeight -= 1;
		}
		m_appVersionTextViewBottomSpace.setLayoutParams(appVersionTextViewBottomSpaceLayoutParams);

		LinearLayout.LayoutParams messageTextViewBottomSpaceLayoutParams = (LinearLayout.LayoutParams) m_messageTextViewBottomSpace.getLayoutParams();
		if (messageTextViewBottomSpaceLayoutParams.height > 0)
		{
			messageTextViewBottomSpaceLayoutParams.height -= 1;
			diffHeight -= 1;
		}
		m_messageTextViewBottomSpace.setLayoutParams(messageTextViewBottomSpaceLayoutParams);

		return diffHeight;
	}

	@Override
	protected int fragmentLayoutResourceId()
	{
		// This layout must contain every id looked up in onCreateView, since most results are used
		// without null checks.
		return R.layout.fragment_info;
	}

}
