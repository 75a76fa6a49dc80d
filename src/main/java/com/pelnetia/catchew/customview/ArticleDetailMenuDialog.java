/*
 * Shows a full-screen translucent menu with share and clip rows and remembers which one was
 * tapped. Any tap on layoutMain or a row dismisses it. Afterwards the caller can ask
 * isShareSelected or isClipSelected, and both are false when layoutMain was tapped. reset clears
 * that choice and redraws the clip row, so one instance can be shown again for another article.
 */
package com.pelnetia.catchew.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.activity.AsahiShimbunApplication;

public class ArticleDetailMenuDialog extends Dialog implements View.OnClickListener {

    /**
     * 0 for no choice, 1 for share, 2 for clip; set only by onClick and cleared by reset.
     */
    private int selection = 0;
    private TextView clipTextView;
    private ImageView clipIconView;

    public ArticleDetailMenuDialog(Context context, boolean isClipped) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.article_detail_popup_menu);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.article_detail_popup_menu_ll_main);
        layoutMain.setOnClickListener(this);
        LinearLayout layoutShare = (LinearLayout) findViewById(R.id.article_detail_popup_menu_ll_share);
        layoutShare.setOnClickListener(this);
        LinearLayout layoutDeleteClip = (LinearLayout) findViewById(R.id.article_detail_popup_menu_ll_clip);
        layoutDeleteClip.setOnClickListener(this);

        clipTextView = (TextView) findViewById(R.id.article_detail_popup_menu_tv_clip_setting);
        clipIconView = (ImageView) findViewById(R.id.article_detail_popup_iv_clip);
        // Sets the starting clip label and a cleared choice.
        reset(isClipped);
    }

    /**
     * The label follows isClipped, while the color and icon depend only on the user state: grayed
     * when it is 1, whatever isClipped is.
     */
    private void updateClipState(boolean isClipped) {
        if (clipTextView != null) {
            if (isClipped) {
                clipTextView.setText(getContext().getString(R.string.c02_menu_item_unclip));
            } else {
                clipTextView.setText(getContext().getString(R.string.c02_menu_item_clip));
            }

            if (AsahiShimbunApplication.getUserState(getContext()) == 1) {
                clipTextView.setTextColor(getContext().getResources().getColor(R.color.gray_color_888888));
                clipIconView.setImageResource(R.drawable.icon_clip_disable);
            } else {
                clipTextView.setTextColor(getContext().getResources().getColor(R.color.white_color));
                clipIconView.setImageResource(R.drawable.icon_clip);
            }
        }
    }

    public void reset(boolean isClipped) {
        selection = 0;
        updateClipState(isClipped);
    }

    public boolean isShareSelected() {
        return (selection == 1);
    }

    public boolean isClipSelected() {
        return (selection == 2);
    }

    @Override
    public void onClick(View v) {
        // The switch only picks the choice; every tap, including one on layoutMain, ends in
        // dismiss.
        if (v != null) {
            switch (v.getId()) {
                case R.id.article_detail_popup_menu_ll_share: {
                    selection = 1;
                }
                break;
                case R.id.article_detail_popup_menu_ll_clip: {
                    selection = 2;
                }
                break;
                default:
                    break;
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
