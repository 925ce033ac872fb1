/*
 * Holds device position state for the views and keeps it current by subscribing, in the
 * constructor, to location, orientation and direction streams on the shared event bus. Each stream
 * is delivered on the Android main thread. Each location update rebuilds the stored location and
 * recomputes the magnetic declination for that place and the current time, unless a boolean
 * resource turns compensation off. Targets, equatorial paths, marker images and captured images
 * are held here, while subclasses supply getTarget. getTargetedCoordinates combines that target
 * with the latest location, and close ends the bus subscriptions so updates stop.
 */
package com.raldevex.atarspacekit.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.raldevex.atarspacekit.R;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.model.AtarLocation;
import com.raldevex.atarspacekit.model.DeviceDirection;
import com.raldevex.atarspacekit.model.DeviceOrientation;
import com.raldevex.atarspacekit.model.EquatorialPath;
import com.raldevex.atarspacekit.model.orbit.HorizontalCoordinates;
import com.raldevex.atarspacekit.model.satellite.TargetInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Centralized data access for ATARSpaceKit views
 */
public abstract class ATARDataSource implements ATARDataSourceInterface, Closeable {

    public static int TOLERANCE_FRAME_VISIBILITY;

    private static boolean SAVE_SCREENSHOTS = true;

    private final AtarEventBus atarBus = AtarEventBus.INSTANCE;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    private boolean compensateForMagneticDeclination = true;
    private double localMagneticDeclination = 0;

    /**
     * A concurrent queue lets targets be added from any thread while another thread iterates over
     * it.
     */
    private final Queue<TargetInfo> targets = new ConcurrentLinkedQueue<>();
    /**
     * Rear panel incline offset
     */
    protected double rearPanelInclineOffset;
    /**
     * Marker Image
     */
    private BitmapDrawable markerImage;
    /**
     * Selected Marker Image
     */
    private BitmapDrawable selectedMarkerImage;

    private final Queue<EquatorialPath> equatorialPaths = new ConcurrentLinkedQueue<>();

    @Nullable
    private AtarLocation deviceLocation;
    @Nullable
    private DeviceDirection deviceDirection;
    @NonNull
    private DeviceOrientation deviceOrientation = DeviceOrientation.UNKNOWN;

    /**
     * List of captured images
     */
    private final List<Bitmap> capturedImages = new ArrayList<>();

    /**
     * A missing compensate_for_magnetic_declination resource is only logged, so compensation stays
     * at its default of true; subscriptions start here, so updates can arrive as soon as
     * construction finishes.
     */
    public ATARDataSource(Resources res) {
        super();

        try {
            compensateForMagneticDeclination = res.getBoolean(R.bool.compensate_for_magnetic_declination);
        } catch (Resources.NotFoundException e) {
            Log.e("ATARDataSource", e.getMessage(), e);
        }

        subscribeToEvents();
    }

    private void subscribeToEvents() {

        // All three streams are observed on the main thread, so the update methods write their
        // fields only from that thread, and one composite holds the subscriptions so close can end
        // them together.
        disposables.addAll(
                atarBus.getDeviceLocationChange()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateDeviceLocation),

                atarBus.getDeviceOrientationChange()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateDeviceOrientation),

                atarBus.getDeviceDirectionChange()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateDeviceDirection)
        );
    }

    @Override
    public void close() throws IOException {
        // Clearing the composite disposes every subscription, after which location, orientation
        // and direction no longer change.
        disposables.clear();
    }

    public boolean deviceLocationIsKnown() {
        return (deviceLocation != null);
    }

    public static boolean getSaveScreenshots() {
        return SAVE_SCREENSHOTS;
    }

    @Nullable
    @Override
    public AtarLocation getDeviceLocation() {
        return deviceLocation;
    }

    /**
     * Returns 0 while the location is unknown, which looks the same as a real position on the
     * equator, so callers that must tell these apart check deviceLocationIsKnown first.
     */
    public double getDeviceLatitude() {
        final AtarLocation deviceLocation = getDeviceLocation();

        return deviceLocation != null ? deviceLocation.getLatitude() : 0;
    }

    public double getDeviceLongitude() {
        AtarLocation deviceLocation = getDeviceLocation();

        return deviceLocation != null ? deviceLocation.getLongitude() : 0;
    }

    @Override
    public double getLocalMagneticDeclination() {
        return localMagneticDeclination;
    }

    public void setMarkerImage(BitmapDrawable markerImage) {
        this.markerImage = markerImage;
    }

    public void setSelectedMarkerImage(BitmapDrawable selectedMarkerImage) {
        this.selectedMarkerImage = selectedMarkerImage;
    }

    public void addTarget(TargetInfo targetInfo) {
        targets.add(targetInfo);
    }

    /**
     * The Double is unboxed into a primitive field, so passing null throws a NullPointerException.
     */
    public void setRearPanelInclineOffset(Double rearPanelInclineOffset) {
        this.rearPanelInclineOffset = rearPanelInclineOffset;
    }

    public Double getRearPanelInclineOffset() {
        return rearPanelInclineOffset;
    }

    public void addCapturedImage(Bitmap capturedImage) {
        capturedImages.add(capturedImage);
    }

    private void updateDeviceLocation(@NonNull Location location) {
        deviceLocation = new AtarLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());

        // Declination is recomputed on every location fix; with compensation off it is forced to
        // 0, so getLocalMagneticDeclination then applies no correction.
        if (compensateForMagneticDeclination) {
            localMagneticDeclination = getMagneticDeclinationForLocation(deviceLocation);
        } else {
            localMagneticDeclination = 0;
        }
    }

    private void updateDeviceOrientation(@NonNull DeviceOrientation deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    private void updateDeviceDirection(@NonNull DeviceDirection deviceDirection) {
        this.deviceDirection = deviceDirection;
    }

    @Nullable
    @Override
    public DeviceDirection getDeviceDirection() {
        return deviceDirection;
    }

    /**
     * Returns the live queue rather than a copy, so targets added later through addTarget are
     * visible to anyone holding it.
     */
    @NonNull
    public Queue<TargetInfo> getTargets() {
        return targets;
    }

    public BitmapDrawable selectedMarkerImage() {
        return selectedMarkerImage;
    }

    /**
     * GeomagneticField evaluates the Earth's magnetic model at this latitude, longitude, altitude
     * in metres and time, and getDeclination gives degrees between magnetic and true north,
     * positive to the east.
     */
    private float getMagneticDeclinationForLocation(AtarLocation location) {

        return new GeomagneticField(
                (float) location.getLatitude(),
                (float) location.getLongitude(),
                (float) location.getAltitude(),
                System.currentTimeMillis()
        ).getDeclination();
    }

    /**
     * Returns null until both a target from the subclass and a first location update are present;
     * otherwise the target computes its own sky position as seen from the device location.
     */
    @Nullable
    public HorizontalCoordinates getTargetedCoordinates() {
        TargetInfo target = getTarget();
        if (target != null && deviceLocation != null) {
            return target.calculateSkyPosition(deviceLocation);
        }

        return null;
    }
}
