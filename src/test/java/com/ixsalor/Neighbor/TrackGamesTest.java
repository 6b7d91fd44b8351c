/*
 * Drives player 0's tank along a hand-built route by holding a finger on it: a closed polyline
 * sampled one point per unit, with the tank's place on it kept in s_now. control turns a route
 * point ahead into handle offsets for hold, and drive recomputes them on every step. For the
 * asshimar hunts, hunt snapshots every asshimar, reverses the route when they run the wrong way,
 * and every fourth step scores nine plans with play_out, which simulates the tank and copies of
 * the asshimars 100 steps ahead. route, s_now, asshimars, step, since_turn, lane and dys carry
 * state from step to step.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import org.junit.Test;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The track games played by touch. Player 0 holds a finger on its tank (Neighbor.began3 grabs
 * it) and keeps it where moved3_core makes the handle the tank's ROCKET steering (drive3): below
 * the tank for thrust, to the side it should turn to. The finger follows a route along the road.
 */
public class TrackGamesTest extends Play {
    float[][] route;   // a closed route, a point per unit of length
    float s_now;       // the tank's place on it

    /** The closed route through xz corners. */
    void route(float[][] corners) {
        List<float[]> r = new ArrayList<>();
        for (int k = 0; k < corners.length; k++) {
            // Each edge runs from corner k to the next, wrapping to the first, so the route is
            // closed.
            float[] a = corners[k], b = corners[(k + 1) % corners.length];
            // n points per edge, its length truncated, starting at a and excluding b, which opens
            // the next edge; an edge shorter than 1 adds none. Example: corners (0,0), (3,0),
            // (3,4) give 3 + 4 + 5 = 12 points.
            int n = (int) Math.hypot(b[0] - a[0], b[1] - a[1]);
            for (int i = 0; i < n; i++) r.add(new float[]{a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n});
        }
        route = r.toArray(new float[0][]);
    }

    /** Corners on arcs of radius 75 round {cx, cz, from, to} (yaw of the arm, degrees); straights join them. */
    static float[][] arcs(float[]... arcs) {
        List<float[]> r = new ArrayList<>();
        for (float[] a : arcs)
            for (int k = 0; k <= 18; k++) {
                double y = Math.toRadians(a[2] + (a[3] - a[2]) * k / 18);
                r.add(new float[]{a[0] + 75 * (float) Math.sin(y), a[1] + 75 * (float) Math.cos(y)});
            }
        return r.toArray(new float[0][]);
    }

    /**
     * Wraps s both ways after truncating toward zero: with 100 points, s = -3 gives 97 and s = 103
     * gives 3.
     */
    float[] at(float s) { return route[((int) s % route.length + route.length) % route.length]; }

    /**
     * The unit horizontal direction from point s to the next, as {x, 0, z}.
     */
    float[] dir(float s) { float[] a = at(s), b = at(s + 1); return Vec.uni(new float[]{b[0] - a[0], 0, b[1] - a[1]}); }

    /** {s, distance} of the route point nearest p; with v, only where the route runs along v; with from >= 0, only up to span ahead of from. */
    float[] near(float[] p, float[] v, float from, float span) {
        float bs = 0, bd = Float.MAX_VALUE;
        for (int k = 0; k < route.length; k++) {
            // With from >= 0, points more than span past from going forward, wrapping round, are
            // skipped.
            if (from >= 0 && ((k - from) % route.length + route.length) % route.length > span) continue;
            float x = route[k][0] - p[0], z = route[k][1] - p[2], d = x * x + z * z;
            // With v, only points whose route direction is within about 45 degrees of v's
            // horizontal direction (dot above 0.7) count.
            if (d < bd && (v == null || Vec.dot(dir(k), Vec.uni(new float[]{v[0], 0, v[2]})) > 0.7f)) { bd = d; bs = k; }
        }
        // If no point qualifies, s is 0 and the distance is the square root of Float.MAX_VALUE.
        return new float[]{bs, (float) Math.sqrt(bd)};
    }

    /** Degrees from +z toward +x. */
    static float yaw(float[] v) { return (float) Math.toDegrees(Math.atan2(v[0], v[2])); }

    /**
     * The handle {hx, hy} for a tank at p heading yaw, s along the route, with thrust handle dy:
     * hx turns it toward the route 15 ahead, lane to its right; hy brings dy to dys (below 0
     * runs, faster only where the route runs straight), or stops it to turn while it faces away.
     */
    float[] control(float[] p, float yaw, float s, float lane, float dys, float dy) {
        float[] a = at(s + 15), d = dir(s + 15);
        // The aim point 15 ahead is shifted sideways by lane, and err, wrapped into [-180, 180),
        // is the turn still needed: target yaw 170 with yaw -170 gives -20.
        float err = (yaw(new float[]{a[0] - d[2] * lane - p[0], 0, a[1] + d[0] * lane - p[2]}) - yaw + 540) % 360 - 180;
        // More than 60 degrees off, dys 2 stops the run so the tank turns in place.
        if (Math.abs(err) > 60) dys = 2;
        // Where the route bends within the next 40 (dot below 0.95), dys is raised to at least
        // -6.5, which slows -9.5.
        if (Vec.dot(dir(s), dir(s + 40)) < 0.95f) dys = Math.max(dys, -6.5f);
        // hx is -4 * err within ±11; hy overshoots toward dys by 3 times the gap, within [-10,
        // 30]: dys -4.5 from dy 0 gives -18, held to -10.
        return new float[]{Math.max(-11, Math.min(11, -err * 4)), Math.max(-10, Math.min(30, dys + 3 * (dys - dy)))};
    }

    /** Holds the finger on player 0's tank (a touch grabs it) and moves it where it drives the route. */
    void drive(float lane, float dys) {
        Nbu.Tank t = Nbu.pidx2tank(0);
        // yubi below 0 means no finger holds the tank; hold at 0, 0 grabs it, and s_now restarts
        // at the nearest point running along its heading.
        if (t.yubi < 0) { hold(0, 0, 0); s_now = near(t.pos, t.mvu, -1, 0)[0]; return; }
        float[] n = near(t.pos, null, s_now - 30, 90);
        // The nearest point from 30 behind to 60 ahead is kept if within 20, which stops s_now
        // jumping to another stretch of road; else the whole route is searched.
        s_now = n[1] < 20 ? n[0] : near(t.pos, null, -1, 0)[0];
        float[] h = control(t.pos, yaw(t.mvu), s_now, lane, dys, t.handle_dy_curr);
        hold(0, h[0], h[1]);
    }

    List<float[]> asshimars = new ArrayList<>();   // {x, z, mvu x, mvu z, pit, speed}
    /**
     * step counts hunt calls; since_turn counts the steps on which a reversal was wanted.
     */
    int step, since_turn;
    float lane, dys;

    /**
     * One step of the hunt for the asshimars: the tank drives the loop they run, turns round when
     * none runs the way it wants them (ahead of it from behind, toward it from the front), and
     * takes the plan (lane; fast, on or stop) whose next second, played out, bumps asshimars that
     * way and none the other.
     */
    void hunt(boolean behind) {
        Nbu.Tank t = Nbu.pidx2tank(0);
        asshimars.clear();
        int same = 0, opp = 0;
        for (Mono m : ma.shared_mono_Dic.values()) {
            if (m.role != 5 || ((Nbu.Jama) m).status == 1) continue;
            Nbu.Jama j = (Nbu.Jama) m;
            float[] v = Vec.mns(j.pos, j.prev_pos);
            // Not live: kept with its last displacement as heading, pit 0 and speed 1, and left
            // out of the direction count.
            if (j.status != 0) { asshimars.add(new float[]{j.pos[0], j.pos[2], v[0], v[2], 0, 1}); continue; }
            // Live: its heading and pit, speed 0.4 at pit 0, otherwise 0.6.
            asshimars.add(new float[]{j.pos[0], j.pos[2], j.mvu[0], j.mvu[2], j.pit, j.pit == 0 ? 0.4f : 0.6f});
            if (j.pit == 0) continue;
            // One with pit set is counted as running with the route or against it by which
            // directional search finds a nearer point.
            if (near(j.pos, j.mvu, -1, 0)[1] < near(j.pos, Vec.inv(j.mvu), -1, 0)[1]) same++; else opp++;
        }
        // Reverse once none runs the wanted way while some run the other; since_turn only grows
        // while that holds, so 500 such steps are needed first.
        if ((behind ? same : opp) == 0 && (behind ? opp : same) > 0 && ++since_turn > 500) {
            // Arrays.asList is a view over route, so this reverses route in place and s_now must
            // be found again.
            Collections.reverse(Arrays.asList(route));
            s_now = near(t.pos, t.mvu, -1, 0)[0];
            since_turn = 0;
        }
        if (step++ % 4 == 0) {
            float best = Float.MAX_VALUE;
            for (float l : new float[]{0, 11, -11})
                for (float d : new float[]{-9.5f, -6.5f, 2}) {
                    // Each plan's cost adds 1 for stopping, 0.5 for -6.5, 0 for -9.5, and 0.01 per
                    // unit of lane; ties keep the earlier plan.
                    float c = play_out(t, l, d, behind) + (d > 0 ? 1 : d > -7 ? 0.5f : 0) + Math.abs(l) * 0.01f;
                    if (c < best) { best = c; lane = l; dys = d; }
                }
        }
        drive(lane, dys);
    }

    /** One step of an asshimar as GSEightRun.asshimar_drive_task runs it; walkers go straight. */
    static void run(float[] a) {
        boolean eight = Neighbor.game_mode.equals("EightRun");
        float lenh = eight ? 75 : 91;
        // A straight mover (pit >= 0) steps along its heading at its speed; one with pit set that
        // leaves the ±lenh box starts turning (pit -1).
        if (a[4] >= 0) {
            a[0] += a[2] * a[5];
            a[1] += a[3] * a[5];
            if (a[4] > 0 && (Math.abs(a[0]) > lenh || Math.abs(a[1]) > lenh)) a[4] = -1;
            return;
        }
        // The turn centre: EightRun picks (±75, ±75) by the sign of x + z, TamboRun the corner on
        // the side of x and z.
        float cx = lenh * (eight ? (a[0] + a[1] < 0 ? -1 : 1) : a[0] > 0 ? 1 : -1), cz = eight ? cx : lenh * (a[1] > 0 ? 1 : -1);
        // A fixed angle per step, its sign set by which side of the heading the centre lies.
        double deg = Math.toRadians(216.00002f / (75 * 6.2831855f)) * (-a[3] * (cx - a[0]) + a[2] * (cz - a[1]) > 0 ? -1 : 1);
        float ax = a[0] - cx, az = a[1] - cz, nx = (float) (Math.cos(deg) * ax + Math.sin(deg) * az), nz = (float) (-Math.sin(deg) * ax + Math.cos(deg) * az);
        float l = (float) Math.hypot(nx, nz) * (deg > 0 ? 1 : -1);
        // The position rotates about the centre and the heading becomes the tangent, divided by
        // the signed radius l.
        a[0] = cx + nx; a[1] = cz + nz; a[2] = nz / l; a[3] = -nx / l;
        // Back inside the box it runs straight again with pit 1.
        if (Math.abs(a[0]) < lenh && Math.abs(a[1]) < lenh) a[4] = 1;
    }

    /** Plays out 100 steps of a plan, the tank as drive3 moves it: -3 per bump the wanted way, 100 per bump the other, 20 per near miss. */
    float play_out(Nbu.Tank t, float lane, float dys, boolean behind) {
        float[] p = {t.pos[0], 0, t.pos[2]};
        float yw = yaw(t.mvu), dx = t.handle_dx_curr, dy = t.handle_dy_curr, s = s_now, cost = 0;
        // scale converts handle values to world movement using the game's eye-to-tank distance for
        // the player count and the form's view height over the device height.
        float scale = 104f / Neighbor.game_spec().gEye2Tank[Nbu.current_player_num - 1] * Nbu.form(0).vh / MainActivity.devH;
        List<float[]> as = new ArrayList<>();
        // Copies with a seventh slot, the near-miss flag, so the real snapshot is never changed.
        for (float[] a : asshimars) as.add(Arrays.copyOf(a, 7));
        for (int f = 1; f <= 100 && !as.isEmpty(); f++) {
            float[] h = control(p, yw, s, lane, dys, dy);
            // Handles chase their targets at the spec's rates; only a negative dy moves the tank
            // forward.
            dx += (h[0] - dx) * t.spec.hdl_dx_chase_rate;
            dy += (h[1] - dy) * t.spec.hdl_dy_chase_rate;
            yw -= scale * t.spec.rot_per_dx * dx;
            float go = dy < 0 ? scale * t.spec.pit_per_dy * -dy : 0;
            p[0] += Math.sin(Math.toRadians(yw)) * go;
            p[2] += Math.cos(Math.toRadians(yw)) * go;
            // s is advanced by the distance moved, taking the tank to be following the route.
            s += go;
            for (java.util.Iterator<float[]> it = as.iterator(); it.hasNext(); ) {
                float[] a = it.next();
                run(a);
                float[] d = {a[0] - p[0], 0, a[1] - p[2]};
                // Within 9 marks a near miss; within 7.3 counts as a bump and removes the
                // asshimar.
                if (Vec.abs(d) < 9) a[6] = 1;
                if (Vec.abs(d) > 7.3f) continue;
                it.remove();
                float away = Vec.dot(Vec.uni(d), new float[]{a[2], 0, a[3]});
                // away is how far the offset from tank to asshimar lines up with its heading:
                // above 0.65 is from behind, below 0.35 from the front; a wanted bump is -3, any
                // other 100.
                cost += (behind ? away > 0.65f : away < 0.35f) ? -3 : 100;
            }
        }
        // Each one that came within 9 without a bump adds 20.
        for (float[] a : as) cost += a[6] * 20;
        return cost;
    }

    void circuit(String mode, float[][] corners) {
        start(mode, 2);
        phone.run(1000);
        route(corners);
        // Lane 0 at dys -4.5 on every step.
        List<Integer> losers = play_to_end(() -> drive(0, -4.5f), 120000);
        // each lap passes the core going forward, a point: two win, and the idle player 1 loses
        assertEquals(2, Nbu.pidx2tank(0).point);
        assertEquals(List.of(1), losers);
    }

    @Test
    public void circuit1_two_laps_win() {
        // the straight at x = -250 is taken 12 to the side of player 1's tank
        circuit("Circuit1", new float[][]{{-262, 0}, {-262, -250}, {-50, -250}, {50, -150}, {150, -250}, {250, -150}, {250, -50}, {50, -50}, {50, 50}, {150, 150}, {150, 250}, {-262, 250}});
    }

    @Test
    public void circuit2_two_laps_win() {
        // the straight at z = 300 is taken 10 to the side of player 1's tank
        circuit("Circuit2", new float[][]{{-50, 310}, {-100, 310}, {-200, 200}, {10, 0}, {-200, -200}, {-100, -300}, {100, -300}, {200, -200}, {-10, 0}, {200, 200}, {100, 310}});
    }

    @Test
    public void tambo_run_every_asshimar_bumped_from_behind() {
        start("TamboRun", 1);
        phone.run(1000);
        // the loop the asshimars run: the four paddies' arcs, joined by the straights at x, z = ±16
        route(arcs(new float[]{-91, -91, 90, 360}, new float[]{91, -91, 0, 270}, new float[]{91, 91, -90, 180}, new float[]{-91, 91, 180, 450}));
        Nbu.Tank t = Nbu.pidx2tank(0);
        int[] behind = {0}, last = {t.spec.MaxHP};
        // behind adds up only point increases, counted from MaxHP, on every step; the line after
        // the loop catches the last step's increase.
        play_to_end(() -> { behind[0] += Math.max(0, t.point - last[0]); last[0] = t.point; hunt(true); }, 600000);
        behind[0] += Math.max(0, t.point - last[0]);
        // a point for each of the ten, and the game finished when none was left
        assertEquals(10, behind[0]);
        // No living role-5 piece may remain.
        assertEquals(0, ma.nb_array.get(0).number_living_role5());
    }

    @Test
    public void eight_run_bumped_from_the_front_ejected() {
        start("EightRun", 1);
        phone.run(1000);
        route(arcs(new float[]{-75, -75, 90, 360}, new float[]{75, 75, 180, -90}));
        Nbu.Tank t = Nbu.pidx2tank(0);
        // hunt(false) scores bumps from the front as the wanted ones.
        List<Integer> losers = play_to_end(() -> hunt(false), 300000);
        // bumped from the front till no point is left: ejected, its raku left, the board dimmed
        assertEquals(0, t.point);
        // A role-7 mono must exist at the end.
        assertTrue(ma.shared_mono_Dic.values().stream().anyMatch(m -> m.role == 7));
        assertEquals(List.of(0), losers);
    }
}
