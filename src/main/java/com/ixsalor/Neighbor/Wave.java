/*
 * Simulates one travelling surf wave over a shoreline polyline and judges every surfing player
 * against it each step. init_wave_clo draws the wave's size, phase ages and speed from an Area row
 * and places the shoreline around pos. On the owner, wave_anime moves the wave line wpos by wpit
 * along wmvu, restarts it once every part is past AgeWhite, and rebuilds the drawn body from
 * ocean_forge samples. ocean_forge turns a point into one or more surface layers tagged with a
 * Zone, using wave_age and the Swell, Break and White profiles. raft_drive tilts each player's
 * raft to that surface, and midst_last_surf_pointer runs judge_action, update_surfer_according_to
 * and dress_score_according_to in that order, keeping per-player state in judge_Dic.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;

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
import java.util.Collections;
import java.util.HashMap;

/**
 * Geometry is worked in the xz plane through Nbu.vxz before sampling, and every height comes from
 * the profile helpers rear_h_cloclo, swell_h_cloclo, break_h_cloclo and white_h_cloclo.
 */
class Wave extends Nbu.Raku{

    /////////////////// Body Type Flags //////////////////////////////////////// //////////
    static final int MAPTEX   = 1;
    /**
     * Bits combined in bodytype and tested by bodytype_contain: MAPTEX deploys and draws map
     * texture tiles, GRIDLINE draws grid bars over the surface, EDGELINE draws swell, break and
     * hot-zone edge bars; a value such as 5 enables MAPTEX and EDGELINE together.
     */
    static final int GRIDLINE = 2;
    static final int EDGELINE = 4;

    /////////////////// Surfer Setting //////////////////////////////////////// //////////
    private static final String GMESH = "sbox90";
    private static final float MDW_CAT_CLIMB_Y = 15.0f;
    /**
     * Distance ahead of the wave line (dz along wmvu) under which reaching Top counts as CLIMBTOP;
     * at or past it judge_action gives WIPEOUT_H, and on a tube entry it picks CLIMBMID instead of
     * CLIMBTOP.
     */
    private static final float MDW_CAT_LIP_Z = 20.0f;
    private static final float MDW_CAT_SIZE_Y = 7.0f;
    public  static final float PADDLE_RUN_MAX = 0.6f;
    /**
     * A stopped rider turns to hima when shared_age minus tc_stop equals this value.
     */
    private static final int   STOP_HIMA_TC = 1000;
    public  static final float SURFER_DRUN_PER_GRAVITY = 0.01f;
    public  static final float SURFER_DRUN_PER_HANDLE = 0.006f;
    public  static final float SURFER_GRA_ROT_PIT_MAX = 0.8f;
    /**
     * Lip window: leaving the lip fewer than this many shared_age steps after tc_lip scores
     * OFFLIP; aerial landings on Barrel or Top backdate tc_lip by this amount, so they score
     * FLOATER or ROLLER instead.
     */
    private static final int   SURFER_LIP_TC = 50;
    /**
     * Minimum run for a CLIMBTOP rider on Barrel or Top to launch AIRSET with upward handle input.
     */
    private static final float SURFER_RUN_AIR = 0.6f;
    /**
     * Cap on run after lip and push actions add barrel force to it in update_surfer_according_to.
     */
    public  static final float SURFER_RUN_MAX = 0.8f;
    /**
     * Takeoff needs run of at least this; any wave-riding state drops back to paddle when run is
     * at or below it.
     */
    private static final float SURFER_RUN_MIN = 0.125f;
    public  static final float SURFER_WATER_RESIST = 0.0015f;

    /////////////////// Ocean Color Setting //////////////////////////////////////// //////////
    private static final float[]       BREAK_COL = Nbu.C_WHI1;
    /**
     * Bar colours: BREAK_COL for lip-side bars, SWELL_COL for face bars, HZ_COL for the hot-zone
     * line, KUI_END_COL and KUI_MID_COL for end and middle land markers, WAVE_LINE_COL for the
     * wave-line box.
     */
    private static final float[]       SWELL_COL = Nbu.C_BLUT;
    private static final float[]          HZ_COL = Nbu.C_REDI;
    private static final float[]     KUI_END_COL = Nbu.C_CYA2;
    private static final float[]     KUI_MID_COL = Nbu.C_ORA1;
    private static final float[]   WAVE_LINE_COL = Nbu.C_CYA2;


    /////////////////// Area Setting //////////////////////////////////////// //////////
    public static class Area{
        /**
         * Only srndb and lands are read in this file, by init_wave_clo. srndb holds 14 ints as
         * min,max pairs scaled by num: sizeY, sizeZ, AgeSwell, the AgeBreak step, the AgeWhite
         * step, the turn of wmvu about Y, and wave speed divided by 200. lands lists (x, z) shore
         * points; an empty array asks for a random shoreline.
         */
        float[] col;
        String tex;
        String name;
        float[] watch_col;
        String wav;
        int[] srndb;
        float[][] lands;
        Area(float[] col, String tex, String name, float[] watch_col, String wav, int[] srndb, float[][] lands){
            this.col = col;
            this.tex = tex;
            this.name = name;
            this.watch_col = watch_col;
            this.wav = wav;
            this.srndb = srndb;
            this.lands = lands;
        }
    }
    /**
     * Ten-entry srndb prefixes, five min,max pairs in srndb order; area rows mix GOOD and NORMAL
     * pairs. With GOOD_RANGE and num 1, sizeY is drawn from 250..500 and AgeBreak lands between
     * AgeSwell+250 and AgeSwell+500.
     */
    private static final int    [] GOOD_RANGE = {250, 500, 350, 600, 250, 500, 250, 500,  50, 100};
    private static final int    []NORMAL_RANGE = {100, 300, 200, 400, 100, 300, 100, 300,  50, 100};
    /**
     * Empty lands array; rows that use it get the random shoreline built in init_wave_clo.
     */
    private static final float[][] _RND = new float[0][];
    private static final float[] WHITE_COL = {1f,1f,1f};
    private static final float[] BLACK_COL = {0f,0f,0f};
    /**
     * Indexed by area_idx. Rows 0–12 turn wmvu by a value from -30..30 and use random shores;
     * later rows use narrow ranges such as 600,601, giving nearly fixed sizes. Row 13 with num 1
     * gives sizeY≈600, sizeZ≈600, AgeSwell≈300, AgeBreak≈800, AgeWhite≈1200 and wpit between 0.5
     * and 0.505.
     */
    public  static final Area[]  MDW_AREA_ARY =
            new Area[]{
            new Area(new float[]{0.10f, 0.10f, 0.80f}, "true_gray.png", "00 All Good"     , new float[]{0.90f, 0.90f, 0.00f}, "_C_120_8groove_AmDmGF_btdg.wav", new int[]{GOOD_RANGE[0], GOOD_RANGE[1], GOOD_RANGE[2], GOOD_RANGE[3], GOOD_RANGE[4], GOOD_RANGE[5], GOOD_RANGE[6], GOOD_RANGE[7], GOOD_RANGE[8], GOOD_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.10f, 0.10f, 0.80f}, "true_gray.png", "01 Large thick"  , new float[]{0.90f, 0.90f, 0.00f}, "_C_120_8groove_AmDmGF_btdg.wav", new int[]{GOOD_RANGE[0], GOOD_RANGE[1], GOOD_RANGE[2],NORMAL_RANGE[3],NORMAL_RANGE[4],NORMAL_RANGE[5],NORMAL_RANGE[6],NORMAL_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.10f, 0.30f, 0.10f}, "true_gray.png", "02 Large merrow" ,       WHITE_COL                   , "_C_120_8groove_AmGAmC_4rt7.wav", new int[]{GOOD_RANGE[0], GOOD_RANGE[1],NORMAL_RANGE[2],NORMAL_RANGE[3], GOOD_RANGE[4],NORMAL_RANGE[5],NORMAL_RANGE[6],NORMAL_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.60f, 0.10f, 0.20f}, "true_gray.png", "03 Large barrel" ,       WHITE_COL                   , "_C_120_8groove_ECAmDm_1bem.wav", new int[]{GOOD_RANGE[0], GOOD_RANGE[1],NORMAL_RANGE[2],NORMAL_RANGE[3],NORMAL_RANGE[4],NORMAL_RANGE[5], GOOD_RANGE[6],NORMAL_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.41f, 0.49f, 0.71f}, "true_gray.png", "04 Thick large"  , new float[]{0.90f, 0.50f, 0.50f}, "_C_120_8groove_AmDmGC_2zi6.wav", new int[]{GOOD_RANGE[0],NORMAL_RANGE[1], GOOD_RANGE[2], GOOD_RANGE[3],NORMAL_RANGE[4],NORMAL_RANGE[5],NORMAL_RANGE[6],NORMAL_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.53f, 0.37f, 0.75f}, "true_gray.png", "05 Thick merrow" , new float[]{0.40f, 0.20f, 0.20f}, "_C_120_8groove_FCGAm_i6kf.wav" , new int[]{NORMAL_RANGE[0],NORMAL_RANGE[1], GOOD_RANGE[2], GOOD_RANGE[3], GOOD_RANGE[4],NORMAL_RANGE[5],NORMAL_RANGE[6],NORMAL_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.97f, 0.55f, 0.39f}, "true_gray.png", "06 Thick barrel" ,       WHITE_COL                   , "_C_120_8groove_AmGAmC_f58s.wav", new int[]{NORMAL_RANGE[0],NORMAL_RANGE[1], GOOD_RANGE[2], GOOD_RANGE[3],NORMAL_RANGE[4],NORMAL_RANGE[5], GOOD_RANGE[6],NORMAL_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.45f, 0.97f, 0.85f}, "true_gray.png", "07 Merrow large" ,       WHITE_COL                   , "_C_120_8groove_FGAmC_ysfn.wav" , new int[]{GOOD_RANGE[0],NORMAL_RANGE[1],NORMAL_RANGE[2],NORMAL_RANGE[3], GOOD_RANGE[4], GOOD_RANGE[5],NORMAL_RANGE[6],NORMAL_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.31f, 0.53f, 0.97f}, "true_gray.png", "08 Merrow thick" , new float[]{0.00f, 0.00f, 0.20f}, "_C_120_8groove_CECAm_qcg2.wav" , new int[]{NORMAL_RANGE[0],NORMAL_RANGE[1], GOOD_RANGE[2],NORMAL_RANGE[3], GOOD_RANGE[4], GOOD_RANGE[5],NORMAL_RANGE[6],NORMAL_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.72f, 0.79f, 0.00f}, "true_gray.png", "09 Merrow barrel", new float[]{0.10f, 0.10f, 0.90f}, "_C_120_8groove_FCGAm_jbye.wav" , new int[]{NORMAL_RANGE[0],NORMAL_RANGE[1],NORMAL_RANGE[2],NORMAL_RANGE[3], GOOD_RANGE[4], GOOD_RANGE[5], GOOD_RANGE[6],NORMAL_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.91f, 0.77f, 0.32f}, "true_gray.png", "10 Barrel large" , new float[]{1.00f, 0.00f, 0.00f}, "_C_120_8groove_FGCAm_54fi.wav" , new int[]{GOOD_RANGE[0],NORMAL_RANGE[1],NORMAL_RANGE[2],NORMAL_RANGE[3],NORMAL_RANGE[4],NORMAL_RANGE[5], GOOD_RANGE[6], GOOD_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.24f, 0.41f, 0.77f}, "true_gray.png", "11 Barrel thick" , new float[]{1.00f, 0.00f, 1.00f}, "_C_120_8groove_AmDmGC_4dx8.wav", new int[]{NORMAL_RANGE[0],NORMAL_RANGE[1], GOOD_RANGE[2],NORMAL_RANGE[3],NORMAL_RANGE[4],NORMAL_RANGE[5], GOOD_RANGE[6], GOOD_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.57f, 0.64f, 0.23f}, "true_gray.png", "12 Barrel merrow", new float[]{0.10f, 0.90f, 0.90f}, "_C_120_8groove_AmCGAm_volo.wav", new int[]{NORMAL_RANGE[0],NORMAL_RANGE[1],NORMAL_RANGE[2],NORMAL_RANGE[3], GOOD_RANGE[4],NORMAL_RANGE[5], GOOD_RANGE[6], GOOD_RANGE[7],NORMAL_RANGE[8],NORMAL_RANGE[9],-30,30,50,150}, _RND),
            new Area(new float[]{0.80f, 0.80f, 0.10f}, "mono_daikon.png"    , "13 Jaws"         , WHITE_COL, "_C_120_8groove_AmDmGAm_8iku.wav", new int[]{600,601,600,601,300,301,500,501,400,401, -1, 1,100,101}, new float[][]{{-1500,0},{0,-1000},{1500,0}}),
            new Area(new float[]{0.10f, 0.80f, 0.10f}, "mono_daikon.png"    , "14 Tube right"   , WHITE_COL, "_C_120_8groove_AmFBmE_2cfi.wav" , new int[]{400,401,400,401,400,401,500,501,100,101,-14,-13,100,200}, new float[][]{{-1300,0},{1300,0}}),
            new Area(new float[]{0.80f, 0.10f, 0.10f}, "mono_daikon.png"    , "15 Tube left"    , WHITE_COL, "_C_120_8groove_CAmDmE_8bjb.wav" , new int[]{400,401,400,401,400,401,500,501,100,101, 13, 14,100,200}, new float[][]{{-1300,0},{1300,0}}),
            new Area(new float[]{0.45f, 0.97f, 0.85f}, "true_gray_heart.png", "16 Floater right", BLACK_COL, "_C_120_8groove_DmAmCG_cbn7.wav" , new int[]{400,401,400,401,400,401,500,501,100,101,-14,-13,150,200}, new float[][]{{-1500,-400},{-1050,-600},{-600,-100},{600,-300},{1050,200},{1500,0}}),
            new Area(new float[]{0.72f, 0.79f, 0.00f}, "true_gray_heart.png", "17 Floater left" , BLACK_COL, "_C_120_8groove_AmDmGC_iodv.wav" , new int[]{400,401,400,401,400,401,500,501,100,101, 13, 14,150,200}, new float[][]{{-1500,0},{-1050,200},{-600,-300},{600,-100},{1050,-600},{1500,-400}}),
            new Area(new float[]{0.50f, 0.50f, 0.50f}, "spheres.png"        , "18 Gizagiza"     , BLACK_COL, "_C_120_8groove_GAmDmAm_gg88.wav", new int[]{150,151,200,201,300,301,500,501,400,401, -1, 1,100,300}, new float[][]{{-1500,0},{-1200,600},{-900,0},{-600,600},{-300,0},{0,600},{300,0},{600,600}}),
            new Area(new float[]{0.50f, 0.50f, 0.50f}, "djgp.png"           , "19 Eternal tube" , BLACK_COL, "_C_120_8groove_GAmFE_zmdq.wav"  , new int[]{900,901,600,601,100,101,700,701,100,101, -1, 1,100,200}, new float[][]{{-1500,400},{1500,0}}),
            new Area(new float[]{0.50f, 0.50f, 0.50f}, "madwave.png"        , "20 Almost flat"  , BLACK_COL, "_C_120_8groove_FGAmC_ieme.wav"  , new int[]{ 50, 51,600,601,400,401,400,401,100,101, -1, 1,100,200}, new float[][]{{-1500,0},{1500,0}})
    };


/////////////////// World Content Setting //////////////////////////////////////// //////////
    float[]       wcrs;
    /**
     * wmvu is the wave's travel direction (mvu turned about Y by srndb[10..11]) and wcrs = UY ×
     * wmvu runs along the wave line; wpos is a point on that line, moved by wpit along wmvu each
     * owner frame.
     */
    float[]       wmvu;
    float[]       wpos;
    /**
     * Extent of the first-to-last shore chord along wcrs; the wave line spans this width centred
     * on wpos.
     */
    float         wave_width;
    /**
     * Break-edge segments rebuilt on every wave_shape_mrefs_clo call and read by
     * is_rushing_for_barrel_clo; before the first draw the list is empty and that check returns
     * true.
     */
    public          ArrayList<float[][]> bz_lines_xz_for_escaping_from_barrel_check = new ArrayList<>();
    /**
     * One surface sample: pos is the xz point with the surface height in y (Break and White layers
     * are also shifted forward along wmvu), wa the WaveAge at its lateral position, zone its
     * class.
     */
    public static class OceanForge{float[] pos; WaveAge wa; Zone zone;OceanForge(float[] pos,WaveAge wa,Zone zone){this.pos=pos;this.wa=wa;this.zone=zone;}}
    /**
     * age is how far the wave line has passed the shore along wmvu at one lateral position, or
     * null outside the shore's lateral span; h1 is the foot point on the wave line.
     */
    public static class WaveAge{Float age;float[] h1;WaveAge(Float age,float[] h1){this.age=age;this.h1=h1;}}
    /**
     * Rear lies behind the crest, Swell and Tube on the face ahead of it, Top, Barrel and Soup on
     * the lip layer over the face; Break, White and Water come only from back sampling (allowXL
     * true); Out and Flat carry no wave.
     */
    public enum Zone{Out,Flat,Swell,Tube,Barrel,Soup,Top,Rear,Break,White,Water}
    /**
     * Set when the end-of-wave timer is scheduled so it is scheduled once per cycle; init_wpos
     * clears it.
     */
    private boolean is_waiting_init; // wpos update NG flag
    /**
     * Shoreline polyline in world xz; its first and last points fix wave_width and its extreme
     * points along wmvu feed inside0_outside1.
     */
    float[][]                     lands;
    /**
     * Face length: the swell falls from full height at xz 0 to zero at xz sizeZ, and the lip reach
     * bz grows up to it.
     */
    float                         sizeZ;
    /**
     * Peak swell height, reached when age equals AgeSwell.
     */
    float                         sizeY;
    /**
     * Length of the cosine back slope behind the crest, set to sizeZ/2.
     */
    float                        rearLen;
    /**
     * Distance behind the crest past which a riding surfer wipes out (or returns to paddle after
     * an aerial landing); derived in init_wave_clo.
     */
    float            rearRideLimitZ;
    /**
     * Phase thresholds on WaveAge.age, increasing: up to AgeSwell the swell grows, up to AgeBreak
     * the lip throws forward, up to AgeWhite white water, beyond that flat.
     */
    float                      AgeSwell;
    float                      AgeBreak;
    float                      AgeWhite;
    /**
     * Per-player surf state: riding is the current state, action the event for this step, each
     * tc_* a shared_age stamp or null. judge_action returns a new Judge each step, and
     * dress_score_according_to then clears some stamps on that same stored instance.
     */
    public static class Judge{String riding;String action;Integer tc_tube;Integer tc_lip;Integer tc_air;Integer tc_stop;Integer tc_wipe;
        Judge(String riding,String action,Integer tc_tube,Integer tc_lip,Integer tc_air,Integer tc_stop,Integer tc_wipe){
            this.riding = riding;this.action = action;this.tc_tube = tc_tube;this.tc_lip = tc_lip;this.tc_air = tc_air;this.tc_stop = tc_stop;this.tc_wipe = tc_wipe;
        }}
    /**
     * Feedback for one action: shown text and colour, points (a flat amount, or per elapsed
     * shared_age step for ROLLER, FLOATER, TUBEOUT and AIREND) and a sound file.
     */
    public static class Dress{String disp;float[] col;float pts;String wav;Dress(String disp,float[] col,float pts,String wav){
        this.disp = disp;this.col  = col;this.pts  = pts;this.wav  = wav;}
    }
    /**
     * Keyed by judge action names; actions without an entry (RIDING, PADDLE, STOP and others) give
     * no text, sound or points, null disp shows nothing and zero pts adds no score.
     */
    public static final  HashMap<String,Dress> dress_Dic=new HashMap<String,Dress>(){{
        put("AIRSET", new Dress(           "Air !!", new float[]{1f,1f,1f},  0.0f, null));
        put("AIREND", new Dress(       "Aerial !!", new float[]{1f,1f,1f},  0.3f, "_splice_getit.wav"  ));
        put("TUBEIN", new Dress(                  null,           null,       0.0f, null));
        put("TUBERIDE", new Dress(                null,           null,       0.0f, null));
        put("TUBEGOOD", new Dress(           "Tube", new float[]{1f,1f,1f},  0.0f, null));
        put("TUBEOUT", new Dress(      "Tube Ride !!", new float[]{1f,1f,1f},  0.05f, "_splice_crazy.wav"  ));
        put("ROLLER", new Dress(  "Roller Coaster !!", new float[]{1f,1f,1f},  0.2f, "_splice_hands.wav"  ));
        put("FLOATER", new Dress(          "Floater !!", new float[]{1f,1f,1f},  0.22f, "_splice_push.wav"  ));
        put("OFFLIP", new Dress(    "Off the Lip !!", new float[]{1f,1f,1f}, 10.0f, "_splice_beatem.wav"));
        put("WIPEOUT_O", new Dress("Ride Failed.. .", new float[]{0.67f,0.67f,0.67f}, 0.0f, "_splice_ya.wav"   ));
        put("WIPEOUT_H", new Dress(  "Lip Failed.. .", new float[]{0.67f,0.67f,0.67f}, 0.0f, "_splice_ya.wav"   ));
        put("WIPEOUT_M", new Dress("Tube Failed.. .", new float[]{0.67f,0.67f,0.67f}, 0.0f, "_splice_ya.wav"   ));
        put("TAKEOFF", new Dress(              "Take Off", new float[]{0.67f,0.67f,0.67f}, 1.0f,  "_splice_letsgo.wav"));
        put("CLIMBTOP", new Dress(             null, new float[]{1f,1f,1f},       0.0f, null                 ));
        put("CLIMBMID", new Dress(             null, new float[]{1f,1f,1f},       0.0f, null                 ));
        put("BEPUSHED", new Dress(             null, new float[]{1f,1f,1f},       0.0f, null                 ));
        put("LANDING0", new Dress(      "Aerial !!", new float[]{1f,1f,1f},  10.0f, "_splice_getit.wav"  ));
        put("LANDING1", new Dress(      "Aerial and..", new float[]{0f,1f,0f}, 10.0f, "_splice_getit.wav"  ));
        put("LANDING3", new Dress(      "Aerial and ???", new float[]{1f,1f,1f},  10.0f, "_splice_getit.wav"  ));
        put("XL-FLOAT", new Dress(      "Float !", new float[]{1f,0f,0f},   0.7f,  null));
        put("CUTBACK", new Dress(          "Cutback !!", new float[]{1f,1f,1f},  10.0f, "_splice_doufeel.wav"));
        put("EDGEHIT", new Dress(          "EdgeHit", new float[]{0.67f,0.67f,0.67f}, 0.1f, null));
        put("PULLOUT", new Dress(          "Pull Out", new float[]{0.67f,0.67f,0.67f}, 0.0f, null));
    }};
    /**
     * Crew list with a single Levi.Box used as each player's raft; wave_anime uses half its
     * abso_len[1] plus 0.02 as the lift above the raft centre.
     */
    public        static final   ArrayList<Levi.Crew> RAFT =new ArrayList<Levi.Crew>(){{
        add(new Levi.Box(
            new  float[]{0,0,-1}          ,
            new  float[]{0.0f,0.0f,0.0f} ,
            new  float[]{50.0f,0.1f,50.0f}     , null));
    }};

    /////////////////// Appearance Variable and Control Setting //////////////////////////////////////// //////////
    private         float      gPit;
    /**
     * Cell counts along crs and mvu of the grid window drawn around wpos each frame, sized in
     * init_wave_clo from delta_wpos2grid_loop_org and gPit.
     */
    int     draw_loop_xnum;
    int     draw_loop_znum;
    /**
     * Distance the wave line moves along wmvu per owner frame, so every WaveAge.age grows by wpit
     * per frame.
     */
    float                      wpit;
    /**
     * Scale of the wave-line marker box: half of wave_width along the line, 1 high, 0.1 deep.
     */
    float[]                   wscl;
    /**
     * Bitmask of the body type flags, tested through bodytype_contain.
     */
    int                   bodytype;
    /**
     * Last body built by the owner; non-owner views return it unchanged.
     */
    public          Body       anime_body = new Body(new Body.Mref[0],null);
    /**
     * Per-frame body task: the owner moves the wave, schedules its restart, lifts tanks that sank
     * below their raft and rebuilds the whole body; other views only return anime_body.
     */
    public  static  Nbu.Anime7All wave_anime =new  Nbu.Anime7All(){
        @Override
        public Body task(Neighbor nbr,Nbu.Vt vt,int waveKey,Nbu.GameHandler hdr){
            // With no tank for this player an empty body is returned and the wave does not move.
            if(Nbu.tkey2tank(nbr.MY_TANK_KEY)==null) return new Body(new Body.Mref[0],null);
            Wave wave = (Wave) Nbu.rkey2raku(waveKey);
            if(vt==Nbu.Vt.OWNER){
                // Example: wpit 0.5 moves wpos 0.5 along wmvu this frame.
                wave.wpos = Vec.pls(wave.wpos,Vec.scl(wave.wmvu,wave.wpit));
                // naka is the land point farthest along wmvu, where the wave reaches shore last.
                float[] naka = wave.inside0_outside1()[0];
                // Once wpos is more than AgeWhite past naka, every lateral position has age above
                // AgeWhite, so the whole wave is flat; the flag keeps this from firing again until
                // init_wpos.
                if(Vec.dot(Vec.mns(wave.wpos,naka),wave.wmvu)>wave.AgeWhite&&!wave.is_waiting_init){
                    wave.is_waiting_init=true;
                    // When the timer fires, the game handler takes over if one is set; otherwise
                    // init_wpos restarts the wave at the outer shore and clears the flag.
                    Uiu.tmr_oneshot("Wave is wating for its end",1000,()->{
                        if(wave.handler!=null) wave.handler.task(nbr,waveKey,null);
                        else wave.init_wpos();
                    });
                }
                //Under Lift
                for(Levi raft : wave.raft_Dic.values()){
                    // raft_Dic is keyed by tank key, and creator_key is that same tank.
                    int kd  =raft.creator_key;//Not Raft Key
                    Nbu.Tank t_tank =Nbu.tkey2tank(kd);
                    // zvu is the raft's up vector; a negative dot means the tank is below the raft
                    // plane.
                    float[]  zvu =Neighbor.mvu_rotZ_to_zvu(raft.mvu,raft.rotZ);
                    if(Vec.dot(zvu,Vec.mns(t_tank.pos,raft.pos))<0){
                        float[] from=Vec.copy(t_tank.pos);
                        // Puts the tank back above the raft centre along zvu, then logs the old
                        // and new positions.
                        t_tank.pos=Vec.pls(raft.pos,Vec.scl(zvu,RAFT.get(0).abso_len[1]/2+0.02f));
                        under_check_log_clo(kd,from,t_tank.pos);
                    }
                }
                //Draw
                ArrayList<Body.Mref> brain=new ArrayList<>();
                // Surface tiles, grid bars and edge bars first, then the wave-line box, then one
                // marker per land point.
                brain.addAll(wave_shape_mrefs_clo(nbr,wave));
                brain.add(new Body.Mref("sbox",WAVE_LINE_COL,"true_gray.png",new Loca(new float[]{wave.wscl[0],wave.wscl[1],0.1f},wave.wmvu,0,wave.wpos)));
                for(int i=0;i<wave.lands.length;i++){
                    float[] a      =wave.lands[i];
                    // End markers stand at full sizeY in KUI_END_COL, middle ones at 70% in
                    // KUI_MID_COL; with sizeY 300 that is 300 and 210.
                    boolean is_end =(i==0||i==wave.lands.length-1);
                    float[] scl    =new float[]{1,wave.sizeY*(is_end?1:0.7f),1};
                    float[] col    =is_end?KUI_END_COL:KUI_MID_COL;
                    brain.add(new Body.Mref("maru",col,"true_gray.png",new Loca(scl,unitZ(),0,a)));
                }
                // Stored so non-owner views can return it.
                wave.anime_body=new Body(brain.toArray(new Body.Mref[brain.size()]),new Loca(oneVec(),unitZ(),0,zeroVec()));
            }
            return wave.anime_body;
        }
    };


/////////////////// Raft Role Settings //////////////////////////////////////// //////////
    private         HashMap<Integer,Levi>  raft_Dic = new HashMap<>();
    private         HashMap<Integer,Judge> judge_Dic= new HashMap<>();
    /**
     * Per-step raft placement for one tank: sample the surface under the tank and at three nearby
     * points, tilt the raft to their plane when they agree, and press the tank toward the surface.
     */
    public  static  Levi.Drive9  raft_drive =new Levi.Drive9(){
        @Override
        public void task(Neighbor nbr,Levi raft,int levi_key){
            // After game over rafts stay where they are.
            if(Neighbor.is_game_over) return;
            // admiral_key is the wave's key and creator_key the tank's, as create_wave_and_rafts
            // passes them to create_role9.
            int fdW = raft.admiral_key;
            int kd  = raft.creator_key;
            Wave wave     = (Wave) Nbu.rkey2raku(fdW);
            Nbu.Tank t_tank   = Nbu.tkey2tank(kd);
            // The Judge must exist for this tank; create_wave_and_rafts adds one per player.
            Judge info=wave.judge_Dic.get(kd);
            // Riders on an upper layer take the last OceanForge entry, which for overlapping
            // layers is the lip; others take the first, the face.
            boolean ue = Uiu.idx(new String[]{"top","barrel","soup","rear","aerial"},info.riding)>=0;
            OceanForge t_forg= fg_selector(ue,wave.ocean_forge(t_tank.pos,false));
            // f0 is the horizontal heading; f3 and f4 lie 0.2 ahead and 0.1 to either side, and
            // the back point 0.2 behind.
            float[]  f0  =Vec.uni(Nbu.vxz(t_tank.mvu));
            float[]  f1  =Vec.scl(f0,0.2f);
            float[]  f2  =Vec.scl(Vec.crs(f0,UY()),0.1f);
            float[]  f3  =Vec.pls(t_tank.pos,Vec.pls(f1,f2));
            float[]  f4  =Vec.pls(t_tank.pos,Vec.mns(f1,f2));
            OceanForge forg3=fg_selector(ue,wave.ocean_forge(f3,false));
            OceanForge forg4=fg_selector(ue,wave.ocean_forge(f4,false));
            OceanForge forgB=fg_selector(ue,wave.ocean_forge(Vec.mns(t_tank.pos,f1),false));
            // Plane normal is trusted only when all three samples share a zone, all lie on the
            // face (Swell/Tube) or all on the lip (Barrel/Top), so a triangle straddling lip and
            // face does not tilt the raft.
            boolean ise_callA = forgB.zone == forg3.zone && forgB.zone == forg4.zone;
            boolean ise_callB = (forg3.zone == Zone.Swell||forg3.zone == Zone.Tube)&&(forg4.zone == Zone.Swell||forg4.zone == Zone.Tube)&&(forgB.zone == Zone.Swell||forgB.zone == Zone.Tube);
            boolean ise_callC = (forg3.zone == Zone.Barrel||forg3.zone == Zone.Top)&&(forg4.zone == Zone.Barrel||forg4.zone == Zone.Top)&&(forgB.zone == Zone.Barrel||forgB.zone == Zone.Top);
            OceanForge forgA=fg_selector(ue,wave.ocean_forge(t_tank.prev_pos,false));
            // isCall: the tank was on Barrel or Top last step and is on Swell or Tube now; during
            // that drop the raft stays level.
            boolean isCall = (forgA.zone == Zone.Barrel||forgA.zone == Zone.Top)&&(t_forg.zone == Zone.Swell||t_forg.zone == Zone.Tube);
            // Example: heading +z on flat water gives (f3−B)×(f4−B) = (0, 0.04, 0), which
            // normalises to UY; low tanks (below spec.height) and CLIMBTOP also get UY.
            float[] nuvu=(ise_callA||ise_callB||ise_callC)&&
                         t_tank.pos[1] > t_tank.spec.height&&
                         !info.action.equals("CLIMBTOP")&&
                         !isCall?
                Vec.uni(Vec.crs(Vec.mns(forg3.pos,forgB.pos),Vec.mns(forg4.pos,forgB.pos))):UY();
            raft.pos = t_forg.pos;
            // mvu × UY is the horizontal side vector; crossing nuvu with it gives a forward vector
            // lying in the surface plane.
            raft.mvu = Vec.uni(Vec.crs(nuvu,Vec.uni(Vec.crs(t_tank.mvu,UY()))));
            raft.rotZ= Neighbor.mvu_zvu_to_rotZXY(raft.mvu,nuvu)[0];
            // Non-aerial tanks are pushed 2 units against the normal toward the surface;
            // wave_anime's under check moves a tank found below the raft plane back on top.
            if(!info.riding.equals("aerial")) t_tank.pos = Vec.pls(t_tank.pos,Vec.scl(Vec.inv(nuvu),2f));
        }
    };


/////////////////// Texture //////////////////////////////////////// //////////
    float[]                       crs;
    /**
     * Half sizes of one map tile (texScale/2 across, 0.1 thick, texScale/2 along), set only with
     * MAPTEX.
     */
    private         float[]      gScl;
    /**
     * tex_grid_org is the back-left corner of a grid-aligned box around the whole wave area and
     * tex_grid_end its mirror through the centre; grid indices count gPit cells from org along crs
     * and mvu.
     */
    float[]               tex_grid_end;
    float[]               tex_grid_org;
    /**
     * Offset from wpos to the back-left corner of a box wave_width wide and 2*sizeZ long around
     * the wave line, locating the per-frame draw window.
     */
    float[]          delta_wpos2grid_loop_org;
    /**
     * Bitmaps deployed by txtr_wave keyed by tile name; flush_txtr releases them and nulls the
     * map.
     */
    HashMap<String,Bitmap>     tex_dic;

    /**
     * Example bodytype 5: flag 4 gives 4 & 5 = 4, true; flag 2 gives 0, false.
     */
    private boolean bodytype_contain(int flag){
        return (flag&bodytype)>0;
    }

///////////////////  //////////////////////////////////////// //////////
    Wave(float[] wpos1st,float[]mvu1st,int area_idx,float num,Nbu.GameHandler hdr,float texScale,int gNum,int bodytype,Neighbor nbr){
        super  (wpos1st,mvu1st,0,wave_anime,hdr,null,null,null,null);
        // Order matters: init_wave_clo sets lands, wmvu and wcrs that init_wpos reads, and
        // bodytype must be set before the MAPTEX test.
        init_wave_clo(area_idx,num,gNum);
        init_wpos();
        this.bodytype = bodytype;
        if(bodytype_contain(MAPTEX)){
            gScl= new float[]{texScale/2,0.1f,texScale/2};
            // A class-wide counter in the prefix keeps tile names of different waves apart.
            tex_prefix="Wave Texture:"+wave_cnt++ +":";
            txtr_wave(nbr);
        }
    }
    /**
     * Returns the Levi welding args of RAFT tagged "RAFT", the same name create_wave_and_rafts
     * passes to create_role9.
     */
    public static ArrayList<Args> args_append_clo(){ //Must Appended to map by Creator Stage
        ArrayList<Args> m    =new ArrayList<>();
        m.addAll(Levi.to_welding_args(RAFT,0,0,"RAFT"));
        return m;
    }
    /**
     * Example: prefix "Wave Texture:0:" with column 3, row 7 gives "Wave Texture:0:3,7".
     */
    private String grid2tex(int xi,int zi){ //Texture Name Generator From Grid Index
        return tex_prefix+xi+","+zi;
    }


/// prim ///
    private static float[] unitX(){return new float[]{1,0,0};}
    /**
     * Each helper returns a fresh array, so callers may modify the result.
     */
    public  static float[] UY(){return new float[]{0,1,0};}
    private static float[] unitZ(){return new float[]{0,0,1};}
    private static float[] zeroVec(){return new float[]{0,0,0};}
    private static float[] oneVec(){return new float[]{1,1,1};}


///////////////////  //////////////////////////////////////// //////////
    public  static Neighbor.mk create_wave_and_rafts(Neighbor nbr,float[] pos,float[] mvu,int area,float num,Nbu.GameHandler hdr,float texScale,int gNum,int bodytype){
        // The constructor builds geometry and textures before the wave is registered with
        // create_role7.
        Wave self=new Wave(pos,mvu,area,num,hdr,texScale,gNum,bodytype,nbr);
        Neighbor.mk km=nbr.create_role7(self);
        // One raft and one Judge per active player, keyed by tank key; each Judge starts riding
        // "stop" with action "START" and no stamps.
        for(int i=0;i<Nbu.current_player_num;i++){
            int t_key = Neighbor.TANK_KEYS[i];
            Nbu.Tank t_tank=(Nbu.Tank) Nbu.key2mon_latest(t_key);
            Neighbor.mk km_raft = nbr.create_role9(
                km.key, t_key, true, RAFT,
                "RAFT", null,
                new float[]{t_tank.pos[0],t_tank.pos[1]-0.02f,t_tank.pos[2]},
                t_tank.mvu, 0, 1,
                raft_drive,
                null,
                false, false, true, false, false );
            self.raft_Dic.put(t_key,(Levi) km_raft.mon);
            self.judge_Dic.put(t_key,new Judge("stop","START",null,null,null,null,null));
        }
        return km;
    }


/////////////////// Wave Action Main //////////////////////////////////////// //////////
    static public void midst_last_surf_pointer(Neighbor nbr){
        // Runs for every Wave among the shared monos, so several waves each judge every player.
        for(Mono m : MainActivity.ma.shared_mono_Dic.values()){
            if(!(m instanceof Wave)) continue;
            Wave wave=(Wave)m;
            for(int i=0;i<Nbu.current_player_num;i++){
                int  t_key=Neighbor.TANK_KEYS[i];
                Nbu.Tank t_tank  =Nbu.tkey2tank(t_key);
                // Only surfer, paddle, wiping and vehicle navigation types are judged; other tanks
                // keep their Judge untouched.
                if(!(t_tank.spec.navi_type==Nbu.Nt.SURFER
                     ||t_tank.spec.navi_type==Nbu.Nt.PADDLE
                     ||t_tank.spec.navi_type==Nbu.Nt.WIPING
                     ||t_tank.spec.navi_type==Nbu.Nt.VEHICLE)) continue;
                Judge oou_judge=wave.judge_Dic.get(t_key);
                // The new Judge is computed from the stored one, so state carries from step to
                // step only through judge_Dic.
                Judge rcn_judge=judge_action(t_tank.is_crew_crushed_last_time,t_tank.pos,t_tank.mvu,t_tank.run,t_tank.handle_dy_tobe,t_tank.handle_dx_tobe,oou_judge,wave);
                wave.judge_Dic.put(t_key,rcn_judge);
                update_surfer_according_to(rcn_judge,wave,t_tank,nbr);
                // Scoring runs last: it reads stamps judge_action set and clears them on the Judge
                // just stored in judge_Dic.
                dress_score_according_to(rcn_judge,wave,t_tank,i);
            }
        }
    }

    public void init_wpos(){
        // from is the outer land point relative to lands[0]; its wmvu component moves the start
        // back to that point's level.
        float[] from    =Vec.mns(inside0_outside1()[1],lands[0]);
        float[] to      =lands[0];
                // Starting half a width along wcrs centres the line across the shore; age there is
                // zero at the outer point and negative (Flat) elsewhere.
                to      =Vec.pls(to,Vec.pls(
                                 Vec.scl(wmvu,Vec.dot(from,wmvu)),
                                 Vec.scl(wcrs,wave_width/2)
                                ));
        wpos    = to;
        is_waiting_init=false;
    }

    /**
     * Releases every deployed tile texture and drops tex_dic; only with MAPTEX, since tex_dic is
     * built only then.
     */
    public void flush_txtr(Neighbor nbr){
        if(bodytype_contain(MAPTEX)){
            for(String name:tex_dic.keySet())nbr.flush_tex_and_bmp_by_owner(name,tex_dic.get(name),"Wave.java");
            tex_dic=null;
        }
    }
    /**
     * Rebuilds tile textures when a map has loaded; only with MAPTEX.
     */
    public void map_loaded_handler(Neighbor nbr){
        if(bodytype_contain(MAPTEX)){
            txtr_wave(nbr);
        }
    }
    private void txtr_wave(Neighbor nbr){
        tex_dic=new HashMap<>();
        // Cell counts along mvu and crs from org to end; the loops are inclusive, so an extent of
        // 1050 with gPit 100 gives mz 10 and 11 rows.
        float dz=Vec.dot(Vec.mns(tex_grid_end,tex_grid_org),mvu);
        float dx=Vec.dot(Vec.mns(tex_grid_end,tex_grid_org),crs);
        int mz  =(int)Math.floor(dz/gPit);
        int mx  =(int)Math.floor(dx/gPit);
        for(int i=0;i<=mz;i++){
            for(int j=0;j<=mx;j++){
                float[] p=Vec.pls(tex_grid_org,Vec.pls(Vec.scl(crs,j*gPit),Vec.scl(mvu,i*gPit)));
                // Grid points outside the shore's lateral span, behind the shore, or farther from
                // it than AgeWhite + sizeZ can never carry wave, so no texture is deployed there.
                Float d  =dist_from_land(p);
                if(d==null) continue;
                if(d<0) continue;
                if(d>AgeWhite+sizeZ) continue;
                String name = grid2tex(j,i);
                // Deploys a texture at the grid point and keeps the returned Bitmap under its tile
                // name for flush_txtr.
                Bitmap o=nbr.get_map_tex_and_deploy_txtr(name,p,mvu,"sbox90",gScl[0]*2);
                tex_dic.put(name,o);
            }
        }
    }


///////////////////  //////////////////////////////////////// //////////
    static ArrayList<Body.Mref> wave_face_mrefs_clo(Wave wave,Neighbor nbr,ArrayList<float[][]> henkan0,ArrayList<float[][]> henkan1){
        // Builds bars and tiles only for the window of cells around the moving wave, not the whole
        // grid.
        ArrayList<Body.Mref> bf=new ArrayList<>();
        float[] p =Vec.pls(wave.wpos,wave.delta_wpos2grid_loop_org);
        float  dz=Vec.dot(wave.mvu,Vec.mns(p,wave.tex_grid_org));
        float  dx=Vec.dot(wave.crs,Vec.mns(p,wave.tex_grid_org));
        // floor gives correct indices before the grid origin: -0.3 of a cell yields -1, not 0.
        int iz_bg=(int)Math.floor(dz/wave.gPit);
        int iz_ed=wave.draw_loop_znum+iz_bg;
        int ix_bg=(int)Math.floor(dx/wave.gPit);
        int ix_ed=wave.draw_loop_xnum+ix_bg;
        for(int i=iz_bg;i<=iz_ed;i++){
            for(int j=ix_bg;j<=ix_ed;j++){
                float[] p2       =Vec.pls(wave.tex_grid_org,Vec.pls(Vec.scl(wave.crs,j*wave.gPit),Vec.scl(wave.mvu,i*wave.gPit)));
                // edge
                if(wave.bodytype_contain(GRIDLINE)){
                    bf.addAll(wave_face_gridline_clo_clo(p2,wave,henkan0,henkan1));
                }
                // Texture
                if(wave.bodytype_contain(MAPTEX)){
                    String name     =wave.grid2tex(j,i);
                    // Cells never deployed (outside the grid, skipped by txtr_wave, or flushed)
                    // fall back to true_gray.png.
                    if(!nbr.is_txtr_deployed(name))name="true_gray.png";
                    bf.addAll(wave_face_maptex_clo_clo(p2,wave,name));
                }
            }
        }
        return bf;
    }

///////////////////  //////////////////////////////////////// //////////
    static ArrayList<Body.Mref> wave_shape_mrefs_clo(Neighbor nbr,Wave wave){
        // Ends are nudged 0.02 inward along wcrs; an unshifted last point gives itself an offset
        // of 0, which the strict > 0 test in dist_from_land rejects.
        float[] kw=Vec.scl(wave.wcrs,0.02f); //tex shift size
        // zumi maps lateral offset dx along wcrs to a tag for the phase (Fpd at land points, Isc
        // at phase crossings); mp22 maps the same dx to the WaveAge there.
        HashMap<Float,String>   zumi =new HashMap<Float,String>();
        HashMap<Float,WaveAge>  mp22 =new HashMap<Float,WaveAge>();
        Float dx_temp=null;
        for(int i=0;i<wave.lands.length;i++){
            float[] lpos=wave.lands[i];
            if(i==0)           lpos=Vec.pls(lpos,kw);
            else if(i==wave.lands.length-1)lpos=Vec.mns(lpos,kw);
            WaveAge wa=wave.wave_age(lpos);
            float dx=Vec.dot(Vec.mns(wa.h1,wave.wpos),wave.wcrs);
            // Tags by phase; a land point with age 0 or below gets only an mp22 entry, no tag.
            if(wa.age>wave.AgeWhite){
                zumi.put(dx,"EndedFpd");
            }else if(wa.age>wave.AgeBreak){
                zumi.put(dx,"WhiteFpd");
            }else if(wa.age>wave.AgeSwell){
                zumi.put(dx,"BreakFpd");
            }else if(wa.age>0){
                zumi.put(dx,"SwellFpd");
            }
            mp22.put(dx,wa);
            if(i>0){
                WaveAge pre_wa=mp22.get(dx_temp);
                float  jz     =Vec.abs(Vec.mns(wa.h1,pre_wa.h1));
                float  dx0    =Vec.dot(wave.wcrs,Vec.mns(pre_wa.h1,wave.wpos));
                // A negative product means age crosses 0 between the two land points;
                // isc_len_clo_clo finds the crossing's distance from the previous point by linear
                // interpolation, and a fresh wave_age is sampled there.
                if(pre_wa.age*wa.age<0)          { //ZeroIsc
                    float dx1=isc_len_clo_clo(jz,pre_wa.age,wa.age);
                    zumi.put(dx1+dx0,"SwellIsc");
                    mp22.put(dx1+dx0,wave.wave_age(Vec.pls(wave.wpos,Vec.scl(wave.wcrs,dx1+dx0))));
                }
                // The same interpolation for the crossings of AgeSwell, AgeBreak and AgeWhite, by
                // shifting both ages by the threshold.
                if((pre_wa.age-wave.AgeSwell)*(wa.age-wave.AgeSwell)<0){ //BreakIsc
                    float dx1=isc_len_clo_clo(jz,pre_wa.age-wave.AgeSwell,wa.age-wave.AgeSwell);
                    zumi.put(dx1+dx0,"BreakIsc");
                    mp22.put(dx1+dx0,wave.wave_age(Vec.pls(wave.wpos,Vec.scl(wave.wcrs,dx1+dx0))));
                }
                if((pre_wa.age-wave.AgeBreak)*(wa.age-wave.AgeBreak)<0){ //WhiteIsc
                    float dx1=isc_len_clo_clo(jz,pre_wa.age-wave.AgeBreak,wa.age-wave.AgeBreak);
                    zumi.put(dx1+dx0,"WhiteIsc");
                    mp22.put(dx1+dx0,wave.wave_age(Vec.pls(wave.wpos,Vec.scl(wave.wcrs,dx1+dx0))));
                }
                if((pre_wa.age-wave.AgeWhite)*(wa.age-wave.AgeWhite)<0){ //EndedIsc
                    float dx1=dx0+isc_len_clo_clo(jz,pre_wa.age-wave.AgeWhite,wa.age-wave.AgeWhite)+(pre_wa.age<wa.age?-1:1)*0.020f; //shifted to stay off the ended side
                    zumi.put(dx1,"EndedIsc");
                    mp22.put(dx1,wave.wave_age(Vec.pls(wave.wpos,Vec.scl(wave.wcrs,dx1))));
                }
            }
            dx_temp=dx;
        }
        // Sorting the offsets orders every tag along the wave line, so consecutive entries bound
        // one stretch of uniform phase.
        ArrayList<Float> moving_array = new ArrayList<Float>(zumi.keySet());
        Collections.sort(moving_array);
        ArrayList<float[][]> mae0 = new ArrayList<float[][]>();
        ArrayList<float[][]> mae1 = new ArrayList<float[][]>();
        ArrayList<float[][]> mae2 = new ArrayList<float[][]>();
        for(int i=0;i<moving_array.size();i++){
            float dx=moving_array.get(i);
            if(i>0){
                String  now=zumi.get(dx);
                String  mae=zumi.get(dx_temp);
                WaveAge nawa=mp22.get(dx);
                WaveAge mawa=mp22.get(dx_temp);
                // No swell edge bar between two zero crossings or between two ended points.
                boolean is_edge_req =(mae.equals("SwellIsc")&&now.equals("SwellIsc"))||(mae.contains("Ended")&&now.contains("Ended"));
                // No break or hot-zone lines across stretches that are all swell, all ended, or
                // run between swell and the start of breaking.
                boolean is_skip_req =(mae.contains("Swell")&&now.contains("Swell"))||(mae.contains("Ended")&&now.contains("Ended"));
                        is_skip_req =is_skip_req||(mae.contains("Swell")&&now.equals("BreakIsc"))||(mae.equals("BreakIsc")&&now.contains("Swell"));
                if(!is_edge_req&&wave.bodytype_contain(EDGELINE)) mae0.add(new float[][]{mawa.h1,nawa.h1});
                if(!is_skip_req){
                        // kygs lies bz behind the wave line (back edge of the lip) and hkgs hz
                        // ahead (end of the hot zone), for both ends of the stretch.
                        float[] pa   =break_white_rate0_bz1_hz2_xz(wave,nawa.age);
                        float[] kygs =Vec.pls(nawa.h1,Vec.scl(wave.wmvu,-pa[1]));
                        float[] hkgs =Vec.pls(nawa.h1,Vec.scl(wave.wmvu,pa[2]));
                        float[] pa_1 =break_white_rate0_bz1_hz2_xz(wave,mawa.age);
                        float[] kygs_1=Vec.pls(mawa.h1,Vec.scl(wave.wmvu,-pa_1[1]));
                        float[] hkgs_1=Vec.pls(mawa.h1,Vec.scl(wave.wmvu,pa_1[2]));
                        mae1.add(new float[][]{kygs_1,kygs});
                        mae2.add(new float[][]{hkgs_1,hkgs});
                }
            }
            dx_temp=dx;
        }
        // Published for is_rushing_for_barrel_clo before drawing.
        wave.bz_lines_xz_for_escaping_from_barrel_check = mae1;

        ArrayList<Body.Mref> brain=new ArrayList<>();
        brain.addAll(wave_face_mrefs_clo(wave,nbr,mae1,mae2));
        // Break and hot-zone bars sit 0.02 ahead along wmvu, swell edge bars 0.02 behind.
        if(wave.bodytype_contain(EDGELINE)){
            brain.addAll(wave_edge_mrefs_clo(wave,BREAK_COL,mae1,0.02f));
            brain.addAll(wave_edge_mrefs_clo(wave,HZ_COL,mae2,0.02f));
            brain.addAll(wave_edge_mrefs_clo(wave,SWELL_COL,mae0,-0.02f));
        }
        return brain;
    }

/////////////////////////////////////////////////////////////////////////////////////////
    static ArrayList<Body.Mref> wave_face_gridline_clo_clo(float[]p0,Wave wave,ArrayList<float[][]> henkan0,ArrayList<float[][]> henkan1){
        ArrayList<Body.Mref> bf=new ArrayList<>();
        // p0_ to p1 is one cell step along mvu; isc1 is its crossing with the full wave line, isc2
        // the first crossing with a break line, isc3 with a hot-zone line.
        float[] p0_=Nbu.vxz(p0);
        float[] p1 =Vec.pls(p0_,Vec.scl(wave.mvu,wave.gPit));
        float[] isc1=wave_edge_xzline_isappear(p0_,p1,Vec.pls(wave.wpos,Vec.scl(wave.wcrs,wave.wave_width/2)),Vec.mns(wave.wpos,Vec.scl(wave.wcrs,wave.wave_width/2)));
        float[] isc2=null;
        for(float[][] kuire:henkan0){
            isc2=wave_edge_xzline_isappear(p0_,p1,kuire[0],kuire[1]);
            if(isc2!=null) break;
        }
        float[] isc3=null;
        for(float[][] kuire:henkan1){
            isc3=wave_edge_xzline_isappear(p0_,p1,kuire[0],kuire[1]);
            if(isc3!=null) break;
        }
        ArrayList<float[][]> mae=new ArrayList<float[][]>();
        // Each case keeps the parts of the step that can lie on a surface, stopping 0.02 short of
        // each crossing so bar ends do not sample on a layer boundary.
        if(isc2==null&&isc1!=null&&isc3==null){
                // Only the wave line crossed: the phase at p0_ decides which side is kept, swell
                // keeping the part past the line, break and white the part before it, and no age,
                // negative age or ended keeping nothing.
                WaveAge chk_zumi=wave.wave_age(p0_);
                if(chk_zumi.age==null) return bf;
                if(chk_zumi.age<0)     return bf;
                if(chk_zumi.age<wave.AgeSwell)      mae.add(new float[][]{Vec.pls(isc1,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),p1,SWELL_COL});
                else if(chk_zumi.age<wave.AgeBreak){mae.add(new float[][]{p0_,Vec.mns(isc1,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),BREAK_COL});}
                else if(chk_zumi.age<wave.AgeWhite){mae.add(new float[][]{p0_,Vec.mns(isc1,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),BREAK_COL});}
                else                               return bf; // Flat
        }else if(isc2!=null&&isc1==null&&isc3==null){
            mae.add(new float[][]{Vec.pls(isc2,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),p1,BREAK_COL});
        }else if(isc2==null&&isc1==null&&isc3!=null){
            mae.add(new float[][]{Vec.pls(isc3,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),p1,SWELL_COL});
        }else if(isc2!=null&&isc1!=null&&isc3==null){
            mae.add(new float[][]{Vec.pls(isc2,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),Vec.mns(isc1,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),BREAK_COL});
        }else if(isc2==null&&isc1!=null&&isc3!=null){
            mae.add(new float[][]{p0_,Vec.mns(isc1,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),BREAK_COL});
            mae.add(new float[][]{Vec.pls(isc3,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),p1,SWELL_COL});
        }else if(isc2!=null&&isc1!=null&&isc3!=null){
            mae.add(new float[][]{Vec.pls(isc2,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),Vec.mns(isc1,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),BREAK_COL});
            mae.add(new float[][]{Vec.pls(isc3,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),p1,SWELL_COL});
        }else{
            // No crossing: cut the step where it meets the line sizeZ ahead of the wave line, the
            // toe of the face, else keep it whole.
            float[]   a=Vec.pls(wave.wpos,Vec.scl(wave.wmvu,wave.sizeZ));
            float[] isc4=wave_edge_xzline_isappear(p0_,p1,Vec.pls(a,Vec.scl(wave.wcrs,wave.wave_width/2)),Vec.mns(a,Vec.scl(wave.wcrs,wave.wave_width/2)));
            if(isc4!=null) mae.add(new float[][]{p0_,Vec.mns(isc4,Vec.scl(Vec.uni(Vec.mns(p1,p0_)),0.02f)),null});
                      else mae.add(new float[][]{p0_,p1,null});
        }
        { //Edge Line
            // Plus one step along crs from the grid point.
            mae.add(new float[][]{p0_,Vec.pls(p0_,Vec.scl(wave.crs,wave.gPit)),null});
        }

        Zone[] ueha = {Zone.Top, Zone.Break, Zone.White};
        Zone[] shita = {Zone.Swell, Zone.Tube};

        // Drawn only if both ends sample to upper zones (Top, Break, White) or both to face zones
        // (Swell, Tube), so no bar bridges lip and face; colour follows the first end.
        for(float[][] test:mae){
            OceanForge forge0=fg_selector(true,wave.ocean_forge(test[0],true));
            OceanForge forge1=fg_selector(true,wave.ocean_forge(test[1],true));
            if(
                (contain_clo(forge0.zone,ueha)
                &&contain_clo(forge1.zone,ueha))
                ||
                (contain_clo(forge0.zone,shita)
                &&contain_clo(forge1.zone,shita))
                )
                 bf.addAll(draw_sbox_line_clo_clo(
                     forge0.pos,
                     forge1.pos,
                     (forge0.zone==Zone.Top|| forge0.zone==Zone.Break|| forge0.zone==Zone.White)?BREAK_COL:SWELL_COL,0.1f));
        }
        return bf;
    }

    /**
     * Linear search by equals; an empty array gives false.
     */
    static boolean contain_clo(Zone a,Zone[] b){
        for(Zone c:b) if(c.equals(a)) return true;
        return false;
    }

/////////////////////////////////////////////////////////////////////////////////////////
    static ArrayList<Body.Mref> wave_face_maptex_clo_clo(float[]p,Wave wave,String tag){
        ArrayList<Body.Mref>  bf=new ArrayList<>();
        // All layers at the point with back sampling; none means nothing to draw.
        ArrayList<OceanForge> op=wave.ocean_forge(p,true);
        if(op.size()==0) return bf;

        // Corners a and b lie on the back edge of the cell (±crs half size), c and d on the front
        // edge.
        float[]    scl_ab_=Vec.scl(wave.crs,wave.gScl[0]);
        float[]    scl_cd_=Vec.scl(wave.mvu,wave.gScl[2]);
        for(OceanForge op2:op){
            float[] col =Vec.scl(oneVec(),op2.zone==Zone.Tube?0.1f:0.5f); //Tube Shadow
            float[] p_a_=Vec.mns(Vec.mns(op2.pos,scl_ab_),scl_cd_);
            float[] p_b_=Vec.mns(Vec.pls(op2.pos,scl_ab_),scl_cd_);
            float[] p_c_=Vec.pls(Vec.mns(op2.pos,scl_ab_),scl_cd_);
            float[] p_d_=Vec.pls(Vec.pls(op2.pos,scl_ab_),scl_cd_);
            // For Swell, Rear and Break layers, the wave line is intersected with planes through a
            // and b normal to crs, giving its points at the lateral positions of those corners;
            // dt_* are the mvu offsets from each corner to those points.
            if(op2.zone==Zone.Swell||op2.zone==Zone.Rear||op2.zone==Zone.Break){
                Ogu.Line  l    =new Ogu.Line(wave.wpos,Vec.pls(wave.wpos,Vec.scl(wave.wcrs,10)));
                Ogu.Face  f_a_ =new Ogu.Face(p_a_,wave.crs);
                Ogu.Face  f_b_ =new Ogu.Face(p_b_,wave.crs);
                float[] isc_a_=Ogu.isc(l,f_a_);
                float[] isc_b_=Ogu.isc(l,f_b_);
                float dt_0a=Vec.dot(wave.mvu,Vec.mns(isc_a_,p_a_));
                float dt_0b=Vec.dot(wave.mvu,Vec.mns(isc_b_,p_b_));
                float dt_0c=Vec.dot(wave.mvu,Vec.mns(isc_a_,p_c_));
                float dt_0d=Vec.dot(wave.mvu,Vec.mns(isc_b_,p_d_));
                if(dt_0c<0&&dt_0d<0&&(dt_0a>0||dt_0b>0)){
                    // The cell is crossed by the wave line: draw only its part beyond the line
                    float  from    =Math.max(dt_0a,dt_0b)+0.1f;
                    float[] p_a2_=Vec.pls(p_a_,Vec.scl(wave.mvu,from));
                    float[] p_b2_=Vec.pls(p_b_,Vec.scl(wave.mvu,from));
                    OceanForge  f_a__=wave.ocean_forge(p_a2_,false).get(0);
                    OceanForge  f_b__=wave.ocean_forge(p_b2_,false).get(0);
                    OceanForge  f_d__=wave.ocean_forge(p_d_,false).get(0);
                    // A Swell or Rear tile needs all three samples on Swell, a Break tile needs
                    // all three on Top or Barrel; otherwise the partial tile is dropped.
                    if(((op2.zone!=Zone.Swell&&op2.zone!=Zone.Rear)
                            ||(f_a__.zone==Zone.Swell&&f_b__.zone==Zone.Swell&&f_d__.zone==Zone.Swell))
                        &&(op2.zone!=Zone.Break
                            ||((f_a__.zone==Zone.Top||f_a__.zone==Zone.Barrel)
                            &&(f_b__.zone==Zone.Top||f_b__.zone==Zone.Barrel)
                            &&(f_d__.zone==Zone.Top||f_d__.zone==Zone.Barrel)))){
                        // Normal from the three samples, a heading along it in the crs-normal
                        // plane, and a roll angle; the tile is centred mid-way and its along-size
                        // halved to cover just the remaining length.
                        float[]   pvu_f_c_      =Vec.uni(Vec.crs(Vec.mns(f_b__.pos,f_d__.pos),Vec.mns(f_a__.pos,f_d__.pos)));
                        float[]   pvu_f_longi_  =Vec.uni(Vec.crs(wave.crs,pvu_f_c_));
                        float     y             =Neighbor.mvu_zvu_to_rotZXY(pvu_f_longi_,pvu_f_c_)[0];
                        float[]   a_f_e_        =Vec.mns(p_b_,p_a_);
                        float[]   a_f_f_        =Vec.mns(p_c_,p_a2_);
                        float[]   a_            =Vec.pls(p_a2_,Vec.pls(Vec.scl(a_f_e_,0.5f),Vec.scl(a_f_f_,0.5f)));
                        float[]   scl_          ={wave.gScl[0],wave.gScl[1],Vec.abs(a_f_f_)/2};
                        bf.add(new Body.Mref("sbox90",col ,tag,new Loca(scl_, pvu_f_longi_, y, a_)));
                    }
                    // The full-cell tile below is skipped for this layer.
                    continue;
                }
            }
            // Out, Flat and Rear layers get no full tile; Rear appears only through the partial
            // path above.
            if((op2.zone==Zone.Out)||(op2.zone==Zone.Flat)||(op2.zone==Zone.Rear)) continue;
            ArrayList<OceanForge> fga_=wave.ocean_forge(p_a_,false);
            ArrayList<OceanForge> fgb_=wave.ocean_forge(p_b_,false);
            // Break and White layers take the last corner entry of a non-back sampling, the lip,
            // and flip the normal; other layers take the face.
            boolean leap2waterfall=(op2.zone==Zone.Break||op2.zone==Zone.White);
            OceanForge f_a_=fg_selector(leap2waterfall,fga_);
            OceanForge f_b_=fg_selector(leap2waterfall,fgb_);
            // A corner outside the wave field drops the tile.
            if(f_a_.zone==Zone.Out||f_b_.zone==Zone.Out) continue;
            float[] pvu_f_c_      =Vec.uni(Vec.crs(Vec.mns(f_b_.pos,op2.pos),Vec.mns(f_a_.pos,op2.pos)));
            if(leap2waterfall) pvu_f_c_ =Vec.inv(pvu_f_c_);
            float[] pvu_f_longi_  =Vec.uni(Vec.crs(wave.crs,pvu_f_c_));
            float   y             =Neighbor.mvu_zvu_to_rotZXY(pvu_f_longi_,pvu_f_c_)[0];
            // Full-size tile centred on the sample with gScl.
            Loca   loca           =new Loca(wave.gScl, pvu_f_longi_ , y, op2.pos);
            bf.add(new Body.Mref("sbox90",col ,tag,loca));
        }
        return bf;
    }

/////////////////////////////////////////////////////////////////////////////////////////
    static ArrayList<Body.Mref> wave_edge_mrefs_clo(Wave wave,float[] col,ArrayList<float[][]> lines,float dy){
        ArrayList<Body.Mref> bf=new ArrayList<>();
        // Offsets each line along wmvu by dy before sampling the surface.
        float[] ky=Vec.scl(wave.wmvu,dy);
        for(float[][] line:lines){
            float[] a =line[0];
            float[] a2=line[1];
            // Column indices of both ends in the texture grid, counted from tex_grid_org along
            // crs.
            float dx0=Vec.dot(wave.crs,Vec.mns(a,wave.tex_grid_org));
            float dx1=Vec.dot(wave.crs,Vec.mns(a2,wave.tex_grid_org));
            int   ix0=(int)Math.floor(dx0/wave.gPit);
            int   ix1=(int)Math.floor(dx1/wave.gPit);
            OceanForge t_forg=fg_selector(true,wave.ocean_forge(Vec.pls(a,ky),true));
            OceanForge forg   =fg_selector(true,wave.ocean_forge(Vec.pls(a2,ky),true));
            // Only lines running toward +crs are split; others are drawn as one bar.
            if(ix0<ix1){
                // Split the line at every grid column it crosses
                float  dx2=Vec.dot(wave.crs,Vec.mns(a2,a));
                for(int i=ix0;i<ix1;){
                    i      =i+1;
                    float  dx3=wave.gPit*i;
                    // Example: gPit 100, dx0 130, dx1 370 splits at 200 and 300, rates 70/240 ≈
                    // 0.29 and 170/240 ≈ 0.71, each point resampled so the bar follows the
                    // surface.
                    float  rate=(dx3-dx0)/dx2;
                    float[] a_3 =Vec.pls(a,Vec.scl(Vec.mns(a2,a),rate));
                    OceanForge next_forg=fg_selector(true,wave.ocean_forge(Vec.pls(a_3,ky),true));
                    bf.addAll(draw_sbox_line_clo_clo(next_forg.pos,t_forg.pos,col,0.1f));
                    t_forg=next_forg;
                }
            }
            // Closes with the last piece, or the whole line when no split happened.
            bf.addAll(draw_sbox_line_clo_clo(forg.pos,t_forg.pos,col,0.1f));
        }
        return bf;
    }
    /**
     * Example: pos2 (0,0,0) and pos (0,0,4) with y 0.1 give centre (0,0,2), scale (0.1, 0.1, 2)
     * and axis +z.
     */
    private static ArrayList<Body.Mref> draw_sbox_line_clo_clo(float[] pos,float[] pos2,float[] col,float y){
        ArrayList<Body.Mref> bf=new ArrayList<>();
        float[] pvu_ = Vec.mns(pos,pos2);
        float z  = Vec.abs(pvu_)/2;
        float[] scl_= new float[]{y,y,z};
        float[] p_ =Vec.pls(pos2,Vec.scl(pvu_,0.5f));
        bf.add(new Body.Mref("sbox",col,"true_gray.png",new Loca(scl_, Vec.uni(pvu_),0,p_)));
        return bf;
    }
    /**
     * Logs an under-raft correction from wave_anime with the tank key and both positions.
     */
    static void under_check_log_clo(int kd,float[] f,float[] t){
        Uiu.log("   tank.pos was modified according to under check");
        Uiu.log("----- This is wave anime -----");
        Uiu.log("Tkey %d:  Vec.dot(zvu, Vec.mns(tank.pos, raft.pos)) < 0", kd);
        Uiu.log("So tank.pos was modified.. .");
        Vec.log("from",f);
        Vec.log("to  ",t);
        Levi.st.prt("Isc results");
    }

/////////////////////////////////////////////////////////////////////////////////////////
    private Float dist_from_land(float[] p){
        // Offset of each land point from p along wcrs; a segment whose offsets go from ≤ 0 to > 0
        // spans p laterally, and only such segments are matched.
        ArrayList<Float>    dz_lands=new ArrayList<>();
        for(float[] a:lands)dz_lands.add(Vec.dot(wcrs,Vec.mns(a,p)));
        for(int i=1;i<dz_lands.size();i++){
            if(dz_lands.get(i-1)<=0&&dz_lands.get(i)>0){
                float[]     a  =lands[i-1];
                float[]     b  =lands[i];
                // Intersects the line through p along wmvu with the vertical plane through the
                // segment, and returns p's distance past that point along wmvu; the first matching
                // segment wins.
                Ogu.Face  f  =new Ogu.Face(a,Vec.uni(Vec.crs(UY(),Vec.mns(b,a))));
                float[]   isc=Ogu.isc(new Ogu.Line(p,Vec.pls(p,wmvu)),f);
                return Vec.dot(Vec.mns(p,isc),wmvu);
            }
        }
        return null; //This is returned when p is not in wave field
    }

///////////////////  //////////////////////////////////////// //////////
    private WaveAge wave_age(float[] p){
        // Drops p onto the wave line through wpos, so age and h1 depend only on p's lateral
        // position.
        float[] p_ =Nbu.vxz(p);
        float   d  =Vec.dot(wcrs,Vec.mns(p_,wpos));
        float[]   z  =Vec.pls(wpos,Vec.scl(wcrs,d));
        Float   h   =dist_from_land(z);
        return new WaveAge(h,z);
    }
    /**
     * ziku true takes the last entry, the upper layer where a point has two surfaces, false the
     * first; ocean_forge yields at least one entry for any finite xz.
     */
    static OceanForge fg_selector(boolean ziku,ArrayList<OceanForge> op){
        return ziku?op.get(op.size()-1):op.get(0);
    }
    public ArrayList<OceanForge> ocean_forge(float[] p,boolean allowXL){
        ArrayList<OceanForge> p_o    =new ArrayList<OceanForge>();
        float[] p_       =Nbu.vxz(p);
        WaveAge wa  =wave_age(p_);
        // xz is p's distance ahead of the wave line along wmvu, negative behind it.
        float   xz  =Vec.dot(Vec.mns(p_,wa.h1),wmvu);
             // Example with AgeSwell 300, AgeBreak 800, AgeWhite 1200: age 550 uses the break
             // profile, 1000 the white one, 1300 gives Flat.
             if(wa.age==null)                                        p_o.add(new OceanForge(p_,wa,Zone.Out));
        else if(wa.age< 0)                                           p_o.add(new OceanForge(p_,wa,Zone.Flat));
        else if(wa.age<AgeSwell)                                     p_o.addAll(forge_swell_clo(p_,wa,xz));
        else if(wa.age<AgeBreak)                                     p_o.addAll(forge_break_clo(p_,wa,xz,allowXL));
        else if(wa.age<AgeWhite)                                     p_o.addAll(forge_white_clo(p_,wa,xz,allowXL));
        else                                                         p_o.add(new OceanForge(p_,wa,Zone.Flat));  // Outside, and Old
        return p_o;
    }

///////////////////  //////////////////////////////////////// //////////
    ArrayList<OceanForge> forge_swell_clo(float[] orig,WaveAge wa,float xz){
        ArrayList<OceanForge> p_o    =new ArrayList<OceanForge>();
        // Example: sizeY 300, age 150 of AgeSwell 300 gives h 150; the face is 150 at xz 0 and
        // 37.5 at xz sizeZ/2, and the rear 75 at xz -rearLen/2.
        float     swell_rate=wa.age/AgeSwell;
        float     h        =sizeY*swell_rate;
        if(-rearLen<=xz&&xz<0)  p_o.add(new OceanForge(new float[]{orig[0],rear_h_cloclo(xz,h,rearLen),orig[2]},wa,Zone.Rear));
        else if(0<=xz&&xz<sizeZ) p_o.add(new OceanForge(new float[]{orig[0],swell_h_cloclo(xz,sizeZ,h,0),orig[2]},wa,Zone.Swell));
        else                        p_o.add(new OceanForge(orig,wa,Zone.Flat));
        return p_o;
    }

/////////////////////////////////////////////////////////////////////////////////////////
    ArrayList<OceanForge> forge_break_clo(float[] orig,WaveAge wa,float xz,boolean is_back){
        ArrayList<OceanForge> p_o       =new ArrayList<OceanForge>();
        float[] bwr     =break_white_rate0_bz1_hz2_xz(this,wa.age);
        float   break_rate=bwr[0];
        float   bz         =bwr[1];
        float   hz         =bwr[2];
        // Crest height drops from sizeY to sizeY/2 while the lip throws.
        float   h          =sizeY*(1-0.5f*break_rate);
        if     (xz<=-rearLen)                     p_o.add(new OceanForge(orig,wa,Zone.Flat));
        else if(-rearLen<=xz&&xz<0)               p_o.add(new OceanForge(new float[]{orig[0],rear_h_cloclo(xz,h,rearLen),orig[2]},wa,Zone.Rear));
        else if(hz<=xz&&xz<sizeZ)                 p_o.add(new OceanForge(new float[]{orig[0],swell_h_cloclo(xz,sizeZ,break_h_cloclo(hz,h,sizeZ)*(1-break_rate*0.3f),hz),orig[2]},wa,xz<bz?Zone.Tube:Zone.Swell));
        else if(sizeZ<=xz)                        p_o.add(new OceanForge(orig,wa,Zone.Flat));
        if(is_back) {
            // Back sampling mirrors the lip: a point xz behind the crest is shifted 2·|xz| forward
            // and given the ellipse height there as a Break layer, while points before hz get
            // Water at height 0.
            if(-bz<=xz&&xz<0){
                float[] back=Vec.scl(wmvu,2f*-xz);
                back[1]=break_h_cloclo(-xz,h,sizeZ);
                p_o.add(new OceanForge(Vec.pls(orig,back),wa,Zone.Break));
            }
            else if(0<=xz&&xz<hz)                 p_o.add(new OceanForge(new float[]{orig[0],0,orig[2]},wa,Zone.Water));
        } else {
            // Without back sampling, the lip layer over 0..bz is Top before hz and Barrel after.
            if(0<=xz&&xz<bz)                      p_o.add(new OceanForge(new float[]{orig[0],break_h_cloclo(xz,h,sizeZ),orig[2]},wa,xz<hz?Zone.Top:Zone.Barrel));
        }
        return p_o;
    }

/////////////////////////////////////////////////////////////////////////////////////////
    private static float rear_h_cloclo(float xz,float h,float rearLen){
         // Half cosine from h at xz 0 to 0 at xz -rearLen; h 100 at xz -rearLen/2 gives 50.
         return h/2+h/2*(float)Math.cos(-xz*Math.PI/rearLen);
    }
    private static float swell_h_cloclo(float xz,float sizeZ,float h,float hz){
        // Quadratic from h at xz = hz to 0 at sizeZ; h 100, sizeZ 400, hz 100, xz 250 gives
        // 100·150²/300² = 25.
        float  top_w=sizeZ-xz;
        float  cen_w=sizeZ-hz;
         return h*top_w*top_w/cen_w/cen_w;
    }
    private static float break_h_cloclo(float xz,float h,float sizeZ){
         // Quarter ellipse from h at 0 to 0 at sizeZ; xz 0.6·sizeZ gives 0.8h.
         return h*(float)Math.sqrt(1-xz*xz/sizeZ/sizeZ) ;
    }
    private static float white_h_cloclo(float xz,float h,float sizeZ){
         // Ellipse plus a random term scaled by 0.5, redrawn on every call, so white-water heights
         // differ between samples of one point.
         return h*(float)Math.sqrt(1-xz*xz/sizeZ/sizeZ)+Uiu.rnd_f11()*0.5f ;
    }

///////////////////  //////////////////////////////////////// //////////
    ArrayList<OceanForge> forge_white_clo  (float[] orig,WaveAge wa,float xz,boolean is_back){
        ArrayList<OceanForge> p_o       =new ArrayList<OceanForge>();
        float[] bwr     =break_white_rate0_bz1_hz2_xz(this,wa.age);
        float   break_rate=bwr[0];
        float   hz         =bwr[2];
        // Height falls from sizeY/2 to 0 across the white phase.
        float   h          =sizeY*0.5f*(1-break_rate);
        if(xz<=-rearLen)                                  p_o.add(new OceanForge(orig,wa,Zone.Flat));
        else if(-rearLen<=xz&&xz<0)                       p_o.add(new OceanForge(new float[]{orig[0],rear_h_cloclo(xz,h,rearLen),orig[2]},wa,Zone.Rear));
        else if(hz<=xz&&xz<sizeZ)                         p_o.add(new OceanForge(new float[]{orig[0],swell_h_cloclo(xz,sizeZ,break_h_cloclo(hz,h,sizeZ)*(0.7f-break_rate*0.3f),hz),orig[2]},wa,Zone.Tube));
        else if(sizeZ<=xz)                                p_o.add(new OceanForge(orig,wa,Zone.Flat));
        if(is_back) {
            // The mirrored back layer covers the full sizeZ, as bz equals sizeZ in this phase.
            if(-sizeZ<=xz&&xz<0){
                float[] back=Vec.scl(wmvu,2f*-xz);
                back[1]=white_h_cloclo(-xz,h,sizeZ);
                p_o.add(new OceanForge(Vec.pls(orig,back),wa,Zone.White));
            }
            else if(0<=xz&&xz<hz)                         p_o.add(new OceanForge(new float[]{orig[0],0,orig[2]},wa,Zone.Water));
        } else {
            // The lip layer reaches sizeZ: Top before hz, Soup after.
            if(0<=xz&&xz<sizeZ)                           p_o.add(new OceanForge(new float[]{orig[0],white_h_cloclo(xz,h,sizeZ),orig[2]},wa,xz<hz?Zone.Top:Zone.Soup));
        }
        return p_o;
    }

/////////////////////////////////////////////////////////////////////////////////////////
    private float bz_pit_xz(){
        // Growth of bz per frame of wave travel in the break phase:
        // sizeZ·wpit/(AgeBreak−AgeSwell), e.g. 600·0.5/500 = 0.6.
        float bzA = break_white_rate0_bz1_hz2_xz(this, AgeSwell)[1];
        float bzB = break_white_rate0_bz1_hz2_xz(this, AgeSwell+wpit)[1];
        return bzB-bzA;
    }

/////////////////////////////////////////////////////////////////////////////////////////
    private static float[] break_white_rate0_bz1_hz2_xz(Wave wave,float age){
        float  break_rate=1;
        float  bz;//BrkZone
        float  hz;//HotZone
        // Before AgeSwell there is no lip: zero rate, reach and hot zone.
        if(age<wave.AgeSwell){
            break_rate=0;
            bz=0;
            hz=0;
        }else if(age<wave.AgeBreak){
            // Example AgeSwell 300, AgeBreak 800, sizeZ 600, age 550: rate 0.5, bz 300, hz 100.
            break_rate=(age-wave.AgeSwell)/(wave.AgeBreak-wave.AgeSwell);
            bz=wave.sizeZ*break_rate;
            hz=bz/3;
        }else if(age<wave.AgeWhite){
            break_rate=(age-wave.AgeBreak)/(wave.AgeWhite-wave.AgeBreak);
            bz=wave.sizeZ;
            // White phase: lip reach stays sizeZ and hz grows from sizeZ/3 toward about
            // 0.97·sizeZ.
            hz=bz*break_rate*1.9f/3f+bz/3f;
        }else{//Ended
            // Ended keeps the initial rate 1, so hz is sizeZ·2.9/3, the white phase's end value.
            bz=wave.sizeZ;
            hz=bz*break_rate*1.9f/3f+bz/3f;
        }
        return new float[]{break_rate,bz,hz};
    }


///////////////////  //////////////////////////////////////// //////////
    public float[][] inside0_outside1(){
        // Returns the land points with the largest and smallest projection on wmvu: index 0 is
        // where the wave reaches shore last, index 1 first.
        float[] dots=new float[lands.length];
        for(int i=0;i<lands.length;i++){
            dots[i]=Vec.dot(lands[i],wmvu);
        }
        int  max_i=Uiu.idx(dots,Uiu.max(dots));
        int  min_i=Uiu.idx(dots,Uiu.min(dots));
        return new float[][]{lands[max_i],lands[min_i]};
    }

///////////////////  //////////////////////////////////////// //////////
    // Intersection of two segments on the xz plane, or null when they do not cross
    static float[] wave_edge_xzline_isappear(float[] line0a,float[] line0b,float[] line1a,float[] line1b){
        Ogu.Line  l  = new Ogu.Line (line0a,line0b);
        // line1 becomes a vertical plane through line1a, normal horizontal and perpendicular to
        // the segment; line0 is intersected with it.
        Ogu.Face  f  = new Ogu.Face (line1a, Vec.uni(Vec.crs(UY(),Vec.mns( line1a, line1b))));
        float[] isc =Ogu.isc(l,f);
        // A non-positive dot of the vectors from the crossing to both ends of a segment means the
        // crossing lies between them, so a point is returned only when it is on both segments.
        float dt0=Vec.dot(Vec.mns(isc,line0a),Vec.mns(isc,line0b));
        float dt1=Vec.dot(Vec.mns(isc,line1a),Vec.mns(isc,line1b));
        if(dt0<=0&&dt1<=0) return isc;
        return null;
    }

///////////////////  //////////////////////////////////////// //////////
    private static int wave_cnt=0;
    /**
     * Set only with MAPTEX; grid2tex prefixes every tile name with it.
     */
    String        tex_prefix;

///////////////////  //////////////////////////////////////// //////////
    private void init_wave_clo(int area_idx,float num,int gNum){
        int[]   srndb=MDW_AREA_ARY[area_idx].srndb;
        // Each size and age step is drawn from its srndb pair and scaled by num; ages accumulate,
        // so AgeSwell < AgeBreak < AgeWhite while the ranges are positive.
        sizeY        =Uiu.rnd(srndb[0],srndb[1])*num;
        sizeZ        =Uiu.rnd(srndb[2],srndb[3])*num;
        AgeSwell     =Uiu.rnd(srndb[4],srndb[5])*num;
        AgeBreak     =Uiu.rnd(srndb[6],srndb[7])*num+AgeSwell;
        AgeWhite     =Uiu.rnd(srndb[8],srndb[9])*num+AgeBreak;
        // Example: srndb pair 50,150 with num 1 gives wpit between 0.25 and 0.75.
        wpit         =Uiu.rnd(srndb[12],srndb[13])*num/200f;
        float	BASE_LIV=150*num;
        float	BASE_MAX=600*num;
        float[][]      lands  ;
        if(MDW_AREA_ARY[area_idx].lands.length==0){
            // Random shore line
            int  maxCount =Uiu.rnd(4, 9);
            lands=new float[maxCount][];
            lands[0]=zeroVec();
            for(int j=1;j<maxCount;j++){
                float[] func=Mat.m4v3(Mat.rot4("Y",Uiu.rnd(-30, 30)),unitX());
                float   len =Uiu.rnd_f01()*(BASE_MAX-BASE_LIV)+BASE_LIV;
                lands[j]=Vec.pls(lands[j-1],Vec.scl(func,len));
            }
        }else{
            int  maxCount =MDW_AREA_ARY[area_idx].lands.length;
            lands=new float[maxCount][];
            for(int j=0;j<maxCount;j++){
                float[] src=MDW_AREA_ARY[area_idx].lands[j];
                // Fixed shore points become (x·num, 0, z·num).
                lands[j]=new float[]{src[0]*num,0,src[1]*num};
            }
        }
        // Bounding-box centre of the shore in xz.
        float min_x=lands[0][0];
        float max_x=lands[0][0];
        float min_z=lands[0][2];
        float max_z=lands[0][2];
        for(float[] l:lands) {
            if(l[0]<min_x)min_x=l[0];
            if(max_x<l[0])max_x=l[0];
            if(l[2]<min_z)min_z=l[2];
            if(max_z<l[2])max_z=l[2];
        }
        float[] cnt=new float[]{(min_x+max_x)/2,0,(min_z+max_z)/2};
        float[] mone=Mat.tra4(-cnt[0],-cnt[1],-cnt[2]);
        // Translates the box centre to the origin, turns the shore so the horizontal normal of its
        // first-to-last chord (chord × UY) lines up with mvu, and translates it to pos.
        float[] rota=Mat.rot4("Y",-Vec.rotY(Vec.crs(Vec.uni(Vec.mns(lands[lands.length-1],lands[0])),UY()))+Vec.rotY(mvu));
                rota=Mat.m4m4(Mat.tra4(pos[0],pos[1],pos[2]),Mat.m4m4(rota,mone));
        for(int i=0;i<lands.length;i++) lands[i]=Mat.m4v3(rota,lands[i]);
        this.lands=lands;
        // The texture grid is aligned with mvu and crs, while the wave itself moves along wmvu.
        this.crs=Vec.crs(UY(),this.mvu);
        wmvu = Mat.m4v3(Mat.rot4("Y",Uiu.rnd(srndb[10],srndb[11])),mvu);
        wcrs = Vec.crs(UY(),wmvu);
        float[] long_p =lands[0];
        float[] n_long_p=lands[lands.length-1];
        float[] naka=inside0_outside1()[0];
        float[] soto=inside0_outside1()[1];
        // Example: wcrs (1,0,0) with shore ends at x -1000 and 1000 gives wave_width 2000.
        wave_width =Vec.dot(wcrs,Vec.mns(n_long_p,long_p));
        // reach is the travel from the outer to the inner shore point plus AgeWhite, the distance
        // until the whole wave is flat; out adds the face length sizeZ.
        float   reach =Vec.dot(wmvu,Vec.mns(naka,soto))+AgeWhite;
        float   out   =reach+sizeZ;
        wscl       = new float[]{wave_width/2,1,0.1f};
        rearLen=sizeZ*0.5f;
        // Solves sizeY/2·(1−cos(xz·π/rearLen)) = 7, the point where the full-height rear has
        // dropped 7 below its crest; sizeY 300, rearLen 200 give about 19.5. acos needs sizeY ≥ 7.
        rearRideLimitZ=rearLen*(float)(Math.acos(1f-14f/sizeY)/Math.PI);
        // Centre of the wave area: lands[0] moved to the outer shore level, then half a width
        // along wcrs and half of out along wmvu.
        float[] center   =Vec.pls(Vec.pls(long_p,Vec.scl(wmvu,Vec.dot(Vec.mns(soto,long_p),wmvu))),Vec.pls(Vec.scl(wcrs,wave_width/2),Vec.scl(wmvu,out/2)));
        tex_grid_org  =get_rotated_back_left(center,wave_width,out,wmvu,mvu);
        tex_grid_end  =Vec.pls(center,Vec.mns(center,tex_grid_org));
        // Square cells splitting wave_width × (AgeWhite + sizeZ) into about gNum cells; 2000 ×
        // 1000 with gNum 200 gives gPit 100.
        gPit  =(float)Math.sqrt(wave_width*(AgeWhite+sizeZ)/gNum);
        delta_wpos2grid_loop_org  =get_rotated_back_left(zeroVec(),wave_width,sizeZ*2,wmvu,mvu);
        // Window cell counts cover twice the back-left offset on each grid axis, plus one.
        draw_loop_xnum = (int)(Math.abs(Vec.dot(delta_wpos2grid_loop_org,crs )*2)/gPit)+1;
        draw_loop_znum = (int)(Math.abs(Vec.dot(delta_wpos2grid_loop_org,mvu )*2)/gPit)+1;
    }
    // Back-left corner of the wave-aligned rectangle, projected onto the (crs, mvu) grid axes
    static float[] get_rotated_back_left(float[] org,float width,float len,float[] wmvu,float[] mvu){
        // Builds corners of a rectangle aligned with wmvu, then takes one grid coordinate from one
        // corner and the other from another, giving the back-left corner of the grid-aligned box
        // around the rotated rectangle.
        float[] wcrs =Vec.crs(UY(),wmvu);
        float   dx   =-width/2;
        float   dz   =-len/2;
        float[] back_left  =Vec.pls(org,Vec.pls(Vec.scl(wcrs,dx),Vec.scl(wmvu,dz)));
        float[] back_right =Vec.pls(org,Vec.pls(Vec.scl(wcrs,width/2),Vec.scl(wmvu,dz)));
        float[] front_left =Vec.pls(org,Vec.pls(Vec.scl(wcrs,dx),Vec.scl(wmvu,len/2)));
        float[] crs2 =Vec.crs(UY(),mvu);
        // Sign of wcrs·mvu tells which way the rectangle is turned, hence which corners hold the
        // smallest crs2 and mvu coordinates.
        if(Vec.dot(wcrs,mvu)<0){
            return Vec.pls(org,Vec.pls(Vec.scl(crs2,Vec.dot(Vec.mns(back_left,org),crs2)),Vec.scl(mvu,Vec.dot(Vec.mns(back_right,org),mvu))));
        }
        return Vec.pls(org,Vec.pls(Vec.scl(crs2,Vec.dot(Vec.mns(front_left,org),crs2)),Vec.scl(mvu,Vec.dot(Vec.mns(back_left,org),mvu))));
    }

/////////////////// Judge //////////////////////////////////////// //////////
    public static Judge judge_action(boolean is_crushed,float[] pos,float[] mvu,float run,float handle_dy,float handle_dx,Judge judge,Wave wave){
        // State machine for one rider: from the last riding state, run, handle input and the zone
        // under the rider it picks the next riding state, action and stamps; unmatched cases end
        // in BACK2STOP/stop.
        String  action =judge.action;
        String  riding =judge.riding;
        Integer tc_tube=judge.tc_tube;
        Integer tc_lip =judge.tc_lip;
        Integer tc_air =judge.tc_air;
        Integer tc_stop=judge.tc_stop;
        Integer tc_wipe=judge.tc_wipe;
        // Upper-layer riders sample the lip, others the face, as in raft_drive.
        boolean ue=Uiu.idx(new String[]{"top","barrel","soup","rear","aerial"},riding)>=0;
        ArrayList<OceanForge> forges=wave.ocean_forge(pos,false);
        OceanForge forge=fg_selector(ue,forges);
        // dz is the rider's distance ahead of the wave line along wmvu.
        float dz=Vec.dot(Vec.mns(Nbu.vxz(pos),wave.wpos),wave.wmvu);
        String next_action="BACK2STOP";
        String next_riding="stop";
        if(riding.equals("aerial")){
            if(is_crushed){
                next_riding=zone2ride(forge.zone);
                // Landing on Barrel or Top backdates tc_lip by SURFER_LIP_TC, so the lip-exit
                // branch later gives FLOATER or ROLLER, not OFFLIP.
                if(forge.zone==Zone.Barrel||forge.zone==Zone.Top) tc_lip=wave.shared_age-SURFER_LIP_TC;
                next_action="AIREND";
            }else{
                next_action="AERIAL";
                next_riding="aerial";
            }
        }else if(riding.equals("wipeout")){
            // A wipeout ends only on calm water and more than 100 steps after tc_wipe.
            if((forge.zone==Zone.Flat||forge.zone==Zone.Swell||forge.zone==Zone.Out)&&wave.shared_age-tc_wipe>100){
                next_action="WIPEEND";
            }else{
                next_action="WIPING";
                next_riding="wipeout";
            }
        }else if(riding.equals("stop")||riding.equals("hima")){
            if(run>0){
                next_riding="paddle";
                next_action="BACK2PAD";
            }else if(forge.zone==Zone.Top){
                tc_wipe=wave.shared_age;
                next_action="WIPEOUT_M";
                next_riding="wipeout";
            }else if(riding.equals("stop")){
                // STOP repeats until shared_age − tc_stop equals STOP_HIMA_TC; tc_stop moves to
                // now on steering input and stays null from the start judge until then.
                if(tc_stop==null||wave.shared_age-tc_stop!=STOP_HIMA_TC){
                    tc_stop=handle_dx!=0?Integer.valueOf(wave.shared_age):tc_stop;
                    next_action="STOP";
                }else{
                    next_action="BACK2HIMA";
                    next_riding="hima";
                }
            }else if(handle_dx!=0){
                tc_stop=wave.shared_age;
            }else{
                next_action="HIMA";
                next_riding="hima";
            }
        }else if(riding.equals("paddle")){
            if(run==0){
                // Stopping paddling restamps tc_stop and falls to the BACK2STOP defaults.
                tc_stop=wave.shared_age;
            }else if(forge.zone==Zone.Top){
                tc_wipe=wave.shared_age;
                next_action="WIPEOUT_M";
                next_riding="wipeout";
            }else if((forge.zone==Zone.Swell||(forge.zone==Zone.Tube&&forges.get(1).pos[1]-forges.get(0).pos[1]>=7))
                    &&run>=SURFER_RUN_MIN&&Vec.dot(mvu,wave.wmvu)>0){
                next_action="TAKEOFF";
                next_riding="swell";
            }else{
                next_action="PADDLE";
                next_riding="paddle";
            }
        }else if(run<=SURFER_RUN_MIN){
            next_riding="paddle";
            next_action="BACK2PAD";
        }else if(dz<-wave.rearRideLimitZ||forge.zone==Zone.Out){
            if(action.equals("AIREND")){
                next_riding="paddle";
                next_action="BACK2PAD";
            }else{
                tc_wipe=wave.shared_age;
                next_action="WIPEOUT_O";
                next_riding="wipeout";
            }
        }else if((riding.equals("flat")||riding.equals("swell"))&&forge.zone==Zone.Top){
            if(dz<MDW_CAT_LIP_Z){
                tc_lip=wave.shared_age;
                next_action="CLIMBTOP";
                next_riding="top";
            }else{
                tc_wipe=wave.shared_age;
                next_action="WIPEOUT_H";
                next_riding="wipeout";
            }
        }else if((riding.equals("flat")||riding.equals("swell"))&&forge.zone==Zone.Tube){
            // A gap of 15 or more between lip and face lets the rider into the tube; otherwise the
            // rider climbs if heading at the break line, or is pushed along on the swell.
            if(!(forges.get(1).pos[1]-forges.get(0).pos[1]<15)){
                tc_tube=wave.shared_age;
                next_action="TUBEIN";
                next_riding="tube";
            }else if(is_rushing_for_barrel_clo(wave,pos,mvu)){
                if(MDW_CAT_LIP_Z<=dz){
                    next_action="CLIMBMID";
                    tc_lip=null;
                }else{
                    tc_lip=wave.shared_age;
                    next_action="CLIMBTOP";
                }
                next_riding="barrel";
            }else{
                next_action="BEPUSHED";
                next_riding="swell";
                tc_tube=null;
            }
        }else if(riding.equals("tube")&&forge.zone==Zone.Tube){
            if(!(forges.get(1).pos[1]-forges.get(0).pos[1]<7)){
                // TUBEGOOD fires once, exactly 100 steps after tc_tube; a tube under 7 high wipes
                // the rider out.
                next_action=tc_tube!=null&&wave.shared_age-tc_tube==100?"TUBEGOOD":"TUBERIDE";
                next_riding="tube";
            }else{
                tc_wipe=wave.shared_age;
                next_action="WIPEOUT_M";
                next_riding="wipeout";
            }
        }else if(riding.equals("tube")&&forge.zone==Zone.Top){
            tc_wipe=wave.shared_age;
            next_action="WIPEOUT_M";
            next_riding="wipeout";
        }else if(riding.equals("tube")&&forge.zone==Zone.Swell&&tc_tube!=null&&wave.shared_age-tc_tube>100){
            next_action="TUBEOUT";
            next_riding="swell";
        }else if((riding.equals("barrel")||riding.equals("top"))
                &&(forge.zone==Zone.Barrel||forge.zone==Zone.Top)&&run>=SURFER_RUN_AIR
                &&handle_dy>0&&action.equals("CLIMBTOP")){
            tc_air=wave.shared_age;
            next_action="AIRSET";
            next_riding="aerial";
            tc_lip=null;
        }else if((riding.equals("barrel")||riding.equals("top"))
                &&(forge.zone==Zone.Swell||forge.zone==Zone.Soup||forge.zone==Zone.Tube)
                &&tc_lip!=null&&wave.shared_age-judge.tc_lip>5){
            next_riding=zone2ride(forge.zone);
            // Example SURFER_LIP_TC 50, sizeZ 400: 30 steps gives OFFLIP, 80 steps at dz 150
            // FLOATER, at dz 250 ROLLER.
            next_action=wave.shared_age-judge.tc_lip<SURFER_LIP_TC?"OFFLIP"
                    :dz<wave.sizeZ/2?"FLOATER":"ROLLER";
            tc_tube=null;
        }else{
            next_riding=zone2ride(forge.zone);
            next_action="RIDING";
        }
        return new Judge(next_riding,next_action,tc_tube,tc_lip,tc_air,tc_stop,tc_wipe);
    }

    /**
     * Out, Flat, Break, White and Water all map to "flat".
     */
    private static String zone2ride(Zone zone){
        switch(zone){
            case Swell:  return "swell";
            case Tube:   return "tube";
            case Top:    return "top";
            case Barrel: return "barrel";
            case Soup:   return "soup";
            case Rear:   return "rear";
            default:     return "flat";
        }
    }

    /**
     * Logs a NaN component or a pitch magnitude of 89.7 or more, the same limit AIREND uses for
     * headings.
     */
    static void mvu_core_dumper_for_debug(String name,float[] mvu){
        for(int i=0;i<mvu.length;i++){
            if(Float.isNaN(mvu[i])){
                Uiu.log("%s :: mvu[%d] is NaN !!",name,i);
                ((int[]) null)[1]=0; // deliberate crash to stop at the broken state
            }
        }
        if(Math.abs(Vec.rotX(mvu))>=89.7f){
            Vec.log("tank.mvu is ",mvu);
            Uiu.log("Vec.rotX(tank.mvu) is %.7f",Vec.rotX(mvu));
            ((int[]) null)[1]=0; // deliberate crash to stop at the broken state
        }
    }

    static void update_surfer_according_to(Judge judge,Wave wave,Nbu.Tank t_tank,Neighbor nbr){
        if(judge.riding.equals("barrel")||judge.riding.equals("top")){
            // Barrel and top riders feel the lip's push every step.
            t_tank.someones_force=wave.barrel_force_clo(t_tank.nod);
        }
        switch(judge.action){
            case "OFFLIP":
            case "ROLLER":
            case "BEPUSHED":
            case "FLOATER": {
                // 1.1 times the barrel force is added to run and capped at SURFER_RUN_MAX; with
                // run 0.5 and a force of size 0.4 run becomes 0.8.
                float[] force=Vec.scl(wave.barrel_force_clo(t_tank.nod),1.1f);
                t_tank.run+=Vec.abs(force);
                if(t_tank.run>SURFER_RUN_MAX) t_tank.run=SURFER_RUN_MAX;
                t_tank.someones_force=force;
                break;
            }
            case "WIPING":
                // Wiping tumbles the tank by rolling rotZ with shared_age, its direction set by
                // which side of wcrs the heading points.
                t_tank.rotZ=t_tank.shared_age*(Vec.dot(wave.wcrs,t_tank.mvu)>0?1:-1);
                break;
            case "BACK2PAD":
            case "WIPEEND":
                t_tank.spec_name="padd_neko";
                t_tank.spec=Neighbor.tank_Dic.get("padd_neko");
                t_tank.run=0;
                t_tank.rotZ=0;
                break;
            case "AIREND": {
                // The landing heading follows the last flight step unless that step is near
                // vertical.
                float[] flight=Vec.mns(t_tank.prev_pos,t_tank.prevprev_pos);
                if(Math.abs(Vec.rotX(flight))<89.7f) t_tank.mvu=Vec.uni(flight);
            }
            // falls through to switch back to the surfer spec
            case "TAKEOFF":
                t_tank.spec_name="surf_neko";
                t_tank.spec=Neighbor.tank_Dic.get("surf_neko");
                break;
            case "BACK2HIMA":
                t_tank.spec_name="hima_neko";
                t_tank.spec=Neighbor.tank_Dic.get("hima_neko");
                break;
            case "BACK2STOP":
                t_tank.spec_name="mati_neko";
                t_tank.spec=Neighbor.tank_Dic.get("mati_neko");
                break;
            case "STOP":
                t_tank.rotX=0;
                break;
            case "WIPEOUT_H":
            case "WIPEOUT_M":
            case "WIPEOUT_O":
                t_tank.spec_name="wipe_neko";
                t_tank.spec=Neighbor.tank_Dic.get("wipe_neko");
                break;
            case "AERIAL":
                // Smoke is spawned on even shared_age steps only.
                if(wave.shared_age%2==0){
                    nbr.create_role7(t_tank.pos,unitZ(),0,Nbu.smoke_task,null,null,new float[][]{Nbu.C_ORA1},null,null);
                }
                break;
            case "AIRSET": {
                float dz=Vec.dot(wave.wmvu,Vec.mns(Nbu.vxz(t_tank.pos),wave.wpos));
                // Face slope in degrees of the full-height swell at dz; sizeY 300, sizeZ 600, dz 0
                // give a gradient of about 1.0, so 45°, and rotX_limit −15.
                float slope=(float)(Math.atan((swell_h_cloclo(dz,wave.sizeZ,wave.sizeY,0)
                        -swell_h_cloclo(dz+0.1f,wave.sizeZ,wave.sizeY,0))/0.1f)*57.29577951308232);
                // face_vu points up the face (−wmvu tilted by the slope about wcrs); it is turned
                // about face_crs by the horizontal angle between −wmvu and the heading, signed by
                // side.
                float[] face_vu=Vec.uni(Mat.m4v3(Mat.whi4(wave.wcrs,slope),Vec.inv(wave.wmvu)));
                float[] face_crs=Vec.crs(wave.wcrs,face_vu);
                float[] mvu_xz=Nbu.vxz(t_tank.mvu);
                float[] jump_vu=Mat.m4v3(Mat.whi4(face_crs,
                        Vec.ang(Vec.inv(wave.wmvu),mvu_xz)*(Vec.dot(wave.wcrs,mvu_xz)<0?1:-1)),face_vu);
                float rotX=Vec.rotX(jump_vu);
                float rotX_limit=-slope/3;
                // Past rotX_limit the jump falls back to the horizontal heading pitched by the
                // limit.
                if(rotX>rotX_limit){
                    jump_vu=Mat.m4v3(Mat.whi4(Vec.crs(UY(),mvu_xz),rotX_limit),mvu_xz);
                }
                float[] run_v=Vec.scl(jump_vu,t_tank.run);
                // Launch velocity is the lip's forward speed (wpit + bz_pit_xz) along wmvu plus
                // run along the jump direction.
                float[] velo=Vec.pls(Vec.scl(wave.wmvu,wave.wpit+wave.bz_pit_xz()),run_v);
                t_tank.spec_name="aero_neko";
                t_tank.spec=Neighbor.tank_Dic.get("aero_neko");
                t_tank.mvu=jump_vu;
                // prev_pos is set one horizontal velocity step behind pos, and gra takes the
                // opposite of the vertical part.
                t_tank.prev_pos=Vec.mns(t_tank.pos,Nbu.vxz(velo));
                t_tank.gra=-velo[1];
                // Clears the crush flag so the first aerial step is not taken as a landing.
                t_tank.is_crew_crushed_last_time=false;
                break;
            }
            default:
                break;
        }
    }

    public static boolean is_rushing_for_barrel_clo(Wave wave,float[] pos,float[] mvu){
        for(float[][] line:wave.bz_lines_xz_for_escaping_from_barrel_check){
            float[] a =line[0];
            float[] b =line[1];
            // Finds the break segment spanning pos along wcrs; only segments ordered toward +wcrs
            // can match.
            float d  =Vec.dot(Vec.mns(pos,wave.wpos),wave.wcrs);
            float da =Vec.dot(Vec.mns(a,wave.wpos),wave.wcrs);
            float db =Vec.dot(Vec.mns(b,wave.wpos),wave.wcrs);
            if(da<=d&&d<=db){
                float[] ab=Vec.mns(b,a);
                // Segment normal (≈ wmvu for a segment along +wcrs) against the horizontal
                // heading: true when they are more than 105° apart, as cos(1.8326) ≈ −0.259.
                return Vec.dot(Vec.uni(Vec.crs(Mat.m4v3(Mat.whi4(wave.wcrs,180),ab),UY())),Nbu.vxz(mvu))
                        <Math.cos(1.832595652176208);
            }
        }
        // No spanning segment, or none at all, counts as rushing.
        return true;
    }

    private float[] barrel_force_clo(float[] nod){
        // Scales the direction so its component along wmvu equals the lip's forward speed; wpit
        // 0.5, bz_pit 0.6 and dot 0.8 give size 1.375.
        float[] force_vu=Vec.uni(Vec.crs(wcrs,nod));
        float dot=Vec.dot(force_vu,wmvu);
        return Vec.scl(force_vu,(wpit+bz_pit_xz())/dot);
    }

    static void dress_score_according_to(Judge judge,Wave wave,Nbu.Tank t_tank,int player_idx){
        // Actions without a Dress entry produce nothing.
        Dress dress=dress_Dic.get(judge.action);
        if(dress==null) return;
        if(dress.wav!=null) Sdp.play(dress.wav,1.0f);
        float pts;
        switch(judge.action){
            case "ROLLER":
            case "FLOATER":
                // Per-step scoring: FLOATER at 0.22 with 60 steps since tc_lip scores 13.2, and
                // the stamp is cleared on the stored Judge.
                pts=(wave.shared_age-judge.tc_lip)*dress.pts;
                judge.tc_lip=null;
                break;
            case "TUBEOUT":
                pts=(wave.shared_age-judge.tc_tube)*dress.pts;
                judge.tc_tube=null;
                break;
            case "AIREND":
                pts=(wave.shared_age-judge.tc_air)*dress.pts;
                judge.tc_air=null;
                break;
            default:
                pts=dress.pts;
                break;
        }
        // Points add to the fractional total dat1; the score view refreshes only when its integer
        // part rises, e.g. 12.7 + 0.6 → 13.
        if(pts>0){
            t_tank.dat1+=pts;
            int point=(int)t_tank.dat1;
            if(point>t_tank.point){
                t_tank.point=point;
                MainActivity.ma.imv.update_imageview_only_score();
            }
        }
        // The points line is shown only beside displayed text.
        if(dress.disp!=null){
            Nbu.print_player(dress.disp,dress.col,player_idx,1.0f,1.0f,0.1f,true);
            if(pts>0){
                Nbu.print_player(String.format("%.2f",pts),Nbu.C_ORA1,player_idx,3.0f,0.9f,0.1f,true);
            }
        }
    }

    private static float isc_len_clo_clo(float len,float v0,float v1){
        // Linear crossing distance from the first point; len 100 with v0 −20, v1 30 gives
        // 100·(−20)/(−50) = 40.
        return len*v0/(v0-v1);
    }
}
