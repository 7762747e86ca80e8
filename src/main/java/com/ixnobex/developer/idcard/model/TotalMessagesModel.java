/*
 * Carries sponsors and a last sync time. sponsors is static, so setting it through any instance
 * replaces the array that every instance sees.
 */
package com.ixnobex.developer.idcard.model;

public class TotalMessagesModel {
    public static Sponsors[] sponsors;
    private String last_sync_time;

    public Sponsors[] getSponsors() {
        return sponsors;
    }

    public void setSponsors(Sponsors[] sponsors) {
        TotalMessagesModel.sponsors = sponsors;
    }

    public String getLast_sync_time() {
        return last_sync_time;
    }

    public void setLast_sync_time(String last_sync_time) {
        this.last_sync_time = last_sync_time;
    }
}
