/*
 * Pairs a display name with a numeric remote id; toString yields only the name for text display.
 */
package com.ixnobex.developer.idcard.model;

public class Area {
    public String name = "";
    public int remote_id = 0;


    public Area() {
    }

    public Area(String name, int remote_id) {
        this.name = name;
        this.remote_id = remote_id;
    }

    @Override
    public String toString() {
        return name;
    }
}
