package com.zallarex.mobilenumberlocationtracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * One country of the list; Serializable so it can travel in an Intent extra. Sorted by name.
 */
public class CountryModel implements Serializable, Comparable<CountryModel> {

    private String name;
    private String alpha2Code;
    private List<String> callingCodes;

    public String getName() {
        return name;
    }

    public String getAlpha2Code() {
        return alpha2Code;
    }

    public List<String> getCallingCodes() {
        return callingCodes;
    }

    /** True when the model names a country. */
    public boolean isSuccess() {
        return name != null && alpha2Code != null;
    }

    public String getCountry() {
        return name;
    }

    public String getCountryCode() {
        return alpha2Code;
    }

    @Override
    public int compareTo(CountryModel other) {
        return name.compareToIgnoreCase(other.name);
    }

}
