/*
 * Overlays AR markers, trails and equatorial paths on a live camera view and keeps them aligned
 * with where the device points. It also shows an edge arrow toward an off-screen target and turns
 * the sidebar controls to match screen orientation. newInstance supplies the data source and the
 * view maps, and onCreate caches the display, resources and preferences that onCreateView needs to
 * build the layout. onResume subscribes to orientation, direction and freeze streams on the shared
 * event bus, and onPause disposes them. Direction updates are laid out off the main thread, then
 * the main thread redraws, updates the arrow and the done button, and publishes the target's
 * visibility.
 */
package com.raldevex.atarspacekit.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldevex.atarspacekit.R;
import com.raldevex.atarspacekit.data.ATARDataSource;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.model.DeviceDirection;
import com.raldevex.atarspacekit.model.DeviceOrientation;
import com.raldevex.atarspacekit.model.EquatorialPath;
import com.raldevex.atarspacekit.model.MarkerVisibilityState;
import com.raldevex.atarspacekit.model.satellite.TargetInfo;
import com.raldevex.atarspacekit.util.ATARViewsUtil;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARCameraView;
import com.raldevex.atarspacekit.view.ATAREquatorialPathView;
import com.raldevex.atarspacekit.view.ATARLayout;
import com.raldevex.atarspacekit.view.ATARMarkerView;
import com.raldevex.atarspacekit.view.ATARTrailView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ATARFragment extends InteractiveFragment implements ATARCameraView.CameraViewListener {

    /**
     * Static, so every instance publishes into and shares one stream; being a BehaviorSubject, a
     * new subscriber first receives the most recent visibility state.
     */
    public static BehaviorSubject<MarkerVisibilityState> targetMarkerVisibilityChange = BehaviorSubject.create();

    /**
     * Same singleton as atarBus; this reference only carries navigation requests.
     */
    private final AtarEventBus bus = AtarEventBus.INSTANCE;
    private ATARDataSource dataSource;
    /**
     * Refilled from the default display in onCreateView and on each orientation change;
     * gotCameraDegreeRange reads it for the projection aspect ratio.
     */
    private final DisplayMetrics displayMetrics = new DisplayMetrics();
    private Display defaultDisplay;
    private SharedPreferences preferences;
    private final AtarEventBus atarBus = AtarEventBus.INSTANCE;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Volatile because the freeze subscription writes it on whatever thread the bus emits on,
     * while the direction stream reads it on the computation scheduler.
     */
    private volatile boolean freezeAR = false;
    private DeviceOrientation m_currentScreenOrientation = DeviceOrientation.UNKNOWN;
    private ImageView m_arrowImageView;
    private ATARCameraView m_cameraView;
    private ATARLayout m_atarLayout;
    private TextView mTextViewLabel;
    /**
     * Horizontal and vertical camera field of view in degrees, first restored from preferences and
     * then replaced whenever the camera reports its range.
     */
    private double degreeRangeX;
    private double degreeRangeY;
    // Whether markers, trails and paths are positioned through the projection matrix instead of the degree ranges.
    private boolean useCartesianSysForPositionCalc = true;
    /**
     * End angle of the last sidebar rotation, used as the start angle of the next one so buttons
     * turn from where they stopped.
     */
    private float previousViewRotationDeg = 0;
    private Resources m_resources;
    /**
     * Pixel size of the sidebar dimension; it is the sidebar's height and, plus 10, the arrow
     * margin on the sidebar's edge.
     */
    private int m_sidebarWidth;

    @NonNull
    private Map<TargetInfo, ATARMarkerView> atarMarkers = new HashMap<>();

    @NonNull
    private Map<TargetInfo, ATARTrailView> atarTrails = new HashMap<>();

    @NonNull
    private Map<EquatorialPath, ATAREquatorialPathView> atarEquatorialPaths = new HashMap<>();

    /**
     * Inflated in onCreateView; its root must be an ATARCameraView because the result is cast to
     * one.
     */
    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.camera_view;
    }

    public static ATARFragment newInstance(ATARDataSource dataSource,
                                           Bundle args,
                                           @Nullable Map<TargetInfo, ATARMarkerView> atarMarkers,
                                           @Nullable Map<TargetInfo, ATARTrailView> atarTrails,
                                           @Nullable Map<EquatorialPath, ATAREquatorialPathView> atarEquatorialPaths,
                                           boolean useCartesianSysForPositionCalc) {
        // Null maps leave the empty defaults in place; non-null maps are held by reference, so
        // later changes by the caller are seen here.
        ATARFragment fragment = new ATARFragment();
        fragment.setArguments(args);
        fragment.setDataSource(dataSource);
        fragment.useCartesianSysForPositionCalc = useCartesianSysForPositionCalc;
        if (atarMarkers != null) {
            fragment.atarMarkers = atarMarkers;
        }
        if (atarTrails != null) {
            fragment.atarTrails = atarTrails;
        }
        if (atarEquatorialPaths != null) {
            fragment.atarEquatorialPaths = atarEquatorialPaths;
        }

        return fragment;
    }

    /**
     * Must be set before onResume, since onResume subscribes to nothing while this is null.
     */
    public void setDataSource(ATARDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_resources = getResources();
        // requireActivity throws if the fragment is not attached; these cached values must exist
        // before onCreateView uses them.
        defaultDisplay = requireActivity().getWindowManager().getDefaultDisplay();
        m_sidebarWidth = Math.round(m_resources.getDimension(R.dimen.ar_sidebar_width));
        // A private preferences file that keeps the last camera field of view between launches.
        preferences = requireActivity().getSharedPreferences("com.raldevex.atarfragmentprefs", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        defaultDisplay.getMetrics(displayMetrics);

        // Missing keys yield INVALID_DEGREE_RANGE, which gotCameraDegreeRange later replaces.
        degreeRangeX = preferences.getFloat("HorizontalFOV", ATARCameraView.INVALID_DEGREE_RANGE);
        degreeRangeY = preferences.getFloat("VerticalFOV",   ATARCameraView.INVALID_DEGREE_RANGE);

        // Built before inflation because the layout is inserted into the camera view below.
        makeAtarLayout();

        // Inflating AR view along with all embedded views.
        m_cameraView = (ATARCameraView) inflater.inflate(fragmentLayoutResourceId(),
                                                         container, false);
        // The camera view calls back here for captured images, button taps and its degree range.
        m_cameraView.setListener(this);

        SurfaceView surfaceView = m_cameraView.findViewById(R.id.surfaceView);
        m_cameraView.setSurfaceView(surfaceView);

        ImageView cameraImageView = m_cameraView.findViewById(R.id.cameraImage);
        m_cameraView.setCameraImage(cameraImageView);

        mTextViewLabel = m_cameraView.findViewById(R.id.textViewLabel);

        // With no arguments the label keeps whatever visibility the layout file gives it.
        if (getArguments() != null) {
            if (getArguments().containsKey("com.raldevex.atarspacekit.fragment.ATARFragment.bundle_key_message")) {
                mTextViewLabel.setVisibility(View.VISIBLE);
                mTextViewLabel.setText(getArguments()
                        .getString("com.raldevex.atarspacekit.fragment.ATARFragment.bundle_key_message"));
            } else {
                mTextViewLabel.setVisibility(View.GONE);
            }
        }

        m_cameraView.addView(m_atarLayout);   // Inserting the layout into the camera view.
        // makeSidebar ends with adjustSidebar, which reads the sidebar back from m_cameraView, so
        // m_cameraView must already be assigned.
        makeSidebar(inflater);

        // Created detached and invisible; showCorrectArrow attaches it on first need.
        m_arrowImageView = makeArrowImageView();
        return m_cameraView;
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the marker, trail and path views from this layout; a View can have only one
        // parent, so a recreated view could not add them otherwise.
        m_atarLayout.removeAllViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a data source nothing is subscribed and the screen-on flag is not set.
        if(dataSource == null){
            return;
        }

        // Only the latest orientation in each 200 ms window is delivered, and it is handled on the
        // main thread because it moves views.
        disposables.add(atarBus.getDeviceOrientationChange()
                .sample(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOrientationChange));

        // At most one direction per 16 ms goes through; layout maths runs on the computation
        // scheduler, then redraw and UI work switch to the main thread.
        disposables.add(atarBus.getDeviceDirectionChange()
                .sample(16, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.computation())
                .filter(deviceDirection -> dataSource.getDeviceDirection() != null)
                .filter(deviceDirection -> !freezeAR)
                .doOnNext(deviceDirection -> {
                    // Order matters: visibility is derived from the screen points just computed by
                    // repositioning.
                    repositionViewsOnAtarLayout();
                    refreshMarkerVisibilityStates();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(deviceDirection -> m_atarLayout.invalidateChildren())
                .map(deviceDirection -> {
                    // With no target, or no marker for it, the state is UNKNOWN.
                    TargetInfo targetInfo = dataSource.getTarget();
                    if (targetInfo == null) {
                        return MarkerVisibilityState.UNKNOWN;
                    }

                    ATARMarkerView targetMarker = atarMarkers.get(targetInfo);
                    if (targetMarker == null) {
                        return MarkerVisibilityState.UNKNOWN;
                    }

                    return targetMarker.getMarkerVisibility();
                })
                .distinctUntilChanged()
                .subscribe(markerVisibilityState -> {
                    showCorrectArrow(markerVisibilityState);
                    // The done button is enabled only while the target marker is fully visible.
                    toggleCameraDoneButtonState(markerVisibilityState == MarkerVisibilityState.FULLY_VISIBLE);
                    ATARFragment.targetMarkerVisibilityChange.onNext(markerVisibilityState);
                }));

        // No observeOn, so the flag is written on the emitting thread; the direction filter sees
        // it through the volatile field.
        disposables.add(atarBus.getArFreezeStateChangeRequest().subscribe(b -> freezeAR = b));

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();

        // clear disposes the subscriptions but leaves the composite usable, so the next onResume
        // can add new ones.
        disposables.clear();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /* Relocates all views on the AR layout, so that they match the camera orientation. */
    private void repositionViewsOnAtarLayout() {

        // Read on the computation thread; before the first layout pass both are 0.
        int atarLayoutWidth = m_atarLayout.getWidth();
        int atarLayoutHeight = m_atarLayout.getHeight();

        // Cartesian mode places views with the projection matrix, the other mode with the degree
        // ranges; tolerance frames below always use the degree ranges.
        if (useCartesianSysForPositionCalc) {
            ATARViewsUtil.layoutScene(dataSource,
                                      projectionMatrix,
                                      dataSource.getTargets(),
                                      atarMarkers, atarTrails, atarEquatorialPaths,
                                      atarLayoutWidth, atarLayoutHeight);
        } else {
            ATARViewsUtil.layoutScene(dataSource,
                                      degreeRangeX, degreeRangeY,
                                      dataSource.getTargets(),
                                      atarMarkers, atarTrails, atarEquatorialPaths,
                                      atarLayoutWidth, atarLayoutHeight);
        }

        ATARViewsUtil.calculateMarkersToleranceFrameSize(dataSource,
                                                         dataSource.getAzimuthTolerance(),
                                                         dataSource.getElevationTolerance(),
                                                         degreeRangeX, degreeRangeY,
                                                         atarMarkers,
                                                         dataSource.getTargets(),
                                                         atarLayoutWidth, atarLayoutHeight);
    }

    /**
     * Classifies each marker from its screen point, tolerance frame and the device roll, storing
     * the state on the marker for the main-thread mapping step.
     */
    private void refreshMarkerVisibilityStates() {
        DeviceDirection deviceDirection = dataSource.getDeviceDirection();
        if (deviceDirection == null) {
            return;
        }

        int atarLayoutWidth = m_atarLayout.getWidth();
        int atarLayoutHeight = m_atarLayout.getHeight();
        for (ATARMarkerView markerView : this.atarMarkers.values()) {
            MarkerVisibilityState markerVisibilityState = ATARViewsUtil.determineMarkerVisibilityState(
                    markerView.getScreenPoint(),
                    atarLayoutWidth, atarLayoutHeight,
                    markerView.getToleranceFrameWidth(), markerView.getToleranceFrameHeight(),
                    deviceDirection.getRoll());
            markerView.setMarkerVisibility(markerVisibilityState);
        }
    }

    private void makeAtarLayout() {
        // Done in case we run the process for a second time, so we don't just top of the previous layout.
        if (m_atarLayout != null) {
            // Removing children also detaches them from the old layout so addView below does not
            // fail on views that already have a parent.
            m_atarLayout.removeAllViews();
        }

        m_atarLayout = new ATARLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
        m_atarLayout.setLayoutParams(layoutParams);

        // One WRAP_CONTENT params object is passed for every child; markers are added first, then
        // trails, then paths.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                   ViewGroup.LayoutParams.WRAP_CONTENT);

        for (ATARMarkerView atarMarkerView : atarMarkers.values()) {
            m_atarLayout.addView(atarMarkerView, params);
        }

        for (ATARTrailView atarTrailView : atarTrails.values()) {
            m_atarLayout.addView(atarTrailView, params);
        }

        for (ATAREquatorialPathView atarEquatorialPathView : atarEquatorialPaths.values()) {
            m_atarLayout.addView(atarEquatorialPathView, params);
        }
    }

    /* Adding sidebar to the camera view. */
    private void makeSidebar(LayoutInflater inflater) {

        RelativeLayout sidebarLayout = new RelativeLayout(requireContext());
        sidebarLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.ar_sidebar_gradient_bg_color));

        // Inflating against sidebarLayout without attaching yields RelativeLayout.LayoutParams,
        // which makes the casts below valid.
        ImageButton screenshotButton = (ImageButton) inflater.inflate(R.layout.screenshot_button,
                                                                    sidebarLayout, false);
        sidebarLayout.addView(screenshotButton);

        ATARButton doneButton = (ATARButton) inflater.inflate(R.layout.done_button,
                                                              sidebarLayout, false);
        doneButton.setText(m_resources.getString(R.string.next_button_text));
        sidebarLayout.addView(doneButton);

        // Always inflated, but attached only when the argument asks for it; its params are still
        // set because adjustSidebar reads them either way.
        ATARButton backButton = (ATARButton) inflater.inflate(R.layout.back_button,
                                                              sidebarLayout, false);
        final Bundle arguments = getArguments();
        if (arguments != null
                && arguments.getBoolean("com.raldevex.atarspacekit.fragment.ATARFragment.bundle_key_show_back_button")) {
            sidebarLayout.addView(backButton);
        }

        RelativeLayout.LayoutParams doneButtonParams = (RelativeLayout.LayoutParams) doneButton.getLayoutParams();

        doneButtonParams.width  = Math.round(m_resources.getDimension(R.dimen.ar_sidebar_width));
        doneButtonParams.height = Math.round(m_resources.getDimension(R.dimen.atar_button_height));
        doneButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        doneButton.setLayoutParams(doneButtonParams);

        RelativeLayout.LayoutParams backButtonParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();

        backButtonParams.width  = Math.round(m_resources.getDimension(R.dimen.ar_sidebar_width));
        backButtonParams.height = Math.round(m_resources.getDimension(R.dimen.atar_button_height));

        backButton.setLayoutParams(backButtonParams);

        // The bar spans the full width with m_sidebarWidth as its height, bottom-aligned until
        // adjustSidebar re-aligns it for orientation.
        RelativeLayout.LayoutParams sidebarParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_sidebarWidth);
        sidebarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sidebarLayout.setLayoutParams(sidebarParams);

        m_cameraView.addSidebar(sidebarLayout, screenshotButton, doneButton, backButton);

        adjustSidebar();
    }

    /**
     * Loaded from the arrow drawable and left invisible; the visibility doubles as the flag for
     * whether it is attached.
     */
    private ImageView makeArrowImageView() {
        ImageView imageView = new ImageView(requireContext());
        final RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(BitmapFactory.decodeResource(m_resources, R.drawable.arrow));
        imageView.setVisibility(View.INVISIBLE);
        return imageView;
    }


    /**
     * Places the sidebar on the top or bottom edge, swaps screenshot and back buttons between
     * sides, then turns all three buttons to match orientation.
     */
    private void adjustSidebar() {

        RelativeLayout sidebarLayout = m_cameraView.getSidebar();

        ImageButton screenshotButton = m_cameraView.getScreenShotButton();

        Button backButton = m_cameraView.getBackButton();

        Button doneButton = m_cameraView.getDoneButton();

        RelativeLayout.LayoutParams  screenshotButtonParams = (RelativeLayout.LayoutParams) screenshotButton.getLayoutParams();
        RelativeLayout.LayoutParams     backButtonParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();

        // A rule value of 0 removes that RelativeLayout rule, so earlier alignments are cleared
        // before the orientation branch sets new ones.
        screenshotButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        screenshotButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,   0);
        screenshotButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,  0);
        screenshotButtonParams.bottomMargin = 0;
        screenshotButtonParams.rightMargin = Math.round(m_resources.getDimension(R.dimen.ar_screenshot_button_margin));

        backButtonParams.addRule(RelativeLayout .CENTER_VERTICAL);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,   0);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,  0);

        RelativeLayout.LayoutParams sidebarParams = (RelativeLayout.LayoutParams) sidebarLayout.getLayoutParams();
        sidebarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        sidebarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

        // The sidebar sits on top in LANDSCAPE and REVERSED_PORTRAIT and on the bottom otherwise;
        // showCorrectArrow's margins follow this same split.
        if (m_currentScreenOrientation == DeviceOrientation.LANDSCAPE) {
            screenshotButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            sidebarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (m_currentScreenOrientation == DeviceOrientation.REVERSED_LANDSCAPE) {
            screenshotButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            sidebarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (m_currentScreenOrientation == DeviceOrientation.REVERSED_PORTRAIT) {
            screenshotButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            sidebarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else { // PORTRAIT or UNKNOWN
            screenshotButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            sidebarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        screenshotButton.setLayoutParams(screenshotButtonParams);
        backButton.setLayoutParams(backButtonParams);
        sidebarLayout.setLayoutParams(sidebarParams);

        sidebarLayout.requestLayout();

        // UNKNOWN is treated as upright; otherwise buttons turn opposite to the orientation angle.
        float currentViewRotationDeg = m_currentScreenOrientation == DeviceOrientation.UNKNOWN ?
                0 : -m_currentScreenOrientation.getAngle();

        // Picks the shorter direction; e.g. previous 0 and current -270 give diff 270, headOver
        // -360, so the animation runs from -360 to -270, a 90-degree turn instead of 270.
        double diff = previousViewRotationDeg - currentViewRotationDeg;
        double headOver = diff > 180 ? -360
                : diff < -180 ? 360
                : 0;

        float fromDegree = (float) (previousViewRotationDeg + headOver);
        RotateAnimation rotateAnimation = buildSelfRotationAnimation(fromDegree, currentViewRotationDeg);
        screenshotButton.startAnimation(rotateAnimation);
        rotateAnimation = buildSelfRotationAnimation(fromDegree, currentViewRotationDeg);
        backButton.startAnimation(rotateAnimation);
        rotateAnimation = buildSelfRotationAnimation(fromDegree, currentViewRotationDeg);
        // The done button keeps its centred rule and is only rotated.
        doneButton.startAnimation(rotateAnimation);
        previousViewRotationDeg = currentViewRotationDeg;
    }

    private RotateAnimation buildSelfRotationAnimation(float fromDeg, float toDeg) {
        // Pivots on the view's own centre, runs 400 ms, and fillAfter keeps the end rotation drawn
        // after it finishes.
        RotateAnimation rotateAnimation = new RotateAnimation(fromDeg, toDeg,
                                                              Animation.RELATIVE_TO_SELF, 0.5f,
                                                              Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setFillAfter(true);
        return rotateAnimation;
    }

    /**
     * The projection matrix is not rebuilt here, so the refreshed metrics only reach it on the
     * next gotCameraDegreeRange.
     */
    private void onOrientationChange(@NonNull DeviceOrientation newOrientation) {
        m_currentScreenOrientation = newOrientation;

        defaultDisplay.getMetrics(displayMetrics);

        adjustSidebar();
        adjustTextLabel();
        adjustArrow();
    }

    /**
     * Uses the first targeted marker the map yields; with none, the arrow is hidden.
     */
    private void adjustArrow() {
        for (ATARMarkerView atarMarkerView : atarMarkers.values()) {
            if (atarMarkerView.isTargeted()) {
                showCorrectArrow(atarMarkerView.getMarkerVisibility());
                return;
            }
        }
        hideArrow();
    }

    /**
     * Clears all edge rules, then pins the label by orientation and rotates it to stay readable.
     */
    private void adjustTextLabel() {
        RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) mTextViewLabel.getLayoutParams();
        newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

        // Sizes from the last measure pass; they are 0 before the label is first measured.
        final int width  = mTextViewLabel.getMeasuredWidth();
        final int height = mTextViewLabel.getMeasuredHeight();

        if (m_currentScreenOrientation == DeviceOrientation.REVERSED_LANDSCAPE) {
            newParams.setMargins((int) getResources().getDimension(R.dimen.ar_screenshot_button_margin),
                                 0, 0, (int) getResources().getDimension(R.dimen.ar_landscape_message_margin));
            newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // After rotating a quarter turn around its centre the label is height wide, so
            // shifting by width/2 - height/2 puts that edge at the margin; e.g. width 300 and
            // height 40 give a 130 px shift.
            mTextViewLabel.setTranslationX(-width / 2 + height / 2);
        } else if (m_currentScreenOrientation == DeviceOrientation.LANDSCAPE) {
            newParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.ar_screenshot_button_margin),
                                 (int) getResources().getDimension(R.dimen.ar_landscape_message_margin));
            newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTextViewLabel.setTranslationX(width / 2 - height / 2);
        } else if (m_currentScreenOrientation == DeviceOrientation.REVERSED_PORTRAIT) {
            newParams.setMargins(0, (int) getResources().getDimension(R.dimen.ar_sidebar_width_extended),
                                 0, 0);
            newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mTextViewLabel.setTranslationX(0);
        } else {  // PORTRAIT or UNKNOWN
            newParams.setMargins(0, 0, 0,
                                 (int) getResources().getDimension(R.dimen.ar_sidebar_width_extended));
            newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mTextViewLabel.setTranslationX(0);
        }

        mTextViewLabel.setRotation(-m_currentScreenOrientation.getAngle());
        mTextViewLabel.setLayoutParams(newParams);
    }

    @Override
    public void capturedImage(Bitmap bitmap) {
        dataSource.addCapturedImage(bitmap);
    }

    public void toggleCameraDoneButtonState(boolean enabled) {
        // The visibility stream may report before the sidebar and its done button exist.
        if (m_cameraView != null && m_cameraView.getDoneButton() != null) {
            m_cameraView.getDoneButton().setEnabled(enabled);
        }
    }

    @Override
    public void tappedDoneButton() {
        // The navigation stream carries plain strings; its consumer distinguishes "Forward" from
        // "Back".
        bus.getNavigationRequest().onNext("Forward");
    }

    @Override
    public void tappedBackButton() {
        bus.getNavigationRequest().onNext("Back");
    }

    /**
     * A 4x4 matrix in the android.opengl.Matrix layout, zero-filled until gotCameraDegreeRange
     * first runs.
     */
    private final float[] projectionMatrix = new float[16];

    @Override
    public void gotCameraDegreeRange(float rangeY, float rangeX) {
        // Either range within 0.01 of INVALID_DEGREE_RANGE replaces both with 60 vertical and 45
        // horizontal.
        if (Math.abs(rangeY - ATARCameraView.INVALID_DEGREE_RANGE) < 0.01 ||
            Math.abs(rangeX - ATARCameraView.INVALID_DEGREE_RANGE) < 0.01) {
            rangeY = 60;
            rangeX = 45;
        }

        // Saving those value to shared preferences,
        // so they can be used instantly upon the app launch.
        preferences.edit()
                .putFloat("VerticalFOV", rangeY)
                .putFloat("HorizontalFOV", rangeX)
                .apply();

        degreeRangeY = rangeY;
        degreeRangeX = rangeX;

        // Width over height of the display, e.g. 1080 by 1920 gives 0.5625.
        float ratio = (float) displayMetrics.widthPixels / displayMetrics.heightPixels;
        float near = 1;
        float maximumAtarDrawingDistance = 100;
        // perspectiveM takes rangeX as its field-of-view angle, with near plane 1 and far plane
        // 100.
        Matrix.perspectiveM(projectionMatrix, 0,
                            rangeX, ratio,
                            near, maximumAtarDrawingDistance);
    }

    /**
     * Public and called from both the visibility stream and adjustArrow; any fully or partially
     * visible state hides the arrow.
     */
    public void showCorrectArrow(MarkerVisibilityState targetMarkerState) {
        if (targetMarkerState.isFullyOrPartiallyVisible()) {
            hideArrow();
        } else {
            // Attaches the arrow only when it was hidden, so repeated calls do not add it twice.
            if (m_arrowImageView.getVisibility() != View.VISIBLE) {
                m_arrowImageView.setVisibility(View.VISIBLE);
                m_cameraView.addView(m_arrowImageView);
            }

            float angle = 0;
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_arrowImageView.getLayoutParams();
            // Every placement rule is cleared first so the rules of the previous direction do not
            // combine with the new ones.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            // Extra clearance on the edge occupied by the sidebar, e.g. an 80 px sidebar gives a
            // 90 px margin.
            int bottomRightMargin = m_sidebarWidth + 10;

            switch (targetMarkerState) {

                // Angles step by 45 degrees from GONE_RIGHT's 0; View rotation is clockwise, so 90
                // points down and 270 up.
                case GONE_LEFT:
                    angle = 180;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.leftMargin = 10;
                    break;

                case GONE_UP:
                    angle = 270;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // The sidebar is on top in these two orientations, so the arrow clears it
                    // there.
                    layoutParams.topMargin = m_currentScreenOrientation == DeviceOrientation.REVERSED_PORTRAIT
                                             || m_currentScreenOrientation == DeviceOrientation.LANDSCAPE
                                             ? bottomRightMargin : 10;
                    break;

                case GONE_RIGHT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.rightMargin = 10;
                    break;

                case GONE_DOWN:
                    angle = 90;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // The sidebar is on the bottom in these orientations, matching adjustSidebar's
                    // default branch for UNKNOWN.
                    layoutParams.bottomMargin = m_currentScreenOrientation == DeviceOrientation.PORTRAIT
                                                || m_currentScreenOrientation == DeviceOrientation.REVERSED_LANDSCAPE
                                                || m_currentScreenOrientation == DeviceOrientation.UNKNOWN
                                                ? bottomRightMargin : 10;
                    break;

                case GONE_UP_LEFT:
                    angle = 225;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.leftMargin = 10;
                    layoutParams.topMargin = m_currentScreenOrientation == DeviceOrientation.REVERSED_PORTRAIT
                                             || m_currentScreenOrientation == DeviceOrientation.LANDSCAPE
                                             ? bottomRightMargin : 10;
                    break;

                case GONE_DOWN_LEFT:
                    angle = 135;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.leftMargin = 10;
                    layoutParams.bottomMargin = m_currentScreenOrientation == DeviceOrientation.PORTRAIT
                                                || m_currentScreenOrientation == DeviceOrientation.REVERSED_LANDSCAPE
                                                || m_currentScreenOrientation == DeviceOrientation.UNKNOWN
                                                ? bottomRightMargin : 10;
                    break;

                case GONE_UP_RIGHT:
                    angle = 315;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.rightMargin = 10;
                    layoutParams.topMargin = m_currentScreenOrientation == DeviceOrientation.REVERSED_PORTRAIT
                                             || m_currentScreenOrientation == DeviceOrientation.LANDSCAPE
                                             ? bottomRightMargin : 10;
                    break;

                case GONE_DOWN_RIGHT:
                    angle = 45;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.rightMargin = 10;
                    layoutParams.bottomMargin = m_currentScreenOrientation == DeviceOrientation.PORTRAIT
                                                || m_currentScreenOrientation == DeviceOrientation.REVERSED_LANDSCAPE
                                                || m_currentScreenOrientation == DeviceOrientation.UNKNOWN
                                                ? bottomRightMargin : 10;
                    break;
            }

            m_arrowImageView.setRotation(angle);
            m_arrowImageView.setLayoutParams(layoutParams);
            m_arrowImageView.requestLayout();
        }
    }

    public void hideArrow() {
        // Visibility marks attachment, so only a shown arrow is removed and further calls do
        // nothing.
        if (m_arrowImageView.getVisibility() != View.INVISIBLE) {
            m_arrowImageView.setVisibility(View.INVISIBLE);
            m_cameraView.removeView(m_arrowImageView);
        }
    }
}
