/*
 * Shows a popup that lists string options, reusing PopUp's frame and single button, which reads
 * "cancel" here. The options travel in the arguments bundle, and the list is built from them when
 * the view is made. A tap on an option passes it to the listener and then asks for dismissal
 * through the app event bus, as PopUp does.
 */
package com.raldevex.PointAndPlay.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.DismissPopUpEventData;

import java.util.ArrayList;

public class ListViewPopUp extends PopUp {

    protected ListView m_listview;
    protected ArrayAdapter m_adapter;
    protected Context m_context;
    protected ListViewPopUpListener m_listener;

    /**
     * Only the options go into the arguments bundle; the context and the tag are kept in fields.
     */
    public static ListViewPopUp newInstance(Context context, ArrayList<String> options, PopUpTag tag) {
        ListViewPopUp popup = new ListViewPopUp();
        popup.m_context = context;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("PopUpOptions", options);
        popup.setArguments(bundle);
        popup.m_popUpTag = tag;
        return popup;

    }

    @Override
    protected View makeContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The arguments hold no DialogMessages list, so the parent adds no message view and leaves
        // the holder empty for the list.
        super.makeContentView(inflater, container);
        // A popup that the system re-creates has no factory context, so the inflater's is taken.
        m_context = inflater.getContext();
        m_positiveButton.setText(m_context.getString(R.string.cancel));
        final ArrayList<String> options = getArguments().getStringArrayList("PopUpOptions");
        // With no options, the popup shows only the cancel button.
        if (options != null) {
            m_listview = new ListView(m_context);
            ColorDrawable drawable = new ColorDrawable(ContextCompat.getColor(m_context, R.color.black_text_color));
            m_listview.setDivider(drawable);
            // Draws a 1-pixel divider between rows.
            m_listview.setDividerHeight(1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            m_listview.setLayoutParams(layoutParams);
            m_popUpViewHolder.addView(m_listview);
            m_adapter = new ArrayAdapter(m_context, R.layout.sf_listview_popup_row);
            m_adapter.addAll(options);
            m_listview.setAdapter(m_adapter);
            final ListViewPopUp self = this;
            m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a listener a tap does nothing and the popup stays open.
                    if (m_listener != null) {
                        // Reads the options again from the arguments; the adapter holds them in
                        // the same order, so position indexes the tapped item.
                        ArrayList<String> options = getArguments().getStringArrayList("PopUpOptions");
                        m_listener.didSelectOption(options.get(position));
                        self.hidePopUp(false);
                    }
                }
            });
        }
        return m_contentView;
    }

    @Override
    protected void onViewCreatedLogic() {
        // Only sizes the popup; this popup has no page indicator to attach.
        super.setupUI();
    }

    @Override
    public void hidePopUp(boolean accepted) {
        // The cancel button passes true, which maps to NEGATIVE; picking an option passes false,
        // which maps to UNASSIGNED.
        PopUpButtonTag tag = PopUpButtonTag.UNASSIGNED;
        if (accepted)
            tag = PopUpButtonTag.NEGATIVE;
        AppEventBus.INSTANCE.getDismissPopUp().onNext(new DismissPopUpEventData(this, tag));
    }

    public void setListener(ListViewPopUpListener listener) {
        m_listener = listener;
    }

    public interface ListViewPopUpListener {
        void didSelectOption(String option);
    }
}
