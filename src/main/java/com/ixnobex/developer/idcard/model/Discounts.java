/*
 * Carries one discount location from the parsed server list to the screens that show it. Every
 * field except favorite is set only by the 22-argument constructor, so the rest of a location
 * cannot change once built. The constructor assigns by position, and many neighbouring parameters
 * share a type: the run of strings, the three doubles and the booleans. Two swapped arguments of
 * the same type therefore still compile, so new fields must be added in matching order at every
 * call.
 */
package com.ixnobex.developer.idcard.model;

import java.io.Serializable;

/**
 * A discount location as listed by the server. Serializable, so it can travel in a Bundle or an
 * Intent extra; any field added here must be serializable too.
 */
public class Discounts implements Serializable {
    private String shopName;
    private int id;
    private String streetAdress;
    private String seconderyAddress;
    private String city;
    private String state;
    private String postal_code;
    private String country;
    private String phone;
    private double latitude;
    private double longitude;
    /**
     * Stored as given; this class does not work it out from latitude and longitude.
     */
    private double distance;
    private String website;
    private String discount;
    private String disclaimer;
    private String logo_url;
    private String banner_url;
    /**
     * Kept as a single String; nothing here splits it into separate categories.
     */
    private String categorys;
    private boolean myfavorite;
    private boolean isFooter;
    private String favorite;
    private boolean canCheckIn;

    /**
     * myfavorite is true only for entries of the favorites list. favorite is the server's
     * "true"/"false" text, or null when the list did not carry it.
     */
    public Discounts(String shopName, int id, String streetAdress, String seconderyAddress, String city,
                     String state, String postal_code, String country, String phone, double latitude,
                     double longitude, double distance, String website, String discount, String disclaimer,
                     String logo_url, String banner_url, String categorys, boolean myfavorite, boolean isFooter,
                     String favorite, boolean canCheckIn) {
        this.shopName = shopName;
        this.id = id;
        this.streetAdress = streetAdress;
        this.seconderyAddress = seconderyAddress;
        this.city = city;
        this.state = state;
        this.postal_code = postal_code;
        this.country = country;
        this.phone = phone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.website = website;
        this.discount = discount;
        this.disclaimer = disclaimer;
        this.logo_url = logo_url;
        this.banner_url = banner_url;
        this.categorys = categorys;
        this.myfavorite = myfavorite;
        this.isFooter = isFooter;
        this.favorite = favorite;
        this.canCheckIn = canCheckIn;
    }

    public String getShopName() {
        return shopName;
    }

    public int getId() {
        return id;
    }

    public String getStreetAdress() {
        return streetAdress;
    }

    public String getSeconderyAddress() {
        return seconderyAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getPhone() {
        return phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public String getWebsite() {
        return website;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getCategorys() {
        return categorys;
    }

    public boolean isMyfavorite() {
        return myfavorite;
    }

    public boolean getIsFooter() {
        return isFooter;
    }

    public String getFavorite() {
        return favorite;
    }

    /**
     * This is the only setter. Changing favorite leaves myfavorite at its constructor value, so
     * the two can disagree afterwards.
     */
    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }
}
