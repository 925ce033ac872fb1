/*
 * Holds the views of one row in a form that collects antenna and location settings, and lays them
 * out by row type. initialRowSetup must run after the public view fields are assigned: it styles
 * them and reads a margin, and the first call also measures a refresh-button width that all rows
 * share. setRowType then uses those sizes and App.SCREEN_WIDTH to size one or two input fields,
 * show or hide the labels and refresh button, and pick keyboards when isEditable is set. The row's
 * title text is mapped back to a StartViewRowTitle and stored as the tag of both fields.
 */
package com.raldevex.PointAndPlay.ui.adapter.start;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.ui.view.SFEditText;
import com.raldevex.atarspacekit.view.ATARTextView;

@Deprecated
public class StartViewRow {

    /**
     * Each constant reads its localized text through App.getContext() when the enum is first
     * loaded, so the app context must already exist by then.
     */
    public enum StartViewRowTitle {
        UNDEFINED(""),
        NETWORK_NAME(App.getContext().getString(R.string.manual_network_name)),
        SATELLITE_ORBITAL_POSITION(App.getContext().getString(R.string.manual_satelite_orbital_position)),
        REAR_PANEL_INCLINE_OFFSET(App.getContext().getString(R.string.manual_antenna_rear_panel_offset)),
        MIDRANGE_LINEAR_POLARIZATION_INDICATION(App.getContext().getString(R.string.manual_midrange_linear)),
        FEEDREADING_FOR_RX_HOR_LINEAR(App.getContext().getString(R.string.manual_feedreading_when)),
        POSITIVE_FEED_READING(App.getContext().getString(R.string.manual_feedreading_positive)),
        ANTENNA_REFLECTOR_TYPE(App.getContext().getString(R.string.manual_reflector_type)),
        RECEIVE_POLARIZATION(App.getContext().getString(R.string.manual_recieve_polarisation)),
        LINEAR_POLARIZATION_OFFSET(App.getContext().getString(R.string.manual_polarisation_offset)),
        TERMINAL_COORDINATES(App.getContext().getString(R.string.manual_terminal_coordinates));

        private String m_title;

        StartViewRowTitle(String title) {
            m_title = title;
        }

        /**
         * Matches the text against each constant's title, ignoring case, in declaration order; the
         * first match wins. Null input or no match gives null.
         */
        public static StartViewRowTitle fromString(String titleString) {
            if (titleString == null)
                return null;
            for (StartViewRowTitle title : StartViewRowTitle.values()) {
                if (titleString.equalsIgnoreCase(title.m_title))
                    return title;
            }
            return null;
        }

        @Override
        public String toString() {
            return m_title;
        }
    }

    /**
     * Chooses the layout branch and the keyboards that setRowType applies.
     */
    public enum StartViewRowType {
        SINGLE_TEXT_INPUT,
        SINGLE_NUMBER_INPUT,
        SINGLE_PICKER_INPUT,
        SATELLITE_POSITION,
        LATITUDE_LONGITUDE,
    }


    public ATARTextView titleLabel;
    public ATARTextView leftLabel;
    public SFEditText leftTextView;
    public ATARTextView rightLabel;
    public SFEditText rightTextView;
    public ImageButton refreshButton;
    public boolean isEditable;
    public StartViewRowType rowType;
    /**
     * Read in initialRowSetup; stays zero until that call, which would make every width in
     * setRowType too wide.
     */
    private int m_leftLabelMarginInPixels;
    /**
     * Static, so it is shared by every row; zero means it has not been measured yet.
     */
    public static int REFRESH_BUTTON_WIDTH;

    @SuppressWarnings("deprecation")
    public void initialRowSetup(Context context) {

        // Starting input type only; setTextViewInputTypes replaces it when the row is editable.
        leftTextView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        rightTextView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        titleLabel.setText("",
                R.dimen.start_row_title_text_size, R.color.gray_text_color);
        leftLabel.setText("",
                R.dimen.start_row_text_size, R.color.gray_text_color);
        rightLabel.setText("",
                R.dimen.start_row_text_size, R.color.gray_text_color);
        leftTextView.setText("",
                R.dimen.start_row_text_size, R.color.black_text_color);
        rightTextView.setText("",
                R.dimen.start_row_text_size, R.color.black_text_color);

        // These labels are shown only for LATITUDE_LONGITUDE rows.
        leftLabel.setText(context.getString(R.string.latitude));
        rightLabel.setText(context.getString(R.string.longitude));

        leftTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        leftTextView.setSingleLine();
        rightTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        rightTextView.setSingleLine();

        Resources resources = context.getResources();
        m_leftLabelMarginInPixels = resources.getDimensionPixelSize(R.dimen.start_row_left_label_margin);
        // Shared by all rows, so it is measured only once
        if (REFRESH_BUTTON_WIDTH == 0) {
            int refreshButtonMargin = resources.getDimensionPixelSize(R.dimen.start_row_vertical_label_margin);
            Drawable refreshButtonDrawable = resources.getDrawable(R.drawable.refresh_button);
            // The width is the drawable's intrinsic width plus the margin on both sides, e.g. 48 +
            // 8 * 2 = 64 px. The cast requires the refresh drawable to be a bitmap.
            REFRESH_BUTTON_WIDTH = ((BitmapDrawable) refreshButtonDrawable).getIntrinsicWidth() + refreshButtonMargin * 2;
        }
    }

    /**
     * Call after initialRowSetup, because the widths use its margin and the shared button width.
     * The title label must already hold its text, because the tags come from getRowTitle and are
     * null when the text matches no title.
     */
    public void setRowType(StartViewRowType type) {
        rowType = type;
        leftTextView.setTag(getRowTitle());
        rightTextView.setTag(getRowTitle());
        if (rowType == StartViewRowType.SINGLE_TEXT_INPUT || rowType == StartViewRowType.SINGLE_NUMBER_INPUT ||
                rowType == StartViewRowType.SINGLE_PICKER_INPUT) {
            // One field spans the screen less a margin on each side, e.g. 1080 - 24 * 2 = 1032 px.
            setViewRelativeLayoutParams(leftTextView, App.SCREEN_WIDTH - m_leftLabelMarginInPixels * 2);
            rightTextView.setVisibility(View.GONE);

        } else if (rowType == StartViewRowType.SATELLITE_POSITION) {
            // Two fields share the width left after three margins, e.g. (1080 - 72) / 2 = 504 px;
            // integer division drops any odd pixel.
            int width = (App.SCREEN_WIDTH - m_leftLabelMarginInPixels * 3) / 2;
            setViewRelativeLayoutParams(leftTextView, width);
            rightTextView.setVisibility(View.VISIBLE);
            // The right field's parent must be a LinearLayout, and the left field's a
            // RelativeLayout, or these casts fail.
            setViewLinearLayoutParams(rightTextView, width);

        } else if (rowType == StartViewRowType.LATITUDE_LONGITUDE) {
            // The refresh button's width also comes off, e.g. (1080 - 96 - 64) / 2 = 460 px.
            int width = (App.SCREEN_WIDTH - m_leftLabelMarginInPixels * 4 - REFRESH_BUTTON_WIDTH) / 2;
            setViewRelativeLayoutParams(leftTextView, width);
            setViewLinearLayoutParams(rightTextView, width);
            rightTextView.setVisibility(View.VISIBLE);
        }

        int visibility = View.GONE;
        if (rowType == StartViewRowType.LATITUDE_LONGITUDE)
            visibility = View.VISIBLE;
        leftLabel.setVisibility(visibility);
        rightLabel.setVisibility(visibility);

        // INVISIBLE rather than GONE, so the hidden button still takes up its layout space.
        visibility = View.INVISIBLE;
        if (rowType == StartViewRowType.LATITUDE_LONGITUDE)
            visibility = View.VISIBLE;
        refreshButton.setVisibility(visibility);

        if (visibility != View.VISIBLE) {
            // A hidden button also loses its click listener, so a row that is reused does not keep
            // a stale handler.
            refreshButton.setOnClickListener(null);
        }

        setTextViewInputTypes(type);
    }

    private void setViewRelativeLayoutParams(View view, int width) {
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        relativeLayoutParams.width = width;
        view.setLayoutParams(relativeLayoutParams);
    }

    private void setViewLinearLayoutParams(View view, int width) {
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        linearLayoutParams.width = width;
        view.setLayoutParams(linearLayoutParams);
    }

    /**
     * Enabled state changes only when it differs from isEditable. A read-only row is only
     * disabled: its focus and input types stay as they were.
     */
    private void setTextViewInputTypes(StartViewRowType rowType) {
        if (isEditable != leftTextView.isEnabled())
            leftTextView.setEnabled(isEditable);
        if (isEditable != rightTextView.isEnabled())
            rightTextView.setEnabled(isEditable);
        if (isEditable) {
            leftTextView.setFocusableInTouchMode(true);
            rightTextView.setFocusableInTouchMode(true);
            switch (rowType) {
                case SATELLITE_POSITION:
                    leftTextView.setInputType(InputType.TYPE_CLASS_PHONE);
                    // The satellite row's right field can't take focus, so it can't be typed into.
                    rightTextView.setFocusable(false);
                    break;
                case LATITUDE_LONGITUDE:
                    leftTextView.setInputType(InputType.TYPE_CLASS_PHONE);
                    rightTextView.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case SINGLE_PICKER_INPUT:
                    // A picker field can't take focus, so the keyboard doesn't open for it.
                    leftTextView.setFocusable(false);
                    leftTextView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    break;
                case SINGLE_NUMBER_INPUT:
                    leftTextView.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case SINGLE_TEXT_INPUT:
                    leftTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    break;
            }
        }
    }

    /**
     * Null when the label's text matches no title.
     */
    public StartViewRowTitle getRowTitle() {
        String title = titleLabel.getText().toString();
        return StartViewRowTitle.fromString(title);
    }
}
