/*
 * A single-line text view that shrinks its text until it fits the view's width. setText clears the
 * fitted flag and invalidates. The next onDraw then calls resizeText, which starts at the maximum
 * size and steps down until the measured width fits or the minimum is reached. It then applies
 * that pixel size and marks the text as fitted, so later draws skip the measuring.
 */
package com.melvitra.voip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends AppCompatTextView {

    private static final String TAG = "AutoFitTextView";

    private int mMaxTextSize;
    private int mMinTextSize;

    /**
     * False after every setText, and true only once resizeText has applied a size; this limits the
     * measuring to once per text change rather than once per frame.
     */
    private boolean isFited = false;
    public AutoFitTextView(@NonNull Context context) {
        super(context);
        init(null);
        // Only this constructor passes null attrs, so init falls back to the dimen resource
        // sizes.
        setWillNotDraw(false);
    }

    public AutoFitTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutoFitTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Sets the size range in pixels; a missing attribute falls back to the matching dimen
     * resource.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.auto_fit_text_view);
            // Index 0 of the styleable holds the maximum size and index 1 the minimum.
            mMaxTextSize = typedArray.getDimensionPixelSize(
                    0,
                    getResources().getDimensionPixelSize(R.dimen.exxx_large_text_size));
            mMinTextSize = typedArray.getDimensionPixelSize(
                    1,
                    getResources().getDimensionPixelSize(R.dimen.exxx_small_text_size));
            // The TypedArray must be recycled once both values are read.
            typedArray.recycle();
        } else {
            mMaxTextSize = getResources().getDimensionPixelSize(R.dimen.exxx_large_text_size);
            mMinTextSize = getResources().getDimensionPixelSize(R.dimen.exxx_small_text_size);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isFited) {
            // setTextSize inside resizeText asks for another draw; because isFited is already true
            // by then, that draw does not resize again.
            resizeText();
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Each new text starts unfitted, so the next draw measures again from the maximum size.
        isFited = false;
        invalidate();
    }

    public void resizeText() {
        CharSequence text = getText();
        int availableWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // An empty text or a view not yet laid out returns without setting isFited, so a later
        // draw tries again.
        if (TextUtils.isEmpty(text) || availableWidth <= 0) { return; }

        TextPaint paint = getPaint();
        int textSize = mMaxTextSize;
        int textWidth = getTextWidth(text, paint, textSize);
        // Shrink in 2px steps until the text fits or the minimum size is reached
        while (textWidth > availableWidth && textSize > mMinTextSize) {
            // Math.max clamps the last step: with max 40 and min 13 the sizes run 40, 38, ..., 14,
            // 13, and the loop stops at 13 even if the text is still too wide.
            textSize = Math.max(textSize - 2, mMinTextSize);
            textWidth = getTextWidth(text, paint, textSize);
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        isFited = true;
    }

    private int getTextWidth(CharSequence source, TextPaint paint, int textSize) {
        int result = 0;
        if (TextUtils.isEmpty(source)) {
            return result;
        }
        // Measures with a copy so that changing the size doesn't alter the paint the view draws
        // with.
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(textSize);
        Rect bound = new Rect();
        textPaint.getTextBounds(source.toString(), 0, source.length(), bound);
        // getTextBounds gives the tight bounds of the drawn glyphs, and 20 px is added on top;
        // text measuring 180 px wide counts as 200.
        return bound.width() + 20;
    }
}
