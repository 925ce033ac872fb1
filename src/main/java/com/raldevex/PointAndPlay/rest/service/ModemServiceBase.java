/*
 * Connects the app-wide event bus to modem requests and stores the results. Subclasses supply the
 * transport through the abstract Impl methods, which return RxJava sources. The public final
 * wrappers unwrap each response, write the values into the shared DataSource (and a few into
 * SharedPrefManager), and then publish a completion event on the bus. Wrappers that end in
 * onErrorComplete turn a failure into an empty result, so no event is sent. The constructor
 * subscribes each bus request stream to its wrapper on the Android main thread, and close()
 * disposes those subscriptions.
 */
package com.raldevex.PointAndPlay.rest.service;

import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.DidSetActiveCarrierBeamEventData;
import com.raldevex.PointAndPlay.event.DidSetActiveOduTypeEventData;
import com.raldevex.PointAndPlay.event.GetBeamDataEventData;
import com.raldevex.PointAndPlay.event.GetOduTypeDataEventData;
import com.raldevex.PointAndPlay.event.GetPointingStateEventData;
import com.raldevex.PointAndPlay.event.GotPointingStateEventData;
import com.raldevex.PointAndPlay.event.ModemInstallationEventData;
import com.raldevex.PointAndPlay.event.SetActiveCarrierBeamEventData;
import com.raldevex.PointAndPlay.event.SetActiveOduTypeEventData;
import com.raldevex.PointAndPlay.event.SetCertificationResultEventData;
import com.raldevex.PointAndPlay.event.StartPointingEventData;
import com.raldevex.PointAndPlay.model.BeamCarrier;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.model.OduType;
import com.raldevex.PointAndPlay.model.PointingCarrier;
import com.raldevex.PointAndPlay.rest.model.ModemResponse;
import com.raldevex.PointAndPlay.rest.model.beam.GetActiveBeamResponse;
import com.raldevex.PointAndPlay.rest.model.beam.GetBeamDataResponse;
import com.raldevex.PointAndPlay.rest.model.beam.GetExistingBeamsResponse;
import com.raldevex.PointAndPlay.rest.model.installation.GetInstallationStateResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetActiveOduTypeResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetOduInformationResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetOduTypeDataResponse;
import com.raldevex.PointAndPlay.rest.model.odu.GetOduTypesResponse;
import com.raldevex.PointAndPlay.rest.model.odu.ODUInformation;
import com.raldevex.PointAndPlay.rest.model.odu.ResultResponse;
import com.raldevex.PointAndPlay.rest.model.pointing.GetPointingStateResponse;
import com.raldevex.atarspacekit.model.orbit.HemisphereType;
import com.raldevex.utils.ConnectionDetector;
import com.raldevex.utils.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.Closeable;
import java.util.ArrayList;

import kotlin.Unit;

/**
 * Subclasses provide only the requests. Every bus side effect and DataSource write is done by the
 * final wrappers here, so every transport behaves the same toward listeners.
 */
public abstract class ModemServiceBase implements Closeable {

    /**
     * Each Impl method returns the raw response. Its errors stay inside the wrapper that calls it,
     * except for getInstallationState, which lets them pass through.
     */
    protected abstract Single<GetInstallationStateResponse> getInstallationStateImpl();

    protected abstract Completable startPointingImpl(final StartPointingEventData eventData);

    protected abstract Completable stopPointingImpl();

    protected abstract Single<GetPointingStateResponse> getPointingStateImpl(final GetPointingStateEventData eventData);

    protected abstract Completable restartInstallationImpl();

    protected abstract Single<GetOduTypesResponse> getOduTypesImpl();

    protected abstract Single<GetActiveOduTypeResponse> getActiveODUTypeImpl();

    protected abstract Single<GetOduTypeDataResponse> getODUTypeDataImpl(final GetOduTypeDataEventData eventData);

    protected abstract Single<ResultResponse> setActiveODUTypeImpl(SetActiveOduTypeEventData eventData);

    protected abstract Single<GetExistingBeamsResponse> getExistingBeamsImpl();

    protected abstract Single<GetActiveBeamResponse> getActiveBeamImpl();

    protected abstract Single<GetBeamDataResponse> getBeamDataImpl(final GetBeamDataEventData eventData);

    protected abstract Single<ResultResponse> setActiveBeamImpl(SetActiveCarrierBeamEventData eventData);

    protected abstract Single<ResultResponse> setCertificationResultImpl(SetCertificationResultEventData eventData);

    protected abstract Single<GetOduInformationResponse> getODUInformationImpl();

    /**
     * Unlike the Impl methods, this and getMacAddress are called directly and have no wrapper, so
     * callers see their errors and no bus event is published.
     */
    public abstract Single<String> getDiagnosticReport();

    public abstract Single<String> getMacAddress();

    /**
     * Only unwraps the request data. Nothing is stored or published, and errors are not
     * suppressed, so the subscriber has to handle them.
     */
    public final Single<GetInstallationStateResponse.InstallationState> getInstallationState() {
        return getInstallationStateImpl().map(response -> response.getRequestData());
    }

    /**
     * Publishes the incoming eventData on DidRestartInstallation once the restart completes, then
     * emits that same object. A failure gives an empty Maybe and no event. Suppressing the error
     * matters because this runs inside flatMapMaybe on a bus stream: an error there would end that
     * subscription for good.
     */
    public final Maybe<ModemInstallationEventData> restartInstallation(final ModemInstallationEventData eventData) {
        return restartInstallationImpl()
                .doOnComplete(() -> bus.getDidRestartInstallation().onNext(eventData))
                .toSingleDefault(eventData)
                .toMaybe()
                .onErrorComplete();
    }

    /**
     * Same as restartInstallation, but it carries no payload and signals
     * RestartInstallationCleanFinished with Unit instead.
     */
    public final Completable restartInstallationClean() {
        return restartInstallationImpl()
                .doOnComplete(() -> bus.getRestartInstallationCleanFinished().onNext(Unit.INSTANCE))
                .onErrorComplete();
    }

    /**
     * A failure completes silently without publishing DidStartPointing, so listeners see nothing
     * at all rather than an error.
     */
    public final Completable startPointing(StartPointingEventData eventData) {
        return startPointingImpl(eventData)
                .doOnComplete(() -> bus.getDidStartPointing().onNext(Unit.INSTANCE))
                .onErrorComplete();
    }

    public final Completable stopPointing() {
        return stopPointingImpl()
                .doOnComplete(() -> bus.getDidStopPointing().onNext(Unit.INSTANCE))
                .onErrorComplete();
    }

    /**
     * Copies the pointing fields into DataSource, then builds the event from the stored values,
     * not from the raw response, so listeners and later DataSource readers see the same state.
     */
    public final Maybe<GotPointingStateEventData> getPointingState(final GetPointingStateEventData eventData) {
        return getPointingStateImpl(eventData)
                .map(ModemResponse::getRequestData)
                .map(data -> {
                    final DataSource dataSource = App.getDataSource();

                    // The access point BSSID is captured only while the stored value is empty, so
                    // it keeps the first access point seen during pointing and later polls do not
                    // overwrite it.
                    if (dataSource.getInitialAccessPointMACAddress().isEmpty())
                        dataSource.setInitialAccessPointMACAddress(ConnectionDetector.getCurrentAccessPointBSSID(App.getContext()));

                    dataSource.setNetworkName(data.getNetworkName());
                    dataSource.setEsN0(data.getEsN0());
                    dataSource.setIsRxLocked(data.getRxLock());
                    // The correct-satellite string is turned into an enum here. The event below
                    // reads back this converted value.
                    dataSource.setSatelliteCorrectness(DataSource.SatelliteCorrectness.fromString(data.getCorrectSatellite()));

                    // isInitial is taken from the request event unchanged, so a listener can tell
                    // the first poll from repeated ones.
                    return new GotPointingStateEventData(dataSource.getEsN0(), dataSource.isRxLocked(), dataSource.getSatelliteCorrectness(), eventData.isInitial());
                })
                .doOnSuccess(data -> bus.getGotPointingState().onNext(data))
                .toMaybe()
                .onErrorComplete();
    }

    /**
     * The Unit event carries no data. Listeners read the list from DataSource, which is why
     * setOduTypes runs before onNext.
     */
    public final Maybe<ArrayList<OduType>> getOduTypes() {
        return getOduTypesImpl()
                .map(response -> response.getRequestData().getOduTypes())
                .doOnSuccess(oduTypes -> {
                    final DataSource dataSource = App.getDataSource();

                    dataSource.setOduTypes(oduTypes);

                    bus.getGotOduTypes().onNext(Unit.INSTANCE);
                })
                .toMaybe()
                .onErrorComplete();
    }

    /**
     * Stores the active ODU type id before signalling GotActiveOduType, which carries no data.
     */
    public final Maybe<Integer> getActiveODUType() {
        return getActiveODUTypeImpl()
                .map(response -> response.getRequestData().getOduTypeId())
                .doOnSuccess(activeOduTypeId -> {
                    final DataSource dataSource = App.getDataSource();

                    dataSource.setActiveOduTypeId(activeOduTypeId);

                    bus.getGotActiveOduType().onNext(Unit.INSTANCE);
                })
                .toMaybe()
                .onErrorComplete();
    }

    /**
     * A response with no request data still fires GotOduTypeData, so listeners waiting on it are
     * released. The returned Maybe is empty in that case.
     */
    public final Maybe<GetOduTypeDataResponse.ResponseData> getODUTypeData(GetOduTypeDataEventData eventData) {
        return getODUTypeDataImpl(eventData)
                .doOnSuccess(response -> {
                    final GetOduTypeDataResponse.ResponseData responseData = response.getRequestData();

                    if (responseData == null) {
                        bus.getGotOduTypeData().onNext(Unit.INSTANCE);
                        return;
                    }

                    final DataSource dataSource = App.getDataSource();
                    dataSource.setRearPanelInclineOffset(responseData.getElevationOffset());
                    // The elevation offset is also cached as a float in SharedPrefManager, so the
                    // value survives outside the in-memory DataSource.
                    SharedPrefManager.save(App.getContext(), SharedPrefManager.FloatKey.CACHED_REAR_PANEL_INCLINE_OFFSET, (float) responseData.getElevationOffset());
                    dataSource.setAntennaReflectorType(responseData.getReflectorType());
                    dataSource.setLinearPolarizationCenter(responseData.getLinearPolarizationIndication());
                    dataSource.setPositiveFeedReading(responseData.getPositiveFeedReading());
                    // The feed reading is narrowed to int with a cast before it is stored.
                    dataSource.setLinearPolarizationFeedReading((int) responseData.getFeedReadingWhenRxHor());

                    bus.getGotOduTypeData().onNext(Unit.INSTANCE);
                })
                .flatMapMaybe(response -> response.getRequestData() != null ? Maybe.just(response.getRequestData()) : Maybe.empty())
                .onErrorComplete();
    }

    /**
     * publishResult lets a direct caller get the result without emitting DidSetActiveOduType. The
     * bus path in subscribeToEvents always passes true.
     */
    public final Maybe<DidSetActiveOduTypeEventData> setActiveODUType(final SetActiveOduTypeEventData eventData, final boolean publishResult) {
        // When a restart is needed, the modem is not called at all. Instead a RestartInstallation
        // request wrapping this eventData goes on the bus. Its subscriber runs
        // restartInstallation, which then republishes that wrapper on DidRestartInstallation.
        if (eventData.isRestartInstallationNeeded()) {
            bus.getRestartInstallation().onNext(new ModemInstallationEventData(false, eventData, eventData.getShowProgressDialog()));

            return Maybe.empty();
        }

        return setActiveODUTypeImpl(eventData)
                .map(response -> new DidSetActiveOduTypeEventData(false, eventData.getShowProgressDialog()))
                .doOnSuccess(data -> {
                    if (publishResult)
                        bus.getDidSetActiveOduType().onNext(data);
                })
                .toMaybe()
                .onErrorComplete();
    }

    /**
     * Stores the beam id list before signalling GotExistingBeams, which carries no data.
     */
    public final Maybe<ArrayList<Integer>> getExistingBeams() {
        return getExistingBeamsImpl()
                .map(response -> response.getRequestData().getExistingBeams())
                .doOnSuccess(existingBeams -> {
                    final DataSource dataSource = App.getDataSource();

                    dataSource.setExistingCarrierBeams(existingBeams);

                    bus.getGotExistingBeams().onNext(Unit.INSTANCE);
                })
                .toMaybe()
                .onErrorComplete();
    }

    /**
     * Writes the beam id into DataSource first, so GotActiveBeam listeners can read it.
     */
    public final Maybe<Integer> getActiveBeam() {
        return getActiveBeamImpl()
                .map(response -> response.getRequestData().getBeamId())
                .doOnSuccess(beamId -> {
                    App.getDataSource().setBeamId(beamId);

                    bus.getGotActiveBeam().onNext(Unit.INSTANCE);
                })
                .toMaybe()
                .onErrorComplete();
    }

    /**
     * Like getODUTypeData, a null payload still fires GotBeamData but yields an empty Maybe.
     */
    public final Maybe<GetBeamDataResponse.ResponseData> getBeamData(GetBeamDataEventData eventData) {
        return getBeamDataImpl(eventData)
                .doOnSuccess(response -> {
                    final GetBeamDataResponse.ResponseData responseData = response.getRequestData();

                    if (responseData == null) {
                        bus.getGotBeamData().onNext(Unit.INSTANCE);
                        return;
                    }

                    final DataSource dataSource = App.getDataSource();
                    final ArrayList<BeamCarrier> beamCarriers = new ArrayList<>();

                    // Only enabled carriers are kept. Each enabled carrier overwrites the Rx
                    // polarization and the offset, so the last one wins. For example, with
                    // carriers A (enabled, skew 5), B (disabled) and C (enabled, skew 7), Rx
                    // polarization comes from C and the list is [A, C].
                    for (PointingCarrier pc : responseData.getPointingCarriers()) {
                        final BeamCarrier bc = pc.getBeamCarrier();

                        if (!bc.isEnabled()) continue;

                        dataSource.setRxPolarizationType(bc.getPolarization());
                        dataSource.setLinearPolarizationOffset(pc.getPolarizationSkew());

                        beamCarriers.add(bc);
                    }

                    dataSource.getTarget().setOrbitalPosition(responseData.getOrbitalDegrees(), HemisphereType.fromString(responseData.getHemisphere()));
                    // Runs after the loop, so the response-level skew replaces any per-carrier
                    // offset set above. In the example, a response skew of 3 leaves the offset at
                    // 3.
                    dataSource.setLinearPolarizationOffset(responseData.getPolarizationSkew());
                    dataSource.setEnabledBeamCarriers(beamCarriers);
                    dataSource.setTxPolarizationType(responseData.getTxPolarization());

                    // The carrier id is cached only when exactly one carrier is enabled. With zero
                    // or several, the previously cached id is left as it is.
                    if (beamCarriers.size() == 1)
                        SharedPrefManager.save(App.getContext(), SharedPrefManager.IntKey.CACHED_POINTING_CARRIER_ID, beamCarriers.get(0).getCarrierId());

                    bus.getGotBeamData().onNext(Unit.INSTANCE);
                })
                .flatMapMaybe(response -> response.getRequestData() != null ? Maybe.just(response.getRequestData()) : Maybe.empty())
                .onErrorComplete();
    }

    /**
     * Follows the same restart short-circuit as setActiveODUType, but always publishes
     * DidSetActiveCarrierBeam on success.
     */
    public final Maybe<DidSetActiveCarrierBeamEventData> setActiveBeam(final SetActiveCarrierBeamEventData eventData) {
        if (eventData.isRestartInstallationNeeded()) {
            bus.getRestartInstallation().onNext(new ModemInstallationEventData(false, eventData, eventData.getShowProgressDialog()));

            return Maybe.empty();
        }

        return setActiveBeamImpl(eventData)
                .map(response -> new DidSetActiveCarrierBeamEventData(false, eventData.getShowProgressDialog()))
                .doOnSuccess(data -> bus.getDidSetActiveCarrierBeam().onNext(data))
                .toMaybe()
                .onErrorComplete();
    }

    /**
     * Emits the caller's own eventData on success, so listeners get back exactly what was
     * submitted.
     */
    public final Maybe<SetCertificationResultEventData> setCertificationResult(final SetCertificationResultEventData eventData) {
        return setCertificationResultImpl(eventData)
                .map(response -> eventData)
                .doOnSuccess(data -> bus.getDidSetCertificationResult().onNext(data))
                .toMaybe()
                .onErrorComplete();
    }

    /**
     * A response without ODUInformation is made into an error, which onErrorComplete turns into an
     * empty Maybe. GotOduInformation therefore only ever carries a non-null value.
     */
    public final Maybe<ODUInformation> getODUInformation() {
        return getODUInformationImpl()
                .map(ModemResponse::getRequestData)
                .map(response -> {
                    final ODUInformation oduInformation = response.getOduInformation();

                    if (oduInformation == null)
                        throw new RuntimeException("Missing ODUInformation");

                    return oduInformation;
                })
                .doOnSuccess(data -> bus.getGotOduInformation().onNext(data))
                .toMaybe()
                .onErrorComplete();
    }

    /**
     * A default-configured Gson, offered to subclasses for their own parsing.
     */
    protected Gson createPlainGson() {
        return new GsonBuilder().create();
    }

    /**
     * Every instance shares the one AppEventBus singleton. Two live services would both answer
     * each request event.
     */
    protected final AppEventBus bus = AppEventBus.INSTANCE;

    /**
     * Holds every bus subscription made in subscribeToEvents, so close() can cancel them together.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Field initializers run before this body, so bus and disposables are already set when
     * subscribeToEvents runs.
     */
    public ModemServiceBase() {
        subscribeToEvents();
    }

    @Override
    public void close() {
        disposables.dispose();
    }

    /**
     * Each wrapper is invoked on the main thread. Where its callbacks run depends on the
     * schedulers the Impl uses. flatMap lets requests overlap, so responses to rapid repeated
     * events can arrive out of order.
     */
    protected void subscribeToEvents() {
        // subscribe() is called without an error handler. The streams stay alive because the
        // wrappers used here suppress their own errors; a new entry must do the same.
        disposables.addAll(
                bus.getGetPointingState()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(this::getPointingState)
                        .subscribe(),

                bus.getRestartInstallation()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(this::restartInstallation)
                        .subscribe(),

                bus.getRestartInstallationClean()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable(eventData -> restartInstallationClean())
                        .subscribe(),

                bus.getStartPointing()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable(this::startPointing)
                        .subscribe(),

                bus.getStopPointing()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable(eventData -> stopPointing())
                        .subscribe(),

                bus.getGetOduTypes()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(eventData -> getOduTypes())
                        .subscribe(),

                bus.getGetActiveOduType()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(eventData -> getActiveODUType())
                        .subscribe(),

                bus.getGetOduTypeData()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(this::getODUTypeData)
                        .subscribe(),

                bus.getSetActiveOduType()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(eventData -> setActiveODUType(eventData, true))
                        .subscribe(),

                bus.getGetExistingBeams()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(eventData -> getExistingBeams())
                        .subscribe(),

                bus.getGetActiveBeam()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(eventData -> getActiveBeam())
                        .subscribe(),

                bus.getGetBeamData()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(this::getBeamData)
                        .subscribe(),

                bus.getSetActiveCarrierBeam()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(this::setActiveBeam)
                        .subscribe(),

                bus.getSetCertificationResult()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(this::setCertificationResult)
                        .subscribe(),

                bus.getGetOduInformation()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(data -> getODUInformation())
                        .subscribe()
        );
    }
}
