/*
 * Sets up a balloon stage: it builds eight sphere crews and hangs a randomly levelled "mushi"
 * enemy on each one. The same names tie the steps together. "BAL_CREWS" links the render args to
 * the role 9 group, and the "mushi-level:" prefix with its index links the catalog entries, the
 * spawned enemies, the damage lookup and the win check. On a stage start the code scatters trees,
 * builds the crew group and spawns the bugs. Each hit on a bug deals damage scaled by its level,
 * and the game ends once no living bug is left.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class GSBallooon extends GameSpec {

    GSBallooon(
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
        super(default_tank,
                default_land,
                is_team_game,
                players_num_enough,
                gaze_type,
                scope_type,
                default_gEyeFar,
                default_gEyeDeg,
                gZShift,
                controlTransform,
                usage,
                title,
                col_light,
                col_dark,
                group);
    }

    @Override
    public int tank_dead_point() { return -1; }

    // Places role 3 near the land's edge, opposite its facing direction, at the given height
    @Override float[][] role3_default_vecs_xyz(LandSpec land, float land_h, int pidx) {
        float[][] vec3 = super.role3_default_vecs_xyz(land, land_h, pidx);
        // The scale factor is negative, so the point lies behind the facing direction in vec3[1];
        // with xlen 100 it sits 45 units back.
        vec3[0] = Vec.scl(vec3[1], -land.xlen / 2.0f * 0.9f);
        // Scaling also scales the y component of vec3[1], so the height is overwritten afterwards.
        vec3[0][1] = land_h;
        return vec3;
    }

    @Override String play_music_clo() {
        return "_C_120_8groove_FCGAm_i6kf.wav";
    }

    /* ===== 敵 ===== */

    private static float[] newVec3(float x, float y, float z) { return new float[] {x, y, z}; }

    /**
     * Adds a casting entry for every crew and welding entries for the whole set under "BAL_CREWS",
     * the name that stagestart_create_role5s_clo gives to create_role9. The three extra entries
     * refer to one another by name, so "pulse" names "pulse-tor" as its source.
     */
    @Override ArrayList<Args> args_append_clo() {
        ArrayList<Args> ggs = new ArrayList<>();
        for (Levi.Crew crew : BAL_CREWS()) ggs.add(crew.to_casting_args());
        ggs.addAll(Levi.to_welding_args(BAL_CREWS(), 0, 0, "BAL_CREWS"));
        ggs.add(new Args("pukapuka", 10, 0, "tuka", 0, 1,
                null, "puka", 0, 0, 0, 0, Args.v(1,1,1), Args.v(0, 10, 0), Args.nv, Args.nv,
                0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        ggs.add(new Args("pulse-tor", 5, 0, "tuka", 0, 1, Args.z_tzxy, "",
                -180, 180, -180, 180, Args.nv, Args.nv, Args.nv, Args.nv, 32, 16, 100, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        ggs.add(new Args("pulse", 10, 0, "s85o", 0, 1, Args.z_tzxy, "pulse-tor",
                0, 90, 0, 0, Args.v(1,1,1), Args.v(0, 0, 0), Args.nv, Args.nv,
                0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));

        return ggs;
    }

    /**
     * Every mushi catalog key is this prefix plus a colour index; damage35_clo splits the key at
     * the colon to read the index back as a level.
     */
    String MUSHI_PREFIX = "mushi-level:";
    /**
     * Seven colours, so mushi levels run from 0 to 6; the level picks both the catalog colour and
     * the colour of the damage number.
     */
    static float[][] MUSHI_COLS = {
            Nbu.C_WHI1, Nbu.C_GRET, Nbu.C_REDT, Nbu.C_CYA1, Nbu.C_PIN1, Nbu.C_GOLD, Nbu.C_BLK1};

    /**
     * "slipTree" is spawned by name at stage start, and each mushi entry differs from the others
     * only in its colour.
     */
    @Override HashMap<String, Nbu.Cata> catalog_append_clo() {
        HashMap<String, Nbu.Cata> catal = new HashMap<>();
        catal.put("slipTree", new Nbu.Cata(
                new float[] {0.3f, 0.3f, 0.3f}, null,
                "tree90", 15, null /* rb */,
                Nbu.Ct.OBAKE, Nbu.Mt.SWING, 0, null /* shot_name */, 0,
                999, 0, 0, 500,
                0, 0, 0,
                0, 0, 0, null /* mesh2nd */, 0 /* purupuru_percentage */,
                0, "_splice_po5.wav" /* wav_killed */, true,
                null, false /* with_shade */, 3 /* rad_crush */,
                0.0f, 12.0f));

        catal.put("paper", new Nbu.Cata(
                null, "true_gray.png",
                "paper", 5, null /* rb */,
                Nbu.Ct.SHOT, Nbu.Mt.STRAIGHT, 0, "", 0.4f,
                1, 0, 200, 100, 3, 0, 40, 1, 0, 0, 0));
        catal.put("pulse", new Nbu.Cata(
                null, "true_gray.png",
                "pulse", 10, null /* rb */,
                Nbu.Ct.SHOT, Nbu.Mt.STRAIGHT, 0, "", 0.4f,
                1, 0, 200, 100, 3, 0, 40, 1, 0, 0, 0));

        for (int i = 0; i < MUSHI_COLS.length; i++) {
            catal.put(MUSHI_PREFIX + i, new Nbu.Cata(
                    MUSHI_COLS[i], "true_gray.png",
                    "tentomushi", 10, null /* rb */,
                    Nbu.Ct.OBAKE, Nbu.Mt.ROTATE, 0, null /* shot_name */, 0,
                    999, 0, 0, 10, 0, 0, 0, 0, 0, 0, null /* mesh2nd */, 2 /* purupuru_percentage */,
                    0, "_splice_drone_betray_24bit.wav" /* wav_killed */, true,
                    null, true, 5 /* rad_crush */,
                    0f, 1.0f));
        }

        return catal;
    }

    /**
     * Builds a new list on each call, so every caller gets its own Crew objects. The loop makes
     * four quarter turns with two crews each, eight spheres in all.
     */
    static ArrayList<Levi.Crew> BAL_CREWS() {
        ArrayList<Levi.Crew> ret = new ArrayList<>();
        float[][] xyz4 = {
                {0, 30f, 30f}, {0, 10f, 60f}
        };
        for (int y_deg = 0; y_deg < 360; y_deg += 90) {
            for (int i = 0; i < 2; i++) {
                // Integer maths gives an offset of 0 for i = 0 and 45 for i = 1, so y_deg 90 gives
                // 90 and 135.
                int x_deg = y_deg + (i * 360 / 8);
                // The second crew starts from a lower, farther point ({0, 10, 60} instead of {0,
                // 30, 30}) and is rotated 45 degrees further round Y.
                float[] mat = Mat.rot4("Y", x_deg);
                Levi.Crew nc = new Levi.Sph(Mat.m4v3(mat, xyz4[i]), // rela_pos
                        newVec3(0, 0, x_deg), // rela_rot
                        newVec3(20, 10, 30), // abso_len
                        null);
                ret.add(nc);
            }
        }
        return ret;
    }

    @Override void stagestart_create_role5s_clo(Neighbor nb) {
        float[] gen_pos = null;
        float[] gen_dir = null;
        // With zlen 200 the radius limit is 80, and trees land 16 to 80 units from the centre as
        // rnd_f01 runs from 0 to 1.
        float radius_limit = nb.land().zlen / 2.0f - 20;

        for (int i = 0; i < 5; i++) {
            // A random turn about Y of the unit Z vector gives a flat direction, which is also
            // used as the tree's facing.
            gen_dir = Mat.m4v3(Mat.rot4("Y", Uiu.rnd(0, 360)), UZ());
            gen_pos = Vec.scl(gen_dir, (1.0f * Uiu.rnd_f01() * 0.8f + 0.2f) * radius_limit);
            nb.create_role5("slipTree", Neighbor.GOD_KEY, Neighbor.GOD_KEY, gen_pos, gen_dir);
        }

        // The crew group is centred at the origin, so crew rela_pos values can be used as world
        // positions below.
        nb.create_role9(BAL_CREWS(), "BAL_CREWS", null, ZV(), UZ(), 0, 1,
                null, null, true, true, true, true, false);

        // Calls BAL_CREWS again, which gives the same positions, and places one bug 6 units above
        // each crew.
        for (Levi.Crew crew : BAL_CREWS()) {
            String mushi = MUSHI_PREFIX + Uiu.rnd(0, MUSHI_COLS.length);
            nb.create_role5(mushi, Neighbor.Catas.get(mushi), Neighbor.GOD_KEY, Neighbor.GOD_KEY,
                    Vec.pls(crew.rela_pos, new float[] {0, 6.0f, 0}),
                    UZ(), false);
        }
    }

    @Override int[] damage35_clo(int vmv,
                                 Nbu.Tank tank,
                                 int vknd,
                                 Nbu.Jama clash_enemy) {

        int[] dmg_apow = null;

        String enemy_catah = clash_enemy.cata_name;
        float[] dmg_color = null;
        // A plain contains check, so any catalog name holding the prefix takes this branch.
        if (enemy_catah.contains(MUSHI_PREFIX)) {
            String[] split = enemy_catah.split(":");
            // For "mushi-level:3" the level is 3, and damage is the random factor times 4.
            int level = Integer.parseInt(split[1]);
            int dmg = Uiu.rnd(1, 4) * (level + 1);
            // The tank key's position in TANK_KEYS picks which player's view shows the number.
            int pnum = Uiu.idx(Neighbor.TANK_KEYS, vmv);
            dmg_color = MUSHI_COLS[level];
            Nbu.print_player("" + dmg, dmg_color, pnum, 2.0f, 2.0f,
                    0, true);
            // The damage is negated and paired with the bug's catalog MaxHP; any enemy that is not
            // a bug falls through to the base rule.
            dmg_apow = new int[] {-dmg, clash_enemy.cata.MaxHP};
        }
        else dmg_apow = super.damage35_clo(vmv, tank, vknd, clash_enemy);

        return dmg_apow;
    }

    @Override void kill_jama_check_and_action_clo(Neighbor nb,
                                                  HashMap<Integer, Mono> mono_map,
                                                  Mono msh4, Nbu.Jama dr5) {

        // Without this return, every later kill would call gameover_closure again.
        if (Neighbor.is_game_over) return;

        // Counts only role 5 objects whose name holds the mushi prefix and whose status is 0, so
        // trees and other role 5 objects never hold the game open.
        int alive_jama_num = 0;
        for (Mono mop : mono_map.values()) {
            if (mop.role == 5) {
                Nbu.Jama j = (Nbu.Jama) mop;
                if (j.cata_name.contains(MUSHI_PREFIX)) {
                    if (j.status == 0) alive_jama_num += 1;
                }
            }
        }

        // Once the last bug is down, the win and lose marking runs and the game ends as "Game
        // Set".
        if (alive_jama_num == 0) {
            Nbu.let_max_win_print_lose_dark();
            nb.gameover_closure("Game Set");
        }
    }
}
