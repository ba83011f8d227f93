package com.mivanix.FeaturesZone.Order.Objects;

/**
 * An order as a history row shows it: its key, number, date, status and total.
 */
public class ObjOrder_2Remove {
    public String order_key, number, date, status, total;
}
