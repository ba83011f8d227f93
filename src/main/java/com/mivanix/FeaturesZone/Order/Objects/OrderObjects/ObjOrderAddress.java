/*
 * Keeps an address as eleven string fields that Set and Get reach by their JSON names. GetAddress
 * and GetJson convert it to and from a JSON object with the same names.
 */
package com.mivanix.FeaturesZone.Order.Objects.OrderObjects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A billing or shipping address of the order; every part is "" until set.
 */
public class ObjOrderAddress {
    private static final String[] FIELDS = {"first_name", "last_name", "company", "address_1", "address_2", "city", "state", "postcode", "country", "phone", "email"};
    public String first_name = "", last_name = "", company = "", address_1 = "", address_2 = "", city = "", state = "",
            postcode = "", country = "", phone = "", email = "";

    static ObjOrderAddress GetAddress(JSONObject json) {
        ObjOrderAddress address = new ObjOrderAddress();
        // A null object leaves every part ""; a missing key also reads as "" through optString.
        for (String field : FIELDS)
            if (json != null) address.Set(field, json.optString(field));
        return address;
    }

    /**
     * The part under its field name, "" for a name that is not one of FIELDS.
     */
    public String Get(String name) {
        // Builds the full JSON object on each call and reads the name from it; a part set to null
        // is left out by put, so it reads as "" too.
        return GetJson().optString(name);
    }

    public void Set(String name, String value) {
        // A name outside the eleven fields matches no case and is ignored without error.
        switch (name) {
            case "first_name": first_name = value; break;
            case "last_name": last_name = value; break;
            case "company": company = value; break;
            case "address_1": address_1 = value; break;
            case "address_2": address_2 = value; break;
            case "city": city = value; break;
            case "state": state = value; break;
            case "postcode": postcode = value; break;
            case "country": country = value; break;
            case "phone": phone = value; break;
            case "email": email = value; break;
        }
    }

    public JSONObject GetJson() {
        try {
            return new JSONObject().put("first_name", first_name).put("last_name", last_name).put("company", company)
                    .put("address_1", address_1).put("address_2", address_2).put("city", city).put("state", state)
                    .put("postcode", postcode).put("country", country).put("phone", phone).put("email", email);
        } catch (JSONException e) {
            // The keys are literals and the values are strings, so put cannot fail here; the catch
            // only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
