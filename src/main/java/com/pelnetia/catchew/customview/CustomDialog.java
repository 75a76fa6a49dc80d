/*
 * A full-width dialog built from one layout whose message area and button bar are set up by setter
 * calls after construction. The constructor inflates the layout and caches each child view.
 * setMessage and setScrollMessage each show one message view and hide the other. setPositiveButton
 * and setNegativeButton show the two-button row, while setSingleButton shows the one-button row
 * instead. Because every setter overwrites the visibility of the shared containers, the latest
 * call decides which row and which message view are visible.
 */
package com.pelnetia.catchew.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.util.LogUtils;

public class CustomDialog extends Dialog {
    private TextView mTvTitle;
    private LinearLayout mLlButtons;
    private LinearLayout mLlOneButton;
    private LinearLayout mLlTwoButton;
    private Button mBtPositive;
    private Button mBtNegative;
    private Button mBtSingle;
    private TextView mTvMessage;
    private TextView mTvScrollMessage;

    public CustomDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView adds content, or the
        // platform throws; the layout supplies its own title view instead.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_screen);
        // This runs after setContentView so the window spans the screen width and grows only as
        // tall as its content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTvMessage = (TextView) findViewById(R.id.custom_dialog_screen_tv_message);
        mTvTitle = (TextView) findViewById(R.id.custom_dialog_screen_tv_title);
        mBtPositive = (Button) findViewById(R.id.custom_dialog_screen_bt_positive);
        mBtNegative = (Button) findViewById(R.id.custom_dialog_screen_bt_negative);
        mBtSingle = (Button) findViewById(R.id.custom_dialog_screen_bt_single);
        mLlButtons = (LinearLayout) findViewById(R.id.custom_dialog_screen_ll_buttons);
        mLlOneButton = (LinearLayout) findViewById(R.id.custom_dialog_screen_ll_one_button);
        mLlTwoButton = (LinearLayout) findViewById(R.id.custom_dialog_screen_ll_two_button);
        mTvScrollMessage = (TextView) findViewById(R.id.custom_dialog_screen_scroll_tv_message);
        // Makes the scrolling message view scroll its own text when dragged.
        mTvScrollMessage.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    public void setMessage(String message) {
        if (mTvMessage != null) {
            mTvMessage.setVisibility(View.VISIBLE);
            mTvMessage.setText(message);
        }

        // Hiding the scrolling view keeps only one message view visible at a time.
        if (mTvScrollMessage != null) {
            mTvScrollMessage.setVisibility(View.GONE);
        }
    }

    public void setPositiveButton(String text, final View.OnClickListener listener) {
        if (mBtPositive != null) {
            mLlButtons.setVisibility(View.VISIBLE);
            mLlTwoButton.setVisibility(View.VISIBLE);
            // Both two-button setters hide the one-button row, so a later setSingleButton call
            // undoes them, and the reverse also holds.
            mLlOneButton.setVisibility(View.GONE);
            mBtPositive.setVisibility(View.VISIBLE);
            mBtPositive.setText(text);
            mBtPositive.setOnClickListener(new DialogButtonClickListener(this, listener));
        }

    }

    public void setScrollMessage(String message) {
        // A null or empty message leaves the scrolling view as it was, yet the plain message view
        // below is still hidden.
        if (mTvScrollMessage != null && !TextUtils.isEmpty(message)) {
            mTvScrollMessage.setVisibility(View.VISIBLE);
            mTvScrollMessage.setText(message);
        }

        if (mTvMessage != null) {
            mTvMessage.setVisibility(View.GONE);
        }
    }


    public void setNegativeButton(String text, final View.OnClickListener listener) {
        if (mBtNegative != null) {
            mLlButtons.setVisibility(View.VISIBLE);
            mLlTwoButton.setVisibility(View.VISIBLE);
            mLlOneButton.setVisibility(View.GONE);
            mBtNegative.setVisibility(View.VISIBLE);
            mBtNegative.setText(text);
            mBtNegative.setOnClickListener(new DialogButtonClickListener(this, listener));
        }
    }

    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }


    public void setSingleButton(String text, final View.OnClickListener listener) {
        // Unlike the other setters, a missing button here is logged rather than silently skipped.
        if (mBtSingle == null) {
            LogUtils.logError("", "mBtSingle == null");
        } else {
            mLlButtons.setVisibility(View.VISIBLE);
            mLlTwoButton.setVisibility(View.GONE);
            mLlOneButton.setVisibility(View.VISIBLE);
            mBtSingle.setVisibility(View.VISIBLE);
            mBtSingle.setText(text);
            mBtSingle.setOnClickListener(new DialogButtonClickListener(this, listener));
        }
    }
}
