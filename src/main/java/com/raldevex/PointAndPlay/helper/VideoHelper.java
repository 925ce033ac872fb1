/*
 * Shows a muted, looping inline preview video with a position label, a duration label and a
 * progress bar, and hands off to a full-screen player when the user taps it. The constructor looks
 * up the views in the root view. setVideo resolves the file path through UtilFactory, and once the
 * player is prepared it starts playback and schedules a Handler runnable that refreshes the label
 * and bar about once a second. A tap pauses the preview and passes an Intent carrying the path and
 * current position to the registered OnVideoInteractionInterface. clear stops the progress loop
 * and drops every view, the activity and the listener, so most calls made after it return early.
 */
package com.raldevex.PointAndPlay.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.ui.activity.VideoPlayerActivity;
import com.raldevex.utils.Debug;
import com.raldevex.utils.UtilFactory;

import java.util.concurrent.TimeUnit;

public class VideoHelper {
    private static final String TAG = "VideoHelper";
    /**
     * Static, so every constructor call overwrites it from Debug.MEDIA_PLAYER for all instances.
     */
    private static boolean DEBUG = false;
    private VideoView mVideoViewPlayer;
    private Activity mActivity;
    private TextView mTextViewVideoCurrent;
    private TextView mTextViewVideoMaximum;
    private ProgressBar mProgressBarVideo;
    private boolean isLooping;
    private Handler mHandler;
    private String mFileName;
    private OnVideoInteractionInterface mInterface;
    /**
     * Passed alongside the full-screen Intent so the receiver can match the result it gets back.
     */
    public static int VIDEO_PLAYER_REQUEST_CODE = 1000;
    private LinearLayout mLinearLayoutContainer;

    public void setOnVideoInteractionInterface(final OnVideoInteractionInterface iInterface) {
        this.mInterface = iInterface;
    }

    private View.OnClickListener mOnVideoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mVideoViewPlayer == null) {
                return;
            }
            mVideoViewPlayer.pause();
            if (mInterface == null || mActivity == null || TextUtils.isEmpty(mFileName)) {
                return;
            }
            final String fullPath = UtilFactory.getVideoFilePath(mActivity.getApplicationContext(), mFileName);
            // The current position in milliseconds travels with the Intent, so the full-screen
            // player can start where the preview stopped.
            final Intent intent = VideoPlayerActivity.newInstance(mActivity, fullPath, mVideoViewPlayer.getCurrentPosition());
            mInterface.onStartFullScreenVideo(intent, VIDEO_PLAYER_REQUEST_CODE);
            // Stops the once-a-second progress loop while the full-screen player is in use.
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnableProgressUpdate);
            }
        }
    };
    private LinearLayout mLinearLayoutContainerVideo;

    /**
     * The views are looked up under rootView, while linearLayout is stored separately and becomes
     * the tap target in setVideo.
     */
    public VideoHelper(final Activity activity, final View rootView, LinearLayout linearLayout) {
        this.mActivity = activity;
        this.mLinearLayoutContainer = linearLayout;
        DEBUG = Debug.MEDIA_PLAYER;
        mVideoViewPlayer = rootView.findViewById(R.id.videoViewPlayer);
        mLinearLayoutContainerVideo = rootView.findViewById(R.id.linearLayoutContainerVideo);
        mTextViewVideoCurrent = rootView.findViewById(R.id.textViewVideoCurrent);
        mTextViewVideoMaximum = rootView.findViewById(R.id.textViewVideoMaximum);
        mProgressBarVideo = rootView.findViewById(R.id.progressBarVideo);
    }

    /**
     * An empty video prefix from the wizard manager hides the whole video section before anything
     * else runs. The section is then shown, the tap listener is attached, and the name is stored,
     * and only after that is an empty name checked.
     */
    public void setVideo(final String fileName) {
        if (DEBUG)
            Log.d(TAG, "setVideo() -> " + fileName);
        if (TextUtils.isEmpty(App.getWizardManager().getVideoPrefix())) {
            if (DEBUG)
                Log.d(TAG, "setVideo() -> video perfix is null!");
            hideVideoView();
            return;
        }
        showVideoView();
        if (mVideoViewPlayer == null) {
            if (DEBUG)
                Log.d(TAG, "setVideo() -> Video player is null!");
            return;
        }
        mLinearLayoutContainer.setOnClickListener(mOnVideoClickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mLinearLayoutContainer != null) {

            mLinearLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            mLinearLayoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
            );

        }
        // The name is stored before the empty check, so an empty name also makes the click handler
        // return without launching.
        this.mFileName = fileName;
        if (TextUtils.isEmpty(fileName)) {
            hideVideoView();
            return;
        }
        showVideoView();
        String fullPath = UtilFactory.getVideoFilePath(mActivity.getApplicationContext(), mFileName);
        Uri uri = Uri.parse(fullPath);
        // Preparation happens asynchronously, and playback only begins in the prepared callback
        // below.
        mVideoViewPlayer.setVideoURI(uri);
        mVideoViewPlayer.requestFocus();
        mVideoViewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts playback, queues the first progress tick one second out, then loops and
                // mutes. The maximum of the bar is the duration in milliseconds, so the positions
                // the runnable writes fill it proportionally.
                mp.start();
                updateProgress();
                mp.setLooping(true);
                mp.setVolume(0, 0);
                isLooping = true;
                mTextViewVideoMaximum.setText(timestampFormatted(mVideoViewPlayer.getDuration()));
                mTextViewVideoCurrent.setText(timestampFormatted(mVideoViewPlayer.getCurrentPosition()));
                mProgressBarVideo.setMax(mVideoViewPlayer.getDuration());
            }
        });
    }

    public void hideVideoView() {
        if (DEBUG)
            Log.d(TAG, "hideVideoView() -> ");
        if (mLinearLayoutContainerVideo != null) {
            mLinearLayoutContainerVideo.setVisibility(View.GONE);
        }
    }

    private void showVideoView() {
        if (DEBUG)
            Log.d(TAG, "showVideoView() -> ");
        if (mLinearLayoutContainerVideo != null) {
            mLinearLayoutContainerVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * time is a position in milliseconds, the same unit the click handler passes out, and playback
     * resumes from it.
     */
    public void startVideo(final int time) {
        if (DEBUG)
            Log.d(TAG, "startVideo() -> " + time);
        if (mVideoViewPlayer == null) {
            return;
        }
        mVideoViewPlayer.seekTo(time);
        mVideoViewPlayer.start();
    }

    /**
     * The no-argument Handler binds to the calling thread's looper and is created lazily on the
     * first tick. The null check on the runnable means nothing is posted after clear has nulled
     * it.
     */
    private void updateProgress() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mRunnableProgressUpdate != null) {
            mHandler.postDelayed(mRunnableProgressUpdate, 1000);
        }
    }

    /**
     * Each run updates the label and bar and then reschedules itself. The loop only ends when the
     * position equals the duration and looping is off, or when callbacks are removed by a tap or
     * by clear.
     */
    private Runnable mRunnableProgressUpdate = new Runnable() {
        @Override
        public void run() {
            if (mVideoViewPlayer == null) {
                return;
            }
            if (mTextViewVideoCurrent != null) {
                mTextViewVideoCurrent.setText(timestampFormatted(mVideoViewPlayer.getCurrentPosition()));
            }
            if (mProgressBarVideo != null) {
                mProgressBarVideo.setProgress(mVideoViewPlayer.getCurrentPosition());
            }
            if (mVideoViewPlayer.getCurrentPosition() == mVideoViewPlayer.getDuration()) {
                if (isLooping) {
                    updateProgress();
                } else {
                    mHandler.removeCallbacks(mRunnableProgressUpdate);
                }
            } else {
                updateProgress();
            }
        }
    };

    /**
     * Gives minutes and seconds within the hour and drops whole hours. For example, 3725000 ms is
     * 62 minutes minus 60, which is 2, and 3725 seconds minus 3720, which is 5, so it prints
     * "02:05".
     */
    @SuppressLint("DefaultLocale")
    private String timestampFormatted(final int millisecond) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisecond)),
                TimeUnit.MILLISECONDS.toSeconds(millisecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisecond)));
    }

    public void clear() {
        if (DEBUG)
            Log.d(TAG, "clear() -> ");
        if (mHandler != null) {
            // Callbacks are removed before the runnable reference is nulled, because once it is
            // null they can no longer be matched for removal.
            mHandler.removeCallbacks(mRunnableProgressUpdate);
            mHandler = null;
        }
        mRunnableProgressUpdate = null;
        mVideoViewPlayer = null;
        mProgressBarVideo = null;
        mTextViewVideoMaximum = null;
        mTextViewVideoCurrent = null;
        mLinearLayoutContainer = null;
        mLinearLayoutContainerVideo = null;
        mActivity = null;
        mFileName = null;
        mInterface = null;
    }

    public interface OnVideoInteractionInterface{
        void onStartFullScreenVideo(final Intent intent, final int requestCode);
    }
}
