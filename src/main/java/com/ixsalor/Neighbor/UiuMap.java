/*
 * Static helpers for a GoogleMap and the system LocationManager: placing a marker, jumping the
 * camera, checking and requesting fine-location permission, and starting or stopping GPS updates.
 * The static locationManager is set by poweron_gps and used by poweroff_gps, so updates must be
 * started before they can be removed.
 */
package com.ixsalor.Neighbor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

//handling map and its location
public class UiuMap
{
    /**
     * LatLng takes latitude first.
     */
    public static void map_addMarker(GoogleMap googleMap, Double lat, Double lon) {
        // Unboxing a null Double here throws NullPointerException.
        LatLng latLng = new LatLng(lat, lon);
        MarkerOptions o = new MarkerOptions().position(latLng).title("Marker");
        googleMap.addMarker(o);
    }
    public static void map_move(GoogleMap googleMap,  Double lat, Double lon, float zoom, float bearing, float tilt)
    {
        LatLng latLng = new LatLng(lat, lon);
        CameraPosition.Builder b0 = new CameraPosition.Builder();
        // Bearing is in degrees clockwise from north; a tilt of 0 looks straight down.
        CameraPosition cf = b0.target(latLng).zoom(zoom).bearing(bearing).tilt(tilt).build();
        CameraUpdate t = CameraUpdateFactory.newCameraPosition(cf);
        // moveCamera applies the position at once without animation.
        googleMap.moveCamera(t);
    }

    // 1 Get location permission.
    public static LocationManager locationManager = null;
    /**
     * Passed to requestPermissions and compared in MainActivity.onRequestPermissionsResult to
     * recognise the answer.
     */
    public static final int GPS_REQUEST_CODE = 913;
    public static boolean granted_GPS (Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    public static void request_GPS (Context context) {
        Activity act = (Activity)context;
        ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},  GPS_REQUEST_CODE);
    }

    // 2 Request location updates.
    public static boolean poweron_gps(Context context, LocationListener listener )
    {
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false without registering anything if the service is missing or the GPS provider
        // is switched off, so no location arrives.
        if (locationManager == null) return false;
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        }
        // Delivers updates on the GPS provider at most once per 1000 ms and 50 m of movement.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                1000,      /* 1secに1回 */
                50,        /* 50m 移動 */
                listener); /* リスナー */
        return true;
    }
    public static void poweroff_gps(LocationListener listener )
    {
        // Relies on the manager stored by the last poweron_gps call.
        locationManager.removeUpdates(listener);
    }
}
