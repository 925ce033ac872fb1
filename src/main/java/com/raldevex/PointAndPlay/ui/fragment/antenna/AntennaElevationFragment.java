/*
 * Fragment that shows only an empty full-screen frame in the start-view background color, and
 * keeps an elevation value passed in through its arguments.
 */
package com.raldevex.PointAndPlay.ui.fragment.antenna;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raldevex.PointAndPlay.R;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;

public class AntennaElevationFragment extends InteractiveFragment {

    /**
     * Kept when the fragment has no arguments; if arguments exist but lack the "AntennaElevation"
     * key, Bundle.getDouble yields 0.0 instead.
     */
    private double m_antennaElevation = 361.07070707;

    @Override
    protected int fragmentLayoutResourceId() {
        // No layout resource is given, because onCreateView builds its view in code and does not
        // call the base implementation.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get arguments
        Bundle argumentBundle = getArguments();
        if (argumentBundle != null) {
            m_antennaElevation = argumentBundle.getDouble("AntennaElevation");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // plain full-size layout with the background color

        FrameLayout frameLayout = new FrameLayout(requireActivity().getApplicationContext());
        // MATCH_PARENT in both directions makes the frame fill its container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);

        int color = ContextCompat.getColor(requireContext(), R.color.start_view_bg_color);
        frameLayout.setBackgroundColor(color);

        return frameLayout;
    }
}
