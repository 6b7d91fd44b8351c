package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Gaze;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class Neighbor extends BitmapBase {

    /**
     * A jama whose admiral_key is GOD_KEY can be grabbed and moved by any view's tank.
     */
    public static int GOD_KEY = -1;

    public final int MY_TANK_KEY;
    /**
     * The index is the player order. Tanks are created for indexes below current_player_num, so at
     * most four players.
     */
    public static final int[] TANK_KEYS = new int[]{3, 5, 7, 9};

    public static boolean is_stage_starting = false;

    @Override
    protected void timer_first() {

        // call timer_first_top_clo of GameSpec class (owner only)
        GameSpec game_spec = game_spec();
        if (my_form.view_type == Nbu.Vt.OWNER) game_spec.timer_first_top_clo(this);
        Nbu.Tank my_tank = (Nbu.Tank)mono_Dic.get(this.MY_TANK_KEY);
        if (my_tank != null) { // guest may have not build-uped yet
            // Each tick closes the given fraction of the remaining gap. Example: tobe 1, curr 0,
            // rate 0.2 gives 0.2, then 0.36, then 0.488.
            float d_dx_diff = (my_tank.handle_dx_tobe - my_tank.handle_dx_curr);
            float d_dy_diff = (my_tank.handle_dy_tobe - my_tank.handle_dy_curr);
            my_tank.handle_dx_curr += d_dx_diff * my_tank.spec.hdl_dx_chase_rate;
            my_tank.handle_dy_curr += d_dy_diff * my_tank.spec.hdl_dy_chase_rate;
            // Without the snap, a zero target would only be approached and never reached.
            if (my_tank.handle_dx_tobe == 0 && Math.abs(my_tank.handle_dx_curr) < 0.03f) my_tank.handle_dx_curr = 0f;
            if (my_tank.handle_dy_tobe == 0 && Math.abs(my_tank.handle_dy_curr) < 0.03f) my_tank.handle_dy_curr = 0f;
        }
        if (my_form.view_type == Nbu.Vt.OWNER) {
            for (int key : TANK_KEYS) {
                Nbu.Tank tank = (Nbu.Tank) mono_Dic.get(key);
                // Status 4 is set only by a release in ended3_core. The owner fires once for every
                // tank in that state, then resets it to 0 whether or not the spec can shoot.
                if (tank == null || tank.status != 4) continue;
                Nbu.TankSpec tanks = tank.spec;
                if (tanks.shotable) {
                    // Offsets the spawn height by the shot height minus the tank height.
                    float[] sxyz = {tank.pos[0], tank.pos[1] + Catas.get(tanks.shot).height - tanks.height, tank.pos[2]};
                    if (tank.shot_loaded > 0) {
                        create_role5(tanks.shot, Catas.get(tanks.shot), key, key, sxyz, tank.mvu, false);
                        Sdp.play("_splice_po.wav", 1f);
                        tank.shot_loaded--;
                    } else {
                        create_role5("shot-0", Catas.get("shot-0"), key, key, sxyz, tank.mvu, false);
                        Sdp.play("_splice_po1.wav", 1f);
                    }
                }
                tank.status = 0;
            }
        }
        if (my_form.view_type != Nbu.Vt.OWNER) { // by client
            // Iterates over a copy because entries are removed inside the loop. A key leaves the
            // queue only once its mono is gone and its body is still present.
            for (int key: new HashSet<Integer>(this.guest_remove_bodydic_queue)) {
                String bkey = String.format("Key%d", key);
                if (mono_Dic.get(key) == null && body_Dic.get(bkey) != null) {
                    this.remove_bodydic(bkey);
                    this.guest_remove_bodydic_queue.remove(key);
                }
            }
        }
    }

    public float[] frustum(){
        return unif.Frustum;
    }

    public float[] pos_clip2world(float[] clipPos){ //clip座標系の位置(v3)を世界座標系に変換
        // Lifts the point to 4 components, applies the inverse of projection times view, then
        // returns it to 3.
        return Vec.v43(Mat.m4v4(Mat.inv4(Mat.m4m4(unif.Frustum, gaze.m4p)), Vec.v34(clipPos)));
    }

    public float[] nor_clip2world(float[] clipNor){ //clip座標系の方向(v3)を世界座標系に変換
        // Directions use the 3x3 of the normal matrix, so translation is ignored. The result is
        // unit length.
        return Vec.uni(Mat.m3v3(Mat.inv3(Mat.mat3(gaze.m4n)), clipNor));
    }

    @Override
    protected void timer_gazer() {
        Mono my_mono = mono_Dic.get(this.MY_TANK_KEY);
        // && binds tighter than ||, so the bird's-eye view is used whenever this view's tank is
        // absent, or when the owner has bird's-eye on. Example: zlen 100 gives tall 495 and an eye
        // height of 247.5.
        if (my_mono == null || Zzu.is_bird_eye==true && my_form.view_type == Nbu.Vt.OWNER) { // birds eye like
            float tall = (land().zlen / 2f) * 9.9f;
            float[] pos_tmp = Vec.scl(UY(), tall/2f);
            this.eye_pos = pos_tmp;
            super.update_gaze_if_safe(new Gaze(this.eye_pos, 0, -90, 0));
            return;
        }
        Nbu.Tank my_tank = (Nbu.Tank) my_mono;
        GameSpec game_spec = game_spec();

        //+ gaze.pos
        int player_n = Nbu.current_player_num;
        // gZsft, default_gEyeDeg and default_gEyeFar are indexed by player count minus 1.
        float eye_dir_shift = game_spec.gZsft[player_n-1];
        float[] my_tank_offset_pos = Vec.pls(my_tank.pos, Vec.scl(my_tank.mvu, eye_dir_shift));
        Gaze tmp_gaze = null;
        switch (game_spec.gaze_type) {
            case YONLY: case CHASE: case BOARD:
                // The exact float comparison means the straight-down view is used only when
                // eye_deg is exactly 90. CHASE ignores roll; the other types need roll within 0.1.
                if (my_tank.eye_deg == 90f && (game_spec.gaze_type == GameSpec.Gt.CHASE || Math.abs(my_tank.rotZ)<=0.1f)) {
                    // strict top-down
                    float[] tmp_pos = Vec.pls(my_tank_offset_pos, Vec.scl(UY(), my_tank.eye_far));
                    this.eye_pos = tmp_pos;
                    // Adding 180 to the yaw points screen-up along the tank's heading.
                    tmp_gaze = new Gaze(this.eye_pos, 0, -90, Vec.rotY(my_tank.mvu)+180f);
                    this.evu = Vec.inv(UY());
                } else {
                    // The view direction is mvu tilted down by eye_deg about the horizontal axis
                    // perpendicular to it. YONLY uses the flattened heading, so the tank's pitch
                    // is ignored.
                    this.evu = Mat.m4v3(Mat.whi4(Vec.crs(UY(), my_tank.mvu), my_tank.eye_deg),
                            (game_spec.gaze_type == GameSpec.Gt.YONLY? Vec.uni(Nbu.vxz(my_tank.mvu)) : my_tank.mvu));
                    float[] tmp_pos;
                    float rotZ_tmp = 0f;
                    if (game_spec.gaze_type == GameSpec.Gt.BOARD) { // 車体の左右傾きに合わせたカメラ位置取り
                        this.evu = Mat.m4v3(Mat.whi4(my_tank.mvu, my_tank.rotZ), this.evu);
                        if (eye_dir_shift > 0 && my_tank.eye_deg > 0) {
                            // 視線に垂直な面へ射影した位置から傾き角を求める
                            float eye_dist = Vec.dot(this.evu, Vec.mns(my_tank_offset_pos, my_tank.pos));
                            float[] normal_for_copy = Vec.pls(my_tank_offset_pos, Vec.scl(this.evu, - eye_dist));
                            float a_deg2 = Vec.ang(Vec.mns(normal_for_copy, my_tank.pos), Vec.crs(Vec.crs(this.evu, UY()), this.evu));
                            rotZ_tmp = a_deg2 * (my_tank.rotZ<0 ? 1 : -1);
                        } else {
                            rotZ_tmp = -my_tank.rotZ;
                        }
                    } else {
                        if (game_spec.gaze_type == GameSpec.Gt.YONLY) { // 水平方向のみのずらし
                            // Shifts along the flattened heading only, so the eye never rises or
                            // drops with pitch.
                            my_tank_offset_pos = Vec.pls(my_tank.pos, Vec.scl(Vec.uni(Nbu.vxz(my_tank.mvu)), game_spec.gZsft[player_n-1]));
                        }
                    }
                    // The eye sits eye_far behind the target, along the view direction.
                    tmp_pos = Vec.mns(my_tank_offset_pos, Vec.scl(this.evu, my_tank.eye_far));
                    this.eye_pos = tmp_pos;
                    tmp_gaze = new Gaze(this.eye_pos, this.evu, rotZ_tmp);
                }
                break;
            // Both types use north_mvu, so the yaw does not follow the tank. NORTH tracks the
            // tank; FIXED looks at fixed_pos.
            case NORTH: case FIXED: {
                this.evu = Mat.m4v3(Mat.whi4(Vec.crs(UY(), my_tank.north_mvu), my_tank.eye_deg), my_tank.north_mvu);
                float[] tmp_pos = Vec.mns(game_spec.gaze_type == GameSpec.Gt.NORTH? my_tank_offset_pos : my_tank.fixed_pos, Vec.scl(this.evu, my_tank.eye_far));
                this.eye_pos = tmp_pos;
                tmp_gaze = new Gaze(this.eye_pos, 0, -my_tank.eye_deg, Vec.rotY(my_tank.north_mvu)+180f);
            } break;
        }
        //+ apply control layout
        float[] rot_matrix = Mat.rot4("Z", my_form.gZrot);
        tmp_gaze.m4p = Mat.m4m4(Mat.m4m4(Mat.tra4(
                game_spec.gCtrTra==null? 0f:game_spec.gCtrTra[player_n-1][player_index_of(this.MY_TANK_KEY)][0],
                game_spec.gCtrTra==null? 0f:game_spec.gCtrTra[player_n-1][player_index_of(this.MY_TANK_KEY)][1], 0f),
                rot_matrix), tmp_gaze.m4p);
        tmp_gaze.m4n = Mat.m4m4(rot_matrix, tmp_gaze.m4n);
        super.update_gaze_if_safe(tmp_gaze);
    }

    public Nbu.Form my_form;
    private  HashSet<Integer> guest_remove_bodydic_queue = new HashSet<>();

    /**
     * Only the tank-following branches of timer_gazer set this. The bird's-eye branch leaves it as
     * it was, null before the first such tick.
     */
    float[] evu = null;
    float[] eye_pos = null;

    public Levi curr_cage_levi = null;

    public boolean is_first_touch_done = false;

    ////////////////////       touch ／／／

    private int touch_yubi_of(Ogu.Line mee_line_start){ // 最も近いタッチ位置の指を返す
        // Fingers are matched by the far end (pe) of their touch lines. On a tie, lastIndexOf
        // picks the later finger. An empty tpos_Dic makes Collections.min throw
        // NoSuchElementException.
        ArrayList<Float> distances = new ArrayList<Float>();
        ArrayList<Integer> yubies = new ArrayList<Integer>();
        for (int yubi : tpos_Dic.keySet()) {
            Uiu.TouchPos tpos = tpos_Dic.get(yubi);
            Ogu.Line mee_line_next = new Ogu.Line(tpos.next_x, tpos.next_y, W, H, gaze, unif);
            yubies.add(yubi);
            distances.add(Vec.abs(Vec.mns(mee_line_next.pe, mee_line_start.pe)));
        }
        int yubi = yubies.get(distances.lastIndexOf(Collections.min(distances)));
        return yubi;
    }

    private ArrayList<Integer> jamas_touched_by(int yubi){
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int key : mono_Dic.keySet()) {
            Mono mono = mono_Dic.get(key);
            if (mono.role != 5) continue;
            Nbu.Jama jama = (Nbu.Jama)mono;
            if (jama.touching_yubi == yubi) result.add(key);
        }
        return result;
    }

    private boolean is_yubi_out_clo(int yubi){
        Uiu.TouchPos tpos = tpos_Dic.get(yubi);
        // Counts as out only on a "moved" action that is beyond 0..vw or 0..vh.
        boolean is_out = tpos.action.equals("moved") && (tpos.next_x < 0 || tpos.next_x > my_form.vw || tpos.next_y < 0 || tpos.next_y > my_form.vh);
        return is_out;
    }

    private void began3(int yubi, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int chainX, int chainY) {
        // Robot views take no touch input.
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----
        Nbu.Tank tank = (Nbu.Tank) mono;
        if (!is_mine(yubi)) return;
        if (tank.status != 0) return;
        // An idle tank is grabbed when the touch line passes within 20 of it.
        if (Ogu.dst(mee_line_next, mono.pos) < 20f) {
            tank.status = 1;
            tank.yubi = touch_yubi_of(mee_line_next);
        }
    }

    private void began5(int yubi, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int chainX, int chainY){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----
        Nbu.Jama jama = (Nbu.Jama)mono;

        int mee_yubi = touch_yubi_of(mee_line_next);

        // ２本目の掴み禁止
        if (jama.status != 1 && (jama.admiral_key == MY_TANK_KEY || jama.admiral_key == GOD_KEY) && jama.touching_player == -1) {
            if (jamas_touched_by(mee_yubi).size() == 0) {
                jama.touchings_update(player_index_of(MY_TANK_KEY), touch_yubi_of(mee_line_next), Nbu.Jama.Tch.BEGAN, mee_line_start, mee_line_next);
            }
        }
    }

    private void began_empty(Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----
        game_spec().real_began_empty(this, mee_line_start, mee_line_next);
    }


    private void moved3(int yubi, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int chainX, int chainY){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----

        int mee_yubi = touch_yubi_of(mee_line_next);
        moved3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next);

        // The same finger also drags any jamas it holds.
        for (int key : jamas_touched_by(mee_yubi)) {
            moved5_core(key, mee_yubi, mee_line_start, mee_line_next);
        }
    }


    private void moved5(int yubi, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int chainX, int chainY){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----

        int mee_yubi = touch_yubi_of(mee_line_next);
        moved5_core(yubi, mee_yubi, mee_line_start, mee_line_next);
        moved3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next);
        for (int key : jamas_touched_by(mee_yubi)) {
            // Skips the jama already moved above.
            if (key == yubi) continue; // already done
            moved5_core(key, mee_yubi, mee_line_start, mee_line_next);
        }
    }


    private void moved_empty(Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----

        int mee_yubi = touch_yubi_of(mee_line_next);

        // まず車体のmoveを実行
        ArrayList<Boolean> success_list = new ArrayList<Boolean>();
        success_list.add(moved3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next));
        for (int key : jamas_touched_by(mee_yubi)) {
            boolean result = moved5_core(key, mee_yubi, mee_line_start, mee_line_next);
            success_list.add(result);
        }
        // The empty-area gesture goes to the game spec only when neither the tank nor a held jama
        // took it.
        if (!success_list.contains(true)) game_spec().real_moved_empty(this, mee_line_start, mee_line_next);
    }


    private boolean moved3_core(int yubi, int mee_yubi, Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        Nbu.Tank tank = (Nbu.Tank) mono_Dic.get(yubi);
        if (mee_yubi != tank.yubi) return false;
        // Statuses 0, 5 and 6 ignore drags. Status 4 keeps its value but still steers.
        if (tank.status == 0 || tank.status == 6 || tank.status == 5) return false;
        // -----
        if (tank.status == 3 || tank.status == 1 || tank.status == 2) { // 車体からの距離でstatusを決める
            float distance = Ogu.dst(mee_line_next, tank.pos);
            if (distance <= 0.5f) {
                tank.status = 1;
            } else if (distance <= 20f) {
                tank.status = 2;
            } else {
                tank.status = 3;
            }
        }
        if (tank.status == 1) {
            tank.handle_dx_tobe = 0;
            tank.handle_dy_tobe = 0;
            return true;
        }
        // 車体位置を通る視線に垂直な面とタッチ線の交点
        Ogu.Face tmp_face = new Ogu.Face(tank.pos, this.evu);
        float[] result = Ogu.isc(mee_line_next, tmp_face);

        // The screen X and Y axes are turned by the same gZrot as the layout, so handle x and y
        // follow the on-screen direction.
        float[] nor_rzx = nor_clip2world(Mat.m4v3(Mat.rot4("Z", my_form.gZrot), UX()));
        float[] nor_rzy = nor_clip2world(Mat.m4v3(Mat.rot4("Z", my_form.gZrot), UY()));
        // x or y 方向成分 取得
        float[] dpos = Vec.mns(result, tank.pos);
        float x = Vec.dot(dpos, nor_rzx);
        float y = Vec.dot(dpos, nor_rzy);
        // A finger dragged off the view zeroes the handle instead of steering.
        if (is_yubi_out_clo(mee_yubi)) {
            tank.handle_dx_tobe = 0;
            tank.handle_dy_tobe = 0;
        } else {
            tank.handle_dx_tobe = x;
            tank.handle_dy_tobe = y;
        }
        return true;
    }


    private boolean moved5_core(int yubi, int mee_yubi, Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        Nbu.Jama jama = (Nbu.Jama)mono_Dic.get(yubi);

        // 掴まれていないジャマ、または自分が同じ指で掴んでいるジャマのみ動かす
        if (jama.status == 1 || (jama.admiral_key != MY_TANK_KEY && jama.admiral_key != GOD_KEY) || jama.touching_event != Nbu.Jama.Tch.NONE) return false;
        // A free jama moves only for a finger that holds nothing else. A held jama moves only for
        // the same player and finger.
        if (!(jama.touching_player == -1 && jamas_touched_by(mee_yubi).size() == 0
                || jama.touching_player == player_index_of(MY_TANK_KEY) && jama.touching_yubi == mee_yubi)) return false;

        jama.touchings_update(player_index_of(MY_TANK_KEY), mee_yubi, Nbu.Jama.Tch.MOVED, mee_line_start, mee_line_next);
        return true;
    }


    private void ended3(int yubi, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int chainX, int chainY){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----
        int mee_yubi = touch_yubi_of(mee_line_next);

        ended3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next);

        for (int key : jamas_touched_by(mee_yubi)) {
            ended5_core(key, mee_yubi, mee_line_start, mee_line_next);
        }
    }


    private void ended5(int yubi, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int chainX, int chainY){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----
        int mee_yubi = touch_yubi_of(mee_line_next);

        ended5_core(yubi, mee_yubi, mee_line_start, mee_line_next);

        ended3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next);

        for (int key : jamas_touched_by(mee_yubi)) {
            if (key == yubi) continue; // already done
            ended5_core(key, mee_yubi, mee_line_start, mee_line_next);
        }
    }


    private void ended_empty(Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----

        int mee_yubi = touch_yubi_of(mee_line_next);

        // まず車体のendを実行
        ArrayList<Boolean> success_list = new ArrayList<Boolean>();

        success_list.add(ended3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next));
        for (int key : jamas_touched_by(mee_yubi)) {
            boolean result = ended5_core(key, mee_yubi, mee_line_start, mee_line_next);
            success_list.add(result);
        }
        if (!success_list.contains(true)) game_spec().real_ended_empty(this, mee_line_start, mee_line_next);
    }


    private boolean ended3_core(int yubi, int mee_yubi, Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        Nbu.Tank tank = (Nbu.Tank) mono_Dic.get(yubi);
        // Only the finger recorded on the tank can end its drag. Clearing yubi frees the tank for
        // a new touch.
        if (mee_yubi != tank.yubi) return false;

        tank.handle_dx_tobe = 0;
        tank.handle_dy_tobe = 0;
        if (tank.status == 1 || tank.status == 2) {
            // While the stage is starting, a release goes back to idle instead of status 4, so no
            // shot is fired.
            tank.status = is_stage_starting==true?0:4;
            this.is_first_touch_done = true;
        } else if (tank.status == 3) {
            tank.status = 0;
        }

        tank.yubi = -1;
        return true;
    }

    ////////////////////       create role_メソッド　共通  ／／／
    ////////////////////

    public Nbu.Tank create_role3(int tank_key, String texture_id, Nbu.TankSpec tank_spec, float[][] role3_xyz_mvu){
        // Rows are: position, direction, fixed position, fixed direction.
        float[] role3_xyz = role3_xyz_mvu[0];
        float[] role3_mvu = role3_xyz_mvu[1];
        float[] role3_fixed_xyz = role3_xyz_mvu[2];
        float[] role3_fixed_mvu = role3_xyz_mvu[3];
        return create_role3(tank_key, texture_id, tank_spec, role3_xyz, role3_mvu, role3_fixed_xyz, role3_fixed_mvu);
    }

    private Nbu.Tank create_role3(int tank_key, String texture_id, Nbu.TankSpec tank_spec, float[] xyz, float[] mvu, float[] fixed_xyz, float[] fixed_mvu){
        Nbu.TankSpec tank_spec_copied = tank_spec.copied_spec();
        // A spec without a mesh gets an empty Visu.
        Visu tank_visu = (tank_spec.mesh == null? new Visu(0, 0) : new Visu(this.tank_col(tank_key), "true_gray.png", tank_spec.mesh, tank_spec.size, tank_spec.rad_crush, tank_spec.rad_touch, this.mesh_Dic));
        Nbu.Tank tank = new Nbu.Tank(texture_id, tank_spec_copied, xyz, mvu, tank_visu, fixed_xyz, fixed_mvu, game_spec().default_gEyeDeg[Nbu.current_player_num-1], game_spec().default_gEyeFar[Nbu.current_player_num-1]);

        this.deploy_monodic(tank_key, tank);
        return tank;
    }

    ////////////////////       cage  deployed by "deploy_cage_clo" in "create_and_delete_role3s"  ／／／
    ////////////////////

    public float[][] get_random_edge_of_cage_XZ(){
        float[] cage_center = this.curr_cage_levi.pos;
        float rand_degY = Uiu.rnd(0, 360);
        // The ray length xlen+zlen is long enough to leave the land from its centre. Keeping the
        // centre's height keeps the ray horizontal.
        float[] rand_nor_xyz = Vec.scl(Mat.m4v3(Mat.rot4("Y", rand_degY), UZ()), land().xlen+land().zlen);
        rand_nor_xyz[1] = cage_center[1];
        ArrayList<Levi.Isc> intersections = this.curr_cage_levi.iscs_by(cage_center, rand_nor_xyz, false, null);
        if (intersections.size() > 0) {
            Levi.Isc intersection = intersections.get(0);
            float[] wall_nor = Vec.inv(intersection.nor);
            // The tank spawns 5 units inside the first wall hit, on the ground and facing inward.
            // Returns null when no wall is hit.
            float[] deploy_pos = Vec.pls(intersection.pos, Vec.scl(wall_nor, 5f));
            deploy_pos[1] = 0.0f;
            return new float[][] { deploy_pos, wall_nor };
        }
        return null;
    }

    public boolean is_out_of_cage_XZ(float[] tank_center){ // tankが囲いの外か判定（車体中心判定）
        float[] cage_center = this.curr_cage_levi.pos;
        float[] cage_nor_xyz = new float[]{tank_center[0], cage_center[1], tank_center[2]};
        // Casts from the cage centre toward the tank at cage height. Any wall crossing means the
        // tank's centre is outside.
        int ret1 = this.curr_cage_levi.iscs_by(cage_center, cage_nor_xyz, false, null).size();
        if (ret1 > 0) return true;
        return false;
    }

    private void deploy_cage_clo(){ // landを囲う囲いを設置 (called from create_and_delete_role3s)
        if (land().lt == null) {
            this.curr_cage_levi = null;
            return;
        }
        String default_tank = game_spec().default_tank;
        float tank_height = (default_tank != null)? tank_Dic.get(default_tank).height : 0f;
        float cage_height = this.game_spec().cage_flight_height_limit();
        // The cage is centred vertically, so its floor sits at tank_height - 0.02. Example: height
        // 10 and tank 1 give a centre of 5.98.
        float[] cage_pos = {0, cage_height/2f + tank_height - 0.02f, 0};
        float MAX_DEGY_FROM_RAX_OF_CYLINDER = 2f;
        float[] size = {land().xlen, cage_height, land().zlen};
        // The cylinder's arc runs from -182 to 182 degrees, 2 degrees past a full turn at each
        // end.
        Levi.Crew crew = (land().lt==LandSpec.Lt.CIRCLE)? new Levi.Cyl(ZV(), ZV(), size, null, 0, -180f-MAX_DEGY_FROM_RAX_OF_CYLINDER, 180f+MAX_DEGY_FROM_RAX_OF_CYLINDER) : new Levi.Box(ZV(), ZV(), size, null);
        this.curr_cage_levi = Nbu.lkey2levi(create_role9(new ArrayList<Levi.Crew>(){{add(crew);}}, null, null, cage_pos, UZ(), 0, 1, null, null, false, true, true, false, false).key);
    }


    public void create_and_delete_role3s(){
        GameSpec game_spec = game_spec();

        // about cars spawn points
        for (int km_order = 0; km_order < Nbu.current_player_num; km_order++){
            String texture_id = game_spec.role3_tank_spec_setup(game_spec.default_tank, km_order, this.tank_Dic);
            Nbu.TankSpec tank_spec = this.tank_Dic.get(texture_id).copied_spec();
            tank_spec.MaxHP = game_spec.role3_maxHP(tank_spec.MaxHP, km_order);
            float[][] role3_xyz_mvu = game_spec.role3_default_vecs_xyz(this.land(), tank_spec.height, km_order);
            this.create_role3(TANK_KEYS[km_order], texture_id, tank_spec, role3_xyz_mvu);
        }
        game_spec.create_role3_finished(this);

        deploy_cage_clo();

        // Robot seats get no tank mono.
        for (int i = 0; i < TANK_KEYS.length; i++) // robotの車体は表示しない
            if (Nbu.form(i).view_type == Nbu.Vt.ROBOT && mono_Dic.get(TANK_KEYS[i]) != null) this.remove_monodic(TANK_KEYS[i]);

        // Starts at 1, so view 0 never gets bodies queued.
        for (int aite_order = 1; aite_order < TANK_KEYS.length; aite_order++) {
            Neighbor ne = MainActivity.ma.nb_array.get(aite_order);
            Nbu.Vt aite_view_type = Nbu.form(aite_order).view_type;
            for (int i = 0; i < TANK_KEYS.length; i++) {
                Nbu.Vt my_view_type = Nbu.form(i).view_type;
                // Robot views drop every tank body. Guest views drop only the bodies of robot
                // seats. The removal runs in that view's timer_first.
                if (!(aite_view_type == Nbu.Vt.ROBOT || aite_view_type == Nbu.Vt.GUEST && my_view_type==Nbu.Vt.ROBOT)) continue;
                int key = TANK_KEYS[i];
                String bkey = String.format("Key%d", key);
                if (ne.body_Dic.get(bkey) != null) ne.guest_remove_bodydic_queue.add(key);
            }
        }
    }

    ////////////////////       rebirth role_メソッド　共通  ／／／
    ////////////////////
    public Nbu.Tank reborn_role3(int tank_key, Nbu.Tank tank, String texture_id, Nbu.TankSpec tank_spec){
        // The tank's north_mvu is passed as the new fixed direction.
        Nbu.Tank new_tank = this.create_role3(tank_key, texture_id, tank_spec, tank.pos, tank.mvu, tank.fixed_pos, tank.north_mvu);
        return new_tank;
    }

}
