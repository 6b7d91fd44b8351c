/*
 * Plays the map tank games through the Play base by steering player 0's tank on every tick, then
 * asserts who lost, the points and any side effects. steer turns a target point into a handle
 * offset for hold. way finds the next point toward a target by a breadth-first search over an 80
 * by 80 grid of 4-unit cells; it reuses its answer for 100 ms and rebuilds the levi blockage only
 * when the levi changes. Mitumoku is planned by moku_push, which splits player 0's pieces into two
 * trios and asks side_by_side for the fewest simulated pushes. Every push is checked with free
 * against the failed set that the driving code fills.
 */
package com.ixsalor.Neighbor;

import android.os.SystemClock;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The map tank games played from the wheel to their end. Each tank is driven as a player drives
 * it: a finger put on the tank and held off it (the handle), let go to fire.
 */
public class MapTankGamesTest extends Play {

    @Test
    public void survivor_clears_a_stage_by_crashes_and_ends_when_the_tank_is_out() {
        // Living, non-shot jamas of the god side whose cata_name is neig followed by digits or X.
        Predicate<Nbu.Jama> enemy = j -> !j.is_shot() && j.admiral_key == Neighbor.GOD_KEY && j.cata_name.matches("neig(\\d+|X)");
        boolean[] fired = {false};
        List<Integer> losers = null;
        // Plays up to three games and stops once one reaches stage 2; stage is reread from
        // gamestage_count after each game.
        for (int game = 0, stage = 0; game < 3 && stage < 2; game++, stage = Neighbor.gamestage_count) {  // out on stage 1: plays again
            start("Survivor", 1);
            losers = play_to_end(() -> {
                Nbu.Tank t = Nbu.pidx2tank(0);
                // Nothing is steered while the tank is missing or the stage is starting.
                if (t == null || Neighbor.is_stage_starting) return;
                int left = 0;
                for (Nbu.Jama j : Nbu.jama_dic().values()) {
                    if (j.status != 1 && enemy.test(j)) left++;
                    // fired turns true if any shot ever comes from player 0's tank, which the last
                    // assert forbids.
                    fired[0] |= j.is_shot() && j.creator_key == Neighbor.TANK_KEYS[0];
                }
                // On stage 1 a crash is taken only with a point to spare, else hearts are picked up;
                // after it the tank crashes into all.
                boolean first = Neighbor.gamestage_count == 1, careful = first && t.point <= left;
                // Example: with point 3 and 3 enemies left, careful is true, so hearts are aimed
                // at instead of enemies.
                Nbu.Jama aim = null;
                // The aim is the nearest enemy when not careful. On stage 1 it may also be the
                // nearest heart, but while careful a heart is skipped if an enemy stands within 12
                // of it.
                for (Nbu.Jama j : Nbu.jama_dic().values())
                    if (j.status != 1 && (enemy.test(j) && !careful || first && j.cata_name.equals("neigHeart") && !(careful && near(j.pos, enemy)))
                            && (aim == null || dist(j.pos, t.pos) < dist(aim.pos, t.pos))) aim = j;
                // With no aim, the tank heads for a point 60 from the middle and 0.7 rad further
                // round than its own angle, so it circles.
                double round = Math.atan2(t.pos[0], t.pos[2]) + 0.7;  // or round the land, away from the middle
                float[] w = aim == null ? new float[]{60 * (float) Math.sin(round), 0, 60 * (float) Math.cos(round)} : aim.pos;
                // The added vector is w minus the tank, turned a right angle in the xz plane.
                // Adding 0.3 of it moves the target about 17 degrees sideways as seen from the
                // tank.
                if (!careful && dist(w, t.pos) > 25) w = Vec.pls(w, Vec.scl(new float[]{t.pos[2] - w[2], 0, w[0] - t.pos[0]}, 0.3f));  // not head-on into its shots
                for (Nbu.Jama j : Nbu.jama_dic().values()) {  // side-steps a shot coming at the tank
                    if (!first || !j.is_shot() || j.status == 1 || j.admiral_key != Neighbor.GOD_KEY) continue;
                    float[] m = Vec.uni(Nbu.vxz(j.mvu)), rel = Nbu.dvxz(t.pos, j.pos), side = Vec.mns(rel, Vec.scl(m, Vec.dot(rel, m)));
                    // A shot within 30 ahead along its own flight that passes within 5 of the tank
                    // sends the tank 20 off the flight line on its own side. When the shot is dead
                    // on, it goes to a fixed perpendicular instead.
                    if (Vec.dot(rel, m) > 0 && Vec.dot(rel, m) < 30 && Vec.abs(side) < 5)
                        w = Vec.pls(t.pos, Vec.scl(Vec.abs(side) < 0.01f ? new float[]{-m[2], 0, m[0]} : Vec.uni(side), 20));
                }
                // Careful play routes around enemies with a margin of 3.5.
                steer(0, careful ? way(t.pos, w, enemy, 3.5f) : w, 8);
            }, 150000);
            lift();
        }
        assertEquals(Collections.singletonList(0), losers);
        assertTrue("a cleared stage started the next", Neighbor.gamestage_count >= 2);
        assertFalse("every kill was a crash", fired[0]);
    }

    @Test
    public void modesurv_rebirths_the_tanks_every_500_ticks() {
        wheel_to("Survivor");
        // The mode is changed on the wheel before the players are chosen and the game is started.
        Nbu.game_mode_change("ModeSurv");  // Survivor's variant with random tanks and ghosts
        players(1);
        phone.run(700);
        start_game();
        phone.run(700);
        assertEquals("ModeSurv", Neighbor.game_mode);
        Nbu.Tank t = Nbu.pidx2tank(0);
        assertTrue("tank reborn", run_until(() -> Nbu.pidx2tank(0) != t, 6000));
        // A shared_age under 100 shows the tank was just made.
        assertTrue(Nbu.pidx2tank(0).shared_age < 100);
    }

    @Test
    public void vs_mode_is_won_by_the_tank_that_shoots_the_other_out() {
        start("V.S.Mode", 2);
        List<Integer> losers = play_to_end(() -> {
            Nbu.Tank t = Nbu.pidx2tank(0), e = Nbu.pidx2tank(1);
            float[] d = Nbu.dvxz(e.pos, t.pos);
            boolean open = clear(t.pos, e.pos);
            float[] m = Vec.uni(Nbu.vxz(t.mvu));
            // Fires when the line is clear and the enemy is ahead within 80 and less than 1.5 off
            // the heading. A held finger is let go to fire; otherwise the finger is put on the
            // tank to ready the next shot.
            if (open && Vec.dot(d, m) > 0 && Math.abs(d[0] * m[2] - d[2] * m[0]) < 1.5f && Vec.abs(d) < 80) { if (finger != null) lift(); else hold(0, 0, 0); }  // fire
            else if (Vec.abs(d) < 15) steer(0, way(t.pos, Vec.mns(e.pos, Vec.scl(Vec.uni(Nbu.vxz(e.pos)), 30)), j -> true, 2.5f), 5);  // no crash: back off toward the middle
            else steer(0, open ? e.pos : way(t.pos, e.pos, j -> true, 2.5f), 5);
        }, 300000);
        lift();
        assertEquals(Collections.singletonList(1), losers);
        assertTrue(Nbu.pidx2tank(1).point <= 0 && Nbu.pidx2tank(0).point > 0);
    }

    /**
     * Player 0 lines its tank up so its view holds the 10- and the 7-ball roulettes (step counts
     * the way there), then bets on each idle roulette in view while points are left; placed runs
     * after each bet.
     */
    void bet_on_roulettes(int[] step, Consumer<Nbu.Raku> placed) {
        float[] near = {-12, 0, -78}, far = {-90, 0, 0};
        Nbu.Tank t = Nbu.pidx2tank(0);
        // Step 0 runs to near until within 4, step 1 heads for far until 15 from near, and from
        // step 2 on the view is lined up.
        if (step[0] == 0 && dist(near, t.pos) < 4 || step[0] == 1 && dist(near, t.pos) > 15) step[0]++;
        if (step[0] < 2) { steer(0, step[0] == 0 ? way(t.pos, near, j -> true, 3.5f) : far, 5); return; }
        // A held finger is lifted first, so taps happen only on a later call.
        if (finger != null) { lift(); return; }
        for (Nbu.Jama j : Nbu.jama_dic().values()) {
            Nbu.Raku r = j.cata_name.equals("Pachi-btn") ? Nbu.rkey2raku(j.creator_key) : null;
            float[] q = px(0, j.pos);
            // Skips other jamas, roulettes whose i[5] is non-zero, buttons outside the 20-pixel
            // screen margins, and everything once the tank has no points.
            if (r == null || r.i[5] != 0 || q[0] < 20 || q[0] > 1060 || q[1] < 20 || q[1] > 2300 || t.point <= 0) continue;
            int before = t.point;
            phone.tap(q[0], q[1]);
            // i[6] is the ball count, and that many points are taken on the tap.
            assertEquals("a bet costs one point a ball", before - r.i[6], t.point);
            placed.accept(r);
        }
    }

    @Test
    public void blackcat_bets_on_roulettes_until_the_points_run_out() {
        start("BlackCat", 1);
        int[] step = {0};
        List<Integer> losers = play_to_end(() -> bet_on_roulettes(step, r -> {}), 900000);
        assertEquals(Collections.singletonList(0), losers);
        assertTrue(Nbu.pidx2tank(0).point < 2);
    }

    @Test
    public void blackcat_jackpot_pays_a_bonus_and_plays_a_tune_with_sound() {
        List<byte[]> heard = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.add(data));
        start("BlackCat", 1);
        int[] step = {0}, bet = {-1, 0};  // points and tracks heard after the bet
        assertTrue("tune heard", run_until(() -> {
            if (bet[0] < 0) bet_on_roulettes(step, r -> {
                // The reels are set to stop on one ball: the last two run on to the first's stop.
                for (int k = 1; k < 3; k++) r.i[k + 3] += Math.floorMod(r.i[0] + r.i[3] - r.i[k] - r.i[k + 3], r.i[6]);
                bet[0] = Nbu.pidx2tank(0).point;
                bet[1] = heard.size();
            });
            // Done once a buffer arrives after the bet was placed.
            return heard.size() > bet[1] && bet[0] >= 0;
        }, 120000));
        assertTrue("bonus paid", Nbu.pidx2tank(0).point > bet[0]);
        assertEquals(1, Uiu.list_files(ma, "Wavs").length);
        boolean loud = false;
        for (byte b : heard.get(heard.size() - 1)) loud |= b != 0;
        assertTrue("tune not silent", loud);
    }

    @Test
    public void football_is_won_by_two_goals_in_the_other_goal() {
        start("FootBall", 2);
        float[] goal = {0, 0, -145};
        List<Integer> losers = play_to_end(() -> {
            Nbu.Tank t = Nbu.pidx2tank(0);
            Nbu.Jama ball = null;
            for (Nbu.Jama j : Nbu.jama_dic().values()) if (j.cata_name.equals("football")) ball = j;
            if (ball == null || ball.status == 2) { lift(); return; }
            float[] b = ball.pos;
            // Round the post in front of player 1's goal into the pocket before it, then shoot.
            float[] aim = b[2] < -112 && Math.abs(b[0]) < 6 ? goal : b[2] < -97 && b[0] > 6 ? new float[]{-2, 0, -128} : new float[]{18, 0, -103};
            float[] u = Vec.uni(Nbu.dvxz(aim, b)), rel = Nbu.dvxz(b, t.pos);
            float along = Vec.dot(rel, u);
            // The tank is lined up when the ball is 0 to 12 ahead along u and within 1.2 of that
            // line. It then drives through the ball at dist/5 clamped to 2..10, so 30 from the aim
            // gives 6.
            if (along > 0 && along < 12 && Vec.abs(Vec.mns(rel, Vec.scl(u, along))) < 1.2f)
                steer(0, Vec.pls(t.pos, Vec.scl(u, 10)), Math.max(2, Math.min(10, dist(aim, b) / 5)));
            else {
                // Otherwise the tank goes round to 10 behind the ball, at 1 plus the distance,
                // capped at 8.
                float[] behind = Vec.mns(b, Vec.scl(u, 10));
                steer(0, way(t.pos, behind, j -> true, 5), Math.min(8, 1 + dist(behind, t.pos)));
            }
        }, 300000);
        lift();
        assertEquals(Collections.singletonList(1), losers);
        assertEquals(0, Nbu.pidx2tank(1).point);
        assertEquals(2, Nbu.pidx2tank(0).point);
    }

    @Test
    public void mitumoku_is_won_by_two_rows_of_three_pushed_pieces() {
        start("Mitumoku", 2);
        float[][] push = {null};
        boolean[] run = {false};
        List<Integer> losers = play_to_end(() -> {
            Nbu.Tank t = Nbu.pidx2tank(0);
            if (Neighbor.is_stage_starting) return;
            // A push is planned once and then followed until it is over.
            if (push[0] == null && (push[0] = moku_push()) == null) return;  // no pieces yet
            Nbu.Jama j = Nbu.jkey2jama((int) push[0][0]);
            // A missing, dead or moved piece ends the push; its position is compared exactly with
            // where it stood at planning.
            if (j == null || j.status == 1 || j.pos[0] != push[0][3] || j.pos[2] != push[0][4]) {
                int c = grid(new float[]{push[0][3], 0, push[0][4]});
                // If the piece moved, but not to the cell one step along the push, the push is
                // stored as cell*10 + dx*3 + dz + 4. So (1, 0) adds 7 and (0, -1) adds 3, the same
                // key free reads.
                if (j != null && j.status != 1 && grid(j.pos) != c + (int) push[0][1] * 100 + (int) push[0][2]) failed.add(c * 10 + (int) push[0][1] * 3 + (int) push[0][2] + 4);
                push[0] = null;
                run[0] = false;
                hold(0, 0, 0);
                return;
            }
            // Runs at the piece along the push from the room behind it, so the crash moves it that way.
            float[] d = {push[0][1], 0, push[0][2]}, rel = Nbu.dvxz(j.pos, t.pos), pre = Vec.mns(j.pos, Vec.scl(d, room(j.pos, d)));
            float along = Vec.dot(rel, d), lat = Vec.abs(Vec.mns(rel, Vec.scl(d, along)));
            // hit is the point on the tank's heading, relative to the piece, that lies 5 short of
            // it along d. Its sideways part is how far the crash would miss.
            float[] mvu = Vec.uni(Nbu.vxz(t.mvu)), hit = Vec.pls(Vec.scl(rel, -1), Vec.scl(mvu, Math.max(0, along - 5) / Math.max(0.1f, Vec.dot(mvu, d))));
            // A run is dropped if the tank drifts 12 sideways, gets within 3 along, or, within 9,
            // would miss by more than 2.5.
            if (run[0] && (lat > 12 || along < 3 || along < 9 && Vec.abs(Vec.mns(hit, Vec.scl(d, Vec.dot(hit, d)))) > 2.5f)) run[0] = false;
            // A run starts within 4 of pre, or when the tank already heads along d within about 26
            // degrees, is under 2 off the line and is 9 to 35 behind.
            if (!run[0] && (dist(pre, t.pos) < 4 || Vec.dot(mvu, d) > 0.9f && lat < 2 && along > 9 && along < 35)) run[0] = true;
            if (run[0]) steer(0, Vec.mns(j.pos, Vec.scl(d, Math.max(along - 8, -3))), along > 12 ? 3.5f : 2.5f);
            else steer(0, way(t.pos, pre, m -> m.cata_name.startsWith("mokutree"), 5), 5);
        }, 300000);
        lift();
        assertEquals(Collections.singletonList(1), losers);
        assertTrue("two rows and the 10 bonus", Nbu.pidx2tank(0).point >= 3 + 2 + 10);
    }

    @Test
    public void mitumoku_a_piece_pushed_between_two_pieces_stays_in_its_cell() {
        start("Mitumoku", 2);
        phone.run(1000);
        Nbu.Tank t = Nbu.pidx2tank(0);
        List<Nbu.Jama> mine = new ArrayList<>(), his = new ArrayList<>();
        for (Nbu.Jama j : Nbu.jama_dic().values())
            if (j.cata_name.startsWith("mokutree")) (j.admiral_key == Neighbor.TANK_KEYS[0] ? mine : his).add(j);
        // player 0's piece about 30 ahead of its tank along x on three free cells, player 1's pieces in front of and behind it
        float s = t.pos[0] > 0 ? -1 : 1, x = Math.round((t.pos[0] + 30 * s) / 10) * 10, z = 0, y = mine.get(0).pos[1];
        for (int dz : new int[]{0, 10, -10, 20, -20}) {
            z = Math.round(t.pos[2] / 10) * 10 + dz;
            boolean free = true;
            // A row z is free when no piece lies within 1 of it and within 11 of x, which covers
            // the cells at x-10, x and x+10.
            for (Nbu.Jama j : Nbu.jama_dic().values()) free &= !j.cata_name.startsWith("mokutree") || Math.abs(j.pos[2] - z) > 1 || Math.abs(j.pos[0] - x) > 11;
            if (free) break;
        }
        Nbu.Jama piece = mine.get(0);
        piece.pos = new float[]{x, y, z};
        his.get(0).pos = new float[]{x + 10 * s, y, z};
        his.get(1).pos = new float[]{x - 10 * s, y, z};
        // GSMitumoku's piece task is run directly on the placed piece with player 0's tank.
        GSMitumoku.moku_task.task(ma.nb_array.get(0), piece, 0, t, Neighbor.TANK_KEYS[0]);
        assertEquals(x, piece.pos[0], 1e-3f);
        assertEquals(z, piece.pos[2], 1e-3f);
    }

    // Screen and finger ---------------------------------------------------------------------

    /** Player p's tank heads for w at handle s: a vehicle turns (slower the harder it turns), a dragon slides. */
    void steer(int p, float[] w, float s) {
        Nbu.Tank t = Nbu.pidx2tank(p);
        // A target under 0.01 away puts the finger on the tank with no offset.
        if (dist(w, t.pos) < 0.01f) { hold(p, 0, 0); return; }
        float[] u = Vec.uni(Nbu.dvxz(w, t.pos));
        // A DRAQUE tank reads the handle against north_mvu; other tanks read it against their
        // heading in the xz plane.
        float[] f = t.spec.navi_type == Nbu.Nt.DRAQUE ? t.north_mvu : Vec.uni(Nbu.vxz(t.mvu));
        float fx = Vec.dot(u, Vec.crs(f, new float[]{0, 1, 0})), fy = Vec.dot(u, f);
        // For vehicles, six times the side part is clamped to 1, so about 10 degrees off already
        // gives a full turn. Forward drops with the turn but never below 0.3; 30 degrees off gives
        // fx 1 and fy 0.3.
        if (t.spec.navi_type != Nbu.Nt.DRAQUE) { fx = Math.max(-1, Math.min(1, 6 * fx)); fy = Math.max(0.3f, fy * (1 - 0.7f * Math.abs(fx))); }
        hold(p, fx * s, fy * s);
    }

    // Ways round things ---------------------------------------------------------------------

    static float dist(float[] a, float[] b) { return Vec.abs(Nbu.dvxz(a, b)); }

    /**
     * Blocked cells of the last levi, rebuilt only when a different levi is found.
     */
    private boolean[] levi_cells;
    private Levi levi_of_cells;

    /** A point 8 ahead of a on the shortest way to b over a 4-unit grid of the land, keeping off the edge, the jamas that block, the other tanks and any levi but the cage. */
    float[] way(float[] a, float[] b, Predicate<Nbu.Jama> block, float keep) {
        // The last answer is reused only if both ends are also within 2 of the last search's ends.
        if (SystemClock.uptimeMillis() < way_at + 100 && dist(a, way_from[0]) < 2 && dist(b, way_from[1]) < 2) return way_from[2];  // a tenth of a second on
        way_at = SystemClock.uptimeMillis();
        way_from = new float[][]{a, b, way_on(a, b, block, keep)};
        return way_from[2];
    }

    private long way_at;
    private float[][] way_from;

    private float[] way_on(float[] a, float[] b, Predicate<Nbu.Jama> block, float keep) {
        // 80 cells of 4 a side cover -160 to 160 on both axes; points outside are clamped to the
        // edge cells.
        final int N = 80;
        Neighbor nb = ma.nb_array.get(0);
        LandSpec land = nb.land();
        Levi levi = null;
        // The last role-9 mono other than the cage is taken as the levi.
        for (Mono m : ma.shared_mono_Dic.values()) if (m.role == 9 && m != nb.curr_cage_levi) levi = (Levi) m;
        if (levi_cells == null || levi != levi_of_cells) {
            levi_of_cells = levi;
            levi_cells = new boolean[N * N];
            // A cell is blocked by the levi if it is met by any of four segments at height 5
            // across the cell's centre: one along x, one along z and two diagonals.
            for (int c = 0; levi != null && c < N * N; c++)
                for (float[] e : new float[][]{{6, 0}, {0, 6}, {4, 4}, {4, -4}})
                    levi_cells[c] |= levi.iscs_by(new float[]{cx(c) - e[0], 5, cz(c) - e[1]}, new float[]{cx(c) + e[0], 5, cz(c) + e[1]}, true, null).size() > 0;
        }
        int[] dist = new int[N * N];
        int ca = cell(a), cb = cell(b);
        for (int c = 0; c < N * N; c++) {  // clearance: how far a tank centre at c stays off the edge and off things
            float x = cx(c), z = cz(c), room = levi_cells[c] ? 0 : 99;
            // Room to the edge: on a square land, the distance to the nearest side; otherwise one
            // minus the normalised radius, times half of zlen.
            room = Math.min(room, land.lt == LandSpec.Lt.SQUARE ? Math.min(land.xlen / 2 - Math.abs(x), land.zlen / 2 - Math.abs(z))
                    : (1 - (float) Math.hypot(x / (land.xlen / 2), z / (land.zlen / 2))) * land.zlen / 2);
            for (Nbu.Jama j : Nbu.jama_dic().values())
                if (j.status != 1 && !j.is_shot() && block.test(j)) room = Math.min(room, (float) Math.hypot(j.pos[0] - x, j.pos[2] - z) - j.visual.rad_crush);
            // Tanks sitting on a or b are left out, so the ends stay open.
            for (int k = 0; k < Nbu.current_player_num; k++)
                if (dist(Nbu.pidx2tank(k).pos, a) > 1 && dist(Nbu.pidx2tank(k).pos, b) > 1) room = Math.min(room, (float) Math.hypot(Nbu.pidx2tank(k).pos[0] - x, Nbu.pidx2tank(k).pos[2] - z) - 3);
            // The room needed is 0.5 within 6 of a, 2.5 within 6 of b, and keep elsewhere. Cells
            // short of it get -1; the rest stay open.
            dist[c] = room < (Math.hypot(a[0] - x, a[2] - z) < 6 ? 0.5f : Math.hypot(b[0] - x, b[2] - z) < 6 ? 2.5f : keep) ? -1 : Integer.MAX_VALUE;
        }
        ArrayDeque<Integer> q = new ArrayDeque<>();
        // The search starts at b, so dist counts steps to b over eight neighbours.
        dist[cb] = 0;
        q.add(cb);
        while (!q.isEmpty()) {
            int c = q.poll();
            for (int n : around(c)) if (dist[n] == Integer.MAX_VALUE) { dist[n] = dist[c] + 1; q.add(n); }
        }
        int c = ca;
        // A cell with -1, or one b never reached, counts as hemmed in. The first open cell found
        // is then replaced only by cells nearer to a.
        for (int n = 0; n < N * N && (dist[ca] < 0 || dist[ca] == Integer.MAX_VALUE); n++)  // hemmed in: to the nearest open cell
            if (dist[n] >= 0 && dist[n] < Integer.MAX_VALUE && (c == ca || Math.hypot(cx(n) - a[0], cz(n) - a[2]) < Math.hypot(cx(c) - a[0], cz(c) - a[2]))) c = n;
        if (c != ca) return new float[]{cx(c), a[1], cz(c)};
        for (int k = 0; k < 2 && dist[c] > 0; k++) {
            int next = c;
            for (int n : around(c)) if (dist[n] >= 0 && dist[n] < dist[next]) next = n;
            c = next;
        }
        return c == cb ? b : new float[]{cx(c), a[1], cz(c)};
    }

    /**
     * Row from z times 80 plus column from x, each floor(v / 4) + 40 clamped to 0..79; x = -3
     * gives column 39.
     */
    private static int cell(float[] p) { return Math.max(0, Math.min(79, (int) Math.floor(p[2] / 4) + 40)) * 80 + Math.max(0, Math.min(79, (int) Math.floor(p[0] / 4) + 40)); }
    /**
     * The column's centre: column 39 gives -2.
     */
    private static float cx(int c) { return (c % 80 - 39.5f) * 4; }
    private static float cz(int c) { return (c / 80 - 39.5f) * 4; }

    private static List<Integer> around(int c) {
        List<Integer> r = new ArrayList<>();
        // The wrap test drops neighbours across a row edge. c itself is included, which changes
        // nothing because its distance is already set.
        for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx++)
            if (c + dz * 80 + dx >= 0 && c + dz * 80 + dx < 6400 && Math.abs((c + dx) % 80 - c % 80) <= 1) r.add(c + dz * 80 + dx);
        return r;
    }

    /** A living jama of the kind stands within 12 of p. */
    static boolean near(float[] p, Predicate<Nbu.Jama> kind) {
        for (Nbu.Jama j : Nbu.jama_dic().values()) if (j.status != 1 && kind.test(j) && dist(j.pos, p) < 12) return true;
        return false;
    }

    /** No living jama, shots aside, stands across the line from a to b. */
    static boolean clear(float[] a, float[] b) {
        float[] d = Vec.uni(Nbu.dvxz(b, a));
        for (Nbu.Jama j : Nbu.jama_dic().values()) {
            if (j.status == 1 || j.is_shot()) continue;
            float[] o = Nbu.dvxz(j.pos, a);
            // The jama's offset is projected onto the segment and clamped to its ends; it blocks
            // if within its crush radius plus 2.
            float s = Math.max(0, Math.min(dist(b, a), Vec.dot(o, d)));
            if (Vec.abs(Vec.mns(o, Vec.scl(d, s))) < j.visual.rad_crush + 2) return false;
        }
        return true;
    }

    // Mitumoku ------------------------------------------------------------------------------

    /** Cell of a piece: column 0..14 along x, row 0..12 along z, as column*100 + row. */
    static int grid(float[] p) { return Math.round((p[0] + 70) / 10) * 100 + Math.round((p[2] + 60) / 10); }

    /**
     * The plan last picked, as {keys, cells}; side_by_side counts it 2 pushes cheaper.
     */
    private int[][] moku_plan;

    /** Player 0's next push {key, dx, dz, x, z}: the first of the fewest that bring its pieces side by side, three and then the other three. */
    float[] moku_push() {
        Map<Integer, Integer> board = new HashMap<>();
        List<Integer> mine = new ArrayList<>();
        for (Map.Entry<Integer, Nbu.Jama> e : Nbu.jama_dic().entrySet()) {
            if (e.getValue().status == 1 || !e.getValue().cata_name.startsWith("mokutree")) continue;
            board.put(grid(e.getValue().pos), e.getKey());
            if (e.getValue().admiral_key == Neighbor.TANK_KEYS[0]) mine.add(e.getKey());
        }
        int best = Integer.MAX_VALUE;
        Object[] pick = null;
        // Every three-piece subset of player 0's pieces becomes the first trio and the rest the
        // second; with exactly three pieces, the second costs 0.
        for (int m = 0; m < 1 << mine.size(); m++) {
            if (Integer.bitCount(m) != 3) continue;
            List<Integer> one = new ArrayList<>(), two = new ArrayList<>();
            for (int n = 0; n < mine.size(); n++) (((m >> n) & 1) == 1 ? one : two).add(mine.get(n));
            Map<Integer, Integer> rest = new HashMap<>(board);
            // The second trio is planned without the first trio's pieces on the board.
            rest.values().removeAll(one);
            Object[] r1 = side_by_side(one, board), r2 = two.isEmpty() ? new Object[]{0} : side_by_side(two, rest);
            // The smallest total wins, but the first push always comes from the first trio.
            if (r1 != null && r2 != null && (int) r1[0] + (int) r2[0] < best) { best = (int) r1[0] + (int) r2[0]; pick = r1; }
        }
        moku_plan = pick == null ? new int[][]{{}, {}} : (int[][]) pick[1];
        int[] first = pick == null ? null : (int[]) pick[2];
        for (int key : mine) for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})  // three already side by side (or no way found): any other push
            if (first == null && Arrays.stream(moku_plan[0]).noneMatch(x -> x == key) && free(board, grid(Nbu.jkey2jama(key).pos), d)) first = new int[]{key, d[0], d[1]};
        if (first == null) return null;
        Nbu.Jama j = Nbu.jkey2jama(first[0]);
        return new float[]{first[0], first[1], first[2], j.pos[0], j.pos[2]};
    }

    /** Pushes (cell*10 + direction) that moved the piece some other way. */
    private final java.util.Set<Integer> failed = new java.util.HashSet<>();

    /** A piece at cell c can be pushed d: the cell ahead is empty, the tank has two empty cells of the land behind it to run from, and it has not gone wrong. */
    private boolean free(Map<Integer, Integer> board, int c, int[] d) {
        // f is the cell ahead, b the cell behind and b2 the cell two behind.
        int f = c + d[0] * 100 + d[1], b = c - d[0] * 100 - d[1], b2 = b - d[0] * 100 - d[1];
        // Only b has to be empty. b2 only has to lie within columns 0..14 and rows 0..12, and the
        // push must not be in failed.
        return !(d[0] == 0 && d[1] == 0) && !board.containsKey(f) && !board.containsKey(b) && b2 / 100 >= 0 && b2 / 100 <= 14 && b2 % 100 >= 0 && b2 % 100 <= 12
                && !failed.contains(c * 10 + d[0] * 3 + d[1] + 4);
    }

    /** {pushes, plan {keys, cells}, first push {key, dx, dz} or null} that bring three pieces side by side on board (cell to key), or null. */
    private Object[] side_by_side(List<Integer> three, Map<Integer, Integer> board) {
        Map<Integer, Integer> at = new HashMap<>();
        // at maps each key to its cell, the inverse of board.
        for (Map.Entry<Integer, Integer> e : board.entrySet()) at.put(e.getValue(), e.getKey());
        List<int[][]> plans = new ArrayList<>();
        // All straight runs of three cells: dir 0 lies along x with centre columns 1..13, dir 1
        // along z with centre rows 1..11.
        for (int dir = 0; dir < 2; dir++) for (int i = 1 - dir; i < 14 + dir; i++) for (int k = dir; k < 13 - dir; k++) {
            int[] cells = new int[3];
            for (int n = 0; n < 3; n++) cells[n] = (i + (dir == 0 ? n - 1 : 0)) * 100 + k + (dir == 1 ? n - 1 : 0);
            // Runs holding a piece outside the trio are skipped.
            if (Arrays.stream(cells).anyMatch(c -> board.containsKey(c) && !three.contains(board.get(c)))) continue;
            for (int a : three) for (int b : three) for (int c : three) {
                int[][] pl = {{a, b, c}, cells};
                // Every ordered assignment of the trio to the cells is tried; assignments that
                // reuse a key are dropped.
                boolean stuck = a == b || b == c || a == c;
                for (int n = 0; n < 3 && !stuck; n++) {  // a push needs two cells of land behind the piece
                    int g = at.get(pl[0][n]), t = pl[1][n];
                    // Pushing to a higher column needs column 2 or more, and to a lower one column
                    // 12 or less. Likewise, rows need 2 or more and 10 or less.
                    stuck = t / 100 > g / 100 && g / 100 < 2 || t / 100 < g / 100 && g / 100 > 12 || t % 100 > g % 100 && g % 100 < 2 || t % 100 < g % 100 && g % 100 > 10;
                }
                if (!stuck) plans.add(pl);
            }
        }
        // Plans are sorted by the total Manhattan distance from the pieces' cells to their
        // targets.
        plans.sort(Comparator.comparingInt(pl -> { int s = 0; for (int n = 0; n < 3; n++) s += Math.abs(at.get(pl[0][n]) / 100 - pl[1][n] / 100) + Math.abs(at.get(pl[0][n]) % 100 - pl[1][n] % 100); return s; }));
        Object[] best = null;
        for (int[][] pl : plans.subList(0, Math.min(400, plans.size()))) {  // pushes tried one by one on a copy of the board
            Map<Integer, Integer> sim = new HashMap<>(board), pos = new HashMap<>(at);
            int steps = 0;
            int[] first = null;
            // Each round makes the first free push that brings a piece a column or row nearer its
            // target, until nothing moves or 40 pushes are made.
            for (boolean moved = true; moved && steps < 40; ) {
                moved = false;
                for (int n = 0; n < 3 && !moved; n++) {
                    int key = pl[0][n], c = pos.get(key), t = pl[1][n];
                    for (int[] d : new int[][]{{Integer.signum(t / 100 - c / 100), 0}, {0, Integer.signum(t % 100 - c % 100)}}) {
                        if (moved || !free(sim, c, d)) continue;
                        sim.remove(c);
                        sim.put(c + d[0] * 100 + d[1], key);
                        pos.put(key, c + d[0] * 100 + d[1]);
                        steps++;
                        moved = true;
                        if (first == null) first = new int[]{key, d[0], d[1]};
                    }
                }
            }
            boolean done = true;
            for (int n = 0; n < 3; n++) done &= pos.get(pl[0][n]) == pl[1][n];
            int cost = steps - (Arrays.deepEquals(pl, moku_plan) ? 2 : 0);  // keeps to the plan under way
            // Each target in column 0 or 14, or row 0 or 12, adds 3.
            for (int c : pl[1]) if (c / 100 % 14 == 0 || c % 100 % 12 == 0) cost += 3;  // a piece on the edge only slides along it
            // Only plans that bring all three pieces home are counted.
            if (done && (best == null || cost < (int) best[0])) best = new Object[]{cost, pl, first};
        }
        return best;
    }

    /** How far behind a piece at p, against push d, the tank's run starts: 11 to 28. */
    static float room(float[] p, float[] d) {
        // Counting down from 28 to 11, the start must lie within 70 in x and 60 in z and more than
        // 9 from any piece; 11 is returned even if it fails.
        float back = 28;
        while (back > 11 && (Math.abs(p[0] - back * d[0]) > 70 || Math.abs(p[2] - back * d[2]) > 60 || near_piece(Vec.mns(p, Vec.scl(d, back))))) back -= 1;
        return back;
    }

    private static boolean near_piece(float[] p) {
        for (Nbu.Jama j : Nbu.jama_dic().values()) if (j.status != 1 && j.cata_name.startsWith("mokutree") && dist(j.pos, p) < 9) return true;
        return false;
    }
}
