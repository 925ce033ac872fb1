/*
 * Inflates the start screen through the base fragment, wires its Start button to the base class's
 * tap handling and lets InitialActivity switch that button on or off. The button is looked up in
 * onCreateView, so the enable and disable calls work only after the view exists.
 */
package com.raldevex.PointAndPlay.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.ui.activity.InitialActivity;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARButton;

/**
 * Start screen of the wizard. The Start button asks InitialActivity to begin an installation.
 */
public class InitialFragment extends InteractiveFragment {

    /**
     * Stays null until onCreateView runs.
     */
    private ATARButton m_startButton;

    public static InitialFragment newInstance() {
        return new InitialFragment();
    }

    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_initial;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class's view is cast to RelativeLayout and kept in its inherited m_mainLayout
        // field.
        m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);

        m_startButton = m_mainLayout.findViewById(R.id.initialStartButton);
        // A tap passes only this identifier string to the base class, which reports it to the
        // activity.
        m_startButton.setOnClickListener(view -> onButtonTapped("InitialStartButtonUri"));

        return m_mainLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sensor check disables the Start button when a sensor is missing, so it runs once the
        // button exists.
        ((InitialActivity) requireActivity()).checkSensors();
    }

    /**
     * Both go through the base class, so the button keeps the kit's enabled and disabled look.
     */
    public void enableStartButton() {
        setButtonEnabledState(m_startButton, true);
    }

    public void disableStartButton() {
        setButtonEnabledState(m_startButton, false);
    }
}
