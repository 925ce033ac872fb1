/*
 * Shows an inclinometer in which a fixed needle marks the target angle and a live needle follows
 * the device roll taken from the shared event bus. onResume subscribes to the roll and orientation
 * streams, and onPause or a button tap clears them. Each roll value is negated, checked against a
 * change threshold and the side limits, and then drawn on the UI thread. The protractor switch
 * sets m_inclinationSign, which mirrors the target needle and the displayed angle. The live needle
 * takes the correct colour when it is within 0.3 of getTargetInclination.
 */
package com.raldevex.atarspacekit.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.raldevex.atarspacekit.R;
import com.raldevex.atarspacekit.model.DeviceOrientation;
import com.raldevex.atarspacekit.util.ATARUtil;
import com.raldevex.atarspacekit.view.ATARInclinometerView;
import com.raldevex.atarspacekit.view.ATARSwitch;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class ATARInclinometerFragment extends InteractiveFragment implements ATARSwitch.SwitchStateListener {

    protected ATARInclinometerView m_inclinationView;
    protected double m_targetElevation = 361.07070707;
    /**
     * Last accepted processed roll; onGotDeviceInclination redraws only when a new reading differs
     * from this value by more than its threshold.
     */
    protected double m_currentDeviceTilt = 361.07070707;
    protected double m_rearPanelInclineOffset = 0;

    /**
     * Either 1 or -1 and changed only by switchStateChanged; it mirrors the target needle rotation
     * and the tilt sign in getCurrentDeviceInclination.
     */
    protected int m_inclinationSign = 1;

    /**
     * These are exclusive bounds on the processed roll: a reading equal to or beyond them, such as
     * exactly 70, is dropped without moving the needle.
     */
    protected double m_leftSensorAngleLimit = -70;
    protected double m_rightSensorAngleLimit = 70;


    //RxJAVA
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Starts as UNKNOWN, so roll readings are ignored until the orientation stream reports a known
     * value.
     */
    private DeviceOrientation currentOrientation = DeviceOrientation.UNKNOWN;

    public void setLeftSensorAngleLimit(double leftSensorAngleLimit) {
        m_leftSensorAngleLimit = leftSensorAngleLimit;
    }

    public void setRightSensorAngleLimit(double rightSensorAngleLimit) {
        m_rightSensorAngleLimit = rightSensorAngleLimit;
    }


    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.inclination_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values are restored only when a saved bundle exists; on a fresh start both fields keep
        // their declared defaults.
        if (savedInstanceState != null) {
            m_targetElevation = savedInstanceState.getDouble("MeasuredElevation");
            m_rearPanelInclineOffset = savedInstanceState.getDouble("InclinationOffset");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be an ATARInclinometerView, and referenceUI has to run before any
        // of its label or needle fields are read below.
        m_inclinationView = (ATARInclinometerView) inflater.inflate(fragmentLayoutResourceId(), container, false);

        m_inclinationView.referenceUI();

        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // These fields are static, so every ATARInclinometerView shares the display size recorded
        // by the most recently created fragment.
        ATARInclinometerView.SCREEN_WIDTH = outMetrics.widthPixels;
        ATARInclinometerView.SCREEN_HEIGHT = outMetrics.heightPixels;

        m_inclinationView.m_targetInclinationAngleLabel.setText(angleInDegreesDecimal(getTargetInclination()));
        return m_inclinationView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (m_inclinationView.m_protractorStateSwitch != null) {
            m_inclinationView.m_protractorStateSwitch.setListener(this);
        }
        // setupUI waits for the first post, and the target needle is rotated in a second post so
        // that setupUI has already run when rotateNeedle reads the needle's measured size.
        m_inclinationView.post(() -> {
            m_inclinationView.setupUI();
            m_inclinationView.post(this::updateTargetNeedle);
        });
    }

    protected void updateTargetNeedle() {
        // The rotation is sign times target minus sign times 90. For example, target 30 with
        // offset 0 gives -60 at sign 1 and 60 at sign -1, so a 90 target stands upright.
        rotateNeedle(m_inclinationView.m_targetInclinationNeedleContainer, m_inclinationSign * (m_targetElevation + m_rearPanelInclineOffset) - m_inclinationSign * 90);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays on only while the fragment is resumed; onPauseLogic removes the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only the roll of each direction update is used, and both subscriptions share one
        // container so a single clear stops them.
        disposables.add(atarBus.getDeviceDirectionChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceDirection -> onGotDeviceInclination(deviceDirection.getRoll())));


        disposables.add(atarBus.getDeviceOrientationChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOrientationChanged));
    }


    @Override
    public void onPause() {
        super.onPause();
        onPauseLogic();

    }

    private void onPauseLogic() {
        // clear is used rather than dispose so that the same container accepts new subscriptions
        // on the next onResume.
        disposables.clear();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void switchStateChanged(ATARSwitch.SwitchState switchState) {
        // A state that is neither LEFT nor RIGHT blanks both labels and keeps the previous sign.
        String leftAngleLabelString = "";
        String rightAngleLabelString = "";
        if (switchState == ATARSwitch.SwitchState.LEFT) {
            // In the LEFT state the limit labels trade places and the sign flips, which mirrors
            // the protractor.
            leftAngleLabelString = m_inclinationView.rightInclinometerAngleLimitToString();
            rightAngleLabelString = m_inclinationView.leftInclinometerAngleLimitToString();
            m_inclinationSign = -1;
        } else if (switchState == ATARSwitch.SwitchState.RIGHT) {
            leftAngleLabelString = m_inclinationView.leftInclinometerAngleLimitToString();
            rightAngleLabelString = m_inclinationView.rightInclinometerAngleLimitToString();
            m_inclinationSign = 1;
        }
        m_inclinationView.m_protractorLeftAngleLabel.setText(leftAngleLabelString);
        m_inclinationView.m_protractorRightAngleLabel.setText(rightAngleLabelString);
        m_inclinationView.m_targetInclinationAngleLabel.setText(ATARUtil.stringFromNumber(getTargetInclination(), 1));

        if (m_inclinationView.m_satelliteDishImageView != null) {
            m_inclinationView.shiftSatelliteDishPosition(switchState);
        }

        // Posted so that the target needle turns with the new sign after the labels change.
        m_inclinationView.post(this::updateTargetNeedle);
    }


    public double processCurrentInclinationAngle(double currentAngleFromSensor) {
        // Negates the raw roll, so 25 becomes -25; subclasses can override this to map sensor
        // angles another way.
        return -currentAngleFromSensor;
    }

    public void onGotDeviceInclination(double currentInclination) {
        // While the orientation is UNKNOWN, readings are dropped and the error display set by
        // onOrientationChanged stays in place.
        if (currentOrientation != DeviceOrientation.UNKNOWN) {
            double processedInclinationAngle = processCurrentInclinationAngle(currentInclination);

            // A reading is accepted only if it moves more than 0.2062648063 from the last accepted
            // tilt and lies strictly inside both limits. For example, with a tilt of -30, a
            // reading of -30.1 is ignored.
            boolean accuracyThatWillRenderDifference = Math.abs(processedInclinationAngle - m_currentDeviceTilt) > 0.2062648063;
            boolean isWithinDishLimits = processedInclinationAngle > m_leftSensorAngleLimit && processedInclinationAngle < m_rightSensorAngleLimit;
            if (accuracyThatWillRenderDifference && isWithinDishLimits) {

                // Stored before the colour check, which reads it through
                // getCurrentDeviceInclination.
                m_currentDeviceTilt = processedInclinationAngle;

                final int updatedInColor;
                if (isCurrentInclinationWithinMeasuredInclinationAngleMargins()) {
                    updatedInColor = m_inclinationView.m_correctInclinationColor;
                } else {
                    updatedInColor = m_inclinationView.m_incorrectInclinationColor;
                }

                View myView = getView();
                if (myView != null) {
                    // UI changes are posted to the view; if the view is gone, the reading is still
                    // stored but nothing is drawn.
                    myView.post(() -> {
                        // The cast requires the needle background to be a ColorDrawable, and the
                        // colour is set only when it differs from the current one.
                        if (((ColorDrawable) m_inclinationView.m_currentInclinationNeedle.getBackground()).getColor() != updatedInColor) {
                            m_inclinationView.m_currentInclinationNeedle.setBackgroundColor(updatedInColor);
                            m_inclinationView.m_currentInclinationAngleLabel.setTextColor(updatedInColor);
                        }
                        m_inclinationView.m_currentInclinationAngleLabel.setText(ATARUtil.stringFromNumber(getCurrentDeviceInclination(), 1));
                        // The live needle turns by the processed angle itself, without the sign
                        // that is applied to the target needle.
                        rotateNeedle(m_inclinationView.m_currentInclinationNeedle, processedInclinationAngle);
                    });
                }

            }

        }
    }


    public void onOrientationChanged(DeviceOrientation currentOrientation) {
        this.currentOrientation = currentOrientation;
        // Only UNKNOWN triggers UI work here: the needle takes the incorrect colour and the label
        // reads Error. A known orientation leaves the display as it is until the next accepted
        // roll.
        if (this.currentOrientation == DeviceOrientation.UNKNOWN) {
            final int updatedInColor = m_inclinationView.m_incorrectInclinationColor;
            View myView = getView();
            if (myView != null) {
                myView.post(() -> {
                    if (((ColorDrawable) m_inclinationView.m_currentInclinationNeedle.getBackground()).getColor() != updatedInColor) {
                        m_inclinationView.m_currentInclinationNeedle.setBackgroundColor(updatedInColor);
                        m_inclinationView.m_currentInclinationAngleLabel.setTextColor(updatedInColor);
                    }
                    m_inclinationView.m_currentInclinationAngleLabel.setText("Error");
                });
            }
        }
    }

    protected void rotateNeedle(View needle, double angleInDegrees) {
        // The pivot is the bottom centre of the measured needle; for example, a 10 by 200 needle
        // turns around (5, 200).
        float w = needle.getMeasuredWidth();
        float h = needle.getMeasuredHeight();
        float rx = w / 2.0f;
        float ry = h;

        needle.setPivotX(rx);
        needle.setPivotY(ry);

        needle.setRotation((float) angleInDegrees);
    }

    public String angleInDegreesDecimal(double angle) {
        // Formatting uses the default locale, so 30.5 becomes 30.50 followed by a degree sign, and
        // some locales produce a comma as the decimal mark.
        return String.format("%.2f°", angle);
    }


    //Implementers should override this method so that this class has a plugin way of computing the target angle.
    public double getTargetInclination() {
        // By default the target is elevation plus offset, so 30 plus 2 gives 32.
        return m_targetElevation + m_rearPanelInclineOffset;
    }

    public double getCurrentDeviceInclination() {
        // Maps the processed tilt to the shown angle: tilt -60 at sign 1 gives 30, and tilt 60 at
        // sign -1 also gives 30.
        return (m_inclinationSign * m_currentDeviceTilt) + 90;
    }

    protected boolean isCurrentInclinationWithinMeasuredInclinationAngleMargins() {
        // The margin of 0.3 on either side is strict, so 30.25 against 30 counts as correct but
        // 30.3 does not.
        return Math.abs(getCurrentDeviceInclination() - getTargetInclination()) < 0.3;
    }

    @Override
    public void onButtonTapped(String resourceUrl) {
        // Subscriptions and the keep-screen-on flag are cleared before the navigation request is
        // published.
        onPauseLogic();
        super.onButtonTapped(resourceUrl);
    }
}
