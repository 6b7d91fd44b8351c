/*
 * Base class for the screen-driven tests. Before each test it seeds Uiu's RND through reflection,
 * lets a subclass prepare files in before_start, and starts MainActivity on a Phone. The px
 * helpers project world points to window pixels through a view's gaze and frustum, so taps and
 * drags land where the app draws things. Tapping Aav's wheel, player count and Start, holding a
 * finger on a tank, and playing a game to its end all rest on that projection. The finger field
 * tracks the one pointer these helpers move, so lift and hold can tell whether it is down.
 */
package com.ixsalor.Neighbor;

import android.view.MotionEvent;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.OpenGLView;
import com.ixsalor.CommonClass.OpenGLUtil.Unif;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;
import com.ixsalor.host.Phone;
import com.ixsalor.host.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as the phone does (Start's host stand-ins) and plays it through the screen:
 * the wheel, the player buttons and Start are tapped where Aav draws them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Play {
    /**
     * Set into RND before every test.
     */
    static final long SEED = 1;
    Phone phone;
    MainActivity ma;

    /** Runs before the phone starts the app. */
    void before_start() {}

    @Before
    public void start_phone() throws ReflectiveOperationException {
        // The same dice each run: a game's course does not hang on the machine or the test order.
        Field rnd = Uiu.class.getDeclaredField("RND");
        // setAccessible lets reflection read the field whatever its declared access.
        rnd.setAccessible(true);
        ((Random) rnd.get(null)).setSeed(SEED);
        // Runs after seeding and before the Phone is built, so anything it writes is in place when
        // the app starts.
        before_start();
        phone = new Phone(MainActivity.class, 35.6812, 139.7671);
        ma = MainActivity.ma;
        phone.run(1000);
    }

    /** The app's process ends with each test: the next test starts the app with no game on. */
    @After
    public void end_process() {
        Neighbor.is_game_over = true;
    }

    /** Screen px of a world point in a GL view, through its gaze and frustum. */
    static float[] px(OpenGLView v, float[] frustum, float[] w) {
        // Clip coordinates c = frustum * gaze * (w, 1). Dividing by c[3] gives -1..1, which is
        // mapped onto the view's width and height with y flipped, because screen y grows downward;
        // e.g. (0, 0) maps to the view's centre.
        float[] c = Mat.m4v4(Mat.m4m4(frustum, v.gaze.m4p), new float[]{w[0], w[1], w[2], 1});
        int[] at = new int[2];
        // Adds the view's offset in the window, so the result is a window pixel.
        v.getLocationInWindow(at);
        return new float[]{at[0] + (c[0] / c[3] + 1) * v.getWidth() / 2, at[1] + (1 - c[1] / c[3]) * v.getHeight() / 2};
    }

    /** Screen px of a point of player pidx's world, in that player's view. */
    float[] px(int pidx, float[] w) {
        Neighbor nb = ma.nb_array.get(pidx);
        // Each player has its own view and frustum, so one world point lands at different pixels
        // for different players.
        return px(nb, nb.frustum(), w);
    }

    /** Where player 0's finger is down on the screen, or null. */
    float[] finger;

    void finger(int action, float[] at) {
        phone.finger(action, at[0], at[1]);
        // Any action but ACTION_UP records the point as the current finger; ACTION_UP clears it.
        finger = action == MotionEvent.ACTION_UP ? null : at;
    }

    void lift() {
        // Lifts at the last recorded point; does nothing when no finger is down.
        if (finger != null) finger(MotionEvent.ACTION_UP, finger);
    }

    /** Screen px of a point of player p's world, kept 20 px inside p's view. */
    float[] in_view(int p, float[] w) {
        Neighbor nb = ma.nb_array.get(p);
        float[] s = px(p, w);
        int[] at = new int[2];
        nb.getLocationInWindow(at);
        // Clamps each coordinate 20 px inside the view, so a tank off screen is still touched at
        // the view's edge; e.g. x = 5 on a view at 0 becomes 20.
        return new float[]{Math.max(at[0] + 20, Math.min(at[0] + nb.getWidth() - 20, s[0])), Math.max(at[1] + 20, Math.min(at[1] + nb.getHeight() - 20, s[1]))};
    }

    /**
     * Player p's finger on its tank, put down when the tank stands idle, then held hx right and hy
     * up of it in world units along p's screen axes (turned by gZrot, as moved3_core reads the
     * handle). A finger left on a tank that no longer has it (a new stage's) is lifted first.
     */
    void hold(int p, float hx, float hy) {
        Nbu.Tank t = Nbu.pidx2tank(p);
        Neighbor nb = ma.nb_array.get(p);
        if (finger != null && t.yubi < 0) lift();
        if (finger == null) {
            // A call that puts the finger down applies no offset; the offset takes effect from the
            // next call.
            if (t.status == 0) finger(MotionEvent.ACTION_DOWN, in_view(p, t.pos));
            return;
        }
        // The screen axes are turned by gZrot before they are mapped into the world, so the offset
        // follows the rotated form.
        float[] rz = Mat.rot4("Z", nb.my_form.gZrot);
        float[] sx = nb.nor_clip2world(Mat.m4v3(rz, new float[]{1, 0, 0})), sy = nb.nor_clip2world(Mat.m4v3(rz, new float[]{0, 1, 0}));
        finger(MotionEvent.ACTION_MOVE, in_view(p, Vec.pls(t.pos, Vec.pls(Vec.scl(sx, hx), Vec.scl(sy, hy)))));
    }

    /** Screen px of a point of Aav's world. */
    float[] aav_px(float x, float y, float z) {
        // Builds Aav's frustum from its current width and height on every call.
        return px(ma.aav, new Unif(ma.aav.getWidth(), ma.aav.getHeight()).Frustum, new float[]{x, y, z});
    }

    void tap_aav(float x, float y, float z) {
        float[] p = aav_px(x, y, z);
        phone.tap(p[0], p[1]);
    }

    /** 1P..4P, as Aav places them. */
    void players(int n) {
        // e.g. 3 players taps (70, 15); 2 players taps (40, -15).
        tap_aav(n <= 2 ? 40 : 70, n % 2 == 1 ? 15 : -15, 0);
    }

    void start_game() {
        // Start sits at Aav's origin.
        tap_aav(0, 0, 0);
    }

    /** Turns the wheel with vertical drags on empty space until mode is in front. */
    void wheel_to(String mode) {
        int want = java.util.Arrays.asList(Neighbor.GAME_MODES).indexOf(mode);
        for (int i = 0; i < 10 && !mode.equals(Neighbor.game_mode); i++) {
            int now = java.util.Arrays.asList(Neighbor.GAME_MODES).indexOf(Neighbor.game_mode);
            // Signed step count the short way round: floorMod gives 0..len-1, and counts past half
            // the length turn negative; e.g. with 8 modes, going from 1 to 7 gives 6, which
            // becomes -2.
            int n = Math.floorMod(want - now, Neighbor.GAME_MODES.length);
            if (n > Neighbor.GAME_MODES.length / 2) n -= Neighbor.GAME_MODES.length;
            // At most 5 steps per drag; the loop reads the mode again and drags once more, up to
            // 10 times.
            float dy = Math.max(-5, Math.min(5, n)) * Aav.JACK_PIT / 2.3f;
            // Drags start above centre for forward turns and below for backward ones, leaving room
            // for the drag in its direction.
            float y0 = n > 0 ? 30 : -30;
            float[] p0 = aav_px(-40, y0, 0), p1 = aav_px(-40, y0 - dy, 0);
            phone.drag(p0[0], p0[1], p1[0], p1[1], 300);
        }
        assertTrue("wheel at " + mode, mode.equals(Neighbor.game_mode));
    }

    /** Turns the wheel to mode, picks the players and taps Start; the game is on. */
    void start(String mode, int players) {
        wheel_to(mode);
        players(players);
        // 700 ms lets the player choice take effect before Start is tapped.
        phone.run(700);
        start_game();
        phone.run(100);
        assertTrue(mode + " started", !Neighbor.is_game_over);
    }

    /**
     * Plays turn (finger actions, or nothing) until the game is over, at most ms of app time;
     * then checks the ending every game shares: the loser views dimmed to the game's dark
     * colour, and the wheel back 3 s later. Returns the losers' player indexes.
     */
    java.util.List<Integer> play_to_end(Runnable turn, int ms) {
        // The turn runs before each STEP_MS slice, so finger moves act on the state left by the
        // last slice.
        for (int t = 0; t < ms && !Neighbor.is_game_over; t += Phone.STEP_MS) {
            if (turn != null) turn.run();
            phone.run(Phone.STEP_MS);
        }
        assertTrue(Neighbor.game_mode + " over", Neighbor.is_game_over);
        // Aav is out of the view tree while the game ends, and must be back 3.1 s later.
        assertTrue(ma.aav.getParent() == null);
        phone.run(3100);
        assertTrue("wheel back", ma.aav.getParent() != null);
        java.util.List<Integer> losers = new java.util.ArrayList<>();
        // A loser is a player whose BaseBody's first mesh reference has col equal to col_dark
        // under ==; a player without a BaseBody never counts.
        for (int i = 0; i < Nbu.current_player_num; i++)
            if (ma.nb_array.get(i).body_Dic.get("BaseBody") != null
                    && ma.nb_array.get(i).body_Dic.get("BaseBody").mref[0].col == Neighbor.game_spec().col_dark) losers.add(i);
        return losers;
    }

    /** Runs the app until c holds, at most ms of app time. */
    boolean run_until(BooleanSupplier c, int ms) {
        // Checks c before each slice and once more at the end, so a condition that holds at the
        // deadline still counts.
        for (int t = 0; t < ms && !c.getAsBoolean(); t += Phone.STEP_MS) phone.run(Phone.STEP_MS);
        return c.getAsBoolean();
    }
}
