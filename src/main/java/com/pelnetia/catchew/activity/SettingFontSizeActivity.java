/*
 * Settings screen that picks the article detail font size with a SeekBar. The bar's progress is
 * the size minus 12, so progress 0..24 maps to 12..36 px. Each change is saved at once under the
 * same preference key and shown in a size label and in a preview text drawn in raw pixels.
 */
package com.pelnetia.catchew.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.util.PrefUtils;

/**
 * set font size reading
 * 
 */
public class SettingFontSizeActivity extends ActivityBase implements OnSeekBarChangeListener {

    private SeekBar fontSeekBar;

    private TextView sizeValueText;

    private TextView previewText;

    private void applyFontSize(int fontSize) {
        // Both views must be bound before this runs, which onCreate ensures by looking them up
        // first.
        sizeValueText.setText(fontSize + "px");
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_font_size);
        ((TitleBarView) findViewById(R.id.title_bar_fl)).bindTitleBar(this, 1,
                getString(R.string.f01_setting_change_font_size_tv));
        sizeValueText = (TextView) findViewById(R.id.activity_setting_font_size_tv_size_value);
        previewText = (TextView) findViewById(R.id.activity_setting_font_size_tv_preview_content);
        fontSeekBar = (SeekBar) findViewById(R.id.activity_setting_font_size_sb);
        fontSeekBar.setOnSeekBarChangeListener(this);
        int currentFontSize = PrefUtils.getInt(getApplicationContext(), "pre_article_detail_font_size", 26);
        // font sizes range from 12px to 36px
        fontSeekBar.setMax(24);
        // With the default 26 the progress becomes 14. The listener is registered first, so this
        // call may trigger onProgressChanged, which stores the same size back.
        fontSeekBar.setProgress(currentFontSize - 12);
        applyFontSize(currentFontSize);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This reverses the offset used in onCreate: progress 14 gives 26 px. The size is saved on
        // every step, including steps not made by the user, so no separate save in onPause is
        // needed.
        int fontSizeArticleDetail = progress + 12;
        PrefUtils.putInt(getApplicationContext(), "pre_article_detail_font_size", fontSizeArticleDetail);
        applyFontSize(fontSizeArticleDetail);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
