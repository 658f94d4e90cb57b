/*
 * Reads colours, gradient arrays and inflaters from the current theme. Each getter names a theme
 * attribute and passes it to one of three helpers: getColorByAttr for single colours,
 * getGradientColors for colour arrays, or getGradientPositions for position arrays. Each helper
 * falls back to a dark-theme resource when the theme leaves the attribute unset. The inflater
 * methods clone the system LayoutInflater under either the context's own theme or the fixed dark
 * theme.
 */
package com.melvitra.voip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.melvitra.voip.R;

public class ThemeUtils {

  public static int getThemeByFragment(int fragment)
  {
    int theme = R.style.AppTheme_NoActionBar_DarkTheme;

    return theme;
  }

  public static int getCurrentAppBarBackground(Context context)
  {
    // Falls back to the dark theme's app bar colour when the current theme does not define
    // appbarBackground.
    return getColorByAttr(context, R.attr.appbarBackground, context.getResources().getColor(R.color.dark_theme_appbar_background));
  }

  public static int[] getProsceniumGradientColors(Context context)
  {
    return getGradientColors(context, R.attr.proscenium_gradient_color);
  }

  public static float[] getProsceniumGradientPositions(Context context)
  {
    return getGradientPositions(context, R.attr.proscenium_gradient_position);
  }

  public static int[] getIconGradientColors(Context context)
  {
    return getGradientColors(context, R.attr.icon_gradient_color);
  }

  public static float[] getIconGradientPositions(Context context)
  {
    return getGradientPositions(context, R.attr.icon_gradient_position);
  }

  public static int[] getCVGradientColors(Context context)
  {
    return getGradientColors(context, R.attr.circle_view_gradient_color);
  }

  public static float[] getCVGradientPositions(Context context)
  {
    return getGradientPositions(context, R.attr.circle_view_gradient_position);
  }

  public static int[] getCVBorderGradientColors(Context context)
  {
    return getGradientColors(context, R.attr.circle_view_normal_border_gradient_color);
  }

  public static float[] getCVBorderGradientPositions(Context context)
  {
    return getGradientPositions(context, R.attr.circle_view_normal_border_gradient_position);
  }

  public static int[] getHCVBorderGradientColors(Context context)
  {
    return getGradientColors(context, R.attr.circle_view_highlight_border_gradient_color);
  }

  public static float[] getHCVBorderGradientPositions(Context context)
  {
    return getGradientPositions(context, R.attr.circle_view_highlight_border_gradient_position);
  }

  /**
   * The attribute must point at an integer-array resource. A resource id of 0, meaning the
   * attribute is missing or is not a reference, selects the dark proscenium colours, so every
   * gradient kind shares that fallback.
   */
  public static int[] getGradientColors(Context context, int attrID)
  {
    int[] colors = null;
    int[] attrs = new int[] { attrID };
    TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
    int id = ta.getResourceId(0, 0);
    ta.recycle();
    if (id > 0) {
      colors = context.getResources().getIntArray(id);
    } else {
      colors = context.getResources().getIntArray(R.array.dark_theme_proscenium_gradient_color);
    }
    return colors;
  }

  /**
   * Positions are stored as whole percentages and divided by 100 here, so an array {0, 50, 100}
   * gives {0.0, 0.5, 1.0}.
   */
  public static float[] getGradientPositions(Context context, int attrID)
  {
    float[] positions = null;
    int[] attrs = new int[] { attrID };
    TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
    int id = ta.getResourceId(0, 0);
    ta.recycle();

    int[] temp = null;
    if (id > 0) {
      temp = context.getResources().getIntArray(id);
    } else {
      // With no theme value, the dark proscenium positions are used for every gradient kind, which
      // pairs them with the fallback colour array.
      temp = context.getResources().getIntArray(R.array.dark_theme_proscenium_gradient_position);
    }

    if (temp != null) {
      positions = new float[temp.length];
      for (int i = 0; i < temp.length; i++) {
        positions[i] = (float) temp[i] / 100;
      }
    }

    return positions;
  }

  public static int getCVBackgroundColor(Context context)
  {
    return getColorByAttr(context, R.attr.circle_view_normal_background_color, context.getResources().getColor(R.color.dark_theme_circle_view_normal_background_color));
  }

  public static int getHCVBackgroundColor(Context context)
  {
    return getColorByAttr(context, R.attr.circle_view_highlight_background_color, context.getResources().getColor(R.color.dark_theme_circle_view_highlight_background_color));
  }

  public static int getCurrentAccentColor(Context context)
  {
    // Uses the framework colorAccent attribute, so the value comes from whichever theme the
    // context carries.
    return getColorByAttr(context, android.R.attr.colorAccent, context.getResources().getColor(R.color.colorAccent));
  }

  public static int getWhiteFragmentAccentColor(Context context)
  {
    return getColorByAttr(context, R.attr.white_fragment_colorAccent, context.getResources().getColor(R.color.colorAccent));
  }

  public static int getButtonTextColor(Context context)
  {
    return getColorByAttr(context, R.attr.light_button_text_color, context.getResources().getColor(R.color.colorAccent));
  }

  public static int getContactImageBGColor(Context context)
  {
    return getColorByAttr(context, R.attr.contact_image_background_color, context.getResources().getColor(R.color.dark_theme_contact_image_background_color));
  }

  public static int getContactImageTextColor(Context context)
  {
    return getColorByAttr(context, R.attr.contact_image_text_color, context.getResources().getColor(R.color.dark_theme_contact_image_text_color));
  }

  /**
   * This method returns an inflater wrapped in the current theme
   * @param context
   * @return
   */
  public static LayoutInflater getInflaterWithTheme(Context context)
  {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Wrapping the context's current theme gives a cloned inflater whose views resolve attributes
    // against that theme.
    Context contextThemeWapper = new ContextThemeWrapper(context, context.getTheme());
    LayoutInflater localInflater = inflater.cloneInContext(contextThemeWapper);
    return localInflater;
  }

  /**
   * This is used to return the inflater with dark theme irrespective of the current theme
   * @param context
   * @return
   */
  public static LayoutInflater getDarkThemeInflater(Context context)
  {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The fixed dark style replaces the context's theme, so views from this inflater use dark
    // attributes even inside a light screen.
    Context contextThemeWapper = new ContextThemeWrapper(context, R.style.AppTheme_NoActionBar_DarkTheme);
    LayoutInflater localInflater = inflater.cloneInContext(contextThemeWapper);
    return localInflater;
  }

  private static int getColorByAttr(Context context, int attrID, int defaultColor)
  {
    // The default is returned both when the theme lacks the attribute and when reading it throws,
    // so callers always get a colour.
    int color = defaultColor;
    try {
      int[] attrs = new int[] { attrID };
      TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
      // getColor resolves both plain colours and colour references, and the array is recycled
      // after the read.
      color = ta.getColor(0, defaultColor);
      ta.recycle();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return color;
  }
}
