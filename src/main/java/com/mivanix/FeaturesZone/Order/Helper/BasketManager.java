package com.mivanix.FeaturesZone.Order.Helper;

import android.content.Context;

import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrder;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrderItem;

/**
 * The basket: one order kept in the preferences as its order JSON.
 */
public class BasketManager {
    private static final String PREF_BASKET = "pref_basket";
    private final Pref pref;

    public BasketManager(Context context) {
        pref = new Pref(context);
    }

    /**
     * The basket order, empty when nothing is kept.
     */
    public ObjOrder getOrder() {
        return ObjOrder.GetOrder(pref.GetValue(PREF_BASKET, "{}"));
    }

    public void updateOrder(ObjOrder order) {
        pref.SetValue(PREF_BASKET, order.GetJson().toString());
    }

    /**
     * True when an item in the basket has to be shipped.
     */
    public boolean shippingRequired() {
        for (ObjOrderItem item : getOrder().items)
            if (item.shipping_required) return true;
        return false;
    }
}
