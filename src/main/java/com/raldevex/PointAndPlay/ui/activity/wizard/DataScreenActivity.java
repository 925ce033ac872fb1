/*
 * Final summary step of an installation. On first creation it collects values from DataSource and
 * shared preferences into an InstallationResult, writes it to Realm keyed by the installation
 * start time on an IO thread, then adds the results fragment and fetches a diagnostic report. The
 * certification result and start and end times come from intent extras or saved state and are
 * written back in onSaveInstanceState, so a recreated activity keeps them. Finish resets the
 * wizard and, when configuration data is stored, reports the outcome to the master app.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.actions.DiagnosticsActionsKt;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.data.access.InstallationDiagDao;
import com.raldevex.PointAndPlay.data.model.InstallationResult;
import com.raldevex.PointAndPlay.data.util.RealmConfigProvider;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.rest.CertificationManager;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.InstallationResultsFragment;
import com.raldevex.atarspacekit.model.AtarLocation;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.utils.SharedPrefManager;
import com.raldevex.utils.UtilFactory;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import kotlin.Unit;

public class DataScreenActivity extends WSActivity {

    /**
     * Defaults used when no bundle is present: OK, and -1 for unknown times.
     */
    private CertificationManager.CertificationResult certificationResult = CertificationManager.CertificationResult.OK;
    private long installationStartTime = -1L;
    private long installationEndTime = -1L;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_data_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over intent extras; missing time keys fall back to -1, and a missing
        // CertificationResult key yields null, replacing the OK default.
        Bundle bundleToUse = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundleToUse != null) {
            this.certificationResult = (CertificationManager.CertificationResult) bundleToUse.getSerializable("CertificationResult");
            this.installationStartTime = bundleToUse.getLong("installationStartTime", -1L);
            this.installationEndTime = bundleToUse.getLong("installationEndTime", -1L);
        }

        mTextViewTitle.setText(getString(R.string.antenna_installation_start_title));
        ATARButton buttonDataScreenExportImage = findViewById(R.id.dataScreenExportButton);
        buttonDataScreenExportImage.setOnClickListener(view -> exportPictureAsync());

        ATARButton buttonDataScreenDataNext = findViewById(R.id.dataScreenNextButton);
        buttonDataScreenDataNext.setOnClickListener(view -> endData());

        setTitle(getString(R.string.summary_title));
        buttonDataScreenExportImage.setText(getResources().getString(R.string.data_screen_export_picture));
        buttonDataScreenDataNext.setText(getResources().getString(R.string.finish_label));

        // Runs only on first creation, so a recreated activity does not write the results again.
        if (savedInstanceState == null) {
            // Order matters: save on IO, add the results fragment only on completion, then defer
            // the diagnostic fetch so it starts only after the save; doOnTerminate closes any
            // progress dialog and onErrorComplete ends the chain without an error.
            this.baseDisposables.add(this.saveInstallationResults()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError((err) -> {
                    // The error still travels down the chain after this, skipping the fragment and
                    // the fetch, and onErrorComplete ends it quietly.
                    Log.e("errorSavingResults", err.getMessage(), err);
                    this.showAlertDialog(this.getString(R.string.error_saving_installation_results));
                })
                .doOnComplete(() -> this.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.frameInstallationResults, InstallationResultsFragment.newInstance(this.installationStartTime))
                    .commit()
                )
                .andThen(Completable.defer(() ->
                    DiagnosticsActionsKt.fetchAndPersistDiagnosticReportWithRetry(
                        this.installationStartTime,
                        true,
                        this
                    )
                ))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::dismissProgressDialog)
                .onErrorComplete()
                .subscribe()
            );
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("CertificationResult", this.certificationResult);
        outState.putLong("installationStartTime", this.installationStartTime);
        outState.putLong("installationEndTime", this.installationEndTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * fromAction runs the work only when subscribed, on the IO scheduler, and a thrown exception
     * becomes the Completable's error.
     */
    private Completable saveInstallationResults() {
        return Completable.fromAction(() -> {
            DataSource dataSource = App.getDataSource();
            // Cached values are loaded before any getter below is read.
            dataSource.retrieveCachedValues();

            InstallationResult results = new InstallationResult(this.installationEndTime);

            // -1 is stored when no ODU type id is cached.
            results.setOduTypeId(SharedPrefManager.get(this, SharedPrefManager.IntKey.CACHED_ODU_TYPE_ID, -1));
            results.setOduTypeDescription(SharedPrefManager.get(this, SharedPrefManager.StringKey.CACHED_ODU_TYPE_DESCRIPTION));
            results.setBeamId(dataSource.getBeamId());
            results.setSatelliteOrbitalDegrees(dataSource.getTarget().getOrbitalDegrees());
            results.setSatelliteHemisphere(dataSource.getTarget().getHemisphereType().toString());
            // The carrier frequency is set only when a pointing carrier is selected.
            if (dataSource.getSelectedPointingCarrier() != null)
                results.setCarrierFrequency(dataSource.getSelectedPointingCarrier().getFrequency());
            results.setCarrierPolarization(dataSource.getPolarizationType().toString());
            AtarLocation deviceLocation = dataSource.getDeviceLocation();
            results.setTerminalLatitude(deviceLocation.getLatitude());
            results.setTerminalLongitude(deviceLocation.getLongitude());

            results.setMaximumFwEsn0(dataSource.getMaximumFwEsn0());
            results.setCertificationMeasuredFwEsn0(dataSource.getCertificationFwEsn0());
            results.setCertificationTargetFwEsn0(dataSource.getCertificationTargetFwEsn0());
            results.setCertificationMeasuredRtnCn0(dataSource.getCertificationMeasuredRtnCn0());
            results.setCertificationTargetRtnCn0(dataSource.getCertificationTargetRtnCn0());

            results.setCertificationStatus(this.certificationResult.toString());

            // try-with-resources closes the Realm instance even when the write throws.
            try (Realm realm = Realm.getInstance(RealmConfigProvider.getPointAndPlayRealmConfig())) {
                InstallationDiagDao.setInstallationResult(realm, this.installationStartTime, results);
            }
        }).subscribeOn(Schedulers.io());
    }

    private void exportPictureAsync() {
        ScrollView scrollView = findViewById(R.id.scrollViewDataScreen);
        View linearLayout = scrollView.findViewById(R.id.dataScreenLinearLayout);

        // Passes the inner layout's size, whose height can exceed the ScrollView's visible height.
        baseDisposables.add(exportPicture(scrollView, linearLayout.getHeight(), linearLayout.getWidth()).subscribe());
    }

    @Override
    public void onBackRequestRegistered() {
        bus.getGoBackFromDataScreen().onNext(Unit.INSTANCE);
    }

    /**
     * Resets the wizard first, then, for stored configuration data, picks the message:
     * FAILED_INTERNAL, FAILED and SKIPPED each get one, OK gets null. The success flag is true for
     * OK and SKIPPED, so SKIPPED sends true together with a message; a null result sends false
     * with no message.
     */
    private void endData() {
        bus.getResetWizard().onNext(Unit.INSTANCE);

        if (UtilFactory.isConfigurationDataStored(App.getContext())) {
            String error = null;

            if (certificationResult == CertificationManager.CertificationResult.FAILED_INTERNAL) {
                error = getString(R.string.error_app_certification_failed_internal);
            } else if (certificationResult == CertificationManager.CertificationResult.FAILED) {
                error = getString(R.string.error_app_certification_failed);
            } else if (certificationResult == CertificationManager.CertificationResult.SKIPPED) {
                error = getString(R.string.error_app_certification_skipped);
            }

            App.sendUrlToMasterApp(
                this,
                certificationResult == CertificationManager.CertificationResult.OK
                    || certificationResult == CertificationManager.CertificationResult.SKIPPED,
                error
            );
        }
    }

}
