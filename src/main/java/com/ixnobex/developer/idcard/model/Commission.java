/*
 * Holds one commission record: names, a join timestamp, an earned amount and two status strings.
 * Every value is filled through setters after default construction. The only derived value is the
 * join timestamp reformatted to a short month-day-year string.
 */
package com.ixnobex.developer.idcard.model;

import com.ixnobex.developer.idcard.util.Tools;

public class Commission {
    private String first_name;
    private String last_name;
    private String joined_on;
    private double commission_earned;
    private String status_can_be;
    private String status;


    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getJoined_on() {
        return joined_on;
    }

    public void setJoined_on(String joined_on) {
        this.joined_on = joined_on;
    }

    public double getCommission_earned() {
        return commission_earned;
    }

    public void setCommission_earned(double commission_earned) {
        this.commission_earned = commission_earned;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * The input pattern requires exactly three millisecond digits followed by a literal Z.
     * Tools.formatDate decides what comes back for a null or non-matching joined_on.
     */
    public String getFormattedJoinedOn() {
        return Tools.formatDate(getJoined_on(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM-dd-yy");
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_can_be() {
        return status_can_be;
    }

    public void setStatus_can_be(String status_can_be) {
        this.status_can_be = status_can_be;
    }
}
