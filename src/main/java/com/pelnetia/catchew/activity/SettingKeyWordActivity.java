/*
 * Settings screen holding three keyword slots. onCreate fills each SearchEditText from its own
 * preference key, empty when unset, and onPause writes each field back trimmed, so edits are kept
 * whenever the screen leaves the foreground.
 */
package com.pelnetia.catchew.activity;

import android.os.Bundle;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.customview.SearchEditText;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.util.PrefUtils;

/**
 * Settting Key Word
 * 
 *
 */
public class SettingKeyWordActivity extends ActivityBase {

    /**
     * The three fields are bound in onCreate and read in onPause.
     */
    private SearchEditText word1Edit;

    private SearchEditText word2Edit;

    private SearchEditText word3Edit;

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_word);
        ((TitleBarView) findViewById(R.id.title_bar_fl)).bindTitleBar(this, 1,
                getString(R.string.f01_setting_register_keyword_tv));
        word1Edit = (SearchEditText) findViewById(R.id.activity_setting_word_et_word1);
        word2Edit = (SearchEditText) findViewById(R.id.activity_setting_word_et_word2);
        word3Edit = (SearchEditText) findViewById(R.id.activity_setting_word_et_word3);
        // One local is reused for all three reads; the key and field pairs are 1, 2 and 3 in
        // order.
        String word;
        word = PrefUtils.getString(getApplicationContext(), "pre_setting_word1", "");
        word1Edit.setText(word);
        word = PrefUtils.getString(getApplicationContext(), "pre_setting_word2", "");
        word2Edit.setText(word);
        word = PrefUtils.getString(getApplicationContext(), "pre_setting_word3", "");
        word3Edit.setText(word);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        String value = word1Edit.getText().toString();
        // Trimming stores "  news " as "news", and a field of only spaces as the empty string,
        // which is the same value an unset slot reads back as.
        value = value != null ? value.trim() : value;
        PrefUtils.putString(getApplicationContext(), "pre_setting_word1", value);
        // The three saves are independent, so each slot is overwritten on every pause whether or
        // not it changed.
        value = word2Edit.getText().toString();
        value = value != null ? value.trim() : value;
        PrefUtils.putString(getApplicationContext(), "pre_setting_word2", value);
        value = word3Edit.getText().toString();
        value = value != null ? value.trim() : value;
        PrefUtils.putString(getApplicationContext(), "pre_setting_word3", value);
    }

}
