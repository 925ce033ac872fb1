package com.raldevex.PointAndPlay.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.ui.fragment.start.InfoFragment;

/**
 * The "about" screen of InformationActivity: the info screen (app name, version, message, logos)
 * under the about title.
 */
public class AboutFragment extends InfoFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requireActivity().setTitle(getString(R.string.drawer_about));
    }
}
