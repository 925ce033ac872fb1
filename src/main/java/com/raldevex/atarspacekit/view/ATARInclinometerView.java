/*
 * Lays out an inclinometer screen inside a RelativeLayout: a protractor image with three angle
 * labels, current and target inclination needles with their labels, back and next buttons, and a
 * satellite-dish image beside a left/right switch. Construction only resolves the two inclination
 * colors. referenceUI must then bind the child views once they exist, and setupUI must follow
 * after layout, because it reads the sizes of those views to place labels, size needles and center
 * the dish. shiftSatelliteDishPosition then moves the dish using the width cached by setupUI and
 * the static SCREEN_WIDTH.
 */
package com.raldevex.atarspacekit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldevex.atarspacekit.R;

public class ATARInclinometerView extends RelativeLayout {
    protected Context m_context;

    public ImageView m_protractorImageView;
    public ATARTextView m_protractorLeftAngleLabel;
    public ATARTextView m_protractorMiddleAngleLabel;
    public ATARTextView m_protractorRightAngleLabel;

    public ImageView m_targetInclinationSatellite;
    public ATARTextView m_currentInclinationAngleLabel;
    public ATARTextView m_targetInclinationAngleLabel;
    protected ATARTextView m_currentInclinationTitleLabel;
    protected ATARTextView m_targetInclinationTitleLabel;

    public ATARButton m_backButton;
    public ATARButton m_nextButton;

    public View m_currentInclinationNeedle;
    public RelativeLayout m_targetInclinationNeedleContainer;
    public View m_targetInclinationNeedle;
    /**
     * Color ints resolved once in init from the correct and incorrect inclination color resources.
     */
    public int m_correctInclinationColor;
    public int m_incorrectInclinationColor;

    /**
     * Inclinometer limits in degrees; the toString helpers below render them with no decimals as
     * "20°" and "160°".
     */
    public final double m_leftInclinometerAngleLimit = 20;
    public final double m_rightInclinometerAngleLimit = 160;

    public ATARSwitch m_protractorStateSwitch;
    public ImageView m_satelliteDishImageView;
    /**
     * Cached by setupSatelliteDish and 0 until then, in which case the RIGHT dish position works
     * out to SCREEN_WIDTH - 20.
     */
    public int m_satelliteDishWidth;

    /**
     * Static and mutable, so shared by every instance; SCREEN_WIDTH is the right edge that
     * shiftSatelliteDishPosition measures against.
     */
    public static int SCREEN_WIDTH = 480;
    public static int SCREEN_HEIGHT = 320;

    public ATARInclinometerView(Context context) {
        super(context);

        init(context);
    }

    public ATARInclinometerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Both constructors call this; ContextCompat.getColor resolves the color resources across API
     * levels.
     */
    private void init(Context context) {
        m_context = context;

        m_correctInclinationColor = ContextCompat.getColor(context, R.color.correct_inclination_color);
        m_incorrectInclinationColor = ContextCompat.getColor(context, R.color.incorrect_inclination_color);
    }
    /**
     * Each step assigns fields that setupUI later dereferences, so calling setupUI first throws a
     * NullPointerException.
     */
    public void referenceUI() {
        referenceProtractorUI();
        referenceInclinationUI();
        referenceButtons();
        referenceMeasurementNeedles();
        referenceProtractorSwitchUI();
    }
    protected void referenceProtractorUI() {
        m_protractorImageView = findViewById(R.id.protractorImageView);
        m_protractorLeftAngleLabel = findViewById(R.id.protractorLeftAngleLabel);
        m_protractorMiddleAngleLabel = findViewById(R.id.protractorMiddleAngleLabel);
        m_protractorRightAngleLabel = findViewById(R.id.protractorRightAngleLabel);

        // The protractor reads 180° on the left, 90° in the middle and 0° on the right; each call
        // passes text plus a text-size dimension and a color resource id.
        m_protractorLeftAngleLabel.setText("180°",
                R.dimen.inclination_protractor_label_text_size,
                R.color.atar_white_color);

        m_protractorMiddleAngleLabel.setText("90°",
                R.dimen.inclination_protractor_label_text_size,
                R.color.atar_white_color);

        m_protractorRightAngleLabel.setText("0°",
                R.dimen.inclination_protractor_label_text_size,
                R.color.atar_white_color);
    }
    protected void referenceInclinationUI() {
        m_currentInclinationTitleLabel = findViewById(R.id.currentInclinationTitleLabel);
        m_currentInclinationAngleLabel = findViewById(R.id.currentInclinationAngleLabel);
        m_targetInclinationTitleLabel = findViewById(R.id.targetInclinationTitleLabel);
        m_targetInclinationAngleLabel = findViewById(R.id.targetInclinationAngleLabel);

        m_currentInclinationTitleLabel.setText(R.string.current_inclination_text,
                R.dimen.inclination_title_label_text_size,
                R.color.atar_white_color);

        m_currentInclinationAngleLabel.setText("",
                R.dimen.inclination_angle_label_text_size,
                R.color.atar_yellow_color);

        m_targetInclinationTitleLabel.setText(R.string.target_inclination_text,
                R.dimen.inclination_title_label_text_size,
                R.color.atar_white_color);

        m_targetInclinationAngleLabel.setText("",
                R.dimen.inclination_angle_label_text_size,
                R.color.atar_yellow_color);
    }
    protected void referenceButtons() {
        m_backButton = findViewById(R.id.elevationBackButton);
        m_nextButton = findViewById(R.id.elevationNextButton);
    }
    protected void referenceMeasurementNeedles() {
        m_targetInclinationNeedleContainer = findViewById(R.id.targetInclinationNeedleContainer);
        m_targetInclinationSatellite = m_targetInclinationNeedleContainer.findViewById(R.id.targetInclinationSatellite);
        m_targetInclinationNeedle = m_targetInclinationNeedleContainer.findViewById(R.id.targetInclinationNeedle);
        m_currentInclinationNeedle = findViewById(R.id.currentInclinationNeedle);
    }
    protected void referenceProtractorSwitchUI() {
        m_protractorStateSwitch = findViewById(R.id.protractorStateSwitch);
        m_satelliteDishImageView = findViewById(R.id.satelliteDishImageView);
    }
    public void setupUI() {
        setupProtractorUI();
        setupMeasurementNeedles();
        setupSatelliteDish();
    }
    /**
     * Margins are fractions of the protractor's size, so this needs a finished layout; before
     * that, getWidth and getHeight return 0 and the margins collapse to 0 or to getLeft alone.
     */
    protected void setupProtractorUI() {
        RelativeLayout.LayoutParams leftLabelLayoutParams = (RelativeLayout.LayoutParams)m_protractorLeftAngleLabel.getLayoutParams();
        // Example: an image at left 40 and 600 px wide gives 40 + 600 / 30 = 60; integer division
        // truncates.
        leftLabelLayoutParams.leftMargin = m_protractorImageView.getLeft() +
                (m_protractorImageView.getWidth() / 30);
        leftLabelLayoutParams.bottomMargin = (m_protractorImageView.getHeight() / 7);
        m_protractorLeftAngleLabel.setLayoutParams(leftLabelLayoutParams);

        RelativeLayout.LayoutParams rightLabelLayoutParams = (RelativeLayout.LayoutParams)m_protractorRightAngleLabel.getLayoutParams();
        // The image's left offset is reused as the right margin, which mirrors the left label's
        // spacing only when the image is horizontally centered.
        rightLabelLayoutParams.rightMargin = m_protractorImageView.getLeft() +
                (m_protractorImageView.getWidth() / 30);
        rightLabelLayoutParams.bottomMargin = (m_protractorImageView.getHeight() / 7);
        m_protractorRightAngleLabel.setLayoutParams(rightLabelLayoutParams);

        RelativeLayout.LayoutParams middleLabelLayoutParams = (RelativeLayout.LayoutParams)m_protractorMiddleAngleLabel.getLayoutParams();
        // A negative top margin equal to the label's own height raises it by one label height;
        // this relies on the label already having been laid out.
        middleLabelLayoutParams.topMargin = -m_protractorMiddleAngleLabel.getHeight();
        m_protractorMiddleAngleLabel.setLayoutParams(middleLabelLayoutParams);
    }
    protected void setupMeasurementNeedles() {
        int frameHeight = m_protractorImageView.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)m_currentInclinationNeedle.getLayoutParams();
        // Widths are raw pixels, not dp: 6 for the current needle and 3 for the target needle
        // below, both as tall as the protractor.
        layoutParams.width = 6;
        layoutParams.height = frameHeight;
        m_currentInclinationNeedle.setLayoutParams(layoutParams);
        m_currentInclinationNeedle.requestLayout();

        layoutParams =
                (RelativeLayout.LayoutParams)m_targetInclinationNeedle.getLayoutParams();
        layoutParams.width = 3;
        layoutParams.height = frameHeight;
        m_targetInclinationNeedle.setLayoutParams(layoutParams);
        m_targetInclinationNeedleContainer.requestLayout();
    }
    /**
     * Runs last in setupUI and reads measured sizes, so the dish and the switch must already be
     * measured.
     */
    protected void setupSatelliteDish() {
        m_satelliteDishWidth = m_satelliteDishImageView.getMeasuredWidth();

        int switchHeight = m_protractorStateSwitch.getMeasuredHeight();
        int satDishHeight = m_satelliteDishImageView.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)m_satelliteDishImageView.getLayoutParams();
        // Half the height difference: a 60 px switch and a 40 px dish give (60 - 40) / 2 = 10;
        // Math.abs keeps the margin non-negative when the dish is taller.
        layoutParams.bottomMargin = Math.abs(switchHeight-satDishHeight)/2;
        m_satelliteDishImageView.setLayoutParams(layoutParams);

        // Each flip mirrors whatever bitmap is currently shown, so the dish's facing alternates
        // with every call: once here and once on each shiftSatelliteDishPosition call.
        flipSatelliteDish();
    }
    public String leftInclinometerAngleLimitToString() {
        return String.format("%.0f°", m_leftInclinometerAngleLimit);
    }
    public String rightInclinometerAngleLimitToString() {
        return String.format("%.0f°", m_rightInclinometerAngleLimit);
    }
    /**
     * LEFT puts the dish 20 px from the left edge; RIGHT puts its right side 20 px from
     * SCREEN_WIDTH, e.g. 480 - 100 - 20 = 360 for a 100 px dish; any other state leaves x at 0.
     */
    public void shiftSatelliteDishPosition(ATARSwitch.SwitchState state) {
        int xPosition = 0;

        if (state == ATARSwitch.SwitchState.LEFT) {
            xPosition = 20; // margin
        }
        else if (state == ATARSwitch.SwitchState.RIGHT) {
            xPosition = SCREEN_WIDTH-m_satelliteDishWidth-20; // margin
        }

        m_satelliteDishImageView.setX(xPosition);

        flipSatelliteDish();
    }
    private void flipSatelliteDish() {
        // The cast needs the ImageView to hold a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable)m_satelliteDishImageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        // Replacing the image with the mirrored copy means the next flip starts from the flipped
        // state; orientation 2 is a horizontal mirror.
        m_satelliteDishImageView.setImageBitmap(flipImage(bitmap, 2));
    }
    /**
     * Builds a mirrored copy of src through a scaling Matrix: 1 flips vertically, 2 flips
     * horizontally, and any other value returns null without copying.
     */
    private Bitmap flipImage(Bitmap src, int orientation) {
        Matrix matrix = new Matrix();
        if(orientation == 1){
            matrix.preScale(1.0f, -1.0f);
        }else if(orientation == 2){
            matrix.preScale(-1.0f, 1.0f);
        }else {
            return null;
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);
    }
}
