/*
 * Binds each order-history item into a row layout of four text views and reuses rows the list
 * hands back. The layout passed in must contain the four cell_order_txt ids. Each text comes from
 * a string resource formatted with one field of the order.
 */
package com.mivanix.FeaturesZone.Order.Adaptors;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivanix.AppSetting.pref.Pref;
import com.mivanix.FeaturesZone.Order.Objects.ObjOrder_2Remove;
import com.mivanix.aftab8.R;

import java.util.List;

/**
 * The order history's rows: number, date, status and total of each order.
 */
public class Adp_Order extends ArrayAdapter<ObjOrder_2Remove> {
    private final Context context;
    private final int layout;

    public Adp_Order(Context context, int layout, List<ObjOrder_2Remove> list) {
        super(context, layout, list);
        this.context = context;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a row per item; all four texts are set again each
        // time, so a reused row never keeps another order's values.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ObjOrder_2Remove order = getItem(position);
        // Pref caches the font, so fetching it for each row does not load it again.
        Typeface ty = Pref.GetFontApp(context);
        setText(view, R.id.cell_order_txt_number, context.getString(R.string.order_number, order.number), ty);
        setText(view, R.id.cell_order_txt_date, context.getString(R.string.order_date, order.date), ty);
        setText(view, R.id.cell_order_txt_status, context.getString(R.string.order_status, order.status), ty);
        setText(view, R.id.cell_order_txt_total, context.getString(R.string.order_total, order.total), ty);
        return view;
    }

    private static void setText(View view, int id, String text, Typeface ty) {
        TextView txt = view.findViewById(id);
        txt.setTypeface(ty);
        txt.setText(text);
    }
}
