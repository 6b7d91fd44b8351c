/*
 * Sets up a circuit mode. Two static waypoint routes become crew lists, which are added as casting
 * and welding args and spawned as a role9 course for the Circuit1 or Circuit2 game mode. Start
 * slots and one core are placed on the chosen route's centre line. Touching the core pushes the
 * tank along the core's mvu, and a contact with a positive dot scores a point; the second point
 * ends the game. A set of boards sized from a circle of radius 30 is added to the args as well.
 * Modes other than Circuit1 and Circuit2 get the base start placement, no course and no core.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;

import java.util.ArrayList;
import java.util.HashMap;

public class GSRaptorGO extends GameSpec{
    public static ArrayList<Levi.Crew>
    x400_z600_circuit2_crews = new ArrayList<Levi.Crew>(){{
        // Xz waypoints for Circuit2; the first and last points are both {0,300}. The table is
        // passed to Levi.route_Xshift with -15 and +15 and turned into two crew lines, with
        // sign-opposite -20f and 20f values.
        float[][] xzary = {
                {0, 300},
                {100, 300},
                {200, 200},
                {-10, 0},
                {200, -200},
                {100, -300},
                {-100, -300},
                {-200, -200},
                {10, 0},
                {-200, 200},
                {-100, 300},
                {0, 300},
        };

        addAll(Levi.route_create_crews(
                Levi.route_Xshift(xzary, -15), 60,
                -20f, 2, 0f, 2f));

        addAll(Levi.route_create_crews(
                Levi.route_Xshift(xzary, +15), 60,
                20f, 2, 0f, 2f));

    }};
    public static ArrayList<Levi.Crew>
    x540_z540_circuit1_crews = new ArrayList<Levi.Crew>(){{
        // Xz waypoints for Circuit1, which start at {-250,-50} and end at {-250,50}. The start
        // slots at x=-250 and the core at (-250,150) sit on the first leg, from z=-50 to z=250.
        // Here the shifts are -20 and +20 and the spacing value is 50 instead of 60.
        float[][] xzary = {
                {-250, -50},
                {-250, 250},
                {150, 250},
                {150, 150},
                {50, 50},
                {50, -50},
                {250, -50},
                {250, -150},
                {150, -250},
                {50, -150},
                {-50, -250},
                {-250, -250},
                {-250, 50},
        };

        addAll(Levi.route_create_crews(
                Levi.route_Xshift(xzary, -20), 50,
                -20f, 2, 0f, 2f));
        addAll(Levi.route_create_crews(
                Levi.route_Xshift(xzary, +20), 50,
                20f, 2, 0f, 2f));
    }};


    public static Nbu.Crush3Top
    core_crush3 = new Nbu.Crush3Top(){
        @Override public void task(Neighbor neighbor,
                                   Nbu.Jama jama,
                                   int jama_key_i,
                                   Nbu.Tank tank,
                                   int tank_key_i
                                   ){
            // Status 1 skips the contact entirely.
            if(jama.status == 1)return;
            float adv = 30f;
            float[] jama2tank = Nbu.dvxz(jama.pos, tank.pos);
            // A positive dot of the core's mvu with jama2tank counts as a scoring contact: it
            // plays the betray sound, adds a point and doubles the push from 30 to 60. Otherwise
            // only the other sound plays and the push stays at 30.
            if(Vec.dot(jama.mvu, jama2tank) > 0){
                Sdp.play("_splice_drone_betray_24bit.wav", 1.0f);
                if(!Neighbor.is_game_over){
                    tank.point ++;
                    int win_point = 2;
                    // With win_point 2, the first scoring contact only refreshes the score image,
                    // and the second ends the game. After game over, points stop counting but the
                    // push still happens.
                    if(tank.point >= win_point){
                        Nbu.let_max_win_print_lose_dark();
                        neighbor.gameover_closure("Finish !!");
                    }
                    else {
                        MainActivity.ma.imv.update_imageview_only_score();
                    }

                }
                adv = 60f;
            }
            else {
                Sdp.play("_splice_ya.wav", 1.0f);
            }
            // The tank is moved directly along the core's mvu by adv whichever branch ran, so
            // every contact that is not skipped shifts it.
            tank.pos = Vec.pls(tank.pos, Vec.scl(jama.mvu, adv));
        }
    };
    GSRaptorGO(String default_tank,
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
               float col_light[],
               float col_dark[],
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
    ///////////////////////////////////////////////
    @Override
    public int tank_dead_point(){
        return -1;
    }
    ///////////////////////////////////////////////
    @Override
    HashMap<String, Nbu.Cata> catalog_append_clo(){
        HashMap<String, Nbu.Cata> append_cat
                = new HashMap<String, Nbu.Cata>();

        // This key must match rapt_jama's shotstring below.
        append_cat.put("shot-rapt-12",
                new Nbu.Cata(
                        ZV(),               // float[] color
                        "true_gray.png",
                        "kyuu",   // String shape
                        2f,                   // float r
                        null,
                        Nbu.Ct.SHOT, // char_type
                        Nbu.Mt.STRAIGHT,   // move_type
                        0,
                        "", //shotstring
                        0.3f,
                        1,    // int hp
                        0,
                        200,
                        100,
                        3f,
                        0,
                        1f,
                        0,
                        0f,
                        0,
                        0
                )
        );
        /////////////////////////////////
        append_cat.put("rapt_jama",
                new Nbu.Cata(
                        Nbu.C_RED0,               // float[] color
                        "true_gray.png",
                        "dodaineko",   // String shape
                        7f,                   // float r
                        null,
                        Nbu.Ct.OBAKE, // char_type
                        Nbu.Mt.ESCAPE10,   // move_type
                        0.01f,
                        "shot-rapt-12", //shotstring
                        0.3f,
                        1,    // int hp
                        0,
                        0,
                        100,
                        5f,
                        0,
                        1f,
                        0,
                        5f,
                        0f,
                        "dodainekoR",
                        0f,
                        10,
                        "_splice_po3.wav",
                        false,
                        null,
                        true,
                        3.5f,
                        3.5f,
                        14f
                )
        );//rapt_jama
        ///////////////////////////////////////////
        append_cat.put("rapt_core2",
                new Nbu.Cata(
                        Nbu.C_CYAT,               // float[] color
                        "true_gray.png",
                        "heart",   // String shape
                        40f,                   // float r
                        null,
                        Nbu.Ct.OBAKE, // char_type
                        Nbu.Mt.NOMOVE,   // move_type
                        0f,
                        null, //shotstring
                        0f,
                        999,    // int hp
                        0,
                        0,
                        100,
                        20f,
                        0,
                        0f,
                        0,
                        0f,
                        0,
                        null,
                        2f,
                        10,
                        "_splice_po3.wav",
                        true,
                        new float[]{0f, 0f, 0.5f},
                        false,
                        30f,
                        30f,
                        20f
                )
        );
        // Only the core gets core_crush3. It is set after the put so that get finds the entry.
        append_cat.get("rapt_core2").crush3_top = core_crush3;
        ///////////////////////////////////////////
        return append_cat;
    }
    ////////////////////////////////////
    @Override
    ArrayList<Args> args_append_clo(){
        ArrayList<Args> args = new ArrayList<>();

        // i runs from -9 to 9, 19 steps, with x stepping by r/splite_n = 3. z = sqrt(r*r - x*x) is
        // the half-chord of the circle at x. For example i=3 gives x=9 and z≈28.6, i=0 gives z=30,
        // and i=±9 gives x=±27 and z≈13.1.
        float r = 30.0f;
        float splite_n = 10;

        // fence boards along a circle of radius r
        for(int i=-(int)splite_n+1; i<(int)splite_n; i++){
            float x = i * (r/splite_n);
            float z = (float) Math.sqrt(r*r - x*x);
            // Indices run 0,2,…,36 and +1 gives 1,…,37, 38 in all, matching the 38 passed to
            // Args. Changing splite_n must keep these in step.
            int gidx = (i+(int)splite_n-1) * 2 + 0;
            boolean is_first = false;
            // Only the first board, index 0, gets the {0,90,0} rotation.
            if(gidx == 0){
                is_first = true;
            }
            // Each step adds one board sized z along the z axis at (x,0,0), and one sized z along
            // the x axis at (0,0,x). So the two sets cross each other around the origin.
            args.add(new Args(
                    "amiami",10,0,"rapt",gidx,38,
                        is_first? new float[]{0, 90, 0}:null, "sbox",
                        0,
                        0,
                        0,
                        0,
                        new float[]{0.3f, 5f, z},//size,
                        new float[]{x, 0f, 0f},//pos,
                        null,
                        null,
                        0, 0, 0, 0, null, null, null, null
            ));
            args.add(new Args(
                    "amiami",10,0,"rapt",gidx+1,38,
                    null, "sbox",
                    0,
                    0,
                    0,
                    0,
                    new float[]{z, 5f, 0.3f},//size,
                    new float[]{0f, 0f, x},//pos,
                    null,
                    null,
                    0, 0, 0, 0, null, null, null, null
            ));
        }


        // The crews of both circuits are added whatever game_mode is. The names given to
        // to_welding_args are the same strings that create_role3_finished passes to create_role9.
        for(Levi.Crew crew : x540_z540_circuit1_crews){
            args.add(crew.to_casting_args());
        }
        args.addAll(
                Levi.to_welding_args(
                        x540_z540_circuit1_crews,
                        0,0, "x540_z540_circuit1_crews"
                )
        );
        for(Levi.Crew crew : x400_z600_circuit2_crews){
            args.add(crew.to_casting_args());
        }
        args.addAll(
                Levi.to_welding_args(
                        x400_z600_circuit2_crews,
                        0,0, "x400_z600_circuit2_crews"
                )
        );
        return args;
    }

    ////////////////////////////////
    @Override
    float[][] role3_default_vecs_xyz(LandSpec landSpec, float y, int pidx){
        // Start slots are spaced 10 apart per index pidx. In Circuit1 they are on x=-250 facing
        // -z, so pidx=3 gives z=30. In Circuit2 they are on z=300 facing -x, so pidx=0 gives x=-50.
        // Other modes use the base placement.
        if(Neighbor.game_mode.equals("Circuit1")) {
            // Row 0 is the start position and row 1 the xz gaze, the two rows GSPreFootB reads;
            // row 3 repeats the gaze.
            return new float[][]{
                    new float[]{-250f, y, (pidx * 10)},
                    new float[]{0f, 0f, -1f},
                    ZV(),
                    new float[]{0f, 0f, -1f},
            };
        }
        else if(Neighbor.game_mode.equals("Circuit2")) {
            return new float[][]{
                    new float[]{(pidx * 10)-50f, y, 300f},
                    new float[]{-1f, 0f, 0f},
                    ZV(),
                    new float[]{-1f, 0f, 0f},
            };
        }
        else return super.role3_default_vecs_xyz(landSpec, y, pidx);
    }

    @Override
    void create_role3_finished(Neighbor neighbor){
        GameSpec gs = Neighbor.game_spec();
        // The course gpos y is the height of the default tank, looked up by its key in tank_Dic.
        float default_pos_y = Neighbor.tank_Dic.get(gs.default_tank).height;

        if(Neighbor.game_mode.equals("Circuit1")) {
            // The crew list and its name match those used for the welding args in args_append_clo.
            // Modes other than the two circuits create no course.
            neighbor.create_role9(
                    x540_z540_circuit1_crews,
                    "x540_z540_circuit1_crews",
                    null,
                    new float[]{0f, default_pos_y, 0f},// gpos
                    UZ(),//gforward
                    0f,
                    1.0f,
                    null,
                    Nbu.smoke_when_tank_slide,
                    true,
                    true,
                    true,
                    true,
                    false
            );
        }
        else if(Neighbor.game_mode.equals("Circuit2")) {
            neighbor.create_role9(
                    x400_z600_circuit2_crews,
                    "x400_z600_circuit2_crews",
                    null,
                    new float[]{0f, default_pos_y, 0f},// gpos
                    UZ(),//gforward
                    0f,
                    1.0f,
                    null,
                    Nbu.smoke_when_tank_slide,
                    true,
                    true,
                    true,
                    true,
                    false
            );
        }
    }
    //////////////////////////////////////
    @Override //role5 sozai others initial action
    void stagestart_create_role5s_clo(Neighbor neighbor){
        float[] pos;
        // In Circuit1 the core is at z=150 on the x=-250 start line, whose slots face -z. In
        // Circuit2 it is at x=50 on the z=300 start line, whose slots face -x.
        if(Neighbor.game_mode.equals("Circuit1")) {
            pos = new float[]{-250f, 20f, 150f};
        }
        else if(Neighbor.game_mode.equals("Circuit2")) {
            pos = new float[]{(50f), 20f, 300f};
        }
        else return;
        Nbu.Tank tank = Nbu.tkey2tank(neighbor.MY_TANK_KEY);
        String cata_name_core = "rapt_core2";
        int captain = Neighbor.GOD_KEY;
        int admiral = Neighbor.GOD_KEY;
        // The core's forward is the local tank's mvu at stage start; core_crush3 later pushes
        // tanks along the core's own mvu.
        neighbor.create_role5(cata_name_core,
                admiral,
                captain,
                pos,//gpos,
                tank.mvu//gforward
        );
    }



}
