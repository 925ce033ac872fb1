/*
 * Shows one scrollable message built from intent extras: message text, image, title, video file
 * name, next label and a back button, each added only when its key is present. The fragment is
 * created and placed in the container during onCreate, and the extras can also start the signal
 * sound. OK and the back button become next and previous state requests on the wizard bus, and the
 * previous request is sent only when a back button was requested.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.os.Bundle;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.sound.SignalSoundManager;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.message.ScrollableMessageFragment;

import kotlin.Unit;

public class AugmentedRealityMessageActivity extends WSActivity {

    private static final String TAG = "AugmentedRealityMessageActivity";

    private ScrollableMessageFragment m_messageFragment;
    private boolean isBackAllowed = false;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_augmented_reality_message;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (findViewById(R.id.augmentedRealityMessageFragmentContainer) != null) {
            // The fragment is built at most once per instance, from the current intent extras.
            if (m_messageFragment == null) {
                m_messageFragment = new ScrollableMessageFragment();
                if ((getIntent() != null) && (getIntent().getExtras() != null)) {

                    if (getIntent().getExtras().containsKey("LongScrollableMessage")) {
                        m_messageFragment.addMessage(getIntent().getExtras().getString("LongScrollableMessage"));
                    }
                    if (getIntent().getExtras().containsKey("LongScrollableImageID")) {
                        m_messageFragment.addImage(getIntent().getExtras().getInt("LongScrollableImageID"));
                    }
                    if (getIntent().getExtras().containsKey("LongScrollableTitle")) {
                        m_messageFragment.addTitle(getIntent().getExtras().getString("LongScrollableTitle"));
                    }
                    if (getIntent().getExtras().containsKey("VideoFileName")) {
                        m_messageFragment.addVideoFileName(getIntent().getExtras().getString("VideoFileName"));
                    }
                    if (getIntent().getExtras().containsKey("ButtonNextLabel")) {
                        m_messageFragment.addNextLabel(getIntent().getExtras().getString("ButtonNextLabel"));
                    }
                    // The presence of the key enables back whatever its string value; the string
                    // itself goes to the fragment.
                    if (getIntent().getExtras().containsKey("ButtonBack")) {
                        isBackAllowed = true;
                        m_messageFragment.addIsBackAllowed(getIntent().getExtras().getString("ButtonBack"));
                    }
                    if (getIntent().getExtras().containsKey("StartPlayingSound")) {
                        // The sound starts only when the flag is true; nothing in this class stops
                        // it.
                        if (getIntent().getExtras().getBoolean("StartPlayingSound")) {
                            SignalSoundManager.startPlayingSound();
                        }
                    }
                }
            }

            // Runs on every creation, including after a restore, so the container always holds
            // this instance's fragment.
            replaceFragmentInContainer(R.id.augmentedRealityMessageFragmentContainer, m_messageFragment);
        }
    }

    /**
     * OK asks the wizard for the next state. The message's back button is handled like Back
     * itself: calling it directly, since a second "Back" within the 400 ms throttle is dropped.
     */
    public void onFragmentInteraction(String uri) {
        if (uri.equals("ScrollableMessageOkButtonUri")) {
            bus.getRequestNextState().onNext(Unit.INSTANCE);
        } else if (uri.equals("ScrollableMessageBackButtonUri")) {
            onBackRequestRegistered();
        }
    }

    @Override
    public void onBackRequestRegistered() {
        // isBackAllowed becomes true only through the ButtonBack extra.
        if (isBackAllowed) {
            bus.getRequestPreviousState().onNext(Unit.INSTANCE);
        }
    }

}
