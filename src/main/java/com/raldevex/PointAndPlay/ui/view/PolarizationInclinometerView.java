/*
 * Polarization-offset variant of AntennaInclinometerView. It keeps the parent's protractor labels,
 * buttons, needles and message label, but binds the inclination labels to polarization IDs and
 * offset texts. It also positions the three protractor labels relative to the protractor image,
 * which must be laid out first.
 */
package com.raldevex.PointAndPlay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.raldevex.PointAndPlay.R;

public class PolarizationInclinometerView extends AntennaInclinometerView {

    public PolarizationInclinometerView(Context context) {
        super(context);
    }

    public PolarizationInclinometerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void referenceInclinationUI(){
        // Replaces the parent's binding rather than extending it, so the antenna IDs are not
        // looked up from here.
        m_currentInclinationTitleLabel = findViewById(R.id.polarizationInclinometerCurrentTitleLabel);
        m_currentInclinationAngleLabel = findViewById(R.id.polarizationInclinometerCurrentAngleLabel);
        m_targetInclinationTitleLabel = findViewById(R.id.polarizationInclinometerTargetTitleLabel);
        m_targetInclinationAngleLabel = findViewById(R.id.polarizationInclinometerAngleLabel);

        m_currentInclinationTitleLabel.setText(R.string.polarization_offset_measured_text, R.dimen.inclination_title_label_text_size, R.color.black_text_color);
        m_currentInclinationAngleLabel.setText("", R.dimen.inclination_angle_label_text_size, R.color.atar_red_color);
        m_targetInclinationTitleLabel.setText(R.string.polarization_offset_target_text, R.dimen.inclination_title_label_text_size, R.color.black_text_color);
        m_targetInclinationAngleLabel.setText("", R.dimen.inclination_angle_label_text_size, R.color.black_text_color);
    }

    @Override
    protected void setupProtractorUI(){
        // Sizes and positions read here are 0 before layout. The left and right labels get the
        // same inset, the image's left plus a thirtieth of its width, so a left of 20 px and a
        // width of 300 px give 30 px on each side.
        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) m_protractorLeftAngleLabel.getLayoutParams();
        marginParams.leftMargin = m_protractorImageView.getLeft() + m_protractorImageView.getWidth()/30;
        m_protractorLeftAngleLabel.setLayoutParams(marginParams);

        marginParams = (RelativeLayout.LayoutParams) m_protractorRightAngleLabel.getLayoutParams();
        marginParams.rightMargin = m_protractorImageView.getLeft() + m_protractorImageView.getWidth()/30;
        m_protractorRightAngleLabel.setLayoutParams(marginParams);

        marginParams = (RelativeLayout.LayoutParams) m_protractorMiddleAngleLabel.getLayoutParams();
        // A negative top margin equal to the label's own height lifts the 90° label by its full
        // height.
        marginParams.topMargin = -m_protractorMiddleAngleLabel.getHeight();
        m_protractorMiddleAngleLabel.setLayoutParams(marginParams);
    }

}
