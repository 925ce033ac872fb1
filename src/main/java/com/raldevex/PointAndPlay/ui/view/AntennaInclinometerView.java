/*
 * Antenna inclinometer screen built on ATARInclinometerView by overriding its setup hooks. The
 * hooks bind the base class's label, button and needle fields to this layout's antenna IDs and
 * give them texts, sizes and colours. The protractor switch and satellite dish hooks are left
 * empty, so nothing is set up for them. It also adds a public message label found by ID.
 */
package com.raldevex.PointAndPlay.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.raldevex.PointAndPlay.R;
import com.raldevex.atarspacekit.view.ATARInclinometerView;
import com.raldevex.atarspacekit.view.ATARTextView;

public class AntennaInclinometerView extends ATARInclinometerView {

    /**
     * Null until referenceUI runs and finds inclinationMessageLabel.
     */
    public ATARTextView m_messageLabel;

    public AntennaInclinometerView(Context context) {
        super(context);
    }

    public AntennaInclinometerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void referenceUI() {
        super.referenceUI();

        m_messageLabel = findViewById(R.id.inclinationMessageLabel);
    }

    @Override
    protected void referenceProtractorUI() {
        super.referenceProtractorUI();

        // Labels run from 180° on the left through 90° to 0° on the right, so angles grow toward
        // the left.
        m_protractorLeftAngleLabel.setText("180°", R.dimen.inclination_protractor_label_text_size, R.color.black_text_color);
        m_protractorMiddleAngleLabel.setText("90°", R.dimen.inclination_protractor_label_text_size, R.color.black_text_color);
        m_protractorRightAngleLabel.setText("0°", R.dimen.inclination_protractor_label_text_size, R.color.black_text_color);
    }

    @Override
    protected void referenceProtractorSwitchUI(){}

    @Override
    protected void referenceInclinationUI(){
        // Does not call super, so these antenna-specific IDs replace whatever the base class would
        // bind. Both angle labels start empty, with the measured angle in red and the target in
        // black.
        m_currentInclinationTitleLabel = findViewById(R.id.antennaInclinationCurrentTitleLabel);
        m_currentInclinationAngleLabel = findViewById(R.id.antennaInclinationCurrentAngleLabel);
        m_targetInclinationTitleLabel = findViewById(R.id.antennaInclinationTargetTitleLabel);
        m_targetInclinationAngleLabel = findViewById(R.id.antennaInclinationTargetAngleLabel);

        m_currentInclinationTitleLabel.setText(R.string.inclination_measured_text, R.dimen.inclination_title_label_text_size, R.color.black_text_color);
        m_currentInclinationAngleLabel.setText("", R.dimen.inclination_angle_label_text_size, R.color.atar_red_color);
        m_targetInclinationTitleLabel.setText(R.string.inclination_target_text, R.dimen.inclination_title_label_text_size, R.color.black_text_color);
        m_targetInclinationAngleLabel.setText("", R.dimen.inclination_angle_label_text_size, R.color.black_text_color);
    }

    @Override
    protected void setupSatelliteDish(){

    }

    @Override
    protected void referenceButtons(){
        m_backButton = findViewById(R.id.inclinationPreviousButton);
        m_nextButton = findViewById(R.id.inclinationNextButton);

        m_backButton.setText(getResources().getString(R.string.antenna_orientation_previous_button_title));
        m_nextButton.setText(getResources().getString(R.string.antenna_orientation_next_button_title));
    }

    @Override
    protected void referenceMeasurementNeedles(){
        super.referenceMeasurementNeedles();
        // Only the target needle is recoloured black, after the base class has set up the needles.
        m_targetInclinationNeedle.setBackgroundColor(ContextCompat.getColor(m_context, R.color.black_text_color));
    }

}
