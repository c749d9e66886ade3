/*
 * Fills drawer rows with an icon and a title, taken from a list of DrawerItem held by reference.
 * Positions double as ids, and recycled rows are reused. Changes to the list show up once the
 * adapter is notified.
 */
package com.zallarex.mobilenumberlocationtracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarex.mobilenumberlocationtracker.R;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DrawerItem> items;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View conv, ViewGroup parent) {
        View v = conv;

        // A recycled row is reused as is; only a missing row is inflated.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.drawerlist, null);
        }
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView title = (TextView) v.findViewById(R.id.title);

        // setImageResource takes a resource id, so getIcon must return a drawable resource id.
        icon.setImageResource(items.get(pos).getIcon());
        title.setText(items.get(pos).getTitle());

        return v;
    }
}
