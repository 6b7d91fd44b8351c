package com.ixsalor.Neighbor;

import android.graphics.Bitmap;
import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Mesh;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * World-changing methods here return early unless this form's view type is OWNER; guests only get
 * ids queued for removal.
 */
public class Neighbor extends BitmapBase {

    private void levi_set_tex_and_bitmap_as_clipped_clo(Levi levi) {
        Mesh mesh = Md.get(levi.mesh_name);
        // Within 0.3 degrees of vertical the horizontal part of mvu is nearly zero, so UZ is used
        // instead.
        float[] viewdir = Math.abs(Vec.rotX(levi.mvu)) < 90.f - 0.3f ? Vec.uni(Nbu.vxz(levi.mvu)) : UZ();
        ArrayList<Float> evalx = new ArrayList<>();
        ArrayList<Float> evalz = new ArrayList<>();
        for (Mesh.Vert vert : mesh.verts) {
            float[] m4rotZ = Mat.rot4("Z", levi.rotZ);
            float mvu_rotX = Vec.rotX(levi.mvu);
            float[] m4rotX = Mat.rot4("X", mvu_rotX);
            float[] m4trns_rotZ = Mat.m4m4(m4rotX, m4rotZ);
            // Bounding extents are taken after the Z roll and the X tilt, in unscaled mesh units;
            // levi.scale is applied afterwards.
            evalx.add(Mat.m4v3(m4trns_rotZ, vert.pos)[0]);
            evalz.add(Mat.m4v3(m4trns_rotZ, vert.pos)[2]);
        }
        float lenx = Collections.max(evalx) - Collections.min(evalx);
        float lenz = Collections.max(evalz) - Collections.min(evalz);
        float[] center_rel = Vec.scl(new float[]{(Collections.max(evalx) + Collections.min(evalx)) / 2, 0, (Collections.max(evalz) + Collections.min(evalz)) / 2}, levi.scale);
        // The box centre is turned about Y to match the view direction, then offset from levi.pos.
        float[] center_rel2 = Mat.m4v3(Mat.rot4("Y", Vec.rotY(viewdir)), center_rel);
        float[] center_abs = Vec.pls(levi.pos, center_rel2);
        levi.bitmap = get_clipped_bitmap_from_base(center_abs, Vec.uni(Nbu.vxz(levi.mvu)), lenx * levi.scale, lenz * levi.scale);
        levi.tex = dynamic_tex_name("levi_set_tex_and_bitmap_as_clipped_clo");
    }


    public void delete_role9s() {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return;
        }
        for (int id : mono_Dic.keySet()) {
            if (mono_Dic.get(id).role == 9) {
                delete_role9(id);
            }
        }
    }

    public void delete_role9(int id) {
        Levi levi = (Levi) mono_Dic.get(id);
        if (levi.tex != null) {
            flush_if_dynamic_tex_and_bmp_by_owner(levi.tex, levi.bitmap, "delete 9");
            // Only dynamic names are cleared, so a shared static texture name stays on the levi.
            if (is_dynamic_tex(levi.tex)) {
                levi.tex = null;
            }
        }
        delete_role7(id);
    }


    /**
     * Pairs a newly assigned dictionary id with the mono stored under it.
     */
    static class mk {
        int key;
        Mono mon;

        mk(int key, Mono mon) {
            this.key = key;
            this.mon = mon;
        }
    }

    /**
     * Static id counter shared by all instances: ids start at 100 and are never handed out twice
     * by the shown code.
     */
    public static int MONKEY = 100;
    public static HashMap<String, Mesh> Md = new HashMap<String, Mesh>() {
        {
            // Built once at class initialisation, so Neighbor.Argss must already be populated by
            // then.
            putAll(Ogu.argsary2meshdic(Args.merge(Args.LEGEND_PRIM,
                    Neighbor.Argss.toArray(new Args[Neighbor.Argss.size()]))));
        }
    };
    private static final HashMap<String, Long> sdp_dic = new HashMap<>();

    public Nbu.Form my_form;


    public void delete_role7s() {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return;
        }
        for (int id : mono_Dic.keySet()) {
            if (mono_Dic.get(id).role == 7) {
                delete_role7(id);
            }
        }
    }

    public void delete_role7(int id) {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return;
        }
        // Each of the four players is handled: an owner form removes the mono directly, every
        // guest gets the id queued.
        for (int i = 0; i < 4; i++) {
            if (Nbu.form(i).view_type == Nbu.Vt.OWNER) {
                remove_monodic(id);
            } else {
                MainActivity.ma.nb_array.get(i).guest_remove_bodydic_queue.add(id);
            }
        }
    }

    public mk create_role7(float[] pos, float[] vec, float scale, Nbu.Anime7All anim7all, Nbu.GameHandler handler, String[] battle_name, float[][] battle_val, float[] col, int[] anime_onoff) {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return null;
        }
        // Guests get null and no id is used up.
        int id = MONKEY++;
        Nbu.Raku raku = new Nbu.Raku(pos, vec, scale, anim7all, handler, battle_name, battle_val, col, anime_onoff);
        deploy_monodic(id, raku);
        return new mk(id, raku);
    }

    public mk create_role7(Nbu.Raku raku) {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return null;
        }
        int id = MONKEY++;
        deploy_monodic(id, raku);
        return new mk(id, raku);
    }

    private Body anime7(int id, Mono mono, Visu visu) {
        Nbu.Raku raku = (Nbu.Raku) mono;
        if (my_form.view_type == Nbu.Vt.OWNER) {
            // Only the owner advances the age; guests run the animation task with the age they
            // already have.
            raku.shared_age++;
        }
        return raku.anime_all.task(this, my_form.view_type, id, raku.handler);
    }


    public Bitmap get_map_tex_and_deploy_txtr(String tex_name, float[] center, float[] check, String preset, float size) {
        Bitmap neo_bmp = get_clipped_bitmap_from_base(center, Vec.uni(Nbu.vxz(check)), preset, size);
        // The same bitmap object is registered under tex_name for all four players.
        for (int i = 0; i < 4; i++) {
            MainActivity.ma.nb_array.get(i).deploy_txtrdic(tex_name, neo_bmp);
        }
        return neo_bmp;
    }

    public static void sdp_play_discontinuous(String path, float velo) {
        Long mills = sdp_dic.get(path);
        Long mills2 = System.currentTimeMillis();
        // Plays a given path at most once per 125 ms; the first call for a path always plays.
        if ((mills == null) || (mills2 - mills > 125L)) {
            Sdp.play(path, velo);
            sdp_dic.put(path, mills2);
        }
    }

    public ArrayList<float[]> get_another_teams_shotable_dvecs(Nbu.Jama jama) {
        return get_another_teams_shotable_dvecs(jama.pos, jama.admiral_key, true, false);
    }

    public ArrayList<float[]> get_another_teams_shotable_dvecs(float[] pos, int admiral_key, boolean include_tank, boolean noscl_onejama) {
        ArrayList<float[]> dvecs = new ArrayList<>();
        for (Integer id : mono_Dic.keySet()) {
            Mono mono = mono_Dic.get(id);
            // Only tanks (3) and jamas (5) are targets. A tank is skipped if it is the shooter's
            // own admiral, ejected (status 6), or include_tank is false. In a team game with a
            // tank admiral, every tank is skipped.
            if (((mono.role != 3) && (mono.role != 5))
                    || (mono.role == 3) && ((id == admiral_key) || (((Nbu.Tank) mono).status == 6) || (game_spec().is_team_game && is_tank(admiral_key)) || !include_tank)) {
                continue;
            }
            if (mono.role == 5) {
                Nbu.Jama jama = (Nbu.Jama) mono;
                if (jama.admiral_key == admiral_key || jama.status == 1
                        || jama.is_shot() || (game_spec().is_team_game && is_tank(admiral_key)
                        && is_tank(jama.admiral_key)) || jama.cata.shot_rate == 0) {
                    continue;
                }
            }
            float[] dvec;
            // noscl_onejama keeps the full 3D difference; otherwise only the XZ difference is
            // kept.
            dvec = noscl_onejama ? Vec.mns(mono.pos, pos) : Nbu.dvxz(mono.pos, pos);
            dvecs.add(dvec);
        }
        return dvecs;
    }


    private void pull_crush_mons_apart(Mono mono1, float[] pos1, Mono mono2, float[] pos2) {
        // Jamas with no hp left are not separated.
        if ((mono1.role == 5 && ((Nbu.Jama) mono1).hp <= 0)) {
            return;
        }
        if ((mono2.role == 5 && ((Nbu.Jama) mono2).hp <= 0)) {
            return;
        }
        float d_abs = Vec.abs(Vec.mns(mono2.pos, mono1.pos));
        if (d_abs > mono1.visual.rad_crush + mono2.visual.rad_crush) {
            return;
        }
        boolean bearer1 = mono1.role == 5 && ((Nbu.Jama) mono1).cata.never_to_be_backed;
        boolean bearer2 = mono2.role == 5 && ((Nbu.Jama) mono2).cata.never_to_be_backed;
        // A never_to_be_backed jama stays put and the other mono is moved. Otherwise the one that
        // moved less in XZ this step is moved.
        if (bearer2 && !bearer1) {
            push1st_or_pull2nd(mono1, pos1, mono2, pos2);
        } else if (bearer1 && !bearer2) {
            push1st_or_pull2nd(mono2, pos2, mono1, pos1);
        } else if (Vec.abs(Nbu.dvxz(mono1.pos, pos1)) < Vec.abs(Nbu.dvxz(mono2.pos, pos2))) {
            push1st_or_pull2nd(mono1, pos1, mono2, pos2);
        } else {
            push1st_or_pull2nd(mono2, pos2, mono1, pos1);
        }
    }


    private void push1st_or_pull2nd(Mono mono1, float[] pos1, Mono mono2, float[] pos2) {
        // Two jamas moving in opposite directions are both rewound along their paths instead of
        // pushed, if the first is a shot or the second has back_crush.
        if (mono1.role == 5 && mono2.role == 5
                && Vec.dot(Vec.mns(mono1.pos, pos1), Vec.mns(mono2.pos, pos2)) < 0.f) {
            Nbu.Jama jama1 = (Nbu.Jama) mono1;
            if (jama1.is_shot() || ((Nbu.Jama) mono2).cata.back_crush > 0.f) {
                float[][] poss = back_clo(jama1, (Nbu.Jama) mono2);
                mono1.pos = poss[0];
                mono2.pos = poss[1];
                return;
            }
        }
        float[] spos = push_clo(mono1, pos1, mono2, pos2);
        if (is_cage_or_levi_crush(mono1, spos)) {
            // If the push would cross a crushing levi, mono1 is sent back to pos1 when mono2 did
            // not move in XZ. Otherwise mono2 is pulled back behind mono1.
            if (Nbu.is_same_xz(mono2.pos, pos2)) {
                mono1.pos = pos1;
            } else {
                mono2.pos = pull_clo(mono2, pos2, mono1);
            }
        } else {
            mono1.pos = spos;
        }
    }


    private boolean is_cage_or_levi_crush(Mono mono, float[] newpos) {
        for (Mono container : mono_Dic.values()) {
            if (container.role == 9) {
                Levi levi = (Levi) container;
                if (((mono.role == 3) && (levi.is_crush_tank)) || ((mono.role == 5) && (levi.is_crush_jama))) {
                    // Tests the segment from the current position to newpos against levis that
                    // crush this role.
                    if (levi.iscs_by(newpos, mono.pos, false, null).size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private float[][] back_clo(Nbu.Jama jama1, Nbu.Jama jama2) {
        float[] posdiff1 = Vec.mns(jama1.pos, jama1.prev_pos);
        float[] posdiff2 = Vec.mns(jama2.pos, jama2.prev_pos);
        float divide = 10.f;
        // Samples 11 points, at fractions 0.0 to 1.0, from prev_pos to pos. On the first overlap
        // it returns the previous sample. An overlap at i = 0 gives fraction -0.1, behind
        // prev_pos. If no sample overlaps, null is returned.
        for (int i = 0; i <= divide; i++) {
            float[] interpo1 = Nbu.vxz(Vec.pls(jama1.prev_pos, Vec.scl(posdiff1, i / divide)));
            float[] interpo2 = Nbu.vxz(Vec.pls(jama2.prev_pos, Vec.scl(posdiff2, i / divide)));
            if (Vec.abs(Vec.mns(interpo2, interpo1)) < jama1.visual.rad_crush + jama2.visual.rad_crush) {
                return new float[][]{Vec.pls(jama1.prev_pos, Vec.scl(posdiff1, (i - 1) / divide)), Vec.pls(jama2.prev_pos, Vec.scl(posdiff2, (i - 1) / divide))};
            }
        }
        return null;
    }


    private float[] pull_clo(Mono mono, float[] newpos, Mono victim) { //victimの後ろに下がるだけ
        float[] vec1 = Vec.uni(Vec.mns(mono.pos, newpos));
        float[] vec2 = Nbu.dvxz(victim.pos, mono.pos);
        // Foot of the perpendicular from the victim onto the movement line through mono.pos.
        float[] interior = Vec.pls(Nbu.vxz(mono.pos), Vec.scl(vec1, Vec.dot(vec1, vec2)));
        float r = mono.visual.rad_crush + victim.visual.rad_crush;
        float d = Vec.abs(Vec.mns(Nbu.vxz(victim.pos), interior));
        // Steps back along the line by sqrt(r² - d²) so the result is exactly r from the victim.
        // Example: r = 5, d = 3 gives a step of 4.
        float[] pls_ov2 = Vec.pls(interior, Vec.scl(vec1, -(float) Math.sqrt(r * r - d * d)));
        return new float[]{pls_ov2[0], mono.pos[1], pls_ov2[2]};
    }


    private float[] push_clo(Mono mono1, float[] pos1, Mono mono2, float[] pos2) { //位置調整
        // The 0.1 margin leaves the pair apart after the push, since only a distance at or below
        // the radius sum counts as a crush.
        float r = mono1.visual.rad_crush + mono2.visual.rad_crush + 0.1f;
        float[] vec1 = Vec.mns(mono1.pos, pos1);
        float[] vec2 = Vec.mns(mono2.pos, pos2);
        float[] pushvec = Nbu.dvuxz(mono1.pos, mono2.pos);
        if (Vec.abs(vec1) > Vec.abs(vec2)) {
            // When the faster mover has passed its opponent, it is pushed sideways, perpendicular
            // to its motion, on its own side, not along the centre line.
            if (Vec.dot(vec1, Nbu.dvxz(pos2, pos1)) > 0.f && Vec.dot(vec1, Nbu.dvxz(mono2.pos, mono1.pos)) < 0.f) {
                pushvec = Vec.uni(Vec.crs(UY(), vec1));
                if (!(Vec.dot(Nbu.dvxz(mono2.pos, mono1.pos), pushvec) < 0.f)) pushvec = Vec.inv(pushvec);
            }
        } else {
            if (Vec.dot(vec2, Nbu.dvxz(pos1, pos2)) > 0.f && Vec.dot(vec2, Nbu.dvxz(mono1.pos, mono2.pos)) < 0.f) {
                pushvec = Vec.uni(Vec.crs(UY(), vec2));
                if (!(Vec.dot(Nbu.dvxz(mono1.pos, mono2.pos), pushvec) > 0.f)) pushvec = Vec.inv(pushvec);
            }
        }
        // mono1 ends r from mono2 in XZ and keeps its own height.
        float[] pls_ov = Vec.pls(Nbu.vxz(mono2.pos), Vec.scl(pushvec, r));
        return new float[]{pls_ov[0], mono1.pos[1], pls_ov[2]};
    }


    public static ArrayList<float[]> crush_back_ary(float[] back1vec, float speed1) {
        ArrayList<float[]> back1_ary = new ArrayList<>();
        int movetc = 25;
        float sin_old = 0.f;
        for (int i = 1; i <= movetc; i++) {
            // Steps follow sin from 0 to 90 degrees in 25 parts, so the steps shrink and sum to
            // back1vec * speed1. The first step is about 0.063 of the total and the last about
            // 0.002.
            float deg = 90.f / movetc * i;
            // degrees to radians
            float sin = (float) Math.sin(deg * 0.017453292519943295);
            back1_ary.add(Vec.scl(back1vec, (sin - sin_old) * speed1));
            sin_old = sin;
        }
        return back1_ary;
    }

    public void kill_tank(int front_key, Nbu.Tank tank) {
        // Points are clamped down to the dead point, never raised.
        if (tank.point > game_spec().tank_dead_point()) {
            tank.point = game_spec().tank_dead_point();
        }
        // Status 6 is the ejected state that target searches skip.
        tank.status = 6;
        tank.init_handle();
        tank.spec.height = 1.f;
        Bitmap txt_bmp = Nbu.bitmap_only_text(300, 100, 40.f, "Ejected", Nbu.C_WHI1);
        MainActivity.ma.nb_array.get(player_index_of(front_key))
                .bitmap_base_deploy(null, txt_bmp, 0.f, game_spec().col_dark);
    }


    void let_jama_to_bomb(Nbu.Jama jama, float[] vec, String texname, int anime_time) {
        flush_if_dynamic_tex_and_bmp_by_owner(jama.visual.tex, jama.bitmap, "kill jama");
        jama.visual = new Visu(vec[0], vec[1], vec[2], texname, "kyuu90", jama.cata.bomb_size,
                0, 0, mesh_Dic);
        // Flattened to the horizontal so the bomb faces along the ground.
        jama.mvu = Vec.uni(new float[]{jama.mvu[0], 0, jama.mvu[2]});
        if (texname == null) {
            jama_set_tex_and_bitmap_as_clipped_clo(jama);
        }
        float default_height = bomb_default_height_of(jama);
        jama.pos[1] = default_height;
        jama.prev_pos[1] = default_height;
        // Leaves anime_time ticks before dead_tc. Example: dead_tc 60 and anime_time 10 give age
        // 50.
        jama.shared_age = jama.cata.dead_tc - anime_time;
    }

    private static float bomb_default_height_of(Nbu.Jama jama) {
        // Example: height 2 gives 0, and height -3 gives -4.
        return jama.cata.height > 0.f ? 0.f : jama.cata.height - 1.f;
    }

    private static boolean is_now_cross_down_its_height(Nbu.Jama jama) {
        // True only on the tick the jama passes downward through its cata height.
        return jama.pos[1] < jama.cata.height && jama.cata.height <= jama.prev_pos[1];
    }

    private static boolean is_now_bomb(Nbu.Jama jama) {
        float default_height = bomb_default_height_of(jama);
        return jama.pos[1] <= default_height && jama.prev_pos[1] <= default_height;
    }

    public void kill_jama(Nbu.Jama jama, boolean flush) {
        kill_jama(jama, flush, new float[]{0.2f, 0.2f, 0.2f}, null);
    }

    public void kill_jama(Nbu.Jama jama, boolean flush, float[] died_col, String bomb_tex) {
        jama.status = 1;
        jama.touchings_update(-1, -1, Nbu.Jama.Tch.NONE, null, null);
        if (jama.is_shot()) {
            jama.visual = new Visu(Nbu.C_BLK1, "true_gray.png", "kyuu90", jama.cata.bomb_size,
                    0, 0, mesh_Dic);
            if (!jama.cata_name.equals("shot-0") && is_tank(jama.creator_key)) {
                Nbu.Tank tank = (Nbu.Tank) mono_Dic.get(jama.creator_key);
                // A dead shot returns one round to its creating tank, capped at shot_max, except
                // for "shot-0".
                if (tank.shot_loaded < tank.spec.shot_max) tank.shot_loaded++;
            }
            jama.shared_age = flush ? 0 : jama.cata.dead_tc - 10;
        } else {
            // flush only recolours a non-shot jama. Otherwise it plays a 10-tick bomb animation.
            if (flush) {
                jama.visual.col = died_col;
                jama.bomb_col = died_col;
                jama.bomb_tex = bomb_tex;
            } else {
                let_jama_to_bomb(jama, died_col, bomb_tex, 10);
            }
        }
    }


    public boolean is_vacant(float[] pos, String preset) {
        return is_vacant(pos, preset, null);
    }

    public boolean is_vacant(float[] pos, String preset, Mono except) {
        Nbu.Cata cata = Catas.get(preset);
        if (is_out_of_cage_XZ(pos)) {
            return false;
        } else {
            ArrayList<Mono> mons = new ArrayList<>();
            // Monos still waiting in the deploy queue block a spot too.
            mons.addAll(mono_deploy_queue.values());
            mons.addAll(mono_Dic.values());
            for (Mono mono : mons) {
                if (except != null && mono == except) continue;
                if (Vec.abs(Vec.mns(mono.pos, pos)) < mono.visual.rad_crush + cata.rad_crush) {
                    // Only living jamas (status 0) and tanks occupy space. The distance is
                    // measured in 3D.
                    if (mono.role == 5 && ((Nbu.Jama) mono).status == 0) return false;
                    if (mono.role == 3) return false;
                }
            }
            return true;
        }
    }

    float[] vacant_pos(String preset) {
        LandSpec land = super.land();
        Nbu.Cata cata = Catas.get(preset);
        float[] pos;
        // Draws random points until one is vacant, with no attempt limit.
        do {
            pos = new float[]{Uiu.rnd_f11() * land.xlen / 2, cata.height, Uiu.rnd_f11() * land.zlen / 2};
        } while (!is_vacant(pos, preset));
        return pos;
    }

    public int number_living_role5() {
        int i = 0;
        // Iterates over a copy of the keys.
        for (int id : new ArrayList<Integer>(mono_Dic.keySet())) {
            Mono mono = mono_Dic.get(id);
            // Counts jamas that are alive, are not shots, and are not owned by a tank.
            if (mono.role == 5 && !((Nbu.Jama) mono).is_shot() && ((Nbu.Jama) mono).status != 1
                    && !is_tank(((Nbu.Jama) mono).admiral_key)) {
                i++;
            }
        }
        return i;
    }


    public int number_living_role5_except(String[] except_jamas) {
        int i = 0;
        for (int id : new ArrayList<Integer>(mono_Dic.keySet())) {
            Mono mono = mono_Dic.get(id);
            if (mono.role == 5 && !((Nbu.Jama) mono).is_shot() && ((Nbu.Jama) mono).status != 1
                    && !is_tank(((Nbu.Jama) mono).admiral_key)) {
                if (!Arrays.asList(except_jamas).contains(((Nbu.Jama) mono).cata_name)) {
                    i++;
                }
            }
        }
        return i;
    }


    public int number_living_role5(String cata_name) {
        int i = 0;
        for (int monokey : new ArrayList<Integer>(mono_Dic.keySet())) {
            Mono mono = mono_Dic.get(monokey);
            // Unlike the no-argument count, this counts shots and tank-owned jamas too.
            if (mono.role == 5 && ((Nbu.Jama) mono).cata_name.equals(cata_name) && ((Nbu.Jama) mono).status != 1) {
                i += 1;
            }
        }
        return i;
    }

    public int number_living_role5(int admiral_key) {
        int i = 0;
        for (int id : new ArrayList<Integer>(mono_Dic.keySet())) {
            Mono mono = mono_Dic.get(id);
            if (mono.role == 5 && ((Nbu.Jama) mono).admiral_key == admiral_key && ((Nbu.Jama) mono).status != 1) {
                i++;
            }
        }
        return i;
    }

    public int number_living_role3() {
        int i = 0;
        for (int id : new ArrayList<Integer>(mono_Dic.keySet())) {
            Mono mono = mono_Dic.get(id);
            if (mono.role == 3 && ((Nbu.Tank) mono).point > game_spec().tank_dead_point()) {
                i++;
            }
        }
        return i;
    }


    public int mon2key(Mono mon) {
        for (int key : mono_Dic.keySet()) {
            // Matches by identity. Returns -1 when the mono is not in the dictionary.
            if (mono_Dic.get(key) == mon) {
                return key;
            }
        }
        return -1;
    }

    public float[] scale_of(String mesh_name, float longest_len) {
        Mesh mesh = mesh_Dic.get(mesh_name);
        // Uniform factor mapping the longest bounding-box side to longest_len. Example: extents 2,
        // 4, 1 with longest_len 8 give 2.
        float factor = longest_len / Uiu.max(Vec.mns(mesh.max(), mesh.min()));
        return new float[]{factor, factor, factor};
    }

    public float length_of(String mesh_name) {
        Mesh mesh = mesh_Dic.get(mesh_name);
        return Uiu.max(Vec.mns(mesh.max(), mesh.min()));
    }

    public void timer_millisec_change(int timer_millisec) {
        super.easy2d_timer_start(timer_millisec);
    }

    public boolean is_txtr_deployed(String txtr_name) {
        return txtr_Dic.get(txtr_name) != null;
    }

    public void deploy_txtr(String txtr_name, Bitmap bitmap) {
        deploy_txtrdic(txtr_name, bitmap);
    }
}
