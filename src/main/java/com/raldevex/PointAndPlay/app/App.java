/*
 * Builds the app's shared state in onCreate and hands it out through static getters, so those
 * getters return null until onCreate has run. That state covers Realm, the language, a DataSource
 * with one satellite target, the sensor entity, the wizard manager, the timers, location updates,
 * and a modem service chosen by the DEMO_MODE preference. Lifecycle callbacks track the resumed
 * BaseActivity so that bus handlers can show or dismiss the progress, pause and wrong-access-point
 * dialogs on it. subscribeToEvents chains AppEventBus requests so that each "got" event posts the
 * next fetch until GotModemData closes the sequence. A static pause flag starts or stops a
 * foreground PauseService and sets how long the background inactivity timer runs.
 */
package com.raldevex.PointAndPlay.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.data.access.InstallationDiagDao;
import com.raldevex.PointAndPlay.data.model.Installation;
import com.raldevex.PointAndPlay.data.util.RealmConfigProvider;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.GetActiveBeamEventData;
import com.raldevex.PointAndPlay.event.GetActiveOduTypeEventData;
import com.raldevex.PointAndPlay.event.GetBeamDataEventData;
import com.raldevex.PointAndPlay.event.GetOduTypeDataEventData;
import com.raldevex.PointAndPlay.event.GetPointingStateEventData;
import com.raldevex.PointAndPlay.event.GotModemDataEventData;
import com.raldevex.PointAndPlay.event.ModemInstallationEventData;
import com.raldevex.PointAndPlay.event.NetworkRequestEventData;
import com.raldevex.PointAndPlay.event.SetActiveCarrierBeamEventData;
import com.raldevex.PointAndPlay.event.SetActiveOduTypeEventData;
import com.raldevex.PointAndPlay.location.LocationUpdatesManager;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.rest.CertificationManager;
import com.raldevex.PointAndPlay.rest.service.CertificationService;
import com.raldevex.PointAndPlay.rest.service.ModemService;
import com.raldevex.PointAndPlay.rest.service.ModemServiceBase;
import com.raldevex.PointAndPlay.rest.service.ModemServiceMock;
import com.raldevex.PointAndPlay.satellites.TargetSupplier;
import com.raldevex.PointAndPlay.service.PauseService;
import com.raldevex.PointAndPlay.timers.TimerManager;
import com.raldevex.PointAndPlay.ui.ActivityLifecycleLogger;
import com.raldevex.PointAndPlay.ui.WizardManager;
import com.raldevex.PointAndPlay.ui.activity.BaseActivity;
import com.raldevex.PointAndPlay.ui.activity.InitialActivity;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.dialog.DialogManager;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.sensor.ATARSensorEventEntity;
import com.raldevex.utils.ActivityLifecycleCallbacksAdapter;
import com.raldevex.utils.AppVisibilityChangeCallbacks;
import com.raldevex.utils.ConnectionDetector;
import com.raldevex.utils.Debug;
import com.raldevex.utils.LanguageUtil;
import com.raldevex.utils.ResourceUtil;
import com.raldevex.utils.SharedPrefManager;
import com.raldevex.utils.URLParamEncoder;
import com.raldevex.utils.UtilFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class App extends Application
{
    @NonNull
    public static DataSource getDataSource() { return m_dataSource; }

	@NonNull
	public static ATARSensorEventEntity getSensorEventEntity() { return sensorEventEntity; }

	/**
	 * The BaseActivity most recently resumed, cleared again when it pauses, so it is null while no
	 * activity is in the foreground; every handler that uses it checks for null first.
	 */
	@Nullable
	private BaseActivity currentActivity;


    private class MyActivityLifecycleCallbacks extends ActivityLifecycleCallbacksAdapter
    {
        @Override
        public void onActivityResumed(Activity activity)
        {
            // Every resumed activity must extend BaseActivity, otherwise this cast throws
            // ClassCastException.
            BaseActivity baseActivity = (BaseActivity) activity;

            // Location updates run only up to the MARK_SATELLITE_AUGMENTED_REALITY_PORTRAIT step,
            // compared by raw value; at any later wizard step they are stopped on each resume.
            if(getWizardManager().getWizardState().getRawValue() <= WizardManager.WizardProgressState.MARK_SATELLITE_AUGMENTED_REALITY_PORTRAIT.getRawValue())
                locationUpdatesManager.startLocationUpdatesWithPermissionCheck(activity);
            else
                locationUpdatesManager.stopLocationUpdates();

            // Recorded first: updateWrongAPDialog shows its dialog on the current activity.
            currentActivity = baseActivity;
            updateWrongAPDialog(ConnectionDetector.getCurrentAccessPointBSSID(activity));

            // Reaching InitialActivity always clears pause mode, which stops PauseService before
            // the pause check below.
            if (baseActivity instanceof InitialActivity)
                setPauseMode(false);

            // While paused, every resumed activity shows a non-cancelable dialog whose only way
            // out is the resume button.
            if (pauseMode)
            {
                @NonNull DialogManager dialogManager = baseActivity.getDialogManager();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.installation_paused)
                        .setMessage(R.string.installation_paused_message)
                        .setCancelable(false)
                        .setNeutralButton(R.string.resume_installation, (dialogInterface, i) ->
                        {
                            // The dialog is dismissed through the DialogManager before pause mode
                            // is cleared and the service stopped.
                            dialogManager.dismissAlertDialog();
                            setPauseMode(false);
                        });

                dialogManager.showAlertDialog(builder);
            }
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            // Set null to be sure that no currentActivity field contain old reference to already destroyed activity
            // and we don't get memory leak
            if (currentActivity == activity)
                currentActivity = null;
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            // A WSActivity other than InitialActivity that starts while the wizard is still in its
            // initial state is replaced by InitialActivity, with the back stack cleared.
            if (activity instanceof WSActivity && getWizardManager().isWizardInInitialState() && !(activity instanceof InitialActivity))
            {
                final Intent intent = new Intent(activity, InitialActivity.class);
                ((WSActivity) activity).startActivityFromIntentAndClearStack(intent, false);
            }
        }
    }

	/* Fields */

    public static int SCREEN_WIDTH = 480;

    /**
     * The 480x320 defaults apply only until calculateMainScreenDimensions overwrites both values
     * in onCreate.
     */
    public static int SCREEN_HEIGHT = 320;

    private final AppEventBus bus = AppEventBus.INSTANCE;

    private final AtarEventBus atarBus = AtarEventBus.INSTANCE;

    // Disposables which are set to subscriptions for needed actions when it get event.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The static fields below are filled in onCreate; reset methods replace the wizard manager and
     * modem service later.
     */
    private static DataSource m_dataSource;

    private static WizardManager m_wizardManager;

    private static ModemServiceBase m_modemService;

	private static LocationUpdatesManager locationUpdatesManager;

	private static ATARSensorEventEntity sensorEventEntity;

    private TimerManager timerManager;

    /**
     * Static so that static setPauseMode and the dialog callbacks can change it; it starts out
     * false.
     */
    private static boolean pauseMode;

    /* Methods */

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Must come first, because createModemService, getContext and the pause-service helpers
		// read this static context.
		applicationContext = getApplicationContext();

		// Realm must be initialised before any Realm.getInstance call, such as the one in
		// createNewInstallation.
		Realm.init(applicationContext);

		LanguageUtil.applyApplicationLanguage(applicationContext);

		// The data source has to exist before createAndAddSatellites adds its target to it.
		m_dataSource = new DataSource(getResources());

		createAndAddSatellites();

		sensorEventEntity = new ATARSensorEventEntity(applicationContext);

		calculateMainScreenDimensions();
		// Runs after applicationContext is set because createModemService reads DEMO_MODE through
		// it.
		m_modemService = createModemService();

		CertificationService.init();

		m_wizardManager = WizardManager.newInstance();

		timerManager = new TimerManager();

        // The anonymous subclass forwards each location fix to the AtarEventBus device-location
        // subject.
        locationUpdatesManager = new LocationUpdatesManager(this)
		{
			@Override
			protected void onLocationReceived(@NonNull Location location)
			{
				atarBus.getDeviceLocationChange().onNext(location);
			}
		};

		bus.getConnectWithModem().onNext(Unit.INSTANCE);

		/* Wireless Network State Observer */
		/* Responsible for keeping wizard ui updated with current wireless network state */

		IntentFilter intentFilter = new IntentFilter();
		// The receiver is notified on supplicant connection changes and network state changes.
		intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(new ConnectionDetector(), intentFilter);

		/* Cycle */

		registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

		// The lifecycle logger is registered only when the Debug flag is on;
		// MyActivityLifecycleCallbacks is always registered.
		if (Debug.ACTIVITY_LIFECYCLE)
			registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());

		new AppVisibilityChangeCallbacks()
		{
			@Override
			protected void onApplicationCameToForeground()
			{
				if (Debug.ACTIVITY_LIFECYCLE)
					Log.d("appVisibilityChanged", "App came to foreground");

				// Coming back to the foreground cancels any running inactivity timer.
				timerManager.stopBackgroundInactivityTimer();
			}

			@Override
			protected void onApplicationWentToBackground()
			{
				if (Debug.ACTIVITY_LIFECYCLE)
					Log.d("appVisibilityChanged", "App went to background");

				// The background timeout is 60 seconds normally and 10 minutes while paused, so a
				// paused installation survives a longer absence.
				if (!pauseMode)
					timerManager.startBackgroundInactivityTimer(60, TimeUnit.SECONDS);
				else
					timerManager.startBackgroundInactivityTimer(10, TimeUnit.MINUTES);

				// Location stops in the background; onActivityResumed restarts it if the wizard
				// step still allows it.
				locationUpdatesManager.stopLocationUpdates();

			}
		}.attachTo(this);

		// Subscribed last because the handlers use m_dataSource, the managers and the modem
		// service created above.
		subscribeToEvents();
	}

	public static boolean isLocationServiceAvailable()
	{
        return locationUpdatesManager.isLocationServiceAvailable();
    }

    /**
     * Starts or stops PauseService before the flag changes; the background timer reads the flag
     * only when the app leaves the foreground.
     */
    public static void setPauseMode(boolean isPauseMode)
    {
		if (isPauseMode)
			startPauseService();
		else
			stopPauseService();

		pauseMode = isPauseMode;
    }

	private static void stopPauseService()
	{
		Context context = getContext();
		context.stopService(new Intent(context, PauseService.class));
	}

	/**
	 * ContextCompat.startForegroundService uses startForegroundService on API 26 and later and
	 * startService before that; on newer APIs the service must then call startForeground promptly.
	 */
	private static void startPauseService()
	{
        Context context = getContext();

        Intent serviceIntent = new Intent(context, PauseService.class);

        ContextCompat.startForegroundService(context, serviceIntent);
    }

	private void createAndAddSatellites()
	{
		// Exactly one target is added at startup.
		m_dataSource.addTarget(TargetSupplier.INSTANCE.newtecSatelliteInfo());
	}

	public static ModemServiceBase getModemService()
	{
		return m_modemService;
	}

	/**
	 * Reads the pixel size once at startup in the current orientation; onConfigurationChanged does
	 * not recompute it.
	 */
	private void calculateMainScreenDimensions()
	{
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();

		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
	}

	public static WizardManager getWizardManager()
	{
		return m_wizardManager;
	}

    public static Context getContext()
    {
        return applicationContext;
    }

    public static String getModemGateway()
	{
		Context c = App.getContext();
		WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(WIFI_SERVICE);
		DhcpInfo dhcp = wm.getDhcpInfo();

		String result;
		// Demo mode uses the ANTENNA_HOST setting ("host" or "host:port", default 192.168.1.1).
		// Otherwise the DHCP gateway integer of the current Wi-Fi connection is converted to dotted form.
		if(SharedPrefManager.get(applicationContext, SharedPrefManager.BoolKey.DEMO_MODE))
			result = SharedPrefManager.get(applicationContext, SharedPrefManager.StringKey.ANTENNA_HOST, "192.168.1.1");
		else
			result = UtilFactory.intAddressToIpv4(dhcp.gateway);

        return result;
    }

    /**
     * The old instance goes to ResourceUtil.closeSilently; code that still holds it keeps the old
     * object rather than the new one.
     */
    public static void resetWizardManager()
    {
        ResourceUtil.closeSilently(m_wizardManager);
        m_wizardManager = WizardManager.newInstance();
    }

	/**
	 * DEMO_MODE is read again here, so a changed demo setting takes effect on the next reset.
	 */
	public static void resetModemService()
	{
		ResourceUtil.closeSilently(m_modemService);
		m_modemService = createModemService();
	}

    private static ModemServiceBase createModemService()
	{
		return SharedPrefManager.get(applicationContext, SharedPrefManager.BoolKey.DEMO_MODE)
				? new ModemServiceMock()
				: new ModemService();
	}

    private void subscribeToEvents()
    {
		// Order of the request chain: GetModemData asks for the pointing state; an initial
		// pointing state leads to ODU types, then the active ODU type, ODU type data, existing
		// beams, the active beam and beam data, and finally GotModemData. Only handlers that touch
		// UI observe on the main thread; the rest run on whichever thread emits.
		disposables.addAll(
				bus.getCreateNewInstallation().observeOn(AndroidSchedulers.mainThread()).subscribe(this::createNewInstallation),

				bus.getAccessPointChangeDetected().observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateWrongAPDialog),

				bus.getGetModemData().observeOn(AndroidSchedulers.mainThread()).subscribe(data ->
				{
					// A progress dialog appears only if the event asks for one and an activity is
					// resumed; the chain then starts with an initial pointing-state request.
					if (data.getShowProgressDialog() && currentActivity != null)
						currentActivity.showProgressDialog(getResources().getString(R.string.progress_dialog_get_network_data));

					bus.getGetPointingState().onNext(new GetPointingStateEventData(true));
				}),

				bus.getStartTerminalPointingInstallation().observeOn(AndroidSchedulers.mainThread()).subscribe(data ->
				{
					if (data.getShowProgressDialog() && currentActivity != null)
						currentActivity.showProgressDialog(getResources().getString(R.string.progress_dialog_get_network_data));

					// Unlike GetModemData, this path starts a full installation restart rather
					// than the data chain.
					bus.getRestartInstallation().onNext(new ModemInstallationEventData(true));
				}),

				bus.getGotPointingState().subscribe(data ->
				{
					// A non-initial pointing state ends the chain here.
					if (data.isInitial())
						bus.getGetOduTypes().onNext(Unit.INSTANCE);
				}),

				bus.getGotOduTypes().subscribe(unit -> bus.getGetActiveOduType().onNext(new GetActiveOduTypeEventData(getDataSource().isActiveOduTypeIdFetched()))),

				bus.getGotActiveOduType().subscribe(unit -> bus.getGetOduTypeData().onNext(new GetOduTypeDataEventData(m_dataSource.getActiveOduTypeId(), false))),

				bus.getDidSetActiveOduType().subscribe(data -> bus.getGetModemData().onNext(new NetworkRequestEventData(false))),

				bus.getGotOduTypeData().subscribe(unit -> bus.getGetExistingBeams().onNext(Unit.INSTANCE)),

				bus.getGotExistingBeams().subscribe(unit -> bus.getGetActiveBeam().onNext(new GetActiveBeamEventData(getDataSource().isActiveBeamIdFetched()))),

				bus.getGotActiveBeam().subscribe(unit ->
				{
					// A beam id of -1 means no active beam; beam data is skipped and modem data is
					// reported as fetched (true).
					if (m_dataSource.getBeamId() != -1)
					{
						bus.getGetBeamData().onNext(new GetBeamDataEventData(m_dataSource.getBeamId(), getDataSource().isBeamDataFetched()));
					}
					else
					{
						bus.getGotModemData().onNext(new GotModemDataEventData(true));
					}
				}),

				bus.getGotBeamData().subscribe(unit -> bus.getGotModemData().onNext(new GotModemDataEventData(getDataSource().isAllModemDataFetched()))),

				bus.getDidSetActiveCarrierBeam().subscribe(data ->
				{
					// A carrier beam set outside the start-terminal flow refreshes modem data
					// without a progress dialog.
					if (!data.isPartOfStartTerminalPointingInstallation())
						bus.getGetModemData().onNext(new NetworkRequestEventData(false));
				}),

                bus.getGotModemData().observeOn(AndroidSchedulers.mainThread()).subscribe(data ->
                {
                    // GotModemData ends the chain, so the progress dialog shown at its start is
                    // dismissed here.
                    if (currentActivity != null)
                        currentActivity.dismissProgressDialog();
                }),

				bus.getDidRestartInstallation().subscribe(data ->
				{
					// previousEvent is a set request that needed a restart first; after the
					// restart it is replayed once.
					NetworkRequestEventData previousEvent = data.getPreviousEvent();

					if (previousEvent != null)
					{
						if (previousEvent instanceof SetActiveOduTypeEventData)
						{
							SetActiveOduTypeEventData setActiveOduTypeEventData = (SetActiveOduTypeEventData) previousEvent;
							if (setActiveOduTypeEventData.isRestartInstallationNeeded())
							{
								// The flag is cleared before the replay so that the replayed
								// request does not trigger another restart.
								setActiveOduTypeEventData.setRestartInstallationNeeded(false);
								bus.getSetActiveOduType().onNext(setActiveOduTypeEventData);
								// Returning skips the modem-data refresh; the replayed set
								// request's "did set" handler posts its own refresh.
								return;
							}
						}
                        else if (previousEvent instanceof SetActiveCarrierBeamEventData)
                        {
                            SetActiveCarrierBeamEventData setActiveCarrierBeamEventData = (SetActiveCarrierBeamEventData) previousEvent;
							if (setActiveCarrierBeamEventData.isRestartInstallationNeeded())
							{
								setActiveCarrierBeamEventData.setRestartInstallationNeeded(false);
                                bus.getSetActiveCarrierBeam().onNext(setActiveCarrierBeamEventData);
                                return;
                            }
                        }
                    }

                    // With nothing to replay, modem data is refreshed unless the restart belongs
                    // to the start-terminal flow.
                    if (!data.isPartOfStartTerminalPointingInstallation())
                        bus.getGetModemData().onNext(data);
                }),

				bus.getDidStartPointing().observeOn(AndroidSchedulers.mainThread()).subscribe(unit ->
				{
					if (currentActivity != null)
						currentActivity.dismissProgressDialog();
				}),

				bus.getApiError().observeOn(AndroidSchedulers.mainThread()).subscribe(data ->
				{
					// API errors are logged and end any progress dialog, but the chain does not
					// continue.
					Log.e(getResources().getString(R.string.app_name), data.getPrettyErrorCodeAndMessage());

					if (currentActivity != null)
						currentActivity.dismissProgressDialog();
				}),

				bus.getResetWizard().subscribe(unit ->
				{
					/* clear all installation data */

					getDataSource().resetInstallationData();

					// Full reset order: installation data, wizard manager, modem service, pause
					// mode and cached configuration, then a return to InitialActivity if one is
					// resumed.
					resetWizardManager();

					resetModemService();

					setPauseMode(false);

					SharedPrefManager.deleteCachedConfigurationData(applicationContext);

					if (currentActivity != null)
					{
						@NonNull Intent intent = new Intent(this, InitialActivity.class);
						currentActivity.startActivityFromIntentAndClearStack(intent, false);
					}
				}),

				bus.getRepeatInstallation().subscribe(unit ->
				{
					// A repeat installation clears data and the modem service but keeps the wizard
					// manager and pause state.
					getDataSource().resetInstallationData();

					// When user chose repeating installation reset internal cache from modem service
					resetModemService();
				})
		);
    }

    private void updateWrongAPDialog(String currentAccessPointBSSID)
    {
        // access point was changed while BaseActivity | currentActivity was not started
        if (currentActivity == null)
            return;

        // show wrong access point alert dialog only if selected before modem wireless network BSSID is known
        // initialAccessPointMACAddress may change at any moment because we don't care when device was connected
        // to access point, but when any changes were made that potentially may affect modem wireless network BSSID
        final String initialAccessPointMACAddress = getDataSource().getInitialAccessPointMACAddress();
        // Shows the dialog only when all of these hold: the initial BSSID is known, it differs
        // from the current one, the wizard is before DATA_SCREEN, and certification is still
        // UNKNOWN. For example, initial "aa" and current "bb" at an earlier step with no
        // certification result shows the dialog; any other case dismisses it.
        if (initialAccessPointMACAddress.isEmpty() || initialAccessPointMACAddress.equals(currentAccessPointBSSID) ||
                getWizardManager().getWizardState().getRawValue() >= WizardManager.WizardProgressState.DATA_SCREEN.getRawValue() ||
                getWizardManager().getCertificationResult() != CertificationManager.CertificationResult.UNKNOWN)
        {
            currentActivity.dismissWrongAPDialog();
        }
        else
        {
            currentActivity.showWrongAPAlertDialog();
        }
    }

	private void createNewInstallation(long installationStartTime)
	{
        m_dataSource.setInstallationStartTime(installationStartTime);

        // Retries up to 5 times (6 attempts in all); if all attempts fail it logs and stores the
        // installation with an empty MAC address.
        m_modemService.getMacAddress()
                .retry(5)
                .doOnError(throwable -> Log.e("getMacAddress", throwable.getMessage(), throwable))
                .onErrorReturnItem("")
                .subscribe(macAddress -> {
                    // try-with-resources closes this Realm instance after the insert.
                    try (final Realm realm = Realm.getInstance(RealmConfigProvider.getPointAndPlayRealmConfig())) {
                        InstallationDiagDao.addInstallation(realm, new Installation(installationStartTime, macAddress));
                    }
                });
	}

	public static void sendUrlToMasterApp(final Context context, boolean status, final String success_message)
    {
        final String returnAppURL = SharedPrefManager.get(context, SharedPrefManager.StringKey.MASTER_APP_RETURN_URL);

        if(!returnAppURL.isEmpty())
        {
            String statusStr = status ? "OK" : "FAILED";
            if(success_message != null && !success_message.isEmpty())
                statusStr += ":" + success_message;
            statusStr = URLParamEncoder.encode(statusStr);
            String url;
            // A bare scheme gets "://" appended; a URL that already contains "://" is used
            // unchanged.
            if(returnAppURL.contains("://"))
                url = returnAppURL;
            else
                url = returnAppURL + "://";
            url += "?" + InterAppUrl.GetParameter.STATUS.toString() + "=" + statusStr;

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Log.e("MainActivity", "Point&Play application is not installed!", anfe);
            }

            // Stored configuration is deleted even when no app handled the intent.
            UtilFactory.deleteStoredConfigurationData(context);
        }
    }

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (Debug.LANGUAGE)
			Log.d("App", "Got configuration change, forcing locale");

		// The configured language is applied again because a configuration change can reset the
		// locale.
		LanguageUtil.applyApplicationLanguage(applicationContext);
	}

    /* Members */

    private static Context applicationContext;
}
