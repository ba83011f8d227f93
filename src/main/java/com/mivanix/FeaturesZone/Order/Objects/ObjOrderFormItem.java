/*
 * Models one field of an order form, built either from a JSON array of field definitions or from a
 * registration-form field, and sorts fields by their integer order. Get_OrderForm walks the array
 * and hands each object to GetConvert, which reads every key or gives up on the whole field.
 * GetValueList turns a field's values array into strings. Every field except the default is fixed
 * at construction, and SetDefault lets a caller replace the default afterwards.
 */
package com.mivanix.FeaturesZone.Order.Objects;

import com.mivanix.FeaturesZone.UserAccount.Objects.Obj_Registerform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjOrderFormItem implements Comparable<ObjOrderFormItem> {
    public static final String ORDER_FORM="order_form";
    private static final String ORDER_FORM_TITLE="title";
    private static final String ORDER_FORM_NAME="name";
    private static final String ORDER_FORM_DEFAULT="default";
    private static final String ORDER_FORM_REQUIRED="required";
    private static final String ORDER_FORM_ACTIVE ="active";
    private static final String ORDER_FORM_DISPLAY="display";
    private static final String ORDER_FORM_ORDER = "order";
    private static final String  ORDER_FORM_VALUES="values";
    private static final String  ORDER_FORM_RELATION="relation";
    private static final String  ORDER_FORM_TYPE="type";
    private static final String  ORDER_FORM_Validate="validate";

    public static final String META_FIRSTNAME="first_name";
    public static final String META_LASTNAME="last_name";
    public static final String META_COUNTRY="country";
    public static final String META_COUNTRY_DEFULT="IR";
    public static final String META_STATE="state";
    public static final String META_CITY="city";

    public static final String TYPE_TEXT="text";
    public static final String TYPE_CHACKBOX="chack_box";
    public static final String TYPE_LIST="list";
    public static final String TYPE_RADIOBUTTON="radio_button";
    public static final String TYPE_MAP="map";
    public static final String TYPE_PARAGRAPH="paragraph";
    public static final String TYPE_Date="date";
    public static final String TYPE_Time="time";



    private final String Title;
    private final String Name;
    /**
     * The only non-final field, so that SetDefault can overwrite a prefilled value after parsing.
     */
    private String Default;
    private final String Required;
    private final String Active;
    private final String Display;
    private final int Order;
    private final JSONArray Values;
    private final String Relation;
    private final String Type;
    private final String validate;


    /**
     * The isShow argument is stored as Active and isShowEnter as Display, so callers must pass the
     * flags in this parameter order.
     */
    private ObjOrderFormItem(String title, String name, String default_, String required, String isShow, String isShowEnter, int order, JSONArray values,String relation,String type,String validate ) {
        Title = title;
        Name = name;
        Default = default_;
        Required = required;
        Active = isShow;
        Display = isShowEnter;
        Order = order;
        Values=values;
        Relation=relation;
        Type=type;
        this.validate=validate;
    }

    public String GetTitle() {
        return Title;
    }

    public String GetName() {
        return Name;
    }

    public String GetDefault() {
        return Default;
    }

    public String GetRequired() {
        return Required;
    }

    public String GetActive() {
        return Active;
    }

    private int GetOrder() {
        return Order;
    }

    public String GetDisplay() {
        return Display;
    }

    public JSONArray GetValues(){return Values;}

    public String GetRelation(){return Relation;}

    /**
     * Returns an empty string in place of null, while the other getters pass a stored null through
     * unchanged.
     */
    public String GetType(){
        return Type==null?"":Type;
    }

    public String GetValidate(){
        return validate==null?"":validate;
    }
    public void SetDefault(String newDefault){Default=newDefault;}



    /**
     * All eleven keys must be present with the right JSON types. The first missing or mistyped key
     * throws, the stack trace is printed and null is returned, so the empty-string starting values
     * never reach a result.
     */
    private static ObjOrderFormItem GetConvert(JSONObject jsoo) {
        String title = "";
        String name = "";
        String defualt = "";
        String required = "";
        String active = "";
        String display = "";
        int order = 0;
        JSONArray values=null;
        String relation = "";
        String type ="";
        String validate="";
        try {
            title = jsoo.getString(ORDER_FORM_TITLE);
            name = jsoo.getString(ORDER_FORM_NAME);
            defualt = jsoo.getString(ORDER_FORM_DEFAULT);
            required = jsoo.getString(ORDER_FORM_REQUIRED);
            active = jsoo.getString(ORDER_FORM_ACTIVE);
            display = jsoo.getString(ORDER_FORM_DISPLAY);
            order = jsoo.getInt(ORDER_FORM_ORDER);
            values=jsoo.getJSONArray(ORDER_FORM_VALUES);
            relation=jsoo.getString(ORDER_FORM_RELATION);
            type=jsoo.getString(ORDER_FORM_TYPE);
            validate=jsoo.getString(ORDER_FORM_Validate);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return new ObjOrderFormItem(title, name, defualt, required, active, display, order, values,relation,type,validate);
    }

    /**
     * An element that GetConvert rejects is still added, as null, keeping its position. An element
     * that is not a JSON object is skipped with only a printed stack trace.
     */
    public static List<ObjOrderFormItem> Get_OrderForm(JSONArray jsoa) {
        List<ObjOrderFormItem> temp = new ArrayList<ObjOrderFormItem>();
        for (int i = 0; i <jsoa.length(); i++) {
            try {
                temp.add(ObjOrderFormItem.GetConvert(jsoa.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Elements that getString rejects are left out, so the result can be shorter than the array.
     */
    public static List<String> GetValueList(JSONArray jsoa){
        List<String> temp=new ArrayList<String>();
        for (int i = 0; i < jsoa.length(); i++) {
            try {

                temp.add(jsoa.getString(i));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return temp;
    }

    /**
     * Orders fields ascending by their order value: comparing order 3 against order 5 gives -1,
     * and equal orders give 0. Explicit comparisons avoid the overflow that subtracting extreme
     * values could cause.
     */
    @Override
    public int compareTo(ObjOrderFormItem other) {
        return (this.GetOrder() > other.GetOrder()) ? 1
                : (this.GetOrder() < other.GetOrder()) ? -1 : 0;
    }
    /**
     * Adapts a registration field to an order field. GetDis_Register becomes the display flag,
     * order is 0, values is a new empty array and relation is empty. As a result these items
     * compare equal to each other and sort before any parsed item with a positive order.
     */
    public static ObjOrderFormItem toOrderItems(Obj_Registerform cls){
        return new ObjOrderFormItem(cls.GetTitle(),
                cls.GetName(),
                cls.GetDefault(),
                cls.GetRequired(),
                cls.GetActive(),
                cls.GetDis_Register(),
                0,
                new JSONArray(),
                "",
                cls.GetType(),
                cls.GetValidate());
    }
}
