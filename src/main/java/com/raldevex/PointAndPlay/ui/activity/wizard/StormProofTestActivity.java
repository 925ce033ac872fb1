/*
 * Hosts the storm proof test fragment as a wizard step and drives the end of pointing. When the
 * fragment reports its next button, the activity shows a progress dialog and asks the bus to stop
 * pointing. When the bus later reports that pointing has stopped, the activity clears the saved
 * pointing flag, resets the signal offset parameters, closes the dialog and requests the next
 * wizard state. The fragment is created lazily and shared by the layout setup, language-change
 * state saving and back handling.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.os.Bundle;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.NetworkRequestEventData;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.stormproof.StormProofTestFragment;
import com.raldevex.utils.FuncUtil;
import com.raldevex.utils.SharedPrefManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

public class StormProofTestActivity extends WSActivity {

    protected static final String TAG = "StormProofTestActivity";

    private StormProofTestFragment m_stormProofFragment;

    /**
     * Creates the fragment on first call from the intent extras and returns that same instance
     * afterwards; until then the field stays null, which is why later methods check it.
     */
    private final FuncUtil.Supplier<StormProofTestFragment> stormProofTestFragmentSupplier = new FuncUtil.Supplier<StormProofTestFragment>() {
        @Override
        public StormProofTestFragment get() {
            if (m_stormProofFragment == null) {

                m_stormProofFragment = StormProofTestFragment.newInstance(getIntent().getExtras());
            }
            return m_stormProofFragment;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Change the Title for this activity
        mTextViewTitle.setText(getString(R.string.antenna_installation_start_title));

        // Add the Storm Proof Test fragment
        if (findViewById(R.id.storm_proof_test_fragment_container) != null) {
            // The fragment is only added when the inflated layout actually contains the container
            // view.
            replaceFragmentInContainer(R.id.storm_proof_test_fragment_container, stormProofTestFragmentSupplier);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Once pointing has stopped, reset the pointing state and move on to the next wizard state
        baseDisposables.addAll(bus.getDidStopPointing()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aUnit -> {
                    SharedPrefManager.save(this, SharedPrefManager.BoolKey.DID_START_POINTING_INSTALLATION, false);
                    App.getDataSource().resetSignalOffsetParameters();
                    dismissProgressDialog();

                    // Requested last, after the flag, offsets and dialog are handled, so the next
                    // step starts from a cleared pointing state.
                    bus.getRequestNextState().onNext(Unit.INSTANCE);
                }));
    }

    @Override
    public void onFragmentInteraction(final String uri) {

        if (uri.equals("StormProofTestNextButtonUri")) {
            // The dialog stays up until the didStopPointing subscription set up in onResume
            // dismisses it.
            showProgressDialog(getString(R.string.progress_dialog_pointing_finishing));
            bus.getStopPointing().onNext(new NetworkRequestEventData(true));
        }

        if (uri.equals("StormProofTestBackButtonUri")) {
        }
    }

    @Override
    protected void saveStateOnLanguageChange(final Bundle outState) {
        super.saveStateOnLanguageChange(outState);
        if (m_stormProofFragment != null) {
            // The setup and signal level states are stored as raw values, but the button state is
            // stored as an enum ordinal, so reordering that enum changes what a restore reads
            // back.
            outState.putInt("InitialSetupState", m_stormProofFragment.getSetupState().getRawValue());
            outState.putInt("SignalLevelState", m_stormProofFragment.getSignalLevelState().getRawValue());
            outState.putInt("ButtonState", m_stormProofFragment.getButtonSetupState().ordinal());
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_storm_proof_test;
    }

    @Override
    public void onBackRequestRegistered() {

        if (m_stormProofFragment != null) {
            m_stormProofFragment.onBackPressed();
        }
    }
}
