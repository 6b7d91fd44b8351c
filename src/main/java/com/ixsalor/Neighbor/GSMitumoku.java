/*
 * Sets up a grid-pushing game mode. At stage start, each non-robot player gets three box-shaped
 * pieces and three round pieces, each snapped to a 10-unit grid. Both piece kinds share one crush
 * handler. When a tank pushes one of its own pieces, the piece steps one cell along the main axis
 * of the push, or back the other way if that cell is blocked. The handler then scans that player's
 * pieces on a grid for three in a row, vertically or horizontally. A found row scores and removes
 * the three pieces, and the game ends with a bonus when those were the player's last pieces.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;

import java.util.ArrayList;
import java.util.HashMap;

public class GSMitumoku extends GameSpec {

    /**
     * The grid has 15 columns by 13 rows of 10-unit cells, which matches XLEN 150 and ZLEN 130
     * below.
     */
    private static final int MITUMOKU_GRID_X_NUM  =   15 ;
    private static final int MITUMOKU_GRID_Z_NUM  =   13 ;
    private static final float MITUMOKU_GRID_LEN  = 10.0f;

    public static final float XLEN=  150f;
    public static final float ZLEN=  130f;
    public static final LandSpec.Lt LT = LandSpec.Lt.SQUARE;

    //押されたジャマを1マス動かし、同じプレイヤーのジャマが3つ並べば得点して消す
    public static Nbu.Crush3Top moku_task = new Nbu.Crush3Top(){
        @Override
        public void task(Neighbor nb,Nbu.Jama jama,int jama_key,Nbu.Tank tank, int tank_key) {
            if(Neighbor.is_game_over){return;}
            if(jama.status == 1){/*退治済*/;return;}
            if(! jama.cata_name.contains("mokutree")){/*ペタナワバリ非対象*/;return;}

            // Only the tank that owns a piece can push it, so a tank pushing someone else's piece
            // leaves it in place.
            if(jama.admiral_key != tank_key){return;}

            float[] unit_v = Nbu.dvuxz(jama.pos,tank.pos);//向き
            // Reduces the push direction to one axis step of 10 units: a direction mostly along +Z
            // gives (0,0,10), and one mostly along -X gives (-10,0,0).
            float[] shift_towards_pov = mitumoku_shift_grid(unit_v);
            float[] p = Vec.pls(jama.pos,shift_towards_pov);
            float[] m = Vec.mns(jama.pos,shift_towards_pov);

            // If the forward cell is taken or lies outside the cage, the piece moves one cell the
            // other way instead, or stays when that cell is taken or outside too.
            if(mitumoku_is_vacant(p) == false || nb.is_out_of_cage_XZ(p)){
                Sdp.play("_splice_nb1.wav",1f);
                if(mitumoku_is_vacant(m) && nb.is_out_of_cage_XZ(m) == false){jama.pos = m;}
            }else{
                Sdp.play("_splice_nb0.wav",1f);
                jama.pos = p;
            }
            // The check runs after the move, so it sees the piece at its new cell even when the
            // piece did not move.
            int[] hit3 = mitumoku_is_bingo(nb.land(),tank_key);
            if(hit3 != null && Neighbor.is_game_over == false){
                //mokutreeBは1つにつき3倍
                int point = 1; for(int hit : hit3){point *= (Nbu.jkey2jama(hit).cata_name.equals("mokutreeB"))? 3 : 1;}
                tank.point += point;
                // Counts all of this player's mokutree pieces still in the dictionary, including
                // the three about to be removed.
                int phase = 0; for(Nbu.Jama j : Nbu.jama_dic().values()){if(j.cata_name.contains("mokutree") && j.admiral_key == tank_key){phase++;}}
                // A count of 3 or fewer means the scoring row used up the player's last pieces, so
                // that player finishes with 10 extra points and the game ends.
                if(phase <= 3){
                tank.point += 10;
                Nbu.let_max_win_print_lose_dark();
                nb.gameover_closure("Mitumoku Done !!");
                }else{
                MainActivity.ma.imv.update_imageview_only_score();
                }
                Sdp.play("_splice_drone_betray_24bit.wav",1.0f);
                // Pieces are removed only after the multiplier is computed, because that loop
                // looks each piece up by its key.
                for(int hit:hit3){
                    Nbu.Jama kill = Nbu.jkey2jama(hit);
                    nb.kill_jama(kill, true);
                }
                return;
            }
        }
    };

    GSMitumoku(String default_tank,String default_land,boolean is_team_game,int players_num_enough,GameSpec.Gt gaze_type,GameSpec.St scope_type,
               float[] default_gEyeFar,float[] default_gEyeDeg,float[] gZShift,float[][][] controlTransform,
               String[] usage,String title,float[] col_light,float[] col_dark,String group){
        super(default_tank,default_land,is_team_game,players_num_enough,gaze_type,scope_type,default_gEyeFar,default_gEyeDeg,gZShift,controlTransform,usage,title,col_light,col_dark,group);
    }
    @Override
    ArrayList<Args> args_append_clo(){
        ArrayList<Args> net=new ArrayList<Args>();
        net.add(new Args("mitu_sbox_thin",10,0,     "Drone",    0,1  ,Args.z_tzxy,"sbox",0.0,0.0,0.0,0.0,new float[]{1f    ,0.1f,1f},Args.p0,null,null, 0,0,0,0, null,null,null,null));
        net.add(new Args("mitu_maru_thin",10,0,     "Drone",    0,1  ,Args.z_tzxy,"maru",0.0,0.0,0.0,0.0,new float[]{1f    ,0.1f,1f},Args.p0,null,null, 0,0,0,0, null,null,null,null));
        return net;
    }
    @Override
    HashMap<String,Nbu.Cata> catalog_append_clo(){
        HashMap<String,Nbu.Cata> catas = new HashMap<String, Nbu.Cata>();
        // Both pieces use the NOMOVE movement type and differ only in model, so they move only
        // through the crush handler attached just below.
        catas.put("mokutreeA",new Nbu.Cata(new float[]{0.3f,0.3f,0.3f},"true_gray.png","mitu_sbox_thin",10.0f,null,Nbu.Ct.OBAKE,Nbu.Mt.NOMOVE,0.0f,null,0.0f,999,0,0,500,0.0f,0,5.0f,0,0.0f,0.0f,null,0.0f,0,"_splice_po5.wav",true,null,false,4.0f,4.0f,10.0f));
        catas.put("mokutreeB",new Nbu.Cata(new float[]{0.3f,0.3f,0.3f},"true_gray.png","mitu_maru_thin",10.0f,null,Nbu.Ct.OBAKE,Nbu.Mt.NOMOVE,0.0f,null,0.0f,999,0,0,500,0.0f,0,5.0f,0,0.0f,0.0f,null,0.0f,0,"_splice_po5.wav",true,null,false,4.0f,4.0f,10.0f));
        catas.get("mokutreeA").crush3_top = moku_task;
        catas.get("mokutreeB").crush3_top = moku_task;
        return catas;
    }
    /**
     * A cell counts as taken when any mokutree piece, of any owner or status, lies within 1 unit
     * of the point.
     */
    static boolean mitumoku_is_vacant(float[] p){
        boolean vacant = true;
        for(Nbu.Jama j : Nbu.jama_dic().values()){if(j.cata_name.contains("mokutree") && Vec.abs(Vec.mns(j.pos,p)) < 1.0f){vacant = false;}}
        return vacant;
    }
    private static int[] mitumoku_is_bingo(LandSpec land,int admiral){
        // One extra row and column leave room for a piece sitting exactly on the far edge. Each
        // cell holds a piece key, with 0 meaning empty, and a later piece in the same cell
        // overwrites an earlier one.
        int[][] space = new int[MITUMOKU_GRID_Z_NUM+1][MITUMOKU_GRID_X_NUM+1];
        for(int key : Nbu.jama_dic().keySet()){
            Nbu.Jama j = Nbu.jkey2jama(key);
            if(j.status == 0 && j.cata_name.contains("mokutree") && j.admiral_key == admiral){
                // Shifts to a corner origin and truncates: with xlen 150, a piece at x = -60 maps
                // to (-60+75)/10 = 1.5, which gives column 1.
                int ix = (int)((j.pos[0] + land.xlen/2.0f)/MITUMOKU_GRID_LEN);
                int iz = (int)((j.pos[2] + land.zlen/2.0f)/MITUMOKU_GRID_LEN);
                space[iz][ix] = key;
            }
        }

        //縦横に3つ並んだものを探す
        for(int iz = 0; iz < MITUMOKU_GRID_Z_NUM+1; iz++){
        for(int ix = 0; ix < MITUMOKU_GRID_X_NUM+1; ix++){
            if(iz > 0 && iz < MITUMOKU_GRID_Z_NUM){if(space[iz-1][ix] > 0 && space[iz][ix] > 0 && space[iz+1][ix] > 0){return new int[]{space[iz-1][ix],space[iz][ix],space[iz+1][ix]};}}
            if(ix > 0 && ix < MITUMOKU_GRID_X_NUM){if(space[iz][ix-1] > 0 && space[iz][ix] > 0 && space[iz][ix+1] > 0){return new int[]{space[iz][ix-1],space[iz][ix],space[iz][ix+1]};}}
        }}
        return null;
    }
    //一番近いマスの位置にそろえる
    private static float[] mitumoku_nearest_grid(LandSpec land,float[] p){
        // Both axes use this same offset, which is taken from land.xlen.
        float left_justice_add5_offset = land.xlen/2.0f + 5.0f;
        // With xlen 150 the offset is 80: x = -63 gives round(17/10) = 2, so 2*10-80 = -60.
        float mass_pos_x = Math.round((p[0]+left_justice_add5_offset)/MITUMOKU_GRID_LEN) * MITUMOKU_GRID_LEN - left_justice_add5_offset;
        float mass_pos_z = Math.round((p[2]+left_justice_add5_offset)/MITUMOKU_GRID_LEN) * MITUMOKU_GRID_LEN - left_justice_add5_offset;
        return new float[]{mass_pos_x,p[1],mass_pos_z};
    }
    private static float[] mitumoku_shift_grid(float[] unit_v){
        // The Z axis is tested before X, so a direction exactly 45 degrees between them falls
        // through to the X branches.
        float angz = Vec.ang(UZ(),unit_v);
        float angx = Vec.ang(UX(),unit_v);
        if(angz < 45.0f){return Vec.scl(UZ(),MITUMOKU_GRID_LEN);}
        if(angz > 135.0f){return Vec.scl(UZ(),-1*MITUMOKU_GRID_LEN);}
        if(angx < 45.0f){return Vec.scl(UX(),MITUMOKU_GRID_LEN);}
        return Vec.scl(UX(),-1*MITUMOKU_GRID_LEN);
    }

    @Override
    void stagestart_create_role5s_clo(Neighbor nb) {
        for (int i = 0; i < Neighbor.TANK_KEYS.length; i++) {
            if(Nbu.form(i).view_type != Nbu.Vt.ROBOT){
                for (int s = 0; s < 3 ; s++) {//3セット
                    int tank = Neighbor.TANK_KEYS[i];
                    {
                        float[] p;
                        // Snapping can move a vacant point outside the cage, so the draw repeats
                        // until the snapped point is inside.
                        do{
                            p = mitumoku_nearest_grid(nb.land(),nb.vacant_pos("mokutreeA"));
                        }while(nb.is_out_of_cage_XZ(p));
                        nb.create_role5("mokutreeA", tank, Neighbor.GOD_KEY,p,UZ());
                    }
                    {
                        float[] p;
                        do{
                            p = mitumoku_nearest_grid(nb.land(),nb.vacant_pos("mokutreeB"));
                        }while(nb.is_out_of_cage_XZ(p));
                        nb.create_role5("mokutreeB", tank, Neighbor.GOD_KEY,p,UZ());
                    }
                }
            }
        }
    }
    @Override
    String play_music_clo(){return "_C_120_8groove_FGCAm_54fi.wav";}
}
