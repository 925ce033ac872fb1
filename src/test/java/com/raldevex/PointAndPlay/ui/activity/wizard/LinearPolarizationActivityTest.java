package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.model.PolarizationAngleDiagramType;
import com.raldevex.PointAndPlay.model.PolarizationInclinometerDisplayType;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.model.DeviceDirection;
import com.raldevex.atarspacekit.model.DeviceOrientation;
import com.raldevex.atarspacekit.model.orbit.HemisphereType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import kotlin.Unit;

/** Job 11: the linear polarization angle step and its inclinometer. */
@RunWith(RobolectricTestRunner.class)
public class LinearPolarizationActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.closeWizard();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void angleStepComputesTheSkewAndTheInclinometerConfirmsIt() throws Exception {
        Host.pointWiFiGatewayAtThisMachine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.locate(50.85, 4.35);
        AppEventBus.INSTANCE.getDidProvideSatelliteOrbitalDegrees().onNext(19.2f);
        AppEventBus.INSTANCE.getDidProvideSatelliteHemisphere().onNext(HemisphereType.EAST);
        DataSource data = App.getDataSource();
        data.setRxPolarizationType(DataSource.PolarizationType.VERTICAL);
        data.setLinearPolarizationCenter(0);
        data.setLinearPolarizationFeedReading(DataSource.LinearPolarizationFeedReadingType.PLUS_MINUS_90);
        data.setPositiveFeedReading("clockwise");
        data.setAntennaReflectorType("single-offset");
        data.setLinearPolarizationOffset(0);
        // Marks modem data as present, since the values above were set by hand instead of fetched.
        data.setDidGetModemData(true);
        // Skipping site selection lets wizardForwardTo reach the angle step without the site
        // screens.
        AppEventBus.INSTANCE.getDidPressSkipSiteSelectionButton().onNext(Unit.INSTANCE);
        Host.wizardForwardTo(WizardProgressState.LINEAR_POLARIZATION_ANGLE);

        Activity activity = Robolectric.buildActivity(LinearPolarizationActivity.class).setup().get();
        Host.idleUntil(() -> true);
        // Example: the station is at 4.35 E and the satellite at 19.2 E, a difference of -14.85°;
        // sin is about -0.256 and tan(50.85°) about 1.229, and atan2 of these gives about -11.79°.
        double skew = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(4.35 - 19.2)), Math.tan(Math.toRadians(50.85))));
        assertEquals(-11.79, skew, 0.01);
        // The wizard's target angle must match this formula to within 1e-6 degrees.
        assertEquals(skew, App.getWizardManager().getTargetPolarizationAngle(), 1e-6);
        assertEquals(PolarizationInclinometerDisplayType.ONE, App.getWizardManager().getDisplayType());
        assertEquals(PolarizationAngleDiagramType.B4, App.getWizardManager().getDiagramType());
        assertEquals(context.getString(R.string.polarization_angle_screen_message), text(activity, R.id.polarizationAngleMessageLabel));

        activity.findViewById(R.id.polarizationAngleNextButton).performClick();
        Host.idleUntil(() -> activity.findViewById(R.id.polarizationInclinometerAngleLabel) != null);
        // Formatted in the default locale with one decimal and a degree sign, as the target label
        // is.
        assertEquals(String.format("%.1f°", skew), text(activity, R.id.polarizationInclinometerAngleLabel));
        // With the ±90 feed reading and a centre of 0, the protractor reads -90 on the left, 0 in
        // the middle and leaves the right label empty.
        assertEquals("-90", text(activity, R.id.protractorLeftAngleLabel));
        assertEquals("0", text(activity, R.id.protractorMiddleAngleLabel));
        assertEquals("", text(activity, R.id.protractorRightAngleLabel));

        AtarEventBus.INSTANCE.getDeviceOrientationChange().onNext(DeviceOrientation.PORTRAIT);
        // The third value is an angle in radians set to the negated target plus 0.2°, which the
        // screen shows as about -11.59.
        AtarEventBus.INSTANCE.getDeviceDirectionChange().onNext(new DeviceDirection(new float[] {0, 0, (float) Math.toRadians(-(skew + 0.2)), 0}, new float[16], new float[16]));
        int correct = ContextCompat.getColor(context, R.color.correct_inclination_color);
        // Waits for the needle to turn the correct color, showing that a 0.2° deviation still
        // counts as on target.
        Host.idleUntil(() -> ((ColorDrawable) activity.findViewById(R.id.currentInclinationNeedle).getBackground()).getColor() == correct);
        // Locale.ROOT gives a dot decimal and no degree sign, matching how the current-angle label
        // is written.
        assertEquals(String.format(Locale.ROOT, "%.1f", skew + 0.2), text(activity, R.id.polarizationInclinometerCurrentAngleLabel));

        // Waits out the navigation throttle so the inclinometer's Next tap is accepted.
        Thread.sleep(410);
        activity.findViewById(R.id.inclinationNextButton).performClick();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AugmentedRealityMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
