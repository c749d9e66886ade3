/*
 * Shows the std_codes string array in the shared list layout and narrows it with ArrayAdapter's
 * built-in filter as text is typed.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

/**
 * "Find Std Codes": Indian cities with their STD codes, filtered by city as the user types.
 */
public class StdCodeAct extends AppCompatActivity {

    ArrayAdapter<String> codeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.langugae_list);

        // R.id.singleitemId names the TextView inside each single_choice_items row that
        // ArrayAdapter fills with an array entry's text.
        codeAdapter = new ArrayAdapter<>(this, R.layout.single_choice_items, R.id.singleitemId,
                getResources().getStringArray(R.array.std_codes));
        ((ListView) findViewById(R.id.list)).setAdapter(codeAdapter);

        EditText searchEditText = (EditText) findViewById(R.id.edt_search_country);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The platform Filter does its matching off the UI thread and then updates the
                // adapter, so the list changes shortly after this call returns, not within it.
                codeAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
