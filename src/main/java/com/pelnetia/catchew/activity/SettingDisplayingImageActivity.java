/*
 * Settings screen with a yes/no radio pair for showing article thumbnail images. onCreate checks
 * the button that matches the stored boolean, which is true when unset. onPause writes the yes
 * button's state back and redraws all widgets so they use the choice.
 */
package com.pelnetia.catchew.activity;

import android.os.Bundle;
import android.widget.RadioButton;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.util.PrefUtils;
import com.pelnetia.catchew.widget.CommonWidget;
import com.pelnetia.catchew.widget.ConnectionState;

/**
 * A setting to choose whether to shows the article image or not.
 */
public class SettingDisplayingImageActivity extends ActivityBase {

    /** The display yes button. */
    private RadioButton displayYesButton;

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_displaying_image);
        ((TitleBarView) findViewById(R.id.title_bar_fl)).bindTitleBar(this, 1,
                getString(R.string.f01_setting_display_image_tv));
        displayYesButton = (RadioButton) findViewById(R.id.activity_setting_display_image_rb_yes);
        // Only the yes button is kept as a field, since its checked state alone decides what
        // onPause saves.
        RadioButton displayNoButton = (RadioButton) findViewById(R.id.activity_setting_display_image_rb_no);
        boolean isDisplayImage = PrefUtils.getBoolean(getApplicationContext(),
                "setting display thumbnail image", true);
        if (isDisplayImage) {
            displayYesButton.setChecked(true);
        } else {
            displayNoButton.setChecked(true);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Skips saving when the yes button was never bound.
        if (displayYesButton != null) {
            boolean isCanceled = displayYesButton.isChecked();
            // isCanceled holds true when yes is checked, so a stored true means images are shown.
            PrefUtils.putBoolean(getApplicationContext(),
                    "setting display thumbnail image", isCanceled);
            // Widgets are redrawn on every pause, even when the setting did not change.
            CommonWidget.updateAllWidgets(getApplicationContext(), ConnectionState.Conneted, null);
        }
    }
}
