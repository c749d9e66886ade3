/*
 * Carries the details found for one mobile number: the number, operator name, state name, and the
 * lat and lang strings. Every field starts null until its setter is called, and no setter checks
 * its value. Implementing Serializable lets Java serialization write the whole object.
 */
package com.zallarex.mobilenumberlocationtracker.model;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM computes one from the class shape; adding or renaming
 * fields changes it, and copies serialized earlier then fail to read back.
 */
public class NumberModel implements Serializable {

    private String mobilenumber;
    private String operatorname;
    private String statename;
    private String lat;
    private String lang;

    public String getMobilenumber() {
        return mobilenumber;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public String getStatename() {
        return statename;
    }

    public String getLat() {
        return lat;
    }

    public String getLang() {
        return lang;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

    public void setOperatorname(String operatorname) {
        this.operatorname = operatorname;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Null fields print as the text null.
     */
    @Override
    public String toString() {
        return "NumberModel{" +
                "mobilenumber='" + mobilenumber + '\'' +
                ", operatorname='" + operatorname + '\'' +
                ", statename='" + statename + '\'' +
                ", lat='" + lat + '\'' +
                ", lang='" + lang + '\'' +
                '}';
    }
}
