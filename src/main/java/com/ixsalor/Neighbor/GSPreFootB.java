/*
 * Sets up a game with two balls, and one goal placed behind each non-robot player's start. It adds
 * a "prefgoal" and a "prefball" catalog entry, and hooks foot_crush3 onto the ball. When a tank
 * touches a ball, the ball is knocked back in proportion to the tank's forward motion, its running
 * knock-back is re-bounced, or its heading is bounced. A ball hitting a goal deals that goal's
 * full hp. The dead goal then kills the tank whose key is its admiral_key, and the game closes
 * with "No Side" once at most one goal is still living.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Vec;

import java.util.HashMap;

public class GSPreFootB extends GameSpec{
    public static Nbu.Crush3Top
    foot_crush3 = new Nbu.Crush3Top(){
        // Runs when a tank touches a ball. Status 1 skips the contact entirely, and status 2 marks
        // a ball already in a knock-back.
        @Override public void task(Neighbor neighbor,
                                   Nbu.Jama jama,
                                   int jama_key_i,
                                   Nbu.Tank tank,
                                   int tank_key_i
        ){
            if(jama.status == 1)return;
            float[] jama2tank = Nbu.dvuxz(jama.pos, tank.pos);
            // The crush branch needs the tank to have moved in xz since prev_pos, with that step
            // not pointing against tank.mvu. A tank that is standing still or reversing falls
            // through to the two bounce branches.
            if(!Nbu.is_same_xz(tank.pos, tank.prev_pos)
                    && !(Vec.dot(
                        Nbu.dvuxz(tank.pos, tank.prev_pos)
                        , tank.mvu) < 0.0f)){
                //crush
                float run_looser = Vec.dot(
                        jama2tank
                        , Vec.mns(tank.pos, tank.prev_pos)
                );

                // The projection of the tank's step onto jama2tank is divided by 0.6 and capped at
                // 1, so a projection of 0.6 or more gives full strength. For example 0.3 gives 0.5
                // and a knock-back length of 25, while 1.2 caps to 1 and gives the full 50.
                run_looser = Math.min(1, run_looser/0.6f);
                float max_back = 50f;
                // Status 2 sends later contacts, where the tank is not driving forward, to the
                // bounce_back_array branch instead of the heading bounce.
                jama.status = 2;
                jama.back_ary = Neighbor.crush_back_ary(
                        Nbu.dvuxz(jama.pos, tank.pos)
                        , max_back * run_looser
                );
            }
            else if(jama.status == 2){
                //already knocked back: bounce the knock-back
                jama.back_ary = Neighbor.bounce_back_array(jama.back_ary, jama2tank);
            }
            else{
                //no run or running backward
                jama.mvu = Nbu.bounce_vec(jama2tank, jama.mvu);
            }
        }
    };

    GSPreFootB(String default_tank,
               String default_land,
               boolean is_team_game,
               int players_num_enough,
               GameSpec.Gt gaze_type,
               GameSpec.St scope_type,
               float[] default_gEyeFar,
               float[] default_gEyeDeg,
               float[] gZShift,
               float[][][] controlTransform,
               String[] usage,
               String title,
               float[] col_light,
               float[] col_dark,
               String group
    ){
        super(
                default_tank,
                default_land,
                is_team_game,
                players_num_enough,
                gaze_type,
                scope_type,

                default_gEyeFar,
                default_gEyeDeg,
                gZShift,
                controlTransform,
                usage,
                title,
                col_light,
                col_dark,
                group
        );
    }
    //////////////////////////////////////
    @Override
    HashMap<String, Nbu.Cata> catalog_append_clo(){
        HashMap<String, Nbu.Cata> append_cat
                = new HashMap<String, Nbu.Cata>();

        // The goal is a non-moving OBAKE with hp 999; damage55_clo lets a ball deal exactly its
        // remaining hp.
        append_cat.put("prefgoal",
                new Nbu.Cata(
                        ZV(),               // float[] color
                        "true_gray.png",
                        "maru",   // String shape
                        8f,                   // float r
                        null,
                        Nbu.Ct.OBAKE, // char_type
                        Nbu.Mt.NOMOVE,   // move_type
                        0,
                        "", //shotstring
                        0,
                        999,    // int hp
                        0,
                        0,
                        500,
                        6f,
                        0,
                        5f,
                        0,
                        0f,
                        0,
                        0
                )
        );

        append_cat.put("prefball",
                new Nbu.Cata(
                        Nbu.C_WHI1,               // float[] color
                        "true_gray.png",
                        "kyuu",   // String shape
                        10f,                   // float r
                        null,
                        Nbu.Ct.OBAKE, // char_type
                        Nbu.Mt.NOMOVE,   // move_type
                        0,
                        null, //shotstring
                        0,
                        999,    // int hp
                        0,
                        0,
                        500,
                        5f,
                        0,
                        5f,
                        0,
                        0f,
                        0,
                        null,
                        0f,
                        0,
                        "_splice_po3.wav",
                        true,
                        null,
                        true,
                        5f,
                        0f,
                        10f
                )
        );
        // The crush callback goes on the ball entry only, and must come after the put above, since
        // get returns null for a key not yet in the map.
        append_cat.get("prefball").crush3_top = foot_crush3;

        return append_cat;
    }


    //////////////////////////////////////
    @Override //role5 sozai others initial action
    void stagestart_create_role5s_clo(Neighbor neighbor){
        // Two balls, with admirals GOD_KEY and GOD_KEY+1 under captain GOD_KEY, start 40 apart on
        // the z axis at z=-20 and z=20.
        neighbor.create_role5(
                "prefball",
                Neighbor.GOD_KEY,
                Neighbor.GOD_KEY,
                new float[]{0f, 0f, -20f},//gpos,
                UZ()//gforward
        );
        neighbor.create_role5(
                "prefball",
                Neighbor.GOD_KEY+1,
                Neighbor.GOD_KEY,
                new float[]{0f, 0f, 20f},//gpos,
                UZ()//gforward
        );
        ///////////////////
        String cata_name_goal = "prefgoal";
        for(int i=0; i<Neighbor.TANK_KEYS.length; i++){
            // Slots whose form has view_type ROBOT are skipped and get no goal.
            if(Nbu.form(i).view_type == Nbu.Vt.ROBOT){
                continue;
            }
            float[][] vecs = role3_default_vecs_xyz(neighbor.land(), 0.0f, i);
            float[] my_pos = vecs[0];
            float[] my_gaze_xz = vecs[1];
            // n is the distance from the start to the goal, against the gaze. With my_pos
            // (0,0,100) and gaze (0,0,-1) the goal lands at (0,0,125). The goal's admiral is the
            // slot's tank key, which kill_jama_check_and_action_clo later uses to find the tank to
            // kill.
            float n = 25.0f;
            int captain = Neighbor.GOD_KEY;
            // goal placed behind the start position
            neighbor.create_role5(cata_name_goal,
                    Neighbor.TANK_KEYS[i],
                    captain,
                    Vec.pls(my_pos, Vec.scl(my_gaze_xz, -n)),//gpos,
                    my_gaze_xz//gforward
            );
        }
    }

    //////////////////////////////////////
    @Override
    int damage55_clo(Nbu.Jama jama_me, Nbu.Jama target_jama){
        // After game over no damage is dealt at all.
        if(Neighbor.is_game_over)return 0;
        if(target_jama.cata_name.equals("prefgoal")){
            // Returning the goal's current hp lets one ball hit remove all of it; every other pair
            // falls through to the attacker's kill_crush.
            if(jama_me.cata_name.equals("prefball")){
                //ball get in
                return target_jama.hp;
            }
        }
        return jama_me.cata.kill_crush;
    }
    //////////////////////////////////////
    @Override
    void kill_jama_check_and_action_clo(
            Neighbor neighbor,
            HashMap<Integer, Mono> mono_Dic,
            Mono msh4,
            Nbu.Jama dr5
    ){
        // Once the game is over, dying jamas trigger nothing.
        if(Neighbor.is_game_over)return;
        String my_jama_cata_name = dr5.cata_name;
        if(my_jama_cata_name.equals("prefgoal")){
            // A goal's admiral_key is the tank key it was created for, and the matching Mono in
            // mono_Dic is cast to a Tank.
            int tank_key_if_goal = dr5.admiral_key;
            neighbor.kill_tank(tank_key_if_goal, (Nbu.Tank) mono_Dic.get(tank_key_if_goal));
            // The game ends as soon as number_living_role5 reports one goal or none left.
            if(
                    neighbor.number_living_role5("prefgoal") <= 1
            ){
                Nbu.let_max_win_print_lose_dark();
                neighbor.gameover_closure("No Side");
            }
        }
    }
    ///////////////////////////////////

}
