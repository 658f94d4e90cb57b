/*
 * Custom FrameLayout that shows four price options in a row, with a marker image under the chosen
 * one and decorative gold coins and clouds that appear as the price rises. The selection changes
 * in two ways. Tapping an option runs onClick. Pressing on the marker and dragging it goes through
 * onInterceptTouchEvent (ACTION_DOWN) and onTouchEvent (move, then snap on release). Both paths
 * end in animateToSelection, which scales the option labels, springs the marker, raises or drops
 * coins, slides the upper clouds and fades the lower clouds. It then stores the new index in
 * mCurrSelection, which getSelectionAmount reads. init runs from onFinishInflate because it needs
 * the inflated XML children. The first onLayout places the extra coins, because their positions
 * depend on the measured first coin.
 */
package com.melvitra.voip.payment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ImageUtils;

public class ChooseAmountLayout extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "ChooseAmountLayout";
    /**
     * Prices indexed the same way as mOptionsViews and mCurrSelection; getSelectionAmount returns
     * one of these.
     */
    private static final float[] OPTIONS = {4.99f, 9.99f, 14.99f, 19.99f};
    /**
     * For example 9.99f becomes "$9.99"; String.format uses the default locale, so the decimal
     * separator follows it.
     */
    private static final String OPTION_FORMAT = "$%.2f";
    /**
     * Scale of the selected option's label; the other labels are animated back to 1.0.
     */
    private static final float OPTION_SCALE_FACTOR = 1.6f;

    /**
     * Per-coin offsets, expressed as fractions of the first coin's width and height and added to
     * its position in onLayout; index i is used with mGoldImageViews[i] and mPositionYs[i].
     */
    private static final float[] GOLD_TRANSLATION_X = {-0.3f, 0.2f, -0.9f, 0.9f};
    private static final float[] GOLD_TRANSLATION_Y = {-0.2f, -0.5f, -0.6f, 0.2f};


    private LinearLayout mOptionsLayout;
    private TextView mOptionsBackgroundView;
    private TextView[] mOptionsViews;
    private ImageView mSelectionView;
    /**
     * Starts at 0 to match init, which enlarges option 0's label.
     */
    private int mCurrSelection = 0;
    /**
     * Set on an ACTION_DOWN that lands on the marker, and cleared on ACTION_UP or ACTION_CANCEL;
     * while it is true, onTouchEvent treats events as a marker drag.
     */
    private boolean mIsClickOnSelectionView;
    /**
     * Created lazily in animateSelectionView and reused for every later selection change.
     */
    private ObjectAnimator mObjectAnimator;

    private ImageView mFirstGoldView;

    private ViewGroup mGoldLayout;
    private ImageView[] mGoldImageViews;

    /**
     * Shown Y of each coin, computed once in the first layout; a hidden coin sits at Y equal to
     * mGoldLayout's height instead.
     */
    private int[] mPositionYs;
    /**
     * Set in init and cleared at the end of the first onLayout, so coin placement and the cloud
     * starting states run only once.
     */
    private boolean mIsFirstLayout;

    private ImageView mLowerCloudView1;
    private ImageView mLowerCloudView2;
    private ImageView mLowerCloudView3;

    private ImageView mUpperCloudView1;
    private ImageView mUpperCloudView2;
    private ImageView mUpperCloudView3;

    public ChooseAmountLayout(Context context) {
        super(context);
    }

    public ChooseAmountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        mIsFirstLayout = true;
        // Every findViewById here expects the child from this view's own XML, which is why init is
        // called from onFinishInflate.
        mOptionsBackgroundView = (TextView) findViewById(R.id.options_layout_background);
        mOptionsBackgroundView.setBackground(ImageUtils.getRoundedDrawableWithColor(
                getContext(),
                R.dimen.payment_round_shape_corner_radius,
                R.color.black_color_24p));

        mOptionsLayout = (LinearLayout) findViewById(R.id.options_layout);
        mOptionsViews = new TextView[OPTIONS.length];
        for (int i = 0; i < OPTIONS.length; i ++) {
            mOptionsViews[i] = new TextView(getContext());
            mOptionsViews[i].setText(String.format(OPTION_FORMAT, OPTIONS[i]));
            mOptionsViews[i].setGravity(Gravity.CENTER);
            mOptionsViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.exx_small_text_size));
            mOptionsViews[i].setTextColor(Color.WHITE);
            // Width 0 with weight 1 gives each option an equal share of options_layout's width.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            mOptionsViews[i].setLayoutParams(param);
            mOptionsLayout.addView(mOptionsViews[i]);
            // The tag carries the option index that onClick reads back.
            mOptionsViews[i].setTag(i);
            mOptionsViews[i].setOnClickListener(this);
        }

        mSelectionView = (ImageView) findViewById(R.id.selection_view);

        mOptionsViews[0].setScaleX(OPTION_SCALE_FACTOR);
        mOptionsViews[0].setScaleY(OPTION_SCALE_FACTOR);

        mGoldLayout = (ViewGroup) findViewById(R.id.gold_layout);
        mFirstGoldView = (ImageView) findViewById(R.id.first_gold_coin);
        // Four coins, one for each GOLD_TRANSLATION entry. They are not added to mGoldLayout here,
        // because their size and position need the first coin's measured dimensions, which exist
        // only after layout.
        mGoldImageViews = new ImageView[4];
        mPositionYs = new int[mGoldImageViews.length];
        for (int i = 0; i < mGoldImageViews.length; i ++) {
            mGoldImageViews[i] = new ImageView(getContext());
            mGoldImageViews[i].setImageResource(R.drawable.ic_gold);
            mPositionYs[i] = 0;
        }

        mUpperCloudView1 = (ImageView) findViewById(R.id.upper_cloud_1);
        mUpperCloudView2 = (ImageView) findViewById(R.id.upper_cloud_2);
        mUpperCloudView3 = (ImageView) findViewById(R.id.upper_cloud_3);
        mLowerCloudView1 = (ImageView) findViewById(R.id.lower_cloud_1);
        mLowerCloudView2 = (ImageView) findViewById(R.id.lower_cloud_2);
        mLowerCloudView3 = (ImageView) findViewById(R.id.lower_cloud_3);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mCurrSelection >= 0 && mCurrSelection < OPTIONS.length) {
            View optionView = mOptionsViews[mCurrSelection];
            // Converts the option's centre into this layout's coordinates by adding
            // options_layout's left. Example: option width 80 and left 160 inside options_layout,
            // whose left is 20, gives 40 + 160 + 20 = 220; a 60-pixel marker then gets leftX 190.
            int centerX = (optionView.getWidth() / 2) + optionView.getLeft()  + mOptionsLayout.getLeft();
            int leftX = centerX - (mSelectionView.getWidth() / 2);
            mSelectionView.layout(leftX, 0, leftX + mSelectionView.getWidth(), mSelectionView.getHeight());
            // Re-laying out the marker on every pass and zeroing its translation keeps it centred
            // on the current option after any relayout, discarding any offset left by a drag or an
            // animation.
            mSelectionView.setTranslationX(0);

            if (mIsFirstLayout) {
                int width = mFirstGoldView.getWidth();
                int height = mFirstGoldView.getHeight();
                float x = mFirstGoldView.getX();
                float y = mFirstGoldView.getY();
                int translatedX;
                int translatedY;
                for (int i = 0; i < mGoldImageViews.length; i++) {
                    // Example: first coin 100 wide at x 50 gives coin 0 an x of (-0.3 × 100) + 50
                    // = 20.
                    translatedX = (int)((GOLD_TRANSLATION_X[i] * width) + x);
                    translatedY = (int)((GOLD_TRANSLATION_Y[i] * height) + y);
                    mPositionYs[i] = translatedY;
                    mGoldImageViews[i].setX(translatedX);
                    // Each coin starts at the bottom edge of gold_layout (its hidden Y) while its
                    // shown Y is kept in mPositionYs, so selection 0 shows no extra coins.
                    mGoldImageViews[i].setY(mGoldLayout.getHeight());
                    mGoldLayout.addView(mGoldImageViews[i], new FrameLayout.LayoutParams(width, height));
                }

                // Re-insert the first gold coin view at index 1.
                mGoldLayout.removeView(mFirstGoldView);
                // Child order sets drawing order, so this places the first coin above the child at
                // index 0 and beneath the four coins added just above.
                mGoldLayout.addView(mFirstGoldView, 1);
                animateFirstGoldCoinView();

                // Starting states for selection 0: upper clouds pushed down by their own height
                // and lower clouds fully transparent, which are the hidden values that
                // animateUpperCloud and animateLowerCloud check against.
                mUpperCloudView1.setTranslationY(mUpperCloudView1.getHeight());
                mUpperCloudView2.setTranslationY(mUpperCloudView2.getHeight());
                mUpperCloudView3.setTranslationY(mUpperCloudView3.getHeight());
                mLowerCloudView1.setAlpha(0.0f);
                mLowerCloudView2.setAlpha(0.0f);
                mLowerCloudView3.setAlpha(0.0f);

                mIsFirstLayout = false;
            }

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean needIntelligence = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because isTouchDownOnSelectionView compares them
            // against getLocationOnScreen.
            float x = ev.getRawX();
            float y = ev.getRawY();
            mIsClickOnSelectionView = false;
            if (isTouchDownOnSelectionView(x, y)) {
                GLog.d(TAG, "onInterceptTouchEvent ");
                mIsClickOnSelectionView = true;
                // Shrinks the current label as the drag begins; the release path calls
                // animateToSelection, which enlarges the target label.
                animateOptionTextView(mCurrSelection, false);
                // Returning true intercepts the gesture, so the following move and up events reach
                // this view's onTouchEvent instead of the children.
                return needIntelligence;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        GLog.d(TAG, "onTouchEvent " + mIsClickOnSelectionView + " " + event.getAction());
        if (mIsClickOnSelectionView) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float centerX = event.getX();
                // Clamps the marker's left between 0 and getWidth() minus the marker width.
                // Example: width 400 and marker 60; a touch at 20 gives -10, clamped to 0, and a
                // touch at 395 gives 365, clamped to 340.
                float newX = Math.max((centerX - mSelectionView.getWidth() / 2), 0);
                newX = Math.min(newX, getWidth() - mSelectionView.getWidth());
                GLog.d(TAG, "onTouchEvent centerX " + centerX + " " + newX);
                mSelectionView.setX(newX);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Runs even when the index is unchanged, so the marker springs back from wherever
                // it was dropped onto the option's centre.
                int currentSelection = getCurrSelectionByPos(event.getRawX());
                animateToSelection(mCurrSelection, currentSelection);
                mIsClickOnSelectionView = false;
            }
            // While a drag is active every event is consumed here, not passed to the superclass.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            int selection  = (int) v.getTag();
            // Tapping the already selected option changes nothing.
            if (selection != mCurrSelection) {
                animateToSelection(mCurrSelection, selection);
            }
        }
    }

    private boolean isTouchDownOnSelectionView(float x, float y) {
        boolean textPressed = false;
        if (mSelectionView != null) {
            int[] textLocation = new int[2];
            mSelectionView.getLocationOnScreen(textLocation);
            // Marker bounds in screen coordinates, to match the raw coordinates of the touch.
            RectF rect1 = new RectF(textLocation[0], textLocation[1], textLocation[0] + mSelectionView.getWidth(), textLocation[1] + mSelectionView.getHeight());
            GLog.d(TAG, "isTouchDownOnSelectionView " + x + " " + y);
            GLog.d(TAG, "isTouchDownOnSelectionView " + rect1.left + " " + rect1.top + " " + rect1.right + " " + rect1.bottom);
            textPressed = rect1.contains(x, y);
        }
        return textPressed;
    }

    private int getCurrSelectionByPos(float x) {
        // An x beyond the options row's right edge selects the last option. Otherwise the first
        // option whose on-screen span contains x wins, and an x matching no option falls back to
        // 0.
        if (x > mOptionsLayout.getLeft() + mOptionsLayout.getWidth()) {
            return mOptionsViews.length - 1;
        }
        TextView optionView;
        int currentSelection = 0;
        for (int i = 0; i < OPTIONS.length; i ++) {
             optionView = mOptionsViews[i];
             if (optionView == null) {
                 break;
             }
            int[] pos = new int[2];
            optionView.getLocationOnScreen(pos);
            if (x >= pos[0] && x <= pos[0] + optionView.getWidth()) {
                currentSelection = i;
                break;
            }
        }
        return currentSelection;
    }

    private void animateToSelection(int currSelection, int targetSelection) {
        animateOptionTextView(currSelection, false);
        animateOptionTextView(targetSelection, true);
        animateSelectionView(targetSelection);
        animateCoinsToSelection(targetSelection);
        animateUpperClouds(targetSelection);
        animateLowerClouds(targetSelection);
        // mCurrSelection is updated only after the old index has been used to scale down the
        // previous label.
        mCurrSelection = targetSelection;
    }

    private void animateOptionTextView(int option, boolean isScaleUp) {
        if (option >= 0 && option < mOptionsViews.length) {
            AnimatorSet scaleAnim = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(mOptionsViews[option], "scaleX", isScaleUp ? OPTION_SCALE_FACTOR : 1.0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(mOptionsViews[option], "scaleY", isScaleUp ? OPTION_SCALE_FACTOR : 1.0f);
            scaleAnim.playTogether(animatorX, animatorY);
            scaleAnim.setDuration(250);
            scaleAnim.start();
        } else {
            Log.e(TAG, "should not be here. animateOptionTextView option: " + option);
        }
    }

    private void animateSelectionView(int targetSelection) {
        if (targetSelection < 0 || targetSelection >= mOptionsViews.length) {
            Log.e(TAG, "should not be here. animateToSelection option: " + targetSelection);
        }

        View optionView = mOptionsViews[targetSelection];
        // Same centring arithmetic as in onLayout, so the animation ends exactly where a relayout
        // would place the marker.
        int centerX = (optionView.getWidth() / 2) + optionView.getLeft()  + mOptionsLayout.getLeft();
        int targetLeftX = centerX - (mSelectionView.getWidth() / 2);
        if (mObjectAnimator == null) {
            mObjectAnimator = ObjectAnimator.ofFloat(mSelectionView, "x", 0);
            mObjectAnimator.setInterpolator(new SpringInterpolator());
            mObjectAnimator.setDuration(800);
        }
        // Each run starts from the marker's current x, so a retarget during a running animation or
        // after a drag continues from where the marker is.
        mObjectAnimator.setFloatValues(mSelectionView.getX(), targetLeftX);
        mObjectAnimator.start();
    }

    private void animateCoinsToSelection(int targetSelection) {
        // Coin 0 shows for selection 1 or higher, coin 1 for 2 or higher, and coins 2 and 3 only
        // for 3. Example: selection 2 raises coins 0 and 1 and drops 2 and 3. Rising durations are
        // longer than falling ones.
        if (targetSelection == 0) {
            animateGoldCoinView(0, false, 400);
        } else {
            animateGoldCoinView(0, true, 550);
        }

        if (targetSelection < 2) {
            animateGoldCoinView(1, false, 300);
        } else {
            animateGoldCoinView(1, true, 650);
        }

        if (targetSelection < 3) {
            animateGoldCoinView(2, false, 300);
            animateGoldCoinView(3, false, 250);
        } else {
            animateGoldCoinView(2, true, 750);
            animateGoldCoinView(3, true, 750);
        }
    }

    private void animateFirstGoldCoinView() {
        if (mFirstGoldView != null) {
            // Starts one gold_layout height below its resting place and springs up to translation
            // 0 after a 300 ms delay.
            mFirstGoldView.setTranslationY(mGoldLayout.getHeight());
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(mFirstGoldView, "translationY", 0);
            animatorY.setDuration(1000);
            animatorY.setStartDelay(300);
            animatorY.setInterpolator(new SpringInterpolator());
            animatorY.start();
        }
    }

    private void animateGoldCoinView(int option, boolean targetSelection, int duration) {
        if (option >= 0 && option < mGoldImageViews.length) {
            // Skips the animation when the coin already rests at its target Y, shown or hidden.
            if ((targetSelection && mGoldImageViews[option].getY() == mPositionYs[option])
                    || (!targetSelection && mGoldImageViews[option].getY() == mGoldLayout.getHeight())) {
                return;
            }
            // The property name "Y" makes ObjectAnimator call setY, an absolute position within
            // gold_layout.
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(mGoldImageViews[option], "Y", targetSelection ? (float) mPositionYs[option] : (float) mGoldLayout.getHeight());
            if (targetSelection) {
                // Rising coins use the overshooting spring; falling coins decelerate without
                // overshoot.
                animatorY.setInterpolator(new SpringInterpolator());
            } else {
                animatorY.setInterpolator(new DecelerateInterpolator(1));
            }
            animatorY.setDuration(duration);
            animatorY.start();
        } else {
            Log.e(TAG, "should not be here. animateGoldCoinView option: " + option);
        }
    }

    /**
     * index 1 to 3;
     */
    private void animateUpperClouds(int targetSelection) {
        // Same thresholds as the coins: cloud 1 shows for selection 1 or higher, cloud 2 for 2 or
        // higher, and cloud 3 only for 3.
        if (targetSelection == 0) {
            animateUpperCloud(1, false);
        } else {
            animateUpperCloud(1, true);
        }

        if (targetSelection < 2) {
            animateUpperCloud(2, false);
        } else {
            animateUpperCloud(2, true);
        }

        if (targetSelection < 3) {
            animateUpperCloud(3, false);
        } else {
            animateUpperCloud(3, true);
        }
    }

    /**
     * index from 1 to 3.
     */
    private void animateUpperCloud(int index, boolean show) {
        View view;
        if (index == 1) {
            view = mUpperCloudView1;
        } else if (index == 2) {
            view = mUpperCloudView2;
        } else {
            view = mUpperCloudView3;
        }
        // Shown means translation 0 and hidden means pushed down by the view's own height; a cloud
        // already in the requested state is left alone.
        if ((show && view.getTranslationY() == 0)
            || (!show && view.getTranslationY() == view.getHeight())) {
            return;
        }
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", show ? 0 : view.getHeight());
        animatorY.setDuration(400);
        animatorY.setInterpolator(new DecelerateInterpolator());
        animatorY.start();
    }

    /**
     * index 1 to 3;
     */
    private void animateLowerClouds(int targetSelection) {
        // Same thresholds as animateUpperClouds, but these clouds fade instead of sliding.
        if (targetSelection == 0) {
            animateLowerCloud(1, false);
        } else {
            animateLowerCloud(1, true);
        }

        if (targetSelection < 2) {
            animateLowerCloud(2, false);
        } else {
            animateLowerCloud(2, true);
        }

        if (targetSelection < 3) {
            animateLowerCloud(3, false);
        } else {
            animateLowerCloud(3, true);
        }
    }

    /**
     * index from 1 to 3.
     */
    private void animateLowerCloud(int index, boolean show) {
        View view;
        if (index == 1) {
            view = mLowerCloudView1;
        } else if (index == 2) {
            view = mLowerCloudView2;
        } else {
            view = mLowerCloudView3;
        }
        // Shown means alpha 1 and hidden means alpha 0; a cloud already in the requested state is
        // not animated again.
        if ((show && view.getAlpha() == 1)
                || (!show && view.getAlpha() == 0)) {
            return;
        }
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "alpha", show ? 1 : 0);
        animatorY.setDuration(400);
        animatorY.setInterpolator(new DecelerateInterpolator());
        animatorY.start();
    }

    public float getSelectionAmount() {
        // mCurrSelection changes when animateToSelection starts, so this returns the new amount
        // even while the animations are still running.
        if (mCurrSelection >= 0 && mCurrSelection < OPTIONS.length) {
            return OPTIONS[mCurrSelection];
        } else {
            Log.e(TAG, "should not be here. getSelectionAmount option: " + mCurrSelection);
            return OPTIONS[0];
        }
    }

    /**
     * Damped oscillation f(t) = 1 − 0.5·e^(−6t)·(sin 12t + 2 cos 12t). It gives 0 at t = 0,
     * overshoots to about 1.205 at t = 0.25, and reaches about 0.9986 at t = 1. The motion
     * therefore passes its target, swings back and settles.
     */
    public class SpringInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            return (float) (- 0.5 / (Math.exp(6 * t))
                    * (
                    - 2.0 * Math.exp(6 * t)
                    + Math.sin(12 * t)
                    + 2.0 * Math.cos(12 * t))
            );
        }
    }

}
