/*
 * Plays a video from the path in the launching intent, starting at the given millisecond offset,
 * looping and muted with media controls shown. newInstance builds the launch intent. On back, the
 * current position is returned as the activity result. The path and position survive recreation
 * through onSaveInstanceState and restoreSavedInstanceState, which run before init reads the
 * intent.
 */
package com.raldevex.PointAndPlay.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.raldevex.PointAndPlay.R;

public class VideoPlayerActivity extends BaseActivity {

    /**
     * The BUNDLE keys carry input from newInstance, the STATE keys hold saved instance state, and
     * RETURN_KEY_OFFSET names the position in the result intent.
     */
    private static final String BUNDLE_KEY_FILE_PATH = "com.raldevex.PointAndPlay.ui.activity.VideoPlayerActivity.bundle_key_file_path";
    private static final String BUNDLE_KEY_OFFSET = "com.raldevex.PointAndPlay.ui.activity.VideoPlayerActivity.bundle_key_offset";
    private static final String RETURN_KEY_OFFSET = "com.raldevex.PointAndPlay.ui.activity.VideoPlayerActivity.return_key_offset";
    private static final String STATE_KEY_OFFSET = "com.raldevex.PointAndPlay.ui.activity.VideoPlayerActivity.state_key_offset";
    private static final String STATE_KEY_FILE_PATH = "com.raldevex.PointAndPlay.ui.activity.VideoPlayerActivity.state_key_file_path";

    private VideoView mVideoViewPlayer;
    private MediaController mMediaControls;
    private String mURI;
    private int offset;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_video_player;
    }

    /**
     * Returns an Intent that the caller must start, typically for a result so that the returned
     * offset can be read.
     */
    public static Intent newInstance(Activity activity, String filepath, int offset) {
        Intent intent = new Intent();
        intent.setClass(activity, VideoPlayerActivity.class);
        intent.putExtra(BUNDLE_KEY_FILE_PATH, filepath);
        intent.putExtra(BUNDLE_KEY_OFFSET, offset);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }

        // Restoring first matters, because init takes intent values only while mURI is empty and
        // offset is 0. For example, if the saved state holds offset 5000, the intent offset is
        // ignored. If the saved offset is 0, the intent offset is used again.
        restoreSavedInstanceState(savedInstanceState);

        init();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            this.overridePendingTransition(R.anim.move_left_in, R.anim.move_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // getCurrentPosition is in milliseconds, the same unit newInstance's offset is passed to
        // seekTo in.
        i.putExtra(RETURN_KEY_OFFSET, mVideoViewPlayer.getCurrentPosition());
        setResult(RESULT_OK, i);

        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_KEY_OFFSET, mVideoViewPlayer.getCurrentPosition());
        outState.putString(STATE_KEY_FILE_PATH, mURI);
    }

    /*
    * PRIVATE METHODS
    * */
    private void init() {
        mVideoViewPlayer = findViewById(R.id.videoViewPlayer);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(BUNDLE_KEY_FILE_PATH) && (TextUtils.isEmpty(mURI))) {
                mURI = bundle.getString(BUNDLE_KEY_FILE_PATH);
            }
            if (bundle.containsKey(BUNDLE_KEY_OFFSET) && (offset == 0)) {
                offset = bundle.getInt(BUNDLE_KEY_OFFSET);
            }
        }

        if (mMediaControls == null) {
            mMediaControls = new MediaController(this);
        }

        mMediaControls.setAnchorView(mVideoViewPlayer);

        mVideoViewPlayer.setMediaController(mMediaControls);
        mVideoViewPlayer.setVideoURI(Uri.parse(mURI));
        // The seek is requested before preparation completes. Playback begins only in onPrepared.
        mVideoViewPlayer.seekTo(offset);
        mVideoViewPlayer.requestFocus();

        mVideoViewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Setting the volume to 0 on both channels mutes playback. Looping keeps the video
                // repeating until the user leaves.
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                mMediaControls.show();
            }
        });
    }

    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_KEY_FILE_PATH)) {
                mURI = savedInstanceState.getString(STATE_KEY_FILE_PATH);
            }
            if (savedInstanceState.containsKey(STATE_KEY_OFFSET)) {
                offset = savedInstanceState.getInt(STATE_KEY_OFFSET);
            }
        }
    }
}
