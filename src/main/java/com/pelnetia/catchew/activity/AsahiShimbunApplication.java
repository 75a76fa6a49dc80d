/*
 * Application subclass that also holds static helpers: a cached debuggable flag read from the
 * package's ApplicationInfo, a short click guard for views, and getUserState, which ranks the user
 * 3 when subscribed, 2 when a stored campaign code lies in 10..19, and 1 otherwise.
 */
package com.pelnetia.catchew.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.view.View;

import com.pelnetia.catchew.model.SubscriptionManager;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.PrefUtils;

/**
 * AsahiShimbunApplication
 * 
 */
public class AsahiShimbunApplication extends Application {

    /**
     * Stays false until initDebuggable is called.
     */
    public static boolean debuggable = false;

    /**
     * init debuggable
     * @param context Context
     */
    public static void initDebuggable(Context context) {
        debuggable = isDebuggable(context);
    }

    /**
     * disable view temporarily
     * @param v view
     * @return true if success
     */
    public static boolean disableViewTemporarily(View v) {
        boolean canDo = false;
        // A null or already disabled view is left untouched and false is returned, so a repeat tap
        // within the 200 ms window is refused.
        if (v != null && v.isEnabled()) {
            canDo = true;
            LogUtils.logError("", "startClickView: set clickable = false");
            v.setEnabled(false);
            // new Handler() binds to the calling thread's Looper, so call this on a Looper thread
            // such as the main thread.
            new Handler().postDelayed(new ViewEnableRunnable(v), 200);
        }
        return canDo;
    }

    /**
     * get user state
     * @param context  Context
     * @return user state
     */
    public static int getUserState(Context context) {
        int userState = 1;

        SubscriptionManager billingHelper = new SubscriptionManager(context);
        if (billingHelper.isSubscribed()) {
            userState = 3;
        } else {
            boolean isRegisteredInCampaign = false;
            // The default "00" parses to 0, giving state 1; "15" gives state 2; a non-number such
            // as "abc" throws, is swallowed, and gives state 1.
            String value = PrefUtils.getString(context, "information about campain", "00");
            try {
                int number = Integer.parseInt(value);
                isRegisteredInCampaign = 10 <= number && number <= 19;
            } catch (Exception e) {
            }
            if (isRegisteredInCampaign) {
                userState = 2;
            }
        }
        return userState;
    }

    /**
     * is debuggable
     * @param ctx  Context
     * @return true if debuggable
     */
    private static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            // A nonzero result under FLAG_DEBUGGABLE means the app is marked debuggable;
            // NameNotFoundException leaves it false.
            debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (NameNotFoundException e) {
            /*
             * Debuggable will be false if we can't find ourselves. Unlikely ever to happen.
             */
        }

        return debuggable;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
