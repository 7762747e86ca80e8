/*
 * Shows a Google map in portrait for one of four "maptype" codes: 201 centres on the handler's
 * current location, 202 on the coordinates held in fields, 203 on coordinates from the intent, and
 * 204 places a marker for each Discounts entry passed in "data". setUpMap and setUpMapAllLocation
 * only store their input and request the map asynchronously. onMapReady then reads those fields,
 * and whether list is empty decides between many markers and a single one. The ad service is
 * stopped on both resume and pause, and the map fragment receives both lifecycle calls.
 */
package com.ixnobex.developer.idcard;

import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.model.Discounts;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class ActivityLocation extends AppCompatActivity implements OnMapReadyCallback {


    private GoogleMap mMap;
    /**
     * Stays 0 without a "maptype" extra, which matches none of the four codes, so no map is
     * requested.
     */
    int mapType;
    Double lattitude = 21.2945791;
    Double longittude = -157.8559432;
    String streetAddress = "100 Example Street,Suite 1,Sample City,00000,US";
    private GoogleMap mGoogleMap;
    Button btnReload;
    private String LOG_TAG = "sub";
    private LocationServiceHandler mLocationHandler;
    private AdvertisementService service;
    /**
     * Starts empty and is replaced only by code 204; onMapReady uses its size to choose the mode.
     */
    private ArrayList<Discounts> list = new ArrayList<>();
    ArrayList<Discounts> allLocations;
    private SupportMapFragment mapFragment ;
    Marker marker ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location);

        if (getIntent().hasExtra("maptype")) {
            mapType = getIntent().getIntExtra("maptype", 201);
        }
        initiateUI();
        mLocationHandler = LocationServiceHandler.getInstance(ActivityLocation.this);
        service = AdvertisementService.getInstance(ActivityLocation.this);

        if (mapType == 201) {
            // For 201 the map is requested only when Const.canGetLocation() passes; otherwise no
            // map loads.
            if (Const.canGetLocation()) {
                Location location = mLocationHandler.getCurrentLocation();
                    setUpMap(location.getLatitude(), location.getLongitude(), getString(R.string.current_location));
            }

        } else if (mapType == 202) {
            setUpMap(lattitude, longittude, getString(R.string.current_location));

        } else if (mapType == 203) {
            // Coordinates missing from the intent default to 0.0.
            Double lat = getIntent().getDoubleExtra("lat", 0.0);
            Double longi = getIntent().getDoubleExtra("longi", 0.0);
            String address = getIntent().getStringExtra("address");
            setUpMap(lat, longi, address);
        } else if (mapType == 204) {

            // The "data" extra must hold a serialized ArrayList of Discounts.
            allLocations = (ArrayList<Discounts>) getIntent().getSerializableExtra("data");
            setUpMapAllLocation(allLocations, true);
            // The reload button gets a listener only for 204; it requests the map again with the
            // same list, which runs onMapReady again.
            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setUpMapAllLocation(allLocations, true);
                }
            });
        }

        final CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(ActivityLocation.this, new Crashlytics.Builder().core(core).build());
    }

    private void initiateUI() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        btnReload = (Button) findViewById(R.id.btnReload);
    }

    /**
     * Stores the list; the map is requested only when Tools.checkPlayServices passes.
     */
    private void setUpMapAllLocation(ArrayList<Discounts> locations, boolean isAll) {

        this.list = locations;
        if (Tools.checkPlayServices()) {
            mapFragment.getMapAsync(ActivityLocation.this);

        }
    }

    private void setUpMap(double lat, double longi, String address) {

        // Overwrites the field defaults that onMapReady falls back to when list is empty.
        lattitude = lat;
        longittude = longi;
        if (Tools.checkPlayServices()) {
            mapFragment.getMapAsync(ActivityLocation.this);

        }

    }

    @Override
    protected void onResume() {
        service.stop();
        super.onResume();
        try {
            mapFragment.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        service.stop();
        try{
            mapFragment.onPause();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The list is cleared only when the destroy is not part of finishing.
            if (list != null && !isFinishing()) {
                list.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns on zoom controls and gestures, compass, my-location button and rotation, then draws
     * markers from the stored fields once the map is available.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        LatLng loc = new LatLng(0, 0);
        LatLng location;
        try {
            // Each entry gets a marker titled "shop, street", and the camera animates to the last
            // entry at zoom 10. Example: 3 entries give 3 markers with the camera on the third.
            if (list.size() > 0) {
                try {
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            if (i == list.size() - 1) {
                                // The last entry also sets the camera position
                                double lat = list.get(i).getLatitude();
                                double longi = list.get(i).getLongitude();
                                loc = new LatLng(lat, longi);
                                mGoogleMap.addMarker(new MarkerOptions().position(loc)
                                        .title(list.get(i).getShopName() + ", " + list.get(i).getStreetAdress()));
                            } else {
                                double lat = list.get(i).getLatitude();
                                double longi = list.get(i).getLongitude();
                                String snippet = list.get(i).getShopName() + ", " + list.get(i).getStreetAdress();
                                location = new LatLng(lat, longi);
                                mGoogleMap.addMarker(new MarkerOptions().position(location)
                                        .title(snippet));
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(loc, 10f);
                    mGoogleMap.animateCamera(cameraUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Single-location codes place one untitled marker and move the camera at once,
                // without animation.
                location = new LatLng(lattitude, longittude);
                mGoogleMap.addMarker(new MarkerOptions().position(location));
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
