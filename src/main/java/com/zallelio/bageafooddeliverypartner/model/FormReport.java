package com.zallelio.bageafooddeliverypartner.model;

/**
 * A filled-in form sent with an order.
 */
public class FormReport {
    public String unique_id;
    public String creation_date;

    public FormReport() {
    }
}
