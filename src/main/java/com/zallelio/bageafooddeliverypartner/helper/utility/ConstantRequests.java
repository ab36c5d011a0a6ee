package com.zallelio.bageafooddeliverypartner.helper.utility;

/**
 * Request codes of startActivityForResult. A Fragment only accepts codes of 16 bits, and none may
 * equal the crop screen's code (203), which the same onActivityResult compares with.
 */
public class ConstantRequests {

    public static int REQUEST_ITEM_VIEW = 101;
    public static int REQUEST_MY_LIST_PREVIEW_URL = 102;
    public static int REQUEST_INVOICE_DETAIL = 103;
    public static int REQUEST_DRIVER_REGISTER_DETAIL = 104;
}
