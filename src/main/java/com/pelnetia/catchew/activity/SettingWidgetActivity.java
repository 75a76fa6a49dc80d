/*
 * Screen for choosing how often widgets refresh: never, 30 minutes, 1 hour or 3 hours. onCreate
 * loads the stored interval in milliseconds and checks the matching radio button, and
 * onCheckedChanged tracks the user's pick. finish saves the interval and resets the widget alarm
 * only when it differs from the loaded value.
 */
package com.pelnetia.catchew.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.util.PrefUtils;
import com.pelnetia.catchew.widget.CommonWidget;

/**
 * The Widget Setup Screen.
 *
 * This screen lets the user set the interval for updating widget.
 */
public class SettingWidgetActivity extends ActivityBase implements RadioGroup.OnCheckedChangeListener {

    /** The original interval */
    private long originalInterval = 0;

    /** The selected interval */
    private long selectedInterval = 0;

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#finish()
     */
    @Override
    public void finish() {
        // Comparing with the loaded value skips rewriting the preference and the alarm when the
        // user returns to the starting choice, for example 1800000 to 3600000 and back to 1800000.
        if (originalInterval != selectedInterval) {
            PrefUtils.putLong(getApplicationContext(), "pre_setting_update_widget", selectedInterval);
            boolean hasAnyWidget = CommonWidget.hasAnyWidget(getApplicationContext());
            // The alarm is reset only while at least one widget exists; otherwise only the
            // preference changes.
            if (hasAnyWidget) {
                CommonWidget.resetAlarm(getApplicationContext());
            }
        }
        // Saving happens in finish, so it runs on Back or an explicit finish call, but not when
        // the system destroys the activity without finish.
        super.finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.activity_setting_widget_rb_never:
                selectedInterval = 0;
                break;
            case R.id.activity_setting_widget_rb_thirty_minutes:
                // Values are in milliseconds: 1800000 is 30 × 60 × 1000, 3600000 is one hour and
                // 10800000 is three hours; 0 goes with the never button.
                selectedInterval = 1800000L;
                break;
            case R.id.activity_setting_widget_rb_one_hour:
                selectedInterval = 3600000L;
                break;
            case R.id.activity_setting_widget_rb_three_hours:
                selectedInterval = 10800000L;
                break;
            // Unknown ids leave the previous selection unchanged.
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_widget);
        ((TitleBarView) findViewById(R.id.title_bar_fl)).bindTitleBar(this, 1,
                getString(R.string.f01_setting_time_update_widget_tv));
        selectedInterval = PrefUtils.getLong(getApplicationContext(), "pre_setting_update_widget", 0L);
        originalInterval = selectedInterval;
        RadioButton button;
        if (selectedInterval == 1800000L) {
            button = (RadioButton) findViewById(R.id.activity_setting_widget_rb_thirty_minutes);
            button.setChecked(true);
        } else if (selectedInterval == 3600000L) {
            button = (RadioButton) findViewById(R.id.activity_setting_widget_rb_one_hour);
            button.setChecked(true);
        } else if (selectedInterval == 10800000L) {
            button = (RadioButton) findViewById(R.id.activity_setting_widget_rb_three_hours);
            button.setChecked(true);
        } else {
            button = (RadioButton) findViewById(R.id.activity_setting_widget_rb_never);
            button.setChecked(true);
        }
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.activity_setting_widget_radio_group);
        // The listener is attached after the initial check, so setChecked above does not change
        // selectedInterval.
        radioGroup.setOnCheckedChangeListener(this);
    }

}
