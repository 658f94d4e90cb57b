/*
 * A text view that fills a trapezoid behind its text; the colour and orientation come from the
 * trapezoid_view styleable, and the width of the slant comes from a dimension resource.
 */
package com.melvitra.voip.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvitra.voip.R;

public class TrapezoidView extends TextView {

    private int mBackgroundColor;
    private boolean mIsInverted;
    private int mSlope;

    public TrapezoidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the will-not-draw flag so onDraw always runs.
        setWillNotDraw(false);
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.trapezoid_view);
        mBackgroundColor = typedArray.getColor(0, 0);
        mIsInverted = typedArray.getBoolean(1, false);
        typedArray.recycle();
        mSlope = getResources().getDimensionPixelSize(R.dimen.melvitra_number_pref_trapezoid_slop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(mBackgroundColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        Path path = new Path();
        path.moveTo(0f, 0f);
        // Inverted keeps the top edge at full width and pulls the bottom-right corner in by
        // mSlope; otherwise the top is shortened and the bottom is full width. With width 200 and
        // slope 20, the inverted shape's bottom ends at x=180, and the normal shape's top ends at
        // x=180.
        if (mIsInverted) {
            path.lineTo(getWidth(), 0f);
            path.lineTo(getWidth() - mSlope, getHeight());
        } else {
            path.lineTo(getWidth() - mSlope, 0f);
            path.lineTo(getWidth(), getHeight());
        }
        path.lineTo(0f, getHeight());
        path.close();

        canvas.drawPath(path, mPaint);
        // The shape is filled before super.onDraw, so the text is drawn on top of it.
        super.onDraw(canvas);
    }

}
