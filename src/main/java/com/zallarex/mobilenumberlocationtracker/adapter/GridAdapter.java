/*
 * Fills grid cells from two parallel arrays, a label and a logo for each position. The count comes
 * from labels alone, so logos must be at least as long. getItem returns null and getItemId returns
 * 0, so click handlers have to work from the position.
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

public class GridAdapter extends BaseAdapter {
    private Context context;
    private final String[] labels;
    private final int[] logos;

    public GridAdapter(Context context, String[] labels, int[] logos) {
        this.context = context;
        this.logos = logos;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid = convertView;

        // The inflater is fetched on every call, but it is used only when no recycled cell is
        // passed in.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            grid = inflater.inflate(R.layout.grid_item, null);
        }

        TextView textView = (TextView) grid.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView) grid.findViewById(R.id.logo);
        // labels[position] and logos[position] describe the same cell; a shorter logos array
        // throws here.
        textView.setText(labels[position]);
        imageView.setImageResource(logos[position]);

        return grid;
    }

}
