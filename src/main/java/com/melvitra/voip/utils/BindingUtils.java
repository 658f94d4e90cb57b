/*
 * Data-binding adapters that style views from XML attributes. They build backgrounds such as
 * rounded or circular fills, touch ripples and pressed-state lists, tint a divider icon or a text
 * view's left icon, and set a header title on a child view. Each adapter stands alone and shares
 * no state. The ones that look up a child view by id do nothing when that child is missing. On API
 * 23 and up, several adapters also add a ripple, either as the foreground or wrapped around the
 * background.
 */
package com.melvitra.voip.utils;

import android.content.res.ColorStateList;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.R;

public class BindingUtils {

    /**
     * Builds one GradientDrawable with a solid fill, corner radius and stroke. The stroke width is
     * truncated to whole pixels, so 1.8 becomes 1. On API 23 and up, it also sets a foreground
     * ripple in the border colour; with no content and no mask, that ripple is not clipped to the
     * rounded shape.
     */
    @BindingAdapter({"borderWidth", "roundRadius", "borderColor", "solidColor"})
    public static void roundBackground(View view, float borderWidth,
                                       float roundRadius, ColorDrawable borderColor, ColorDrawable solidColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(solidColor.getColor()); // Changes this drawable to use a single color instead of a gradient
        gd.setCornerRadius(roundRadius);
        gd.setStroke((int) borderWidth, borderColor.getColor());
        view.setBackground(gd);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(borderColor.getColor()), null, null);
            view.setForeground(rippleDrawable);
        }
    }


    /**
     * Uses a ripple in touchColor over a bgColor base on Lollipop and later. On older versions it
     * uses a state list that cross-fades between the two colours over 200 ms.
     */
    @BindingAdapter({"bgColor", "touchColor"})
    public static void touchFeedback(View view, ColorDrawable bgColor, ColorDrawable touchColor) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //initializing the ripple drawable for lollipop and above version
            final RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(touchColor.getColor()), bgColor, null);
            // setting the background
            view.setBackground(rippleDrawable);
        } else {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.setEnterFadeDuration(200);
            stateListDrawable.setExitFadeDuration(200);
            //setting the state when button is pressed
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, touchColor);
            //setting the default state when button is enabled
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, bgColor);
            //setting the background
            view.setBackground(stateListDrawable);
        }
    }


    /**
     * findViewById also matches the view itself, so the adapter works whether it is bound to the
     * ImageView or to one of its ancestors.
     */
    @BindingAdapter("dividerSrc")
    public static void setDividerSrc(View view, Drawable drawable) {
        ImageView typeView = view.findViewById(R.id.contact_card_divider_type);
        if (typeView != null) {
            // SRC_IN keeps the drawable's shape and alpha but paints every visible pixel in the
            // divider colour.
            typeView.setColorFilter(typeView.getResources().getColor(R.color.contact_card_divider_color), PorterDuff.Mode.SRC_IN);
            typeView.setImageDrawable(drawable);
        }

    }

    /**
     * Sets the header name on the view's title
     *
     * @param view
     * @param header
     */
    @BindingAdapter("headerName")
    public static void setHeaderName(View view, String header) {
        // Does nothing when no child with the title id exists, so the same attribute can sit on
        // layouts without a title.
        TextView textView = view.findViewById(R.id.title);
        if (textView != null) {
            textView.setText(header);
        }
    }


    @BindingAdapter("roundedBgColor")
    public static void setRoundedBgColor(View view, ColorDrawable color) {
        view.setBackgroundResource(R.drawable.solid_round_shape_button);
        // mutate() gives this view its own drawable state, so changing the colour does not
        // recolour other views that load the same shape resource.
        GradientDrawable drawable = (GradientDrawable) view.getBackground().mutate();
        drawable.setColor(color.getColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wraps the tinted shape as the ripple's content, so the light-gray touch feedback
            // replaces the plain background only on API 23 and up.
            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(Color.LTGRAY), drawable, null);
            view.setBackground(rippleDrawable);
        }
    }

    @BindingAdapter("circleBgColor")
    public static void setCircleBgColor(View view, ColorDrawable color) {
        view.setBackgroundResource(R.drawable.solid_circle_shape_button);
        GradientDrawable drawable = (GradientDrawable) view.getBackground().mutate();
        drawable.setColor(color.getColor());
    }


    /**
     * Recolours the left compound drawable and leaves its transparency intact. The icon is copied
     * onto a new ARGB bitmap, and a circle is drawn over it with SRC_IN, so the colour lands only
     * where the icon already has pixels.
     */
    @BindingAdapter("iconColorFilter")
    public static void setIconColorFilter(TextView view, ColorDrawable color) {
        Drawable[] drawables = view.getCompoundDrawables();
        // Only index 0, the left (start-side) drawable, is handled; nothing happens without one.
        if (drawables != null && drawables.length >= 1 && drawables[0] != null) {
            Bitmap originBitmap = ((BitmapDrawable) drawables[0]).getBitmap();

            int width = originBitmap.getWidth();
            int height = originBitmap.getHeight();

            Bitmap destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(destBitmap);
            canvas.drawBitmap(originBitmap, 0, 0, null);
            Paint paint = new Paint();
            paint.setColor(color.getColor());
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // For a 48x48 icon the circle is centred at (24,24) with radius 24, covering the whole
            // square except its corners.
            canvas.drawCircle(width / 2, height / 2, width / 2, paint);

            // Passing null for top, right and bottom means any drawables the view had in those
            // positions are cleared.
            view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(view.getResources(), destBitmap), null, null, null);
        }
    }

}
