package com.ixnobex.developer.idcard.model;

import android.location.Location;

/**
 * A named place and its distance from the user, for sorting places by distance. The distance is
 * 0 until it is set.
 */
public class Sorting {
    private String name;
    private Location location;
    private double distance;

    public Sorting(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
