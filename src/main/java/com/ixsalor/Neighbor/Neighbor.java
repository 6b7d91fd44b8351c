package com.ixsalor.Neighbor;

import java.util.HashMap;

// Game constants, mode names and state flags, plus the lookup tables of land and tank specifications.
public class Neighbor extends BitmapBase {

    public static final String WIN_MSG      = "Win !!!!";                          // victory
    public static final String LOSE_MSG     = "Lose !!!!";                         // defeat
    public  static final float[][] ROUND_TEXT_COLS = new float[][] {
            Nbu.C_WHI1, Nbu.C_GREA, Nbu.C_REDA, Nbu.C_YEL0, Nbu.C_CYA2};

    /**
     * This is ROUND_TEXT_COLS shifted by one place, so the same index never pairs a text colour
     * with the identical constant as its background. Both arrays must keep the same length.
     */
    public static final float[][] ROUND_BACK_COLS = new float[][] {
            Nbu.C_CYA2, Nbu.C_WHI1, Nbu.C_GREA, Nbu.C_REDA, Nbu.C_YEL0};

    /**
     * Starts true, so the state reads as over before any game has begun.
     */
    static        boolean is_game_over = true;
    public static       int GOD_KEY = -1;
    public static       int MONKEY  = 100;

    private static final float TANK_FIRE_TILL_RADIUS = 20.0f;
    private static final float TANK_MOVE_FROM_RADIUS = 0.5f;

    public static final float GRAMIN = 0.024f;
    public static final float GRAMAX = 0.2f;
    public static final float GRAACC = 0.005f;

    public static final int[] TANK_KEYS = {3, 5, 7, 9};

    /**
     * Null until assigned elsewhere.
     */
    public static String game_mode;

    /**
     * Kept just below 90 so the limit never reaches a right angle.
     */
    public static final float MVU_ROTX_LIMIT = 89.7f;
    public static final float FLIGHT_HEIGHT_DEFAULT_LIMIT = 100.0f;

    /**
     * The trailing comments give each entry's index. Inserting or reordering entries moves every
     * later index, while adding at the end keeps them. The array is not final and can be replaced
     * as a whole.
     */
    public static String[] GAME_MODES = new String[]{
            "Survivor", "BlackCat", "FootBall", "TriBeans", "Squasher", "TamboRun",   // 00 -> 05
            "GachaWar", "Circuit1", "Mitumoku", "V.S.Mode", "Circuit2", "EightRun",   // 06 -> 11
            "ObakeTap", "ObakeLot", "ZeroSiki", "Ballooon", "WallRide", "WallLeft",   // 12 -> 17
            "Oni'Gogg", "Modeling", "DogFight", "MadSwell",                        // 18 ->    21
    };

    //// Land defines

    public static final HashMap<String, LandSpec> land_Dic = new HashMap<String, LandSpec>() {{
        // The only land that passes null for both the shape and the texture name, so code reading
        // those fields must accept null.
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
        // The only entry whose shape comes from GSMitumoku.LT rather than LandSpec.Lt. Loading
        // Neighbor therefore also loads GSMitumoku, whose own static setup must not depend on this
        // table.
        put("mitu", new LandSpec(BitmapBase.Adjust.CUT, null,
                150.0f, 0.1f, 130.0f, GSMitumoku.LT, "sbox90", 0.0f, 0.15f));
        put("elli", new LandSpec(BitmapBase.Adjust.CUT, null,
                220.0f, 0.1f, 110.0f, LandSpec.Lt.CIRCLE, "maru", 0.0f, 0.15f));
        put("maps", new LandSpec(BitmapBase.Adjust.CUT, null,
                220.0f, 0.1f, 220.0f, LandSpec.Lt.CIRCLE, "maru", 0.0f, 0.15f));
        put("icon10", new LandSpec(BitmapBase.Adjust.SCL, "icon10.png",
                200.0f, 0.1f, 200.0f * image_HpW("icon10.png"), LandSpec.Lt.SQUARE, "sbox90", 0.0f, 0.15f));
        put("ami", new LandSpec(BitmapBase.Adjust.CUT, null,
                220.0f, 0.1f, 220.0f, LandSpec.Lt.CIRCLE, "amiami", 0.0f, 0.15f));
        // The only entry whose second value is 220 rather than 0.1, and one of two entries with a
        // nonzero eighth value (-32.1).
        put("mosq", new LandSpec(BitmapBase.Adjust.CUT, null,
                220.0f, 220.0f, 220.0f, LandSpec.Lt.SQUARE, "mosque", -32.1f, 0.15f));
        // Sized like icon10: the depth is 1220 times image_HpW of "Earth.png", computed when the
        // class is first loaded.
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

        // No model names and Nbu.Nt.NOMOVE. Any code drawing or moving from a spec must handle the
        // null names.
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

        // In every entry the boolean is true exactly when a shot name is given. Keep the two in
        // step when adding entries.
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

        // Identical to jet_tank except for the two values after "shot-t2", 4, which are 1.0, 1.0
        // here and 0.01, 0.1 there.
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

        // Same as tank1 except for the fourth float, 2.0 here against 1.8.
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
}
