/*
 * Antenna inclinometer screen built on ATARInclinometerFragment. newInstance packs the target
 * elevation, the rear-panel inclination offset and the antenna orientation into arguments, and
 * onCreate unpacks them into the inherited inclinometer fields. onCreateView inflates the view and
 * picks a message according to antenna size. onViewCreated wires Back and Forward to the
 * navigation bus and applies the orientation. Sensor readings run only between onResume and
 * onPause.
 */
package com.raldevex.PointAndPlay.ui.fragment.antenna;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.model.AntennaType;
import com.raldevex.PointAndPlay.ui.WizardManager;
import com.raldevex.PointAndPlay.ui.view.AntennaInclinometerView;
import com.raldevex.atarspacekit.fragment.ATARInclinometerFragment;
import com.raldevex.atarspacekit.view.ATARSwitch;

public class AntennaInclinometerFragment extends ATARInclinometerFragment {

    private final AppEventBus bus = AppEventBus.INSTANCE;

    /**
     * The values travel as arguments rather than constructor parameters, so they survive when the
     * framework re-creates the fragment.
     */
    public static AntennaInclinometerFragment newInstance(double measuredElevation, double inclinationOffset, ATARSwitch.SwitchState antennaOrientation) {
        AntennaInclinometerFragment fragment = new AntennaInclinometerFragment();
        Bundle arguments = makeArguments(measuredElevation, inclinationOffset, antennaOrientation);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * These keys must match the ones read in onCreate; the orientation enum is stored as a
     * Serializable.
     */
    protected static Bundle makeArguments(double measuredElevation, double inclinationOffset, ATARSwitch.SwitchState antennaOrientation) {
        Bundle arguments = new Bundle();
        arguments.putDouble("MeasuredElevation", measuredElevation);
        arguments.putDouble("InclinationOffset", inclinationOffset);
        arguments.putSerializable("SwitchState", antennaOrientation);
        return arguments;
    }

    private void setData(double measuredElevation, double inclinationOffset, ATARSwitch.SwitchState antennaOrientation) {
        m_targetElevation = measuredElevation;
        m_rearPanelInclineOffset = inclinationOffset;
        // Only RIGHT sets the sign to -1; LEFT or null leaves the inherited default untouched.
        if (antennaOrientation == ATARSwitch.SwitchState.RIGHT) {
            m_inclinationSign = -1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            double measuredElevation = arguments.getDouble("MeasuredElevation");
            double inclinationOffset = arguments.getDouble("InclinationOffset");
            // getSerializable returns null if the key is absent, and setData treats that like any
            // non-RIGHT value.
            ATARSwitch.SwitchState antennaOrientation = (ATARSwitch.SwitchState)arguments.getSerializable("SwitchState");

            setData(measuredElevation, inclinationOffset, antennaOrientation);
        }

        // Sets the activity title each time the fragment is created.
        requireActivity().setTitle(getString(R.string.antenna_inclinometer_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The cast requires the layout's root to be an AntennaInclinometerView; referenceUI is
        // called before the label and buttons are used below.
        m_inclinationView = (AntennaInclinometerView) inflater.inflate(R.layout.antenna_inclinometer_view, container, false);
        m_inclinationView.referenceUI();

        if (m_inclinationView instanceof AntennaInclinometerView) {

            AntennaInclinometerView inclinationView = (AntennaInclinometerView) m_inclinationView;

            // setup UI depending on antenna description
            AntennaType.AntennaSize antennaSize = WizardManager.getAntennaSizeFromOduDescription();
            // Every size other than OTHER counts as small; a size of OTHER selects
            // antenna_inclinometer_message_other.
            boolean antennaIsSmall = (antennaSize != AntennaType.AntennaSize.OTHER);

            int messageTitleStringResourceId = (antennaIsSmall ? R.string.antenna_inclinometer_message : R.string.antenna_inclinometer_message_other);
            String messageTitle = getResources().getString(messageTitleStringResourceId);
            // Both messages use the same text size.
            int messageTitleSize = R.dimen.antenna_orientation_message_text_size_other;
            inclinationView.m_messageLabel.setText(messageTitle, messageTitleSize, R.color.black_text_color);
        }

        String nextButtonTitle = getResources().getString(R.string.antenna_orientation_next_button_title);
        m_inclinationView.m_nextButton.setText(nextButtonTitle);

        m_inclinationView.m_backButton.setText(getString(R.string.back_button_text));

        return m_inclinationView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // connect buttons to current fragments listeners
        m_inclinationView.m_backButton.setOnClickListener(v -> {
            // Navigation is requested by posting "Back" or "Forward" on the shared navigation
            // subject; this fragment does not switch screens itself.
            atarBus.getNavigationRequest().onNext("Back");
        });
        m_inclinationView.m_nextButton.setOnClickListener(v -> {
            atarBus.getNavigationRequest().onNext("Forward");
        });

        // Applies the orientation from the arguments through the base class: a sign of -1 maps
        // back to RIGHT, and any other sign maps to LEFT.
        switchStateChanged((m_inclinationSign == -1) ? ATARSwitch.SwitchState.RIGHT : ATARSwitch.SwitchState.LEFT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Readings are resumed here and paused in onPause, so they run only while the fragment is
        // in the foreground.
        App.getSensorEventEntity().resumeSensorReadings(true, false);

        m_inclinationView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.start_view_bg_color));
    }

    @Override
    public void onPause() {
        super.onPause();

        App.getSensorEventEntity().pauseSensorReadings();
    }
}
