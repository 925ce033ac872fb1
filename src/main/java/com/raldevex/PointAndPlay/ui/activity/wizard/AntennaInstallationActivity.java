/*
 * Shows the antenna installation part of the wizard as a series of message screens in one fragment
 * container. It tracks the current screen in currentState and the target elevation shown on the
 * rough elevation screen. onCreate takes both values from the saved bundle or the intent extras
 * and shows the matching fragment. The OK button moves from the installation screen to the rough
 * elevation screen locally; from any later screen it asks the wizard bus for its next state. A
 * wizard step forward into MODEM_DATA_MESSAGE is kept inside this activity as the WIFI screen
 * instead of being passed to the base class.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.ui.WizardManager;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.message.ScrollableMessageFragment;
import com.raldevex.PointAndPlay.ui.fragment.message.WiFiRouterMessageFragment;
import com.raldevex.utils.FuncUtil;
import com.raldevex.utils.UtilFactory;

import java.io.Serializable;

import kotlin.Unit;

public class AntennaInstallationActivity extends WSActivity {
    public static final String TAG = "AntennaInstallationActivity";
    private double m_targetElevation = 0.0d;
    private MessageState currentState = MessageState.ANTENNA_INSTALLATION;

    public enum MessageState {
        ANTENNA_INSTALLATION,
        ROUGH_ELEVATION,
        WIFI
    }

    protected int getContentViewResId() {
        return R.layout.activity_antenna_installation;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before savedInstanceState is replaced by the intent extras below, so it is true
        // only for a real restore.
        final boolean restored = savedInstanceState != null;
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            // The bundle may be the intent extras, so on a fresh start the elevation comes from
            // the starter's extras; a missing key leaves 0.0.
            m_targetElevation = savedInstanceState.getDouble("TargetElevation", 0.0d);
            Serializable ms = savedInstanceState.getSerializable("MessageState");
            // A missing value or one of another type fails the instanceof test and keeps the
            // default screen.
            if (ms instanceof MessageState) {
                currentState = (MessageState)ms;
            }
        }
        mTextViewTitle.setText(getString(R.string.antenna_installation_start_title));
        // Unless a step was restored, the step shown is taken again from the intent extras,
        // starting from ANTENNA_INSTALLATION when none is given.
        if (findViewById(R.id.antenna_installation_fragment_container) != null) {
            if (!restored) {
                currentState = MessageState.ANTENNA_INSTALLATION;
                if (getIntent().getExtras() != null) {
                    Serializable ms = getIntent().getExtras().getSerializable("MessageState");
                    if (ms instanceof MessageState) {
                        currentState = (MessageState)ms;
                    }
                }
            }

            // Runs for both fresh and restored starts, so once the container exists the fragment
            // matches currentState.
            setFragmentForState();
        }
    }

    protected void onDidUpdateWizardState(WizardStateChangeEventData wizardState) {
        // A forward step into MODEM_DATA_MESSAGE swaps in the WiFi screen and refreshes progress
        // here, and the early return keeps the base class from acting on that change; every other
        // change goes to the base class.
        if (wizardState.getDidIncrement() && wizardState.getState() == WizardManager.WizardProgressState.MODEM_DATA_MESSAGE) {
            currentState = MessageState.WIFI;
            setFragmentForState();
            updateProgressBars();
            return;
        }
        super.onDidUpdateWizardState(wizardState);
    }

    /**
     * Writes the same two keys that onCreate reads, so the same screen and elevation come back
     * after a language change.
     */
    protected void saveStateOnLanguageChange(Bundle savedInstanceState) {
        super.saveStateOnLanguageChange(savedInstanceState);
        savedInstanceState.putDouble("TargetElevation", m_targetElevation);
        savedInstanceState.putSerializable("MessageState", currentState);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putDouble("TargetElevation", m_targetElevation);
        savedInstanceState.putSerializable("MessageState", currentState);
    }

    private void replaceFragmentInContainer(FuncUtil.Supplier<Fragment> supplier) {
        replaceFragmentInContainer(R.id.antenna_installation_fragment_container, supplier);
    }

    /**
     * The suppliers are built with the activity but run only when a fragment is needed, so they
     * read resources and state at that time.
     */
    private final FuncUtil.Supplier<Fragment> antennaInstallationMessageFragmentSupplier = () -> {
        String antennaInstallationMessage = AntennaInstallationActivity.this.getResources().getString(R.string.antenna_installation_message);
        String title = getString(R.string.antenna_installation_start_title);
        ScrollableMessageFragment scrollableMessageFragment = ScrollableMessageFragment.newInstance(antennaInstallationMessage, 1);
        scrollableMessageFragment.addTitle(title);
        return scrollableMessageFragment;
    };

    /**
     * Reads m_targetElevation when called, which is after onCreate has loaded it, and inserts it
     * into the message through UtilFactory.round with 1 as the second argument and a degree sign
     * appended.
     */
    private final FuncUtil.Supplier<Fragment> roughElevationMessageFragmentSupplier = () -> {
            String target_elevation_str = UtilFactory.round(m_targetElevation, 1) + "°";
            String roughElevationMessage = AntennaInstallationActivity.this.getResources().getString(R.string.coarse_elevation_message, target_elevation_str);
            String title = getString(R.string.rough_elevation_pointing_title);
            ScrollableMessageFragment scrollableMessageFragment = ScrollableMessageFragment.newInstance(roughElevationMessage, 2);
            scrollableMessageFragment.addTitle(title);
            return scrollableMessageFragment;
    };

    private FuncUtil.Supplier<Fragment> wifiRouterMessageFragmentSupplier = WiFiRouterMessageFragment::newInstance;

    /**
     * The switch covers all three MessageState values, and each case swaps in the fragment built
     * by its own supplier.
     */
    private void setFragmentForState() {
        switch (currentState) {
            case ANTENNA_INSTALLATION:
                replaceFragmentInContainer(antennaInstallationMessageFragmentSupplier);
                break;
            case ROUGH_ELEVATION:
                replaceFragmentInContainer(roughElevationMessageFragmentSupplier);
                break;
            case WIFI:
                replaceFragmentInContainer(wifiRouterMessageFragmentSupplier);
                break;
        }
    }

    public void onFragmentInteraction(@NonNull String uri) {
        // Other interaction uris are ignored.
        if (uri.equals("ScrollableMessageOkButtonUri")) {
            // Only the first screen advances locally and updates progress with 1; on
            // ROUGH_ELEVATION or WIFI the wizard itself is asked for the next state.
            if (currentState == MessageState.ANTENNA_INSTALLATION) {
                currentState = MessageState.ROUGH_ELEVATION;
                setFragmentForState();
                updateProgressBars(1);
            }
            else {
                bus.getRequestNextState().onNext(Unit.INSTANCE);
            }
        }
    }
}
