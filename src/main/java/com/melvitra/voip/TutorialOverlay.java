/*
 * Dims the whole screen and cuts a soft-edged transparent oval or rounded rectangle around a
 * chosen view, then places a white explanation text, an arrow image and an "End Tutorial" label
 * around that hole. A caller passes the target view to setHighlightView, which records its screen
 * position, sizes and places the cut-out, fills the text, then moves the content column above or
 * below the hole and redraws. onDraw paints the dimmed layer built by getBackgroundBitmap and
 * moves the skip label to the top or bottom. The static activeLocationType, set from outside,
 * picks the cut-out's shape and the skip label's edge for every instance.
 */
package com.melvitra.voip;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.TextViewForTutorial;

public class TutorialOverlay extends RelativeLayout {

    private static final String TAG = "TutorialOverlay";

    /**
     * Shared by all instances and read on each draw; only the contact-tab value and the
     * centre-payment value change behaviour, and -1 matches neither.
     */
    public static int activeLocationType = -1;

    public static final int LOCATION_LEFT_BOTTOM = 0;
    public static final int LOCATION_LEFT_TOP = 1;
    public static final int LOCATION_RIGHT_BOTTOM = 2;
    public static final int LOCATION_RIGHT_TOP = 3;
    public static final int LOCATION_LEFT_TOP_PAYMENT = 4;
    public static final int LOCATION_CENTER_PAYMENT = 5;
    public static final int LOCATION_BOTTOM_CONTACT_TAB = 6;

    private LinearLayout mContentView;
    public View mHighlightView;
    private ImageView mArrowView;
    private TextViewForTutorial mTextView;
    private Bitmap mBackgroundBitmap;
    /**
     * Size and top-left corner of the transparent cut-out in this overlay's coordinates, after
     * scaling and the vertical shift; all zero clears the hole.
     */
    private int mCircleWidth;
    private int mCircleHeight;
    private int mCirclePositionX;
    private int mCirclePositionY;

    private int mLocation = LOCATION_LEFT_BOTTOM;
    /**
     * Unscaled screen position of the highlighted view's top-left corner; the bottom-aligned
     * layout measures its margin from this Y.
     */
    private int mHighlightViewX;
    private int mHighlightViewY;
    private Paint mPaint;

    public TextView mSkipTextView;
    /**
     * The same params object that was passed to addView, so the align methods edit it in place and
     * then only need a relayout request.
     */
    private RelativeLayout.LayoutParams mContentViewParams;

    public TutorialOverlay(Context context) {
        super(context);
        init();
    }

    public TutorialOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TutorialOverlay(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        // Animates the text and arrow as the align methods remove and re-add them in a new order.
        setLayoutTransition(new LayoutTransition());
        mPaint = new Paint();

        mContentView = new LinearLayout(getContext());
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(mContentView, mContentViewParams);

        addTextView();
        // The skip label goes straight into this RelativeLayout rather than into the content
        // column, so it stays pinned to a screen edge wherever the text moves.
        addSkipTextView();
        addArrowView();
    }

    private void addArrowView() {
        mArrowView = new ImageView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mArrowView.setLayoutParams(lp);
        mContentView.addView(mArrowView);
    }

    private void addTextView() {
        mTextView = new TextViewForTutorial(getContext());
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.exxx_large_text_size));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextView.setLayoutParams(lp);

        mContentView.addView(mTextView);
    }

    private void addSkipTextView() {
        mSkipTextView = new TextView(getContext());
        mSkipTextView.setTextColor(Color.WHITE);
        mSkipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ex_large_text_size));
        mSkipTextView.setText("End Tutorial");
        mSkipTextView.setTextColor(getContext().getResources().getColor(R.color.button_color));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        mSkipTextView.setLayoutParams(lp);
        addView(mSkipTextView);
    }

    /**
     * Screen coordinates are used as this overlay's own, so the cut-out lines up with the view
     * only when the overlay's top-left sits at the screen origin (after the status-bar adjustment
     * below API 21).
     */
    public void setHighlightView(View view, int location, int deltaY, float scaleFactorX, float scaleFactorY, int textRes, int textResH, int colorOrSize, boolean isCircle) {
        mHighlightView = view;
        int[] locationInWindow = new int[2];
        recycleBitmap();
        mHighlightView.getLocationOnScreen(locationInWindow);
        mHighlightViewX = locationInWindow[0];
        mHighlightViewY = locationInWindow[1];
        if (Build.VERSION.SDK_INT < 21) { // subtract the status bar height before Lollipop
            mHighlightViewY -= getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }

        int width = mHighlightView.getWidth();
        int height = mHighlightView.getHeight();
        int centerX = mHighlightViewX + width / 2;
        int centerY = mHighlightViewY + height / 2;
        if (isCircle) {
            // A circle needs a square box, so the larger side wins; e.g. 100x60 becomes 100x100.
            mCircleWidth = Math.max(width, height);
            mCircleHeight = mCircleWidth;
        } else {
            mCircleWidth = width;
            mCircleHeight = height;
        }
        // Compound assignment with a float truncates back to int: 100 * 1.5 gives 150, 100 * 1.25
        // gives 125.
        mCircleWidth *= scaleFactorX;
        mCircleHeight *= scaleFactorY;

        // Keeps the scaled box centred on the view: a view at x 200 with width 100 has centre 250,
        // so a 150-wide box starts at 175; deltaY then shifts only the hole, not the measured
        // centre.
        mCirclePositionX = centerX - mCircleWidth / 2;
        mCirclePositionY = centerY - mCircleHeight / 2 + deltaY;
        mLocation = location;

        // Text is set before the views are placed so the content column is laid out with its new
        // text.
        updateText(textRes, textResH, colorOrSize);
        updateViewPosition();
        GLog.i(TAG, "setHiglightView -> location -> " + location + " : deltaY -> " + deltaY + " : scale -> " + scaleFactorX + " : " + scaleFactorY + " : " + textRes + " : color or size? -> " + colorOrSize);
        invalidate();
    }

    /**
     * With zero size the oval covers nothing, so the next draw dims the whole screen; the
     * highlight view is kept, so drawing still happens, and only the arrow and text are emptied.
     */
    public void showTempBlackBackground() {
        recycleBitmap();
        mCircleWidth = 0;
        mCircleHeight = 0;

        mArrowView.setImageResource(0);
        mTextView.setText("");

        invalidate();
    }

    private void updateText(int textRes, int textResH, int colorOrSize) {
        // Passing -1 as textResH shows the plain string; otherwise the first occurrence of the
        // second string inside the first gets a span, and if it does not occur the text is shown
        // with no span.
        if (textResH == -1) {
            mTextView.setText(textRes);
        } else {
            String originString = getResources().getString(textRes);
            String highlightStr = getResources().getString(textResH);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(originString);
            int start = originString.indexOf(highlightStr);
            if (start >= 0) {
                // -1 selects the 70% size span, so opaque white (0xFFFFFFFF, which is -1 as an
                // int) cannot be used as the highlight colour.
                if (colorOrSize != -1) {
                    ssb.setSpan(new ForegroundColorSpan(colorOrSize), start, start + highlightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ssb.setSpan(new RelativeSizeSpan(0.7f), start, start + highlightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            mTextView.setText(ssb, TextView.BufferType.SPANNABLE);
        }
    }

    private void updateViewPosition() {
        // Each case picks whether the content sits above or below the hole and an arrow X; e.g.
        // with the box at x 175 and width 150, LEFT_BOTTOM puts the arrow at 175 + 150 - 30 = 295
        // and LEFT_TOP at 175 + 37 = 212.
        switch (mLocation) {
            case LOCATION_LEFT_BOTTOM:
                alignContentViewToBottom();
                mArrowView.setX(mCirclePositionX + mCircleWidth - mCircleWidth / 5);
                mArrowView.setImageResource(R.drawable.tutorial_arrow_left_bottom);
                break;
            case LOCATION_LEFT_TOP:
                alignContentViewToTop();
                mArrowView.setX(mCirclePositionX + mCircleWidth / 4);
                mArrowView.setImageResource(R.drawable.tutorial_arrow_left_top);
                break;
            case LOCATION_RIGHT_BOTTOM:
                alignContentViewToBottom();
                // Uses the arrow's current measured width, i.e. from its previous image and
                // layout, to end the arrow at the box's left edge.
                mArrowView.setX(mCirclePositionX - mArrowView.getWidth());
                mArrowView.setImageResource(R.drawable.tutorial_arrow_right_bottom);
                break;
            case LOCATION_RIGHT_TOP:
                alignContentViewToTop();
                mArrowView.setX(mCirclePositionX + mCircleWidth * 2 / 3);
                mArrowView.setImageResource(R.drawable.tutorial_arrow_right_top);
                break;
            case LOCATION_LEFT_TOP_PAYMENT:
                GLog.i(TAG, "updateViewPosition left top payment hit!");
                alignContentViewToTop();
                mArrowView.setX(mCirclePositionX + mCircleWidth * 2 / 3);
                mArrowView.setImageResource(R.drawable.tutorial_arrow_left_top);
                break;
            case LOCATION_CENTER_PAYMENT:
                alignContentViewToTop();
                mArrowView.setX(mCirclePositionX + mCircleWidth * 2 / 3);
                mArrowView.setImageResource(R.drawable.tutorial_arrow_left_top);
                break;
            case LOCATION_BOTTOM_CONTACT_TAB:
                alignContentViewToBottom();
                mArrowView.setX(mCirclePositionX + mCircleWidth);
                mArrowView.setImageResource(R.drawable.tutorial_arrow_left_bottom);
                break;
        }
        // Needed because the layout params were changed in place, which on its own does not
        // trigger a new layout.
        mContentView.requestLayout();
        invalidate();
    }

    private void alignContentViewToBottom() {
        mContentViewParams.removeRule(ALIGN_PARENT_TOP);
        mContentViewParams.topMargin = 0;
        mContentViewParams.addRule(ALIGN_PARENT_BOTTOM);
        // Puts the bottom of the column at the highlighted view's unscaled top, e.g. a 1920-high
        // overlay and a view at y 1500 give a 420 margin; text comes first so the arrow sits next
        // to the view.
        mContentViewParams.bottomMargin = getHeight() - mHighlightViewY;
        mContentView.removeAllViews();
        mContentView.addView(mTextView);
        mContentView.addView(mArrowView);
    }

    private void alignContentViewToTop() {
        mContentViewParams.removeRule(ALIGN_PARENT_BOTTOM);
        mContentViewParams.bottomMargin = 0;
        mContentViewParams.addRule(ALIGN_PARENT_TOP);
        // Starts the column just below the scaled hole, with the arrow first so it points up at
        // the view.
        mContentViewParams.topMargin = mCirclePositionY + mCircleHeight;
        mContentView.removeAllViews();
        mContentView.addView(mArrowView);
        mContentView.addView(mTextView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        GLog.d(TAG, "onDraw");
        // The dimmed layer is only drawn once a highlight view has been set, so a fresh overlay
        // shows just its children.
        if (mHighlightView != null && mBackgroundBitmap == null) {
            canvas.drawBitmap(getBackgroundBitmap(), 0, 0, mPaint);
        }
        // Re-applied on every draw so a change to the static activeLocationType moves the skip
        // label without other calls.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        if(activeLocationType == LOCATION_BOTTOM_CONTACT_TAB){
            lp.addRule(ALIGN_PARENT_TOP);
        } else {
            lp.addRule(ALIGN_PARENT_BOTTOM);
        }
        mSkipTextView.setLayoutParams(lp);
        super.onDraw(canvas);
    }

    private Bitmap getBackgroundBitmap() {
        GLog.i(TAG, "** getBackgroundBitmap top hit!" + getWidth() + " : " + getHeight());
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 204 of 255 alpha is 80% black over the whole overlay.
        mPaint.setColor(Color.argb(204, 0, 0, 0));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

        // A fully transparent colour with SRC_IN keeps source alpha times destination alpha, i.e.
        // zero, so the shape erases the dim layer; the blur of radius 8 softens the hole's edge.
        mPaint.setColor(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        if (activeLocationType == LOCATION_CENTER_PAYMENT) {
            canvas.drawRoundRect(new RectF(mCirclePositionX, mCirclePositionY, mCirclePositionX + mCircleWidth, mCirclePositionY + mCircleHeight), 25, 25, mPaint);
        } else {
            canvas.drawOval(new RectF(mCirclePositionX, mCirclePositionY, mCirclePositionX + mCircleWidth, mCirclePositionY + mCircleHeight), mPaint);
        }
        // Clears the colour, transfer mode and blur so onDraw's drawBitmap with the same paint
        // draws the bitmap unchanged.
        mPaint.reset();
        return bitmap;
    }

    private void recycleBitmap() {
        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
    }

}
