/*
 * FrameLayout that draws a black overlay of adjustable alpha over its children, dimming them
 * without changing them. setShadeAlpha stores the alpha and requests a redraw, and dispatchDraw
 * paints the overlay after the children.
 */
package com.pelnetia.catchew.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadeFrameLayout extends FrameLayout {
    // ================================================================================================
    // PRIVATE MEMBERS
    // ================================================================================================
    private final Paint shadePaint = new Paint();
    /**
     * Overlay alpha, used as the alpha of Color.argb, so 0 to 255; 0 or less draws nothing.
     */
    private int shadeAlpha = 0;
    // ================================================================================================
    // CONSTRUCTORS
    // ================================================================================================
    public ShadeFrameLayout(Context context) {
        this(context, null);
    }
    public ShadeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // ================================================================================================
    // PUBLIC METHODS
    // ================================================================================================
    public void setShadeAlpha(int shadeAlpha) {
        this.shadeAlpha = shadeAlpha;
        invalidate();
    }
    // ================================================================================================
    // OVERRIDEN METHODS
    // ================================================================================================
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the shade covers the children; alpha 128 paints black
        // at about half opacity over the whole view.
        if (shadeAlpha > 0.0f) {
            shadePaint.setColor(Color.argb(shadeAlpha, 0, 0, 0));
            canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
        }
    }
}
