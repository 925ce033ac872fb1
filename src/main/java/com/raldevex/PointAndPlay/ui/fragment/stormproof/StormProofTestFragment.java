/*
 * Runs an antenna pointing and storm-proofing wizard step on screen: while active, it asks the
 * modem for its pointing state once a second over the app event bus and plots each Es/N0 reading
 * as a bar, with a line at the recent maximum, on a scrolling combined chart. Each modem answer or
 * error updates a signal level state, and that state picks the next button's mode, the status
 * texts and the signal sound. The next button moves the setup step forward or back by its raw
 * value, and each step change swaps the title, instructions, video or photo. Lifecycle calls
 * bracket the polling: onResume starts it, onPause cancels the timer and the subscriptions, and
 * onStop also clears the chart. The main thread shares the request-in-flight flag, the counters
 * and the static chart interval limits.
 */
package com.raldevex.PointAndPlay.ui.fragment.stormproof;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.GetPointingStateEventData;
import com.raldevex.PointAndPlay.helper.VideoHelper;
import com.raldevex.PointAndPlay.model.AntennaType;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.sound.SignalSoundManager;
import com.raldevex.PointAndPlay.ui.activity.wizard.StormProofTestActivity;
import com.raldevex.PointAndPlay.ui.fragment.stormproof.chart.ChartYAxisValueFormatter;
import com.raldevex.PointAndPlay.ui.fragment.stormproof.chart.signal.SignalBarDataSet;
import com.raldevex.PointAndPlay.ui.fragment.stormproof.chart.signal.SignalCombinedChart;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARTextView;
import com.raldevex.utils.AnimationUtils;
import com.raldevex.utils.Debug;
import com.raldevex.utils.SharedPrefManager;
import com.raldevex.utils.UtilFactory;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

/**
 * Also receives full-screen video requests from VideoHelper through OnVideoInteractionInterface
 * and forwards them to startActivityForResult.
 */
public class StormProofTestFragment extends InteractiveFragment implements VideoHelper.OnVideoInteractionInterface {
	public static final String TAG = "StormProofTestFragment";

	/**
	 * Subscriptions made in subscribeToModemEvents are collected here so
	 * unsubscribeFromModemEvents can drop all of them at once.
	 */
	private final AppEventBus bus = AppEventBus.INSTANCE;
    private final CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Modem signal condition, ordered from worst to best. The raw values 1 to 4 are what callers
	 * store in the fragment arguments under "SignalLevelState".
	 */
	public enum SignalLevelState {
		NO_WIFI(1),
		NO_SIGNAL(2),
		SIGNAL_LOCKING(3),
		SIGNAL_LOCKED(4);
		
		int m_rawValue;
		
		SignalLevelState(int rawValue) {
			m_rawValue = rawValue;
		}
		
		/**
		 * Built in the static block from values(), keyed by raw value. Enum constants are created
		 * before this static field, so every state is present when the loop runs.
		 */
		private static SparseArray<SignalLevelState> m_map = new SparseArray<>();
		static {
		    for (SignalLevelState state : SignalLevelState.values()) {
			    m_map.put(state.m_rawValue, state);
		    }
		}
		
		/**
		 * Scans the keys and returns the matching state, so 3 gives SIGNAL_LOCKING. An unknown
		 * value such as 0 or 7 falls back to NO_WIFI.
		 */
		public static SignalLevelState fromRawValue(int rawValue) {
		    for(int i = 0; i < m_map.size(); i++) {
		       if (rawValue == m_map.keyAt(i))
		           return m_map.get(m_map.keyAt(i)); 
		    }
		    
		    return NO_WIFI;
		}
		
		/**
		 * Maps a state to its description string resource. NO_SIGNAL and any other unlisted state
		 * take the default no-signal text.
		 */
		public static int getDescription(SignalLevelState state) {
			int res = R.string.signal_description_no_signal;
			
			switch(state) {
			case NO_WIFI:
				res = R.string.signal_description_no_wifi;				
				break;
				
			case SIGNAL_LOCKING:
				res = R.string.signal_description_locking;
				break;
				
			case SIGNAL_LOCKED:
				res = R.string.signal_description_locked;
				break;
				
			default:
				res = R.string.signal_description_no_signal;
				break;
			}
			
			return res;
		}
		
		public int getRawValue() {
			return m_rawValue;
		}
	}
	
	/**
	 * Wizard steps in order, numbered 0 to 12. updateState moves one step by adding plus or minus
	 * 1 to the raw value. changeSetupState uses whether the raw value is odd or even to pick the
	 * default next-button title.
	 */
	public enum StormProofSetupState {
		SATELLITE_SEARCH(0), PEAKING_ELEVATION_INITIAL(1), FASTENING_COARSE_AZIMUTH(2), PEAKING_ELEVATION_COARSE_AZIMUTH(3), ADJUST_FINE_AZIMUTH(4), ADJUST_FINE_AZIMUTH_2(5),
		PEAKING_FINE_AZIMUTH(6), FASTENING_FINE_AZIMUTH(7), PEAKING_ELEVATION(8), FASTENING_ELEVATION(9), FASTEN_CABLES(10),
		STORMPROOF_AZIMUTH(11), STORMPROOF_ELEVATION(12);
		
		int m_rawValue = 0;
		
		StormProofSetupState(int rawValue) {
			m_rawValue = rawValue;
		}
		
		/**
		 * Lookup from raw value to step, filled from values() in the static block below.
		 */
		private static SparseArray<StormProofSetupState> m_map = new SparseArray<>();
		static {
		    for (StormProofSetupState state : StormProofSetupState.values()) {
			    m_map.put(state.m_rawValue, state);
		    }
		}
		
		/**
		 * Returns the step with the given raw value. Anything outside 0 to 12 gives
		 * PEAKING_ELEVATION_INITIAL, so -1 (back from SATELLITE_SEARCH) and 13 (forward from
		 * STORMPROOF_ELEVATION) both land on step 1.
		 */
		public static StormProofSetupState fromRawValue(int rawValue) {
		    for(int i = 0; i < m_map.size(); i++) {
		       if (rawValue == m_map.keyAt(i))
		           return m_map.get(m_map.keyAt(i)); 
		    }
		    
		    return PEAKING_ELEVATION_INITIAL;
		}
		
		public int getRawValue() {
			return m_rawValue;
		}

        /**
         * Returns a fixed camel-case label for each step, independent of the device language.
         */
        @Override
        public String toString() {
            String descriptionString = "";
            switch (this) {
                case SATELLITE_SEARCH:
                    descriptionString = "SatelliteSearch";
                    break;
                case PEAKING_ELEVATION_INITIAL:
                    descriptionString = "PeakingElevationInitial";
                    break;
                case FASTENING_COARSE_AZIMUTH:
                    descriptionString = "FasteningCoarseAzimuth";
                    break;
                case PEAKING_ELEVATION_COARSE_AZIMUTH:
                    descriptionString = "PeakingElevationCoarseAzimuth";
                    break;
                case ADJUST_FINE_AZIMUTH:
                    descriptionString = "AdjustFineAzimuth";
                    break;
                case ADJUST_FINE_AZIMUTH_2:
                    descriptionString = "AdjustFineAzimuth";
                    break;
                case PEAKING_FINE_AZIMUTH:
                    descriptionString = "PeakingFineAzimuth";
                    break;
                case FASTENING_FINE_AZIMUTH:
                    descriptionString = "FasteningElevation";
                    break;
                case PEAKING_ELEVATION:
                    descriptionString = "PeakingElevation";
                    break;
                case FASTENING_ELEVATION:
                    descriptionString = "FasteningElevation";
                    break;
                case FASTEN_CABLES:
                    descriptionString = "FastenCables";
                    break;
                case STORMPROOF_AZIMUTH:
                    descriptionString = "StormproofAzimuth";
                    break;
                case STORMPROOF_ELEVATION:
                    descriptionString = "StormproofElevation";
                    break;
            }
            return descriptionString;
        }
    }
	
	/**
	 * Mode of the shared next button. m_nextButtonListener branches on it before it looks at the
	 * setup step. Its ordinal is stored under "ButtonState" in the arguments and read back through
	 * values()[index], so reordering the constants changes what a saved value restores.
	 */
	public enum ButtonSetupState {
		NEXT, BACK, REPEAT_INSTALLATION, SKIP, BACK_TO_SEARCH;
		
		/**
		 * Returns the localized button caption for the mode. SKIP shows the same caption as NEXT,
		 * and only the listener tells them apart.
		 */
		public String toString(Resources resources) {
			String descriptionString = "";
			
			switch(this) {
			case NEXT:
				descriptionString = resources.getString(R.string.next_button_text);
				break;
				
			case BACK:
				descriptionString = resources.getString(R.string.back_button_text);
				break;
				
			case REPEAT_INSTALLATION:
				descriptionString = resources.getString(R.string.terminal_pointing_setup_no_connectivity_alert_repeat_button_title);
				break;
				
			case SKIP:
				descriptionString = resources.getString(R.string.next_button_text);
				break;
				
			case BACK_TO_SEARCH:
				descriptionString = resources.getString(R.string.back_to_satellite_search);
				break;
				
			default:
				descriptionString = "";
				break;
			}
			
			return descriptionString;
		}
	}

	private ATARTextView 	m_infoLabel;
	private RelativeLayout	m_mainLayout;
	
	// tutorial fields
    private LinearLayout mLinearLayoutBottomContainer;
	private LinearLayout mLinearLayoutContainer;
	private ImageView mImageViewCollapse;
	private ImageView mImageViewContent;
	private ImageView mImageViewExpand;

	private LinearLayout mLinearLayoutCollapsible;
	private RelativeLayout mRelativeLayoutExpandable;
	private TextView	mTextViewModemInfoCollapsed;
	private TextView	mTextViewModemInfoExpanded;
    private TextView mTextViewModemStatusCollapsed;
    private TextView mTextViewModemStatusExpanded;
	private TextView	mTextViewSignalStrengthExpanded;
	private TextView	mTextViewSignalStrengthCollapsed;

	private ScrollView  m_scrollView;
    private ATARTextView m_statusLabel;

	private SignalCombinedChart	m_combinedChart;
	private View m_chartUnderline;
    private ATARButton mBackButton;

	/**
	 * Current signal window shown on the chart, in Es/N0 units. The limits are static, so every
	 * instance shares them. setSignalLevelIntervalLimits keeps HIGH exactly 14 above LOW.
	 */
	public static float		SIGNAL_LEVEL_INTERVAL_LIMIT_LOW = -5.0f;
	public static float		SIGNAL_LEVEL_INTERVAL_LIMIT_HIGH = 9.f;
	/**
	 * Fixed Y-axis range of the chart. The static offset is initialized at class load, before any
	 * instance field, so the maximum is 14 + 1 = 15.
	 */
	private float			m_yMinValue = 0.0f;
	private float			m_yMaxValue = 14.0f + SIGNAL_LEVEL_ZERO_VALUE_OFFSET_Y;
	
	public static float		SIGNAL_LEVEL_ZERO_VALUE_OFFSET_Y = 1.0f;
	
	private ATARButton 		m_nextButton;
	private String 			m_oduDescription;
	/**
	 * Chart background color, resolved from resources in setupChart. It is static, so the last
	 * instance to set it defines it.
	 */
	public static int 		backgroundColor;
    private Timer   m_timer;

	private AlertDialog mAlertDialog;

	/**
	 * One VelocityTracker and one accumulated vertical velocity, yVector, are shared by the expand
	 * and collapse touch listeners.
	 */
	private VelocityTracker mVelocityTracker = null;
    float yVector;
    /**
     * Counts plotted samples, whether they came from a response or from an error fill-in. onStart
     * resets it.
     */
    private int m_counter = 0;
	/**
	 * Consecutive responses that were rx-locked on an incorrect satellite. A correct lock and
	 * stopModemMode both reset it.
	 */
	private int m_satelliteNotFoundCounter = 0;
	/**
	 * True from the moment the timer sends a pointing-state request until a response or an API
	 * error arrives. While it is set, the timer sends nothing more, so at most one request is
	 * outstanding.
	 */
	private boolean m_isFetchingDataFromModem = false;
	/**
	 * Set while a single probe request is out after the modem became reachable again. The probe's
	 * answer restarts modem mode instead of being plotted.
	 */
	private boolean m_isCheckingModemConnection = false;

    private StormProofSetupState m_setupState = StormProofSetupState.SATELLITE_SEARCH;
	private SignalLevelState m_signalLevelState = SignalLevelState.NO_SIGNAL;
    private ButtonSetupState m_buttonState = ButtonSetupState.NEXT;
    private AntennaType.AntennaSize m_antennaSize = AntennaType.AntennaSize.OTHER;
	private DataSource.SatelliteCorrectness m_satelliteCorrectness = DataSource.SatelliteCorrectness.UNKNOWN;

    /**
     * -6.0 means no reading has been stored yet. The error paths plot -5 in that case, because -6
     * would fall below the chart.
     */
    private double m_lastEsN0 = -6.0;
	/**
	 * Consecutive request timeouts. Each successful response and onStart reset it to 0.
	 */
	private int m_timeoutRequestsCounter = 0;
    /**
     * True between startModemMode and stopModemMode. pauseModemMode leaves it set. The timer task
     * and showConnectionError check it.
     */
    private boolean m_modemModeActive = false;

    private VideoHelper mVideoHelper;

    // DownSwipe
    private int mTouchSensitivity = 5000;
    /**
     * Makes the satellite-search video show only the first time that step is entered, until a step
     * with another video clears the flag.
     */
    private boolean isVideoForSatelliteSearchShownOnce = false;
    /**
     * Set by the SKIP button. It changes the next step after PEAKING_FINE_AZIMUTH and turns the
     * button into BACK_TO_SEARCH while there is no signal.
     */
    private boolean skipToElevationSignalPeaking = false;

    /**
     * The extras may carry the int keys "InitialSetupState", "SignalLevelState" and "ButtonState",
     * which onActivityCreated reads back.
     */
    public static StormProofTestFragment newInstance(Bundle extras) {
        StormProofTestFragment f = new StormProofTestFragment();
        f.setArguments(extras);
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		requireActivity().setTitle(getString(R.string.satellite_search_title_label_text));

        // The root view returned by the base class is cast to RelativeLayout, so the layout's root
        // must be one.
        m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        m_mainLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.start_view_bg_color));

        m_scrollView = m_mainLayout.findViewById(R.id.storm_proof_test_scrollview);

		m_infoLabel = m_mainLayout.findViewById(R.id.storm_proof_test_info_textview);
		m_infoLabel.setText("", R.dimen.orbital_position_label_text_size, R.color.black_text_color);

        m_statusLabel = m_mainLayout.findViewById(R.id.storm_proof_status_textview);

		m_combinedChart = m_mainLayout.findViewById(R.id.storm_proof_test_chart);
        m_chartUnderline = m_mainLayout.findViewById(R.id.storm_proof_test_chart_underline);
		m_nextButton = m_mainLayout.findViewById(R.id.storm_proof_test_next_button);
        m_nextButton.setOnClickListener(m_nextButtonListener);

        mBackButton = m_mainLayout.findViewById(R.id.storm_proof_test_back_button);
        mBackButton.setText(getString(R.string.back_to_satellite_search));
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBackButton.setVisibility(View.GONE);

        mLinearLayoutCollapsible = m_mainLayout.findViewById(R.id.linearLayoutCollapsible);
        mRelativeLayoutExpandable = m_mainLayout.findViewById(R.id.relativeLayoutExpandable);
        mLinearLayoutBottomContainer = m_mainLayout.findViewById(R.id.storm_proof_test_button_container);
        mImageViewExpand = m_mainLayout.findViewById(R.id.imageViewExpand);
        mImageViewCollapse = m_mainLayout.findViewById(R.id.imageViewCollapse);
        mTextViewSignalStrengthExpanded = m_mainLayout.findViewById(R.id.textViewSignalStrengthExpanded);
        mTextViewSignalStrengthCollapsed = m_mainLayout.findViewById(R.id.textViewSignalStrengthCollapsed);

        mTextViewModemStatusExpanded = m_mainLayout.findViewById(R.id.textViewModemStatusExpanded);
        mTextViewModemStatusCollapsed = m_mainLayout.findViewById(R.id.textViewModemStatusCollapsed);
        mTextViewModemInfoExpanded = m_mainLayout.findViewById(R.id.textViewModemInfoExpanded);
        mTextViewModemInfoCollapsed = m_mainLayout.findViewById(R.id.textViewModemInfoCollapsed);
        mImageViewContent = m_mainLayout.findViewById(R.id.imageViewContent);

        // collapse video
        mImageViewCollapse.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (m_scrollView.getVisibility() != View.VISIBLE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mLinearLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onGlobalLayout() {
                                        mLinearLayoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                    }
                    AnimationUtils.collapse(mLinearLayoutCollapsible);
                    AnimationUtils.expand(mRelativeLayoutExpandable);

                    m_scrollView.setVisibility(View.VISIBLE);
                }
            }
        });

        // expand video
        mImageViewExpand.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (m_scrollView.getVisibility() != View.GONE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mLinearLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onGlobalLayout() {
                                        mLinearLayoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                    }
                    AnimationUtils.collapse(mRelativeLayoutExpandable);
                    AnimationUtils.expand(mLinearLayoutCollapsible);
                    m_combinedChart.moveViewToX(m_combinedChart.getXChartMax());

                    m_scrollView.setVisibility(View.GONE);
                }
            }
        });

        // listening to little swipe up for screen expand
        mRelativeLayoutExpandable.setOnTouchListener(mOnTouchExpand);

        // listening to little swipe down for screen collapse
        mLinearLayoutCollapsible.setOnTouchListener(mOnTouchCollapse);

		// Assigned after the click handlers are set up, but before any click can happen, so the
		// handlers see a non-null container.
		mLinearLayoutContainer = m_mainLayout.findViewById(R.id.linearLayoutContainer);

        // setup helper class to show and hide video
        mVideoHelper = new VideoHelper(getActivity(), m_mainLayout, mLinearLayoutContainer);
        mVideoHelper.setOnVideoInteractionInterface(this);

        return m_mainLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Chart setup must run before changeSetupState and the signal state set below, because
        // those update views and the chart.
        setUI();

        // one time pre configuration
        m_oduDescription = SharedPrefManager.get(getContext(), SharedPrefManager.StringKey.CACHED_ODU_TYPE_DESCRIPTION);
        // The cached ODU description sets the antenna size once. An OTHER antenna gets no photo
        // here and no video in changeSetupState.
        m_antennaSize = AntennaType.AntennaSize.fromOduTypeDescription(m_oduDescription);
        if (m_antennaSize == AntennaType.AntennaSize.OTHER) {
            hidePhoto();
        }

        // on fragment recreation
        StormProofSetupState initialSetupState = StormProofSetupState.SATELLITE_SEARCH;
        SignalLevelState initialSignalLevelState = SignalLevelState.NO_SIGNAL;

        @Nullable Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("InitialSetupState")) {
                initialSetupState = StormProofSetupState.fromRawValue(bundle.getInt("InitialSetupState"));
            }
            if (bundle.containsKey("SignalLevelState")) {
                initialSignalLevelState = SignalLevelState.fromRawValue(bundle.getInt("SignalLevelState"));
            }
            if (bundle.containsKey("ButtonState")) {
                // ButtonState holds an ordinal. A value outside 0 to 4 throws
                // ArrayIndexOutOfBoundsException.
                setButtonSetupState(ButtonSetupState.values()[bundle.getInt("ButtonState")]);
            }
        }

        // The setup step is applied before the signal state because setupViewForSignalLevelState
        // chooses the button mode from m_setupState.
        changeSetupState(initialSetupState);
        changeSignalLevelState(initialSignalLevelState);
    }
	
    @Override
	public void onStart() {
		super.onStart();
        m_counter = 0;
		m_timeoutRequestsCounter = 0;
	}

    /**
     * Subscribes to four bus streams, all observed on the main thread, so the handlers and the
     * timer's posted task never run at the same time. Callers clear the old subscriptions first to
     * avoid duplicate handlers.
     */
    private void subscribeToModemEvents() {
        disposables.addAll(
            // got pointing state event
            bus.getGotPointingState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // The answer to the reachability probe only confirms the modem is back. It
                    // resets the state to NO_SIGNAL, and startModemMode re-subscribes and restarts
                    // the polling timer.
                    if (m_isCheckingModemConnection) {
                        m_isCheckingModemConnection = false;
                        changeSignalLevelState(SignalLevelState.NO_SIGNAL);
                        startModemMode();
                        return;
                    }

                    // A real answer clears the timeout streak and the in-flight flag, so the next
                    // timer tick may send again.
                    m_timeoutRequestsCounter = 0;
                    m_isFetchingDataFromModem = false;

                    // Must run before determineSignalLevelStateFromModemResponse, because
                    // setupViewForSignalLevelState reads m_satelliteCorrectness to choose between
                    // NEXT and REPEAT_INSTALLATION.
                    updateSatelliteCorrectnessTextIfNeeded(data.getSatelliteCorrectness());

                    determineSignalLevelStateFromModemResponse(data.isRxLocked(), data.getSatelliteCorrectness());

                    m_counter++;
                    // Without rx lock the reading is plotted as -5, the bottom of the default
                    // window, which becomes chart value 0.
                    float esN0 = data.isRxLocked() ? ((float) data.getEsN0()) : -5.f;

                    m_lastEsN0 = esN0;
                    addValueToChartDataSet(esN0);
                }),
            // api error event
            bus.getApiError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (m_isCheckingModemConnection) {
                        m_isCheckingModemConnection = false;
                    }

                    // Any API error re-enables the button and frees the in-flight flag so polling
                    // can continue.
                    enableNextButton();

                    m_isFetchingDataFromModem = false;
                    // error code -2 marks a request timeout
                    boolean timeout = data.getErrorCode() == -2;
                    // Timeouts and other errors both plot a fill-in bar here. Only the timeout
                    // path counts toward the three-timeout limit.
                    updateSignalChartAndSignalStateIfNeeded(timeout);

                    if (!timeout) {
                        showConnectionError(R.string.web_request_no_wifi_error);
                        updateSignalChartAndSignalForError();
                        // Only creates a timer when none exists, so during normal polling this
                        // leaves the running timer alone.
                        connectToModemAsynchronousTask();
                    }
                }),
            // did become reachable event
            bus.getDidBecomeReachable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Sends one probe only while the state is NO_WIFI and no probe is already out.
                    // It does not touch the in-flight flag, so the probe is sent even if a timer
                    // request was pending.
                    if (!m_isCheckingModemConnection && (m_signalLevelState == SignalLevelState.NO_WIFI)) {
                        m_isCheckingModemConnection = true;
                        bus.getGetPointingState().onNext(new GetPointingStateEventData());
                    }
                }),
            // did become unreachable event
            bus.getDidBecomeUnreachable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // pauseModemMode also drops these subscriptions, so they are made again to
                    // hear the modem become reachable; startModemMode then restarts polling.
                    changeSignalLevelState(SignalLevelState.NO_WIFI);
                    updateSatelliteCorrectnessTextIfNeeded(DataSource.SatelliteCorrectness.UNKNOWN);

                    // With the timer cancelled, nothing is polled again until the reachable event
                    // sends the probe and its answer calls startModemMode.
                    pauseModemMode();
                    subscribeToModemEvents();
                    showConnectionError(R.string.web_request_no_wifi_error);
                })
        );
    }

    /**
     * CompositeDisposable.clear disposes all subscriptions but keeps the container usable for the
     * next subscribeToModemEvents.
     */
    private void unsubscribeFromModemEvents() {
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Polling runs only while the fragment is resumed.
        startModemMode();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing keeps the chart and m_modemModeActive, so resuming continues the same plot.
        pauseModemMode();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping also clears the chart data and the not-found counter. The next reading after a
        // restart rebuilds the chart from scratch.
        stopModemMode();
    }

    @Override
    public void onDestroyView() {
        // The video helper and any open dialog are released before the base view teardown.
        if (mVideoHelper != null) {
            mVideoHelper.clear();
            mVideoHelper = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Shows the correct, unknown or incorrect satellite text in both info views. Any value other
     * than CORRECT or UNKNOWN, including null, shows the incorrect text. The stored correctness is
     * updated only while the fragment is added.
     */
    private void updateSatelliteCorrectnessTextIfNeeded(DataSource.SatelliteCorrectness satellite) {
		int idResource = R.string.satellite_incorrect_text;
        if (satellite == DataSource.SatelliteCorrectness.CORRECT) {
            idResource = R.string.satellite_correct_text;
        } else if (satellite == DataSource.SatelliteCorrectness.UNKNOWN) {
            idResource = R.string.satellite_unknown_text;
        }
        mTextViewModemInfoCollapsed.setText(getString(idResource));
        mTextViewModemInfoExpanded.setText(getString(idResource));

        if (isAdded()) {
            if (m_satelliteCorrectness == null || satellite != m_satelliteCorrectness) {
                m_satelliteCorrectness = satellite;
            }
        }
	}

    /**
     * Null-checked because the bus error handler can call it before or after the view exists.
     */
    public void enableNextButton() {
        if (m_nextButton != null) {
            m_nextButton.setEnabled(true);
        }
    }

	/* Signal level interval limits */
	private void resetSignalLevelInterval() {
        setSignalLevelIntervalLimits(-5);
    }
	
	/**
	 * The window is always 14 wide. For example, 7 gives 7 to 21.
	 */
	private void setSignalLevelIntervalLimits(float lowerLimit) {
		SIGNAL_LEVEL_INTERVAL_LIMIT_LOW = lowerLimit;
		SIGNAL_LEVEL_INTERVAL_LIMIT_HIGH = SIGNAL_LEVEL_INTERVAL_LIMIT_LOW + 14.0f;
	}
	
	/**
	 * Shift signal level values if signal value is not inside displayable chart interval
	 * @param signalValue - signal value
	 * @return Shift value
	 */
	private float updateSignalLevelIntervalLimitsIfNeeded(double signalValue) {
		if ((signalValue <= -5.f) || (signalValue >= 21.0f)) {
			if (signalValue < -5.f) {
				resetSignalLevelInterval();
			}
			else if (signalValue > 21.0f) {
				setSignalLevelIntervalLimits(7.0f);
			}
			
			return 0.0f;
		}
		
		if ((signalValue > -5.f) && (signalValue < 9.0f)) {
			return 0.0f;
		}
		
		// For values from 9 to below 21, the window is searched upward from the default in steps
		// of 2. The returned shift is the new high minus the high before this call.
		float signalLevelIntervalLimitShift = 0.0f;
		float currentIntervalHigh = SIGNAL_LEVEL_INTERVAL_LIMIT_HIGH;
		
		// reset intervals before searching for the shift
		resetSignalLevelInterval();
		
		// shift the interval until the value lies within the top 2 units of the Y-axis range
		while (!((signalValue >= (SIGNAL_LEVEL_INTERVAL_LIMIT_HIGH - 2.0f)) && (signalValue <= SIGNAL_LEVEL_INTERVAL_LIMIT_HIGH))) {
			setSignalLevelIntervalLimits(SIGNAL_LEVEL_INTERVAL_LIMIT_LOW + 2.0f);
		}
		signalLevelIntervalLimitShift = SIGNAL_LEVEL_INTERVAL_LIMIT_HIGH - currentIntervalHigh;
		return signalLevelIntervalLimitShift;
	}

	// setup combined chart
	protected void setupChart() {
		backgroundColor = ContextCompat.getColor(getContext(), R.color.storm_proof_test_chart_bg_color); 
		m_combinedChart.setBackgroundColor(backgroundColor);

        m_combinedChart.setDoubleTapToZoomEnabled(false);
        m_combinedChart.setScaleXEnabled(false);
        m_combinedChart.setScaleYEnabled(false);

        m_combinedChart.setHighlightPerTapEnabled(true);
        m_combinedChart.setHighlightFullBarEnabled(false);
        m_combinedChart.setHighlightPerDragEnabled(false);
        
        m_combinedChart.setDragEnabled(true);
		m_combinedChart.setDrawGridBackground(false);

		Legend l = m_combinedChart.getLegend();
        l.setEnabled(false);

		m_combinedChart.setDrawValueAboveBar(false);

		YAxis leftAxis = m_combinedChart.getAxisLeft();
		leftAxis.setDrawAxisLine(true);
		leftAxis.setDrawGridLines(true);
		leftAxis.setDrawLabels(true);

        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(2.0f);
        leftAxis.setAxisMinimum(m_yMinValue);
        leftAxis.setAxisMaximum(m_yMaxValue);

        m_combinedChart.getAxisRight().setEnabled(false);

		m_combinedChart.disableScroll();

		XAxis xAxis = m_combinedChart.getXAxis();
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawLabels(false);
		xAxis.setXOffset(0.0f);
		m_combinedChart.setNoDataText("");
		m_combinedChart.setDescription(null);
        m_combinedChart.setMaxVisibleValueCount(30);
    }

	// set the chart for showing the batch of data of specified type
	private void setChart(final ArrayList<Float> valuesList) {
		if (m_combinedChart == null) return;
        if (valuesList.size() < 1) return;

		CombinedData combinedData = new CombinedData();
		YAxis yLeftAxis = m_combinedChart.getAxisLeft();
        yLeftAxis.setValueFormatter(new ChartYAxisValueFormatter());

		ArrayList<BarEntry> barEntries = new ArrayList<>();
		ArrayList<Entry> lineEntries = new ArrayList<>();
		float max = valuesList.get(0);
		
		for (int i=0; i < valuesList.size(); i++) {
			barEntries.add(new BarEntry(i, valuesList.get(i)));
			
			if (max < valuesList.get(i)) 
				max = valuesList.get(i);
		}
		
		for (int i=0; i < valuesList.size(); i++) {
			lineEntries.add(new Entry(i, max));
		}
		
		BarDataSet barDataSet = new SignalBarDataSet(barEntries, "Bar group");
		barDataSet.setDrawValues(false);
		barDataSet.setColors(ContextCompat.getColor(getContext(), R.color.storm_proof_test_chart_bar_color_1),
                     		 ContextCompat.getColor(getContext(), R.color.storm_proof_test_chart_bar_color_2));
		barDataSet.setBarBorderColor(ContextCompat.getColor(getContext(), R.color.storm_proof_test_chart_border_color));
		barDataSet.setBarBorderWidth(0.7f);
		barDataSet.setBarShadowColor(ContextCompat.getColor(getContext(), R.color.transparent_color)); //for removing top shadow of bar
		BarData barData = new BarData(barDataSet);
		
		LineDataSet lineDataSet = new LineDataSet(lineEntries, "Line group");
		lineDataSet.setColors(ContextCompat.getColor(getContext(), R.color.storm_proof_test_line_color));
		lineDataSet.setDrawValues(false);
		lineDataSet.setDrawCircles(false);
		lineDataSet.setDrawFilled(false);
		lineDataSet.setLineWidth(2.0f);
		lineDataSet.setMode(LineDataSet.Mode.LINEAR);
		LineData lineData = new LineData(lineDataSet);
		
		combinedData.setData(barData);
		combinedData.setData(lineData);
		m_combinedChart.setData(combinedData);
	}
	
	/**
	 * Translate signal value to chart's value.
	 * E.g.
	 * For signal level value = -4.f (according to requirements should be displayed on chart)
	 * chart value would be = -4.f + 5 = 1.f;
	 * @param signalValue - signal value
	 * @return - corresponding chart's value
	 */
	private float translateSignalValueToChartValue(float signalValue) {
		if (signalValue < -5.f) {
			return m_yMinValue;
		}
		
		return signalValue - SIGNAL_LEVEL_INTERVAL_LIMIT_LOW;
	}
	
	/**
	 * Translate chart value to signal's values.
	 * E.g.
	 * For chart value = 14.f
	 * signal value would be = 14.f - 5.f = 9.f;  
	 */
	private double translateChartValueToSignalValue(double chartValue) {
		return (chartValue + SIGNAL_LEVEL_INTERVAL_LIMIT_LOW);
	}
	
	/**
	 * Subtracts the shift from every bar and line entry in place. This keeps stored chart values
	 * consistent with a window that has just moved up.
	 */
	private void translateInputValuesAccordingToIntervalLimitsIfNeeded(float value) {
		if (m_combinedChart == null) return;
		
		// corrigate chart values
		BarData barData = m_combinedChart.getBarData();
		
		if (barData != null) {
			BarDataSet barDataSet = (BarDataSet) barData.getDataSetByIndex(0);
			
			for (int i=0; i < barDataSet.getEntryCount(); i++) {
				BarEntry barEntry = barDataSet.getEntryForIndex(i);
				barEntry.setY(barEntry.getY() - value);
			}
		}

        LineData lineData = m_combinedChart.getLineData();
        if (lineData != null) {
            LineDataSet lineDataSet = (LineDataSet) lineData.getDataSetByIndex(0);

            for (int i=0; i < lineDataSet.getEntryCount(); i++) {
                Entry entry = lineDataSet.getEntryForIndex(i);
                entry.setY(entry.getY() - value);
            }
        }
	}

    /**
     * Updates both Es/N0 labels, with one decimal in the default locale, then appends the reading
     * to the chart. The chart value is computed now, with the current window, and the chart itself
     * is changed in a posted runnable.
     */
    private void addValueToChartDataSet(final float esN0) {
        String signalValue = getResources().getString(R.string.es_no, String.format("%.01f", esN0));
        mTextViewSignalStrengthCollapsed.setText(signalValue);
        mTextViewSignalStrengthExpanded.setText(signalValue);

        if (m_combinedChart == null) return;

        final float chartValue = translateSignalValueToChartValue(esN0);
        final CombinedData combinedData = m_combinedChart.getCombinedData();

        // add the value to bar chart data
        if (combinedData != null) {
            m_combinedChart.post(new Runnable() {
                @Override
                public void run() {
                    BarData barData = m_combinedChart.getBarData();
                    if (barData != null) {
                        // Each new bar takes the next x index, so x keeps growing and the older
                        // bars scroll out of view through the zoom in updateChartView.
                        BarEntry barEntry = new BarEntry(barData.getEntryCount(), chartValue);
                        barData.removeDataSet(barData.getEntryCount() - 1);
                        barData.addEntry(barEntry, 0);
                        barData.notifyDataChanged();

                        IDataSet dataSet = barData.getDataSetByIndex(0);
                        if (dataSet instanceof BarDataSet) {
                            // The line follows the maximum of the last 30 bars. It is converted to
                            // a signal with the old limits before
                            // updateSignalLevelIntervalLimitsIfNeeded may move them, and that
                            // signal value is also stored as the maximum in the data source.
                            float maxValue = getLineChartMaxValueFromBarChartDataSet((BarDataSet) dataSet);

                            double maxValueFromSignalValue = translateChartValueToSignalValue(maxValue);
                            float shiftValue = updateSignalLevelIntervalLimitsIfNeeded(maxValueFromSignalValue);
                            App.getDataSource().setMaximumFwEsn0(maxValueFromSignalValue);


                            LineData lineData = m_combinedChart.getLineData();
                            if (lineData != null) {
                                // The line entry uses the maximum in old chart units. The shift
                                // below is applied after it is added, so the new bar and the new
                                // line point move together with the older entries. For example,
                                // bar 17 at low -5 is a 12 peak; the window moves to -1..13 with
                                // shift 4, and every entry drops by 4, so the bar becomes 13.
                                Entry lineEntry = new Entry(lineData.getEntryCount(), maxValue);

                                lineData.removeDataSet(lineData.getEntryCount() - 1);
                                lineData.addEntry(lineEntry, 0);
                                lineData.notifyDataChanged();

                                if (shiftValue != 0) {
                                    translateInputValuesAccordingToIntervalLimitsIfNeeded(shiftValue);
                                }
                            }
                        }
                    }

                    combinedData.notifyDataChanged();
                    updateChartView();
                }
            });
        } else {
            // The first reading seeds the chart with 29 zero bars plus itself, 30 in total, so the
            // chart starts with a full window and the line at that reading's level.
            final ArrayList<Float> chartValues = new ArrayList<Float>();
            for (int i = 0; i < (28+1); i++) {
                chartValues.add(0.0f);
            }
            chartValues.add(chartValue);
            m_combinedChart.post(new Runnable() {
                @Override
                public void run() {
                    setChart(chartValues);
                    m_combinedChart.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns the highest Y among the last 30 entries, or all of them if there are fewer. With 45
     * entries the scan starts at index 15. It needs at least one entry, which the caller
     * guarantees by adding one just before.
     */
    private float getLineChartMaxValueFromBarChartDataSet(BarDataSet barDataSet) {
        int i = 0, entryCount = barDataSet.getEntryCount();

        // considering last 30 entries for max search
        if (entryCount > 30) {
            i = entryCount - 30;
        }

        float maxValue = barDataSet.getEntryForIndex(i).getY();
        i++;
        while (i < entryCount) {
            maxValue = Math.max(maxValue, barDataSet.getEntryForIndex(i).getY());
            i++;
        }

        return maxValue;
    }

	
	/**
	 * Zooming multiplies the current scale. After each append it is multiplied by (n-1)/(n-2), so
	 * growing from 30 to N entries gives a total of (N-1)/29. This keeps about 30 bars visible,
	 * anchored at the right edge, where the newest bar is.
	 */
	private void updateChartView() {
        if (m_combinedChart == null) return;

        // update chart
        BarData barData = m_combinedChart.getBarData();
        if (barData != null) {
            float scale = ((float) (barData.getEntryCount() - 1)) / ((float) (barData.getEntryCount() - 2));
            m_combinedChart.notifyDataSetChanged();
            m_combinedChart.invalidate();
            m_combinedChart.zoom(scale, 1.0f, m_combinedChart.getWidth(), 0.0f);
        }
	}

    /**
     * Clearing the data sends the next reading to the seeding branch of addValueToChartDataSet.
     * The posted zoom with an X factor of 0 is clamped by the chart's minimum scale, which undoes
     * the accumulated zoom.
     */
    private void resetChartView() {
        m_combinedChart.setData(null);
        m_mainLayout.post(new Runnable() {// update chart

            @Override
            public void run() {
                m_combinedChart.notifyDataSetChanged();
                m_combinedChart.invalidate();
                m_combinedChart.zoom(0.0f, 1.0f, 0.0f, 0.0f);
            }
        });
    }

    /**
     * Swipe up in the expanded area. During a move, upward vertical velocity (vY smaller than vX)
     * is added to yVector, and any other direction resets it. Once the sum drops below -5000, the
     * next touch event triggers the expand click. Lifting the finger also triggers expand, so a
     * plain tap works too.
     */
    private View.OnTouchListener mOnTouchExpand = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (yVector < -mTouchSensitivity) {
                mImageViewExpand.callOnClick();
                yVector = 0;
                return false;
            }
            int action = MotionEventCompat.getActionMasked(motionEvent);
            final int index = motionEvent.getActionIndex();
            final int id = motionEvent.getPointerId(index);
            switch(action){
                case MotionEvent.ACTION_DOWN:
                    if(mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    } else {
                        mVelocityTracker.clear();
                    }
                    mVelocityTracker.addMovement(motionEvent);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    mVelocityTracker.addMovement(motionEvent);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    final float vX= VelocityTrackerCompat.getXVelocity(mVelocityTracker, id);
                    final float vY= VelocityTrackerCompat.getYVelocity(mVelocityTracker, id);

                    if (vY < vX) {
                        yVector += vY;
                    } else {
                        yVector = 0;
                    }

                    return true;
                case MotionEvent.ACTION_UP:
                    yVector = 0;
                    mImageViewExpand.callOnClick();
                    return true;
            }
            return true;
        }
    };

    /**
     * Mirror of the expand listener: downward velocity adds to yVector, and a sum above 5000 or a
     * finger lift triggers the collapse click. Both listeners share yVector and the velocity
     * tracker.
     */
    private View.OnTouchListener mOnTouchCollapse = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (yVector > mTouchSensitivity) {
                mImageViewCollapse.callOnClick();
                yVector = 0;
                return false;
            }
            int action = MotionEventCompat.getActionMasked(motionEvent);
            final int index = motionEvent.getActionIndex();
            final int id = motionEvent.getPointerId(index);
            switch(action){
                case MotionEvent.ACTION_DOWN:
                    if(mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    } else {
                        mVelocityTracker.clear();
                    }
                    mVelocityTracker.addMovement(motionEvent);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    mVelocityTracker.addMovement(motionEvent);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    final float vX= VelocityTrackerCompat.getXVelocity(mVelocityTracker, id);
                    final float vY= VelocityTrackerCompat.getYVelocity(mVelocityTracker, id);

                    if (vY > vX) {
                        yVector += vY;
                    } else {
                        yVector = 0;
                    }

                    return true;
                case MotionEvent.ACTION_UP:
                    yVector = 0;
                    mImageViewCollapse.callOnClick();
                    return true;
            }
            return true;
        }
    };

	/**
	 * Handles the special button modes first. Each of them updates the progress bars and returns.
	 * NEXT and BACK are then interpreted by the current step, and most steps just move one step
	 * through updateState.
	 */
	private View.OnClickListener m_nextButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            StormProofTestActivity activity = ((StormProofTestActivity) getActivity());

            // REPEAT_INSTALLATION hands control back through the bus without changing the step.
            if (m_buttonState == ButtonSetupState.REPEAT_INSTALLATION) {
                bus.getRepeatInstallation().onNext(Unit.INSTANCE);
                if (activity != null) {
                    activity.updateProgressBars(m_setupState.getRawValue());
                }

                return;
            }

            // SKIP jumps to PEAKING_FINE_AZIMUTH and sets the flag, so the next press there goes
            // to ADJUST_FINE_AZIMUTH_2 instead of stepping forward by one.
            if (m_buttonState == ButtonSetupState.SKIP) {
                changeSetupState(StormProofSetupState.PEAKING_FINE_AZIMUTH);
                skipToElevationSignalPeaking = true;
                if (activity != null) {
                    activity.updateProgressBars(m_setupState.getRawValue());
                }

                return;
            }

            if (m_buttonState == ButtonSetupState.BACK_TO_SEARCH) {
                changeSetupState(StormProofSetupState.SATELLITE_SEARCH);
                if (activity != null) {
                    activity.updateProgressBars(m_setupState.getRawValue());
                }

                return;
            }

			switch (m_setupState) {
                case SATELLITE_SEARCH:
                    // During search, only a correct satellite lets the wizard advance. Otherwise
                    // the press ends manual rotation, or, when the elevation offset is no longer
                    // valid, shows a dialog whose OK restarts the installation.
                    if (m_satelliteCorrectness == DataSource.SatelliteCorrectness.CORRECT) {
                        updateState();
                        break;
                    }

                    if (App.getDataSource().elevationOffsetValid()) {
                        bus.getStopManualAntennaRotation().onNext(Unit.INSTANCE);
                    } else {
                        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.maximum_elevation_offset_reached_message))
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (dialog, id) -> {
                                dialog.dismiss(); //continue wizard
                                bus.getRepeatInstallation().onNext(Unit.INSTANCE);
                            }).create().show();
                    }
                    break;
                case FASTENING_COARSE_AZIMUTH:
                    // NEXT from coarse-azimuth fastening (step 2) jumps straight to fine azimuth
                    // (step 4), passing over PEAKING_ELEVATION_COARSE_AZIMUTH.
                    if (m_buttonState == ButtonSetupState.NEXT) {
                        changeSetupState(StormProofSetupState.ADJUST_FINE_AZIMUTH);
                    } else if (m_buttonState == ButtonSetupState.BACK) {
                        updateState();
                    }
                    break;
                case PEAKING_FINE_AZIMUTH:
                    if (skipToElevationSignalPeaking) {
                        skipToElevationSignalPeaking = false;
                        changeSetupState(StormProofSetupState.ADJUST_FINE_AZIMUTH_2);
                    } else {
                        updateState();
                    }
                    break;
                case STORMPROOF_ELEVATION:
                    if (m_buttonState == ButtonSetupState.NEXT) {
                        // Last step: the button is disabled and polling is stopped before the
                        // navigation request, so no late modem event updates this screen while it
                        // is being left.
                        if (isAdded()) {
                            m_nextButton.setEnabled(false);
                            stopModemMode();

                            atarBus.getNavigationRequest().onNext("StormProofTestNextButtonUri");
                        }
                    } else if (m_buttonState == ButtonSetupState.BACK) {
                        updateState();
                    }
                    break;
                default:
                    updateState();
                    break;
            }

            if (activity != null) {
                activity.updateProgressBars(m_setupState.getRawValue());
            }
        }
    };

    /**
     * Moves one step forward for NEXT or back for BACK, and does nothing in any other mode. It
     * first scrolls to the top and, if the chart-only view is showing, switches back to the normal
     * view. Moving past either end lands on PEAKING_ELEVATION_INITIAL through fromRawValue.
     */
    private void updateState() {
        int direction = 0;
        if (m_buttonState == ButtonSetupState.NEXT) {
            direction = 1;
        } else if (m_buttonState == ButtonSetupState.BACK) {
            direction = -1;
        } else {
            return;
        }

        m_scrollView.smoothScrollTo(0, 0);
        if (mLinearLayoutCollapsible.getVisibility() == View.VISIBLE) {
            mImageViewCollapse.callOnClick();
        }

        changeSetupState(StormProofSetupState.fromRawValue((m_setupState.m_rawValue + direction)));
    }

    private boolean isModemModeActive() {
        return m_modemModeActive;
    }

    /**
     * The active flag is set before the timer starts because each tick checks it. Clearing the
     * subscriptions first prevents duplicate handlers when this runs again, for example from
     * onResume or from the probe's answer.
     */
    private void startModemMode() {
        m_modemModeActive = true;
        // unsubscribe, in case subscription doesn't exists
        SignalSoundManager.startPlayingSound();
        unsubscribeFromModemEvents();
        subscribeToModemEvents();
        connectToModemAsynchronousTask();
    }

    /**
     * Also clears the in-flight flag, because a reply that arrives while unsubscribed is lost and
     * would otherwise block polling after the restart.
     */
    private void pauseModemMode() {
        stopConnectToModemTimer();
        unsubscribeFromModemEvents();
        SignalSoundManager.stopPlayingSound();
        m_isFetchingDataFromModem = false;
    }

    private void stopModemMode() {
        pauseModemMode();
        m_modemModeActive = false;
		m_satelliteNotFoundCounter = 0;
		resetChartView();
    }

    /**
     * The timer is set to null so connectToModemAsynchronousTask will create a new one later.
     */
    private void stopConnectToModemTimer() {
        if (Debug.REST) Log.d(TAG, "stopConnectToModemTimer()");

        if (m_timer != null) {
            m_timer.cancel();
            m_timer.purge();
            m_timer = null;
        }
    }

    /**
     * Starts polling only if no timer exists: the first tick runs at once, then one every 1000 ms.
     * Each tick is posted to a Handler tied to the calling thread's looper, the main thread here.
     * It sends a request only while modem mode is active, no request is pending and an activity is
     * attached.
     */
    public void connectToModemAsynchronousTask() {
        if (m_timer == null) {
            final Handler handler = new Handler();
            m_timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(() -> {
                        try {
                            if (isModemModeActive() && !m_isFetchingDataFromModem) {
                                m_isFetchingDataFromModem = true;

                                if (getActivity() != null) {
                                    bus.getGetPointingState().onNext(new GetPointingStateEventData());
                                }
                            }
                        } catch (Exception e) { }
                        //catch all exceptions to prevent scheduled timer from disappearing if we can't do get request
                    });
                }
            };
            m_timer.schedule(doAsynchronousTask, 0, 1 * 1000);
        }
    }

    /**
     * Shows a connection error dialog while modem mode is active
     */
    private void showConnectionError(int messageId) {
        if (isModemModeActive()) {
            if (mAlertDialog == null || !mAlertDialog.isShowing()) {
                mAlertDialog = new AlertDialog.Builder(getActivity()).setMessage(messageId).setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();
                mAlertDialog.show();
            }
        }
    }

    /**
     * Stores the step even without a context, but updates the views only when one is available.
     * The default button title depends on whether the raw value is odd or even, so
     * FASTENING_FINE_AZIMUTH (7) gets the peaking title. Each case then overrides the title, info
     * text, video number or photo.
     */
    private void changeSetupState(StormProofSetupState setupState) {
        m_setupState = setupState;
        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();

            int videoId = -1;
            int infoLabelId = -1;
            int photoId = -1;
            int nextButtonId;
            int titleId;

            if (m_setupState.m_rawValue % 2 != 0) {
                nextButtonId = R.string.peaking_next_button_title;
            } else {
                nextButtonId = R.string.fastening_next_button_title;
            }
            titleId = R.string.signal_peaking_title_label_text;
            infoLabelId = R.string.fastening_elevation_bolts_info_label_text;

            switch (m_setupState) {
                case SATELLITE_SEARCH:
                    titleId = R.string.satellite_search_title_label_text;
                    infoLabelId = R.string.satellite_search_info_label_text_no_signal_lock;
                    if (!isVideoForSatelliteSearchShownOnce) {
                        photoId = -1;
                        // Each step's number is turned into a video name by the wizard manager.
                        // Steps set either a photo or a video; FASTEN_CABLES is the only step with
                        // a photo.
                        videoId = 10;
                    } else {
                        photoId = -1;
                        videoId = -1;
                    }
                    nextButtonId = R.string.rotation_finished;
                    break;

                case PEAKING_ELEVATION_INITIAL:
                case PEAKING_ELEVATION_COARSE_AZIMUTH:
                case PEAKING_FINE_AZIMUTH:
                case PEAKING_ELEVATION:
                    titleId = R.string.signal_peaking_adjust_elevation_text;
                    infoLabelId = R.string.peaking_elevation_info_label_text;
                    photoId = -1;
                    videoId = 11;
                    break;

                case FASTENING_COARSE_AZIMUTH:
                    infoLabelId = R.string.fastening_coarse_azimuth_bolts_info_label_text;
                    photoId = -1;
                    videoId = 12;
                    break;

                case ADJUST_FINE_AZIMUTH:
                    titleId = R.string.signal_peaking_fine_title_label_text;
                    infoLabelId = R.string.fine_azimuth_message;
                    photoId = -1;
                    videoId = 13;
                    break;

                case ADJUST_FINE_AZIMUTH_2:
                    titleId = R.string.signal_peaking_fine_title_label_text2;
                    infoLabelId = R.string.fine_azimuth_message2;
                    photoId = -1;
                    videoId = 14;
                    break;

                case FASTENING_FINE_AZIMUTH:
                    titleId = R.string.signal_peaking_fine_azimuth_title_label_text;
                    photoId = -1;
                    videoId = 15;
                    break;

                case FASTENING_ELEVATION:
                    titleId = R.string.stormproof_elevation_peaking_title_label_text;
                    photoId = -1;
                    videoId = 16;
                    break;

                case FASTEN_CABLES:
                    titleId = R.string.fasten_cables_title_label_text;
                    infoLabelId = R.string.fastening_elevation_cabels_info_label_text;
                    videoId = -1;
                    photoId = R.drawable.fastening;
                    nextButtonId = R.string.fastening_next_button_title;
                    break;

                case STORMPROOF_AZIMUTH:
                    titleId = R.string.stormproof_azimuth_title_label_text;
                    infoLabelId = R.string.stormproof_azimuth_info_label_text;
                    photoId = -1;
                    videoId = 17;
                    nextButtonId = R.string.stormproof_next_button_title;
                    break;

                case STORMPROOF_ELEVATION:
                    titleId = R.string.stormproof_elevation_title_label_text;
                    infoLabelId = R.string.stormproof_elevation_test_info_label_text;
                    photoId = -1;
                    videoId = 18;
                    nextButtonId = R.string.installation_next_button_title;
                    break;

                default:
                    infoLabelId = -1;
                    break;
            }

            // A photo replaces any video. A video hides the photo view. The search video plays
            // only while the shown-once flag is false, and showing any other step's video clears
            // the flag again.
            if (photoId > -1) {
                mImageViewContent.setImageResource(photoId);
                mImageViewContent.setVisibility(View.VISIBLE);
                if (mVideoHelper != null) {
                    mVideoHelper.setVideo(null);
                }
            } else if (videoId > -1) {
                // show video
                if (m_setupState == StormProofSetupState.SATELLITE_SEARCH) {
                    if (!isVideoForSatelliteSearchShownOnce) {
                        setVideo(App.getWizardManager().getVideoName(videoId));
                        isVideoForSatelliteSearchShownOnce = true;
                    }
                } else {
                    setVideo(App.getWizardManager().getVideoName(videoId));
                    isVideoForSatelliteSearchShownOnce = false;
                }
                mImageViewContent.setVisibility(View.GONE);
            }
            // OTHER antennas never get a video, whatever the step.
            if (m_antennaSize == AntennaType.AntennaSize.OTHER) {
                if (mVideoHelper != null) {
                    mVideoHelper.setVideo(null);
                }
            }

            requireActivity().setTitle(resources.getString(titleId));
            if (infoLabelId != -1) {
                m_infoLabel.setText(resources.getString(infoLabelId));
            }
            m_nextButton.setText(resources.getString(nextButtonId));

            changePhoto(DataSource.antennaImageNameFromOduTypeDescriptionForSetupState(m_oduDescription, m_setupState));
        }
    }

    private void hidePhoto() {
        mImageViewContent.setVisibility(View.GONE);
    }

    private void changePhoto(@Nullable String photoName) {
        UtilFactory.getAndroidDrawable(photoName, requireContext());
    }

    /**
     * Keeps the chart moving one bar per failed request by repeating the last reading, or -5 if
     * there has been none. Timeouts while the state is not NO_SIGNAL are tolerated three times in
     * a row: with the counter at 0, 1 and 2 it is only incremented, and the fourth timeout
     * switches to NO_SIGNAL, mutes the sound and shows a dialog.
     */
    private void updateSignalChartAndSignalStateIfNeeded(boolean isRequestTimeout) {
        ++m_counter;

        addValueToChartDataSet(m_lastEsN0 != -6.0 ? (float) m_lastEsN0 : -5.0f);

		if (isRequestTimeout) {
			if (m_signalLevelState != SignalLevelState.NO_SIGNAL) {
				// limiting of timeout timeout requests to prevent constant occasional timeout requests
				if (m_timeoutRequestsCounter < 3) {
					++m_timeoutRequestsCounter;
				} else {
					changeSignalLevelState(SignalLevelState.NO_SIGNAL);

					SignalSoundManager.changeSignalSoundFrequency(-1);
					updateSatelliteCorrectnessTextIfNeeded(DataSource.SatelliteCorrectness.UNKNOWN);
					m_lastEsN0 = -5.0;

					mAlertDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.too_many_request_timeouts_message).setCancelable(false)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).create();
					mAlertDialog.show();
				}
			}
        }
    }

    /**
     * Non-timeout errors drop straight to NO_SIGNAL, mute the sound and reset the satellite text.
     * The stored reading becomes -5, so later fill-in bars sit at the bottom.
     */
    private void updateSignalChartAndSignalForError() {
        ++m_counter;
        addValueToChartDataSet(m_lastEsN0 != -6.0 ? (float) m_lastEsN0 : -5.0f);
        changeSignalLevelState(SignalLevelState.NO_SIGNAL);
        SignalSoundManager.changeSignalSoundFrequency( -1);
        updateSatelliteCorrectnessTextIfNeeded(DataSource.SatelliteCorrectness.UNKNOWN);
        m_lastEsN0 = -5.0;
    }

    /**
     * Derives the next signal state from one response. Frequency 100 keeps the search sound
     * playing; -1 mutes it. Without rx lock the state becomes NO_SIGNAL and the sound is muted.
     */
    private void determineSignalLevelStateFromModemResponse(boolean isRxLocked, DataSource.SatelliteCorrectness satelliteCorrectness) {
        int signalSoundFrequency = 100;
        SignalLevelState signalLevelState = m_signalLevelState;

        // These labels show the state from before this response. Any state change below overwrites
        // them through setupViewForSignalLevelState.
        mTextViewModemStatusCollapsed.setText(SignalLevelState.getDescription(signalLevelState));
        mTextViewModemStatusExpanded.setText(SignalLevelState.getDescription(signalLevelState));

        if (isRxLocked) {
            // A lock on the correct satellite always ends at SIGNAL_LOCKED and moves the search
            // step on to elevation peaking.
            if (satelliteCorrectness.isSatelliteCorrect()) {
                // Correct Signal was found
                m_satelliteNotFoundCounter = 0;

                if (signalLevelState != SignalLevelState.SIGNAL_LOCKED) {
                    changeSignalLevelState(SignalLevelState.SIGNAL_LOCKED);
                }

                if (m_setupState == StormProofSetupState.SATELLITE_SEARCH) {
                    changeSetupState(StormProofSetupState.PEAKING_ELEVATION_INITIAL);
                }
            } else {
                // Incorrect Signal was found
                ++m_satelliteNotFoundCounter;

                if (signalLevelState != SignalLevelState.SIGNAL_LOCKED) {
                    if (signalLevelState == SignalLevelState.NO_SIGNAL) {
                        changeSignalLevelState(SignalLevelState.SIGNAL_LOCKING);
                    } else if (signalLevelState != SignalLevelState.SIGNAL_LOCKING) {
                        m_satelliteNotFoundCounter = 0;

                        if (signalLevelState != SignalLevelState.SIGNAL_LOCKED) {
                            changeSignalLevelState(SignalLevelState.SIGNAL_LOCKED);
                        }

                        if (m_setupState == StormProofSetupState.SATELLITE_SEARCH) {
                            changeSetupState(StormProofSetupState.PEAKING_ELEVATION_INITIAL);
                        }
                    } else {
                        // exceeded numberOfiterations for "not found" satellite search, stop rotation sound
                        if (m_satelliteNotFoundCounter >= 7) {
                            signalSoundFrequency = -1;
                        }
                    }
                } else {
                    // stop rotation sound
                    signalSoundFrequency = -1;
                }
            }
        } else {
            changeSignalLevelState(SignalLevelState.NO_SIGNAL);

            // stop rotation sound
            signalSoundFrequency = -1;
        }

        SignalSoundManager.changeSignalSoundFrequency(signalSoundFrequency);
    }

    /**
     * Every call refreshes the views, even when the state does not change.
     */
    private void changeSignalLevelState(SignalLevelState signalLevelState) {
        m_signalLevelState = signalLevelState;
        setupViewForSignalLevelState(signalLevelState);
    }

    /**
     * Sets the button mode, status text and info text for a signal state. Without signal or while
     * locking, the button mode depends on the setup step. With a lock, a correct satellite enables
     * NEXT and re-runs changeSetupState to restore the step's title and button caption; the info
     * label is then overwritten with the locked text. NO_WIFI always offers REPEAT_INSTALLATION.
     */
    private void setupViewForSignalLevelState(SignalLevelState signalLevelState) {
        if (Debug.WIZARD_PROGRESS) Log.d(TAG, "setupViewForSignalLevelState() -> " + signalLevelState);

        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();

            int statusLabelID = -1;
            int infoLabelID = -1;

            if ((signalLevelState == SignalLevelState.NO_SIGNAL) || (signalLevelState == SignalLevelState.SIGNAL_LOCKING)) {
                setButtonSetupState(ButtonSetupState.REPEAT_INSTALLATION);

                switch (m_setupState) {
                    case SATELLITE_SEARCH:
                        setButtonSetupState(ButtonSetupState.NEXT);
                        if (m_antennaSize == AntennaType.AntennaSize.OTHER) {
                            infoLabelID = R.string.satellite_search_info_label_text_no_signal_lock_other;
                        } else {
                            infoLabelID = R.string.satellite_search_info_label_text_no_signal_lock;
                        }
                        break;
                    case PEAKING_ELEVATION_INITIAL:
                        setButtonSetupState(ButtonSetupState.BACK);
                        break;
                    case FASTENING_COARSE_AZIMUTH:
                        setButtonSetupState(ButtonSetupState.BACK);
                        break;
                    case ADJUST_FINE_AZIMUTH:
                        setButtonSetupState(ButtonSetupState.SKIP);
                        break;
                    case ADJUST_FINE_AZIMUTH_2:
                        setButtonSetupState(ButtonSetupState.REPEAT_INSTALLATION);
                        break;
                    case PEAKING_FINE_AZIMUTH:
                        if (skipToElevationSignalPeaking) {
                            setButtonSetupState(ButtonSetupState.BACK_TO_SEARCH);
                        } else {
                            setButtonSetupState(ButtonSetupState.REPEAT_INSTALLATION);
                        }
                        break;
                    case FASTENING_FINE_AZIMUTH:
                        setButtonSetupState(ButtonSetupState.NEXT);
                        break;
                    default:
                        setButtonSetupState(ButtonSetupState.REPEAT_INSTALLATION);
                        break;
                }

                if (signalLevelState == SignalLevelState.SIGNAL_LOCKING) {
                    statusLabelID = R.string.satellite_search_status_label_text_signal_found;
                    if (m_setupState == StormProofSetupState.SATELLITE_SEARCH) {
                        infoLabelID = R.string.satellite_search_info_label_text_signel_locked;
                    }
                } else {
                    statusLabelID = R.string.satellite_search_status_label_text_no_signal;
                }
            } else if (signalLevelState == SignalLevelState.SIGNAL_LOCKED) {
                statusLabelID = R.string.satellite_search_status_label_text_signal_locked;
                infoLabelID = R.string.satellite_search_status_label_text_signal_locked;
                if (m_satelliteCorrectness == DataSource.SatelliteCorrectness.CORRECT) {
                    setButtonSetupState(ButtonSetupState.NEXT);
                    changeSetupState(m_setupState);
                } else {
                    setButtonSetupState(ButtonSetupState.REPEAT_INSTALLATION);
                }
            } else if (signalLevelState == SignalLevelState.NO_WIFI) {
                statusLabelID = R.string.satellite_search_status_label_text_no_wifi;
                infoLabelID = R.string.satellite_search_info_label_text_no_wifi;
                setButtonSetupState(ButtonSetupState.REPEAT_INSTALLATION);
            }

            // The status text goes to the main status label and to both modem-status views.
            if (statusLabelID != -1) {
                m_statusLabel.setText(resources.getString(statusLabelID));
                mTextViewModemStatusCollapsed.setText(resources.getString(statusLabelID));
                mTextViewModemStatusExpanded.setText(resources.getString(statusLabelID));
            }
            if (infoLabelID != -1) {
                m_infoLabel.setText(resources.getString(infoLabelID));
            }
        }
    }

    public void setVideo(String videoName) {
        if (mVideoHelper != null) {
            mVideoHelper.setVideo(videoName);
        }
    }

    /**
     * When the full-screen player returns OK, inline playback resumes at the offset it reports, or
     * 0 if it reports none.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == VideoHelper.VIDEO_PLAYER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (mVideoHelper != null) {
                    int offset = data.getIntExtra("com.raldevex.PointAndPlay.ui.activity.VideoPlayerActivity.return_key_offset", 0);
                    mVideoHelper.startVideo(offset);
                }
            }
        }
    }

    @Override
    public void onStartFullScreenVideo(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        // The slide animation applies to opening the player activity.
        getActivity().overridePendingTransition(R.anim.move_right_in, R.anim.move_left_out);
    }

    /**
     * Called by the back button. It only changes the step; the button mode stays as it was until
     * the next signal update.
     */
    public void onBackPressed() {
        changeSetupState(StormProofSetupState.SATELLITE_SEARCH);
    }

    public StormProofSetupState getSetupState() {
        return m_setupState;
    }

    public SignalLevelState getSignalLevelState() {
        return m_signalLevelState;
    }

    public ButtonSetupState getButtonSetupState() {
        return m_buttonState;
    }

    @Override
	protected int fragmentLayoutResourceId() {
		return R.layout.fragment_storm_proof_test;
	}

    /**
     * The caption is set before the mode is stored, and getResources requires the fragment to be
     * attached.
     */
    private void setButtonSetupState(ButtonSetupState buttonState) {
        m_nextButton.setText(buttonState.toString(getResources()));
        m_buttonState = buttonState;
    }

    /**
     * The chart is configured right after the base class UI setup, before onActivityCreated
     * applies the first step.
     */
    @Override
    protected void setUI() {
        super.setUI();

        setupChart();
    }
}
