/*
 * Hosts the orbital position fragment for one wizard step and turns its confirm and skip taps into
 * bus events, leaving navigation to whatever listens on the bus.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.orbitalposition.OrbitalPositionFragment;

import kotlin.Unit;

public class OrbitalPositionActivity extends WSActivity {

    public static final String TAG = "OrbitalPositionActivity";

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_orbital_position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment is created on every onCreate, and only when the layout contains the
        // container.
        if (findViewById(R.id.orbital_position_fragment_container) != null) {

            Fragment orbitalPositionFragment = OrbitalPositionFragment.newInstance();
            replaceFragmentInContainer(R.id.orbital_position_fragment_container, orbitalPositionFragment);
        }

    }

    @Override
    public void onFragmentInteraction(String uri) {
        // Each of the three fixed strings maps to one bus event; any other string is ignored.
        if (uri.equals("OrbitalPositionConfirmButtonUri")) {
            bus.getRequestNextState().onNext(Unit.INSTANCE);
        } else if (uri.equals("OrbitalPositionSkipButtonUri")) {
            bus.getDidPressSkipSiteSelectionButton().onNext(Unit.INSTANCE);
        } else if (uri.equals("OrbitalPositionSkipToEsn0ButtonUri")) {
            bus.getDidPressSkipToEsN0Button().onNext(Unit.INSTANCE);
        }
    }

    @Override
    public void onBackRequestRegistered() {
        // Back always returns to the previous wizard state.
        bus.getRequestPreviousState().onNext(Unit.INSTANCE);
    }

}
