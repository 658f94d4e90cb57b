package com.melvitra.voip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvitra.voip.utils.ThemeUtils;

/**
 * A round photo view: a filled circle with an outer border that shows either an image clipped to
 * the circle or a short text such as a name acronym. Drawing runs in three steps (background,
 * border, text) that subclasses replace. Styles set by callers: 0 karusel letter with data, 1 name
 * acronym, 2 karusel letter without data (faded text), 4 popup photo, 6 default photo, 7 my-profile
 * icon, 8 my-profile photo, 9 edited photo, 10 card header photo.
 */
public class CircleImageView extends ImageView {
    private static final String TAG = "CircleImageView";

    protected Paint mPaint;
    protected int mBorderWidth;
    protected int mBackgroundColor;
    protected int mTextColor;
    protected int mCurrentStyle;
    protected boolean mIsHighLighted;
    protected boolean mIsNeedShadowInsideBorder;
    protected boolean mIsTextNeedShadow;
    protected boolean mIsTextTransparent;

    private String mText;
    private int mTextSize;
    private Path mClipPath;

    public CircleImageView(Context context) {
        super(context);
        init(0);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(0);
    }

    protected void init(int style) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mClipPath = new Path();
        mBorderWidth = getResources().getDimensionPixelSize(R.dimen.contact_button_default_border);
        mBackgroundColor = Color.TRANSPARENT;
        mTextColor = ThemeUtils.getContactImageTextColor(getContext());
        mIsHighLighted = false;
        mText = null;
        setStyle(style);
    }

    public void setStyle(int style) {
        mCurrentStyle = style;
        mIsTextNeedShadow = style == 0 || style == 10;
        mIsTextTransparent = style == 2;
        mIsNeedShadowInsideBorder = style == 9 || style == 10;
        invalidate();
    }

    /**
     * Shows text (drawn at textSizePx) on a bgColor circle instead of an image, until an image is
     * set again.
     */
    public void setTextAndBgColor(String text, int textSizePx, int bgColor, int style) {
        mText = text;
        mTextSize = textSizePx;
        mBackgroundColor = bgColor;
        setImageDrawable(null);
        setStyle(style);
    }

    public void setImageResource(int resId, int bgColor, int style) {
        mText = null;
        mBackgroundColor = bgColor;
        setStyle(style);
        setImageResource(resId);
    }

    public void setHighlightBoarder(boolean highlight) {
        mIsHighLighted = highlight;
        invalidate();
    }

    /**
     * Clears the image, text, colour and highlight, as before the view was first bound.
     */
    public void reset() {
        mText = null;
        mBackgroundColor = Color.TRANSPARENT;
        mIsHighLighted = false;
        setImageDrawable(null);
        setStyle(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackgroundColor(canvas);
        if (getDrawable() != null) {
            mClipPath.reset();
            mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, getRadius() - mBorderWidth, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restore();
        }
        drawOuterBorder(canvas);
        drawCircleName(canvas);
    }

    protected void drawBackgroundColor(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackgroundColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius() - mBorderWidth, mPaint);
    }

    protected void drawOuterBorder(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(mIsHighLighted ? ThemeUtils.getCurrentAccentColor(getContext()) : 0x40FFFFFF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius() - mBorderWidth / 2f, mPaint);
    }

    /**
     * Draws the text centred; an image, once set, hides it.
     */
    protected void drawCircleName(Canvas canvas) {
        if (TextUtils.isEmpty(mText) || getDrawable() != null) {
            return;
        }
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mIsTextTransparent ? 0x18000000 : mTextColor);
        if (mIsTextNeedShadow) {
            mPaint.setShadowLayer(mBorderWidth, 0f, mBorderWidth, 0x40000000);
        }
        float y = getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
        canvas.drawText(mText, getWidth() / 2f, y, mPaint);
    }

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
