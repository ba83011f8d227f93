/*
 * Holds an order as public fields and converts it to and from the order JSON, with keys
 * line_items, billing, shipping, customer_note and meta_data. GetOrder reads the same keys GetJson
 * writes. An order stored as text and read back keeps its lines, addresses, extra values and note.
 */
package com.mivanix.FeaturesZone.Order.Objects.OrderObjects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An order: its lines, both addresses, the extra values and the customer's note. GetJson gives
 * the order JSON that the server takes (and that the basket is kept as).
 */
public class ObjOrder {
    public List<ObjOrderItem> items = new ArrayList<>();
    public ObjOrderAddress shipping_address = new ObjOrderAddress();
    public ObjOrderAddress billing_address = new ObjOrderAddress();
    public List<ObjOrderMeta> meta = new ArrayList<>();
    public String customer_note = "";

    /**
     * The order in the given JSON; an empty order when it is not an order's JSON.
     */
    public static ObjOrder GetOrder(String json) {
        ObjOrder order = new ObjOrder();
        try {
            JSONObject o = new JSONObject(json);
            // Missing arrays come back null, and the loop conditions treat them as empty, so "{}"
            // gives an order with no lines and blank addresses.
            JSONArray lines = o.optJSONArray("line_items"), meta_data = o.optJSONArray("meta_data");
            for (int i = 0; lines != null && i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                // A line with no quantity gets 0, no name or price gets "", and no shipping flag
                // gets false.
                order.items.add(new ObjOrderItem(line.optString("name"), line.optInt("quantity"), line.optString("price"),
                        line.optBoolean("shipping_required")));
            }
            for (int i = 0; meta_data != null && i < meta_data.length(); i++)
                order.meta.add(new ObjOrderMeta(meta_data.getJSONObject(i).optString("key"), meta_data.getJSONObject(i).optString("value")));
            order.billing_address = ObjOrderAddress.GetAddress(o.optJSONObject("billing"));
            order.shipping_address = ObjOrderAddress.GetAddress(o.optJSONObject("shipping"));
            order.customer_note = o.optString("customer_note");
        } catch (JSONException e) {
            // Malformed text or an entry that is not an object discards whatever was already read
            // and yields an empty order, never a partial one.
            return new ObjOrder();
        }
        return order;
    }

    public JSONObject GetJson() {
        try {
            JSONArray lines = new JSONArray(), meta_data = new JSONArray();
            for (ObjOrderItem item : items)
                lines.put(new JSONObject().put("name", item.name).put("quantity", item.quantity).put("price", item.price)
                        .put("shipping_required", item.shipping_required));
            for (ObjOrderMeta m : meta)
                meta_data.put(new JSONObject().put("key", m.key).put("value", m.val));
            return new JSONObject().put("line_items", lines).put("billing", billing_address.GetJson())
                    .put("shipping", shipping_address.GetJson()).put("customer_note", customer_note).put("meta_data", meta_data);
        } catch (JSONException e) {
            // put fails only on a null key or a non-finite number, and these literal keys with
            // string, int and boolean values give neither, so the failure is turned into an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
