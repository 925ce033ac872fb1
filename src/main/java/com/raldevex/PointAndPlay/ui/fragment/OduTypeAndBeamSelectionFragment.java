/*
 * Walks the user through three steps that share one spinner: outdoor unit type, then carrier beam,
 * then pointing carrier. Three boolean flags hold the current step. Each goTo*State method sets
 * one flag and calls changeViewState, which refills the spinner, preselects the row matching a
 * stored ID, and sets the title, message and button text. getSelectedValues reads the stored IDs
 * from shared preferences, preferring master-app values over cached ones. The confirm button saves
 * the chosen ID through saveSpinnerChoice, then publishes a navigation request naming the step.
 */
package com.raldevex.PointAndPlay.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.ApiErrorEventData;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.model.AntennaType;
import com.raldevex.PointAndPlay.model.BeamCarrier;
import com.raldevex.PointAndPlay.model.OduType;
import com.raldevex.PointAndPlay.ui.dialog.PopUp;
import com.raldevex.PointAndPlay.ui.dialog.PopUpTag;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARTextView;
import com.raldevex.utils.SharedPrefManager;

import java.util.ArrayList;

public class OduTypeAndBeamSelectionFragment extends InteractiveFragment {

    // views
    private RelativeLayout m_mainLayout;
    private ScrollView m_scrollView;
    private ATARTextView m_messageLabel;
    private Spinner m_spinner;
    private ATARButton m_confirmButton;
    private ImageView mImageViewContent;

    //data source and attributes
    private ArrayList<String> m_spinnerDataSource = new ArrayList<>();
    private ArrayAdapter<String> m_spinnerAdapter;
    /**
     * Filled from the arguments or the saved state, and null when the caller passed null.
     */
    private ArrayList<OduType> m_oduTypes;
    /**
     * Beam numbers offered in the beam step; the spinner rows show them as text in the same order.
     */
    private ArrayList<Integer> m_existingCarrierBeams;
    /**
     * -1 means no stored ID. getSelectedValues overwrites both fields before the first
     * changeViewState runs.
     */
    private int m_selectedOduTypeId = -1;
    private int m_selectedCarrierBeamId = -1;
    /**
     * The step flags are restored in onCreate. When none of them is set, goToNeededViewState falls
     * back to the unit-type step.
     */
    private boolean m_isSelectingOduType;
    private boolean m_isSelectingCarrierBeam;
    private int m_selectedPointingCarrierId = -1;
    private boolean m_isSelectingPointingCarrier;

    /**
     * True only when the master-app preference held a value other than -1. For such a step,
     * changeViewState either locks the spinner or shows the invalid-configuration pop-up.
     */
    private boolean m_foundMasterAppOduTypeId = false;
    private boolean m_foundMasterAppCarrierBeamId = false;
    /**
     * changeViewState computes this as the row to preselect. saveSpinnerChoice replaces it with
     * the spinner's current position, which setVideoNameDimens then uses as an index into
     * m_oduTypes.
     */
    private int m_selectedSpinnerRow = 0;

    public int getSelectedOduTypeId() {
        return m_selectedOduTypeId;
    }

    public int getSelectedCarrierBeamId() {
        return m_selectedCarrierBeamId;
    }

    public boolean isSelectingOduType() {
        return m_isSelectingOduType;
    }

    public boolean isSelectingCarrierBeam() {
        return m_isSelectingCarrierBeam;
    }

    /**
     * Read from the app data source on every call. Zero blocks the pointing-carrier confirm path.
     */
    public int getCarrierSize() {
        return App.getDataSource().getEnabledBeamCarriers().size();
    }

    public OduTypeAndBeamSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * A null list is left out of the bundle, so onCreate reads null for that key. No step flag is
     * stored here, so a new instance starts at the unit-type step.
     */
    public static OduTypeAndBeamSelectionFragment newInstance(@Nullable ArrayList<OduType> oduTypes,
                                                              @Nullable ArrayList<Integer> existingBeams,
                                                              @Nullable ArrayList<BeamCarrier> pointingCarriers) {
        OduTypeAndBeamSelectionFragment selectionFragment = new OduTypeAndBeamSelectionFragment();
        Bundle args = new Bundle();
        if (oduTypes != null) {
            args.putParcelableArrayList("OduTypes", oduTypes);
        }
        if (existingBeams != null) {
            args.putIntegerArrayList("ExistingBeams", existingBeams);
        }
        if (pointingCarriers != null) {
            args.putParcelableArrayList("EnabledPointingCarriers", pointingCarriers);
        }
        selectionFragment.setArguments(args);

        return selectionFragment;
    }

    /*+++ fragment lifecycle methods +++*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the same keys are read from the creation arguments instead. The step
        // flags are absent there and read as false.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            m_oduTypes = savedInstanceState.getParcelableArrayList("OduTypes");
            m_existingCarrierBeams = savedInstanceState.getIntegerArrayList("ExistingBeams");
            m_isSelectingOduType = savedInstanceState.getBoolean("IsSelectingOduType");
            m_isSelectingCarrierBeam = savedInstanceState.getBoolean("IsSelectingCarrierBeam");
            m_isSelectingPointingCarrier = savedInstanceState.getBoolean("IsSelectingPointingCarrier");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The cast requires the view built by the base class to have a RelativeLayout root.
        m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        m_scrollView = m_mainLayout.findViewById(R.id.odu_type_and_beam_selection_scrollview);
        m_messageLabel = m_mainLayout.findViewById(R.id.odu_type_and_beam_selection_message_textview);
        m_spinner = m_mainLayout.findViewById(R.id.odu_type_and_beam_selection_spinner);
        m_confirmButton = m_mainLayout.findViewById(R.id.odu_type_and_beam_selection_confirm_button);
        m_confirmButton.setOnClickListener(m_confirmButtonListener);
        mImageViewContent = m_mainLayout.findViewById(R.id.imageViewContent);
        return m_mainLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stored IDs must be loaded before onResume calls changeViewState, which matches them
        // against the rows.
        getSelectedValues(getActivity());

        setUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (m_oduTypes != null) {
            outState.putParcelableArrayList("OduTypes", m_oduTypes);
        }
        if (m_existingCarrierBeams != null) {
            outState.putIntegerArrayList("ExistingBeams", m_existingCarrierBeams);
        }
        outState.putBoolean("IsSelectingOduType", m_isSelectingOduType);
        outState.putBoolean("IsSelectingCarrierBeam",m_isSelectingCarrierBeam);
        outState.putBoolean("IsSelectingPointingCarrier", m_isSelectingPointingCarrier);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applying the current step on every resume rebuilds the spinner's rows and selection.
        goToNeededViewState();
    }

    /*--- fragment lifecycle methods ---*/
    @Override
    protected void setUI() {
        super.setUI();

        m_messageLabel.setText(R.string.choose_outdoor_unit_description,
                R.dimen.odu_type_and_beam_selection_label_text_size, R.color.black_text_color);
        m_messageLabel.setGravity(Gravity.START);

        requireActivity().setTitle(getResources().getString(R.string.choose_outdoor_unit_title));

        // changeViewState refills this adapter through clear and addAll rather than creating a new
        // one, so this must run before onResume.
        m_spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_dropdown_item, m_spinnerDataSource);
        m_spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_spinner.setAdapter(m_spinnerAdapter);
        m_spinner.setSelection(0);
        //title text centered
        m_spinner.setGravity(Gravity.CENTER);

        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the closed spinner's text view. A marquee repeat limit of -1 scrolls
                // long names indefinitely.
                TextView spinnerTextView = (TextView) parent.getChildAt(0);
                if (spinnerTextView != null) {
                    spinnerTextView.setGravity(Gravity.CENTER);
                    spinnerTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    spinnerTextView.setMarqueeRepeatLimit(-1);
                }

                if (m_isSelectingOduType) {

                    if (view instanceof TextView) {
                        // The picture follows the row text. OTHER uses a fixed drawable; any other
                        // model looks up a drawable whose resource name is its raw value, and
                        // getIdentifier returns 0 when no such drawable exists.
                        OduType.OduModel oduModel = OduType.OduModel.fromOduDescription(((TextView) view)
                                .getText().toString());

                        if (oduModel == OduType.OduModel.OTHER) {
                            mImageViewContent.setImageResource(R.drawable.ilb);
                        } else {
                            int drawableId = getResources().getIdentifier(oduModel.getRawValue(), "drawable",
                                    getActivity().getPackageName());

                            mImageViewContent.setImageResource(drawableId);
                        }
                    }

                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Default picture shown until a row is selected.
        mImageViewContent.setImageResource(R.drawable.ilb);
    }

    /**
     * Master-app keys win; cached keys are a fallback only. For example, master ID -1 with cached
     * ID 7 gives m_selectedOduTypeId 7 and m_foundMasterAppOduTypeId false, so a cached value
     * never locks the spinner. The pointing carrier is read from the cache only.
     */
    private void getSelectedValues(Context context) {
        m_selectedOduTypeId = SharedPrefManager.get(context,
                SharedPrefManager.IntKey.MASTER_APP_ODU_TYPE_ID, -1);
        m_selectedCarrierBeamId = SharedPrefManager.get(context,
                SharedPrefManager.IntKey.MASTER_APP_CARRIER_BEAM_ID, -1);

        m_foundMasterAppOduTypeId = m_selectedOduTypeId != -1;
        m_foundMasterAppCarrierBeamId = m_selectedCarrierBeamId != -1;

        if (!m_foundMasterAppOduTypeId)
            m_selectedOduTypeId = SharedPrefManager.get(context,
                    SharedPrefManager.IntKey.CACHED_ODU_TYPE_ID, -1);
        if (!m_foundMasterAppCarrierBeamId)
            m_selectedCarrierBeamId = SharedPrefManager.get(context,
                    SharedPrefManager.IntKey.CACHED_CARRIER_BEAM_ID, -1);

        m_selectedPointingCarrierId = SharedPrefManager.get(context,
                SharedPrefManager.IntKey.CACHED_POINTING_CARRIER_ID, -1);
    }

    //+++ SETTING THE RIGHT UI +++//
    public boolean decrementViewStateIfPossible() {
        // Steps back one stage: pointing carrier to beam, beam to unit type. On the unit-type step
        // it changes nothing and returns false.
        if (m_isSelectingPointingCarrier) {
            goToSelectCarrierBeamState();
            return true;
        }
        else if (m_isSelectingCarrierBeam) {
            goToSelectOduTypeState();
            return true;
        }
        return false;
    }

    /**
     * When no flag is set, the last branch sets the unit-type flag and recurses once, which then
     * takes the first branch.
     */
    private void goToNeededViewState() {
        if (m_isSelectingOduType) {
            goToSelectOduTypeState();
        }
        else if (m_isSelectingCarrierBeam) {
            goToSelectCarrierBeamState();
        }
        else if (m_isSelectingPointingCarrier) {
            goToSelectPointingCarrierState();
        }
        else {
            m_isSelectingOduType = true;
            goToNeededViewState();
        }
    }

    public void goToSelectOduTypeState() {
        m_isSelectingOduType = true;
        m_isSelectingCarrierBeam = false;
        m_isSelectingPointingCarrier = false;
        changeViewState();
    }

    public void goToSelectCarrierBeamState() {
        m_isSelectingOduType = false;
        m_isSelectingCarrierBeam = true;
        m_isSelectingPointingCarrier = false;
        changeViewState();
    }

    public void goToSelectPointingCarrierState() {
        m_isSelectingOduType = false;
        m_isSelectingCarrierBeam = false;
        m_isSelectingPointingCarrier = true;
        changeViewState();
    }

    /**
     * Needs the activity and resources, so nothing happens while the fragment is detached.
     */
    private void changeViewState() {
        if (isAdded()) {

            final AppCompatActivity activity = (AppCompatActivity) getActivity();

            int titleId = m_isSelectingOduType ? R.string.choose_outdoor_unit_title :
                    (m_isSelectingCarrierBeam ? R.string.choose_beam_title :
                            R.string.choose_pointing_carrier_title);
            requireActivity().setTitle(getResources().getString(titleId));

            int messageId = m_isSelectingOduType ? R.string.choose_outdoor_unit_description :
                    (m_isSelectingCarrierBeam ? R.string.choose_beam_description :
                            R.string.choose_pointing_carrier_description);
            m_messageLabel.setText(getResources().getString(messageId));

            // The unit-type and beam steps share one button label; only the pointing-carrier step
            // has its own.
            int buttonTextId = m_isSelectingOduType || m_isSelectingCarrierBeam ?
                    R.string.storm_proof_default_button_title :
                    R.string.confirm_chosen_pointing_carrier_button_title;
            m_confirmButton.setText(getResources().getString(buttonTextId));

            // The beam step uses a fixed picture; in the unit-type step the spinner listener picks
            // the picture.
            if (m_isSelectingCarrierBeam) {
                mImageViewContent.setImageResource(R.drawable.spotbeam_select);
            }

            // Set only when a master-app ID matches a row in the current step; the
            // pointing-carrier step never sets it.
            boolean foundExistingObject = false;

            m_selectedSpinnerRow = 0;
            if (m_isSelectingOduType) {
                if (m_oduTypes != null) {
                    // Every comparison in the loop uses this value as read here, not anything
                    // saved during the loop. Entries before the match whose description differs
                    // from it cause the first entry's description to be saved. The matching entry
                    // saves its own description when it differs.
                    String description = SharedPrefManager.get(activity,SharedPrefManager.StringKey.CACHED_ODU_TYPE_DESCRIPTION);
                    for (OduType oduType : m_oduTypes) {
                        if (oduType.getOduId() == m_selectedOduTypeId) {
                            m_selectedSpinnerRow = m_oduTypes.indexOf(oduType);
                            if(oduType.getDescription() != null && !description.equals(oduType.getDescription())) {
                                SharedPrefManager.save(activity, SharedPrefManager.StringKey.CACHED_ODU_TYPE_DESCRIPTION, oduType.getDescription());
                            }
                            if (m_foundMasterAppOduTypeId) {
                                foundExistingObject = true;
                            }
                            break;
                        }else if(m_oduTypes.size() > 0 && m_oduTypes.get(0).getDescription() != null
                                && oduType.getDescription() != null
                                && !description.equals(oduType.getDescription())){
                            SharedPrefManager.save(activity, SharedPrefManager.StringKey.CACHED_ODU_TYPE_DESCRIPTION, m_oduTypes.get(0).getDescription());
                        }
                    }
                    // Rows follow m_oduTypes order, so saveSpinnerChoice can map a row position
                    // straight back to a list entry.
                    m_spinnerDataSource = OduType.oduTypeDescriptionsFromArray(m_oduTypes);
                }
            }
            else if (m_isSelectingCarrierBeam) {
                // There is no break here, so every beam is added. The Integer is unboxed for the
                // comparison with the stored ID. With duplicate beams, indexOf returns the first
                // occurrence.
                m_spinnerDataSource = new ArrayList<>();
                if (m_existingCarrierBeams != null) {
                    for (Integer beamCarrier : m_existingCarrierBeams) {
                        if (beamCarrier == m_selectedCarrierBeamId) {
                            m_selectedSpinnerRow = m_existingCarrierBeams.indexOf(beamCarrier);
                            if (m_foundMasterAppCarrierBeamId) {
                                foundExistingObject = true;
                            }
                        }
                        m_spinnerDataSource.add(beamCarrier.toString());
                    }
                }
            }
            else if (m_isSelectingPointingCarrier) {
                // Rows and the preselected row both come from the same enabled-carrier list that
                // saveSpinnerChoice indexes later.
                for (BeamCarrier beamCarrier : App.getDataSource().getEnabledBeamCarriers()) {
                    if (beamCarrier.getCarrierId() == m_selectedPointingCarrierId) {
                        m_selectedSpinnerRow = App.getDataSource().getEnabledBeamCarriers().indexOf(beamCarrier);
                        break;
                    }
                }
                m_spinnerDataSource = BeamCarrier.enabledCarrierNamesFromCarriers(App.getDataSource().getEnabledBeamCarriers(), activity);
            }


            m_spinnerAdapter.clear();
            if (m_spinnerDataSource != null) {
                m_spinnerAdapter.addAll(m_spinnerDataSource);
            }
            m_spinnerAdapter.notifyDataSetChanged();
            // Posted so the selection runs on a later pass of the UI queue, after the refill
            // above.
            m_spinner.post(() -> {
                m_spinner.setSelection(m_selectedSpinnerRow);
            });

            // Copied into a final local so the lambda below can read it.
            final boolean masterAppIdNotFound = !foundExistingObject;
            activity.runOnUiThread(() -> {
                // A step that the master app does not lock is chosen by the user.
                m_spinner.setEnabled(true);
                // If the master app supplied an ID for this step but no row matched, a pop-up
                // appears. On dismissal, a message naming the step is sent back to the master app;
                // it reads the step flags as they are at dismissal time. If a row matched, the
                // spinner is disabled so the master-app choice stands.
                if ((m_isSelectingOduType && m_foundMasterAppOduTypeId) ||
                        (m_isSelectingCarrierBeam && m_foundMasterAppCarrierBeamId)) {

                    if (masterAppIdNotFound) {
                        PopUp popUp = PopUp.newInstance(String.format("%s\n%s",
                                activity.getResources().getString(R.string.invalid_configuration_data_title),
                                activity.getResources().getString(R.string.invalid_configuration_data_message)),
                                PopUpTag.INVALID_CONFIGURATION_DATA_TAG);
                        popUp.show(activity.getSupportFragmentManager(), "dialog");

                        popUp.setOnDismissListener(dialog -> {
                            String actionMessage =
                                    m_isSelectingOduType ? "ODU doesn't exist" : (m_isSelectingCarrierBeam ? "BEAM doesn't exist" : "");
                            App.sendUrlToMasterApp(getActivity(),false, actionMessage);
                        });
                    } else {
                        m_spinner.setEnabled(false);
                    }
                }

                // Re-enables the button that the click listener disabled before requesting
                // navigation.
                if (!m_confirmButton.isEnabled()) {
                    m_confirmButton.setEnabled(true);
                }
            });

        }
    }

    //+++ SAVING DATA +++//
    private void saveSpinnerChoice() {
        // Maps the spinner's current position back to the list that built the rows. For example,
        // in the beam step with beams [3,5,8], row 2 saves 8 under CACHED_CARRIER_BEAM_ID.
        if (isAdded()) {
            int selectedValue = -1;
            SharedPrefManager.IntKey keyToBeSaved = null;
            m_selectedSpinnerRow = m_spinner.getSelectedItemPosition();
            if (m_isSelectingOduType) {
                if (m_oduTypes != null) {
                    selectedValue = m_oduTypes.get(m_selectedSpinnerRow).getOduId();
                    keyToBeSaved = SharedPrefManager.IntKey.CACHED_ODU_TYPE_ID;
                    String oduDescription = m_oduTypes.get(m_selectedSpinnerRow).getDescription();
                    if(oduDescription != null){
                        SharedPrefManager.save(getActivity(),
                                SharedPrefManager.StringKey.CACHED_ODU_TYPE_DESCRIPTION,
                                oduDescription);
                    }
                    // Keeping the ID in the field means a later changeViewState preselects this
                    // row.
                    m_selectedOduTypeId = selectedValue;
                    // set the video prefix for the ODU type
                    setVideoNameDimens();
                }
            }
            else if (m_isSelectingCarrierBeam) {
                // The single-carrier shortcut below runs even when the beam list is null.
                if (m_existingCarrierBeams != null) {
                    selectedValue = m_existingCarrierBeams.get(m_selectedSpinnerRow);
                    keyToBeSaved = SharedPrefManager.IntKey.CACHED_CARRIER_BEAM_ID;
                    m_selectedCarrierBeamId = selectedValue;
                }
                // if there's just one pointing carrier available, select it
                if (getCarrierSize() == 1) {
                    //select and save the pointing carrier index that should be the only one
                    SharedPrefManager.save(getActivity(),
                            SharedPrefManager.IntKey.CACHED_POINTING_CARRIER_ID,
                            App.getDataSource().getEnabledBeamCarriers().get(0).getCarrierId());
                    // select and save the polarization index that should be the only one
                    App.getDataSource().setRxPolarizationType(App.getDataSource()
                            .getEnabledBeamCarriers().get(0).getPolarization());
                }
            }
            else if (m_isSelectingPointingCarrier && getCarrierSize() != 0) {
                // The row indexes the same enabled-carrier list that supplied the spinner names.
                selectedValue = App.getDataSource().getEnabledBeamCarriers().get(m_selectedSpinnerRow).getCarrierId();
                keyToBeSaved = SharedPrefManager.IntKey.CACHED_POINTING_CARRIER_ID;
                m_selectedPointingCarrierId = selectedValue;
                // select the carrier, which also sets its polarization
                App.getDataSource().setSelectedBeamCarrier(App.getDataSource().getEnabledBeamCarriers().get(m_selectedSpinnerRow));
            }

            // -1 or a null key means this step had no list to choose from, so nothing is written.
            if (selectedValue != -1 && keyToBeSaved != null) {
                SharedPrefManager.save(getActivity(), keyToBeSaved, selectedValue);
            }
        }
    }

    private void setVideoNameDimens() {
        // Relies on saveSpinnerChoice having just set m_selectedSpinnerRow. A null description
        // passes a null prefix to the wizard manager.
        String description = m_oduTypes.get(m_selectedSpinnerRow).getDescription();
        String videoPrefix = description != null ?
                AntennaType.AntennaSize.fromOduTypeDescription(description).getVideoPrefix() :
                null;
        App.getWizardManager().setVideoPrefix(videoPrefix);
    }

    // +++ EVENT BUS RECEIVER +++ //
    public void onReceiveError(ApiErrorEventData errorData) {
        // Shows the API error with its code and re-enables the button that onClick disabled.
        m_messageLabel.setText(String.format("%s (code %s)", errorData.getErrorMessage(), errorData.getErrorCode()));
        m_confirmButton.setEnabled(true);
    }

    // +++ BUTTON LISTENERS +++ //
    private View.OnClickListener m_confirmButtonListener = new View.OnClickListener() {
        // Saves the choice before requesting navigation. If the pointing-carrier step has no
        // carriers, an API error is published instead and the button stays enabled. Otherwise the
        // button is disabled until changeViewState or onReceiveError enables it again.
        @Override
        public void onClick(View v) {
            // cache selected object ID
            saveSpinnerChoice();

            // request navigation to the next screen
            String buttonId = null;
            if (m_isSelectingOduType) {
                buttonId = "OduTypeConfirmButtonUri";
            }
            else if (m_isSelectingCarrierBeam) {
                buttonId = "BeamConfirmButtonUri";
            }
            else if (m_isSelectingPointingCarrier){
                if (getCarrierSize() != 0) {
                    buttonId = "PointingCarrierConfirmButtonUri";
                } else {
                    AppEventBus.INSTANCE.getApiError().onNext(new ApiErrorEventData("No enabled pointing carriers for selected beam"));
                }
            }

            if (buttonId != null) {
                m_confirmButton.setEnabled(false);
                atarBus.getNavigationRequest().onNext(buttonId);
            }
        }
    };

    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_odu_type_and_beam_selection;
    }
}
