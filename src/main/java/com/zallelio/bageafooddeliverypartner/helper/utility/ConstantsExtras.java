/*
 * Holds key strings, each built by appending a dot-led suffix to one shared package-style prefix,
 * so every key sits in the same namespace. The class has no methods and is never instantiated
 * here. All members are static and are read directly by whatever code needs a key. The prefix is
 * private, static, final and initialized from a literal, so it is a compile-time constant. Each
 * public field is set once, in declaration order, when the class loads. The keys are plain
 * strings, so code that stores a value under a key and code that reads it back must use the same
 * field or the exact same text.
 */
package com.zallelio.bageafooddeliverypartner.helper.utility;

public class ConstantsExtras {
    /**
     * Shared prefix for every key below. Changing it changes the text of every key at once: for
     * example, EXTRA_ACTION would become the new prefix followed by ".action".
     */
    private static final String EXTRA_BASE = "com.zallelio.bageafooddeliverypartner";
    /**
     * The concatenation adds no separator of its own, so the leading dot in each suffix is what
     * splits prefix from name, giving the prefix plus ".action" here.
     */
    public static String EXTRA_ACTION = EXTRA_BASE +".action";

    /**
     * Flag-style keys; these constants fix only the key text, not the type or range of the value
     * stored under them.
     */
    public static String EXTRA_CANCEL_FLAG = EXTRA_BASE +".cancel_flag";
    public static String EXTRA_DRIVER_FLAG = EXTRA_BASE +".driver_flag";
    public static String EXTRA_PARTNER_FLAG = EXTRA_BASE +".partner_flag";
    public static String EXTRA_NOTE = EXTRA_BASE +".note";
    public static String EXTRA_ROLE = EXTRA_BASE +".role";

    /**
     * Caller and receiver keys come in name/photo pairs, so values for both parties can be carried
     * side by side without one overwriting the other.
     */
    public static String EXTRA_CALLER_NAME = EXTRA_BASE +".caller_name";
    public static String EXTRA_CALLER_PHOTO = EXTRA_BASE +".caller_photo";

    public static String EXTRA_RECEIVER_NAME = EXTRA_BASE +".receiver_name";
    public static String EXTRA_RECEIVER_PHOTO = EXTRA_BASE +".receiver_photo";

    public static String EXTRA_ROOM_CODE = EXTRA_BASE +".room_code";

    /**
     * Suffixes are written out by hand for each field, so uniqueness depends on no two suffixes
     * repeating; two fields with the same suffix would produce identical keys and collide.
     */
    public static String EXTRA_URL = EXTRA_BASE +".url";
    public static String EXTRA_SEARCH_QUERY = EXTRA_BASE +".search_query";
    public static String EXTRA_SEARCH_LABEL = EXTRA_BASE +".search_label";
    public static String EXTRA_PREVIEW_URL = EXTRA_BASE +".preview_url";
    public static String EXTRA_SELECTED_APP_CODENAME = EXTRA_BASE +".selected_app_codename";
    public static String EXTRA_SELECTED_APP_VIEW_ID = EXTRA_BASE +".selected_app_view_id";
    /**
     * The suffix here is ".app_use_quantity", without the "selected_" segment the field name
     * carries, so this key's text cannot be rebuilt from its field name.
     */
    public static String EXTRA_SELECTED_APP_USE_QUANTITY = EXTRA_BASE +".app_use_quantity";
    public static String EXTRA_SELECTED_FRAGMENT = EXTRA_BASE +".selected_fragment";
    public static String EXTRA_SELECTED_COMPONENT_NAME = EXTRA_BASE +".selected_component_name";
    public static String EXTRA_SELECTED_COMPONENT_ID = EXTRA_BASE +".selected_component_id";
    public static String EXTRA_SELECTED_COMPONENT_VIEW_ID = EXTRA_BASE +".selected_component_view_id";
    public static String EXTRA_SELECTED_DISCOUNT_ID = EXTRA_BASE +".selected_discount_id";
    public static String EXTRA_SELECTED_ORDER_ID = EXTRA_BASE +".selected_order_id";
    /**
     * The field name and its suffix are spelled differently; the stored key text uses
     * "discussion", so refer to the field rather than retyping the name.
     */
    public static String EXTRA_SELECTED_DISCSUSSION_VIEW_ID = EXTRA_BASE +".selected_discussion_view_id";
    /**
     * Sender and recipient each get their own view-id and type keys, so values for the two sides
     * of a message are held apart.
     */
    public static String EXTRA_SELECTED_MESSAGE_FROM_VIEW_ID = EXTRA_BASE +".selected_message_from_view_id";
    public static String EXTRA_SELECTED_MESSAGE_TO_VIEW_ID = EXTRA_BASE +".selected_message_to_view_id";
    public static String EXTRA_SELECTED_MESSAGE_CONTENT = EXTRA_BASE +".selected_message_content";
    public static String EXTRA_SELECTED_MESSAGE_FROM_TYPE = EXTRA_BASE +".selected_message_from_type";
    public static String EXTRA_SELECTED_MESSAGE_TO_TYPE = EXTRA_BASE +".selected_message_to_type";
    public static String EXTRA_SELECTED_MESSAGE_ADMIN_FLAG = EXTRA_BASE +".selected_message_admin_flag";
    public static String EXTRA_SELECTED_TYPE = EXTRA_BASE +".selected_type";
    public static String EXTRA_SELECTED_PARTNER_FLAG = EXTRA_BASE +".selected_partner_flag";
    public static String EXTRA_SELECTED_USER_ID = EXTRA_BASE +".selected_user_id";
    public static String EXTRA_SELECTED_EMAIL = EXTRA_BASE +".selected_email";
    public static String EXTRA_SELECTED_TOKEN = EXTRA_BASE +".selected_token";
    public static String EXTRA_SELECTED_SERVICE_FLAG = EXTRA_BASE +".selected_service_flag";
    public static String EXTRA_SELECTED_USERNAME = EXTRA_BASE +".selected_username";
    public static String EXTRA_SELECTED_LIST_VIEW_ID = EXTRA_BASE +".selected_list_view_id";
    /**
     * Like the app-use-quantity key, this suffix is ".link_view_open" and leaves out the
     * "selected_" segment of the field name.
     */
    public static String EXTRA_SELECTED_LINK_VIEW_OPEN = EXTRA_BASE +".link_view_open";
    /**
     * The courier service and price keys share the "selected_list_courrier" stem in both name and
     * suffix, with one key per value of a selected entry.
     */
    public static String EXTRA_SELECTED_LIST_COURRIER_SERVICE_VIEW_ID = EXTRA_BASE +".selected_list_courrier_service_view_id";
    public static String EXTRA_SELECTED_LIST_COURRIER_SERVICE_ID = EXTRA_BASE +".selected_list_courrier_service_id";
    public static String EXTRA_SELECTED_LIST_COURRIER_SERVICE_NAME = EXTRA_BASE +".selected_list_courrier_service_name";
    public static String EXTRA_SELECTED_LIST_COURRIER_SERVICE_PRICE = EXTRA_BASE +".selected_list_courrier_service_price";
    public static String EXTRA_SELECTED_LIST_COURRIER_SERVICE_REQUIRED = EXTRA_BASE +".selected_list_courrier_service_required";
    public static String EXTRA_SELECTED_LIST_COURRIER_SERVICE_EXCLUDE_REGION = EXTRA_BASE +".selected_list_courrier_service_exclude_region";
    public static String EXTRA_SELECTED_LIST_COURRIER_SERVICE_MAX_QTY = EXTRA_BASE +".selected_list_courrier_service_max_qty";
    public static String EXTRA_SELECTED_LIST_COURRIER_PRICE_ID = EXTRA_BASE +".selected_list_courrier_price_id";
    public static String EXTRA_SELECTED_LIST_COURRIER_PRICE_GREATER_THAN = EXTRA_BASE +".selected_list_courrier_price_greater_than";
    public static String EXTRA_SELECTED_LIST_COURRIER_PRICE_PRICE = EXTRA_BASE +".selected_list_courrier_price_price";
    /**
     * This key spells "courier" with one r in both its field name and suffix, unlike its
     * neighbours. It must therefore be referenced through this field and not rebuilt from the
     * pattern of the others.
     */
    public static String EXTRA_SELECTED_LIST_COURIER_PRICE_REGION_ID = EXTRA_BASE +".selected_list_courier_price_region_id";
    public static String EXTRA_SELECTED_LIST_COURRIER_FLAG = EXTRA_BASE +".selected_list_courrier_flag";
    public static String EXTRA_SELECTED_LIST_PRODUCT_VARIANT_ID = EXTRA_BASE +".selected_list_product_variant_id";
    public static String EXTRA_SELECTED_LIST_PRODUCT_VARIANT_NAME = EXTRA_BASE +".selected_list_product_variant_name";
    public static String EXTRA_SELECTED_LIST_PRODUCT_VARIANT_QUANTITY = EXTRA_BASE +".selected_list_product_variant_quantity";
    public static String EXTRA_SELECTED_LIST_PRODUCT_VARIANT_PRICE = EXTRA_BASE +".selected_list_product_variant_price";
    public static String EXTRA_USE_VARIANT_FLAG = EXTRA_BASE +".use_variant_flag";
    public static String EXTRA_SELECTED_LIST_ID = EXTRA_BASE +".selected_list_id";
    public static String EXTRA_SELECTED_LIST_NUMBER_ID = EXTRA_BASE +".selected_list_number_id";
    public static String EXTRA_SELECTED_LIST_PARENT_ID = EXTRA_BASE +".selected_list_parent_id";
    public static String EXTRA_SELECTED_LIST_PARENT_NAME = EXTRA_BASE +".selected_list_parent_name";
    public static String EXTRA_SELECTED_LIST_ORIGIN_DISTRICT = EXTRA_BASE +".selected_list_origin_district";
    public static String EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT = EXTRA_BASE +".selected_list_origin_name_district";
    public static String EXTRA_SELECTED_LIST_ORIGIN_PROVINCE = EXTRA_BASE +".selected_list_origin_province";
    public static String EXTRA_SELECTED_LIST_ORIGIN_CITY = EXTRA_BASE +".selected_list_origin_city";
    public static String EXTRA_SELECTED_LIST_PARTNER_ID = EXTRA_BASE +".selected_list_partner_id";
    public static String EXTRA_SELECTED_REGISTER_FORM = EXTRA_BASE +".selected_register_form";
    public static String EXTRA_SELECTED_NOTIFICATION_ID = EXTRA_BASE +".selected_notification_id";
    public static String EXTRA_SELECTED_HOUR = EXTRA_BASE +".selected_hour";
    public static String EXTRA_SELECTED_MINUTE = EXTRA_BASE +".selected_minute";
    /**
     * Start and end dates use separate keys, so both bounds of a range can be held at the same
     * time.
     */
    public static String EXTRA_SELECTED_START_DATE = EXTRA_BASE +".selected_start_date";
    public static String EXTRA_SELECTED_END_DATE = EXTRA_BASE +".selected_end_date";
    public static String EXTRA_SELECTED_NOTIFICATION_START = EXTRA_BASE +".selected_notification_start";
    public static String EXTRA_SELECTED_UNIQUE_ID = EXTRA_BASE +".selected_unique_id";
    public static String EXTRA_SELECTED_TYPE_SUB_MENU = EXTRA_BASE +".selected_type_sub_menu";
    public static String EXTRA_CREATE_SUB_MENU = EXTRA_BASE +".create_sub_menu";
    public static String EXTRA_SELECTED_FORM_ID = EXTRA_BASE +".selected_form_id";
    public static String EXTRA_SELECTED_FORM_REPORT_ID = EXTRA_BASE +".selected_form_report_id";
    public static String EXTRA_SELECTED_FORM_DATA = EXTRA_BASE +".selected_form_data";
    public static String EXTRA_SELECTED_FORM_ADMIN_ID = EXTRA_BASE +".selected_form_admin_id";
    public static String EXTRA_SELECTED_DUPLICATE_VIEW_UID = EXTRA_BASE +".selected_duplicate_view_uid";
    public static String EXTRA_SELECTED_DRIVER_AUTO_ACCEPT = EXTRA_BASE +".selected_driver_auto_accept";
    public static String EXTRA_SELECTED_ORDER_ADMIN_FLAG = EXTRA_BASE +".selected_order_admin_flag";
    public static String EXTRA_SELECTED_DRIVER_DONE_FLAG = EXTRA_BASE +".selected_driver_done_flag";
    public static String EXTRA_SELECTED_DRIVER_DURATION = EXTRA_BASE +".selected_driver_duration";
    /**
     * The suffix drops the "order_" segment of the field name, giving the prefix plus
     * ".selected_driver_find".
     */
    public static String EXTRA_SELECTED_ORDER_DRIVER_FIND = EXTRA_BASE +".selected_driver_find";

}
