/*
 * Fills the view with a vertical linear gradient that repeats and scrolls upward. init reads the
 * colour array, the height of one gradient period and a speed from attributes, and starts at a
 * random offset. A handler loop posts a message every SCROLL_DURATION ms, and each message lowers
 * mScrollDistance by mScrollUnit, redraws and posts the next one until stopAutoScroll removes it.
 * onDraw applies the offset as a translation on the shader rather than rebuilding the gradient.
 */
package com.melvitra.voip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Random;

public class GradientBackgroundView extends View {
    private static final String TAG = "GradientBackgroundView";
    private Paint mPaint;
    private int mScrollDistance;
    private int mGradientHeight;
    private Random mRandom;
    private LinearGradient mGradient;
    private int[] mGradientColors;

    private static final int SCROLL_MESSAGE = 0;
    /**
     * Milliseconds between scroll steps.
     */
    private static final int SCROLL_DURATION = 100;

    /** Speed in px/s */
    private int mScrollSpeed;
    /**
     * Pixels moved per step, equal to speed × 100 / 1000: 50 px/s gives 5 px per step, while
     * integer division turns any speed below 10 px/s into 0 px, which does not move.
     */
    private int mScrollUnit;

    /**
     * Created with the view, so its messages run on the thread that built the view.
     */
    private Handler mScrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL_MESSAGE:
                    // Lowering the offset shifts the gradient upward; negative values still draw
                    // because the shader repeats.
                    mScrollDistance -= mScrollUnit;
                    invalidate();
                    keepAutoScroll();
                    break;
            }
        }
    };

    public GradientBackgroundView(Context context) {
        super(context);
        init(null, 0);
    }

    public GradientBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GradientBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.GradientBackgroundView, defStyle, 0);

        // Index 0 refers to an int array resource holding the gradient colours.
        int gradientColorsId = a.getResourceId(0, 0);
        if (gradientColorsId != 0) {
            mGradientColors = getResources().getIntArray(gradientColorsId);
        }

        // Index 1 is one gradient period in pixels and index 2 the speed in pixels per second.
        mGradientHeight = a.getDimensionPixelSize(1, 0);
        mScrollSpeed = a.getDimensionPixelSize(2, 0);

        a.recycle();

        mScrollUnit = mScrollSpeed * SCROLL_DURATION / 1000;

        mRandom = new Random(System.currentTimeMillis());
        // Random.nextInt needs a positive bound, so the gradient height must be above 0, and the
        // starting offset lies in [0, height).
        randomScrollDistance();
        // The gradient spans y 0..mGradientHeight, and REPEAT tiles it over the rest of the view.
        mGradient = new LinearGradient(0, 0, 0, mGradientHeight, mGradientColors,
                null, Shader.TileMode.REPEAT);
        mPaint = new Paint();
        mPaint.setShader(mGradient);

        Log.d(TAG, mGradientColors.toString() + " " + mGradientHeight + " " + mScrollSpeed);
    }

    /**
     * Schedules the first step, then folds a large offset back into range; with a height of 300 an
     * offset of -950 becomes -(950 % 300) = -50, which looks the same because the pattern repeats
     * every 300 px.
     */
    public void startAutoScroll() {
        mScrollHandler.sendEmptyMessageDelayed(SCROLL_MESSAGE, SCROLL_DURATION);
        if (Math.abs(mScrollDistance) > mGradientHeight) {
            resetScrollDistance();
        }
    }

    public void keepAutoScroll() {
        // Called by the handler after each step, which keeps the loop going.
        mScrollHandler.sendEmptyMessageDelayed(SCROLL_MESSAGE, SCROLL_DURATION);
    }

    public void stopAutoScroll() {
        // Removing the pending message breaks the self-posting chain, and startAutoScroll is
        // needed to resume it.
        mScrollHandler.removeMessages(SCROLL_MESSAGE);
    }

    private void resetScrollDistance() {
        mScrollDistance = -(Math.abs(mScrollDistance) % mGradientHeight);
    }

    public void randomScrollDistance() {
        mScrollDistance = mRandom.nextInt(mGradientHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix localMatrix = new Matrix();
        // Only the shader's matrix changes each frame; the gradient object and its colours are
        // reused.
        localMatrix.setTranslate(0,mScrollDistance);
        mGradient.setLocalMatrix(localMatrix);

        // Covers the whole view, so the shader alone decides what shows.
        canvas.drawRect(0,0, getWidth(), getHeight(), mPaint);
    }
}
