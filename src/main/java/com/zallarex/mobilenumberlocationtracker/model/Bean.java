/*
 * Holds one call record as public fields that are mutable after construction: number, type, time
 * text, integer duration and name; toString prints each field.
 */
package com.zallarex.mobilenumberlocationtracker.model;

public class Bean {
    public String phnum;
    public String type;
    public String time;
    public int duration;
    public String name;

    /**
     * Takes the name first, before the number, although the fields list the number first, so
     * callers must pass arguments in this order.
     */
    public Bean(String name,String phnum, String type, String time, int duration) {
        this.phnum = phnum;
        this.type = type;
        this.time = time;
        this.duration = duration;
        this.name = name;
    }

    @Override
    public String toString() {
        return "Bean{" +
                "phnum='" + phnum + '\'' +
                ", type='" + type + '\'' +
                ", time='" + time + '\'' +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                '}';
    }

}
