/*
 * Sets up a versus mode: the catalog defines wall, tree and enemy kinds, and stage start places
 * one large wall at the origin plus ten small walls and ten trees at vacant spots. During play a
 * heart occasionally appears at a random cage edge, and the game ends once at most one tank is
 * alive.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.HashMap;

//─────────────────────────────────────────────────────────────────────GSV_S_mode
public class GSV_S_mode extends GameSpec{
    @SuppressWarnings("unused")
    GSV_S_mode(String default_tank,String default_land,boolean is_team_game,int players_num_enough,GameSpec.Gt gaze_type,GameSpec.St scope_type,float[] default_gEyeFar,float[] default_gEyeDeg,float[] gZShift,float[][][] controlTransform,String[] usage,String title,float[] col_light,float[] col_dark,String group){
        super(default_tank,default_land,is_team_game,players_num_enough,gaze_type,scope_type,default_gEyeFar,default_gEyeDeg,gZShift,controlTransform,usage,title,col_light,col_dark,group);//super
    }
    @Override
    HashMap<String,Nbu.Cata> catalog_append_clo(){
        HashMap<String,Nbu.Cata> catahm=new HashMap<>();

        // Large and small walls differ only in size and in the last numeric fields, which scale
        // with that size.
        catahm.put("v.s.wall-L",new Nbu.Cata(
            new float[]{0.3f,0.3f,0.3f},null,"lelb90",50.0f,null,Nbu.Ct.OBAKE,Nbu.Mt.UP,0.0f,null,0.0f,999,0,0,500,3,0,5f,0,0f,0f,null,0f,0,"_splice_po5.wav",true,null,true,25f,0f,100f));

        catahm.put("v.s.wall-S",new Nbu.Cata(
            new float[]{0.3f,0.3f,0.3f},null,"lelb90",20.0f,null,Nbu.Ct.OBAKE,Nbu.Mt.UP,0.0f,null,0.0f,999,0,0,500,3,0,5f,0,0f,0f,null,0f,0,"_splice_po5.wav",true,null,true,10f,0f,40f));

        catahm.put("v.s.tree",new Nbu.Cata(
            new float[]{0.3f,0.3f,0.3f},null,"tree90",15.0f,null,Nbu.Ct.OBAKE,Nbu.Mt.SWING,0.0f,null,0.0f,999,0,0,500,0,0,5f,0,0f,0f,null,0f,0,"_splice_po5.wav",true,null,false,3f,0f,15f));

        // The chasing enemy kind fires "shot-j1" and, unlike the others, uses the cyan color and a
        // textured image.
        catahm.put("v.s.teki",new Nbu.Cata(
            Nbu.C_CYA1,"true_gray.png","hildolfr",12,null,Nbu.Ct.OBAKE,Nbu.Mt.CHASE,0.003f,"shot-j1",0.2f,999,0,0,500,2f,1,10f,1,5,0f,null,0f,0,"_splice_po5.wav",false,null,true,6f,0f,24f));

        return catahm;
    }//=====//===//=====//===

    @Override
    void stagestart_create_role5s_clo(Neighbor nb){
        // The large wall is placed first at the origin, so the vacant_pos calls below place the
        // smaller pieces around it.
        nb.create_role5("v.s.wall-L",Neighbor.GOD_KEY,Neighbor.GOD_KEY,ZV(),UZ());
        for(int i=0;i<10;i++){
            nb.create_role5("v.s.wall-S",Neighbor.GOD_KEY,Neighbor.GOD_KEY,nb.vacant_pos("v.s.wall-S"),UZ());
            // Each tree faces a random yaw, taken by rotating the unit Z vector about Y.
            nb.create_role5("v.s.tree",Neighbor.GOD_KEY,Neighbor.GOD_KEY,nb.vacant_pos("v.s.tree"),Mat.m4v3(Mat.rot4("Y",Uiu.rnd(0,360)),UZ()));
        }
    }

    @Override
    void timer_first_top_clo(Neighbor nb){
        if(Neighbor.is_game_over) return;
        // A heart spawns only when the one-in-range draw hits 0, and only while fewer than two are
        // alive, entering from a cage edge position and direction.
        if(Uiu.rnd(0,1000)==0){
            if(nb.number_living_role5("neigHeart")<2){
                float[][] co_ax=nb.get_random_edge_of_cage_XZ();
                nb.create_role5("neigHeart",Neighbor.GOD_KEY,Neighbor.GOD_KEY,co_ax[0],co_ax[1]);
            }
        }
    }

    @Override
    void kill_tank_check_and_action_clo(Neighbor nb,Nbu.Tank killed_tank){
        if(Neighbor.is_game_over) return;
        // Runs after each tank kill; the win is declared once one or no tanks remain, and the
        // is_game_over guard stops it from ending twice.
        if(nb.number_living_role3()<=1){

            Nbu.let_max_win_print_lose_dark();
            nb.gameover_closure("Game Set");
        }
    }

    @Override
    String play_music_clo(){return "_C_120_8groove_AmGAmC_f58s.wav";}

}
