/*
 * Hosts both linear polarization steps in one container and picks the fragment from
 * WizardManager's current state. setAppropriateFragment maps LINEAR_POLARIZATION_ANGLE and
 * LINEAR_POLARIZATION_INCLINOMETER to their fragments and returns false for any other state;
 * onDidUpdateWizardState uses that result to choose between swapping the fragment in place and
 * starting another activity. Fragments are built through suppliers, so DataSource and
 * WizardManager values are read at the time of each replacement.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.WizardStateChangeEventData;
import com.raldevex.PointAndPlay.ui.WizardManager;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.polarization.PolarizationAngleFragment;
import com.raldevex.PointAndPlay.ui.fragment.polarization.PolarizationInclinometerFragment;
import com.raldevex.utils.FuncUtil;

import kotlin.Unit;

public class LinearPolarizationActivity extends WSActivity {

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_linear_polarization;
    }

    /**
     * Suppliers defer construction so each replacement reads the current DataSource and
     * WizardManager values.
     */
    private final FuncUtil.Supplier<PolarizationAngleFragment> polarizationAngleFragmentSupplier = () ->
        PolarizationAngleFragment.newInstance(App.getDataSource());

    private final FuncUtil.Supplier<PolarizationInclinometerFragment> polarizationInclinometerFragmentSupplier = () ->
        PolarizationInclinometerFragment.newInstance(
            App.getWizardManager().getTargetPolarizationAngle(),
            App.getWizardManager().getDisplayType(),
            App.getWizardManager().getDiagramType()
        );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextViewTitle.setText(getString(R.string.antenna_installation_start_title));
        if (findViewById(R.id.linearPolarizationFragmentContainer) != null) {
            setAppropriateFragment();
        }
    }

    @Override
    protected void onDidUpdateWizardState(WizardStateChangeEventData eventData) {
        // Forward: if the new state belongs to this screen the fragment is swapped; otherwise the
        // next activity is started with the flag false.
        if (eventData.getDidIncrement()) {
            if (!setAppropriateFragment()) {
                startActivity(eventData.getActivityClass(), eventData.getExtras(), false);
            }
        } else {
            // Backward: a different activity class is started with the flag true; the same class
            // stays and shows the fragment for the earlier state, for example from inclinometer
            // back to angle.
            if (!eventData.getActivityClass().getSimpleName().equals(this.getClass().getSimpleName())) {
                startActivity(eventData.getActivityClass(), eventData.getExtras(), true);
            } else {
                setAppropriateFragment();
            }
        }
    }

    private boolean setAppropriateFragment() {
        WizardManager.WizardProgressState currentState = App.getWizardManager().getWizardState();
        switch (currentState) {
            case LINEAR_POLARIZATION_ANGLE:
                replaceFragmentInContainer(polarizationAngleFragmentSupplier);
                return true;
            case LINEAR_POLARIZATION_INCLINOMETER:
                replaceFragmentInContainer(polarizationInclinometerFragmentSupplier);
                return true;
            default:
                return false;
        }
    }

    private void replaceFragmentInContainer(FuncUtil.Supplier<? extends Fragment> fragmentSupplier) {
        replaceFragmentInContainer(R.id.linearPolarizationFragmentContainer, fragmentSupplier);
    }

    @Override
    public void onFragmentInteraction(String data) {

    }

    @Override
    public void onBackRequestRegistered() {
        WizardManager.WizardProgressState currentState = App.getWizardManager().getWizardState();
        // Back is turned into a previous-state request only in this screen's two states; in any
        // other state it is ignored.
        if (currentState == WizardManager.WizardProgressState.LINEAR_POLARIZATION_ANGLE || currentState == WizardManager.WizardProgressState.LINEAR_POLARIZATION_INCLINOMETER) {
            bus.getRequestPreviousState().onNext(Unit.INSTANCE);
        }

    }

}
