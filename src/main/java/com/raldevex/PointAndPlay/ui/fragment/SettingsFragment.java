/*
 * Shows and persists three settings: a manual-mode switch, a demo-mode switch and an antenna
 * offset text field, all stored through SharedPrefManager. onCreateView looks up the views and
 * attaches the listeners, onViewCreated styles the row titles, and onActivityCreated loads the
 * stored values into the controls and prepares the offset field. Each switch saves its value when
 * it changes. The offset is saved when the keyboard's Done action fires, or when the field is
 * tapped while it is not focusable. Turning demo mode on or off also restarts the modem service
 * through App.
 */
package com.raldevex.PointAndPlay.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.ui.view.SFEditText;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARTextView;
import com.raldevex.utils.SharedPrefManager;

import java.util.Locale;

/**
 * Fragment for entering different settings
 */
public class SettingsFragment extends InteractiveFragment {

    /**
     * Container that holds all settings rows; the row views are looked up inside it rather than in
     * the whole layout.
     */
    protected LinearLayout contentLayout;

    private ATARTextView m_antennaOffsetTextView;
    private SFEditText m_antennaOffsetEditText;

    private ATARTextView m_manualModeTextView;
    private Switch m_manualModeSwitch;

    private ATARTextView m_demoModeTextView;
    private Switch m_demoModeSwitch;

    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The base class inflates the layout named by fragmentLayoutResourceId(); the cast
        // requires that layout's root to be a RelativeLayout.
        m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);

        // get important layouts
        contentLayout = m_mainLayout.findViewById(R.id.settings_content_layout);

        // setup Antenna Offset views
        m_antennaOffsetTextView = contentLayout.findViewById(R.id.settings_offset_textview);
        m_antennaOffsetEditText = contentLayout.findViewById(R.id.settings_antenna_offset_edittext);

        // Manual Mode switch
        m_manualModeTextView = contentLayout.findViewById(R.id.settings_manual_mode_title_textview);
        m_manualModeSwitch = contentLayout.findViewById(R.id.settings_manual_mode_switch);
        // Saves on every change. This includes the change that setChecked in onActivityCreated
        // causes when the stored value differs from the switch's initial state, and that write
        // stores back the value that was just read.
        m_manualModeSwitch.setOnCheckedChangeListener( (compoundButton, isChecked) -> {
            SharedPrefManager.save(requireActivity(), SharedPrefManager.BoolKey.MANUAL_MODE, isChecked);
        });

        // Demo Mode switch
        m_demoModeTextView = contentLayout.findViewById(R.id.settings_demo_mode_title_textview);
        m_demoModeSwitch = contentLayout.findViewById(R.id.settings_demo_mode_switch);
        // Attached before onActivityCreated calls setChecked; restoring the stored value changes
        // nothing, so it neither saves it again nor resets the modem service.
        m_demoModeSwitch.setOnCheckedChangeListener( (compoundButton, isChecked) -> {
            if (isChecked == SharedPrefManager.get(requireActivity(), SharedPrefManager.BoolKey.DEMO_MODE))
                return;
            SharedPrefManager.save(requireActivity(), SharedPrefManager.BoolKey.DEMO_MODE, isChecked);
            App.resetModemService();
        });

        // processEditTextInput reads the tag that setupEditText sets in onActivityCreated, so that
        // setup must run before any input is processed.
        setupViewListeners();

        return m_mainLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_antennaOffsetTextView.setText(R.string.settings_offset_title, R.dimen.settings_title_text_size, R.color.gray_text_color);
        m_manualModeTextView.setText(R.string.settings_manual_mode_title, R.dimen.settings_title_text_size, R.color.gray_text_color);
        m_demoModeTextView.setText(R.string.settings_demo_mode_title, R.dimen.settings_title_text_size, R.color.gray_text_color);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        boolean isManualModeEnabled = SharedPrefManager.get(getActivity(), SharedPrefManager.BoolKey.MANUAL_MODE);
        boolean isDemoModeEnabled = SharedPrefManager.get(getActivity(), SharedPrefManager.BoolKey.DEMO_MODE);

        m_manualModeSwitch.setChecked(isManualModeEnabled);
        m_demoModeSwitch.setChecked(isDemoModeEnabled);

        // With no stored offset, the default is 0.0 formatted with a German locale, which gives
        // "0,0" with a decimal comma.
        String antennaOffset = SharedPrefManager.get(requireContext(),
            SharedPrefManager.StringKey.ANTENNA_OFFSET,
            String.format(Locale.GERMANY, "%.1f", 0.0)
        );

        // tag 103 identifies the antenna offset input
        setupEditText(
            m_antennaOffsetEditText,
            antennaOffset,
            103
        );
    }

    /**
     * Sets text in correct style for edit-text views
     *
     * @param editText
     * @param text
     * @param inputType
     */
    private void setupEditText(SFEditText editText, String text, int inputType) {

        int actionDoneStyle = EditorInfo.IME_ACTION_DONE;

        // Plain single-line text without suggestions; the offset is kept as a string, so the
        // keyboard is not limited to digits.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The Done action set here is the one the editor-action listener in setEditTextListeners
        // reacts to.
        editText.setImeOptions(actionDoneStyle);
        editText.setSingleLine();
        editText.setText(text, R.dimen.settings_normal_text_size, R.color.black_text_color);
        // The third argument is stored as the view's tag, not as an input type;
        // processEditTextInput reads it back to decide which setting the text belongs to.
        editText.setTag(inputType);
    }

    /**
     * Listeners for the edit-text views
     */
    private void setupViewListeners() {

        setEditTextListeners(m_antennaOffsetEditText);
    }

    /**
     * Button listeners for edit-text's keyboard inputs
     *
     * @param editText
     */
    private void setEditTextListeners(SFEditText editText) {

        // On Done, the text is saved and the cursor hidden; returning false leaves the action
        // unconsumed, so the default IME handling still runs.
        editText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                SFEditText doneEditText = (SFEditText) view;
                processEditTextInput(doneEditText);
                doneEditText.setCursorVisible(false);
            }
            return false;
        });

        // A tap on a non-focusable field saves its text at once; on a focusable field it shows the
        // cursor again after Done hid it.
        editText.setOnClickListener(view -> {
            SFEditText tappedEditText = (SFEditText) view;

            if (!tappedEditText.isFocusable()) {
                processEditTextInput(tappedEditText);
            } else {
                tappedEditText.setCursorVisible(true);
            }
        });
    }

    /**
     * Reads input from an edit-text view
     *
     * @param editText
     */
    private void processEditTextInput(SFEditText editText) {
        // Unboxes the Integer tag; a tag with any value other than 103 is ignored.
        int inputType = ((int) editText.getTag());

        if (inputType == 103) {

            // The text is stored exactly as typed, for example "1,5", without being parsed into a
            // number.
            SharedPrefManager.save(
                requireContext(),
                SharedPrefManager.StringKey.ANTENNA_OFFSET,
                editText.getText().toString());
        }
    }

}
