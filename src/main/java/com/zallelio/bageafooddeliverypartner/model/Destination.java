package com.zallelio.bageafooddeliverypartner.model;

/**
 * One drop-off point of a courier order.
 */
public class Destination {
    public String address;
    public double lat;
    public double lng;

    public Destination() {
    }
}
