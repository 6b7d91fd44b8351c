/*
 * Exercises Uiu's static helpers under Robolectric: random ranges, index lookup, splitting into
 * single characters, named timers run on the main looper, object and wav files, sample mixing, and
 * turning MotionEvents into per-finger TouchPos entries. Timers fire only when idle advances the
 * paused main looper, so each timer test sets a timer, idles a chosen span and counts the runs.
 * Files are written with into_files and read with from_files; the last argument names a subfolder,
 * or null for the top level.
 */
package com.ixsalor.CommonClass.UIRelatedUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UiuTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Moves the paused main looper's clock ms forward and runs every message that falls due in
     * that span.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test public void rnd_excludes_upper_bound_and_handles_negative_ranges() {
        HashSet<Integer> seen = new HashSet<>();
        for (int i = 0; i < 2000; i++) {
            // rnd(-14, -13) has a single value because the upper bound is excluded.
            assertEquals(-14, Uiu.rnd(-14, -13));
            int v = Uiu.rnd(-3, 3); assertTrue(v >= -3 && v < 3); seen.add(v);
            float f = Uiu.rnd_f01(); assertTrue(f >= 0 && f < 1);
            float g = Uiu.rnd_f11(); assertTrue(g >= -1 && g < 1);
        }
        // rnd(-3, 3) can give -3 to 2, which is six values, and 2000 draws reach all of them.
        assertEquals(6, seen.size());
    }

    @Test public void idx_gives_minus_one_when_absent() {
        assertEquals(2, Uiu.idx(new int[] {3, 5, 7, 9}, 7));
        assertEquals(-1, Uiu.idx(new int[] {3, 5, 7, 9}, 0));
        assertEquals(-1, Uiu.idx(new String[] {"top", "rear"}, "soup"));
        assertEquals(-1, Uiu.idx(new String[] {"top", "rear"}, null));
        assertEquals(-1, Uiu.idx(new float[] {1f, 2f}, 3f));
    }

    @Test public void chars_and_chars_join_round_trip_keeping_spaces() {
        String[] a = Uiu.chars("b  b  ");
        // Two letters and four spaces give six one-character strings.
        assertEquals(6, a.length);
        assertEquals("b  b  ", Uiu.chars_join(a));
        assertEquals(0, Uiu.chars("").length);
    }

    @Test public void repeating_timer_fires_on_main_looper_until_cancelled() {
        int[] runs = {0};
        Uiu.tmr("t-rep", 100, () -> { assertTrue(Looper.myLooper() == Looper.getMainLooper()); runs[0]++; });
        idle(250);
        // With a 100 ms period, 250 ms of idling reaches only the firings at 100 and 200 ms.
        assertEquals(2, runs[0]);
        assertTrue(Uiu.tmr_active("t-rep"));
        Uiu.tmr_cancel("t-rep");
        // Cancelling null or a name that was never set throws nothing.
        Uiu.tmr_cancel(null);
        Uiu.tmr_cancel("t-unknown");
        idle(500);
        assertEquals(2, runs[0]);
        assertFalse(Uiu.tmr_active("t-rep"));
    }

    @Test public void oneshot_set_from_a_thread_without_looper_runs_once_on_main_looper() throws Exception {
        ArrayList<String> runs = new ArrayList<>();
        Thread th = new Thread(() -> {
            Uiu.tmr_oneshot("t-one", 50, () -> runs.add("replaced"));
            // The second oneshot under the same name replaces the first, so only its closure runs.
            // It runs on the main looper even though it was set from a thread with no looper.
            Uiu.tmr_oneshot("t-one", 50, () -> runs.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"));
        });
        th.start(); th.join();
        // The timer already counts as active before the main looper has run anything.
        assertTrue(Uiu.tmr_active("t-one"));
        idle(100);
        assertEquals("[main]", runs.toString());
        assertFalse(Uiu.tmr_active("t-one"));
    }

    @Test public void saved_object_reads_back_and_broken_or_missing_file_reads_null() throws Exception {
        HashMap<String, int[]> log = new HashMap<>();
        log.put("i", new int[] {2, 1});
        assertTrue(Uiu.write_object_file(log, Uiu.into_files(ctx, "pl.obj", null)));
        @SuppressWarnings("unchecked")
        HashMap<String, int[]> back = (HashMap<String, int[]>) Uiu.read_object_file(Uiu.from_files(ctx, "pl.obj", null));
        assertArrayEquals(new int[] {2, 1}, back.get("i"));

        try (OutputStream os = Uiu.into_files(ctx, "pl.obj", null)) { os.write("not an object".getBytes()); }
        // Bytes that are not a serialized object read back as null, not as an exception.
        assertNull(Uiu.read_object_file(Uiu.from_files(ctx, "pl.obj", null)));
        // A file that does not exist, here in a subfolder, also reads as null.
        assertNull(Uiu.read_object_file(Uiu.from_files(ctx, "none.obj", "Modeling")));
    }

    @Test public void list_files_of_missing_folder_is_empty_and_lists_bare_names() {
        // A folder that has not been created yet lists as an empty array, not as null.
        assertEquals(0, Uiu.list_files(ctx, "Modeling").length);
        Uiu.write_object_file("x", Uiu.into_files(ctx, "3_m.mod", "Modeling"));
        assertArrayEquals(new String[] {"3_m.mod"}, Uiu.list_files(ctx, "Modeling"));
    }

    @Test public void pressed_wav_is_saved_and_read_back_clipped() {
        Uiu.Wav w = Uiu.press(new int[] {40000, 100, -40000}, new int[] {-5, 0, 7});
        w.save(Uiu.into_files(ctx, "a.wav", "Wavs"));
        Uiu.Wav back = new Uiu.Wav(Uiu.from_files(ctx, "a.wav", "Wavs"));
        // press takes no rate, and the file reads back at 44100.
        assertEquals(44100, back.rate);
        // press clips samples to the short range: 40000 becomes 32767 and -40000 becomes -32768.
        assertArrayEquals(new short[] {32767, 100, -32768}, back.l);
        assertArrayEquals(new short[] {-5, 0, 7}, back.r);
    }

    @Test public void remix_renders_fixed_length_chunks_resuming_into_the_sample() {
        int[][] silent = Uiu.remix(0.25);
        // 0.25 s at 44100 frames a second is 11025 frames per channel.
        assertEquals(11025, silent[0].length);
        assertEquals(11025, silent[1].length);
        for (int i = 0; i < 11025; i++) assertTrue(silent[0][i] == 0 && silent[1][i] == 0);

        int[] ramp = new int[100];
        for (int i = 0; i < 100; i++) ramp[i] = i * 10;
        Uiu.Wav w = Uiu.press(ramp, ramp);
        // started 10 frames before the chunk, half gain: the chunk opens at frame 10
        int[][] lr = Uiu.remix(2.0 / 44100, new Uiu.WavMixing(w, 0.5f, -10.5 / 44100, 0.00));
        // Frames 10 and 11 of the ramp hold 100 and 110, and the 0.5 gain halves them to 50 and
        // 55.
        assertArrayEquals(new int[] {50, 55}, lr[0]);
        assertArrayEquals(new int[] {50, 55}, lr[1]);
    }

    private static MotionEvent ev(int action, float[][] xy) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xy.length];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xy.length];
        for (int i = 0; i < xy.length; i++) {
            pp[i] = new MotionEvent.PointerProperties(); pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords(); pc[i].x = xy[i][0]; pc[i].y = xy[i][1];
        }
        // Pointer ids equal their indexes in xy, so finger i becomes key i in the map the tests
        // read.
        return MotionEvent.obtain(0, 0, action, xy.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test public void touch_gives_began_moved_ended_per_finger() {
        HashMap<Integer, Uiu.TouchPos> td = new HashMap<>();
        td = Uiu.touch2td_LolliPop21(null, ev(MotionEvent.ACTION_DOWN, new float[][] {{10, 20}}), td);
        Uiu.TouchPos f0 = td.get(0);
        assertEquals("began", f0.action);
        // A began entry takes the down point as both its base and its next position.
        assertEquals(10f, f0.base_x, 0); assertEquals(20f, f0.next_y, 0);

        td = Uiu.touch2td_LolliPop21(null, ev(MotionEvent.ACTION_MOVE, new float[][] {{15, 25}}), td);
        assertEquals("moved", f0.action);
        // A move shifts next into prev and leaves base at the down point.
        assertEquals(10f, f0.prev_x, 0); assertEquals(15f, f0.next_x, 0); assertEquals(10f, f0.base_x, 0);

        // second finger down at index 1, then lifted: the first finger keeps moving
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The pointer index in the action's upper bits marks only finger 1 as began. Finger 0,
        // carried in the same event, is updated as moved.
        td = Uiu.touch2td_LolliPop21(null, ev(MotionEvent.ACTION_POINTER_DOWN | pointer1, new float[][] {{16, 25}, {50, 60}}), td);
        assertEquals("began", td.get(1).action);
        assertEquals("moved", f0.action);
        td = Uiu.touch2td_LolliPop21(null, ev(MotionEvent.ACTION_POINTER_UP | pointer1, new float[][] {{17, 25}, {55, 66}}), td);
        assertEquals("ended", td.get(1).action);
        // The lifted finger takes the up point as next and its last point as prev.
        assertEquals(55f, td.get(1).next_x, 0); assertEquals(50f, td.get(1).prev_x, 0);
        assertEquals("moved", f0.action);

        td = Uiu.touch2td_LolliPop21(null, ev(MotionEvent.ACTION_UP, new float[][] {{18, 25}}), td);
        assertEquals("ended", f0.action);
        assertEquals(18f, f0.next_x, 0);
        assertEquals(2, td.size());  // ended entries stay for the caller to remove
    }
}
