/*
 * Builds every backend address as a static string when the class is first loaded: BASE_URL comes
 * from a system property, API appends "/api" to it, the endpoint fields append a path to API, and
 * the image fields append an "/images/..." folder to BASE_URL. Java runs these initializers in the
 * order they are written, so a field may only use fields declared above it.
 */
package com.zallelio.bageafooddeliverypartner.helper.utility;

/**
 * Holds the backend addresses. Every address is built from one base address, read from the
 * system property "backend.url" (default http://127.0.0.1:8090, the backend stand-in in stubs/).
 */
public class ConstantsUrl {

    /**
     * Read once, at class load, and it should end without a slash: each path added to it starts
     * with "/", so a base ending in "/" would give ".../" + "/api/account/profile", a double
     * slash. Assigning BASE_URL later changes none of the addresses already built from it.
     */
    public static String BASE_URL = System.getProperty("backend.url", "http://127.0.0.1:8090");

    /**
     * Private and final, so callers use only the full endpoint fields; every field below that
     * starts from API keeps BASE_URL as it stood at class load.
     */
    private static final String API = BASE_URL + "/api";

    //account
    public static String URL_ACCOUNT_PROFILE_VIEW = API + "/account/profile";
    public static String URL_ACCOUNT_PROFILE_UPDATE = API + "/account/profile/update";
    public static String URL_ACCOUNT_PROFILE_UPLOAD_PHOTO = API + "/account/profile/photo";
    public static String URL_ACCOUNT_CHECK_ORDER = API + "/account/check-order";
    public static String URL_APP_CHANGE_EMAIL = API + "/account/change-email";
    public static String URL_CLOSE_ACCOUNT = API + "/account/close";
    public static String URL_CUSTOMER_INVOICE = API + "/invoices";
    public static String URL_PAYMENT_TYPE = API + "/payment-types";
    public static String URL_APP_USER_MESSAGE_IMAGE_SEND = API + "/messages/image";

    //app view
    public static String URL_APP_VIEW = API + "/app/view";
    public static String URL_APP_VIEW_LIST = API + "/app/view/list";
    public static String URL_APP_VIEW_COMPONENTS = API + "/app/view/components";
    public static String URL_ITEM_VIEW_SERVICE_VARIANT = API + "/item/service-variant";
    public static String URL_ITEM_VIEW = API + "/item/view";

    //my list
    public static String URL_MY_LIST = API + "/my-lists";
    public static String URL_MY_LIST_UPLOAD = API + "/my-lists/upload";
    public static String URL_MY_APP_LIST = API + "/my-app/lists";
    public static String URL_MY_APP_FORM_ADMIN = API + "/my-app/forms";
    public static String URL_MY_LIST_COURRIER_SERVICE_ADMIN = API + "/my-lists/courier-services";
    public static String URL_MY_LIST_PRODUCT_VARIANT_ADMIN = API + "/my-lists/product-variants";
    public static String URL_PRICE_REGION = API + "/price-regions";

    //partner
    public static String URL_PARTNER_INFO = API + "/partner/info";
    public static String URL_PARTNER_CREATE_PPOB = API + "/partner/ppob";
    public static String URL_PARTNER_UPLOAD_IMAGE = API + "/partner/upload-image";
    public static String URL_PARTNER_PRODUCT_VARIANT_CREATE = API + "/partner/product-variant";
    public static String URL_LIST_VARIANT = API + "/partner/variants";
    public static String URL_UPDATE_VARIANTS = API + "/partner/variants/update";
    public static String URL_PARTNER_SUB_MENU = API + "/partner/sub-menus";
    public static String URL_PARTNER_PRODUCT = API + "/partner/products";
    /**
     * These two lie under /api/admin, not /api/partner, although they are grouped with the partner
     * addresses.
     */
    public static String URL_SUSPEND = API + "/admin/partner/suspend";
    public static String URL_ADMIN_PARTNER_DETAIL = API + "/admin/partner";

    //order
    public static String URL_ORDER_DRIVER_FIND = API + "/order/driver-find";
    public static String URL_ORDER_SELL_GET_DRIVER = API + "/order/drivers";
    public static String URL_ORDER_SELL_GET_DRIVER_NOTIFICATION = API + "/order/driver-notifications";
    public static String URL_ORDER_ASSIGN_DRIVER = API + "/order/assign-driver";

    //driver
    public static String URL_DRIVER_INFO = API + "/driver/info";
    public static String URL_DRIVER_UPDATE = API + "/driver/update";

    //images, a file name is appended
    public static String URL_USER_PHOTO = BASE_URL + "/images/user/";
    public static String URL_ITEM_IMAGE = BASE_URL + "/images/item/";
    public static String URL_COMP_ICON = BASE_URL + "/images/comp-icon/";
    public static String URL_COMP_BACKGROUND = BASE_URL + "/images/comp-background/";
    public static String URL_COMP_ICON_MAPS = BASE_URL + "/images/comp-icon-maps/";
}
