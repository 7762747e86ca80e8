package com.ixnobex.developer.idcard.model;

import java.io.Serializable;

/**
 * A discount category with the number of locations in it. Serializable, so it can be passed in a
 * Bundle. A footer entry (isFooter true) only marks the end of the list.
 */
public class Category implements Serializable {
    private int id;
    private String title;
    private int locationCount;
    private boolean isFooter;

    public Category(int id, String title, int locationCount, boolean isFooter) {
        this.id = id;
        this.title = title;
        this.locationCount = locationCount;
        this.isFooter = isFooter;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getLocationCount() {
        return locationCount;
    }

    public boolean getIsFooter() {
        return isFooter;
    }
}
