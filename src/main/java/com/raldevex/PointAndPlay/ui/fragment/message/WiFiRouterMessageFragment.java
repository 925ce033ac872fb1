/*
 * Reuses the scrollable message screen with its own layout to show router instructions: a heading,
 * five numbered steps and a closing warning, all from string resources. The factory passes an
 * empty argument Bundle, so the base class hides the video and image and keeps its default button
 * labels. onCreateView redirects the message label to the heading view. setUI then overwrites
 * whatever the base class wrote there and fills the list.
 */
package com.raldevex.PointAndPlay.ui.fragment.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldevex.PointAndPlay.R;
import com.raldevex.atarspacekit.view.ATARTextView;

public class WiFiRouterMessageFragment extends ScrollableMessageFragment {
    /**
     * An empty but non-null Bundle makes the base onCreateView take its argument branch, hiding
     * the video view and image instead of leaving their layout state.
     */
    public static WiFiRouterMessageFragment newInstance() {
        WiFiRouterMessageFragment fragment = new WiFiRouterMessageFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base views must be bound first; the label is then switched to the heading view
        // before the base setUI runs from onActivityCreated.
        super.onCreateView(inflater, container, savedInstanceState);
        m_messageLabel = m_mainLayout.findViewById(R.id.wifi_router_title_textview);
        return m_mainLayout;
    }

    @Override
    protected void setUI() {
        // The base call writes the null argument message into the heading view; the heading text
        // set below replaces it, so this order must stay.
        super.setUI();

        requireActivity().setTitle(getString(R.string.wifi_router_title));

        m_messageLabel.setText(R.string.modem_data_wizard_step_message);

        ATARTextView firstItem = m_mainLayout.findViewById(R.id.wifi_router_first_list_item);
        // Numbers and their texts are separate views; each gets the same size and colour resources
        // as the base message so the whole list matches.
        firstItem.setText("1.\t");
        firstItem.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);

        ATARTextView firstItemText = m_mainLayout.findViewById(R.id.wifi_router_first_list_item_text);
        firstItemText.setText(R.string.wifi_router_message_first_list_item);
        firstItemText.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);

        ATARTextView secondItem = m_mainLayout.findViewById(R.id.wifi_router_second_list_item);
        secondItem.setText("2.\t");
        secondItem.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);

        ATARTextView secondItemText = m_mainLayout.findViewById(R.id.wifi_router_second_list_item_text);
        secondItemText.setText(R.string.wifi_router_message_second_list_item);
        secondItemText.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);

        ATARTextView thirdItem = m_mainLayout.findViewById(R.id.wifi_router_third_list_item);
        thirdItem.setText("3.\t");
        thirdItem.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);

        ATARTextView thirdItemText = m_mainLayout.findViewById(R.id.wifi_router_third_list_item_text);
        thirdItemText.setText(R.string.wifi_router_message_third_list_item);
        thirdItemText.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);

        ATARTextView fourthItem = m_mainLayout.findViewById(R.id.wifi_router_fourth_list_item);
        fourthItem.setText("4.\t");
        fourthItem.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);

        ATARTextView fourthItemText = m_mainLayout.findViewById(R.id.wifi_router_fourth_list_item_text);
        fourthItemText.setText(R.string.wifi_router_message_fourth_list_item);
        fourthItemText.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);

        ATARTextView fifthItem = m_mainLayout.findViewById(R.id.wifi_router_fifth_list_item);
        fifthItem.setText("5.\t");
        fifthItem.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);

        ATARTextView fifthItemText = m_mainLayout.findViewById(R.id.wifi_router_fifth_list_item_text);
        fifthItemText.setText(R.string.wifi_router_message_fifth_list_item);
        fifthItemText.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);

        // The warning has a text view only, with no number view beside it.
        ATARTextView sixthItemText = m_mainLayout.findViewById(R.id.wifi_router_sixth_list_item_text);
        sixthItemText.setText(R.string.wifi_router_warning);
        sixthItemText.setTextAttributes(R.dimen.scrollable_message_text_size, R.color.black_text_color);
    }

    /**
     * This layout must hold every id the base onCreateView looks up as well as the list ids used
     * in setUI.
     */
    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_wifi_router_message;
    }
}
