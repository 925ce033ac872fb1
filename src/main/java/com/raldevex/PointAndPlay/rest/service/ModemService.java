/*
 * Sends JSON command strings, each naming a FunctionName, to a modem's CGI endpoint through
 * Retrofit, and returns RxJava Singles and Completables that run on the io scheduler. Before
 * building each request, connectWithModem compares the gateway address from App with the static
 * BASE_URL and rebuilds both Retrofit clients when it has changed, so all instances share that
 * URL. Many pipelines check the modem's success flag and request data by throwing inside
 * doOnSuccess. doOnError then posts the failure to the event bus as ApiErrorEventData. A second
 * client with five-minute timeouts serves the diagnostic report.
 */
package com.raldevex.PointAndPlay.rest.service;

import android.util.Log;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.ApiErrorEventData;
import com.raldevex.PointAndPlay.event.GetBeamDataEventData;
import com.raldevex.PointAndPlay.event.GetOduTypeDataEventData;
import com.raldevex.PointAndPlay.event.GetPointingStateEventData;
import com.raldevex.PointAndPlay.event.SetActiveCarrierBeamEventData;
import com.raldevex.PointAndPlay.event.SetActiveOduTypeEventData;
import com.raldevex.PointAndPlay.event.SetCertificationResultEventData;
import com.raldevex.PointAndPlay.event.StartPointingEventData;
import com.raldevex.PointAndPlay.rest.model.ModemResponse;
import com.raldevex.PointAndPlay.rest.model.beam.GetActiveBeamResponse;
import com.raldevex.PointAndPlay.rest.model.beam.GetBeamDataResponse;
import com.raldevex.PointAndPlay.rest.model.beam.GetExistingBeamsResponse;
import com.raldevex.PointAndPlay.rest.model.installation.GetInstallationStateResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetActiveOduTypeResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetOduInformationResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetOduTypeDataResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetOduTypesResponse;
import com.raldevex.PointAndPlay.rest.model.odu.ResultResponse;
import com.raldevex.PointAndPlay.rest.model.pointing.GetPointingStateResponse;
import com.raldevex.utils.Debug;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ModemService extends ModemServiceBase {
    /**
     * Static and public, so it is shared across instances. connectWithModem both reads it to
     * decide whether to rebuild and overwrites it with the gateway's cgi-bin URL before
     * rebuilding.
     */
    public static String BASE_URL = "http://1.1.1.1";

    /**
     * Static but assigned only in the constructor from Debug.REST, so it stays false until the
     * first instance is created.
     */
    private static boolean DEBUG;

    private String invalidResponseErrorMessage;
    private String unsuccessfulRequest;


    /**
     * Client with 20-second timeouts, used for every modem command except the diagnostic report.
     */
    private ModemApi modemApi;

    /**
     * Client with five-minute timeouts; in this class it is used only by getDiagnosticReport.
     */
    private ModemApi modemApiSlow;

    /**
     * Both clients are built against whatever BASE_URL holds at construction; connectWithModem
     * replaces them on the first call. App's context must already exist, because a string resource
     * is read here.
     */
    public ModemService() {
        super();
        buildModemApi();
        buildSlowModemApi();

        invalidResponseErrorMessage = App.getContext().getResources().getString(R.string.rest_invalid_response_error_message);
        unsuccessfulRequest = "Unsuccessful request";

        DEBUG = Debug.REST;
    }

    //region [ Api ]
    public static OkHttpClient buildHttpClient(int timeout, TimeUnit timeUnit) {
        // The single timeout is applied separately to connect, write and read, so with 20 seconds
        // each phase may take up to 20 seconds on its own.
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

        httpBuilder.connectTimeout(timeout, timeUnit)
                .writeTimeout(timeout, timeUnit)
                .readTimeout(timeout, timeUnit);

        // Add an interceptor that modifies the headers of every request.
        // This interceptor adds the "Connection: close" header to all HTTP requests.
        httpBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request newRequest = originalRequest.newBuilder()
                    .addHeader("Connection", "close")
                    .method(originalRequest.method(), originalRequest.body())
                    .build();
            return chain.proceed(newRequest);
        });

        // Application interceptors run in the order they are added, so this logger sees the
        // request after the Connection header has been added. At BODY level it logs full request
        // and response bodies.
        if (Debug.REST) {
            HttpLoggingInterceptor defaultLogger = new HttpLoggingInterceptor();
            defaultLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpBuilder.addInterceptor(defaultLogger);
        }

        return httpBuilder.build();
    }

    private void buildModemApi() {
        // The scalars converter is registered first, so String parameters such as the command JSON
        // go out as raw text and String results come back unparsed. Model response types fall
        // through to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(buildHttpClient(20, TimeUnit.SECONDS))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(createPlainGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        modemApi = retrofit.create(ModemApi.class);
    }

    private void buildSlowModemApi() {
        // Same setup as buildModemApi except for the five-minute timeouts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(buildHttpClient(5, TimeUnit.MINUTES))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(createPlainGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        modemApiSlow = retrofit.create(ModemApi.class);
    }

    @Override
    protected void subscribeToEvents() {
        super.subscribeToEvents();

        // Each connect event from the bus re-checks the gateway on the main thread. The
        // subscription is kept in disposables so it is released together with the others.
        disposables.add(
                bus.getConnectWithModem()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe( o -> {
                            connectWithModem();
                        })
        );
    }


    //
    // Installation Modem API
    //

    @Override
    public Single<String> getMacAddress() {
        if(DEBUG) {
            Log.d("ModemService", "getMacAddress()");
        }

        // This call has no doOnError, so it does not post errors to the bus. The map throws if the
        // request data is null.
        connectWithModem();
        // connectWithModem runs when this method is called, not on subscription, so the Single
        // targets the URL current at creation. The same holds for every method below.
        return modemApi.getMacAddress("{\"FunctionName\":\"GetAirMACAddress\"}")
                .subscribeOn(Schedulers.io())
                .map( model -> model.getRequestData().getAirMACAddress());
    }


    //
    // Failed results
    //

    private void processApiError(Throwable throwable) {
        processApiError(throwable, invalidResponseErrorMessage);
    }

    /**
     * Only an HttpException keeps the caller's message, paired with the HTTP status. Every other
     * throwable, including those from the require checks and network timeouts, is reported with
     * code -1 and its own message. For example, a failed success flag yields ApiErrorEventData(-1,
     * "Unsuccessful request").
     */
    private void processApiError(Throwable throwable, String errorMessage) {
        if (throwable instanceof HttpException) {
            int errorCode = ((HttpException) throwable).code();
            processApiError(errorCode, errorMessage);
        } else {
            processApiError(-1, throwable.getLocalizedMessage());
        }
    }

    private void processApiError(int errorCode, String errorMessage) {
        // Because doOnError sits upstream of any observeOn a caller adds, this emission happens on
        // the thread that delivered the error, normally an io thread.
        bus.getApiError().onNext(new ApiErrorEventData(errorCode, errorMessage));
    }


    //
    // Connect with Modem
    //

    private void connectWithModem() {
        if(DEBUG) {
            Log.d("ModemService",
                    "connectWithModem() -> " + "current IP: " + BASE_URL);
        }

        String newBaseUrl = String.format("http://%s/cgi-bin/", App.getModemGateway());
        if (!newBaseUrl.equals(BASE_URL)) {
            if(DEBUG) {
                Log.d("ModemService",
                        "connectWithModem() -> " + "new IP: " + newBaseUrl);
            }

            // Assigned before the rebuild because both build methods read this static field.
            BASE_URL = newBaseUrl;

            buildModemApi();
            buildSlowModemApi();
        }
    }



    //region [ INSTALLATION ]

    @Override
    public Single<GetPointingStateResponse> getPointingStateImpl(GetPointingStateEventData args) {
        connectWithModem();
        // The checks run in order: the success flag first, then non-null request data. A throw
        // turns the Single into an error, which reaches the downstream doOnError and is posted to
        // the bus.
        return modemApi.getPointingState("{\"FunctionName\":\"GetPointingState\"}")
                .subscribeOn(Schedulers.io())
                .doOnSuccess(this::requireSuccessfulResponse)
                .doOnSuccess(this::requireRequestData)
                .doOnError(this::processApiError);
    }

    @Override
    public Completable restartInstallationImpl() {
        connectWithModem();
        return modemApi.restartInstallation("{\"FunctionName\":\"RestartInstallation\"}")
                .subscribeOn(Schedulers.io())
                .doOnError(this::processApiError);
    }

    @Override
    public Completable startPointingImpl(StartPointingEventData args) {
        connectWithModem();
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is. A carrier id of 3
        // gives {"FunctionName":"StartPointing","Params":{"PointingCarrierId":3}}.
        String command = String.format(Locale.ENGLISH,
                "{\"FunctionName\":\"StartPointing\",\"Params\":{\"PointingCarrierId\":%d}}", args.getSelectedPointingCarrierId());
        return modemApi.startPointing(command)
                .subscribeOn(Schedulers.io())
                .doOnError(this::processApiError);
    }

    @Override
    public Completable stopPointingImpl() {
        connectWithModem();
        return modemApi.stopPointing("{\"FunctionName\":\"StopPointing\"}")
                .subscribeOn(Schedulers.io())
                .doOnError(this::processApiError);
    }

    @Override
    public Single<GetOduTypesResponse> getOduTypesImpl() {
        connectWithModem();
        return modemApi.getOduTypes("{\"FunctionName\":\"GetODUTypes\"}")
                .subscribeOn(Schedulers.io())
                .doOnSuccess(this::requireSuccessfulResponse)
                .doOnSuccess(this::requireRequestData)
                .doOnError(this::processApiError);
    }

    @Override
    public Single<GetActiveOduTypeResponse> getActiveODUTypeImpl() {
        connectWithModem();
        return modemApi.getActiveODUType("{\"FunctionName\":\"GetActiveODUType\"}")
                .subscribeOn(Schedulers.io())
                .doOnSuccess(this::requireSuccessfulResponse)
                .doOnSuccess(this::requireRequestData)
                .doOnError(this::processApiError);
    }

    @Override
    public Single<GetOduTypeDataResponse> getODUTypeDataImpl(GetOduTypeDataEventData args) {
        connectWithModem();
        String command = String.format(Locale.ENGLISH,
                "{\"FunctionName\":\"GetODUTypeData\",\"Params\":{\"ODUTypeId\":%d}}", args.getOduTypeId());
        // No response checks are made here, so a reply whose success flag is false still succeeds.
        // Only transport and HTTP errors are posted.
        return modemApi.getODUTypeData(command)
                .subscribeOn(Schedulers.io())
                .doOnError(this::processApiError);
    }

    @Override
    public Single<ResultResponse> setActiveODUTypeImpl(SetActiveOduTypeEventData args) {
        connectWithModem();
        String command = String.format(Locale.ENGLISH,
                "{\"FunctionName\":\"SetActiveODUType\",\"Params\":{\"ODUTypeId\":%d}}", args.getSelectedOduTypeId());
        return modemApi.setActiveODUType(command)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(response -> requireSuccessfulResponse(response, App.getContext().getResources().getString(R.string.choose_outdoor_unit_error)))
                .doOnError(this::processApiError);
    }

    @Override
    public Single<GetExistingBeamsResponse> getExistingBeamsImpl() {
        connectWithModem();
        return modemApi.getExistingBeams("{\"FunctionName\":\"GetExistingBeams\"}")
                .subscribeOn(Schedulers.io())
                .doOnSuccess(this::requireSuccessfulResponse)
                .doOnSuccess(this::requireRequestData)
                .doOnError(this::processApiError);
    }

    @Override
    public Single<GetActiveBeamResponse> getActiveBeamImpl() {
        connectWithModem();
        return modemApi.getActiveBeam("{\"FunctionName\":\"GetActiveBeam\"}")
                .subscribeOn(Schedulers.io())
                .doOnSuccess(this::requireSuccessfulResponse)
                .doOnSuccess(this::requireRequestData)
                .doOnError(this::processApiError);
    }

    @Override
    public Single<GetBeamDataResponse> getBeamDataImpl(GetBeamDataEventData args) {
        connectWithModem();
        String command = String.format(Locale.ENGLISH,
                "{\"FunctionName\":\"GetBeamData\",\"Params\":{\"BeamId\":%d}}", args.getBeamId());
        return modemApi.getBeamData(command)
                .subscribeOn(Schedulers.io())
                .doOnError(this::processApiError);
    }

    @Override
    public Single<ResultResponse> setActiveBeamImpl(SetActiveCarrierBeamEventData args) {
        connectWithModem();
        // Held in a final local so the success lambda can insert the id into the formatted error
        // message.
        final int selectedCarrierBeamId = args.getSelectedCarrierBeamId();
        String command = String.format(Locale.ENGLISH,
                "{\"FunctionName\":\"SetActiveBeam\",\"Params\":{\"BeamId\":%d}}", selectedCarrierBeamId);
        return modemApi.setActiveBeam(command)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(response -> requireSuccessfulResponse(response,
                        App.getContext().getResources().getString(R.string.choose_beam_error, selectedCarrierBeamId)))
                .doOnError(this::processApiError);
    }

    @Override
    public Single<ResultResponse> setCertificationResultImpl(SetCertificationResultEventData args) {
        connectWithModem();
        // Concatenating the boolean produces a JSON literal, for example
        // {"FunctionName":"SetCertificationResult","Params":{"CertificationResult":true}}.
        String command = "{\"FunctionName\":\"SetCertificationResult\",\"Params\":{\"CertificationResult\":" +
                args.getCertificationResult().isSuccess() +
                "}}";
        return modemApi.setCertificationResult(command)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(response -> requireSuccessfulResponse(response, App.getContext().getResources().getString(R.string.set_certification_result_error)))
                .doOnError(this::processApiError);
    }

    @Override
    public Single<GetOduInformationResponse> getODUInformationImpl() {
        connectWithModem();
        return modemApi.getODUInformation("{\"FunctionName\":\"GetODUInformation\"}")
                .subscribeOn(Schedulers.io())
                .doOnSuccess(this::requireSuccessfulResponse)
                .doOnSuccess(this::requireRequestData)
                .doOnError(this::processApiError);
    }

    @Override
    public Single<GetInstallationStateResponse> getInstallationStateImpl() {
        connectWithModem();
        // There is neither validation nor bus posting, so failures reach only the subscriber.
        return modemApi.getInstallationState("{\"FunctionName\":\"GetInstallationState\"}")
                .subscribeOn(Schedulers.io());
    }
    //endregion


    //region [ Response requirements ]
    public void requireSuccessfulResponse(ModemResponse<?> response) {
        requireSuccessfulResponse(response, unsuccessfulRequest);
    }

    public void requireSuccessfulResponse(ModemResponse<?> response, String errorMessage) {
        // A throw inside doOnSuccess is turned by RxJava into an onError for the Single.
        final boolean success = response.getRequestResult().getSuccess();
        if (!success) {
            throw new RuntimeException(errorMessage);
        }
    }

    public void requireRequestData(ModemResponse<?> response) {
        requireRequestData(response, invalidResponseErrorMessage);
    }

    public void requireRequestData(ModemResponse<?> response, String errorMessage) {
        // Only null is rejected; request data that is present but empty passes.
        if (response.getRequestData() == null) {
            throw new RuntimeException(errorMessage);
        }
    }
    //endregion // Response requirements

    @Override
    public Single<String> getDiagnosticReport() {
        // This uses the slow client with 5-minute timeouts.
        connectWithModem();
        // Not wrapped in doOnError, so a timeout or failure reaches only the subscriber and is not
        // posted to the bus.
        return modemApiSlow.getDiagnosticReport().subscribeOn(Schedulers.io());
    }

}
