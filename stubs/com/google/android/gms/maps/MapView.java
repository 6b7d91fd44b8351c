// Stand-in for Google Maps' MapView: a plain View owning one GoogleMap; the lifecycle calls have nothing to drive.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MapView extends View {
    final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleMap map;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        // The options are ignored, so the map type set in them changes nothing.
        map = new GoogleMap(this);
    }

    /** The map is handed over later on the main looper, never inside this call. */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }
}
