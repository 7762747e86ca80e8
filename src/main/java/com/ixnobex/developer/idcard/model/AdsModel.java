/*
 * Holds one ad as a serializable value object. The only constructor assigns every field, so the
 * empty-string and frequency-of-1 initializers never survive construction, and a null argument
 * stays null. After construction, every field except additional_data is read-only through its
 * getter.
 */
package com.ixnobex.developer.idcard.model;

import java.io.Serializable;

public class AdsModel implements Serializable {
    private boolean isPopUpAd;
    /**
     * This is the only field with a setter, so it is the one value that can change after the ad is
     * built.
     */
    private String additional_data = "";
    private String id = "";
    private String name = "";
    private String addType = "";
    private String updatedAt = "";
    private String duration = "";
    private String contentUrl = "";
    private String clickUrl = "";
    private int frequency = 1;

    /**
     * The argument order differs from the field order: additional_data and isPopUpAd come last,
     * after frequency, so callers must follow this order and not the declarations.
     */
    public AdsModel(String id, String name, String addType, String updatedAt, String duration,
                    String contentUrl, String clickUrl, int frequency, String additional_data, boolean isPopUpAd) {
        this.id = id;
        this.name = name;
        this.addType = addType;
        this.updatedAt = updatedAt;
        this.duration = duration;
        this.contentUrl = contentUrl;
        this.clickUrl = clickUrl;
        this.frequency = frequency;
        this.additional_data = additional_data;
        this.isPopUpAd = isPopUpAd;
    }

    public boolean isPopUpAd() {
        return isPopUpAd;
    }

    public String getAdditional_data() {
        return additional_data;
    }

    public void setAdditional_data(String additional_data) {
        this.additional_data = additional_data;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddType() {
        return addType;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getDuration() {
        return duration;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getFrequency() {
        return frequency;
    }

}
