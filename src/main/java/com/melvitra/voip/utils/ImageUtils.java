package com.melvitra.voip.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melvitra.voip.R;
import com.melvitra.voip.contact.ContactInfo;

import java.util.Iterator;
import java.util.List;

public class ImageUtils {
    // Create a cloned bitmap
    public static Bitmap cloneBitmap(Bitmap srcBitmap) {
        return srcBitmap.copy(srcBitmap.getConfig(), true);
    }
    // Clone the drawble
    public static Drawable cloneDrawable(Drawable origDrawable) {
        // mutate() gives the copy its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        return origDrawable.getConstantState().newDrawable().mutate();
    }

    /**
     * Draw the constant color
     * @param ctx the context used to load the resource
     * @param srcResource the drawable resource
     * @param color the color to apply
     * @return a tinted copy of the drawable
     */
    public static Drawable getDrawableWithColor(Context ctx, int srcResource, int color) {
        Drawable drawable = ctx.getResources().getDrawable(srcResource);
        drawable = cloneDrawable(drawable);
        // SRC_IN keeps the drawable's alpha shape and replaces its pixels with the single color.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    /**
     * This API is used to capture the IM application icon.
     *
     * @param imInfo the ImInfo of the IM account
     * @return Drawable
     */
    public static Drawable getApplicationIcon(Context context, ContactInfo.ImInfo imInfo) {
        Drawable baseDrawable = null;

        try {
            int resId = 0;
            // Looks for a bundled resource named "logo_" plus the lower-cased protocol label, then
            // the custom label; getIdentifier returns 0 when no such resource exists.
            if (!TextUtils.isEmpty(imInfo.mProtocolLabel)) {
                resId = context.getResources().getIdentifier("drawable/logo_" + imInfo.mProtocolLabel.toLowerCase(),
                        null, context.getPackageName());
            }

            if (resId == 0 && !TextUtils.isEmpty(imInfo.mCustomLabel)) {
                resId = context.getResources().getIdentifier("drawable/logo_" + imInfo.mCustomLabel.toLowerCase(), null,
                        context.getPackageName());
            }

            if (resId != 0) {
                // Use the bundled logo drawable
                baseDrawable = context.getResources().getDrawable(resId);
            }

            // Get application Icon next
            if (baseDrawable == null) {
                PackageManager pm = context.getPackageManager();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
                for (Iterator i = pkgAppsList.iterator(); i.hasNext();) {
                    ResolveInfo info = (ResolveInfo) i.next();
                    String label = info.activityInfo.applicationInfo.loadLabel(pm).toString();
                    if (label.equalsIgnoreCase(imInfo.mProtocolLabel) || label.equalsIgnoreCase(imInfo.mCustomLabel)) {
                        baseDrawable = info.loadIcon(pm);
                        break;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Any failure, including an exception above, ends in the gray-tinted launcher icon, so
        // this never returns null.
        if (baseDrawable == null) {
            baseDrawable = ImageUtils.getDrawableWithColor(context, R.mipmap.ic_launcher, Color.GRAY);
        }

        return baseDrawable;
    }

    /**
     * Add the color with gradient effect
     * @param src the image view to tint
     * @param gradientColors the gradient colors
     * @param positions the gradient color positions
     */
    public static void addGradientColorFilter(ImageView src, int[] gradientColors, float[] positions) {
        // Throws ClassCastException if the view's drawable is not a BitmapDrawable.
        BitmapDrawable icon = (BitmapDrawable) src.getDrawable();
        Bitmap bitmap1 = icon.getBitmap();
        int width = bitmap1.getWidth();
        int height = bitmap1.getHeight();

        Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap2);
        canvas.drawBitmap(bitmap1, 0, 0, null);

        Paint paint = new Paint();

        // The gradient runs top to bottom over the bitmap height; positions may be null for even
        // spacing.
        LinearGradient shader = new LinearGradient(0, 0, 0, height, gradientColors, positions, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // Set the Transfer mode to be porter duff and source in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, 0, width, height, paint);
        src.setImageDrawable(new BitmapDrawable(src.getResources(), bitmap2));
    }

    /**
     * Get the ripple drawable for different level
     * @param normal the normal color
     * @param pressed the pressed color
     * @return Drawable
     */
    public static Drawable getRippleDrawable(int normal, int pressed) {
        Drawable drawable;

        // Below Lollipop, a state list with a 200 ms fade stands in for the ripple; it shows the
        // normal color when not pressed.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            drawable = new RippleDrawable(ColorStateList.valueOf(pressed), new ColorDrawable(normal), null);
        } else {
            StateListDrawable newDrawable = new StateListDrawable();

            newDrawable.setEnterFadeDuration(200);
            newDrawable.setExitFadeDuration(200);

            newDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
            newDrawable.addState(new int[] {}, new ColorDrawable(normal));

            drawable = newDrawable;
        }
        return drawable;
    }

    /**
     * Get the scaled drawable with special width and height
     * @param context the context used to load the resource
     * @param drawableId the drawable resource
     * @param width the target width
     * @param height the target height
     * @return the scaled drawable, or null if the resource can not be decoded
     */
    public static Drawable getScaledDrawable(Context context, int drawableId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        Drawable drawable = null;

        if (bitmap != null) {
            // Scaling ignores the aspect ratio and uses no filtering.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return drawable;
    }

    public static Drawable getCallTypeDrawableWithColor(Context context, int colorRes) {
        int color = context.getResources().getColor(colorRes);

        Drawable backgroundDrawable = context.getResources().getDrawable(R.drawable.call_type_logo_background);
        // The drawable is not cloned, so the color filter may also show on other drawables sharing
        // this resource's state.
        backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        return backgroundDrawable;
    }

    public static Drawable getRoundedDrawableWithColor(Context context, int radiusRes, int colorRes) {
        int radius = context.getResources().getDimensionPixelSize(radiusRes);
        int color = context.getResources().getColor(colorRes);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

}
