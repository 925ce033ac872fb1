/*
 * Drives the first wizard screen, which asks the modem for its data and then either advances the
 * wizard or shows an error or editable view. A ModemDataViewState value selects both the options
 * menu resource and the fragment in the single container. That value is read from the launching
 * intent and changed through setViewState, and setupViewForCurrentState is the one place that maps
 * a state to its screen. While resumed, the activity listens on the shared bus for modem-data and
 * API-error events, and it drops those subscriptions on pause. Taps arrive either from the options
 * menu or as fixed strings from the fragments, and both routes lead to the same handlers.
 */
package com.raldevex.PointAndPlay.ui.activity.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.NetworkRequestEventData;
import com.raldevex.PointAndPlay.helper.LinearPolarizationFactory;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.ui.activity.WSActivity;
import com.raldevex.PointAndPlay.ui.fragment.SettingsFragment;
import com.raldevex.PointAndPlay.ui.fragment.start.InfoFragment;
import com.raldevex.PointAndPlay.ui.fragment.start.ModemDataErrorFragment;
import com.raldevex.PointAndPlay.ui.fragment.start.ModemDataFragment;
import com.raldevex.utils.FuncUtil;
import com.raldevex.utils.SharedPrefManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.Unit;

public class ModemDataActivity extends WSActivity {

    /**
     * Screen states of this activity; NORMAL and MANUAL_MODE are marked deprecated but are still
     * handled by both switches below.
     */
    public enum ModemDataViewState {
        INITIAL, CONNECTING, @Deprecated NORMAL, ERROR_MESSAGE, EDIT, @Deprecated MANUAL_MODE;

        /**
         * Only NORMAL counts as non-editable; every other state, including INITIAL and CONNECTING,
         * returns true.
         */
        public boolean isEditableState() {
            return this != NORMAL;
        }
    }

    /**
     * Holds the bus subscriptions made in onResume; onPause clears it so that each resume starts
     * with one subscription per stream instead of stacking them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Current screen state; after onCreate it changes only through setViewState.
     */
    private ModemDataViewState m_viewState = ModemDataViewState.INITIAL;
    /**
     * Menu resource that onCreateOptionsMenu inflates; changeOptionsMenuState updates it and
     * invalidateOptionsMenu makes the framework inflate it again.
     */
    private int m_currentMenuResId;
    /**
     * Cached MANUAL_MODE preference; decides whether fetched modem data shows the NORMAL view or
     * moves straight to the next wizard step.
     */
    private boolean m_isManualModeEnabled;
    /**
     * Text the error fragment shows; never null after onCreate, since a missing extra becomes an
     * empty string and later values come from string resources.
     */
    private String m_errorMessage;

    /**
     * This and the settings reference are non-null only while that fragment fills the container;
     * replaceFragmentInContainer resets both on every swap, and changeTitleBarVisibilityIfNeeded
     * reads them.
     */
    private InfoFragment m_infoFragment;
    private SettingsFragment m_settingsFragment;
    private ModemDataFragment m_modemDataFragment;
    private ModemDataErrorFragment m_modemDataErrorFragment;

    /**
     * Creates the error fragment once and returns the same instance afterwards, so later messages
     * must go through setErrorMessage; newInstance only sees the message current at first
     * creation.
     */
    private final FuncUtil.Supplier<Fragment> modemDataErrorSupplier = new FuncUtil.Supplier<Fragment>() {
        @Override
        public Fragment get() {
            if (m_modemDataErrorFragment == null) {
                m_modemDataErrorFragment = ModemDataErrorFragment.newInstance(m_errorMessage);
            }
            return m_modemDataErrorFragment;
        }
    };

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_modem_data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTextViewTitle.setText(getString(R.string.antenna_installation_start_title));

        final Intent intent = getIntent();
        // Whoever starts this activity can preset the state; a missing extra gives null and falls
        // back to INITIAL.
        m_viewState = (ModemDataViewState) intent.getSerializableExtra("ModemDataViewState");

        if (m_viewState == null) {
            m_viewState = ModemDataViewState.INITIAL;
        }

        m_errorMessage = intent.getStringExtra("StartErrorMessage");
        if (m_errorMessage == null) {
            m_errorMessage = "";
        }

        m_isManualModeEnabled = SharedPrefManager.get(this, SharedPrefManager.BoolKey.MANUAL_MODE);

        // Only sets the starting menu resource; onResume replaces it when it applies the current
        // state.
        setupTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the screen for the current state on every resume, so states that show
        // ModemDataFragment get a new instance each time.
        setupViewForCurrentState();

        if (m_modemDataFragment != null) {
            m_modemDataFragment.setStartButtonEnabled(true);
        }

        // Both streams deliver on the main thread because their handlers touch fragments and
        // views.
        disposables.addAll(bus.getGotModemData().observeOn(AndroidSchedulers.mainThread()).subscribe(eventData -> {
            if (m_modemDataErrorFragment != null) {
                m_modemDataErrorFragment.setButtonsEnabled(true);
            }

            // Set to true on any modem-data event, even when isModemDataFetched is false and the
            // error path runs below.
            App.getDataSource().setDidGetModemData(true);
            // With manual mode on, fetched data is shown in the NORMAL view; otherwise the wizard
            // advances at once, subject to the location and polarization checks.
            if (eventData.isModemDataFetched()) {
                if (m_isManualModeEnabled) {
                    if (m_viewState != ModemDataViewState.NORMAL) {
                        setViewState(ModemDataViewState.NORMAL);
                    }
                } else {
                    goToNextWizardStepIfPossible();
                }
            } else {
                requestFailedLogic(getResources().getString(R.string.rest_invalid_response_error_message));
            }
        }), bus.getApiError().observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
            if (m_modemDataErrorFragment != null) {
                m_modemDataErrorFragment.setButtonsEnabled(true);
            }

            App.getDataSource().setDidGetModemData(false);
            requestFailedLogic(getString(R.string.rest_modem_error));
            m_modemDataErrorFragment.setRetryButtonTitle(getString(R.string.modem_data_error_try_again_button_title));
        }));

        // Posted rather than called directly, so it runs after the current main-thread message has
        // finished.
        new Handler(Looper.getMainLooper()).post(() -> {
            getSupportActionBar().show();
        });
    }

    @Override
    protected void onPause() {
        // clear disposes the subscriptions but keeps the container usable, so the next onResume
        // can add to it again.
        disposables.clear();
        super.onPause();
    }

    private void setupTitleBar() {
        m_currentMenuResId = R.menu.menu_start_normal;
    }

    /**
     * Hides the action bar while the info or settings screen is shown, otherwise shows it if not visible already
     */
    private void changeTitleBarVisibilityIfNeeded() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        // Info and settings are full-screen pages, so the action bar is hidden for them and shown
        // for every other fragment.
        boolean isOtherScreenShown = m_infoFragment != null || m_settingsFragment != null;
        if (isOtherScreenShown) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            }
            return;
        }

        if (!actionBar.isShowing()) {
            actionBar.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(m_currentMenuResId, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle gets the first chance at each item; the four start actions below
        // return true once handled, and unknown ids return false.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_start_info:
                infoButtonTapped();
                return true;

            case R.id.action_start_settings:
                settingsButtonTapped();
                return true;

            case R.id.action_start_refresh:
                refreshButtonTapped();
                return true;

            case R.id.action_start_edit:
                editButtonTapped();
                return true;
        }

        return false;
    }

    /**
     * INITIAL and ERROR_MESSAGE share the error menu, and EDIT and MANUAL_MODE share the manual
     * menu. CONNECTING returns early, keeping the previous menu and skipping the invalidation.
     */
    private void changeOptionsMenuState(ModemDataViewState viewState) {
        switch (viewState) {
            case INITIAL:
                m_currentMenuResId = R.menu.menu_start_error;
                break;

            case CONNECTING:
                return;

            case NORMAL:
                m_currentMenuResId = R.menu.menu_start_normal;
                break;

            case ERROR_MESSAGE:
                m_currentMenuResId = R.menu.menu_start_error;
                break;

            case EDIT:
                m_currentMenuResId = R.menu.menu_start_manual;
                break;

            case MANUAL_MODE:
                m_currentMenuResId = R.menu.menu_start_manual;
                break;

        }

        invalidateOptionsMenu();
    }

    public ModemDataViewState getViewState() {
        return m_viewState;
    }

    /**
     * Every state change goes through here, so the menu and fragment are rebuilt together with
     * m_viewState.
     */
    private void setViewState(final ModemDataViewState viewState) {
        m_viewState = viewState;
        setupViewForCurrentState();
    }

    /**
     * The menu is chosen before the fragment; CONNECTING changes neither, because its setup method
     * is empty.
     */
    private void setupViewForCurrentState() {

        changeOptionsMenuState(m_viewState);

        switch (m_viewState) {
            case INITIAL:
                setupScreenForInitialState();
                break;

            case CONNECTING:
                setupScreenForConnectingState();
                break;

            case NORMAL:
                setupScreenForNormalState();
                break;

            case ERROR_MESSAGE:
                setupScreenForErrorState();
                break;

            case EDIT:
                setupScreenForEditState();
                break;

            case MANUAL_MODE:
                setupScreenForManualState();
                break;

        }
    }

    private void setupScreenForInitialState() {
        // INITIAL reuses the error fragment, showing a prompt instead of an error.
        m_errorMessage = getResources().getString(R.string.modem_connection_view_initial_message);
        // Must run before the fragment calls below, since the supplier creates
        // m_modemDataErrorFragment on first use.
        showErrorFragment();

        // Re-read here so that a changed preference is picked up whenever this screen is set up.
        m_isManualModeEnabled = SharedPrefManager.get(this, SharedPrefManager.BoolKey.MANUAL_MODE);
        m_modemDataErrorFragment.changeManualButtonVisibilityIfNeeded(m_isManualModeEnabled);

        boolean isDemoMode = SharedPrefManager.get(this, SharedPrefManager.BoolKey.DEMO_MODE);
        // Demo mode only picks a different caption for the retry button.
        String title = getResources().getString(isDemoMode ? R.string.modem_connection_view_connect_to_modem_demo_button_title : R.string.modem_connection_view_connect_to_modem_button_title);
        m_modemDataErrorFragment.setRetryButtonTitle(title);
    }

    private void setupScreenForConnectingState() {

    }

    @Deprecated
    private void setupScreenForNormalState() {
        // The result is discarded, so the fragment is shown whether or not all data was fetched.
        checkIfModemDataIsFetched();
        showModemDataFragment();
        // NORMAL uses the same fragment as EDIT and MANUAL_MODE but with the list locked.
        m_modemDataFragment.switchListViewEditability(false);
    }

    @Deprecated
    private void setupScreenForManualState() {
        checkIfModemDataIsFetched();
        showModemDataFragment();
        m_modemDataFragment.switchListViewEditability(true);
    }

    private void setupScreenForEditState() {
        showModemDataFragment();
        m_modemDataFragment.switchListViewEditability(true);
    }

    private void setupScreenForErrorState() {
        changeOptionsMenuState(ModemDataViewState.ERROR_MESSAGE);
        showErrorFragment();
    }

    @Deprecated
    private boolean checkIfModemDataIsFetched() {
        return App.getDataSource().isAllModemDataFetched();
    }

    protected void infoButtonTapped() {
        // Putting InfoFragment in the container also records it in m_infoFragment, which hides the
        // action bar.
        Fragment infoFragment = InfoFragment.newInstance();
        replaceFragmentInContainer(infoFragment);
    }

    /**
     * Disables the error fragment's buttons and blanks its message; the modem-data and API-error
     * handlers in onResume turn the buttons back on.
     */
    protected void refreshButtonTapped() {
        if (m_modemDataErrorFragment != null) {
            m_modemDataErrorFragment.setButtonsEnabled(false);
        }
        if (m_modemDataErrorFragment != null) {
            m_modemDataErrorFragment.setErrorMessage("");
        }
        // The answer arrives asynchronously through the getGotModemData or getApiError
        // subscriptions made in onResume.
        bus.getGetModemData().onNext(new NetworkRequestEventData(true));
    }

    @Deprecated
    protected void editButtonTapped() {
        setViewState(ModemDataViewState.EDIT);
    }

    @Deprecated
    protected void settingsButtonTapped() {
        Fragment settingsFragment = SettingsFragment.newInstance();
        replaceFragmentInContainer(settingsFragment);
    }

    @Deprecated
    protected void manualButtonTapped() {
        // setViewState below shows a fragment too, so m_modemDataFragment ends up holding the
        // instance that setupScreenForManualState creates.
        showModemDataFragment();
        setViewState(ModemDataViewState.MANUAL_MODE);
    }

    @Deprecated
    private void showModemDataFragment() {
        m_modemDataFragment = ModemDataFragment.newInstance();
        replaceFragmentInContainer(m_modemDataFragment);
    }

    private void showErrorFragment() {
        // Goes through the supplier so the same error fragment instance is reused across state
        // changes.
        replaceFragmentInContainer(modemDataErrorSupplier);
        // Pushes the current message even to an existing fragment, whose creation-time message may
        // be out of date.
        m_modemDataErrorFragment.setErrorMessage(m_errorMessage);
    }

    @Override
    public void onFragmentInteraction(String uri) {
        if (uri.equals("StartRetryButtonTapped")) {
            refreshButtonTapped();
        } else if (uri.equals("StartManualButtonTapped")) {
            manualButtonTapped();
        } else if (uri.equals("StartWizardButtonTapped")) {
            goToNextWizardStepIfPossible();
        } else if (uri.equals("BackWizardButtonTapped")) {
            setupScreenForInitialState();
        }
    }

    private void replaceFragmentInContainer(FuncUtil.Supplier<Fragment> fragmentSupplier) {
        replaceFragmentInContainer(fragmentSupplier.get());
    }

    /**
     * Every swap records whether info or settings is now showing, updates the action bar and keeps
     * the window out of full-screen mode.
     */
    private void replaceFragmentInContainer(Fragment fragment) {
        replaceFragmentInContainer(R.id.start_fragment_container, fragment);
        // Both references are reset on each swap, so moving to any other fragment shows the action
        // bar again.
        m_infoFragment = fragment instanceof InfoFragment ? (InfoFragment) fragment : null;
        m_settingsFragment = fragment instanceof SettingsFragment ? (SettingsFragment) fragment : null;
        changeTitleBarVisibilityIfNeeded();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * The message is stored first so that the error fragment shows it when the state change builds
     * the screen. When the state is already ERROR_MESSAGE, the fragment is only updated in place
     * and not replaced again.
     */
    private void requestFailedLogic(String errorDescription) {
        m_errorMessage = errorDescription;
        if (m_viewState != ModemDataViewState.ERROR_MESSAGE) {

            setViewState(ModemDataViewState.ERROR_MESSAGE);

        } else {

            m_modemDataErrorFragment.setErrorMessage(errorDescription);

        }
    }



    /**
     * Without a known device location, a dialog is shown and the wizard stays here. With a
     * location, the polarization check must also pass before the bus is asked for the next state.
     */
    private void goToNextWizardStepIfPossible() {

        if (!App.getDataSource().deviceLocationIsKnown()) {
            App.getWizardManager().showStartGpsPositionMissingDialog(this);
        } else {
            if (checkLinearPolarizationParamsCompatibility()) {
                bus.getRequestNextState().onNext(Unit.INSTANCE);
            }
        }

    }

    /**
     * Returns false only for linear polarization with incompatible parameters, after showing a
     * pop-up; non-linear polarization always passes.
     */
    private boolean checkLinearPolarizationParamsCompatibility() {
        DataSource dataSource = App.getDataSource();
        boolean isLinearPolarization = LinearPolarizationFactory.isPolarizationLinear(dataSource);
        if (isLinearPolarization) {
            boolean areCompatibleParamsProvided = LinearPolarizationFactory.areProvidedPolarizationParamsCompatible(dataSource);
            if (!areCompatibleParamsProvided) {
                App.getWizardManager().showIncompatibleLinearPolarizationParamsPopUp(this);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackRequestRegistered() {
        // From any state other than INITIAL, back first returns to the initial screen; only from
        // INITIAL does it leave this wizard step.
        if (m_viewState != ModemDataViewState.INITIAL) {
            setViewState(ModemDataViewState.INITIAL);
        } else {
            bus.getRequestPreviousState().onNext(Unit.INSTANCE);
        }
    }

}
