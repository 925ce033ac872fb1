package com.raldevex.PointAndPlay.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldevex.PointAndPlay.R;
import com.raldevex.utils.SharedPrefManager;

/**
 * The terms shown before the first installation, with a button to accept them.
 */
public class InitialTermsAndConditionsFragment extends TermsAndConditionsFragment {

    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_initial_terms_and_conditions;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.termsAndConditionsAcceptButton).setOnClickListener(v -> {
            // Once accepted, later starts go straight into the wizard.
            SharedPrefManager.save(requireContext(), SharedPrefManager.BoolKey.DID_ACCEPT_TOS, true);
            // The wizard screen answers "Forward" by requesting the next wizard state.
            onButtonTapped("Forward");
        });
    }
}
