/*
 * Loads the country list from the bundled country.json with Gson and sorts it by name. It then
 * shows the list through CountryAdapter and hands the search box's text to the adapter's filter on
 * every change.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zallarex.mobilenumberlocationtracker.adapter.CountryAdapter;
import com.zallarex.mobilenumberlocationtracker.extras.Utils;
import com.zallarex.mobilenumberlocationtracker.model.CountryList;

import java.io.IOException;
import java.util.Collections;

/**
 * "Find Isd Codes": every country with its calling code, filtered by name as the user types.
 */
public class ISDcode extends AppCompatActivity {

    /**
     * Assigned in onCreate only once the list has loaded, and the text watcher that reads it is
     * registered after that, so the watcher never sees it unset.
     */
    CountryAdapter countryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.langugae_list);

        CountryList countryList;
        try {
            // A missing or unreadable asset ends onCreate early: the layout stays up with no
            // adapter and no search listener.
            countryList = new Gson().fromJson(Utils.readAssetFile(getAssets(), "country.json"), CountryList.class);
        } catch (IOException e) {
            Log.e("ISDcode", "onCreate: unable to read the country list " + e);
            return;
        }
        // Sorting uses CountryModel.compareTo, a case-insensitive comparison of names, and runs
        // before the adapter is built.
        Collections.sort(countryList.getCountries());
        countryAdapter = new CountryAdapter(this, R.layout.single_choice_items, countryList.getCountries());
        ((ListView) findViewById(R.id.list)).setAdapter(countryAdapter);

        final EditText searchEditText = (EditText) findViewById(R.id.edt_search_country);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the box's full current text rather than the callback arguments, so the
                // adapter always gets the whole query.
                countryAdapter.filter(searchEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
