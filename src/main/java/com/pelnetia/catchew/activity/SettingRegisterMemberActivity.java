/*
 * Membership screen that shows either a buy image or, for subscribed users, a registered message
 * with a Play Store link. onCreate creates and sets up a SubscriptionManager, binds the views and
 * sets their visibility from AsahiShimbunApplication.getUserState. Tapping the buy image starts a
 * purchase with purchaseListener, and activity results go back to the same manager through
 * onActivityResult. onDestroy disposes of the manager and clears the field.
 */
package com.pelnetia.catchew.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.model.PurchaseCallback;
import com.pelnetia.catchew.model.SubscriptionManager;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.util.LogUtils;

/**
 * 
 * register member
 *
 */
public class SettingRegisterMemberActivity extends ActivityBase implements OnClickListener {

    /**
     * Created in onCreate and set to null in onDestroy; onActivityResult and the buy click use it
     * in between.
     */
    SubscriptionManager billingHelper;

    /**
     * The listener instance given to launchPurchase, built with a reference to this activity.
     */
    PurchaseCallback purchaseListener = new PurchaseFinishedListener(this);

    private TextView contentText;

    private TextView registeredUserText;

    private ImageView buyImage;

    private ImageView googlePlayImage;

    void updateViewsForState(int userState) {
        // Only state 3 (subscribed) shows the registered views; states 1 and 2, including campaign
        // users, still see the buy image.
        if (userState == 3) {
            contentText.setVisibility(View.GONE);
            registeredUserText.setVisibility(View.VISIBLE);
            googlePlayImage.setVisibility(View.VISIBLE);
            buyImage.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            registeredUserText.setVisibility(View.GONE);
            googlePlayImage.setVisibility(View.GONE);
            buyImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logDebug("SettingRegisterMemberActivity",
                "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The manager gets the first chance at every result; only results it reports as unhandled
        // reach the superclass.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            LogUtils.logDebug("SettingRegisterMemberActivity", "onActivityResult handled by IABUtil.");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            // Locking on the view, together with the 200 ms disable guard, lets one tap through; a
            // repeat while the view is disabled, or any tap while the inherited paused flag is
            // set, does nothing.
            synchronized (v) {
                if (AsahiShimbunApplication.disableViewTemporarily(v) && !paused) {
                    switch (v.getId()) {
                        case R.id.activity_setting_register_member_iv_goto_buy:
                            billingHelper.launchPurchase(this, purchaseListener);
                            break;
                        case R.id.activity_setting_register_member_iv_goto_googleplay:
                            // ACTION_VIEW on an https store page opens it in the Play Store app or
                            // a browser.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelnetia.catchew"));
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            }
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
        setContentView(R.layout.activity_setting_register_member);
        billingHelper = new SubscriptionManager(this);
        billingHelper.setUp();

        ((TitleBarView) findViewById(R.id.title_bar_fl)).bindTitleBar(this, 1,
                getString(R.string.f01_setting_member_tv));
        contentText = (TextView) findViewById(R.id.activity_setting_register_member_tv_content);
        registeredUserText = (TextView) findViewById(R.id.activity_setting_register_member_for_registered_user);
        buyImage = (ImageView) findViewById(R.id.activity_setting_register_member_iv_goto_buy);
        googlePlayImage = (ImageView) findViewById(R.id.activity_setting_register_member_iv_goto_googleplay);

        // Both images share this activity as their click listener; onClick tells them apart by
        // view id.
        buyImage.setOnClickListener(this);
        googlePlayImage.setOnClickListener(this);
        updateViewsForState(AsahiShimbunApplication.getUserState(getApplicationContext()));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.logDebug("SettingRegisterMemberActivity", "Destroying IabHelper.");
        // dispose releases the manager before the reference is cleared.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }
}
