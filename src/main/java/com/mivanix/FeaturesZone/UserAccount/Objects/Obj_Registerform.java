/*
 * Holds one field definition of the register form as read from JSON, with static helpers the form
 * screens use. The helpers build the field list, check email and phone text, choose a keyboard
 * input type from a field's validate value and make an email domain from a URL. All eleven keys
 * are required when parsing, and a field missing any of them is dropped from the list instead of
 * failing the whole form.
 */
package com.mivanix.FeaturesZone.UserAccount.Objects;

import android.net.Uri;
import android.text.InputType;

import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One field of the register form, as the server (or the built-in JSON) defines it.
 */
public class Obj_Registerform {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * The prefix group is optional, so a bare 9 followed by nine digits matches too, as do the
     * same digits after 0, 98, 0098 or +98.
     */
    private static final Pattern PHONE = Pattern.compile("^(\\+98|0098|98|0)?9\\d{9}$");

    private final String Title, Name, Default, Required, Active, Dis_Register, Dis_Edit, Type, Validate;
    private final int Order;
    private final JSONArray Values;

    /**
     * getString and getInt throw JSONException on a missing key, and getInt and getJSONArray also
     * throw on a value of the wrong kind; Get_RegisterForm catches this to skip the field.
     */
    private Obj_Registerform(JSONObject jsoo) throws JSONException {
        Title = jsoo.getString("title");
        Name = jsoo.getString("name");
        Default = jsoo.getString("default");
        Required = jsoo.getString("required");
        Active = jsoo.getString("active");
        Dis_Register = jsoo.getString("display_register");
        Dis_Edit = jsoo.getString("display_edit");
        Order = jsoo.getInt("order");
        Values = jsoo.getJSONArray("values");
        Type = jsoo.getString("type");
        Validate = jsoo.getString("validate");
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

    public String GetDis_Register() {
        return Dis_Register;
    }

    public String GetDis_Edit() {
        return Dis_Edit;
    }

    public int GetOrder() {
        return Order;
    }

    /**
     * Returns the stored array itself, so a caller's changes show up in this field.
     */
    public JSONArray GetValues() {
        return Values;
    }

    public String GetType() {
        return Type;
    }

    public String GetValidate() {
        return Validate;
    }

    /**
     * The readable items of the form, in the given order; an item with a missing key is skipped.
     */
    public static List<Obj_Registerform> Get_RegisterForm(JSONArray jsoa) {
        List<Obj_Registerform> temp = new ArrayList<>();
        for (int i = 0; i < jsoa.length(); i++) {
            try {
                // A non-object element also throws here and is skipped the same way, and the
                // remaining fields keep their original order.
                temp.add(new Obj_Registerform(jsoa.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    public static boolean EmailValidator(String email) {
        return EMAIL.matcher(email.trim()).matches();
    }

    /**
     * An Iranian mobile number: 09xxxxxxxxx, optionally with +98, 0098 or 98 in place of the 0.
     */
    public static boolean PhoneValidator(String phone) {
        return PHONE.matcher(phone.trim()).matches();
    }

    public static int GetInputType(String validate) {
        // The match is exact after trimming: " email " gets the email keyboard, while "Email" or
        // an empty value falls to plain text.
        switch (validate.trim()) {
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "number":
                return InputType.TYPE_CLASS_NUMBER;
            case "password":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    public static List<String> GetValueList(JSONArray jsoa) {
        // Delegates to the order form's reader, so both forms turn value arrays into lists the
        // same way.
        return ObjOrderFormItem.GetValueList(jsoa);
    }

    /**
     * "@" and the host of the given URL, the domain of an address made up for a hidden email.
     */
    public static String Convert_UrlToEmail(String url) {
        // When the URL has no host, getHost gives null and the result is the text "@null".
        return "@" + Uri.parse(url).getHost();
    }
}
