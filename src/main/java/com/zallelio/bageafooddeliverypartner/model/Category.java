package com.zallelio.bageafooddeliverypartner.model;

/**
 * A label that can be chosen for a list item.
 */
public class Category {
    public String name;
    public boolean selected;

    public Category(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
