package com.mivanix.API;

import com.mivanix.FeaturesZone.Order.Objects.ObjOrder_2Remove;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's JSON answers into the app's objects.
 */
public class Parse {
    /** The orders of an order JSON array, in its order. */
    public static List<ObjOrder_2Remove> getOrder(JSONArray jsoa) throws JSONException {
        List<ObjOrder_2Remove> list = new ArrayList<>();
        for (int i = 0; i < jsoa.length(); i++) {
            JSONObject jsoo = jsoa.getJSONObject(i);
            ObjOrder_2Remove order = new ObjOrder_2Remove();
            order.order_key = jsoo.optString("order_key");
            order.number = jsoo.optString("id");
            order.date = jsoo.optString("date_created");
            order.status = jsoo.optString("status");
            order.total = jsoo.optString("total");
            list.add(order);
        }
        return list;
    }
}
