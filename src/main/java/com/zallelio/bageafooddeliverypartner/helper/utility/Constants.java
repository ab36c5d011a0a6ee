package com.zallelio.bageafooddeliverypartner.helper.utility;

/**
 * Holds the URL patterns that route a link opened in a component's web view, and the result key of
 * the link preview.
 * A routed URL is a prefix (PATTERN_LINK_ACTION or PATTERN_PROTOCOL_ACTION), then a view pattern,
 * then an id, e.g. "https://appmaker.example/link/<list view uid>" or "app://form/<form id>".
 * Every PATTERN_ACTION_<X> starts with PATTERN_ACTION_VIEW, because an action URL is first matched
 * on PATTERN_ACTION_VIEW and only then on the single action.
 */
public class Constants {

    // the two prefixes of a routed URL
    public static String PATTERN_LINK_ACTION = "https://appmaker.example/";
    public static String PATTERN_PROTOCOL_ACTION = "app://";

    // what follows the prefix
    public static String PATTERN_LINK_VIEW = "link/";
    public static String PATTERN_COMPONENT_VIEW = "component/";
    public static String PATTERN_ACTION_VIEW = "action/";
    public static String PATTERN_FORM_VIEW = "form/";

    // actions, matched whole
    public static String PATTERN_ACTION_ADMIN = PATTERN_ACTION_VIEW + "admin";
    public static String PATTERN_ACTION_TOPUP = PATTERN_ACTION_VIEW + "topup";
    public static String PATTERN_ACTION_WITHDRAW = PATTERN_ACTION_VIEW + "withdraw";
    public static String PATTERN_ACTION_CART = PATTERN_ACTION_VIEW + "cart";
    public static String PATTERN_ACTION_ACCOUNT = PATTERN_ACTION_VIEW + "account";
    public static String PATTERN_ACTION_REGISTER_DRIVER = PATTERN_ACTION_VIEW + "register_driver";
    public static String PATTERN_ACTION_REGISTER_PARTNER = PATTERN_ACTION_VIEW + "register_partner";
    public static String PATTERN_ACTION_SHOPPING = PATTERN_ACTION_VIEW + "shopping";
    // actions matched as a prefix: "action/nearme/<label>", "action/search/<value>/<label>"
    public static String PATTERN_ACTION_NEARME = PATTERN_ACTION_VIEW + "nearme";
    public static String PATTERN_ACTION_SEARCH = PATTERN_ACTION_VIEW + "search";
    // "action/basic/<action name>", the name read by FunctionsGlobal.getHTMLActionBasic
    public static String PATTERN_ACTION_BASIC = PATTERN_ACTION_VIEW + "basic/";

    // Intent extra with the URL the link preview returns
    public static String RESULT_MY_COMPONENT_PREVIEW_URL = "result_my_component_preview_url";
}
