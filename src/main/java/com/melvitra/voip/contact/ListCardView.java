/*
 * Turns a contact list row into a swipe-to-reveal card: dragging the content layout left uncovers
 * a strip of action buttons. When the finger lifts, the row animates fully open or closed
 * depending on the last drag direction. onInterceptTouchEvent decides whether the row claims a
 * gesture from its children, and onTouchEvent then moves the content through
 * updateByContentLayoutX. Two static fields, shared by every instance, record the one row whose
 * buttons are open, so touching another row closes that row first. Subclasses supply the button
 * count, icons, backgrounds and labels, and edit mode scrolls the whole row to expose a tinted
 * check box.
 */
package com.melvitra.voip.contact;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.databinding.DataBindingUtil;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ThemeUtils;

public class ListCardView extends BaseCardView implements
        ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "ListCardView";

    /**
     * Slot ids in the inflated button layout. setUpActionButtons indexes into this array, so a
     * subclass can declare at most four buttons.
     */
    protected static final int[] ACTION_BUTTONS_ID = {
            R.id.action_button_0,
            R.id.action_button_1,
            R.id.action_button_2,
            R.id.action_button_3
    };

    protected ViewGroup mActionButtonLayout;
    protected TextView[] mActionButtons;
    private ViewGroup mContentLayout;
    private ObjectAnimator mShowingAnimator;
    private ObjectAnimator mHidingAnimator;
    private Scroller mScroller;

    private boolean mIsInDragging;
    private float mDownX;
    private ScrollDirection mScrollDirection;
    private int mTouchSlop;
    /**
     * Full open width of the strip: the per-button dimension times the button count. It stays 0
     * for a subclass that declares no buttons.
     */
    private int mActionButtonLayoutWidth;
    /**
     * Scroll X that edit mode moves the row to. It is negative, and it is only set once
     * setupCheckBox has run.
     */
    private int mLeftEdge;
    /**
     * Raw X of the previous move event, used for per-event drag deltas rather than the distance
     * from the down point.
     */
    private float mLastMoveX;

    /**
     * Shared by all rows: the row whose buttons are open or opening, or null. Only endHideDDL
     * clears it.
     */
    private static ListCardView mCurrShowingACLayoutView;
    /**
     * Stays true from showActionButtonLayout until endHideDDL, including while the hiding
     * animation runs.
     */
    private static boolean mIsActionButtonLayoutShowing = false;

    enum ScrollDirection {
        SCROLL_LEFT,
        SCROLL_RIGHT
    }

    public ListCardView(Context context) {
        super(context);
    }

    public ListCardView(Context context, OnClickListener outerListener) {
        super(context, outerListener);
    }

    public ListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Attaches the row layout to this view before initBasicLayout looks up its children by id.
        DataBindingUtil.inflate(ThemeUtils.getInflaterWithTheme(getContext()),
                R.layout.contact_list_item, this, true);
        initBasicLayout();
    }

    @Override
    protected void initBasicLayout() {
        super.initBasicLayout();
        updateElevation(0);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // A move must exceed this paging slop, measured from the down point, before the row claims
        // the gesture as a swipe.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        mContentLayout = (ViewGroup) findViewById(R.id.contact_content_layout);
        mActionButtonLayout = (ViewGroup) findViewById(R.id.action_button_layout);
        // The button views are inflated into the strip, which starts gone so an untouched row
        // shows only its content.
        inflate(getContext(), R.layout.contact_action_button_layout, mActionButtonLayout);
        mActionButtonLayout.setVisibility(View.GONE);

        // The array must exist before setUpActionButtons fills it; its size comes from the
        // subclass override.
        mActionButtons = new TextView[getActionButtonSize()];
        setUpActionButtons();

        mScroller = new Scroller(getContext());

        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setUpActionButtons() {
        // Each getter array must hold at least getActionButtonSize entries, since index i is read
        // from all of them together.
        for (int i = 0; i < getActionButtonSize(); i++) {
            mActionButtons[i] = (TextView) mActionButtonLayout.findViewById(ACTION_BUTTONS_ID[i]);
            mActionButtons[i].setOnClickListener(this);
            mActionButtons[i].setBackgroundResource(getActionButtonBackground()[i]);
            mActionButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, getActionButtonSrc()[i], 0, 0);
            mActionButtons[i].setText(getActionButtonText()[i]);
            ((View) mActionButtons[i].getParent()).setVisibility(View.VISIBLE);
        }
        // For example, a 72px button dimension with two buttons gives a 144px open width, which is
        // the target of the showing animation.
        mActionButtonLayoutWidth = getResources()
                .getDimensionPixelSize(R.dimen.contact_list_item_action_button_width) * getActionButtonSize();
    }

    /**
     * The default of zero leaves the setup loop empty and the open width at 0. Subclasses override
     * this together with the three array getters.
     */
    protected int getActionButtonSize() {
        return 0;
    }

    protected int[] getActionButtonSrc() {
        return null;
    }

    protected int[] getActionButtonBackground() {
        return null;
    }

    protected int[] getActionButtonText() {
        return null;
    }

    private void updateElevation(float elevation) {
        // setElevation exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(elevation);
        }
    }

    @Override
    public void onClick(View view) {
        GLog.d(TAG, "swap onClick " + view);
        super.onClick(view);
        // super.onClick runs first for every view. The switch only adds row-specific routing, and
        // ids without a case do nothing more.
        switch (view.getId()) {
            case R.id.contact_image:
                startContactDetailActivity(false);
                break;

            case R.id.action_button_0:
                actionButton0Clicked(view);
                break;

            case R.id.action_button_1:
                actionButton1Clicked(view);
                break;

            case R.id.action_button_2:
                actionButton2Clicked(view);
                break;

            default:
        }
    }

    @Override
    public void updateView(int position, ContactInfo info, int starred,
                           int photoBgColor, int sortBy, boolean isInEditMode) {
        super.updateView(position, info, starred,
                photoBgColor, sortBy, isInEditMode);
        updateBackgroundColor();
        // A recycled row gets flat elevation again unless its button strip is currently uncovered.
        if (mActionButtonLayout == null || mActionButtonLayout.getVisibility() == View.GONE) {
            updateElevation(0);
        }
    }

    protected void updateBackgroundColor() {

    }

    protected void actionButton0Clicked(View view) {}

    protected void actionButton1Clicked(View view) {}

    protected void actionButton2Clicked(View view) {}

    @Override
    public boolean onLongClick(View view) {
        GLog.d(TAG, "swap onLongClick " + view);
        boolean result = true;
        // In edit mode the long press is reported as unhandled.
        if (mIsInEditMode) {
            result = false;
        } else if (view == this) {
            // A long press on the row itself starts a drag at once. The content is nudged 10px
            // left so the strip becomes visible, and the parent is told not to take the following
            // moves.
            mIsInDragging = true;
            updateByContentLayoutX(-10);
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            result = super.onLongClick(view);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d(TAG, "swap onInterceptTouchEvent " + ev.getAction());
        // Starts true, and the move-past-slop and open-strip down branches leave it that way, so
        // in those cases the row takes the gesture from its children.
        boolean result = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Measured against the down point, so a slow drift that adds up past the slop
                // still turns the gesture into a drag.
                if (Math.abs(mDownX - ev.getRawX()) > mTouchSlop) {
                    mIsInDragging = true;
                    break;
                }
                result = super.onInterceptTouchEvent(ev);
                break;

            case MotionEvent.ACTION_DOWN:
                mIsInDragging = false;
                // Direction defaults to left, so a drag that ends with no horizontal movement
                // opens the strip.
                mScrollDirection = ScrollDirection.SCROLL_LEFT;
                mDownX = ev.getRawX();
                mLastMoveX = ev.getRawX();
                // Click and long click are re-enabled on each down. They are disabled below when
                // this gesture is instead dealing with an open strip.
                setClickable(true);
                setLongClickable(true);
                if (mIsActionButtonLayoutShowing) {
                    // Another row is open, so this touch only closes it. Any showing animation is
                    // finished first so the hide starts from its final position, and the event is
                    // intercepted so nothing in this row reacts.
                    if (mCurrShowingACLayoutView != this) {
                        setClickable(false);
                        setLongClickable(false);
                        endShowingAnimatorForCurr();
                        startHidingAnimatorForCurr(false);
                        break;
                    }
                    setClickable(false);
                    setLongClickable(false);
                    // On this row's own open strip, a touch on the buttons goes to the children so
                    // the button click works. A touch anywhere else starts a drag of the content.
                    if(isClickOnActionButtonLayout(ev.getRawX(), ev.getRawY())) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        GLog.d(TAG, "swap onInterceptTouchEvent SEND DOWN TO CHILD");
                        result = super.onInterceptTouchEvent(ev);
                    } else {
                        mIsInDragging = true;
                    }
                } else {
                    result = super.onInterceptTouchEvent(ev);
                }
                break;

            default:
                result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With a strip open, the down is still passed to the base view but reported as
                // handled, and the parent is kept from intercepting the gesture.
                if (mIsActionButtonLayoutShowing) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    Log.d(TAG, "swap onTouchEvent SEND DOWN TO CHILD");
                    super.onTouchEvent(event);
                    break;
                }
                result = super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                float currX = event.getRawX();
                if (mIsInDragging) {
                    // A positive delta means the finger moved left since the last event. Example:
                    // content at -50, last X 300 and current X 280 give delta 20, direction left
                    // and new content X -70.
                    int deltaX = (int) (mLastMoveX - currX);
                    if (deltaX > 0) {
                        mScrollDirection = ScrollDirection.SCROLL_LEFT;
                    }else if (deltaX < 0) {
                        mScrollDirection = ScrollDirection.SCROLL_RIGHT;
                    }
                    int contentX = (int) mContentLayout.getX() - deltaX;
                    // Clamped between minus the row width and 0, so the content never moves right
                    // of its rest position or entirely past the left edge.
                    contentX = Math.min(Math.max(contentX, -getWidth()), 0);
                    updateByContentLayoutX(contentX);
                    mLastMoveX = currX;
                    break;
                }
                result = super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:
                if (mIsInDragging) {
                    // Only the last nonzero move decides the outcome: a drag that ends moving left
                    // opens the strip even if the content barely moved.
                    if (mScrollDirection == ScrollDirection.SCROLL_LEFT) {
                        showActionButtonLayout();
                    } else {
                        hideActionButtonLayout();
                    }
                    mIsInDragging = false;
                }
                result = super.onTouchEvent(event);
                break;

            default:
                result = super.onTouchEvent(event);
        }

        return result;
    }

    /**
     * Hit test in screen coordinates, to match the raw X and Y taken from the touch event. A gone
     * strip never matches.
     */
    private boolean isClickOnActionButtonLayout(float x, float y) {
        boolean result = false;
        if (mActionButtonLayout != null
                && mActionButtonLayout.getVisibility() != View.GONE) {
            int[] viewLocation = new int[2];
            mActionButtonLayout.getLocationOnScreen(viewLocation);
            RectF viewRect = new RectF(viewLocation[0], viewLocation[1],
                    viewLocation[0] + mActionButtonLayout.getWidth(),
                    viewLocation[1] + mActionButtonLayout.getHeight());
            result = viewRect.contains(x, y);
        }
        return result;
    }

    private void updateByContentLayoutX(int x) {
        mContentLayout.setX(x);
        if (x < 0) {
            mActionButtonLayout.setVisibility(VISIBLE);
            // The strip width follows how far the content has moved, capped at the full open
            // width. Example: with a 144px open width, X -60 gives 60px and X -200 gives 144px.
            mActionButtonLayout.getLayoutParams().width = Math.min(-x, mActionButtonLayoutWidth);
        } else {
            mActionButtonLayout.setVisibility(View.GONE);
        }
        // A relayout is needed for the changed strip width to take effect.
        mContentLayout.requestLayout();
    }

    private void showActionButtonLayout() {
        if (mShowingAnimator == null) {
            setUpAnimators();
        }
        // Starts from wherever the drag left the content, so the animation continues from there
        // rather than jumping.
        mShowingAnimator.setIntValues((int)mContentLayout.getX(), -mActionButtonLayoutWidth);
        // Static state is set before the animation runs, so a touch on another row during the
        // animation already sees this row as open.
        mCurrShowingACLayoutView = this;
        mIsActionButtonLayoutShowing = true;
        startShowingAnimator();
    }

    private void hideActionButtonLayout() {
        if (mHidingAnimator == null) {
            setUpAnimators();
        }
        // No static state changes here; endHideDDL clears it when the hiding animation ends.
        mHidingAnimator.setIntValues((int)mContentLayout.getX(), 0);
        startHidingAnimator();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Every frame goes through updateByContentLayoutX, so the strip width keeps pace with the
        // content position.
        int value = (Integer) animation.getAnimatedValue("X");
        updateByContentLayoutX(value);
    }

    private void setUpAnimators() {
        // Both animators are built together the first time either one is needed. Their start
        // values are replaced by setIntValues before each run.
        mShowingAnimator = ObjectAnimator.ofInt(mContentLayout, "X", 0, -mActionButtonLayoutWidth);
        mShowingAnimator.addUpdateListener(this);
        mShowingAnimator.setDuration(250);
        mShowingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        mHidingAnimator = ObjectAnimator.ofInt(mContentLayout, "X", (int)mContentLayout.getX(), 0);
        mHidingAnimator.addUpdateListener(this);
        mHidingAnimator.setDuration(250);
        mHidingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Only the hiding animator resets state when it ends; the showing animator leaves the row
        // open.
        mHidingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d(TAG, "onAnimationEnd");
                // Final cleanup goes through the shared static state rather than through this
                // instance.
                endHideDDL();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void startShowingAnimator() {
        // The strip is made visible before the first frame runs.
        mActionButtonLayout.setVisibility(VISIBLE);
        if (mShowingAnimator != null) {
            mShowingAnimator.start();
        }
    }

    private void endShowingAnimator() {
        if (mShowingAnimator != null && mShowingAnimator.isRunning()) {
            mShowingAnimator.end();
        }
    }

    private void startHidingAnimator() {
        // A hide already in progress is left running rather than restarted.
        if (mHidingAnimator != null && !mHidingAnimator.isRunning()) {
            mHidingAnimator.start();
        }
    }

    /**
     * Snaps the recorded row closed without animation: flat elevation, content at 0 and strip
     * gone. It then clears both static fields, even when no row was recorded.
     */
    private static void endHideDDL() {
        if (mCurrShowingACLayoutView != null) {
            mCurrShowingACLayoutView.updateElevation(0);
            mCurrShowingACLayoutView.mContentLayout.setX(0);
            mCurrShowingACLayoutView.mActionButtonLayout.setVisibility(GONE);
        }
        mCurrShowingACLayoutView = null;
        mIsActionButtonLayoutShowing = false;
    }

    /**
     * With immediately true, the open row snaps shut; otherwise it animates closed from its
     * current content position.
     */
    public static void startHidingAnimatorForCurr(boolean immediately) {
        if (mCurrShowingACLayoutView != null) {
            if (immediately) {
                endHideDDL();
            } else {
                mCurrShowingACLayoutView.hideActionButtonLayout();
            }
        }
    }

    private static void endShowingAnimatorForCurr() {
        if (mCurrShowingACLayoutView != null) {
            mCurrShowingACLayoutView.endShowingAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached row that is still recorded as open is closed, so the static field no longer
        // points at it.
        if (mCurrShowingACLayoutView == this) {
            endHideDDL();
        }
    }

    @Override
    public void enterEditMode(boolean immediately) {
        super.enterEditMode(immediately);
        // setupCheckBox also computes mLeftEdge, so it must run before the scroll target is read.
        if (mCheckBox == null) {
            setupCheckBox();
        }

        if (immediately) {
            mScroller.abortAnimation();
            // Scrolling to a negative X shifts the whole row right, bringing the check box placed
            // at -w into view. A zero duration makes computeScroll jump straight to the target on
            // the next frame.
            mScroller.startScroll(getScrollX(), 0, mLeftEdge - getScrollX(), 0, 0);
        } else {
            mScroller.startScroll(getScrollX(), 0, mLeftEdge - getScrollX(), 0, 250);
        }

        // An open strip is animated closed when edit mode starts.
        if (mActionButtonLayout.getVisibility() == VISIBLE) {
            hideActionButtonLayout();
        }
        // Invalidating drives computeScroll, which steps the scroller.
        invalidate();
    }

    @Override
    protected void exitEditMode(boolean immediately) {
        super.exitEditMode(immediately);
        if (immediately) {
            mScroller.abortAnimation();
            // Scrolls back by the current offset to X 0, which hides the check box again.
            mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 0);
        } else {
            mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
        }

        if (mCheckBox != null) {
            mCheckBox.setChecked(false);
        }
        invalidate();
    }

    @Override
    protected void setupCheckBox() {
        mCheckBox = new AppCompatCheckBox(getContext());
        mCheckBox.setId(R.id.check_box);

        // Both states use the same accent color, so the tint stays the same when the box is
        // checked or unchecked.
        int[][] states = new int[][]{
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_checked }  // checked
        };

        int[] colors = new int[] {
                ThemeUtils.getWhiteFragmentAccentColor(getContext()),
                ThemeUtils.getWhiteFragmentAccentColor(getContext())
        };
        mCheckBox.setSupportButtonTintList(new ColorStateList(states, colors));

        mCheckBox.setGravity(Gravity.CENTER_VERTICAL);
        int w = getResources()
                .getDimensionPixelSize(R.dimen.contact_list_item_call_button_width_s);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.contact_grid_item_check_box_margin);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.contact_grid_item_check_box_margin);
        // The box sits one button width left of the row's origin, outside the visible area until
        // edit mode scrolls the row. If w were 48px and the margin 16px, mLeftEdge would be -64,
        // leaving margin space to the left of the box.
        mCheckBox.setX(-w);

        addView(mCheckBox, lp);

        mCheckBox.setOnClickListener(this);

        mLeftEdge = -w - getResources().getDimensionPixelSize(R.dimen.ex_standard_margin_m);
    }

    @Override
    public void computeScroll() {
        // Moves the row one step per frame and schedules another frame until the scroller
        // finishes. scrollTo is skipped when the position has not changed.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int x = mScroller.getCurrX();

            if (oldX != x) {
                scrollTo(x, 0);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    protected void shareContact() {
        // Falls back to the lookup key from the contact info when none has been set.
        if (mLookupKey == null && mContactInfo != null) {
            mLookupKey = mContactInfo.mLookUpKey;
        }
        // The vCard URI for that lookup key is sent as a stream with the vCard MIME type through a
        // chooser.
        Uri shareUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, mLookupKey);
        Intent intentSend = new Intent(android.content.Intent.ACTION_SEND);
        intentSend.setType("text/x-vcard");
        intentSend.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
        CharSequence chooseTitle = getResources().getText(R.string.share_via);
        Intent chooseIntentSend = Intent.createChooser(intentSend, chooseTitle);
        try {
            getContext().startActivity(chooseIntentSend);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }
}
