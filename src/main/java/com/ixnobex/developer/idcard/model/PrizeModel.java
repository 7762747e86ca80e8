/*
 * Holds one prize as seven strings, each filled through its setter. Only id, name and price have
 * getters.
 */
package com.ixnobex.developer.idcard.model;

/**
 * A scratch-and-win prize as the server describes it; every field keeps the server's text.
 */
public class PrizeModel {
    private String id;
    private String name;
    private String description;
    /**
     * Kept as text, so a value such as "9.99" must be parsed before prices can be compared or
     * summed.
     */
    private String price;
    private String odds_of_winning;
    private String created_at;
    private String updated_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOdds_of_winning(String odds_of_winning) {
        this.odds_of_winning = odds_of_winning;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Lists id, name, description, price and the odds, and leaves out created_at and updated_at.
     */
    @Override
    public String toString() {
        return "PrizeModel{id=" + id + ", name=" + name + ", description=" + description + ", price=" + price
                + ", odds_of_winning=" + odds_of_winning + "}";
    }
}
