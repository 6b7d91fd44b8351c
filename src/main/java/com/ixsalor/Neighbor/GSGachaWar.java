/*
 * Runs a gacha-driven battle mode on the Neighbor engine: each player owns a headquarters (HQ)
 * whose HP doubles as score and is spent, on touch, to launch capsule balls. A ball flies until
 * the tick stored for it in reborn_tc_dic, then ball_task turns it into a token picked from
 * TOKEN_TABLE by ball level. Tokens fire at other teams through token_task and can be dragged a
 * short way for a limited time in drive5_jama_touched_clo. stagestart_create_role5s_clo rebuilds
 * the static key and position maps each stage, and the timer, touch and ball callbacks read them.
 * In one-player games a CPU HQ spends its own HP at random, and the match is decided once at most
 * one HQ is alive.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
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

public class GSGachaWar extends GameSpec {

    @Override
    ArrayList<Args> args_append_clo() {
        ArrayList<Args> a5 = new ArrayList<>();
        // Registers the HalfBall mesh that the two halves of each ball body in rb_ball_ary refer
        // to.
        a5.add(new Args("HalfBall", 2, 0, "Neig", 0, 1, new float[]{180f, 0f, 0f}, "", -90d, 90d, -90d, 90d, null,null,null,null, 32, 32, 0, 0,null,null,null,null));
        return a5;
    }

    private static final float HQ_SIZE = 20;
    private static final float BALL_SIZE = 6;

    public static final float[][] BALL_COLS = {
            {1.0f, 1.0f, 1.0f},
            {0.2f, 1.0f, 0.2f},
            {1.0f, 1.0f, 0.2f},
            {1.0f, 0.2f, 0.2f},
            {0.2f, 1.0f, 1.0f},
    };

    /**
     * Holds one ball body per BALL_COLS entry, so index i matches catalog gacha-ball i. Each body
     * is two HalfBall halves turned -90 and +90 degrees: one tinted with the entry's colour, the
     * other gray.
     */
    static ArrayList<Nbu.RandBody> rb_ball_ary = new ArrayList<Nbu.RandBody>() {{
        for (float[] cc : BALL_COLS)
            add(new Nbu.RandBody(new Body.Mref[]{
                    new Body.Mref("HalfBall", cc, null, new Loca(SV(), 0f, -90f, 0f, null, ZV())),
                    new Body.Mref("HalfBall", Nbu.C_GRA1, null, new Loca(SV(), 0f, 90f, 0f, null, ZV()))
                })
            );
    }};

    static float[] BSCL = Vec.scl(SV(), 35);
    static float[] BVEC = Vec.scl(UZ(), 60);
    /**
     * HQ body: the gacha model plus three kyuu spheres. Each sphere is BVEC (60 along Z) rotated
     * about Y by 180, -60 and 60 degrees, so they sit 120 degrees apart in colours 0, 2 and 4.
     */
    static Nbu.RandBody rb_HQ = new Nbu.RandBody(new Body.Mref[]{
            new Body.Mref("gacha", null, "icon4.png", new Loca(SV(), 0f, 0f, 0f, null, ZV())),
            new Body.Mref("kyuu", BALL_COLS[0], null, new Loca(BSCL, 0f, 0f, 0f, null, Mat.m4v3(Mat.rot4("Y", 180), BVEC))),
            new Body.Mref("kyuu", BALL_COLS[2], null, new Loca(BSCL, 0f, 0f, 0f, null, Mat.m4v3(Mat.rot4("Y", -60), BVEC))),
            new Body.Mref("kyuu", BALL_COLS[4], null, new Loca(BSCL, 0f, 0f, 0f, null, Mat.m4v3(Mat.rot4("Y", 60), BVEC)))
    });

    public static float GACHA_HQ_DIST = 82;


    public static final int GACHA_HQ_HP = 20;

    private static final int GACHA_NEVER_HEAL_TC = Integer.MAX_VALUE;
    private static final int GACHA_HQ_HEAL_TC = 500;

    private static final int GACHA_HQ_YROT_TC = 400;

    public static float[] GACHA_gEyeFar45 = {450,260,260,   360};
    public static float[][][] GACHA_gCtrTra = {
            {{0, -5},   {0, 0},{0, 0}, {0, 0}},
            {{0, 30}, {0, -30}, {0, 0}, {0, 0} },
            {{-10, -1}, {20, 0}, {-10, 1}, {0, 0}},
            {{0, 10}, {0, 10}, {0, -10}, {0, -10} },
    };

    /**
     * Columns are read by catalog_append_clo: 0 asset, 1 size, 2 pow, 3 pit, 4 vecl, 5 point, then
     * the shot fields 6 mesh, 7 rate, 8 tc, 9 lim and 10 size. Rows come in pairs because
     * ball2token maps ball b to row 2b or 2b+1.
     */
    private static String[][] TOKEN_TABLE = {
        {"car"      ,"7" , "10" ,"2"   ,"0.001" , "2", "kyuu", "2", "1", "1", "0.2"},
        {"paper"    ,"7" , "10" ,"1"   ,"0.002" , "1", "kyuu", "2", "1", "1", "0.2"},
        {"tank"     ,"12", "10" ,"3"   ,"0.002" , "3", "gyan", "4", "2", "2", "0.2"},
        {"heli"     ,"11", "10" ,"2"   ,"0.003" , "1", "gyan", "4", "2", "2", "0.2"},
        {"gaskin"   ,"7" , "10" ,"4"   ,"0.002" , "4", "cone90x", "4", "3", "3", "0.25"},
        {"raptor"   ,"11", "10" ,"3"   ,"0.004" , "1", "cone90x", "4", "3", "3", "0.25"},
        {"desert"   ,"12", "10" ,"5"   ,"0.002" , "5", "cone90x", "5", "4", "4", "0.25"},
        {"asshimar" ,"10", "10" ,"4"   ,"0.005" , "1", "cone90x", "5", "4", "4", "0.25"},
        {"tentomushi","10","10" ,"6"   ,"0.002" , "6", "cone90x", "6", "5", "5", "0.3"},
        {"dodaineko","10", "10" ,"5"   ,"0.006" , "1", "cone90x", "6", "5", "5", "0.3"},
    };

    public static Nbu.DriveLast token_task;
    static {
        token_task = new Nbu.DriveLast() {
            @Override
            public void task(Neighbor nei, Nbu.Jama jama, Nbu.Cata cata, int jkey_on_loop) {
                // Once the game is over, tokens stop firing.
                if(Neighbor.is_game_over) return;

                // Age 500 also equals TOKEN_MOVABLE_TC, so when the drag window closes the body
                // reverts to the catalog body and loses the arrows added by
                // dynamic_Arrow_added_rb.
                if(jama.shared_age == GACHA_HQ_HEAL_TC)
                    jama.rb = jama.cata.rb;
                if(jama.status == 1) return;

                // self shot gen
                if(Uiu.rnd_f01() < cata.shot_rate) {
                    ArrayList<float[]> candidates = nei.get_another_teams_shotable_dvecs(jama.pos, jama.admiral_key, false, false);
                    if (candidates.size() > 0) {
                        // Picks one candidate direction at random and normalises it. The shot
                        // carries the token's admiral key, so it counts for the token's team.
                        float[] shot_dvec = Vec.uni(candidates.get(Uiu.rnd(0, candidates.size())));
                        nei.create_role5(cata.shot_name, jama.admiral_key, jkey_on_loop, jama.pos, shot_dvec);
                    }
                }

            }
        };
    }

    public static Nbu.DriveLast HQ_task;
    static {
        HQ_task = new Nbu.DriveLast() {
            @Override
            public void task(Neighbor nei, Nbu.Jama jama, Nbu.Cata cata, int jkey_on_loop) {
                if(jama.status == 1) return;

                // swing the HQ's facing periodically around the direction to the center
                float[] zp = Nbu.dvuxz(ZV(), jama.pos);
                // The swing angle is 30*sin(2π*(age%400)/400) degrees: 30 at age 100, 0 at age 200
                // and -30 at age 300. The angle rotates the XZ direction zp.
                jama.mvu = Mat.m4v3( Mat.rot4("Y", 30f*(float)Math.sin((jama.shared_age % GACHA_HQ_YROT_TC) / (float)GACHA_HQ_YROT_TC * 2f * Math.PI)) , zp);
            }
        };
    }


    public static Nbu.DriveLast ball_task;
    private static final int TOKEN_MOVABLE_TC = 500;
    private static final float TOKEN_MOVABLE_DIST = 35;
    static {
        ball_task = new Nbu.DriveLast() {
            @Override
            public void task(Neighbor nei, Nbu.Jama jama, Nbu.Cata cata, int jkey_on_loop) {
                // Acts only on the exact tick stored for this ball when it was launched, so the
                // ball turns into a token once.
                if(jama.shared_age != reborn_tc_dic.get(jkey_on_loop)) return;

                String token_cata_name = ball2token(jama.cata_name);
                // The token reuses the ball's loop key, so the maps keyed by that key stay valid
                // for the token.
                Nbu.Jama tkn = (Nbu.Jama)nei.reborn_role5(jkey_on_loop, jama, token_cata_name, Neighbor.Catas.get(token_cata_name)).mon;

                // Stores the landing point before any escape move. tkn.pos is then replaced by a
                // new array, so the drag limit is measured from where the ball landed.
                borned_pos_dic.put(jkey_on_loop, tkn.pos);

                Nbu.Jama plhr = Nbu.jkey2jama(tkn.creator_key);
                // The token faces along the XZ direction from the origin to the HQ that launched
                // it.
                float[] lnch_dvec = Nbu.dvuxz(ZV(), plhr.pos);
                tkn.mvu = lnch_dvec;

                if(!nei.is_vacant(tkn.pos, token_cata_name, tkn)) {
                    float[] pos_escape = ball_task_escape_pos_clo(nei, tkn);
                    if(pos_escape != null)
                        tkn.pos = pos_escape;
                }

                // Adds four red arrows to show that the token can still be dragged. token_task
                // removes them at age 500.
                tkn.rb = dynamic_Arrow_added_rb(tkn.rb.mrefs, tkn.visual.scl);

            }
        };
    }

    /**
     * Index i holds the HQ key of player i. The timer copies HP into points by this index, and the
     * kill check reads index 0 as the human HQ.
     */
    private static ArrayList<Integer> HQ_key_ary = null;
    private static HashMap<Integer, float[]> borned_pos_dic = null;
    private static int CPU_GACHA_KEY;
    /**
     * Maps each ball key to the age at which ball_task converts it. The value is the launch length
     * divided by the ball catalog's pit.
     */
    private static HashMap<Integer, Integer> reborn_tc_dic = null;
    private static final float BALL_FLIGHT_LEN_MAX = 50;

    int[] GACHA_COST = {2,5,10};
    /**
     * Each row holds rising thresholds for one gacha level. gogo_gacha_pon counts the thresholds
     * below a random roll to get the ball index.
     */
    int[][] GACHA_RATE = {  // [lv.N][ball.N]
            {50, 90, 100, 100},
            {0, 50, 90, 100},
            {0, 0, 50, 90},
    };
    private static final String HQ_CATA_NAME = "gacha-HQ";
    private static final String BALL_CATA_PREF = "gacha-ball";
    private static final String TOKEN_CATA_PREF = "gacha-token";


    GSGachaWar(String default_tank, String default_land, boolean is_team_game, int players_num_enough, GameSpec.Gt gaze_type, GameSpec.St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group ){
        super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
    }


    @Override
    int role3_maxHP(int maxHP, int order) {
        // Every role3 gets 20 HP, whatever the order or base value passed in.
        return 20;
    }

    @Override
    HashMap<String, Nbu.Cata> catalog_append_clo() {
        HashMap<String, Nbu.Cata> cat = new HashMap<>();

        cat.put(HQ_CATA_NAME, new Nbu.Cata(
                Nbu.C_WHI1,    "true_gray.png",       null,                        HQ_SIZE,           rb_HQ,     Nbu.Ct.OBAKE, Nbu.Mt.SWING, 1,    null,               0, GACHA_HQ_HP,     GACHA_HQ_HEAL_TC, 0, GACHA_HQ_HEAL_TC,   5,  1, 10, 0, 0, 0,   null,0,0,"_splice_drone_betray_24bit.wav", true, null, true, HQ_SIZE/2, HQ_SIZE/2, HQ_SIZE/2));
        cat.get(HQ_CATA_NAME).drive_last = HQ_task;

        // Builds one ball catalog per colour, named gacha-ball0 to gacha-ball4; all of them share
        // ball_task.
        for(int i=0;i< BALL_COLS.length;i++) {
            cat.put(BALL_CATA_PREF +i,new Nbu.Cata(
                    Nbu.C_WHI1,    "true_gray.png",       null,                        BALL_SIZE,         rb_ball_ary.get(i),     Nbu.Ct.OBAKE, Nbu.Mt.STRAIGHT, 0.0f,    null,               0.45f, 999,     0, 0, GACHA_HQ_HEAL_TC,   5,  0, 10, 0, 0, 0,   null,0,0,"_splice_po2.wav" , true, null, true, BALL_SIZE/2, BALL_SIZE/2, BALL_SIZE)
            );
            cat.get(BALL_CATA_PREF +i).drive_last = ball_task;
        }

        for(int i=0;i<TOKEN_TABLE.length;i++){
            // cata_shot
            String[] et = TOKEN_TABLE[i];
            String shot_w = et[6];
            float shot_rate = Float.parseFloat(et[7]);
            int shot_tc = Integer.parseInt(et[8]);
            int shot_lim = Integer.parseInt(et[9]);
            float shot_size = Float.parseFloat(et[10]);
            // The shot name is built from columns 6 to 10, so rows with equal shot fields share
            // one entry. For example, car and paper both map to gacha_shot_kyuu_2_1_1_0.2, and the
            // second put overwrites it with the same values.
            String shot_cat_name = "gacha_shot"+"_"+et[6]+"_"+et[7]+"_"+et[8]+"_"+et[9]+"_"+et[10];
            cat.put(shot_cat_name, new Nbu.Cata(null, "true_gray.png", shot_w, shot_rate, null,
                    Nbu.Ct.SHOT, Nbu.Mt.STRAIGHT, 0, "", shot_size, shot_tc, Integer.MAX_VALUE, 1000, 100, 3, shot_lim, 10,1,0,0,0));

            // cata_stop
            String name_asset = et[0];
            float size = Float.parseFloat(et[1]);
            float pow = Float.parseFloat(et[2]);
            int pit = Integer.parseInt(et[3]);
            float vecl = Float.parseFloat(et[4]);
            int point = Integer.parseInt(et[5]);

            // Token catalog names gacha-token0 to gacha-token9 follow the row index, which
            // ball2token depends on.
            String name = TOKEN_CATA_PREF+i;
            cat.put(name, new Nbu.Cata(
                Nbu.C_WHI1,
                "true_gray.png",
                null,
                size,
                new Nbu.RandBody(new Body.Mref[]{new Body.Mref(name_asset, null, null, new Loca(SV(), 0f, 0f, 0f, null, ZV()))}),
                Nbu.Ct.OBAKE,
                Nbu.Mt.SWING,
                vecl,
                shot_cat_name,
                0f,
                pit,
                Integer.MAX_VALUE,
                0,
                TOKEN_MOVABLE_TC,
                5,
                point,
                10,
                0,0,0,null,0,0,
                "_splice_bye.wav",
                true,
                null,
                true,
                pow/2,pow/2,pow
            ));
            cat.get(name).drive_last = token_task;
        }
        return cat;
    }


    @Override
    String play_music_clo() {
        return "_C_120_8groove_AmCFC_a47w.wav";
    }

    @Override
    void print_stage_start() {
        // Only the first stage uses the base banner; later stages print their stage number.
        if(Neighbor.gamestage_count == 1) {
            super.print_stage_start();
        }else{
            Nbu.print_center("Stage "+Neighbor.gamestage_count, Nbu.C_CRE1, 0.55f, 187, 150, 2, 0.1f, true, 0, true);
        }
    }

    private void cpu_gacha_pon(Neighbor nei) {
        Nbu.Jama hq = Nbu.jkey2jama(CPU_GACHA_KEY);

        // Chances are out of 1000 and grow with the stage. At stage 5, the HQ heals when the roll
        // is below 20 and launches a ball when it is below 30. Both use the same roll, so every
        // heal tick is also a gacha tick.
        int sumlevel_1000 = Neighbor.gamestage_count;
        int rnd_1000 = Uiu.rnd(0, 1000);
        int more_heal_prob_1000 = 10+sumlevel_1000*2;
        int more_gacha_prob_1000 = 20+sumlevel_1000*2;

        boolean heal = rnd_1000 < more_heal_prob_1000;
        boolean gacha = rnd_1000 < more_gacha_prob_1000;
        if(heal) {
            // This heal has no upper cap.
            hq.hp++;
        }
        if(gacha) {
            int ball_level = Uiu.rnd(0,3);
            int damage = GACHA_COST[ball_level];
            // A gacha is made only if it leaves the HQ with HP above zero. The ball gets GOD_KEY
            // as admiral and the CPU HQ as creator.
            if(hq.hp - damage > 0){
                hq.hp -= damage;
                String cname = gogo_gacha_pon(ball_level);
                int ball_key = nei.create_role5(cname, Neighbor.GOD_KEY, CPU_GACHA_KEY, hq.pos, hq.mvu).key;
                // The flight is a random 20 to 100 percent of BALL_FLIGHT_LEN_MAX, that is 10 to
                // 50 units.
                float lanch_len = (0.2f+0.8f*Uiu.rnd_f01()) * BALL_FLIGHT_LEN_MAX;
                reborn_tc_dic.put(ball_key, (int)(lanch_len / Neighbor.Catas.get(cname).pit));

            }
        }

    }

    @Override
    void timer_first_top_clo(Neighbor nei) {
        if(Neighbor.is_game_over) return;
        if(Neighbor.is_stage_starting) return;

        // HP of HQ -----> as tank point
        for(int pidx=0;pidx<Nbu.current_player_num;pidx++){
            Nbu.Tank tk = Nbu.pidx2tank(pidx);
            // A missing HQ is skipped. The score is refreshed only when a point value changes.
            Nbu.Jama hq = Nbu.jkey2jama(HQ_key_ary.get(pidx));
            if(hq==null) continue;
            if(tk.point == hq.hp) continue;
            tk.point = hq.hp;
            MainActivity.ma.imv.update_imageview_only_score();
        }

        // CPU gacha pon
        if(Nbu.current_player_num==1) cpu_gacha_pon(nei);


    }

    @Override
    String crush55_killed_sound_clo(Nbu.Jama dr5A, Nbu.Jama dr5B) {
        if(dr5B.is_shot()) {
            // When the killed jama is a shot, the sound is played only if the other one still has
            // HP and is not itself a shot.
            return dr5A.hp > 0 && !dr5A.is_shot() ?
                    dr5B.cata.wav_killed : null;
        }
        return dr5B.cata.wav_killed;
    }

    @Override
    void drive5_jama_touched_clo(Neighbor nei, int jkey, Nbu.Jama jama) {
        // if touched HQ, gacha gen
        if(jama.cata_name.equals(HQ_CATA_NAME) && jama.touching_event == Nbu.Jama.Tch.BEGAN){
            // The CPU HQ has GOD_KEY as admiral, so touching it does nothing.
            if(jama.admiral_key == Neighbor.GOD_KEY) return;
            Ogu.Face hf = new Ogu.Face(jama.pos,UY());
            // Intersects the touch line with the horizontal plane through the HQ; sp is the offset
            // of that point from the HQ centre.
            float[] sp = Vec.mns(Ogu.isc(jama.touching_line_next , hf),jama.pos);
            float[] sq = Vec.uni(sp);
            float[] xzHQ = Vec.crs(jama.mvu, UY());
            // behind the HQ -> level 0, otherwise side decides level 1 or 2
            int level = (Vec.dot(jama.mvu, sq) < -0.7072136f) ? 0 : ( Vec.dot(xzHQ, sq)>0 ? 1 : 2);

            int damage = GACHA_COST[level];
            // The cost must leave HP above zero: with 10 HP, level 2 (cost 10) is refused and the
            // hey sound plays.
            if(jama.hp - damage > 0){
                jama.hp -= damage;
                String cname = gogo_gacha_pon(level);
                int ball_key = nei.create_role5(cname, jama.admiral_key, jkey, jama.pos, jama.mvu).key;
                // The flight length scales with how far from the centre the touch lands. For an HQ
                // of size 20 (radius 10), a touch 5 units out gives 5*50/10 = 25.
                float lanch_len = Vec.abs(sp) * BALL_FLIGHT_LEN_MAX / (jama.cata.size/2);

                reborn_tc_dic.put(ball_key, (int)(lanch_len / Neighbor.Catas.get(cname).pit));
            }else{
                Neighbor.sdp_play_discontinuous(
                        "_splice_hey.wav",
                        1f
                );
            }

        }

        // if touched token, move to move in constrained dist & time
        else if(jama.cata_name.contains(TOKEN_CATA_PREF) && (jama.shared_age < TOKEN_MOVABLE_TC)){

            if     (jama.touching_event == Nbu.Jama.Tch.BEGAN) {
                Sdp.play("_splice_po1.wav", 1f );
            }
            else if(jama.touching_event == Nbu.Jama.Tch.ENDED) {
                Sdp.play("_splice_po2.wav", 1f );
            }

            Ogu.Face hf = new Ogu.Face(jama.pos,UY());
            float[] sponjama = Ogu.isc(jama.touching_line_next , hf);
            // The token follows the touch point on its own horizontal plane.
            jama.pos = sponjama;
            // Going more than 35 units from the landing point sets the age to 500. This ends the
            // drag window and drops the arrows, though the token keeps this last position.
            if(Vec.abs(Vec.mns(sponjama, borned_pos_dic.get(jkey)))  > TOKEN_MOVABLE_DIST){
                jama.shared_age = TOKEN_MOVABLE_TC;
                jama.rb = jama.cata.rb;
            }

        }
    }

    @Override
    void stagestart_create_role5s_clo(Neighbor nei) {

        // The maps are recreated each stage, so keys from an earlier stage are never looked up.
        reborn_tc_dic = new HashMap<>();
        HQ_key_ary = new ArrayList<>();
        borned_pos_dic = new HashMap<>();

        for(int pidx=0;pidx<Nbu.current_player_num;pidx++){

            float[] org = role3_default_vecs_xyz(nei.land(), -1, pidx)[0];
            // dash
            float[] dash = Nbu.dvuxz(org, ZV());
            // create role
            float[] apos = Vec.scl(dash,GACHA_HQ_DIST);

            // Each player's HQ uses that player's tank key as admiral, which links HP to that
            // tank's score. It is placed GACHA_HQ_DIST along dash and faces the opposite way.
            int hq_key = nei.create_role5(HQ_CATA_NAME, Neighbor.TANK_KEYS[pidx], Neighbor.GOD_KEY, apos, Vec.inv(dash)).key;
            HQ_key_ary.add(hq_key);

        }

        if(Nbu.current_player_num == 1){
            // With one player, a CPU HQ is placed at (0, 0, -50) facing +Z. It is owned by
            // GOD_KEY, so it is opponent-only and cannot be touched.
            float[] cpuhq_org = {0,0,0-50};
            float[] cpuhq_dash = UZ();
            CPU_GACHA_KEY = nei.create_role5(HQ_CATA_NAME, Neighbor.GOD_KEY, Neighbor.GOD_KEY, cpuhq_org, cpuhq_dash).key;
        }

    }

    private static String ball2token(String ball_name){

        // Reads only the last character of the ball name as its level. For gacha-ball3, the result
        // is token 6 plus the random offset from Uiu.rnd(0,2).
        int token_level = Integer.parseInt(ball_name.substring(ball_name.length()-1))*2 + Uiu.rnd(0,2);
        return TOKEN_CATA_PREF +(token_level);
    }

    static Nbu.RandBody dynamic_Arrow_added_rb(Body.Mref[] rb_base, float[] token_scl) {
        // Sizes are divided by the token's X scale so the arrows keep the same world size. At
        // scale 10, stick = 0.3 and the width is 0.02.
        float stick = 3f / token_scl[0];
        float w = 0.2f/token_scl[0];
        float[] scl = {w,0.1f/token_scl[0],w};

        Body.Mref [] arrows = new Body.Mref[]{
                new Body.Mref("arrow2", Nbu.C_REDT, "icon4.png", new Loca(scl, 0, 0, 0, null, new float[]{0, 0,  stick})),
                new Body.Mref("arrow2", Nbu.C_REDT, "icon4.png", new Loca(scl, 0, 0, 90, null, new float[]{stick, 0, 0})),
                new Body.Mref("arrow2", Nbu.C_REDT, "icon4.png", new Loca(scl, 0, 0, 180, null, new float[]{0, 0, -stick})),
                new Body.Mref("arrow2", Nbu.C_REDT, "icon4.png", new Loca(scl, 0, 0, 270, null, new float[]{-stick, 0, 0})),
        };
        // The new body lists the base parts first, then the arrows. The base array itself is left
        // unchanged.
        Body.Mref[] rt = new Body.Mref[rb_base.length + arrows.length];
        System.arraycopy(rb_base, 0, rt, 0, rb_base.length);
        System.arraycopy(arrows, 0 , rt, rb_base.length, arrows.length);
        return new Nbu.RandBody(rt);
    }


    @Override
    void kill_jama_check_and_action_clo(Neighbor nei, HashMap<Integer, Mono> jkey_jama, Mono msh4, Nbu.Jama dr5) {
        if(Neighbor.is_game_over) return;
        if(msh4 == null) return;
        // Only HQ deaths can end the game.
        if(!dr5.cata_name.equals(HQ_CATA_NAME)) return;
        if(nei.number_living_role5(HQ_CATA_NAME) <= 1){
                            if(Nbu.current_player_num == 1){

                                // win
                                Nbu.Jama hq = Nbu.jkey2jama(HQ_key_ary.get(0));
                                // In solo play, the human HQ is index 0. If it still has HP, the
                                // CPU HQ is the one that fell. After 1500 ms the stage restarts,
                                // so the last death can be seen first.
                                if(hq.hp >0){
                                    Nbu.print_center("Mission Clear", Nbu.C_REDT, 0.5f, (int)(MainActivity.devH*0.1f), 150, 1.2f, 0.1f, true,0, true);
                                    Uiu.tmr_oneshot("GameSpec-GachaWar stage clear, to see last jama killed", 1500, ()->{
                                        nei.stagestart_closure();
                                    });
                                }
                                // lose
                                else {
                                    nei.bitmap_base_deploy(null,null,null,col_dark);
                                    // This runs before gameover_closure while is_game_over is
                                    // still unset. Otherwise the timer would return early and the
                                    // final HP would not reach the score.
                                    timer_first_top_clo(nei);
                                    int[] rs = round_and_stage(Neighbor.gamestage_count);
                                    // The round and stage numbers are shown counting from 1.
                                    nei.gameover_closure("Game Over @ Season"+(rs[0]+1) +" Stage"+(rs[1]+1), 70);
                                }
                            }else{
                                timer_first_top_clo(nei);
                                Nbu.let_max_win_print_lose_dark();
                                nei.gameover_closure("Game Set");
                            }

        }
    }

    private String gogo_gacha_pon (int ball_level) {
        int[] rates = GACHA_RATE[ball_level];
        int rnd_100 = Uiu.rnd(0, 100);

        // Counts the thresholds below the roll. At level 0 ({50,90,100,100}), a roll of 70 passes
        // only 50, giving gacha-ball1. At level 2, a roll of 95 passes all four, giving
        // gacha-ball4.
        int gogo = (rates[0] < rnd_100?1:0) + (rates[1] < rnd_100?1:0)+(rates[2] < rnd_100?1:0)+(rates[3] < rnd_100?1:0);
        return BALL_CATA_PREF+gogo;
    }


    private static float[] ball_task_escape_pos_clo(Neighbor nei, Nbu.Jama jama) {

        Nbu.Jama plhr = Nbu.jkey2jama(jama.creator_key);

        float[] dash = Nbu.dvuxz(plhr.pos, jama.pos);
        float[] nr = Nbu.dvuxz(ZV(), plhr.pos);

        // Picks the search direction from which side of the centre-to-HQ line the token lies on.
        boolean cwise = Vec.dot(Vec.crs(nr, UY()),dash) > 0;

        // search rings of growing radius for a vacant position
        for(int range=1;range<=4;range++) {
            // Ring r has radius r half-sizes and 6r samples spaced 60/r degrees apart.
            float step_deg = 60f/range;

            float a = jama.visual.size/2 * range;
            float[] delta_b_pos = Vec.scl(dash, a);

            int times = (int)(360f/step_deg);
            for (int i = 0; i < times; i++) {
                // Walks p up from 0 to times/2, then down from times-1. For times 6 this gives
                // 0,1,2,3,5,4, so each sample is tried once and the side chosen by cwise comes
                // first.
                int p = (i > times / 2) ? times - (i - times / 2) : i;
                float theta_deg = p * step_deg * (cwise ? 1 : -1);

                float[] dd = Mat.m4v3(Mat.rot4("Y", theta_deg), delta_b_pos);

                float[] pp = Vec.pls(jama.pos, dd);
                if (nei.is_vacant(pp, jama.cata_name, jama)) return pp;

            }
        }
        // If no vacant spot is found, the token stays where it is.
        return jama.pos;
    }

}
