/*
 * Shows a long message in a scroll view, optionally with a video, an image, a dish-size radio
 * group and a back button, all driven by keys in the fragment's argument Bundle. The add* setters
 * and newInstance factories write those keys. onCreate reads the message, onCreateView reads the
 * rest, and setUI fills the label once the activity exists. After the first layout,
 * initialViewSetup decides whether the more-text arrow appears. Scroll, touch and stop callbacks
 * then call handleButtons to swap the arrow's drawable. Full-screen video runs in another activity
 * and resumes inline from the offset it returns.
 */
package com.raldevex.PointAndPlay.ui.fragment.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.app.App;
import com.raldevex.PointAndPlay.helper.VideoHelper;
import com.raldevex.PointAndPlay.model.AntennaType;
import com.raldevex.PointAndPlay.ui.view.SFScrollView;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.atarspacekit.view.ATARButton;
import com.raldevex.atarspacekit.view.ATARTextView;

public class ScrollableMessageFragment extends InteractiveFragment implements VideoHelper.OnVideoInteractionInterface {

    private LinearLayout mLinearLayoutContainer;
    /**
     * Package-visible so MessageLabelUpdater, in the same package, can invalidate and re-layout
     * it.
     */
    SFScrollView m_scrollView;
    /**
     * Kept in a field so onDestroyView can remove the same instance that onCreateView added.
     */
    private ViewTreeObserver.OnScrollChangedListener m_onScrollChangedListener;
    /**
     * Protected because subclasses point it at a different view in their onCreateView; setUI
     * writes to whichever view it holds by then.
     */
    protected ATARTextView m_messageLabel;
    private ImageButton m_moreTextButton;
    private ATARButton m_okButton;
    private VideoHelper mVideoHelper;
    /**
     * Read once in onCreate from "LongScrollableMessage"; null when that key is absent.
     */
    private String m_message;
    private ImageView mImageViewContent;
    private ATARButton mBackButton;
    /**
     * Index of the current step's video, kept so a dish-size change can reload the same step under
     * the new prefix.
     */
    private int videoIndex;
    private RadioGroup mRadioGroupSatelliteDishSelection;
    private TextView mTextViewSatelliteDishSelectionTitle;

    public ScrollableMessageFragment() { }

    /**
     * Each add* method merges one key into the existing arguments, creating a Bundle if none is
     * set, so several calls accumulate and a repeated call overwrites the earlier value. The
     * message key is read only in onCreate and the others only in onCreateView, so values added
     * after those points show only on a later creation.
     */
    public void addMessage(String message) {
        Bundle b;
        if (getArguments() == null)
            b = new Bundle();
        else
            b = getArguments();
        b.putString("LongScrollableMessage", message);
        setArguments(b);
    }

    public void addVideoFileName(String videoFileName) {
        Bundle b;
        if (getArguments() == null)
            b = new Bundle();
        else
            b = getArguments();
        b.putString("VideoFileName", videoFileName);
        setArguments(b);
    }

    public void addTitle(String title) {
        Bundle b;
        if (getArguments() == null)
            b = new Bundle();
        else
            b = getArguments();
        b.putString("LongScrollableTitle", title);
        setArguments(b);
    }

    public void addImage(int imageResourceId) {
        Bundle b;
        if (getArguments() == null)
            b = new Bundle();
        else
            b = getArguments();
        b.putInt("LongScrollableImageID", imageResourceId);
        setArguments(b);
    }

    public void addNextLabel(String nextLabel) {
        Bundle b;
        if (getArguments() == null)
            b = new Bundle();
        else
            b = getArguments();
        b.putString("ButtonNextLabel", nextLabel);
        setArguments(b);
    }

    /**
     * Supplying this label is what makes the back button visible and clickable; without the key
     * the button keeps its layout state.
     */
    public void addIsBackAllowed(String backLabel) {
        Bundle b;
        if (getArguments() == null)
            b = new Bundle();
        else
            b = getArguments();
        b.putString("ButtonBack", backLabel);
        setArguments(b);
    }

    /**
     * The Bundle holds only the message, so onCreateView finds no video key and hides the video
     * view.
     */
    public static ScrollableMessageFragment newInstance(String theMessage) {
        ScrollableMessageFragment fragment = new ScrollableMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LongScrollableMessage", theMessage);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores an index rather than a file name; onCreateView resolves it through the wizard manager
     * and keeps it in videoIndex for later dish-size changes.
     */
    public static ScrollableMessageFragment newInstance(String theMessage, int videoIndex) {
        ScrollableMessageFragment fragment = new ScrollableMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LongScrollableMessage", theMessage);
        bundle.putInt("VideoFileIndex", videoIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            m_message = args.getString("LongScrollableMessage");
        }
    }

    /**
     * Maps the checked dish-size button to a video prefix on the wizard manager. For 1 m and 75 cm
     * it reloads the current step's video so its name is looked up again under the new prefix; any
     * other id sets the OTHER prefix and hides the video instead.
     */
    private RadioGroup.OnCheckedChangeListener mCheckChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
            switch (checkedId) {
                case R.id.radioButton1m:
                    App.getWizardManager().setVideoPrefix(AntennaType.AntennaSize._1M.getVideoPrefix());
                    setVideo(videoIndex);
                    break;
                case R.id.radioButton75cm:
                    App.getWizardManager().setVideoPrefix(AntennaType.AntennaSize._75CM.getVideoPrefix());
                    setVideo(videoIndex);
                    break;
                default:
                    App.getWizardManager().setVideoPrefix(AntennaType.AntennaSize.OTHER.getVideoPrefix());
                    mVideoHelper.hideVideoView();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(
            @NonNull  LayoutInflater inflater,
            @Nullable ViewGroup      container,
            @Nullable Bundle         savedInstanceState)
    {
        // The superclass's view is cast to RelativeLayout, so a layout with any other root type
        // fails here with ClassCastException.
        m_mainLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        m_mainLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.start_view_bg_color));

        mLinearLayoutContainer = m_mainLayout.findViewById(R.id.linearLayoutContainer);

        m_scrollView = m_mainLayout.findViewById(R.id.scrollableMessageScrollView);
        m_onScrollChangedListener = getOnScrollChangedListener();
        m_scrollView.getViewTreeObserver().addOnScrollChangedListener(m_onScrollChangedListener);
        // The touch listener and the scroll-stopped listener together set and clear the dragging
        // flag that the scroll-changed listener checks.
        m_scrollView.setOnTouchListener(getScrollViewOnTouchListener());
        m_scrollView.setOnScrollStoppedListener(getScrollViewOnScrollStoppedListener());

        m_messageLabel = m_mainLayout.findViewById(R.id.scrollableMessageTextView);
        m_moreTextButton = m_mainLayout.findViewById(R.id.scrollableMessageMoreTextButton);
        m_moreTextButton.setOnClickListener(getMoreTextButtonListener());

        m_okButton = m_mainLayout.findViewById(R.id.scrollableMessageOkButton);
        // Default label; it is replaced further down when "ButtonNextLabel" is in the arguments.
        m_okButton.setText(
                getResources().
                        getString(
                                R.string.storm_proof_default_button_title));
        m_okButton.setOnClickListener(getOkButtonListener());

        // The radio group and its title are looked up only when dish selection is wanted;
        // otherwise those fields stay null and no change listener is attached.
        if (App.getWizardManager().shouldShowDishSelection()) {
            mRadioGroupSatelliteDishSelection =  m_mainLayout.findViewById(R.id.radioGroupSatelliteDishSelection);
            mTextViewSatelliteDishSelectionTitle = m_mainLayout.findViewById(R.id.textViewSatelliteDishSelectionTitle);
            mRadioGroupSatelliteDishSelection.setVisibility(View.VISIBLE);
            mRadioGroupSatelliteDishSelection.setOnCheckedChangeListener(mCheckChangedListener);
            mTextViewSatelliteDishSelectionTitle.setVisibility(View.VISIBLE);
        }
        
        mBackButton = m_mainLayout.findViewById(R.id.scrollableMessageBackButton);

        // Registering this fragment as the interaction interface is how VideoHelper reaches
        // onStartFullScreenVideo.
        mVideoHelper = new VideoHelper(getActivity(), m_mainLayout, mLinearLayoutContainer);
        mVideoHelper.setOnVideoInteractionInterface(this);
        mImageViewContent = m_mainLayout.findViewById(R.id.imageViewContent);

        // With a null Bundle none of this block runs, so video, image, title and buttons keep
        // their layout state. A video file name wins over an index, and with neither key the video
        // view is hidden.
        if (getArguments() != null) {
            if (getArguments().containsKey("VideoFileName")) {
                setVideo(getArguments().getString("VideoFileName"));
            }
            else if (getArguments().containsKey("VideoFileIndex")) {
                this.videoIndex = getArguments().getInt("VideoFileIndex");
                setVideo(this.videoIndex);
            }
            else {
                mVideoHelper.hideVideoView();
            }

            if (getArguments().containsKey("LongScrollableImageID") && mImageViewContent != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mLinearLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onGlobalLayout() {
                            mLinearLayoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
                mImageViewContent.setImageResource(getArguments().getInt("LongScrollableImageID"));
                mImageViewContent.setVisibility(View.VISIBLE);
            } else if (mImageViewContent != null) {
                mImageViewContent.setVisibility(View.GONE);
            }

            if (getArguments().containsKey("LongScrollableTitle")) {
                requireActivity().setTitle(getArguments().getString("LongScrollableTitle"));
            }
            
            if (getArguments().containsKey("ButtonNextLabel") && m_okButton != null) {
                m_okButton.setText(getArguments().getString("ButtonNextLabel"));
            }

            // A back tap sends a navigation URI on the bus directly rather than going through
            // onButtonTapped as the OK button does.
            if (getArguments().containsKey("ButtonBack") && mBackButton != null) {
                mBackButton.setText(getArguments().getString("ButtonBack"));
                mBackButton.setVisibility(View.VISIBLE);
                mBackButton.setOnClickListener(view -> atarBus.getNavigationRequest().onNext("ScrollableMessageBackButtonUri"));
            }
        }

        return m_mainLayout;
    }

    @Override
    public void onViewCreated(View theView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(theView, savedInstanceState);

        // Posted because initialViewSetup compares measured heights, which are still zero until
        // the first layout pass; the post also lets setUI, called from onActivityCreated, set the
        // text before the measurement.
        theView.post(new Runnable() {
            public void run() {
                initialViewSetup();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // setUI needs the views bound in onCreateView, which has finished by this point.
        super.onActivityCreated(savedInstanceState);
        setUI();
    }

    @Override
    public void onDestroyView() {
        // Nulling the helper makes setVideo and onActivityResult skip video work once the view is
        // gone.
        if (mVideoHelper != null) {
            mVideoHelper.clear();
            mVideoHelper = null;
        }
        // Removes the listener added in onCreateView so it stops calling handleButtons on a
        // destroyed view.
        m_scrollView.getViewTreeObserver().removeOnScrollChangedListener(m_onScrollChangedListener);
        super.onDestroyView();
    }

    @Override
    protected void setUI() {
        super.setUI();
        // The size and colour resources are the same ones the subclass uses for its list items;
        // m_message is null when the arguments had no message key.
        m_messageLabel.setText(m_message,
                R.dimen.scrollable_message_text_size, R.color.black_text_color);
    }

    /**
     * Treats the scroll view's last child as the content; if its bottom lies below the visible
     * height, the text is cut off and the arrow is shown. Example: child bottom 1200 px with a
     * scroll view 800 px high shows the arrow. This method only ever shows the arrow, never hides
     * it. MessageLabelUpdater calls it again after changing the text.
     */
    final void initialViewSetup() {
        View theChild = m_scrollView.getChildAt(m_scrollView.getChildCount()-1);
        if ((theChild.getBottom()) > m_scrollView.getHeight()) {
            m_moreTextButton.setVisibility(View.VISIBLE);
        }

        //  make sure our scroll view is up at the top
        m_scrollView.postDelayed(new Runnable() {
            public void run() {
                m_scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 50);

        // enable the OK button
        m_okButton.setEnabled(true);
    }

    /**
     * Does nothing before onCreateView creates the helper or after onDestroyView clears it.
     */
    public void setVideo(String videoName) {
        if (mVideoHelper != null)
            mVideoHelper.setVideo(videoName);
    }

    /**
     * The index is recorded before the lookup, and the returned name depends on whatever video
     * prefix the wizard manager currently holds.
     */
    public void setVideo(int videoIndex) {
        this.videoIndex = videoIndex;
        setVideo(App.getWizardManager().getVideoName(videoIndex));
    }

    /**
     * Compares the bottom edge of the visible window with the content's bottom. Example: scrollY
     * 400 plus height 800 gives 1200, below a child bottom of 1500, so the active arrow is shown;
     * at scrollY 700 the sum reaches 1500 and the disabled arrow appears. Only the image changes;
     * the button's visibility is untouched.
     */
    public void handleButtons() {
        int scrollYPos = m_scrollView.getScrollY();
        int height     = m_scrollView.getHeight();
        View theChild  = m_scrollView.getChildAt(m_scrollView.getChildCount()-1);
        int masterViewHeight = theChild.getBottom();
        if ((scrollYPos+height) < masterViewHeight) {
            // more text below show more button
            m_moreTextButton.setImageResource(R.drawable.more_text_arrow);
        } else {
            // no more text below disable the more button
            m_moreTextButton.setImageResource(R.drawable.more_text_arrow_disabled);
        }
    }

    /**
     * Events are ignored while the dragging flag is set, from touch down until onScrollStopped.
     * Smooth scrolls started by the more-text button still refresh the arrow as they happen.
     */
    private ViewTreeObserver.OnScrollChangedListener getOnScrollChangedListener() {
        return new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (m_scrollView.isDraggingScrollView() == false)
                    handleButtons();
            }
        };
    }

    /**
     * Returns false so the ScrollView still handles the touch itself. ACTION_UP starts the
     * scroller task but leaves the flag set; only onScrollStopped clears it.
     */
    private View.OnTouchListener getScrollViewOnTouchListener() {
        return new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    m_scrollView.setIsDraggingScrollView(true);
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    m_scrollView.startScrollerTask();
                return false;
            }
        };
    }

    /**
     * Clears the dragging flag first so later scroll events reach handleButtons again, then
     * refreshes the arrow once for the final position.
     */
    private SFScrollView.OnScrollStoppedListener getScrollViewOnScrollStoppedListener() {
        return new SFScrollView.OnScrollStoppedListener(){
            public void onScrollStopped(){
                m_scrollView.setIsDraggingScrollView(false);
                handleButtons();
            }
        };
    }

    /**
     * Forwards a fixed URI to onButtonTapped, the same way for every instance and subclass.
     */
    private View.OnClickListener getOkButtonListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                onButtonTapped("ScrollableMessageOkButtonUri");
            }
        };
    }

    /**
     * Scrolls by a fixed 150 px step. Example: scrollY 600 plus 150 gives 750, plus height 800
     * gives 1550; against a content bottom of 1500 the step reaches the end, so the OK button is
     * enabled before the scroll starts.
     */
    private View.OnClickListener getMoreTextButtonListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                View theChild  = m_scrollView.getChildAt(m_scrollView.getChildCount()-1);
                int height     = m_scrollView.getHeight();
                int scrollByAmount = 150;
                int scrollPos = m_scrollView.getScrollY() + scrollByAmount;

                // check to see if scrolling to the new position will hit the bottom
                // if so we enable the OK button so user has chance to get out
                if (scrollPos + height >= theChild.getBottom())
                    m_okButton.setEnabled(true);

                m_scrollView.smoothScrollBy(0, scrollByAmount);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the video player request resumes inline playback. The
        // offset extra defaults to 0, the start of the video, when absent. The helper check covers
        // a result that arrives after onDestroyView.
        if (requestCode == VideoHelper.VIDEO_PLAYER_REQUEST_CODE && resultCode == Activity.RESULT_OK && mVideoHelper != null) {
            int videoOffset = data.getIntExtra("com.raldevex.PointAndPlay.ui.activity.VideoPlayerActivity.return_key_offset", 0);
            mVideoHelper.startVideo(videoOffset);
        }
    }

    @Override
    public void onStartFullScreenVideo(Intent videoIntent, int requestCode) {
        startActivityForResult(videoIntent, requestCode);
        getActivity().overridePendingTransition(R.anim.move_right_in, R.anim.move_left_out);
    }

    /**
     * A subclass may return its own layout, but it must still contain every id that onCreateView
     * dereferences without a null check, such as the scroll view, label, more-text and OK buttons.
     */
    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_scrollable_message;
    }
}
