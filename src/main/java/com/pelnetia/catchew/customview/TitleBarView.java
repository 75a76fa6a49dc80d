/*
 * Title bar that inflates its own row of back, menu, more and logo items plus two images, starts
 * with all of them hidden, and adds the row at a fixed height of bar plus shadow. bindTitleBar
 * then attaches click and touch listeners that report taps to a LoadListener, and it shows items
 * by bit flags. The menu and more touch listeners read gestureDetector and those two layouts
 * directly. Built with only a context, nothing is inflated, every item field stays null and each
 * method does nothing.
 */
package com.pelnetia.catchew.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.listener.LoadListener;

public class TitleBarView extends LinearLayout {
    private LayoutInflater inflater;
    private Context context = null;
    private ImageView backImage = null;
    private FrameLayout backLayout = null;
    FrameLayout menuLayout = null;
    private FrameLayout logoLayout = null;
    private ImageView moreImage = null;
    FrameLayout moreLayout = null;
    private TextView titleView = null;
    private ImageView jikanImage = null;
    private ImageView morningImage = null;

    /**
     * Created in initView only after the layout is inflated; the menu and more touch listeners
     * depend on it.
     */
    GestureDetector gestureDetector;

    private GestureDetector.OnGestureListener gestureListener = new TitleBarGestureListener(this);

    public TitleBarView(Context context) {
        super(context);
        this.context = context;
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(getContext());
        // Inflated without a parent and added below with explicit params instead.
        View layoutTitle = inflater.inflate(R.layout.title_bar, null);

        if (layoutTitle != null) {
            backLayout = (FrameLayout) layoutTitle.findViewById(R.id.title_bar_rl_back);
            backImage = (ImageView) layoutTitle.findViewById(R.id.title_bar_img_back);
            menuLayout = (FrameLayout) layoutTitle.findViewById(R.id.title_bar_rl_menu);
            titleView = (TextView) layoutTitle.findViewById(R.id.title_bar_tv);
            moreLayout = (FrameLayout) layoutTitle.findViewById(R.id.title_bar_rl_more);
            moreImage = (ImageView) layoutTitle.findViewById(R.id.title_bar_img_more);
            jikanImage = (ImageView) layoutTitle.findViewById(R.id.title_bar_img_24jikan);
            morningImage = (ImageView) layoutTitle.findViewById(R.id.title_bar_img_morning);
            logoLayout = (FrameLayout) layoutTitle.findViewById(R.id.title_bar_rl_logo);

            backLayout.setVisibility(GONE);
            menuLayout.setVisibility(GONE);
            moreLayout.setVisibility(GONE);
            jikanImage.setVisibility(GONE);
            morningImage.setVisibility(GONE);
            logoLayout.setVisibility(GONE);

            LinearLayout.LayoutParams params = null;
            // Height is the bar plus its shadow dimension; the row is only added when the context
            // is non-null.
            if (context != null) {
                int height = context.getResources().getDimensionPixelSize(R.dimen.title_bar_fl_layout_height)
                        + context.getResources().getDimensionPixelSize(R.dimen.title_bar_view_shadow_height);
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            }
            if (params != null) {
                addView(layoutTitle, params);
            }

            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }
    }

    /**
     * A flag of -1 leaves the bar untouched. Otherwise, given a listener, new click and touch
     * listeners replace earlier ones, while a null listener keeps any already set. Bits: 1 back, 2
     * menu, 4 more, 8 jikanImage, 16 morningImage; logoLayout is always hidden here. Example: flag
     * 5 shows back and more, and pads the title by a button width.
     */
    public void bindTitleBar(LoadListener iLoadListener, int flag, String text) {
        if (flag != -1) {
            if (iLoadListener != null) {
                if (backLayout != null) {
                    backLayout.setOnClickListener(new TitleBarBackClickListener(this, iLoadListener));
                }
                if (menuLayout != null) {
                    menuLayout.setOnClickListener(new TitleBarMenuClickListener(this, iLoadListener));
                    menuLayout.setOnTouchListener(new TitleBarMenuTouchListener(this));
                }
                if (moreLayout != null) {
                    moreLayout.setOnClickListener(new TitleBarMoreClickListener(this, iLoadListener));
                    moreLayout.setOnTouchListener(new TitleBarMoreTouchListener(this));
                }
            }
            // Every item is hidden before the bits are applied, so items shown by an earlier call
            // disappear unless set again; the step is skipped if any item is missing.
            if (backLayout != null && menuLayout != null && moreLayout != null && jikanImage != null && morningImage != null && logoLayout != null) {
                backLayout.setVisibility(GONE);
                menuLayout.setVisibility(GONE);
                moreLayout.setVisibility(GONE);
                jikanImage.setVisibility(GONE);
                morningImage.setVisibility(GONE);
                logoLayout.setVisibility(GONE);

                if ((flag & 1) == 1) {
                    backLayout.setVisibility(VISIBLE);
                }
                if ((flag & 2) == 2) {
                    menuLayout.setVisibility(VISIBLE);
                }
                if ((flag & 8) == 8) {
                    jikanImage.setVisibility(VISIBLE);
                }
                if ((flag & 0x10) == 16) {
                    morningImage.setVisibility(VISIBLE);
                }
                if ((flag & 4) == 4) {
                    moreLayout.setVisibility(VISIBLE);
                }
            }

            if (titleView != null) {
                // Null or empty text clears the title.
                if (!TextUtils.isEmpty(text)) {
                    titleView.setText(text);
                } else {
                    titleView.setText("");
                }
                // Right padding keeps the title clear of the more button, or of the logo when that
                // is shown instead; with neither, padding is 0.
                if (moreLayout.getVisibility() == VISIBLE && context != null) {
                    titleView.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.title_bar_btn_width), 0);
                } else if (logoLayout.getVisibility() == VISIBLE && context != null) {
                    titleView.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.title_bar_img_logo_width), 0);
                } else {
                    titleView.setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    public void setBackgroundImgBack(int imgId) {
        // A value of -1 keeps the current back image.
        if (imgId != -1 && backImage != null) {
            backImage.setBackgroundResource(imgId);
        }
    }

    /**
     * Enables or disables the more item and swaps its image between the normal and disabled
     * overflow drawables.
     */
    public void setEnableButtonMore(boolean isEnabled) {
        if (moreLayout != null) {
            moreLayout.setEnabled(isEnabled);
        }
        if (moreImage != null) {
            if (isEnabled) {
                moreImage.setBackgroundResource(R.drawable.btn_overflowmenu);
            } else {
                moreImage.setBackgroundResource(R.drawable.btn_overflowmenu_disable);
            }
        }
    }

    /**
     * Selected state of the more item; its click listener sets it to true before reporting the
     * tap.
     */
    public void setSelectedBtnMore(boolean isSelected) {
        if (moreLayout != null) {
            moreLayout.setSelected(isSelected);
        }
    }
}
