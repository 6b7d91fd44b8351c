/*
 * Sets up a test stage with two swinging trees at random spots, a single Levi.Elb piece and, when
 * one exists, the most recent modeled crew set. The trees are placed at stage start, the role9
 * meshes only after the tanks exist, and spawn height is raised to 40 by adjusting the default
 * spawn vectors. args_append_clo produces casting and welding args for three crew sets, reading
 * the modeled set from saved files or falling back to a built-in set. The drive9 handlers move a
 * levi back and forth along one axis.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class GSJumpJump extends GameSpec {
    GSJumpJump(String default_tank, String default_land,boolean is_team_game, int players_num_enough, Gt gaze_type, St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {
        super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
    }

    @Override
    HashMap<String, Nbu.Cata> catalog_append_clo() {
        HashMap<String, Nbu.Cata> map = new HashMap<>();
        map.put("JumpTree", new Nbu.Cata(
                new float[]{0.3f,0.3f,0.3f}, null,"tree90",15,null,
                Nbu.Ct.OBAKE, Nbu.Mt.SWING, 0, null, 0,
                999, 0, 0, 500, 0, 0,
                0, 0, 0, 0, null,
                0, 0, "_splice_po5.wav",
                true, null, false, 3,
                0, 12));

        return map;
    }
    @Override
    void stagestart_create_role5s_clo(Neighbor self){
        Uiu.log("//////////////////////// started here");
        // Trees stay 20 inside half the land length: with zlen 400, lim is 180, and since r runs
        // from 0.2 to 1 each tree lands between 36 and 180 from the centre.
        float lim = self.land().zlen / 2f - 20;
        for (int i = 0; i < 2; i++) {
            float[] v = Mat.m4v3(Mat.rot4("Y", Uiu.rnd(0, 360)), UZ());
            float r = 0.2f + Uiu.rnd_f01() * 0.8f;
            float[] pos = Vec.scl(v, r * lim);
            // Each tree faces outward along the direction it was placed in.
            self.create_role5("JumpTree", Neighbor.GOD_KEY, Neighbor.GOD_KEY, pos, v);
        }
    }

    @Override
    void create_role3_finished(Neighbor self){
        // cru9test is passed as the crush handler, so contacts with this mesh are logged by role.
        self.create_role9(TESTERS2(), "TESTERS2", null, new float[]{0,0,0},UZ(),0,1,null
                    ,cru9test, false,true,true,true,true);
        // The second mesh is built only when GSPlotPlan holds modeled crews.
        if(GSPlotPlan.LATEST_MODELED_CREWS.size() > 0)self.create_role9(GSPlotPlan.LATEST_MODELED_CREWS, "LATEST_MODELED_CREWS_MESH", null, new float[]{0,0,0},UZ(),0,9,null
                ,null, false,true,true,true,true);
    }
    public static Levi.Crush9 cru9test = new Levi.Crush9() {
        @Override
        public void task(Neighbor self, Levi.Isc isc, Mono targ_mono9) {
            Uiu.log("role %d", targ_mono9.role);
        }
    };
    private static final float ROTX = 90;
    private static final float ROTY = 0;
    private static final float ROTZ = -30;
    static ArrayList<Levi.Crew> TESTERS() {
        ArrayList<Levi.Crew> list = new ArrayList<>();
        list.add(new Levi.Box(new float[] {0,0,0}, new float[]{0,0,0}, new float[]{80,2,80}, null));
        return list;
    }
    /**
     * Converts the file named first by saved_model_file_names for PlotPlan into crews, and returns
     * GSZeroSiki.KUUBO_CREWS itself when no file name comes back.
     */
    private static ArrayList<Levi.Crew> LATEST_MODELED_CREWS() {
        ArrayList<Levi.Crew> list;

        ArrayList<String> file_names = GSModeling.saved_model_file_names("PlotPlan", 3, -1.0);
        if(file_names.size() > 0) {
            list = GSPlotPlan.Modeling2Crews(GSModeling.File2Modeling("PlotPlan", file_names.get(0)));
        }else{
            list = GSZeroSiki.KUUBO_CREWS;
        }
        return list;
    }
    /**
     * A zero pit starts at 1, so the first outward run is fast; after passing ±30 the step becomes
     * ∓0.1, so from x 0 it takes 31 steps to pass 30 and about 610 more to pass -30.
     */
    public static Levi.Drive9 drive9_x = new Levi.Drive9() {
        @Override
        public void task(Neighbor self, Levi targ_levi, int levi_key)  {
            if(targ_levi.pit ==0)targ_levi.pit = 1;
            targ_levi.pos = Vec.pls(targ_levi.pos, new float[]{ targ_levi.pit,0,0 });
            if(targ_levi.pos[0] > 30)targ_levi.pit = -0.1f;
            if(targ_levi.pos[0] < -30)targ_levi.pit = 0.1f;
        }
    };
    /**
     * Same motion as drive9_x but along y, turning above 30 and below -10.
     */
    public static Levi.Drive9 drive9_y = new Levi.Drive9() {
        @Override
        public void task(Neighbor self, Levi targ_levi, int levi_key)  {
            if(targ_levi.pit ==0)targ_levi.pit = 1;
            targ_levi.pos = Vec.pls(targ_levi.pos, new float[]{ 0,targ_levi.pit,0 });
            if(targ_levi.pos[1] > 30)targ_levi.pit = -0.1f;
            if(targ_levi.pos[1] < -10)targ_levi.pit = 0.1f;
        }
    };

    @Override
    float[][] role3_default_vecs_xyz(LandSpec land, float player_height, int p) {
        // The base vectors are changed in place, and only the spawn position's height changes, to
        // 40.
        float[][] tc_m_pos_v = super.role3_default_vecs_xyz(land, player_height, p);
        tc_m_pos_v[0][1] = 40;

        return tc_m_pos_v;
    }

    @Override
    ArrayList<Args> args_append_clo() {
        ArrayList<Args> list = new ArrayList<>();
        ArrayList<Levi.Crew> crews0 = TESTERS();
        for (Levi.Crew crew : crews0) list.add(crew.to_casting_args());
        ArrayList<Args> welds = Levi.to_welding_args(crews0, 0,0, "TESTERS");
        list.addAll(welds);

        ArrayList<Levi.Crew> crews1 = TESTERS2();
        for (Levi.Crew crew : crews1) list.add(crew.to_casting_args());
        welds = Levi.to_welding_args(crews1, 0,0, "TESTERS2");
        list.addAll(welds);

        ArrayList<Levi.Crew> crews2 = LATEST_MODELED_CREWS();
        for (Levi.Crew crew : crews2) list.add(crew.to_casting_args());
        // Only the modeled set is welded with ROTZ and ROTX (-30 and 90) instead of zeros.
        welds = Levi.to_welding_args(crews2, ROTZ,ROTX,"LATEST_MODELED_CREWS");
        list.addAll(welds);

        return list;
    }

    static ArrayList<Levi.Crew> TESTERS2() {
        ArrayList<Levi.Crew> list = new ArrayList<>();
        list.add(new Levi.Elb(new float[] {0,100,0}, new float[]{0,90,0}, new float[]{100,100,100}, null,
                20, -40,40, 0.2f));
        return list;
    }


    @Override
    String play_music_clo() {
        return "_C_120_8groove_FCGAm_i6kf.wav";
    }

    @Override
    public int tank_dead_point() {
        return -1;
    }
}
