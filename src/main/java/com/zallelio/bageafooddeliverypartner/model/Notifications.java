/*
 * A plain holder with no parsing: callers create it empty and set the pending order's fields
 * themselves.
 */
package com.zallelio.bageafooddeliverypartner.model;

/**
 * A notification about a pending order.
 */
public class Notifications {
    public String unique_id;
    public String order_no;
    public String customer_name;
    public String currency;
    public double total;
    public String creation_date;

    public Notifications() {
    }
}
