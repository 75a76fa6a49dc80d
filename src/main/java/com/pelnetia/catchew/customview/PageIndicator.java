/*
 * View that follows one ViewPager and redraws on every scroll and selection. It draws a bar
 * positioned by page and scroll offset, and a 1-based page counter. It registers itself as the
 * pager's page-change listener and forwards every callback to the listener set through
 * setOnPageChangeListener. Fading runs on posted runnables: setViewPager posts a show task, and
 * each page selection restores full bar opacity and reschedules the fade task.
 */
package com.pelnetia.catchew.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pelnetia.catchew.StyleableIds;

/**
 * Shows the pager's position: a bar under the current page and the text "page / count". With
 * fades set, the bar fades out after fadeDelay ms over fadeLength ms.
 */
public class PageIndicator extends View implements PagerListener {
    boolean attached;
    final Paint indicatorView = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int fadeStep;
    final Runnable fadeTask = new PageIndicatorFadeTask(this);
    private final boolean fades;
    private final int fadeDelay;
    private final int scrollHeight;
    private final boolean autoScrollWidth;
    private final int scrollWidth;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float positionOffset;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.PageIndicator);
        fades = a.getBoolean(StyleableIds.PageIndicator_fades, true);
        fadeDelay = a.getInt(StyleableIds.PageIndicator_fadeDelay, 300);
        int fadeLength = a.getInt(StyleableIds.PageIndicator_fadeLength, 400);
        indicatorView.setColor(a.getColor(StyleableIds.PageIndicator_selectedColor, 0xFF1F4E8C));
        textPaint.setColor(a.getColor(StyleableIds.PageIndicator_textColor, 0xFF444444));
        textPaint.setTextSize(a.getDimension(StyleableIds.PageIndicator_textSize, 24));
        textPaint.setTextAlign(Paint.Align.CENTER);
        scrollHeight = a.getDimensionPixelSize(StyleableIds.PageIndicator_scrollHeight, 4);
        autoScrollWidth = a.getBoolean(StyleableIds.PageIndicator_autoScrollWidth, true);
        scrollWidth = a.getDimensionPixelSize(StyleableIds.PageIndicator_scrollWidth, 0);
        a.recycle();
        // Example: the default fadeLength of 400 holds 13 slices of 30 ms, so the step is 255 / 13
        // = 19. Math.max keeps a fadeLength under 30 from dividing by zero and gives a single step
        // of 255.
        fadeStep = 0xFF / Math.max(1, fadeLength / 30);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager pager, int position) {
        viewPager = pager;
        // This replaces any listener already on the pager, so other code must register through
        // setOnPageChangeListener to keep receiving page events.
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(position);
        currentPage = position;
        invalidate();
        if (fades) {
            post(new PageIndicatorShowTask(this));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float barWidth = autoScrollWidth ? (float) getWidth() / count : scrollWidth;
        // Example: width 360, four pages, automatic width gives a bar 90 wide. At page 1 with
        // offset 0.5, left is 270 * 1.5 / 3 = 135, and the last page puts the bar flush right at
        // 270. With one page, Math.max keeps the divisor at 1 and the bar starts at 0.
        float left = (getWidth() - barWidth) * (currentPage + positionOffset) / Math.max(1, count - 1);
        canvas.drawRect(left, getHeight() - scrollHeight, left + barWidth, getHeight(), indicatorView);
        // ascent is negative, so subtracting both descent and ascent centres the text's glyph box
        // in the height above the bar.
        float baseline = (getHeight() - scrollHeight - textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText((currentPage + 1) + " / " + count, getWidth() / 2f, baseline, textPaint);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        currentPage = position;
        // The offset runs from 0 to 1 on the way toward position + 1, so the bar slides smoothly
        // between pages.
        positionOffset = offset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        positionOffset = 0;
        if (fades) {
            indicatorView.setAlpha(0xFF);
            // Removing the pending fade first keeps quick page changes from stacking fades, so
            // each selection restarts the full fadeDelay.
            removeCallbacks(fadeTask);
            postDelayed(fadeTask, fadeDelay);
        }
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }
}
