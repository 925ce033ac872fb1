/*
 * Turns the antenna inclinometer screen into a polarization-angle gauge: the device's tilt is
 * shown against a target angle on a protractor whose layout depends on a display type, beside a
 * small diagram chosen by a diagram type. The target angle and both types come from the arguments
 * built by newInstance and are applied in onCreate. The target is kept in the inherited
 * m_targetElevation. onViewCreated relabels the view, adds the diagram and configures the
 * protractor. Two mappings keep the needle and the readout consistent:
 * convertLinearPolarizationOffsetToDisplayTypeAngle places the target needle, and
 * convertAngleToLabelValue maps the raw device tilt back onto the target's scale for the readout
 * and the match test.
 */
package com.raldevex.PointAndPlay.ui.fragment.polarization;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.model.PolarizationAngleDiagramType;
import com.raldevex.PointAndPlay.model.PolarizationInclinometerDisplayType;
import com.raldevex.PointAndPlay.model.ProtractorImageName;
import com.raldevex.PointAndPlay.ui.fragment.antenna.AntennaInclinometerFragment;
import com.raldevex.PointAndPlay.ui.view.PolarizationInclinometerView;
import com.raldevex.utils.UtilFactory;

public class PolarizationInclinometerFragment extends AntennaInclinometerFragment {
    private double m_targetPolAngle;
    private PolarizationInclinometerDisplayType m_displayType;
    private PolarizationAngleDiagramType m_diagramType;

    /**
     * These defaults hold until onCreate applies the arguments.
     */
    public PolarizationInclinometerFragment() {
        m_targetPolAngle = 0.0;
        m_displayType = PolarizationInclinometerDisplayType.UNDEFINED;
        m_diagramType = PolarizationAngleDiagramType.UNDEFINED;
    }

    public static PolarizationInclinometerFragment newInstance(double targetElevation, PolarizationInclinometerDisplayType displayType, PolarizationAngleDiagramType diagramType) {
        PolarizationInclinometerFragment fragment = new PolarizationInclinometerFragment();

        Bundle args = new Bundle();
        // The target polarization angle is stored under "MeasuredElevation". The two enum types go
        // in as Serializable and are cast back in onCreate, so the keys must match.
        args.putDouble("MeasuredElevation", targetElevation);
        args.putSerializable("DisplayType", displayType);
        args.putSerializable("DiagramType", diagramType);
        args.putDouble("InclinationOffset", 0.0);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * The inherited m_targetElevation is reused to hold the polarization target, and the
     * rear-panel incline offset is forced to 0 here instead of being read from the arguments.
     */
    private void setData(double newTargetElevation, PolarizationInclinometerDisplayType displayType, PolarizationAngleDiagramType diagramType) {
        m_targetElevation = newTargetElevation;
        m_displayType = displayType;
        m_diagramType = diagramType;
        m_rearPanelInclineOffset = 0.0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            double targetElevation = args.getDouble("MeasuredElevation");
            PolarizationInclinometerDisplayType displayType = (PolarizationInclinometerDisplayType) args.getSerializable("DisplayType");
            PolarizationAngleDiagramType diagramType = (PolarizationAngleDiagramType) args.getSerializable("DiagramType");
            setData(targetElevation, displayType, diagramType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This inflates its own layout instead of calling super.onCreateView, so the layout's root
        // must be a PolarizationInclinometerView. referenceUI runs before returning so the view's
        // child fields exist by the time onViewCreated uses them.
        m_inclinationView = (PolarizationInclinometerView)inflater.inflate(R.layout.polarization_inclinometer_view, container, false);
        m_inclinationView.referenceUI();
        return m_inclinationView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (m_inclinationView instanceof PolarizationInclinometerView) {
            PolarizationInclinometerView inclinationView = (PolarizationInclinometerView)m_inclinationView;
            String message = getResources().getString(R.string.polarization_inclinometer_screen_message);
            inclinationView.m_messageLabel.setText(message);
            inclinationView.m_backButton.setVisibility(View.GONE);

            requireActivity().setTitle(getString(R.string.polarization_angle_screen_title));
        }
        // The satellite marker is hidden and the target label shows one decimal; for example,
        // 12.34 is displayed as "12.3°".
        m_inclinationView.m_targetInclinationSatellite.setVisibility(View.INVISIBLE);
        m_inclinationView.m_targetInclinationAngleLabel.setText(String.format("%.1f°", m_targetElevation));
        // The diagram is added before the protractor is set up. Its layout rule aligns it to the
        // protractor image's top.
        addPolarizationAngleDiagramToView();
        setupViewForDisplayType();
    }
    
    private void addPolarizationAngleDiagramToView() {
        // The diagram type's toString is used as a drawable name. When no drawable is found, no
        // diagram view is added.
        Drawable displayDrawable = UtilFactory.getAndroidDrawable(m_diagramType.toString(), requireContext());
        if (displayDrawable != null) {
            ImageView displayImageView = new ImageView(requireContext());
            displayImageView.setImageDrawable(displayDrawable);
            m_inclinationView.addView(displayImageView);
    
            // The height is fixed at 31dp and the width follows the drawable's intrinsic aspect
            // ratio. For example, a 200x100 drawable at density 2 gives a height of 62px, a ratio
            // of 2.0 and a width of 124px.
            int height = (int)UtilFactory.getPixelsForDps(31, requireContext());
            float imageAspectRatio = (float)displayDrawable.getIntrinsicWidth() / displayDrawable.getIntrinsicHeight();
            int width = Math.round(height * imageAspectRatio);
            
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.protractorImageView);
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.polarization_inclinometer_diagram_left_margin);
            // Layout params are set after addView, so requestLayout makes the new size and rules
            // take effect.
            displayImageView.setLayoutParams(layoutParams);
            displayImageView.requestLayout();
        }
    }
    
    @Override
    protected void updateTargetNeedle() {
        // This overrides the base needle placement so the target needle uses the display type's
        // angle mapping instead of the raw target.
        double targetNeedleAngle = convertLinearPolarizationOffsetToDisplayTypeAngle();
        rotateNeedle(m_inclinationView.m_targetInclinationNeedleContainer, targetNeedleAngle);
    }
    
    private void setupViewForDisplayType() {
        // Both limits are reset to ±90 on every call. THREE and SIX then narrow the range to
        // 0..90, and FOUR and FIVE narrow it to -90..0, matching their half protractors.
        setLeftSensorAngleLimit(-90.0);
        setRightSensorAngleLimit(90.0);
        
        String leftLabelText = "";
        String middleLabelText = "";
        String rightLabelText = "";
        String imageName = "";
        // The labels depend on the target's sign. For example, in ONE a target of -20 labels the
        // left end "-90" and a target of 20 labels the right end "90", while TWO mirrors this.
        // Types not listed here, such as UNDEFINED, leave all labels blank.
        switch (m_displayType) {
            case ONE :
                leftLabelText = m_targetElevation < 0.0 ? "-90" : "";
                middleLabelText = "0";
                rightLabelText = m_targetElevation < 0.0 ? "" : "90";
                imageName = ProtractorImageName.FULL_180.toString();
                break;
    
            case TWO :
                leftLabelText = m_targetElevation < 0.0 ? "" : "90";
                middleLabelText = "0";
                rightLabelText = m_targetElevation < 0.0 ? "-90" : "";
                imageName = ProtractorImageName.FULL_180.toString();
                break;
            
            case THREE :
                leftLabelText = "";
                middleLabelText = m_targetElevation > 0.0 ? "90" : "-90";
                rightLabelText = "0";
                setLeftSensorAngleLimit(0.0);
                imageName = ProtractorImageName.RIGHT_90.toString();
                break;
    
            case FOUR :
                leftLabelText = "0";
                middleLabelText = m_targetElevation > 0.0 ? "90" : "-90";
                rightLabelText = "";
                setRightSensorAngleLimit(0.0);
                imageName = ProtractorImageName.LEFT_90.toString();
                break;
    
            case FIVE :
                leftLabelText = "0";
                middleLabelText = m_targetElevation > 0.0 ? "90" : "-90";
                rightLabelText = "";
                setRightSensorAngleLimit(0.0);
                imageName = ProtractorImageName.LEFT_90.toString();
                break;
            
            case SIX :
                leftLabelText = "";
                middleLabelText = m_targetElevation > 0.0 ? "90" : "-90";
                rightLabelText = "0";
                setLeftSensorAngleLimit(0.0);
                imageName = ProtractorImageName.RIGHT_90.toString();
                break;
            
            case SEVEN :
                leftLabelText = "180";
                middleLabelText = "90";
                rightLabelText = "0";
                imageName = ProtractorImageName.FULL_180.toString();
                break;
        }
        
        m_inclinationView.m_protractorLeftAngleLabel.setText(leftLabelText);
        m_inclinationView.m_protractorMiddleAngleLabel.setText(middleLabelText);
        m_inclinationView.m_protractorRightAngleLabel.setText(rightLabelText);
    
        // The protractor image is replaced only when a drawable with the chosen name is found.
        Drawable protractorDrawable = UtilFactory.getAndroidDrawable(imageName, requireContext());
        if (protractorDrawable != null) {
            m_inclinationView.m_protractorImageView.setImageDrawable(protractorDrawable);
            m_inclinationView.m_protractorImageView.requestLayout();
        }
    }
    
    /**
     * Computes (base - target) * multiplier. With a target of 30: ONE and UNDEFINED give 30, TWO
     * (not listed, so base 0 and multiplier 1) gives -30, THREE and SIX give (90-30)*1 = 60, FOUR
     * and FIVE give (90-30)*-1 = -60, and SEVEN gives 60. With a target of -30, THREE and SIX give
     * (-90+30)*-1 = 60.
     */
    private double convertLinearPolarizationOffsetToDisplayTypeAngle() {
        double result = 0.0;
        int multiplier = 1;
        switch (m_displayType) {
            case ONE :
            case UNDEFINED :
                result = 0.0;
                multiplier = -1;
                break;
    
            // Fallthrough - no break
            case THREE :
            case SIX :
                result = 90.0;
                multiplier = m_targetElevation < 0.0 ? -1 : 1;
                result = m_targetElevation > 0.0 ? result : -result;
                break;
            
            // Fallthrough - no break
            case FOUR :
            case FIVE :
                result = 90.0;
                multiplier = m_targetElevation > 0.0 ? -1 : 1;
                result = m_targetElevation > 0.0 ? result : -result;
                break;
            
            case SEVEN :
                result = 90.0;
                multiplier = 1;
                break;
        }
    
        double calculatedValue = (result - m_targetElevation) * multiplier;
        return calculatedValue;
    }
    
    /**
     * Maps a raw tilt onto the target's scale as base + angle * multiplier. For a nonzero target,
     * feeding in the needle angle from the method above gives the target back for every display
     * type. For example, in THREE with a target of 30, a tilt of 60 gives 90 - 60 = 30. In FOUR
     * with a target of -30, a tilt of -60 gives -90 + 60 = -30.
     */
    private double convertAngleToLabelValue(double angle) {
        double result = 0.0;
        int multiplier = 1;
        switch (m_displayType) {
            case ONE :
                result = 0.0;
                break;
            
            case TWO :
                result = 0.0;
                multiplier = -1;
                break;
    
            // Fallthrough - no break
            case THREE :
            case SIX :
                result = 90.0;
                multiplier = m_targetElevation > 0.0 ? -1 : 1;
                result = m_targetElevation > 0.0 ? result : -result;
                break;
            
            // Fallthrough - no break
            case FOUR :
            case FIVE :
                result = 90.0;
                multiplier = m_targetElevation < 0.0 ? -1 : 1;
                result = m_targetElevation > 0.0 ? result : -result;
                break;
            
            case SEVEN :
                result = 90.0;
                multiplier = -1;
                break;
        }
        
        double calculatedValue = result + angle * multiplier;
        return calculatedValue;
    }
    
    @Override
    public double getTargetInclination() {
        return m_targetElevation;
    }
    
    @Override
    public double getCurrentDeviceInclination() {
        // The raw device tilt is converted first, so both the readout and the match test compare
        // values on the target's scale.
        return convertAngleToLabelValue(m_currentDeviceTilt);
    }
    
    @Override
    protected boolean isCurrentInclinationWithinMeasuredInclinationAngleMargins() {
        // The match is strict at 0.3 degrees. For example, with a target of 30, a converted
        // reading of 29.8 differs by 0.2 and passes, while 29.6 fails.
        double difference = Math.abs(m_targetElevation - getCurrentDeviceInclination());
        return difference < 0.3;
    }
}
