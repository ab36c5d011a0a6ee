package com.zallelio.bageafooddeliverypartner.helper;

/**
 * Settings of the web views that components open. componentgenerator copies them once into its
 * own static fields.
 */
public class SmartWebView {

    // run JavaScript in the page (applied only when not offline)
    public static boolean ASWP_JSCRIPT = true;
    // let file inputs pick more than one file
    public static boolean ASWP_MULFILE = true;
    // let pages ask for the device location
    public static boolean ASWP_LOCATION = false;
    // ask the user to rate the app
    public static boolean ASWP_RATINGS = false;
    // show a progress bar while a page loads
    public static boolean ASWP_PBAR = true;
    // let the user zoom the page
    public static boolean ASWP_ZOOM = false;
    // let the web view save form data
    public static boolean ASWP_SFORM = false;
    // offline mode: pages come from local files
    public static boolean ASWP_OFFLINE = false;
    // open links to other sites outside the app
    public static boolean ASWP_EXTURL = true;
}
