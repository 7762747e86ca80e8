// Stand-in for Play services Maps' OnMapReadyCallback (Maps is not served by the registries).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
