package com.ixnobex.developer.idcard.binders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixnobex.developer.idcard.model.IDeals;
import com.ixnobex.developer.idcard.util.Tools;

/**
 * Click handler bound to the website, map and phone icons of the iDeal feature screen. A null deal
 * or a missing value makes the click do nothing.
 */
public class IdealsClickHandler {

    public void openWebPage(Context context, IDeals deal) {
        if (deal == null || isEmpty(deal.getSponsor_website())) {
            return;
        }
        new Tools(context).openWebPage(deal.getSponsor_website());
    }

    /**
     * Opens Google Maps with the deal's location as the destination, as the location detail
     * screens do.
     */
    public void openMap(Context context, IDeals deal) {
        if (deal == null || isEmpty(deal.getLoc_lat()) || isEmpty(deal.getLoc_long())) {
            return;
        }
        try {
            if (Tools.checkPlayServices()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&daddr="
                        + deal.getLoc_lat() + "," + deal.getLoc_long()));
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("IdealsClickHandler", "openMap: " + e.getMessage());
        }
    }

    public void openPhoneDial(Context context, IDeals deal) {
        if (deal == null || isEmpty(deal.getLoc_phone())) {
            return;
        }
        new Tools(context).dialPhoneNumber(deal.getLoc_phone());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.equals("null");
    }
}
