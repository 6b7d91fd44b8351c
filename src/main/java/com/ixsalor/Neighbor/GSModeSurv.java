/*
 * Runs a survivor variant with randomized enemies and tanks. Each stage spawns enemies from the
 * survivor stage table, and each enemy has a 1 in 2 chance of becoming a "RebornCata" with a
 * freshly randomized catalog entry. Every player tank gets a random spec, and every 500 ticks of
 * the local tank's shared age, tanks and god-owned RebornCata pieces are regenerated. Unshot
 * role-5 pieces aimed at a tank are collected, and the three rarest per tank are kept. When
 * betrays holds such a map at the start of any stage after the first, those pieces are spawned in
 * a fan in front of their tank and the map is cleared.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GSModeSurv extends GSSurvivor{
    GSModeSurv(String default_tank,String default_land,boolean is_team_game,int players_num_enough,GameSpec.Gt gaze_type,GameSpec.St scope_type,
               float[] default_gEyeFar,float[] default_gEyeDeg,float[] gZShift,float[][][] controlTransform,
               String[] usage,String title,float[] col_light,float[] col_dark,String group){
        super(default_tank,default_land,is_team_game,players_num_enough,gaze_type,scope_type,default_gEyeFar,default_gEyeDeg,gZShift,controlTransform,usage,title,col_light,col_dark,group);
    }
    @Override
    void stagestart_create_role5s_clo(Neighbor nb){
        int round = round_and_stage(Neighbor.gamestage_count)[0];
        int wave = round_and_stage(Neighbor.gamestage_count)[1];
        String[] chars = GSSurvivor.neig_stage_chars_type101(round,wave);
        for(int i = 0 ; i < chars.length ; i++){
            String neig = chars[i];
            // Names with no catalog entry fall back to "neigX".
            if(Neighbor.Catas.get(neig) == null){neig = "neigX";}
            float[][] pos_mvu = neig_stage_pos_mvu_type101(nb,i,chars.length,wave);

            // The reborn kind receives a random catalog entry and a trailing true flag that the
            // plain spawn call does not pass.
            if(Uiu.rnd(0,2) == 0){nb.create_role5("RebornCata", rand_cata(), Neighbor.GOD_KEY, Neighbor.GOD_KEY, pos_mvu[0], pos_mvu[1],true);}
            else {nb.create_role5(neig, Neighbor.GOD_KEY, Neighbor.GOD_KEY, pos_mvu[0], pos_mvu[1]);}
        }
        neig_stage_omake_create_102(nb,round,wave);

        // Clearing betrays after spawning stops the same list from appearing again next stage.
        if(Neighbor.gamestage_count > 1 && betrays != null){
            neig_stage_create_betrays(nb,betrays);
            betrays = null;
        }
    }
    @Override
    protected void neig_stage_create_betrays(Neighbor nb, HashMap<Integer,ArrayList<String>> prefer_betrays){
        for (int aim_key : prefer_betrays.keySet()) {
            int aim_idx = Uiu.idx(Neighbor.TANK_KEYS, aim_key);
            float[][] pos_mvu = role3_default_vecs_xyz(nb.land(),0.0f,aim_idx);
            float[] apos = pos_mvu[0];//aim
            float[] mvu = pos_mvu[1];
            ArrayList<String> orbs = prefer_betrays.get(aim_key);
            // A single piece is placed 5 units ahead of the tank along its facing.
            if(orbs.size() == 1){create_betray_clo(nb, orbs.get(0),aim_key,Vec.pls(apos,Vec.scl(mvu,5.0f)),mvu);continue;}
            if(orbs.size() >= 2){
                //90度の扇形に並べる
                float mid_deg = 90.0f;
                // Spreads the pieces evenly over 90 degrees: three pieces give a step of 45, so
                // they are rotated 45, 0 and -45 degrees about Y.
                float space = mid_deg/(orbs.size()-1);
                for(int i = 0; i < orbs.size();i++){
                    float[] mv = Mat.m4v3(Mat.rot4("Y",45.0f-i*space),mvu);
                    float[] p = Vec.pls(apos,Vec.scl(mv,5.0f));
                    create_betray_clo(nb, orbs.get(i), aim_key, p, mv);
                }
            }
        }
    }
    private void create_betray_clo(Neighbor nb,String key,int aim_key,float[] p,float[] mvu){
        // Only the reborn kind passes the aimed tank's key into creation; other kinds are created
        // with the god key.
        if(key.equals("RebornCata")){
            nb.create_role5("RebornCata",rand_cata(),aim_key,Neighbor.GOD_KEY,p,mvu,true);}
        else {nb.create_role5(key,Neighbor.GOD_KEY,Neighbor.GOD_KEY,p,mvu);}
    }
    @Override
    protected HashMap<Integer,ArrayList<String>> neig_stage_pickup_betrays(Neighbor nb,HashMap<Integer,Mono> monos){
        HashMap<Integer, ArrayList<String>> betrays = new HashMap<Integer, ArrayList<String>>();
        for(Mono m:monos.values()) {
            // Collects only role-5 monos that have not been shot and whose admiral key is a tank,
            // grouped by that tank.
            if (m.role == 5) {
                Nbu.Jama j = (Nbu.Jama) m;
                int aim_key = j.admiral_key;
                if (j.is_shot() == false && nb.is_tank(aim_key)) {
                    if (betrays.get(aim_key) == null) {
                        betrays.put(aim_key, new ArrayList<String>());
                    }
                    betrays.get(aim_key).add(j.cata_name);
                }
            }
        }
        //レア度の高い順に最大3つ残す
        for(int aim_key : betrays.keySet()){
            ArrayList<String> arr = betrays.get(aim_key);
            ArrayList<Integer> rarity = new ArrayList<Integer>();
            ArrayList<String> prefer = new ArrayList<String>();
            for(String str : arr){
                if (str.equals("RebornCata")) {
                    // RebornCata has no catalog entry, so it gets a fixed rarity of 100 and is
                    // kept before most other kinds.
                    rarity.add(100);
                    continue;
                }
                rarity.add(Neighbor.Catas.get(str).rarity);
            }
            for(int i = 0; i < 3; i++){
            if(i <= arr.size()-1 ) {
                // lastIndexOf picks the later entry among ties, and setting its rarity to -1 stops
                // it from being picked again. For example, rarities [2,5,5] keep indices 2, 1 and
                // then 0.
                int prefer_idx = rarity.lastIndexOf(Collections.max(rarity));
                prefer.add(arr.get(prefer_idx));
                rarity.set(prefer_idx, -1);
            }}
            // Replaces each tank's full list with at most three names, or fewer when fewer were
            // collected.
            betrays.put(aim_key , prefer);
        }
        return betrays;
    }

    /**
     * Counts up across calls so that each generated spec gets a distinct key in specs; it is not
     * reset in this class.
     */
    static int ts_count = 0;
    @Override
    String role3_tank_spec_setup(String first_tank,int idx,HashMap<String,Nbu.TankSpec> specs){
        // The requested first_tank is ignored, and every slot receives a new random spec.
        Nbu.TankSpec ts = rand_tank(idx);
        String key = "GSModeSurvTankSpec"+ ts_count++;
        specs.put(key,ts);
        return key;
    }
    @Override
    void timer_first_top_clo(Neighbor nb) {
        super.timer_first_top_clo(nb);
        if(Neighbor.is_game_over){return;}
        // Fires once every 500 ticks of the local tank's shared age, at ages 499, 999 and so on.
        if(Nbu.tkey2tank(nb.MY_TANK_KEY).shared_age % 500 == 499) {
            for(int i = 0 ; i < Nbu.current_player_num ;i++) {//定期自リポーン
                int key = Neighbor.TANK_KEYS[i];
                Nbu.Tank t = Nbu.tkey2tank(key);
                // Tanks with status 6 are skipped and are not regenerated.
                if (t.status != 6) {
                    nb.reborn_role3(key, t,"RebornTank",rand_tank(i));
                }
            }
            for(int key : Nbu.jama_dic().keySet()) {
                Nbu.Jama j = Nbu.jkey2jama(key);
                Nbu.Cata cata = j.cata;
                if (j.admiral_key == Neighbor.GOD_KEY && j.cata_name.equals("RebornCata") &&  cata.char_type == Nbu.Ct.OBAKE){
                // Only RebornCata pieces owned by the god key and not in status 1 are regenerated
                // with a new random catalog entry.
                if(j.status != 1) {
                    nb.reborn_role5(key,j,"RebornCata",rand_cata());
                }}
            }
            MainActivity.ma.imv.update_imageview_only_score();
        }
    }
    private static Nbu.TankSpec rand_tank(int i){
        // These arrays run in parallel: VEHICLE pairs with +1 and ROCKET and JUMPER pair with -1,
        // and one index picks from both.
        Nbu.Nt[] ntypes = new Nbu.Nt[]{Nbu.Nt.VEHICLE,Nbu.Nt.ROCKET,Nbu.Nt.JUMPER};
        float[] fleas = new float[]{1f,-1f,-1f};
        String[] models = Uiu.list_files(MainActivity.ma,"Modeling");
        // An empty "Modeling" folder falls back to the "tank" model.
        if(models.length == 0){models = new String[]{"tank"};}
        String model = models[Uiu.rnd(0,models.length)];
        int rand = Uiu.rnd(0,ntypes.length);//rand 0,1,2
        Nbu.Nt ntype = ntypes[rand];
        float float_flea = fleas[rand];

        // shot_max ranges from 1 to 4.
        int shot_max = Uiu.rnd(1,5) ;
        String shot = "shot-t1";
        String[] shot_nickNames ={"random2","paper","shot-c2","shot-s2"};
        String nickname = shot_nickNames[Uiu.rnd(0,4)];
        // The requested XY size is 8, and sizes_for_by_XYsize derives all three dimensions from it
        // for the chosen model.
        float size = 4f*2f;
        float[] xyz = Nbu.TankSpec.sizes_for_by_XYsize(size,model);
        float sizex = xyz[0];
        float sizey = xyz[1];
        float sizez = xyz[2];

        float hdl_dx_chase_rate=1f,hdl_dy_chase_rate=1f,rot_per_dx=0.2f,pit_per_dy=0.07f;
        // One random draw sets both rotZ_per_rot and rotX_per_pit to +1 or -1, with a 1 in 3
        // chance of +1.
        float pit_for_flying=-1,rotZ_per_rot=1f*float_flea,rotX_per_pit=1f*float_flea,gra_max=0.2f,gra_acc=0.005f;
        int health = 3;
        return new Nbu.TankSpec(model,null,ntype,true,
                sizex,sizez,sizey,
                1.8f,health,shot,shot_max,hdl_dx_chase_rate,hdl_dy_chase_rate,rot_per_dx,pit_per_dy,
                pit_for_flying,rotZ_per_rot,rotX_per_pit,gra_max,gra_acc);}
    private static Nbu.Cata rand_cata(){
        String[] models = Uiu.list_files(MainActivity.ma,"Modeling");
        if(models.length == 0){models = new String[]{"tank"};}
        String model = models[Uiu.rnd(0,models.length)];
        Uiu.rnd_f01();
        // The pitch is (r+1)*0.16, so r = 0.5 gives 0.24.
        float pit = (Uiu.rnd_f01()+1f)*0.16f;
        // The shot name gets a suffix from Uiu.rnd(1,4), giving shot-neig_normal1 to
        // shot-neig_normal3.
        String shot =   "shot-neig_normal"+Uiu.rnd(1,4);
        // Picks ESCAPE7 or CHASE movement with even odds.
        Nbu.Mt mtype = new Nbu.Mt[]{Nbu.Mt.ESCAPE7, Nbu.Mt.CHASE}[Uiu.rnd(0,2)];

        return new Nbu.Cata(Nbu.C_ORA1,"true_gray.png",model,5.0f,null,Nbu.Ct.OBAKE,mtype,0.0054f,shot,pit,
                1,0,0,100,5.0f,1,20.0f,1,5.0f,1.0f,null,0.0f,100,"_splice_po3.wav",false,new float[]{0,0,3.6f},true,2.5f,2.5f,10.0f);
    }
}
