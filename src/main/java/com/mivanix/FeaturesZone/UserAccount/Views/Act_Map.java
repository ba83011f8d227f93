package com.mivanix.FeaturesZone.UserAccount.Views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.EditText;

import com.mivanix.aftab8.R;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the map screen (Google's map cannot run here): the position it was opened with as
 * two number fields and a confirm button. Returns result code 2 with name_meta, lat, lng and
 * name_street.
 */
public class Act_Map extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map);
        final Bundle extras = getIntent().getExtras();
        final EditText edt_lat = (EditText) findViewById(R.id.map_edt_lat);
        final EditText edt_lng = (EditText) findViewById(R.id.map_edt_lng);
        edt_lat.setText(String.valueOf(extras.getDouble("lat")));
        edt_lng.setText(String.valueOf(extras.getDouble("lng")));
        findViewById(R.id.map_btn_ok).setOnClickListener(v -> {
            double lat = Double.parseDouble(edt_lat.getText().toString());
            double lng = Double.parseDouble(edt_lng.getText().toString());
            setResult(2, new Intent()
                    .putExtra("name_meta", extras.getString("name_meta"))
                    .putExtra("lat", lat)
                    .putExtra("lng", lng)
                    .putExtra("name_street", getAddress(this, lat, lng)));
            finish();
        });
    }

    /**
     * The street address of the point, or "lat , lng" when the geocoder has none.
     */
    public static String getAddress(Context context, double lat, double lng) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null)
                return addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.format("%s , %s", lat, lng);
    }
}
