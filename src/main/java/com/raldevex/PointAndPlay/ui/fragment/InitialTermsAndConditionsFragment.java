package com.raldevex.PointAndPlay.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldevex.PointAndPlay.R;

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

        // InitialActivity stores the acceptance and goes on with the wizard.
        view.findViewById(R.id.termsAndConditionsAcceptButton).setOnClickListener(v -> onButtonTapped("ScrollableMessageOkButtonUri"));
    }
}
