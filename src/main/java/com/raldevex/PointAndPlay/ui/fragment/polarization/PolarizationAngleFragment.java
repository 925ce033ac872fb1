/*
 * Shows a message and an inline video for the linear polarization step, and derives the target
 * polarization settings from data supplied when the fragment is built. That data travels as a
 * Parceler-wrapped LinearPolarizationData in the arguments: newInstance wraps it and onCreate
 * unwraps it. onViewCreated hands it to LinearPolarizationFactory and stores the resulting target
 * angle, display type and diagram type on the wizard manager. VideoHelper plays the video inside
 * the container and calls onStartFullScreenVideo to open a full-screen player. onActivityResult
 * resumes inline playback from the offset that player returns, and onDestroyView releases the
 * helper.
 */
package com.raldevex.PointAndPlay.ui.fragment.polarization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.helper.LinearPolarizationFactory;
import com.raldevex.PointAndPlay.helper.VideoHelper;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.model.LinearPolarizationData;
import com.raldevex.PointAndPlay.model.PolarizationAngleDiagramType;
import com.raldevex.PointAndPlay.model.PolarizationInclinometerDisplayType;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARTextView;

import kotlin.Triple;

import org.parceler.Parcels;

/**
 * Implements VideoHelper's interaction interface so the helper can have this fragment launch the
 * full-screen player for a result.
 */
public class PolarizationAngleFragment extends InteractiveFragment implements VideoHelper.OnVideoInteractionInterface {
    private final AppEventBus bus = AppEventBus.INSTANCE;
    private LinearLayout mLinearLayoutContainer;

    private ATARTextView m_messageLabel;

    private ATARButton m_previousButton;
    private ATARButton m_nextButton;
    private VideoHelper mVideoHelper;
    private LinearPolarizationData m_polarizationData;

    public PolarizationAngleFragment() {
    }

    public static PolarizationAngleFragment newInstance(DataSource dataSource) {
        PolarizationAngleFragment fragment = new PolarizationAngleFragment();

        // Only a LinearPolarizationData snapshot built from the DataSource goes into the
        // arguments, not the DataSource itself. The key must match the one onCreate reads.
        Parcelable wrappedData = Parcels.wrap(new LinearPolarizationData(dataSource));
        Bundle args = new Bundle();
        args.putParcelable("LinearPolarizationData", wrappedData);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // This uses the same key that newInstance wrote. If the fragment has no arguments,
            // m_polarizationData stays unset.
            Parcelable wrappedDataSource = args.getParcelable("LinearPolarizationData");
            m_polarizationData = Parcels.unwrap(wrappedDataSource);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        m_mainLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.start_view_bg_color));
        referenceUI();
        return m_mainLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Triple holds the target polarization angle first, the inclinometer display type
        // second and the diagram type third. Each is copied to the matching wizard-manager setter.
        Triple<Double, PolarizationInclinometerDisplayType, PolarizationAngleDiagramType> polarizationParams = LinearPolarizationFactory.getPolarizationParams(m_polarizationData);
        App.getWizardManager().setTargetPolarizationAngle(polarizationParams.getFirst());
        App.getWizardManager().setDisplayType(polarizationParams.getSecond());
        App.getWizardManager().setDiagramType(polarizationParams.getThird());
    }

    @Override
    public void onDestroyView() {
        // The helper is cleared and nulled before super runs. Afterwards setVideo and
        // onActivityResult find it null and do nothing.
        if (mVideoHelper != null) {
            mVideoHelper.clear();
            mVideoHelper = null;
        }
        super.onDestroyView();
    }

    private void referenceUI() {
        m_messageLabel = m_mainLayout.findViewById(R.id.polarizationAngleMessageLabel);
        String message = getResources().getString(R.string.polarization_angle_screen_message);
        m_messageLabel.setText(message, R.dimen.antenna_orientation_message_text_size, R.color.black_text_color);

        requireActivity().setTitle(getString(R.string.polarization_angle_screen_title_initial));

        mLinearLayoutContainer = m_mainLayout.findViewById(R.id.linearLayoutContainer);
        // The same container is passed for both of VideoHelper's layout parameters.
        mVideoHelper = new VideoHelper(getActivity(), mLinearLayoutContainer, mLinearLayoutContainer);
        mVideoHelper.setOnVideoInteractionInterface(this);
        // The video name is looked up by index in the wizard manager, after the interaction
        // callback is registered.
        setVideo(App.getWizardManager().getVideoName(9));


        referenceButtons();
    }

    private void referenceButtons() {
        m_previousButton = m_mainLayout.findViewById(R.id.polarizationAnglePreviousButton);
        m_nextButton = m_mainLayout.findViewById(R.id.polarizationAngleNextButton);
        // Back posts "Back" and next posts "Forward" on the navigation stream.
        m_previousButton.setOnClickListener(view -> atarBus.getNavigationRequest().onNext("Back"));
        m_nextButton.setOnClickListener(view -> atarBus.getNavigationRequest().onNext("Forward"));

        m_previousButton.setText(getResources().getString(R.string.antenna_orientation_previous_button_title));
        m_nextButton.setText(getResources().getString(R.string.antenna_orientation_next_button_title));
        // The previous button is wired up but hidden, so only the forward action is reachable on
        // this screen.
        m_previousButton.setVisibility(View.GONE);
    }

    /**
     * Calls that arrive before referenceUI creates the helper, or after onDestroyView drops it,
     * are ignored.
     */
    public void setVideo(String videoUri) {
        if (mVideoHelper != null) {
            mVideoHelper.setVideo(videoUri);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the video player's request code resumes playback.
        if (requestCode == VideoHelper.VIDEO_PLAYER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (mVideoHelper != null) {
                // When the player sends no offset extra, playback resumes with offset 0.
                int offset = data.getIntExtra("com.raldevex.PointAndPlay.ui.activity.VideoPlayerActivity.return_key_offset", 0);
                mVideoHelper.startVideo(offset);
            }
        }
    }

    @Override
    public void onStartFullScreenVideo(Intent intent, int startCode) {
        // The request code comes from VideoHelper, so the result is routed back through
        // onActivityResult above.
        startActivityForResult(intent, startCode);
        // The custom slide transition replaces the default animation for the activity just
        // started.
        getActivity().overridePendingTransition(R.anim.move_right_in, R.anim.move_left_out);
    }

    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_polarization_angle;
    }

}
