package com.ixsalor.Neighbor;
import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;
import java.util.HashMap;

public class Neighbor extends BitmapBase {

    /**
     * This must stay above game_Dic. Static initializers run in textual order, and game_Dic's
     * initializer assigns game_mode. If this line came later, its "= null" would wipe out that
     * choice.
     */
    public static String game_mode = null;
    /**
     * Built by an anonymous subclass's instance initializer, so every entry is put, and game_mode
     * is chosen, while Neighbor itself is being statically initialized. Keys are unique mode
     * names; a repeated put would silently replace the earlier spec.
     */
    public static final HashMap<String, GameSpec> game_Dic = new HashMap<String, GameSpec>() {
        {
            // These four-element arrays are handed by reference to each spec that names them. An
            // in-place edit here or later could affect every mode sharing the array, not just one.
            // spd02 and spd05 hold equal values but are separate objects.
            float[]
                padd  =new float[]{   5,   5,   5,   5},
                padd0 =new float[]{ 300, 140, 100, 150},
                padd1 =new float[]{ 150,  90,  70, 120},
                spd02 =new float[]{ 200, 120, 100, 180},
                spd05 =new float[]{ 200, 120, 100, 180};
            // A 4 x 4 x 2 table shared by most modes. Modes that pass null or a class constant
            // instead do not use it.
            float[][][]
                eye =new float[][][]{
                    {{0,0},{0,0},{0,0},{0,0}},
                    {{0,0},{0,0},{0,0},{0,0}},
                    {{0,2},{0,0},{0,-2},{0,0}},
                    {{-2,0},{2,0},{-2,0},{2,0}}
                }
            ;
            // Same sharing rule as above: one array object per name, reused across many entries.
            float[]
                lit0 =new float[]{    0,   0,   0,   0},
                deg20=new float[]{   20,  20,  20,  20},
                lit1 =new float[]{   45,  45,  45,  45},
                lit3 =new float[]{   90,  90,  90,  90};
            float[]
                cat1 ={0.6f, 0.45f,0.6f, 0.6f};
            // Three-element arrays, unlike the four-element ones above. c00L and c00L1 hold equal
            // values but are distinct objects, so changing one leaves the other as is.
            float[]
                c07L ={0.7f, 0.7f, 0.7f},
                c03L ={0.3f, 0.3f, 0.3f},
                c02L ={0.2f, 0.2f, 0.2f},
                c11L1 ={0.5f, 0.5f, 0.5f},
                c00L ={0.0f, 0.0f, 0.0f},
                c00L1 ={0.0f, 0.0f, 0.0f};

            // Entries with an inline new float[] get their own array rather than a shared one.
            put("WaveWave", new GSWaveWave("jet_tank_rate1", "circuit1", false, 1, GameSpec.Gt.YONLY, GameSpec.St.CLOSE,
                new float[]{190.0f, 190.0f, 70.0f, 120.0f}, deg20, lit0, eye, new String[]{"Another Day", " ", "Another Wave"}, "MadSwell", c11L1, c00L, "7"
            ));

            put("PlotPlan", new GSPlotPlan("HydeTank", "HydeLand", false, 1, GameSpec.Gt.FIXED, GameSpec.St.CLOSE,
                GSObakeTap.OBAKE_gEyeFar45, new float[]{0, 0, 0, 0}, lit0, null, new String[]{"Don't forget to save", "before quit this app"}, "PlotPlan", c02L, c00L1, "8"
            ));

            put("PlotRide", new GSWallRide("wcat", "maps", false, 1, GameSpec.Gt.CHASE, GameSpec.St.CLOSE,
                padd0, deg20, lit0, eye, new String[]{"Loading .. .", " " , " ", "Ride up !!", "Your PlotPlan !!"}, "PlotRide", c11L1, c00L, "7"
            ));

            // The value 116.99999f is kept exactly as written; a rounded 117 would be a different
            // float.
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

            // This runs during Neighbor's static initialization, so every static member read here
            // must already be initialized by this point.
            Uiu.log("## Neighbor game_Dic game_mode setup:: Call PlayLog.init(), just to read last_game temporary");
            // Only last_game is read from this PlayLog instance; nothing keeps a reference to it.
            String last_game = Aav.PlayLog.init().last_game();
            // Fall back to the first mode when the last played game is not a known mode
            if (Uiu.idx(Neighbor.GAME_MODES, last_game) >= 0) {
                Neighbor.game_mode = last_game;
            } else {
                // This assumes GAME_MODES holds at least one element; an empty array would throw
                // here and abort class initialization.
                Neighbor.game_mode = Neighbor.GAME_MODES[0];
            }
            Uiu.log("## Neighbor game_Dic game_mode setup:: Temporary PlayLog instance above is abandoned this time");

        }
    };


    /**
     * A shared callback, invoked for each step with the acting Neighbor, a jama and its cata.
     */
    public static Nbu.DriveLast vulcan_clo = new Nbu.DriveLast() {
        @Override
        public void task(Neighbor act, Nbu.Jama vulcan_jama, Nbu.Cata vulcan_cata, int step) {
            // Fire a shot from the creator's position once the jama is idle and its shared age reaches 10
            if (vulcan_jama.status == 0 && vulcan_jama.shared_age == 10) {
                // The creator may no longer resolve to a Mono by the time of firing; a null result
                // just skips the shot for this step.
                Mono vulcan_mon = Nbu.key2mon(vulcan_jama.creator_key);
                if (vulcan_mon != null) {
                    // The shot starts at the creator's current pos and mvu, but is created under
                    // the jama's admiral_key, so ownership follows the admiral rather than the
                    // creator. Its cata is looked up by shot_name in Neighbor.Catas.
                    act.create_role5(vulcan_cata.shot_name, Neighbor.Catas.get(vulcan_cata.shot_name), vulcan_jama.admiral_key, vulcan_jama.creator_key, vulcan_mon.pos, vulcan_mon.mvu, false);
                }
            }
        }
    };


}
