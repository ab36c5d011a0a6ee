package com.zallelio.bageafooddeliverypartner.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.model.Item;

/**
 * Reads and writes the signed-in user's values in one SharedPreferences file. Every getter reads
 * the file again, so a value written through one PrefManager is seen by every other one.
 */
public class PrefManager {

    private static final String PREF_NAME = "app_pref";

    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_BEARER_TOKEN = "bearer_token";
    private static final String KEY_USER_LOGIN = "user_login";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_LAYOUT_COLOR_ICON = "layout_color_icon";
    private static final String KEY_PARTNER_LIST_RULE = "partner_list_rule";
    private static final String KEY_CLOSE_ACCOUNT = "close_account";
    private static final String KEY_HIDE_MESSAGE = "hide_message";
    private static final String KEY_TEXT_DRIVER = "text_driver";
    private static final String KEY_INVOICE_FLAG = "invoice_flag";
    private static final String KEY_DRIVER_NOTIFICATION_URI = "driver_notification_uri";
    // the last values saved from the list form, see setOrigin
    private static final String KEY_ORIGIN_TITLE = "origin_title";
    private static final String KEY_ORIGIN_CONTENT = "origin_content";
    private static final String KEY_ORIGIN_PURCHASABLE = "origin_purchasable";
    private static final String KEY_ORIGIN_PRICE = "origin_price";
    private static final String KEY_ORIGIN_PRICE_BEFORE_DISCOUNT = "origin_price_before_discount";
    private static final String KEY_ORIGIN_TEXT_ORDER = "origin_text_order";

    private final Context context;
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The token sent as the "token" form parameter; empty when nobody is signed in.
     */
    public String getUserToken() {
        return pref.getString(KEY_USER_TOKEN, "");
    }

    public void setUserToken(String userToken) {
        pref.edit().putString(KEY_USER_TOKEN, userToken).apply();
    }

    /**
     * The token sent as "Authorization: Bearer ..." to the JSON API.
     */
    public String getBearerToken() {
        return pref.getString(KEY_BEARER_TOKEN, "");
    }

    public void setBearerToken(String bearerToken) {
        pref.edit().putString(KEY_BEARER_TOKEN, bearerToken).apply();
    }

    /**
     * The signed-in user's view uid.
     */
    public String getUserLogin() {
        return pref.getString(KEY_USER_LOGIN, "");
    }

    public void setUserLogin(String userLogin) {
        pref.edit().putString(KEY_USER_LOGIN, userLogin).apply();
    }

    /**
     * The language code sent as "hl" and Accept-Language.
     */
    public String getLanguage() {
        return pref.getString(KEY_LANGUAGE, "en");
    }

    public boolean isLoggedIn() {
        return getUserToken().length() > 0;
    }

    /**
     * True when the app bar is light, so black icons are used.
     */
    public boolean getLayoutColorIcon() {
        return pref.getBoolean(KEY_LAYOUT_COLOR_ICON, false);
    }

    /**
     * "1" hides the "no sub-menu" and create options of the sub-menu sheet. Never null.
     */
    public String getPartnerListRule() {
        return pref.getString(KEY_PARTNER_LIST_RULE, "0");
    }

    /**
     * Not 0 once the user has asked to close the account.
     */
    public int getCloseAccount() {
        return pref.getInt(KEY_CLOSE_ACCOUNT, 0);
    }

    /**
     * Written at once (commit), because another PrefManager reads it right after.
     */
    public void setCloseAccount(int closeAccount) {
        pref.edit().putInt(KEY_CLOSE_ACCOUNT, closeAccount).commit();
    }

    /**
     * 0 shows the chat action next to the invoices.
     */
    public int getHideMessage() {
        return pref.getInt(KEY_HIDE_MESSAGE, 0);
    }

    /**
     * The word the app uses for a driver.
     */
    public String getTextDriver() {
        return pref.getString(KEY_TEXT_DRIVER, context.getString(R.string.pref_default_text_driver));
    }

    /**
     * Sent as the invoice_flag query value of the payment types.
     */
    public int getInvoiceFlag() {
        return pref.getInt(KEY_INVOICE_FLAG, 0);
    }

    /**
     * The sound chosen for driver notifications; null when none was chosen.
     */
    public String getDriverNotificationUri() {
        return pref.getString(KEY_DRIVER_NOTIFICATION_URI, null);
    }

    public void setDriverNotificationUri(String driverNotificationUri) {
        pref.edit().putString(KEY_DRIVER_NOTIFICATION_URI, driverNotificationUri).apply();
    }

    /**
     * Copies the last saved list-form values into the item. A value never saved leaves the
     * item's own value as it is.
     */
    public void getOrigin(Item item) {
        item.title = pref.getString(KEY_ORIGIN_TITLE, item.title);
        item.content = pref.getString(KEY_ORIGIN_CONTENT, item.content);
        item.purchasable = pref.getBoolean(KEY_ORIGIN_PURCHASABLE, item.purchasable);
        item.price = pref.getLong(KEY_ORIGIN_PRICE, item.price);
        item.price_before_discount = pref.getInt(KEY_ORIGIN_PRICE_BEFORE_DISCOUNT, item.price_before_discount);
        item.text_order = pref.getString(KEY_ORIGIN_TEXT_ORDER, item.text_order);
    }

    /**
     * Stores the list-form values of the item, read back by getOrigin.
     */
    public void setOrigin(Item item) {
        pref.edit()
                .putString(KEY_ORIGIN_TITLE, item.title)
                .putString(KEY_ORIGIN_CONTENT, item.content)
                .putBoolean(KEY_ORIGIN_PURCHASABLE, item.purchasable)
                .putLong(KEY_ORIGIN_PRICE, item.price)
                .putInt(KEY_ORIGIN_PRICE_BEFORE_DISCOUNT, item.price_before_discount)
                .putString(KEY_ORIGIN_TEXT_ORDER, item.text_order)
                .apply();
    }
}
