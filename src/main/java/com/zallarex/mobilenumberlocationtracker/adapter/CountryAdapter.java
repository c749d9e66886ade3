/*
 * Lists countries in a single-choice row layout and narrows them with a text filter. The list
 * given to the constructor is used as the visible list, and a full copy is kept in allCountries.
 * filter empties and refills that same list, then notifies the adapter. selectedIndex starts from
 * the "user_country_index" preference and defaults to 0.
 */
package com.zallarex.mobilenumberlocationtracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallarex.mobilenumberlocationtracker.R;
import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.model.CountryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    Context context;
    List<CountryModel> countries;
    int selectedIndex = 0;
    private ArrayList<CountryModel> allCountries;

    /**
     * objects must hold CountryModel items. The same list instance is passed to super and stored
     * in countries, so filter changes the caller's list in place.
     */
    public CountryAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);

        this.countries = objects;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        allCountries = new ArrayList<>();
        // A one-time snapshot. Items added to the source list later are not restored by filter.
        allCountries.addAll(countries);
        selectedIndex = AppPreferences.getInt(context, "user_country_index", 0);

    }

    public CountryModel getCountry(int position) {
        return countries.get(position);
    }

    /**
     * Matches names case-insensitively with the default locale. For example, "IND" becomes "ind"
     * and keeps "India" and "Indonesia". An empty string restores the full snapshot, and a null
     * argument throws.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        countries.clear();
        if (charText.length() == 0) {
            countries.addAll(allCountries);
        } else {
            for (CountryModel wp : allCountries) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    countries.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {

        return getCountry(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change after each filter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_choice_items, null);
        }

        // Code And Name
        TextView nameTextView = (TextView) convertView.findViewById(R.id.singleitemId);
        // Produces text such as "India,IN(+91)". Only the first calling code is shown, and a
        // country whose calling-code list is empty throws here.
        nameTextView.setText(getCountry(position).getName() + "," + getCountry(position).getAlpha2Code() + "(+" + getCountry(position).getCallingCodes().get(0) + ")");
        return convertView;
    }
}
