/*
 * Robolectric test of the AR instruction messages. It forwards the wizard to the sky-scan message
 * and builds AugmentedRealityCalibrationActivity from the captured state update. The first step
 * must show its text and image with the video area hidden. Pressing OK starts a second step whose
 * inline video preview opens VideoPlayerActivity for a result. The playback position travels both
 * ways between them: the player starts where the preview was, and on back the preview resumes from
 * the player's position and starts playing.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.raldevex.PointAndPlay.Host;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState;
import com.raldevex.PointAndPlay.ui.activity.VideoPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import io.reactivex.disposables.Disposable;

/** Job 6: instruction steps with message, image, inline video preview and the full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityMessageActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.closeWizard();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void imageStepThenVideoStepWhosePlayerReturnsItsPosition() throws Exception {
        Host.pointWiFiGatewayAtThisMachine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The captured update supplies the extras for the first step. The activity class is fixed
        // as AugmentedRealityCalibrationActivity.
        WizardStateChangeEventData[] update = new WizardStateChangeEventData[1];
        Disposable capture = AppEventBus.INSTANCE.getDidUpdateWizardState().subscribe(data -> update[0] = data);
        Host.wizardForwardTo(WizardProgressState.SCAN_SKY_MESSAGE);
        capture.dispose();

        Activity imageStep = Robolectric.buildActivity(AugmentedRealityCalibrationActivity.class,
                new Intent(context, update[0].getActivityClass()).putExtras(update[0].getExtras())).setup().get();
        Host.idleUntil(() -> true);
        assertEquals(context.getString(R.string.augmented_reality_message_initial), text(imageStep, R.id.scrollableMessageTextView));
        ImageView image = imageStep.findViewById(R.id.imageViewContent);
        // Checks that the drawable was created from the metal_surfaces resource, not just that
        // some image is set.
        assertEquals(R.drawable.metal_surfaces, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, imageStep.findViewById(R.id.linearLayoutContainerVideo).getVisibility());

        // Lets 410 ms pass since the wizard last moved before pressing OK.
        Thread.sleep(410);
        imageStep.findViewById(R.id.scrollableMessageOkButton).performClick();
        Host.idleUntil(() -> shadowOf(imageStep).peekNextStartedActivity() != null);
        // The second step is built from the Intent the first one started, so its extras are the
        // ones the wizard chose.
        Activity videoStep = Robolectric.buildActivity(AugmentedRealityCalibrationActivity.class, shadowOf(imageStep).getNextStartedActivity()).setup().get();
        Host.idleUntil(() -> true);
        assertEquals(View.VISIBLE, videoStep.findViewById(R.id.linearLayoutContainerVideo).getVisibility());
        VideoView preview = videoStep.findViewById(R.id.videoViewPlayer);
        ShadowVideoView previewShadow = shadowOf(preview);
        // A raw resource addressed through the android.resource scheme and this app's package
        // name.
        String uri = "android.resource://" + context.getPackageName() + "/raw/newtec";
        assertEquals(uri, previewShadow.getVideoURIString());
        // Sets the preview to 3 s. The full-screen player must start from there.
        preview.seekTo(3_000);

        // Tapping the video container must start the player for a result and pause the preview.
        videoStep.findViewById(R.id.linearLayoutContainer).performClick();
        ShadowActivity.IntentForResult fullScreen = shadowOf(videoStep).getNextStartedActivityForResult();
        assertNotNull(fullScreen);
        assertEquals(ShadowVideoView.PAUSE, previewShadow.getCurrentVideoState());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, fullScreen.intent).setup().get();
        VideoView playerVideo = player.findViewById(R.id.videoViewPlayer);
        assertEquals(uri, shadowOf(playerVideo).getVideoURIString());
        assertEquals(3_000, playerVideo.getCurrentPosition());

        playerVideo.seekTo(8_000);
        // Leaving the player with back must finish it with RESULT_OK.
        player.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // Hands the player's result to the video step as if the player had returned. The preview
        // must then move to 8 s and start again.
        shadowOf(videoStep).receiveResult(fullScreen.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(8_000, preview.getCurrentPosition());
        assertEquals(ShadowVideoView.START, previewShadow.getCurrentVideoState());
    }
}
