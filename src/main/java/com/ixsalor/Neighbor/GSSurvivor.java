/*
 * Runs a survival game mode whose stages come in rounds of ten. The two catalog methods register
 * mesh arguments and character kinds, with character names built by neig_cata. At each stage start
 * the delete hook first gathers the non-shot jamas whose admiral is a tank, then the create hook
 * places a new ring of characters and recreates the gathered jamas beside their tank. The betrays
 * field carries that selection from the delete hook to the create hook, so the two must run in
 * that order. Killing the last non-gimmick jama starts the next stage after a delay, and losing
 * every role-3 unit ends the game.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GSSurvivor extends GameSpec {
    /**
     * Caps how many jamas neig_stage_pickup_betrays keeps for each tank; the ones with the highest
     * rarity win.
     */
    protected final int BETRAY_JAMA_MAX_NUM = 3;
    /**
     * Splits the running gamestage_count into a round and a 0-based stage index within that round,
     * and is also passed to the stage-start banner.
     */
    public static final int STAGE_NUM_IN_ROUND = 10;

    /**
     * Passes every setting straight to GameSpec; this mode adds no state of its own here.
     */
    GSSurvivor(String default_tank, String default_land, boolean is_team_game, int players_num_enough, GameSpec.Gt gaze_type, GameSpec.St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {
        super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
    }

    /**
     * Builds the extra mesh argument entries that the catalog below refers to by name (heart90x,
     * cone90x, tree90, neig_wall, dodaineko and others). Entries that share a name, such as cross
     * or dodaineko, appear once per part, with the fifth and sixth arguments counting 0 of 2 and 1
     * of 2.
     */
    @Override
    ArrayList<Args> args_append_clo() {
        ArrayList<Args> list = new ArrayList<>();
        list.add(new Args("heart90x", 10, 0, "Drone", 0, 1, Args.z_tzxy, "heart", 0.0, 90.0, 0.0, 0.0, new float[]{1, 1, 0.1f}, Args.p0, null, null, 0, 0, 0, 0, null, null, null, null));
        list.add(new Args("star180x", 10, 0, "Drone", 0, 1, Args.z_tzxy, "star", 0.0, 180.0, 0.0, 0.0, new float[]{1, 0.1f, 1}, Args.p0, null, null, 0, 0, 0, 0, null, null, null, null));
        // The three arrays are parallel: entry k of colony_parts is built from colony_meshs[k] and
        // scaled by colony_scales[k], so all three must keep the same length and order.
        String[] colony_parts = new String[]{"tor_size2", "dtor_size2", "htor_size2", "elb_size2", "melb_size2", "melb4_size2", "lelb_size2", "telb_size2", "heart_size2", "star_size2", "paper_size2"};
        String[] colony_meshs = new String[]{ "tor",        "dtor",        "htor",        "elb",        "melb",        "melb4",        "lelb",        "telb",        "heart90x",        "star180x",        "paper"        };
        float[] colony_scales = new float[]{ 7,             7,             7,             7,             22,             22,             82,             6.06f,        17.06f,             4.98f,            38.54f          };
        for (int k=0; k < colony_parts.length; k++) {
            // Scales each colony part uniformly by 2/colony_scales[k]. For example, melb with a
            // scale of 22 becomes about 0.0909 on every axis, and lelb with 82 becomes about
            // 0.0244.
            list.add(new Args(colony_parts[k], 10, 0, "Drone", 0, 1, Args.z_tzxy, colony_meshs[k], 0.0, 0.0, 0.0, 0.0, Vec.scl(new float[]{1, 1, 1}, 2f/colony_scales[k]), new float[]{0, 0, 0}, null, null, 0, 0, 0, 0, null, null, null, null));
        }
        list.add(new Args("maru_thin", 10, 0, "Drone", 0, 1, Args.z_tzxy, "maru", 0.0, 0.0, 0.0, 0.0, new float[]{1, 0.1f, 1}, Args.p0, null, null, 0, 0, 0, 0, null, null, null, null));
        list.add(new Args("oct8_thin", 10, 0, "Drone", 0, 1, Args.z_tzxy, "oct8", 0.0, 0.0, 0.0, 0.0, new float[]{1, 0.1f, 1}, Args.p0, null, null, 0, 0, 0, 0, null, null, null, null));
        list.add(new Args("penta_thin", 10, 0, "Drone", 0, 1, Args.z_tzxy, "penta", 0.0, 0.0, 0.0, 0.0, new float[]{1, 0.1f, 1}, Args.p0, null, null, 0, 0, 0, 0, null, null, null, null));
        // The two cross parts use the same sbox with x and z scales swapped (0.4,0.1,1 and
        // 1,0.1,0.4), so together they form two bars crossing at right angles.
        list.add(new Args("cross", 10, 0, "Drone", 0, 2, Args.z_tzxy, "sbox", 0.0, 0.0, 0.0, 0.0, new float[]{0.4f, 0.1f, 1}, Args.p0, Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        list.add(new Args("cross", 10, 0, "Drone", 1, 2, Args.z_tzxy, "sbox", 0.0, 0.0, 0.0, 0.0, new float[]{1, 0.1f, 0.4f}, Args.p0, Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        list.add(new Args("kyuu_long", 10, 0, "Drone", 0, 1, Args.z_tzxy, "kyuu", 0.0, 0.0, 0.0, 0.0, new float[]{0.2f, 0.2f, 1}, Args.p0, null, null, 0, 0, 0, 0, null, null, null, null));
        list.add(new Args("kyuu_mid", 10, 0, "Drone", 0, 1, Args.z_tzxy, "kyuu", 0.0, 0.0, 0.0, 0.0, new float[]{0.8f, 0.8f, 1}, Args.p0, null, null, 0, 0, 0, 0, null, null, null, null));
        list.add(new Args("sbox_thin", 10, 0, "Drone", 0, 1, Args.z_tzxy, "sbox", 0.0, 0.0, 0.0, 0.0, new float[]{0.5f, 0.1f, 1}, Args.p0, null, null, 0, 0, 0, 0, null, null, null, null));
        list.add(new Args("tri2_thin", 10, 0, "Drone", 0, 1, Args.z_tzxy, "tri2", 0.0, 0.0, 0.0, 0.0, new float[]{1, 0.1f, 1}, Args.p0, null, null, 0, 0, 0, 0, null, null, null, null));
        list.add(new Args("cone90x", 10, 0, "s85o", 0, 1, new float[]{0,90,0}, "cone", 0.0, 90.0, 0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        list.add(new Args("tree90", 10, 0, "s85o", 0, 1, new float[]{0,90,0}, "tree", 0.0, 0.0, 0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        list.add(new Args("lelb90", 10, 0, "s85o", 0, 1, new float[]{0,90,0}, "lelb", 0.0, 0.0, 0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        list.add(new Args("neig_wall", 5, 0, "neig", 0, 1, new float[]{0,90,0}, "", -180.0, 180.0, -180.0, 180.0, Args.nv, Args.nv, Args.nv, Args.nv, 32, 8, 500, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        list.add(new Args("neig_wallS", 5, 0, "neig", 0, 1, new float[]{0,90,0}, "", -180.0, 180.0, -180.0, 180.0, Args.nv, Args.nv, Args.nv, Args.nv, 32, 8, 400, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        list.add(new Args("dodaineko", 10, 0, "neig", 0, 2, new float[]{0,90,0}, "neko", 0.0, 0.0, 0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(1.0, 1.0, 1.0), null, null, 0, 0, 0, 0, null, null, null, null));
        // The dodai part sits at offset (0,-33,5) beneath the neko part of the same name;
        // dodainekoR below repeats this pairing with nekoR.
        list.add(new Args("dodaineko", 10, 0, "neig", 1, 2, new float[]{0,90,0}, "dodai", 0.0, 0.0, 0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(0.0, -33.0, 5.0), null, null, 0, 0, 0, 0, null, null, null, null));
        list.add(new Args("dodainekoR", 10, 0, "neig", 0, 2, new float[]{0,90,0}, "nekoR", 0.0, 0.0, 0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(1.0, 1.0, 1.0), null, null, 0, 0, 0, 0, null, null, null, null));
        list.add(new Args("dodainekoR", 10, 0, "neig", 1, 2, new float[]{0,90,0}, "dodai", 0.0, 0.0, 0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(0.0, -33.0, 5.0), null, null, 0, 0, 0, 0, null, null, null, null));
        return list;
    }


    /**
     * Registers character kinds under name keys. Shots come in four variants for stages 1 to 14,
     * followed by the fallback neigX, the heart pickup, the wall and tree gimmicks, and a set of
     * characters for each of stages 1 to 9.
     */
    @Override
    HashMap<String, Nbu.Cata> catalog_append_clo() {
        HashMap<String, Nbu.Cata> map = new HashMap<>();
        // ====================================================================================================
        // neig 1-14, shot
        // ====================================================================================================
        for (int stage=0; stage<14; stage++) {
            String suffix = ""+(stage+1);
            String normal = "shot-neig_normal"+suffix;
            String radius_chase = "shot-neig_chase"+suffix;
            String radius_double = "shot-neig_double"+suffix;
            String radius_split = "shot-neig_split_chase"+suffix;
            // The shot radius grows with stage: 0.3 at stage 1, 0.375 at stage 2, and up to 1.275
            // at stage 14.
            float r = 0.3f+0.075f*stage;
            map.put(normal, new Nbu.Cata(ZV(), "true_gray.png", "kyuu", 2f, null, Nbu.Ct.SHOT, Nbu.Mt.STRAIGHT, 0f, "", r, 1, 0, 200, 100, 3,1, 10,1, 0,0, 0));
            map.put(radius_chase, new Nbu.Cata(ZV(), "true_gray.png", "cone90x", 2f, null, Nbu.Ct.SHOT, Nbu.Mt.HALFCHASE, 0f, "", r, 1, 0, 200, 100, 3,1, 10,1, 0,0, 0));
            map.put(radius_double, new Nbu.Cata(ZV(), "true_gray.png", "kyuu", 2f, null, Nbu.Ct.SHOT, Nbu.Mt.STRAIGHT, 0f, "", r, 2, 0, 200, 100, 3,1, 10,1, 0,0, 0));
            // Unlike the other three variants, the split shot has a rate that grows with stage,
            // from 0.0054 at stage 1 to about 0.01242 at stage 14. It also names the chase shot of
            // the same stage in the slots where the characters below put ss and their shot name.
            map.put(radius_split, new Nbu.Cata(ZV(), "true_gray.png", "gyan", 3.5f, null, Nbu.Ct.SHOT, Nbu.Mt.STRAIGHT, 0.0054f+0.00054000004f*stage, radius_chase, r, 1, 0, 200, 100, 3,1, 10,1, 0,0, 0));
        }
        // ====================================================================================================
        // neigX, neigHeart
        // ====================================================================================================
        map.put("neigX", new Nbu.Cata(Nbu.C_BLK1, "true_gray.png", "colony", 7f, null, Nbu.Ct.OBAKE, Nbu.Mt.ESCAPE10, 0.0162f, "shot-neig_split_chase10", 0.48f, 3, 100, 0, 100, 5,1, 20,1, 5,0, 0));
        map.put("neigHeart", new Nbu.Cata(Nbu.C_BLU0, "true_gray.png", "heart", 5f, null, Nbu.Ct.OBAKE, Nbu.Mt.STRAIGHT, 0.0f, null, 0.16f, 999, 0, 1200, 100, 5,-1, 0,999, 5,0, null, 6, 0, "_splice_po5.wav", true, null, true, 2.5f,0,10));
        // ====================================================================================================
        // Omake gimmick
        // ====================================================================================================
        map.put("neigWall", new Nbu.Cata(new float[]{0.3f,0.3f,0.3f}, null, "neig_wall", 50f, null, Nbu.Ct.OBAKE, Nbu.Mt.YROT, 0.0f, null, 0.3f, 999, 0, 0, 500, 3,0, 0,0, 0,0, null, 0, 0, "_splice_po5.wav", true, null, true, 25,0,100));
        // neigWallS keeps the neig_wall mesh but is smaller than neigWall and uses RECIPRO
        // movement; neig_stage_omake_create_102 places it in pairs.
        map.put("neigWallS", new Nbu.Cata(new float[]{0.3f,0.3f,0.3f}, null, "neig_wall", 40f, null, Nbu.Ct.OBAKE, Nbu.Mt.RECIPRO, 0.0f, null, 0.15f, 999, 0, 0, 500, 3,0, 0,0, 0,0, null, 0, 0, "_splice_po5.wav", true, null, true, 20,0,80));
        map.put("neigTree", new Nbu.Cata(new float[]{0.3f,0.3f,0.3f}, null, "tree90", 15f, null, Nbu.Ct.OBAKE, Nbu.Mt.SWING, 0.0f, null, 0, 999, 0, 0, 500, 0,0, 5,0, 0,0, null, 0, 0, "_splice_po5.wav", true, null, false, 3,0,12));
        // ====================================================================================================
        // neig 1-9, stage
        // ====================================================================================================
        for (int stage=0; stage<9; stage++) {
            float rank = stage;
            // ss rises linearly with stage: 0.0054 for stage 1 and 0.0054+8*0.00054, about
            // 0.00972, for stage 9.
            float ss = 0.0054f+rank*0.00054000004f;
            String normal = "shot-neig_normal"+(stage+1);
            String radius_chase = "shot-neig_chase"+(stage+1);
            String radius_double = "shot-neig_double"+(stage+1);
            String radius_split = "shot-neig_split_chase"+(stage+1);
            // Number 0 appears only in the opening stage of a round, where
            // neig_stage_chars_type101 returns {10,10,0}.
            map.put(neig_cata(stage+1,0), new Nbu.Cata(Nbu.C_CRE1, "true_gray.png", "kyuu", 10f, null, Nbu.Ct.OBAKE, Nbu.Mt.ROTATE, 0, null, 0, 1, 0, 0, 100, 5,1, 20,1, 5,0, null, 3, 0, "_splice_po3.wav", false, null, true, 5,0,20));
            Nbu.RandBody rbx = Nbu.RandBody.generate(new String[]{"penta_thin", "sbox_thin"}, null);
            // The body radius passed here is 0.16+rank*0.04, for example 0.16 at stage 1 and 0.48
            // at stage 9. Entries 20 and 22 add 0.08 on top of that.
            map.put(neig_cata(stage+1,10), new Nbu.Cata(Nbu.C_CRE1, "true_gray.png", null, 5f, rbx, Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE, ss, normal, 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.34f, stage*10+1));
            Nbu.RandBody melbs = Nbu.RandBody.generate(new String[]{"melb4_size2", "melb4_size2"}, "z-mir");
            float[] separaton = new float[]{0, 0, 3.6f};
            map.put(neig_cata(stage+1,11), new Nbu.Cata(Nbu.C_WHI2, "true_gray.png", null, 5f, melbs, Nbu.Ct.OBAKE, Nbu.Mt.ESCAPE7, ss, normal, 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.27f, null,0, stage*10+16, "_splice_po3.wav", false, separaton, true, 2.5f,2.5f,10));
            map.put(neig_cata(stage+1,12), new Nbu.Cata(Nbu.C_WHI2, "true_gray.png", "paper", 5f, null, Nbu.Ct.OBAKE, Nbu.Mt.ESCAPE10, ss, normal, 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.2f, stage*10+16));
            Nbu.RandBody trings = Nbu.RandBody.generate(new String[]{"tri2_thin", "tri2_thin"}, null);
            map.put(neig_cata(stage+1,20), new Nbu.Cata(Nbu.C_GREI, "true_gray.png", null, 5f, trings, Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE, ss, normal, 0.16f+rank*0.04f+0.08f, 1, 0, 0, 100, 5,1, 20,1, 5,0.34f, stage*10+2));
            // Numbers 21 and 22 fire the normal shot of two stages higher, so stage 9 uses
            // shot-neig_normal11.
            map.put(neig_cata(stage+1,21), new Nbu.Cata(Nbu.C_GREA, "true_gray.png", "heli", 6f, null, Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE, ss, "shot-neig_normal"+(stage+3), 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.27f, stage*10+3));
            map.put(neig_cata(stage+1,22), new Nbu.Cata(Nbu.C_GREA, "true_gray.png", "raptor", 6f, null, Nbu.Ct.OBAKE, Nbu.Mt.ESCAPE5, ss, "shot-neig_normal"+(stage+3), 0.16f+rank*0.04f+0.08f, 1, 0, 0, 100, 5,1, 20,1, 5,0.2f, stage*10+3));
            Nbu.RandBody dghts = Nbu.RandBody.generate(new String[]{"dtor_size2", "htor_size2"}, null);
            map.put(neig_cata(stage+1,30), new Nbu.Cata(Nbu.C_REDT, "true_gray.png", null, 5f, dghts, Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE, ss+0.0010800001f, normal, 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.34f, stage*10+2));
            Nbu.RandBody rbgls = Nbu.RandBody.generate(new String[]{"melb4_size2", "lelb_size2"}, null);
            map.put(neig_cata(stage+1,31), new Nbu.Cata(Nbu.C_REDA, "true_gray.png", null, 5f, rbgls, Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE, ss, normal, 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.27f, stage*10+17));
            // The entry must be put before map.get can attach the drive task. Entries 31 and 32
            // fire three-way spreads through three_shot_task.
            map.get(neig_cata(stage+1,31)).drive_last = three_shot_task;
            map.put(neig_cata(stage+1,32), new Nbu.Cata(Nbu.C_RED0, "true_gray.png", "dodaineko", 7, null, Nbu.Ct.OBAKE, Nbu.Mt.ESCAPE10, ss, normal, 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.2f, "dodainekoR", 0, stage*10+18, "_splice_po3.wav", false, null, true, 3.5f,0,14));
            map.get(neig_cata(stage+1,32)).drive_last = three_shot_task;
            map.put(neig_cata(stage+1,40), new Nbu.Cata(Nbu.C_YEL0, "true_gray.png", null, 5f, Nbu.RandBody.generate(new String[]{"maru_thin", "gyan"}, null), Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE, ss, radius_double, 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.34f, stage*10+2));
            // 200-stage*10 drops from 200 at stage 1 to 120 at stage 9. The same formula is used
            // by number 42.
            map.put(neig_cata(stage+1,41), new Nbu.Cata(Nbu.C_ORA1, "true_gray.png", null, 5f, Nbu.RandBody.generate(new String[]{"kyuu_long", "heart_size2"}, "y-mir"), Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE, ss, normal, 0.16f+rank*0.04f, 2, 200-stage*10, 0, 100, 5,1, 20,2, 5,0.27f, null, 0, stage*10+17, "_splice_po3.wav", false, new float[]{3.6f, 0, 0}, true, 2.5f,2.5f,10));
            map.put(neig_cata(stage+1,42), new Nbu.Cata(Nbu.C_ORA1, "true_gray.png", "tentomushi", 6f, null, Nbu.Ct.OBAKE, Nbu.Mt.ESCAPE5, ss, radius_double, 0.16f+rank*0.04f, 2, 200-stage*10, 0, 100, 5,1, 20,2, 5,0.2f, stage*10+17));
            map.put(neig_cata(stage+1,50), new Nbu.Cata(Nbu.C_BLUA, "true_gray.png", null, 5f, Nbu.RandBody.generate(new String[]{"cone", "star_size2"}, null), Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE, ss, radius_chase, 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.34f, stage*10+4));
            float[] bluhoshi_ofs = new float[]{0, 1.8f, 0};
            map.put(neig_cata(stage+1,51), new Nbu.Cata(Nbu.C_BLUA, "true_gray.png", null, 6f, Nbu.RandBody.generate(new String[]{"gyan", "gyan"}, null), Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE, ss, radius_split, 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.27f, null, 0, stage*10+15, "_splice_po3.wav", false, bluhoshi_ofs, true, 3.5f,3.5f,14));
            map.put(neig_cata(stage+1,52), new Nbu.Cata(Nbu.C_BLUA, "true_gray.png", "desert", 8f, null, Nbu.Ct.OBAKE, Nbu.Mt.ESCAPE10, ss, radius_chase, 0.16f+rank*0.04f, 1, 0, 0, 100, 5,1, 20,1, 5,0.2f, stage*10+16));
            map.put(neig_cata(stage+1,90), new Nbu.Cata(Nbu.C_BRO1, "true_gray.png", "gacha", 5f, null, Nbu.Ct.OBAKE, Nbu.Mt.ROTATE, ss, null, 0, 10, 300, 0, 100, 5,1, 20,1, 0,0, null, 0, 0, "_splice_po3.wav", true, null, true, 2.5f,0,10));
            // Number 90 is the last-stage character. Its gacha_shot_task either spawns a random
            // character or fires a double shot.
            map.get(neig_cata(stage+1,90)).drive_last = gacha_shot_task;
        }
        return map;
    }


    /**
     * Joins stage and number into one key, e.g. stage 3 and number 21 give "neig321", and stage 1
     * and number 0 give "neig100".
     */
    public static String neig_cata(int stage, int num) { return "neig"+((stage*100)+num); }


    /**
     * Music changes at stages 1, 4, 7 and 10 of each round, because nth here is 1-based (1 to 10).
     * Odd and even rounds use different track sets, and every other stage returns the marker
     * "CONTINUE".
     */
    @Override
    String play_music_clo() {
        int stage = round_and_stage(Neighbor.gamestage_count)[0]+1;
        int nth = round_and_stage(Neighbor.gamestage_count)[1]+1;
        if (stage%2==1) switch (nth) {
            case 0:
            case 1: return "_C_120_8groove_AmGAmC_4rt7.wav";
            case 4: return "_C_120_8groove_FCGAm_jbye.wav";
            case 7: return "_C_120_8groove_GAmFE_zmdq.wav";
            case 10: return "_C_120_8groove_ECAmDm_1bem.wav";
        } else switch (nth) {
            case 1: return "_C_120_8groove_AmCGAm_volo.wav";
            case 4: return "_C_120_8groove_AmFBmE_2cfi.wav";
            case 7: return "_C_120_8groove_AmDmGC_2zi6.wav";
            case 10: return "_C_120_8groove_AmGAmC_f58s.wav";
        }
        return "CONTINUE";
    }


    @Override
    public void stagestart_delete_role5s_clo(Neighbor txv, HashMap<Integer, Mono> mono_Dic) {
        // The survivors must be read from mono_Dic before delete_role5s runs, because
        // afterwards the jamas to carry over are gone. Only the owner view picks them, and never
        // on the first game stage.
        if (Neighbor.gamestage_count>1 && txv.my_form.view_type== Nbu.Vt.OWNER) betrays = neig_stage_pickup_betrays(txv, mono_Dic);
        txv.delete_role5s();
    }
    /**
     * Names that are missing from Neighbor.Catas are swapped for neigX, so a round past the ninth
     * still gets characters. The betrays map is read once and then cleared, so a later stage never
     * recreates the same jamas.
     */
    @Override
    void stagestart_create_role5s_clo(Neighbor txv) {
        int stage = round_and_stage(Neighbor.gamestage_count)[0], nth = round_and_stage(Neighbor.gamestage_count)[1];
        String[] chars = neig_stage_chars_type101(stage, nth);
        for (int k=0; k<chars.length; k++) {
            String char_name = chars[k];
            if (Neighbor.Catas.get(char_name) == null) char_name = "neigX";
            float[][] pos_mvu = neig_stage_pos_mvu_type101(txv, k, chars.length, nth);
            // Stage characters belong to GOD_KEY for both admiral and owner keys, unlike betrayed
            // jamas, which take the tank's key as admiral.
            txv.create_role5(char_name, Neighbor.GOD_KEY, Neighbor.GOD_KEY, pos_mvu[0], pos_mvu[1]);
        }
        neig_stage_omake_create_102(txv, stage, nth);
        if (Neighbor.gamestage_count<=1 || betrays==null) return;
        neig_stage_create_betrays(txv, betrays);
        betrays = null;
    }
    /**
     * Recreates each tank's carried jamas at that tank's default position from
     * role3_default_vecs_xyz, 5 units ahead along its default heading. With several jamas the
     * headings fan across 90 degrees; for three jamas the step is 45, giving +45, 0 and -45
     * degrees about Y.
     */
    protected void neig_stage_create_betrays(Neighbor txv, HashMap<Integer, ArrayList<String>> betrays) {
        for (int tank_key: betrays.keySet()) {
            int tank_num = Uiu.idx(Neighbor.TANK_KEYS, tank_key);
            float[][] pos_dvec = role3_default_vecs_xyz(txv.land(), 0, tank_num);
            float[] pos = pos_dvec[0], dvec = pos_dvec[1];
            ArrayList<String> betray_catas = betrays.get(tank_key);
            if (betray_catas.size() == 1) { // 単独の裏切り機をさす
                txv.create_role5(betray_catas.get(0), tank_key, Neighbor.GOD_KEY, Vec.pls(pos, Vec.scl(dvec, 5f)), dvec);
            } else if (betray_catas.size() >= 2) { // 複数の裏切り機をさす
                // The size is at least 2 here, so the divisor is never zero; two jamas get +45 and
                // -45.
                float degree_step = 90.0f/(betray_catas.size()-1);
                for (int k=0; k<betray_catas.size(); k++) {
                    float[] dvec_ofs = Mat.m4v3(Mat.rot4("Y", 45-k*degree_step), dvec);
                    float[] pos_ofs = Vec.pls(pos, Vec.scl(dvec_ofs, 5f));
                    txv.create_role5(betray_catas.get(k), tank_key, Neighbor.GOD_KEY, pos_ofs, dvec_ofs);
                }
            }
        }
    }
    /**
     * Groups the names of non-shot role-5 jamas by their admiral_key when that key belongs to a
     * tank. Each group is then cut to at most BETRAY_JAMA_MAX_NUM names in descending rarity.
     * Tanks that hold none get no entry in the map.
     */
    protected HashMap<Integer, ArrayList<String>> neig_stage_pickup_betrays(Neighbor txv, HashMap<Integer, Mono> mono_Dic) {
        HashMap<Integer, ArrayList<String>> tank_key_betray_catas = new HashMap<>();
        for (Mono m: mono_Dic.values()) if (m.role == 5) {
            Nbu.Jama jama = (Nbu.Jama)m;
            int killer_key = jama.admiral_key;
            if (!jama.is_shot() && txv.is_tank(killer_key)) {
                if (tank_key_betray_catas.get(killer_key)==null) tank_key_betray_catas.put(killer_key, new ArrayList<>());
                tank_key_betray_catas.get(killer_key).add(jama.cata_name);
            }
        }
        for (int tank_key: tank_key_betray_catas.keySet()) { // レア度が高い順にXつまで抽出
            ArrayList<String> betray_catas = tank_key_betray_catas.get(tank_key);
            ArrayList<Integer> rarities = new ArrayList<>();
            ArrayList<String> results = new ArrayList<>();
            for (String c: betray_catas) rarities.add(Neighbor.Catas.get(c).rarity);
            // The k<=size-1 test limits a group to as many picks as it has names. For example, two
            // names give two picks even though the cap is three.
            for (int k=0; k<BETRAY_JAMA_MAX_NUM; k++) if (k<=betray_catas.size()-1) {
                // lastIndexOf breaks ties toward the later name. With rarities [2,5,5,1], the
                // picks are index 2, then 1, then 0; each picked rarity is set to -1 so it is not
                // chosen again.
                int idx = rarities.lastIndexOf(Collections.max(rarities));
                results.add(betray_catas.get(idx));
                rarities.set(idx, -1); // わざと無効なrarityを混ぜる
            }
            tank_key_betray_catas.put(tank_key, results);
        }
        return tank_key_betray_catas;
    }


    /**
     * Builds the stage's character names from the round and the 0-based stage index. base follows
     * the round modulo 5, and the numbers wrap back past 50 so they stay within the catalog's 10
     * to 52 range. For example, round 0 and nth 3 give betterd {10,40,50}, then {40,40,51,40}, and
     * then one random entry is raised by one (for instance 51 becomes 52).
     */
    protected static String[] neig_stage_chars_type101(int stage, int nth) {
        int base = stage%5;
        int[] original;
        int[] betterd = new int[]{10*((base+1)), 10*((base+1+nth%5)), 0};
        // The largest value before wrapping is 10*(4+1+4)=90, which becomes 40, so one subtraction
        // is always enough.
        if (betterd[1] > 50) betterd[1] -= 50;
        betterd[2] = betterd[0]+betterd[1]; if (betterd[2] > 50) betterd[2] -= 50;
        // The first stage of a round always uses two number-10 characters and one number-0
        // character.
        if (nth == 0) original = new int[]{10,10,0};
        else if (nth<3) {
            original = new int[]{betterd[1],betterd[1],betterd[2]+1};
            if (Uiu.rnd(0,100)<15) original[2]++;
        }
        else if (nth<6) {
            original = new int[]{betterd[1],betterd[1],betterd[2]+1,betterd[1]};
            original[Uiu.rnd(0,4)]++;
        }
        else if (nth<9) {
            original = new int[]{betterd[1],betterd[1],betterd[2]+1,betterd[1],betterd[2]+1};
            original[Uiu.rnd(0,5)]++;
        } else {
            // The last stage mixes characters ending in 2 with one or two number-90 characters; 55
            // percent of the time it takes the three-character form.
            if (Uiu.rnd(0, 100)<55) original = new int[]{Uiu.rnd(2, 6)*10 + 2, Uiu.rnd(2, 6)*10 + 2, 90};
            else original = new int[]{Uiu.rnd(2, 6)*10 + 2, 90, Uiu.rnd(2, 6)*10 + 2, 90};
        }
        String[] stage_chars = new String[original.length];
        for (int k=0; k<original.length; k++) stage_chars[k] = neig_cata(stage+1, original[k]);
        return stage_chars;
    }


    /**
     * Places character char_idx of char_length evenly on a ring. With an odd count the ring is
     * turned back by half a step; for three characters the step is 120 and the angles are -60, 60
     * and 180. The stage index picks the pattern: index 3 to 8 cycle through patterns 1, 2 and 3,
     * and index 0 to 2 and 9 use pattern 0.
     */
    protected float[][] neig_stage_pos_mvu_type101(Neighbor txv, int char_idx, int char_length, int nth) {
        float separated_degree = 360.0f/char_length;
        float base_degree = separated_degree*char_idx - (char_length%2==0 ? 0 : separated_degree/2);
        float[] basepos = Mat.m4v3(Mat.rot4("Y", base_degree), UZ());
        int pattern = nth==STAGE_NUM_IN_ROUND-1 || nth<3 ? 0 : (nth%3)+1;
        float[][] pos_mvu;
        switch (pattern) {
            case 1:
                // Patterns 1 and 2 start on a radius of 15 and head sideways from the radial
                // direction (by +90 or -90 plus half a step), each in the opposite sense.
                pos_mvu = new float[][]{Vec.scl(basepos, 15f), Mat.m4v3(Mat.rot4("Y", separated_degree/2+90), basepos)};
                break;
            case 2:
                float ss = separated_degree/2; // separated_degree size
                pos_mvu = new float[][]{Vec.scl(basepos, 15f), Mat.m4v3(Mat.rot4("Y", -90-ss), basepos)};
                break;
            case 3:
                // Pattern 3 starts on a radius of 10 and heads along the inverted radial vector.
                pos_mvu = new float[][]{Vec.scl(basepos, 10f), Vec.inv(basepos)};
                break;
            case 0:
            default:
                float[] center = Vec.scl(basepos, 10f);
                // Pattern 0 starts on a radius of 10 and takes its heading from the shortest of
                // the XZ vectors between each non-robot tank's default position and this spot.
                pos_mvu = new float[][]{center, Vec.uni(Nbu.get_shortest(get_default_tanks_dvecs(txv, center)))};
        }
        return pos_mvu;
    }
    /**
     * Adds stage gimmicks owned by GOD_KEY: a random count of trees from Uiu.rnd(0,3) at vacant
     * positions with random headings. For stage indexes 6 to 8 it also adds two neigWallS at x=+15
     * and x=-15 facing opposite directions along z.
     */
    protected void neig_stage_omake_create_102(Neighbor txv, int stage, int nth) {
        int owner = Neighbor.GOD_KEY;
        int trees = Uiu.rnd(0,3);
        for (int k=0; k<trees; k++) {
            txv.create_role5("neigTree", owner, owner, txv.vacant_pos("neigTree"), Mat.m4v3(Mat.rot4("Y", Uiu.rnd(0,360)), UZ()));
        }
        if (5<nth && nth<9) {
            txv.create_role5("neigWallS", owner, owner, new float[]{+15,0,0}, new float[]{0,0,+1});
            txv.create_role5("neigWallS", owner, owner, new float[]{-15,0,0}, new float[]{0,0,-1});
        }
    }
    /**
     * Spawns a neigHeart at a random cage edge only on the rare tick where Uiu.rnd(0,1000) returns
     * 0, and only while fewer than two hearts are alive.
     */
    @Override
    void timer_first_top_clo(Neighbor txv) {
        if (Neighbor.is_game_over) return;
        if (Uiu.rnd(0,1000)==0&&txv.number_living_role5("neigHeart")<2) {
            float[][] pvx = txv.get_random_edge_of_cage_XZ();
            txv.create_role5("neigHeart", Neighbor.GOD_KEY, Neighbor.GOD_KEY, pvx[0], pvx[1]);
        }
    }

    @Override
    int damage55_clo(Nbu.Jama src_dr5, Nbu.Jama dst_dr5) {
        // contains() matches both neigWall and neigWallS, so neither takes crush damage.
        if (dst_dr5.cata_name.contains("neigWall")) return 0;
        // Every other target takes the source kind's kill_crush value as crush damage.
        return src_dr5.cata.kill_crush;
    }
    @Override
    void kill_tank_check_and_action_clo(Neighbor txv, Nbu.Tank killed_tank) {
        if (Neighbor.is_game_over) return;
        if (txv.number_living_role3() == 0) {
            int[] stage = round_and_stage(Neighbor.gamestage_count);
            txv.gameover_closure("Game Over @ Season"+(stage[0]+1)+" Stage"+(stage[1]+1), 70);
        }
    }
    @Override
    void kill_jama_check_and_action_clo(Neighbor txv, HashMap<Integer, Mono> mono_Dic, Mono mono, Nbu.Jama jama_killed) {
        if (Neighbor.is_game_over) return;
        if (jama_killed.is_shot() ||
            jama_killed.cata_name.equals("neigHeart") ||
            txv.number_living_role5_except(new String[]{"neigHeart", "neigWall", "neigWallS", "neigTree"})>0) return;
        // //////////////////////////////////////////////////
        // ステージクリア表示、最後の一欠片で画面がもやるのを待つ
        // //////////////////////////////////////////////////
        Nbu.print_center("Mission Clear", Nbu.C_REDT, 0.5f, (int)(MainActivity.devH*0.1f), 150, 1.2f, 0.1f, true, 0, true);
        // The game-over flag is checked again inside the timer, because the game can end during
        // the 1500 ms wait.
        Uiu.tmr_oneshot("GameSpec-Neighbor stage clear, to see last jama killed", 1500, () -> {
            if (!Neighbor.is_game_over) txv.stagestart_closure();
        });
    }
    @Override
    void print_stage_start() {
        // The first stage of the game keeps the GameSpec banner; later stages show the round and
        // stage through the template.
        if (Neighbor.gamestage_count==1) super.print_stage_start();
        else GameSpec.print_stage_start_template_1(round_and_stage(Neighbor.gamestage_count)[0], round_and_stage(Neighbor.gamestage_count)[1], STAGE_NUM_IN_ROUND);
    }
    @Override
    int[] round_and_stage(int gamestage_count) {
        return round_and_stage_static(gamestage_count);
    }
    /**
     * Expects gamestage_count to start at 1. For example, 1 gives {0,0}, 10 gives {0,9}, and 11
     * gives {1,0}.
     */
    private static int[] round_and_stage_static(int gamestage_count) {
        int num = gamestage_count-1; return new int[]{num/STAGE_NUM_IN_ROUND, num%STAGE_NUM_IN_ROUND};
    }
    @Override
    String land_name_for_now() {
        return super.land_name_for_now();
    }


    @Override
    void drive5_jama_touched_clo(Neighbor txv, int touched_key, Nbu.Jama touched_jama) {
        if (touched_jama.touching_event!= Nbu.Jama.Tch.BEGAN) return;
        Uiu.log("- key %d -----", touched_key);
        Nbu.Cata cata = touched_jama.cata;
        if (cata.rb!=null) cata.rb.Args2Code();
        else if (touched_jama.rb!=null) touched_jama.rb.Args2Code();
        else Uiu.log("mesh %s", cata.mesh);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private ArrayList<float[]> get_default_tanks_dvecs(Neighbor txv, float[] pos) {
        ArrayList<float[]> dvecs = new ArrayList<>();
        for (int t=0; t<Neighbor.TANK_KEYS.length; t++) {
            // Tanks whose form has a ROBOT view are left out, so pattern 0 headings only consider
            // the other tanks.
            if (Nbu.form(t).view_type==Nbu.Vt.ROBOT) continue;
            float[][] tx_pv = role3_default_vecs_xyz(txv.land(), 0, t);
            float[] tank_pos = tx_pv[0];
            dvecs.add(Nbu.dvxz(tank_pos, pos));
        }
        return dvecs;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static Nbu.DriveLast three_shot_task = new Nbu.DriveLast() { @Override public void task(Neighbor txv, Nbu.Jama me, Nbu.Cata cata, int jkey) {
        // Fires only when the admiral has fewer than 10 living role-5 jamas and a uniform roll
        // falls below the kind's shot_rate. It then sends three shots along a randomly chosen
        // target direction and at +15 and -15 degrees about Y from it.
        if (!Neighbor.is_game_over && txv.number_living_role5(me.admiral_key)<10 && Uiu.rnd_f01() < cata.shot_rate) {
            ArrayList<float[]> dvecs = txv.get_another_teams_shotable_dvecs(me);
            if (dvecs.size()>0) {
                float[] dvec = Vec.uni(dvecs.get(Uiu.rnd(0, dvecs.size())));
                txv.create_role5(cata.shot_name, me.admiral_key, jkey, me.pos, dvec);
                txv.create_role5(cata.shot_name, me.admiral_key, jkey, me.pos, Mat.m4v3(Mat.rot4("Y", 15f), dvec));
                txv.create_role5(cata.shot_name, me.admiral_key, jkey, me.pos, Mat.m4v3(Mat.rot4("Y", -15f), dvec));
            }
        }
    }};
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static Nbu.DriveLast gacha_shot_task = new Nbu.DriveLast() { @Override public void task(Neighbor txv, Nbu.Jama me, Nbu.Cata cata, int jkey) {
        if (!Neighbor.is_game_over && txv.number_living_role5(me.admiral_key)<10 && Uiu.rnd_f01() < cata.shot_rate) {
            ArrayList<float[]> dvecs = txv.get_another_teams_shotable_dvecs(me);
            if (dvecs.size()>0) {
                int next_stage = round_and_stage_static(Neighbor.gamestage_count)[0]+1;
                if (Uiu.rnd(0, 2)==0) { // 通常シュートかブッコミか
                    String cata_name = neig_cata(next_stage, Uiu.rnd(1,6)*10 + Uiu.rnd(0,3));
                    txv.create_role5(cata_name, me.admiral_key, jkey, me.pos, me.mvu);
                } else {
                    String shot_name = "shot-neig_double"+next_stage;
                    float[] dvec = Vec.uni(Nbu.get_shortest(dvecs));
                    txv.create_role5(shot_name, me.admiral_key, jkey, me.pos, dvec);
                }
            }
        }
    }};
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    static int randchar_count = 0;
    /**
     * Builds a list from Uiu.rnd(2,4) groups, each repeating one random number from stem one to
     * three times (Uiu.rnd(1,4)). The log line prints the first nine entries and uses -1 for
     * positions the list does not reach.
     */
    private static int[] randchar() {
        randchar_count++;
        int[] stem = new int[]{10,11,12, 20,21,22, 30,31,32, 40,41,42, 50,51,52};
        ArrayList<Integer> ls = new ArrayList<>();/* random candidate */
        int howma = Uiu.rnd(2, 4);
        for (int k = 0; k < howma; k++) {
            int num = stem[Uiu.rnd(0, stem.length)];
            int length = Uiu.rnd(1, 4);
            for (int i = 0; i < length; i++) ls.add(num);
        }
        int[] chars = new int[ls.size()];
        for (int k = 0; k < ls.size(); k++) chars[k] = ls.get(k);
        Uiu.log("randomized chars(%d) %d, %d, %d, %d, %d, %d, %d, %d, %d ", randchar_count, chars.length>0?chars[0]:-1, chars.length>1?chars[1]:-1, chars.length>2?chars[2]:-1, chars.length>3?chars[3]:-1, chars.length>4?chars[4]:-1, chars.length>5?chars[5]:-1, chars.length>6?chars[6]:-1, chars.length>7?chars[7]:-1, chars.length>8?chars[8]:-1);
        return chars;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    HashMap<Integer, ArrayList<String>> betrays = null;
}
