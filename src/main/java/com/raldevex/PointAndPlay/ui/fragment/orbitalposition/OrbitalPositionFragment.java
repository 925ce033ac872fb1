/*
 * Lets the user enter a satellite's orbital longitude in degrees and pick east or west on a
 * two-sided switch. It then moves on by posting URI strings on the navigation bus. onCreateView
 * looks up the views. onActivityCreated then loads the starting values (master-app values, else
 * values cached by this screen, else defaults), fills the widgets and attaches the listeners last.
 * Each committed degree value or switch change is published on the app event bus and cached in
 * shared preferences. While resumed, the fragment also subscribes to a chain of bus events that
 * resumes a pointing session and navigates with the Esn0 URI.
 */
package com.raldevex.PointAndPlay.ui.fragment.orbitalposition;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.GetPointingStateEventData;
import com.raldevex.PointAndPlay.event.NetworkRequestEventData;
import com.raldevex.PointAndPlay.event.SetActiveCarrierBeamEventData;
import com.raldevex.PointAndPlay.event.SetActiveOduTypeEventData;
import com.raldevex.PointAndPlay.event.StartPointingEventData;
import com.raldevex.PointAndPlay.filters.InputFilterMinMax;
import com.raldevex.PointAndPlay.ui.view.SFEditText;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.model.orbit.HemisphereType;
import com.raldevex.atarspacekit.util.ATARUtil;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARSwitch;
import com.raldevex.atarspacekit.view.ATARSwitch.SwitchState;
import com.raldevex.atarspacekit.view.ATARTextView;
import com.raldevex.utils.ConnectionDetector;
import com.raldevex.utils.Debug;
import com.raldevex.utils.SharedPrefManager;
import com.raldevex.utils.UtilFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.regex.Pattern;

/**
 * Implements SwitchStateListener so that the direction switch reports each change to
 * switchStateChanged once setListeners has attached it.
 */
public class OrbitalPositionFragment extends InteractiveFragment implements ATARSwitch.SwitchStateListener
{
    /**
     * Error dialog built by fetchStoredValues; the reference is kept so onDestroyView can dismiss
     * it.
     */
    private AlertDialog mAlertDialog;

    // UI Elements
    private ScrollView m_scrollView;
    private ATARTextView m_messageLabel;
    private ATARTextView m_degreesTitleLabel;
    private ATARTextView m_directionTitleLabel;
    private SFEditText m_degreesEditText;
    private ATARSwitch m_directionSwitch;
    private ATARButton m_confirmButton;
    private ATARButton m_skipButton;
    private ATARButton m_skipToEsn0Button;

    // Data
    private float m_orbitalPositionDegrees = 0.0f;
    /**
     * These initial values are always replaced by fetchStoredValues: every branch there assigns
     * both fields before setUI reads them.
     */
    private HemisphereType m_orbitalPositionHemisphere = HemisphereType.EAST;

    /**
     * Message handed to the master app when the error dialog is confirmed or cancelled. It stays
     * null when the stored values pass the checks.
     */
    private String masterAppMessage = null;

    private final AppEventBus bus = AppEventBus.INSTANCE;
    /**
     * Holds the onResume subscriptions so that onPause, or the last step of the chain, can drop
     * them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    // Initialization
    public static OrbitalPositionFragment newInstance()
    {
        // The arguments are an empty bundle; nothing in this class reads them back.
        OrbitalPositionFragment fragment = new OrbitalPositionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The superclass supplies the root view, and every findViewById below searches within it,
        // so these ids must exist in that layout.
        m_mainLayout = (RelativeLayout)super.onCreateView(inflater, container, savedInstanceState);

        // Initialize UI elements
        m_mainLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.start_view_bg_color));

        m_scrollView = m_mainLayout.findViewById(R.id.orbital_position_scrollview);
        m_messageLabel = m_mainLayout.findViewById(R.id.orbital_position_message_textview);
        m_degreesTitleLabel = m_mainLayout.findViewById(R.id.orbital_position_degrees_title_label);
        m_directionTitleLabel = m_mainLayout.findViewById(R.id.orbital_position_direction_title_label);
        m_degreesEditText = m_mainLayout.findViewById(R.id.orbital_position_degrees_edittext);
        m_directionSwitch = m_mainLayout.findViewById(R.id.orbital_position_direction_switch);

        m_confirmButton = m_mainLayout.findViewById(R.id.orbital_position_confirm_button);
        m_confirmButton.setOnClickListener(m_confirmButtonListener);

        m_skipButton = m_mainLayout.findViewById(R.id.orbital_position_skip_button);
        m_skipButton.setOnClickListener(m_skipButtonListener);

        m_skipToEsn0Button = m_mainLayout.findViewById(R.id.orbital_position_skip_to_esn0_button);
        m_skipToEsn0Button.setOnClickListener(m_skipToEsn0ButtonListener);

        return m_mainLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // fetchStoredValues must run after onCreateView because it may disable the edit text and
        // the switch. It must also run before setUI, which shows the loaded values. setListeners
        // comes last, so the switch state set in setUI is already in place before
        // switchStateChanged can be called.
        super.onActivityCreated(savedInstanceState);

        fetchStoredValues();
        setUI();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        requireActivity()
                .setTitle(getString(R.string.orbital_position_screen_title));

        // Chain run after a restart: new installation, then pointing state, ODU type, carrier
        // beam, start pointing, each step using its cached id. A missing id is sent as -1. Each
        // step reacts once: the replies it causes (modem data, restarts) would start it again.
        disposables.addAll(
                bus.getDidRestartInstallation().take(1)
                        .doOnNext(data -> bus.getCreateNewInstallation()
                                .onNext(System.currentTimeMillis()))
                        .subscribe(data ->
                                bus.getGetPointingState()
                                        .onNext(new GetPointingStateEventData(true))),
                bus.getGotPointingState().take(1)
                        .subscribe(data -> {
                            // getContext() is null once the fragment is detached; this step then
                            // does nothing and the chain stops here.
                            Context context = getContext();
                            if (context != null) {
                                int oduTypeId = SharedPrefManager.get(context, SharedPrefManager.IntKey.CACHED_ODU_TYPE_ID, -1);
                                bus.getSetActiveOduType()
                                        .onNext(new SetActiveOduTypeEventData(oduTypeId, false, false));
                            }
                        }),
                bus.getDidSetActiveOduType().take(1)
                        .subscribe(data -> {
                            Context context = getContext();
                            if (context != null) {
                                int carrierBeamId = SharedPrefManager.get(context, SharedPrefManager.IntKey.CACHED_CARRIER_BEAM_ID, -1);
                                bus.getSetActiveCarrierBeam()
                                        .onNext(new SetActiveCarrierBeamEventData(carrierBeamId, false, false));
                            }
                        }),
                bus.getDidSetActiveCarrierBeam().take(1)
                        .subscribe(data -> {
                            Context context = getContext();
                            if (context != null) {
                                int pointingCarrierId = SharedPrefManager.get(context, SharedPrefManager.IntKey.CACHED_POINTING_CARRIER_ID, -1);
                                bus.getStartPointing()
                                        .onNext(new StartPointingEventData(pointingCarrierId, false));
                            }
                        }),
                bus.getDidStartPointing()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(__ -> {
                            // This last step has no take(1). It moves to the main thread before
                            // navigating, then clears every subscription, including its own, so no
                            // later event acts on this screen.
                            App.getDataSource().setDidGetModemData(true);
                            atarBus.getNavigationRequest().onNext("OrbitalPositionSkipToEsn0ButtonUri");
                            disposables.clear();
                        })
        );
    }

    @Override
    public void onPause() {
        super.onPause();

        // Subscriptions live only between onResume and onPause. onResume builds a fresh set each
        // time, so clearing here keeps at most one set alive.
        disposables.clear();
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // The dialog is dismissed together with the view so it does not outlive the view it was
        // shown over.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Fetches values that have been previously recorded in Shared Preferences
     */
    protected void fetchStoredValues()
    {
        // Get orbital position longitude degrees (if available) from master app
        m_orbitalPositionDegrees = SharedPrefManager.get(getContext(), SharedPrefManager.FloatKey.MASTER_APP_ORBITAL_POSITION_DEGREES, 361.0707F);
        // Get orbital position longitude direction (if available) from master app
        HemisphereType hemisphereType = HemisphereType.fromString(SharedPrefManager.get(getContext(), SharedPrefManager.StringKey.MASTER_APP_ORBITAL_POSITION_HEMISPHERE));
        // Otherwise get orbital position longitude degrees and direction (if available) from previous activity session
        if (m_orbitalPositionDegrees != 361.0707F
                && hemisphereType != HemisphereType.UNDEFINED) {
            // Both master values are present: the degrees differ from the 361.0707 default that
            // marks a missing key, and the hemisphere is defined. The degrees are kept, and both
            // inputs are locked against editing.
            m_degreesEditText.setEnabled(false);
            m_orbitalPositionHemisphere = hemisphereType;
            m_directionSwitch.setEnabled(false);
        } else if (!UtilFactory.isConfigurationDataStored(getContext())) {
            // Without configuration data, fall back to the values this screen cached from earlier
            // user input in processOrbitalDegreesText and switchStateChanged.
            m_orbitalPositionDegrees = SharedPrefManager.get(getContext(), SharedPrefManager.FloatKey.CACHED_ORBITAL_POSITION_DEGREES, 361.0707F);
            m_orbitalPositionHemisphere = HemisphereType.fromString(SharedPrefManager.get(getContext(), SharedPrefManager.StringKey.CACHED_ORBITAL_POSITION_HEMISPHERE));
        } else {
            // Configuration data is stored but the master hemisphere is missing, so it is marked
            // undefined for the checks below. The degrees keep whatever the master key held.
            m_orbitalPositionHemisphere = HemisphereType.UNDEFINED;
        }

        // Initialize scaled degrees if no existing or extracted value
        if (!UtilFactory.isConfigurationDataStored(getContext())) {
            // Defaults of 0 degrees east are applied only without configuration data. With
            // configuration data, a missing value is left for the checks below to flag.
            if (m_orbitalPositionDegrees == 361.0707F)
                m_orbitalPositionDegrees = 0;

            if (m_orbitalPositionHemisphere == HemisphereType.UNDEFINED)
                m_orbitalPositionHemisphere = HemisphereType.EAST;
        }

        // check master app
        boolean isDataInvalid = false;
        if (UtilFactory.isConfigurationDataStored(getContext())) {
            // The degrees are read again from the master key rather than taken from the field.
            // Written as negations, the test also counts NaN as invalid: the 361.0707 default or
            // 200 is invalid, while 19.2 is valid.
            float degrees = SharedPrefManager.get(getContext(), SharedPrefManager.FloatKey.MASTER_APP_ORBITAL_POSITION_DEGREES, 361.0707F);
            isDataInvalid = !(degrees >= 0) || !(degrees <= 180);
        }

        String errorMessage = null;
        masterAppMessage = null;
        // Without configuration data, isDataInvalid stays false and the hemisphere was defaulted
        // above, so only the final else can run.
        if (m_orbitalPositionHemisphere == HemisphereType.UNDEFINED && !isDataInvalid) {
            masterAppMessage = getString(R.string.error_app_invalid_orbital_hemisphere);
            errorMessage = getString(R.string.error_app_invalid_orbital_hemisphere_message);
        } else if (m_orbitalPositionHemisphere != HemisphereType.UNDEFINED && isDataInvalid) {
            masterAppMessage = getString(R.string.error_app_invalid_orbital_degrees);
            errorMessage = getString(R.string.error_app_invalid_orbital_degrees_message);
        } else if (m_orbitalPositionHemisphere == HemisphereType.UNDEFINED && isDataInvalid) {
            masterAppMessage = getString(R.string.error_app_invalid_orbital_hemisphere_degrees);
            errorMessage = getString(R.string.error_app_invalid_orbital_hemisphere_degrees_message);
        } else {
            // Values reach the data source's target only when both checks pass. On an error the
            // target is left untouched and the dialog below is shown.
            App.getDataSource().getTarget().setOrbitalDegrees(m_orbitalPositionDegrees);
            App.getDataSource().getTarget().setHemisphereType(m_orbitalPositionHemisphere);
        }

        if (errorMessage != null) {
            // Confirming and cancelling both send masterAppMessage with sendUrlToMasterApp, so the
            // message goes out whichever way the user leaves the dialog.
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            App.sendUrlToMasterApp(getContext(), false, masterAppMessage);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            App.sendUrlToMasterApp(getActivity(), false, masterAppMessage);
                        }
                    })
                    .create();
            mAlertDialog.show();
        }
    }

    @Override
    protected void setUI() {

        super.setUI();

        m_messageLabel.setText(R.string.orbital_position_screen_description,
                R.dimen.orbital_position_label_text_size,
                R.color.black_text_color);

        m_degreesTitleLabel.setText(R.string.orbital_position_screen_degrees_label_text,
                R.dimen.orbital_position_label_text_size,
                R.color.black_text_color);

        m_directionTitleLabel.setText(R.string.orbital_position_screen_direction_label_text,
                R.dimen.orbital_position_label_text_size,
                R.color.black_text_color);

        m_degreesEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        m_degreesEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        m_degreesEditText.setSingleLine();
        // The empty setText applies the text size and colour; the next call replaces the text with
        // the loaded degrees.
        m_degreesEditText.setText("", R.dimen.settings_normal_text_size, R.color.black_text_color);
        m_degreesEditText.setText(ATARUtil.stringFromNumber(m_orbitalPositionDegrees, 3));
        m_degreesEditText.setCursorVisible(false);
        // Tag 101 is the value processEditTextInput switches on to route this field to
        // processOrbitalDegreesText.
        m_degreesEditText.setTag(Integer.valueOf(101));
        m_degreesEditText.setGravity(Gravity.CENTER);
        // The filter gets the same 0 to 180 range that fetchStoredValues checks on the master
        // value.
        m_degreesEditText.setFilters(new InputFilter[] {new InputFilterMinMax(0.0, 180.0)});

        // The left half is east and the right half is west; switchStateChanged maps the states
        // back the same way.
        Button leftChild = (Button)m_directionSwitch.getLeftChild();
        Button rightChild = (Button)m_directionSwitch.getRightChild();
        leftChild.setText(R.string.orbital_position_screen_direction_east_text);
        rightChild.setText(R.string.orbital_position_screen_direction_west_text);

        // Any hemisphere other than WEST, including UNDEFINED, shows as the left (east) side.
        SwitchState switchState = m_orbitalPositionHemisphere == HemisphereType.WEST ? SwitchState.RIGHT : SwitchState.LEFT;
        setInitialDirectionSwitchState(switchState);
        m_confirmButton.setText(getResources().getString(R.string.orbital_position_screen_confirm_button_title));
        m_skipButton.setText(getResources().getString(R.string.orbital_position_screen_skip_button_title));
        m_skipToEsn0Button.setText(getResources().getString(R.string.orbital_position_screen_skip_to_esn0_button_title));
        // Skip to Esn0 is enabled only when the DID_START_POINTING_INSTALLATION preference is
        // true.
        boolean isEnabled = SharedPrefManager.get(getActivity(), SharedPrefManager.BoolKey.DID_START_POINTING_INSTALLATION);
        m_skipToEsn0Button.setEnabled(isEnabled);

        switchState = m_orbitalPositionHemisphere == HemisphereType.WEST ? SwitchState.RIGHT : SwitchState.LEFT;
        m_directionSwitch.setSwitchState(switchState);

    } // setUI


    /**
     * Sets the listeners of the degrees edit text and the direction switch
     */
    private void setListeners() {
        setEditTextListeners(m_degreesEditText);
        m_directionSwitch.setListener(this);
    }
    /**
     * Sets the initial state of the direction switch
     *
     * @param switchState - Switch state matching the orbital hemisphere
     */
    private void setInitialDirectionSwitchState(ATARSwitch.SwitchState switchState) {
        m_directionSwitch.setSwitchState(switchState);
    }

    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_orbital_position;
    }


    private void setEditTextListeners(SFEditText editText) {

        // Called when editing complete
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // Pressing Done commits the typed value through the tag-based router and hides the
                // cursor again.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    SFEditText sfEditText = (SFEditText) textView;
                    processEditTextInput(sfEditText);
                    sfEditText.setCursorVisible(false);
                }
                // if true, hide keyboard
                // if false, show next keyboard layout (for EditText's with multiple lines of input)
                return false;
            }
        });

        // Called with each keystroke.
        // Useful for performing search/validation on-the-fly
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // replaces comma with period in numbers
                if (s.length() == 0) return;
                String str = s.toString();
                // Only the first comma is replaced per call. The replace edits the Editable and
                // re-enters afterTextChanged, so each later comma is handled by a nested call:
                // typing 19,2 gives 19.2.
                if (Pattern.matches(".*,.*", str)) {
                    int index = str.indexOf(",");
                    s.replace(index, index+1, ".");
                }
            }
        });

        // Capture click on edit text do bring up keyboard
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SFEditText sfEditText = (SFEditText) v;

                // A field that is not focusable commits its value on click, as Done does. A
                // focusable one only shows the cursor for editing.
                if (!sfEditText.isFocusable()) {
                    processEditTextInput(sfEditText);
                    sfEditText.setCursorVisible(false);
                } else {
                    sfEditText.setCursorVisible(true);
                }
            }
        });
    }


    private void processEditTextInput(SFEditText editText) {

        // The tag is unboxed from the Integer set in setUI. Any tag other than 101 falls through
        // with no effect.
        switch ((Integer)editText.getTag()) {
            case 101:
                processOrbitalDegreesText();
                break;
        }
    }


    private void processOrbitalDegreesText() {

        try {
            // Empty or malformed text, such as "" or ".", makes parseFloat throw. Nothing is then
            // published or cached, and the earlier cached value stays.
            float degrees = Float.parseFloat(m_degreesEditText.getText().toString());
            // Publish first, then cache. The cached key is what fetchStoredValues reads back when
            // no configuration data is stored.
            bus.getDidProvideSatelliteOrbitalDegrees().onNext(degrees);
            SharedPrefManager.save(requireContext(), SharedPrefManager.FloatKey.CACHED_ORBITAL_POSITION_DEGREES, degrees);
        } catch (NumberFormatException e) {
            if (Debug.DEBUG) {
                Log.d("OrbitalPositionFragment", e.getLocalizedMessage());
            }
        }
    }


    @Override
    public void switchStateChanged(@NonNull SwitchState switchState) {
        HemisphereType value;
        // LEFT maps to EAST and every other state maps to WEST, matching the labels set in setUI.
        if (switchState == SwitchState.LEFT) {
            value = HemisphereType.EAST;
        } else {
            value = HemisphereType.WEST;
        }
        bus.getDidProvideSatelliteHemisphere().onNext(value);
        // Stored as the enum's toString; fetchStoredValues reads this key back through
        // HemisphereType.fromString.
        SharedPrefManager.save(requireContext(), SharedPrefManager.StringKey.CACHED_ORBITAL_POSITION_HEMISPHERE, value.toString());
    }


    private boolean isCachedDataAvailable(Context context) {
        int oduTypeId = SharedPrefManager.get(context, SharedPrefManager.IntKey.CACHED_ODU_TYPE_ID, -1);
        int carrierBeamId = SharedPrefManager.get(context, SharedPrefManager.IntKey.CACHED_CARRIER_BEAM_ID, -1);
        int pointingCarrierId = SharedPrefManager.get(context, SharedPrefManager.IntKey.CACHED_POINTING_CARRIER_ID, -1);
        float rearPanelInclineOffset = SharedPrefManager.get(context, SharedPrefManager.FloatKey.CACHED_REAR_PANEL_INCLINE_OFFSET, 0.0f);
        // All three cached ids must differ from the -1 default, and the rear panel offset must
        // differ from 0.0. An offset of exactly 0.0 counts as missing, so ids 3, 7 and 12 with
        // offset 0.0 give false.
        return oduTypeId != -1
                && carrierBeamId != -1
                && pointingCarrierId != -1
                && rearPanelInclineOffset != 0.0f;
    }


    private void startTerminalPointingInstallation() {
        Context context = getContext();
        // The installation request is sent only when there is a context, a WiFi connection and
        // complete cached data. Otherwise the screen falls back to the same navigation as the
        // Confirm button.
        if (context != null
                && ConnectionDetector.isConnectedToWiFi(context)
                && isCachedDataAvailable(context)) {
            bus.getStartTerminalPointingInstallation()
                    .onNext(new NetworkRequestEventData(true));
        } else {
            atarBus.getNavigationRequest().onNext("OrbitalPositionConfirmButtonUri");
        }
    }


    private View.OnClickListener m_confirmButtonListener = view -> {
        // The click sound is played by hand. The current text is committed before navigating, so a
        // value typed without pressing Done is still published and cached.
        view.playSoundEffect(SoundEffectConstants.CLICK);
        processOrbitalDegreesText();
        atarBus.getNavigationRequest().onNext("OrbitalPositionConfirmButtonUri");
    };


    private View.OnClickListener m_skipButtonListener = view -> {
        // Navigates on without committing the typed degrees.
        atarBus.getNavigationRequest().onNext("OrbitalPositionSkipButtonUri");
    };


    private View.OnClickListener m_skipToEsn0ButtonListener = view -> {
        // The preference is read again at click time rather than relying on the enabled state set
        // in setUI. If it is true, the network installation path is tried. Otherwise this
        // navigates with the same Esn0 URI that the last step of the onResume chain uses.
        if (SharedPrefManager.get(getContext(), SharedPrefManager.BoolKey.DID_START_POINTING_INSTALLATION)) {
            startTerminalPointingInstallation();
        } else {
            atarBus.getNavigationRequest().onNext("OrbitalPositionSkipToEsn0ButtonUri");
        }
    };
} // class
