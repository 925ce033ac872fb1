/*
 * Central store for the pointing session: it extends the ATAR data source with modem values (beam,
 * ODU type, carriers, Es/N0, polarization, feed readings, certification results) and installation
 * state, mostly written and read through plain setters and getters. The constructor fills
 * defaults, builds the marker bitmaps, loads the cached rear-panel incline offset and subscribes
 * to bus events that push orbital degrees and hemisphere into the current target. The isXFetched
 * checks look for fields still at their initial values, and isAllModemDataFetched combines four of
 * them. The nested enums parse the modem's strings case-insensitively.
 */
package com.raldevex.PointAndPlay.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.ui.fragment.stormproof.StormProofTestFragment;
import com.raldevex.atarspacekit.data.ATARDataSource;
import com.raldevex.atarspacekit.model.satellite.GEOSatelliteInfo;
import com.raldevex.atarspacekit.model.satellite.TargetInfo;
import com.raldevex.utils.Debug;
import com.raldevex.utils.SharedPrefManager;

import java.io.IOException;
import java.util.ArrayList;

public class DataSource extends ATARDataSource {
    /**
     * Starts empty and is replaced wholesale by setOduTypes.
     */
    private ArrayList<OduType> m_oduTypes;
    private int m_beamId;                                                       // selected beam id
    private int m_activeOduTypeId;
    private double m_esN0;
    private ArrayList<Integer> m_existingCarrierBeams;
    private ArrayList<BeamCarrier> m_enabledPointingCarriers;
    private String m_networkName;
    private boolean m_didGetModemData;
    private boolean m_isRxLocked;
    private SatelliteCorrectness m_satelliteCorrectness = SatelliteCorrectness.UNKNOWN;
    private PolarizationType m_txPolarizationType = PolarizationType.UNDEFINED;
    /**
     * Null until a carrier is chosen, either directly or by setEnabledBeamCarriers when exactly
     * one carrier is enabled.
     */
    private BeamCarrier m_selectedPointingCarrier;

    /**
     * Boxed so that null can mean no value received yet; the constructor sets them to null and the
     * getters hand that null back to callers.
     */
    private Double m_maximumFwEsn0;
    private Double m_certificationFwEsn0;
    private Double m_certificationTargetFwEsn0;                                 // targetESN0

    private Double certificationMeasuredRtnCn0;
    private Double certificationTargetRtnCn0;

    private final AppEventBus bus = AppEventBus.INSTANCE;

    private Long installationStartTime;

    /**
     * Together these produce the alternating elevation offsets. The sign starts at -1, so the
     * first increaseSignalOffsetParameters call flips it to +1 and adds the first 0.5 step.
     */
    private double elevationOffsetSignum = -1.0;
    private double elevationOffsetDelta = 0.0;

    /**
     * Marker for beam and ODU type ids not yet received; isActiveBeamIdFetched and
     * isActiveOduTypeIdFetched compare against it.
     */
    private final int NO_ID_PROVIDED = -1;

    public DataSource(@NonNull Resources res) {
        super(res);

        // initialize all fields to default values until fetched
        m_beamId = NO_ID_PROVIDED;
        m_activeOduTypeId = NO_ID_PROVIDED;
        m_esN0 = 0;
        m_oduTypes = new ArrayList<>();
        m_existingCarrierBeams = new ArrayList<>();
        // Lists start empty rather than null, matching the @NonNull getters.
        m_enabledPointingCarriers = new ArrayList<>();

        m_didGetModemData = false;
        m_maximumFwEsn0 = null;
        m_certificationFwEsn0 = null;
        m_certificationTargetFwEsn0 = null;
        certificationMeasuredRtnCn0 = null;
        certificationTargetRtnCn0 = null;
        m_selectedPointingCarrier = null;


        // createImages uses the resources passed in. retrieveCachedValues reads preferences
        // through App.getContext(), so the app context must exist before a DataSource is built.
        createImages(res);
        retrieveCachedValues();
        subscribeToAppEvents();
    }


    private void subscribeToAppEvents() {
        // Both handlers write into the target of App.getDataSource(), not necessarily this
        // instance, and getTarget throws if the front target is not geostationary. The
        // subscriptions are kept in the inherited disposables.
        disposables.addAll(bus.getDidProvideSatelliteOrbitalDegrees().subscribe(orbitalDegrees -> {
            App.getDataSource().getTarget().setOrbitalDegrees(orbitalDegrees.floatValue());
        }));

        disposables.addAll(bus.getDidProvideSatelliteHemisphere().subscribe(hemisphere -> {
            App.getDataSource().getTarget().setHemisphereType(hemisphere);
        }));
    }

    @Override public void close() throws IOException {
        super.close();
    }

    /**
     * Clears only per-installation state; modem values such as beam id, carriers and polarization
     * stay as they are.
     */
    public void resetInstallationData() {
        resetSignalOffsetParameters();
        resetAccessPointData();
        installationStartTime = null;
    }

    public void resetAccessPointData() {
        // Uses an empty string, not null, because the field and its getter are @NonNull.
        initialAccessPointMACAddress = "";
    }

    public void resetSignalOffsetParameters() {
        elevationOffsetSignum = -1.0;
        elevationOffsetDelta = 0.0;
    }

    /**
     * Each call flips the sign and grows delta by 0.5 only when the sign turns positive.
     * Successive getElevationOffset values are therefore 0, +0.5, -0.5, +1.0, -1.0, +1.5, -1.5.
     */
    public void increaseSignalOffsetParameters() {
        elevationOffsetSignum *= -1.0;
        if (elevationOffsetSignum > 0) {
            elevationOffsetDelta += 0.5;
        }
    }

    public double getElevationOffset() {
        return elevationOffsetSignum * elevationOffsetDelta;
    }

    public boolean elevationOffsetValid() {
        // Becomes false only when delta is at least 1.5 and the sign is negative, which is first
        // reached at the -1.5 step; +1.5 is still valid.
        return !(elevationOffsetDelta >= 1.5) || elevationOffsetSignum != -1;
    }

    public void setBeamId(int beamId) {
        m_beamId = beamId;
    }

    public void setActiveOduTypeId(int oduTypeId) {
        m_activeOduTypeId = oduTypeId;
    }

    public void setEsN0(double esN0) {
        m_esN0 = esN0;
    }

    public void setInitialAccessPointMACAddress(@NonNull String MACAddress) {
        // Logs only when the connection debug flag is on.
        if (Debug.CONNECTION) Log.w("setInitialAPMAC", "set Initial Access Point MAC Address: " + MACAddress);

        initialAccessPointMACAddress = MACAddress;
    }

    public void setNetworkName(String networkName) {
        m_networkName = networkName;
    }

    /**
     * Starts at 361.07070707, the same value isBeamDataFetched compares orbital degrees against,
     * and changes only through the setter.
     */
    private double m_linearPolarizationCenter = 361.07070707;

    public void setLinearPolarizationCenter(double linearPolarizationCenter) {
        this.m_linearPolarizationCenter = linearPolarizationCenter;
    }

    public enum LinearPolarizationFeedReadingType {
        UNDEFINED(""),
        ZERO("0"),
        PLUS_90("90"),
        MINUS_90("-90"),
        PLUS_MINUS_90("+/-90");

        /**
         * True for any of the three 90-degree cases and false for ZERO and UNDEFINED.
         */
        public boolean isPlusMinus90() {
            switch (this){
                case PLUS_90:
                    return true;

                case MINUS_90:
                    return true;

                case PLUS_MINUS_90:
                    return true;

                default:
                    return false;
            }
        }

        LinearPolarizationFeedReadingType(String type) {
            m_type = type;
        }

        String m_type;

        /**
         * Matches the raw string case-insensitively, so "+/-90" gives PLUS_MINUS_90 and an empty
         * string matches UNDEFINED. Null or unknown text returns null, which the string setter
         * ignores.
         */
        public static LinearPolarizationFeedReadingType fromString(String type) {
            if (type != null) {
                for (LinearPolarizationFeedReadingType enumCase : LinearPolarizationFeedReadingType.values()) {
                    if (type.equalsIgnoreCase(enumCase.m_type)) {
                        return enumCase;
                    }
                }
            }
            return null;
        }

        @Override public String toString() {
            return this.m_type;
        }
    }

    public enum PositiveFeedReadingType {
        UNDEFINED(""),
        CLOCKWISE("clockwise"),
        ANTI_CLOCKWISE("counterclockwise");

        PositiveFeedReadingType(String type) {
            m_type = type;
        }

        String m_type;

        /**
         * Uses the same lookup: "Clockwise" matches CLOCKWISE, and null or unknown text returns
         * null.
         */
        public static PositiveFeedReadingType fromString(String type) {
            if (type != null) {
                for (PositiveFeedReadingType enumCase : PositiveFeedReadingType.values()) {
                    if (type.equalsIgnoreCase(enumCase.m_type)) {
                        return enumCase;
                    }
                }
            }
            return null;
        }

        @Override public String toString() {
            return this.m_type;
        }
    }

    private PositiveFeedReadingType m_positiveFeedReading = PositiveFeedReadingType.UNDEFINED;

    /**
     * Unknown text leaves the previous reading in place.
     */
    public void setPositiveFeedReading(String positiveFeedReading) {
        PositiveFeedReadingType newReading = PositiveFeedReadingType.fromString(positiveFeedReading);
        if (newReading != null) {
            m_positiveFeedReading = newReading;
        }
    }

    public enum PolarizationType {
        UNDEFINED(""),
        LEFT_CIRCULAR("circular left"),
        RIGHT_CIRCULAR("circular right"),
        HORIZONTAL("horizontal"),
        VERTICAL("vertical");

        PolarizationType(String type) {
            m_type = type;
        }

        String m_type;

        public static PolarizationType fromZeroIndexedInteger(int index) {
            // Only the remainder modulo 4 matters, so 5 gives VERTICAL and 6 gives LEFT_CIRCULAR.
            // Java's remainder keeps the sign, so a negative index such as -1 falls through to
            // UNDEFINED.
            switch (index % 4) {
                case 0:
                    return HORIZONTAL;
                case 1:
                    return VERTICAL;
                case 2:
                    return LEFT_CIRCULAR;
                case 3:
                    return RIGHT_CIRCULAR;
                default:
                    return UNDEFINED;
            }
        }

        public static PolarizationType fromString(String type) {
            if (type != null) {
                for (PolarizationType enumCase : PolarizationType.values()) {
                    if (type.equalsIgnoreCase(enumCase.m_type)) {
                        return enumCase;
                    }
                }
            }
            return null;
        }

        @Override public String toString() {
            return this.m_type;
        }
    }

    private PolarizationType m_rxPolarizationType = PolarizationType.UNDEFINED;

    /**
     * This integer form is what setSelectedBeamCarrier uses with a carrier's polarization value.
     */
    public void setRxPolarizationType(int polarizationTypeInt) {
        setRxPolarizationType(PolarizationType.fromZeroIndexedInteger(polarizationTypeInt));
    }

    public void setRxPolarizationType(PolarizationType polarizationType) {
        m_rxPolarizationType = polarizationType;
    }

    /**
     * Strings that match no case keep the current rx type.
     */
    public void setRxPolarizationType(String dataValue) {
        PolarizationType newPolarizationType = PolarizationType.fromString(dataValue);
        if (newPolarizationType != null) {
            setRxPolarizationType(newPolarizationType);
        }
    }

    public void setTxPolarizationType(int polarizationTypeInt) {
        setTxPolarizationType(PolarizationType.fromZeroIndexedInteger(polarizationTypeInt));
    }

    public void setTxPolarizationType(PolarizationType polarizationType) {
        m_txPolarizationType = polarizationType;
    }

    /**
     * Starts at the same 361.07070707 value as the polarization center until a setter replaces it.
     */
    private double m_linearPolarizationOffset = 361.07070707;

    public void setLinearPolarizationOffset(double offset) {
        m_linearPolarizationOffset = offset;
    }

    public enum AntennaReflectorType {
        UNDEFINED(""),
        OFFSET("single-offset"),
        SUBREFLECTOR("subreflector");

        AntennaReflectorType(String type) {
            m_type = type;
        }

        String m_type;

        /**
         * Unlike most of the other enums here, null or unknown text gives UNDEFINED rather than
         * null.
         */
        public static AntennaReflectorType fromString(@Nullable String type) {
            if (type != null) {
                for (AntennaReflectorType enumCase : AntennaReflectorType.values()) {
                    if (type.equalsIgnoreCase(enumCase.m_type)) {
                        return enumCase;
                    }
                }
            }
            return UNDEFINED;
        }

        @Override public String toString() {
            return this.m_type;
        }
    }

    private AntennaReflectorType m_antennaReflectorType = AntennaReflectorType.UNDEFINED;

    public void setAntennaReflectorType(String type) {
        AntennaReflectorType enumType = AntennaReflectorType.fromString(type);
        if (enumType != null) {
            m_antennaReflectorType = enumType;
        }
    }

    private LinearPolarizationFeedReadingType m_linearPolarizationFeedReading = LinearPolarizationFeedReadingType.UNDEFINED;

    public void setLinearPolarizationFeedReading(LinearPolarizationFeedReadingType type) {
        m_linearPolarizationFeedReading = type;
    }

    /**
     * Both 90 and -90 map to PLUS_MINUS_90, not to PLUS_90 or MINUS_90; any other integer leaves
     * the reading unchanged.
     */
    public void setLinearPolarizationFeedReading(int integerValue) {
        switch (integerValue) {
            case 0:
                setLinearPolarizationFeedReading(LinearPolarizationFeedReadingType.ZERO);
                break;
            case 90:
            case -90:
                setLinearPolarizationFeedReading(LinearPolarizationFeedReadingType.PLUS_MINUS_90);
                break;
        }
    }

    public void setLinearPolarizationFeedReading(String type) {
        LinearPolarizationFeedReadingType enumType = LinearPolarizationFeedReadingType.fromString(type);
        if (enumType != null) {
            m_linearPolarizationFeedReading = enumType;
        }
    }

    @NonNull private String initialAccessPointMACAddress = "";

    /**
     * Any call throws a RuntimeException, so neither location setter can be used.
     */
    @Deprecated
    public void setDeviceLocationLatitude(double latitude) {
        throw new RuntimeException("deprecated");
    }

    @Deprecated
    public void setDeviceLocationLongitude(double longitude) {
        throw new RuntimeException("deprecated");
    }

    /**
     * A single enabled carrier is selected automatically, which also sets the rx polarization.
     * With zero or several carriers the previous selection stays. The list is stored as given, not
     * copied.
     */
    public void setEnabledBeamCarriers(@NonNull ArrayList<BeamCarrier> enabledCarriers) {
        if (enabledCarriers.size() == 1) {
            setSelectedBeamCarrier(enabledCarriers.get(0));
        }
        m_enabledPointingCarriers = enabledCarriers;
    }

    public void setSelectedBeamCarrier(@NonNull BeamCarrier selectedCarrier) {
        // The carrier's integer polarization goes through fromZeroIndexedInteger, so 2 becomes
        // LEFT_CIRCULAR.
        setRxPolarizationType(selectedCarrier.getPolarization());
        m_selectedPointingCarrier = selectedCarrier;
    }

    public void setExistingCarrierBeams(@NonNull ArrayList<Integer> beams) {
        m_existingCarrierBeams = beams;
    }

    public void setOduTypes(@NonNull ArrayList<OduType> oduTypes) {
        m_oduTypes = oduTypes;
    }

    public void setDidGetModemData(boolean didGetModemData) {
        m_didGetModemData = didGetModemData;
    }

    public void setIsRxLocked(boolean isRxLocked) {
        m_isRxLocked = isRxLocked;
    }

    public void setSatelliteCorrectness(SatelliteCorrectness satelliteCorrectness) {
        m_satelliteCorrectness = satelliteCorrectness;
    }

    public void setMaximumFwEsn0(Double esN0) {
        m_maximumFwEsn0 = esN0;
    }

    public void setCertificationFwEsn0(Double certificationEsN0) {
        m_certificationFwEsn0 = certificationEsN0;
    }

    public Double getCertificationTargetFwEsn0() {
        return m_certificationTargetFwEsn0;
    }

    public void setCertificationTargetFwEsn0(Double certificationTargetFwEsn0) {
        m_certificationTargetFwEsn0 = certificationTargetFwEsn0;
    }

    public void setCertificationMeasuredRtnCn0(Double certificationRtnCn0) {
        certificationMeasuredRtnCn0 = certificationRtnCn0;
    }

    public Double getCertificationMeasuredRtnCn0() {
        return certificationMeasuredRtnCn0;
    }

    public void setCertificationTargetRtnCn0(Double certificationTargetRtnCn0) {
        this.certificationTargetRtnCn0 = certificationTargetRtnCn0;
    }

    public Double getCertificationTargetRtnCn0() {
        return certificationTargetRtnCn0;
    }

    public int getBeamId() {
        return m_beamId;
    }

    public int getActiveOduTypeId() {
        return m_activeOduTypeId;
    }

    public double getEsN0() {
        return m_esN0;
    }

    public String getNetworkName() {
        return m_networkName;
    }

    /**
     * Null until set, and null again after resetInstallationData.
     */
    public Long getInstallationStartTime() {
        return installationStartTime;
    }

    public void setInstallationStartTime(Long installationStartTime){
        this.installationStartTime = installationStartTime;
    }

    @NonNull public String getInitialAccessPointMACAddress() {
        return initialAccessPointMACAddress;
    }

    public double getLinearPolarizationCenter(){
        return m_linearPolarizationCenter;
    }

    public LinearPolarizationFeedReadingType getLinearPolarizationFeedReading(){
        return m_linearPolarizationFeedReading;
    }

    public PositiveFeedReadingType getPositiveFeedReading(){
        return m_positiveFeedReading;
    }

    public PolarizationType getPolarizationType(){
        return m_rxPolarizationType;
    }

    public PolarizationType getTxPolarizationType(){
        return m_txPolarizationType;
    }

    public double getLinearPolarizationOffset() {
        return m_linearPolarizationOffset;
    }

    public AntennaReflectorType getAntennaReflectorType(){
        return m_antennaReflectorType;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this source's state.
     */
    @NonNull public ArrayList<OduType> getOduTypes(){
        return m_oduTypes;
    }

    @NonNull public ArrayList<Integer> getExistingCarrierBeams(){
        return m_existingCarrierBeams;
    }

    @NonNull public ArrayList<BeamCarrier> getEnabledBeamCarriers() {
        return m_enabledPointingCarriers;
    }

    public boolean didGetModemData(){
        return m_didGetModemData;
    }

    public boolean isRxLocked(){
        return m_isRxLocked;
    }

    public SatelliteCorrectness getSatelliteCorrectness() { return m_satelliteCorrectness; }

    public Double getMaximumFwEsn0() {
        return m_maximumFwEsn0;
    }

    public BeamCarrier getSelectedPointingCarrier() {
        return m_selectedPointingCarrier;
    }

    public Double getCertificationFwEsn0() {
        return m_certificationFwEsn0;
    }

    /**
     * Reads the cached float into the inherited rear-panel incline offset. It runs from the
     * constructor and can be called again to reload.
     */
    public void retrieveCachedValues() {
        rearPanelInclineOffset = SharedPrefManager.get(App.getContext(), SharedPrefManager.FloatKey.CACHED_REAR_PANEL_INCLINE_OFFSET);
    }

    public enum SatelliteCorrectness {
        UNKNOWN(""),
        CORRECT("correct"),
        INCORRECT("incorrect");

        String m_rawValue;

        SatelliteCorrectness(String rawValue) {
            m_rawValue = rawValue;
        }

        /**
         * Null or unknown text falls back to UNKNOWN rather than null.
         */
        public static SatelliteCorrectness fromString(String type) {
            if (type != null) {
                for (SatelliteCorrectness enumCase : SatelliteCorrectness.values()) {
                    if (type.equalsIgnoreCase(enumCase.m_rawValue)) {
                        return enumCase;
                    }
                }
            }
            return UNKNOWN;
        }

        public boolean isSatelliteCorrect() {
            // Compares raw strings; because the three raw values differ, only CORRECT returns
            // true.
            return this.m_rawValue.equals(SatelliteCorrectness.CORRECT.m_rawValue);
        }
    }

    public boolean isPolarizationLinear() {
        // Checks only the rx type. The tx type is ignored here, unlike isPolarizationCircular,
        // which requires both rx and tx to be circular.
        return (m_rxPolarizationType == PolarizationType.HORIZONTAL) || (m_rxPolarizationType == PolarizationType.VERTICAL);
    }

    public boolean isPolarizationCircular() {
        return (m_rxPolarizationType == PolarizationType.LEFT_CIRCULAR || m_rxPolarizationType == PolarizationType.RIGHT_CIRCULAR) &&
                (m_txPolarizationType == PolarizationType.LEFT_CIRCULAR || m_txPolarizationType == PolarizationType.RIGHT_CIRCULAR);
    }


    public boolean isPointingStateFetched() {
        // The network name stays null until set, so its presence marks the pointing state as
        // received.
        return m_networkName != null;
    }

    public boolean isActiveBeamIdFetched() {
        return m_beamId != NO_ID_PROVIDED;
    }

    public boolean isBeamDataFetched() {
        // True once the target's orbital degrees differ from 361.07070707; the orbital-degrees bus
        // subscription is one path that changes them.
        return getTarget().getOrbitalDegrees() != 361.07070707;
    }

    public boolean isActiveOduTypeIdFetched() {
        return m_activeOduTypeId != NO_ID_PROVIDED;
    }

    public boolean isAllModemDataFetched() {
        // Evaluates left to right and stops at the first false. isBeamDataFetched calls getTarget,
        // which throws when the front target is not geostationary.
        return isPointingStateFetched() && isActiveBeamIdFetched() && isBeamDataFetched() && isActiveOduTypeIdFetched();
    }

    //Override method from ATARDataSource
    @Override @NonNull
    public GEOSatelliteInfo getTarget() {
        // Peeks at the head of the inherited target collection without removing it. A null head
        // fails the instanceof test too, so it throws like any non-geostationary target.
        TargetInfo targetInfo = getTargets().peek();
        if (targetInfo instanceof GEOSatelliteInfo) {
            return (GEOSatelliteInfo) targetInfo;
        } else {
            throw new RuntimeException("[Point&Play] Only geostationary satellite can be targeted");
        }
    }

    /**
     * The target argument is ignored; every target gets the selected marker image.
     */
    public BitmapDrawable markerImageForTarget(TargetInfo target) {
        // always use selected marker
        return super.selectedMarkerImage();
    }

    // Get antenna image name by ODU description
    public static String antennaImageNameFromOduTypeDescriptionForSetupState(@Nullable String oduTypeDescription, StormProofTestFragment.StormProofSetupState setupState) {
        // Returns an empty string when the description maps to OTHER, which includes null.
        // Otherwise it returns the setup state's text followed by the size suffix, such as the
        // state text plus "-75cm" for an ANT2010 description.
        AntennaType.AntennaSize antennaSize = AntennaType.AntennaSize.fromOduTypeDescription(oduTypeDescription);
        if (antennaSize == AntennaType.AntennaSize.OTHER) {
            return "";
        }
        return setupState.toString() + antennaSize.toString();
    }

    // Initialize bitmap used for marker and selected marker states
    private void createImages(@NonNull Resources res) {

        // One decoded bitmap backs both marker states, each wrapped in its own BitmapDrawable, so
        // unselected and selected markers look the same.
        Bitmap markerImage = BitmapFactory.decodeResource(res, R.drawable.satellite_selected);
        super.setMarkerImage(new BitmapDrawable(res, markerImage));
        super.setSelectedMarkerImage(new BitmapDrawable(res, markerImage));
    }
}
