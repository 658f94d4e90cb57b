/*
 * A ViewPager that tells a listener once per gesture when the finger first moves beyond the paging
 * touch slop, and that forces its padding to zero at every layout. onInterceptTouchEvent records
 * where each gesture went down and re-arms the one-shot flag. onTouchEvent compares each move
 * against that point. The listener is the hosting MainActivity when the context is one; otherwise
 * no callback is made.
 */
package com.melvitra.voip;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomViewPager extends ViewPager {
    private static final String TAG = "CustomViewPager";
    private float mDownX;
    private float mDownY;
    /**
     * The scaled paging touch slop in pixels; moves within it do not count as scrolling.
     */
    private int mTouchSlop;

    private OnStartScrollListener mStartScrollListener;

    /**
     * Keeps startScroll to one call per gesture, since it is cleared only on ACTION_DOWN.
     */
    private boolean isMoving;

    public CustomViewPager(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOnStartScrollListener(context);

        ViewConfiguration config = ViewConfiguration.get(getContext());
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);
    }

    /**
     * Assigning the cast MainActivity to this field compiles only because MainActivity implements
     * OnStartScrollListener; any other context leaves the listener null.
     */
    private void setOnStartScrollListener(Context context) {
        if (context instanceof MainActivity) {
            this.mStartScrollListener = (MainActivity) context;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // The down point is recorded here because interception sees every down that passes to
            // children, while onTouchEvent may not get the down at all.
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the comparison unaffected by the pager moving under
                // the finger.
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                isMoving = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //not handled
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getRawX();
                float currentY = ev.getRawY();

                float xDiff = Math.abs(mDownX - currentX);
                float yDiff = Math.abs(mDownY - currentY);

                // Either axis counts: with a slop of 16, a move of 10 px across and 20 px down
                // also fires startScroll.
                if (!isMoving && (xDiff > mTouchSlop || yDiff > mTouchSlop)) {
                    isMoving = true;
                    if (mStartScrollListener != null) {
                        mStartScrollListener.startScroll();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clears any padding set in XML or code before the children are laid out, so the pages
        // always fill the full bounds.
        setPadding(0, 0, 0, 0);
        super.onLayout(changed, l, t, r, b);
    }

    public interface OnStartScrollListener {
        void startScroll();
    }

}
