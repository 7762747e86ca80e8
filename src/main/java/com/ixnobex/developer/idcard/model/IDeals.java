/*
 * Represents one deal at one sponsor location and extends BaseObservable so data-binding layouts
 * can read its @Bindable getters. Most fields are strings copied in by the constructor. The
 * setters change values without telling observers, except setDiscountFavorite. Derived getters
 * build a city/state/postal line, a distance label whose unit comes from a stored preference, and
 * an expiry in epoch milliseconds that is recomputed from deal_expires on every call.
 */
package com.ixnobex.developer.idcard.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import java.io.Serializable;

public class IDeals extends BaseObservable implements Serializable {

    private String loc_country;
    private String deal_code;
    private String sponsor_id;
    private String loc_long;
    private String deal_type;
    private String loc_city;
    private String deal_welcome_msg;
    private String deal_expires;
    private String deal_disclaimer;
    private String deal_description;
    private String loc_postal_code;
    private String sponsor_name;
    private String loc_street_address;
    private String loc_state;
    private String sponsor_website;
    private String loc_secondary_address;
    private String loc_lat;
    private String loc_phone;
    private String sponsor_logo;
    private int location_pin;
    /**
     * Bound views see a change to this flag only through setDiscountFavorite, because it is the
     * only setter that calls notifyPropertyChanged.
     */
    @Bindable
    private boolean isDiscountFavorite = false;
    private String locationId;
    /**
     * There is no setter, so the distance is fixed at whatever value the constructor received.
     */
    @Bindable
    private double distance;
    private long expiryLong;

    /**
     * deal_type is not a constructor argument and stays null until setDeal_type is called. The
     * argument order differs from the field order, with distance, the favorite flag and locationId
     * placed last.
     */
    public IDeals(String loc_country, String deal_code, String sponsor_id, String loc_long, String loc_city, String deal_welcome_msg,
                  String deal_expires, String deal_disclaimer, String deal_description, String loc_postal_code,
                  String sponsor_name, String loc_street_address, String loc_state, String sponsor_website,
                  String loc_secondary_address, String loc_lat, String loc_phone, String sponsor_logo,
                  int location_pin, double distance, boolean isDiscountFavorite, String locationId) {
        this.loc_country = loc_country;
        this.deal_code = deal_code;
        this.sponsor_id = sponsor_id;
        this.loc_long = loc_long;
        this.loc_city = loc_city;
        this.deal_welcome_msg = deal_welcome_msg;
        this.deal_expires = deal_expires;
        this.deal_disclaimer = deal_disclaimer;
        this.deal_description = deal_description;
        this.loc_postal_code = loc_postal_code;
        this.sponsor_name = sponsor_name;
        this.loc_street_address = loc_street_address;
        this.loc_state = loc_state;
        this.sponsor_website = sponsor_website;
        this.loc_secondary_address = loc_secondary_address;
        this.loc_lat = loc_lat;
        this.loc_phone = loc_phone;
        this.sponsor_logo = sponsor_logo;
        this.location_pin = location_pin;
        this.distance = distance;
        this.isDiscountFavorite = isDiscountFavorite;
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Returns the raw stored number; getConvertedDistance adds the unit label and replaces
     * negative values.
     */
    @Bindable
    public double getDistance() {
        return distance;
    }

    @Bindable
    public String getLoc_country() {
        return loc_country;
    }

    public void setLoc_country(String loc_country) {
        this.loc_country = loc_country;
    }

    @Bindable
    public String getDeal_code() {
        return deal_code;
    }

    public void setDeal_code(String deal_code) {
        this.deal_code = deal_code;
    }

    @Bindable
    public String getSponsor_id() {
        return sponsor_id;
    }

    public void setSponsor_id(String sponsor_id) {
        this.sponsor_id = sponsor_id;
    }

    @Bindable
    public String getLoc_long() {
        return loc_long;
    }

    public void setLoc_long(String loc_long) {
        this.loc_long = loc_long;
    }

    @Bindable
    public String getDeal_type() {
        return deal_type;
    }

    public void setDeal_type(String deal_type) {
        this.deal_type = deal_type;
    }

    @Bindable
    public String getLoc_city() {
        return loc_city;
    }

    public void setLoc_city(String loc_city) {
        this.loc_city = loc_city;
    }

    @Bindable
    public String getDeal_welcome_msg() {
        return deal_welcome_msg;
    }

    public void setDeal_welcome_msg(String deal_welcome_msg) {
        this.deal_welcome_msg = deal_welcome_msg;
    }

    @Bindable
    public String getDeal_expires() {
        return deal_expires;
    }

    public void setDeal_expires(String deal_expires) {
        this.deal_expires = deal_expires;
    }

    @Bindable
    public String getDeal_disclaimer() {
        return deal_disclaimer;
    }

    public void setDeal_disclaimer(String deal_disclaimer) {
        this.deal_disclaimer = deal_disclaimer;
    }

    @Bindable
    public String getDeal_description() {
        return deal_description;
    }

    public void setDeal_description(String deal_description) {
        this.deal_description = deal_description;
    }

    @Bindable
    public String getLoc_postal_code() {
        return loc_postal_code;
    }

    public void setLoc_postal_code(String loc_postal_code) {
        this.loc_postal_code = loc_postal_code;
    }

    @Bindable
    public String getSponsor_name() {
        return sponsor_name;
    }

    public void setSponsor_name(String sponsor_name) {
        this.sponsor_name = sponsor_name;
    }

    @Bindable
    public String getLoc_street_address() {
        return loc_street_address;
    }

    public void setLoc_street_address(String loc_street_address) {
        this.loc_street_address = loc_street_address;
    }

    @Bindable
    public String getLoc_state() {
        return loc_state;
    }

    public void setLoc_state(String loc_state) {
        this.loc_state = loc_state;
    }

    @Bindable
    public String getSponsor_website() {
        return sponsor_website;
    }

    public void setSponsor_website(String sponsor_website) {
        this.sponsor_website = sponsor_website;
    }

    @Bindable
    public String getLoc_secondary_address() {
        return loc_secondary_address;
    }

    public void setLoc_secondary_address(String loc_secondary_address) {
        this.loc_secondary_address = loc_secondary_address;
    }

    @Bindable
    public String getLoc_lat() {
        return loc_lat;
    }

    public void setLoc_lat(String loc_lat) {
        this.loc_lat = loc_lat;
    }

    @Bindable
    public String getLoc_phone() {
        return loc_phone;
    }

    public void setLoc_phone(String loc_phone) {
        this.loc_phone = loc_phone;
    }

    @Bindable
    public String getSponsor_logo() {
        return sponsor_logo;
    }

    public void setSponsor_logo(String sponsor_logo) {
        this.sponsor_logo = sponsor_logo;
    }

    @Bindable
    public int getLocation_pin() {
        return location_pin;
    }

    public void setLocation_pin(int location_pin) {
        this.location_pin = location_pin;
    }

    @Bindable
    public boolean getDiscountFavorite() {
        return isDiscountFavorite;
    }

    /**
     * Unlike the other setters, this one asks observers to re-read a bound property, so views
     * bound through the data-binding layer refresh after a favorite toggle.
     */
    public void setDiscountFavorite(boolean discountFavorite) {
        isDiscountFavorite = discountFavorite;
        notifyPropertyChanged(17);
    }

    @Bindable
    public String getStreetLocationAddress() {
        // Parts are joined with no null check, so a missing state makes Java insert the text null;
        // city Springfield, state null, postal 12345 gives "Springfield, null 12345".
        return getLoc_city() + ", " + getLoc_state() + " " + getLoc_postal_code();
    }

    @Bindable
    public String getConvertedDistance() {
        String total_distance;
        // When location cannot be obtained, the label is zero in the chosen unit, whatever
        // distance is stored.
        if (Const.canGetLocation()) {
            // The double is turned into its string form and then parsed back; a stored 3.5 becomes
            // "3.5" and then 3.5 again.
            String str_distance = String.valueOf(getDistance());
            double distance = !str_distance.equals("") ? Double.parseDouble(str_distance) : -1;
            // A negative stored distance, such as -1.0, is shown as 0.0 rather than as its raw
            // value.
            if (distance >= 0) {
                // The convert_distance preference only chooses the unit label; the number is not
                // converted, so 3.5 shows as "3.5 " followed by either the kilometer string or the
                // miles string.
                total_distance = IdCard.getpreferenceBoolean("convert_distance") ? str_distance + " " + IdCard.AppInstance.getString(R.string.kilometer) : str_distance + " " + IdCard.AppInstance.getString(R.string.miles_);
            } else {
                total_distance = IdCard.getpreferenceBoolean("convert_distance") ? "0.0 " + IdCard.AppInstance.getString(R.string.kilometer) : "0.0 " + IdCard.AppInstance.getString(R.string.miles_);
            }
        } else {
            total_distance = IdCard.getpreferenceBoolean("convert_distance") ? "0.0 " + IdCard.AppInstance.getString(R.string.kilometer) : "0.0 " + IdCard.AppInstance.getString(R.string.miles_);
        }
        return total_distance;
    }

    public long getExpiryLong() {
        // deal_expires is reformatted into a space-separated date-time string and then handed to
        // Tools.getTimeInMillis. The input pattern expects a literal .000Z suffix, so timestamps
        // with other millisecond digits do not fit it.
        String exp = Tools.formatDateInUtc(this.deal_expires, "yyyy-MM-dd'T'HH:mm:ss'.000Z'", "yyyy-MM-dd HH:mm:ss");
        return Tools.getTimeInMillis(exp);
    }

    /**
     * Always returns an empty string, whatever the deal holds.
     */
    @Bindable
    public String getCategorys() {
        return "";
    }
}
