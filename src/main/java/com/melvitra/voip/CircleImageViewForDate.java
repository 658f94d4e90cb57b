/*
 * A circle view that draws a short month name above a day-of-month number in place of the name
 * text. setTextAndBgColor passes the colours to GradientCircleImageView and keeps both strings
 * from the given Calendar. The drawCircleName override sizes the two lines from the view's height,
 * measures them, and centres them as one block.
 */
package com.melvitra.voip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Calendar;
import java.util.Locale;

public class CircleImageViewForDate extends GradientCircleImageView {
    private static final String TAG = "CircleImageViewForDate";
    private String mDayText;
    private String mMonthText;
    private int mMaxMonthTextSize;
    private int mMaxDayTextSize;
    private int mTextsPadding;
    /**
     * Reference height in pixels; the further the view falls below it, the smaller both text sizes
     * become.
     */
    private int mMaxCircleViewSize;

    public CircleImageViewForDate(Context context) {
        super(context);
        mMaxMonthTextSize = getResources().getDimensionPixelSize(R.dimen.date_circle_view_month_text_size);
        mMaxDayTextSize = getResources().getDimensionPixelSize(R.dimen.date_circle_view_day_text_size);
        mMaxCircleViewSize = getResources().getDimensionPixelSize(R.dimen.karusel_circle_view_max_size);
        // Vertical gap in pixels between the month line and the day line.
        mTextsPadding = 4;
    }

    /**
     * Must run before the first draw, because drawCircleName reads the length of mMonthText and
     * mDayText and both are null until this sets them.
     */
    public void setTextAndBgColor(String text, int textColor, int bgColorPosition, int bgGradient, Calendar calendar) {
        super.setTextAndBgColor(text, textColor, bgColorPosition, bgGradient);
        // Locale.US fixes the short month name to English whatever the device locale, and it is
        // upper-cased, for example "MAR".
        mMonthText = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US).toUpperCase();
        // DAY_OF_MONTH is not zero-padded, so the 5th shows as "5".
        mDayText = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void drawCircleName(Canvas canvas) {
        // Draw month and day
        int monthTextSize = (int) (mMaxMonthTextSize - (mMaxCircleViewSize - getHeight()) * 0.2);
        // Every pixel the view falls short of mMaxCircleViewSize costs the month 0.2 px and the
        // day 0.7 px of size: with a maximum of 120 and a height of 100, the month loses 4 px and
        // the day 14 px, and the int cast drops any fraction.
        int dayTextSize = (int) (mMaxDayTextSize - (mMaxCircleViewSize - getHeight()) * 0.7);
        // mPaint is shared with the parent class, so reset clears whatever the parent's drawing
        // left on it before this configures it.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.WHITE);
        if (mIsTextNeedShadow) {
            mPaint.setShadowLayer(mBorderWidth, 0.0f, mBorderWidth, getResources().getColor(R.color.black_overlay));
        }
        if (mIsTextTransparent) {
            // Replaces the white set above, while any shadow already set stays on.
            mPaint.setColor(0x18000000);
        }


        // Both lines are measured first, each at its own size, because centring needs their
        // combined height.
        Rect monthRect = new Rect();
        mPaint.setTextSize(monthTextSize);

        mPaint.getTextBounds(mMonthText, 0,
                mMonthText.length(), monthRect);

        Rect dayRect = new Rect();
        mPaint.setTextSize(dayTextSize);

        mPaint.getTextBounds(mDayText, 0,
                mDayText.length(), dayRect);
        // Centres month height + padding + day height vertically; with a canvas height of 100, a
        // month 12 px high and a day 30 px high, this is (100 - 12 - 30 - 4) / 2 = 27. The month
        // baseline then falls at 39 and the day baseline at 39 + 30 + 4 = 73.
        int startDrawTextY = (canvas.getHeight() - monthRect.height() - dayRect.height() - mTextsPadding) / 2;

        // The size has to be set back to the month size, because the paint was last set to the day
        // size for measuring.
        mPaint.setTextSize(monthTextSize);
        canvas.drawText(mMonthText,
                (canvas.getWidth() / 2),
                (monthRect.height() + startDrawTextY),
                mPaint);

        mPaint.setTextSize(dayTextSize);
        canvas.drawText(mDayText,
                (canvas.getWidth() / 2),
                (monthRect.height() + startDrawTextY + dayRect.height() + mTextsPadding),
                mPaint);
    }
}
