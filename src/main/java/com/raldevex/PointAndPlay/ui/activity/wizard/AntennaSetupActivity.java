/*
 * Shows the antenna setup steps of the wizard as fragments in one container, picking the fragment
 * from the WizardManager state. ROUGH_AZIMUTH_POINTING gets a message, ANTENNA_ORIENTATION the
 * orientation screen and ANTENNA_INCLINATION the inclinometer. Wizard state changes arrive in
 * onDidUpdateWizardState, which either swaps fragments here or starts the activity named by the
 * change. OK on the message asks the bus for the next state, and Back steps backwards only from
 * the orientation and inclinometer steps.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.ui.WizardManager;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.antenna.AntennaInclinometerFragment;
import com.raldevex.PointAndPlay.ui.fragment.antenna.AntennaOrientationFragment;
import com.raldevex.PointAndPlay.ui.fragment.message.ScrollableMessageFragment;
import com.raldevex.utils.FuncUtil;

import kotlin.Unit;

public class AntennaSetupActivity extends WSActivity {

    protected int getContentViewResId() {
        return R.layout.activity_antenna_setup;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.antenna_orientation_start_title));

        if (findViewById(R.id.antennaSetupFragmentContainer) != null) {
            WizardManager wizardManager = App.getWizardManager();
            WizardManager.WizardProgressState state = wizardManager.getWizardState();
            // If the current state is none of the three, nothing is placed in the container.
            setAppropriateFragment(state);
        }
    }

    private FuncUtil.Supplier<Fragment> messageFragmentSupplier = () -> {
        String message = getResources().getString(R.string.antenna_installation_message);
        return ScrollableMessageFragment.newInstance(message);
    };

    private FuncUtil.Supplier<Fragment> antennaOrientationFragmentSupplier = () -> {
        WizardManager wizardManager = App.getWizardManager();
        return AntennaOrientationFragment.newInstance(wizardManager.getAntennaOrientation());
    };

    private FuncUtil.Supplier<Fragment> antennaInclinometerFragmentSupplier = () -> {
        DataSource dataSource = App.getDataSource();
        // Target elevation plus the elevation offset, for example 30.0 + 2.5 gives 32.5; both are
        // read when the fragment is built, so current data source values are used.
        double targetInclination = dataSource.getTargetedCoordinates().getElevation() + dataSource.getElevationOffset();
        return AntennaInclinometerFragment.newInstance(targetInclination,
                dataSource.getRearPanelInclineOffset(),
                App.getWizardManager().getAntennaOrientation()
        );
    };

    protected void onDidUpdateWizardState(WizardStateChangeEventData wizardState) {
        if (wizardState.getDidIncrement()) {
            // A forward step into a state this activity cannot show starts the activity for that
            // state, passing false as the last argument.
            if (!setAppropriateFragment(wizardState.getState())) {
                startActivity(wizardState.getActivityClass(),
                        wizardState.getExtras(),
                        false);
            }
        } else if (!wizardState.getActivityClass().getSimpleName().equals(this.getClass().getSimpleName())) {
            // A backward step whose activity class has another simple name starts that activity
            // with true; a backward step within this activity only swaps the fragment.
            startActivity(wizardState.getActivityClass(),
                    wizardState.getExtras(),
                    true);
        } else {
            setAppropriateFragment(wizardState.getState());
        }
    }

    /**
     * For any other state this returns false without touching the container, which tells
     * onDidUpdateWizardState to leave this activity.
     */
    private boolean setAppropriateFragment(WizardManager.WizardProgressState state) {
        switch (state) {
            case ROUGH_AZIMUTH_POINTING:
                replaceFragmentInContainer(messageFragmentSupplier);
                break;
            case ANTENNA_ORIENTATION:
                replaceFragmentInContainer(antennaOrientationFragmentSupplier);
                break;
            case ANTENNA_INCLINATION:
                replaceFragmentInContainer(antennaInclinometerFragmentSupplier);
                break;
            default:
                return false;
        }
        return true;
    }

    private void replaceFragmentInContainer(FuncUtil.Supplier<Fragment> supplier) {
        replaceFragmentInContainer(R.id.antennaSetupFragmentContainer, supplier);
    }

    @Override
    public void onFragmentInteraction(@NonNull String uri) {
        if (uri.equals("ScrollableMessageOkButtonUri")) {
            bus.getRequestNextState().onNext(Unit.INSTANCE);
        }
    }

    @Override
    public void onBackRequestRegistered() {
        WizardManager.WizardProgressState wizardState = App.getWizardManager().getWizardState();
        // From ROUGH_AZIMUTH_POINTING or any other state, Back does nothing here.
        if (wizardState == WizardManager.WizardProgressState.ANTENNA_INCLINATION ||
                wizardState == WizardManager.WizardProgressState.ANTENNA_ORIENTATION
        ) {
            AppEventBus.INSTANCE.getRequestPreviousState().onNext(Unit.INSTANCE);
        }
    }
}
