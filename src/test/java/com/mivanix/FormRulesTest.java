/*
 * Runs the static parsing, sorting and checking helpers of ObjOrderFormItem and Obj_Registerform
 * on JSON built with TestSupport.formItem. The cases cover how bad entries are treated, sorting at
 * the int extremes, turning a register item into an order item, the email and phone validators,
 * and how a validate keyword maps to an input type.
 */
package com.mivanix;

import static com.mivanix.TestSupport.formItem;
import static org.junit.Assert.*;

import android.text.InputType;

import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;
import com.mivanix.FeaturesZone.UserAccount.Objects.Obj_Registerform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** Parsing, ordering and checking rules of the form items. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    @Test
    public void orderFormParsingSkipsNonObjectsAndNullsUnreadableItems() throws Exception {
        JSONObject broken = formItem("b", "text", "0", "");
        broken.remove("validate");
        JSONArray form = new JSONArray().put(formItem("a", "list", "1", "x")).put("not an object").put(broken);
        List<ObjOrderFormItem> items = ObjOrderFormItem.Get_OrderForm(form);
        assertEquals(2, items.size());
        assertEquals("list", items.get(0).GetType());
        assertNull(items.get(1));
    }

    @Test
    public void orderFormItemsSortByOrderWithoutOverflow() throws Exception {
        JSONArray form = new JSONArray()
                .put(formItem("c", "text", "0", "").put("order", Integer.MAX_VALUE))
                .put(formItem("a", "text", "0", "").put("order", Integer.MIN_VALUE))
                .put(formItem("b", "text", "0", "").put("order", 5));
        List<ObjOrderFormItem> items = ObjOrderFormItem.Get_OrderForm(form);
        Collections.sort(items);
        assertEquals("a", items.get(0).GetName());
        assertEquals("c", items.get(2).GetName());
    }

    @Test
    public void registerItemBecomesOrderItemWithRegisterDisplay() throws Exception {
        JSONObject item = formItem("billing_phone", "text", "1", "09121234567");
        item.remove("display");
        item.put("display_register", "1").put("display_edit", "0").put("validate", "phone");
        Obj_Registerform reg = Obj_Registerform.Get_RegisterForm(new JSONArray().put(item)).get(0);
        ObjOrderFormItem order = ObjOrderFormItem.toOrderItems(reg);
        assertEquals("1", order.GetDisplay());
        assertEquals("phone", order.GetValidate());
        assertEquals("09121234567", order.GetDefault());
    }

    @Test
    public void validatorsAcceptOnlyWellFormedEmailAndMobile() {
        assertTrue(Obj_Registerform.EmailValidator("ali.r@shop.example.com"));
        assertFalse(Obj_Registerform.EmailValidator("ali@shop"));
        assertFalse(Obj_Registerform.EmailValidator("ali shop.com"));
        assertTrue(Obj_Registerform.PhoneValidator("09121234567"));
        assertTrue(Obj_Registerform.PhoneValidator("+989121234567"));
        assertFalse(Obj_Registerform.PhoneValidator("0912123456"));
        assertFalse(Obj_Registerform.PhoneValidator("02112345678"));
    }

    @Test
    public void inputTypeFollowsValidateAndHiddenEmailTakesSiteHost() {
        assertEquals(InputType.TYPE_CLASS_PHONE, Obj_Registerform.GetInputType("phone"));
        assertEquals(InputType.TYPE_CLASS_NUMBER, Obj_Registerform.GetInputType("number"));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, Obj_Registerform.GetInputType("password"));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, Obj_Registerform.GetInputType("email"));
        assertEquals(InputType.TYPE_CLASS_TEXT, Obj_Registerform.GetInputType("general"));
        assertEquals("@shop.example.com", Obj_Registerform.Convert_UrlToEmail("https://shop.example.com/fa/"));
    }
}
