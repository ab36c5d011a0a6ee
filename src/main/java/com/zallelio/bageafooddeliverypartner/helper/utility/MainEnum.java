package com.zallelio.bageafooddeliverypartner.helper.utility;

import com.zallelio.bageafooddeliverypartner.R;

/**
 * Holds the app's enums.
 */
public class MainEnum {

    /**
     * The styles of a call-to-action button. The ordinal is the style number: the CTA form lists
     * the styles in this order and sends the chosen position, and a button's type uses the same
     * numbers. So the order must not change.
     * 0-7 and 15 take a typed value, 11 (list item) and 18 (form) a value picked in a dialog; the
     * others take none. 12 and 15 also take a label.
     */
    public enum CTAButtonEnum {
        LINK(R.string.cta_button_title_link, R.string.cta_button_value_link),
        PHONE(R.string.cta_button_title_phone, R.string.cta_button_value_phone),
        WHATSAPP(R.string.cta_button_title_whatsapp, R.string.cta_button_value_whatsapp),
        EMAIL(R.string.cta_button_title_email, R.string.cta_button_value_email),
        SMS(R.string.cta_button_title_sms, R.string.cta_button_value_sms),
        COMPONENT(R.string.cta_button_title_component, R.string.cta_button_value_component),
        MAPS(R.string.cta_button_title_maps, R.string.cta_button_value_maps),
        SHARE(R.string.cta_button_title_share, R.string.cta_button_value_share),
        TOPUP(R.string.cta_button_title_topup, R.string.cta_button_value_none),
        WITHDRAW(R.string.cta_button_title_withdraw, R.string.cta_button_value_none),
        ADMIN(R.string.cta_button_title_admin, R.string.cta_button_value_none),
        LIST(R.string.cta_button_title_list, R.string.cta_button_value_list),
        NEARME(R.string.cta_button_title_nearme, R.string.cta_button_value_none),
        CART(R.string.cta_button_title_cart, R.string.cta_button_value_none),
        ACCOUNT(R.string.cta_button_title_account, R.string.cta_button_value_none),
        SEARCH(R.string.cta_button_title_search, R.string.cta_button_value_search),
        REGISTER_DRIVER(R.string.cta_button_title_register_driver, R.string.cta_button_value_none),
        REGISTER_PARTNER(R.string.cta_button_title_register_partner, R.string.cta_button_value_none),
        FORM(R.string.cta_button_title_form, R.string.cta_button_value_form),
        SHOPPING(R.string.cta_button_title_shopping, R.string.cta_button_value_none),
        ORDER_HISTORY(R.string.cta_button_title_order_history, R.string.cta_button_value_none),
        NOTIFICATION(R.string.cta_button_title_notification, R.string.cta_button_value_none),
        MESSAGE(R.string.cta_button_title_message, R.string.cta_button_value_none),
        WISHLIST(R.string.cta_button_title_wishlist, R.string.cta_button_value_none),
        ADDRESS(R.string.cta_button_title_address, R.string.cta_button_value_none),
        VOUCHER(R.string.cta_button_title_voucher, R.string.cta_button_value_none),
        REFERRAL(R.string.cta_button_title_referral, R.string.cta_button_value_none),
        PROFILE(R.string.cta_button_title_profile, R.string.cta_button_value_none),
        CHANGE_PASSWORD(R.string.cta_button_title_change_password, R.string.cta_button_value_none),
        LANGUAGE(R.string.cta_button_title_language, R.string.cta_button_value_none),
        LOGOUT(R.string.cta_button_title_logout, R.string.cta_button_value_none),
        INVOICE(R.string.cta_button_title_invoice, R.string.cta_button_value_none),
        DRIVER_DASHBOARD(R.string.cta_button_title_driver_dashboard, R.string.cta_button_value_none),
        PARTNER_DASHBOARD(R.string.cta_button_title_partner_dashboard, R.string.cta_button_value_none),
        ORDER_SELL(R.string.cta_button_title_order_sell, R.string.cta_button_value_none),
        SETTING(R.string.cta_button_title_setting, R.string.cta_button_value_none),
        HELP(R.string.cta_button_title_help, R.string.cta_button_value_none),
        TERMS(R.string.cta_button_title_terms, R.string.cta_button_value_none),
        PRIVACY(R.string.cta_button_title_privacy, R.string.cta_button_value_none);

        private final int titleId;
        private final int valueId;

        CTAButtonEnum(int titleId, int valueId) {
            this.titleId = titleId;
            this.valueId = valueId;
        }

        /**
         * The string resource of the style's name.
         */
        public int getTitleId() {
            return titleId;
        }

        /**
         * The string resource of the hint of the style's value field.
         */
        public int getValueId() {
            return valueId;
        }
    }
}
