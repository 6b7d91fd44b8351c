/*
 * Defines the EightRun and TamboRun game modes: two track layouts built from one square route
 * template, an enemy type whose drive task follows the track, and the spawn, damage, death and
 * game-over hooks the base game spec calls. Both tracks are built once in static initializers;
 * create_role3_finished deploys the one matching Neighbor.game_mode, while args_append_clo exports
 * both under the same map names. Each enemy cycles through three states kept in jama.pit:
 * wandering (0), running along a centre line (+1) and circling a loop centre (-1). A hit either
 * returns early or resets the enemy to wandering before the base damage handling runs.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class GSEightRun extends GameSpec {
    //===============================================================================
    static public final float JHgt = 3f; // JAMA(アッシ)を扱う際の基準高さ
    //===============================================================================
    static float LY    = 2; // 地面線の高さ
    //
    static float Len   = 150; // 線の中心どうしの距離
    static float RWdt  = 30;  // 路面の幅
    static float WWdt  = 2 ;  // 壁の幅
    /**
     * Rad equals half of Len, so a 150-wide square loop has its corners rounded into a near
     * circle; it relies on Len being declared above, since static fields initialize in source
     * order.
     */
    static float Rad   = Len/2; //線の角が丸くなっている曲率半径
    //===============================================================================
    static float[][] Route_Format = {
            {RWdt/2-WWdt/2, 0},
            {Len , 0},
            {Len , Len},
            {0   , Len},
            {0   , RWdt/2-WWdt/2},
    };
    //
    public static ArrayList<Levi.Crew> Map_EightRun = new ArrayList<Levi.Crew>() {{
        // The second copy is turned 180° about Y, so both loops share the corner at the origin and
        // cross there as a figure eight; the template point (150,0) becomes (-150,0).
        for (float Degy : new float[]{0,180}) {
            float[][] formatx;
            formatx = new float[Route_Format.length][];
            for (int i = 0; i < Route_Format.length; i++) {
                // The 2D (x,z) point gets y=0 so the 4x4 Y rotation can act on it, and y is
                // dropped again afterwards.
                float[] v3 = {Route_Format[i][0], 0, Route_Format[i][1]};
                v3 = Mat.m4v3(Mat.rot4("Y", Degy), v3);
                formatx[i] = new float[]{v3[0], v3[2]};
            }

            // Each loop is built twice, from the centre line shifted by -RWdt/2 and +RWdt/2, so
            // the road is bounded on both sides with walls WWdt wide.
            addAll(Levi.route_create_crews(Levi.route_Xshift(formatx, -RWdt / 2), Rad, -RWdt / 2, WWdt, 0, LY));
            addAll(Levi.route_create_crews(Levi.route_Xshift(formatx, +RWdt / 2), Rad, +RWdt / 2, WWdt, 0, LY));
        }
    }};
    public static ArrayList<Levi.Crew> Map_TamboRun = new ArrayList<Levi.Crew>() {{ // アッシと田んぼ
        float f = RWdt/2 + WWdt/2; // 田んぼの中心位置
        float[] tra4 = Mat.tra4(f, 0, f);
        for (float Degy = 0; Degy < 360; Degy+=90) {
            float[][] formatx;
            float[][] tmpfx = new float[Route_Format.length][];
            for (int i = 0; i < Route_Format.length; i++) {
                float[] v3 = {Route_Format[i][0], 0, Route_Format[i][1]};
                // The product applies the translation first, then the rotation, so each copy moves
                // 16 off both axes before turning into its own quadrant; the template start (14,0)
                // becomes (30,16) in the first quadrant and the loop centre ends up at (91,91).
                v3 = Mat.m4v3(Mat.m4m4(Mat.rot4("Y", Degy), tra4), v3);
                tmpfx[i] = new float[]{v3[0], v3[2]};
            }
            formatx = tmpfx;
            addAll(Levi.route_create_crews(Levi.route_Xshift(formatx, -RWdt / 2), Rad, -RWdt / 2, WWdt, 0, LY));
            addAll(Levi.route_create_crews(Levi.route_Xshift(formatx, +RWdt / 2), Rad, +RWdt / 2, WWdt, 0, LY));
        }
    }};
    //===============================================================================
    private static float[] BSCL = {10,10,10};
    private static float[] BPOS = {0, 0, -30};
    static Nbu.RandBody rb_asshimar;
    static {
        // The body is the main model with its icon texture plus a second part scaled by BSCL and
        // offset by BPOS.
        rb_asshimar = new Nbu.RandBody(
                new Body.Mref[]{
                        new Body.Mref("asshimar", Nbu.C_HADA,"icon4.png",
                                new Loca(SV(),0,0,0,null,ZV()))
                        ,new Body.Mref("kyuu", Nbu.C_REDA,null,
                                new Loca(BSCL,0,0,0,null,BPOS))
                }
        );
    }
    /**
     * Runs on each update of an enemy; jama.pos advances by a fixed step per call, so speeds are
     * per call, not per second.
     */
    public static Nbu.DriveLast asshimar_drive_task = new Nbu.DriveLast() {
        @Override
        public void task(Neighbor neighbor, Nbu.Jama jama, Nbu.Cata cata, int key) {
            // Enemies with status 1 are left untouched.
            if (jama.status == 1) return;
            float lenh;
            if (Neighbor.game_mode.equals("EightRun")){
                lenh = Len/2;
            } else { // TamboRun
                // 75 + 15 + 1 = 91 for TamboRun, which matches the loop centres produced by the
                // 16-unit translation of Map_TamboRun.
                lenh = Len/2 + RWdt/2 + WWdt/2;
            }
            float[][][] ls = null;
            float[] jama3 = null;
            if (jama.pit == 0) {
                // Wandering moves 0.4 per call, slower than the 0.6 used on the track.
                jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, 0.4f));
                if (Neighbor.game_mode.equals("EightRun")){
                    ls = new float[][][] {
                            {{0,0,-lenh}, {0,0,lenh}},
                            {{-lenh,0,0}, {lenh,0,0}},
                    };
                }
                else if (Neighbor.game_mode.equals("TamboRun")){
                    float f = RWdt/2 + WWdt/2;
                    // Four lines parallel to the axes at ±16, each spanning ±91, lying on the road
                    // strips between the four quadrant loops.
                    ls = new float[][][] {
                           {{f,0,-lenh}, {f,0,lenh}},
                           {{-f,0,-lenh}, {-f,0,lenh}},
                           {{-lenh,0,f}, {lenh,0,f}},
                           {{-lenh,0,-f}, {lenh,0,-f}},
                    };
                }
                // 衝突作動チェック
                for (float[][] l : ls){
                    float[] l0 = l[0], l1 = l[1];

                    // The test uses the step just taken, from prev_pos to pos, so an enemy is
                    // caught only on the call it crosses a line.
                    if (seg_seg_intersections(l0,l1, jama.pos, jama.prev_pos)) {
                        // ジャンプ「動き出した」時 jama.pit:0->1 になる
                        jama.pit = +1;
                        float[] mvu = Vec.uni(Vec.mns(l1, l0));
                        // With l0=(0,0,-75), l1=(0,0,75) and pos=(0,0,-50), pos is nearer l0 and
                        // mvu stays (0,0,1), pointing toward the far end; a tie also inverts mvu.
                        if (! (Vec.abs(Vec.mns(jama.pos, l0)) < Vec.abs(Vec.mns(jama.pos, l1))) )  // 中心に向いている
                            mvu = Vec.inv(mvu);
                        jama.mvu = mvu;
                    }
                }
            }
            // ジャンプ中
            else if (jama.pit > 0) {
                jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, 0.6f));
                // 路面角・田んぼ角を超えたので jama.pit:1->-1 にする
                if (Math.abs(jama.pos[0]) > +lenh ||
                        Math.abs(jama.pos[2]) > +lenh) {
                    // Leaving the square past a corner hands the enemy over to the turning state.
                    jama.pit = -1;
                }
            }
            // 曲がっている時 jama.pit:-1
            else if (jama.pit < 0) {
                // 半径Len/2の円弧上を1回あたり0.6進む回転角(度)
                float Degy = 216.00002f / (Len/2 * 6.2831855f);
                // Degy is about 0.458 degrees: 0.6 units of arc on radius 75 is 0.6/75 rad, and
                // 0.6*360 = 216.
                if (Neighbor.game_mode.equals("EightRun")) {
                    jama3 = new float[]{lenh, 0, lenh};
                    // The pivot is the centre of the loop on the enemy's side of the diagonal
                    // x+z=0, either (75,0,75) or (-75,0,-75).
                    if (Vec.dot(new float[]{1, 0, 1}, jama.pos) < 0)
                        jama3 = Vec.inv(jama3); // 原点の向きの角扱いに
                }
                else if (Neighbor.game_mode.equals("TamboRun")){
                    // The pivot is the loop centre in the enemy's quadrant, picked from the signs
                    // of x and z.
                    jama3 = new float[]{
                            lenh * (jama.pos[0]>0 ? +1 : -1),
                            0,
                            lenh * (jama.pos[2]>0 ? +1 : -1),
                    };
                }
                // With mvu=(0,0,1), pos=(0,0,75.3) and pivot (75,0,75), the cross product is
                // (-1,0,0) and sig is -75, so Degy stays positive.
                float sig = Vec.dot(Vec.crs(jama.mvu, UY()), Vec.mns(jama3, jama.pos)); // ±, -:右折, +:左折
                if (sig > 0) Degy*=-1;
                // Rotating the arm about the pivot keeps the distance to the pivot fixed, so the
                // enemy moves on a circle around the loop centre.
                float[] arm = Vec.mns(jama.pos, jama3);
                arm = Mat.m4v3(Mat.rot4("Y", Degy),arm);
                jama.pos = Vec.pls(jama3, arm);
                // The new heading is tangent to the circle, with its sign matching the turn
                // direction.
                jama.mvu = Vec.scl(Vec.uni(Vec.crs(UY(), arm)), Degy > 0 ? +1 : -1);

                // 地面に着地したので jama.pit:-1->+1 にする
                if (-lenh < jama.pos[0] && jama.pos[0] < lenh &&
                        -lenh < jama.pos[2] && jama.pos[2] < lenh ) {
                    // Back inside the square, the enemy runs straight again without re-checking
                    // the centre lines.
                    jama.pit = +1;
                }
            }
        }
    };

    static public Nbu.Anime7All dead_task = new Nbu.Anime7All() {
        @Override
        public Body task(Neighbor neighbor, Nbu.Vt viewtype, int vvkey, Nbu.GameHandler ga) {
            Nbu.Raku raku = Nbu.rkey2raku(vvkey);
            if (viewtype == Nbu.Vt.OWNER)
                raku.pos[1] = (float) Math.sin((raku.shared_age%200) * Math.PI / 200) * 20;
            // The model alternates between two names every 50 ticks.
            String m = raku.shared_age%100<50 ? "dodaineko" : "dodainekoR";
            return new Body(m, raku.v[0],"true_gray.png",
                    new Loca(
                            Visu.size2scl(m, 6, Neighbor.Md),
                            raku.mvu,0,
                            raku.pos));
        }
    };

    //===============================================================================
    GSEightRun(String default_tank, String default_land, boolean is_team_game, int players_num_enough, GameSpec.Gt gaze_type, GameSpec.St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {
        super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
    }
    //===============================================================================
    @Override
    HashMap<String, Nbu.Cata> catalog_append_clo() {
        HashMap<String, Nbu.Cata> map = new HashMap<>();
        // Registers the single enemy entry; the key "eig-asshimar" must match the one used by
        // stagestart_create_role5s_clo.
        map.put("eig-" + "asshimar", new Nbu.Cata(
                Nbu.C_PUR1,"true_gray.png",null,10,rb_asshimar,
                Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE,0f,null,
                0,999,0,100000,100,3,
                1,20,0,5,0,
                null,0,0,"_splice_po5.wav",false,
                null,true,5,0,10));
        map.get("eig-" + "asshimar").drive_last = asshimar_drive_task;
        return map;
    }
    //===============================================================================
    @Override
    int[] damage35_clo(int vmv, Nbu.Tank aite, int vknd, Nbu.Jama me) {
        // Unit vector from the attacker to the enemy.
        float[] tx3to = Vec.uni(Vec.mns(me.pos, aite.pos)); // 敵からアッシへのベクトル
        float dvf = Vec.dot(tx3to, me.mvu); // アッシの行動ベクトルと敵方向の内積
        // True when the enemy's heading is within 60 degrees of the direction away from the
        // attacker (dot above 0.5).
        boolean is_nashi = dvf > (float) Math.cos(Math.PI / 3);
        if (is_nashi)
            return new int[]{-1, me.cata.MaxHP};
        else {
            me.pit = 0;
            // The enemy returns to wandering, heading along the attacker's direction turned by a
            // random angle scaled by 120 degrees.
            me.mvu = Mat.m4v3(Mat.rot4("Y", Uiu.rnd_f11()*120f), aite.mvu);
        }
        return super.damage35_clo(vmv, aite, vknd, me);
    }
    //===============================================================================
    private static boolean seg_seg_intersections(float[] l0, float[] l1, float[] newpos, float[] prev_pos) {
        // Works in the XZ plane: sideU is the horizontal normal of the line.
        float[] l = Vec.mns(l1,l0);
        float[] u = Vec.uni(l);
        float[] a0 = Vec.mns(newpos, l0);
        float[] a1 = Vec.mns(prev_pos, l0);
        float[] sideU = Vec.crs(UY(), u);
        float dot1 = Vec.dot(a0, u), dot2 = Vec.dot(a1, u);
        float size = Vec.abs(l);
        // newpos/prev_posとlの位置関係を見る
        return ((Vec.dot(a0, sideU) * Vec.dot(a1, sideU) < 0)
                &&
                (0<dot1 && dot1<size)&&(0<dot2 && dot2<size)
        );
    }
    //===============================================================================
    // 最初に出現する親機体のデフォルト位置とベクトル
    @Override
    float[][] role3_default_vecs_xyz(LandSpec landspec, float jheight, int plidx) {
        // One start per player index 0 to 3 (-Z, +Z, -X, +X); a larger plidx would be out of
        // range.
        float[][] can = new float[][]{
                Vec.inv(UZ()), UZ(), Vec.inv(UX()), UX(),
        };
        // Scaling by -25 places the player 25 units out and facing the origin; index 0 starts at
        // (0,jheight,25) facing -Z.
        float[] posEW = Vec.scl(can[plidx], -RWdt+5);
        posEW[1] = jheight;
        // The last entry is a copy so it doesn't share an array with the second.
        return new float[][]{
                posEW,
                can[plidx],
                ZV(),
                Vec.copy(can[plidx]),
        };
    }

    @Override
    void create_role3_finished(Neighbor neighbor) {
        Nbu.Tank tank = (Nbu.Tank) Nbu.key2mon_latest(neighbor.MY_TANK_KEY);
        // The map name passed here must match the one used for the welding args in
        // args_append_clo.
        if (Neighbor.game_mode.equals("EightRun"))
            neighbor.create_role9(
                    Map_EightRun
                    , "Map_EightRun" // 注意！
                    , null
                    , new float[]{0, tank.spec.height, 0}
                    , UZ(), 0,1
                    , null, Nbu.smoke_when_tank_slide
                    , true
                    , false, true, true
                    , false);
        else if (Neighbor.game_mode.equals("TamboRun"))
            neighbor.create_role9(
                    Map_TamboRun
                    , "Map_TamboRun" // 注意！
                    , null
                    , new float[]{0, tank.spec.height, 0}
                    , UZ(), 0,1
                    , null, Nbu.smoke_when_tank_slide
                    , true
                    , false, true, true
                    , false);
    }

    @Override
    void stagestart_create_role5s_clo(Neighbor neighbor) {
        // Ten enemies spawn, each at a vacant position with a random heading about Y.
        int n = 10;
        for (int i = 0; i < n; i++) {
            float[] pos3 = neighbor.vacant_pos("eig-" + "asshimar");
            float[] mvu3 = Mat.m4v3(Mat.rot4("Y", Uiu.rnd(0,360)), UZ());
            neighbor.create_role5("eig-" + "asshimar", Neighbor.GOD_KEY,Neighbor.GOD_KEY,pos3,mvu3);
        }
    }
    @Override
    void kill_jama_check_and_action_clo(Neighbor neighbor, HashMap<Integer, Mono> mono_Dic, Mono msh4, Nbu.Jama dr5) {
        if (Neighbor.is_game_over) return;
        // The game ends once no role5 enemies remain alive and the checked enemy isn't shot.
        if (! dr5.is_shot() // このアッシは生きている
                && neighbor.number_living_role5() <= 0 // 他にアッシはいない
        ) {
            eig_gameover_clo(neighbor);
        }
    }

    @Override
    void kill_tank_check_and_action_clo(Neighbor neighbor, Nbu.Tank tank) {
        if (Neighbor.is_game_over) return;
        // Leaves the death animation at the tank's last position and heading.
        neighbor.create_role7(
                tank.pos,
                tank.mvu,
                0, dead_task, null, null,
                new float[][] {
                        Nbu.C_WHI1,
                },null,null);
        // The game ends when at most one player tank remains.
        if (neighbor.number_living_role3() <= 1) {
            eig_gameover_clo(neighbor);
        }
    }

    void eig_gameover_clo(Neighbor neighbor) {
        // A single player sees their score on a dark background; otherwise the winner is printed
        // and the others darkened.
        if (Nbu.current_player_num == 1) {
            neighbor.bitmap_base_deploy(null,null,null,col_dark);
            neighbor.gameover_closure("Game Finish" + " @ Score " + Nbu.pidx2tank(0).point, 70);
        } else {
            Nbu.let_max_win_print_lose_dark();
            neighbor.gameover_closure("Game Finish");
        }
    }

    //===============================================================================

    @Override
    ArrayList<Args> args_append_clo() {
        ArrayList<Args> ret = new ArrayList<>();
        // Both maps are exported whatever the current mode, each as casting args per crew followed
        // by welding args under its map name.
        for (Levi.Crew crw : Map_EightRun) {
            ret.add(crw.to_casting_args());
        }
        ret.addAll(Levi.to_welding_args(Map_EightRun,0,0,"Map_EightRun"));
        for (Levi.Crew crw : Map_TamboRun) {
            ret.add(crw.to_casting_args());
        }
        ret.addAll(Levi.to_welding_args(Map_TamboRun,0,0,"Map_TamboRun"));
        return ret;
    }

}
