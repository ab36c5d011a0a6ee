package com.zallelio.bageafooddeliverypartner.model;

/**
 * The app whose components are shown.
 */
public class App {
    public String view_uid;
    public boolean premium_flag;

    public App() {
    }
}
