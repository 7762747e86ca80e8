package com.ixnobex.developer.idcard.model;

import java.util.Locale;

/**
 * A card plan. The price is stored as a number and read back as dot-decimal text with two places,
 * e.g. "19.99".
 */
public class Plans {
    private int id;
    private String name;
    private String description;
    private String validity;
    private double price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getPrice() {
        return String.format(Locale.US, "%.2f", price);
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
