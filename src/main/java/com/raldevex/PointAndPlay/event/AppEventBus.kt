/*
 * Holds one shared set of RxJava subjects, grouped by feature, through which parts of the app send
 * requests and results without references to one another. A sender calls onNext, and only the
 * observers subscribed at that moment receive the value. A PublishSubject keeps nothing, so an
 * event fired before anyone subscribes is lost. This object lives as long as the process, so each
 * subscriber must dispose its subscription, or the subject keeps it and everything it captures
 * alive.
 */
package com.raldevex.PointAndPlay.event

import android.support.v7.app.AlertDialog
import com.raldevex.PointAndPlay.rest.CertificationManager
import com.raldevex.PointAndPlay.rest.model.certification.ResponseCertificationStatusPollingModel
import com.raldevex.PointAndPlay.rest.model.odu.ODUInformation
import com.raldevex.atarspacekit.model.orbit.HemisphereType
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Handles events that need to be propagated across the app and may or may not be handled by different activities and/or fragments.
 */
object AppEventBus {
    //region Wizard interactions
    val resetWizard: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Unit subjects carry no data: an emission is only a signal, sent with onNext(Unit).
     */
    val repeatInstallation: PublishSubject<Unit> = PublishSubject.create()
    /**
     * requestNextState and requestPreviousState ask for a move, while didUpdateWizardState reports
     * the new state, so a request and its result travel on separate subjects.
     */
    val requestNextState: PublishSubject<Unit> = PublishSubject.create()
    val requestPreviousState: PublishSubject<Unit> = PublishSubject.create()
    val didUpdateWizardState: PublishSubject<WizardStateChangeEventData> = PublishSubject.create()
    val didPressSkipSiteSelectionButton: PublishSubject<Unit> = PublishSubject.create()
    val didPressSkipToEsN0Button: PublishSubject<Unit> = PublishSubject.create()
    val goBackFromDataScreen: PublishSubject<Unit> = PublishSubject.create()
    //endregion

    //region Language
    val didChangeLanguage: PublishSubject<Unit> = PublishSubject.create()
    /**
     * This is the only BehaviorSubject here. It keeps its latest StartActivityEventData and
     * replays it to each new subscriber, so a screen that subscribes after the language change
     * still receives it. The value stays until it is replaced, so a later subscriber may receive
     * it again.
     */
    val restartActivityAfterLanguageChange: BehaviorSubject<StartActivityEventData> = BehaviorSubject.create()
    //endregion

    //region Inter app communication
    val didProvideSatelliteHemisphere: PublishSubject<HemisphereType> = PublishSubject.create()
    val didProvideSatelliteOrbitalDegrees: PublishSubject<Float> = PublishSubject.create()
    val didReceiveInterAppUrlFromMasterApp: PublishSubject<Unit> = PublishSubject.create()
    val didSendInterAppUrlToMasterApp: PublishSubject<Unit> = PublishSubject.create()
    //endregion

    //region Modals
    val dismissPopUp: PublishSubject<DismissPopUpEventData> = PublishSubject.create()
    val showProgressDialog: PublishSubject<String> = PublishSubject.create() //will display string representing text to be displayed on progress dialog
    val dismissProgressDialog: PublishSubject<Unit> = PublishSubject.create()
    val showAlertDialog: PublishSubject<String> = PublishSubject.create() //will display alert dialog without header of given text
    /**
     * Emits a whole AlertDialog.Builder: the sender configures the dialog and the receiver only
     * builds and shows it. The builder holds the Context it was created with.
     */
    val showCustomAlertDialog: PublishSubject<AlertDialog.Builder> = PublishSubject.create()
    val dismissAlertDialog: PublishSubject<Unit> = PublishSubject.create()
    //endregion

    //region ODU beams
    val didSetActiveCarrierBeam: PublishSubject<DidSetActiveCarrierBeamEventData> = PublishSubject.create()
    /**
     * The beam subjects form request/result pairs: get* and set* subjects carry the request data,
     * while did* and got* subjects report the outcome.
     */
    val getActiveBeam: PublishSubject<GetActiveBeamEventData> = PublishSubject.create()
    val getBeamData: PublishSubject<GetBeamDataEventData> = PublishSubject.create()
    val getOduInformation: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Unlike gotExistingBeams, gotActiveBeam and gotBeamData, which emit Unit, this result subject
     * carries the ODUInformation itself.
     */
    val gotOduInformation: PublishSubject<ODUInformation> = PublishSubject.create()
    val getExistingBeams: PublishSubject<Unit> = PublishSubject.create() //this requests a complete list of supported beams
    val gotExistingBeams: PublishSubject<Unit> = PublishSubject.create()
    val gotActiveBeam: PublishSubject<Unit> = PublishSubject.create()
    val gotBeamData: PublishSubject<Unit> = PublishSubject.create()
    val setActiveCarrierBeam: PublishSubject<SetActiveCarrierBeamEventData> = PublishSubject.create()
    //endregion

    //region Certification
    val certificationFailed: PublishSubject<CertificationManager.CertificationResult> = PublishSubject.create()
    val certificationSkipped: PublishSubject<Unit> = PublishSubject.create()
    val authenticationSuccess: PublishSubject<AuthenticationSuccessEventData> = PublishSubject.create()
    /**
     * Each certification step pairs a success subject with an error subject that carries
     * ErrorData, so an observer following one step subscribes to both to see every outcome.
     */
    val authenticationError: PublishSubject<ErrorData> = PublishSubject.create()
    val certificationStartSuccess: PublishSubject<CertificationStartSuccessEventData> = PublishSubject.create()
    val certificationStartError: PublishSubject<ErrorData> = PublishSubject.create()
    val didSetCertificationResult: PublishSubject<NetworkRequestEventData> = PublishSubject.create()
    val setCertificationResult: PublishSubject<SetCertificationResultEventData> = PublishSubject.create()
    val locationValidationSuccess: PublishSubject<LocationValidationSuccessEventData> = PublishSubject.create()
    val locationValidationError: PublishSubject<ErrorData> = PublishSubject.create()
    val macAddressSuccess: PublishSubject<SuccessData> = PublishSubject.create()
    val macAddressError: PublishSubject<ErrorData> = PublishSubject.create()
    val managementIPAddressSuccess: PublishSubject<SuccessData> = PublishSubject.create()
    val managementIPAddressError: PublishSubject<ErrorData> = PublishSubject.create()
    /**
     * Status polling results arrive as the raw ResponseCertificationStatusPollingModel rather than
     * as SuccessData.
     */
    val statusSuccess: PublishSubject<ResponseCertificationStatusPollingModel> = PublishSubject.create()
    val statusError: PublishSubject<ErrorData> = PublishSubject.create()
    //endregion

    //region Installation
    val restartInstallation: PublishSubject<ModemInstallationEventData> = PublishSubject.create()
    val didRestartInstallation: PublishSubject<ModemInstallationEventData> = PublishSubject.create()
    /**
     * The clean restart has its own request/finished pair, with no payload.
     */
    val restartInstallationClean: PublishSubject<Unit> = PublishSubject.create()
    val restartInstallationCleanFinished: PublishSubject<Unit> = PublishSubject.create()
    val startTerminalPointingInstallation: PublishSubject<NetworkRequestEventData> = PublishSubject.create()
    /**
     * Each of these four subjects emits a bare Long with no wrapper type, so senders and receivers
     * must agree on what it identifies.
     */
    val createNewInstallation: PublishSubject<Long> = PublishSubject.create()
    val openInstallationResults: PublishSubject<Long> = PublishSubject.create()
    val openDiagnosticReportsList: PublishSubject<Long> = PublishSubject.create()
    val openDiagnosticReportDialog: PublishSubject<Long> = PublishSubject.create() //long is opened diagnostic report ID
    //endregion

    //region ODU Types
    val didSetActiveOduType: PublishSubject<DidSetActiveOduTypeEventData> = PublishSubject.create()
    /**
     * ODU types mirror the beam section: the get* and set* requests carry payloads (getOduTypes
     * excepted), and the got* replies are Unit.
     */
    val getActiveOduType: PublishSubject<GetActiveOduTypeEventData> = PublishSubject.create()
    val getOduTypeData: PublishSubject<GetOduTypeDataEventData> = PublishSubject.create()
    val getOduTypes: PublishSubject<Unit> = PublishSubject.create() //this requests a complete list of supported odu types
    val gotActiveOduType: PublishSubject<Unit> = PublishSubject.create()
    val gotOduTypeData: PublishSubject<Unit> = PublishSubject.create()
    val gotOduTypes: PublishSubject<Unit> = PublishSubject.create()
    val setActiveOduType: PublishSubject<SetActiveOduTypeEventData> = PublishSubject.create()
    //endregion

    //region Pointing
    val didStartPointing: PublishSubject<Unit> = PublishSubject.create()
    val didStopPointing: PublishSubject<Unit> = PublishSubject.create()
    val getPointingState: PublishSubject<GetPointingStateEventData> = PublishSubject.create()
    val gotPointingState: PublishSubject<GotPointingStateEventData> = PublishSubject.create()
    val startPointing: PublishSubject<StartPointingEventData> = PublishSubject.create()
    val stopPointing: PublishSubject<NetworkRequestEventData> = PublishSubject.create()
    //endregion

    //region Device
    val accessPointChangeDetected: PublishSubject<String> = PublishSubject.create()
    //endregion

    //region Misc
    val didBecomeReachable: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Reachability changes arrive as two separate signals rather than one Boolean stream. An
     * observer that tracks the current state must subscribe to both and remember the last one
     * seen.
     */
    val didBecomeUnreachable: PublishSubject<Unit> = PublishSubject.create()
    val connectWithModem: PublishSubject<Unit> = PublishSubject.create()
    /**
     * getModemData is the request, and gotModemData is the reply carrying GotModemDataEventData.
     */
    val getModemData: PublishSubject<NetworkRequestEventData> = PublishSubject.create()
    val gotModemData: PublishSubject<GotModemDataEventData> = PublishSubject.create()
    val apiError: PublishSubject<ApiErrorEventData> = PublishSubject.create() //non fatal api errors should be reported using this
    /**
     * A payload-free signal with no matching start subject in this object.
     */
    val stopManualAntennaRotation: PublishSubject<Unit> = PublishSubject.create()
    //endregion
}
