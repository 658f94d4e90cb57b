/*
 * Shows an endless, horizontally scrolling carousel of circle views, either letters or days, laid
 * out along an arc. The item two slots right of the first visible one is the middle; it is
 * highlighted and reported to a listener. Scroll callbacks move, resize, rotate and fade each
 * visible view. Flings, arrow or item clicks and settling all compute mTargetPosition, the first
 * visible position wanted, and scroll by pixels through scrollToTargetPosition. Both adapters
 * report Integer.MAX_VALUE items and map positions onto a display array by modulo, so a start at
 * count times 10000 leaves room to scroll both ways.
 */
package com.melvitra.voip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvitra.voip.contact.CallLogManager;
import com.melvitra.voip.utils.CalendarUtils;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.LocalUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Click listener for the two arrow views and for every item view, since each ViewHolder registers
 * this instance on its circle view.
 */
public class KaruselRecyclerList extends RecyclerView implements View.OnClickListener {
    private static final String TAG = "KaruselLayout";

    private static final int SCROLL_LEFT = 0;
    private static final int SCROLL_RIGHT = 1;

    /**
     * Multiplied by the display count to pick a starting position deep inside the
     * Integer.MAX_VALUE item range; it is a whole multiple of the count, so the position maps to
     * display index 0, e.g. 27 letters give 270000.
     */
    private final static int START_POSITION_FACTOR = 10000;

    private LetterRecyclerViewAdapter mLetterDataAdapter;
    private CalendarRecyclerViewAdapter mCalendarDataAdapter;

    private LinearLayoutManager mLayoutManager;
    /**
     * Adapter in use; setDataList switches it between the letter and calendar adapters, and every
     * position lookup goes through it.
     */
    private RecyclerViewAdapter mCurrentAdapter;

    private int mItemSpace;
    private int mArcRadius;
    private int mCVDistanceY; //垂直距离
    private int mArcCenterX; //屏幕中心
    private int mArcCenterY; //弧形的中心
    private int mMarginTopInScreen; //首个视图距离屏幕顶端的距离

    private int mCircleViewMinSize; // 圆圈最小的直径
    private int mCircleViewMiddleSize; // 圆圈中间的直径
    private int mCircleViewMaxSize; // 圆圈最大的直径
    /**
     * Largest distance, in items, between the first visible position and the target at which a
     * settling fling is reissued as a direct scroll to the target; set in initForLayout from the
     * screen width.
     */
    private int mScrollResetDistance;

    private int mLastScrollState;
    private int mScrollDirection;
    /**
     * First visible position wanted after the current scroll; the middle item is this plus 2,
     * which is why targets are derived as a middle position minus 2.
     */
    private int mTargetPosition;

    private boolean mIsFirstLayout = true;
    /**
     * Set by scrollToTargetPosition so that the next idle state runs scrollToRightPosition once to
     * snap any leftover offset.
     */
    private boolean mIsIdleAfterFling;
    /**
     * Makes the near-target reissue in onScrolled happen at most once per fling; cleared before
     * each new programmatic scroll and after a drag ends.
     */
    private boolean mIsScrollReset;
    /**
     * True while a scroll was started by code (data swap or scrollToPositionByIndex), so the
     * middle-change listener is not called; cleared by the next touch intercept or click.
     */
    private boolean mIsScrollTriggeredByOuter;

    private OnKaruselScrollListener mScrollListener;
    private OnMiddleViewChangedListener mMiddleViewChangedListener;


    public KaruselRecyclerList(Context context) {
        super(context);
        init();
    }

    public KaruselRecyclerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KaruselRecyclerList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Order matters: the adapter must be set before scrollToPosition, and mTargetPosition starts
     * at the letter adapter's count times 10000, so 'A' is the first visible item and 'C' the
     * middle. The dimension fields are only read later during layout and scrolling.
     */
    private void init() {
        mLetterDataAdapter = new LetterRecyclerViewAdapter();
        mCalendarDataAdapter = new CalendarRecyclerViewAdapter();

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mCurrentAdapter = mLetterDataAdapter;

        updateDataAdapter();

        setLayoutManager(mLayoutManager);

        addItemDecoration(new SpacesDecoration());

        // With 27 letters this is 270000, and 270000 % 27 == 0, so the first visible item shows
        // index 0.
        mTargetPosition = mCurrentAdapter.getDataCount() * START_POSITION_FACTOR;
        scrollToPosition(mTargetPosition);

        initForLayout();
        initScrollListener();
        initFlingListener();
    }

    private void updateDataAdapter() {
        setAdapter(mCurrentAdapter);
    }

    private void initForLayout() {
        mItemSpace = getResources().getDimensionPixelSize(R.dimen.karusel_layout_circle_view_margin);
        int distanceX = getResources().getDimensionPixelSize(R.dimen.karusel_distance_x_left_middle_view);
        mCVDistanceY = getResources().getDimensionPixelSize(R.dimen.karusel_distance_y_left_middle_view);
        // Radius of the circle through the middle view and a point distanceX to the side and
        // mCVDistanceY off vertically: x squared over 2y plus y over 2. With distanceX 300 and
        // distanceY 100 this gives 90000 / 200 + 50 = 500.
        mArcRadius = (int)Math.round(Math.pow(distanceX, 2) / (mCVDistanceY * 2) + mCVDistanceY / 2);

        mArcCenterX = LocalUtils.getScreenWidth(getContext()) / 2;
        // Center sits one radius above the middle view's top margin, so getYByXInArc returns that
        // margin at the screen center.
        mArcCenterY = getResources().getDimensionPixelSize(R.dimen.karusel_middle_view_margin_top_in_screen) - mArcRadius;
        mMarginTopInScreen = getResources().getDimensionPixelSize(R.dimen.karusel_first_view_margin_top_in_screen);

        mCircleViewMinSize = getResources().getDimensionPixelSize(R.dimen.karusel_circle_view_min_size) ;
        mCircleViewMiddleSize = getResources().getDimensionPixelSize(R.dimen.karusel_circle_view_middle_size);
        mCircleViewMaxSize = getResources().getDimensionPixelSize(R.dimen.karusel_circle_view_max_size);

        GLog.d(TAG, "initForLayout xx  " + mCircleViewMinSize + " " + getResources().getDimension(R.dimen.karusel_circle_view_min_size));

        // Integer division; a 1080 px wide screen gives 7 - 1 = 6 items, a 1440 px screen 7 - 2 =
        // 5.
        mScrollResetDistance = 7 - LocalUtils.getScreenWidth(getContext()) / 700;

        GLog.d(TAG, "initForLayout " + mArcRadius + " " + mArcCenterX + " " + mArcCenterY + " " + mScrollResetDistance);
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dx means content moves left, which brings later positions into view;
                // this direction picks the forward or backward search in scrollToRightPosition.
                if (dx > 0) {
                    mScrollDirection = SCROLL_LEFT;
                } else {
                    mScrollDirection = SCROLL_RIGHT;
                }

                // While a fling settles and the first visible position is within
                // mScrollResetDistance of the target, the fling is replaced by an exact scroll to
                // the target, and this frame's relayout is skipped.
                if (getScrollState() == RecyclerView.SCROLL_STATE_SETTLING && !mIsScrollReset && resetScrollIfNeed()) {
                    mIsScrollReset = true;
                    return;
                }

                updateViewLayout();

                // Highlight only once scrolling has stopped; updateCircleViewsBorder itself does
                // nothing unless the first view sits at x 0.
                if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    updateCircleViewsBorder();
                }

                notifyScroll();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                GLog.d(TAG, "onScrollStateChanged " + newState);

                // A drag released without a fling goes straight to idle, so the leftover offset is
                // snapped here.
                if (SCROLL_STATE_DRAGGING == mLastScrollState && newState == SCROLL_STATE_IDLE) {
                    mIsScrollReset = false;

                    scrollToRightPosition();
                }

                // Idle after a programmatic scroll: snap once more in case the smooth scroll
                // stopped off a slot edge.
                if (newState == SCROLL_STATE_IDLE && mIsIdleAfterFling) {
                    mIsIdleAfterFling = false;

                    scrollToRightPosition();
                }

                // Highlights are removed as soon as the user starts dragging from rest.
                if (SCROLL_STATE_IDLE == mLastScrollState && newState == SCROLL_STATE_DRAGGING) {
                    resetCircleViewsBorder();
                }

                if (newState == SCROLL_STATE_IDLE) {
                    updateCircleViewsBorder();
                }

                mLastScrollState = newState;
            }
        });
    }

    private void initFlingListener() {
        // Returning true consumes the fling, so the default fling never runs and only the computed
        // target scroll happens.
        setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                mTargetPosition = getTargetPositionByVelocity(velocityX);

                GLog.d(TAG, "onFling " + mLayoutManager.findFirstVisibleItemPosition() + " " + mTargetPosition + " " + velocityX);

                mIsScrollReset = false;

                scrollToTargetPosition();

                return true;
            }
        });
    }

    /**
     * Snaps to the nearest slot whose data exists in the real list, searching in the last scroll
     * direction. Moving left searches forward from the item just right of the middle (first + 3),
     * moving right searches backward from the middle (first + 2); minus 2 turns the found middle
     * into a first visible position.
     */
    private void scrollToRightPosition() {
        int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();
        RecyclerViewAdapter.ViewHolder holder = (RecyclerViewAdapter.ViewHolder) findViewHolderForAdapterPosition(firstItemPos);
        if (null != holder) {
            CircleImageView cv = holder.mCircleImageView;
            if (cv.getLeft() != 0) { // 已经完全对准时无需调整
                if (mScrollDirection == SCROLL_LEFT) {
                    mTargetPosition = mCurrentAdapter.getNextExistingDisplayData(firstItemPos + 3) - 2;
                } else {
                    mTargetPosition = mCurrentAdapter.getPreExistingDisplayData(firstItemPos + 2) - 2;
                }

                GLog.d(TAG, "scrollToRightPosition mTargetPosition " + mTargetPosition + " " + mCurrentAdapter.getDisplayData(mTargetPosition));

                scrollToTargetPosition();
            }
        }
    }

    /**
     * Converts mTargetPosition into a pixel distance: the first view's left edge, which is 0 or
     * negative when it is partly off screen, plus one slot width (min size plus spacing) per
     * position. With left -30, slot width 120 and three positions to go, dx is -30 + 360 = 330.
     */
    private void scrollToTargetPosition() {
        mIsIdleAfterFling = true;

        int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();

        RecyclerViewAdapter.ViewHolder holder = (RecyclerViewAdapter.ViewHolder) findViewHolderForAdapterPosition(firstItemPos);
        // Without a bound first view the pixel offset cannot be measured, so no scroll starts
        // here.
        if (null == holder) {
            GLog.d(TAG, "scrollToTargetPosition holder is null " + firstItemPos + " " + mTargetPosition);
            return;
        }

        CircleImageView cv = holder.mCircleImageView;

        int dx;

        GLog.d(TAG, "scrollToTargetPosition " + firstItemPos + " " + mTargetPosition
                + " " + (mTargetPosition - firstItemPos));

        if (cv.getLeft() == 0) {
            dx = 0;
        } else {
            dx = cv.getLeft();
        }

        dx += (mCircleViewMinSize + mItemSpace) * (mTargetPosition - firstItemPos);

        updateViewLayout();

        smoothScrollBy(dx, 0);
    }

    /**
     * Returns true only when it reissued the scroll, so onScrolled can set mIsScrollReset and skip
     * its relayout.
     */
    private boolean resetScrollIfNeed() {
        boolean ret = false;
        int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();

        if (Math.abs(firstItemPos - mTargetPosition) <= mScrollResetDistance) {
            GLog.d(TAG, "resetScrollIfNeed");
            scrollToTargetPosition();

            ret = true;
        }

        return ret;
    }

    /**
     * Only runs when the first view is exactly at x 0, i.e. aligned to a slot; the check on i == 0
     * returns before any border changes. Then the view at relative index 2 is highlighted and
     * reported as the middle, all other bound views lose the highlight.
     */
    private void updateCircleViewsBorder() {
        GLog.d(TAG, "updateCircleViewsBorder ");

        int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();

        for (int i = 0; i < mLayoutManager.getChildCount(); i++) {
            int currItemPos = firstItemPos + i;
            RecyclerViewAdapter.ViewHolder holder = (RecyclerViewAdapter.ViewHolder) findViewHolderForAdapterPosition(currItemPos);
            if (null != holder) {
                CircleImageView cv = holder.mCircleImageView;

                if (i == 0) {
                    if (cv.getLeft() != 0) {
                        GLog.d(TAG, "updateCircleViewsBorder return " + cv.getLeft());
                        return;
                    }
                }

                if (i == 2) {
                    cv.setHighlightBoarder(true);

                    notifyMiddleViewChanged(holder);
                } else {
                    cv.setHighlightBoarder(false);
                }
            }
        }
    }

    /**
     * Walks direct children, which are the circle views created by the adapters, rather than
     * holders, so every laid out child is cleared.
     */
    private void resetCircleViewsBorder() {
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof CircleImageView) {
                CircleImageView cv = (CircleImageView)view;
                cv.setHighlightBoarder(false);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // On the first pass the views get their arc position, size and highlight before the base
        // layout runs; later passes rely on onScrolled.
        if (mIsFirstLayout) {
            updateViewLayout();
            updateCircleViewsBorder(); // 首次布局时设置高亮

            mIsFirstLayout = false;
        }

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Does nothing while fully transparent; setAlpha realigns when the list becomes visible again.
     * For each visible item it places the view's horizontal center on the arc, rotates its
     * gradient by that height, sizes it by how far the first view has slid off the left edge, and
     * fades views that extend past either edge.
     */
    private void updateViewLayout() {
        if (getAlpha() == 0) {
            return;
        }

        int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();

        RecyclerViewAdapter.ViewHolder holder = (RecyclerViewAdapter.ViewHolder) findViewHolderForAdapterPosition(firstItemPos);
        if (null == holder) {
            return;
        }
        GradientCircleImageView firstView = holder.mCircleImageView;

        for (int i = 0; i < mLayoutManager.getChildCount(); i++) {
            int currItemPos = firstItemPos + i;
            RecyclerViewAdapter.ViewHolder h = (RecyclerViewAdapter.ViewHolder) findViewHolderForAdapterPosition(currItemPos);
            if (null != h) {
                GradientCircleImageView cv = h.mCircleImageView;

                // getLeft() of the list itself is added so x is measured in the same coordinates
                // as mArcCenterX, which is half the screen width.
                int viewX = cv.getLeft() + cv.getWidth() / 2 + getLeft();
                int viewY = getYByXInArc(viewX);

                int translationY = viewY - mMarginTopInScreen;
                cv.setTranslationY(translationY);

                int degree = getRotateDegreeByY(i, translationY);
                cv.setGradientRotateDegree(degree);

                ViewGroup.LayoutParams layoutParams = cv.getLayoutParams();

                int size;
                // Views cut by either edge keep the minimum size so they do not grow while fading.
                if (cv.getLeft() < 0 || cv.getRight() > getWidth()) {
                    size = mCircleViewMinSize;
                } else {
                    size = getSizeByLeftX(i, Math.abs(firstView.getLeft()));
                }

                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(size, size);
                } else {
                    layoutParams.width = size;
                    layoutParams.height = size;
                }
                cv.setLayoutParams(layoutParams);

                float alpha = 1.0f;
                // Fade by the hidden part of the view: a view of size 100 at left -30 gets alpha
                // 0.7; overhangs of 10 px or less stay opaque.
                if (cv.getLeft() < -10) {
                    int delta = cv.getLeft();
                    alpha = (float)(size + delta) / size;
                } else if (cv.getRight() > getWidth() + 10) {
                    int delta = cv.getRight() - getWidth();
                    alpha = (float) (size - delta) / size;
                }

                cv.setAlpha(alpha);
            }
        }
    }

    /**
     * Lower half of a circle in screen coordinates: at x equal to the center this returns
     * mArcCenterY + mArcRadius, the middle view's top margin; with the radius-500 example, 300 px
     * to the side it returns 100 px less, so side views sit higher.
     */
    private int getYByXInArc(int x) {
        // y = sqrt(pow(R, 2) - pow((x - C), 2)) + a
        int y = (int)(Math.sqrt(Math.pow(mArcRadius, 2) - Math.pow((x - mArcCenterX), 2)) + mArcCenterY);

        return y;
    }

    /**
     * Maps a vertical offset linearly to an angle: y equal to mCVDistanceY gives 0, y 50 with
     * distance 100 gives 15. An offset of exactly 0 returns 0. Views right of the middle, relative
     * position above 2, get the negated angle.
     */
    public int getRotateDegreeByY(int relativePos, int y) {
        int degree;
        if (y == 0) {
            degree = 0;
        } else {
            degree = (int) (-(30f / mCVDistanceY) * y + 30);
            if (relativePos > 2) { // 右边的点，需要相反的角度
                degree = -degree;
            }
        }

        return degree;
    }

    /**
     * Interpolates sizes while items slide one slot to the left, leftX being how far the first
     * view has moved past the left edge. With min 100, middle 140, max 180 and spacing 20, one
     * slot is 120 px; at leftX 60, slot 1 shrinks 140 to 120, slot 2 180 to 160, slot 3 grows 140
     * to 160 and slot 4 100 to 120. Slot 0 and anything beyond 4 stay at the minimum.
     */
    private int getSizeByLeftX(int relativePos, int leftX) {
        int size;

        if (relativePos == 0) {
            size = mCircleViewMinSize;
        } else if (relativePos == 1) {
            // Pixels of scroll per pixel of size change: 120 / 40 = 3 in the example, so 60 px of
            // scroll is 20 px of size.
            float factor = ((float)(mCircleViewMinSize + mItemSpace) / (mCircleViewMiddleSize - mCircleViewMinSize));
            int delta = (int)(Math.ceil(leftX / factor));
            size = mCircleViewMiddleSize - delta;
        } else if (relativePos == 2) {
            float factor = ((float)(mCircleViewMinSize + mItemSpace) / (mCircleViewMaxSize - mCircleViewMiddleSize));
            int delta = (int)(Math.ceil(leftX / factor));
            size = mCircleViewMaxSize - delta;
        } else if (relativePos == 3) {
            float factor = ((float)(mCircleViewMinSize + mItemSpace) / (mCircleViewMaxSize - mCircleViewMiddleSize));
            int delta = (int)(Math.ceil(leftX / factor));
            size = mCircleViewMiddleSize + delta;
        } else if (relativePos == 4) {
            float factor = ((float)(mCircleViewMinSize + mItemSpace) / (mCircleViewMiddleSize - mCircleViewMinSize));
            int delta = (int)(Math.ceil(leftX / factor));
            size = mCircleViewMinSize + delta;
        } else {
            size = mCircleViewMinSize;
        }

        return size;
    }

    @Override
    public void setAlpha(float alpha) {
        float oldAlpha = getAlpha();
        super.setAlpha(alpha);

        // Only the transition from invisible to visible triggers a realign, since updateViewLayout
        // was skipped while alpha was 0.
        if (oldAlpha == 0 && alpha > 0) {
            scrollToTargetPosition();
        }
    }

    /**
     * Reports progress through the whole display list as a fraction: the middle item's display
     * index times the slot width, plus how far the first view has slid left, over count times slot
     * width. With 27 letters, slot width 120, middle 'C' and first view at left -30, this is (240
     * + 30) / 3240, about 0.083.
     */
    private void notifyScroll() {
        if (null != mScrollListener) {
            float percentage = 0;

            int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();
            RecyclerViewAdapter.ViewHolder leftestHolder = (RecyclerViewAdapter.ViewHolder) findViewHolderForAdapterPosition(firstItemPos);
            if (null == leftestHolder) {
                return;
            }

            RecyclerViewAdapter.ViewHolder holder = (RecyclerViewAdapter.ViewHolder) findViewHolderForAdapterPosition(firstItemPos + 2);
            if (null == holder) {
                return;
            }

            int total = mCurrentAdapter.getDataCount() * (mCircleViewMinSize + mItemSpace);
            int currOffset = mCurrentAdapter.getDisplayDataIndex(holder.mDisplayData) * (mCircleViewMinSize + mItemSpace) - leftestHolder.mCircleImageView.getLeft();

            percentage = (float)currOffset / (float)total;

            mScrollListener.onKaruselScrolled(percentage);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        GLog.d(TAG, "event onInterceptTouchEvent " + e.getAction());
        // A new touch means later middle changes come from the user, so they are reported again.
        mIsScrollTriggeredByOuter = false;

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    /**
     * Converts fling speed to a slot count: 0.2 times the speed minus 30 pixels, divided by the
     * slot width, at least 2. A speed of 3000 with slot width 120 gives 570 / 120 = 4 slots. The
     * position reached is then passed to the existing-data search in the fling direction and
     * shifted by minus 2.
     */
    private int getTargetPositionByVelocity(float velocity) {
        int targetPos;

        int deltaPos = (int)(0.2f * Math.abs(velocity) - 30);

        deltaPos = Math.max(2, deltaPos / (mCircleViewMinSize + mItemSpace)); // 至少自动移动2个

        targetPos = mLayoutManager.findFirstVisibleItemPosition();

        if (velocity > 0) {
            targetPos += deltaPos;
            targetPos = Math.max(0, targetPos);
            targetPos = mCurrentAdapter.getNextExistingDisplayData(targetPos) - 2;
        } else {
            targetPos -= deltaPos;
            targetPos = Math.min(Integer.MAX_VALUE, targetPos);
            targetPos = mCurrentAdapter.getPreExistingDisplayData(targetPos) - 2;
        }

        GLog.d(TAG, "aaa setTargetPosition " + targetPos + " " + deltaPos + " " + mCurrentAdapter.getDisplayData(targetPos));

        return targetPos;
    }

    public void reset() {
    }

    @Override
    public void onClick(View v) {
        mIsScrollTriggeredByOuter = false;

        switch (v.getId()) {
            case R.id.karusel_left_arrow:
                // One slot left of the middle (first + 1) is where the backward search for
                // existing data starts.
                mTargetPosition = mLayoutManager.findFirstVisibleItemPosition() + 1;
                mTargetPosition = mCurrentAdapter.getPreExistingDisplayData(mTargetPosition) - 2;
                mIsScrollReset = false;
                scrollToTargetPosition();
                break;
            case R.id.karusel_right_arrow:
                // One slot right of the middle (first + 3) is where the forward search for
                // existing data starts.
                mTargetPosition = mLayoutManager.findFirstVisibleItemPosition() + 3;
                mTargetPosition = mCurrentAdapter.getNextExistingDisplayData(mTargetPosition) - 2;
                mIsScrollReset = false;
                scrollToTargetPosition();
                break;
            default:
                // Item views carry their ViewHolder as tag (set in the ViewHolder constructor);
                // any other view without a tag is ignored.
                if (v.getTag() == null) {
                    return;
                }

                RecyclerViewAdapter.ViewHolder holder = (RecyclerViewAdapter.ViewHolder) v.getTag();
                if (null != holder) {
                    int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();
                    // Taps at or left of the middle search backward, taps right of it search
                    // forward, so the nearest existing item in the tapped direction becomes the
                    // middle.
                    if (holder.mPosition <= firstItemPos + 2) {
                        mTargetPosition = mCurrentAdapter.getPreExistingDisplayData(holder.mPosition) - 2;
                    } else {
                        mTargetPosition = mCurrentAdapter.getNextExistingDisplayData(holder.mPosition) - 2;
                    }

                    int targetCurPos = firstItemPos;
                    // A target equal to the current first position means the tapped data is
                    // already the middle, so only the listener is told.
                    if (targetCurPos == mTargetPosition) { // 不需要移动
                        notifyMiddleViewChanged(holder);
                    } else {
                        mIsScrollReset = false;
                        scrollToTargetPosition();
                    }
                }
                break;
        }
    }

    public interface OnKaruselScrollListener {
        void onKaruselScrolled(float scrollPercentage);
    }

    public void setKaruselScrollListener(OnKaruselScrollListener listener) {
        mScrollListener = listener;
    }

    public interface OnMiddleViewChangedListener {
        /**
         * Letter lists report the middle letter, calendar lists the middle day, chosen by the
         * runtime type of the holder's display data.
         */
        void onMiddleViewChanged(Character middleChar);
        void onMiddleViewChanged(Calendar middleDate);
    }

    public void setMiddleViewChangedListener(OnMiddleViewChangedListener listener) {
        GLog.d(TAG, "setMiddleViewChangedListener " + listener);
        mMiddleViewChangedListener = listener;
    }

    public void removeMiddleViewChangedListener(OnMiddleViewChangedListener listener) {
        GLog.d(TAG, "removeMiddleViewChangedListener " + listener);
        // Only clears the listener when the same instance is passed, so removing a stale listener
        // leaves a newer one in place.
        if (listener == mMiddleViewChangedListener) {
            mMiddleViewChangedListener = null;
        }
    }

    /**
     * Skipped for scrolls started by code and when no listener or holder exists.
     */
    private void notifyMiddleViewChanged(RecyclerViewAdapter.ViewHolder holder) {
        if (!mIsScrollTriggeredByOuter && mMiddleViewChangedListener != null && holder != null) {
            if (holder.mDisplayData instanceof Character) {
                mMiddleViewChangedListener.onMiddleViewChanged((Character)holder.mDisplayData);
            } else if (holder.mDisplayData instanceof Calendar) {
                mMiddleViewChangedListener.onMiddleViewChanged((Calendar) holder.mDisplayData);
            }
        }
    }

    public void setDataList(ArrayList<Character> dataList, int pendingIndex){
        android.util.Log.d(TAG, "setDataList ");
        mCurrentAdapter = mLetterDataAdapter;
        swapDataList(dataList, pendingIndex);
    }

    /**
     * The boolean only selects this overload. The day list is rebuilt first when the date has
     * changed, so positions below are computed against the current display array.
     */
    public void setDataList(ArrayList<Calendar> dataList, int pendingIndex, boolean isForCalendar){
        android.util.Log.d(TAG, "setDataListForCalendar ");
        mCurrentAdapter = mCalendarDataAdapter;
        mCalendarDataAdapter.updateDisplayDataIfNeed();
        swapDataList(dataList, pendingIndex);
    }

    /**
     * pendingIndex indexes the real data list; it is mapped to its display index and placed in the
     * middle. With 27 letters and the real item at display index 5, the first visible position
     * becomes 270000 + 5 - 2 = 270003. Middle-change reports stay off until the next touch or
     * click.
     */
    public void swapDataList(ArrayList dataList, int pendingIndex) {
        GLog.d(TAG, "setDataList "  + pendingIndex);

        if (null != mCurrentAdapter) {
            mCurrentAdapter.swapDataList(dataList);

            // Old child views are dropped before the adapter is set again, so no view bound for
            // the previous adapter is reused.
            removeAllViews();

            setAdapter(mCurrentAdapter);

            mIsScrollTriggeredByOuter = true;
            mTargetPosition = mCurrentAdapter.getDataCount() * START_POSITION_FACTOR + mCurrentAdapter.getRealDataIndexInDisplayData(pendingIndex) - 2;
            scrollToPosition(mTargetPosition);

            mCurrentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves relative to the current middle rather than from the start position: middle at 270005
     * showing display index 5 and a target display index 10 give 270005 + 5 - 2 = 270008 as first
     * visible position.
     */
    public void scrollToPositionByIndex(int index) {
        GLog.d(TAG, "aaa scrollToPositionByIndex index " + index);

        int firstItemPos = mLayoutManager.findFirstVisibleItemPosition() + 2;
        RecyclerViewAdapter.ViewHolder holder = (RecyclerViewAdapter.ViewHolder) findViewHolderForAdapterPosition(firstItemPos);
        if (null == holder) {
            return;
        }
        int currMiddleIndex = mCurrentAdapter.getDisplayDataIndex(holder.mDisplayData);
        int pendingIndexInDisplayList = mCurrentAdapter.getRealDataIndexInDisplayData(index);
        // The difference of display indexes is applied to the middle's adapter position, so the
        // carousel moves the short way within the current cycle.
        mTargetPosition = (holder.mPosition + (pendingIndexInDisplayList - currMiddleIndex)) - 2;

        GLog.d(TAG, "aaa scrollToPositionByIndex target " + mTargetPosition);

        mIsScrollReset = false;
        mIsScrollTriggeredByOuter = true;

        scrollToTargetPosition();
    }

    /**
     * Shared base: every position maps onto mDisplayDataArray by modulo, while mRealDataList holds
     * the items that actually have data. The searches for existing data and the index lookups
     * below all rely on isDisplayDataExistInRealData from the subclass.
     */
    private abstract class RecyclerViewAdapter<E> extends RecyclerView.Adapter<RecyclerViewAdapter<E>.ViewHolder> {
        protected E[] mDisplayDataArray;
        protected ArrayList<E> mRealDataList = new ArrayList<>();

        public RecyclerViewAdapter(){
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.mPosition = position;
            // Modulo makes the endless item range repeat the display array, e.g. with 27 letters
            // position 270030 shows index 3, 'D'.
            holder.mDisplayData = mDisplayDataArray[position % mDisplayDataArray.length];
        }

        @Override
        public int getItemCount() {
            // Reports the largest int so the list scrolls far in both directions around the start
            // offset.
            return Integer.MAX_VALUE;
        }

        public int getDataCount(){
            return mDisplayDataArray.length;
        }

        /**
         * Searches forward from the given position, at most one full cycle of the display data, for a position
         * whose display data exists in the real data. Returns the given position if none is found, or 0 if the
         * given position is not positive.
         */
        public int getNextExistingDisplayData(int targetPosition) {
            if (targetPosition <= 0) {
                return 0;
            }

            int tmpTargetPosition = targetPosition;

            for (int i = 0; i < mDisplayDataArray.length; ++i) {
                if (isDisplayDataExistInRealData(tmpTargetPosition)) {
                    return tmpTargetPosition;
                }

                tmpTargetPosition++;
            }

            return targetPosition;
        }

        /**
         * Mirror of the forward search: walks backward from targetPos for up to one display cycle
         * and returns the first position whose data exists, or targetPos if none does; a
         * non-positive input returns 0.
         */
        public int getPreExistingDisplayData(int targetPos) {
            if (targetPos <= 0) {
                return 0;
            }

            int tmpTargetPosition = targetPos;

            for (int i = 0; i < mDisplayDataArray.length; ++i) {
                if (targetPos <= 0) {
                    break;
                }

                if (isDisplayDataExistInRealData(tmpTargetPosition)) {
                    return tmpTargetPosition;
                }

                tmpTargetPosition--;
            }

            return targetPos;
        }

        protected boolean isDisplayDataExistInRealData(int position) {
            return false;
        }

        public E getDisplayData(int position) {
            // Non-positive positions map to the first entry instead of using a negative modulo.
            if (position <= 0) {
                return mDisplayDataArray[0];
            } else {
                return mDisplayDataArray[position % mDisplayDataArray.length];
            }
        }

        /**
         * Compared by equals; an item that is not found also returns 0, the same as the first
         * entry.
         */
        public int getDisplayDataIndex(E displayData) {
            for (int i = 0; i < mDisplayDataArray.length; i++) {
                E e = mDisplayDataArray[i];
                if (e.equals(displayData)) {
                    return i;
                }
            }

            return 0;
        }

        public abstract int getStartObjectPosition();
        public abstract void swapDataList(ArrayList<E> callLogs);

        /**
         * Translates an index in the real list to the index of the same item in the display array;
         * out-of-range indexes give 0.
         */
        public int getRealDataIndexInDisplayData(int index){
            int index2 = 0;

            if (index >= 0 && index < mRealDataList.size()) {
                E e = mRealDataList.get(index);
                index2 =  getDisplayDataIndex(e);
            }

            return index2;
        }

        /**
         * Binds the circle view, its current adapter position and the display item shown there;
         * the tag set below lets onClick get from a tapped view back to this holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final GradientCircleImageView mCircleImageView;
            public int mPosition;
            public E mDisplayData;

            public ViewHolder(View view) {
                super(view);
                mCircleImageView = (GradientCircleImageView)view;
                mCircleImageView.setOnClickListener(KaruselRecyclerList.this);
                mCircleImageView.setBackgroundResource(R.drawable.oval_ripple_effect);
                mCircleImageView.setTag(this);
            }
        }
    }

    public class SpacesDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, State state) {
            // Spacing goes only on the right of each item, so one slot is the circle's minimum
            // size plus mItemSpace, the step used in all scroll distance math.
            outRect.right = mItemSpace;
        }

    }

    private class LetterRecyclerViewAdapter extends RecyclerViewAdapter<Character> {

        public LetterRecyclerViewAdapter(){
            super();
            // The display array is fixed: 27 entries, so one full cycle is 27 positions.
            mDisplayDataArray = new Character[]{
                    'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                    'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
                    'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GradientCircleImageView view = new GradientCircleImageView(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(mCircleViewMinSize, mCircleViewMinSize));
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            int style;
            // Style 0 marks letters present in the real list, style 2 those without data.
            if (isDisplayDataExistInRealData(position)){
                style = 0;
            } else {
                style = 2;
            }

            holder.mCircleImageView.setTextAndBgColor( holder.mDisplayData.toString(),
                    KaruselRecyclerList.this.getResources().getDimensionPixelSize(R.dimen.karusel_item_photo_text_size),
                    Color.WHITE, style);
        }

        @Override
        public int getStartObjectPosition() {
            if (mRealDataList == null || mRealDataList.size() == 0) {
                return 0;
            }

            // Character unboxing makes this a code point difference, e.g. 'C' - 'A' = 2.
            return mRealDataList.get(0) - mDisplayDataArray[0];
        }

        @Override
        public void swapDataList(ArrayList<Character> letters){
            // The real list is cleared first, so a null or empty argument leaves no existing
            // letters.
            mRealDataList.clear();

            if (letters == null || letters.size() == 0){
                return;
            }

            for (Character letter : letters){
                Character tmp = new Character(letter);
                mRealDataList.add(tmp);
            }
        }

        @Override
        protected boolean isDisplayDataExistInRealData(int position) {
            if (position <= 0) {
                return false;
            }

            Character letter = mDisplayDataArray[position % mDisplayDataArray.length];

            return mRealDataList.contains(letter);
        }
    }

    private class CalendarRecyclerViewAdapter extends RecyclerViewAdapter<Calendar> {

        public CalendarRecyclerViewAdapter(){
            super();
            setupDisplayDate();
        }

        /**
         * The display days come from CalendarUtils and are replaced whole when rebuilt.
         */
        private void setupDisplayDate(){
            if (mDisplayDataArray != null){
                mDisplayDataArray = null;
            }

            mDisplayDataArray = CalendarUtils.getLastNinetyDays();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CircleImageViewForDate view = new CircleImageViewForDate(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(mCircleViewMinSize, mCircleViewMinSize));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // Both base-class and this binding assume the view created in onCreateViewHolder; any
            // other view type fails here instead of binding a letter view.
            if(!(holder.mCircleImageView instanceof CircleImageViewForDate)){
                throw new IllegalStateException("this should only be a CircleImageViewWithDate");
            }

            int style;
            if(isDisplayDataExistInRealData(position)){
                style = 0;
            } else {
                style = 2;
            }

            ((CircleImageViewForDate) holder.mCircleImageView).setTextAndBgColor(holder.mDisplayData.getDisplayName(Calendar.MONTH, Calendar.SHORT,
                    Locale.US),
                    KaruselRecyclerList.this.getResources().getDimensionPixelSize(R.dimen.contact_list_item_photo_text_size),
                    Color.WHITE, style, holder.mDisplayData);
        }

        @Override
        public int getStartObjectPosition() {
            if (mRealDataList == null || mRealDataList.size() == 0) {
                return 0;
            }

            // Distance in days between the first real day and the first display day, as computed
            // by CalendarUtils.
            return CalendarUtils.getDaysDifference(mRealDataList.get(0), mDisplayDataArray[0]);
        }

        @Override
        public void swapDataList(ArrayList<Calendar> callLogs) {
            mRealDataList.clear();

            if (callLogs == null || callLogs.size() == 0){
                return;
            }

            for (Calendar calendar : callLogs){
                // Calendar.clone copies each day, so later changes to the caller's Calendar
                // objects do not alter the real list.
                Calendar tmp = (Calendar) calendar.clone();
                mRealDataList.add(tmp);
            }
        }

        @Override
        protected boolean isDisplayDataExistInRealData(int position){
            // Days are matched with isSameDay, not equals, so the time of day in either Calendar
            // does not matter.
            if(position <= 0 || mRealDataList.size() == 0){
                return false;
            }

            Calendar displayData = mDisplayDataArray[position % mDisplayDataArray.length];
            for (int i = 0; i < mRealDataList.size(); ++i) {
                Calendar realData = mRealDataList.get(i);
                if (CalendarUtils.isSameDay(displayData, realData)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns the index in the display array of the day of the real date at the given index, or 0 if not found.
         * @param index real object index in real date list
         */
        @Override
        public int getRealDataIndexInDisplayData(int index) {
            if (mRealDataList.size() == 0){
                return 0;
            }

            if (index < 0 || index >= mRealDataList.size()) {
                return 0;
            }

            Calendar calendar = mRealDataList.get(index);
            for (int i = 0; i < mDisplayDataArray.length; ++i) {
                if (CalendarUtils.isSameDay(calendar, mDisplayDataArray[i])) {
                    return i;
                }
            }

            return 0;
        }

        /**
         * Treats the last display entry as today; when that no longer matches the current day, the
         * display days are rebuilt and CallLogManager removes outdated call logs through the
         * default Realm, which is closed right after.
         */
        public void updateDisplayDataIfNeed() {
            if (mDisplayDataArray == null || mDisplayDataArray.length == 0) {
                return;
            }

            Calendar first = mDisplayDataArray[mDisplayDataArray.length - 1];
            Calendar now = Calendar.getInstance();

            if (first == null) {
                return;
            }

            if (!CalendarUtils.isSameDay(first, now)) { //过了一天了，重新设置显示列表
                GLog.d(TAG, "updateDisplayDataIfNeed a new day");
                setupDisplayDate();

                Realm realm = Realm.getDefaultInstance();
                CallLogManager.getInstance().deleteOutDatedCallLogs(realm);
                realm.close();
            }

        }
    }
}
