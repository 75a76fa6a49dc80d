/*
 * A TextView whose setData sets the text and then hands the view and that text to an
 * EllipsizeLayoutListener, which runs on global layout passes.
 */
package com.pelnetia.catchew.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizeTextView extends TextView {
    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(String text) {
        this.setText(text);
        // Each call registers another listener, placed after setText so it sees the layout of the
        // new text.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new EllipsizeLayoutListener(this, text));
    }
}
