/*
 * These static calls issue the certification requests and publish every outcome on AppEventBus
 * subjects instead of returning it. All calls share one OkHttp client, Retrofit interface and
 * persistent cookie jar, and resetInterface rebuilds them whenever the base URL in
 * CertificationManager or the timeout has to change. Before each call, validateModem or
 * validateModemApi points BASE_URL at the current modem gateway, so alternating between the two
 * kinds of call rebuilds the client each time. init must run before the first request, because the
 * validate methods rebuild only when the URL differs. CERTIFICATION_PROCESS_RUNNING decides
 * whether a failed authentication or start call is retried or reported.
 */
package com.raldevex.PointAndPlay.rest.service;

import android.os.Handler;
import android.util.Log;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.AuthenticationSuccessEventData;
import com.raldevex.PointAndPlay.event.CertificationStartSuccessEventData;
import com.raldevex.PointAndPlay.event.ErrorData;
import com.raldevex.PointAndPlay.event.LocationValidationSuccessEventData;
import com.raldevex.PointAndPlay.event.SuccessData;
import com.raldevex.PointAndPlay.rest.CertificationManager;
import com.raldevex.PointAndPlay.rest.model.certification.RequestAuthenticationModel;
import com.raldevex.PointAndPlay.rest.model.certification.RequestLocationValidationModel;
import com.raldevex.PointAndPlay.rest.model.certification.RequestStartCertificationModel;
import com.raldevex.utils.Debug;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.HttpException;

public class CertificationService {
    private static final String TAG = CertificationService.class.getSimpleName();
    private static final boolean DEBUG = Debug.REST;
    private static final AppEventBus bus = AppEventBus.INSTANCE;
    /**
     * Created on the first reset and kept across rebuilds, so cookies survive timeout and URL
     * changes and are persisted in shared preferences.
     */
    private static CookieJar mCookieJar;
    private static CertificationApi certificationApi;
    /**
     * Holds only the latest client, so cancelAllRequests reaches calls made through it and not
     * calls started on a client it replaced.
     */
    private static OkHttpClient okHttpClient;

    /**
     * While this is true, failed authentication and start calls retry themselves. This class
     * clears it only on authentication status 300, -1012 or -1013.
     */
    public static boolean CERTIFICATION_PROCESS_RUNNING = false;

    /**
     * Builds the client and interface with the default timeout, so the first request finds them
     * ready.
     */
    public static void init() {
        resetInterface();
    }

    public static void resetInterface() {
        // Twenty in DEFAULT_TIME_UNIT, which is seconds, is the timeout that start restores after
        // its long call.
        resetInterface(20, CertificationServiceProvider.DEFAULT_TIME_UNIT);
    }

    /**
     * Replaces both client and interface; requests already running keep the client they started
     * on.
     */
    public static void resetInterface(int timeout, TimeUnit timeUnit) {
        if (mCookieJar == null)
            mCookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getContext()));
        okHttpClient = CertificationServiceProvider.buildHttpClient(timeout, timeUnit, mCookieJar);
        // The interface uses the current BASE_URL, so callers set the URL before calling this.
        certificationApi = CertificationServiceProvider.buildCertificationApi(CertificationManager.BASE_URL, okHttpClient);
    }

    /**
     * The dispatcher cancels queued and running calls; each cancelled Single then reaches its
     * error handler, and error events are published as for any other failure.
     */
    public static void cancelAllRequests() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }

    public static void getMacAddress() {
        if (DEBUG) Log.d(TAG, "getMacAddress() -> ");
        // The 60-second timeout applies only when the URL changes. Otherwise the client keeps
        // whatever timeout it was last built with.
        validateModemApi(60, TimeUnit.SECONDS);

        // There is no observeOn, so bus listeners receive the result on an io thread. A reply
        // without its data fails in map and is published as an error.
        certificationApi.getMacAddress("{\"FunctionName\":\"GetAirMACAddress\"}")
                .subscribeOn(Schedulers.io())
                .map(response -> new SuccessData(response.getRequestData().getAirMACAddress()))
                .subscribe(bus.getMacAddressSuccess()::onNext,
                        error -> bus.getMacAddressError().onNext(new ErrorData(error.getLocalizedMessage())));
    }

    public static void getManagementIPAddress() {
        if (DEBUG) Log.d(TAG, "getManagementIPAddress() -> ");
        // A 2-second timeout is requested here, with the same rule: it takes effect only if the
        // base URL switches.
        validateModemApi(2, TimeUnit.SECONDS);

        // Like the MAC call, this has no observeOn, so bus listeners run on an io thread.
        certificationApi.getManagementIPAddress("{\"FunctionName\":\"GetMgmtIpAddress\"}")
                .subscribeOn(Schedulers.io())
                .map(response -> new SuccessData(response.getRequestData().getMgmtIpAddress()))
                .subscribe(bus.getManagementIPAddressSuccess()::onNext,
                        error -> bus.getManagementIPAddressError().onNext(new ErrorData(error.getLocalizedMessage())));
    }

    /**
     * Posts the JWT and reports whether certification is required. While the process flag is set,
     * failures repeat the whole call every 2 seconds until it succeeds or a stop status arrives.
     */
    public static void setAuthenticate(String jwt) {
        if (DEBUG) Log.d(TAG, "setAuthenticate() -> ");

        validateModem();

        certificationApi.setAuthenticate(new RequestAuthenticationModel(jwt))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            if (DEBUG) Log.d(TAG, "setAuthenticate() -> response : success");
                            bus.getAuthenticationSuccess().onNext(new AuthenticationSuccessEventData(response.isCertificationRequired()));
                        },

                        error -> {
                            // HttpException means the server answered with a non-success status;
                            // other errors, such as timeouts, go to the last branches.
                            if (error instanceof HttpException) {
                                HttpException httpException = (HttpException) error;
                                int statusCode = httpException.code();
                                if (DEBUG)
                                    Log.d(TAG, "setAuthenticate() -> response : error: " + statusCode);
                                if (DEBUG)
                                    Log.d(TAG, "setAuthenticate() -> response : error: " + error.getMessage());
                                // Status 300, -1012 or -1013 ends the process and reports the
                                // error. Any other status, for example 500, is retried after 2000
                                // ms if the flag is set, and reported otherwise.
                                switch (statusCode) {
                                    case 300:
                                    case -1012:
                                    case -1013:
                                        // Clearing the flag stops later retries of both
                                        // authentication and start.
                                        CERTIFICATION_PROCESS_RUNNING = false;
                                        bus.getAuthenticationError().onNext(new ErrorData(httpException.message()));
                                        break;
                                    default:
                                        if (CERTIFICATION_PROCESS_RUNNING) {
                                            Handler handler = new Handler();
                                            // The retry calls setAuthenticate again, so
                                            // validateModem rechecks the gateway before each
                                            // attempt.
                                            handler.postDelayed(() -> setAuthenticate(jwt), 2000);
                                        } else {
                                            bus.getAuthenticationError().onNext(new ErrorData(httpException.message()));
                                        }
                                }

                            } else if (CERTIFICATION_PROCESS_RUNNING) {
                                Handler handler = new Handler();
                                handler.postDelayed(() -> setAuthenticate(jwt), 2000);
                            } else {
                                bus.getAuthenticationError().onNext(new ErrorData(error.getLocalizedMessage()));
                            }
                        }
                );
    }

    /**
     * Sends the position for validation with no retry. There is no observeOn, so listeners receive
     * the result on an io thread.
     */
    public static void validateLocation(String ip, double latitude, double longitude) {
        if (DEBUG) Log.d(TAG, "validateLocation() -> ip: " + ip + " lat: " + latitude + " long: " + longitude);
        validateModem();

        certificationApi.validateLocation(new RequestLocationValidationModel(ip, latitude, longitude))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                            if (DEBUG) Log.d(TAG, "validateLocation() -> response : success");
                            bus.getLocationValidationSuccess().onNext(new LocationValidationSuccessEventData(response.isValid()));
                        },
                        error -> {
                            if (DEBUG) Log.d(TAG, "validateLocation() -> response : error");
                            bus.getLocationValidationError().onNext(new ErrorData(error.getLocalizedMessage()));
                        });
    }

    /**
     * Starts certification on a long timeout. While the flag is set, it retries every second, and
     * it restores the default client after each reply.
     */
    public static void startCertification(String ip, double latitude, double longitude, String source) {
        if (DEBUG) Log.d(TAG, "startCertification() -> ip: " + ip + " lat: " + latitude + " long: " + longitude);

        validateModem();

        // This runs after validateModem, so the 180-second client replaces any client
        // validateModem just built, whether or not the URL changed.
        resetInterface(180, TimeUnit.SECONDS);

        certificationApi.startCertification(new RequestStartCertificationModel(ip, latitude, longitude, source))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // The default 20-second client is restored so later calls do not
                            // inherit the 180-second timeout.
                            resetInterface();
                            bus.getCertificationStartSuccess().onNext(new CertificationStartSuccessEventData(response.isCertificationRequired()));
                        },

                        error -> {
                            resetInterface();
                            // Each retry re-enters startCertification, which again builds a
                            // 180-second client before sending.
                            if (CERTIFICATION_PROCESS_RUNNING) {
                                if (DEBUG)
                                    Log.d(TAG, "startCertification() failed:", error.fillInStackTrace());
                                Handler handler = new Handler();
                                handler.postDelayed(() -> startCertification(ip, latitude, longitude, source), 1000);
                            } else {
                                // Status errors are reported with a fixed localized message; other
                                // errors use the exception's own text.
                                if (error instanceof HttpException) {
                                    bus.getCertificationStartError().onNext(new ErrorData(App.getContext().getString(R.string.progress_dialog_certification_start_error_validation)));
                                } else {
                                    bus.getCertificationStartError().onNext(new ErrorData(error.getLocalizedMessage()));
                                }
                            }
                        }
                );
    }

    /**
     * Polls the certification status and publishes the raw reply object; listeners run on an io
     * thread.
     */
    public static void getStatus(String ip) {
        if (DEBUG) Log.d(TAG, "getStatus() -> ip: " + ip);
        validateModem();

        certificationApi.getStatusPolling(ip)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> bus.getStatusSuccess().onNext(response),
                        error -> bus.getStatusError().onNext(new ErrorData(error.getLocalizedMessage())));
    }

    /**
     * Points BASE_URL at the certification REST path on the current gateway and rebuilds with the
     * default timeout only if it changed.
     */
    private static void validateModem() {
        if (DEBUG) Log.d(TAG, "validateModem() -> current IP: " + CertificationManager.BASE_URL);

        String newBaseUrl = String.format("http://%s/tics/rest/certification/", App.getModemGateway());

        if (!newBaseUrl.equals(CertificationManager.BASE_URL)) {
            if (DEBUG) Log.d(TAG, "validateModem() -> new IP: " + newBaseUrl);
            CertificationManager.BASE_URL = newBaseUrl;
            resetInterface();
        }
    }

    /**
     * Points BASE_URL at the modem's cgi-bin path and rebuilds with the caller's timeout only when
     * the URL actually changes.
     */
    public static void validateModemApi(int timeout, TimeUnit timeUnit) {
        if (DEBUG) Log.d(TAG, "validateModemApi() -> current IP: " + CertificationManager.BASE_URL);

        String newBaseUrl = String.format("http://%s/cgi-bin/", App.getModemGateway());

        if (!newBaseUrl.equals(CertificationManager.BASE_URL)) {
            if (DEBUG) Log.d("ModemService", "connectWithModem() -> new IP: " + newBaseUrl);
            CertificationManager.BASE_URL = newBaseUrl;
            resetInterface(timeout, timeUnit);
        }
    }
}
