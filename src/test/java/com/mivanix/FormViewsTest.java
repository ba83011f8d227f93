/*
 * Robolectric tests for three shared order-form views: each view is driven through its setters,
 * clicks and text edits, and the test checks what it reports back through its listener. Every
 * listener callback goes through report, which keeps the latest value per item name in reported,
 * so assertions look values up by name. Only the tapin test starts the local shop server, because
 * only that view loads its city list over the network. The test then checks the picked city
 * against the server's own city list.
 */
package com.mivanix;

import static com.mivanix.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.FeaturesZone.Order.Objects.ObjOrderFormItem;
import com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.ViewFamilyField;
import com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.state.ViewStateField;
import com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.state.ViewStateTapinField;
import com.mivanix.aftab8.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import shopserver.ShopServer;

/** The shared form views: name pair, state/city from the database, state/city from the server. */
@RunWith(RobolectricTestRunner.class)
public class FormViewsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh Activity; the views
     * use it only as their Context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds the latest value reported per item name; a later report for the same name overwrites
     * the earlier one.
     */
    private final Map<String, String> reported = new HashMap<>();
    /**
     * Only the tapin test assigns this, so it stays null in the other tests.
     */
    private ShopServer server;

    @After
    public void stopServer() {
        // The null check is needed because two of the three tests never start a server.
        if (server != null) server.stop();
    }

    private void report(ObjOrderFormItem item, String value) {
        // A null item is stored under the key "null" instead of throwing, so a callback that comes
        // without an item still shows up in the map.
        reported.put(item == null ? "null" : item.GetName(), value);
    }

    @Test
    public void familyFieldReportsEachEditWithItsItem() throws Exception {
        ViewFamilyField view = new ViewFamilyField(activity, new ViewFamilyField.onChangedEditText() {
            public void onChangedFirstName(String value, ObjOrderFormItem item) {
                report(item, value);
            }

            public void onChangedLastName(String value, ObjOrderFormItem item) {
                report(item, value);
            }
        });
        // Setting an item reports its default at once, so "Ali" is in reported before anything is
        // typed.
        view.setObjFirstName(orderItem("billing_first_name", "1", "Ali"));
        // This item has required "0" and an empty default, unlike the first-name item, which has
        // required "1".
        view.setObjLastName(orderItem("billing_last_name", "0", ""));
        assertEquals("Ali", reported.get("billing_first_name"));
        // The required marker text is "*" because the first-name item was built with required "1".
        assertEquals("*", ((TextView) view.findViewById(R.id.txtreq_firstName)).getText().toString());
        ((EditText) view.findViewById(R.id.edt_lastName)).setText("Rezaei");
        // Typing into the last-name box reports through onChangedLastName, keyed by that item's
        // name.
        assertEquals("Rezaei", reported.get("billing_last_name"));
        ((EditText) view.findViewById(R.id.edt_firstName)).setText("Reza");
        // This edit replaces the default "Ali" reported earlier under the same key.
        assertEquals("Reza", reported.get("billing_first_name"));
    }

    @Test
    public void stateFieldListsDatabaseStatesAndReportsIdAndTypedCity() throws Exception {
        // The state item's default "ESF" is a state id; the city item is optional and empty.
        ViewStateField view = new ViewStateField(activity, orderItem("state", "1", "ESF"), orderItem("city", "0", ""),
                new ViewStateField.onClickListener() {
                    public void onSelectedState(ObjOrderFormItem item, String value) {
                        report(item, value);
                    }

                    public void onSelectedCity(ObjOrderFormItem item, String value) {
                        report(item, value);
                    }
                });
        TextView state = view.findViewById(R.id.txt_value_state);
        // The label shows the state's display name, while the id itself is what gets reported.
        assertEquals("اصفهان", state.getText().toString());
        // Building the view reports the default state id before any click.
        assertEquals("ESF", reported.get("state"));
        state.performClick();
        // The state list comes from the local database and has 31 entries.
        assertEquals(31, latestDialog().getListView().getAdapter().getCount());
        // The dialog opens with position 2, the row of the current ESF state, already checked.
        assertEquals(2, latestDialog().getListView().getCheckedItemPosition());
        // pickInDialog checks row 0 and presses OK, which reports that row's id THR while the
        // label shows its name.
        pickInDialog(0);
        assertEquals("تهران", state.getText().toString());
        assertEquals("THR", reported.get("state"));
        ((EditText) view.findViewById(R.id.etd_value_city)).setText("ری");
        // In this view the city is free text, reported exactly as typed.
        assertEquals("ری", reported.get("city"));
    }

    @Test
    public void tapinFieldFetchesCitiesOfPickedStateAndReportsCityId() throws Exception {
        // The server must run before the view is built, because startServer also points the site
        // URL setting at it.
        server = startServer();
        ViewStateTapinField view = new ViewStateTapinField(activity, orderItem("state", "1", ""), orderItem("city", "1", ""),
                new ViewStateTapinField.onClickListener() {
                    public void onSelectedState(ObjOrderFormItem item, String value) {
                        report(item, value);
                    }

                    public void onSelectedCity(ObjOrderFormItem item, String value) {
                        report(item, value);
                    }
                });
        TextView city = view.findViewById(R.id.txt_value_city);
        city.performClick();
        // With no state picked, tapping the city only toasts a prompt built from the state item's
        // title; formItem prefixes titles with "T_".
        assertEquals("T_state راانتخاب کنید.", lastToast());
        // No city dialog opens until a state is chosen.
        assertNull(latestDialog());

        view.findViewById(R.id.txt_value_state).performClick();
        pickInDialog(0);
        // Picking state row 0 reports THR, which the city request then uses.
        assertEquals("THR", reported.get("state"));
        city.performClick();
        // The city list is fetched in the background, so the main looper is pumped until the
        // dialog shows.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        int count = latestDialog().getListView().getAdapter().getCount();
        // More than one row proves a fetched list rather than a placeholder.
        assertTrue(count > 1);
        // The label of row 0 is read before picking, so it can be compared with what the view
        // shows.
        String name = (String) latestDialog().getListView().getAdapter().getItem(0);
        pickInDialog(0);
        assertEquals(name, city.getText().toString());
        // The same endpoint is fetched directly; it answers with a JSON object that maps city ids
        // to names.
        String cities = new java.util.Scanner(new java.net.URL(server.baseUrl() + "/app/cities?state=THR").openStream(), "UTF-8").useDelimiter("\\A").next();
        // The reported city value is an id: looking it up in the server's map gives back the name
        // the view shows.
        assertEquals(name, new org.json.JSONObject(cities).getString(reported.get("city")));
    }
}
