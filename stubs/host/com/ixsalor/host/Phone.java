// Stand-in for the parts of a phone that Robolectric does not play: the GL renderer thread, the touch
// screen and the GPS receiver; the app's log lines, the URLs it opens and a picture of the window go
// to this host's output. No game logic lives here.
package com.ixsalor.host;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
    /** App time per step: the main looper runs this long, then each GL view draws a frame. */
    public static final int STEP_MS = 10;
    public static final String LOG_TAG = "Uiu";

    public final Activity activity;
    private final IdentityHashMap<GLSurfaceView, int[]> surfaces = new IdentityHashMap<>();
    private int logs_seen = 0;
    /** The URLs the app opened, in order. */
    public final List<String> urls = new ArrayList<>();

    /** Grants the location permission, enables GPS, starts the launcher activity and gives it one fix. */
    public Phone(Class<? extends Activity> launcher, double lat, double lon) {
        // The display's frames come as app time passes, not each time a view asks for one.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(launcher).setup().get();
        run(100);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Runs the app for ms of app time in steps of STEP_MS. */
    public void run(int ms) {
        for (int t = 0; t < ms; t += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            gl_frames();
            output();
        }
    }

    /** The renderer thread's calls: created once per attach, changed with the size, then a frame per step. */
    private void gl_frames() {
        List<GLSurfaceView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        surfaces.keySet().retainAll(views);
        for (GLSurfaceView v : views) {
            // Only a GLSurfaceView that is itself the Renderer is driven, so a renderer given
            // through setRenderer is never called. A frame is drawn every step whatever the render
            // mode.
            if (!(v instanceof GLSurfaceView.Renderer) || v.getWidth() == 0) continue;
            GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) v;
            int[] size = surfaces.get(v);
            // These calls run on the test thread with null GL and config, whereas a real
            // GLSurfaceView calls its renderer on its own GL thread with a live context.
            if (size == null) r.onSurfaceCreated(null, null);
            if (size == null || size[0] != v.getWidth() || size[1] != v.getHeight()) {
                surfaces.put(v, new int[]{v.getWidth(), v.getHeight()});
                r.onSurfaceChanged(null, v.getWidth(), v.getHeight());
            }
            r.onDrawFrame(null);
        }
    }

    private static void collect(View v, List<GLSurfaceView> out) {
        if (v instanceof GLSurfaceView) out.add((GLSurfaceView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** New log lines of the app and the URLs it opened, to standard output. */
    private void output() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LOG_TAG);
        for (; logs_seen < logs.size(); logs_seen++) System.out.println(logs.get(logs_seen).msg);
        Intent in;
        while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (in.getData() != null) {
                urls.add(in.getDataString());
                System.out.println("URL " + in.getData());
            }
    }

    // Touch screen ----------------------------------------------------------------------------

    private long down_time;

    /** One finger's MotionEvent (ACTION_DOWN, ACTION_MOVE, ACTION_UP) at screen px, through the window. */
    public void finger(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) down_time = now;
        MotionEvent ev = MotionEvent.obtain(down_time, now, action, x, y, 0);
        activity.dispatchTouchEvent(ev);
        ev.recycle();
    }

    public void tap(float x, float y) {
        finger(MotionEvent.ACTION_DOWN, x, y);
        run(50);
        finger(MotionEvent.ACTION_UP, x, y);
        run(STEP_MS);
    }

    /** One finger from (x1, y1) to (x2, y2) over ms, a move each step. */
    public void drag(float x1, float y1, float x2, float y2, int ms) {
        finger(MotionEvent.ACTION_DOWN, x1, y1);
        int n = Math.max(1, ms / STEP_MS);
        for (int i = 1; i <= n; i++) {
            run(STEP_MS);
            finger(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n);
        }
        finger(MotionEvent.ACTION_UP, x2, y2);
        run(STEP_MS);
    }

    /** Finger actions separated by ';' or new lines: "tap x y", "drag x1 y1 x2 y2 ms", "wait ms". */
    public void script(String script) {
        for (String line : script.split("[;\n]")) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "tap": tap(f(w[1]), f(w[2])); break;
                case "drag": drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]), (int) f(w[5])); break;
                case "wait": run((int) f(w[1])); break;
                case "": break;
                default: throw new IllegalArgumentException("unknown finger action: " + line);
            }
        }
    }

    private static float f(String s) { return Float.parseFloat(s); }

    // Screen ----------------------------------------------------------------------------------

    /** The window's views other than GL, drawn in their order, saved as a PNG. */
    public void save_png(String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLACK);
        draw_non_gl(root, new Canvas(bmp));
        try (FileOutputStream os = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static void draw_non_gl(View v, Canvas c) {
        if (v instanceof SurfaceView || v.getVisibility() != View.VISIBLE) return;
        c.save();
        c.translate(v.getLeft() + v.getTranslationX(), v.getTop() + v.getTranslationY());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) draw_non_gl(((ViewGroup) v).getChildAt(i), c);
        } else {
            // Scale is never applied, and a ViewGroup's own rotation is skipped, whereas real view
            // drawing applies both to the group and its children.
            c.rotate(v.getRotation(), v.getPivotX(), v.getPivotY());
            v.draw(c);
        }
        c.restore();
    }
}
