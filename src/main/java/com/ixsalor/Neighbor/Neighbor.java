/*
 * Runs one player's 3D game view. Static tables define lands, tank specs, game modes, projectile
 * catas and mesh build arguments, and each instance registers per-role draw, drive, touch and
 * collision callbacks with its base view. Only a view whose form is Vt.OWNER simulates tanks (role
 * 3), jamas (5), rakus (7) and levis (9) in mono_Dic; other views draw and drain
 * guest_remove_bodydic_queue. Touches set tank handle targets and jama touch events, timer_first
 * eases handles and fires shots, timer_gazer places the camera, and timer_midst resolves hits
 * against levis. Stages start through three delayed timers: delete old monos, create new ones,
 * refresh the image view.
 */
package com.ixsalor.Neighbor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixsalor.CommonClass.Easy2DUtil.Easy2DView;
import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Gaze;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.OpenGLUtil.Mesh;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.OpenGLUtil.Unif;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Neighbor extends BitmapBase {

    public static final String WIN_MSG      = "Win !!!!";                          // victory
    public static final String LOSE_MSG     = "Lose !!!!";                         // defeat
    public  static final float[][] ROUND_TEXT_COLS = new float[][] {
            Nbu.C_WHI1, Nbu.C_GREA, Nbu.C_REDA, Nbu.C_YEL0, Nbu.C_CYA2};

    /**
     * Indexed in stagestart_closure by the round from round_and_stage modulo the array length, so
     * with five colours round 7 wraps to index 2 and picks Nbu.C_GREA as the backdrop.
     */
    public static final float[][] ROUND_BACK_COLS = new float[][] {
            Nbu.C_CYA2, Nbu.C_WHI1, Nbu.C_GREA, Nbu.C_REDA, Nbu.C_YEL0};

    /**
     * Starts true. Before the first game, map_loaded_handler therefore shows the game select image
     * and drive5 clears jama touches unseen. gamestart_handler clears it and gameover_closure sets
     * it again, and crush35 skips scoring while it is true.
     */
    static        boolean is_game_over = true;
    /**
     * An admiral key that matches no tank key. began5, moved5_core and ended5_core let any player
     * grab a jama whose admiral_key is GOD_KEY, and the short create_role9 overload uses it as
     * both admiral and creator.
     */
    public static       int GOD_KEY = -1;
    /**
     * Static id counter shared by all instances, and the next key for the create_role5 overloads
     * that take no key. Ids start at 100; the post-increment gives each call its own key, so none
     * is handed out twice.
     */
    public static       int MONKEY  = 100;

    /**
     * In began3 a touch line closer than this to the tank starts a grab. In moved3_core a distance
     * above TANK_MOVE_FROM_RADIUS and up to this value gives status 2, and anything farther gives
     * status 3.
     */
    private static final float TANK_FIRE_TILL_RADIUS = 20.0f;
    /**
     * Touch distances up to this keep or put the tank in status 1. That status zeroes the handle
     * targets, so the tank holds still while the finger rests on it.
     */
    private static final float TANK_MOVE_FROM_RADIUS = 0.5f;

    public static final float GRAMIN = 0.024f;
    public static final float GRAMAX = 0.2f;
    public static final float GRAACC = 0.005f;

    /**
     * Mono keys of the four tanks, in player order: TANK_KEYS[2] is 7 and player_index_of(7) gives
     * 2. They lie below MONKEY's start value of 100, so tank keys never meet the keys handed out
     * for jamas, rakus and levis.
     */
    public static final int[] TANK_KEYS = {3, 5, 7, 9};

    /**
     * Null until game_Dic's initializer assigns it. This must stay above game_Dic. Static
     * initializers run in textual order, and a later declaration with "= null" would wipe out that
     * choice.
     */
    public static String game_mode;

    /**
     * Pitch limit in degrees beyond which a direction counts as vertical. Past it, mvu_to_rotXY
     * reports yaw 0, PADDLE and SURFER steering refuses the new mvu, and the roll helpers switch
     * to their vertical-axis branches.
     */
    public static final float MVU_ROTX_LIMIT = 89.7f;
    public static final float FLIGHT_HEIGHT_DEFAULT_LIMIT = 100.0f;

    /**
     * The last played game from the play log is restored only when it is listed here, with index 0
     * as the fallback. game_Dic also holds modes that are not listed, such as WaveWave and
     * PlotPlan, so those are never chosen at start-up.
     */
    public static String[] GAME_MODES = new String[]{
            "Survivor", "BlackCat", "FootBall", "TriBeans", "Squasher", "TamboRun",   // 00 -> 05
            "GachaWar", "Circuit1", "Mitumoku", "V.S.Mode", "Circuit2", "EightRun",   // 06 -> 11
            "ObakeTap", "ObakeLot", "ZeroSiki", "Ballooon", "WallRide", "WallLeft",   // 12 -> 17
            "Oni'Gogg", "Modeling", "DogFight", "MadSwell",                        // 18 ->    21
    };

    //// Land defines

    public static final HashMap<String, LandSpec> land_Dic = new HashMap<String, LandSpec>() {{
        // Lands keyed by the names GameSpec entries give as their land. The constructor fetches
        // default_land and reset_bitmap_base fetches land_name_for_now() from this map, so a name
        // missing here yields null from get.
        put("HydeLand", new LandSpec(BitmapBase.Adjust.SCL, null,
                0.0f, 0.0f, 0.0f, null, null, 0.0f, 0.15f));

        put("ObakeLand", new LandSpec(BitmapBase.Adjust.CUT, null,
                200.0f, 0.1f, 200.0f, null, "maru", 0.0f, 0.15f));
        put("SquLand", new LandSpec(BitmapBase.Adjust.CUT, null,
                200.0f, 0.1f, 200.0f, null, "maru", 0.0f, 0.15f));
        put("TriLand", new LandSpec(BitmapBase.Adjust.CUT, null,
                100.0f, 0.1f, 100.0f, null, "maru", 0.0f, 0.15f));
        put("Waver", new LandSpec(BitmapBase.Adjust.CUT, null,
                600.0f, 0.1f, 600.0f, LandSpec.Lt.CIRCLE, "maru", 0.0f, 0.15f));
        put("Zero", new LandSpec(BitmapBase.Adjust.CUT, null,
                600.0f, 0.1f, 600.0f, LandSpec.Lt.SQUARE, "sbox90", 0.0f, 0.15f));
        put("Oni", new LandSpec(BitmapBase.Adjust.CUT, null,
                220.0f, 0.1f, 220.0f, LandSpec.Lt.CIRCLE, "maru", 0.0f, 0.15f));
        put("Tambo", new LandSpec(BitmapBase.Adjust.CUT, null,
                365.0f, 0.1f, 365.0f, LandSpec.Lt.SQUARE, "sbox90", 0.0f, 0.15f));
        put("Eight", new LandSpec(BitmapBase.Adjust.CUT, null,
                400.0f, 0.1f, 400.0f, LandSpec.Lt.CIRCLE, "maru", 0.0f, 0.15f));
        put("Foot", new LandSpec(BitmapBase.Adjust.CUT, null,
                300.0f, 0.1f, 300.0f, LandSpec.Lt.CIRCLE, "maru", 0.0f, 0.15f));
        put("WarLand", new LandSpec(BitmapBase.Adjust.CUT, null,
                200.0f, 0.1f, 200.0f, LandSpec.Lt.CIRCLE, "maru", 0.0f, 0.15f));
        put("circuit2", new LandSpec(BitmapBase.Adjust.CUT, "splash.png",
                600.0f, 0.1f, 800.0f, LandSpec.Lt.SQUARE, "sbox90", 0.0f, 0.15f));
        put("circuit1", new LandSpec(BitmapBase.Adjust.CUT, null,
                600.0f, 0.1f, 600.0f, LandSpec.Lt.SQUARE, "sbox90", 0.0f, 0.15f));
        put("mitu", new LandSpec(BitmapBase.Adjust.CUT, null,
                150.0f, 0.1f, 130.0f, GSMitumoku.LT, "sbox90", 0.0f, 0.15f));
        put("elli", new LandSpec(BitmapBase.Adjust.CUT, null,
                220.0f, 0.1f, 110.0f, LandSpec.Lt.CIRCLE, "maru", 0.0f, 0.15f));
        put("maps", new LandSpec(BitmapBase.Adjust.CUT, null,
                220.0f, 0.1f, 220.0f, LandSpec.Lt.CIRCLE, "maru", 0.0f, 0.15f));
        // image_HpW is evaluated once, while the class initialises, and its result multiplies the
        // 200-unit length of this land. huge_map below does the same with Earth.png and 1220.
        put("icon10", new LandSpec(BitmapBase.Adjust.SCL, "icon10.png",
                200.0f, 0.1f, 200.0f * image_HpW("icon10.png"), LandSpec.Lt.SQUARE, "sbox90", 0.0f, 0.15f));
        put("ami", new LandSpec(BitmapBase.Adjust.CUT, null,
                220.0f, 0.1f, 220.0f, LandSpec.Lt.CIRCLE, "amiami", 0.0f, 0.15f));
        put("mosq", new LandSpec(BitmapBase.Adjust.CUT, null,
                220.0f, 220.0f, 220.0f, LandSpec.Lt.SQUARE, "mosque", -32.1f, 0.15f));
        put("huge_map", new LandSpec(BitmapBase.Adjust.CUT, "Earth.png",
                1220.0f, 0.1f, 1220.0f * image_HpW("Earth.png"), LandSpec.Lt.SQUARE, "sbox90", -1.0f, 0.15f));
        put("DraLand", new LandSpec(BitmapBase.Adjust.CUT, null,
                150.0f, 0.1f, 150.0f, LandSpec.Lt.SQUARE, "sbox90", 0.0f, 0.15f));
        put("NoCage150", new LandSpec(BitmapBase.Adjust.CUT, null,
                150.0f, 0.1f, 150.0f, LandSpec.Lt.SQUARE, "sbox90", 0.0f, 0.15f));
    }};

//// Tank defines

    public static HashMap<String, Nbu.TankSpec> tank_Dic = new HashMap<String, Nbu.TankSpec>() {{

        put("dodaineko", new Nbu.TankSpec(
                "dodaineko", "dodainekoR", Nbu.Nt.ROCKET, false, 6.0f, 2.0f, 3.0f, 3.0f, 3, null, 0, 0.1f, 0.01f, 0.1f, 0.18f, -1.0f, -3.0f, -0.1f, 0.2f, 0.005f));

        put("HydeTank", new Nbu.TankSpec(
                null, null, Nbu.Nt.NOMOVE, false, 0.0f, 0.0f, 0.0f, -10.0f, 0, null, 0, 1.0f, 1.0f, -1.0f, 0.07f, -1.0f, -1.0f, -1.0f, 0.2f, 0.0f));

        put("foot", new Nbu.TankSpec(
                "drachan", null, Nbu.Nt.DRAQUE, false, 5.0f, 2.0f, 3.0f, 3.2f, 2, null, 0, 1.0f, 1.0f, 0.2f, 0.07f, -1.0f, 1.0f, 1.0f, 0.2f, 0.005f));

        put("surf_neko", new Nbu.TankSpec(
                "surf_neko", "surf_neko2", Nbu.Nt.SURFER, false, 8.0f, 2.0f, 4.0f, 1.8f, 0, null, 0, 1.0f, 1.0f, 0.3f, 0.18f, -1.0f, -1.5f, 1.0f, 0.2f, 0.005f));

        put("padd_neko", new Nbu.TankSpec(
                "padd_neko", "padd_neko2", Nbu.Nt.PADDLE, false, 8.0f, 2.0f, 4.0f, 1.8f, 0, null, 0, 1.0f, 1.0f, 0.3f, 0.12f, -1.0f, -1.5f, 1.0f, 0.2f, 0.2f));

        put("mati_neko", new Nbu.TankSpec(
                "mati_neko", null, Nbu.Nt.PADDLE, false, 8.0f, 2.0f, 4.0f, 1.8f, 0, null, 0, 1.0f, 1.0f, 0.3f, 0.12f, -1.0f, -1.5f, 1.0f, 0.2f, 0.2f));

        put("hima_neko", new Nbu.TankSpec(
                "hima_neko", null, Nbu.Nt.PADDLE, false, 8.0f, 2.0f, 4.0f, 1.8f, 0, null, 0, 1.0f, 1.0f, 0.3f, 0.12f, -1.0f, -1.5f, 1.0f, 0.2f, 0.2f));

        put("wipe_neko", new Nbu.TankSpec(
                "wipe_neko", null, Nbu.Nt.WIPING, false, 8.0f, 2.0f, 4.0f, 1.8f, 0, null, 0, 1.0f, 1.0f, 0.3f, 0.18f, -1.0f, -1.5f, 1.0f, 0.2f, 0.005f));

        put("aero_neko", new Nbu.TankSpec(
                "surf_neko", null, Nbu.Nt.VEHICLE, false, 8.0f, 2.0f, 4.0f, 1.8f, 0, null, 0, 1.0f, 1.0f, 0.6f, 0.18f, -1.0f, -1.5f, 1.0f, 4.0f, 0.02f));

        put("oni-puka", new Nbu.TankSpec(
                "oni-puka", null, Nbu.Nt.JUMPER, true, 10.0f, 2.5f, 6.0f, 1.8f, 0, "pulse", 4, 0.01f, 0.1f, 0.2f, 0.07f, -1.0f, -1.7f, -5.0f, 0.2f, 0.005f));

        put("oni-neko", new Nbu.TankSpec(
                "oni-neko", "oni-nekoR", Nbu.Nt.ROCKET, false, 8.0f, 2.0f, 3.0f, 1.8f, 0, null, 0, 1.0f, 0.1f, 0.2f, 0.18f, -1.0f, -3.0f, -0.1f, 0.2f, 0.004f));

        put("oni-tank", new Nbu.TankSpec(
                "oni-tank", null, Nbu.Nt.VEHICLE, true, 10.0f, 2.0f, 5.0f, 0.2f, 0, "small-pulse", 4, 1.0f, 1.0f, 0.2f, 0.07f, -1.0f, 1.0f, 1.0f, 0.5f, 0.005f));

        put("oni-car", new Nbu.TankSpec(
                "oni-car", null, Nbu.Nt.VEHICLE, false, 6.0f, 2.0f, 3.0f, 0.2f, 0, null, 0, 1.0f, 1.0f, 0.2f, 0.07f, -1.0f, 1.0f, 1.0f, 0.2f, 0.002f));

        put("zero0", new Nbu.TankSpec(
                "zerosiki", null, Nbu.Nt.FLYING, true, 10.0f, 5.0f, 5.0f, 2.0f, 3, "vulcan-shot3", 3, 0.02f, 0.02f, 0.15f, 0.15f, 0.25f, -17.7f, 0.0f, 0.2f, 0.005f));

        put("msgyan", new Nbu.TankSpec(
                "MSgyan", null, Nbu.Nt.ROCKET, false, 6.0f, 2.0f, 3.0f, 4.0f, 1, null, 0, 0.1f, 0.01f, 0.1f, 0.18f, -1.0f, -3.0f, -0.1f, 0.2f, 0.005f));

        put("rapt2", new Nbu.TankSpec(
                "raptor", null, Nbu.Nt.ROCKET, false, 6.0f, 2.0f, 3.0f, 1.0f, 3, null, 0, 0.1f, 0.01f, 0.1f, 0.18f, -1.0f, -3.0f, -0.1f, 0.2f, 0.005f));

        put("shot_rapt", new Nbu.TankSpec(
                "raptor", null, Nbu.Nt.ROCKET, true, 6.0f, 2.0f, 3.0f, 4.0f, 1, "shot-infinite", 10, 0.1f, 0.01f, 0.1f, 0.18f, -1.0f, -3.0f, -0.1f, 0.2f, 0.005f));

        put("jet_tank_rate1", new Nbu.TankSpec(
                "tank", null, Nbu.Nt.JUMPER, true, 10.0f, 2.0f, 5.0f, 2.0f, 3, "shot-t2", 4, 1.0f, 1.0f, 0.2f, 0.07f, -1.0f, 1.0f, 1.0f, 0.2f, 0.024999999f));

        put("jet_tank", new Nbu.TankSpec(
                "tank", null, Nbu.Nt.JUMPER, true, 10.0f, 2.0f, 5.0f, 2.0f, 3, "shot-t2", 4, 0.01f, 0.1f, 0.2f, 0.07f, -1.0f, 1.0f, 1.0f, 0.2f, 0.024999999f));

        put("fast_tank", new Nbu.TankSpec(
                "tank", null, Nbu.Nt.VEHICLE, true, 10.0f, 2.0f, 5.0f, 1.8f, 3, "shot-t2", 4, 1.0f, 1.0f, 0.2f, 0.27f, -1.0f, 1.0f, 1.0f, 0.2f, 0.005f));

        put("jet_tank_big", new Nbu.TankSpec(
                "tank", null, Nbu.Nt.JUMPER, true, 50.0f, 2.0f, 25.0f, 2.0f, 3, "shot-t2", 4, 0.01f, 0.1f, 0.2f, 0.07f, -1.0f, 1.0f, 1.0f, 0.2f, 0.024999999f));

        put("heli", new Nbu.TankSpec(
                "heli", null, Nbu.Nt.VEHICLE, true, 6.0f, 2.0f, 3.0f, 4.0f, 3, "shot-t2", 4, 0.02f, 0.01f, 0.2f, 0.14f, -1.0f, -1.0f, -0.1f, 0.2f, 0.005f));

        put("car", new Nbu.TankSpec(
                "car", null, Nbu.Nt.VEHICLE, false, 5.0f, 2.0f, 3.0f, 1.8f, 3, null, 0, 1.0f, 1.0f, 0.2f, 0.07f, -1.0f, 1.0f, 1.0f, 0.2f, 0.005f));

        put("neko", new Nbu.TankSpec(
                "neko", "nekoR", Nbu.Nt.VEHICLE, false, 5.0f, 2.0f, 3.0f, 3.2f, 3, null, 0, 1.0f, 1.0f, 0.3f, 0.07f, -1.0f, -1.0f, -1.0f, 0.2f, 0.005f));

        put("rapt", new Nbu.TankSpec(
                "raptor", null, Nbu.Nt.ROCKET, false, 6.0f, 2.0f, 3.0f, 4.0f, 0, null, 0, 0.1f, 0.01f, 0.1f, 0.18f, -1.0f, -3.0f, -0.1f, 0.2f, 0.005f));

        put("tank1", new Nbu.TankSpec(
                "tank", null, Nbu.Nt.VEHICLE, true, 10.0f, 2.0f, 5.0f, 1.8f, 3, "shot-t2", 4, 1.0f, 1.0f, 0.2f, 0.07f, -1.0f, 1.0f, 1.0f, 0.2f, 0.005f));

        put("tank2", new Nbu.TankSpec(
                "tank", null, Nbu.Nt.VEHICLE, true, 10.0f, 2.0f, 5.0f, 1.8f, 5, "shot-t999", 7, 1.0f, 1.0f, 0.2f, 0.07f, -1.0f, 1.0f, 1.0f, 0.2f, 0.005f));

        put("tank20", new Nbu.TankSpec(
                "tank", null, Nbu.Nt.VEHICLE, true, 10.0f, 2.0f, 5.0f, 2.0f, 3, "shot-t2", 4, 1.0f, 1.0f, 0.2f, 0.07f, -1.0f, 1.0f, 1.0f, 0.2f, 0.005f));

        put("pukapuka", new Nbu.TankSpec(
                "pukapuka", null, Nbu.Nt.JUMPER, true, 10.0f, 2.5f, 6.0f, 1.8f, 0, "pulse", 4, 0.01f, 0.1f, 0.2f, 0.07f, -1.0f, -1.7f, -5.0f, 0.2f, 0.005f));

        put("bcat", new Nbu.TankSpec(
                "surf_neko", null, Nbu.Nt.VEHICLE, false, 8.0f, 2.0f, 4.0f, 1.8f, 100, null, 0, 1.0f, 1.0f, 0.2f, 0.07f, -1.0f, -1.5f, 1.0f, 0.2f, 0.005f));

        put("wcat", new Nbu.TankSpec(
                "surf_neko", null, Nbu.Nt.ROCKET, false, 8.0f, 2.0f, 4.0f, 1.8f, 0, null, 0, 0.1f, 0.01f, 0.1f, 0.18f, -1.0f, -1.5f, 1.0f, 0.2f, 0.005f));

        put("draq", new Nbu.TankSpec(
                "drachan", null, Nbu.Nt.DRAQUE, false, 10.0f, 2.0f, 5.0f, 5.8f, 10, null, 24, 1.0f, 1.0f, -1.0f, 0.07f, -1.0f, -1.0f, -1.0f, 0.2f, 0.005f));

        put("whit", new Nbu.TankSpec(
                "whitebase", null, Nbu.Nt.DRAQUE, false, 10.0f, 4.0f, 5.0f, 5.8f, 2, null, 0, 1.0f, 1.0f, -1.0f, 0.2f, -1.0f, -1.0f, -1.0f, 0.2f, 0.005f));

        put("draN", new Nbu.TankSpec(
                "snoopy", null, Nbu.Nt.DRAQUE, false, 10.0f, 2.0f, 5.0f, 5.8f, 10, null, 24, 1.0f, 1.0f, -1.0f, 0.07f, -1.0f, -1.0f, -1.0f, 0.2f, 0.005f));
    }};

    /**
     * Game modes keyed by mode name, and game_spec() reads the entry for game_mode. The Catas and
     * Argss initialisers iterate this map's values, so both must stay declared below it or they
     * would see null.
     */
    public static final HashMap<String, GameSpec> game_Dic = new HashMap<String, GameSpec>() {
        {
            // These local arrays are shared by reference between several entries below; padd1
            // alone goes to more than a dozen specs, so changing an element through one GameSpec
            // changes it for all of them. Each holds four values, the length that timer_gazer and
            // create_role3 expect when they index spec arrays by player count minus one.
            float[]
                padd  =new float[]{   5,   5,   5,   5},
                padd0 =new float[]{ 300, 140, 100, 150},
                padd1 =new float[]{ 150,  90,  70, 120},
                spd02 =new float[]{ 200, 120, 100, 180},
                spd05 =new float[]{ 200, 120, 100, 180};
            // Holds x/y pairs indexed by player count minus one, then by player index, which is
            // the shape timer_gazer reads gCtrTra in. Entries pass it in the slot where GachaWar
            // and Squasher pass their gCtrTra tables. Row 3, for four players, holds -2, 2, -2, 2
            // in x. Row 2 moves the first and third of three players by 2 and -2 in y.
            float[][][]
                eye =new float[][][]{
                    {{0,0},{0,0},{0,0},{0,0}},
                    {{0,0},{0,0},{0,0},{0,0}},
                    {{0,2},{0,0},{0,-2},{0,0}},
                    {{-2,0},{2,0},{-2,0},{2,0}}
                }
            ;
            float[]
                lit0 =new float[]{    0,   0,   0,   0},
                deg20=new float[]{   20,  20,  20,  20},
                lit1 =new float[]{   45,  45,  45,  45},
                lit3 =new float[]{   90,  90,  90,  90};
            float[]
                cat1 ={0.6f, 0.45f,0.6f, 0.6f};
            float[]
                c07L ={0.7f, 0.7f, 0.7f},
                c03L ={0.3f, 0.3f, 0.3f},
                c02L ={0.2f, 0.2f, 0.2f},
                c11L1 ={0.5f, 0.5f, 0.5f},
                c00L ={0.0f, 0.0f, 0.0f},
                c00L1 ={0.0f, 0.0f, 0.0f};

            put("WaveWave", new GSWaveWave("jet_tank_rate1", "circuit1", false, 1, GameSpec.Gt.YONLY, GameSpec.St.CLOSE,
                new float[]{190.0f, 190.0f, 70.0f, 120.0f}, deg20, lit0, eye, new String[]{"Another Day", " ", "Another Wave"}, "MadSwell", c11L1, c00L, "7"
            ));

            put("PlotPlan", new GSPlotPlan("HydeTank", "HydeLand", false, 1, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                GSObakeTap.OBAKE_gEyeFar45, new float[]{0, 0, 0, 0}, lit0, null, new String[]{"Don't forget to save", "before quit this app"}, "PlotPlan", c02L, c00L1, "8"
            ));

            put("PlotRide", new GSWallRide("wcat", "maps", false, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd0, deg20, lit0, eye, new String[]{"Loading .. .", " " , " ", "Ride up !!", "Your PlotPlan !!"}, "PlotRide", c11L1, c00L, "7"
            ));

            put("RandRide", new GSWallRide("wcat", "huge_map", false, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                new float[]{150.0f, 116.99999f, 70.0f, 120.0f}, deg20, lit0, eye, new String[]{"Loading .. .", " " , " ", "Ride up !!", "Random Walls !!"}, "RandRide", c11L1, c00L, "7"
            ));

            put("JumpJump", new GSJumpJump("tank1", "huge_map", false, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd1, deg20, lit0, eye, new String[]{"under construction"}, "01234567", c11L1, c00L, "0"
            ));


            put("ModeSurv", new GSModeSurv("tank1", "maps", true, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd1, deg20, cat1, eye, new String[]{"Crash into the Enemy !", "He may be your buddy"}, "ModeSurv", c11L1, c00L, "0"
            ));

            put("JumpSurv", new GSSurvivor("jet_tank", "maps", true, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd1, deg20, cat1, eye, new String[]{"Crash into the Enemy !", "He may be your buddy"}, "JumpSurv", c11L1, c00L, "0"
            ));



            put("WebSnaps", new GSWebSnaps("HydeTank", "HydeLand", false, 1, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                padd1, deg20, lit0, null, new String[]{"Web", "Snap!!"}, " ", c02L, c00L1, "0"
            ));

            put("DJStudio", new GSDJStudio("HydeTank", "NoCage150", false, 1, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                spd02, lit1, lit0, null, new String[]{"DJ !!", "Studio !!!"}, "DJStudio", c02L, c00L1, "0"
            ));

            put("WhackMog", new GSWhackMog("HydeTank", "NoCage150", false, 1, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                spd02, lit1, lit0, null, new String[]{"Mogura !", "Tataki !!!"}, "WhackMog", c02L, c00L1, "0"
            ));

            put("MoveFive", new GSMoveFive("whit", "DraLand", false, 2, GameSpec.Gt.NORTH, GameSpec.St.CLOSE,
                spd02, lit1, lit0, null, new String[]{"Move !", "Five !!!"}, "MoveFive", c02L, c00L1, "0"
            ));

            put("DraQuest", new GSDraQuest("draq", "DraLand", false, 1, GameSpec.Gt.NORTH, GameSpec.St.CLOSE,
                spd02, lit1, lit0, null, new String[]{"Dragon !", "Quest !!!"}, "DraQuest", c02L, c00L1, "0"
            ));

            put("TheNorth", new GSSurvivor("draN", "maps", true, 1, GameSpec.Gt.NORTH, GameSpec.St.CLOSE,
                spd05, lit3, lit0, eye, new String[]{"Crash into the Enemy !", "He may be your buddy"}, "Not Release", c02L, c00L, "0"
            ));

            put("CircuitV", new GSRaptorGO("shot_rapt", "circuit1", false, 1, GameSpec.Gt.BOARD, GameSpec.St.CLOSE,
                spd05, lit3, cat1, eye, new String[]{"Go Forward", "Make 2 Laps"}, "Not Release", c02L, c00L, "0"
            ));

            put("NeighborF", new GSSurvivor("heli", "maps", true, 1, GameSpec.Gt.BOARD, GameSpec.St.CLOSE,
                padd1, padd, cat1, eye, new String[]{"Crash into the Enemy !", "He may be your buddy"}, "Not Release", c11L1, c00L, "0"
            ));

            put("PreBeans", new GSPreBeans("neko", "icon10", false, 2, GameSpec.Gt.BOARD, GameSpec.St.CLOSE,
                padd1, deg20, cat1, eye, new String[]{"Get", "Rare ball"}, "Not Release", c11L1, c00L, "0"
            ));

            put("PreFootB", new GSPreFootB("car", "maps", false, 2, GameSpec.Gt.BOARD, GameSpec.St.CLOSE,
                padd1, deg20, cat1, eye, new String[]{"Kick", "and", "Goal !!!!"}, "Not Release", c11L1, c00L, "0"
            ));

            put("Survivor",  new GSSurvivor("tank1", "maps", true, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd1, deg20, cat1, eye, new String[]{"Crash into the Enemy !", "He may be your buddy"}, "Survivor",  c11L1, c00L, "1"
            ));

            put("V.S.Mode", new GSV_S_mode("tank2", "elli", false, 2, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd1, deg20, cat1, eye, new String[]{"Beat ", "Another Tank"}, "V.S.Mode",  c11L1, c00L, "1"
            ));

            put("Mitumoku", new GSMitumoku("neko", "mitu", false, 2, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd1, deg20, cat1, eye, new String[]{"Make 3 Pieces", "Side by Side"}, "Mitumoku",  c11L1, c00L, "2"
            ));

            put("Circuit1", new GSRaptorGO("rapt", "circuit1", false, 1, GameSpec.Gt.BOARD, GameSpec.St.CLOSE,
                padd0, padd, cat1, eye, new String[]{"Go Forward", "Make 2 Laps"}, "Circuit1",  c07L, c03L, "3"
            ));

            put("Circuit2", new GSRaptorGO("rapt", "circuit2", false, 1, GameSpec.Gt.BOARD, GameSpec.St.CLOSE,
                padd0, padd, cat1, eye, new String[]{"Go Forward", "Make 2 Laps"}, "Circuit2",  c07L, c03L, "3"
            ));

            put("TriBeans", new GSTriBeans("HydeTank", "TriLand", false, 1, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                spd02, lit1, lit0, null, new String[]{"Tap !", "Three Beans"}, "TriBeans",  c02L, c00L1, "4"
            ));

            put("GachaWar", new GSGachaWar("HydeTank", "WarLand", false, 1, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                GSGachaWar.GACHA_gEyeFar45, lit1, lit0, GSGachaWar.GACHA_gCtrTra, new String[]{"Tap !", "Gacha Machine"}, "GachaWar",  c02L, c00L1, "5"
            ));

            put("Squasher", new GSSquasher("HydeTank", "SquLand", false, 1, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                GSSquasher.SQU_gEyeFar45, lit1, lit0, GSSquasher.SQU_gCtrTra, new String[]{"Hit back", "the RING"}, "Squasher",  c02L, c00L1, "2"
            ));

            put("TamboRun", new GSEightRun("dodaineko", "Tambo", false, 1, GameSpec.Gt.BOARD, GameSpec.St.CLOSE,
                padd0, padd, cat1, eye, new String[]{"Bump them all !", "From Behind !!!"}, "EightRun",  c07L, c03L, "3"
            ));

            put("EightRun", new GSEightRun("dodaineko", "Eight", false, 1, GameSpec.Gt.BOARD, GameSpec.St.CLOSE,
                padd0, padd, cat1, eye, new String[]{"Bump them all !", "From Behind !!!"}, "EightRun",  c07L, c03L, "3"
            ));

            put("BlackCat", new GSBlackCat("bcat", "maps", false, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd0, padd, cat1, eye, new String[]{"Tap Roullets &", "Pray for win"}, "BlackCat",  c07L, c03L, "6"
            ));

             put("FootBall", new GSFootBall("foot", "Foot", false, 2, GameSpec.Gt.NORTH, GameSpec.St.CLOSE,
                 padd1, deg20, lit0, eye, new String[]{"Kick", "and", "Goal !!!!"}, "FootBall",  c11L1, c00L, "2"
             ));

            put("ObakeTap", new GSObakeTap("HydeTank", "ObakeLand", false, 2, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                GSObakeTap.OBAKE_gEyeFar45, lit1, lit0, null, new String[]{"Tap !", "Absolutely same", "or", "Absolutely different"}, "ObakeTap",  c02L, c00L1, "4"
            ));

            put("ObakeLot", new GSObakeTap("HydeTank", "ObakeLand", false, 2, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                GSObakeTap.OBAKE_gEyeFar45, lit1, lit0, null, new String[]{"Tap !", "Absolutely same", "or", "Absolutely different"}, "ObakeLot",  c02L, c00L1, "4"
            ));

            put("Ballooon", new GSBallooon("pukapuka", "maps", false, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd1, deg20, lit0, eye, new String[]{"Catch", "many", "Insects"}, "Ballooon",  c11L1, c00L, "7"
            ));

            put("WallRide", new GSWallRide("wcat", "maps", false, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd1, deg20, lit0, eye, new String[]{"Loading .. .", " " , " ", "Ride up !!", "the Spiral Wall"}, "WallRide",  c11L1, c00L, "7"
            ));

            put("Oni'Gogg", new GSOni_Gogg(null, "Oni", false, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd1, deg20, cat1, eye, new String[]{"Catch and Catch", "Balloon is it", "Escape from it"}, "Oni'Gogg",  c11L1, c00L, "7"
            ));

            put("WallLeft", new GSWallRide("wcat", "maps", false, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd1, deg20, lit0, eye, new String[]{"Loading .. .", " " , " ", "Ride up !!", "the Spiral Wall"}, "WallLeft",  c11L1, c00L, "7"
            ));

            put("Modeling", new GSModeling("HydeTank", "HydeLand", false, 1, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                GSObakeTap.OBAKE_gEyeFar45, new float[]{0, 0, 0, 0}, lit0, null, new String[]{"Don't forget to save", "before quit this app"}, "Modeling", c02L, c00L1, "8"
            ));

            put("DogFight", new GSDogFight(null, "Zero", false, 1, GameSpec.Gt.BOARD, GameSpec.St.MAFTY,
                GSDogFight.ZERO_gEyeFar, GSDogFight.ZERO_gEyeDeg, GSDogFight.ZERO_gZsftRt, GSDogFight.ZERO_gCtrTra, new String[]{"You can use", "latest 2 models", "saved within 3 days", "in MODELING app"}, "DogFight",  c11L1, c00L, "8"
            ));

            put("ZeroSiki", new GSZeroSiki("zero0", "Zero", true, 1, GameSpec.Gt.BOARD, GameSpec.St.MAFTY,
                GSDogFight.ZERO_gEyeFar, GSDogFight.ZERO_gEyeDeg, GSDogFight.ZERO_gZsftRt, GSDogFight.ZERO_gCtrTra, new String[]{"Zero Forever"}, "ZeroSiki",  c11L1, c00L, "7"
            ));

            put("MadSwell", new GSMadSwell("padd_neko", "Waver", false, 1, GameSpec.Gt.YONLY, GameSpec.St.CLOSE,
                new float[]{500.0f, 200.0f, 100.0f, 150.0f}, padd, cat1, eye, new String[]{"Another Day", " ", "Another Wave"}, "MadSwell", c11L1, c00L, "9"
            ));

            Uiu.log("## Neighbor game_Dic game_mode setup:: Call PlayLog.init(), just to read last_game temporary");
            // Runs during Neighbor's static initialisation, so loading the class reads the play
            // log through this throwaway PlayLog instance.
            String last_game = Aav.PlayLog.init().last_game();
            // Fall back to the first mode when the last played game is not a known mode
            if (Uiu.idx(Neighbor.GAME_MODES, last_game) >= 0) {
                Neighbor.game_mode = last_game;
            } else {
                Neighbor.game_mode = Neighbor.GAME_MODES[0];
            }
            Uiu.log("## Neighbor game_Dic game_mode setup:: Temporary PlayLog instance above is abandoned this time");

        }
    };


    /**
     * Drive hook for the vulcan-shot2 to vulcan-shot8 catas. At age 10 a shot spawns the cata
     * named in its shot_name, one level lower. vulcan-shot3, used by zero0, therefore yields
     * vulcan-shot2 and then vulcan-shot1: three shots 10 ticks apart. vulcan-shot1 has no
     * drive_last, so drive5 uses Nbu.normal_shot_task for it. Catas reads this field in its
     * initialiser, so it must stay declared above Catas.
     */
    public static Nbu.DriveLast vulcan_clo = new Nbu.DriveLast() {
        @Override
        public void task(Neighbor act, Nbu.Jama vulcan_jama, Nbu.Cata vulcan_cata, int my_jkey) {
            // Fire a shot from the creator's position once the jama is idle and its shared age reaches 10
            if (vulcan_jama.status == 0 && vulcan_jama.shared_age == 10) {
                Mono vulcan_mon = Nbu.key2mon(vulcan_jama.creator_key);
                // When no mono is found for the creator key, the chain stops here.
                if (vulcan_mon != null) {
                    // The new shot keeps the jama's admiral and creator keys and takes the
                    // creator's current position and heading. on_cata_height is false, so the
                    // creator's y is kept, and the shot takes the next MONKEY key.
                    act.create_role5(vulcan_cata.shot_name, Neighbor.Catas.get(vulcan_cata.shot_name), vulcan_jama.admiral_key, vulcan_jama.creator_key, vulcan_mon.pos, vulcan_mon.mvu, false);
                }
            }
        }
    };


    /**
     * Projectile and enemy catas keyed by name. drive5, create_role5 and the tank code look them
     * up by the names held in TankSpec.shot and Cata.shot_name. The literal entries go in first,
     * then each GameSpec's catalog_append_clo result; a game cata with the same name replaces the
     * literal one, because HashMap.put overwrites.
     */
    public static HashMap<String, Nbu.Cata> Catas = new HashMap<String, Nbu.Cata>()
    {{
        // Chained vulcan shots: each one after the first links back to the previous shot
        for (int i = 1; i < 9; i ++){
            Nbu.Cata c = new Nbu.Cata( null, "true_gray.png", "kyuu",  2.0f, null, Nbu.Ct.SHOT, Nbu.Mt.STRAIGHT, 0f, null, 1.0f, 1, 0, 400, 100, 3.0f, 1, 20f, 1, 5f, 0f, null, 0f, 100, "_splice_po3.wav", false, null, true, 1.0f, 0f, 2.0f);
            if (i > 1){
                c.drive_last = vulcan_clo;
                c.shot_name = "vulcan-shot" + (i - 1);
            }
            put("vulcan-shot" + i, c);
        }
        put( "paper",     new Nbu.Cata( null,        "true_gray.png", "paper",     5.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.4f,  1,   0, 200, 100, 3.0f, 1, 40f, 1, 0f, 0f, 0));
        put( "shot-0",    new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.1f,  1,   0,   5,  50, 3.0f, 0,  0f, 1, 0f, 0f, 0));
        put( "shot-j1",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.2f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-j2",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.4f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-c1",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.CHASE,    0f,     "",        0.2f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-c2",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.CHASE,    0f,     "",        0.4f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-j1w",  new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.2f,  2,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-t1",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.6f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-t2",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.6f,  2,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-t2f",  new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        3.6f,  2,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-t999", new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.7f, 999,  0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "random2",   new Nbu.Cata( Nbu.C_REDT,  "true_gray.png", null,        5.0f, null, Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE,  0.001f, "shot-j1", 0.05f, 1,   0,   0, 100, 5.0f, 1, 20f, 1, 5f, 0f, 0));
        put( "shot-s1",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0.005f, "shot-s1", 0.2f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-s2",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0.05f,  "shot-s1", 0.2f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-infinite", new Nbu.Cata( null,    "true_gray.png", "whitebase", 5.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.7f,  1,   0,   0, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        // Game Catas
        HashMap<String, HashMap<String, Nbu.Cata>> game_cats = new HashMap<>();
        // game_cats is keyed by simple class name. When several specs share a class, such as the
        // GSSurvivor entries, only the catalog from the one iterated last is kept, even though
        // catalog_append_clo runs for every spec.
        for ( GameSpec gs: game_Dic.values() ) game_cats.put(gs.getClass().getSimpleName(), gs.catalog_append_clo());
        for ( HashMap<String, Nbu.Cata> dic: game_cats.values() ) putAll(dic);
    }};
    /**
     * Mesh build arguments: five literal rows, then each GameSpec's rows and Wave's rows, filtered
     * by args_deduplicate so each name keeps only its first definition. The literal rows come
     * first, so they win over any later row with the same name.
     */
    public static ArrayList<Args> Argss = new ArrayList<Args>() {{
        ArrayList<Args> a = new ArrayList<>();
        a.add( new Args("sbox90", 10, 0, "s85o", 0, 1, new float[]{0f, 90f, 0f}, "sbox",      0.0, 0.0,  0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        a.add( new Args("kyuu90", 10, 0, "s85o", 0, 1, new float[]{0f, 90f, 0f}, "kyuu",      0.0, 0.0,  0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        // These two arrow2 rows belong together. args_deduplicate reads a type-10 row's gcnt and
        // keeps or drops that many consecutive rows as one group, so they must stay adjacent and
        // in this order.
        a.add( new Args("arrow2", 10, 0, "s85o", 0, 2, Args.z_tzxy,              "tri",       0.0, 0.0, 30.0, 0.0, Args.v(6.0, 2.0, 6.0), Args.v(0.0, 0.0, 4.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        a.add( new Args("arrow2", 10, 0, "s85o", 1, 2, Args.z_tzxy,              "sbox",      0.0, 0.0,  0.0, 0.0, Args.v(2.5, 2.0, 4.0), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        a.add( new Args("2dpx90", 10, 0, "s85o", 0, 1, null,                     "2Dpointer", 0.0, 90.0, 0.0, 0.0, Vec.scl(new float[]{1.0f, 1.0f, 1.0f}, 0.0280847f), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));

        for ( GameSpec gs: game_Dic.values() ) a.addAll( gs.args_append_clo() );
        a.addAll( Wave.args_append_clo() );
        addAll( args_deduplicate(a) ); }};
    public static HashMap<String, Mesh> Md = new HashMap<String, Mesh>() {{
        // Built once at class initialisation from Argss, so this field must stay declared after
        // Argss. Otherwise static init would see it as null.
        putAll( Ogu.argsary2meshdic( Args.merge(Args.LEGEND_PRIM, Argss.toArray( new Args[Argss.size()] ) ) ) ); }};

    /**
     * Counts game starts for the process; gamestart_handler raises it by one each time.
     */
    private static int gamestart_count = 0;
    /**
     * Stage number within the current game. gamestart_handler resets it to 0 and each
     * stagestart_closure raises it, so the first stage is 1.
     */
    public static int gamestage_count  = 0;
    /**
     * True from stagestart_closure until its 600 ms timer. While it is set, drive5 freezes jamas,
     * ended3_core cancels the pending shot, and crush35 skips scoring.
     */
    public static boolean is_stage_starting = false; // being starting and not being started

    /**
     * Last time in milliseconds that each sound path played through sdp_play_discontinuous. It is
     * static, so repeats are throttled across all views.
     */
    private static final HashMap<String, Long>      sdp_dic      = new HashMap<>();
    /**
     * Keys whose bodies this non-owner view must drop. drive5 adds dead jamas, and
     * create_and_delete_role3s and delete_role7 on the owner add keys too. timer_first drains a
     * key only once it is gone from mono_Dic while body_Dic still holds "Key<n>".
     */
    private HashSet<Integer> guest_remove_bodydic_queue = new HashSet<>(); // keys


    /**
     * Set once from TANK_KEYS by player index. Touch handlers steer only this tank and grab only
     * jamas led by it or by GOD_KEY.
     */
    public final int MY_TANK_KEY;
    /**
     * Reverse of TANK_KEYS: key 9 maps to player 3. It is used to pick form colours, gCtrTra rows
     * and touch ownership.
     */
    public static int player_index_of(int tank_key){ return Uiu.idx(TANK_KEYS, tank_key); }
    private boolean is_mine(int tank_key){ return tank_key == MY_TANK_KEY; }
    /**
     * Role 3 marks a tank. A key with no mono gives false, and so does GOD_KEY as long as nothing
     * is stored under it.
     */
    public boolean is_tank(int bidx){
        Mono b = mono_Dic.get(bidx);
        return b != null && b.role == 3; }
    /**
     * In team games every tank shares form 0's colour; otherwise a tank with key 5 takes form 1's.
     * create_role5 and take_jama copy this colour onto jamas led by a tank.
     */
    public float[] tank_col(int mono_key){
        return game_spec().is_team_game ? Nbu.form(0).tcol : Nbu.form(player_index_of(mono_key)).tcol; }
    /**
     * Every name in GAME_MODES has an entry, so the starting mode chosen in game_Dic's initialiser
     * always resolves. A game_mode value that is not a key gives null.
     */
    public static GameSpec game_spec(){ return game_Dic.get( game_mode ); }
    /**
     * View direction set by timer_gazer. While it is still null, anime5 skips its
     * behind-the-camera cull.
     */
    float[] evu = null;
    /**
     * Camera position set by timer_gazer. anime3 measures distances from it to size its aiming
     * marks.
     */
    float[] eye_pos = null;
    /**
     * The invisible cage levi made by deploy_cage_clo, or null when the land has no layout type.
     * get_random_edge_of_cage_XZ and is_out_of_cage_XZ read its pos, and is_vacant and the RECIPRO
     * move go through them, so all of these need a land with a cage.
     */
    public Levi curr_cage_levi = null;
    /**
     * Set on the first release of a grab in ended3_core. Until then anime3 draws the steering
     * arrows in their shaded form as a hint.
     */
    public boolean is_first_touch_done = false;
    /**
     * Logs, for each tank spec and then each land, which game modes use it as their default. It
     * scans game_Dic once per key, and HashMap iteration makes the order of the listing arbitrary.
     */
    public static void print_land_tank_game(){
        for ( String tank_key: tank_Dic.keySet() ){
                ArrayList<String> list = new ArrayList<>();
                for ( String g: game_Dic.keySet() ){
                    String tn = game_Dic.get(g).default_tank;
                    if ( tn != null && tn.equals(tank_key) ) list.add(g);
                }
                Uiu.log("Tank %s is used by %d games", tank_key, list.size());
                for ( String ma: list ) Uiu.log("  : %s", ma);
            }
        for ( String land_key: land_Dic.keySet() ){
            ArrayList<String> list = new ArrayList<>();
            for ( String g: game_Dic.keySet() ){
                String ln = game_Dic.get(g).default_land;
                if ( ln != null && ln.equals(land_key) ) list.add(g);
            }
            Uiu.log("Land %s is used by %d games", land_key, list.size());
            for ( String ma: list ) Uiu.log("  : %s", ma);
        }
    }
    /**
     * Keeps the first occurrence of each name. A type-10 row heads a group of gcnt rows that are
     * copied or skipped together, while any other row counts alone. For example, rows A (type 10,
     * gcnt 2), A2, B, A (type 10, gcnt 2), A2 give A, A2, B. Both kinds share one name set, so a
     * lone row cannot reuse a group's name.
     */
    public static ArrayList<Args> args_deduplicate(ArrayList<Args> a0){
        ArrayList<Args> a = new ArrayList<>();
        HashSet<String> visitordic = new HashSet<>();
        for ( int i = 0; i < a0.size(); ){
            Args an = a0.get(i);
            if (an.type == 10) {
                if ( !visitordic.contains( an.name ) ){
                    visitordic.add(an.name);
                    for ( int gi = 0; gi < an.gcnt; gi ++){
                        a.add( a0.get(i + gi) );
                    }
                } else Uiu.log("%s is duplicated", an.name);
                i += an.gcnt;
            } else {
                if ( !visitordic.contains( an.name ) ){
                    visitordic.add(an.name);
                    a.add( an );
                } else Uiu.log("%s is duplicated", an.name);
                i += 1;
            }
        }
        return a;
    }
    /**
     * The base view gets the shared mesh map Md and the current mode's land, title and light
     * colour. mono_Dic is replaced by the caller's map, so views given the same map share one set
     * of monos. Callbacks are registered by role: 3 for tanks, 5 for jamas, 7 for rakus (drawing
     * only) and 9 for levis (no touch), plus crash handlers for tank-tank, tank-jama and jama-jama
     * pairs. my_form stays null until re_form runs.
     */
    public Neighbor(Context context, RelativeLayout.LayoutParams rlp, int player_idx_, HashMap<Integer, Mono> bodydic_) {
        super(context, rlp, Md, land_Dic.get(game_spec().default_land), game_spec().title_plus(player_idx_), 0f, game_spec().col_light );
        MY_TANK_KEY = TANK_KEYS[player_idx_];

        mono_Dic = bodydic_;
        began_empty    =       this::began_empty;
        moved_empty    =       this::moved_empty;
        ended_empty    =       this::ended_empty;
        anime_tasks. put( 3, (Easy2DView.AnimeTask) this::anime3);
        drive_tasks. put( 3, (Easy2DView.DriveTask) this::drive3);
        began_tasks. put( 3, (Easy2DView.TouchTask) this::began3);
        moved_tasks. put( 3, (Easy2DView.TouchTask) this::moved3);
        ended_tasks. put( 3, (Easy2DView.TouchTask) this::ended3);
        anime_tasks. put( 5, (Easy2DView.AnimeTask) this::anime5);
        drive_tasks. put( 5, (Easy2DView.DriveTask) this::drive5);
        began_tasks. put( 5, (Easy2DView.TouchTask) this::began5);
        moved_tasks. put( 5, (Easy2DView.TouchTask) this::moved5);
        ended_tasks. put( 5, (Easy2DView.TouchTask) this::ended5);
        anime_tasks. put( 7, (Easy2DView.AnimeTask) this::anime7);
        anime_tasks. put( 9, (Easy2DView.AnimeTask) this::anime9);
        drive_tasks. put( 9, (Easy2DView.DriveTask) this::drive9);
        crush_tasks. put(pair(3,3),     (Easy2DView.CrushTask) this::crush33);
        crush_tasks. put(pair(3,5),     (Easy2DView.CrushTask) this::crush35);
        crush_tasks. put(pair(5,5),     (Easy2DView.CrushTask) this::crush55);

        // The eye radius starts at 300 and may range from 100 to 1200.
        EyeRadius = 3*100;
        EyeRadiusMax = 12*100;
        EyeRadiusMin = 1*100;
        EyeRadiusZoomPitch = 2; }

    /**
     * Copies only the first three entries of col into CC; any further entries of CC keep their
     * values.
     */
    public void CC_update(float[] col){
        for (int i = 0; i < 3; i++) CC[i] = col[i];
    }
    public Nbu.Form my_form;
    /**
     * Must run before any handler that reads my_form, and most callbacks here read it to test the
     * view type. It re-lays the view to the form's rectangle and rebuilds the frustum for the new
     * width and height.
     */
    public void re_form(int player_idx){
        this.my_form = Nbu.form( player_idx );
        RelativeLayout.LayoutParams rlp_ = Uiu.rlp(my_form.vx, my_form.vy, my_form.vw, my_form.vh);
        super.relayout( rlp_, new Unif(rlp_.width, rlp_.height).Frustum ); }
    /**
     * After the base map loads, the owner refreshes clipped textures when the land has no png.
     * Each jama and levi with a dynamic texture is flushed from every view and clipped again from
     * the new base, and each Wave handles the event itself. The mode's map_loaded_last hook runs
     * last on every view.
     */
    @Override
    public void  map_loaded_handler(){
        super.map_loaded_handler();
        Uiu.log("map_loaded_handler called");
        if ( super.land().png == null && my_form.view_type == Nbu.Vt.OWNER ) {
            for ( int bidx: mono_Dic.keySet() ) {
                Mono b = mono_Dic.get(bidx);
                if ( b.role == 5 ){
                    Nbu.Jama jama = (Nbu.Jama) b;
                    flush_if_dynamic_tex_and_bmp_by_owner(jama.visual.tex, jama.bitmap, "map_locaded 5 jama");
                    if ( is_dynamic_tex( jama.visual.tex ) ) jama_set_tex_and_bitmap_as_clipped_clo( jama );
                }
                if ( b.role == 9 ){
                    Levi jl = (Levi) b;
                    flush_if_dynamic_tex_and_bmp_by_owner(jl.tex, jl.bitmap, "map_locaded 9 levi");
                    if ( is_dynamic_tex( jl.tex ) ) levi_set_tex_and_bitmap_as_clipped_clo( jl );
                }
                if ( b.role == 7 && b instanceof Wave){
                    Wave w = (Wave) b;
                    w.map_loaded_handler(this);
                }
            }
        }
        // Between games the image view shows the game select picture for the current mode.
        if ( is_game_over ){ MainActivity.ma.imv.update_imageview_game_select( game_mode ); }
        game_spec().map_loaded_last( this );
    }
    /**
     * Redeploys the base with land_name_for_now() rather than default_land, so a mode can change
     * its land from stage to stage. stagestart_closure calls this on every view.
     */
    public void reset_bitmap_base(){
        GameSpec gs = game_spec();
        super.bitmap_base_deploy(
                land_Dic.get( gs.land_name_for_now() ),
                gs.title_plus( player_index_of(MY_TANK_KEY) ),
                0f,
                gs.col_light );
    }
    /**
     * Only the owner builds tanks, and it does so from a 10 ms one-shot timer so that the view has
     * been added first. The music then follows the current game spec.
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);
        if ( my_form.view_type != Nbu.Vt.OWNER ) return;
        Uiu.tmr_oneshot( "Just to catch addView done timing", 10, ()->{
                create_and_delete_role3s();
                Nbu.music_feat_gamespec(); }); }
    /**
     * Owner only. It refuses to start while fewer players are joined than the spec's
     * players_num_enough, and shows a message instead. gamestage_count is reset to 0 here, and
     * stagestart_closure raises it to 1 for the first stage.
     */
    protected void gamestart_handler(View v){
        if ( my_form.view_type != Nbu.Vt.OWNER ) return;
        // Error check
        if ( Nbu.current_player_num < game_spec().players_num_enough ) {
            Nbu.print_center("Select 2-4 player !!!", Nbu.C_WHI1, 0.2f, 500, 100, 5f, 0.1f, true, 0f, true);
            return;
        }
        gamestart_count += 1;
        gamestage_count = 0;
        is_game_over = false;
        stagestart_closure();
        game_spec().print_usage();
        MainActivity.ma.aav.disapper();
    }
    /**
     * Starts a stage in fixed steps. At once it clears prints, restarts the music, redeploys every
     * view's base and sets the backdrop. At 200 ms old jamas, rakus and levis go; at 400 ms the
     * spec creates new jamas and the tanks are rebuilt; at 600 ms the image view updates and
     * is_stage_starting clears. Deletion has to come first, or delete_role9s would also remove the
     * new cage levi made at 400 ms.
     */
    protected void stagestart_closure(){
        if ( my_form.view_type != Nbu.Vt.OWNER ) return;
        is_stage_starting = true;
        gamestage_count += 1;
        Nbu.remove_all_print();
        Nbu.music_feat_gamespec();
        for ( Neighbor nb:MainActivity.ma.nb_array ) nb.reset_bitmap_base();
        // With gamestage_count 7 and a round of 7 from round_and_stage, index 7 % 5 = 2 is chosen.
        MainActivity.ma.imv.update_imageview_hyde_back(
                null, ROUND_BACK_COLS[ game_spec().round_and_stage( Neighbor.gamestage_count )[0] % ROUND_BACK_COLS.length ] );
        game_spec().print_stage_start();
        Uiu.tmr_oneshot( "(2) wait for 1 done", 200, ()->{
            // (1) Old role5/7/9 delete
            game_spec().stagestart_delete_role5s_clo( this, mono_Dic );
            delete_role7s( );
            delete_role9s( );
        });
        Uiu.tmr_oneshot( "(3) wait for 2 done", 400, ()->{
            // (2) Role5s => Old role3s delete / New role3s create
            game_spec().stagestart_create_role5s_clo( this );
            create_and_delete_role3s( );
        });
        Uiu.tmr_oneshot( "wait for deploy role3s done", 600, ()->{
            game_spec().stagestart_update_imageview_clo( this );
            is_stage_starting = false;
        }); }
    public void gameover_closure(String cause){ gameover_closure(cause, 200); }
    /**
     * Owner only. It marks the game over, shows cause on the image view with the given button
     * delay (200 ms by default), and brings aav back after 3000 ms.
     */
    public void gameover_closure(String cause, int btn_call_delay){
        if ( my_form.view_type != Nbu.Vt.OWNER ) return;
        is_game_over = true;
        MainActivity.ma.imv.update_imageview_game_over( cause, btn_call_delay);
        Uiu.tmr_oneshot("gameover_closure", 3000, ()-> MainActivity.ma.aav.appear_again()); }

    /**
     * First step of each tick. The owner runs the mode's top hook, then every view eases its own
     * tank's handle toward the touch target by the spec's chase rate. With tobe 10, curr 0 and
     * rate 0.1, curr goes 1, 1.9, 2.71 and onward. A released handle snaps to 0 once it is within
     * 0.03, so it settles exactly.
     */
    @Override
    protected void timer_first() {

        // call timer_first_top_clo of GameSpec class (owner only)
        GameSpec game_spec = game_spec();
        if (my_form.view_type == Nbu.Vt.OWNER) game_spec.timer_first_top_clo(this);
        Nbu.Tank my_tank = (Nbu.Tank)mono_Dic.get(this.MY_TANK_KEY);
        if (my_tank != null) { // guest may have not build-uped yet
            float d_dx_diff = (my_tank.handle_dx_tobe - my_tank.handle_dx_curr);
            float d_dy_diff = (my_tank.handle_dy_tobe - my_tank.handle_dy_curr);
            my_tank.handle_dx_curr += d_dx_diff * my_tank.spec.hdl_dx_chase_rate;
            my_tank.handle_dy_curr += d_dy_diff * my_tank.spec.hdl_dy_chase_rate;
            if (my_tank.handle_dx_tobe == 0 && Math.abs(my_tank.handle_dx_curr) < 0.03f) my_tank.handle_dx_curr = 0f;
            if (my_tank.handle_dy_tobe == 0 && Math.abs(my_tank.handle_dy_curr) < 0.03f) my_tank.handle_dy_curr = 0f;
        }
        // ended3_core sets status 4 when a grab is released; the owner fires once here and returns
        // the tank to 0. A loaded shot uses the spec's cata and spends one of shot_loaded, which
        // kill_jama refunds when that shot dies. With nothing loaded, the weak shot-0 is fired
        // instead, and it is never refunded.
        if (my_form.view_type == Nbu.Vt.OWNER) {
            for (int key : TANK_KEYS) {
                Nbu.Tank tank = (Nbu.Tank) mono_Dic.get(key);
                if (tank == null || tank.status != 4) continue;
                Nbu.TankSpec tank_spec = tank.spec;
                if (tank_spec.shotable) {
                    // Launch height is raised by the cata height and lowered by the tank height: a
                    // tank at y 5 with height 2 firing a cata of height 3 fires from y 6.
                    float[] sxyz = {tank.pos[0], tank.pos[1] + Catas.get(tank_spec.shot).height - tank_spec.height, tank.pos[2]};
                    if (tank.shot_loaded > 0) {
                        create_role5(tank_spec.shot, Catas.get(tank_spec.shot), key, key, sxyz, tank.mvu, false);
                        Sdp.play("_splice_po.wav", 1f);
                        tank.shot_loaded--;
                    } else {
                        create_role5("shot-0", Catas.get("shot-0"), key, key, sxyz, tank.mvu, false);
                        Sdp.play("_splice_po1.wav", 1f);
                    }
                }
                tank.status = 0;
            }
        }
        // Iterates over a copy because matching keys are removed from the queue inside the loop. A
        // key waits until the owner's removal has reached mono_Dic while the body named Key<n> is
        // still present.
        if (my_form.view_type != Nbu.Vt.OWNER) { // by client
            for (int key: new HashSet<Integer>(this.guest_remove_bodydic_queue)) {
                String bkey = String.format("Key%d", key);
                if (mono_Dic.get(key) == null && body_Dic.get(bkey) != null) {
                    this.remove_bodydic(bkey);
                    this.guest_remove_bodydic_queue.remove(key);
                }
            }
        }
    }

    public float[] frustum(){
        return unif.Frustum;
    }

    /**
     * Applies the inverse of Frustum times gaze.m4p to the point in homogeneous form, so the
     * combined matrix must be invertible.
     */
    public float[] pos_clip2world(float[] clipPos){ //clip座標系の位置(v3)を世界座標系に変換
        return Vec.v43(Mat.m4v4(Mat.inv4(Mat.m4m4(unif.Frustum, gaze.m4p)), Vec.v34(clipPos)));
    }

    /**
     * Uses the inverse of the 3x3 part of gaze.m4n, then normalises the result.
     */
    public float[] nor_clip2world(float[] clipNor){ //clip座標系の方向(v3)を世界座標系に変換
        return Vec.uni(Mat.m3v3(Mat.inv3(Mat.mat3(gaze.m4n)), clipNor));
    }

    /**
     * Places this view's camera each tick. With no own tank, or in bird-eye mode on the owner, it
     * looks straight down from a height of zlen/2 × 9.9 / 2, so a land with zlen 220 puts the eye
     * at 544.5. Otherwise the mode's gaze type chooses between a following view, a rolling board
     * view and the north or fixed views.
     */
    @Override
    protected void timer_gazer() {
        Mono my_mono = mono_Dic.get(this.MY_TANK_KEY);
        if (my_mono == null || Zzu.is_bird_eye==true && my_form.view_type == Nbu.Vt.OWNER) { // birds eye like
            float tall = (land().zlen / 2f) * 9.9f;
            this.eye_pos = Vec.scl(UY(), tall/2f);
            super.update_gaze_if_safe(new Gaze(this.eye_pos, 0, -90, 0));
            return;
        }
        Nbu.Tank my_tank = (Nbu.Tank) my_mono;
        GameSpec game_spec = game_spec();

        //+ gaze.pos
        int player_n = Nbu.current_player_num;
        // gZsft moves the look-at point forward along the tank's heading by the value for the
        // current player count.
        float eye_dir_shift = game_spec.gZsft[player_n-1];
        float[] my_tank_offset_pos = Vec.pls(my_tank.pos, Vec.scl(my_tank.mvu, eye_dir_shift));
        Gaze tmp_gaze = null;
        switch (game_spec.gaze_type) {
            case YONLY: case CHASE: case BOARD:
                // The view is straight down only for CHASE, or for YONLY and BOARD while the roll
                // is within 0.1 degrees. The screen is then turned so that the tank's heading
                // stays up.
                if (my_tank.eye_deg == 90f && (game_spec.gaze_type == GameSpec.Gt.CHASE || Math.abs(my_tank.rotZ)<=0.1f)) {
                    // strict top-down
                    this.eye_pos = Vec.pls(my_tank_offset_pos, Vec.scl(UY(), my_tank.eye_far));
                    tmp_gaze = new Gaze(this.eye_pos, 0, -90, Vec.rotY(my_tank.mvu)+180f);
                    this.evu = Vec.inv(UY());
                } else {
                    // Tilts the heading by eye_deg about the horizontal side axis to get the view
                    // direction. YONLY uses only the horizontal part of the heading, so its camera
                    // ignores climbs and dives.
                    this.evu = Mat.m4v3(Mat.whi4(Vec.crs(UY(), my_tank.mvu), my_tank.eye_deg),
                            (game_spec.gaze_type == GameSpec.Gt.YONLY? Vec.uni(Nbu.vxz(my_tank.mvu)) : my_tank.mvu));
                    float rotZ_tmp = 0f;
                    if (game_spec.gaze_type == GameSpec.Gt.BOARD) { // 車体の左右傾きに合わせたカメラ位置取り
                        // BOARD rolls the view with the tank by turning the view direction by rotZ
                        // about the heading.
                        this.evu = Mat.m4v3(Mat.whi4(my_tank.mvu, my_tank.rotZ), this.evu);
                        if (eye_dir_shift > 0 && my_tank.eye_deg > 0) {
                            // 視線に垂直な面へ射影した位置から傾き角を求める
                            float eye_dist = Vec.dot(this.evu, Vec.mns(my_tank_offset_pos, my_tank.pos));
                            float[] proj_pos = Vec.pls(my_tank_offset_pos, Vec.scl(this.evu, - eye_dist));
                            float a_deg2 = Vec.ang(Vec.mns(proj_pos, my_tank.pos), Vec.crs(Vec.crs(this.evu, UY()), this.evu));
                            rotZ_tmp = a_deg2 * (my_tank.rotZ<0 ? 1 : -1);
                        } else {
                            rotZ_tmp = -my_tank.rotZ;
                        }
                    } else {
                        if (game_spec.gaze_type == GameSpec.Gt.YONLY) { // 水平方向のみのずらし
                            my_tank_offset_pos = Vec.pls(my_tank.pos, Vec.scl(Vec.uni(Nbu.vxz(my_tank.mvu)), game_spec.gZsft[player_n-1]));
                        }
                    }
                    // The eye sits eye_far behind the look-at point along the view direction.
                    this.eye_pos = Vec.mns(my_tank_offset_pos, Vec.scl(this.evu, my_tank.eye_far));
                    tmp_gaze = new Gaze(this.eye_pos, this.evu, rotZ_tmp);
                }
                break;
            case NORTH: case FIXED: {
                // NORTH follows the tank while keeping north_mvu as the view heading. FIXED looks
                // at fixed_pos instead of the tank, so its camera does not move when the tank
                // does.
                this.evu = Mat.m4v3(Mat.whi4(Vec.crs(UY(), my_tank.north_mvu), my_tank.eye_deg), my_tank.north_mvu);
                this.eye_pos = Vec.mns(game_spec.gaze_type == GameSpec.Gt.NORTH? my_tank_offset_pos : my_tank.fixed_pos, Vec.scl(this.evu, my_tank.eye_far));
                tmp_gaze = new Gaze(this.eye_pos, 0, -my_tank.eye_deg, Vec.rotY(my_tank.north_mvu)+180f);
            } break;
        }
        //+ apply control layout
        float[] rot_matrix = Mat.rot4("Z", my_form.gZrot);
        tmp_gaze.m4p = Mat.m4m4(Mat.m4m4(Mat.tra4(
                game_spec.gCtrTra==null? 0f:game_spec.gCtrTra[player_n-1][player_index_of(this.MY_TANK_KEY)][0],
                game_spec.gCtrTra==null? 0f:game_spec.gCtrTra[player_n-1][player_index_of(this.MY_TANK_KEY)][1], 0f),
                rot_matrix), tmp_gaze.m4p);
        tmp_gaze.m4n = Mat.m4m4(rot_matrix, tmp_gaze.m4n);
        super.update_gaze_if_safe(tmp_gaze);
    }

    ////////////////////       touch ／／／

    private int touch_yubi_of(Ogu.Line mee_line){ // 最も近いタッチ位置の指を返す
        // Compares the far points pe of each finger's current touch line with the given line. On
        // equal distances the later finger in iteration order wins, because of lastIndexOf.
        // tpos_Dic must hold at least one touch, since Collections.min throws on an empty list.
        ArrayList<Float> distances = new ArrayList<Float>();
        ArrayList<Integer> yubies = new ArrayList<Integer>();
        for (int yubi : tpos_Dic.keySet()) {
            Uiu.TouchPos tpos = tpos_Dic.get(yubi);
            Ogu.Line mee_line_next = new Ogu.Line(tpos.next_x, tpos.next_y, W, H, gaze, unif);
            yubies.add(yubi);
            distances.add(Vec.abs(Vec.mns(mee_line_next.pe, mee_line.pe)));
        }
        return yubies.get(distances.lastIndexOf(Collections.min(distances)));
    }

    /**
     * Jama keys whose touching_yubi equals this finger; an empty list means the finger holds no
     * jama.
     */
    private ArrayList<Integer> jamas_touched_by(int yubi){
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int key : mono_Dic.keySet()) {
            Mono mono = mono_Dic.get(key);
            if (mono.role != 5) continue;
            Nbu.Jama jama = (Nbu.Jama)mono;
            if (jama.touching_yubi == yubi) result.add(key);
        }
        return result;
    }

    /**
     * True only for a moved touch whose point has left the form's rectangle of vw by vh.
     * moved3_core then zeroes the handle instead of steering toward the far point.
     */
    private boolean is_yubi_out_clo(int yubi){
        Uiu.TouchPos tpos = tpos_Dic.get(yubi);
        boolean is_out = tpos.action.equals("moved") && (tpos.next_x < 0 || tpos.next_x > my_form.vw || tpos.next_y < 0 || tpos.next_y > my_form.vh);
        return is_out;
    }

    /**
     * Only the own tank at rest can be grabbed, and only by a touch line passing within
     * TANK_FIRE_TILL_RADIUS of it. Status 1 records the grab and the finger is remembered. Robot
     * views ignore touch, as do all the touch handlers below.
     */
    private void began3(int key1, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int rank, int isct_len) {
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----
        Nbu.Tank tank = (Nbu.Tank) mono;
        if (!is_mine(key1)) return;
        if (tank.status != 0) return;
        if (Ogu.dst(mee_line_next, mono.pos) < TANK_FIRE_TILL_RADIUS) {
            tank.status = 1;
            tank.yubi = touch_yubi_of(mee_line_next);
        }
    }

    /**
     * Starts a jama grab for this view's player. touchings_update records a BEGAN event, which
     * drive5 passes to the mode's drive5_jama_touched_clo on its next tick.
     */
    private void began5(int key1, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int rank, int isct_len){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----
        Nbu.Jama jama = (Nbu.Jama)mono;

        int mee_yubi = touch_yubi_of(mee_line_next);

        // ２本目の掴み禁止
        if (jama.status != 1 && (jama.admiral_key == MY_TANK_KEY || jama.admiral_key == GOD_KEY) && jama.touching_player == -1) {
            if (jamas_touched_by(mee_yubi).size() == 0) {
                jama.touchings_update(player_index_of(MY_TANK_KEY), touch_yubi_of(mee_line_next), Nbu.Jama.Tch.BEGAN, mee_line_start, mee_line_next);
            }
        }
    }

    /**
     * Taps that hit no mono go to the mode's real_began_empty.
     */
    private void began_empty(Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----
        game_spec().real_began_empty(this, mee_line_start, mee_line_next);
    }


    /**
     * A drag that starts on the tank also drags any jama the same finger holds, so one finger
     * moves both.
     */
    private void moved3(int key1, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int rank, int isct_len){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----

        int mee_yubi = touch_yubi_of(mee_line_next);
        moved3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next);

        for (int key : jamas_touched_by(mee_yubi)) {
            moved5_core(key, mee_yubi, mee_line_start, mee_line_next);
        }
    }


    /**
     * Moves the touched jama first, then the own tank if this is its grab finger, then any other
     * jama this finger holds; key1 is skipped so it is not moved twice.
     */
    private void moved5(int key1, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int rank, int isct_len){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----

        int mee_yubi = touch_yubi_of(mee_line_next);
        moved5_core(key1, mee_yubi, mee_line_start, mee_line_next);
        moved3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next);
        for (int key : jamas_touched_by(mee_yubi)) {
            if (key == key1) continue; // already done
            moved5_core(key, mee_yubi, mee_line_start, mee_line_next);
        }
    }


    /**
     * The mode's real_moved_empty gets the drag only when neither the tank nor any jama accepted
     * it, that is, when no core call returned true.
     */
    private void moved_empty(Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----

        int mee_yubi = touch_yubi_of(mee_line_next);

        // まず車体のmoveを実行
        ArrayList<Boolean> success_list = new ArrayList<Boolean>();
        success_list.add(moved3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next));
        for (int key : jamas_touched_by(mee_yubi)) {
            boolean result = moved5_core(key, mee_yubi, mee_line_start, mee_line_next);
            success_list.add(result);
        }
        if (!success_list.contains(true)) game_spec().real_moved_empty(this, mee_line_start, mee_line_next);
    }


    /**
     * Tank status codes seen here: 0 idle, 1 grabbed near the body, 2 grabbed within firing range,
     * 3 dragged beyond it, 4 released to fire, 5 knocked back, and 6 after kill_tank or after a
     * knockback that ends with no points left. Statuses 0, 5 and 6 ignore the drag, and 1 to 3 are
     * reassigned from the current distance. Returns true when the drag was used.
     */
    private boolean moved3_core(int tank_key, int mee_yubi, Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        Nbu.Tank tank = (Nbu.Tank) mono_Dic.get(tank_key);
        if (mee_yubi != tank.yubi) return false;
        if (tank.status == 0 || tank.status == 6 || tank.status == 5) return false;
        // -----
        if (tank.status == 3 || tank.status == 1 || tank.status == 2) { // 車体からの距離でstatusを決める
            float distance = Ogu.dst(mee_line_next, tank.pos);
            if (distance <= TANK_MOVE_FROM_RADIUS) {
                tank.status = 1;
            } else if (distance <= TANK_FIRE_TILL_RADIUS) {
                tank.status = 2;
            } else {
                tank.status = 3;
            }
        }
        if (tank.status == 1) {
            tank.handle_dx_tobe = 0;
            tank.handle_dy_tobe = 0;
            return true;
        }
        // 車体位置を通る視線に垂直な面とタッチ線の交点
        Ogu.Face tmp_face = new Ogu.Face(tank.pos, this.evu);
        float[] result = Ogu.isc(mee_line_next, tmp_face);

        float[] nor_rzx = nor_clip2world(Mat.m4v3(Mat.rot4("Z", my_form.gZrot), UX()));
        float[] nor_rzy = nor_clip2world(Mat.m4v3(Mat.rot4("Z", my_form.gZrot), UY()));
        // x or y 方向成分 取得
        float[] dpos = Vec.mns(result, tank.pos);
        float x = Vec.dot(dpos, nor_rzx);
        float y = Vec.dot(dpos, nor_rzy);
        if (is_yubi_out_clo(mee_yubi)) {
            tank.handle_dx_tobe = 0;
            tank.handle_dy_tobe = 0;
        } else {
            tank.handle_dx_tobe = x;
            tank.handle_dy_tobe = y;
        }
        return true;
    }


    /**
     * Besides the ownership checks, an event still waiting in touching_event blocks a new MOVED
     * event until drive5 has consumed it, so at most one event is pending per jama each tick.
     */
    private boolean moved5_core(int jama_key, int mee_yubi, Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        Nbu.Jama jama = (Nbu.Jama)mono_Dic.get(jama_key);

        // 掴まれていないジャマ、または自分が同じ指で掴んでいるジャマのみ動かす
        if (jama.status == 1 || (jama.admiral_key != MY_TANK_KEY && jama.admiral_key != GOD_KEY) || jama.touching_event != Nbu.Jama.Tch.NONE) return false;
        if (!(jama.touching_player == -1 && jamas_touched_by(mee_yubi).size() == 0
                || jama.touching_player == player_index_of(MY_TANK_KEY) && jama.touching_yubi == mee_yubi)) return false;

        jama.touchings_update(player_index_of(MY_TANK_KEY), mee_yubi, Nbu.Jama.Tch.MOVED, mee_line_start, mee_line_next);
        return true;
    }


    /**
     * Releases the own tank's grab and any jama held by the same finger.
     */
    private void ended3(int key1, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int rank, int isct_len){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----
        int mee_yubi = touch_yubi_of(mee_line_next);

        ended3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next);

        for (int key : jamas_touched_by(mee_yubi)) {
            ended5_core(key, mee_yubi, mee_line_start, mee_line_next);
        }
    }


    /**
     * Same order as moved5: the touched jama, then the own tank, then any other jama this finger
     * holds.
     */
    private void ended5(int key1, Mono mono, Ogu.Line mee_line_start, Ogu.Line mee_line_next, int rank, int isct_len){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----
        int mee_yubi = touch_yubi_of(mee_line_next);

        ended5_core(key1, mee_yubi, mee_line_start, mee_line_next);

        ended3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next);

        for (int key : jamas_touched_by(mee_yubi)) {
            if (key == key1) continue; // already done
            ended5_core(key, mee_yubi, mee_line_start, mee_line_next);
        }
    }


    /**
     * The mode's real_ended_empty sees the release only when no core call accepted it.
     */
    private void ended_empty(Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        if (my_form.view_type == Nbu.Vt.ROBOT) return;
        // -----

        int mee_yubi = touch_yubi_of(mee_line_next);

        // まず車体のendを実行
        ArrayList<Boolean> success_list = new ArrayList<Boolean>();

        success_list.add(ended3_core(MY_TANK_KEY, mee_yubi, mee_line_start, mee_line_next));
        for (int key : jamas_touched_by(mee_yubi)) {
            boolean result = ended5_core(key, mee_yubi, mee_line_start, mee_line_next);
            success_list.add(result);
        }
        if (!success_list.contains(true)) game_spec().real_ended_empty(this, mee_line_start, mee_line_next);
    }


    /**
     * For the matching finger, this always clears the tank's handle target and finger. A release
     * from status 1 or 2 arms a shot (status 4) that timer_first fires, except while a stage is
     * starting, when the tank returns to 0. A release from 3 never fires.
     */
    private boolean ended3_core(int tank_key, int mee_yubi, Ogu.Line mee_line_start, Ogu.Line mee_line_next){
        Nbu.Tank tank = (Nbu.Tank) mono_Dic.get(tank_key);
        if (mee_yubi != tank.yubi) return false;

        tank.handle_dx_tobe = 0;
        tank.handle_dy_tobe = 0;
        if (tank.status == 1 || tank.status == 2) {
            tank.status = is_stage_starting==true?0:4;
            this.is_first_touch_done = true;
        } else if (tank.status == 3) {
            tank.status = 0;
        }

        tank.yubi = -1;
        return true;
    }

    ////////////////////       create role_メソッド　共通  ／／／
    ////////////////////

    public Nbu.Tank create_role3(int tank_key, String spec_name, Nbu.TankSpec tank_spec, float[][] role3_xyz_mvu){
        // Rows of role3_xyz_mvu as built by the mode's role3_default_vecs_xyz: 0 is the position,
        // 1 the heading, 2 the fixed position and 3 the fixed heading, which reborn_role3 fills
        // from north_mvu.
        float[] role3_xyz = role3_xyz_mvu[0];
        float[] role3_mvu = role3_xyz_mvu[1];
        float[] role3_fixed_xyz = role3_xyz_mvu[2];
        float[] role3_fixed_mvu = role3_xyz_mvu[3];
        return create_role3(tank_key, spec_name, tank_spec, role3_xyz, role3_mvu, role3_fixed_xyz, role3_fixed_mvu);
    }

    /**
     * Without a mesh the tank gets an empty Visu, and drive3 and anime3 then do nothing for it.
     * Eye angle and distance come from the spec defaults for the current player count; for two
     * players that is default_gEyeDeg[1].
     */
    private Nbu.Tank create_role3(int tank_key, String spec_name, Nbu.TankSpec tank_spec, float[] xyz, float[] mvu, float[] fixed_xyz, float[] fixed_mvu){
        Nbu.TankSpec tank_spec_copied = tank_spec.copied_spec();
        Visu tank_visu = (tank_spec.mesh == null? new Visu(0, 0) : new Visu(this.tank_col(tank_key), "true_gray.png", tank_spec.mesh, tank_spec.size, tank_spec.rad_crush, tank_spec.rad_touch, this.mesh_Dic));
        Nbu.Tank tank = new Nbu.Tank(spec_name, tank_spec_copied, xyz, mvu, tank_visu, fixed_xyz, fixed_mvu, game_spec().default_gEyeDeg[Nbu.current_player_num-1], game_spec().default_gEyeFar[Nbu.current_player_num-1]);

        this.deploy_monodic(tank_key, tank);
        return tank;
    }

    ////////////////////       cage  deployed by "deploy_cage_clo" in "create_and_delete_role3s"  ／／／
    ////////////////////

    public float[][] get_random_edge_of_cage_XZ(){
        // Casts a ray from the cage centre in a random horizontal direction, long enough (xlen
        // plus zlen) to leave the cage, and takes its first wall hit. The spawn point is 5 units
        // inside that wall at y 0, facing inward. Returns null when the ray meets no wall.
        float[] cage_center = this.curr_cage_levi.pos;
        float rand_degY = Uiu.rnd(0, 360);
        float[] rand_nor_xyz = Vec.scl(Mat.m4v3(Mat.rot4("Y", rand_degY), UZ()), land().xlen+land().zlen);
        rand_nor_xyz[1] = cage_center[1];
        ArrayList<Levi.Isc> intersections = this.curr_cage_levi.iscs_by(cage_center, rand_nor_xyz, false, null);
        if (intersections.size() > 0) {
            Levi.Isc intersection = intersections.get(0);
            float[] wall_nor = Vec.inv(intersection.nor);
            float[] deploy_pos = Vec.pls(intersection.pos, Vec.scl(wall_nor, 5f));
            deploy_pos[1] = 0.0f;
            return new float[][] { deploy_pos, wall_nor };
        }
        return null;
    }

    /**
     * The segment from the cage centre to the tank's x and z at the cage's height crosses a wall
     * only when that point is outside, so any intersection means out.
     */
    public boolean is_out_of_cage_XZ(float[] tank_center){ // tankが囲いの外か判定（車体中心判定）
        float[] cage_center = this.curr_cage_levi.pos;
        float[] cage_nor_xyz = new float[]{tank_center[0], cage_center[1], tank_center[2]};
        int ret1 = this.curr_cage_levi.iscs_by(cage_center, cage_nor_xyz, false, null).size();
        if (ret1 > 0) return true;
        return false;
    }

    /**
     * Builds an invisible cage levi around the land: a cylinder for CIRCLE lands, a box otherwise.
     * With a flight limit of 100 and a default tank height of 2, its centre sits at 50 + 2 - 0.02
     * = 51.98. The cylinder's angle range spans -182 to 182 degrees.
     */
    private void deploy_cage_clo(){ // landを囲う囲いを設置 (called from create_and_delete_role3s)
        if (land().lt == null) {
            this.curr_cage_levi = null;
            return;
        }
        String default_tank = game_spec().default_tank;
        float tank_height = (default_tank != null)? tank_Dic.get(default_tank).height : 0f;
        float cage_height = this.game_spec().cage_flight_height_limit();
        float[] cage_pos = {0, cage_height/2f + tank_height - 0.02f, 0};
        float MAX_DEGY_FROM_RAX_OF_CYLINDER = 2f;
        float[] size = {land().xlen, cage_height, land().zlen};
        Levi.Crew crew = (land().lt==LandSpec.Lt.CIRCLE)? new Levi.Cyl(ZV(), ZV(), size, null, 0, -180f-MAX_DEGY_FROM_RAX_OF_CYLINDER, 180f+MAX_DEGY_FROM_RAX_OF_CYLINDER) : new Levi.Box(ZV(), ZV(), size, null);
        // After the scale come no drive or crush hook, no shadow, crushing of both jamas and
        // tanks, invisible, and no boundary box. The callers shown here run only on the owner,
        // where create_role9 returns a non-null mk.
        this.curr_cage_levi = Nbu.lkey2levi(create_role9(new ArrayList<Levi.Crew>(){{add(crew);}}, null, null, cage_pos, UZ(), 0, 1, null, null, false, true, true, false, false).key);
    }


    /**
     * Rebuilds a tank for each joined player, lets the mode finish them, then builds the cage.
     * Robot players keep no tank mono. For each other view that is a robot, or a guest while the
     * player is a robot, that player's tank body is queued for removal in that view.
     */
    public void create_and_delete_role3s(){
        GameSpec game_spec = game_spec();

        // about cars spawn points
        for (int km_order = 0; km_order < Nbu.current_player_num; km_order++){
            String spec_name = game_spec.role3_tank_spec_setup(game_spec.default_tank, km_order, this.tank_Dic);
            Nbu.TankSpec tank_spec = this.tank_Dic.get(spec_name).copied_spec();
            tank_spec.MaxHP = game_spec.role3_maxHP(tank_spec.MaxHP, km_order);
            float[][] role3_xyz_mvu = game_spec.role3_default_vecs_xyz(this.land(), tank_spec.height, km_order);
            this.create_role3(TANK_KEYS[km_order], spec_name, tank_spec, role3_xyz_mvu);
        }
        game_spec.create_role3_finished(this);

        deploy_cage_clo();

        for (int i = 0; i < TANK_KEYS.length; i++) // robotの車体は表示しない
            if (Nbu.form(i).view_type == Nbu.Vt.ROBOT && mono_Dic.get(TANK_KEYS[i]) != null) this.remove_monodic(TANK_KEYS[i]);

        for (int aite_order = 1; aite_order < TANK_KEYS.length; aite_order++) {
            Neighbor ne = MainActivity.ma.nb_array.get(aite_order);
            Nbu.Vt aite_view_type = Nbu.form(aite_order).view_type;
            for (int i = 0; i < TANK_KEYS.length; i++) {
                Nbu.Vt my_view_type = Nbu.form(i).view_type;
                if (!(aite_view_type == Nbu.Vt.ROBOT || aite_view_type == Nbu.Vt.GUEST && my_view_type==Nbu.Vt.ROBOT)) continue;
                int key = TANK_KEYS[i];
                String bkey = String.format("Key%d", key);
                if (ne.body_Dic.get(bkey) != null) ne.guest_remove_bodydic_queue.add(key);
            }
        }
    }

    ////////////////////       rebirth role_メソッド　共通  ／／／
    ////////////////////
    public Nbu.Tank reborn_role3(int tank_key, Nbu.Tank tank, String spec_name, Nbu.TankSpec tank_spec){
        // Recreates a tank under the same key at its current position, heading, fixed position and
        // north heading, for example after a spec change.
        return this.create_role3(tank_key, spec_name, tank_spec, tank.pos, tank.mvu, tank.fixed_pos, tank.north_mvu);
    }


    private boolean ended5_core(int jama_key, int mee_yubi, Ogu.Line mee_line_start, Ogu.Line mee_line_next) {
        Nbu.Jama jama = (Nbu.Jama) mono_Dic.get(jama_key);
        if (jama.status == 1) {
            return false;
        }
        if (jama.admiral_key != MY_TANK_KEY && jama.admiral_key != GOD_KEY) {
            return false;
        }
        // && binds tighter than ||. The jama is claimed either when nobody touches it and this
        // finger holds no other jama, or when this player already holds it with the same finger.
        if (jama.touching_player == -1 && jamas_touched_by(mee_yubi).size() == 0
                || jama.touching_player == player_index_of(MY_TANK_KEY)
                && jama.touching_yubi == mee_yubi) {
            jama.touchings_update(player_index_of(MY_TANK_KEY), mee_yubi, Nbu.Jama.Tch.ENDED, mee_line_start, mee_line_next);
            return true;
        }
        return false;
    }

    /**
     * Owner-side motion for a tank each tick. It shifts the last two positions, applies a pending
     * one-shot push, and plays out a knockback in status 5. Otherwise it steers by navi_type from
     * the eased handle values, and last it applies gravity.
     */
    private void drive3(int key, Mono mono, Visu visu) {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return;
        }
        Nbu.Tank tank = (Nbu.Tank) mono;
        Nbu.TankSpec tank_spec = tank.spec;
        if (tank_spec.mesh == null) {
            return;
        }
        // prev_pos and prevprev_pos feed the VEHICLE momentum step and crush3s9s' take-off test,
        // so they must shift before pos changes.
        tank.prevprev_pos = Vec.copy(tank.prev_pos);
        tank.prev_pos = Vec.copy(tank.pos);
        tank.shared_age++;

        if (tank.someones_force != null) {
            tank.pos = Vec.pls(tank.pos, tank.someones_force);
            tank.someones_force = null;
        }
        // Each tick consumes one step of back_ary. When it empties, a tank with points left
        // returns to 1 if a finger still holds it, else to 0, and a tank without points goes to 6.
        if (tank.status == 5) {
            // 紐連結で尻尾が千切れて飛んできているｗｗ
            tank.pos = Vec.pls(tank.back_ary.get(0), tank.pos);
            tank.back_ary.remove(0);
            if (tank.back_ary.size() == 0) {
                // 紐連結で千切れて飛んできていた状態の時に「やっぱ無理」となって弾に戻る
                if (tank.point > game_spec().tank_dead_point()) {
                    if (tank.yubi >= 0) {  // 一旦雷神状態にする
                        tank.status = 1;
                    } else {
                        tank.status = 0;
                    }
                } else {
                    tank.status = 6;
                }
            }
        } else {
            // Screen scale for handle values: 104 over the mode's eye-to-tank factor for this
            // player count, times the form's share of the device height. A factor of 52 in a
            // half-height form gives 104/52 × 0.5 = 1.
            final float scale = 104.0F / game_spec().gEye2Tank[Nbu.current_player_num - 1] * Nbu.form(player_index_of(key)).vh / MainActivity.devH;
            float dx = tank.handle_dx_curr;
            float dy = tank.handle_dy_curr;

            switch (tank_spec.navi_type) {
                case FLYING: {
                    final float pit = -1 * scale * tank_spec.pit_per_dy * dy;   // 下げるgそれは機首を引き上げるということ
                    final float rot = -1 * scale * tank_spec.rot_per_dx * dx;
                    final float[] rot_mvu = Mat.rot4("Y", rot);
                    final float rotX = Vec.rotX(tank.mvu);
                    // Once rotX is past 45 degrees in the direction pit would push it further, the
                    // pitch change is dropped and only the yaw applies, so a climb or dive cannot
                    // go beyond 45.
                    if (rotX < -45 && pit < 0 || rotX > 45 && pit > 0) {
                        // これ以上上げるの無理
                        tank.mvu = Mat.m4v3(rot_mvu, tank.mvu);
                    } else {
                        tank.mvu = Mat.m4v3(Mat.m4m4(rot_mvu, Mat.whi4(Vec.crs(UY(), tank.mvu), pit)), tank.mvu);
                    }
                    if (tank.status != 6) { // 紐に引きずられているわけじゃない
                        tank.pos = Vec.pls(Vec.scl(tank.mvu, tank.spec.pit_for_flying), tank.pos);
                    }
                    drive3_update_tank_rotZXY_clo(tank, tank_spec, rot, tank.spec.pit_for_flying);
                    tank.rotX = Vec.rotX(tank.mvu);
                    break;
                }
                case PADDLE:
                case SURFER: {
                    // The heading is first re-projected onto the surface whose normal is nod. This
                    // happens only while both the old and the new heading stay under
                    // MVU_ROTX_LIMIT; otherwise the heading is kept and the case is logged.
                    if (MVU_ROTX_LIMIT > Math.abs(Vec.rotX(tank.mvu))) {
                        final float[] rotX_mvu = Vec.uni(Vec.crs(tank.nod, Vec.uni(Vec.crs(tank.mvu, UY()))));
                        if (MVU_ROTX_LIMIT > Math.abs(Vec.rotX(rotX_mvu))) {
                            tank.mvu = rotX_mvu;
                        } else {
                            Uiu.log("Math.abs(Vec.rotX(rotX_mvu)) > MVU_ROTX_LIMIT !!");
                        }
                    } else {
                        Uiu.log("Math.abs(Vec.rotX(tank.mvu)) > MVU_ROTX_LIMIT !!");
                    }
                    // Steering yaws about the surface normal nod rather than about world up.
                    final float rot = tank_spec.rot_per_dx * scale * (-dx);
                    final float[] rotY_mvu = Mat.m4v3(Mat.whi4(tank.nod, rot), tank.mvu);
                    if (MVU_ROTX_LIMIT > Math.abs(Vec.rotX(rotY_mvu))) { // ジャイロで陸から上がれるようにする
                        tank.mvu = rotY_mvu;
                    } else {
                        Uiu.log("Math.abs(Vec.rotX(rotY_mvu)) > MVU_ROTX_LIMIT !!");
                    }
                    // PADDLE moves only for negative dy, at a speed proportional to it and capped
                    // at 0.6 per tick; any other dy stops it at once.
                    if (tank_spec.navi_type == Nbu.Nt.PADDLE) {
                        if (dy < 0) {
                            tank.run = scale * tank_spec.pit_per_dy * (-dy);
                            if (tank.run > 0.6f) {
                                tank.run = 0.6f;
                            }
                            tank.pos = Vec.pls(Vec.scl(tank.mvu, tank.run), tank.pos);
                        } else {
                            tank.run = 0;
                        }
                        tank.rotY = Vec.rotY(tank.mvu);
                        tank.rotX = Vec.rotX(tank.mvu);
                    } else {
                        if (Vec.dot(tank.nod, UY()) < 0.99f) {   // 下向き
                            if (dy < 0) {
                                // SURFER builds up speed. While the surface is tilted past the
                                // 0.99 dot threshold, 0.6% of the drag-derived speed is added per
                                // tick, capped at 0.8, and 0.0015 is lost every tick, so without
                                // help from the slope a run of 0.8 coasts down in about 534 ticks.
                                float velo_8 = scale * tank_spec.pit_per_dy * (-dy);
                                tank.run = tank.run + velo_8 * 0.006f;
                                if (tank.run > 0.8f) {
                                    tank.run = 0.8f;
                                }
                            }
                        }
                        if (tank.run > 0) {
                            tank.run -= 0.0015f;
                        }
                        tank.pos = Vec.pls(Vec.scl(tank.mvu, tank.run), tank.pos);
                        float[] zxy = mvu_zvu_to_rotZXY(tank.mvu, tank.nod);
                        // The roll follows the surface from nod, plus 2.4 degrees per unit of dx
                        // as a lean into the turn.
                        tank.rotZ = zxy[0] + (dx * 2.4f);
                        tank.rotX = zxy[1];
                        tank.rotY = zxy[2];
                    }
                    break;
                }
                case VEHICLE:
                case ROCKET: {
                    // VEHICLEのscharaが膠着状態の場合のエラー調整
                    if (tank_spec.navi_type == Nbu.Nt.VEHICLE
                            && Math.abs(dx) > 0.01f
                            && Math.abs(dy / dx) < 0.1f) {
                        // A nearly sideways drag, with dy under a tenth of dx, is ignored: dx 1
                        // and dy 0.05 give a ratio of 0.05, so both become 0.
                        dx = 0;
                        dy = 0;
                    } else if (tank_spec.navi_type == Nbu.Nt.ROCKET) {
                        // ROCKET only thrusts forward: a negative dy becomes positive thrust and
                        // any other dy is dropped.
                        if (dy < 0) {
                            dy = dy * (-1);
                        } else {
                            dy = 0;
                        }
                    }

                    final float pit = scale * tank_spec.pit_per_dy * dy;
                    // The sign of the turn flips with the direction of travel, so for negative dy
                    // the yaw reverses, as when steering in reverse.
                    final float rot = scale * tank_spec.rot_per_dx * dx * (dy >= 0 ? -1 : 1);
                    tank.mvu = Mat.m4v3(Mat.rot4("Y", rot), tank.mvu);
                    // A VEHICLE that touched no surface on the last tick keeps its last horizontal
                    // displacement and coasts through the air. Otherwise it moves by pit along its
                    // heading, and with no input at all it stops and levels out.
                    if (tank_spec.navi_type == Nbu.Nt.VEHICLE
                            && !tank.is_crew_crushed_last_time) {
                        float[] nu_v = Vec.mns(tank.prev_pos, tank.prevprev_pos);
                        nu_v = Nbu.vxz(nu_v);
                        tank.pos = Vec.pls(tank.pos, nu_v);
                        tank.rotX = Vec.rotX(tank.mvu);
                        tank.rotY = Vec.rotY(tank.mvu);
                    } else {
                        if (dx == 0 && dy == 0) {   // 両方共0という事は動作無視
                            tank.rotX = 0;
                            tank.rotZ = 0;
                            break;
                        }
                        tank.pos = Vec.pls(Vec.scl(tank.mvu, pit), tank.pos);
                        drive3_update_tank_rotZXY_clo(tank, tank_spec, rot, pit);
                    }
                    break;
                }
                // JUMPER keeps the largest recent forward push (jumper_pit) and upward push
                // (jumper_jet) from dy, and both decay by 1 - hdl_dx_chase_rate each tick. With a
                // rate of 0.01, a jet of 1 is still about 0.37 after 100 ticks. The jet lifts the
                // tank by 1.2 times its value per tick.
                case JUMPER: {
                    final float rot = -1 * scale * tank_spec.rot_per_dx * dx;
                    tank.mvu = Mat.m4v3(Mat.rot4("Y", rot), tank.mvu);
                    final float tar_pit = tank_spec.pit_per_dy * scale * dy;
                    if (tar_pit > 0 && tar_pit > tank.jumper_jet) {
                        tank.jumper_jet = tar_pit;
                    } else if (tar_pit < 0 && -tar_pit > tank.jumper_pit) {
                        tank.jumper_pit = -tar_pit;
                    }
                    final float[] new_pos_pit = Vec.scl(tank.mvu, tank.jumper_pit);
                    final float[] new_pos_jet = Vec.scl(UY(), tank.jumper_jet * 1.2f);
                    tank.pos = Vec.pls(tank.pos, Vec.pls(new_pos_pit, new_pos_jet));
                    tank.jumper_pit *= (1 - tank_spec.hdl_dx_chase_rate);
                    tank.jumper_jet *= (1 - tank_spec.hdl_dx_chase_rate);
                    if (tank.jumper_pit == 0 && tank.jumper_jet == 0
                            && dx == 0 && dy == 0) {   // 3つ共0という事は動作無視
                        tank.rotX = 0;
                        tank.rotZ = 0;
                        break;
                    }
                    drive3_update_tank_rotZXY_clo(tank, tank_spec, rot, tank.jumper_pit);
                    break;
                }
                case DRAQUE: {
                    if (dx == 0 && dy == 0) {   // 両方共0という事は動作無視
                        break;
                    }
                    // DRAQUE moves in the north frame: the eased dy acts along north_mvu and dx
                    // sideways, both scaled by pit_per_dy, and the heading turns to the direction
                    // of motion.
                    final float[] side_vu = Vec.crs(tank.north_mvu, UY());
                    final float pos_rate_y = scale * tank_spec.pit_per_dy * tank.handle_dy_curr;
                    final float pos_rate_x = scale * tank_spec.pit_per_dy * tank.handle_dx_curr;
                    float[] nu_v = Vec.pls(Vec.scl(tank.north_mvu, pos_rate_y), Vec.scl(side_vu, pos_rate_x));
                    tank.mvu = Vec.uni(nu_v);
                    tank.pos = Vec.pls(tank.pos, nu_v);
                    tank.rotY = Vec.rotY(tank.mvu);
                    break;
                }
                default:
                    break;
            }
        }
        // Gravity applies to every navi_type except NOMOVE, PADDLE, and a FLYING tank that still
        // has points; a FLYING tank at or below the dead point falls.
        if ((tank_spec.navi_type != Nbu.Nt.FLYING || tank.point <= game_spec().tank_dead_point())
                && tank_spec.navi_type != Nbu.Nt.NOMOVE
                && tank_spec.navi_type != Nbu.Nt.PADDLE) {
            // SURFER turns gravity into speed along the slope instead of falling. The downhill
            // part of gra, projected on the heading, adds 1% to run, capped at 0.8. The heading
            // also turns toward the slope by 0.8 degrees per tick when nod is horizontal, 0.4 at
            // 45 degrees, and 0 when nod points straight up.
            if (tank_spec.navi_type == Nbu.Nt.SURFER) {
                if (tank.gra < tank_spec.gra_max) {
                    tank.gra = tank.gra + gravity_acceleration(tank);
                }
                float rotX = Vec.rotX(tank.nod);
                if (MVU_ROTX_LIMIT > Math.abs(rotX)) {
                    float[] CrossNod_to_mvu = Vec.uni(Vec.crs(UY(), tank.nod));
                    float[] CrossCrossnodToGrav = Vec.crs(CrossNod_to_mvu, tank.nod);
                    float tmp__c = Vec.dot(CrossCrossnodToGrav, new float[]{0, -tank.gra, 0});
                    CrossCrossnodToGrav = Vec.scl(CrossCrossnodToGrav, tmp__c);
                    float tmp_v = Vec.dot(tank.mvu, CrossCrossnodToGrav);

                    tank.run += tmp_v * 0.01f;
                    if (tank.run > 0.8f) {
                        tank.run = 0.8f;
                    }
                    float angle = (90.0f - Math.abs(rotX)) / 90.0f * 0.8f;
                    if (Vec.dot(tank.mvu, CrossNod_to_mvu) > 0) {
                        angle = angle * (-1);
                    }
                    tank.mvu = Mat.m4v3(Mat.whi4(tank.nod, angle), tank.mvu);
                }
            } else {
                // Otherwise the tank falls by gra each tick while gra rises by gra_acc up to
                // gra_max. Starting from 0 with 0.005 and 0.2, it takes 40 ticks to reach full
                // speed.
                if (tank.gra < tank_spec.gra_max) {
                    tank.gra = tank.gra + gravity_acceleration(tank);
                }
                float[] new_pos = Vec.scl(Vec.inv(UY()), tank.gra);
                tank.pos = Vec.pls(tank.pos, new_pos);
            }
        }
    }

    /**
     * Bank angle from turn and speed. The expression reduces to 3000 × pitchX × sin(rotY/2), so a
     * speed of 0.1 turning 2 degrees gives about 5.24 before rotZ_per_rot, and the result is
     * clamped to ±60. For rotY 0 the division by sin 0 gives float infinity, so the bank becomes
     * 0. Pitch is -10 × pitchX × rotX_per_pit.
     */
    private void drive3_update_tank_rotZXY_clo(Nbu.Tank tank, Nbu.TankSpec tank_spec, float rotY, float pitchX) {
        if (Math.abs(pitchX) > 0.0001f) {
            final float hyp = 1500f * pitchX * pitchX / (pitchX / 2 / (float) Math.sin((rotY / 2.0f) * (Math.PI / 180.0f)));
            tank.rotZ = hyp * tank_spec.rotZ_per_rot;
        } else {
            tank.rotZ = 0;
        }
        if (tank.rotZ > 60) {
            tank.rotZ = 60;
        }
        if (tank.rotZ < -60) {
            tank.rotZ = -60;
        }
        tank.rotX = (-1) * pitchX * 10 * tank_spec.rotX_per_pit;
        tank.rotY = Vec.rotY(tank.mvu);
    }

    /**
     * Owner only. Tanks are checked against levis first, then jamas against levis, then the mode's
     * hook runs, so the hook sees positions that are already corrected.
     */
    @Override
    protected void timer_midst() {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return;
        }
        crush3s9s();
        crush5s9s();
        game_spec().timer_midst_last_clo(this); // 各ゲーム様の tsx調整箇所
    }

    /**
     * Sorts monos into levis and jamas first. It then tests each jama's last step, from prev_pos
     * to pos, against every levi that crushes jamas, and reacts by status: 0 live, 2 knocked back,
     * 1 dead.
     */
    private void crush5s9s() {
        ArrayList<Nbu.Jama> jama_ary = new ArrayList<>();
        ArrayList<Levi> levi_ary = new ArrayList<>();
        for (Mono mono : mono_Dic.values()) {
            if (mono.role == 9) {
                levi_ary.add((Levi) mono);
            } else if (mono.role == 5) {
                jama_ary.add((Nbu.Jama) mono);
            }
        }
        for (Levi levi : levi_ary) {
            if (!levi.is_crush_jama) {
                continue;
            }
            for (Nbu.Jama jama : jama_ary) {
                ArrayList<Levi.Isc> iscs = levi.iscs_by(jama.pos, jama.prev_pos, true, null);
                if (iscs.size() == 0) {
                    continue;
                }
                Levi.Isc isc = Levi.get_nearest_isc_except_crew_in2out(jama.prev_pos, iscs, curr_cage_levi);
                if (isc == null) {
                    continue;
                }
                if (jama.is_shot() && isc.levi == curr_cage_levi && Vec.dot(isc.nor, UY()) < 0.9f) {
                    // ケージの床以外は砲弾をすり抜けさせる
                    continue;
                }
                // Contact point backed off from the surface by Levi.tolerance_back; it serves as
                // the corrected position below.
                float[] pos_bac_proxy = Levi.tolerance_back(isc.pos, isc.nor, Vec.uni(Vec.mns(isc.tpp, jama.pos)));
                switch (jama.status) {
                    case 0: {
                        // A live jama moving into the surface is placed at the contact point and
                        // turned. A head-on hit mirrors it about the normal, while a near-grazing
                        // hit, with the dot above -0.1, just takes the normal as its heading. A
                        // jama moving away is only pushed out along the normal. Shots landing on
                        // the cage floor use their own sound.
                        float dotNod = Vec.dot(isc.nor, jama.mvu);
                        if (dotNod < 0) {   // 侵入しているとき
                            if (jama.is_shot() && isc.levi == curr_cage_levi && Vec.dot(isc.nor, UY()) > 0.9f) {
                                sdp_play_discontinuous("_splice_po7.wav", 1.0f);
                            } else {
                                sdp_play_discontinuous("_splice_po4.wav", 1.0f);
                            }
                            jama.pos = pos_bac_proxy;
                            if (-0.1f < dotNod) {   // 真横に壁がある場合は振り向かない（ローリングして行く）
                                jama.mvu = isc.nor;
                            } else {
                                jama.mvu = Vec.inv(Mat.m4v3(Mat.whi4(isc.nor, 180), jama.mvu));
                            }
                        } else {
                            float[] normal_vec = Vec.scl(isc.nor, Vec.dot(isc.nor, Vec.mns(pos_bac_proxy, jama.pos)));
                            jama.pos = Vec.pls(jama.pos, normal_vec);
                        }
                        if (isc.levi.crush != null) {
                            isc.levi.crush.task(this, Levi.st.d_isc, jama);
                        }
                        break;
                    }
                    case 2: {
                        // A knockback moving into the surface stops at the contact point, and its
                        // remaining steps are mirrored by bounce_back_array.
                        if (Vec.dot(isc.nor, Vec.mns(jama.pos, jama.prev_pos)) < 0) {
                            sdp_play_discontinuous("_splice_po4.wav", 1.0f);
                            jama.pos = pos_bac_proxy;
                            jama.back_ary = bounce_back_array(jama.back_ary, isc.nor);
                        } else {
                            float[] normal_vec = Vec.scl(isc.nor, Vec.dot(isc.nor, Vec.mns(pos_bac_proxy, jama.pos)));
                            jama.pos = Vec.pls(jama.pos, normal_vec);
                        }
                        break;
                    }
                    // A dead jama rides along with a moving levi, unless it is already a bomb
                    // resting at its bomb height. It is set to the contact point, and its heading
                    // gets the levi's rotation since the last drive9 snapshot.
                    case 1: {
                        if (!is_now_bomb(jama)) {    // 今ジャンプするぞ！爆弾移動中までは捕獲されない
                            jama.pos = isc.tpp;
                            jama.mvu = Mat.m4v3(Mat.m4m4(levi.loca().m4n, Mat.inv4(levi.prev_loca.m4n)), jama.mvu);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each joined player's tank, Levi.slide_at_base_and_crews_clo resolves the last step
     * against the base and the levis. It gives a corrected position, a surface normal and
     * sometimes a rotation for the heading. is_crew_crushed_last_time records contact for the next
     * tick.
     */
    private void crush3s9s() {
        for (int i = 0; i < Nbu.current_player_num; i++) {
            Nbu.Tank tank = Nbu.pidx2tank(i);
            if (tank == null) {
                return;
            }
            Nbu.TankSpec tank_spec = tank.spec;
            if (tank_spec.mesh == null) {
                continue;
            }
            float[][] bac_nod = Levi.slide_at_base_and_crews_clo(mono_Dic, tank.pos, tank.prev_pos, curr_cage_levi);
            if (bac_nod != null) {
                tank.pos = bac_nod[0];
                tank.nod = bac_nod[1];
                if (bac_nod.length == 3) {
                    tank.mvu = Mat.m4v3(bac_nod[2], tank.mvu);
                }
                if (Levi.st.d_isc.levi.crush != null) {
                    Levi.st.d_isc.levi.crush.task(this, Levi.st.d_isc, tank);
                }
                // On the first tick of contact, a non-VEHICLE tank loses the downward speed along
                // the surface normal, so it lands instead of sinking.
                if (!tank.is_crew_crushed_last_time && tank_spec.navi_type != Nbu.Nt.VEHICLE) { // 落下着地が起こった時
                    tank.gra = tank.gra - gravity_landing_deceleration(tank);
                }
                tank.is_crew_crushed_last_time = true;
            } else {
                // Leaving a surface while rising: a VEHICLE keeps its horizontal motion and turns
                // its rise into upward speed through a negative gra. Other types get an upward
                // push of at most half of gra_max, unless their jet is already at gra_max or more.
                if (tank.is_crew_crushed_last_time && tank.prev_pos[1] - tank.prevprev_pos[1] > 0) {
                    float[] v_prev = Vec.mns(tank.prev_pos, tank.prevprev_pos);
                    if (tank_spec.navi_type == Nbu.Nt.VEHICLE) { // crew内から飛び出した
                        tank.prev_pos = Vec.mns(tank.pos, Nbu.vxz(v_prev));
                        tank.gra = -v_prev[1];
                    } else {// crew内から飛び出した 急激上下移動修正
                        if (tank.jumper_jet < tank.spec.gra_max) {
                            tank.gra = -Math.min(v_prev[1], tank.spec.gra_max / 2);
                        }
                    }
                }
                tank.is_crew_crushed_last_time = false;
            }
        }
    }

    /**
     * Only for a normal that points upward. The result is nod[1] times gra, so a flat floor with
     * nod (0,1,0) and gra 0.2 gives 0.2 and cancels the fall.
     */
    static float gravity_landing_deceleration(Nbu.Tank tank) {
        if (tank.nod[1] > 0) {
            return Vec.dot(tank.nod, new float[]{0, tank.gra, 0});
        }
        return 0;
    }

    static float gravity_jumping_deceleration(Nbu.Tank tank) {
        return Math.min(tank.prev_pos[1] - tank.prevprev_pos[1], tank.spec.gra_max / 2);
    }

    /**
     * Next gravity increment without passing gra_max: gra 0.198 with gra_max 0.2 and gra_acc 0.005
     * returns 0.002.
     */
    static float gravity_acceleration(Nbu.Tank tank) {
        if (tank.gra < tank.spec.gra_max) {
            return Math.min(tank.spec.gra_acc, tank.spec.gra_max - tank.gra);
        }
        return 0;
    }

  ////////////////////
  /// ANIME TANKS ////
  ////////////////////

  private Body anime3(int key, Mono mono, Visu visu) {
    // Builds the draw list for a tank. The owner's own tank is hidden in owner hyde mode, and a
    // tank with no mesh draws nothing. Around the own tank it adds aiming marks while grabbed, a
    // landing marker for JUMPER, and steering arrows.
    if (Zzu.is_owner_hyde && my_form.view_type == Nbu.Vt.OWNER && key == MY_TANK_KEY) {
      return new Body(new Body.Mref[0], null);
    }
    
    Nbu.Tank t = (Nbu.Tank) mono;
    Nbu.TankSpec ts = t.spec;

    if (ts.mesh == null) return new Body(new Body.Mref[0], null);
    ArrayList<Body.Mref> mrefs = new ArrayList<>();


    // A tank at or below the dead point is drawn on its side with a 90-degree roll.
    float rotZ  = t.point > game_spec().tank_dead_point() ? t.rotZ : 90;
    float pos[] = Vec.copy(t.pos);
    // A grabbed tank, in statuses 1 to 3, is drawn at 80% brightness from a copy of visu.col.
    float col[] = (t.status == 1 || t.status == 2 || t.status == 3) ? Vec.scl(Vec.copy(visu.col), 0.8f) : visu.col;
    String tex = visu.tex;

    // A knocked-back tank flashes red and jitters by up to 0.3 on each axis.
    if (t.status == 5) {
        col = new float[] {1, 0, 0};
        for (int i = 0; i < 3; i++) pos[i] += Uiu.rnd_f11()*0.3f;
    }

    Loca loca = new Loca(visu.scl, rotZ, t.rotX, t.rotY, null, pos);
    
    float shd = land().shadow_height;

    // With a second mesh the tank alternates: ages 51 to 99 of every 100 use mesh2nd, the rest the
    // main mesh.
    Nbu.mrefs_ary_add_world_with_shade
      (mrefs, shd, ts.mesh2nd != null && t.shared_age % 100 > 50 ? ts.mesh2nd : ts.mesh, col, tex, loca);

    if (is_mine(key) && (t.status == 1 || t.status == 2) && ts.shotable) { //[撃ち床]*********************

      Nbu.Cata scat = Catas.get(ts.shot);
      float sscl[] = new float[]{0.05f,0.05f, 0.05f};
      
      // Reach of the shot: live_tc ticks at pit per tick, so 100 ticks at 0.6 reach 60.
      float scop = scat.live_tc * scat.pit;

      switch (game_spec().scope_type) { //[***照準***]***************************************************************************

      case CLOSE: {
        reloaded_bullet_clo(mrefs, t, +20.0f);
        aiming_scope_clo(mrefs, t, +20.0f, Nbu.C_GRA1, sscl);
        aiming_scope_clo(mrefs, t, +10.0f, Nbu.C_WHI1, sscl);
        break;
      } 
        
      // MAFTY shows the loaded ring and marks at -30 and +10, with the full reach in red. For each
      // target within reach and within about 31.8 degrees of the heading (cosine above 0.85) it
      // draws a foot line and triangle marks at the target and at the matching point on the firing
      // line, sized by their distance from the eye.
      case MAFTY: {
        reloaded_bullet_clo(mrefs, t, -30.0f);
        aiming_scope_clo(mrefs, t, -30.0f, Nbu.C_GRA1, sscl);
        aiming_scope_clo(mrefs, t, +10.0f, Nbu.C_WHI1, sscl);
        aiming_scope_clo(mrefs, t, scop, Nbu.C_REDT, sscl); //最大レンジ

        ArrayList<float[]> chinpo_dvecs = get_another_teams_shotable_dvecs(t.pos, key, true, true);
        for (int i = 0; i < chinpo_dvecs.size(); i++) {
          float dvec[] = chinpo_dvecs.get(i);
          float dist = Vec.dot(t.mvu, dvec);
          if (dist >= scop) continue;
          if (dist / Vec.abs(dvec) > 0.85f) {
            float vc[] = Vec.pls(t.pos, Vec.scl(t.mvu, dist)); //撃つ場所
            float ec[] = Vec.pls(t.pos, dvec); //エネミーの場所
            float mark_col[] = (i % 2 == 0 ? Nbu.C_ORA1 : Nbu.C_WHI1);
            float deve = Vec.abs(Vec.mns(ec, eye_pos));        // エネミーの遠近
            float dvce = Vec.abs(Vec.mns(vc, eye_pos));        // 撃つの遠近
            aiming_foot_clo(mrefs, ec, vc, mark_col, 0.5f, dvce);
            aiming_mafty_clo(mrefs, Vec.inv(t.mvu), ec, mark_col, deve); // エネミー側の矢印
            aiming_mafty_clo(mrefs, Vec.inv(t.mvu), vc, mark_col, dvce); // 撃つ側の矢印
          }
        }

        break;
      } 
        
      // LASER draws a thin box centred half the reach ahead and scaled lengthwise by half the
      // reach. For each target inside the 0.85 cone it adds a scope mark and a foot line, white
      // within reach and gold beyond it.
      case LASER: {
        float vc[] = t.pos, vu[] = t.mvu, scop2 = scop/2.0f;
        float ec[] = Vec.pls(vc, Vec.scl(vu, +scop2));
            float []sscl2 = new float[]{0.1f, 0.1f, scop2};
            float rotZ2 = 0.0f;
      Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "sbox", Nbu.C_WHI1, "true_gray.png", new Loca(sscl2, t.mvu, rotZ2, ec));
        ArrayList<float[]> an_enemy_dvecs = get_another_teams_shotable_dvecs(t.pos, key, true, true);
        for (float dvec[] : an_enemy_dvecs) {
          float dist = Vec.dot(t.mvu, dvec);      
          if (dist / Vec.abs(dvec) > 0.85f) {
            float vc2[] = Vec.pls(t.pos, Vec.scl(t.mvu, dist));   // 撃つ場所（空中）
            aiming_scope_clo(mrefs, t, dist, Nbu.C_WHI1, sscl);
            float ec2[] = Vec.pls(t.pos, dvec);                   // 撃つ場所（地上：塀の向こう等の可能性)
            float mark_col[] = (dist < scop ? Nbu.C_WHI1 : Nbu.C_GOLD);
            float dvce = Vec.abs(Vec.mns(vc2, eye_pos));             // 遠近
            aiming_foot_clo(mrefs, ec2, vc2, mark_col, 1.0f, dvce);
          }
        }
        break;
      } 

      default:
        break;
      }


    } //[***終了：照準***]************************************************

    
    // For an own JUMPER moving faster than 0.1 per tick, a ray from 5 to 100 units ahead along its
    // motion finds where it will hit. A red pointer marks the spot unless the hit is a cage wall,
    // whose normal is not close to up.
    if (is_mine(key) && ts.navi_type == Nbu.Nt.JUMPER) {
      float vc[] = Vec.mns(t.pos, t.prev_pos);
      float vca = Vec.abs(vc);
      if (vca > 0.1f) {
        float spt[] = Vec.pls(t.pos, Vec.scl(vc, (5.0f)/vca));
        float ept[] = Vec.pls(t.pos, Vec.scl(vc, (100.0f)/vca));
        Levi.Isc isc = Levi.nearest_isc_of_base_and_all_levis_crews_not_feat_past_clo(curr_cage_levi, mono_Dic, ept, spt, null, false);
        if (isc != null && ! (isc.levi == curr_cage_levi  && Vec.dot(isc.nor, UY()) < 0.9f)) {
          float []sscl = new float[]{0.1f, 0.1f, 0.1f};
          float rotZ2 = 0.0f;
          float rotX = 90.0f;
          mrefs.add(new Body.Mref("2Dpointer", Nbu.C_REDA, "true_gray.png", new Loca(sscl, rotZ2, rotX, t.rotY, null, isc.pos)));
        }
      }
    }

    // Steering arrows for the own tank. JUMPER shows them until the first release and while
    // grabbed. Other types show them before the first release if the tank is touchable, or while
    // grabbed when it cannot shoot.
    if (is_mine(key)) {
      if (ts.navi_type == Nbu.Nt.JUMPER && ( ! is_first_touch_done || t.status == 1 || t.status == 2)) {
        add_arrow_clo(mrefs, t, new float[][] {
            {-5.0f,0,+5.0f, -45, -40, 0},
            {-3.0f,0,-8.0f, -10,0,0},  {+3.0f,0,-8.0f, +10,0,0},
            {+5.0f,0,+5.0f, +45, -40, 0}}, !is_first_touch_done);
      } 

      else if ((t.visual.rad_touch > 0 && ! is_first_touch_done) || (!ts.shotable && (t.status == 1 || t.status == 2))) {

        switch (ts.navi_type) {

        case FLYING:
          add_arrow_clo(mrefs, t, new float[][] { {0, +6.0f, 0, 0, -90, 0}, {0, -6.0f, 0, 0, +90, 0},
                                                  {+6.0f, 0, 0, 90, 0, 90}, {-6.0f, 0, 0, -90, 0, -90}}, !is_first_touch_done); break;
        case PADDLE: case ROCKET:
          add_arrow_clo(mrefs, t, new float[][] { {-7.0f, 0, -10.0f, -45, 0, 0}, {0, 0, -20.0f, 0, 0, 0}, {+7.0f, 0, -10.0f, +45, 0, 0}}, ! is_first_touch_done); break;      
        case VEHICLE:
          add_arrow_clo(mrefs, t, new float[] {       45, -45, 135, -135}, ! is_first_touch_done); break;
        case DRAQUE:
          add_arrow_clo(mrefs, t, new float[] {        0,  90, 180, 270}, ! is_first_touch_done); break;
        default: break;
        }     
      }
    }

    return new Body(mrefs.toArray(new Body.Mref[mrefs.size()]), new Loca(SV(), UZ(), 0.0f, ZV()));
  }

  /**
   * Three quads spaced 120 degrees around `to`, starting at 30 degrees, each 2.886836 out from it.
   * Their width is 0.0015 times the eye distance, so they keep a similar size on screen: at
   * distance 100 the width is 0.15.
   */
  void aiming_mafty_clo(ArrayList<Body.Mref> mrefs, float[] fr, float[] to, float[] col, float prof) {
    float rd = prof * 0.0015f;
    float sz[] = new float[]{rd, 4.1666665f, rd};
    for (int i = 0; i < 3; ++i) {
      float r = 120.0f * i + 30.0f;
      float mvu[] = Vec.uni(Vec.crs(fr, UY()));
      float mpi[] = Vec.pls(to, Vec.scl(Mat.m4v3(Mat.whi4(fr, r), mvu), 2.886836f));
      Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "quad", col, "true_gray.png", new Loca(sz, r, 0, Vec.rotY(fr), null, mpi));
    }
  }

  /**
   * Pointer mark turned 90 degrees about x and placed dist ahead of the tank along its heading.
   */
  void aiming_scope_clo(ArrayList<Body.Mref> mrefs, Nbu.Tank t, float dist, float col[], float []sscl) {
    float rotZ = 0.0f;
    float rotX = 90.0f;
    Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "2Dpointer", col, "true_gray.png", new Loca(sscl, rotZ, rotX, t.rotY, null, Vec.pls(t.pos, Vec.scl(t.mvu, dist))));
  }
    
  /**
   * Box stretched between fr and to, centred midway. Its length is half their distance times ht,
   * and its thickness is 0.0005 times the eye distance.
   */
  void aiming_foot_clo(ArrayList<Body.Mref> mrefs, float[] fr, float[] to, float col[], float ht, float prof) {
    float rd = prof * 0.0005f;
    float vu[] = Vec.mns(fr, to);
    float center[] = Vec.pls(to, Vec.scl(vu, 0.5f));
    float []sscl = new float[]{rd, rd, Vec.abs(vu)/2 * ht};
    float rotX = Vec.rotX(vu);
    float rotY = Vec.rotY(vu);
    Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "sbox", col, "true_gray.png", new Loca(sscl, 0, rotX, rotY, null, center));
  }

  /**
   * One marker per loaded shot on a ring of radius 0.5, placed prof ahead of the tank and spaced
   * 360/shot_loaded degrees apart; four shots sit at 0, 90, 180 and 270. With none loaded the loop
   * draws nothing.
   */
  void reloaded_bullet_clo(ArrayList<Body.Mref> mrefs, Nbu.Tank t, float prof) {
    for (int i = 0; i < t.shot_loaded; ++i) {
      float shot_dist = prof;
      float da = 360.0f/t.shot_loaded;
      float []sscl = new float[]{0.2f, 0.4f, 0.2f};
      float col[] = Nbu.C_BLK1;
      float vc[] = Vec.scl(t.mvu, shot_dist);
      float rc[] = Vec.scl(Mat.m4v3(Mat.whi4(t.mvu, da*i), UY()), 0.5f);
      float cc[] = Vec.pls(t.pos, Vec.pls(vc, rc));
      Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "kyuu", col, "true_gray.png", new Loca(sscl, t.mvu, da*i, cc));        
    }
  }

  /**
   * Arrows at the given yaw offsets from the heading, 7 units out plus a pulse of ±1.5 that
   * repeats every 240 ticks of shared_age.
   */
  private void add_arrow_clo(ArrayList<Body.Mref> mrefs, Nbu.Tank t, float [] degYs, boolean is_x1) {
    float yscl = (float)Math.sin((float)t.shared_age * Math.PI / 360 * 3) * 1.5f;
    for (int i = 0; i < degYs.length; ++i) {
      float mvu[] = Mat.m4v3(Mat.rot4("Y", degYs[i]), t.mvu);
      add_arrow_clo_clo(mrefs, Vec.pls(t.pos, Vec.scl(mvu, 7.0f + yscl)), Vec.rotY(mvu), Vec.rotX(mvu), 0.0f, is_x1);
    }
  }
    
  /**
   * Each row is an x, y, z offset turned by the tank's yaw, followed by the arrow's added yaw,
   * pitch and roll. The arrow also slides ±2 along its own direction with the same 240-tick pulse.
   */
  private void add_arrow_clo(ArrayList<Body.Mref> mrefs, Nbu.Tank t, float [][] degXYZs, boolean is_x1) {
    float yscl = (float)Math.sin((float)t.shared_age * Math.PI / 360 * 3) * 2.0f;
    for (int i = 0; i < degXYZs.length; ++i) {
      float degY = Vec.rotY(t.mvu) + degXYZs[i][3];
      float degX = degXYZs[i][4];
      float degZ = degXYZs[i][5];
      float loca[] = Mat.m4v3(Mat.rot4("Y", t.rotY), degXYZs[i]);
      float mvu[] = Vec.scl(Mat.m4v3(Mat.m4m4(Mat.rot4("Y", degY), Mat.rot4("X", degX)), UZ()), yscl);
      add_arrow_clo_clo(mrefs, Vec.pls(t.pos, Vec.pls(loca, mvu)), degY, degX, degZ, is_x1);
    }
  }
    
  /**
   * is_x1 draws the arrow with a ground shade; otherwise the arrow is drawn alone.
   */
  private void add_arrow_clo_clo(ArrayList<Body.Mref> mrefs, float []pos, float degY, float degX, float degZ, boolean is_x1) {
    float col[] = {0.7f, 0.2f, 0.2f};
    float []sscl = new float[]{0.2f, 0.1f, 0.2f};
    if (is_x1) Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "arrow2", col, "true_gray.png", new Loca(sscl, degZ, degX, degY, null, pos));
    else       mrefs.add(new Body.Mref("arrow2", col, "true_gray.png", new Loca(sscl, degZ, degX, degY, null, pos)));
  }

  private void add_arrow_clo_clo_old
  (ArrayList<Body.Mref> mrefs, float []pos, float mvu[], float degZ, boolean is_x1) {
    float col[] = {0.7f, 0.2f, 0.2f};
    float []sscl = new float[]{0.2f, 0.1f, 0.2f};
    if (is_x1) Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "arrow2", col, "true_gray.png", new Loca(sscl, mvu, degZ, pos));
    else       mrefs.add(new Body.Mref("arrow2", col, "true_gray.png", new Loca(sscl, mvu, 0.0f, pos)));
  }

  /**
   * Owner only. A dead jama is fast-forwarded to 10 ticks before dead_tc, so drive5 removes it
   * soon. A live one is killed without flush, which turns a non-shot into a bomb at once.
   */
  public void delete_role5s() {
    if (my_form.view_type != Nbu.Vt.OWNER) return;
    for (Mono m : mono_Dic.values()) {
      if (m.role == 5) {
        Nbu.Jama j = (Nbu.Jama) m;
        if (j.status == 1) {
          j.shared_age = j.cata.dead_tc - 10;
          continue;
        }
        kill_jama(j, false);
      }
    }
  }

  /**
   * Read access to monos queued for deployment but not yet in mono_Dic; is_vacant checks this
   * queue as well.
   */
  public Mono mono_in_deploy_queue(int key) {
    return mono_deploy_queue.get(key);
  }

  public Set<Integer> keyset_of_deploy_queue() {
    return mono_deploy_queue.keySet();
  }

  /**
   * Recreates a jama under the same key with a new cata, keeping its leader, creator, position and
   * heading. The y position comes from its pos, not from the cata.
   */
  public mk reborn_role5(int key, Nbu.Jama j, String cata_name, Nbu.Cata c) {
    return create_role5(key, cata_name, c, j.admiral_key, j.creator_key, j.pos, j.mvu, false);
  }

  /**
   * Looks up the cata by name and places the jama at the cata's height.
   */
  public mk create_role5(String cata_name, int admiral_key, int creator_key, float pos[], float mvu[]) {
    return create_role5(MONKEY++, cata_name, Catas.get(cata_name), admiral_key, creator_key, pos, mvu, true);
  }

  public mk create_role5(String cata_name, Nbu.Cata c, int admiral_key, int creator_key, float pos[], float mvu[], boolean on_cata_height) {
    return create_role5(MONKEY++, cata_name, c, admiral_key, creator_key, pos, mvu, on_cata_height);
  }

  /**
   * Owner only; elsewhere it returns null. A cata with a mesh copies its visual, and one without
   * uses its own random body or a newly generated one. Jamas led by a tank take the tank's colour,
   * while other shots take their creator's colour. A cata with no texture gets a bitmap clipped
   * from the base map under the jama.
   */
  public mk create_role5(int key, String cata_name, Nbu.Cata c, int admiral_key, int creator_key, float pos[], float mvu[], boolean on_cata_height) {
    if (my_form.view_type != Nbu.Vt.OWNER) return null;

    Visu visu;
    Nbu.RandBody rb;
    if (c.mesh != null) {
      visu = c.copied_visual(mesh_Dic);
      rb = null;
    } else {
      rb = (c.rb != null ? c.rb : Nbu.RandBody.generate(null, null));
      visu = c.copied_visual(rb.mrefs, mesh_Dic);
    }

    if (is_tank(admiral_key)) {
      visu.col = tank_col(admiral_key);
    } else if (c.char_type == Nbu.Ct.SHOT && mono_Dic.get(creator_key) != null) {
      visu.col = mono_Dic.get(creator_key).visual.col;
    }

    // on_cata_height: the y coordinate is taken from the cata instead of pos
    Nbu.Jama j = new Nbu.Jama(cata_name, c, rb, admiral_key, creator_key,
                              pos[0], on_cata_height ? c.height : pos[1], pos[2], mvu, visu);
    if (c.tex == null) jama_set_tex_and_bitmap_as_clipped_clo(j);
    deploy_monodic(key, j);
    return new mk(key, j);
  }

  /**
   * Turns a jama over to the tank's side: full hp, the new leader and colour, and the betray flag
   * that anime5 draws as a heart.
   */
  private void take_jama(Nbu.Jama j, int ad) {
    j.hp = j.cata.MaxHP;
    j.admiral_key = ad;
    j.visual.col = tank_col(ad);
    j.is_betray_this_turn = true;
  }
  
  /**
   * Clips the base image under the jama, facing its horizontal heading, and gives it a new dynamic
   * texture name. anime5 uploads the bitmap on the first frame that finds no texture under that
   * name.
   */
  private void jama_set_tex_and_bitmap_as_clipped_clo(Nbu.Jama j) {
    j.visual.tex = dynamic_tex_name("jama_set_tex_and_bitmap_as_clipped_clo " + j.cata_name);
    float upos[] = j.pos;
    float umvu[] = Vec.uni(Nbu.vxz(j.mvu));
    j.bitmap = get_clipped_bitmap_from_base(upos, umvu, j.visual.mesh, j.visual.size);
  }

  ////////////////////////
  //RENDER ROLE5:UNIJAMA//
  ////////////////////////
  private Body anime5(int key, Mono mono, Visu visu) {
    // Draw list for a jama. A jama behind the camera draws nothing. The first frame after a new
    // dynamic texture only uploads the bitmap and draws nothing.
    Nbu.Jama j = (Nbu.Jama) mono;
    
    if (evu != null && Vec.dot(evu, Vec.mns(mono.pos, eye_pos)) < 0) return new Body(new Body.Mref[0], null);

    if (txtr_Dic.get(visu.tex) == null) {
      if (j.bitmap != null) {
        deploy_txtrdic(visu.tex, j.bitmap);
      }
      return new Body(new Body.Mref[0], null);
    }

    ArrayList<Body.Mref> mrefs = new ArrayList<>();
    Nbu.Cata c = j.cata;
    float sscl[] = Vec.copy(visu.scl);
    
    // A live jama that heals shrinks in height with its hp, so 3 of a MaxHP of 6 halves the y
    // scale. purupuru_percentage then scales the whole jama randomly by up to that percentage
    // either way.
    if (j.status != 1) { //非dead分岐
      if (c.heal_tc > 0 && j.hp < c.MaxHP) {
        float rate = (float)(j.hp)/c.MaxHP;
        sscl[1] *= rate;
      }
      if (c.purupuru_percentage > 0) {
        sscl = Vec.scl(sscl, 1 + (Uiu.rnd_f11() * c.purupuru_percentage / 100));
      }
    }

    Loca spike_spin_loca = null;
    // Spin animation driven by age: the first non-zero of the three rates wins, giving a roll
    // about the heading, a pitch, or a yaw. Without spin, or when dead, the jama faces its
    // heading, and a dead one is flipped by 180 degrees of roll.
    if (j.status != 1 && c.anime_rot_pits != null) { //アニメでぐるぐる回したい時
      float d[] = c.anime_rot_pits;
      float age = j.shared_age;
      if      (d[0] != 0) spike_spin_loca = new Loca(sscl, j.mvu, d[0] * age, j.pos);
      else if (d[1] != 0) spike_spin_loca = new Loca(sscl, 0, d[1] * age, Vec.rotY(j.mvu), null, j.pos);
      else if (d[2] != 0) spike_spin_loca = new Loca(sscl, 0, 0,  d[2] * age, null, j.pos);
    } else {
      float vxy[] = mvu_to_rotXY(j.mvu);
      spike_spin_loca =
        new Loca(sscl, j.rotZ + (j.status == 1 ? 180 : 0), vxy[0], vxy[1], null, j.pos);
    }
    if (j.is_betray_this_turn) {
      float desclim[] = Vec.scl(SV(), 1.8f);
      Loca loca = new Loca(desclim, 0, -j.shared_age, Vec.rotY(j.mvu), null, j.pos);
      Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "betray_heart", visu.col, visu.tex, loca);
    }

    // A dead jama below its cata height is drawn without shade.
    if (j.status == 1 && j.pos[1] < c.height) { //裏返り
      mrefs.add(new Body.Mref(visu.mesh, visu.col, visu.tex, new Loca(visu.scl, j.mvu, j.rotZ, j.pos)));
    } else if (visu.mesh != null) {
      if (c.with_shade) {
        Nbu.mrefs_ary_add_world_with_shade
          (mrefs, land().shadow_height,
           c.mesh2nd != null && j.shared_age % 100 > 50 ? c.mesh2nd : visu.mesh, visu.col, visu.tex, spike_spin_loca);
      } else {
        mrefs.add(new Body.Mref(visu.mesh, visu.col, visu.tex, spike_spin_loca));
      }
    } else {
      // For a random body, each part's placement is combined with the jama's, and a part without
      // its own colour or texture uses the jama's.
      for (Body.Mref mref : j.rb.mrefs) {
        Nbu.mrefs_ary_add_world_with_shade
          (mrefs, land().shadow_height, mref.name,
           (mref.col != null ? mref.col : visu.col),
           (mref.tex != null ? mref.tex : visu.tex),
           new Loca(Mat.m4m4(spike_spin_loca.m4p, mref.loca.m4p), Mat.m4m4(spike_spin_loca.m4n, mref.loca.m4n)));
      }
    }
    return new Body(mrefs.toArray(new Body.Mref[mrefs.size()]), new Loca(SV(), UZ(), 0.0f, ZV()));
  }

  /**
   * Heading for the given pitch and yaw, starting from +z.
   */
  static float[] rotXY_to_mvu(float rotX, float rotY) {
    return Mat.m4v3(Mat.m4m4(Mat.rot4("X", rotX), Mat.rot4("Y", rotY)), new float[]{0,0,1});
  }
    
  /**
   * A near-vertical heading reports yaw 0, since it has almost no horizontal part to measure.
   */
  static float[] mvu_to_rotXY(float mvu[]) {
    float rotX = Vec.rotX(mvu);
    float rotY = (Math.abs(rotX) > MVU_ROTX_LIMIT ? 0.0f : Vec.rotY(mvu));
    return new float[]{rotX, rotY};
  }

	/**
	 * Up vector for a heading rolled by rotZ: the heading's own up, turned about the heading. For
	 * a near-vertical heading it falls back to ±z turned by rotZ about y.
	 */
	static float[]  mvu_rotZ_to_zvu(float[] mvu, float rotZ) {
		float[] newdir;
		if(Math.abs(Vec.rotX(mvu)) < MVU_ROTX_LIMIT) {
			float[] axis = Vec.crs(new float[] {0f, 1f, 0f}, mvu);
			float[] gegen = Vec.crs(mvu, Vec.uni(axis));
			newdir = Mat.m4v3(Mat.whi4(mvu, rotZ), gegen);
		} else {
			if (mvu[1] > 0f) {
				newdir = Mat.m4v3(Mat.rot4("Y", rotZ), new float[] {0f, 0f, -1f});
			} else { // mvu[1] <= 0
				newdir = Mat.m4v3(Mat.rot4("Y", -rotZ), new float[] {0f, 0f, 1f});
			}
		}
		return newdir;
	}

	/**
	 * Inverse of mvu_rotZ_to_zvu: it measures the roll of dir against the heading's up and returns
	 * roll, pitch and yaw in that order.
	 */
	static float []  mvu_zvu_to_rotZXY(float[] mvu, float[] dir) {
		float rotZ;
		if(Math.abs(Vec.rotX(mvu)) < MVU_ROTX_LIMIT) {
			float[] axis = Vec.crs(new float[] {0f, 1f, 0f}, mvu);
			float[] gegen = Vec.crs(mvu, axis);
			rotZ = Vec.ang(dir, gegen) * (Vec.dot(axis,dir) > 0f? -1: 1);
		} else {
			if (mvu[1] > 0f) {
				rotZ = Vec.rotY(dir) + 180f;
			} else { // mvu[1] <= 0
				rotZ = -Vec.rotY(dir);
			}
		}
		float[] optimized_rotXY = mvu_to_rotXY(mvu);
		return new float[] {rotZ, optimized_rotXY[0], optimized_rotXY[1]};
	}
	/**
	 * Flushes dynamic textures only; a fixed texture stays loaded.
	 */
	private void flush_if_dynamic_tex_and_bmp_by_owner(String tex, Bitmap bitmap, String caller) {
		if(is_dynamic_tex(tex)) {
			flush_tex_and_bmp_by_owner(tex, bitmap, caller);
		}
	}
	/**
	 * Every view in nb_array drops the texture by name, then the bitmap is flushed once.
	 */
	public void flush_tex_and_bmp_by_owner(String tex, Bitmap bitmap, String caller) {
		Uiu.log("start !!!! %s", caller);
		int a = 0;
		for(Neighbor nb_a: MainActivity.ma.nb_array) {
			Uiu.log("BBB tex %s Neighbor nb %s a is %d", tex, caller, a);
			nb_a.flush_dynamic_tex(tex, caller + " BBB");
			++a;
		}
		BitmapBase.flush_bitmap(bitmap);
	}
	/**
	 * Jama state machine, run once per tick on the owner; nothing moves while a stage is starting.
	 * Other views only queue dead jamas for body removal. Status 1 is dead, falling or flying on
	 * as a shot until dead_tc. Status 2 plays out a knockback from back_ary. Any other status is
	 * live: the jama expires after live_tc, otherwise it moves, runs its cata's drive hook and
	 * heals.
	 */
	private void drive5(int key, Mono mono, Visu visu) { // Enemy

		if(is_stage_starting) {
			return;
		}
		Nbu.Jama jama = (Nbu.Jama)mono;
		if(my_form.view_type != Nbu.Vt.OWNER) {
			if(jama.status == 1) {
				if(guest_remove_bodydic_queue.contains(key)==false) {
					guest_remove_bodydic_queue.add(key);
				}
			}
			return;
		}
		jama.prev_pos = Vec.copy(jama.pos);

		// A pending touch event goes to the mode once. An ENDED event then drops the grab, and
		// other events keep the holder but are muted to NONE. During game over, events are cleared
		// unseen.
		if(jama.touching_event != Nbu.Jama.Tch.NONE) {
			if(is_game_over) {
				jama.touchings_update(-1, -1, Nbu.Jama.Tch.NONE, null, null);
			} else {
				game_spec().drive5_jama_touched_clo(this, key, jama);

				if(jama.touching_event == Nbu.Jama.Tch.ENDED) {
					jama.touchings_update(-1, -1, Nbu.Jama.Tch.NONE, null, null);
				} else { // just mute event
					jama.touchings_update(jama.touching_player, jama.touching_yubi, Nbu.Jama.Tch.NONE, null, null);
				}
			}
		}
		Nbu.Cata cata = jama.cata;
		jama.shared_age++;
		if(jama.status == 1) {
			if(jama.is_shot()) {
				jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
			} else {
				// A dead non-shot falls 0.2 per tick until it passes down through its cata height
				// and becomes a bomb; after that it sinks 0.01 per tick.
				float gravi = is_now_bomb(jama)? -0.01f : -0.2f;
				jama.pos = Vec.pls(jama.pos, Vec.scl(UY(), gravi));
				if(is_now_cross_down_its_height(jama)) {
					let_jama_to_bomb(jama, jama.bomb_col, jama.bomb_tex, jama.cata.dead_tc);
				}
			}
			// Removal needs shared_age to equal dead_tc exactly. kill_jama and let_jama_to_bomb
			// set the age so that it counts up to that value.
			if (jama.shared_age == cata.dead_tc) {
				remove_monodic(key);
				flush_if_dynamic_tex_and_bmp_by_owner(jama.visual.tex, jama.bitmap, "drive 5");
			}
		} else if(jama.status == 2) {
			jama.pos = Vec.pls(jama.back_ary.get(0), jama.pos);
			jama.back_ary.remove(0);
			if(jama.back_ary.size() == 0) {
				// last_age_of_being_shot restarts the heal count from the end of the knockback.
				jama.last_age_of_being_shot = jama.shared_age;
				jama.status = 0;
			}
		} else {
			if(cata.live_tc > 0 && jama.shared_age >= cata.live_tc) {
				kill_jama(jama, true);
				game_spec().kill_jama_check_and_action_clo(this, mono_Dic, null, jama);
			} else {
				drive5_move_jama_clo(jama, cata, key);
				if (cata.drive_last == null) {
					Nbu.normal_shot_task.task(this, jama, cata, key);
				} else {
					cata.drive_last.task(this, jama, cata, key);
				}
				// Heals 1 hp every heal_tc ticks, counted from the last knockback. With heal_tc 50
				// and the last knockback at age 100, hp rises at ages 150, 200 and so on.
				if (cata.heal_tc > 0 && jama.hp < cata.MaxHP
						&& ((jama.shared_age - jama.last_age_of_being_shot) % cata.heal_tc) == 0) {
					jama.hp++;
				}
			}
		}
	}

	/**
	 * Moves a live jama for one tick by its cata's move_type, using pit as the speed or, for YROT,
	 * as the angle.
	 */
	void drive5_move_jama_clo(Nbu.Jama jama, Nbu.Cata cata, int key) {
		switch (cata.move_type) {
			case STRAIGHT:
				jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
				break;
			case RECIPRO:
				// RECIPRO turns back when a point 50 units ahead lies outside the cage, so it
				// paces between the walls.
				if (is_out_of_cage_XZ(Vec.pls(jama.pos, Vec.scl(jama.mvu, 50)))) {
					jama.mvu = Vec.inv(jama.mvu);
				}
				jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
				break;
			// YROT turns the heading by pit degrees about an axis built from the horizontal
			// position and the heading, then steps the chord 60 × sin(pit/2). It therefore follows
			// a circle of radius 30; pit 1 moves about 0.52 per tick.
			case YROT: {
			    final float[] axis = Vec.crs(new float[]{jama.pos[0], 0f, jama.pos[2]}, jama.mvu);
			    final float[] rot = Mat.whi4(axis, jama.pit);
			    jama.mvu = Mat.m4v3(rot, jama.mvu);
			    final float sinwide = (float) Math.sin(jama.pit * 3.1415927f / 360.0f) * 60f;
			    jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, sinwide));
			    break;
			}
			// Escape types dodge threats. They react to other-side live jamas within 18, and to
			// shots within 50 whose key's last digit passes the type's filter: all for ESCAPE10, 0
			// to 6 for ESCAPE7, 0 to 4 for ESCAPE5, none for SOMEONE. The threat with the earliest
			// predicted crush wins, and the jama turns sideways to that threat's heading, on the
			// side away from it.
			case ESCAPE10:
			case ESCAPE7:
			case ESCAPE5:
			case SOMEONE:
			    ArrayList<Float> betterdis = new ArrayList<>();
			    ArrayList<Nbu.Jama> betterjama = new ArrayList<>();
			    for(int enemykey: mono_Dic.keySet()) {
				Mono enemymono = mono_Dic.get(enemykey);
				if(enemymono.role != 5) {
				    continue;
				}
				Nbu.Jama enemyjama = (Nbu.Jama)enemymono;
				float enemydis = Vec.abs(Vec.mns(enemyjama.pos, jama.pos));
				// shot jamas count only when near and chosen by the escape rate, others only when very near
				if(enemyjama.hp <= 0
				   || ( enemyjama.admiral_key == jama.admiral_key)
				   || ( enemyjama.is_shot() == true  && !(enemydis < 50.0f &&
				       (cata.move_type == Nbu.Mt.ESCAPE10 ||
					(cata.move_type == Nbu.Mt.ESCAPE7 && (enemykey % 10 < 7)) ||
					(cata.move_type == Nbu.Mt.ESCAPE5 && (enemykey % 10 < 5)))))
				   || ( enemyjama.is_shot() == false  && !(enemydis < 18.0f) )
				) {
				    continue;
				}
				if(game_spec().is_team_game && is_tank(enemyjama.admiral_key) && is_tank(jama.admiral_key)) {
				    continue;
				}
				float past = Nbu.get_start_tc_of_crush(jama, enemyjama);
				if(past >= 0) {
				    betterdis.add(past);
				    betterjama.add(enemyjama);
				}
			    }
			    if(betterdis.size() > 0) {
				int index = betterdis.lastIndexOf(Collections.min(betterdis));
				float[] newmv = Vec.uni(Vec.crs(UY(), betterjama.get(index).mvu));
				if (Vec.dot(Vec.mns(jama.pos, betterjama.get(index).pos), newmv) > 0) {
				    jama.mvu = newmv;
				} else {
				    jama.mvu = Vec.inv(newmv);
				}
			    }
			    // Every 1000 ticks the jama also turns toward a randomly chosen target.
			    if (jama.shared_age % 1000 == 0) {
				ArrayList<float[]> app = get_another_teams_shotable_dvecs(jama);
				if (app.size() > 0) {
				    jama.mvu = Vec.uni(app.get(Uiu.rnd(0, app.size())));
				}
			    }
			    jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
			    break;
			// HALFCHASE turns toward a random target every 100 ticks and otherwise goes straight.
			case HALFCHASE:
			    if (jama.shared_age % 100 == 0) {
				ArrayList<float[]> app = get_another_teams_shotable_dvecs(jama);
				if (app.size() > 0) {
				    jama.mvu = Vec.uni(app.get(Uiu.rnd(0, app.size())));
				}
			    }
			    jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
			    break;
			// CHASE heads for the nearest target each tick and stays put when there is none.
			case CHASE:
			    ArrayList<float[]> app = get_another_teams_shotable_dvecs(jama);
			    if (app.size() > 0) {
				jama.mvu = Vec.uni(Nbu.get_shortest(app));
				jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
			    }
			    break;
			// UP bobs ±0.4 about the cata height with a 50-tick period. key % 4 shifts the phase
			// in 25-tick steps, so with a 50-tick period only two phases result.
			case UP:
				jama.pos[1] = (float) (Math.sin((jama.shared_age + (key % 4) * 25) * 7.2f * Math.PI / 180.0) * 0.4f) + cata.height;
				break;
			// SWING rocks rotZ by ±5 degrees with a 100-tick period, in four quarter-period phases
			// chosen by key % 4.
			case SWING:
				jama.rotZ = (float) Math.sin((jama.shared_age + (key % 4) * 25) * 3.6f * Math.PI / 180.0) * 5.0f;
				break;
			// BEANS bounces between 0.4 and 1.6 times the cata height over 90 ticks.
			case BEANS:
				jama.pos[1] = (float) (cata.height * 0.6f * Math.sin(jama.shared_age * 4 * Math.PI / 180.0)) + cata.height;
				break;

			// ROTATE turns 0.1 degree per tick without moving.
			case ROTATE:
				jama.mvu = Mat.m4v3(Mat.rot4("Y",0.1f), jama.mvu);
				break;
			case RND: {
				if (Uiu.rnd(0, 100) == 0) {
					jama.mvu = Mat.m4v3(Mat.rot4("Y", Uiu.rnd(0, 360)), UZ());
				}
				jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
				break;
			}
		}  // switch
	}
	/**
	 * Tank-tank crash, owner only and skipped in team games. Both tanks are separated, set to
	 * status 5 with a knockback totalling 5 units away from each other, and lose their handle
	 * input.
	 */
	private void crush33(int key1, Mono mono1, Visu dmy1, int key2, Mono mono2, Visu dmy2) {
		if(my_form.view_type != Nbu.Vt.OWNER) {
			return;
		}
		if(game_spec().is_team_game) {
			return;
		}
		Sdp.play("_splice_po7.wav", 1f);
		Nbu.Tank a1 = (Nbu.Tank)mono1, a2 = (Nbu.Tank)mono2;
		pull_crush_mons_apart(a1, a1.prev_pos, a2, a2.prev_pos);
		a1.status = 5;
		a2.status = 5;
		a1.back_ary = crush_back_ary(Nbu.dvuxz(a1.pos, a2.pos),
				5.0f);
		a2.back_ary = crush_back_ary(Nbu.dvuxz(a2.pos, a1.pos),
				5.0f);
		a1.init_handle();
		a2.init_handle();
		game_spec().crush33_last(this, key1, mono1, key2, mono2);

	}
	/**
	 * Tank-jama crash. The cata's crush3_top hook runs first on every crash. Own-side jamas are
	 * ignored, and so are tank-led jamas in team games, dead jamas and knocked-back tanks. During
	 * play the jama may switch sides to the tank with probability betray_rate; otherwise the
	 * mode's damage35_clo gives the tank's damage in [0] and the jama's in [1].
	 */
	private void crush35(int tank_key, Mono mono1, Visu dmy1, int jama_key, Mono mono2, Visu dmy2) {
		if(my_form.view_type != Nbu.Vt.OWNER) {
			return;
		}
		Nbu.Tank tank = (Nbu.Tank)mono1;
		Nbu.Jama jama = (Nbu.Jama)mono2;
		if(jama.cata.crush3_top != null) {
			jama.cata.crush3_top.task(this, jama, jama_key, tank, tank_key);
		}

		if(jama.admiral_key == tank_key) {
			return;
		}
		
		if (game_spec().is_team_game) {
		    if (is_tank(jama.admiral_key)) return;
		}
		if (jama.status == 1) {
		    return;
		}
		if (tank.status == 5) {
		    return;
		}
		if (tank.point > game_spec().tank_dead_point() && !is_game_over && !is_stage_starting) {
		    if (Uiu.rnd_f01() < jama.cata.betray_rate) {
			Nbu.print_player("New Buddy", Nbu.C_BLUT, 
						  player_index_of(tank_key),
						  5.0f, 1.0f, 0.1f, true);
			Sdp.play("_splice_drone_betray_24bit.wav", 1f);
			take_jama(jama, tank_key);
			game_spec().kill_jama_check_and_action_clo(this, mono_Dic, mono1, jama);
		    } else {
			int[] ary = game_spec().damage35_clo(tank_key, tank, jama_key, jama);
			tank.point -= ary[0];
			if(  ary[0] != 0 ) {
			    MainActivity.ma.imv.update_imageview_only_score();
			}
			// A tank at or below the dead point is killed before the jama takes its damage.
			if( tank.point <= game_spec().tank_dead_point() ) {
			    Sdp.play("_splice_ya.wav", 1f);
			    kill_tank(tank_key, tank);
			    game_spec().kill_tank_check_and_action_clo(this, tank);
			}
			jama.hp -= ary[1];
			if( jama.hp <= 0) { // KILLED!!!!
			    if(!jama.is_shot() && tank.point > game_spec().tank_dead_point()) {
				Sdp.play(jama.cata.wav_killed, 1f);
			    }
			    kill_jama(jama, true);
			    game_spec().kill_jama_check_and_action_clo(this, mono_Dic, mono1, jama);
			}
		    }
		    // Crash sounds play only while the tank survives and the jama is alive or is a shot.
		    if(tank.point > game_spec().tank_dead_point() && (jama.hp > 0 || jama.is_shot()) ) {
			if (jama.cata.kill_crush > 0) {
			    Sdp.play("_splice_po2.wav", 1f);
			} else if (jama.cata.back_crush > 0f) {
			    Sdp.play("_splice_po7.wav", 1f);
			}
		    }
		} else {
		    if(jama.cata.back_crush != 0) {
			Sdp.play("_splice_po7.wav", 1f);
		    }
		}
		// Survivors are separated, starting from their positions before this tick.
		if( jama.hp > 0 ) {
			pull_crush_mons_apart(tank, 
					      tank.prev_pos, 
					      jama, 
					      jama.prev_pos);
		}
		// A live shot heading toward the tank bounces off the horizontal line between them.
		if( jama.hp > 0 && jama.is_shot() ) {
		    float[] toward_tank = Vec.mns(tank.pos, jama.pos);
		    if(Vec.dot(jama.mvu, toward_tank) > 0) {
			jama.mvu = Nbu.bounce_vec(Nbu.vxz(toward_tank), jama.mvu);
		    }
		} else if( jama.hp > 0 && 
			   tank.point > game_spec().tank_dead_point() && 
			   jama.cata.never_to_be_backed == false &&
			   jama.cata.backed_by_tank_crush > 0) {
		    // Otherwise a live jama with backed_by_tank_crush is knocked back that far, away from
		    // the tank.
		    jama.status = 2;
		    jama.back_ary = crush_back_ary(Nbu.dvuxz(jama.pos, tank.pos), 
						   jama.cata.backed_by_tank_crush);
		}
		// back_crush knocks the tank away from a live jama or from a shot.
		if( (jama.hp > 0 || jama.is_shot()) && jama.cata.back_crush > 0) {
		    tank.status = 5;
		    tank.back_ary = crush_back_ary(Nbu.dvuxz(tank.pos, jama.pos), 
						   jama.cata.back_crush);
		}
	}
	/**
	 * Mirrors each step about dline with Nbu.bounce_vec, keeping the number of steps.
	 */
	public static ArrayList<float[]> bounce_back_array(ArrayList<float[]> ary, float[] dline) {
		ArrayList<float[]> dva = new ArrayList<>();
		for(int i = 0; i < ary.size(); ++i) {
			dva.add(Nbu.bounce_vec(dline, ary.get(i)));
		}
		return dva;
	}

	/**
	 * Jama-jama crash, owner only. Both crush5_top hooks run first. Dead jamas, pairs with the
	 * same leader and, in team games, two tank-led jamas are ignored; otherwise each takes the
	 * other's damage from the mode.
	 */
	private void crush55(int key1, Mono mono1, Visu dmy1, int key2, Mono mono2, Visu dmy2) {
		if(my_form.view_type != Nbu.Vt.OWNER) {
			return;
		}
		Nbu.Jama a1 = (Nbu.Jama)mono1;
		Nbu.Jama a2 = (Nbu.Jama)mono2;
		if(a1.cata.crush5_top != null) {
			a1.cata.crush5_top.task(this, a1, key1, a2, key2);
		}
		if(a2.cata.crush5_top != null) {
			a2.cata.crush5_top.task(this, a2, key2, a1, key1);
		}
		// The headings are copied before any change, so each side's reaction below uses the
		// other's heading from before the crash.
		final float[] mvu1 = Vec.copy(a1.mvu), mvu2 = Vec.copy(a2.mvu);
		if(a1.status == 1 || a2.status == 1) {
			return;
		}
		if(a1.admiral_key == a2.admiral_key) {
			return;
		}
		if(game_spec().is_team_game) {
		    if(is_tank(a1.admiral_key) && is_tank(a2.admiral_key)) {
			return;
		    }
		}
		a1.hp -= game_spec().damage55_clo(a2, a1);
		a2.hp -= game_spec().damage55_clo(a1, a2);
		if(a1.hp > 0 && a2.hp > 0) {
			pull_crush_mons_apart(a1, 
					      a1.prev_pos, 
					      a2, 
					      a2.prev_pos);
		}
		final String sound1 = crush55_jama_kill_or_back_clo(a1, mvu1, a2, key2);
		final String sound2 = crush55_jama_kill_or_back_clo(a2, mvu2, a1, key1);
		// When both sides return the same sound, it plays once.
		if(sound1 != null && sound2 != null && sound1.equals(sound2)) {
			sdp_play_discontinuous(sound1, 1f);
		} else {
		    if(sound1 != null) sdp_play_discontinuous(sound1, 1f);
		    if(sound2 != null) sdp_play_discontinuous(sound2, 1f);
		}
	}
	/**
	 * Reaction of a2 to hitting a1. a2 dies at hp 0. Otherwise it reacts unless a1 itself died and
	 * is either not tank-led or not a shot. A never_to_be_backed jama being knocked back has its
	 * steps mirrored, and a shot heading into a1 bounces. Other jamas are knocked back along a1's
	 * heading when a1 is a shot, or away from a1 by a1's back_crush. Returns the sound to play, or
	 * null.
	 */
	private String crush55_jama_kill_or_back_clo(Nbu.Jama a1, float[] mvu1, Nbu.Jama a2, int key2) {
		if(a2.hp <= 0) {
			kill_jama(a2, true);
			game_spec().kill_jama_check_and_action_clo(this, mono_Dic, a1, a2);
			return game_spec().crush55_killed_sound_clo(a1, a2);
		} else if( ! (a1.hp <= 0 && (!is_tank(a1.admiral_key) || a1.is_shot() == false) ) ) {
			if(a2.cata.never_to_be_backed) {
				if(a2.status == 2) {
					a2.back_ary = bounce_back_array(a2.back_ary, Nbu.dvxz(a1.pos, a2.pos));
					return "_splice_po4.wav";
				}
			} else if(a2.is_shot()) {
				final float[] vec_a2_to_a1 = Nbu.dvxz(a1.pos, a2.pos);
				if(Vec.dot(a2.mvu, vec_a2_to_a1) > 0f) {
					a2.mvu = Nbu.bounce_vec(vec_a2_to_a1, a2.mvu);
					return "_splice_po4.wav";
				}
			} else if (a1.is_shot()) {
				a2.back_ary = crush_back_ary(mvu1, a1.cata.back_crush);
				a2.status = 2;
				return "_splice_po4.wav";
			} else if (a1.cata.back_crush > 0f) { // but not shot
				a2.back_ary = crush_back_ary(Nbu.dvuxz(a2.pos, a1.pos),
					a1.cata.back_crush);
				a2.status = 2;
				return "_splice_po4.wav";
			}
		}
		return null;
	}
	/**
	 * Owner only. prev_loca and geometry_snapshot record the levi before its drive hook moves it,
	 * and crush5s9s uses that record to carry dead jamas along.
	 */
	private void drive9(int key, Mono mono, Visu dmy) {
		if(my_form.view_type != Nbu.Vt.OWNER) {
			return;
		}
		Levi me = (Levi)mono;
		if(me.drive != null) {
			me.prev_loca = me.loca();
			me.geometry_snapshot();
			me.drive.task(this, me, key);
		}
	}
	/**
	 * Draw list for a levi; only the owner counts its age. The first frame with a bitmap uploads
	 * it and draws nothing. The mesh is drawn grey, with a shade at height 0.15 when shadow is
	 * set.
	 */
	private Body anime9(int key, Mono mono, Visu dmy) {
		Levi levi = (Levi)mono;
		if(my_form.view_type == Nbu.Vt.OWNER) {
			levi.shared_age++;
		}
		if(levi.is_visible == false) {
		    return new Body(new Body.Mref[] {}, null);
		}
		if(txtr_Dic.get(levi.tex) == null) {
			if(levi.bitmap != null) {
				deploy_txtrdic(levi.tex, levi.bitmap);				
			} else {
				if(my_form.view_type == Nbu.Vt.OWNER && MY_TANK_KEY == key) {
					Uiu.log("anime9::levi.tex %s is not in txtr_Dic", levi.tex);
				}
			}
			return new Body(new Body.Mref[] {}, null);
		}
		ArrayList<Body.Mref> mrefs = new ArrayList<>();
		if(levi.shadow) {
			Nbu.mrefs_ary_add_world_with_shade(mrefs, 0.15f, levi.mesh_name, 
						       new float[] {0.5f, 0.5f, 0.5f}, levi.tex, levi.loca());			

		} else {
			mrefs.add(new Body.Mref(levi.mesh_name, new float[] {0.5f, 0.5f, 0.5f}, levi.tex, levi.loca()));
		}
		return new Body(mrefs.toArray(new Body.Mref[mrefs.size()]), new Loca(SV(), UZ(), 0, ZV()));
	}
	public mk create_role9(
			ArrayList<Levi.Crew> crews,
			String mesh_name,
			String tex,
			float[] pos,
			float[] mvu,
			float rotZ,
			float scale,
			Levi.Drive9  drive,
			Levi.Crush9  crush,
			boolean shadow,
			boolean is_crush_jama,
			boolean is_crush_tank,
			boolean is_visible,
			boolean boundary_box_sw
	) {
		// Owner-less, with GOD_KEY as admiral and creator, and not a tank chaser.
		return create_role9(GOD_KEY, GOD_KEY, false, crews, 
				    mesh_name, tex,
				    pos, mvu, rotZ, scale,  
				    drive,
				    crush,  
				    shadow, is_crush_jama, is_crush_tank, is_visible, boundary_box_sw);
	}
	/**
	 * Owner only; elsewhere it returns null. It takes the next MONKEY key, and a visible levi with
	 * no texture, or with a dynamic one, gets a bitmap clipped from the base map.
	 */
	public mk create_role9(
			int  admiral_key,
			int  creator_key,
			boolean is_tank_chaser,
			ArrayList<Levi.Crew> crews,
			String mesh_name,
			String tex,
			float[] pos,
			float[] mvu,
			float rotZ,
			float scale,
			Levi.Drive9  drive,
			Levi.Crush9  crush,
			boolean shadow,
			boolean is_crush_jama,
			boolean is_crush_tank,
			boolean is_visible,
			boolean boundary_box_sw
	) {
		if(my_form.view_type != Nbu.Vt.OWNER) {
			return null;
		}
		Levi levi = new Levi(
				admiral_key,
				creator_key,
				is_tank_chaser,
				pos, mvu,
				rotZ,
				scale, 
				crews,
				mesh_name, 
				drive,
				crush,
				shadow,
				tex,
				is_crush_jama,
				is_crush_tank,
				is_visible,
				boundary_box_sw);
		int monkey = MONKEY; 
		++MONKEY;
		if(levi.is_visible && (levi.tex == null || is_dynamic_tex(levi.tex)) ) {
			levi_set_tex_and_bitmap_as_clipped_clo(levi);
		}
		deploy_monodic(monkey, levi);
		return (new mk(monkey, levi));
	}

    /**
     * Finds the mesh's x and z extent after the levi's roll and pitch, scales it, and clips that
     * rectangle from the base map around the turned centre. The clip faces the levi's horizontal
     * heading, or +z when the heading is near vertical.
     */
    private void levi_set_tex_and_bitmap_as_clipped_clo(Levi levi) {
        Mesh mesh = Md.get(levi.mesh_name);
        float[] viewdir = Math.abs(Vec.rotX(levi.mvu)) < 90.f - 0.3f ? Vec.uni(Nbu.vxz(levi.mvu)) : UZ();
        ArrayList<Float> evalx = new ArrayList<>();
        ArrayList<Float> evalz = new ArrayList<>();
        for (Mesh.Vert vert : mesh.verts) {
            float[] m4rotZ = Mat.rot4("Z", levi.rotZ);
            float mvu_rotX = Vec.rotX(levi.mvu);
            float[] m4rotX = Mat.rot4("X", mvu_rotX);
            float[] m4trns_rotZ = Mat.m4m4(m4rotX, m4rotZ);
            evalx.add(Mat.m4v3(m4trns_rotZ, vert.pos)[0]);
            evalz.add(Mat.m4v3(m4trns_rotZ, vert.pos)[2]);
        }
        float lenx = Collections.max(evalx) - Collections.min(evalx);
        float lenz = Collections.max(evalz) - Collections.min(evalz);
        float[] center_rel = Vec.scl(new float[]{(Collections.max(evalx) + Collections.min(evalx)) / 2, 0, (Collections.max(evalz) + Collections.min(evalz)) / 2}, levi.scale);
        float[] center_rel2 = Mat.m4v3(Mat.rot4("Y", Vec.rotY(viewdir)), center_rel);
        float[] center_abs = Vec.pls(levi.pos, center_rel2);
        levi.bitmap = get_clipped_bitmap_from_base(center_abs, viewdir, lenx * levi.scale, lenz * levi.scale);
        levi.tex = dynamic_tex_name("levi_set_tex_and_bitmap_as_clipped_clo");
    }


    /**
     * Deletes every levi through delete_role9, which drops its dynamic texture and then removes it
     * the same way rakus are removed.
     */
    public void delete_role9s() {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return;
        }
        for (int id : mono_Dic.keySet()) {
            if (mono_Dic.get(id).role == 9) {
                delete_role9(id);
            }
        }
    }

    /**
     * A dynamic texture is flushed from all views and its name cleared; a fixed texture name is
     * kept.
     */
    public void delete_role9(int id) {
        Levi levi = (Levi) mono_Dic.get(id);
        if (levi.tex != null) {
            flush_if_dynamic_tex_and_bmp_by_owner(levi.tex, levi.bitmap, "delete 9");
            if (is_dynamic_tex(levi.tex)) {
                levi.tex = null;
            }
        }
        delete_role7(id);
    }


    /**
     * Pairs a newly assigned dictionary key with the mono stored under it, such as a freshly
     * deployed role-5 jama.
     */
    static class mk {
        int key;
        Mono mon;

        mk(int key, Mono mon) {
            this.key = key;
            this.mon = mon;
        }
    }


    public void delete_role7s() {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return;
        }
        for (int id : mono_Dic.keySet()) {
            if (mono_Dic.get(id).role == 7) {
                delete_role7(id);
            }
        }
    }

    /**
     * Owner only. For each player form, an owner form removes the mono here, and any other form
     * queues the key in that view's guest_remove_bodydic_queue.
     */
    public void delete_role7(int id) {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return;
        }
        for (int i = 0; i < TANK_KEYS.length; i++) {
            if (Nbu.form(i).view_type == Nbu.Vt.OWNER) {
                remove_monodic(id);
            } else {
                MainActivity.ma.nb_array.get(i).guest_remove_bodydic_queue.add(id);
            }
        }
    }

    /**
     * Owner only; elsewhere it returns null. It wraps the arguments in a Raku stored under the
     * next MONKEY key.
     */
    public mk create_role7(float[] pos, float[] vec, float pit, Nbu.Anime7All anim7all, Nbu.GameHandler handler, String[] battle_name, float[][] battle_val, float[] col, int[] anime_onoff) {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return null;
        }
        int id = MONKEY++;
        Nbu.Raku raku = new Nbu.Raku(pos, vec, pit, anim7all, handler, battle_name, battle_val, col, anime_onoff);
        deploy_monodic(id, raku);
        return new mk(id, raku);
    }

    public mk create_role7(Nbu.Raku raku) {
        if (my_form.view_type != Nbu.Vt.OWNER) {
            return null;
        }
        int id = MONKEY++;
        deploy_monodic(id, raku);
        return new mk(id, raku);
    }

    /**
     * Only the owner ages the raku; its animation closure builds the body for this view type.
     */
    private Body anime7(int id, Mono mono, Visu visu) {
        Nbu.Raku raku = (Nbu.Raku) mono;
        if (my_form.view_type == Nbu.Vt.OWNER) {
            raku.shared_age++;
        }
        return raku.anime_all.task(this, my_form.view_type, id, raku.handler);
    }


    /**
     * Clips one bitmap from the base map at center, facing the horizontal heading, and deploys it
     * under tex_name in the first four views so they share one image.
     */
    public Bitmap get_map_tex_and_deploy_txtr(String tex_name, float[] center, float[] mvu, String mesh_name, float size) {
        Bitmap neo_bmp = get_clipped_bitmap_from_base(center, Vec.uni(Nbu.vxz(mvu)), mesh_name, size);
        for (int i = 0; i < TANK_KEYS.length; i++) {
            MainActivity.ma.nb_array.get(i).deploy_txtrdic(tex_name, neo_bmp);
        }
        return neo_bmp;
    }

    /**
     * Plays a sound unless the same path played within the last 125 ms: calls at 0, 100 and 200 ms
     * play at 0 and 200. A rejected call does not reset the timer.
     */
    public static void sdp_play_discontinuous(String path, float velo) {
        Long mills = sdp_dic.get(path);
        Long mills2 = System.currentTimeMillis();
        if ((mills == null) || (mills2 - mills > 125L)) {
            Sdp.play(path, velo);
            sdp_dic.put(path, mills2);
        }
    }

    public ArrayList<float[]> get_another_teams_shotable_dvecs(Nbu.Jama jama) {
        return get_another_teams_shotable_dvecs(jama.pos, jama.admiral_key, true, false);
    }

    /**
     * Offsets from pos to every target that admiral_key's side may shoot. Tanks count unless they
     * are the side itself or dead (status 6); all tanks are skipped in team games for a tank-led
     * side, or when include_tank is false. Jamas count when they are live non-shots of another
     * leader with a non-zero shot_rate, again without tank-led pairs in team games. noscl_onejama
     * keeps full 3D offsets; otherwise Nbu.dvxz is used.
     */
    public ArrayList<float[]> get_another_teams_shotable_dvecs(float[] pos, int admiral_key, boolean include_tank, boolean noscl_onejama) {
        ArrayList<float[]> dvecs = new ArrayList<>();
        for (Integer id : mono_Dic.keySet()) {
            Mono mono = mono_Dic.get(id);
            if (((mono.role != 3) && (mono.role != 5))
                    || (mono.role == 3) && ((id == admiral_key) || (((Nbu.Tank) mono).status == 6) || (game_spec().is_team_game && is_tank(admiral_key)) || !include_tank)) {
                continue;
            }
            if (mono.role == 5) {
                Nbu.Jama jama = (Nbu.Jama) mono;
                if (jama.admiral_key == admiral_key || jama.status == 1
                        || jama.is_shot() || (game_spec().is_team_game && is_tank(admiral_key)
                        && is_tank(jama.admiral_key)) || jama.cata.shot_rate == 0) {
                    continue;
                }
            }
            dvecs.add(noscl_onejama ? Vec.mns(mono.pos, pos) : Nbu.dvxz(mono.pos, pos));
        }
        return dvecs;
    }


    /**
     * Separates two overlapping monos, unless either is a dead jama or they are already farther
     * apart than their crush radii. A never_to_be_backed jama is never the one moved; otherwise
     * the one that moved less in x and z this tick gets pushed.
     */
    private void pull_crush_mons_apart(Mono mono1, float[] pos1, Mono mono2, float[] pos2) {
        if ((mono1.role == 5 && ((Nbu.Jama) mono1).hp <= 0)) {
            return;
        }
        if ((mono2.role == 5 && ((Nbu.Jama) mono2).hp <= 0)) {
            return;
        }
        float d_abs = Vec.abs(Vec.mns(mono2.pos, mono1.pos));
        if (d_abs > mono1.visual.rad_crush + mono2.visual.rad_crush) {
            return;
        }
        boolean bearer1 = mono1.role == 5 && ((Nbu.Jama) mono1).cata.never_to_be_backed;
        boolean bearer2 = mono2.role == 5 && ((Nbu.Jama) mono2).cata.never_to_be_backed;
        if (bearer2 && !bearer1) {
            push1st_or_pull2nd(mono1, pos1, mono2, pos2);
        } else if (bearer1 && !bearer2) {
            push1st_or_pull2nd(mono2, pos2, mono1, pos1);
        } else if (Vec.abs(Nbu.dvxz(mono1.pos, pos1)) < Vec.abs(Nbu.dvxz(mono2.pos, pos2))) {
            push1st_or_pull2nd(mono1, pos1, mono2, pos2);
        } else {
            push1st_or_pull2nd(mono2, pos2, mono1, pos1);
        }
    }


    /**
     * When two jamas move against each other and the first is a shot or the second has back_crush,
     * both are rolled back to just before they touched. Otherwise the first is pushed aside. If
     * that spot crosses a wall, the first returns to its previous position when the second has not
     * moved in x and z; if the second has moved, it is pulled back along its path.
     */
    private void push1st_or_pull2nd(Mono mono1, float[] pos1, Mono mono2, float[] pos2) {
        if (mono1.role == 5 && mono2.role == 5
                && Vec.dot(Vec.mns(mono1.pos, pos1), Vec.mns(mono2.pos, pos2)) < 0.f) {
            Nbu.Jama jama1 = (Nbu.Jama) mono1;
            if (jama1.is_shot() || ((Nbu.Jama) mono2).cata.back_crush > 0.f) {
                float[][] poss = back_clo(jama1, (Nbu.Jama) mono2);
                mono1.pos = poss[0];
                mono2.pos = poss[1];
                return;
            }
        }
        float[] spos = push_clo(mono1, pos1, mono2, pos2);
        if (is_cage_or_levi_crush(mono1, spos)) {
            if (Nbu.is_same_xz(mono2.pos, pos2)) {
                mono1.pos = pos1;
            } else {
                mono2.pos = pull_clo(mono2, pos2, mono1);
            }
        } else {
            mono1.pos = spos;
        }
    }


    /**
     * True when moving from the mono's position to newpos crosses a levi that crushes monos of its
     * role.
     */
    private boolean is_cage_or_levi_crush(Mono mono, float[] newpos) {
        for (Mono container : mono_Dic.values()) {
            if (container.role == 9) {
                Levi levi = (Levi) container;
                if (((mono.role == 3) && (levi.is_crush_tank)) || ((mono.role == 5) && (levi.is_crush_jama))) {
                    if (levi.iscs_by(newpos, mono.pos, false, null).size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Samples both last steps at 11 points, from 0 to 1 in tenths. It returns both positions one
     * tenth before the first sample where the two touch, or null when they never touch.
     */
    private float[][] back_clo(Nbu.Jama jama1, Nbu.Jama jama2) {
        float[] posdiff1 = Vec.mns(jama1.pos, jama1.prev_pos);
        float[] posdiff2 = Vec.mns(jama2.pos, jama2.prev_pos);
        float divide = 10.f;
        for (int i = 0; i <= divide; i++) {
            float[] interpo1 = Nbu.vxz(Vec.pls(jama1.prev_pos, Vec.scl(posdiff1, i / divide)));
            float[] interpo2 = Nbu.vxz(Vec.pls(jama2.prev_pos, Vec.scl(posdiff2, i / divide)));
            if (Vec.abs(Vec.mns(interpo2, interpo1)) < jama1.visual.rad_crush + jama2.visual.rad_crush) {
                return new float[][]{Vec.pls(jama1.prev_pos, Vec.scl(posdiff1, (i - 1) / divide)), Vec.pls(jama2.prev_pos, Vec.scl(posdiff2, (i - 1) / divide))};
            }
        }
        return null;
    }


    /**
     * Moves mono back along its last step to where its x-z distance to victim equals the sum of
     * their crush radii, keeping its height. The point is the foot of the perpendicular from
     * victim to the path, minus sqrt(r² - d²) along the step.
     */
    private float[] pull_clo(Mono mono, float[] newpos, Mono victim) { //victimの後ろに下がるだけ
        float[] vec1 = Vec.uni(Vec.mns(mono.pos, newpos));
        float[] vec2 = Nbu.dvxz(victim.pos, mono.pos);
        float[] interior = Vec.pls(Nbu.vxz(mono.pos), Vec.scl(vec1, Vec.dot(vec1, vec2)));
        float r = mono.visual.rad_crush + victim.visual.rad_crush;
        float d = Vec.abs(Vec.mns(Nbu.vxz(victim.pos), interior));
        float[] pls_ov2 = Vec.pls(interior, Vec.scl(vec1, -(float) Math.sqrt(r * r - d * d)));
        return new float[]{pls_ov2[0], mono.pos[1], pls_ov2[2]};
    }


    /**
     * Places mono1 just outside mono2, at the sum of the crush radii plus 0.1 along their
     * horizontal line. When the faster mover has passed the other's start, the push goes sideways
     * to its motion instead, on the side it is already on.
     */
    private float[] push_clo(Mono mono1, float[] pos1, Mono mono2, float[] pos2) { //位置調整
        float r = mono1.visual.rad_crush + mono2.visual.rad_crush + 0.1f;
        float[] vec1 = Vec.mns(mono1.pos, pos1);
        float[] vec2 = Vec.mns(mono2.pos, pos2);
        float[] pushvec = Nbu.dvuxz(mono1.pos, mono2.pos);
        if (Vec.abs(vec1) > Vec.abs(vec2)) {
            if (Vec.dot(vec1, Nbu.dvxz(pos2, pos1)) > 0.f && Vec.dot(vec1, Nbu.dvxz(mono2.pos, mono1.pos)) < 0.f) {
                pushvec = Vec.uni(Vec.crs(UY(), vec1));
                if (!(Vec.dot(Nbu.dvxz(mono2.pos, mono1.pos), pushvec) < 0.f)) pushvec = Vec.inv(pushvec);
            }
        } else {
            if (Vec.dot(vec2, Nbu.dvxz(pos1, pos2)) > 0.f && Vec.dot(vec2, Nbu.dvxz(mono1.pos, mono2.pos)) < 0.f) {
                pushvec = Vec.uni(Vec.crs(UY(), vec2));
                if (!(Vec.dot(Nbu.dvxz(mono1.pos, mono2.pos), pushvec) > 0.f)) pushvec = Vec.inv(pushvec);
            }
        }
        float[] pls_ov = Vec.pls(Nbu.vxz(mono2.pos), Vec.scl(pushvec, r));
        return new float[]{pls_ov[0], mono1.pos[1], pls_ov[2]};
    }


    /**
     * Splits a knockback of total length speed1 along back1vec into 25 steps that follow sin from
     * 0 to 90 degrees, so they start fast and ease out. For speed 5 the first step is about 0.31
     * and the last about 0.01, and together they sum to 5.
     */
    public static ArrayList<float[]> crush_back_ary(float[] back1vec, float speed1) {
        ArrayList<float[]> back1_ary = new ArrayList<>();
        int movetc = 25;
        float sin_old = 0.f;
        for (int i = 1; i <= movetc; i++) {
            float deg = 90.f / movetc * i;
            // degrees to radians
            float sin = (float) Math.sin(deg * 0.017453292519943295);
            back1_ary.add(Vec.scl(back1vec, (sin - sin_old) * speed1));
            sin_old = sin;
        }
        return back1_ary;
    }

    /**
     * Caps the points at the dead point, sets status 6, clears the handles and sets the spec
     * height to 1. It also replaces that player's view base with an Ejected text bitmap on the
     * mode's dark colour.
     */
    public void kill_tank(int tank_key, Nbu.Tank tank) {
        if (tank.point > game_spec().tank_dead_point()) {
            tank.point = game_spec().tank_dead_point();
        }
        tank.status = 6;
        tank.init_handle();
        tank.spec.height = 1.f;
        Bitmap txt_bmp = Nbu.bitmap_only_text(300, 100, 40.f, "Ejected", Nbu.C_WHI1);
        MainActivity.ma.nb_array.get(player_index_of(tank_key))
                .bitmap_base_deploy(null, txt_bmp, 0.f, game_spec().col_dark);
    }


    /**
     * Turns a dead jama into a bomb. It flushes the dynamic texture, gives the jama a kyuu90
     * visual of bomb_size, flattens its heading and drops it to bomb height. The age is set so
     * that anime_time ticks remain before removal. A null texname clips a new bitmap from the base
     * map.
     */
    void let_jama_to_bomb(Nbu.Jama jama, float[] col, String texname, int anime_time) {
        flush_if_dynamic_tex_and_bmp_by_owner(jama.visual.tex, jama.bitmap, "kill jama");
        jama.visual = new Visu(col[0], col[1], col[2], texname, "kyuu90", jama.cata.bomb_size,
                0, 0, mesh_Dic);
        jama.mvu = Vec.uni(new float[]{jama.mvu[0], 0, jama.mvu[2]});
        if (texname == null) {
            jama_set_tex_and_bitmap_as_clipped_clo(jama);
        }
        float default_height = bomb_default_height_of(jama);
        jama.pos[1] = default_height;
        jama.prev_pos[1] = default_height;
        jama.shared_age = jama.cata.dead_tc - anime_time;
    }

    /**
     * Bomb height is 0 for a cata above ground, otherwise one below the cata height, so height -2
     * gives -3.
     */
    private static float bomb_default_height_of(Nbu.Jama jama) {
        return jama.cata.height > 0.f ? 0.f : jama.cata.height - 1.f;
    }

    /**
     * True only on the tick the jama passes down through its cata height.
     */
    private static boolean is_now_cross_down_its_height(Nbu.Jama jama) {
        return jama.pos[1] < jama.cata.height && jama.cata.height <= jama.prev_pos[1];
    }

    /**
     * True when both this tick's and the last tick's heights are at or below bomb height.
     */
    private static boolean is_now_bomb(Nbu.Jama jama) {
        float default_height = bomb_default_height_of(jama);
        return jama.pos[1] <= default_height && jama.prev_pos[1] <= default_height;
    }

    public void kill_jama(Nbu.Jama jama, boolean flush) {
        kill_jama(jama, flush, new float[]{0.2f, 0.2f, 0.2f}, null);
    }

    /**
     * Marks the jama dead and clears any grab. A shot becomes a black kyuu90 puff and, unless it
     * is shot-0, refunds one shot_loaded to its tank creator up to shot_max; with flush it gets
     * the full dead_tc, without it 10 ticks. A non-shot with flush is only recoloured and falls,
     * becoming a bomb in drive5; without flush it becomes a bomb at once with 10 ticks left.
     */
    public void kill_jama(Nbu.Jama jama, boolean flush, float[] died_col, String bomb_tex) {
        jama.status = 1;
        jama.touchings_update(-1, -1, Nbu.Jama.Tch.NONE, null, null);
        if (jama.is_shot()) {
            jama.visual = new Visu(Nbu.C_BLK1, "true_gray.png", "kyuu90", jama.cata.bomb_size,
                    0, 0, mesh_Dic);
            if (!jama.cata_name.equals("shot-0") && is_tank(jama.creator_key)) {
                Nbu.Tank tank = (Nbu.Tank) mono_Dic.get(jama.creator_key);
                if (tank.shot_loaded < tank.spec.shot_max) tank.shot_loaded++;
            }
            jama.shared_age = flush ? 0 : jama.cata.dead_tc - 10;
        } else {
            if (flush) {
                jama.visual.col = died_col;
                jama.bomb_col = died_col;
                jama.bomb_tex = bomb_tex;
            } else {
                let_jama_to_bomb(jama, died_col, bomb_tex, 10);
            }
        }
    }


    public boolean is_vacant(float[] pos, String preset) {
        return is_vacant(pos, preset, null);
    }

    /**
     * A spot is free when it lies inside the cage and no tank or live jama is within the sum of
     * its crush radius and the cata's. Queued monos count, and except is ignored.
     */
    public boolean is_vacant(float[] pos, String preset, Mono except) {
        Nbu.Cata cata = Catas.get(preset);
        if (is_out_of_cage_XZ(pos)) {
            return false;
        } else {
            ArrayList<Mono> mons = new ArrayList<>();
            mons.addAll(mono_deploy_queue.values());
            mons.addAll(mono_Dic.values());
            for (Mono mono : mons) {
                if (except != null && mono == except) continue;
                if (Vec.abs(Vec.mns(mono.pos, pos)) < mono.visual.rad_crush + cata.rad_crush) {
                    if (mono.role == 5 && ((Nbu.Jama) mono).status == 0) return false;
                    if (mono.role == 3) return false;
                }
            }
            return true;
        }
    }

    /**
     * Draws random points over the land until is_vacant accepts one, with no limit on attempts; y
     * is set to the cata height.
     */
    float[] vacant_pos(String preset) {
        LandSpec land = super.land();
        Nbu.Cata cata = Catas.get(preset);
        float[] pos;
        do {
            pos = new float[]{Uiu.rnd_f11() * land.xlen / 2, cata.height, Uiu.rnd_f11() * land.zlen / 2};
        } while (!is_vacant(pos, preset));
        return pos;
    }

    /**
     * Counts live non-shot jamas that are not led by a tank, iterating over a copied key list.
     */
    public int number_living_role5() {
        int i = 0;
        for (int id : new ArrayList<Integer>(mono_Dic.keySet())) {
            Mono mono = mono_Dic.get(id);
            if (mono.role == 5 && !((Nbu.Jama) mono).is_shot() && ((Nbu.Jama) mono).status != 1
                    && !is_tank(((Nbu.Jama) mono).admiral_key)) {
                i++;
            }
        }
        return i;
    }


    public int number_living_role5_except(String[] except_jamas) {
        int i = 0;
        for (int id : new ArrayList<Integer>(mono_Dic.keySet())) {
            Mono mono = mono_Dic.get(id);
            if (mono.role == 5 && !((Nbu.Jama) mono).is_shot() && ((Nbu.Jama) mono).status != 1
                    && !is_tank(((Nbu.Jama) mono).admiral_key)) {
                if (!Arrays.asList(except_jamas).contains(((Nbu.Jama) mono).cata_name)) {
                    i++;
                }
            }
        }
        return i;
    }


    /**
     * Counts jamas of one cata that are not dead, shots included.
     */
    public int number_living_role5(String cata_name) {
        int i = 0;
        for (int monokey : new ArrayList<Integer>(mono_Dic.keySet())) {
            Mono mono = mono_Dic.get(monokey);
            if (mono.role == 5 && ((Nbu.Jama) mono).cata_name.equals(cata_name) && ((Nbu.Jama) mono).status != 1) {
                i += 1;
            }
        }
        return i;
    }

    /**
     * Counts jamas led by admiral_key that are not dead.
     */
    public int number_living_role5(int admiral_key) {
        int i = 0;
        for (int id : new ArrayList<Integer>(mono_Dic.keySet())) {
            Mono mono = mono_Dic.get(id);
            if (mono.role == 5 && ((Nbu.Jama) mono).admiral_key == admiral_key && ((Nbu.Jama) mono).status != 1) {
                i++;
            }
        }
        return i;
    }

    /**
     * Counts tanks above the dead point.
     */
    public int number_living_role3() {
        int i = 0;
        for (int id : new ArrayList<Integer>(mono_Dic.keySet())) {
            Mono mono = mono_Dic.get(id);
            if (mono.role == 3 && ((Nbu.Tank) mono).point > game_spec().tank_dead_point()) {
                i++;
            }
        }
        return i;
    }


    /**
     * Linear search by identity; returns -1 when the mono is not in mono_Dic.
     */
    public int mon2key(Mono mon) {
        for (int key : mono_Dic.keySet()) {
            if (mono_Dic.get(key) == mon) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Uniform scale that makes the mesh's longest extent equal longest_len: an extent of 4 and a
     * length of 2 give 0.5 on each axis.
     */
    public float[] scale_of(String mesh_name, float longest_len) {
        Mesh mesh = mesh_Dic.get(mesh_name);
        float factor = longest_len / Uiu.max(Vec.mns(mesh.max(), mesh.min()));
        return new float[]{factor, factor, factor};
    }

    public float length_of(String mesh_name) {
        Mesh mesh = mesh_Dic.get(mesh_name);
        return Uiu.max(Vec.mns(mesh.max(), mesh.min()));
    }

    /**
     * Restarts the base timer with a new period in milliseconds.
     */
    public void timer_millisec_change(int timer_millisec) {
        super.easy2d_timer_start(timer_millisec);
    }

    public boolean is_txtr_deployed(String txtr_name) {
        return txtr_Dic.get(txtr_name) != null;
    }

    public void deploy_txtr(String txtr_name, Bitmap bitmap) {
        deploy_txtrdic(txtr_name, bitmap);
    }
}
