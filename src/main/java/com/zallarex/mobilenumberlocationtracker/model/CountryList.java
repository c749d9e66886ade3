package com.zallarex.mobilenumberlocationtracker.model;

import java.util.List;

/**
 * The country list read from assets/country.json and cached as JSON under "country_list".
 */
public class CountryList {

    private List<CountryModel> countries;

    public List<CountryModel> getCountries() {
        return countries;
    }
}
