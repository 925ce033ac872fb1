/*
 * Robolectric tests of AR site selection. open() forwards the wizard to that step, builds
 * AugmentedRealityActivity from the captured state update, and reports a view range to
 * ATARFragment. Each test then pushes synthetic device directions over AtarEventBus until the
 * target marker reaches an expected visibility. The tests check the marker's screen position, the
 * off-screen arrow, the guidance tone written to AudioTrack, and the Done button, which must start
 * AntennaInstallationActivity only while the marker is fully visible. Further tests cover the tone
 * restarting after a pause, the release of an overwritten track, and a screenshot taken without a
 * camera.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.sound.SignalSoundManager;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.fragment.ATARFragment;
import com.raldevex.atarspacekit.model.DeviceDirection;
import com.raldevex.atarspacekit.model.MarkerVisibilityState;
import com.raldevex.atarspacekit.model.orbit.HorizontalCoordinates;
import com.raldevex.atarspacekit.view.ATARCameraView;
import com.raldevex.atarspacekit.view.ATARMarkerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import io.reactivex.disposables.Disposable;

/**
 * Job 5: site selection on the AR screen. The camera's field of view is reported to ATARFragment
 * as its camera view does; location and device direction come over AtarEventBus as the sensors send them.
 */
@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The last AudioTrack written to and its bytes, filled by toneListener. One-element arrays let
     * the lambda store into them.
     */
    private final AudioTrack[] tone = new AudioTrack[1];
    private final byte[][] toneData = new byte[1][];
    private final ShadowAudioTrack.OnAudioDataWrittenListener toneListener = (track, data, format) -> {
        tone[0] = track;
        toneData[0] = data;
    };

    @After
    public void tearDown() throws Exception {
        // The listener was added through a static method, so it is removed here. Otherwise it
        // would keep capturing tracks in later tests.
        ShadowAudioTrack.removeAudioDataListener(toneListener);
        Host.closeWizard();
        Host.freshBuses();
    }

    /** Rotation matrix (row-major, device to east/north/up) of a phone whose back camera looks at this azimuth and elevation. */
    private static DeviceDirection direction(double azimuthDeg, double elevationDeg) {
        // Worked case: with azimuth 0 and elevation 0, z is (0,-1,0), so the camera looks north; y
        // is (0,0,1), straight up; and x comes out (1,0,0), east.
        double az = Math.toRadians(azimuthDeg), el = Math.toRadians(elevationDeg);
        double[] z = {-Math.sin(az) * Math.cos(el), -Math.cos(az) * Math.cos(el), -Math.sin(el)}; // camera looks along -z
        double[] y = {-Math.sin(az) * Math.sin(el), -Math.cos(az) * Math.sin(el), Math.cos(el)}; // screen up
        // x is the cross product y × z, completing a right-handed device frame from screen up and
        // the camera axis.
        double[] x = {y[1] * z[2] - y[2] * z[1], y[2] * z[0] - y[0] * z[2], y[0] * z[1] - y[1] * z[0]};
        // Row-major 4×4 with x, y and z as its first three columns and a final row of 0,0,0,1.
        // Each row therefore gives one east, north or up component of the three device axes.
        float[] r = {(float) x[0], (float) y[0], (float) z[0], 0, (float) x[1], (float) y[1], (float) z[1], 0, (float) x[2], (float) y[2], (float) z[2], 0, 0, 0, 0, 1};
        // The first array carries the azimuth and the negated elevation in radians. The second
        // matrix is left all zero.
        return new DeviceDirection(new float[] {(float) az, (float) -el, 0, 0}, new float[16], r);
    }

    /**
     * Sends the direction again on every check rather than once. It returns only when the marker
     * view and ATARFragment's static targetMarkerVisibilityChange both report the expected state.
     */
    private static void point(ATARMarkerView marker, DeviceDirection direction, MarkerVisibilityState expected) throws InterruptedException {
        Host.idleUntil(() -> {
            AtarEventBus.INSTANCE.getDeviceDirectionChange().onNext(direction);
            return marker.getMarkerVisibility() == expected && ATARFragment.targetMarkerVisibilityChange.getValue() == expected;
        });
    }

    /**
     * Depth-first, parent before children. Returns the first view that passes the test, or null if
     * none does.
     */
    private static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A finger's tap, which a disabled button ignores. */
    private static void tap(View view) {
        // Sends real touch events, because performClick would call the listener regardless of the
        // enabled state. Both events use the same down time, with the up 50 ms later. Idling the
        // main looper then runs what the touch posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shownArrow(View camera) {
        // An ImageView that is shown and turned exactly 180° is taken as the off-screen direction
        // arrow. Null means no arrow is visible.
        return find(camera, v -> v instanceof ImageView && v.isShown() && v.getRotation() == 180f);
    }

    /** The AR site selection as the wizard opens it, with the view angles that its camera reports. */
    private ActivityController<AugmentedRealityActivity> open() throws Exception {
        Host.pointWiFiGatewayAtThisMachine();
        // Both the camera and location permissions are granted, and the tone listener is
        // registered before the wizard reaches this step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowAudioTrack.addAudioDataListener(toneListener);
        Host.locate(50.85, 4.35);
        WizardStateChangeEventData[] update = new WizardStateChangeEventData[1];
        Disposable capture = AppEventBus.INSTANCE.getDidUpdateWizardState().subscribe(data -> update[0] = data);
        Host.wizardForwardTo(WizardProgressState.SITE_SELECTION_AUGMENTED_REALITY);
        capture.dispose();
        Intent intent = new Intent(context, update[0].getActivityClass()).putExtras(update[0].getExtras());

        ActivityController<AugmentedRealityActivity> controller = Robolectric.buildActivity(AugmentedRealityActivity.class, intent).setup();
        // Reports a 60° by 45° view range. The first test's 60° turn in azimuth relies on it to
        // push the marker off-screen to the left.
        fragment(controller.get()).gotCameraDegreeRange(60f, 45f);
        return controller;
    }

    private static ATARFragment fragment(AugmentedRealityActivity activity) {
        // Takes the first ATARFragment. get() throws NoSuchElementException if the activity has
        // none.
        return (ATARFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ATARFragment).findFirst().get();
    }

    private static ATARCameraView camera(AugmentedRealityActivity activity) {
        return (ATARCameraView) fragment(activity).getView();
    }

    private static DeviceDirection atTheSatellite() {
        HorizontalCoordinates satellite = App.getDataSource().getTargetedCoordinates();
        // The declination is subtracted from the satellite's azimuth, so a satellite at 160° with
        // a declination of 2° is faced at a direction azimuth of 158°.
        return direction(Math.toDegrees(satellite.getAzimuthRad()) - App.getDataSource().getLocalMagneticDeclination(), satellite.getElevation());
    }

    @Test
    public void markerFollowsTheSatelliteToneAndNextWorkOnlyWhileFullyVisible() throws Exception {
        AugmentedRealityActivity activity = open().get();
        ATARCameraView camera = camera(activity);

        ATARMarkerView marker = (ATARMarkerView) find(camera, v -> v instanceof ATARMarkerView);
        HorizontalCoordinates satellite = App.getDataSource().getTargetedCoordinates();
        double magneticAzimuth = Math.toDegrees(satellite.getAzimuthRad()) - App.getDataSource().getLocalMagneticDeclination();
        View layout = (View) marker.getParent();

        point(marker, direction(magneticAzimuth, satellite.getElevation()), MarkerVisibilityState.FULLY_VISIBLE);
        // Pointing straight at the satellite must put the marker within 2 px of the centre of its
        // parent layout.
        assertEquals(layout.getWidth() / 2f, marker.getScreenPoint()[0], 2f);
        assertEquals(layout.getHeight() / 2f, marker.getScreenPoint()[1], 2f);
        Host.idleUntil(() -> tone[0] != null && tone[0].getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        // Counts rising zero crossings in the written tone, read as 16-bit little-endian samples.
        // The low byte is masked with 0xff and the high byte is shifted up. For example, bytes 00
        // FF make -256 and the next bytes 10 00 make 16, which counts one crossing.
        int rising = 0;
        for (int i = 2; i + 1 < toneData[0].length; i += 2)
            if ((short) ((toneData[0][i - 1] << 8) | (toneData[0][i - 2] & 0xff)) < 0 && (short) ((toneData[0][i + 1] << 8) | (toneData[0][i] & 0xff)) >= 0)
                rising++;
        assertEquals(1500, rising, 2); // one second of samples
        // No arrow while the satellite is in view.
        assertEquals(null, shownArrow(camera));

        point(marker, direction(magneticAzimuth + 60, satellite.getElevation()), MarkerVisibilityState.GONE_LEFT);
        assertTrue(marker.getScreenPoint()[0] < 0);
        Host.idleUntil(() -> tone[0].getPlayState() != AudioTrack.PLAYSTATE_PLAYING);
        assertNotEquals(null, shownArrow(camera));
        // With the marker gone, Done must be disabled. The real tap below, made after the 410 ms
        // wait, must start nothing.
        assertFalse(camera.getDoneButton().isEnabled());
        Thread.sleep(410);
        tap(camera.getDoneButton());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        point(marker, direction(magneticAzimuth, satellite.getElevation()), MarkerVisibilityState.FULLY_VISIBLE);
        // Once the marker is fully visible again, Done re-enables, and the same kind of tap must
        // start AntennaInstallationActivity.
        assertTrue(camera.getDoneButton().isEnabled());
        tap(camera.getDoneButton());
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AntennaInstallationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theToneComesBackAfterAPauseAndAnOverwrittenToneIsReleased() throws Exception {
        ActivityController<AugmentedRealityActivity> controller = open();
        ATARMarkerView marker = (ATARMarkerView) find(camera(controller.get()), v -> v instanceof ATARMarkerView);
        point(marker, atTheSatellite(), MarkerVisibilityState.FULLY_VISIBLE);
        Host.idleUntil(() -> tone[0] != null && tone[0].getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        // Kept so the test can tell that the resume produced a different track.
        AudioTrack beforePause = tone[0];

        // Pause followed by resume on the same instance. The tone must come back on a new
        // AudioTrack once the marker is fully visible again.
        controller.pause().resume();
        point(marker, atTheSatellite(), MarkerVisibilityState.FULLY_VISIBLE);
        Host.idleUntil(() -> tone[0] != beforePause && tone[0].getPlayState() == AudioTrack.PLAYSTATE_PLAYING);

        // Two quick restarts can post both plays after both stops: the first track must not loop on unreleased.
        java.lang.reflect.Method play = SignalSoundManager.class.getDeclaredMethod("playSound");
        // playSound is private, so it is made accessible and invoked directly on the shared
        // SignalSoundManager instance.
        play.setAccessible(true);
        AudioTrack overwritten = tone[0];
        play.invoke(SignalSoundManager.INSTANCE);
        // The track that was playing must have been released, which leaves an AudioTrack in
        // STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, overwritten.getState());
    }

    @Test
    public void aScreenshotWithoutACameraGivesTheButtonsBack() throws Exception {
        ATARCameraView camera = camera(open().get());

        camera.getScreenShotButton().performClick();
        // While the screenshot runs, Done is not clickable.
        assertFalse(camera.getDoneButton().isClickable());
        // Advances the main looper's clock by 5 s. By then the attempt without a camera must have
        // ended and given both buttons back.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(camera.getScreenShotButton().isClickable());
        assertTrue(camera.getDoneButton().isClickable());
    }
}
