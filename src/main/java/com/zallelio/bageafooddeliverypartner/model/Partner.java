package com.zallelio.bageafooddeliverypartner.model;

/**
 * A voucher of a partner. type 1 is a percentage value, style 1 a cashback;
 * category is what it applies to (0 product .. 5 digital).
 */
public class Partner {
    public String code;
    public int type;
    public int style;
    public int value;
    public int min_price;
    public String end_date;
    public int category;

    public Partner() {
    }
}
