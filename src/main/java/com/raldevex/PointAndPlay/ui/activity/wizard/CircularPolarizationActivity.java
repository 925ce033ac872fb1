/*
 * Checks that the outdoor unit's circular polarizations match the configured ones before the
 * wizard advances. A registered forward request shows a progress dialog and asks the bus for ODU
 * information; the reply handler compares the reported receive and transmit polarizations with the
 * DataSource types and either advances the wizard or shows an alert. An API error or an undetected
 * unit also advances the wizard. The layout's container hosts a CircularPolarizationFragment.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.os.Bundle;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.rest.model.odu.ODUInformation;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.polarization.CircularPolarizationFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

public class CircularPolarizationActivity extends WSActivity {

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_circular_polarization;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is placed only when the inflated layout contains the container.
        if (findViewById(R.id.circular_polarization_fragment_container) != null) {
            replaceFragmentInContainer(R.id.circular_polarization_fragment_container, CircularPolarizationFragment.newInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failed request does not block the step: the dialog closes and the wizard moves on.
        baseDisposables.add(bus.getApiError().observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                apiError -> {
                    dismissProgressDialog();
                    bus.getRequestNextState().onNext(Unit.INSTANCE);
                }
            )
        );
        baseDisposables.add(bus.getGotOduInformation().observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                oduInformation -> {
                dismissProgressDialog();
                // If no unit is detected there is nothing to compare, so the check is skipped and
                // the wizard advances.
                if (!oduInformation.getDetected()) {
                    bus.getRequestNextState().onNext(Unit.INSTANCE);
                    return;
                }

                boolean wrongTxPolarization = false;
                boolean wrongRxPolarization = false;
                ODUInformation.ILNBPolarizationType rxPol = oduInformation.getRxPolarization();
                ODUInformation.ILNBPolarizationType txPol = oduInformation.getTxPolarization();
                DataSource.PolarizationType polarizationType = App.getDataSource().getPolarizationType();
                DataSource.PolarizationType txPolarizationType = App.getDataSource().getTxPolarizationType();

                // Only LEFT_CIRCULAR and RIGHT_CIRCULAR are checked; any other configured type
                // leaves the flag false. Example: configured RIGHT_CIRCULAR with the unit
                // reporting LHCP sets wrongRxPolarization.
                if ((polarizationType == DataSource.PolarizationType.LEFT_CIRCULAR && rxPol != ODUInformation.ILNBPolarizationType.LHCP)
                            || (polarizationType == DataSource.PolarizationType.RIGHT_CIRCULAR && rxPol != ODUInformation.ILNBPolarizationType.RHCP)) {
                    wrongRxPolarization = true;
                }

                if ((txPolarizationType == DataSource.PolarizationType.LEFT_CIRCULAR && txPol != ODUInformation.ILNBPolarizationType.LHCP)
                            || (txPolarizationType == DataSource.PolarizationType.RIGHT_CIRCULAR && txPol != ODUInformation.ILNBPolarizationType.RHCP)) {
                    wrongTxPolarization = true;
                }

                // A receive mismatch takes precedence, so with both wrong only the receive message
                // appears; either alert leaves the wizard in place until the next forward request.
                if (wrongRxPolarization) {
                    showAlertDialog(getString(R.string.circular_polarization_wrong_rx));
                } else if (wrongTxPolarization) {
                    showAlertDialog(getString(R.string.circular_polarization_wrong_tx));
                } else {
                    bus.getRequestNextState().onNext(Unit.INSTANCE);
                }
            })
        );
    }

    @Override
    protected void onForwardRequestRegistered() {
        // The dialog opened here is dismissed by either handler subscribed in onResume.
        showProgressDialog(getString(R.string.circular_polarization_checking));
        bus.getGetOduInformation().onNext(Unit.INSTANCE);
    }

}
