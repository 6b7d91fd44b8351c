// Stand-in for Google Maps' OnMapReadyCallback: told the map once the MapView has one.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
