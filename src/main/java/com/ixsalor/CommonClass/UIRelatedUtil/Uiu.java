/*
 * Gives the app static helpers whose shared state lives in static fields: the random source RND,
 * the timer map Timers with its main-thread Handler, the attitude values the sensor listener
 * writes and atu() reads, and the Audios map of loaded tracks. Timer runnables check their
 * identity against Timers, so replacing or cancelling a name silences a copy that is already
 * queued. Sound flows from Wav, which parses RIFF bytes into 16-bit left and right arrays, through
 * remix, which sums WavMixing voices as int frames, to press, which clips them into a Wav;
 * deploy_Audios loads a WAV stream into a track that is then played or stopped by key.
 */
package com.ixsalor.CommonClass.UIRelatedUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared static helpers for logging, random numbers, timers, files, assets, views, touch,
 * sensors and audio; every member is static.
 */
public class Uiu {  // ★　すべてstatic.

    //-----------------------------------------------
    // Log / random / math

    /**
     * With no args the message is logged as is, so a '%' in it is harmless.
     */
    public static void log(String fmt, Object... args) {
        Log.d("Uiu", (args.length == 0) ? fmt : String.format(fmt, args));
    }

    /**
     * A single generator serves rnd, rnd_f01, rnd_f11 and key, so all of their results are drawn
     * from one shared sequence.
     */
    static final Random RND = new Random();

    /**
     * Uniform int in [a, b): b is excluded, so rnd(0, n) indexes an array of length n.
     */
    public static int rnd(int a, int b) { return a + RND.nextInt(b - a); }
    /**
     * Uniform in [0, 1).
     */
    public static float rnd_f01() { return RND.nextFloat(); }
    /**
     * Maps nextFloat's [0, 1) onto [-1, 1): a draw of 0.25 gives -0.5, and 1 itself is never
     * returned.
     */
    public static float rnd_f11() { return RND.nextFloat() * 2f - 1f; }

    /**
     * Any input outside -1..1 gives NaN, which includes a dot product of unit vectors that
     * rounding has pushed just past 1; deg_acos(0) is 90.
     */
    public static float deg_acos(float cos) { return (float) Math.toDegrees(Math.acos(cos)); }

    //-----------------------------------------------
    // Arrays / strings

    public static float max(float[] a) { float m = a[0]; for (float v : a) m = Math.max(m, v); return m; }
    /**
     * max and min both start from a[0], so an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static int max(int[] a) { int m = a[0]; for (int v : a) m = Math.max(m, v); return m; }
    public static float min(float[] a) { float m = a[0]; for (float v : a) m = Math.min(m, v); return m; }

    /**
     * Index of the first element equal to v, or -1 when absent.
     */
    public static int idx(String[] a, String v) { for (int i = 0; i < a.length; i++) if (Objects.equals(a[i], v)) return i; return -1; }
    public static int idx(int[] a, int v) { for (int i = 0; i < a.length; i++) if (a[i] == v) return i; return -1; }
    /**
     * Compares with ==, so NaN is never found and 0.0 matches -0.0.
     */
    public static int idx(float[] a, float v) { for (int i = 0; i < a.length; i++) if (a[i] == v) return i; return -1; }

    /**
     * One String per character, spaces kept; chars_join reverses it.
     */
    public static String[] chars(String s) {
        // Splits by UTF-16 unit, so a character outside the basic plane becomes two half entries,
        // which chars_join puts back together unchanged.
        String[] r = new String[s.length()];
        for (int i = 0; i < r.length; i++) r[i] = String.valueOf(s.charAt(i));
        return r;
    }
    public static String chars_join(String[] a) { return String.join("", a); }

    /**
     * n random characters of [a-z0-9]; never '_', which file names use as separator.
     */
    public static String key(int n) {
        // 36 symbols, each drawn independently from RND; an n of 0 gives an empty key.
        String az09 = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(az09.charAt(RND.nextInt(az09.length())));
        return sb.toString();
    }

    /**
     * Chunks joined in list order into one flat array.
     */
    public static int[] list2ary_int(List<int[]> l) {
        // The first pass sizes the result and the second copies into it; for {1,2} followed by
        // {3}, n is 3 and the result is {1,2,3}.
        int n = 0; for (int[] a : l) n += a.length;
        int[] r = new int[n]; int p = 0;
        for (int[] a : l) { System.arraycopy(a, 0, r, p, a.length); p += a.length; }
        return r;
    }

    /**
     * alpha and rgb run 0..1.
     */
    public static int argb(float a, float[] rgb) {
        // Each channel is truncated, not rounded, so 0.5 becomes 127. Values outside 0..1 give
        // ints outside 0..255, which the bit packing lets spill into neighbouring channels, so
        // inputs must stay in range.
        return Color.argb((int) (a * 255), (int) (rgb[0] * 255), (int) (rgb[1] * 255), (int) (rgb[2] * 255));
    }

    //-----------------------------------------------
    // Timers by name, in ms; tasks run on the main looper, they may be set from any thread.
    // A new timer under a name in use replaces the old one.

    static class Main { static final Handler H = new Handler(Looper.getMainLooper()); }  // made on first timer use
    /**
     * Maps each name to the one runnable that is currently allowed to run; a queued runnable that
     * no longer matches its entry does nothing, and this is how replace and cancel reach posts
     * that are already waiting on the queue.
     */
    static final Map<String, Runnable> Timers = new ConcurrentHashMap<>();

    /**
     * Repeats at a fixed rate, first after one period, until tmr_cancel(name).
     */
    public static void tmr(final String name, final int period, final Runnable task) {
        // A one-element array lets the runnable advance its own deadline. Deadlines are absolute
        // uptime values: with a period of 100 started at uptime 1000, runs fall due at 1100, 1200
        // and 1300, so one late run does not shift the later ones.
        final long[] next = {SystemClock.uptimeMillis() + period};
        Runnable r = new Runnable() { @Override public void run() {
            // Ends the chain once the name has been cancelled or taken by another timer.
            if (Timers.get(name) != this) return;
            // If the main thread falls behind by several periods, each repost names a time already
            // past, so the missed runs follow one another at once until the schedule catches up.
            next[0] += period; Main.H.postAtTime(this, next[0]);  // set before task, so task may cancel
            task.run();
        }};
        // Registering before posting means the identity check already sees this runnable when it
        // first runs.
        tmr_put(name, r); Main.H.postAtTime(r, next[0]);
    }

    /**
     * Runs once after delay, always later than the call; the name is free again when it runs.
     */
    public static void tmr_oneshot(final String name, int delay, final Runnable task) {
        Runnable r = new Runnable() { @Override public void run() {
            // Removes the entry only while it still maps to this runnable, so a oneshot replaced
            // under the same name neither runs nor removes the timer that replaced it.
            if (Timers.remove(name, this)) task.run();
        }};
        tmr_put(name, r); Main.H.postDelayed(r, delay);
    }

    private static void tmr_put(String name, Runnable r) {
        // put returns the runnable it replaced; that runnable's queued post is dropped, and if it
        // is already running it ends its chain at the identity check.
        Runnable old = Timers.put(name, r);
        if (old != null) Main.H.removeCallbacks(old);
    }

    public static void tmr_cancel(String name) {
        // ConcurrentHashMap rejects null keys, so a null name returns early instead of throwing.
        if (name == null) return;
        Runnable r = Timers.remove(name);
        if (r != null) Main.H.removeCallbacks(r);
    }

    /**
     * A oneshot stays active until it runs; a repeating timer stays active until it is cancelled
     * or replaced.
     */
    public static boolean tmr_active(String name) { return Timers.containsKey(name); }

    //-----------------------------------------------
    // App files: <filesDir>/<subDir>/<name>; subDir null is the files dir itself.

    private static File dir_of(Context c, String subDir) { return subDir == null ? c.getFilesDir() : new File(c.getFilesDir(), subDir); }
    /**
     * With subDir null the file sits directly in the files folder: the name a.dat gives
     * <filesDir>/a.dat.
     */
    private static File file_of(Context c, String name, String subDir) { return new File(dir_of(c, subDir), name); }

    /**
     * Overwrites the file, making its folder if needed; null on error.
     */
    public static OutputStream into_files(Context c, String name, String subDir) {
        // The mkdirs result is not checked; if the folder still cannot be made, FileOutputStream
        // throws FileNotFoundException and null is returned. The caller must close the stream, or
        // pass it to write_object_file, which closes it.
        File f = file_of(c, name, subDir); f.getParentFile().mkdirs();
        try { return new FileOutputStream(f); } catch (FileNotFoundException e) { log("into_files %s", e); return null; }
    }

    /**
     * null when missing.
     */
    public static InputStream from_files(Context c, String name, String subDir) {
        // The stream belongs to the caller; read_object_file closes it.
        try { return new FileInputStream(file_of(c, name, subDir)); } catch (FileNotFoundException e) { return null; }
    }

    public static boolean test_files(Context c, String name, String subDir) { return file_of(c, name, subDir).exists(); }
    /**
     * Returns false when the file is missing or cannot be deleted, and a folder that is not empty
     * is not deleted.
     */
    public static boolean kill_files(Context c, String name, String subDir) { return file_of(c, name, subDir).delete(); }

    /**
     * Bare names; an empty array, never null, when the folder is missing.
     */
    public static String[] list_files(Context c, String subDir) {
        // File.list returns null when the path is not a folder or cannot be read, and that case is
        // turned into the empty array.
        String[] l = dir_of(c, subDir).list();
        return l == null ? new String[0] : l;
    }

    public static String path_files(Context c, String name, String subDir) { return file_of(c, name, subDir).getAbsolutePath(); }

    /**
     * Serializes o into os, then flushes and closes it; false on failure.
     */
    public static boolean write_object_file(Object o, OutputStream os) {
        // The try block closes oos, and os with it, whether writing succeeds or throws; any
        // exception, including NotSerializableException, gives false.
        try (ObjectOutputStream oos = new ObjectOutputStream(os)) { oos.writeObject(o); oos.flush(); return true;
        } catch (Exception e) { log("write_object_file %s", e); return false; }
    }

    /**
     * One object, stream closed; null on any failure (null stream, broken or outdated class).
     */
    public static Object read_object_file(InputStream is) {
        // Listing is as the first resource closes the caller's stream even when the
        // ObjectInputStream constructor throws, for example on a stream with no serialization
        // header. A null is makes that constructor throw NullPointerException, which is caught,
        // and a null resource is skipped when closing.
        try (InputStream in = is; ObjectInputStream ois = new ObjectInputStream(in)) { return ois.readObject();
        } catch (Exception e) { log("read_object_file %s", e); return null; }
    }

    //-----------------------------------------------
    // Assets

    /**
     * null when missing.
     */
    public static InputStream from_asset(Context c, String dir, String name) {
        // The caller must close the returned stream.
        try { return c.getAssets().open(dir + "/" + name); } catch (IOException e) { log("from_asset %s", e); return null; }
    }

    /**
     * A new bitmap on every call (callers recycle it); null when missing.
     */
    public static Bitmap assets_png(Context c, String path) {
        // decodeStream also returns null for bytes that are not an image, so null covers both
        // missing and undecodable files.
        try (InputStream is = c.getAssets().open(path)) { return BitmapFactory.decodeStream(is); } catch (IOException e) { return null; }
    }

    /**
     * Every decodable top-level .png of dir, keyed by its bare file name.
     */
    public static HashMap<String, Bitmap> assets_pngs(Context c, String dir) {
        HashMap<String, Bitmap> r = new HashMap<>();
        try {
            // AssetManager.list returns bare names; subfolders lack the .png suffix and are
            // skipped, and a name whose decode fails is left out rather than mapped to null.
            for (String f : c.getAssets().list(dir)) {
                Bitmap b = f.endsWith(".png") ? assets_png(c, dir + "/" + f) : null;
                if (b != null) r.put(f, b);
            }
        } catch (IOException e) { log("assets_pngs %s", e); }
        return r;
    }

    public static String assets_text(Context c, String path) {
        // bytes_of closes the asset stream, and the bytes are then decoded as UTF-8.
        try { return new String(bytes_of(c.getAssets().open(path)), StandardCharsets.UTF_8); } catch (IOException e) { log("assets_text %s", e); return null; }
    }

    /**
     * Whole stream, closed afterwards; empty for null or on error.
     */
    private static byte[] bytes_of(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        if (is == null) return bo.toByteArray();
        // Reads in 8 KB blocks until read returns -1 at the end of the stream; on an error the
        // bytes read so far are still returned.
        try (InputStream in = is) { byte[] b = new byte[8192]; for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
        } catch (IOException e) { log("bytes_of %s", e); }
        return bo.toByteArray();
    }

    //-----------------------------------------------
    // Layout and views

    public static RelativeLayout.LayoutParams rlp(int x, int y, int w, int h) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
        // w and h go straight to LayoutParams, so MATCH_PARENT and WRAP_CONTENT work as sizes.
        p.leftMargin = x; p.topMargin = y;
        return p;
    }
    /**
     * Integer halving rounds the offset down: a centre of 100 with a width of 51 puts the left
     * edge at 75.
     */
    public static RelativeLayout.LayoutParams rlp_center(int cx, int cy, int w, int h) { return rlp(cx - w / 2, cy - h / 2, w, h); }

    /**
     * color is the background.
     */
    public static Button button(Context c, RelativeLayout.LayoutParams lp, String text, int color, View.OnClickListener l) {
        Button b = new Button(c);
        b.setLayoutParams(lp); b.setText(text); b.setBackgroundColor(color); b.setOnClickListener(l);
        return b;
    }

    /**
     * color is the text colour, textSize in sp.
     */
    public static TextView textview(Context c, RelativeLayout.LayoutParams lp, String text, int color, float textSize, int gravity) {
        TextView t = new TextView(c);
        t.setLayoutParams(lp); t.setText(text); t.setTextColor(color); t.setTextSize(textSize); t.setGravity(gravity);
        return t;
    }

    /**
     * Before setContentView: the window covers the status bar.
     */
    public static void keep_full_screen(Activity a) { a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); }

    /**
     * Usable display size, without system bars.
     */
    public static Point devsize(Activity a) { Point p = new Point(); a.getWindowManager().getDefaultDisplay().getSize(p); return p; }
    /**
     * Includes the system bars, so it is at least as large as devsize.
     */
    public static Point devsize_real(Activity a) { Point p = new Point(); a.getWindowManager().getDefaultDisplay().getRealSize(p); return p; }

    /**
     * If nothing can open the URL, the ActivityNotFoundException from startActivity passes to the
     * caller.
     */
    public static void web(String url, Context c) { c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }

    //-----------------------------------------------
    // Touch

    /**
     * One finger, in view-local px: base is where it went down, prev and next the last two places.
     */
    public static class TouchPos {
        public float prev_x, prev_y, next_x, next_y, base_x, base_y;
        /**
         * One of began, moved or ended.
         */
        public String action = "began";
        /**
         * All three positions start equal, so the first difference from prev to next is zero.
         */
        TouchPos(float x, float y) { base_x = prev_x = next_x = x; base_y = prev_y = next_y = y; }
    }

    /**
     * Updates td by pointer id: a finger going down is "began", the lifted one (or all on cancel)
     * "ended", every other "moved". Ended entries stay for the caller to remove.
     */
    public static HashMap<Integer, TouchPos> touch2td_LolliPop21(View v, MotionEvent e, HashMap<Integer, TouchPos> td) {
        // getActionIndex names a finger only for down and up actions; for a move it is 0, and it
        // goes unused because every check below also tests the action.
        int act = e.getActionMasked(), ai = e.getActionIndex();
        if (act == MotionEvent.ACTION_DOWN) td.clear();  // a new gesture: no finger left from before
        // Every pointer in the event is visited, so all fingers still down are refreshed each
        // time. Example: with finger 0 down, adding finger 1 gives POINTER_DOWN with ai 1; entry 1
        // is made as began and entry 0 shifts to moved.
        for (int i = 0; i < e.getPointerCount(); i++) {
            int id = e.getPointerId(i); float x = e.getX(i), y = e.getY(i);
            boolean down = (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_POINTER_DOWN) && i == ai;
            TouchPos tp = td.get(id);
            // An unknown id, such as one the caller has already removed, gets a fresh began entry
            // even during a move.
            if (down || tp == null) { td.put(id, tp = new TouchPos(x, y));
            } else { tp.prev_x = tp.next_x; tp.prev_y = tp.next_y; tp.next_x = x; tp.next_y = y; tp.action = "moved"; }
            // Set after the update so an ended entry keeps the last position; on cancel every
            // finger ends.
            if (act == MotionEvent.ACTION_CANCEL || ((act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_POINTER_UP) && i == ai)) tp.action = "ended";
        }
        // Returns the same map it was given.
        return td;
    }

    //-----------------------------------------------
    // Sensors: attitude in degrees, zeros until the first reading

    static volatile float Azimuth, Pitch, Roll, RotH;
    /**
     * Stays euclidean unless poweron_Sensor registers both sensors; it is read through atu_mode.
     */
    static String AtuMode = "euclidean";

    /**
     * Accelerometer + magnetometer; with both the mode becomes "sensor", else it stays the
     * touch-driven "euclidean".
     */
    public static void poweron_Sensor(Context c) {
        SensorManager sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), mag = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // If either sensor is absent, nothing is registered and the mode stays euclidean.
        if (acc == null || mag == null) return;
        SensorEventListener l = new SensorEventListener() {
            // The latest accelerometer and magnetometer readings are kept in separate arrays
            // because each event carries only one sensor's values.
            final float[] grav = new float[3], geom = new float[3], rot = new float[9], ori = new float[3];
            @Override public void onSensorChanged(SensorEvent ev) {
                System.arraycopy(ev.values, 0, ev.sensor.getType() == Sensor.TYPE_ACCELEROMETER ? grav : geom, 0, 3);
                // Until both sensors have reported, grav or geom is still zero and
                // getRotationMatrix returns false, so the attitude stays at zero.
                if (!SensorManager.getRotationMatrix(rot, null, grav, geom)) return;
                SensorManager.getOrientation(rot, ori);
                // getOrientation gives radians; after conversion, azimuth and roll lie in
                // -180..180 and pitch in -90..90.
                Azimuth = (float) Math.toDegrees(ori[0]); Pitch = (float) Math.toDegrees(ori[1]); Roll = (float) Math.toDegrees(ori[2]);
            }
            @Override public void onAccuracyChanged(Sensor s, int accuracy) {}
        };
        // Uses & rather than && so both registrations are attempted; the mode changes only when
        // both succeed.
        if (sm.registerListener(l, acc, SensorManager.SENSOR_DELAY_UI) & sm.registerListener(l, mag, SensorManager.SENSOR_DELAY_UI)) AtuMode = "sensor";
    }

    /**
     * Compass azimuth, 0..360 clockwise from north.
     */
    public static float atu_azimuth() { return (Azimuth + 360f) % 360f; }

    /**
     * {X turn (pitch), Y turn (azimuth plus the atu_rotH total), Z turn (roll)}.
     */
    public static float[] atu() { return new float[] {Pitch, Azimuth + RotH, Roll}; }
    public static String atu_mode() { return AtuMode; }

    /**
     * Adds deg, clockwise +, to the horizontal turn of atu().
     */
    public static void atu_rotH(float deg) { RotH += deg; }

    //-----------------------------------------------
    // Audio: 16-bit PCM, RATE frames per second for remix and press

    static final int RATE = 44100;

    /**
     * RIFF/WAVE PCM (16, 24 or 32 bit, mono or stereo) held as 16-bit left and right; a missing
     * or unreadable stream gives no frames.
     */
    public static class Wav {
        /**
         * Stays RATE when no fmt chunk is found.
         */
        int rate = RATE;
        /**
         * r starts as the same empty array as l; a mono file also keeps one array for both, so
         * left and right read identically.
         */
        short[] l = new short[0], r = l;

        public Wav(InputStream in) {
            // A null stream yields no bytes and fails the length test below.
            ByteBuffer b = ByteBuffer.wrap(bytes_of(in)).order(ByteOrder.LITTLE_ENDIAN);
            if (b.limit() < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) return;  // "RIFF", "WAVE"
            int ch = 0, bytes = 0;
            // Walks the chunks, each an 8-byte id and size header followed by its data; unknown
            // chunks are stepped over.
            for (int p = 12; p + 8 <= b.limit(); ) {
                int id = b.getInt(p), size = b.getInt(p + 4), d = p + 8;
                // Reads the channel count at offset 2, the sample rate at 4 and the bits per
                // sample at 14, so 24 bits give 3 bytes per sample. A fmt chunk must come before
                // data for the data to be read.
                if (id == 0x20746d66) { ch = b.getShort(d + 2); rate = b.getInt(d + 4); bytes = b.getShort(d + 14) / 8; }  // "fmt "
                if (id == 0x61746164 && ch > 0 && bytes >= 2) {  // "data": keep the top 16 bits of each sample
                    // The frame count comes from the declared size, cut to what the buffer
                    // actually holds: 4000 bytes of 16-bit stereo give 1000 frames.
                    int n = Math.min(size, b.limit() - d) / (ch * bytes);
                    l = new short[n]; r = (ch == 1) ? l : new short[n];
                    for (int i = 0; i < n; i++) {
                        int f = d + i * ch * bytes;
                        // Little-endian samples store their high bytes last, so the top 16 bits
                        // sit at the end of each sample: for 24-bit, at f+1.
                        l[i] = b.getShort(f + bytes - 2);
                        // The right sample follows the left one, bytes further on; any channels
                        // beyond the second are dropped.
                        if (ch > 1) r[i] = b.getShort(f + 2 * bytes - 2);
                    }
                }
                // Chunks are padded to an even length, so a chunk of size 7 is followed by one pad
                // byte before the next header.
                p = d + size + (size & 1);
            }
        }

        /**
         * Keeps the arrays it is given; press passes its clipped arrays straight in.
         */
        Wav(int rate, short[] l, short[] r) { this.rate = rate; this.l = l; this.r = r; }

        /**
         * 16-bit stereo RIFF/WAVE; os is flushed and closed.
         */
        public void save(OutputStream os) {
            // A 44-byte header plus 4 bytes per stereo frame; r must be at least as long as l.
            ByteBuffer b = ByteBuffer.allocate(44 + l.length * 4).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF size is the file length less 8: the 36 header bytes after it plus the data.
            // Format 1 is PCM, with 2 channels, a byte rate of rate*4, a block align of 4 and 16
            // bits.
            b.putInt(0x46464952).putInt(36 + l.length * 4).putInt(0x45564157)
             .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 2).putInt(rate).putInt(rate * 4).putShort((short) 4).putShort((short) 16)
             .putInt(0x61746164).putInt(l.length * 4);
            for (int i = 0; i < l.length; i++) b.putShort(l[i]).putShort(r[i]);
            // os is closed even when the write fails; the error is only logged.
            try (OutputStream o = os) { o.write(b.array()); o.flush(); } catch (IOException e) { log("Wav.save %s", e); }
        }
    }

    /**
     * One voice of a remix: offset (s) is where the chunk starts relative to the sound's start
     * (negative once it is playing), pan -1 left .. 1 right, 0 centre.
     */
    public static class WavMixing {
        final Wav wav; final float gain_l, gain_r; final double offset;
        public WavMixing(Wav wav, float gain, double offset, double pan) {
            this.wav = wav; this.offset = offset;
            // Pan lowers only the far side: pan 0 keeps the full gain on both, pan 0.5 gives
            // gain*0.5 left and gain*1 right, and pan 1 silences the left.
            gain_l = gain * (float) Math.min(1, 1 - pan); gain_r = gain * (float) Math.min(1, 1 + pan);
        }
    }

    /**
     * round(seconds*RATE) frames {left, right} summed from mixes; no mixes gives silence.
     */
    public static int[][] remix(double seconds, WavMixing... mixes) {
        // 1.5 s gives 66150 frames.
        int n = (int) Math.round(seconds * RATE);
        int[][] lr = new int[2][n];
        for (WavMixing m : mixes) {
            for (int t = 0; t < n; t++) {
                // The source index is found by time and truncated, so the voice is resampled to
                // RATE by taking the sample at or before each instant: with an offset of 0.5 s,
                // output frame 44100 (1 s) and a 22050 Hz source, the index is 11025.
                int i = (int) (((double) t / RATE - m.offset) * m.wav.rate);
                // Frames before the voice starts or after it ends add nothing.
                if (i < 0 || i >= m.wav.l.length) continue;
                // Sums are held as int so that several voices may exceed 16 bits; press clips them
                // later. Each product is truncated toward zero.
                lr[0][t] += (int) (m.wav.l[i] * m.gain_l); lr[1][t] += (int) (m.wav.r[i] * m.gain_r);
            }
        }
        return lr;
    }

    /**
     * Stereo Wav at RATE, each sum clipped to 16 bits.
     */
    public static Wav press(int[] left, int[] right) {
        short[] l = new short[left.length], r = new short[right.length];
        for (int i = 0; i < l.length; i++) {
            // Clamps to 16 bits: 40000 becomes 32767 and -40000 becomes -32768. right must be at
            // least as long as left.
            l[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, left[i]));
            r[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, right[i]));
        }
        return new Wav(RATE, l, r);
    }

    /**
     * Tracks by key in a concurrent map; each track holds its whole sound in static mode.
     */
    static final Map<String, AudioTrack> Audios = new ConcurrentHashMap<>();

    /**
     * Reads the whole WAV into a static AudioTrack under key, not yet playing; nothing for a
     * missing stream.
     */
    public static void deploy_Audios(String key, InputStream wav, boolean loop) {
        Wav w = new Wav(wav);
        int n = w.l.length;
        // An empty or unreadable WAV adds nothing and leaves any track already stored under key in
        // place.
        if (n == 0) return;
        // Interleaves left and right at 4 bytes per frame, the layout that CHANNEL_OUT_STEREO with
        // 16-bit PCM expects.
        ByteBuffer pcm = ByteBuffer.allocate(n * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; i++) pcm.putShort(w.l[i]).putShort(w.r[i]);
        AudioTrack t = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(w.rate).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
                .setTransferMode(AudioTrack.MODE_STATIC).setBufferSizeInBytes(n * 4).build();
        // In static mode all of the data is written before play, and the buffer size matches it
        // exactly.
        t.write(pcm.array(), 0, n * 4);
        // Loop points count frames; -1 repeats without end.
        if (loop) t.setLoopPoints(0, n, -1);
        // A new track under a key already in use replaces the old one in the map.
        Audios.put(key, t);
    }

    /**
     * Does nothing when no track is deployed under key.
     */
    public static void play_Audios(String key) { AudioTrack t = Audios.get(key); if (t != null) t.play(); }

    /**
     * Stops, releases and forgets the track; nothing when none is deployed.
     */
    public static void stop_Audios(String key) { AudioTrack t = Audios.remove(key); if (t != null) t.release(); }

    //-----------------------------------------------
    // Date

    /**
     * Now, local time, zero-padded: year 4 digits, milli_sec 3, the rest 2.
     */
    public static class DateStrings {
        public String year, mon, day, hour, min, sec, milli_sec;
        public DateStrings() {
            // Locale.US keeps the digits ASCII whatever the device locale, and the space-separated
            // pattern splits into exactly seven fields.
            String[] s = new SimpleDateFormat("yyyy MM dd HH mm ss SSS", Locale.US).format(new Date()).split(" ");
            year = s[0]; mon = s[1]; day = s[2]; hour = s[3]; min = s[4]; sec = s[5]; milli_sec = s[6];
        }
    }
}
