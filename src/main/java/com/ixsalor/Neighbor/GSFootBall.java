/*
 * Runs a football mode in which each player defends a goal behind its tank and loses a point
 * whenever the shared ball destroys that goal. At stage start the code creates the ball at the
 * centre, one goal, one swinging arrow and two trees per player, and a ring of fence cylinders.
 * The goal, arrow and tank positions all come from the same Y rotation taken from TankYrots, so
 * each player's pieces line up on one spoke from the centre. A tank touching the ball either
 * bounces it or kicks it into a decaying push list, and a ball hitting a goal deals the goal's
 * full hp. A destroyed goal costs its owner a point and resets the ball, then either a new goal is
 * made or the tank is eliminated.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class GSFootBall extends GameSpec {
    GSFootBall(String default_tank, String default_land, boolean is_team_game, int players_num_enough, Gt gaze_type, St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {
        super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
    }

    /**
     * Distance from the centre of each goal before rotation; the arrow starts at half of it (72.5)
     * and the flanking trees at 143.
     */
    private static float Goal_Depth = 145;
    /**
     * Spawn distance of each tank from the centre, which puts the tank between the centre and its
     * own goal at 145.
     */
    private static float Tank_Depth = 50;
    /**
     * Spoke angles in degrees about Y, indexed first by player count minus one and then by player
     * index; with three players, player 2 gets 90.
     */
    private static float[][] TankYrots = {
            {-1},
            {0,180},
            {0,180,90},
            {0,180,90,270}};
    @Override
    HashMap<String, Nbu.Cata> catalog_append_clo() {
        HashMap<String, Nbu.Cata> map = new HashMap<>();
        map.put("foottree", new Nbu.Cata(
                new float[]{0.3f,0.3f,0.3f}, null,"tree90",15,null,
                Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE, 0, null, 0,
                999, 0, 0, 500, 0, 0,
                5, 0, 0, 0, null,
                0, 0, "_splice_po5.wav",
                true, null, false, 7,
                0, 12));
        Nbu.Cata bfc = new Nbu.Cata(
                ZV(),"true_gray.png","kyuu",10,null,
                Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE, 0,"",0,
                999, 0, 0, 500, 6, 0,
                5, 0, 0, 0, null,
                5, 0, "_splice_drone_betray_24bit.wav",
                true, null, true, 5,
                0, 30);
        map.put("footgoal", bfc);
        Nbu.Cata foot = new Nbu.Cata(
                Nbu.C_WHI1,"true_gray.png","kyuu",10,null,
                Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE, 0,null,0,
                999, 0, 0, 500, 5, 0,
                0, 0, 0, 0, null,
                0, 0, "_splice_po3.wav",
                false, null, true, 5,
                0, 10);
        // The contact and drive_last hooks are attached only to the ball entry here.
        foot.crush3_top = foot_crush3;
        foot.drive_last = foot_drive_last;

        map.put("football", foot);
        return map;
    }

    @Override
    String crush55_killed_sound_clo(Nbu.Jama dr5A, Nbu.Jama dr5B) {
        // The sound comes from the killed jama's catalog entry, so a goal plays its own sound
        // rather than the ball's.
        return dr5B.cata.wav_killed;
    }

    /**
     * While the ball is kicked (status 2), drops a smoke puff on the ground under it with
     * probability equal to the length of back_ary's first entry divided by 10. A first entry of
     * length 4 gives a 40% chance per call, and length 10 or more gives a puff on every call.
     */
    public static Nbu.DriveLast foot_drive_last = new Nbu.DriveLast() {
        @Override
        public void task(Neighbor self, Nbu.Jama jama, Nbu.Cata cata, int key) {
            if(Neighbor.is_game_over)return;
            if(jama.status == 2) {
                float r = Uiu.rnd_f01();
                float notRand = Vec.abs(jama.back_ary.get(0)) / 10;
                if (r < notRand) {
                    self.create_role7(new float[]{jama.pos[0],0, jama.pos[2]}, UZ(), 0, Nbu.smoke_task, null, null,
                            new float[][]{Nbu.C_GRA1}, null, null);
                }
            }
        }
    };
    public static Nbu.Crush3Top foot_crush3 = new Nbu.Crush3Top() {
        @Override
        public void task(Neighbor self, Nbu.Jama jama, int my_jkey, Nbu.Tank tank, int tank_key) {
            if(jama.status == 1)return;
            Neighbor.sdp_play_discontinuous("_splice_po.wav",1);
            float[] diff_vu = Nbu.dvuxz(jama.pos, tank.pos);
            // The tank counts as not pushing when it has not moved in x and z since prev_pos, or
            // when its last step runs against its facing mvu (negative dot product); the ball then
            // only bounces, reflecting the whole pending push list if it is already kicked.
            boolean case_rotting = (Nbu.is_same_xz(tank.pos, tank.prev_pos) || Vec.dot(Nbu.dvuxz(tank.pos, tank.prev_pos), tank.mvu) < 0);
            if(case_rotting) {
                if(jama.status == 2)
                    jama.back_ary = Neighbor.bounce_back_array(jama.back_ary, diff_vu);
                else
                    jama.mvu = Nbu.bounce_vec(diff_vu, jama.mvu);
            }else{
                // Kick strength is the tank's last step projected onto diff_vu, so a glancing
                // approach kicks weakly; a straight-on step of length 2, scaled by 5, gives a
                // first push of 10.
                float magnit = Vec.dot(diff_vu, Vec.mns(tank.pos, tank.prev_pos));
                jama.status = 2;
                jama.back_ary = kick_clo(diff_vu,magnit *5);
            }
        }
    };
    /**
     * Builds a 50-entry push list of mvu scaled linearly down from mag to mag/50; with mag 10 the
     * entries are 10, 9.8, ... 0.2 times mvu, and entry 0, the largest, sets foot_drive_last's
     * smoke chance.
     */
    public static ArrayList<float[]> kick_clo(float[] mvu, float mag) {
        int LOOPNUM = 50;
        ArrayList<float[]> back_ary = new ArrayList<>();
        for(int i=0;i<LOOPNUM;i++)
            back_ary.add( Vec.scl(mvu, (LOOPNUM - i) * mag / LOOPNUM));
        return back_ary;
    }

    @Override
    void stagestart_create_role5s_clo(Neighbor self){
        // The ball's key is kept so that kill_jama_check_and_action_clo can return the ball to the
        // centre after every goal.
        FOOTBALL_KEY = self.create_role5("football", Neighbor.GOD_KEY, Neighbor.GOD_KEY, ZV(),UZ()).key;
        for (int p = 0; p < Nbu.current_player_num; p++) {
            // Tiers are separate calls because only the goal is recreated after a goal is scored,
            // while the arrow and trees stay.
            create_Goal_clo(self,p,5);
            create_Goal_clo(self,p,7);
        }
        ArrayList<Levi.Crew> cush = x300_z300_football;
        self.create_role9(cush, "x300_z300_football", null, ZV(), UZ(), 0, 1, null, null,
                true, true, true, true, false);
    }
    private static int FOOTBALL_KEY = -1;
    /**
     * Maps a tank key to that tank's arrow role7 key; read when the tank is eliminated so its
     * arrow can be deleted.
     */
    private static HashMap<Integer,Integer> arrow_dic = new HashMap<>();
    // tier 5 places the goal, tier 7 the arrow and the two trees beside the goal
    private static void create_Goal_clo(Neighbor self, int p, int tier) {
        float rotY = TankYrots[Nbu.current_player_num - 1][p];
        float[] m4 = Mat.rot4("Y", rotY);

        // front_ is (0,0,-1) rotated, which points from the goal back toward the centre, so every
        // piece faces inward; with two players, player 1 is rotated 180 and its goal sits at z
        // -145.
        float[] cart3 = { 0,0,-1};
        float[] front_ = Mat.m4v3(m4, cart3);

        int tkey = Neighbor.TANK_KEYS[p];
        if(tier == 5) {
            self.create_role5("footgoal", tkey, Neighbor.GOD_KEY,
                    Mat.m4v3(m4, new float[]{0, 5, Goal_Depth}),
                    front_);
        }
        if(tier == 7) {
            arrow_dic.put(tkey, self.create_role7(Mat.m4v3(m4, new float[]{0, 0, Goal_Depth / 2}), front_, 0,
                    goal_arrow_task, null, null, new float[][]{
                            self.tank_col(tkey)}, null, null).key);
            self.create_role5("foottree", tkey, Neighbor.GOD_KEY,
                    Mat.m4v3(m4, new float[]{-12, 5, Goal_Depth-2}),
                    front_);
            self.create_role5("foottree", tkey, Neighbor.GOD_KEY,
                    Mat.m4v3(m4, new float[]{12, 5, Goal_Depth-2}),
                    front_);
        }
    }
    /**
     * Draws the flattened arrow each frame, pushed along mvu by 60 times the sine of a phase that
     * makes a full turn every 200 ages of shared_age; from its base at 72.5 it sweeps between 12.5
     * and 132.5 along its spoke.
     */
    public static Nbu.Anime7All goal_arrow_task = new Nbu.Anime7All() {
        @Override
        public Body task(Neighbor self, Nbu.Vt view, int key, Nbu.GameHandler none) {
            Nbu.Raku raku = Nbu.rkey2raku(key);
            int hlf = 200;
            // the arrow swings back and forth along its direction
            double roto_phi = 2 * Math.PI * (raku.shared_age % hlf) / hlf;

            float roto_fldr  = 60;
            float teleport_Z = (float) Math.sin(roto_phi) * roto_fldr;

            float[] scale = {1, 0.1f, 1};

            return new Body("arrow2", raku.v[0], "true_gray.png",
                    new Loca(scale, 0, 180, Vec.rotY(raku.mvu), null
                            , Vec.pls(raku.pos, Vec.scl(raku.mvu,teleport_Z))));
        }
    };

    @Override
    float[][] role3_default_vecs_xyz(LandSpec land, float player_height, int p) {
        float rotY = TankYrots[Nbu.current_player_num - 1][p];
        float[] m4 = Mat.rot4("Y", rotY);

        float[] cart3 = { 0,0, Tank_Depth};
        float[] mire_ = Mat.m4v3(m4, cart3);
        float[] front_ = Mat.m4v3(m4, new float[]{0,0,-1});
        float[] pos = {mire_[0], player_height, mire_[2]};
        // The fourth vector is a copy, so it does not share an array with the second.
        return new float[][]{pos, front_, ZV(), Vec.copy(front_)};
    }

    @Override
    int damage55_clo(Nbu.Jama from, Nbu.Jama targ) {
        if(Neighbor.is_game_over)return 0;
        if(targ.cata_name.equals("footgoal") && from.cata_name.equals("football")){
            return targ.hp;
        }else{
            return from.cata.kill_crush;
        }
    }
    @Override
    void kill_jama_check_and_action_clo(Neighbor self, HashMap<Integer, Mono> mono_Dic, Mono msh4, Nbu.Jama dr5) {
        if(Neighbor.is_game_over)return;
        if(dr5.cata_name.equals("footgoal")){
            // A goal's admiral is the tank it was created for in create_Goal_clo, so that tank
            // loses the point.
            int q_tkey = dr5.admiral_key;
            int q = Neighbor.player_index_of(q_tkey);
            Nbu.Tank tank = (Nbu.Tank) mono_Dic.get(q_tkey);

            tank.point --;
            MainActivity.ma.imv.update_imageview_only_score();
            Nbu.print_center("Goal !!!!",Nbu.C_REDT, 0.65f,600,200,4,0.1f,
                    false,0,true);
            // Printed a second time, rotated 180 at the mirrored height, so it can be read from
            // both sides of the device.
            Nbu.print_center("Goal !!!!",Nbu.C_REDT, 0.35f,600,200,4,0.1f,
                    false,180,true);
            if(tank.point <= 0 ){
                self.kill_tank(q_tkey, tank);
                self.delete_role7(arrow_dic.get(q_tkey));
                int nr3 = self.number_living_role3();
                if(nr3 == 1){
                    Nbu.let_max_win_print_lose_dark();
                    self.gameover_closure("No Side");
                }
            }else{
                // Only the goal is recreated; the tank's arrow and trees remain from stage start.
                create_Goal_clo(self,q,5);
            }

            Nbu.Jama football = Nbu.jkey2jama(FOOTBALL_KEY);
            // Status 0 stops foot_drive_last from smoking and lets the next touch kick the ball
            // afresh.
            football.pos = new float[]{0,football.cata.height, 0};
            football.status = 0;
        }
    }

    @Override
    String play_music_clo() {
        return "_C_120_8groove_AmCGAm_volo.wav";
    }


    @Override
    ArrayList<Args> args_append_clo() {
        ArrayList<Args> list = new ArrayList<>();

        ArrayList<Levi.Crew> cush = this.x300_z300_football;
        for (Levi.Crew crew : cush) list.add(crew.to_casting_args());

        // Welded under the same name that stagestart_create_role5s_clo passes to create_role9.
        ArrayList<Args> welds = Levi.to_welding_args(cush, 0,0,"x300_z300_football");
        list.addAll(welds);
        return list;
    }

    /**
     * Twelve cylinders: each row gives x, z, two sizes and an angle for a centre piece at z -100
     * and wings at x ±30, z -120, and the loop copies that group to four sides, rotating positions
     * about Y and adding the side's angle.
     */
    public static ArrayList<Levi.Crew> x300_z300_football = new ArrayList<Levi.Crew>(){ {
        float[][] defs_z300 = {
                {0,-100,10,20, 0},
                {-30,-120,20,10, 60},
                {30,-120,20,10,-60},

        };
        for (float y_rot = 0; y_rot < 360; y_rot+=90) {
            for (int i = 0; i < 3; i++) {
                float[] d0 = defs_z300[i];
                add(new Levi.Cyl(Mat.m4v3(Mat.rot4("Y", y_rot), new float[]{d0[0], 0, d0[1]}),
                        new float[]{0, 0, d0[4] + y_rot}, new float[]{d0[2], 12, d0[3]}, null, 20, -180, 180));

            }
        }
    }};
}
