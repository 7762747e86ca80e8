package com.ixnobex.developer.idcard.model;

import java.io.Serializable;

/**
 * A reward that can be claimed with points. Serializable, so it can be passed in a Bundle.
 * points and inventory keep the server's text.
 */
public class Reward implements Serializable {
    private int id;
    private String name;
    private String points;
    private String detail;
    private String photo_url;
    private String banner_url;
    private String inventory;

    public Reward(int id, String name, String points, String detail, String photo_url, String banner_url, String inventory) {
        this.id = id;
        this.name = name;
        this.points = points;
        this.detail = detail;
        this.photo_url = photo_url;
        this.banner_url = banner_url;
        this.inventory = inventory;
    }

    public String getName() {
        return name;
    }

    public String getPoints() {
        return points;
    }

    public String getDetail() {
        return detail;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getInventory() {
        return inventory;
    }
}
