package com.zallelio.bageafooddeliverypartner.model;

/**
 * A kind of delivery a driver can take; selected when the driver takes it.
 */
public class DriverType {
    public String view_uid;
    public String name;
    public boolean selected;

    public DriverType() {
    }
}
