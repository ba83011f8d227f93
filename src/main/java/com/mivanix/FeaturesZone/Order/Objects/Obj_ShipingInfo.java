package com.mivanix.FeaturesZone.Order.Objects;

import android.content.Context;

import com.mivanix.AppSetting.DB.State;
import com.mivanix.AppSetting.DB.database_states.SQLsource_State;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrderAddress;
import com.mivanix.FeaturesZone.Order.Objects.OrderObjects.ObjOrderMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The checkout form's values under their field names: an address field goes to both addresses,
 * phone and email to billing, any other field to lstMeta.
 */
public class Obj_ShipingInfo {
    private static final List<String> ADDRESS = Arrays.asList("first_name", "last_name", "company", "address_1", "address_2", "city", "state", "postcode", "country");
    public ObjOrderAddress shipping = new ObjOrderAddress();
    public ObjOrderAddress billing = new ObjOrderAddress();
    public List<ObjOrderMeta> lstMeta = new ArrayList<>();

    /**
     * The id of the state whose id or name is value, "" when there is none.
     */
    public static String GetIDState(Context context, String value) {
        SQLsource_State sqlState = new SQLsource_State(context);
        sqlState.open();
        List<State> states = sqlState.GetState2("");
        sqlState.close();
        for (State state : states)
            if (state.Get_Id().equals(value) || state.Get_Name().equals(value)) return state.Get_Id();
        return "";
    }

    /**
     * Replaces the field's value; a JSONArray (picked check-boxes) is kept as its text.
     */
    public void Put(String name, Object value) {
        Set(name, String.valueOf(value));
    }

    public void Remove(String name) {
        Set(name, null);
    }

    /**
     * The field's value, "" when it is unset.
     */
    public String GetString(String name) {
        if (ADDRESS.contains(name)) return shipping.Get(name);
        if (name.equals("phone") || name.equals("email")) return billing.Get(name);
        for (ObjOrderMeta meta : lstMeta)
            if (meta.key.equals(name)) return meta.val;
        return "";
    }

    private void Set(String name, String value) {
        String v = value == null ? "" : value;
        if (ADDRESS.contains(name)) shipping.Set(name, v);
        if (ADDRESS.contains(name) || name.equals("phone") || name.equals("email")) {
            billing.Set(name, v);
            return;
        }
        for (Iterator<ObjOrderMeta> it = lstMeta.iterator(); it.hasNext(); )
            if (it.next().key.equals(name)) it.remove();
        if (value != null) lstMeta.add(new ObjOrderMeta(name, value));
    }
}
