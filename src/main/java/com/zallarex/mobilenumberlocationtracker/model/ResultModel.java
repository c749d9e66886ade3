/*
 * Name and number answered by the caller-name lookup, exposed through getters only, with no
 * setters or constructor.
 */
package com.zallarex.mobilenumberlocationtracker.model;

/**
 * The caller-name lookup's answer.
 */
public class ResultModel {

    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
