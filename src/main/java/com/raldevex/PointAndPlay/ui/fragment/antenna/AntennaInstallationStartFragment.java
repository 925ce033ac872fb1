/*
 * Start screen, marked deprecated, that offers manual or automatic antenna installation.
 * onCreateView looks up the title and the two buttons, and hooks each button to onButtonTapped
 * with its own key. onActivityCreated then fills in their texts and the activity title. Because
 * onActivityCreated runs after onCreateView, the fields it uses are already set.
 */
package com.raldevex.PointAndPlay.ui.fragment.antenna;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldevex.PointAndPlay.R;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARTextView;

@Deprecated
public class AntennaInstallationStartFragment extends InteractiveFragment {

    private ATARTextView titleTextView;
    private ATARButton manualButton;
    private ATARButton automaticButton;

    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_antenna_installation_start;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // referencing XML UI elements
        m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);

        // Views are looked up on the layout root that the base class inflated from
        // fragment_antenna_installation_start.
        titleTextView = m_mainLayout.findViewById(R.id.antenna_installation_start_title_textview);
        manualButton = m_mainLayout.findViewById(R.id.manual_antenna_installation_button);
        automaticButton = m_mainLayout.findViewById(R.id.automatic_antenna_installation_button);

        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button passes a distinct string key; onButtonTapped in the base class
                // decides what that key triggers.
                onButtonTapped("ManualAntennaInstallationButtonUri");
            }
        });

        automaticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonTapped("AutomaticAntennaInstallationButtonUri");
            }
        });

        return m_mainLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setting up UI
        titleTextView.setText(R.string.antenna_installation_start_title, R.dimen.antenna_installation_start_title_text_size, R.color.black_text_color);

        // The same string serves as both the title text and the activity title.
        requireActivity().setTitle(getString(R.string.antenna_installation_start_title));

        manualButton.setText(R.string.antenna_installation_start_manual_button_title);
        automaticButton.setText(R.string.antenna_installation_start_automatic_button_title);
    }
}
