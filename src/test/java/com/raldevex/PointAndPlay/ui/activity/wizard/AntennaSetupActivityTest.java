/*
 * Robolectric tests of the antenna setup screen in its two wizard states. The first is the
 * orientation switch, whose Next starts the fine elevation message with a title and video that
 * depend on the side chosen. The second is the inclinometer, which shows the target elevation plus
 * the rear panel offset. Device roll readings are pushed over AtarEventBus. The needle and the
 * current angle label then turn correct or incorrect in colour depending on how far the reading is
 * from the target.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.model.DeviceDirection;
import com.raldevex.atarspacekit.model.DeviceOrientation;
import com.raldevex.atarspacekit.view.ATARSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import kotlin.Unit;

/** Job 10: antenna orientation (left/right) and the elevation inclinometer. */
@RunWith(RobolectricTestRunner.class)
public class AntennaSetupActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.closeWizard();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a DeviceDirection whose third angle is the roll in radians, with the other angles and
     * both matrices left at zero. For example, roll(-55.9) sends about -0.9756 rad.
     */
    private static void roll(double degrees) {
        AtarEventBus.INSTANCE.getDeviceDirectionChange().onNext(new DeviceDirection(new float[] {0, 0, (float) Math.toRadians(degrees), 0}, new float[16], new float[16]));
    }

    @Test
    public void leftOrientationThenInclinometerShowsTheReadingInTheCorrectColourAtTheTarget() throws Exception {
        // The same start as the wizard's own path: gateway, permission, location fix, Skip past
        // site selection, then straight on to the orientation step.
        Host.pointWiFiGatewayAtThisMachine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.locate(50.85, 4.35);
        com.raldevex.PointAndPlay.event.AppEventBus.INSTANCE.getDidPressSkipSiteSelectionButton().onNext(Unit.INSTANCE);
        Host.wizardForwardTo(WizardProgressState.ANTENNA_ORIENTATION);

        Activity orientation = Robolectric.buildActivity(AntennaSetupActivity.class).setup().get();
        Host.idleUntil(() -> true);
        ((ATARSwitch) orientation.findViewById(R.id.antennaOrientationSwitch)).getLeftChild().performClick();
        // Pressing the switch's left child is expected to store LEFT in WizardManager, which
        // selects the left-side title below.
        assertEquals(ATARSwitch.SwitchState.LEFT, App.getWizardManager().getAntennaOrientation());
        orientation.findViewById(R.id.antennaOrientationNextButton).performClick();
        Host.idleUntil(() -> shadowOf(orientation).peekNextStartedActivity() != null);
        Intent next = shadowOf(orientation).getNextStartedActivity();
        assertEquals(AugmentedRealityMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(context.getString(R.string.fine_elevation_pointing_title_left), next.getStringExtra("LongScrollableTitle"));
        // Only the end of the video name is checked, so any prefix or path before it is accepted.
        assertTrue(next.getStringExtra("VideoFileName").endsWith("video05"));

        // Set before the inclination state opens, so the target label is expected to include it.
        App.getDataSource().setRearPanelInclineOffset(1.5);
        Host.wizardForwardTo(WizardProgressState.ANTENNA_INCLINATION);
        Activity inclinometer = Robolectric.buildActivity(AntennaSetupActivity.class).setup().get();
        Host.idleUntil(() -> true);
        // Target is the satellite elevation plus the 1.5° offset, so an elevation of 32.4° gives a
        // target of 33.9 and the label "33.9".
        double target = App.getDataSource().getTargetedCoordinates().getElevation() + 1.5;
        assertEquals(String.format(Locale.ROOT, "%.1f", target), text(inclinometer, R.id.antennaInclinationTargetAngleLabel));

        // Portrait orientation is sent before any roll, so that the roll readings below are taken
        // in that orientation.
        AtarEventBus.INSTANCE.getDeviceOrientationChange().onNext(DeviceOrientation.PORTRAIT);
        // With a target of 33.9, this rolls by -55.9°, so the reading is 90 - 55.9 = 34.1, which
        // is the target + 0.2.
        roll(target - 90 + 0.2); // left-mounted: the reading is 90 + roll
        int correct = ContextCompat.getColor(context, R.color.correct_inclination_color);
        // Waits because the reading reaches the view after the event is sent. The cast assumes the
        // needle's background is a plain ColorDrawable.
        Host.idleUntil(() -> ((ColorDrawable) inclinometer.findViewById(R.id.currentInclinationNeedle).getBackground()).getColor() == correct);
        assertEquals(String.format(Locale.ROOT, "%.1f", target + 0.2), text(inclinometer, R.id.antennaInclinationCurrentAngleLabel));
        assertEquals(correct, ((TextView) inclinometer.findViewById(R.id.antennaInclinationCurrentAngleLabel)).getCurrentTextColor());

        // 0.35° below the target must count as incorrect, while 0.2° above counted as correct. The
        // test pins down only these two points.
        roll(target - 90 - 0.35);
        int incorrect = ContextCompat.getColor(context, R.color.incorrect_inclination_color);
        Host.idleUntil(() -> ((ColorDrawable) inclinometer.findViewById(R.id.currentInclinationNeedle).getBackground()).getColor() == incorrect);
        assertEquals(String.format(Locale.ROOT, "%.1f", target - 0.35), text(inclinometer, R.id.antennaInclinationCurrentAngleLabel));
        // The needle is rotated by the negated roll. For the 33.9 target that is -(33.9 - 90 -
        // 0.35) = 56.45°. The 1e-3 tolerance absorbs the float conversion.
        assertEquals(-(target - 90 - 0.35), inclinometer.findViewById(R.id.currentInclinationNeedle).getRotation(), 1e-3);
    }
}
