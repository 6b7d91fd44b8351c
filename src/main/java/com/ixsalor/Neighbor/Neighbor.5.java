package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;

public class Neighbor extends BitmapBase {

    public static int GOD_KEY = -1;
    public Nbu.Form my_form;
    public Levi curr_cage_levi = null;
    public final int MY_TANK_KEY;

    private boolean ended5_core(int jama_key, int touch_key, Ogu.Line touch_line, Ogu.Line prev_touch_line) {
        Nbu.Jama jama = (Nbu.Jama) mono_Dic.get(jama_key);
        if (jama.status == 1) {
            return false;
        }
        if (jama.admiral_key != MY_TANK_KEY && jama.admiral_key != GOD_KEY) {
            return false;
        }
        // && binds tighter than ||. The jama is claimed either when nobody touches it and this
        // touch key holds no other jama, or when this player already holds it with the same key.
        if (jama.touching_player == -1 && jamas_touched_by(touch_key).size() == 0
                || jama.touching_player == player_index_of(MY_TANK_KEY)
                && jama.touching_yubi == touch_key) {
            jama.touchings_update(player_index_of(MY_TANK_KEY), touch_key, Nbu.Jama.Tch.ENDED, touch_line, prev_touch_line);
            return true;
        }
        return false;
    }

    private void drive3(int yubi, Mono mono, Visu visu) {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return;
        }
        Nbu.Tank tank = (Nbu.Tank) mono;
        Nbu.TankSpec tank_spec = tank.spec;
        if (tank_spec.mesh == null) {
            return;
        }
        // The history shift must come before any movement. VEHICLE momentum and crush3s9s both
        // read prev_pos minus prevprev_pos as last frame's step.
        tank.prevprev_pos = Vec.copy(tank.prev_pos);
        tank.prev_pos = Vec.copy(tank.pos);
        tank.shared_age++;

        if (tank.someones_force != null) {
            tank.pos = Vec.pls(tank.pos, tank.someones_force);
            tank.someones_force = null;
        }
        // Each frame consumes one back_ary offset. When the list empties, the status is chosen by
        // point and by whether a finger is held.
        if (tank.status == 5) {
            // 紐連結で尻尾が千切れて飛んできているｗｗ
            tank.pos = Vec.pls(tank.back_ary.get(0), tank.pos);
            tank.back_ary.remove(0);
            if (tank.back_ary.size() == 0) {
                // 紐連結で千切れて飛んできていた状態の時に「やっぱ無理」となって弾に戻る
                if (tank.point > game_spec().tank_dead_point()) {
                    if (tank.yubi >= 0) {  // 一旦雷神状態にする
                        tank.status = 1;
                    } else {
                        tank.status = 0;
                    }
                } else {
                    tank.status = 6;
                }
            }
        } else {
            // Input is scaled by player count and viewport height. For example, gEye2Tank 52 with
            // vh equal to devH gives a scale of 2.
            final float scale = 104.0F / game_spec().gEye2Tank[Nbu.current_player_num - 1] * Nbu.form(player_index_of(yubi)).vh / MainActivity.devH;
            float dx = tank.handle_dx_curr;
            float dy = tank.handle_dy_curr;

            switch (tank_spec.navi_type) {
                case FLYING: {
                    final float pit = -1 * scale * tank_spec.pit_per_dy * dy;   // 下げるgそれは機首を引き上げるということ
                    final float rot = -1 * scale * tank_spec.rot_per_dx * dx;
                    final float[] rot_mvu = Mat.rot4("Y", rot);
                    final float rotX = Vec.rotX(tank.mvu);
                    // Pitch is held within about ±45 degrees. At the limit, only the yaw is
                    // applied.
                    if (rotX < -45 && pit < 0 || rotX > 45 && pit > 0) {
                        // これ以上上げるの無理
                        tank.mvu = Mat.m4v3(rot_mvu, tank.mvu);
                    } else {
                        tank.mvu = Mat.m4v3(Mat.m4m4(rot_mvu, Mat.whi4(Vec.crs(UY(), tank.mvu), pit)), tank.mvu);
                    }
                    if (tank.status != 6) { // 紐に引きずられているわけじゃない
                        tank.pos = Vec.pls(Vec.scl(tank.mvu, tank.spec.pit_for_flying), tank.pos);
                    }
                    drive3_update_tank_rotZXY_clo(tank, tank_spec, rot, tank.spec.pit_for_flying);
                    tank.rotX = Vec.rotX(tank.mvu);
                    break;
                }
                case PADDLE:
                case SURFER: {
                    // Near ±90 degrees the cross product with UY shrinks toward zero, so
                    // normalizing it would be unstable and the step is skipped.
                    if (89.7f > Math.abs(Vec.rotX(tank.mvu))) {
                        // This projects mvu onto the plane perpendicular to nod, so the tank
                        // travels along the surface.
                        final float[] rotX_mvu = Vec.uni(Vec.crs(tank.nod, Vec.uni(Vec.crs(tank.mvu, UY()))));
                        if (89.7f > Math.abs(Vec.rotX(rotX_mvu))) {
                            tank.mvu = rotX_mvu;
                        } else {
                            Uiu.log("Math.abs(Vec.rotX(rotX_mvu)) > MVU_ROTX_LIMIT !!");
                        }
                    } else {
                        Uiu.log("Math.abs(Vec.rotX(tank.mvu)) > MVU_ROTX_LIMIT !!");
                    }
                    final float rot = tank_spec.rot_per_dx * scale * (-dx);
                    final float[] rotY_mvu = Mat.m4v3(Mat.whi4(tank.nod, rot), tank.mvu);
                    if (89.7f > Math.abs(Vec.rotX(rotY_mvu))) { // ジャイロで陸から上がれるようにする
                        tank.mvu = rotY_mvu;
                    } else {
                        Uiu.log("Math.abs(Vec.rotX(rotY_mvu)) > MVU_ROTX_LIMIT !!");
                    }
                    if (tank_spec.navi_type == Nbu.Nt.PADDLE) {
                        if (dy < 0) {
                            tank.run = scale * tank_spec.pit_per_dy * (-dy);
                            if (tank.run > 0.6f) {
                                tank.run = 0.6f;
                            }
                            tank.pos = Vec.pls(Vec.scl(tank.mvu, tank.run), tank.pos);
                        } else {
                            tank.run = 0;
                        }
                        tank.rotY = Vec.rotY(tank.mvu);
                        tank.rotX = Vec.rotX(tank.mvu);
                    } else {
                        if (Vec.dot(tank.nod, UY()) < 0.99f) {   // 下向き
                            if (dy < 0) {
                                // For example, a velo_8 of 10 adds 0.06 to run. Speed builds only
                                // on a tilted surface and is capped at 0.8.
                                float velo_8 = scale * tank_spec.pit_per_dy * (-dy);
                                tank.run = tank.run + velo_8 * 0.006f;
                                if (tank.run > 0.8f) {
                                    tank.run = 0.8f;
                                }
                            }
                        }
                        if (tank.run > 0) {
                            // This decay is applied every frame, including frames with input.
                            tank.run -= 0.0015f;
                        }
                        tank.pos = Vec.pls(Vec.scl(tank.mvu, tank.run), tank.pos);
                        float[] zxy = mvu_zvu_to_rotZXY(tank.mvu, tank.nod);
                        tank.rotZ = zxy[0] + (dx * 2.4f);
                        tank.rotX = zxy[1];
                        tank.rotY = zxy[2];
                    }
                    break;
                }
                case VEHICLE:
                case ROCKET: {
                    // VEHICLEのscharaが膠着状態の場合のエラー調整
                    if (tank_spec.navi_type == Nbu.Nt.VEHICLE
                            && Math.abs(dx) > 0.01f
                            && Math.abs(dy / dx) < 0.1f) {
                        dx = 0;
                        dy = 0;
                    } else if (tank_spec.navi_type == Nbu.Nt.ROCKET) {
                        // A ROCKET thrusts only on an upward drag, and the sign is flipped so pit
                        // is positive.
                        if (dy < 0) {
                            dy = dy * (-1);
                        } else {
                            dy = 0;
                        }
                    }

                    final float pit = scale * tank_spec.pit_per_dy * dy;
                    // Steering is mirrored when dy is negative.
                    final float rot = scale * tank_spec.rot_per_dx * dx * (dy >= 0 ? -1 : 1);
                    tank.mvu = Mat.m4v3(Mat.rot4("Y", rot), tank.mvu);
                    // A VEHICLE in the air keeps drifting by last frame's horizontal step, and
                    // handle input only turns it.
                    if (tank_spec.navi_type == Nbu.Nt.VEHICLE
                            && !tank.is_crew_crushed_last_time) {
                        float[] nu_v = Vec.mns(tank.prev_pos, tank.prevprev_pos);
                        nu_v = Nbu.vxz(nu_v);
                        tank.pos = Vec.pls(tank.pos, nu_v);
                        tank.rotX = Vec.rotX(tank.mvu);
                        tank.rotY = Vec.rotY(tank.mvu);
                    } else {
                        // The break skips the move and the rotY update, and it only levels the
                        // tilt.
                        if (dx == 0 && dy == 0) {   // 両方共0という事は動作無視
                            tank.rotX = 0;
                            tank.rotZ = 0;
                            break;
                        }
                        tank.pos = Vec.pls(Vec.scl(tank.mvu, pit), tank.pos);
                        drive3_update_tank_rotZXY_clo(tank, tank_spec, rot, pit);
                    }
                    break;
                }
                case JUMPER: {
                    final float rot = -1 * scale * tank_spec.rot_per_dx * dx;
                    tank.mvu = Mat.m4v3(Mat.rot4("Y", rot), tank.mvu);
                    final float tar_pit = tank_spec.pit_per_dy * scale * dy;
                    // Each value only rises to the stronger new input, then decays every frame.
                    // For example, a rate of 0.1 keeps 90 percent.
                    if (tar_pit > 0 && tar_pit > tank.jumper_jet) {
                        tank.jumper_jet = tar_pit;
                    } else if (tar_pit < 0 && -tar_pit > tank.jumper_pit) {
                        tank.jumper_pit = -tar_pit;
                    }
                    final float[] new_pos_pit = Vec.scl(tank.mvu, tank.jumper_pit);
                    final float[] new_pos_jet = Vec.scl(UY(), tank.jumper_jet * 1.2f);
                    tank.pos = Vec.pls(tank.pos, Vec.pls(new_pos_pit, new_pos_jet));
                    tank.jumper_pit *= (1 - tank_spec.hdl_dx_chase_rate);
                    tank.jumper_jet *= (1 - tank_spec.hdl_dx_chase_rate);
                    if (tank.jumper_pit == 0 && tank.jumper_jet == 0
                            && dx == 0 && dy == 0) {   // 3つ共0という事は動作無視
                        tank.rotX = 0;
                        tank.rotZ = 0;
                        break;
                    }
                    drive3_update_tank_rotZXY_clo(tank, tank_spec, rot, tank.jumper_pit);
                    break;
                }
                case DRAQUE: {
                    if (dx == 0 && dy == 0) {   // 両方共0という事は動作無視
                        break;
                    }
                    // DRAQUE moves relative to north_mvu, not to its own heading, and mvu then
                    // follows the actual direction of travel.
                    final float[] rotY = Vec.crs(tank.north_mvu, UY());
                    final float pos_rate_y = scale * tank_spec.pit_per_dy * tank.handle_dy_curr;
                    final float pos_rate_Y = scale * tank_spec.pit_per_dy * tank.handle_dx_curr;
                    float[] nu_v = Vec.pls(Vec.scl(tank.north_mvu, pos_rate_y), Vec.scl(rotY, pos_rate_Y));
                    tank.mvu = Vec.uni(nu_v);
                    tank.pos = Vec.pls(tank.pos, nu_v);
                    tank.rotY = Vec.rotY(tank.mvu);
                    break;
                }
                default:
                    break;
            }
        }
        // FLYING tanks fall only once point is at or below the dead point, while NOMOVE and PADDLE
        // never fall.
        if ((tank_spec.navi_type != Nbu.Nt.FLYING || tank.point <= game_spec().tank_dead_point())
                && tank_spec.navi_type != Nbu.Nt.NOMOVE
                && tank_spec.navi_type != Nbu.Nt.PADDLE) {
            if (tank_spec.navi_type == Nbu.Nt.SURFER) {
                if (tank.gra < tank_spec.gra_max) {
                    tank.gra = tank.gra + gravity_acceleration(tank);
                }
                float rotX = Vec.rotX(tank.nod);
                if (89.7f > Math.abs(rotX)) {
                    float[] CrossNod_to_mvu = Vec.uni(Vec.crs(UY(), tank.nod));
                    float[] CrossCrossnodToGrav = Vec.crs(CrossNod_to_mvu, tank.nod);
                    // For a SURFER, gravity is not applied to pos. Its component along the slope
                    // feeds run, and mvu is turned toward the downhill side.
                    float tmp__c = Vec.dot(CrossCrossnodToGrav, new float[]{0, -tank.gra, 0});
                    CrossCrossnodToGrav = Vec.scl(CrossCrossnodToGrav, tmp__c);
                    float tmp_v = Vec.dot(tank.mvu, CrossCrossnodToGrav);

                    tank.run += tmp_v * 0.01f;
                    if (tank.run > 0.8f) {
                        tank.run = 0.8f;
                    }
                    // The turn per frame shrinks linearly as |rotX| approaches 90. For example, 45
                    // gives 0.4.
                    float angle = (90.0f - Math.abs(rotX)) / 90.0f * 0.8f;
                    if (Vec.dot(tank.mvu, CrossNod_to_mvu) > 0) {
                        angle = angle * (-1);
                    }
                    tank.mvu = Mat.m4v3(Mat.whi4(tank.nod, angle), tank.mvu);
                }
            } else {
                if (tank.gra < tank_spec.gra_max) {
                    tank.gra = tank.gra + gravity_acceleration(tank);
                }
                float[] new_pos = Vec.scl(Vec.inv(UY()), tank.gra);
                tank.pos = Vec.pls(tank.pos, new_pos);
            }
        }
    }

    private void drive3_update_tank_rotZXY_clo(Nbu.Tank tank, Nbu.TankSpec tank_spec, float rotY, float pitchX) {
        if (Math.abs(pitchX) > 0.0001f) {
            // This reduces to 3000 * pitchX * sin(rotY / 2 degrees). For example, pitchX 0.1 and
            // rotY 2 give about 5.24 before rotZ_per_rot. When rotY is 0 the divisor becomes
            // infinite and hyp becomes 0.
            final float hyp = 1500f * pitchX * pitchX / (pitchX / 2 / (float) Math.sin((rotY / 2.0f) * (Math.PI / 180.0f)));
            // The bank angle is clamped to ±60 degrees below.
            tank.rotZ = hyp * tank_spec.rotZ_per_rot;
        } else {
            tank.rotZ = 0;
        }
        if (tank.rotZ > 60) {
            tank.rotZ = 60;
        }
        if (tank.rotZ < -60) {
            tank.rotZ = -60;
        }
        tank.rotX = (-1) * pitchX * 10 * tank_spec.rotX_per_pit;
        tank.rotY = Vec.rotY(tank.mvu);
    }

    @Override
    protected void timer_midst() {
        // Tanks are resolved before jamas, and the per-game adjustment always runs last.
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return;
        }
        crush3s9s();
        crush5s9s();
        game_spec().timer_midst_last_clo(this); // 各ゲーム様の tsx調整箇所
    }

    private void crush5s9s() {
        // Levi and Jama objects are collected first so the nested loop does not iterate mono_Dic
        // twice.
        ArrayList<Nbu.Jama> jama_ary = new ArrayList<>();
        ArrayList<Levi> levi_ary = new ArrayList<>();
        for (Mono mono : mono_Dic.values()) {
            if (mono.role == 9) {
                levi_ary.add((Levi) mono);
            } else if (mono.role == 5) {
                jama_ary.add((Nbu.Jama) mono);
            }
        }
        for (Levi levi : levi_ary) {
            if (!levi.is_crush_jama) {
                continue;
            }
            for (Nbu.Jama jama : jama_ary) {
                // The test runs on the segment from prev_pos to pos, so fast jamas cannot pass
                // between frames.
                ArrayList<Levi.Isc> iscs = levi.iscs_by(jama.pos, jama.prev_pos, true, null);
                if (iscs.size() == 0) {
                    continue;
                }
                Levi.Isc isc = Levi.get_nearest_isc_except_crew_in2out(jama.prev_pos, iscs, curr_cage_levi);
                if (isc == null) {
                    continue;
                }
                // Shots pass through the cage's walls and ceiling and collide only with its floor.
                if (jama.is_shot() && isc.levi == curr_cage_levi && Vec.dot(isc.nor, UY()) < 0.9f) {
                    // ケージの床以外は砲弾をすり抜けさせる
                    continue;
                }
                float[] pos_bac_proxy = Levi.tolerance_back(isc.pos, isc.nor, Vec.uni(Vec.mns(isc.tpp, jama.pos)));
                switch (jama.status) {
                    case 0: {
                        float dotNod = Vec.dot(isc.nor, jama.mvu);
                        if (dotNod < 0) {   // 侵入しているとき
                            if (jama.is_shot() && isc.levi == curr_cage_levi && Vec.dot(isc.nor, UY()) > 0.9f) {
                                sdp_play_discontinuous("_splice_po7.wav", 1.0f);
                            } else {
                                sdp_play_discontinuous("_splice_po4.wav", 1.0f);
                            }
                            jama.pos = pos_bac_proxy;
                            // A hit at a grazing angle keeps the jama rolling along the normal
                            // instead of reflecting it.
                            if (-0.1f < dotNod) {   // 真横に壁がある場合は振り向かない（ローリングして行く）
                                jama.mvu = isc.nor;
                            } else {
                                // Rotating mvu 180 degrees about the normal and then inverting it
                                // mirrors mvu across the surface, so the jama reflects off the
                                // wall.
                                jama.mvu = Vec.inv(Mat.m4v3(Mat.whi4(isc.nor, 180), jama.mvu));
                            }
                        } else {
                            // When the jama is moving away from the surface, only the normal
                            // component is corrected.
                            float[] normal_vec = Vec.scl(isc.nor, Vec.dot(isc.nor, Vec.mns(pos_bac_proxy, jama.pos)));
                            jama.pos = Vec.pls(jama.pos, normal_vec);
                        }
                        if (isc.levi.crush != null) {
                            isc.levi.crush.task(this, Levi.st.d_isc, jama);
                        }
                        break;
                    }
                    case 2: {
                        if (Vec.dot(isc.nor, Vec.mns(jama.pos, jama.prev_pos)) < 0) {
                            sdp_play_discontinuous("_splice_po4.wav", 1.0f);
                            jama.pos = pos_bac_proxy;
                            jama.back_ary = bounce_back_array(jama.back_ary, isc.nor);
                        } else {
                            float[] normal_vec = Vec.scl(isc.nor, Vec.dot(isc.nor, Vec.mns(pos_bac_proxy, jama.pos)));
                            jama.pos = Vec.pls(jama.pos, normal_vec);
                        }
                        break;
                    }
                    case 1: {
                        if (!is_now_bomb(jama)) {    // 今ジャンプするぞ！爆弾移動中までは捕獲されない
                            jama.pos = isc.tpp;
                            // A captured jama is carried along by the levi's frame change,
                            // computed as current times inverse previous.
                            jama.mvu = Mat.m4v3(Mat.m4m4(levi.loca().m4n, Mat.inv4(levi.prev_loca.m4n)), jama.mvu);
                        }
                        break;
                    }
                }
            }
        }
    }

    private void crush3s9s() {
        for (int i = 0; i < Nbu.current_player_num; i++) {
            Nbu.Tank tank = Nbu.pidx2tank(i);
            // A null tank ends the loop for every later player index, while a tank without a mesh
            // is only skipped.
            if (tank == null) {
                return;
            }
            Nbu.TankSpec tank_spec = tank.spec;
            if (tank_spec.mesh == null) {
                continue;
            }
            float[][] bac_nod = Levi.slide_at_base_and_crews_clo(mono_Dic, tank.pos, tank.prev_pos, curr_cage_levi);
            if (bac_nod != null) {
                tank.pos = bac_nod[0];
                tank.nod = bac_nod[1];
                // A third entry is a rotation applied to the heading, for example from a moving
                // base.
                if (bac_nod.length == 3) {
                    tank.mvu = Mat.m4v3(bac_nod[2], tank.mvu);
                }
                // This reads the intersection left in Levi.st.d_isc.
                if (Levi.st.d_isc.levi.crush != null) {
                    Levi.st.d_isc.levi.crush.task(this, Levi.st.d_isc, tank);
                }
                // Only the first frame of contact counts as a landing.
                if (!tank.is_crew_crushed_last_time && tank_spec.navi_type != Nbu.Nt.VEHICLE) { // 落下着地が起こった時
                    tank.gra = tank.gra - gravity_landing_deceleration(tank);
                }
                tank.is_crew_crushed_last_time = true;
            } else {
                // Leaving contact while rising turns the last vertical step into negative gravity,
                // so the tank keeps its upward motion instead of dropping at once.
                if (tank.is_crew_crushed_last_time && tank.prev_pos[1] - tank.prevprev_pos[1] > 0) {
                    float[] v_prev = Vec.mns(tank.prev_pos, tank.prevprev_pos);
                    if (tank_spec.navi_type == Nbu.Nt.VEHICLE) { // crew内から飛び出した
                        // Because drive3 shifts the history before moving, the next frame's prev
                        // minus prevprev equals the horizontal part of v_prev, which keeps the
                        // VEHICLE's sideways momentum.
                        tank.prev_pos = Vec.mns(tank.pos, Nbu.vxz(v_prev));
                        tank.gra = -v_prev[1];
                    } else {// crew内から飛び出した 急激上下移動修正
                        if (tank.jumper_jet < tank.spec.gra_max) {
                            // The launch speed is capped at half of gra_max.
                            tank.gra = -Math.min(v_prev[1], tank.spec.gra_max / 2);
                        }
                    }
                }
                tank.is_crew_crushed_last_time = false;
            }
        }
    }

    static float gravity_landing_deceleration(Nbu.Tank tank) {
        // The return value is nod y times gra on upward-facing ground. For example, flat ground
        // with nod y 1 cancels gra entirely.
        if (tank.nod[1] > 0) {
            return Vec.dot(tank.nod, new float[]{0, tank.gra, 0});
        }
        return 0;
    }

    static float gravity_jumping_deceleration(Nbu.Tank tank) {
        return Math.min(tank.prev_pos[1] - tank.prevprev_pos[1], tank.spec.gra_max / 2);
    }

    /**
     * The increment never pushes gra past gra_max. For example, acc 0.05, max 1 and gra 0.98 give
     * 0.02.
     */
    static float gravity_acceleration(Nbu.Tank tank) {
        if (tank.gra < tank.spec.gra_max) {
            return Math.min(tank.spec.gra_acc, tank.spec.gra_max - tank.gra);
        }
        return 0;
    }
}
