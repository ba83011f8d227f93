package com.mivanix.FeaturesZone.Order.Objects.OrderObjects;

/**
 * One of the order's extra values (meta_data): a form field's name and its value.
 */
public class ObjOrderMeta {
    public String key;
    public String val;

    public ObjOrderMeta(String key, String val) {
        this.key = key;
        this.val = val;
    }
}
