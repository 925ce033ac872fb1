/*
 * Feeds a list view with a fixed set of modem configuration rows, each tied to a row title, and
 * shows values read from DataSource while writing user edits back to it. getView inflates or
 * reuses a row holder, fills it by title in updateRow and then attaches listeners. When the user
 * presses Done on a typed field, the matching left or right handler parses the text, stores it and
 * refreshes the list. A tap on a non-focusable field opens a popup of options; building that list
 * also records the edited title, so didSelectOption knows where the picked option goes. Device
 * location changes refresh the rows until close disposes the subscription.
 */
package com.raldevex.PointAndPlay.ui.adapter.start;

import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.model.DataSource;
import com.raldevex.PointAndPlay.ui.activity.wizard.ModemDataActivity;
import com.raldevex.PointAndPlay.ui.dialog.ListViewPopUp;
import com.raldevex.PointAndPlay.ui.fragment.start.ModemDataFragment;
import com.raldevex.PointAndPlay.ui.view.SFEditText;
import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.model.orbit.HemisphereType;
import com.raldevex.atarspacekit.util.ATARUtil;
import com.raldevex.utils.LanguageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Source of user input rows for the modem configuration
@Deprecated
public class ModemDataAdapter extends BaseAdapter implements ListViewPopUp.ListViewPopUpListener, Closeable {

    /**
     * Static, so every adapter instance shares this list; its order fixes which title sits at each
     * list position.
     */
    private final static List<StartViewRow.StartViewRowTitle> m_modelArray = new ArrayList<>();

    private ModemDataActivity m_activity;

    private DataSource m_dataSource;

    /**
     * Starts true, so the constructor only calls the setter, and thus only refreshes, when the
     * activity's view state says otherwise.
     */
    private boolean m_isListViewEditable = true;

    private final AtarEventBus atarBus = AtarEventBus.INSTANCE;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private ModemDataFragment m_modemDataFragment;

    /**
     * Title whose option list was last requested; it starts as UNDEFINED and tells didSelectOption
     * which row a picked option belongs to.
     */
    private StartViewRow.StartViewRowTitle m_editedRowTitle = StartViewRow.StartViewRowTitle.UNDEFINED;

    public ModemDataAdapter(final ModemDataActivity activity, final ModemDataFragment fragment, final DataSource dataSource) {

        m_activity = activity;
        m_modemDataFragment = fragment;
        m_dataSource = dataSource;

        createModelArray();

        // The activity's view state must already be available when the adapter is built.
        final boolean newState = m_activity.getViewState().isEditableState();

        if (newState != m_isListViewEditable) {
            setIsListViewEditable(newState);
        }

        // This subscription lasts until close() disposes it.
        subscribeToEvents();
    }

    public void setIsListViewEditable(final boolean isListViewEditable) {

        m_isListViewEditable = isListViewEditable;
        notifyDataSetChanged();
    }

    private void subscribeToEvents() {

        disposables.addAll(atarBus.getDeviceLocationChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Location>() {
                    @Override
                    public void accept(Location location) {
                        // Redraws all rows so the coordinates row shows the newly reported
                        // latitude and longitude.
                        notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public int getCount() {

        return m_modelArray != null ? m_modelArray.size() : 0;
    }

    @Override
    public long getItemId(final int index) {

        // The row position doubles as its ID.
        return index;
    }

    @Override
    public Object getItem(final int index) {

        // Out-of-range positions give null instead of throwing.
        if (m_modelArray == null || index < 0 || index >= m_modelArray.size()) {
            return null;
        }

        return m_modelArray.get(index);
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {

        StartViewRow row;

        // View holder pattern: a new view gets its child lookups done once and stored as the tag,
        // and a recycled view reuses that holder.
        if (view == null) {

            view = m_activity.getLayoutInflater().inflate(R.layout.start_row, parent, false);

            row = new StartViewRow();
            row.titleLabel = view.findViewById(R.id.startRowTitleLabel);
            row.leftLabel = view.findViewById(R.id.startRowLeftLabel);
            row.rightLabel = view.findViewById(R.id.startRowRightLabel);
            row.leftTextView = view.findViewById(R.id.startRowLeftTextView);
            row.rightTextView = view.findViewById(R.id.startRowRightTextView);
            row.refreshButton = view.findViewById(R.id.startRowRefreshButton);
            row.initialRowSetup(m_activity.getApplicationContext());

            view.setTag(row);

        } else {
            row = (StartViewRow) view.getTag();
        }

        // Assumes index is within the title list, unlike getItem.
        updateRow(row, m_modelArray.get(index));

        // Listeners are set again on every bind; they find the row's title through the text view
        // tags set in updateRow, so a recycled view edits the title it now shows.
        setTextViewListeners(row);

        return view;
    }

    @SuppressWarnings("syntheticAccessor")
    private void createModelArray() {

        // The guard keeps the shared static list from gaining duplicates; a second adapter sees
        // ten entries and adds none.
        if (m_modelArray.size() == 0) {

            m_modelArray.add(StartViewRow.StartViewRowTitle.NETWORK_NAME);
            m_modelArray.add(StartViewRow.StartViewRowTitle.SATELLITE_ORBITAL_POSITION);
            m_modelArray.add(StartViewRow.StartViewRowTitle.REAR_PANEL_INCLINE_OFFSET);
            m_modelArray.add(StartViewRow.StartViewRowTitle.MIDRANGE_LINEAR_POLARIZATION_INDICATION);
            m_modelArray.add(StartViewRow.StartViewRowTitle.FEEDREADING_FOR_RX_HOR_LINEAR);
            m_modelArray.add(StartViewRow.StartViewRowTitle.POSITIVE_FEED_READING);
            m_modelArray.add(StartViewRow.StartViewRowTitle.ANTENNA_REFLECTOR_TYPE);
            m_modelArray.add(StartViewRow.StartViewRowTitle.RECEIVE_POLARIZATION);
            m_modelArray.add(StartViewRow.StartViewRowTitle.LINEAR_POLARIZATION_OFFSET);
            m_modelArray.add(StartViewRow.StartViewRowTitle.TERMINAL_COORDINATES);
        }
    }

    private void updateRow(final StartViewRow row, final StartViewRow.StartViewRowTitle titleLabel) {

        row.isEditable = m_isListViewEditable;
        // Both text views carry the title so their listeners and the popup can map an edit back to
        // the right DataSource field.
        row.leftTextView.setTag(titleLabel);
        row.rightTextView.setTag(titleLabel);
        row.titleLabel.setText(titleLabel.toString());

        // Each title picks its row type and fills the left field, plus the right field for the
        // two-value rows; any other title leaves the row type and texts as last bound.
        switch (titleLabel) {

            case ANTENNA_REFLECTOR_TYPE:
                row.setRowType(StartViewRow.StartViewRowType.SINGLE_PICKER_INPUT);
                row.leftTextView.setText(m_dataSource.getAntennaReflectorType().toString());
                break;

            case FEEDREADING_FOR_RX_HOR_LINEAR:
                row.setRowType(StartViewRow.StartViewRowType.SINGLE_PICKER_INPUT);
                row.leftTextView.setText(m_dataSource.getLinearPolarizationFeedReading().toString());
                break;

            case LINEAR_POLARIZATION_OFFSET:
                row.setRowType(StartViewRow.StartViewRowType.SINGLE_NUMBER_INPUT);
                row.leftTextView.setText(ATARUtil.stringFromNumber(m_dataSource.getLinearPolarizationOffset(), 2));
                break;

            case MIDRANGE_LINEAR_POLARIZATION_INDICATION:
                row.setRowType(StartViewRow.StartViewRowType.SINGLE_PICKER_INPUT);
                // The center value is cast to int, so 90.0 shows as "90" and 45.7 is truncated to
                // "45".
                row.leftTextView.setText(String.format(LanguageUtil.getApplicationLocale(App.getContext()), "%d", (int) m_dataSource.getLinearPolarizationCenter()));
                break;

            case NETWORK_NAME:
                row.setRowType(StartViewRow.StartViewRowType.SINGLE_TEXT_INPUT);
                row.leftTextView.setText(m_dataSource.getNetworkName());
                break;

            case POSITIVE_FEED_READING:
                row.setRowType(StartViewRow.StartViewRowType.SINGLE_PICKER_INPUT);
                row.leftTextView.setText(m_dataSource.getPositiveFeedReading().toString());
                break;

            case RECEIVE_POLARIZATION:
                row.setRowType(StartViewRow.StartViewRowType.SINGLE_PICKER_INPUT);
                row.leftTextView.setText(m_dataSource.getPolarizationType().toString());
                break;

            case REAR_PANEL_INCLINE_OFFSET:
                row.setRowType(StartViewRow.StartViewRowType.SINGLE_NUMBER_INPUT);
                row.leftTextView.setText(ATARUtil.stringFromNumber(m_dataSource.getRearPanelInclineOffset().doubleValue(), 2));
                break;

            case SATELLITE_ORBITAL_POSITION:
                row.setRowType(StartViewRow.StartViewRowType.SATELLITE_POSITION);
                row.leftTextView.setText(ATARUtil.stringFromNumber(m_dataSource.getTarget().getOrbitalDegrees(), 1));
                // For this row the right field holds the hemisphere, which is why picker
                // selections for it go to the right-field handler.
                row.rightTextView.setText(m_dataSource.getTarget().getHemisphereType().toString());
                break;

            case TERMINAL_COORDINATES:
                row.setRowType(StartViewRow.StartViewRowType.LATITUDE_LONGITUDE);
                // %f prints six decimals in the app locale, so a latitude of 48.5 shows as
                // 48.500000 with that locale's decimal separator.
                row.leftTextView.setText(String.format(LanguageUtil.getApplicationLocale(App.getContext()), "%f",m_dataSource.getDeviceLatitude()));
                row.rightTextView.setText(String.format(LanguageUtil.getApplicationLocale(App.getContext()), "%f",m_dataSource.getDeviceLongitude()));
                break;

            default:
                break;
        }

    }

    private void setTextViewListeners(final StartViewRow row) {

        row.leftTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action commits the text; returning false leaves the event
                // unconsumed, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // The row layout's text views must be SFEditText, or this cast throws.
                    final SFEditText editText = (SFEditText) v;
                    final StartViewRow.StartViewRowTitle rowTitle = (StartViewRow.StartViewRowTitle) editText.getTag();
                    final String stringValue = editText.getText().toString();

                    didFinishEditingLeftTextField(rowTitle, stringValue);
                    editText.setCursorVisible(false);
                }
                return false;
            }
        });

        row.leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final SFEditText editText = (SFEditText) view;

                // Non-focusable fields are edited by picking from a list
                if (!editText.isFocusable()) {

                    final StartViewRow.StartViewRowTitle rowTitle = (StartViewRow.StartViewRowTitle) editText.getTag();

                    // Besides building the options, this call records the row title, so the
                    // popup's selection comes back to didSelectOption for this row.
                    final ArrayList<String> dataSource = getEditTextDataSourceForRowTitle(rowTitle);
                    m_modemDataFragment.showListViewPopUp(dataSource);
                } else {

                    // Focusable fields are typed into instead; the cursor is shown on tap and
                    // hidden again once Done is pressed.
                    editText.setCursorVisible(true);
                }
            }
        });

        row.rightTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    final SFEditText editText = (SFEditText) v;
                    final StartViewRow.StartViewRowTitle titleLabel = (StartViewRow.StartViewRowTitle) editText.getTag();
                    final String stringValue = editText.getText().toString();

                    didFinishEditingRightTextField(titleLabel, stringValue);
                    editText.setCursorVisible(false);
                }
                return false;
            }
        });

        row.rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final SFEditText editText = (SFEditText) view;

                // Same rule as the left field: non-focusable means pick from a list, otherwise
                // type.
                if (!editText.isFocusable()) {
                    final StartViewRow.StartViewRowTitle rowTitle = (StartViewRow.StartViewRowTitle) editText.getTag();
                    final ArrayList<String> dataSource = getEditTextDataSourceForRowTitle(rowTitle);
                    m_modemDataFragment.showListViewPopUp(dataSource);
                } else {
                    editText.setCursorVisible(true);
                }
            }
        });
    }

    @SuppressWarnings("IfMayBeConditional")
    private void didFinishEditingLeftTextField(final StartViewRow.StartViewRowTitle titleLabel, final String value) {

        // Set only by the cases that store a value, so an unmatched title causes no refresh.
        boolean shouldUpdateTableView = false;

        switch (titleLabel) {

            case NETWORK_NAME:
                m_dataSource.setNetworkName(value);
                shouldUpdateTableView = true;
                break;

            case SATELLITE_ORBITAL_POSITION:
                // Numeric fields pass the current stored value to numberFromString together with
                // the typed text, and the result replaces the stored value.
                final double orbitalPosition = ATARUtil.numberFromString(value, m_dataSource.getTarget().getOrbitalDegrees());
                m_dataSource.getTarget().setOrbitalDegrees(orbitalPosition);
                shouldUpdateTableView = true;
                break;

            case REAR_PANEL_INCLINE_OFFSET:
                final double rearPanelOffset = ATARUtil.numberFromString(value, m_dataSource.getRearPanelInclineOffset());
                m_dataSource.setRearPanelInclineOffset(rearPanelOffset);
                shouldUpdateTableView = true;
                break;

            case FEEDREADING_FOR_RX_HOR_LINEAR:
                m_dataSource.setLinearPolarizationFeedReading(value);
                shouldUpdateTableView = true;
                break;

            case MIDRANGE_LINEAR_POLARIZATION_INDICATION:
                final double linearPolarizationCenter = ATARUtil.numberFromString(value, m_dataSource.getLinearPolarizationCenter());
                m_dataSource.setLinearPolarizationCenter(linearPolarizationCenter);
                shouldUpdateTableView = true;
                break;

            case POSITIVE_FEED_READING:
                m_dataSource.setPositiveFeedReading(value);
                shouldUpdateTableView = true;
                break;

            case ANTENNA_REFLECTOR_TYPE:
                m_dataSource.setAntennaReflectorType(value);
                shouldUpdateTableView = true;
                break;

            case RECEIVE_POLARIZATION:
                m_dataSource.setRxPolarizationType(value);
                shouldUpdateTableView = true;
                break;

            case LINEAR_POLARIZATION_OFFSET:
                final double linearPolarizationOffset = ATARUtil.numberFromString(value, m_dataSource.getLinearPolarizationOffset());
                m_dataSource.setLinearPolarizationOffset(linearPolarizationOffset);
                shouldUpdateTableView = true;
                break;

            case TERMINAL_COORDINATES:
                // In the coordinates row the left field is latitude; longitude comes through the
                // right-field handler.
                final double deviceLatitude = ATARUtil.numberFromString(value, m_dataSource.getDeviceLatitude());
                m_dataSource.setDeviceLocationLatitude(deviceLatitude);
                shouldUpdateTableView = true;
                break;

            default:
                break;
        }

        if (shouldUpdateTableView) {
            notifyDataSetChanged();
        }

    }

    @SuppressWarnings("IfMayBeConditional")
    private void didFinishEditingRightTextField(final StartViewRow.StartViewRowTitle titleLabel, final String value) {

        boolean shouldUpdateTableView = false;

        switch (titleLabel) {

            case SATELLITE_ORBITAL_POSITION:
                // The picked or typed text is converted to a hemisphere, with UNDEFINED passed as
                // the default.
                m_dataSource.getTarget().setHemisphereType(HemisphereType.fromString(value, HemisphereType.UNDEFINED));
                shouldUpdateTableView = true;
                break;

            case TERMINAL_COORDINATES:
                final double deviceLongitude = ATARUtil.numberFromString(value, m_dataSource.getDeviceLongitude());
                m_dataSource.setDeviceLocationLongitude(deviceLongitude);
                shouldUpdateTableView = true;
                break;

            default:
                break;
        }

        if (shouldUpdateTableView) {
            notifyDataSetChanged();
        }

    }

    public ArrayList<String> getEditTextDataSourceForRowTitle(final StartViewRow.StartViewRowTitle titleLabel) {

        // Recorded before the list is built, even for titles whose list ends up empty.
        m_editedRowTitle = titleLabel;
        final ArrayList<String> dataSource = new ArrayList<>();

        switch (titleLabel) {

            case ANTENNA_REFLECTOR_TYPE:
                dataSource.add(DataSource.AntennaReflectorType.OFFSET.toString());
                dataSource.add(DataSource.AntennaReflectorType.SUBREFLECTOR.toString());
                break;

            case FEEDREADING_FOR_RX_HOR_LINEAR:
                dataSource.add(DataSource.LinearPolarizationFeedReadingType.MINUS_90.toString());
                dataSource.add(DataSource.LinearPolarizationFeedReadingType.ZERO.toString());
                dataSource.add(DataSource.LinearPolarizationFeedReadingType.PLUS_90.toString());
                break;

            // Number and text titles get an empty option list.
            case LINEAR_POLARIZATION_OFFSET:
                break;

            case MIDRANGE_LINEAR_POLARIZATION_INDICATION:
                dataSource.add("0");
                dataSource.add("90");
                break;

            case NETWORK_NAME:
                break;

            case POSITIVE_FEED_READING:
                dataSource.add(DataSource.PositiveFeedReadingType.CLOCKWISE.toString());
                dataSource.add(DataSource.PositiveFeedReadingType.ANTI_CLOCKWISE.toString());
                break;

            case RECEIVE_POLARIZATION:
                dataSource.add(DataSource.PolarizationType.LEFT_CIRCULAR.toString());
                dataSource.add(DataSource.PolarizationType.RIGHT_CIRCULAR.toString());
                dataSource.add(DataSource.PolarizationType.VERTICAL.toString());
                dataSource.add(DataSource.PolarizationType.HORIZONTAL.toString());
                break;

            case REAR_PANEL_INCLINE_OFFSET:
                break;

            case SATELLITE_ORBITAL_POSITION:
                // The orbital position options are localized east and west strings; a pick is
                // stored as the hemisphere through the right-field handler.
                dataSource.add(App.getContext().getString(R.string.orbital_position_screen_direction_east_text));
                dataSource.add(App.getContext().getString(R.string.orbital_position_screen_direction_west_text));
                break;

            case TERMINAL_COORDINATES:
                break;

            default:
                break;
        }

        return dataSource;
    }

    @Override
    public void didSelectOption(final String selectedOption) {

        // The orbital position picker selects the hemisphere, which lives in the right field
        if (m_editedRowTitle == StartViewRow.StartViewRowTitle.SATELLITE_ORBITAL_POSITION) {
            didFinishEditingRightTextField(m_editedRowTitle, selectedOption);
        } else {
            // All other titles go to the left handler; if no list was requested yet, the title is
            // still UNDEFINED, hits the default case and nothing changes.
            didFinishEditingLeftTextField(m_editedRowTitle, selectedOption);
        }
    }

    @Override
    public void close() throws IOException {

        // After this the adapter stops refreshing on location changes; the static title list is
        // left as is for later instances.
        disposables.dispose();
    }
}
