/*
 * Drives the Modeling editor, DogFight and ZeroSiki through taps and drags on the screen, using
 * the start, finger and projection helpers from Play. The Modeling tests find buttons and parts by
 * scanning Nbu.jama_dic() for a cata_name. They project a button's world position to pixels, tap
 * or drag there, then check the parts' positions, rotation and scale. The flying tests call chase
 * once per step inside play_to_end. chase keeps a finger on the player's plane to steer it and
 * lifts the finger to fire once the aim is close. Each test calls start first, because every
 * helper reads the running game's tanks and views.
 */
package com.ixsalor.Neighbor;

import android.view.MotionEvent;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** Modeling (an editor, pressed button by button), DogFight and ZeroSiki (flown to their end). */
public class ModelingGamesTest extends Play {
    /**
     * World up. Crossing it with a horizontal heading gives the horizontal axis across that
     * heading, used here for mirror planes and pitch axes.
     */
    static final float[] UY = {0, 1, 0};

    // ---- Modeling: its buttons are role 5 jamas drawn at fixed clip spots of the view, parts are model_JARG jamas

    Nbu.Jama jama(String cata) {
        // Returns the first match in jama_dic's iteration order, or null when no jama has that
        // cata_name; press and slide would then fail on the null.
        for (Nbu.Jama j : Nbu.jama_dic().values()) if (j.cata_name.equals(cata)) return j;
        return null;
    }
    List<Nbu.Jama> parts() {
        List<Nbu.Jama> l = new ArrayList<>();
        // Entries with status 1 are left out, so they never count toward the part totals the tests
        // assert.
        for (Nbu.Jama j : Nbu.jama_dic().values()) if (j.cata_name.equals("model_JARG") && j.status != 1) l.add(j);
        return l;
    }
    /** The active part is drawn in C_CRE1. */
    Nbu.Jama active() {
        // Compares the colour arrays element by element, so a separate array with the same values
        // still matches; the first match wins.
        for (Nbu.Jama j : parts()) if (Arrays.equals(j.visual.col, Nbu.C_CRE1)) return j;
        return null;
    }
    void press(String btn) {
        // Projects through player 0's view; the 100 ms run lets the app handle the tap before the
        // caller checks anything.
        float[] p = px(0, jama(btn).pos);
        phone.tap(p[0], p[1]);
        phone.run(100);
    }
    /** A finger from the button to the point of the world shifted by d from it. */
    void slide(String btn, float[] d) {
        // Both ends are projected, so d is a world offset; the drag's length in pixels depends on
        // the current zoom and view angle.
        float[] p = px(0, jama(btn).pos), q = px(0, Vec.pls(jama(btn).pos, d));
        phone.drag(p[0], p[1], q[0], q[1], 300);
        phone.run(100);
    }
    /** Taps cell (ix, iy) of the open selector: type 0 (parts) has 6x8 cells, type 1 (saved models) 3x5. */
    void pick(int type, int ix, int iy) {
        int xd = type == 0 ? 6 : 3, yd = type == 0 ? 8 : 5;
        // Cells are equal slices of the whole device screen, tapped at their centres; e.g. type 0,
        // cell (1, 1) on a 1080 px wide screen taps x = 1.5 * 1080 / 6 = 270.
        phone.tap((ix + 0.5f) * MainActivity.devW / xd, (iy + 0.5f) * MainActivity.devH / yd);
        phone.run(100);
    }
    void add_cone() {
        press("model_add");
        pick(0, 1, 1); // the first of the lineup
    }

    @Test
    public void modeling_builds_by_add_copy_mir_rot_scl_del_undo() {
        // A single player; the one second run lets the stage build its buttons before they are
        // looked up.
        start("Modeling", 1);
        phone.run(1000);
        add_cone();
        Nbu.Jama cone = active();
        assertEquals("cone", cone.visual.mesh);
        press("model_copy");
        Nbu.Jama copy = active();
        assertEquals(2, parts().size());
        // The copy lands 5 world units from the original.
        assertEquals(5f, Vec.abs(Vec.mns(copy.pos, cone.pos)), 1e-3f);
        press("model_mir"); // across the upright plane through fixed_pos along the heading
        Nbu.Jama mir = active();
        // n is the unit cross product of up and Nbu.vxz(fixed_pos), the normal of the mirror
        // plane.
        float[] f = Nbu.pidx2tank(0).fixed_pos, n = Vec.uni(Vec.crs(UY, Nbu.vxz(f)));
        // Reflection across that plane: p - 2((p - f)·n)n; e.g. with n = (1,0,0), f at the origin
        // and p = (3,0,4), the image is (-3,0,4).
        assertArrayEquals(Vec.mns(copy.pos, Vec.scl(n, 2 * Vec.dot(Vec.mns(copy.pos, f), n))), mir.pos, 1e-3f);
        slide("model_rot", Vec.scl(UY, -0.5f));
        slide("model_scl", new float[]{0.5f, 0, 0});
        // rot and scl are read after both slides, and the undo checks below compare against them.
        float rot = mir.rotZ;
        float[] scl = mir.visual.scl;
        // With delta 1, rotZ must be more than 1 away from 0, so the slide has to have turned the
        // part.
        assertNotEquals(0f, rot, 1f);
        assertFalse(Arrays.equals(new float[]{5, 5, 5}, scl));
        press("model_del");
        // Mirroring added a third part, after the cone and the copy, so deleting the active one
        // leaves 2.
        assertEquals(2, parts().size());
        press("model_undo"); // the part comes back as it was deleted
        assertEquals(3, parts().size());
        // The restored part is active again and keeps the rotation and scale it had when it was
        // deleted.
        assertEquals(rot, active().rotZ, 1e-3f);
        assertArrayEquals(scl, active().visual.scl, 1e-3f);
        press("model_undo"); // then its scaling is undone
        assertArrayEquals(new float[]{5, 5, 5}, active().visual.scl, 1e-3f);
        // Undo steps back one edit at a time: the scale goes back, but the rotation, made before
        // the scaling, stays.
        assertEquals(rot, active().rotZ, 1e-3f);
    }

    @Test
    public void modeling_view_jobs_grid_zoom_next_para() {
        start("Modeling", 1);
        phone.run(1000);
        Nbu.Tank tank = Nbu.pidx2tank(0);
        phone.drag(540, 1500, 700, 1300, 300); // a pan, off the right angles
        phone.run(100);
        press("model_grid"); // grid on: the view snaps to right angles
        // Both the eye angle and the heading of north_mvu must land on a multiple of 90 degrees.
        assertEquals(0f, tank.eye_deg % 90f, 1e-3f);
        assertEquals(0f, Vec.rotY(tank.north_mvu) % 90f, 1e-3f);
        // The button itself turns C_WHI1 while the grid is on; delta 0 demands an exact match.
        assertArrayEquals(Nbu.C_WHI1, jama("model_grid").visual.col, 0);
        float far = tank.eye_far;
        // The direction is player 0's screen up mapped into the world, so the drag points down the
        // screen whatever the view angle.
        slide("model_zoom", Vec.scl(ma.nb_array.get(0).nor_clip2world(UY), -0.3f)); // down: away
        assertTrue(tank.eye_far > far);
        add_cone();
        Nbu.Jama cone = active();
        press("model_copy");
        Nbu.Jama copy = active();
        // With two parts, model_next moves from the copy to the cone and then back to the copy.
        press("model_next");
        assertSame(cone, active());
        press("model_next");
        assertSame(copy, active());
        // para: a finger 0.3..0.6 from its centre puts the part on the plane through fixed_pos across the local x axis
        float[] x_axis = Vec.crs(UY, Vec.uni(Nbu.vxz(tank.fixed_pos)));
        // Precondition: the copy starts more than 1 unit off that plane, so the snap below is what
        // puts it there.
        assertNotEquals(0f, Vec.dot(Vec.mns(copy.pos, tank.fixed_pos), x_axis), 1f);
        // 0.45 along screen up falls inside the 0.3..0.6 band.
        slide("model_para", Vec.scl(ma.nb_array.get(0).nor_clip2world(UY), 0.45f));
        assertEquals(0f, Vec.dot(Vec.mns(copy.pos, tank.fixed_pos), x_axis), 1e-3f);
    }

    @Test
    public void modeling_saves_under_Modeling_and_reads_it_back() {
        start("Modeling", 1);
        phone.run(1000);
        add_cone();
        // Copied so the saved position is kept when the part is deleted and a new part is read
        // back in.
        float[] pos = Vec.copy(active().pos);
        press("model_save");
        String[] files = Uiu.list_files(ma, GSModeling.MODELING_DIR);
        // The save writes exactly one file under MODELING_DIR, and it holds the single cone mesh.
        assertEquals(1, files.length);
        assertEquals(Arrays.asList("cone"), GSModeling.File2Modeling(GSModeling.MODELING_DIR, files[0]).mesh);
        // what the next start takes: DogFight's latest model of player 0, and the shapes of every game
        assertEquals(Arrays.asList(files[0]), GSModeling.saved_model_file_names(GSModeling.MODELING_DIR, Neighbor.TANK_KEYS[0], 3));
        Args part = Neighbor.game_Dic.get("Modeling").args_append_clo().get(0);
        // The first argument pairs the saved file's name with its mesh, read as "file cone".
        assertEquals(files[0] + " cone", part.name + " " + part.rn);
        press("model_del");
        // With the only part gone, whatever appears next comes from the file.
        assertEquals(0, parts().size());
        press("model_read");
        pick(1, 1, 1); // the first saved model
        assertEquals(1, parts().size());
        assertEquals("cone", parts().get(0).visual.mesh);
        // The part read back stands where the saved one stood.
        assertArrayEquals(pos, parts().get(0).pos, 1e-3f);
    }

    @Test
    public void modeling_buttons_work_when_a_new_stage_starts_during_a_part_move() {
        start("Modeling", 1);
        phone.run(1000);
        add_cone();
        Nbu.Jama cone = active();
        float[] at = px(0, cone.pos), was = Vec.copy(cone.pos); // the move handle sits on the line of sight to the part
        // A press at the part's pixel followed by a move of 100 px to the right drags the part; it
        // must have moved before the restart.
        finger(MotionEvent.ACTION_DOWN, at);
        phone.run(100);
        finger(MotionEvent.ACTION_MOVE, new float[]{at[0] + 100, at[1]});
        phone.run(100);
        assertNotEquals(was[0], cone.pos[0], 1e-3f);
        ma.nb_array.get(0).gamestart_handler(null); // Modeling starts anew while the part is held
        // The finger stays down through the restart and is lifted only after the new stage is
        // built, which is the case under test.
        phone.run(1000);
        lift();
        phone.run(100);
        // The new stage starts with no parts, and adding one still works after the interrupted
        // drag.
        assertEquals(0, parts().size());
        add_cone();
        assertEquals(1, parts().size());
    }

    // ---- flying: a finger on the own plane steers it like a stick; lifting it (near the plane) fires

    static float yaw(float[] from, float[] to) {
        // Signed horizontal angle in degrees, as the atan2 of the y part of the cross product and
        // the dot product of the two unit vectors; e.g. from (0,0,1) to (1,0,0) the cross has y 1
        // and the dot is 0, giving 90.
        float[] a = Vec.uni(Nbu.vxz(from)), b = Vec.uni(Nbu.vxz(to));
        return (float) Math.toDegrees(Math.atan2(Vec.crs(a, b)[1], Vec.dot(a, b)));
    }
    /**
     * asin of the unit vector's y part, from -90 (straight down) to 90 (straight up); e.g. (1,1,0)
     * gives 45.
     */
    static float elev(float[] v) { return (float) Math.toDegrees(Math.asin(Vec.uni(v)[1])); }

    /**
     * One step of player pidx chasing a target flying velo per frame: the finger holds the plane
     * and leans toward where a shot meets the target; once aimed, the finger lifts and the plane fires.
     */
    void chase(int pidx, float[] target, float[] velo, boolean fire) {
        Nbu.Tank t = Nbu.pidx2tank(pidx);
        // No tank, or no points left: there is nothing to steer.
        if (t == null || t.point <= 0) return;
        if (finger == null || t.yubi < 0) { // a new stage made a new plane: hold it again
            hold(pidx, 0, 0);
            return;
        }
        // Lead in frames is the distance over the shot's pit; e.g. 300 units away at pit 10 aims
        // 30 frames of velo ahead of the target.
        float lead = Vec.abs(Vec.mns(target, t.pos)) / Neighbor.Catas.get(t.spec.shot).pit;
        float[] d = Vec.mns(Vec.pls(target, Vec.scl(velo, lead)), t.pos);
        // ey and ep are the yaw and pitch errors in degrees between the heading and the aim line.
        float ey = yaw(t.mvu, d), ep = elev(d) - elev(t.mvu);
        // Fires only within 2 degrees on both axes and within 200 units; lifting the finger is
        // what fires.
        if (fire && Math.abs(ey) < 2 && Math.abs(ep) < 2 && Vec.abs(d) < 200) {
            lift();
            return;
        }
        // which way the plane turns for a finger right of / above it
        float sy = Math.signum(yaw(t.mvu, Mat.m4v3(Mat.rot4("Y", 1), t.mvu)));
        // The same for pitch: turn the heading 1 degree about its horizontal side axis and see
        // whether the elevation rises.
        float sp = Math.signum(elev(Mat.m4v3(Mat.whi4(Vec.crs(UY, t.mvu), 1), t.mvu)) - elev(t.mvu));
        // 1.5 world units of finger offset per degree of error, clamped to ±8; e.g. an error of 4
        // gives 6, and 10 gives 8.
        float hx = Math.max(-8, Math.min(8, sy * ey * 1.5f)), hy = Math.max(-8, Math.min(8, sp * ep * 1.5f));
        hold(pidx, -hx, -hy);
    }

    @Test
    public void dogfight_with_no_saved_model_flies_zero_and_the_shooter_wins() {
        start("DogFight", 2);
        phone.run(1000);
        // With no saved model, both players fly the zerosiki mesh.
        assertEquals("zerosiki", Nbu.pidx2tank(0).visual.mesh);
        assertEquals("zerosiki", Nbu.pidx2tank(1).visual.mesh);
        // player 0 hunts player 1's plane; player 1 keeps its hands off
        List<Integer> losers = play_to_end(() -> {
            Nbu.Tank e = Nbu.pidx2tank(1);
            // The target's per frame velocity is its heading times pit_for_flying.
            chase(0, e.pos, Vec.scl(e.mvu, e.spec.pit_for_flying), true);
        }, 60000);
        // Player 1 alone must end dimmed as the loser.
        assertEquals(Arrays.asList(1), losers);
        assertTrue(Nbu.pidx2tank(1).point <= 0 && Nbu.pidx2tank(0).point > 0);
    }

    @Test
    public void zerosiki_shooting_the_zero_down_clears_stage_1_and_holding_fire_falls_in_stage_2() {
        start("ZeroSiki", 1);
        // the player hunts the nearest zero; it fires in stage 1 only
        List<Integer> losers = play_to_end(() -> {
            Nbu.Tank t = Nbu.pidx2tank(0);
            if (t == null) return;
            Nbu.Jama e = null;
            for (Nbu.Jama j : Nbu.jama_dic().values())
                if (j.cata_name.equals("zero5") && j.status == 0 && (e == null || Vec.abs(Vec.mns(j.pos, t.pos)) < Vec.abs(Vec.mns(e.pos, t.pos)))) e = j;
            // Fires only while gamestage_count is 1; in stage 2 the player only chases.
            if (e != null) chase(0, e.pos, Vec.scl(e.mvu, e.pit), Neighbor.gamestage_count == 1);
        }, 120000);
        // The lone player is expected to lose, in stage 2.
        assertEquals(Arrays.asList(0), losers);
        assertEquals(2, Neighbor.gamestage_count); // "Mission Clear" of stage 1, "Game Over @ Season1 Stage2"
    }

    @Test
    public void zerosiki_zero_turns_its_30_degrees_toward_a_player_ahead_of_it() {
        start("ZeroSiki", 1);
        // Waits up to 10 s of app time for a zero5 to appear.
        assertTrue(run_until(() -> jama("zero5") != null, 10000));
        Nbu.Jama e = jama("zero5");
        float[] to = Vec.uni(Vec.mns(Nbu.pidx2tank(0).pos, e.pos));
        // heading 60 degrees off the player, on a tick that turns it
        e.mvu = Mat.m4v3(Mat.whi4(Vec.uni(Vec.crs(to, UY)), 60), to);
        e.shared_age = 0;
        Neighbor nb = ma.nb_array.get(0);
        // One direct call of the drive task, outside the frame loop, so exactly one turn is
        // measured.
        GSZeroSiki.enemy_drive_task.task(nb, e, e.cata, nb.mon2key(e));
        // From 60 degrees off, one turn of 30 leaves 30 degrees, within 0.5.
        assertEquals(30, Vec.ang(e.mvu, to), 0.5);
    }
}
