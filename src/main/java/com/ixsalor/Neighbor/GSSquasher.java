/*
 * Defines a squash game: a ball is served from the court centre and flies straight, each player's
 * racket stands out along that player's slot-3 direction, and four tilted boxes wall the court.
 * catalog_append_clo hooks squash_vs_racket_task and squash_task onto the ball entry, so racket
 * contacts add spin and each frame checks for a miss. A miss costs a point, removes the ball and
 * serves another through squash_create until some point total reaches zero. The wall list is cast,
 * welded and spawned under the same name, x200_z200_squasher.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class GSSquasher extends GameSpec {

    /**
     * Every role3 gets this maximum HP, whatever maxHP and order role3_maxHP receives.
     */
    public static final int SQU_RACKET_HP = 2;

    /**
     * Rackets sit this far from the centre, inside MISS_RAD, so a ball counts as missed only after
     * passing the rackets.
     */
    public static float SQU_RACKET_DIST = 82;
    public static float[] SQU_gEyeFar45 = {650, 360, 260, 460};
    /**
     * By the PL labels, each row is for one player count and holds one pair per player slot, with
     * slots beyond that count left zero.
     */
    public static float[][][] SQU_gCtrTra = {
            /*PL01*/{{0, -40}, {0, 0}, {0, 0}, {0, 0}},
            /*PL02*/{{0, 30}, {0, -30}, {0, 0}, {0, 0}},
            /*PL03*/{{-10, 10}, {20, 0}, {-10, -10}, {0, 0}},
            /*PL04*/{{-10, 10}, {10, 10}, {-10, -10}, {10, -10}},
    };

    GSSquasher(String default_tank, String default_land, boolean is_team_game, int players_num_enough, GameSpec.Gt gaze_type, GameSpec.St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {
        super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
    }

    @Override
    ArrayList<Args> args_append_clo() {
        ArrayList<Args> args = new ArrayList<>();
        // Each wall is cast on its own, then the whole list is welded under the name that
        // create_role9 later uses.
        for (Levi.Crew crew : x200_z200_squasher) args.add(crew.to_casting_args());
        args.addAll(Levi.to_welding_args(x200_z200_squasher, 0, 0, "x200_z200_squasher"));
        return args;
    }

    @Override
    HashMap<String, Nbu.Cata> catalog_append_clo() {
        HashMap<String, Nbu.Cata> argdic = new HashMap<>();
        argdic.put("squ-squash", new Nbu.Cata(Nbu.C_WHI1, "true_gray.png", null, 10, rb_squash, Nbu.Ct.SHOT, Nbu.Mt.STRAIGHT, 0, null, 0.4f, 1, 0, 0, 500, 5, 0, 0, 0, 0, 0, null, 0, 0, "_splice_bye.wav", false, new float[]{0, 1, 0}, true, 5, 5, 30));
        // get returns the object just put, so the hooks land on the stored catalog entry.
        argdic.get("squ-squash").drive_last = squash_task;
        argdic.get("squ-squash").crush5_top = squash_vs_racket_task;

        argdic.put("squ-racket", new Nbu.Cata(Nbu.C_WHI1, "true_gray.png", null, 20, rb_racket, Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE, 0, null, 0f, 1, 0, 0, 500, 5, 0, 0, 0, 0, 0, null, 0, 0, "_splice_bye.wav", true, null, true, 10, 10, 20));
        return argdic;
    }

    @Override
    int role3_maxHP(int maxHP, int order) {
        return SQU_RACKET_HP;
    }

    @Override
    float[][] role3_default_vecs_xyz(LandSpec landSpec, float y, int pidx) {
        float[][] xyz = super.role3_default_vecs_xyz(landSpec, y, pidx);
        // With three players, slot 3 is replaced by -Z turned -15, 180 or 15 degrees about Y. Here
        // pidx must be 0 to 2.
        if (Nbu.current_player_num == 3) {
            // Turning -Z by 180 gives +Z, so pidx 1 faces one end alone while the other two face
            // within 15 degrees of -Z.
            float[] angles = new float[]{-15, 180, 15};
            float[] vZn = new float[]{0, 0, -1};
            xyz[3] = Mat.m4v3(Mat.rot4("Y", angles[pidx]), vZn);
        }
        return xyz;
    }

    @Override
    String play_music_clo() {
        return "_C_120_8groove_AmCGF_w6ry.wav";
    }

    // four walls of the court, tilted by 15 degrees
    public static ArrayList<Levi.Crew> x200_z200_squasher = new ArrayList<Levi.Crew>() {{
        double rad_angle = Math.PI * 15 / 360;
        // rad_angle is 7.5 degrees in radians, so Z = 39 * cos(7.5°) ≈ 38.67.
        float Z = 40 * (float) Math.cos(rad_angle) - 1 * (float) Math.cos(rad_angle);
        float[] dim = {2, 15, 80};
        // Diagonally opposite walls share a tilt sign, which makes the court symmetric through the
        // origin.
        add(new Levi.Box(new float[]{+50, 7.5f, -Z}, new float[]{0, 0, -15}, dim, null));
        add(new Levi.Box(new float[]{+50, 7.5f, +Z}, new float[]{0, 0, +15}, dim, null));
        add(new Levi.Box(new float[]{-50, 7.5f, -Z}, new float[]{0, 0, +15}, dim, null));
        add(new Levi.Box(new float[]{-50, 7.5f, +Z}, new float[]{0, 0, -15}, dim, null));
    }};

    @Override
    void drive5_jama_touched_clo(Neighbor neighbor, int vknd, Nbu.Jama jama_shaken) {
        // Moves a touched racket to where its next touching line crosses the horizontal plane
        // through its current position, so it keeps its height.
        if (jama_shaken.cata_name.contains("squ-racket")) {
            Ogu.Face face = new Ogu.Face(jama_shaken.pos, UY());
            jama_shaken.pos = Ogu.isc(jama_shaken.touching_line_next, face);
        }
    }

    public static Nbu.Crush5Top squash_vs_racket_task = new Nbu.Crush5Top() {
        @Override
        public void task(Neighbor neighbor, Nbu.Jama shaker, int my_jkey, Nbu.Jama shakee, int his_jkey) {
            if (Neighbor.is_game_over) return;
            if (shaker.status == 1) return;
            if (shakee.cata_name.equals("squ-racket")) {
                // The dot product is positive only while the ball heads toward the racket, so only
                // such contacts raise pit, by 0.1 each.
                if (Vec.dot(shaker.mvu, Vec.mns(shakee.pos, shaker.pos)) > 0) shaker.pit += 0.1f;
            }
        }
    };

    public static Nbu.DriveLast squash_task = new Nbu.DriveLast() {
        @Override
        public void task(Neighbor neighbor, Nbu.Jama jama, Nbu.Cata cata, int i) {
            if (Neighbor.is_game_over) return;
            if (jama.status == 1) return;
            // Treats pit over half the ball size as radians and converts to degrees: pit 0.1 with
            // size 10 gives 0.1*360/(2π)/5 ≈ 1.15 degrees about Y.
            float rot_Y = jama.pit * 360 / 2 / (float) Math.PI / (cata.size / 2);
            cata.anime_rot_pits = new float[]{0, rot_Y, 0};

            float[] jam_xz = Nbu.vxz(jama.pos);
            // Within MISS_RAD of the vertical axis the ball is still in play and no miss test
            // runs.
            if (Vec.abs(jam_xz) < MISS_RAD) {
                return;
            }

            // a player misses when the ball passes out on their side of the court
            boolean is_unko = false, is_unko_fatal = false;
            // Every tank is tested, so one miss can cost more than one player a point.
            for (int pidx = 0; pidx < Nbu.current_player_num; pidx++) {
                Nbu.Tank tank = Nbu.pidx2tank(pidx);

                // Perpendicular distance from the line along the tank's mvu; for mvu toward +Z and
                // a ball 30 to the side and 120 behind, it is 30, under MISS_WIDTH, and the
                // negative dot charges that tank.
                float dist_from_tra = Vec.abs(Vec.mns(jam_xz, Vec.scl(tank.mvu, Vec.dot(tank.mvu, jam_xz))));
                if (dist_from_tra >= MISS_WIDTH) continue;
                if (Vec.dot(jam_xz, tank.mvu) < 0) {
                    tank.point -= 1;
                    is_unko = true;
                    if (tank.point <= 0) {
                        is_unko_fatal = true;
                    }
                }
            }
            if (is_unko) {
                Sdp.play("_splice_drone_betray_24bit.wav", 1f);
                MainActivity.ma.imv.update_imageview_only_score();
                neighbor.kill_jama(jama, true);
                // With two or more players let_max_win_print_lose_dark settles the result; a solo
                // game only deploys the dark colour before Game Set.
                if (is_unko_fatal) {
                    if (Nbu.current_player_num >= 2)
                        Nbu.let_max_win_print_lose_dark();
                    else neighbor.bitmap_base_deploy(null, null, null, Neighbor.game_spec().col_dark);
                    neighbor.gameover_closure("Game Set");
                } else {
                    // Nobody has reached zero, so a fresh ball is served from the centre.
                    squash_create(neighbor);
                }
            }
        }
    };


    /**
     * MISS_RAD is the horizontal radius a ball must exceed before misses count; MISS_WIDTH bounds
     * its sideways distance from a tank's line.
     */
    private static final float MISS_RAD = 95, MISS_WIDTH = 200;
    static Nbu.RandBody rb_racket = new Nbu.RandBody(new Body.Mref[]{
            new Body.Mref("maru_thin", null, "true_gray.png", new Loca(SV(), 0, 0, 0, null, ZV())),
            new Body.Mref("neko", null, "true_gray.png", new Loca(new float[]{0.03f, 0.03f, 0.03f}, 0, 0, 0, null, new float[]{0, 0.7f, 0})),
    });

    @Override
    void stagestart_create_role5s_clo(Neighbor neighbor) {
        squash_create(neighbor);

        for (int i = 0; i < Nbu.current_player_num; i++) {
            // Slot 3 is the player's facing normal; the racket goes SQU_RACKET_DIST the other way,
            // so normal -Z puts it at +82 on Z.
            float[] normal = role3_default_vecs_xyz(neighbor.land(), 0, i)[3];
            int admiral_key = Neighbor.TANK_KEYS[i];
            int creator_key = Neighbor.GOD_KEY;
            float[] pos = Vec.scl(normal, -SQU_RACKET_DIST);
            neighbor.create_role5("squ-racket", admiral_key, creator_key, pos, normal);
        }
        // Spawns the court walls under the same name the welding args were built with.
        neighbor.create_role9(x200_z200_squasher, "x200_z200_squasher", null, ZV(), UZ(), 0, 1, null, null, true, true, true, true, false);
    }

    static Nbu.RandBody rb_squash = new Nbu.RandBody(new Body.Mref[]{
            new Body.Mref("tor", null, "true_gray.png", new Loca(SV(), 0, 0, 0, null, ZV())),
    });


    private static void squash_create(Neighbor neighbor) {
        // rnd_f11 scaled by 60 spreads the serve angle; the 180 offset sends it the other way,
        // which never happens with one player and otherwise only when Uiu.rnd(0, 2) is not 0.
        float rx = Uiu.rnd_f11() * 60 + (Nbu.current_player_num == 1 || Uiu.rnd(0, 2) == 0 ? 0 : 180);
        neighbor.create_role5("squ-squash", Neighbor.GOD_KEY, Neighbor.GOD_KEY, ZV(), Mat.m4v3(Mat.rot4("Y", rx), UZ()));
    }

}
