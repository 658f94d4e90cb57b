/*
 * Draws a circular image view with a vertical linear-gradient fill and a gradient ring border,
 * layered on CircleImageView. ThemeUtils supplies the colours: the fill gradient is read per
 * instance, while the normal and highlighted solid and border colours are read once into static
 * fields shared by all instances. Before the superclass draws, each onDraw chooses the colour set
 * from the current style and highlight flag. The drawBackgroundColor and drawOuterBorder overrides
 * then paint with those fields. Styles 7 and 8 get a transparent background and the icon border
 * gradient instead.
 */
package com.melvitra.voip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.melvitra.voip.utils.ThemeUtils;

public class GradientCircleImageView extends CircleImageView {
	private static final String TAG = "GradientCircleImageView";

	private int mGradientBGRotate;
	private static int SOLID_BG_COLOR = -1;
	private static int[] GRADIENT_BG_COLORS;
	private static float[] GRADIENT_BG_POSITIONS;

	private static int[] HIGHLIGHT_GRADIENT_BG_COLORS;
	private static float[] HIGHLIGHT_GRADIENT_BG_POSITIONS;
	private static int HIGHLIGHT_SOLID_BG_COLOR;

	private int[] mGradientBGColor;
	private float[] mGradientBGPosition;

	private int[] mGradientBorderColor;
	private float[] mGradientBorderPosition;

	public GradientCircleImageView(Context context) {
		super(context);
	}

	public GradientCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(int style) {
		super.init(style);

		mGradientBGRotate = 0;
		initGradientColors();

		mTextColor = Color.WHITE; // Gradient text color is always white
	}

	private void initGradientColors() {
		mGradientBGColor = ThemeUtils.getCVGradientColors(getContext());
		mGradientBGPosition = ThemeUtils.getCVGradientPositions(getContext());

		// -1 marks the shared theme colours as not yet loaded; if the theme colour itself equals
		// -1, they are re-read on every call.
		if (SOLID_BG_COLOR == -1) {
			SOLID_BG_COLOR = ThemeUtils.getCVBackgroundColor(getContext());
			GRADIENT_BG_COLORS = ThemeUtils.getCVBorderGradientColors(getContext());
			GRADIENT_BG_POSITIONS = ThemeUtils.getCVBorderGradientPositions(getContext());

			HIGHLIGHT_SOLID_BG_COLOR = ThemeUtils.getHCVBackgroundColor(getContext());
			HIGHLIGHT_GRADIENT_BG_COLORS = ThemeUtils.getHCVBorderGradientColors(getContext());
			HIGHLIGHT_GRADIENT_BG_POSITIONS = ThemeUtils.getHCVBorderGradientPositions(getContext());
		}
		mBackgroundColor = SOLID_BG_COLOR;
		mGradientBorderColor = GRADIENT_BG_COLORS;
		mGradientBorderPosition = GRADIENT_BG_POSITIONS;
	}

	@Override
	public void setTextAndBgColor(String text, int textSize, int bgColor, int style) {
		// The bgColor argument is ignored, and the theme-derived mBackgroundColor is passed up
		// instead.
		super.setTextAndBgColor(text, textSize, mBackgroundColor, style);
	}

	private void setGradientColors() {
		if (mIsHighLighted) {
			mBackgroundColor = HIGHLIGHT_SOLID_BG_COLOR;
			mGradientBorderColor = HIGHLIGHT_GRADIENT_BG_COLORS;
			mGradientBorderPosition = HIGHLIGHT_GRADIENT_BG_POSITIONS;
		} else {
			mBackgroundColor = SOLID_BG_COLOR;
			mGradientBorderColor = GRADIENT_BG_COLORS;
			mGradientBorderPosition = GRADIENT_BG_POSITIONS;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Styles 7 and 8 draw as icons with the icon gradient border
		if (mCurrentStyle == 7
				|| mCurrentStyle == 8) {
			mBackgroundColor = Color.TRANSPARENT;
			mGradientBorderColor = ThemeUtils.getIconGradientColors(getContext());
			mGradientBorderPosition = ThemeUtils.getIconGradientPositions(getContext());
		} else {
			// This runs on every draw, so a change to the highlight flag shows on the next frame
			// without re-reading the theme.
			setGradientColors();
		}

		super.onDraw(canvas);
	}

	@Override
	protected void drawBackgroundColor(Canvas canvas) {
		super.drawBackgroundColor(canvas);

		// Styles 7 and 8 keep only the superclass background, which onDraw has made transparent.
		if (mCurrentStyle != 7
				&& mCurrentStyle != 8) {
			mPaint.reset();
			mPaint.setAntiAlias(true);

			mPaint.setShader(new LinearGradient(0, 0, 0,
					getHeight(), mGradientBGColor, mGradientBGPosition, Shader.TileMode.MIRROR));
			canvas.save();

			// Hack for gradient center place
			canvas.translate(0, -mBorderWidth / 2);

			canvas.rotate(mGradientBGRotate, getWidth() / 2, getHeight() / 2);
			// With width 100 and border 4, the fill circle has radius 46 and centre (50, 50),
			// shifted up 2 by the translate.
			canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - mBorderWidth, mPaint);
			canvas.restore();
		}
	}

	@Override
	protected void drawOuterBorder(Canvas canvas) {
		// Draw border by using gradient color

		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setStyle(Paint.Style.STROKE);

		mPaint.setShader(new LinearGradient(0, 0, 0,
				getHeight(), mGradientBorderColor, mGradientBorderPosition, Shader.TileMode.MIRROR));

		// Centring the stroke at w/2 - bw/2 keeps the ring inside the view: width 100 and border 4
		// give radius 48, painted from 46 to 50.
		canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - mBorderWidth / 2, mPaint);

		if (mIsNeedShadowInsideBorder) {
			// The gradient stays transparent to 90% of radius w/2 - bw and then fades to its last
			// stop. With width 100 and border 4, that shades 41.4 to 46, inside the double-width
			// stroke at radius 42.
			RadialGradient lg = new RadialGradient(getWidth() / 2, getWidth() / 2,
					getWidth() / 2 - mBorderWidth, new int[]{Color.TRANSPARENT,
							Color.TRANSPARENT, 0x30000000}, new float[]{0.0f, 0.9f, 1.0f}, Shader.TileMode.CLAMP);
			mPaint.setShader(lg);
			mPaint.setStrokeWidth(mBorderWidth * 2);
			canvas.drawCircle(getWidth() / 2, getWidth() / 2,
					getWidth() / 2 - mBorderWidth * 2, mPaint);
		}
	}

	@Override
	public void reset() {
		super.reset();
		// The shared theme colours stay cached, so only the fill gradient is re-read and the
		// non-highlighted set is restored.
		initGradientColors();
	}

	public void setGradientRotateDegree(int rotate) {
		// The value is only stored and takes effect the next time drawBackgroundColor runs.
		this.mGradientBGRotate = rotate;
	}
}
