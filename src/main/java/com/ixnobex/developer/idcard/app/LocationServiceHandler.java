/*
 * Process-wide singleton that keeps a device location for the app; IdCard reads it when it asks
 * the server for nearby deals. connect builds a Play services GoogleApiClient, or reconnects the
 * existing one. onConnected stores the fused last location in preferences, then checks the
 * location settings and, if they are satisfied, registers a passive LocationManager listener; if
 * the client fails to connect, LocationManager is used directly instead. lastKnownLocation is the
 * shared state these paths update and getCurrentLocation returns. checkForPermission and the
 * settings dialog cast the kept context to Activity, so they work only when getInstance was given
 * one.
 */
package com.ixnobex.developer.idcard.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationServiceHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code passed to startResolutionForResult; the Activity's onActivityResult receives
     * it.
     */
    public static final int REQUEST_CHECK_SETTINGS = 20;
    /**
     * Request code for the runtime permission request in checkForPermission.
     */
    public final static int LOCATION_SETTING_REQUEST = 100;

    private final String mTag = LocationServiceHandler.class.getName();
    private GoogleApiClient mGoogleApiClient;
    private Location lastKnownLocation;
    /**
     * With a 0 ms minimum time, passive updates are limited only by the 100 m distance threshold.
     */
    private final int LOCATION_REFRESH_TIME_IN_MILLI_SECONDS = 0;
    private final int LOCATION_REFRESH_DISTANCE_IN_METERS = 100;
    private Context mContext;
    private LocationManager mLocationManager;

    private static LocationServiceHandler serviceHandler;

    /**
     * Private so that all callers share the instance from getInstance.
     */
    private LocationServiceHandler(Context context) {
        this.mContext = context;
    }


    /**
     * The first caller's context is kept for the life of the process, unless it is no Activity and
     * an Activity asks later: the permission request and the settings resolution cast it to Activity.
     */
    public static LocationServiceHandler getInstance(Context context) {
        if (serviceHandler == null) {
            serviceHandler = new LocationServiceHandler(context);
        } else if (context instanceof Activity && !(serviceHandler.mContext instanceof Activity)) {
            serviceHandler.mContext = context;
        }
        return serviceHandler;
    }

    /**
     * If the client exists, refreshes lastKnownLocation from the fused provider and keeps the
     * previous value when that returns null. If not, it starts connect() and returns the cached
     * value, which is null before any fix. A SecurityException from missing permission is
     * swallowed.
     */
    public Location getCurrentLocation() {
        try {
            if (mGoogleApiClient != null) {
                Log.e("LocationService", "mGoogleApiClient is not null");
                Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                if (currentLocation != null) {
                    Log.i(mTag, String.format("Current location fetched is %1$s, %2$s", currentLocation.getLatitude(), currentLocation.getLongitude()));
                    lastKnownLocation = currentLocation;

                }
            } else {
                Log.e("LocationService", "mGoogleApiClient is NULL");
                connect();
            }
        } catch (SecurityException e) {
        }
        return lastKnownLocation;

    }

    /**
     * Connects when neither permission is denied. Otherwise it requests both permissions, but only
     * when no rationale should be shown. A non-Activity context makes the cast throw, which is
     * caught. Below API 23 it also shows a warning dialog.
     */
    public void checkForPermission() {
        // check whether location permissions are granted.
        if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_DENIED) && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_DENIED) {

            Log.d("LocationServiceHandler", "permission granted");
            // establish connection with google services.
            connect();
        } else {

            try {
                if (!(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    ActivityCompat.requestPermissions((Activity) mContext,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            LOCATION_SETTING_REQUEST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage("Location services needs to be enabled for the application to work properly.")
                        .setTitle("Warning!!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                alertDialog.show();
            }
        }
    }


    /**
     * The first call builds the client; later calls disconnect the existing client and connect
     * again, so onConnected runs anew and the settings check repeats.
     */
    public void connect() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } else {
            Log.d(mTag, "Disconnecting api client.");
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(mTag, "Got connected with the google api");
        // The permissions are checked again, because the client can connect even when location
        // access was refused.
        if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_DENIED)) {
            Log.i(mTag, "has enough permissions to access location services");

            Location currentLocation =
                    LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (currentLocation != null) {
                lastKnownLocation = currentLocation;
                Log.d("LocationServiceHandler", String.format("Current location is %1$s, %2$s", currentLocation.getLatitude(), currentLocation.getLongitude()));
                // set last known user locations.
                IdCard.setpreference("last_known_user_location_lat", String.valueOf(currentLocation.getLatitude()));
                IdCard.setpreference("last_known_user_location_lng", String.valueOf(currentLocation.getLongitude()));
            } else {
                Log.d(mTag, "Location is null");
            }

            // The settings check runs only when both permissions are granted.
            initialiseLocationSettings();

        }
    }

    private void initialiseLocationSettings() {
        Log.d(mTag, "Initialising location setting request");
        LocationRequest locationRequest = new LocationRequest();
        // This 10 s high-accuracy request is used only to check the settings; the actual updates
        // come from the passive provider registered on success.
        locationRequest.setInterval(10000)
                .setFastestInterval(10000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .setAlwaysShow(true)
                .addLocationRequest(locationRequest);

        Log.d(mTag, "Checking location settings in the user devices");
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Log.i(mTag, "Received location setting result");
                final Status status = locationSettingsResult.getStatus();
                Log.d(mTag, "Location status is " + status);

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // The passive provider only receives fixes that other requesters cause, at
                        // most one per 100 m moved.
                        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                        try {
                        mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, LOCATION_REFRESH_TIME_IN_MILLI_SECONDS, LOCATION_REFRESH_DISTANCE_IN_METERS, mLocationListener);
                        }catch (SecurityException e){

                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        /**
                         * Location settings are not satisfied. But could be fixed by showing the
                         * user a dialog.
                         */
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult((Activity) mContext, REQUEST_CHECK_SETTINGS);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        /**
                         * Location settings are not satisfied. However, we have no way to fix the
                         * settings so we won't show the dialog.
                         */
                        break;
                }
            }
        });
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Runs when Play services cannot connect; the passive provider's last fix is used, if it has
     * one, and then updates are requested from it.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(mTag, "connection failed");
        // Without Play services the fix comes from the LocationManager alone.
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null)
                lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, LOCATION_REFRESH_TIME_IN_MILLI_SECONDS, LOCATION_REFRESH_DISTANCE_IN_METERS, mLocationListener);
        } catch (SecurityException e) {
        }
    }

    /**
     * Only logs; lastKnownLocation is updated by mLocationListener instead.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.e(mTag, "onLocationChanged : new location");
    }

    /**
     * Only onLocationChanged acts, and it ignores null locations; the provider state callbacks do
     * nothing.
     */
    private final android.location.LocationListener mLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (location != null) {
                Log.i(mTag, String.format("Current location changed to %1$s, %2$s", location.getLatitude(), location.getLongitude()));
                lastKnownLocation = location;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
}
