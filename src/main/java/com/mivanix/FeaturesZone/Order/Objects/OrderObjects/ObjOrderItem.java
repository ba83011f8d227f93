package com.mivanix.FeaturesZone.Order.Objects.OrderObjects;

/**
 * One line of the order: a product, its quantity and unit price, and whether it has to be shipped.
 */
public class ObjOrderItem {
    public String name;
    public int quantity;
    public String price;
    public boolean shipping_required;

    public ObjOrderItem(String name, int quantity, String price, boolean shipping_required) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.shipping_required = shipping_required;
    }
}
