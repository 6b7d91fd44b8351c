/*
 * Runs a bean-collecting game mode in which colored beans drift into the arena and players score
 * by touching them. On each timer tick a bean may spawn at the arena edge, while fewer than five
 * are alive, and a countdown advances. Touching a bean kills it and appends its color index to
 * that player's hand of up to three. The hand is matched against OUTPUT_TBL for single or combo
 * bonuses, and a score panel is redrawn. The three static per-player maps must be built by
 * stagestart_create_role5s_clo before any touch or countdown end reads them. When the countdown
 * hits zero, the score spread between top and bottom players becomes their final points and the
 * game ends.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

//─────────────────────────────────────────────────────────────────────GSTriBeans
public class GSTriBeans extends GameSpec{

    static final float BEANS_SIZE=7.0f;
    static final String BEANS_PREFIX="TriBeansPrefix";

    /**
     * Countdown length in ticks; while running, the shown point value is the remaining ticks
     * divided by 100, so it starts near 30.
     */
    public static final int BEANS_TC_MAX=3000;

    private static int beans_tc=BEANS_TC_MAX;

    /**
     * The catalog name is the prefix plus the color index, for example 3 gives "TriBeansPrefix3".
     */
    static String beans_cata_name(int vis){return BEANS_PREFIX+vis;}

    /**
     * Skips the 14 characters of BEANS_PREFIX and parses the rest, so it inverts beans_cata_name.
     */
    static int beans_vis(String cn){return Integer.parseInt(cn.substring(14));}

    /**
     * A scoring pattern: three color indices in order, with -1 marking an empty slot, a bonus, and
     * a display title.
     */
    public static class Output{
        int[] viss;
        int bonus;
        String title;
        boolean role6_to_be;
        Output(int[] viss,int bonus,String title,boolean is_role6){
            this.viss=viss;
            this.bonus=bonus;
            this.title=title;
            this.role6_to_be=is_role6;
        }
    }

    /**
     * The first six rows are indexed by color, so OUTPUT_TBL[vis] gives a lone bean's bonus. A
     * hand matches a row only when all three slots, including the -1 padding, are equal in order.
     */
    public static Output[] OUTPUT_TBL={
        new Output(new int[]{0    ,-1   ,-1},10 ,"White",false),
        new Output(new int[]{1    ,-1   ,-1},20 ,"Green",false),
        new Output(new int[]{2    ,-1   ,-1},30 ,"Yellow",false),
        new Output(new int[]{3    ,-1   ,-1},70 ,"Red",false),
        new Output(new int[]{4    ,-1   ,-1},100,"Cyan",false),
        new Output(new int[]{5    ,-1   ,-1},100,"Blue",false),
        new Output(new int[]{0    ,0    ,-1},30 ,"Double",false),
        new Output(new int[]{1    ,1    ,-1},60 ,"Double",false),
        new Output(new int[]{2    ,2    ,-1},90 ,"Double",false),
        new Output(new int[]{3    ,3    ,-1},210,"Double",false),
        new Output(new int[]{4    ,4    ,-1},300,"Double",false),
        new Output(new int[]{5    ,5    ,-1},400,"Double",false),
        new Output(new int[]{0    ,0    ,0},100,"Flush",true),
        new Output(new int[]{2    ,0    ,0},100,"Donald",true),
        new Output(new int[]{0    ,2    ,0},100,"Chick",true),
        new Output(new int[]{0    ,0    ,2},100,"SeaCat",true),
        new Output(new int[]{0    ,1    ,2},100,"Hawk",true),
        new Output(new int[]{2    ,1    ,0},100,"Eagle",true),
        new Output(new int[]{0    ,2    ,2},200,"Falcon",true),
        new Output(new int[]{2    ,0    ,2},200,"Raptor",true),
        new Output(new int[]{2    ,2    ,0},300,"Thunderbird",true),
        new Output(new int[]{1    ,1    ,1},200,"Pulsar",true),
        new Output(new int[]{3    ,1    ,1},300,"Wolf",true),
        new Output(new int[]{1    ,3    ,1},300,"Unicorn",true),
        new Output(new int[]{1    ,1    ,3},300,"Dragon",true),
        new Output(new int[]{1    ,2    ,3},300,"Kraken",true),
        new Output(new int[]{3    ,2    ,1},300,"Tornade",true),
        new Output(new int[]{1    ,3    ,3},600,"Mirage",true),
        new Output(new int[]{3    ,1    ,3},600,"Cobra",true),
        new Output(new int[]{3    ,3    ,1},900,"Phoenix",true),
        new Output(new int[]{2    ,2    ,2},600 ,"Jaguar",true),
        new Output(new int[]{4    ,2    ,2},1000,"Pirarucu",true),
        new Output(new int[]{2    ,4    ,2},1000,"Anaconda",true),
        new Output(new int[]{2    ,2    ,4},1000,"Condor",true),
        new Output(new int[]{2    ,3    ,4},1000,"Olympus",true),
        new Output(new int[]{4    ,3    ,2},1000,"Kilauea",true),
        new Output(new int[]{2    ,4    ,4},2000,"K2",true),
        new Output(new int[]{4    ,2    ,4},2000,"Brocken",true),
        new Output(new int[]{4    ,4    ,2},3000,"Lhotse",true),
        new Output(new int[]{3    ,3    ,3},2000,"Rosier",true),
        new Output(new int[]{5    ,3    ,3},3000,"Crystal",true),
        new Output(new int[]{3    ,5    ,3},3000,"Zircon",true),
        new Output(new int[]{3    ,3    ,5},3000,"Pyrope",true),
        new Output(new int[]{3    ,4    ,5},3000,"Diamond",true),
        new Output(new int[]{5    ,4    ,3},3000,"Marble",true),
        new Output(new int[]{3    ,5    ,5},6000,"Moonstone",true),
        new Output(new int[]{5    ,3    ,5},6000,"Larimar",true),
        new Output(new int[]{5    ,5    ,3},9000,"Emerald",true),
        new Output(new int[]{4    ,4    ,4},6000,"Mermaid",true),
        new Output(new int[]{5    ,5    ,5},18000,"Lightning",true),
    };

    /**
     * Bean fill colors as 0..1 RGB, indexed by color index; BEANS_TEXT_COLS holds darker shades
     * used as the combo panel background.
     */
    public static float[][] BEANS_COLS={{1.0f,1.0f,1.0f},{0.2f,1.0f,0.2f},{1.0f,1.0f,0.2f},{1.0f,0.2f,0.2f},{0.2f,1.0f,1.0f},{0.2f,0.2f,1.0f},};
    public static float[][] BEANS_TEXT_COLS={{0.3f,0.3f,0.3f},{0.2f,0.6f,0.2f},{0.5f,0.5f,0.1f},{0.8f,0.2f,0.2f},{0.1f,0.6f,0.6f},{0.2f,0.2f,0.6f},};

    @SuppressWarnings("unused")
    GSTriBeans(String default_tank,String default_land,boolean is_team_game,int players_num_enough,GameSpec.Gt gaze_type,GameSpec.St scope_type,float[] default_gEyeFar,float[] default_gEyeDeg,float[] gZShift,float[][][] controlTransform,String[] usage,String title,float[] col_light,float[] col_dark,String group){
        super(default_tank,default_land,is_team_game,players_num_enough,gaze_type,scope_type,default_gEyeFar,default_gEyeDeg,gZShift,controlTransform,usage,title,col_light,col_dark,group);//super
    }

    @Override
    public Bitmap title_plus(int max_player){
        // Scales the asset to 200 px wide and keeps its aspect ratio, for example a 400x100 source
        // becomes 200x50.
        Bitmap src=Uiu.assets_png(MainActivity.ma,"CommonImage/TriBeansPlus.png");
        float width=200.0f;
        Bitmap bmp=Bitmap.createBitmap((int)width,(int)(src.getHeight()*width/src.getWidth()),Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bmp);
        Paint paint=new Paint();
        canvas.drawBitmap(src,new Rect(0,0,src.getWidth(),src.getHeight()),new Rect(0,0,bmp.getWidth(),bmp.getHeight()),paint);
        return bmp;
    }

    @Override
    HashMap<String,Nbu.Cata> catalog_append_clo() {
        HashMap<String,Nbu.Cata> ans=new HashMap<>();
        // Registers one bean catalog per color index, all sharing size and sound and differing
        // only in color and name.
        for(int i=0;i<BEANS_COLS.length;i++){//0 to 5
            ans.put(beans_cata_name(i),new Nbu.Cata(
                BEANS_COLS[i],"true_gray.png","kyuu",BEANS_SIZE,null,Nbu.Ct.OBAKE,Nbu.Mt.STRAIGHT,0,null,0.16f,999,0,600,100,3.5f,0,0,0,5,0,null,1,0,"_splice_po5.wav",true,new float[]{0,2.6192355f,0},true,0,3.5f,BEANS_SIZE*2
            ));
        }
        return ans;
    }

    @Override
    void timer_first_top_clo(Neighbor nb){
        if(Neighbor.is_game_over) return;
        // A bean spawns only when the random draw hits 0, and only while fewer than five are
        // alive.
        if(Uiu.rnd(0,100)==0){
            if(nb.number_living_role5()<5){
                // A random yaw turns the unit X axis into a direction; the bean starts 5 units
                // inside half the land width along it and moves back toward the center, deflected
                // by up to 30 degrees.
                float[] axis=Mat.m4v3(Mat.rot4("Y",Uiu.rnd(0,360)),UX());
                float[] x=Vec.scl(axis,nb.land().xlen/2.0f-5);
                float[] v=Mat.m4v3(Mat.rot4("Y",Uiu.rnd(-30, 30+1)),Vec.inv(axis));
                nb.create_role5(random_beans_cata_name(),Neighbor.GOD_KEY,Neighbor.GOD_KEY,x,v);
            }
        }
        beans_tc--;
        if(beans_tc<=0){
            // Final scoring example: with scores 450, 200 and 200, the spread is 250, which
            // becomes 2 after dividing by 100. The single top player gets 2/1=2 and each bottom
            // player gets -2/2=-1.
            int tiri_sai=Collections.max(score_Dic.values())-Collections.min(score_Dic.values());
            int max=Collections.max(score_Dic.values());
            int min=Collections.min(score_Dic.values());

            int max_ninzu=0;int min_ninzu=0;
            // The max test comes first, so when all scores are equal every player counts as a top
            // scorer and min_ninzu stays 0.
            for(int pt:score_Dic.values()){
                if(pt==max){max_ninzu++;}
                else if(pt==min){min_ninzu++;}
            }

            tiri_sai=tiri_sai/100;
            for(int pidx:score_Dic.keySet()){
                int pt=score_Dic.get(pidx);
                Nbu.Tank t=Nbu.pidx2tank(pidx);
                if(pt==max){
                    t.point=tiri_sai/max_ninzu;
                }else if(pt==min){
                    t.point=-tiri_sai/min_ninzu;
                }else{
                    t.point=0;
                }
            }
            Nbu.let_max_win_print_lose_dark();
            nb.gameover_closure("Game Set");
            // Resetting the countdown here lets the next stage start a fresh count, since beans_tc
            // is static.
            beans_tc=BEANS_TC_MAX;
        }else{
            // Every 100 ticks every tank's point shows the remaining time and the score view is
            // refreshed.
            if(beans_tc%100==0){
                for(int i=0;i<Nbu.current_player_num;i++){
                    Nbu.Tank t=Nbu.pidx2tank(i);
                    t.point=beans_tc/100;
                }
                MainActivity.ma.imv.update_imageview_only_score();
            }
        }
    }

    @Override
    void stagestart_create_role5s_clo(Neighbor nb){
        // Each player index from 0 gets an empty hand, a zero score and an empty list of achieved
        // outputs.
        hand_Dic=new HashMap<Integer, ArrayList<Integer>>(){{
            for(int i=0;i<Nbu.current_player_num;i++){
                put(i,new ArrayList<Integer>());
            }
        }};
        score_Dic=new HashMap<Integer, Integer>(){{
            for(int i=0;i<Nbu.current_player_num;i++){
                put(i,0);
            }
        }};
        outs_Dic=new HashMap<Integer, ArrayList<Output>>(){{
            for(int i=0;i<Nbu.current_player_num;i++){
                put(i,new ArrayList<Output>());
            }
        }};
    }

    /**
     * Per-player hand of color indices, holding 0 to 3 entries.
     */
    static HashMap<Integer,ArrayList<Integer>> hand_Dic;//0,1,2(len)
    static HashMap<Integer,Integer> score_Dic;
    /**
     * Per-player history of combo outputs, drawn as scattered titles on the score panel.
     */
    static HashMap<Integer,ArrayList<Output>> outs_Dic;


    @Override
    void drive5_jama_touched_clo(Neighbor nb,int vknd,Nbu.Jama j1){
        int player=j1.touching_player;
        float[] special_col=j1.visual.col;

        //a jama is killed

        nb.kill_jama(j1,true,special_col,"true_gray.png");

        // A full hand is kept after a combo so it stays drawn, and is cleared only when the next
        // bean arrives.
        ArrayList<Integer> hand=hand_Dic.get(player);
        if(hand.size()==3){hand.clear();}
        int vis=beans_vis(j1.cata_name);
        hand.add(vis);
        Output out=get_output(hand);

        // Only a three-bean hand that matches a row counts as a combo; a partial or unmatched hand
        // scores the lone bean's row bonus.
        boolean is_combo=(hand.size()==3 && out!=null);

        int get_pt=is_combo ?out.bonus :OUTPUT_TBL[vis].bonus;
        // A combo takes the color of the highest index in its pattern.
        float[] col=is_combo ?BEANS_COLS[Uiu.max(out.viss)] :BEANS_COLS[vis];
        String se=is_combo ?"_splice_drone_betray_24bit.wav" :"_splice_po5.wav";
        if(is_combo){outs_Dic.get(player).add(out);}
        int pt=score_Dic.get(player);pt+=get_pt;score_Dic.put(player, pt);//スコア加算
        Sdp.play(se, 1.0f);

        Neighbor nb_this_player=MainActivity.ma.nb_array.get(player);
        // The panel is 20% of the player's current bitmap width and is turned to face opposite the
        // tank's yaw.
        int bmp_size_scl=5;int plus_size=(int)(nb_this_player.current_bmp_size()[0]*0.2f);
        Bitmap bmp=create_hand_plus(is_combo,outs_Dic.get(player),hand,pt,col,plus_size);
        nb_this_player.bitmap_base_deploy(null,bmp,Vec.rotY(Nbu.pidx2tank(player).mvu)+180,null);

        Nbu.print_player(get_pt+"",col,player,bmp_size_scl,2,0,true);
    }

    // 自分の手札のビジュアルを描く
    public static Bitmap create_hand_plus(boolean is_combo,ArrayList<Output> led,ArrayList<Integer> hand,int pt,float[] col,float plus_size){
        // Circles sit at center plus (i - toxtra) times diameter plus margin, so slots 0, 1 and 2
        // land left, center and right.
        int toxtra=1;// index of the middle slot

        float head_hoko=plus_size*0.2f;
        float cir_sai=plus_size*0.15f;
        float cir_mergin=plus_size*0.02f;

        float score_height=plus_size*0.25f;

        float lp_head_y=plus_size*0.9f;
        Bitmap bmp=Bitmap.createBitmap((int)plus_size,(int)plus_size,Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bmp);
        Paint paint=new Paint();

        if(is_combo){

            // The newest combo is the last entry in led; it becomes the header over a dark
            // background of its top color.
            Output out=led.get(led.size()-1);

            set_col_clo(paint,BEANS_TEXT_COLS[Uiu.max(out.viss)]);
            canvas.drawRect(0, 0, plus_size, plus_size,paint);

            String str=out.title;
            set_col_clo(paint,col);
            paint.setTextSize(head_hoko);
            float sai=paint.measureText(str);
            // An overlong title is shrunk by plus_size/sai so its width equals the panel width,
            // then drawn from x 0.
            if(sai<=plus_size){
                canvas.drawText(str,plus_size/2-sai/2,lp_head_y,paint);
            }else{
                paint.setTextSize(head_hoko*plus_size/sai);
                canvas.drawText(str,0,lp_head_y,paint);
            }
        }
        set_col_clo(paint,col);
        paint.setTextSize(head_hoko*1.5f);
        float sai=paint.measureText(pt+"");
        canvas.drawText(pt+"",plus_size/2-sai/2.f,score_height,paint);

        for(int i=0;i<hand.size();i++){
            int vis=hand.get(i);
            set_col_clo(paint,BEANS_COLS[vis]);
            canvas.drawCircle(plus_size/2+(i-toxtra)*(2*cir_sai+cir_mergin),plus_size/2,cir_sai,paint);
        }

        // Earlier outputs are scattered as small titles at random offsets and angles. During a
        // combo the newest is skipped because it is already the header.
        for(int i=0;i<(is_combo ?led.size()-1 :led.size());i++){
            Output out=led.get(i);
            set_col_clo(paint,BEANS_COLS[Uiu.max(out.viss)]);
            paint.setTextSize(head_hoko*0.6f);
            Nbu.draw_text_to_canvas(plus_size*0.5f+(plus_size-paint.measureText(out.title))*0.5f*Uiu.rnd_f11(),score_height+Uiu.rnd_f11()*plus_size*0.2f,Uiu.rnd_f11()*30f,(int)(head_hoko*0.6f),out.title,canvas,paint,false);
        }

        return bmp;
    }

    static void set_col_clo(Paint p,float[] rgb){
        // Maps 0..1 channels to opaque 0..255 color, for example 0.2 becomes 51.
        p.setColor(Color.argb(255,(int)(rgb[0]*255),(int)(rgb[1]*255),(int)(rgb[2]*255)));
    }

    private static String random_beans_cata_name(){
        // Color 0 (white) is the default for any draw that clears every threshold.
        int vis=0;
        int total=1000;
        int rnd=Uiu.rnd(0,total);
        // Draws below 460 pick a color. The bands have widths 5, 15, 50, 140 and 250 for colors 5
        // down to 1, so rarer colors carry higher bonuses.
        if(rnd<5){vis=5;}//5
        else if(rnd<20){vis=4;}//15
        else if(rnd<70){vis=3;}//50
        else if(rnd<210){vis=2;}//140
        else if(rnd<460){vis=1;}//250
        return beans_cata_name(vis);
    }

    public static Output get_output(ArrayList<Integer> hand){
        // The hand is padded with -1 so one, two or three beans can be compared against every
        // table row, for example [3,3] matches the second "Double" row for 3.
        int[] viss={-1,-1,-1};
        for(int i=0;i<hand.size();i++){
            viss[i]=hand.get(i);
        }

        ArrayList<Output> outs=new ArrayList<>();
        for(int i=0;i<OUTPUT_TBL.length;i++){
            if(viss[0]==OUTPUT_TBL[i].viss[0] && viss[1]==OUTPUT_TBL[i].viss[1] && viss[2]==OUTPUT_TBL[i].viss[2]){
                outs.add(OUTPUT_TBL[i]);
            }
        }

        if(outs.size()==0){
            return null;
        }
        // When several rows match, one is chosen at random; with no match the result is null.
        return outs.get(Uiu.rnd(0,outs.size()));
    }

    @Override
    String play_music_clo(){return "_C_120_8groove_FGCF_pvm3.wav";}

    /**
     * Every tank gets 30 max HP regardless of the incoming value or order.
     */
    @Override
    int role3_maxHP(int maxHP,int order){return 30;}

}
