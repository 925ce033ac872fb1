/*
 * Runs the wizard step where the user picks an outdoor unit type, then a carrier beam and, when
 * there is more than one carrier, a pointing carrier. All of these choices happen inside one
 * fragment that keeps track of its own sub-step. Confirm taps arrive from the fragment as fixed
 * strings and start either bus requests or direct modem service calls. Results come back through
 * bus subscriptions added in onResume. A confirmed unit type first restarts the installation
 * cleanly and polls the modem until it reports the Odu state; a modem-data event then moves the
 * fragment forward, and the start of pointing moves the wizard to its next state.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.SetActiveCarrierBeamEventData;
import com.raldevex.PointAndPlay.event.SetActiveOduTypeEventData;
import com.raldevex.PointAndPlay.event.StartPointingEventData;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.rest.model.installation.GetInstallationStateResponse;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.OduTypeAndBeamSelectionFragment;
import com.raldevex.utils.FuncUtil;
import com.raldevex.utils.SharedPrefManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class OduTypeAndBeamSelectionActivity extends WSActivity {

    private OduTypeAndBeamSelectionFragment m_oduTypeAndBeamSelectionFragment;

    /**
     * Builds the fragment once from the data source's unit types, existing beams and enabled
     * carriers; later calls return the same instance, so the lists are the ones present at first
     * use.
     */
    private final FuncUtil.Supplier<OduTypeAndBeamSelectionFragment> oduTypeAndBeamSelectionFragmentSupplier = new FuncUtil.Supplier<OduTypeAndBeamSelectionFragment>() {
        @Override
        public OduTypeAndBeamSelectionFragment get() {
            if (m_oduTypeAndBeamSelectionFragment == null) {
                final DataSource dataSource = App.getDataSource();
                m_oduTypeAndBeamSelectionFragment = OduTypeAndBeamSelectionFragment.newInstance(
                        dataSource.getOduTypes(),
                        dataSource.getExistingCarrierBeams(),
                        dataSource.getEnabledBeamCarriers());
            }
            return m_oduTypeAndBeamSelectionFragment;
        }
    };

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_odu_type_and_beam_selection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTextViewTitle.setText(getString(R.string.antenna_installation_start_title));

        // The fragment is added only when the layout contains its container.
        if (findViewById(R.id.odu_type_and_beam_selection_fragment_container) != null) {

            replaceFragmentInContainer(R.id.odu_type_and_beam_selection_fragment_container, oduTypeAndBeamSelectionFragmentSupplier);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // When a clean restart finishes, a new installation is created with the current time in
        // milliseconds, and the modem state is polled one second later. A state other than Odu
        // throws NotDoneException, and retry resubscribes the timer up to 10 times, giving at most
        // 11 polls about a second apart. Any other error, or an eleventh miss, shows the error
        // dialog and ends this subscription until the next resume.
        baseDisposables.addAll(bus.getRestartInstallationCleanFinished()
                .doOnNext(data -> bus.getCreateNewInstallation().onNext(System.currentTimeMillis()))
                .flatMap(v -> {
                    return Observable.timer(1, TimeUnit.SECONDS)
                            .flatMapSingle(aLong -> {
                                return App.getModemService().getInstallationState();
                            })
                            .map(installationState -> {
                                if(installationState != GetInstallationStateResponse.InstallationState.Odu) {
                                    throw new NotDoneException(installationState.toString());
                                } else {
                                    return installationState;
                                }
                            })
                            .retry(10, throwable -> {
                                return throwable instanceof NotDoneException;
                            });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(installationState -> {
                    // Only reached once the modem reports Odu, so the unit type is set on the
                    // restarted installation.
                    setActiveODUType();
                }, e -> {
                    Log.e("restartInstall", e.getMessage(), e);
                    showAlertDialog(getString(R.string.choose_outdoor_unit_error));
                }),

                bus.getGotModemData().observeOn(AndroidSchedulers.mainThread()).subscribe(apiData -> {
                    if(m_oduTypeAndBeamSelectionFragment == null){
                        return;
                    }
                    dismissProgressDialog();
                    // The fragment's current sub-step decides what follows. After a unit type, the
                    // beam choice is shown. After a beam, a single carrier is started
                    // automatically following the load_delay_default delay, and with more than one
                    // the user picks.
                    if (m_oduTypeAndBeamSelectionFragment.isSelectingOduType()) {
                        m_oduTypeAndBeamSelectionFragment.goToSelectCarrierBeamState();
                    } else if (m_oduTypeAndBeamSelectionFragment.isSelectingCarrierBeam()) {
                        if (m_oduTypeAndBeamSelectionFragment.getCarrierSize() == 1) {
                            // new Handler() binds to the main looper, because this callback
                            // already runs on the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setActivePointingCarrier();
                                }
                            }, getResources().getInteger(R.integer.load_delay_default));
                        } else {
                            m_oduTypeAndBeamSelectionFragment.goToSelectPointingCarrierState();
                        }
                    }
                }),

                bus.getDidStartPointing().observeOn(AndroidSchedulers.mainThread()).subscribe(v -> {

                    // Records that pointing has started before the wizard moves on.
                    SharedPrefManager.save(this, SharedPrefManager.BoolKey.DID_START_POINTING_INSTALLATION, true);

                    bus.getRequestNextState().onNext(Unit.INSTANCE);
                }),

                bus.getApiError().observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {

                    dismissProgressDialog();

                    // The fragment decides how to present the error.
                    m_oduTypeAndBeamSelectionFragment.onReceiveError(data);
                })
        );
    }

    @Override
    public void onFragmentInteraction(String uri) {
        // Progress moves to 1 for a confirmed unit type and to 2 for a confirmed beam; a confirmed
        // pointing carrier does not change it.
        if (uri.equals("OduTypeConfirmButtonUri")) {
            updateProgressBars(1);
            restartInstallation();
        } else if (uri.equals("BeamConfirmButtonUri")) {
            updateProgressBars(2);
            setActiveCarrierBeam();
        } else if (uri.equals("PointingCarrierConfirmButtonUri")) {
            setActivePointingCarrier();
        }
    }

    private void restartInstallation() {
        // The dialog stays up through the restart and polling chain in onResume, until
        // setActiveODUType shows its own text.
        showProgressDialog(getString(R.string.progress_dialog_starting_installation));
        bus.getRestartInstallationClean().onNext(Unit.INSTANCE);
    }

    private void setActiveODUType() {
        if (m_oduTypeAndBeamSelectionFragment == null) {
            return;
        }

        showProgressDialog(getString(R.string.progress_dialog_setting_unit));

        // The outcome comes back on the bus: a modem-data event while the fragment is still
        // choosing a unit type moves it to the beam step.
        bus.getSetActiveOduType().onNext(new SetActiveOduTypeEventData(
            m_oduTypeAndBeamSelectionFragment.getSelectedOduTypeId(), false, true));
    }

    private void setActiveCarrierBeam() {
        if (m_oduTypeAndBeamSelectionFragment == null) {
            return;
        }

        showProgressDialog(getString(R.string.progress_dialog_setting_beam));

        // Asks the modem for its state first. At Beam, the beam is set directly; otherwise the
        // unit type is set, then the beam after 500 ms. Errors show the modem error dialog, and
        // the success callback does nothing.
        App.getModemService().getInstallationState()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapMaybe(installationState -> {
                    int selectedCarrierBeamId = m_oduTypeAndBeamSelectionFragment.getSelectedCarrierBeamId();
                    SetActiveCarrierBeamEventData beamData = new SetActiveCarrierBeamEventData(selectedCarrierBeamId, false);
                    if (installationState == GetInstallationStateResponse.InstallationState.Beam) {
                        return App.getModemService().setActiveBeam(beamData);
                    }

                    // modem is not at the beam step yet, so the ODU type has to be set first
                    showProgressDialog(getString(R.string.progress_dialog_setting_unit));
                    int selectedOduTypeId = m_oduTypeAndBeamSelectionFragment.getSelectedOduTypeId();
                    SetActiveOduTypeEventData oduData = new SetActiveOduTypeEventData(selectedOduTypeId, false);
                    // delay runs on a background scheduler, so observeOn returns to the main
                    // thread before the progress dialog is shown.
                    return App.getModemService().setActiveODUType(oduData, false)
                            .delay(500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(response -> {
                                showProgressDialog(getString(R.string.progress_dialog_setting_beam));
                                return App.getModemService().setActiveBeam(beamData);
                            });
                }).subscribe(data -> { }, e -> {
                    Log.e("setActiveBeam", e.getMessage(), e);
                    showAlertDialog(getString(R.string.rest_modem_error));
                });
    }

    private void setActivePointingCarrier() {
        if (m_oduTypeAndBeamSelectionFragment == null) {
            return;
        }

        showProgressDialog(getString(R.string.progress_dialog_setting_active_pointing_carrier));

        // Uses the carrier id cached in preferences, or -1 when nothing is cached; the fragment's
        // own selection is not read here.
        int pointingBeamCarrierId = SharedPrefManager.get(this, SharedPrefManager.IntKey.CACHED_POINTING_CARRIER_ID, -1);
        StartPointingEventData startPointingEventData
                = new StartPointingEventData(pointingBeamCarrierId, true);

        bus.getStartPointing().onNext(startPointingEventData);
    }

    @Override
    public void onBackRequestRegistered() {

        // The fragment first steps back through its own sub-steps; only when it cannot, or does
        // not exist yet, does the wizard go to its previous state.
        if (m_oduTypeAndBeamSelectionFragment == null || !m_oduTypeAndBeamSelectionFragment.decrementViewStateIfPossible()) {
            bus.getRequestPreviousState().onNext(Unit.INSTANCE);
        }

    }

    /**
     * Signals a poll that found a state other than Odu; only this type makes the retry in onResume
     * try again, and its message is that state's name.
     */
    private static class NotDoneException extends RuntimeException {
        public NotDoneException(String message) {
            super(message);
        }
    }

}
