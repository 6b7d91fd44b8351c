/*
 * Plays each ride and chase game to its end by steering player 0's tank with a held finger through
 * the inherited start, play_to_end, hold and lift, then checks scores and losers. Each step
 * callback measures a yaw error toward a target with yaw_err and turns it into a hold offset: the
 * first value turns, the second climbs, glides or runs, depending on the vehicle. The wave tests
 * look up the current Wave among the shared monos on every step, because it may not exist yet.
 * Per-test state lives in one-element arrays, since the callbacks are lambdas and can only capture
 * effectively final locals.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Vec;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ride and chase games played to their end as on the phone: player 0's finger grabs its own
 * tank on its half of the screen and steers it by where it is held, player 1 stays idle.
 */
public class RideGamesTest extends Play {
    /** Degrees the tank has to turn right to face the target. */
    private static float yaw_err(Nbu.Tank t, float[] target) {
        // d is the offset from tank to target; right is the heading crossed with +y, a horizontal
        // vector perpendicular to the heading, so d's parts along right and along the heading are
        // its side and forward components.
        float[] d = Vec.mns(target, t.pos), right = Vec.crs(t.mvu, new float[]{0, 1, 0});
        // atan2(side, forward) gives a signed angle in (-180, 180]: a target straight along the
        // heading gives 0, one along right gives 90, one behind gives 180.
        return (float) Math.toDegrees(Math.atan2(d[0] * right[0] + d[2] * right[2], d[0] * t.mvu[0] + d[2] * t.mvu[2]));
    }

    private static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }

    /** A balloon climbs while held above it, glides forward while held below it, and turns to the side held. */
    private void fly_to(int p, float[] target) {
        Nbu.Tank t = Nbu.pidx2tank(p);
        // The aim is 2 above the target, so up > 0 while the balloon is still below that point.
        float err = yaw_err(t, target), up = target[1] + 2 - t.pos[1];
        float far = (float) Math.hypot(target[0] - t.pos[0], target[2] - t.pos[2]);
        // Turn offset is err * 0.3 within ±15; below the aim it climbs with up * 1.5 within 6..12,
        // otherwise it glides only when within 25 degrees, pulling harder with distance (far *
        // 0.25 within 1..12), else 0 to turn in place. Example: err 10, up -3, far 20 gives
        // hold(p, 3, -5).
        hold(p, clamp(err * 0.3f, -15, 15), up > 0 ? clamp(up * 1.5f, 6, 12) : Math.abs(err) < 25 ? -clamp(far * 0.25f, 1, 12) : 0);
    }

    /** A car runs forward while held above it, a rocket while held below it; the finger lets go at the target. */
    private void drive_to(int p, float[] target) {
        Nbu.Tank t = Nbu.pidx2tank(p);
        // Within 4 units horizontally the finger lifts and the step ends, so the car or rocket
        // coasts instead of circling the target.
        if (Math.hypot(target[0] - t.pos[0], target[2] - t.pos[2]) < 4) { lift(); return; }
        // Full run 12 only when facing within 20 degrees; 3 lets it creep while it turns.
        float err = yaw_err(t, target), run = Math.abs(err) < 20 ? 12 : 3;
        // A rocket is driven by holding below it, so its run value is negated.
        hold(p, clamp(err * 0.5f, -20, 20), t.spec.navi_type == Nbu.Nt.ROCKET ? -run : run);
    }

    private Wave wave() {
        // The first Wave in the shared map, or null before the game has made one; every caller
        // checks for null.
        for (Mono m : ma.shared_mono_Dic.values()) if (m instanceof Wave) return (Wave) m;
        return null;
    }

    @Test
    public void ballooon_ends_when_all_insects_are_caught_and_the_catcher_wins() {
        start("Ballooon", 2);
        List<Integer> losers = play_to_end(() -> {
            // Each step picks the nearest insect still live (status 0) by 3D distance from tank 0;
            // with none left no new hold is given.
            Nbu.Jama near = null;
            for (Nbu.Jama j : Nbu.jama_dic().values())
                if (j.cata_name.startsWith("mushi") && j.status == 0 && (near == null
                        || Vec.abs(Vec.mns(j.pos, Nbu.pidx2tank(0).pos)) < Vec.abs(Vec.mns(near.pos, Nbu.pidx2tank(0).pos)))) near = j;
            if (near != null) fly_to(0, near.pos);
        }, 120000);
        // Every insect must have left status 0 by the end.
        for (Nbu.Jama j : Nbu.jama_dic().values()) assertTrue(!j.cata_name.startsWith("mushi") || j.status != 0);
        // each of the 8 insects adds 1 to 3 times its level plus one
        assertTrue(Nbu.pidx2tank(0).point >= 8);
        // Player 1 never moves, so it scores nothing and is the only loser.
        assertEquals(0, Nbu.pidx2tank(1).point);
        assertEquals(List.of(1), losers);
    }

    /** Player 0 rides the wave's front up; the timer tree ends the round after 12000 ticks. */
    private void ride_the_wave(String mode, String wall) {
        start(mode, 2);
        // climbed keeps each player's best whole height above its own spec height; ticks counts
        // callback calls, one per tick.
        int[] climbed = new int[2], ticks = {0};
        List<Integer> losers = play_to_end(() -> {
            ticks[0]++;
            for (int p = 0; p < 2; p++) {
                Nbu.Tank t = Nbu.pidx2tank(p);
                // The int cast truncates, so 3.9 above counts as 3; a tank below its height gives
                // a negative that never beats the starting 0.
                climbed[p] = Math.max(climbed[p], (int) (t.pos[1] - t.spec.height));
            }
            Nbu.Tank t = Nbu.pidx2tank(0);
            Wave w = wave();
            if (w == null) return;
            // The target is 8 units ahead of the wave's position along its heading.
            float[] front = Vec.pls(w.wpos, Vec.scl(w.wmvu, 8));
            float far = (float) Math.hypot(front[0] - t.pos[0], front[2] - t.pos[2]), err = yaw_err(t, front);
            // Within 10 the finger lifts; between 10 and 20 steering carries on only while a
            // finger is still down, so once lifted it stays lifted until the tank falls more than
            // 20 behind; err is used unscaled, and the push below (-8) only comes when facing
            // within 20 degrees.
            if (far < 10) lift();
            else if (far > 20 || finger != null) hold(0, clamp(err, -20, 20), Math.abs(err) < 20 ? -8 : 0);
        }, 125000);
        List<String> walls = new ArrayList<>();
        for (Mono m : ma.shared_mono_Dic.values())
            if (m instanceof Levi && ((Levi) m).mesh_name != null && ((Levi) m).mesh_name.startsWith("SPIRAL")) walls.add(((Levi) m).mesh_name);
        assertEquals(List.of(wall), walls);
        // About 12000 callback calls, allowing ±60.
        assertEquals(12000, ticks[0], 60);
        assertTrue(climbed[0] > 0);
        // A player loses exactly when its climb is below the higher one, so equal climbs would
        // leave no loser.
        int top = Math.max(climbed[0], climbed[1]);
        for (int p = 0; p < 2; p++) {
            // the score is the highest whole height the tank reached above its own height
            assertEquals(climbed[p], Nbu.pidx2tank(p).point);
            assertEquals(climbed[p] < top, losers.contains(p));
        }
    }

    @Test
    public void wallride_scores_the_highest_climb_when_its_timer_ends() {
        ride_the_wave("WallRide", "SPIRAL_WALL_CREWS_R");
    }

    @Test
    public void wallleft_scores_the_highest_climb_when_its_timer_ends() {
        ride_the_wave("WallLeft", "SPIRAL_WALL_CREWS_L");
    }

    @Test
    public void onigogg_the_balloon_at_time_up_loses() {
        start("Oni'Gogg", 2);
        // caught records whether player 0, as the oni, was ever in status 5 on the same step as
        // player 1; spot keeps player 0's destination as the balloon until the next stage start.
        boolean[] caught = {false};
        float[][] spot = {null};
        List<Integer> losers = play_to_end(() -> {
            Nbu.Tank me = Nbu.pidx2tank(0), it = Nbu.pidx2tank(1);
            // Which tank is the oni is read from its spec name on every step, since it changes
            // between stages.
            boolean oni = me.spec_name.equals("oni-puka");
            if (oni && me.status == 5 && it.status == 5) caught[0] = true;
            if (Neighbor.is_stage_starting) {
                // Dropping spot and lifting at each stage start makes the new stage choose its
                // destination afresh.
                spot[0] = null;
                lift();
            } else if (oni) fly_to(0, it.pos);
            else if (me.pos[1] < 75) {
                if (spot[0] == null) {
                    // the base is flat away from its heading and a quarter turn on from there, and slopes off elsewhere
                    float[] v = Nbu.lkey2levi(GSOni_Gogg.base_levi_key).mvu, at = {me.pos[0], 0, me.pos[2]};
                    // Flat when at lies more than 25 along -v, or more than 25 along (v.z, -v.x),
                    // the horizontal quarter turn of -v.
                    boolean flat = Vec.dot(at, new float[]{-v[0], 0, -v[2]}) > 25 || Vec.dot(at, new float[]{v[2], 0, -v[0]}) > 25;
                    // stay there once a catch made player 1 the balloon, else run off the edge to be it and catch again
                    spot[0] = caught[0] && flat ? at : Vec.scl(Vec.uni(at), 200);
                }
                drive_to(0, spot[0]);
            }
        }, 300000);
        assertTrue(caught[0]);
        assertTrue(Neighbor.gamestage_count >= 2);
        assertEquals("oni-puka", Nbu.pidx2tank(1).spec_name);
        // Player 0 ends with 1 point while player 1, the balloon at time-up, keeps 0 and is the
        // only loser.
        assertEquals(1, Nbu.pidx2tank(0).point);
        assertEquals(0, Nbu.pidx2tank(1).point);
        assertEquals(List.of(1), losers);
    }

    @Test
    public void onigogg_a_touch_kept_up_through_the_banner_changes_the_oni_once() {
        start("Oni'Gogg", 2);
        phone.run(1000);
        // oni is the index of the player whose tank is the oni; k0 and k1 are the tank keys of the
        // oni and of the other player.
        int oni = Nbu.pidx2tank(0).spec_name.equals("oni-puka") ? 0 : 1, k0 = Neighbor.TANK_KEYS[oni], k1 = Neighbor.TANK_KEYS[1 - oni];
        int stage = Neighbor.gamestage_count;
        assertEquals("oni-puka", Nbu.pidx2tank(oni).spec_name);
        for (int t = 0; t < 1800; t += 100) { // the oni and the other touch, and stay in touch while the banner shows
            // crush33_last is reported on every 100 of running, 18 times, so the two tanks count
            // as touching for 1800 without a break.
            Neighbor.game_spec().crush33_last(ma.nb_array.get(0), k0, Nbu.tkey2tank(k0), k1, Nbu.tkey2tank(k1));
            phone.run(100);
        }
        phone.run(1000);
        // One stage change only, however many times the contact was reported.
        assertEquals(stage + 1, Neighbor.gamestage_count);
        assertEquals("oni-puka", Nbu.pidx2tank(1 - oni).spec_name);
    }

    @Test
    public void madswell_carries_the_surfed_points_through_three_heats() {
        start("MadSwell", 2);
        // heat1 is player 0's point at its first step in stage 2 and carried is its point once
        // that stage is under way; -1 marks a value not yet taken.
        int[] heat1 = {-1}, carried = {-1};
        List<Integer> losers = play_to_end(() -> {
            Nbu.Tank t = Nbu.pidx2tank(0);
            if (Neighbor.gamestage_count == 2 && heat1[0] < 0) heat1[0] = t.point;
            if (Neighbor.gamestage_count == 2 && !Neighbor.is_stage_starting && carried[0] < 0) carried[0] = t.point;
            Wave w = wave();
            // During a stage start, or with no wave yet, the finger lifts and the step ends.
            if (w == null || Neighbor.is_stage_starting) { lift(); return; }
            // The zone of the layer fg_selector picks from the ocean forge at the tank's position.
            Wave.Zone z = Wave.fg_selector(false, w.ocean_forge(t.pos, false)).zone;
            // on the wave's face paddle along it to take off, elsewhere paddle to just ahead of its line
            float[] to = z == Wave.Zone.Swell || z == Wave.Zone.Tube ? Vec.pls(t.pos, Vec.scl(w.wmvu, 10)) : Vec.pls(w.wpos, Vec.scl(w.wmvu, 15));
            float err = yaw_err(t, to);
            // The hold is always below the tank, -10 when facing within 30 degrees, else -2, which
            // turns with little speed.
            hold(0, clamp(err * 0.5f, -20, 20), Math.abs(err) < 30 ? -10 : -2);
        }, 200000);
        assertEquals(3, Neighbor.gamestage_count);
        assertTrue(heat1[0] >= 1);
        // carried equal to heat1 shows that starting stage 2 did not reset or change the point.
        assertEquals(heat1[0], carried[0]);
        assertEquals(0, Nbu.pidx2tank(1).point);
        assertEquals(List.of(1), losers);
    }

    /** The soup on a point ahead of the wave line whose lower face is Tube at least 8 under it, or null. */
    private static float[] soup_over_tube(Wave w) {
        // Steps one unit at a time from the wave position along its heading, up to sizeZ.
        for (float xz = 0; xz < w.sizeZ; xz++) {
            List<Wave.OceanForge> f = w.ocean_forge(Vec.pls(w.wpos, Vec.scl(w.wmvu, xz)), false);
            // The point must have exactly two layers, a Tube lower and a Soup upper at least 8
            // higher; the Soup's own pos array is returned, not a copy.
            if (f.size() == 2 && f.get(0).zone == Wave.Zone.Tube && f.get(1).zone == Wave.Zone.Soup && f.get(1).pos[1] - f.get(0).pos[1] >= 8) return f.get(1).pos;
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void madswell_rider_in_the_white_water_rides_the_tube_and_the_soup() throws ReflectiveOperationException {
        start("MadSwell", 2);
        float[][] soup = {null};
        // The assignment inside the condition stores the found soup point; the test fails if no
        // such point appears within 60000.
        assertTrue(run_until(() -> wave() != null && (soup[0] = soup_over_tube(wave())) != null, 60000));
        Wave w = wave();
        // into the tube off the lip, so with no tube-in tick: it rides on in the tube
        Wave.Judge j = Wave.judge_action(false, soup[0], w.wmvu, 0.5f, 0, 0, new Wave.Judge("tube", "OFFLIP", null, null, null, null, null), w);
        assertEquals("TUBERIDE", j.action);
        // a rider on the soup gets its raft on the soup, not on the tube face under it
        int key = Neighbor.TANK_KEYS[0];
        // judge_Dic is private, so reflection puts a soup RIDING judge under player 0's tank key.
        Field judges = Wave.class.getDeclaredField("judge_Dic");
        judges.setAccessible(true);
        ((HashMap<Integer, Wave.Judge>) judges.get(w)).put(key, new Wave.Judge("soup", "RIDING", null, null, null, null, null));
        // Copied so the tank and soup[0] do not share one array.
        Nbu.pidx2tank(0).pos = Vec.copy(soup[0]);
        Levi raft = null;
        for (Mono m : ma.shared_mono_Dic.values())
            if (m instanceof Levi && "RAFT".equals(((Levi) m).mesh_name) && ((Levi) m).creator_key == key) raft = (Levi) m;
        // Runs the raft task once for that raft, with 0 as its last argument.
        Wave.raft_drive.task(Nbu.get_owner_neighbor(), raft, 0);
        // The raft must sit within 1 of the soup's height, well clear of the tube face at least 8
        // below.
        assertEquals(soup[0][1], raft.pos[1], 1);
    }
}
