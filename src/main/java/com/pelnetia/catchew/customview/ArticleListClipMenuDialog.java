/*
 * Full-screen translucent menu offering select-to-delete and delete-all, which records the tapped
 * row and dismisses on any tap. Callers read the result with isSelectToDelete or
 * isDeleteAllSelected, and both are false after a tap on layoutMain. reset clears the result and
 * relabels the select row so the dialog can be reused.
 */
package com.pelnetia.catchew.customview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetia.catchew.R;

public class ArticleListClipMenuDialog extends Dialog implements View.OnClickListener {

    /**
     * 0 for no choice, 1 for select-to-delete, 2 for delete-all; written by onClick and cleared by
     * reset.
     */
    private int selection = 0;
    private TextView selectText = null;

    public ArticleListClipMenuDialog(Activity activity, boolean isSelected) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.list_article_clip_popup_menu);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.list_article_clip_popup_menu_ll_main);
        layoutMain.setOnClickListener(this);
        LinearLayout layoutSelect = (LinearLayout) findViewById(R.id.list_article_clip_popup_menu_ll_select_to_delete);
        layoutSelect.setOnClickListener(this);
        LinearLayout layoutDeleteAll = (LinearLayout) findViewById(R.id.list_article_clip_popup_menu_ll_delete_all);
        layoutDeleteAll.setOnClickListener(this);

        selectText = (TextView) findViewById(R.id.list_article_clip_popup_menu_tv_select);
        // Sets the starting label and a cleared choice.
        reset(isSelected);
    }

    /**
     * isSelected true shows the d02_menu_item_select string and false the d02_menu_item_un_select
     * string; nothing happens if the text view was not found.
     */
    private void updateSelectText(boolean isSelected) {
        if (selectText != null) {
            if (isSelected) {
                selectText.setText(getContext().getString(R.string.d02_menu_item_select));
            } else {
                selectText.setText(getContext().getString(R.string.d02_menu_item_un_select));
            }
        }
    }

    public void reset(boolean isSelected) {
        selection = 0;
        updateSelectText(isSelected);
    }

    public boolean isSelectToDelete() {
        return (selection == 1);
    }

    public boolean isDeleteAllSelected() {
        return (selection == 2);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Only the two option rows set a choice; the default case covers layoutMain, and every
            // tap then dismisses.
            switch (v.getId()) {
                case R.id.list_article_clip_popup_menu_ll_select_to_delete: {
                    selection = 1;
                }
                break;
                case R.id.list_article_clip_popup_menu_ll_delete_all: {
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
