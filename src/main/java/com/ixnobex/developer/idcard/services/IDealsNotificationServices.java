/*
 * Decides whether to push the current location over the app socket through IdCard.emitSocketIO. A
 * push needs the ideals_count preference above zero and a current position at least a mile from
 * the location stored in preferences. The movement check also saves the new position as the stored
 * location, so each later check measures from the last point that passed. The emitted location
 * comes from a second getCurrentLocation call made after that check.
 */
package com.ixnobex.developer.idcard.services;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;

/**
 * This service will check if user is moving or not.
 * This will check if user has already sent location within range of about a mile (1609 m)
 */
public class IDealsNotificationServices {

    private static String TAG = "IDeals Notification";
    /**
     * Converts the meters from distanceTo into miles for the one-mile test.
     */
    private static double ONE_METER_TO_MILE = 0.000621371;


    /**
     * A null location from the handler after a positive movement check emits nothing.
     */
    public void updateEmitLocation(Context context) {
        LocationServiceHandler locationServiceHandler = LocationServiceHandler.getInstance(context);
        if (canCallLocationServices()) {
            Log.e(TAG, "updateEmitLocation: canCallLocationServices() is TRUE");
            if (isUserMoving(context)) {
                Location location = locationServiceHandler.getCurrentLocation();
                if (location != null) {
                    Log.e(TAG, "updateEmitLocation: User is moving and new location is "+location.toString());
                    IdCard.emitSocketIO(null, location);
                }
            }
        } else {
            Log.e(TAG, "updateEmitLocation: canCallLocationServices() is FALSE");
            Log.e(TAG, "updateEmitLocation: Cancelling IDeals Notification service..");
        }
    }


    /**
     * This method will determine if location services can be called.
     * iDeals_count - If this shared preference is greater than 0, this means user is in iDeals Screen
     */
    private boolean canCallLocationServices() {
        // Any value of zero or below, including a negative one, blocks location updates.
        return IdCard.getpreferenceInt("ideals_count") > 0;
    }


    private boolean isUserAlreadyUpdated() {
        return false;
    }


    /**
     * Check User's movement.
     * If user is moving, then return true
     * else it will return false
     */
    private boolean isUserMoving(Context context) {
        // Any exception in the check is printed and treated as not moving.
        LocationServiceHandler locationServiceHandler = LocationServiceHandler.getInstance(context);
        try {
            Location currentLocation = locationServiceHandler.getCurrentLocation();
            if (currentLocation != null) {

                // check whether last known location exists
                String userCurrentLatitude = IdCard.getpreference("last_known_user_location_lat");
                String userCurrentLongitude = IdCard.getpreference("last_known_user_location_lng");

                double userLatitude = 0.0;
                double userLongitude = 0.0;

                // When either coordinate is unset, the previous point stays at 0.0/0.0. A real
                // position is then almost always more than a mile away, so the first check reports
                // movement and stores it.
                if (!(userCurrentLatitude.equals("no-data")) && !(userCurrentLongitude.equals("no-data"))) {
                    /**
                     * convert these values to double
                     */
                    userLatitude = Double.parseDouble(userCurrentLatitude);
                    userLongitude = Double.parseDouble(userCurrentLongitude);
                }
                Location previousLocation = new Location("PreviousLocation");
                previousLocation.setLatitude(userLatitude);
                previousLocation.setLongitude(userLongitude);

                Location locationA = new Location("CurrentLocation");
                locationA.setLatitude(currentLocation.getLatitude());
                locationA.setLongitude(currentLocation.getLongitude());

                // Example: 1609 m × 0.000621371 ≈ 0.9998 miles counts as not moving, while 1610 m
                // ≈ 1.0004 miles counts as moving.
                double meters = previousLocation.distanceTo(locationA);
                double miles = meters * ONE_METER_TO_MILE;
                if (miles < 1.0) {
                    Log.e(TAG, "isUserMoving: FALSE User is NOT moving and distance is within 1500m ()");
                    Log.e(TAG, "isUserMoving: FALSE No need for updating location to server. \nCancelling IDeals Notification service..");
                    return false;
                } else {
                    // The new position is saved only when the threshold is passed, so slow drift
                    // adds up against the old point until it reaches a mile.
                    IdCard.setpreference("last_known_user_location_lat", String.valueOf(currentLocation.getLatitude()));
                    IdCard.setpreference("last_known_user_location_lng", String.valueOf(currentLocation.getLongitude()));
                    Log.e(TAG, "isUserMoving: TRUE User is moving and distance has exceeded more than 100m");
                    return true;
                }

            } else {
                Log.e(TAG, "isUserMoving: Location is NULL..");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
