/*
 * Drives the certification as a chain of bus reactions: initCertification clears any earlier run,
 * raises the service's running flag, subscribes a handler to each step's success and error stream
 * and then sends the first request. Each success handler stores what later steps need in
 * macAddress and ip, reports progress and sends the next request. The last step polls itself
 * through onStatus until a final status arrives. Every ending passes through stop, which drops all
 * subscriptions and pending timers and lowers the flag, before the listener hears the result.
 */
package com.raldevex.PointAndPlay.rest;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.ErrorData;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.rest.model.certification.ResponseCertificationStatusPollingModel;
import com.raldevex.PointAndPlay.rest.service.CertificationService;
import com.raldevex.utils.Debug;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Runs one certification through CertificationService: modem MAC, management IP, authentication,
 * location validation, start, then status polling until the server reports "passed" or "failed".
 * Every step's result arrives on the bus and is handled on the main thread.
 */
public class CertificationManager implements Closeable {
    private static final String TAG = CertificationManager.class.getSimpleName();
    private static final boolean DEBUG = Debug.REST;
    private static final String SOURCE = "PointAndPlay";
    private static final String STATUS_PASSED = "passed";
    private static final String STATUS_FAILED = "failed";
    /**
     * Delay between one status answer and the next status request.
     */
    private static final long STATUS_POLL_SECONDS = 1;

    /**
     * Rewritten by CertificationService before every call; this value only lets init() build its
     * first client.
     */
    public static String BASE_URL = "http://192.168.1.1/tics/rest/certification/";

    private final AppEventBus bus = AppEventBus.INSTANCE;
    /**
     * Holds every bus subscription and every pending poll timer, so one clear in stop ends the
     * whole run.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Read at each callback, so a listener set mid-run gets the remaining events; with none,
     * results are dropped.
     */
    @Nullable private CertificationListener listener;
    /**
     * Both are filled by the first two steps; ip is sent again by location validation, start and
     * every status poll.
     */
    private String macAddress;
    private String ip;

    /**
     * Callbacks from this class arrive on the main thread, because every handler and the poll
     * timer run there.
     */
    public void setCertificationListener(@Nullable CertificationListener listener) {
        this.listener = listener;
    }

    public void initCertification() {
        // Without this clear, a second call would subscribe twice and each bus event would run its
        // step twice.
        disposables.clear();
        CertificationService.CERTIFICATION_PROCESS_RUNNING = true;
        // The coordinates are read when each step runs, not here, so a fix that arrives during the
        // run is used.
        final DataSource dataSource = App.getDataSource();

        disposables.addAll(
                bus.getMacAddressSuccess().observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                    macAddress = data.getMessage();
                    CertificationService.getManagementIPAddress();
                }),
                bus.getManagementIPAddressSuccess().observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                    ip = data.getMessage();
                    progress(R.string.certification_progress_authentication);
                    CertificationService.setAuthenticate(buildToken(macAddress, ip));
                }),
                bus.getAuthenticationSuccess().observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                    // When the server needs no certification, the run ends OK and the location and
                    // start steps are skipped.
                    if (!data.isCertificationRequired()) {
                        finish(CertificationResult.OK);
                        return;
                    }
                    progress(R.string.certification_progress_location);
                    CertificationService.validateLocation(ip, dataSource.getDeviceLatitude(), dataSource.getDeviceLongitude());
                }),
                // The event's flag carries the server's "valid".
                bus.getLocationValidationSuccess().observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                    if (!data.isCertificationRequired()) {
                        // An invalid location ends with FAILED, not FAILED_INTERNAL, and its
                        // localized message goes out as feedback first.
                        fail(CertificationResult.FAILED, App.getContext().getString(R.string.certification_location_invalid));
                        return;
                    }
                    progress(R.string.certification_progress_start);
                    CertificationService.startCertification(ip, dataSource.getDeviceLatitude(), dataSource.getDeviceLongitude(), SOURCE);
                }),
                bus.getCertificationStartSuccess().observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                    // A start answer that needs no certification also ends OK; otherwise the first
                    // status request begins the polling.
                    if (!data.isCertificationRequired()) {
                        finish(CertificationResult.OK);
                        return;
                    }
                    progress(R.string.progress_dialog_certification_start);
                    CertificationService.getStatus(ip);
                }),
                bus.getStatusSuccess().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onStatus),
                bus.getMacAddressError().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onError),
                bus.getManagementIPAddressError().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onError),
                bus.getAuthenticationError().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onError),
                bus.getLocationValidationError().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onError),
                bus.getCertificationStartError().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onError),
                bus.getStatusError().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onError)
        );

        // The subscriptions above are in place before this first request, so its result finds a
        // handler.
        progress(R.string.certification_progress_modem);
        CertificationService.getMacAddress();
    }

    /**
     * Stores the four measured and target values, unparseable ones as null, and sends the raw
     * status as feedback. Then the status name decides: "PASSED" or "passed" ends OK, "failed" in
     * any case ends FAILED, and any other name, or no status at all, waits one second and asks
     * again, whose answer comes back here.
     */
    private void onStatus(ResponseCertificationStatusPollingModel status) {
        if (DEBUG) Log.d(TAG, "onStatus() -> " + status);
        DataSource dataSource = App.getDataSource();
        dataSource.setCertificationFwEsn0(toDouble(status.getMeasuredFwEsN0()));
        dataSource.setCertificationTargetFwEsn0(toDouble(status.getTargetFwEsN0()));
        dataSource.setCertificationMeasuredRtnCn0(toDouble(status.getMeasuredRtnCN0()));
        dataSource.setCertificationTargetRtnCn0(toDouble(status.getTargetRtnCN0()));
        if (listener != null) listener.onFeedbackMessage(status.toString());

        String name = status.getStatus() != null ? status.getStatus().getName() : null;
        if (STATUS_PASSED.equalsIgnoreCase(name)) {
            finish(CertificationResult.OK);
        } else if (STATUS_FAILED.equalsIgnoreCase(name)) {
            finish(CertificationResult.FAILED);
        } else {
            // The timer is kept in disposables, so stop or close cancels a poll that is still
            // waiting.
            disposables.add(Completable.timer(STATUS_POLL_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(() -> CertificationService.getStatus(ip)));
        }
    }

    private void onError(ErrorData error) {
        // A null message skips the feedback call, and only the failed callback runs.
        fail(CertificationResult.FAILED_INTERNAL, error.getMessage());
    }

    private void finish(CertificationResult result) {
        // Stopping first means no late bus event or waiting poll reaches the handlers once the
        // result is reported.
        stop();
        if (listener != null) listener.onCertificationFinished(result);
    }

    private void fail(CertificationResult result, @Nullable String message) {
        stop();
        if (listener != null) {
            if (message != null) listener.onFeedbackMessage(message);
            listener.onCertificationFailed(result);
        }
    }

    private void progress(@StringRes int textId) {
        if (listener != null) listener.onProgressUpdated(App.getContext().getString(textId));
    }

    private void stop() {
        // clear, unlike dispose, leaves the container usable for the next initCertification.
        disposables.clear();
        CertificationService.CERTIFICATION_PROCESS_RUNNING = false;
    }

    @Override
    public void close() {
        stop();
        // Unlike finish and fail, also cancels the service's requests still in flight.
        CertificationService.cancelAllRequests();
    }

    /** An unsigned JWT ("alg": "none") whose claims name the modem by air MAC and management IP. */
    private static String buildToken(String macAddress, String ip) {
        // Header and claims are serialized as JSON, each is encoded, and the two are joined with
        // dots, leaving an empty third part after the final dot.
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("mac", macAddress);
        claims.addProperty("ip", ip);
        // The time is in seconds: 1700000000500 ms becomes 1700000000.
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        return base64Url(header.toString()) + "." + base64Url(claims.toString()) + ".";
    }

    private static String base64Url(String text) {
        // The URL-safe alphabet uses - and _, with no line breaks and no '=' padding: "ab" encodes
        // to "YWI" instead of "YWI=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Nullable
    private static Double toDouble(@Nullable String value) {
        try {
            return value != null ? Double.valueOf(value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public interface CertificationListener {
        void onProgressUpdated(String progressText);

        void onFeedbackMessage(String feedbackMessage);

        void onCertificationFinished(CertificationResult certificationResult);

        void onCertificationFailed(CertificationResult certificationResult);
    }

    /**
     * This class reports only OK, FAILED and FAILED_INTERNAL; each value carries the string
     * resource that names it.
     */
    public enum CertificationResult {
        OK(R.string.certification_result_ok),
        FAILED(R.string.certification_result_failed),
        FAILED_INTERNAL(R.string.certification_result_failed_internal),
        SKIPPED(R.string.certification_result_skipped),
        UNKNOWN(R.string.certification_result_unknown);

        @StringRes private final int stringKey;

        CertificationResult(@StringRes int stringKey) {
            this.stringKey = stringKey;
        }

        @StringRes
        public int getStringKey() {
            return stringKey;
        }

        /**
         * Only OK counts as success.
         */
        public boolean isSuccess() {
            return this == OK;
        }
    }
}
