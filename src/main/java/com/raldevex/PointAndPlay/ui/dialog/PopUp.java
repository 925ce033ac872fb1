/*
 * Shows one or more messages in a dialog fragment with a single OK button. Messages come from the
 * arguments bundle. One message goes into a plain view; several go into a ViewPager with a circle
 * page indicator. Sizing waits until after the first layout pass, because the height depends on
 * the measured content. The popup never dismisses itself: hidePopUp posts an event carrying the
 * popup and a button tag to AppEventBus.
 */
package com.raldevex.PointAndPlay.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.PointAndPlay.event.DismissPopUpEventData;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARTextView;

import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;

public class PopUp extends DialogFragment {

    /**
     * Set once, when the class loads, from App.SCREEN_WIDTH. Multiplying first keeps precision,
     * e.g. 1080 * 5 / 6 = 900 px.
     */
    protected static final int POPUP_WIDTH = App.SCREEN_WIDTH * 5/6;

    protected DialogInterface.OnDismissListener m_onDismissListener;
    protected ATARButton m_positiveButton;
    protected CircleFlowIndicator m_pageIndicator;
    protected RelativeLayout m_contentView;
    protected LinearLayout m_popUpViewHolder;

    protected ViewPager m_popUpPager;
    protected PopUpPagerAdapter m_popUpAdapter;
    /**
     * Kept only in a field, not in the arguments bundle.
     */
    protected PopUpTag m_popUpTag;

    /**
     * Wraps a single message in a list, so the one-message layout is used.
     */
    public static PopUp newInstance(String message, PopUpTag tag) {
        ArrayList<String> messages = new ArrayList<>();
        messages.add(message);
        return newInstance(messages, tag);
    }

    public static PopUp newInstance(ArrayList<String> messages, PopUpTag tag) {
        PopUp popup = new PopUp();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("DialogMessages", messages);
        popup.setArguments(bundle);
        popup.m_popUpTag = tag;
        return popup;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own handling runs first; the optional listener is called after it.
        super.onDismiss(dialog);
        if (m_onDismissListener != null) {
            m_onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // A window feature must be requested before any content is added, so this has to happen
        // here, before the view is created.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.drawable.sf_popup_bg);
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return makeContentView(inflater, container);
    }

    /**
     * Subclasses override this, but must call it first: it sets m_contentView, m_popUpViewHolder
     * and m_positiveButton, which setupUI and the subclasses rely on.
     */
    protected View makeContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        m_contentView = (RelativeLayout) inflater.inflate(contentViewResourceId(), container, false);
        m_popUpViewHolder = m_contentView.findViewById(R.id.popUpViewHolder);
        m_positiveButton = m_contentView.findViewById(R.id.popUpSingleButton);
        m_positiveButton.setText(getString(R.string.scrollable_message_view_ok_button_title));
        final PopUp self = this;
        m_positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.hidePopUp(true);
            }
        });
        ArrayList<String> messages = getArguments().getStringArrayList("DialogMessages");
        // A null or empty list adds nothing to the holder.
        if (messages != null) {
            if (messages.size() == 1) {
                LinearLayout popView = (LinearLayout) inflater.inflate(R.layout.sf_pop_up_view, m_popUpViewHolder, false);
                m_popUpViewHolder.addView(popView);
                ATARTextView titleLabel = m_popUpViewHolder.findViewById(R.id.dialogMessageLabel);
                setupMessageLabel(titleLabel, messages.get(0));

            } else if (messages.size() > 1) {
                LinearLayout popUpView = (LinearLayout) inflater.inflate(R.layout.sf_pop_up_scrollable_view, m_popUpViewHolder, false);
                m_popUpViewHolder.addView(popUpView);

                m_popUpPager = popUpView.findViewById(R.id.popUpViewPager);
                // The limit equals the page count, so every page stays created while the pager is
                // in use.
                m_popUpPager.setOffscreenPageLimit(messages.size());
                m_popUpAdapter = new PopUpPagerAdapter(messages);
                m_popUpPager.setAdapter(m_popUpAdapter);

                m_pageIndicator = popUpView.findViewById(R.id.popUpPageIndicator);
                m_pageIndicator.setPageCount(messages.size());

                m_popUpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) { }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The indicator follows the scroll, so it updates while a page is still
                        // being dragged.
                        m_pageIndicator.onPageSwitched(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) { }
                });
            }
        }
        return m_contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting delays sizing until after layout, so the holder's measured height in setupUI is
        // no longer zero.
        view.post(new Runnable() {
            @Override
            public void run() {
                onViewCreatedLogic();
            }
        });
    }

    protected void onViewCreatedLogic() {
        setupUI();
        if (m_pageIndicator != null)
            m_pageIndicator.setViewPager(m_popUpPager);
    }

    /**
     * The height is the top margin plus the holder's measured height plus the button height, cast
     * to int, e.g. 16 + 300 + 48 = 364 px. The button and the window both use POPUP_WIDTH.
     */
    protected void setupUI() {
        Resources resources = getActivity().getResources();
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) m_positiveButton.getLayoutParams();

        relativeLayoutParams.width = POPUP_WIDTH;
        m_positiveButton.setLayoutParams(relativeLayoutParams);

        int popUpHeight = (int) (resources.getDimension(R.dimen.popup_label_top_margin) + m_popUpViewHolder.getMeasuredHeight()
                        + resources.getDimension(R.dimen.atar_button_height));
        getDialog().getWindow().setLayout(POPUP_WIDTH, popUpHeight);
    }

    /**
     * The label's width is POPUP_WIDTH less the holder's side margins, e.g. 900 - 24 - 24 = 852
     * px. The holder must sit in a RelativeLayout and the label in a LinearLayout.
     */
    protected void setupMessageLabel(ATARTextView label, String message) {
        label.setText(message, R.dimen.info_message_text_size, R.color.black_text_color);
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) m_popUpViewHolder.getLayoutParams();
        int leftMargin = relativeLayoutParams.leftMargin;
        int rightMargin = relativeLayoutParams.rightMargin;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) label.getLayoutParams();
        layoutParams.width = POPUP_WIDTH - leftMargin - rightMargin;
        label.setLayoutParams(layoutParams);
    }

    protected int contentViewResourceId() {
        return R.layout.sf_pop_up;
    }

    public PopUpTag getPopUpTag() {
        return m_popUpTag;
    }

    /**
     * The OK button passes true, which maps to POSITIVE. The event carries this popup and the tag.
     */
    public void hidePopUp(boolean accepted) {
        PopUpButtonTag tag = PopUpButtonTag.UNASSIGNED;
        if (accepted)
            tag = PopUpButtonTag.POSITIVE;
        AppEventBus.INSTANCE.getDismissPopUp().onNext(new DismissPopUpEventData(this, tag));
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        m_onDismissListener = listener;
    }

    /**
     * Inflates each message page on demand and uses the page view itself as the page key.
     */
    protected class PopUpPagerAdapter extends PagerAdapter {

        private ArrayList<String> m_messages;

        public PopUpPagerAdapter(ArrayList<String> messages) {
            m_messages = messages;
        }

        @Override
        public int getCount() {
            return m_messages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String message = m_messages.get(position);
            // Needs the fragment to be attached to an activity while pages are created.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout scrollableView = (LinearLayout) inflater.inflate(R.layout.sf_pop_up_view, container, false);
            ATARTextView titleLabel = scrollableView.findViewById(R.id.dialogMessageLabel);
            setupMessageLabel(titleLabel, message);
            container.addView(scrollableView);
            return scrollableView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout)object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) { }

        /**
         * Returns no state, so the pager restores nothing for its pages.
         */
        @Override
        public Parcelable saveState() { return null; }

        @Override
        public void startUpdate(ViewGroup container) { }

        @Override
        public void finishUpdate(ViewGroup container) { }
    }
}
