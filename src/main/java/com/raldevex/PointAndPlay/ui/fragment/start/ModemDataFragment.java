package com.raldevex.PointAndPlay.ui.fragment.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.ui.activity.wizard.ModemDataActivity;
import com.raldevex.PointAndPlay.ui.adapter.start.ModemDataAdapter;
import com.raldevex.PointAndPlay.ui.dialog.ListViewPopUp;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * A fragment showing the modem data list along with buttons for starting the wizard and going back.
 *
 * @see ModemDataErrorFragment
 */
@Deprecated
public class ModemDataFragment extends InteractiveFragment
{
	private ModemDataAdapter m_adapter;
	private ListView m_listView;
	private ATARButton m_startWizardButton;
	private ATARButton mBackWizardButton;

	public static ModemDataFragment newInstance()
	{
		return new ModemDataFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);

		m_listView = m_mainLayout.findViewById(R.id.start_list_view);
		m_listView.setVerticalScrollBarEnabled(false);
		m_listView.setHorizontalScrollBarEnabled(false);
		DataSource dataSource = App.getDataSource();
		// The host activity must be a ModemDataActivity, or this cast throws.
		m_adapter = new ModemDataAdapter((ModemDataActivity) getActivity(), this, dataSource);
		m_listView.setAdapter(m_adapter);

		m_startWizardButton = m_mainLayout.findViewById(R.id.start_wizard_button);
		m_startWizardButton.setText(getResources().getString(R.string.antenna_orientation_next_button_title));
		mBackWizardButton = m_mainLayout.findViewById(R.id.back_button);
		mBackWizardButton.setText(getResources().getString(R.string.antenna_orientation_previous_button_title));

		m_startWizardButton.setOnClickListener(view -> startWizard());

		// The back tap is reported to the base class by event name.
		mBackWizardButton.setOnClickListener(view -> onButtonTapped("BackWizardButtonTapped"));

		return m_mainLayout;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The adapter is released together with the view, and onCreateView builds a new one.
		ResourceUtil.closeSilently(m_adapter);
	}

	@Override
	protected int fragmentLayoutResourceId()
	{
		return R.layout.fragment_modem_data;
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	/**
	 * Changes the user interaction state of the start wizard button. It allows to disable an active button from user interaction
	 * or enable a disabled button.
	 *
	 * @param enabled Whether the start wizard button is enabled.
	 */
	public void setStartButtonEnabled(boolean enabled)
	{
		// Before onCreateView this call is ignored and not remembered.
		if (m_startWizardButton != null)
		{
			m_startWizardButton.setEnabled(enabled);
		}
	}

	/**
	 * Displays a pop-up menu with a list of choosable options.
	 *
	 * @param options Array of options to choose from.
	 */
	public void showListViewPopUp(ArrayList<String> options)
	{
		ListViewPopUp listViewPopUp = App.getWizardManager().showStartScreenListViewPopUp(getActivity(), options);

		// When no pop-up is shown, no selection reaches the adapter.
		if (listViewPopUp != null)
		{
			// Bind the pop-up's choice to the adapter.
			listViewPopUp.setListener(m_adapter);
		}
	}

	/**
	 * Should be called if start wizard button is tapped by the user.
	 */
	public void startWizard()
	{
		onButtonTapped("StartWizardButtonTapped");
	}

	/**
	 * Allows to make the elements of the list in this fragment to respond to user interaction or be
	 * unresponsive. The start wizard button is enabled only while the list is not editable.
	 *
	 * @param editable Defines whether the adapter is allowed to respond to user interaction
	 * i.e. element selection.
	 */
	public void switchListViewEditability(boolean editable)
	{
		// Before the view exists, neither the adapter nor the button is changed, and the request
		// is not stored.
		if (m_adapter != null)
		{
			m_adapter.setIsListViewEditable(editable);
		}

		if (m_startWizardButton != null)
		{
			m_startWizardButton.setEnabled(!editable);
		}
	}

}
