/*
 * Runs the certification step of the wizard: the user starts certification, then finishes or skips
 * it, and each outcome is published on the event bus. onCreate builds a CertificationManager whose
 * listener turns progress, feedback, success and failure callbacks into progress dialogs, label
 * text and bus events, and wires the three buttons that drive it. The manager is shared state:
 * skip, finish and onDestroy each detach its listener, close it and set it to null. onResume
 * subscribes to the result-set and API-error events so the progress dialog is dismissed when the
 * result has been stored or a request fails.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.event.SetCertificationResultEventData;
import com.raldevex.PointAndPlay.rest.CertificationManager;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.utils.ResourceUtil;
import com.raldevex.utils.SharedPrefManager;
import com.raldevex.utils.UtilFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

public class CertificationActivity extends WSActivity {

    private CertificationManager mCertificationManager;
    private ATARButton mButtonCertificationSkip;
    private ATARButton mButtonCertificationFinish;
    private ATARButton mButtonCertificationStart;
    private TextView mTextViewLabel;
    /**
     * Only assigned when configuration data is stored; otherwise it keeps its default of false.
     */
    private boolean mDisableSkipCertification;

    /**
     * Releases the manager before signalling the skip, so a later Start click finds a null manager
     * and does not begin certification.
     */
    private View.OnClickListener mOnClickCertificationSkip = view -> {
        cleanupCertificationManager();
        bus.getCertificationSkipped().onNext(Unit.INSTANCE);
    };

    private View.OnClickListener mOnClickCertificationFinish = view -> {
        cleanupCertificationManager();
        bus.getRequestNextState().onNext(Unit.INSTANCE);
    };

    /**
     * Moves the screen from its initial state (Start and Skip) to the running state (Finish only),
     * re-anchors the buttons, then starts certification; the null check matters because skip or
     * finish may already have released the manager.
     */
    private View.OnClickListener mOnClickCertificationStart = view -> {
        // Layout related changes, may need to be updated in case of layout changes!
        mButtonCertificationFinish.setVisibility(View.VISIBLE);
        mButtonCertificationStart.setVisibility(View.INVISIBLE);
        mButtonCertificationSkip.setVisibility(View.GONE);
        mTextViewLabel.setText(getString(R.string.progress_dialog_certification_start));
        // ABOVE with 0 removes that rule. With Skip gone, both
        // Start and Finish are pinned to the parent bottom.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtonCertificationStart.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params = (RelativeLayout.LayoutParams) mButtonCertificationFinish.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        if (mCertificationManager != null) {
            mCertificationManager.initCertification();
        }
    };

    /**
     * Set to true in onCreate when configuration data is stored.
     */
    private boolean isFromMasterApp = false;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_certification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listener callbacks map manager events onto the UI and the bus; success and failure take
        // different paths for the progress dialog.
        mCertificationManager = new CertificationManager();
        mCertificationManager.setCertificationListener(new CertificationManager.CertificationListener() {
            @Override
            public void onProgressUpdated(String progressText) {
                showProgressDialog(progressText);
            }

            @Override
            public void onFeedbackMessage(String feedbackMessage) {
                mTextViewLabel.setText(feedbackMessage);
            }

            @Override
            public void onCertificationFinished(CertificationManager.CertificationResult certificationResult) {
                // On success the dialog stays up while the result is posted with the flag true;
                // the didSetCertificationResult subscription in onResume dismisses it once the
                // result is stored.
                showProgressDialog(getResources().getString(R.string.progress_dialog_get_network_data));
                bus.getSetCertificationResult().onNext(new SetCertificationResultEventData(certificationResult, true));
            }

            @Override
            public void onCertificationFailed(CertificationManager.CertificationResult certificationResult) {
                // On failure the dialog is closed at once and the result goes to the failure event
                // rather than the set-result event.
                dismissProgressDialog();
                bus.getCertificationFailed().onNext(certificationResult);
            }
        });

        mButtonCertificationSkip = findViewById(R.id.buttonCertificationSkip);
        mButtonCertificationSkip.setText(getResources().getString(R.string.certification_skip));
        mButtonCertificationSkip.setOnClickListener(mOnClickCertificationSkip);

        mButtonCertificationFinish = findViewById(R.id.buttonCertificationFinish);
        mButtonCertificationFinish.setText(getResources().getString(R.string.certification_finish));
        mButtonCertificationFinish.setOnClickListener(mOnClickCertificationFinish);

        mButtonCertificationStart = findViewById(R.id.buttonCertificationStart);
        mButtonCertificationStart.setText(getResources().getString(R.string.certification_start));
        mButtonCertificationStart.setOnClickListener(mOnClickCertificationStart);

        mTextViewLabel = findViewById(R.id.textViewLabel);
        mTextViewLabel.setText(this.getString(R.string.certification_message));
        setTitle(this.getString(R.string.certification_label));

        // When configuration data is stored, the master-app preference decides whether Skip is
        // shown; otherwise Skip keeps the visibility given in the layout.
        if (UtilFactory.isConfigurationDataStored(this)) {
            isFromMasterApp = true;

            mDisableSkipCertification = SharedPrefManager.get(this, SharedPrefManager.BoolKey.MASTER_APP_DISABLE_CERTIFICATION_SKIPPING);
            if (mDisableSkipCertification) {
                mButtonCertificationSkip.setVisibility(View.GONE);
                // With Skip gone, Start is pinned to the parent bottom in the place Skip would
                // have taken.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtonCertificationStart.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            } else {
                mButtonCertificationSkip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both subscriptions go into baseDisposables; only the result stream is moved to the main
        // thread, while the API-error handler updates the label on the thread the bus emits on.
        baseDisposables.addAll(
            bus.getDidSetCertificationResult()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(didSet -> dismissProgressDialog()),
            bus.getApiError()
                .subscribe(apiError -> {
                    dismissProgressDialog();
                    mTextViewLabel.setText(apiError.getErrorMessage());
                })
        );
    }

    @Override
    protected void onDestroy() {
        cleanupCertificationManager();
        super.onDestroy();
    }

    /**
     * Repeated calls do nothing after the first because the field is null; the listener is cleared
     * before close so the activity is detached from the manager first.
     */
    private void cleanupCertificationManager() {
        if (mCertificationManager != null) {
            mCertificationManager.setCertificationListener(null);
            ResourceUtil.closeSilently(mCertificationManager);
            mCertificationManager = null;
        }
    }

}
