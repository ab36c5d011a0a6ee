package com.zallelio.bageafooddeliverypartner.model;

/**
 * The opening hours of one day.
 */
public class WorkingHour {
    public int day;
    public String open;
    public String close;

    public WorkingHour() {
    }
}
