/*
 * Tracks whether the user holds the app's subscription. setUp creates the billing helper and
 * starts a chain: SetupFinishedHandler, then InventoryHandler, which sets subscriptionStatus and
 * persists it through saveStatus. Status 0 means not yet known, 1 active and 2 inactive.
 * isSubscribed trusts the in-memory value once it is known and otherwise reads the persisted one,
 * a XOR-masked, Base64-encoded string kept in preferences. setUp must run before launchPurchase or
 * handleActivityResult, since both use billing directly.
 */
package com.pelnetia.catchew.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelnetia.catchew.activity.AsahiShimbunApplication;
import com.pelnetia.catchew.util.ArticleException;
import com.pelnetia.catchew.util.Base64Util;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.PrefUtils;
import com.pelnetia.catchew.util.billing.BillingHelper;
import com.pelnetia.catchew.util.billing.BillingPurchase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscriptionManager {

    private Context context;
    private String payload = "";
    InventoryListener inventoryHandler = new InventoryHandler(this);
    /**
     * Package-visible so InventoryHandler can write it directly, after which it calls saveStatus.
     */
    int subscriptionStatus = 0 /*SUBSCRIPTION_UNKNOWN*/;
    BillingHelper billing;

    public SubscriptionManager(Context context) {
        this.context = context;
    }

    /**
     * Undoes the storage encoding of a string: Base64-decode, then XOR every byte with a fixed
     * mask.
     */
    private String decodeString(String subName) throws ArticleException {
        byte[] data = Base64Util.decode(subName.getBytes());
        data = xorBytes(data);
        return new String(data);
    }

    private static byte[] xorBytes(byte[] data) {
        byte[] decrypted = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The XOR is done on ints, and the cast back to byte keeps only the low eight bits of
            // the result.
            decrypted[i] = (byte) ((int) data[i] ^ 1101);
        }
        return decrypted;
    }

    /**
     * Throws while the status is still 0, so 1 or 2 must be set first. The saved text is a
     * timestamp, a marker chosen by status and 32 random characters. It is XOR-masked byte by byte
     * and Base64-encoded, so the same status saves a different value each time.
     */
    final void saveStatus() {
        if(subscriptionStatus == 0 /*SUBSCRIPTION_UNKNOWN*/) {
            throw new RuntimeException("Does not set Subscription status yet. mSubscribed = " + subscriptionStatus);
        }
        String statusTxt = subscriptionStatus == 1  /*SUBSCRIPTION_ACTIVE*/? "quaGoofaiR0see9t" : "aiceisheehoi9Ooh";
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("ddyyyyMMHHmmZ");
        // loadStoredStatus strips the last 32 characters and compares the tail with the active
        // marker, so this order of parts must be kept.
        String statusTxtRandom = sdf.format(date) + statusTxt +  CommonUtils.randomString(32);
        byte[] encrypted = statusTxtRandom.getBytes();
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] = (byte) ((int) encrypted[i] ^ 1011);
        }

        String data = Base64Util.encode(encrypted);
        // save
        PrefUtils.putString(context, "lithaiB6Koothaev", data);
        
    }

    /**
     * Returns true only when a stored value exists and, after the Base64 and XOR steps are undone
     * and the last 32 characters dropped, it ends with the active marker. The inactive marker or
     * an absent value gives false.
     */
    private boolean loadStoredStatus() {
        boolean result = false;
        String key = "quaGoofaiR0see9t";
        String s = PrefUtils.getString(context, "lithaiB6Koothaev", "");
        if(s.length() > 0) {
            try {
                byte[] encrypted = Base64Util.decode(s.getBytes());

                byte[] decrypted = new byte[encrypted.length];
                for (int i = 0; i < encrypted.length; i++) {
                    decrypted[i] = (byte) ((int) encrypted[i] ^ 1011);
                }

                String decryptedStr = new String(decrypted);
                // A stored string shorter than 32 characters, or too short to hold the marker once
                // they are removed, makes substring throw StringIndexOutOfBoundsException.
                decryptedStr = decryptedStr.substring(0, decryptedStr.length() - 32);  //remove random string at the end
                String lengthCheck = decryptedStr.substring(decryptedStr.length() - key.length(), decryptedStr.length());

                result = key.equals(lengthCheck);
            } catch (ArticleException e) {
                // A Base64 decoding failure ends the call with an unchecked exception instead of
                // returning false.
                throw new RuntimeException();
            }
        }

        return result;
    }
    public void setUp() {
        StringBuffer subName = new StringBuffer();
        subName.append("AAQEDwQnDAMPKiY8JSYkCnQ6fQ8MHAgLDAwCDgwcdQwABAQPDioGDgwcCAw/")
            .append("eyAueSsHOi4sFTk1JAkpBGYXPnh1P3ggFSB5CwsrfB94FQ8nLxwrZgo6eDgG")
            .append("OAMBAgkELAEoJysaASN/IyB1fiohOg87ezs+KQB5ODoZJS46PAYHKBgYGDU7")
            .append("eT4vDiMKATcuJConPxcANCg/fS8rGQp0fjc1eXUYPh0FGioVJgYIGy8JHggo")
            .append("HTQsLmIffmJ1O30qYiwoIx0LP3wXdCgDOgt4fC8MGxgbDz98P30JCC91Dwkk")
            .append("IxgXHTo5eT40CwM6HysOLwwCIC4EJn45ewV5Hhx4PiA+G3sPND0hfC4YFT90")
            .append("BB4IOz4oJCgjAwYOHR44JQ99ZiEPOA4hGy40NQkbCgAeDwUZCiw9AQokAygv")
            .append("GBU3AXghOhUmNRcuDjckKAgcdScFBDt8JwkHDgkhIh4CfS89PycPDilieB0E")
            .append("B3Qoeig5ODx0fzh0Hn9+ODoiOCAGHxoPPRwECQwcDA8=");

        try {
            // The decoded string becomes BillingHelper's second constructor argument; a decoding
            // failure is rethrown unchecked.
            billing = new BillingHelper(context, decodeString(subName.toString()));
        } catch (ArticleException e) {
            throw new RuntimeException(e);
        }

        billing.setDebugLogging(AsahiShimbunApplication.debuggable);
        
        // Start setup.
        billing.startSetup(new SetupFinishedHandler(this));
    }

    /**
     * Persists at once, so passing 0 throws from saveStatus.
     */
    public void setSubscriptionStatus(int status) {
        subscriptionStatus = status;
        saveStatus();
    }
    /**
     * Does nothing when the status is already active. Otherwise it starts the purchase flow with
     * RC_REQUEST and an empty payload, reporting through the given callback.
     */
    public void launchPurchase(Activity activity, PurchaseCallback onPurchaseFinishedListener) {
        if(subscriptionStatus != 1 /*SUBSCRIPTION_ACTIVE*/) {
            String subscriptionSku = "subscription_001";
            int rc = RC_REQUEST;
            billing.launchPurchaseFlow(activity, subscriptionSku, rc, (onPurchaseFinishedListener),
                    payload);
        }
    }

    /**
     * Activity results must be passed here so the billing helper can finish a flow it launched
     * with RC_REQUEST; returns whether it handled the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billing.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isValidPurchase(BillingPurchase purchase) {
        // every purchase is accepted
        return true;
    }

    static final int RC_REQUEST = 10001;

    /**
     * A status of 2 answers false at once without reading storage; only 0 falls back to the stored
     * value.
     */
    public boolean isSubscribed() {
        boolean subscribed = false;
        if(subscriptionStatus == 1 /*SUBSCRIPTION_ACTIVE*/) {
            subscribed = true;
        } else if(subscriptionStatus == 0/*SUBSCRIPTION_UNKNOWN*/){
            // fall back to the stored status
            subscribed = loadStoredStatus();
        }
        return subscribed;
    }

    public void dispose() {
        if (billing != null) {
            billing.dispose();
        }
        // setUp must run again before launchPurchase or handleActivityResult is called.
        billing = null;
    }
}
