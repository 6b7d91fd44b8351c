/*
 * Builds a dogfight mode in which every player flies a craft built from their most recently saved
 * model, flanked by two wingmen built from their second one. Models come from GSModeling within
 * USER_MESH_WITHIN_DAYS; a fixed "zerosiki" set stands in when a player has none. The model's bias
 * indices pick values from the five-entry tables at the bottom of the file. Weapons are registered
 * into Neighbor.Catas as chains in which each shot fires the one named before it. Stage start also
 * places five trees, four ground spheres and a tiled floor with walls, and the game ends as soon
 * as at most one tank is left alive.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class GSDogFight extends GameSpec {

    private static final float USER_MESH_WITHIN_DAYS = 3.0F; // この日数以内に保存した模型を使う

    GSDogFight(String default_tank, String default_land, boolean is_team_game, int players_num_enough, GameSpec.Gt gaze_type, GameSpec.St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {
        super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
    }

    @Override
    float[][] role3_default_vecs_xyz(LandSpec landSpec, float y, int pidx) {
        float[][] rtn = super.role3_default_vecs_xyz(landSpec, y, pidx);
        // The craft starts behind the centre, against its facing, by 20% of half the land's x
        // length: for xlen 600 that is 120 units back along -dir.
        rtn[0] = Vec.scl(rtn[1], -landSpec.xlen / 2.0F * 0.4F);
        // The height rises with the player index: pidx 0 gives 40 and pidx 2 gives 60.
        rtn[0][1] = DEFAULT_POS_HEIGHT + pidx * 10.0F;
        return rtn;
    }

    @Override
    String role3_tank_spec_setup(String first_tank, int pix, HashMap<String, Nbu.TankSpec> catalog) {
        String path;
        // Index 0 of the saved names is the player's own craft; index 1 is used for the wingmen in
        // stagestart_create_role5s_clo.
        ArrayList<String> mfs = GSModeling.saved_model_file_names("Modeling", Neighbor.TANK_KEYS[pix], USER_MESH_WITHIN_DAYS);
        path = mfs.size() >= 1 ? mfs.get(0) : "GSDogFight-zero";
        // The returned path doubles as the catalog key, so a player without a model gets key
        // "GSDogFight-zero" with spec_of_zero.
        catalog.put(path, mfs.size() >= 1 ? spec_of(path) : spec_of_zero());
        return path;
    }

    @Override
    void stagestart_create_role5s_clo(Neighbor neighbor) {
        for (int i = 0; i < Nbu.current_player_num; ++i) {
            int ak = Neighbor.TANK_KEYS[i]; // 親機の固有キー
            ArrayList<String> mfs = GSModeling.saved_model_file_names("Modeling", ak, USER_MESH_WITHIN_DAYS);
            Nbu.Cata wingman_cata = mfs.size() >= 2 ? cata_of(mfs.get(1), null) : cata_of_zero(null);

            // The wingmen are placed around the same start point and heading as their parent
            // craft.
            float[][] posdir = role3_default_vecs_xyz(neighbor.land(), -1, i);
            float[] pos = posdir[0];
            float[] dir = posdir[1];
            // side is at right angles to dir. The wingmen start 20 ahead and 20 to either side.
            float[] side = Vec.crs(UY(), dir);

            for (int k = 0; k < 2; ++k) {
                float[] pk = Vec.pls(pos, Vec.pls(Vec.scl(dir, +20), Vec.scl(side, 20 * (k == 0 ? +1 : -1))));
                // The height from the start point is replaced by a random value of 40 + 40 *
                // rnd_f01(), independent of the parent's height.
                pk[1] = Uiu.rnd_f01() * 40 + 40;

                // Passing the parent's key ak as the owner puts both wingmen on that player's
                // team, which the buddy tasks compare through admiral_key.
                neighbor.create_role5("NotUsed", wingman_cata,
                        ak, Neighbor.GOD_KEY, pk, dir, false); // 親機の両脇に僚機を作る
            }

        }

        // 中心からランダムな方向と距離に配置
        float rds = neighbor.land().zlen / 2 - 20; // 20：端
        for (int i = 0; i < 5; ++i) {
            float[] u = Mat.m4v3(Mat.rot4("Y", Uiu.rnd(0, 360)), UZ());
            float r = Uiu.rnd_f01() * 0.8F + 0.2F;
            float[] p = Vec.scl(u, rds * r);
            // Each tree faces u, the same direction it was pushed out along from the centre.
            neighbor.create_role5("slipTree", Neighbor.GOD_KEY, Neighbor.GOD_KEY, p, u);
        }

        // The names given here have to match those passed to Levi.to_welding_args in
        // args_append_clo.
        neighbor.create_role9(GROUND_CREWS(), "GROUND_CREWS", null,
                ZV(), UZ(), 0.0F, 1.0F, null, null,
                true, true, true, true, false);

        neighbor.create_role9(xXX_zZZ_zerothen, "xXX_zZZ_zerothen", null, // 床タイルと外壁
                ZV(), UZ(), 0.0F, 1.0F, null, null,
                false, false, false, true, false);
    }

    public static Nbu.TankSpec spec_of(String path) {
        GSModeling.Bias b = GSModeling.bias_of(path);
        // The bias values are table indices, so each must be in 0 to 4. kind feeds HP directly and
        // handling as 4 - kind: kind 4 gives HP 5 but a handle of 0.01, and kind 0 gives HP 1 with
        // 0.03.
        return ordered_tank(Nbu.Nt.FLYING, 2.0F,
                        TANK_XZ_SIZE,
                        path,
                        b.zlen, b.cntr, 4 - b.kind, b.kind,
                        b.ylen,
                        ordered_shot(Nbu.Mt.STRAIGHT, 2.0F,
                        b.maru, b.ring, b.flat, b.xlen));
    }
    public static Nbu.TankSpec spec_of_zero() {
        // Every index is the middle value 2: PIT 0.15, handle 0.02, turn 0.15, HP 3 and up to 3
        // shots. The shot gets speed 0.6, size 2.0 with the "kyuu" mesh, life 400 and a 3-shot
        // chain.
        return ordered_tank(Nbu.Nt.FLYING, 2.0F,
                        TANK_XZ_SIZE,
                        "zerosiki",
                        2, 2, 2, 2,
                        2,
                        ordered_shot(Nbu.Mt.STRAIGHT, 2.0F,
                        2, 2, 2, 2));
    }

    public static Nbu.Cata cata_of(String path, float[] col) {
        GSModeling.Bias b = GSModeling.bias_of(path);
        // Wingmen use NOMOVE together with buddy_drive_task and buddy_crush5_task, which move and
        // turn them themselves. The 1.0 is the betray_rate argument of ordered_cata.
        return ordered_cata(col, Nbu.Mt.NOMOVE, buddy_drive_task, buddy_crush5_task,
                2.0F, CATA_XZ_SIZE, path,
                b.zlen, b.cntr, b.ylen,
                ordered_shot(Nbu.Mt.STRAIGHT, 2.0F,
                        b.maru, b.ring, b.flat, b.xlen),
                1.0F);
    }
    public static Nbu.Cata cata_of_zero(float[] col) { // 僚機のパラメータ
        return ordered_cata(col, Nbu.Mt.NOMOVE, buddy_drive_task, buddy_crush5_task,
                2.0F, CATA_XZ_SIZE, "zerosiki",
                2, 2, 2,
                ordered_shot(Nbu.Mt.STRAIGHT, 2.0F, 2, 2, 2, 2),
                1.0F);
    }

    public static Nbu.TankSpec ordered_tank(Nbu.Nt naviType, float height, float xz_size, String path, int pitix, int frqix, int abix, int lifix, int shtix, String shtnam) { // 戦闘機のパラメータ
        // sizes holds half length, half centre height and half width, in that order, and all three
        // are derived from xz_size and the mesh path.
        float[] sizes = Nbu.TankSpec.sizes_for_by_XYsize(xz_size, path);
        float halflen = sizes[0];
        float halfcnt = sizes[1];
        float halfwid = sizes[2];

        return new Nbu.TankSpec(path, null/*tag*/,
                naviType, true, halflen, halfwid,
                halfcnt,
                height,
                HP_TBL[lifix],
                shtnam,
                SHOT_MAX_TBL[shtix],
                HANDLE_TBL[abix], HANDLE_TBL[abix],
                TURN_ABILITY_TBL[frqix], TURN_ABILITY_TBL[frqix],
                PIT_TBL[pitix],
                -17.7F,
                0,
                0.2F,
                0.005F);
    }

    public static String ordered_shot(Nbu.Mt mt, float height, int pix, int siz, int lix, int maxix) {
        // A chain of S_REPEAT_TBL[maxix] shots is registered. maxix 2 gives shots 0, 1 and 2, and
        // the name of shot 2 is returned, so firing it starts the chain.
        for (int i = 0; i < S_REPEAT_TBL[maxix]; ++i) {

        Nbu.Cata w = new Nbu.Cata(Nbu.C_ORA1,
                    "true_gray.png",
                    S_SIZE_TBL[siz] >= 3.0F ? "pulse" : "kyuu",
                    S_SIZE_TBL[siz],
                    null,
                    Nbu.Ct.SHOT,
                    mt,
                    0.0F,
                    null,
                    S_PIT_TBL[pix],
                    1,
                    0,
                    S_LIFE_TBL[lix],
                    100,
                    height,
                    1,
                    20.0F,
                    1,
                    5.0F,
                    0.0F,
                    null,
                    0.0F,
                    100,
                    "_splice_po3.wav",
                    false,
                    null,
                    true,
                    S_SIZE_TBL[siz] / 2,
                    0.0F,
                    S_SIZE_TBL[siz]);
            // 2発目以降は一つ前の弾を続けて撃つ
            if (i > 0) {
                w.drive_last = vulcan_drive_task;
                // Each later shot points to the one before it, so shot 2 spawns shot 1 and shot 1
                // spawns shot 0. Shot 0 has no successor, which ends the chain.
                w.shot_name = shot_name_clo(pix, siz, lix, i - 1);
            }

            // Calling again with the same indices replaces the entries under the same keys.
            Neighbor.Catas.put(shot_name_clo(pix, siz, lix, i), w);
        }

        return shot_name_clo(pix, siz, lix, S_REPEAT_TBL[maxix] - 1);
    }

    private static String shot_name_clo(int pix, int siz, int lix, int pev) { // 武器のカタログ名
        // Each index is a single digit for these five-entry tables, so pix 1, siz 2, lix 3 and pev
        // 0 give "zero_shot1230".
        return "zero_shot" + pix + siz + lix + pev;
    }

    public static Nbu.Cata ordered_cata(float[] col, Nbu.Mt mt, Nbu.DriveLast drive_last, Nbu.Crush5Top crush5_top, float height, float xz_size, String path, int pitix, int mspix, int szix, String shtnam, float betray_rate) {
        float[] sizes = Nbu.TankSpec.sizes_for_by_XYsize(xz_size, path);
        float halflen = sizes[0];
        float halfcnt = sizes[1];
        float halfwid = sizes[2];
        Nbu.Cata adm = new Nbu.Cata(
                col,
                "true_gray.png",
                path,
                halflen,
                null,
                Nbu.Ct.OBAKE,
                mt,
                SHOT_RATE_TBL[szix],
                shtnam,
                PIT_TBL[pitix],
                1,
                0,
                0,
                30,
                height,
                0,
                20.0F,
                0,
                5.0F,
                betray_rate,
                null,
                0.0F,
                TURN_FREQUENCY_TBL[mspix],
                "_splice_drone_betray_24bit.wav",
                false,
                null,
                true,
                halfwid,
                halfcnt,
                halflen * 2
        );

        // The two tasks are set after construction because the Cata constructor here takes no
        // argument for them.
        adm.drive_last = drive_last;
        adm.crush5_top = crush5_top;
        return adm;
    }

    @Override
    ArrayList<Args> args_append_clo() {
        ArrayList<Args> ret = new ArrayList<>();
        // GROUND_CREWS() builds a new list on each call, but its contents are computed the same
        // way every time, so these args match the crews created at stage start.
        for (Levi.Crew w : GROUND_CREWS()) {
            ret.add(w.to_casting_args());
        }
        ret.addAll(Levi.to_welding_args(GROUND_CREWS(), 0.0F, 0.0F, "GROUND_CREWS"));

        for (Levi.Crew w : xXX_zZZ_zerothen) {
            ret.add(w.to_casting_args());
        }
        ret.addAll(Levi.to_welding_args(xXX_zZZ_zerothen, 0.0F, 0.0F, "xXX_zZZ_zerothen"));
        return ret;
    }

    @Override
    void kill_tank_check_and_action_clo(Neighbor nb_view, Nbu.Tank who) {
        // Once the game is over, later kills return here, so gameover_closure runs only for the
        // kill that first leaves one tank or fewer.
        if (Neighbor.is_game_over) {
            return;
        }

        int number_of_living_tanks = nb_view.number_living_role3();
        if (number_of_living_tanks <= 1) {
            Nbu.let_max_win_print_lose_dark();
            nb_view.gameover_closure("Game Set");
        }
    }

    static ArrayList<Levi.Crew> GROUND_CREWS() {
        ArrayList<Levi.Crew> ground_crews = new ArrayList<>();

        float[] pos = new float[]{0.0F, +35.0F, 60.0F};
        for (int i = 0; i < 4; ++i) {
            // The four spheres sit at 45, 135, 225 and 315 degrees: (0, 35, 60) turned about Y
            // keeps a horizontal radius of 60 and a height of 35.
            float deg = +45.0F + (90 * i);
            float[] posk = Mat.m4v3(Mat.rot4("Y", deg), pos);

            Levi.Sph sph = new Levi.Sph(
                    posk,
                    new float[]{0.0F, 0.0F, deg},
                    new float[]{20.0F, 10.0F, 30.0F},
                    null);
            ground_crews.add(sph);
        }

        return ground_crews;
    }

    private static final float CATA_XZ_SIZE = 10.0F;
    private static final float TANK_XZ_SIZE = 10.0F;
    private static final float DEFAULT_POS_HEIGHT = 40.0F;

    private static final float XLEN = 600.0F;
    private static final float ZLEN = 600.0F;

    /**
     * 600 / 7 gives cells of about 85.7 units, and each floor tile is 8 narrower than its cell.
     */
    private static final float XGRID_NUM = 7.0F;
    private static final float ZGRID_NUM = XGRID_NUM;

    private static final float GROUND_LEVEL = 2.0F;

    private static final float SRB = 0.0034F;

    public final static float[] ZERO_gEyeFar = {
            +0.10F * 1500.0F,
            +0.10F * 900.0F,
            +0.10F * 700.0F,
            +0.10F * 1200.0F
    };
    public final static float[] ZERO_gEyeDeg = {
            10,
            10,
            10,

            10,
    };
    public final static float[] ZERO_gZsftRt = {
            0.0F,
            0.05F,
            0.0F,
            0.0F,
    };

    public final static float[][][] ZERO_gCtrTra = new float[][][] {

            new float[][] {
                    new float[]{0.0F, 0.0F},
                    new float[]{0.0F, 0.0F},
                    new float[]{0.0F, 0.0F},
                    new float[]{0.0F, 0.0F},
            },

            new float[][] {
                    new float[]{0.0F, 0.0F},
                    new float[]{0.0F, 0.0F},
                    new float[]{0.0F, 0.0F},
                    new float[]{0.0F, 0.0F},
            },

            new float[][] {
                    new float[]{0.0F, +2.0F},
                    new float[]{0.0F, 0.0F},
                    new float[]{0.0F, -2.0F},
                    new float[]{0.0F, 0.0F},
            },

            new float[][] {
                    new float[]{-2.0F, 0.0F},
                    new float[]{+2.0F, 0.0F},
                    new float[]{-2.0F, 0.0F},
                    new float[]{+2.0F, 0.0F},
            },

    };

    /**
     * Each table has five entries, so every index taken from a model bias must be 0 to 4.
     */
    static private final float[] PIT_TBL =  {0.05f, 0.10f, 0.15f, 0.20f, 0.25f};
    static private final float[] HANDLE_TBL = {0.01f, 0.015f, 0.02f, 0.025f, 0.03f};
    static private final float[] TURN_ABILITY_TBL  = {0.10F, 0.125f, 0.15f, 0.175f, 0.20f};
    static private final int[] HP_TBL =  {1, 2, 3, 4, 5};
    static private final int[] SHOT_MAX_TBL =  {1, 2, 3, 4, 5};
    /**
     * The rates are 0.7, 0.8, 0.9, 1.0 and 1.1 times 0.0034, the value of SRB.
     */
    static private final float[] SHOT_RATE_TBL = {0.00238f, 0.00272f, 0.00306f, 0.0034f, 0.00374f};
    /**
     * This table runs downward, from 500 to 100, while the others grow with the index.
     */
    static private final int[] TURN_FREQUENCY_TBL  = {500, 400, 300, 200, 100};

    static private final float[] S_PIT_TBL =  {0.20f, 0.40f, 0.60f, 0.80f, 1.00f};
    static private final float[] S_SIZE_TBL =  {1.0f, 1.5f, 2.0f, 3.0f, 4.0f};
    static private final int[] S_LIFE_TBL  = {200, 300, 400, 500, 600};
    static private final int[] S_REPEAT_TBL = {1, 2, 3, 4, 5};
    public static Nbu.DriveLast vulcan_drive_task =
            new Nbu.DriveLast()
    {
        @Override
        public void task(Neighbor nb_view, Nbu.Jama my, Nbu.Cata w, int my_jkey) {
            // The test is an equality on shared_age, so a live shot spawns its successor at one
            // age only, 10.
            if (my.status == 0
                    && my.shared_age == 10) {

                // The next shot leaves from the shooter's current position and heading, not from
                // the shot's. If the shooter no longer resolves from its key, the chain stops.
                Mono shooter = Nbu.key2mon(my.creator_key);
                if (shooter != null) {
                    nb_view.create_role5(w.shot_name, Neighbor.Catas.get(w.shot_name),
                            my.admiral_key, my.creator_key,
                            shooter.pos, shooter.mvu, // 撃った機体の位置と向きから次弾を撃つ
                            false);
                }
            }
        }
    };

    public static Nbu.DriveLast buddy_drive_task =
            new Nbu.DriveLast()
    {
        @Override
        public void task(Neighbor nb_view, Nbu.Jama buddy, Nbu.Cata catalog, int my_jkey) {
            ArrayList<float[]> another_team_shotable_dvecs = nb_view.get_another_teams_shotable_dvecs(buddy.pos, buddy.admiral_key, true, true);
            int RND = catalog.rarity;
            // Turning is considered only once every rarity ticks and only when at least one enemy
            // direction exists.
            if (buddy.shared_age % RND == 0 && another_team_shotable_dvecs.size() > 0) { // 敵のいずれかへ向きを変える
                float[] dir = Vec.uni(another_team_shotable_dvecs.get(Uiu.rnd(0, another_team_shotable_dvecs.size())));
                // A target within about 25.8 degrees of straight up or down, where |dot| reaches
                // 0.9, is skipped, because dir × up would be too short to normalise reliably.
                float vertical_dot = Math.abs(Vec.dot(UY(), dir));
                if (vertical_dot < 0.90F) { // 真上・真下に近い向きは除く
                    float[] up = UY();
                    float[] tra = Vec.uni(Vec.crs(dir, up));
                    float dg = Uiu.rnd(0, 5) * 45.0F;

                    // tra is horizontal and at right angles to dir. Turning it about tra × dir
                    // keeps the new heading in the plane of tra and dir, at a multiple of 45
                    // degrees from tra.
                    buddy.mvu = Mat.m4v3(Mat.whi4(Vec.crs(tra, dir), dg), tra);
                }
            }
            // The wingman moves every tick by pit along its heading, whether or not it turned.
            buddy.pos = Vec.pls(buddy.pos, Vec.scl(buddy.mvu, buddy.pit));

            if (!Neighbor.is_game_over && buddy.status != 1
                    && Uiu.rnd_f01() < catalog.shot_rate
                    && another_team_shotable_dvecs.size() > 0) {
                int rvlix = Uiu.rnd(0, another_team_shotable_dvecs.size());
                float[] rnddir = another_team_shotable_dvecs.get(rvlix);

                // my_jkey is passed as the creator, so a chained shot fired by a wingman later
                // spawns its successors from the wingman's own position.
                nb_view.create_role5(catalog.shot_name, Neighbor.Catas.get(catalog.shot_name),
                        buddy.admiral_key, my_jkey,
                        buddy.pos, Vec.uni(rnddir),
                        false);
            }
        }
    };

    public static Nbu.Crush5Top buddy_crush5_task =
            new Nbu.Crush5Top()
    {
        @Override
        public void task(Neighbor nb_view, Nbu.Jama mybuddy, int my_jkey, Nbu.Jama jama2, int his_jkey) {

            if (Neighbor.is_game_over) {
                return;
            }

            if (mybuddy.status == 1) {
                return;
            }

            // 他チームとぶつかったら反転
            if (mybuddy.admiral_key != jama2.admiral_key) {
                mybuddy.mvu = Vec.inv(mybuddy.mvu);
            }
        }
    };

    static public ArrayList<Levi.Crew> xXX_zZZ_zerothen = new ArrayList<Levi.Crew>() {

        {
            for (int xK = 0; xK < XGRID_NUM; ++xK) {
                for (int zK = 0; zK < ZGRID_NUM; ++zK) {
                    // Cell xK=0 is centred at 0 + 42.86 - 300 = -257.14, so the seven centres are
                    // spread evenly about the origin.
                    float[] ku = new float[]{ // マスの中心
                            xK * (XLEN / XGRID_NUM) + (XLEN / XGRID_NUM)/2 - XLEN/2,
                            0,
                            zK * (ZLEN / ZGRID_NUM) + (ZLEN / ZGRID_NUM)/2 - ZLEN/2
                    };

                    add(new Levi.Box(ku, GameSpec.ZV(),
                            new float[] {(XLEN / XGRID_NUM - 8.0f), 0.01F,
                                    ZLEN / ZGRID_NUM - 8.0f}, null));
                }
            }

            for (int h = 0; h < 4; ++h) {
                // Each side gets three tiers at heights 20, 40 and 60, with thicknesses 4, 3 and 2
                // from (2 - i) + 2, and each tier is 420 long.
                for (int i = 0; i < 3 /*壁の段数分ループ*/; ++i) {
                    float deg = 90 * h;
                    float[] t = Mat.m4v3(
                            Mat.rot4("Y", deg),
                            new float[] {XLEN / 2.0F, 20 * (i + 1), 0});
                    float[] vex = Mat.m4v3(Mat.rot4("Y", deg),
                            new float[] {2.0f, (2 - i) + 2, 420.0F});


                    // The box itself is not rotated: the extents are rotated together with the
                    // position and then made positive with abs, so walls at 90 and 270 degrees run
                    // their 420 length along x.
                    add(new Levi.Box(t,
                            GameSpec.ZV(),
                            new float[] {Math.abs(vex[0]), Math.abs(vex[1]), Math.abs(vex[2])}, null));
                }
            }
        }

    };

    @Override
    String play_music_clo() {
        return "_C_120_8groove_AmCFG_hynx.wav";
    }
}
