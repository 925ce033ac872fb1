/*
 * Serves every modem call from demo assets bundled with the app instead of talking to a device.
 * Read calls parse a JSON file under Demo/ with a plain Gson into the matching response model, and
 * write calls just report success. The constructor loads a numeric EsN0 series from a text asset,
 * and pointing-state replies cycle through it so repeated polls show a changing signal.
 * Installation state switches from an ODU-stage file to a beam-stage file after the first call.
 * Because Single.just takes a value that is already computed, each asset is read on the calling
 * thread when the method is invoked; subscribeOn and delay only affect emission.
 */
package com.raldevex.PointAndPlay.rest.service;

import com.raldevex.PointAndPlay.app.App;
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
import com.raldevex.atarspacekit.model.orbit.HemisphereType;
import com.raldevex.utils.ResourceUtil;
import com.raldevex.utils.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ModemServiceMock extends ModemServiceBase {

    private final Gson gsonPlain = createPlainGson();
    /**
     * Holds the values parsed from esn0mock.txt in file order. It is never empty once construction
     * succeeds, which keeps the modulo in getPointingStateImpl from dividing by zero.
     */
    private final List<Double> demoEsn0Data = new ArrayList<>();
    /**
     * Index of the next EsN0 value to hand out. It wraps back to 0 after the last entry.
     */
    private int demoEsn0Counter = 0;
    /**
     * Counts getInstallationStateImpl calls. Only whether the old value is zero matters.
     */
    private AtomicInteger installationStateCallsCount = new AtomicInteger(0);

    public ModemServiceMock() {
        readDemoEsn0Data();
    }

    /**
     * Parses each line as a double and skips lines that fail. For example, the lines "1.5", "abc",
     * "2" give [1.5, 2.0]. An IOException is only printed, so a missing asset falls through to the
     * empty check and makes the constructor throw.
     */
    private void readDemoEsn0Data() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(App.getContext().getAssets().open("Demo/" + "esn0mock" + ".txt")));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                try {
                    demoEsn0Data.add(Double.parseDouble(line));
                } catch (NumberFormatException nfe) {
                    // lines that are not numbers are skipped
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the normal and the IOException path, before the empty check.
            ResourceUtil.closeSilently(bufferedReader);
        }
        if (demoEsn0Data.isEmpty()) {
            throw new RuntimeException("Demo data is empty");
        }
    }

    /**
     * Maps a name such as "GetActiveBeam" to the asset Demo/GetActiveBeam.json. The checked
     * IOException is wrapped as unchecked, so callers can pass the reader straight into
     * ResourceUtil.use.
     */
    private JsonReader openMockReader(String fileName) {
        try {
            return new JsonReader(new InputStreamReader(App.getContext().getAssets().open("Demo/" + fileName + ".json")));
        } catch (IOException e) {
            throw new RuntimeException("Error opening demo file", e);
        }
    }

    @Override
    public Single<String> getMacAddress() {
        return Single.just("demo:mac:address");
    }

    @Override
    public Single<GetInstallationStateResponse> getInstallationStateImpl() {
        // getAndIncrement returns the old count, so the first call reads GetInstallationState_odu
        // and every later call reads GetInstallationState_beam. For example, calls one, two and
        // three give odu, beam, beam. The result is then held back 700 ms.
        return Single.just(ResourceUtil.use(
                openMockReader(installationStateCallsCount.getAndIncrement() == 0 ? "GetInstallationState_odu" : "GetInstallationState_beam"),
                in -> (GetInstallationStateResponse) gsonPlain.fromJson(in, GetInstallationStateResponse.class)))
                .subscribeOn(Schedulers.io())
                .delay(700, TimeUnit.MILLISECONDS);
    }

    @Override
    public Completable restartInstallationImpl() {
        // Installation restart and pointing start/stop have no demo effect and complete at once.
        return Completable.complete();
    }

    @Override
    public Completable startPointingImpl(StartPointingEventData data) {
        return Completable.complete();
    }

    @Override
    public Completable stopPointingImpl() {
        return Completable.complete();
    }

    @Override
    public Single<GetPointingStateResponse> getPointingStateImpl(GetPointingStateEventData eventData) {
        // The JSON acts as a template whose EsN0 field is replaced on every poll.
        return Single.just(ResourceUtil.use(openMockReader("GetPointingState"), in -> {
            GetPointingStateResponse response = gsonPlain.fromJson(in, GetPointingStateResponse.class);
            response.getRequestData().setEsN0(demoEsn0Data.get(demoEsn0Counter));
            // Advances with wraparound. With three loaded values, successive polls use indexes 0,
            // 1, 2, 0, 1 and so on. Unlike the installation counter, this is a plain int.
            demoEsn0Counter = (demoEsn0Counter + 1) % demoEsn0Data.size();
            return response;
        })).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<GetOduTypesResponse> getOduTypesImpl() {
        return Single.just(ResourceUtil.use(openMockReader("GetODUTypes"),
                in -> (GetOduTypesResponse) gsonPlain.fromJson(in, GetOduTypesResponse.class)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<GetActiveOduTypeResponse> getActiveODUTypeImpl() {
        return Single.just(ResourceUtil.use(openMockReader("GetActiveODUType"),
                in -> (GetActiveOduTypeResponse) gsonPlain.fromJson(in, GetActiveOduTypeResponse.class)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<GetOduTypeDataResponse> getODUTypeDataImpl(GetOduTypeDataEventData callData) {
        return Single.just(ResourceUtil.use(openMockReader("GetODUTypeData"),
                in -> (GetOduTypeDataResponse) gsonPlain.fromJson(in, GetOduTypeDataResponse.class)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<ResultResponse> setActiveODUTypeImpl(SetActiveOduTypeEventData eventData) {
        // Reports success after a 700 ms delay without recording the chosen ODU type, so later
        // reads of the active type still come from the fixed asset.
        return Single.just(successfulResultResponse())
                .subscribeOn(Schedulers.io())
                .delay(700, TimeUnit.MILLISECONDS);
    }

    @Override
    public Single<GetExistingBeamsResponse> getExistingBeamsImpl() {
        return Single.just(ResourceUtil.use(openMockReader("GetExistingBeams"),
                in -> (GetExistingBeamsResponse) gsonPlain.fromJson(in, GetExistingBeamsResponse.class)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<GetActiveBeamResponse> getActiveBeamImpl() {
        return Single.just(ResourceUtil.use(openMockReader("GetActiveBeam"),
                in -> (GetActiveBeamResponse) gsonPlain.fromJson(in, GetActiveBeamResponse.class)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<GetBeamDataResponse> getBeamDataImpl(GetBeamDataEventData eventData) {
        return Single.just(ResourceUtil.use(openMockReader("GetBeamData"),
                in -> {
                    GetBeamDataResponse response = gsonPlain.fromJson(in, GetBeamDataResponse.class);

                    // Overwrites the asset's orbital position with the values cached in shared
                    // preferences, so the beam data matches what was stored earlier.
                    response.getRequestData().setOrbitalDegrees(SharedPrefManager.get(App.getContext(),
                            SharedPrefManager.FloatKey.CACHED_ORBITAL_POSITION_DEGREES));
                    // A missing hemisphere preference defaults to EAST.
                    HemisphereType hemisphereType = HemisphereType.fromString(SharedPrefManager.get(App.getContext(),
                            SharedPrefManager.StringKey.CACHED_ORBITAL_POSITION_HEMISPHERE, HemisphereType.EAST.toString()));
                    // An unrecognised string maps to UNDEFINED, which is also replaced by EAST, so
                    // the response never carries UNDEFINED.
                    if (hemisphereType == HemisphereType.UNDEFINED) {
                        hemisphereType = HemisphereType.EAST;
                    }
                    response.getRequestData().setHemisphere(hemisphereType.toString());

                    return response;
                }))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<ResultResponse> setActiveBeamImpl(SetActiveCarrierBeamEventData eventData) {
        // Like the ODU setter, this answers success after 700 ms and leaves the beam assets
        // unchanged.
        return Single.just(successfulResultResponse())
                .subscribeOn(Schedulers.io())
                .delay(700, TimeUnit.MILLISECONDS);
    }

    @Override
    public Single<ResultResponse> setCertificationResultImpl(SetCertificationResultEventData eventData) {
        // Returns success with no added delay, unlike the two other setters.
        return Single.just(successfulResultResponse())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<GetOduInformationResponse> getODUInformationImpl() {
        return Single.just(ResourceUtil.use(openMockReader("GetODUInformation"),
                in -> (GetOduInformationResponse) gsonPlain.fromJson(in, GetOduInformationResponse.class)))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Builds a new result flagged successful on each call.
     */
    private ResultResponse successfulResultResponse() {
        return new ResultResponse(new ModemResponse.RequestResult(true));
    }

    @Override
    public Single<String> getDiagnosticReport() {
        // Emits a fixed string after one second; the delay is declared before subscribeOn here.
        return Single.just("mock diagnostic data")
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io());
    }
}
