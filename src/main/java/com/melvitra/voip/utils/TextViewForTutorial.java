/*
 * A text view that picks one of two bundled asset fonts when it is built, choosing between them by
 * a boolean styleable attribute read from the layout.
 */
package com.melvitra.voip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.melvitra.voip.R;

public class TextViewForTutorial extends AppCompatTextView {

  private boolean isSignPainter = false;

  public TextViewForTutorial(Context context) {
    super(context);
    init(null);
  }

  public TextViewForTutorial(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public TextViewForTutorial(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  private void init(AttributeSet attrs)
  {
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.tutorial_text_view_type_space);
    // Reads index 0 of the tutorial_text_view_type_space styleable; when the attribute is absent,
    // as with the context-only constructor, false is read and the chalkduster font is used.
    isSignPainter = typedArray.getBoolean(0, false);
    typedArray.recycle();
    if (isSignPainter) {
      // createFromAsset loads the font file again for every view created, and throws if the asset
      // path is missing.
      setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/SignPainter-HouseScript.ttf"));
    } else {
      setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/chalkduster.ttf"));
    }
  }
}
