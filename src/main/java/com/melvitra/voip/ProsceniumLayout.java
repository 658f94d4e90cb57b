/*
 * A header panel that slides vertically by changing its own scroll offset. scrollY runs from 0,
 * which is open, to mTopEdge, which is closed. Touch interception picks up mostly vertical drags
 * that start inside the visible band, onTouchEvent moves the offset by the finger delta, and on
 * release openLayout or closeLayout animates the rest through the Scroller and computeScroll.
 * Every offset change goes through updateViews, which cross-fades the settings icon against the
 * carousel and scales the contact photo. A background child draws a shaded circular segment, and
 * draw overlays a short accent arc whose position follows the carousel scroll fraction.
 */
package com.melvitra.voip;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.melvitra.voip.contact.ContactInfo;
import com.melvitra.voip.contact.ContactPhotoManager;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.LocalUtils;
import com.melvitra.voip.utils.ThemeUtils;

import java.util.ArrayList;

public class ProsceniumLayout extends FrameLayout implements KaruselRecyclerList.OnKaruselScrollListener {

    private static final String TAG = "ProsceniumLayout";
    /**
     * Duration in milliseconds handed to Scroller.startScroll for animated opening and closing.
     */
    public static final int ANIMATION_DURATION = 300;

    /**
     * Direction of the latest drag. On ACTION_UP, SCROLL_UP closes the panel and any other value,
     * including null, opens it.
     */
    enum ScrollDirection {
        SCROLL_UP,
        SCROLL_DOWN,
        SCROLL_HORIZON
    }

    /**
     * Callbacks sent by notifyLayoutChanged only when the open state flips, at the start of the
     * animation rather than at its end.
     */
    public interface onProsceniumLayoutChangedListener {
        void notifyProsceniumLayoutOpen();
        void notifyProsceniumLayoutClose();
    }

    private Scroller mScroller;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastMoveX;
    private float mLastMoveY;
    /**
     * Set on each ACTION_DOWN in onInterceptTouchEvent. It is false when the touch began outside
     * the visible band, and then onTouchEvent refuses the whole gesture.
     */
    private boolean mIsEventNeedHandle;
    /**
     * Largest scroll offset and the closed position, with mBottomEdge (0) as the open one.
     * setScrollY clamps every value into this range.
     */
    private int mTopEdge;
    private int mBottomEdge;
    private int mPaddingBottom;
    private ScrollDirection mScrollDirection;
    private TextView mFragmentNameView;
    private ImageView mSettingView;
    private KaruselRecyclerList mKaruselRecyclerList; //main content view
    private ImageButton mLeftArrowView;
    private ImageButton mRightArrowView;
    private boolean mIsCanOpen;
    private onProsceniumLayoutChangedListener mLayoutChangedListener;
    private Paint mPaint;
    /**
     * Static, so all instances share it, and each init reloads it from the theme.
     */
    private static int mHighLightColor;
    /**
     * Radius of the circle whose chord spans the screen width with a rise of mArcLineHeight,
     * shared by draw and the background view.
     */
    private int mArcRadius;
    /**
     * -1 means not yet computed; draw fills all three once, on the first frame.
     */
    private int mCircleLeft = -1;
    private int mCircleTop = -1;
    private int mArcDegree = -1;
    private int mArcLineHeight;
    private int mScreenWidth;
    private int mArcLinesPadding;
    /**
     * Carousel scroll fraction from onKaruselScrolled, which draw uses to slide the accent arc
     * from the left end to the right end.
     */
    private float mKaruselScrollPercentage;
    private boolean mIsFragmentInSearch;
    /**
     * Changed only in notifyLayoutChanged, so a drag in progress does not update it.
     */
    private boolean mIsOpen;
    private int[] mGradientColors;
    private float[] mGradientColorPos;

    //for contact fragment
    private CircleImageView mPhotoView;
    private TextView mAddPhotoView;
    private int mPhotoViewMaxSize;
    private int mPhotoViewMinSize;
    /**
     * When true, both touch handlers defer entirely to FrameLayout, so dragging is off.
     */
    private boolean mIsForContactCard;

    private TutorialController mTutorialController;

    /**
     * Each of the three constructors resets the mode flags and then runs init.
     */
    public ProsceniumLayout(Context context) {
        super(context);
        mIsCanOpen = false;
        mIsFragmentInSearch = false;
        mIsForContactCard = false;
        init();
    }

    public ProsceniumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsCanOpen = false;
        mIsFragmentInSearch = false;
        mIsForContactCard = false;
        init();
    }

    public ProsceniumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsCanOpen = false;
        mIsFragmentInSearch = false;
        mIsForContactCard = false;
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the child layout straight into this FrameLayout; every findViewById below
        // depends on it.
        DataBindingUtil.inflate(layoutInflater, R.layout.content_proscenium_layout, this, true);

        mScroller = new Scroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Paging slop: a vertical drag must exceed this distance before onInterceptTouchEvent
        // takes it from the children.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        mArcLinesPadding = getResources().getDimensionPixelSize(R.dimen.proscenium_arc_lines_padding);
        mArcLineHeight = getResources().getDimensionPixelSize(R.dimen.proscenium_arc_line_height);
        mPaddingBottom = getResources().getDimensionPixelSize(R.dimen.proscenium_layout_bottom_padding);

        mScreenWidth = LocalUtils.getScreenWidth(getContext());
        // Integer math for a chord of width W and rise h, R = W²/(8h) + h/2. For example, W=1080
        // and h=60 give 1166400/480 + 30 = 2460.
        mArcRadius = (mScreenWidth * mScreenWidth) / (8 * mArcLineHeight) + mArcLineHeight / 2;
        // The panel can scroll up by its full height minus the arc band, bottom padding and stroke
        // margin, leaving that band visible when closed.
        mTopEdge = getResources().getDimensionPixelSize(R.dimen.proscenium_layout_height) - mArcLineHeight
                - mArcLinesPadding - mPaddingBottom - getResources().getDimensionPixelSize(R.dimen.exx_standard_margin_s);
        mBottomEdge = 0;

        mFragmentNameView = findViewById(R.id.fragment_name);
        mSettingView = findViewById(R.id.ic_setting);
        mKaruselRecyclerList = findViewById(R.id.karusel_list);
        mLeftArrowView = findViewById(R.id.karusel_left_arrow);
        mRightArrowView = findViewById(R.id.karusel_right_arrow);
        mPhotoView = findViewById(R.id.contact_photo);

        // Needs mPhotoView, so it must stay after the lookups above.
        setDefaultPhoto();

        // The carousel reports its scroll fraction back here, and both arrow buttons forward their
        // clicks to the carousel.
        mKaruselRecyclerList.setKaruselScrollListener(this);
        mLeftArrowView.setOnClickListener(mKaruselRecyclerList);
        mRightArrowView.setOnClickListener(mKaruselRecyclerList);

        mGradientColors = ThemeUtils.getProsceniumGradientColors(getContext());
        mGradientColorPos = ThemeUtils.getProsceniumGradientPositions(getContext());

        mHighLightColor = ThemeUtils.getCurrentAccentColor(getContext());
        mPhotoViewMaxSize = getResources().getDimensionPixelSize(R.dimen.contact_card_photo_max_size);
        mPhotoViewMinSize = getResources().getDimensionPixelSize(R.dimen.contact_card_photo_min_size);
        // Pivot at the horizontal centre and bottom of the full-size photo, so scaling shrinks it
        // toward its bottom edge.
        mPhotoView.setPivotX(mPhotoViewMaxSize / 2);
        mPhotoView.setPivotY(mPhotoViewMaxSize);

        mAddPhotoView = findViewById(R.id.add_photo_view);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mHighLightColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.exx_standard_margin_s));

        // Starts closed. The setScrollY override also scales the photo, which needs mTopEdge and
        // both photo sizes loaded above.
        setScrollY(mTopEdge);
        mIsOpen = false;

        mIsForContactCard = false;

        // At the closed offset, the settings icon gets alpha 1 and the carousel gets alpha 0.
        updateViews();
        // Grays the settings icon until changeDataListForKaruselLayout gets data or
        // showContentForMyProfile enables opening.
        setIsCanOpen(false);

        //shadows cannot be used on hardware layer, so there should be an extra view to show the arc.
        CircleBackgroundView circleBackgroundView = new CircleBackgroundView(getContext());
        // Index 0 places it first among the children, so it draws behind the inflated content.
        addView(circleBackgroundView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Chooses whether a gesture becomes a panel drag. Touches outside the visible band are never
     * taken. In the closed state ACTION_DOWN is taken at once, and otherwise only a mostly
     * vertical move is taken.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        GLog.d(TAG, "event onInterceptTouchEvent "+ ev.getAction()+ ' ' + getScrollY()+ ' '+ mTopEdge);
        if (mIsForContactCard) {
            return super.onInterceptTouchEvent(ev);
        }

        boolean ret = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mLastMoveX = mDownX;
                mLastMoveY = mDownY;
                mIsEventNeedHandle = true; //default as true; especially when down in arrow button
                if (!isClickOnVisibleArea(mDownX, mDownY)) {
                    GLog.d(TAG, "event onInterceptTouchEvent click out of area");
                    mIsEventNeedHandle = false;
                    return ret;
                } else {
                    GLog.d(TAG, "event onInterceptTouchEvent click in area ");
                }
                // When closed, taking the down event sends the whole gesture to onTouchEvent, so
                // even a tap there can open the panel.
                if (isInCloseState()) {
                    ret = true;
                } else {
                    ret = super.onInterceptTouchEvent(ev);
                }
                return ret;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getRawX();
                final float y = ev.getRawY();
                float xDiff = Math.abs(mDownX - x);
                float yDiff = Math.abs(mDownY - y);
                // These last-move values seed the delta that onTouchEvent computes on its first
                // ACTION_MOVE after the take-over.
                mLastMoveX = x;
                mLastMoveY = y;
                // With slop 16, a move of dy 20 and dx 5 is taken. A move of dy 20 and dx 25 stays
                // with the children, such as a horizontal carousel swipe.
                if (yDiff > mTouchSlop && xDiff < yDiff) {
                    //only intercept the scroll-up and scroll-down
                    Log.d(TAG, "event START SCROLLING");
                    return true;
                }
                break;
            default:
                break;
        }
        if (!ret) { ret = super.onInterceptTouchEvent(ev); }
        return ret;
    }

    /**
     * Drags the panel by the finger delta and settles it on release. It is inert while closed to
     * opening, during search, or when the touch started outside the band.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsForContactCard) {
            return super.onTouchEvent(event);
        }

        boolean ret = true;
        // Returning false here on ACTION_DOWN means no later event of the gesture arrives.
        if (!mIsEventNeedHandle || !mIsCanOpen || mIsFragmentInSearch) { return false; }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Seeds the direction from the position. A tap with no movement closes the panel
                // when fully open and opens it when fully closed; at an offset in between, the
                // previous direction stays.
                if(getScrollY() == 0) {
                    mScrollDirection = ScrollDirection.SCROLL_UP;
                }
                else if(getScrollY() == getMaxScrollDistance()) {
                    mScrollDirection = ScrollDirection.SCROLL_DOWN;
                }
                return ret;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getRawX();
                final float y = event.getRawY();
                // Positive when the finger moves up, which raises scrollY toward the closed edge.
                int scrollDist = (int)(mLastMoveY - y);
                if(scrollDist > 0) { //scroll up
                    mScrollDirection = ScrollDirection.SCROLL_UP;
                }
                else if(scrollDist < 0) { //scroll down
                    mScrollDirection = ScrollDirection.SCROLL_DOWN;
                }

                // Clamps the step so the offset stays within 0..mTopEdge. With scrollY 100,
                // mTopEdge 120 and a step of 50, the step becomes 20.
                if (getScrollY() + scrollDist > mTopEdge) { //over scroll up
                    scrollDist = mTopEdge - getScrollY();
                }
                else if(getScrollY() + scrollDist < 0) { //over scroll down
                    scrollDist = -getScrollY();
                }
                scrollBy(0, scrollDist);
                updateViews();

                mLastMoveX = x;
                mLastMoveY = y;
                return ret;
            case MotionEvent.ACTION_UP:
                if (mScrollDirection == ScrollDirection.SCROLL_UP) {
                    closeLayout();
                } else {
                    openLayout(false);
                }
                break;
            default:
                break;
        }
        // ACTION_UP and unhandled actions also reach FrameLayout's handling.
        ret = super.onTouchEvent(event);
        return ret;
    }

    @Override
    public void onKaruselScrolled(float scrollPercentage) {
        mKaruselScrollPercentage = scrollPercentage;
        // Redraw so draw moves the accent arc to the new fraction.
        invalidate();
    }

    @Override
    public void computeScroll() {
        if(!mScroller.isFinished()) {
            if (mScroller.computeScrollOffset()) {
                final int oldX = getScrollX();
                final int oldY = getScrollY();
                final int x = mScroller.getCurrX();
                final int y = mScroller.getCurrY();

                if (oldX != x || oldY != y) {
                    scrollTo(x, y);
                }
                updateViews();

                ViewCompat.postInvalidateOnAnimation(ProsceniumLayout.this);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // mArcDegree is half the angle the screen-width chord spans. With W=1080 and R=2460,
        // asin(0.2195) is about 12.68°, which rounds up to 13.
        if (mCircleLeft == -1 || mCircleTop == -1 || mArcDegree == -1) {
            mCircleLeft = mScreenWidth / 2 - mArcRadius;
            // Places the circle so that its lowest point meets the bottom of this view.
            mCircleTop = -(mArcRadius * 2 - getHeight());
            mArcDegree = (int) Math.ceil(Math.toDegrees(Math.asin(mScreenWidth / (mArcRadius * 2.0))));
        }

        // The whole circle is lifted by mPaddingBottom to sit above the bottom padding.
        RectF rectF = new RectF(mCircleLeft, mCircleTop - mPaddingBottom, getWidth() - mCircleLeft, getHeight() - mPaddingBottom);
        // No indicator while the panel cannot open, while the photo is not GONE, or during search.
        if (!mIsCanOpen || (mPhotoView != null && mPhotoView.getVisibility() != View.GONE) || mIsFragmentInSearch) {
            return;
        }
        //indicator arc follows the karusel scroll position
        int degreeDiff = mArcDegree / 5;
        // With mArcDegree 13, degreeDiff is 2. The start goes from 103° at fraction 0 to 79° at
        // fraction 1, sweeping 2° back, so the indicator runs along the visible arc from left to
        // right.
        canvas.drawArc(rectF, mArcDegree + 90 - (mArcDegree * 2 - degreeDiff) * mKaruselScrollPercentage, -degreeDiff, false, mPaint);
    }

    private void updateViews()
    {
        // Fraction closed. For example, scrollY 60 of mTopEdge 120 gives 0.5, so the settings icon
        // and the carousel are both half transparent.
        float alpha = (float)getScrollY() / (mTopEdge - mBottomEdge);
        mSettingView.setAlpha(alpha);
        mKaruselRecyclerList.setAlpha(1 - alpha);
        updatePhotoLayout();
    }

    private boolean isClickOnVisibleArea (float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Only the part of the view above the scrolled-away amount and the bottom padding counts
        // as touchable. With height 300, scrollY 200 and padding 20, that is the top 80 pixels.
        RectF rect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight() - getScrollY() - mPaddingBottom);

        GLog.d(TAG, "isClickOnVisibleArea ("+rawX+' '+rawY + ") -> "+ "("+rect.left + ", "+rect.top+", "+rect.right + ", "+rect.bottom + ")");
        return rect.contains(rawX, rawY);
    }

    private boolean isInCloseState() {
        return (getScrollY() == mTopEdge);
    }

    /**
     * Also grays the settings icon while opening is not allowed or a search is active.
     */
    public void setIsCanOpen(boolean canOpen) {
        mIsCanOpen = canOpen;
        if (canOpen && !mIsFragmentInSearch) {
            mSettingView.setColorFilter(null);
        } else {
            mSettingView.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }

    public void setIsFragmentInSearch(boolean isInSearch) {
        mIsFragmentInSearch = isInSearch;
        // Leaving search clears the gray only if opening is allowed; otherwise the gray set by
        // setIsCanOpen stays.
        if (mIsFragmentInSearch) {
            mSettingView.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        } else {
            if (mIsCanOpen) {
                mSettingView.setColorFilter(null);
            }
        }
        invalidate();
    }

    public void openLayout(boolean immediately)
    {
        // Stops a running animation so the new one starts from the current offset.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        int dy = 0 - getScrollY();
        GLog.d(TAG, "openLayout "+dy);
        if(dy != 0) {
            // With immediately true, the duration is 0 and the next computeScroll jumps straight
            // to the open position.
            int duration = immediately ? 0 : ANIMATION_DURATION;
            mScroller.startScroll(0, getScrollY(), 0, dy, duration);
            invalidate();
        }
        notifyLayoutChanged(true);
    }

    public void closeLayout()
    {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // Always animated; the target is the closed edge mTopEdge.
        int dy = mTopEdge - getScrollY();
        GLog.d(TAG, "closeLayout "+dy);
        if(dy != 0) {
            mScroller.startScroll(0, getScrollY(), 0, dy, ANIMATION_DURATION);
            invalidate();
        }
        notifyLayoutChanged(false);
    }


    public void setCurrentFragmentTitle(CharSequence title) {
        if (mFragmentNameView != null) {
            mFragmentNameView.setVisibility(VISIBLE);
            mFragmentNameView.setText(title);
        }
    }

    public void setLayoutChangeListener(onProsceniumLayoutChangedListener layoutChangeListener) {
        Log.d(TAG, "setLayoutChangeListener "+ layoutChangeListener);
        mLayoutChangedListener = layoutChangeListener;
    }

    public void removeLayoutChangeListener(onProsceniumLayoutChangedListener layoutChangeListener) {
        GLog.d(TAG, "removeLayoutChangeListener "+layoutChangeListener);
        if (layoutChangeListener == mLayoutChangedListener) {
            mLayoutChangedListener = null;
        }
    }

    private void notifyLayoutChanged(boolean isOpen) {
        GLog.d(TAG, "notifyLayoutChanged "+ isOpen + ' ' + mLayoutChangedListener);
        // Duplicate requests are dropped, so listeners hear each transition once.
        if (mIsOpen != isOpen) {
            mIsOpen = isOpen;
            if (mLayoutChangedListener != null) {
                if (isOpen) {
                    mLayoutChangedListener.notifyProsceniumLayoutOpen();
                } else {
                    mLayoutChangedListener.notifyProsceniumLayoutClose();
                }
            }
        }
    }

    public boolean isLayoutOpen() { return mIsOpen; }
    public boolean isInScroll() {return !mScroller.isFinished(); }
    /**
     * Equal to mTopEdge, which showContentForContactCard replaces.
     */
    public int getMaxScrollDistance() { return mTopEdge; }

    public void setMiddleViewChangedListener(KaruselRecyclerList.OnMiddleViewChangedListener middleViewChangedListener) {
        mKaruselRecyclerList.setMiddleViewChangedListener(middleViewChangedListener);
    }

    public void removeMiddleViewChangedListener(KaruselRecyclerList.OnMiddleViewChangedListener middleViewChangedListener) {
        mKaruselRecyclerList.removeMiddleViewChangedListener(middleViewChangedListener);
    }

    public void changeDataListForKaruselLayout(ArrayList dataList, int middlePosition, boolean isForCalendar) {
        // A null or empty list blocks opening the panel.
        if (dataList != null && dataList.size() != 0) {
            setIsCanOpen(true);
        } else {
            setIsCanOpen(false);
        }
        if (isForCalendar) {
            mKaruselRecyclerList.setDataList(dataList, middlePosition, isForCalendar);
        } else {
            mKaruselRecyclerList.setDataList(dataList, middlePosition);
        }
    }

    public void scrollKaruselLayout(int dataPosition) {
        mKaruselRecyclerList.scrollToPositionByIndex(dataPosition);
    }


    public int getRealHeight() {
        // Uses mIsOpen, so during a drag it reports the last settled state.
        return  mIsOpen ? getHeight() : (getHeight() - mTopEdge);
    }


    public void showContentForDialer() {
        // Dialer mode keeps the settings icon but hides the photo and, without freeing their
        // space, the arrows and carousel.
        setPhotoLayoutVisibility(GONE);
        mSettingView.setVisibility(VISIBLE);
        mLeftArrowView.setVisibility(View.INVISIBLE);
        mRightArrowView.setVisibility(View.INVISIBLE);
        mKaruselRecyclerList.setVisibility(View.INVISIBLE);
    }

    public void showContentForContact() {
        setPhotoLayoutVisibility(GONE);
        mSettingView.setVisibility(VISIBLE);
        mFragmentNameView.setVisibility(VISIBLE);
        mLeftArrowView.setVisibility(View.VISIBLE);
        mRightArrowView.setVisibility(View.VISIBLE);
        mKaruselRecyclerList.setVisibility(View.VISIBLE);
    }

    public void showContentForMyProfile() {
        // Profile mode shows only the photo and enables dragging so the photo can be scaled.
        setPhotoLayoutVisibility(VISIBLE);
        mSettingView.setVisibility(GONE);
        mFragmentNameView.setVisibility(GONE);
        mLeftArrowView.setVisibility(View.GONE);
        mRightArrowView.setVisibility(View.GONE);
        mKaruselRecyclerList.setVisibility(View.GONE);
        setIsCanOpen(true);
        updatePhotoLayout();
    }

    public void showContentForContactCard() {
        // This flag makes both touch handlers defer to FrameLayout, and no method shown here
        // clears it.
        mIsForContactCard = true;
        mPhotoView.setVisibility(VISIBLE);
        mSettingView.setVisibility(GONE);
        mFragmentNameView.setVisibility(GONE);
        mLeftArrowView.setVisibility(View.GONE);
        mRightArrowView.setVisibility(View.GONE);
        mKaruselRecyclerList.setVisibility(View.GONE);
        // mTopEdge must change before setScrollY(0), so clamping and photo scaling use the new
        // range; at 0 the photo is at full size.
        mTopEdge = getResources().getDimensionPixelSize(R.dimen.contact_card_photo_layout_max_top_edge);
        setScrollY(0);
        updatePhotoLayout();
    }

    public void showContentForEditContactCard() {
        showContentForContactCard();
        // Edit mode adds the add-photo view on top of the contact card setup.
        mAddPhotoView.setVisibility(VISIBLE);
    }

    public void setPhotoLayoutVisibility(int visibility) {
        if (mPhotoView != null) {
            mPhotoView.setVisibility(visibility);
        }
    }

    public static void updateHighlightColor(Context context) {
        // Only the static field changes. Existing instances keep the paint color they set in init.
        mHighLightColor = ThemeUtils.getCurrentAccentColor(context);
    }

    private void updatePhotoLayout() {
        // Scales only when a photo view exists and is VISIBLE.
        if (mPhotoView != null && mPhotoView.getVisibility() == VISIBLE) {
            int scrollY = getScrollY();
            scalePhotoView(scrollY);
        }
    }

    @Override
    public void setScrollY(int value)
    {
        // Every direct offset change is clamped to 0..mTopEdge and rescales the photo, visible or
        // not.
        if (value > mTopEdge) {
            super.setScrollY(mTopEdge);
        } else if (value < 0) {
            super.setScrollY(0);
        } else {
            super.setScrollY(value);
        }
        scalePhotoView(getScrollY());
    }

    public void setDefaultPhoto() {
        mPhotoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPhotoView.setImageResource(R.drawable.contact_default_photo_l, 0, 10);
    }

    public void setPhoto(ContactInfo contactInfo) {
        GLog.d(TAG, "setPhoto "+contactInfo);
        // Does nothing for a null contact.
        if (contactInfo == null || mPhotoView == null) {
            return;
        }

        ContactInfo.NameInfo nameInfo = contactInfo.getNameInfo();
        if (nameInfo != null) {
            // The name acronym is drawn first as a placeholder; contacts with no name info get the
            // default image instead.
            mPhotoView.setTextAndBgColor(nameInfo.getNameAcronym(), getResources().getDimensionPixelSize(R.dimen.contact_card_photo_text_size),
                    0, 9);
        } else {
            setDefaultPhoto();
        }

        // No photo is loaded for a deleted contact or one without photo info.
        String photoUri = contactInfo.getPhotoInfo() != null && !contactInfo.mIsDeleted ?
                contactInfo.getPhotoInfo().mPhotoUri : null;
        if (!TextUtils.isEmpty(photoUri)) {
            Uri uri = null;
            if (!TextUtils.isEmpty(photoUri)) {
                uri = Uri.parse(photoUri);
            }

            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mPhotoView.setStyle(10);
            ContactPhotoManager.getInstance(getContext()).loadPhoto(mPhotoView, uri, 240);
        } else {
            // drops a photo still decoding for the contact shown before
            ContactPhotoManager.getInstance(getContext()).loadPhoto(mPhotoView, null, 240);
        }
    }


    public void scalePhotoView(int scrollY) {
        // Linear from max size at offset 0 down to min size at mTopEdge. With min 80, max 160,
        // mTopEdge 200 and scrollY 100, size is 120 and scale 0.75.
        float size = (mPhotoViewMinSize - mPhotoViewMaxSize) / (float)(mTopEdge - mBottomEdge) * scrollY + mPhotoViewMaxSize;
        float scale = size / mPhotoViewMaxSize;
        mPhotoView.setScaleX(scale);
        mPhotoView.setScaleY(scale);
    }

    public void showTutorialOverlayIfNeed(Activity activity) {
        // The controller is created only while the stored preference says the tutorial has not
        // been shown.
        if (!ApplicationSetting.getIsContactTutorialShowedPref(getContext())) {
            mTutorialController = new TutorialController(activity, this);
        }
    }

    public View getThreeLineIconView() {
        return mSettingView;
    }

    public View getKaruselViewForTutorial() {
        return mKaruselRecyclerList;
    }


    /**
     * Drops the controller and stores the preference, so showTutorialOverlayIfNeed creates none
     * again.
     */
    public void finishTutorial() {
        mTutorialController = null;
        ApplicationSetting.setIsContactTutorialShowedPref(getContext(), true);
    }


    /**
     * Draws the panel's background as the lower half of the large circle, filled with the theme
     * gradient and outlined by a shadow.
     */
    private class CircleBackgroundView extends AppCompatImageView {
        private Paint paint = new Paint();

        public CircleBackgroundView(Context context) {
            super(context);
            paint.setAntiAlias(true);
            paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.proscenium_shadow_radius), 0, 0, getResources().getColor(R.color.black_color_54p));
            // getHeight() is still 0 in the constructor; onSizeChanged rebuilds the gradient with the real height.
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), mGradientColors, mGradientColorPos, Shader.TileMode.REPEAT));
           setLayerType(View.LAYER_TYPE_SOFTWARE, paint); //to support the shadow layer draw
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Rebuilds the shader so the gradient spans the real height h.
            paint.setShader(new LinearGradient(0, 0, 0, h, mGradientColors, mGradientColorPos, Shader.TileMode.REPEAT));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = ProsceniumLayout.this.getWidth();
            int height = ProsceniumLayout.this.getHeight();
            // Same geometry as the outer draw, but recomputed on every frame.
            int left = ProsceniumLayout.this.mScreenWidth / 2 - ProsceniumLayout.this.mArcRadius;
            int top = -(ProsceniumLayout.this.mArcRadius * 2 - getHeight());

            RectF rectF = new RectF(left, top - ProsceniumLayout.this.mPaddingBottom, width - left, height - ProsceniumLayout.this.mPaddingBottom);
            // A sweep from 0° to 180° covers the circle's lower half. With the paint's default
            // fill style and no centre, it fills the segment between that arc and its chord.
            canvas.drawArc(rectF, 0, 180, false, paint);
        }
    }

}
