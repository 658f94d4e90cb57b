/*
 * Draws a three-segment horizontal selector (all, missed, most frequent) as a rounded bar with one
 * highlighted segment, and reports selection changes to a single registered listener. init builds
 * the three TextViews with view ids equal to their array positions, so an id serves directly as an
 * index into mCategoriesView when drawing and hit-testing. The layout intercepts every touch;
 * onTouchEvent tracks the finger for a touch highlight and commits the selection on ACTION_UP. It
 * then calls invalidate, and onDraw paints the bar, the selected segment and, on top, the touched
 * segment. setEnable turns touch handling on or off and dims the view.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;

/**
 * Custom view, show category of call log, drawing as segment layout.
 * Support gesture of select item
 */
public class CallLogCategoryView extends LinearLayout {
    private static final String TAG = "CallLogCategoryView";

    /**
     * Category ids double as child view ids and as indexes into mCategoriesView and
     * CATEGORY_ITEM_STRING_ID, so they must stay 0 to CATEGORY_SIZE - 1 in display order.
     */
    public static final int CATEGORY_ALL_ID = 0;
    public static final int CATEGORY_MISSED_ID = 1;
    public static final int CATEGORY_MOST_FREQUENT_ID = 2;
    public static final int CATEGORY_SIZE = 3;
    /**
     * Label resources indexed by category id; their order must match the ids above.
     */
    public static final int[] CATEGORY_ITEM_STRING_ID = {
            R.string.all_call_log_string,
            R.string.missed_call_log_string,
            R.string.most_frequent_call_log_string
    };

    /**
     * Assigned as each TextView's id, so getTouchedChildView(...).getId() yields the category id
     * directly.
     */
    public static final int[] CATEGORY_ITEM_VIEW_ID = {
            CATEGORY_ALL_ID,
            CATEGORY_MISSED_ID,
            CATEGORY_MOST_FREQUENT_ID
    };

    // menu item of the layout
    private TextView[] mCategoriesView;
    // current touch view id
    private int mCurrentTouchViewId;

    // paint tool
    private Paint mPaint;
    // background color
    private int mBackgroundColor;
    // selected text color
    private int mSelectedTextColor;
    // unselected text color
    private int mUnSelectedTextColor;
    // selected text background color
    private int mSelectTextBgColor;
    // background color when it is in touch state
    private int mTouchBgColor;
    /**
     * Used both for the whole bar and for the outer corners of the first and last segments.
     */
    private float mCornerRadius;

    // current selected view id
    private int mCurrentSelectionId;
    // whether it is in touch state
    private boolean mIsInTouch;
    // whether it is enable
    private boolean mIsEnable;

    // category changed listener
    private onCallLogCategoryChangedListener mCategoryChangedListener;

    public CallLogCategoryView(Context context) {
        super(context);
        init();
    }

    public CallLogCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallLogCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * initialise
     */
    private void init() {
        // LinearLayout does not call onDraw by default, so without this the rounded bar and
        // highlights would never be painted.
        setWillNotDraw(false);

        mBackgroundColor = getResources().getColor(R.color.call_log_category_background_color);
        mSelectedTextColor = getResources().getColor(R.color.call_log_category_selected_text_color);
        mUnSelectedTextColor = getResources().getColor(R.color.call_log_category_unselected_text_color);
        mSelectTextBgColor = getResources().getColor(R.color.call_log_category_selected_bg_color);
        mTouchBgColor = getResources().getColor(R.color.dark_theme_colorAccent);
        mPaint = new Paint();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mCategoriesView = new TextView[CATEGORY_SIZE];
        for (int i = 0; i < CATEGORY_SIZE; i++) {
            TextView textView = new TextView(getContext());
            textView.setText(getResources().getString(CATEGORY_ITEM_STRING_ID[i]));
            textView.setTextColor(mUnSelectedTextColor);
            textView.setMinWidth(getResources().getDimensionPixelSize(R.dimen.call_log_category_item_min_width));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.exx_small_text_size));
            textView.setId(CATEGORY_ITEM_VIEW_ID[i]);
            mCategoriesView[i] = textView;
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(textView, params);
        }

        // Only the last segment gets horizontal padding; the other two rely on the minimum width.
        mCategoriesView[CATEGORY_MOST_FREQUENT_ID].setPadding(getResources().getDimensionPixelSize(R.dimen.ex_standard_margin_s), 0,
                getResources().getDimensionPixelSize(R.dimen.ex_standard_margin_s), 0);
        // The first segment starts in the selected colour, matching mCurrentSelectionId = 0 set
        // below.
        mCategoriesView[0].setTextColor(mSelectedTextColor);

        mCornerRadius = getResources().getDimension(R.dimen.call_log_category_layout_corner_radius);

        mCurrentSelectionId = 0;
        mIsInTouch = false;
        mIsEnable = true;
    }

    /**
     * Returning true routes every gesture to this layout's onTouchEvent, so the child TextViews
     * never receive touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept all touch events so this view handles the selection itself
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, events are not consumed and no state or drawing changes.
        if (mIsEnable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // If the finger is outside every segment, the lookup falls back to the current
                    // selection, so onDraw draws no extra touch highlight.
                    mCurrentTouchViewId = getTouchedChildView(event.getX(), event.getY()).getId();
                    mIsInTouch = true;
                    break;
                case MotionEvent.ACTION_UP:
                    int currSelectionId = getTouchedChildView(event.getX(), event.getY()).getId();
                    // The listener fires only on a real change; lifting the finger on the already
                    // selected segment just recolours the text.
                    if (currSelectionId != mCurrentSelectionId) {
                        // update state
                        mCurrentSelectionId = currSelectionId;
                        // notify
                        notifyCallLogCategoryChanged();
                    }
                    // update ui
                    for (TextView child : mCategoriesView) {
                        if (child.getId() == mCurrentSelectionId) {
                            child.setTextColor(mSelectedTextColor);
                        } else {
                            child.setTextColor(mUnSelectedTextColor);
                        }
                    }
                    mIsInTouch = false;
                    break;
                // Cancel and other actions clear the touch highlight without changing the
                // selection.
                default:
                    mIsInTouch = false;
                    break;
            }
            // Every handled event triggers a redraw so the touch and selection highlights follow
            // the finger.
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw background with rounded corner
        mPaint.setAntiAlias(true);
        mPaint.setColor(mBackgroundColor);
        RectF rectangle = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectangle, mCornerRadius, mCornerRadius, mPaint);

        // Draw selected view state
        drawCategoryViewBackground(canvas, mCurrentSelectionId, mSelectTextBgColor);

        // Draw touched view state
        if (mIsInTouch && mCurrentSelectionId != mCurrentTouchViewId) {
            drawCategoryViewBackground(canvas, mCurrentTouchViewId, mTouchBgColor);
        }
    }

    /**
     * The first segment is drawn as a rounded rectangle from x = 0 across the child's width, then
     * a plain rectangle from x = 20 squares off its inner right corners. The last segment mirrors
     * this from the right edge. Example: bar width 300 and last child 100 wide gives a rounded
     * rectangle from 200 to 300 and a plain one from 200 to 280. The middle segment is a plain
     * rectangle between the child's left and right.
     */
    private void drawCategoryViewBackground(Canvas canvas, int id, int color) {
        mPaint.setColor(color);
        RectF rectangle = new RectF();
        TextView child = mCategoriesView[id];
        if (id == CATEGORY_ALL_ID) {
            rectangle.set(0, 0, child.getWidth(), getHeight());
            canvas.drawRoundRect(rectangle, mCornerRadius, mCornerRadius, mPaint);
            rectangle.set(20, 0, child.getWidth(), getHeight());
            canvas.drawRect(rectangle, mPaint);
        } else if (id == CATEGORY_MOST_FREQUENT_ID) {
            rectangle.set(getWidth() - child.getWidth(), 0, getWidth(), getHeight());
            canvas.drawRoundRect(rectangle, mCornerRadius, mCornerRadius, mPaint);
            rectangle.set(getWidth() - child.getWidth(), 0, getWidth() - 20, getHeight());
            canvas.drawRect(rectangle, mPaint);
        } else {
            rectangle.set(child.getLeft(), 0, child.getRight(), getHeight());
            canvas.drawRect(rectangle, mPaint);
        }
    }

    /**
     * Set whether layout is in enable state
     */
    public void setEnable(boolean enable) {
        // Only the alpha changes here; touch handling reads mIsEnable in onTouchEvent.
        mIsEnable = enable;
        if (mIsEnable) {
            this.setAlpha(1.0f);
        } else {
            this.setAlpha(0.3f);
        }
    }

    /**
     * Get touch view by touch point
     */
    private View getTouchedChildView(float xPos, float yPos) {
        // Each child's hit area spans the full height of the bar, so in practice only the x
        // position decides which segment is hit.
        for (TextView child : mCategoriesView) {
            RectF rectF = new RectF(child.getLeft(), 0, child.getRight(), getHeight());
            if (rectF.contains(xPos, yPos)) {
                return child;
            }
        }

        // A point outside every segment maps to the current selection, so releasing there leaves
        // the selection unchanged.
        return mCategoriesView[mCurrentSelectionId];
    }

    /**
     * Set call log category list listener
     */
    public void setCallLogCategoryChangedListener(onCallLogCategoryChangedListener listener) {
        GLog.d(TAG, "setCallLogCategoryChangedListener " + listener);
        mCategoryChangedListener = listener;
    }

    /**
     * Remove call log category list listener
     */
    public void removeCallLogCategoryChangedListener(onCallLogCategoryChangedListener listener) {
        GLog.d(TAG, "removeCallLogCategoryChangedListener " + listener);
        // The listener is cleared only when the same instance is passed in; any other listener
        // leaves the current one in place.
        if (listener == mCategoryChangedListener) {
            mCategoryChangedListener = null;
        }
    }

    /**
     * Notify category changed action
     */
    private void notifyCallLogCategoryChanged() {
        // With no listener registered, a selection change only updates the view.
        if (mCategoryChangedListener != null) {
            mCategoryChangedListener.onCategoryChanged(mCurrentSelectionId);
        }
    }

    /**
     * listener used for category changed event
     */
    public interface onCallLogCategoryChangedListener {
        /**
         * Receives the newly selected category id, one of the CATEGORY_*_ID values.
         */
        void onCategoryChanged(int categoryItemId);
    }
}
