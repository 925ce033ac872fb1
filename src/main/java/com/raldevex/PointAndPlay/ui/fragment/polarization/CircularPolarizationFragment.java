/*
 * Shows the user the transmit and receive circular polarization from the app's data source, along
 * with an image and a button that asks the navigation stream to move forward. onCreateView looks
 * up the views inside the layout that the base class inflates. setUI, run from onActivityCreated,
 * then fills them, so it depends on the fields that onCreateView assigns.
 * getLabelForPolarizationType turns each polarization value into a short label.
 */
package com.raldevex.PointAndPlay.ui.fragment.polarization;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARTextView;

public class CircularPolarizationFragment extends InteractiveFragment {
    public static final String TAG = "CircularPolarizationFragment";
    private final AppEventBus bus = AppEventBus.INSTANCE;
    private ATARTextView m_messageLabel;
    private ImageView m_lnbImageView;
    private ATARButton m_confirmButton;
    private ScrollView m_scrollView;

    public CircularPolarizationFragment() {
    }

    /**
     * The fragment reads no arguments, so the bundle attached here stays empty.
     */
    public static CircularPolarizationFragment newInstance() {
        CircularPolarizationFragment fragment = new CircularPolarizationFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout named by fragmentLayoutResourceId. The cast requires
        // that layout's root to be a RelativeLayout.
        m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        m_scrollView = m_mainLayout.findViewById(R.id.circular_polarization_scrollview);
        m_messageLabel = m_mainLayout.findViewById(R.id.circular_polarization_message_textview);
        m_lnbImageView = m_mainLayout.findViewById(R.id.circular_polarization_lnb_imageview);

        m_confirmButton = m_mainLayout.findViewById(R.id.circular_polarization_confirm_button);
        // The fragment does not navigate itself; it only posts "Forward" on the shared navigation
        // request stream.
        m_confirmButton.setOnClickListener(view -> atarBus.getNavigationRequest().onNext("Forward"));

        return m_mainLayout;
    }

    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_circular_polarization;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUI runs here, after onCreateView has assigned every view field it dereferences.
        setUI();
    }

    @Override
    protected void setUI() {
        super.setUI();

        // The transmit label comes from getTxPolarizationType and the receive label from
        // getPolarizationType. They are passed to the message format in that order.
        String txPolString = getLabelForPolarizationType(App.getDataSource().getTxPolarizationType());
        String rxPolString = getLabelForPolarizationType(App.getDataSource().getPolarizationType());

        requireActivity().setTitle(getString(R.string.polarization_title));

        m_messageLabel.setText(App.getContext().getString(R.string.polarization_message, txPolString, rxPolString),
                R.dimen.orbital_position_label_text_size,
                R.color.black_text_color);
        m_messageLabel.setGravity(Gravity.CENTER);

        // If the drawable lookup returns null, the image view keeps whatever its layout gave it.
        Drawable lnbImage = ContextCompat.getDrawable(getActivity(), R.drawable.polarisatie);
        if (lnbImage != null) {
            m_lnbImageView.setImageDrawable(lnbImage);
        }
        m_confirmButton.setText(getResources().getString(R.string.next_button_text));
    }

    /**
     * Only the two circular types get their own labels. Any other value, including null, falls
     * through to the unknown text because the == comparisons fail.
     */
    private String getLabelForPolarizationType(DataSource.PolarizationType polarizationType) {
        if (polarizationType == DataSource.PolarizationType.LEFT_CIRCULAR) {
            return App.getContext().getString(R.string.left_short);
        } else if (polarizationType == DataSource.PolarizationType.RIGHT_CIRCULAR) {
            return App.getContext().getString(R.string.right_short);
        } else {
            return App.getContext().getString(R.string.satellite_unknown_text);
        }
    }
}
