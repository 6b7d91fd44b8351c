// Stand-in for Google Maps' GoogleMap: keeps the camera position, answers camera idle, map loaded and snapshot
// on the main looper, and draws the snapshot as a plain picture made from the camera target.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final int GRID = 100;

    private final MapView view;
    private CameraPosition position = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** Jumps to the new position; the camera then goes idle, told to the listener set at that time. */
    public void moveCamera(CameraUpdate update) {
        position = update.position;
        view.handler.post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /** The map counts as loaded already, so the callback comes on the next turn of the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback == null) return;
        view.handler.post(callback::onMapLoaded);
    }

    public void snapshot(SnapshotReadyCallback callback) {
        view.handler.post(() -> callback.onSnapshotReady(render()));
    }

    /** Markers are not drawn by this stand-in. */
    public void addMarker(MarkerOptions options) {
    }

    /**
     * A picture the size of the MapView (or of its layout params before layout): a fill whose colour comes from the
     * target (a full turn of hue per 0.1 degree of longitude, saturation from latitude), crossed by a grid fixed to
     * the world at the camera's zoom, so it shifts with the target. Null when there is no size, as a real snapshot
     * may be.
     */
    private Bitmap render() {
        int w = view.getWidth(), h = view.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if ((w <= 0 || h <= 0) && lp != null) { w = lp.width; h = lp.height; }
        if (w <= 0 || h <= 0) return null;
        // Tilt and bearing are ignored, so a tilted or rotated camera gives the same picture as a
        // flat one facing north.
        LatLng t = position.target;
        float hue = (float) mod(t.longitude * 3600, 360);
        float sat = 0.3f + 0.5f * (float) mod(t.latitude * 10, 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.HSVToColor(new float[]{hue, sat, 0.9f}));
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        p.setColor(Color.HSVToColor(new float[]{hue, sat, 0.6f}));
        p.setStrokeWidth(3);
        double scale = 256 * Math.pow(2, position.zoom) / 360;   // pixels per degree at this zoom
        float x0 = (float) mod(w / 2.0 - t.longitude * scale, GRID);
        float y0 = (float) mod(h / 2.0 + t.latitude * scale, GRID);
        for (float x = x0; x < w; x += GRID) c.drawLine(x, 0, x, h, p);
        for (float y = y0; y < h; y += GRID) c.drawLine(0, y, w, y, p);
        return bmp;
    }

    private static double mod(double a, double m) {
        return ((a % m) + m) % m;
    }
}
