/*
 * Builds the climbing courses for the WallRide modes and runs a timed climb. Static initializers
 * generate two spiral staircases, a random hinged chain and some scattered boxes, and record the
 * highest box centre in WALL_TOP_HEIGHT. args_append_clo welds all three courses, while
 * create_role3_finished creates only the one matching Neighbor.game_mode and then launches a wave.
 * stagestart_create_role5s_clo plants a buried timer tree whose drive raises it and ends the game
 * when shared_age reaches GAME_SEC*100. Each tank's score rises to its best height above its spec
 * height.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;

public class GSWallRide extends GameSpec {
    /**
     * Equals 120; times 100 it gives 12000, the shared_age that ends the game and the divisor for
     * the timer's rise per call.
     */
    static final float GAME_SEC = 12000f/100;
    static final String TIMER_MESH_NAME = "tree90";
    static final float TIMER_CATA_SIZE = 20f;
    static float TIMER_HEAD = 0f;
    static float TIMER_FOOT = 0f;
    static float[] TIMER_CATA_SCL = null;
    static String TIMER_TEX = "WallRide Timer";
    static final float WALL_RADIUS = 80f;
    /**
     * Raised by SPIRAL_WALL_CLO and the scattered-box loop while the static lists below are built.
     * It must stay declared above them: static initializers run in textual order, so a later
     * declaration would reset it to 0. With these arguments it ends at 426, the top left-spiral
     * centre (35.5 * 12).
     */
    static float WALL_TOP_HEIGHT =  0f;
    /**
     * Three turns (36 steps of -30 degrees) of radius 80, rising 10 per step.
     */
    private static ArrayList<Levi.Crew> SPIRAL_WALL_CREWS_R = new ArrayList<Levi.Crew>(){{
        addAll(SPIRAL_WALL_CLO(36, WALL_RADIUS, 180f, -30f, 10f,  45f, 20f, 10f));
    }};
    /**
     * Three turns the other way at half the radius, rising 12 per step, with 16-wide first treads.
     */
    private static ArrayList<Levi.Crew> SPIRAL_WALL_CREWS_L = new ArrayList<Levi.Crew>(){{
        addAll(SPIRAL_WALL_CLO(36, WALL_RADIUS/2, 0f, 30f, 12f,  45f, 16f, 10f));
    }};
    /**
     * Size of every chained box; get_rl_up_clo also uses its middle entry as the thickness to
     * reach a box's top face.
     */
    private static float[] RANDOM_LEN = { 20f, 1f, 40f };
    static ArrayList<Levi.Crew> RANDOM_WALL_CREWS = new ArrayList<Levi.Crew>(){{
        Levi.Box prev_box = new Levi.Box(
                new float[]{ 0f, 0f, 150f }, new float[]{ 0f, 30f, 0f },
                RANDOM_LEN,
                null);
        add(prev_box);
        for(int i= 0;i<10;i++) {
            // Top corners at the back edge of the previous box.
            float[][] rupClo_r = get_rl_up_clo(prev_box.rela_pos, prev_box.rela_rot, prev_box.abso_len, true);
            float[] r_up = rupClo_r[0];
            float[] l_up = rupClo_r[1];
            float z_new = Uiu.rnd_f11() * 10;
            // x_new takes the sign of z_new, so the tilt follows the side the chain turns to.
            float x_new = (Uiu.rnd_f01() + 0.2f) * 10 * ((z_new > 0) ? 1 : -1);
            float y_new = (Uiu.rnd_f11() - 0.8f) * 10;
            float[] new_rot = Vec.pls(prev_box.rela_rot, new float[]{x_new, y_new, z_new});
            float[][] rupClo_l = get_rl_up_clo(prev_box.rela_pos, new_rot, prev_box.abso_len, false);
            float[] nr_up = rupClo_l[0];
            float[] nl_up = rupClo_l[1];
            // Offsetting by this difference puts the new box's front top corner on the turning
            // side onto the previous box's back top corner: new corner = new_pos + (nr_up -
            // prev_pos) = r_up. The chain hinges there.
            float[] diff = (z_new > 0)
                    ? Vec.mns(r_up, nr_up)
                    : Vec.mns(l_up, nl_up);
            float[] new_pos = Vec.pls(prev_box.rela_pos, diff);
            prev_box = new Levi.Box(
                    new_pos, new_rot,
                    prev_box.abso_len,
                    null);
            add(prev_box);
        }
        // Ten loose boxes at heights 0 to 45, 5 apart, not joined to the chain.
        for(int i=0; i<10; i++) {
            float[] pos = new float[] { Uiu.rnd_f11()*60, i*5, Uiu.rnd_f11()*60 };
            float[] rot = new float[] { Uiu.rnd_f11()*45, Uiu.rnd_f11()*45, Uiu.rnd_f11()*180 };
            Levi.Box b = new Levi.Box(pos, rot, new float[] { 20, 1, 40 }, null);
            add(b);
            if (pos[1] > WALL_TOP_HEIGHT) WALL_TOP_HEIGHT = pos[1];
        }
    }};
    @Override String play_music_clo() {
        return "_C_120_8groove_FCGAm_i6kf.wav";
    }
    GSWallRide(
            String default_tank,
            String default_land,
            boolean is_team_game,
            int players_num_enough,
            GameSpec.Gt gaze_type,
            GameSpec.St scope_type,
            float[] default_gEyeFar,
            float[] default_gEyeDeg,
            float[] gZShift,
            float[][][] controlTransform,
            String[] usage,
            String title,
            float[] col_light,
            float[] col_dark,
            String group
    ) {
        super(
                default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type,
                default_gEyeFar,
                default_gEyeDeg,
                gZShift,
                controlTransform,
                usage,
                title,
                col_light,
                col_dark,
                group
        );
    }
    /**
     * Allows flight 50 above the highest wall centre, 476 with the current courses.
     */
    @Override float cage_flight_height_limit() {
        return WALL_TOP_HEIGHT + 50f;
    }

    @Override
    float[][] role3_default_vecs_xyz(LandSpec land_spec, float height, int pidx) {
        float[][] ret = super.role3_default_vecs_xyz(land_spec, height, pidx);
        // Places the tank opposite ret[1] at 45% of the land's z length. For example, facing
        // (0,0,1) on a 200-long land gives (0, height, -90).
        ret[0] = Vec.scl(ret[1], -land_spec.zlen/2 * 0.9f);
        ret[0][1] = height;
        return ret;
    }

    /**
     * Each step is a box spanning two successive points on a helix. The step is centred at their
     * midpoint, yawed to the midpoint angle and pitched along the slope between them.
     */
    static ArrayList<Levi.Crew> SPIRAL_WALL_CLO(int num_of_steps, float spiral_radius, float deg_start, float deg_per_step, float meter_lift_per_step, float leap_deg_x, float width_of_first_step, float step_len_pad) {
        ArrayList<Levi.Crew> ret = new ArrayList<>();
        for(int n=0;n<num_of_steps;n++) {
            // Rotation about Y keeps y, so step n's endpoints sit at heights n*lift and (n+1)*lift
            // on the circle of spiral_radius.
            float[] from = Mat.m4v3(Mat.rot4("Y", n * deg_per_step + deg_start), new float[]{spiral_radius, n * meter_lift_per_step, 0});
            float[] to = Mat.m4v3(Mat.rot4("Y", (n+1) * deg_per_step + deg_start), new float[]{spiral_radius, (n + 1) * meter_lift_per_step, 0});
            float[] pos_center = Vec.scl(Vec.pls(from, to), 0.5f);
            // Pitch is the step's slope angle (90 minus its angle to UY), signed by turn
            // direction. For the right spiral, a chord of about 41.4 and a rise of 10 give about
            // -13.6 degrees.
            float[] rot = new float[]{leap_deg_x, (90f - Vec.ang(UY(), Vec.mns(to, from)))* ((deg_per_step > 0) ? 1 : -1), deg_start + deg_per_step*(0.5f+n)};
            // Width tapers linearly: step 0 is full width and step 35 of 36 is 0.32 of it. Depth
            // is the step's span plus step_len_pad.
            float[] len = new float[]{(1-(n*0.7f/num_of_steps))*width_of_first_step, 1f, Vec.abs(Vec.mns(to, from)) + step_len_pad};
            ret.add(new Levi.Box(
                    pos_center,rot,len,
                    null));
            if (pos_center[1] > WALL_TOP_HEIGHT) WALL_TOP_HEIGHT = pos_center[1];
        }
        return ret;
    }
    /**
     * Returns the two top corners of a box's back edge (is_r) or front edge. Index 0 is at +x and
     * index 1 at -x, after rotating by rot[0] about Z, rot[1] about X and rot[2] about Y.
     */
    static float[][] get_rl_up_clo(float[] pos, float[] rot, float[] len, boolean is_r) {
        float[] mZ = Mat.rot4("Z", rot[0]);
        float[] mX = Mat.rot4("X", rot[1]);
        float[] mY = Mat.rot4("Y", rot[2]);
        float[] gyo = Mat.m4m4(mY, Mat.m4m4(mX, mZ));
        float z = (is_r ? -1 : 1);
        return new float[][]{
                Vec.pls(pos, Mat.m4v3(gyo, new float[] { len[0]/2, RANDOM_LEN[1]/2, len[2]*z/2 })),
                Vec.pls(pos, Mat.m4v3(gyo, new float[] { -len[0]/2, RANDOM_LEN[1]/2, len[2]*z/2 })),
        };
    }
    /**
     * All three courses are welded whatever the mode, under the labels create_role3_finished also
     * uses for them.
     */
    @Override ArrayList<Args> args_append_clo() {
        ArrayList<Args> ret = new ArrayList<>();
        ret.addAll(Levi.to_welding_args(SPIRAL_WALL_CREWS_R, 0f, 0f, "SPIRAL_WALL_CREWS_R"));
        ret.addAll(Levi.to_welding_args(SPIRAL_WALL_CREWS_L, 0f, 0f, "SPIRAL_WALL_CREWS_L"));
        ret.addAll(Levi.to_welding_args(RANDOM_WALL_CREWS, 0f, 0f, "RANDOM_WALL_CREWS"));
        return ret;
    }

    @Override
    void create_role3_finished(Neighbor self) {
        // Only the course for the current mode is created. PlotRide is skipped while GSPlotPlan
        // holds no modeled crews, and other modes create none.
        switch (Neighbor.game_mode) {
            case "WallRide" -> { self.create_role9(SPIRAL_WALL_CREWS_R, "SPIRAL_WALL_CREWS_R", null, ZV(), UZ(),0,1f, null, null, false, true, true, true, false); }
            case "WallLeft" -> { self.create_role9(SPIRAL_WALL_CREWS_L, "SPIRAL_WALL_CREWS_L", null, ZV(), UZ(),0,1f, null, null, false, true, true, true, false); }
            case "RandRide" -> { self.create_role9(RANDOM_WALL_CREWS, "RANDOM_WALL_CREWS", null, ZV(), UZ(),0,1f, null, Nbu.smoke_when_tank_slide, false, true, true, true, false); }
            case "PlotRide" -> { if (GSPlotPlan.LATEST_MODELED_CREWS.size() > 0) self.create_role9(GSPlotPlan.LATEST_MODELED_CREWS, "LATEST_MODELED_CREWS_MESH", null, ZV(), UZ(),0,5f, null, null, false, true, true, true, true); }
            default -> { }
        }
        if (Neighbor.is_game_over) return;
        // The wave heading is UZ turned about Y by a negative multiple of 30 degrees. It starts
        // 35% of the land's z length back along the opposite direction, so it travels through the
        // centre.
        float[] wave_mvu = Mat.m4v3(Mat.rot4("Y", -(Uiu.rnd(0, 12)+1) * 30f), UZ());
        // 12*12/current_player_num is integer division, e.g. 144/3 = 48 with three players.
        Wave.create_wave_and_rafts(self,
                Vec.scl(Vec.inv(wave_mvu), self.land().zlen / 2 * 0.7f),
                wave_mvu,
                Uiu.rnd(0, Wave.MDW_AREA_ARY.length),
                0.15f,
                new Nbu.GameHandler() { @Override public void task(Neighbor caller, int wave_key, String[] damage_talk) {
                    // The handler resets the wave's position through init_wpos.
                    Wave wave = (Wave) Nbu.rkey2raku(wave_key);
                    wave.init_wpos();
                } }, 1f, 12*12/Nbu.current_player_num, 6
        );
    }
    @Override void stagestart_create_role5s_clo(Neighbor self) {
        // Entries 2 and 3 are taken as foot and head extents. These and the scale must be set
        // before create_role7, because timer_drive reads them.
        float[] size_mono_len = self.get_mono_length_of_mesh(TIMER_MESH_NAME, TIMER_CATA_SIZE);
        GSWallRide.TIMER_FOOT = size_mono_len[2];
        GSWallRide.TIMER_HEAD = size_mono_len[3];
        GSWallRide.TIMER_CATA_SCL = Visu.size2scl(TIMER_MESH_NAME, TIMER_CATA_SIZE, Neighbor.Md);
        // Starting at -TIMER_HEAD buries the tree; timer_drive raises it by FOOT+HEAD over the
        // game.
        float[] created_cata_pos = new float[]{ 0, -GSWallRide.TIMER_HEAD, 0 };
        float[] created_cata_mvu = UZ();
        self.get_map_tex_and_deploy_txtr(TIMER_TEX, created_cata_pos, created_cata_mvu, TIMER_MESH_NAME, TIMER_CATA_SIZE);
        self.create_role7(created_cata_pos, created_cata_mvu, 0f, GSWallRide.timer_drive, null, null, null, null, null);
    }
    public static Nbu.Anime7All timer_drive = new Nbu.Anime7All() {
        @Override public Body task(Neighbor caller, Nbu.Vt watchers_type, int timer_key, Nbu.GameHandler raku_handler) {
            Nbu.Raku raku = Nbu.rkey2raku(timer_key);
            if (watchers_type == Nbu.Vt.OWNER) {
                // A ±5-degree sway with a period of 100 in shared_age (3.6 degrees per unit). The
                // key % 4 term shifts the phase by 25, a quarter period, so neighbouring timers
                // sway out of step.
                raku.rotZ = (float) Math.sin((raku.shared_age + (timer_key % 4) * 25) * 3.6f * Math.PI / 180.0) * 5f;
                if (!Neighbor.is_game_over) {
                    // 12000 calls lift the tree by exactly FOOT+HEAD, from -HEAD to FOOT.
                    raku.pos[1] += (GSWallRide.TIMER_FOOT + GSWallRide.TIMER_HEAD) / (GAME_SEC * 100);
                    // Exact equality: the game ends only on the call where shared_age equals
                    // 12000.
                    if (raku.shared_age == (GAME_SEC*100)) {
                        Nbu.let_max_win_print_lose_dark();
                        caller.gameover_closure("Game Set");
                    }
                }
            }
            // Every watcher gets a Body built from the raku's current state; only the owner
            // changes that state.
            return new Body(
                    TIMER_MESH_NAME, new float[] { 0.3f, 0.3f, 0.3f }, GSWallRide.TIMER_TEX,
                    new Loca(
                            GSWallRide.TIMER_CATA_SCL, raku.mvu, raku.rotZ, raku.pos
                    )
            );
        }
    };
    @Override void timer_first_top_clo(Neighbor neighbor) {
        if (Neighbor.is_game_over) return;
        boolean is_updated = false;
        for(int pidx=0; pidx<Nbu.current_player_num; pidx++) {
            Nbu.Tank tank = Nbu.pidx2tank(pidx);
            int old_score = tank.point;
            // The score is height above the spec height, truncated. A point is only replaced when
            // larger, so it keeps the best height, and the score view is refreshed once, only if
            // some point changed.
            int new_score = (int) (tank.pos[1] - tank.spec.height);
            if (new_score > old_score) {
                tank.point = new_score;
                is_updated = true;
            }
        }
        if (is_updated) MainActivity.ma.imv.update_imageview_only_score();
    }
    /**
     * Dying costs one point.
     */
    @Override public int tank_dead_point() { return -1; }
}
