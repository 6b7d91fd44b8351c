/*
 * Runs a timed game of tag on a floating platform: one tank is the oni, and a tank that collides
 * with it, or any non-oni tank that drops below height 10, becomes the new oni. cast_Dic maps each
 * tank key to a model name, and role3_tank_spec_setup hands that name out at tank setup.
 * oni_change rebuilds the map and restarts the stage. Each stage creates two Levi structures and
 * keeps their keys in static fields; driveJump moves one of them over the round, and driveBase
 * ends the game when the round time runs out, scoring the oni 0 and everyone else 1. While a
 * change is underway, the shared static flag is_oni_changing holds off further changes, fall
 * checks and the time-out.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class GSOni_Gogg extends GameSpec {
  private static final float GAME_SEC = 30 ; // 今さらだけど変数名おかしい
  private static final float LEVI_HEIGHT = 70;
  public static final float MAP_LEN = 220.0F;
  private static boolean is_oni_changing = false;
  private static String[] CASTS = {"oni-puka", "oni-car", "oni-tank", "oni-neko"};
  /**
   * Built once at class load with the first tank key as the oni; oni_change replaces the whole map
   * rather than editing entries.
   */
  private static HashMap<Integer, String> cast_Dic = shuffle_cast_Dic(Neighbor.TANK_KEYS[0]);

  public static Levi.Drive9 driveBase = new Levi.Drive9() {
    @Override public void task(Neighbor nbr, Levi levi, int levi_key) {
      if(Neighbor.is_game_over) {return;}
      float age = levi.shared_age;
      levi.pos[1] = LEVI_HEIGHT;
      // shared_age is divided by 100 before the comparison, so the round ends once it passes 3000
      // (3001 / 100 = 30.01 > 30). The check is skipped during a stage start or an oni change, so
      // the time-out waits for those to finish.
      if(age/100 > GAME_SEC && !Neighbor.is_stage_starting && !is_oni_changing) {
        for(int i=0; i<Nbu.current_player_num; ++i) {
          int key = Neighbor.TANK_KEYS[i];
          Nbu.Tank tank = Nbu.tkey2tank(key);
          // Only the tank holding CASTS[0] is the oni, so this scores the oni 0 and gives every
          // other player the higher score of 1.
          if(cast_Dic.get(key).equals(CASTS[0])) {tank.point = 0;} else {tank.point = 1;}
        }
        Nbu.let_max_win_print_lose_dark();
        // Both structures are removed using the keys saved in stagestart_create_role5s_clo, and
        // this runs from inside this structure's own task.
        nbr.delete_role9(jump_levi_key); nbr.delete_role9(base_levi_key);
        nbr.gameover_closure("Game Set");
      }
    }
  };
  public static Levi.Drive9 driveJump = new Levi.Drive9() {
    @Override public void task(Neighbor nbr, Levi levi, int levi_key) {
      if(Neighbor.is_game_over) {return;}
      float age = levi.shared_age;
      // gage is age / 3000, so the height is 65 at age 0, 70 at 1500 and 75 at 3000, crossing
      // LEVI_HEIGHT at the round's midpoint; it is not clamped, and driveBase ends the game just
      // after 3000.
      float gage = age / GAME_SEC / 100;
      levi.pos[1] = LEVI_HEIGHT + 10 * (gage - 0.5f);
    }
  };

  /**
   * Stays -1 until stagestart_create_role5s_clo stores a created structure's key; driveBase reads
   * it to delete that structure.
   */
  static int jump_levi_key = -1; // 番人
  static int base_levi_key = -1; // 番人

  GSOni_Gogg (String default_tank, String default_land, boolean is_team_game, int players_num_enough, Gt gaze_type, St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);} // コンストラクタ

  /**
   * Builds a map for all four tank keys, whatever the current player count is. Only oni_key is
   * given index 0 directly. The others draw with a lower bound of 1.
   */
  private static HashMap<Integer, String> shuffle_cast_Dic(int oni_key) {
    HashMap<Integer, String> ret = new HashMap<Integer,String>();
    for(int i=0; i<4; ++i) {
      int tkey = Neighbor.TANK_KEYS[i];
      // The new oni always gets CASTS[0]; every other tank draws on its own, so two of them may
      // share a cast.
      int rnd = tkey == oni_key ? 0 : Uiu.rnd(1, CASTS.length);
      ret.put(tkey, CASTS[rnd]);
    }
    return ret;
  }

  /**
   * Called with both parties of a collision: if either side is the oni, the other side becomes the
   * oni, and a collision between two non-oni tanks changes nothing.
   */
  public void crush33_last(Neighbor nbr, int actor_key, Mono actor, int oppsite_key, Mono opposite) {
    if (Neighbor.is_game_over) {return;}
    String caster_name = cast_Dic.get(actor_key);
    if(caster_name.equals(CASTS[0])) {
      oni_change(nbr, oppsite_key);
    } else if(cast_Dic.get(oppsite_key).equals(CASTS[0])) {
      oni_change(nbr, actor_key);
    }
  }

  private static void oni_change(Neighbor nbr, int key) {
    // Re-entry guard: while a change runs, later calls return here, so only the first trigger in a
    // burst picks the new oni.
    if(is_oni_changing) {return;}
    Sdp.play("_splice_drone_betray_24bit.wav", 1);
    // The banner is printed twice at mirrored heights, 0.65 and 0.35, and the second copy passes
    // 180 where the first passes 0, the same pairing print_stage_start uses.
    Nbu.print_center("!! Oni'Gogg !!", Nbu.C_REDT, 0.65f, 1800, 150, 4, 0.1f, false, 0, true);
    Nbu.print_center("!! Oni'Gogg !!", Nbu.C_REDT, 0.35f, 1800, 150, 4, 0.1f, false, 180, true);

    // Every Neighbor's timer is set to 100 for the change and set back to 10 by the first one-shot
    // below.
    for(Neighbor nb : MainActivity.ma.nb_array) {nb.timer_millisec_change(100);}
    is_oni_changing = true;
    // Fires at 1500 ms to restore the timers, reshuffle with the new oni and restart the stage.
    // The flag stays set until the second one-shot at 3000 ms, which leaves 1500 ms after the
    // restart in which no change, fall check or time-out can run.
    Uiu.tmr_oneshot("Oni'Gogg oni change", (1800-300), () -> {
      for(Neighbor nb : MainActivity.ma.nb_array) {nb.timer_millisec_change(10);}
      cast_Dic = shuffle_cast_Dic(key);
      nbr.stagestart_closure();
    });
    Uiu.tmr_oneshot("Oni'Gogg Wait for stage start(600ms) finished.", 3000, () -> { is_oni_changing = false;});
  }

  void timer_first_top_clo(Neighbor nbr) {
    if(Neighbor.is_game_over || Neighbor.is_stage_starting || is_oni_changing) {return;}
    // A tank whose y is below this counts as fallen.
    float tank_dead_zaahyou = 10;
    for(int i=0; i<Nbu.current_player_num; ++i) {
      Nbu.Tank tank = Nbu.pidx2tank(i);
      int tkey = Neighbor.TANK_KEYS[i];
      // A falling oni triggers nothing. If several non-oni tanks are low in the same check, only
      // the lowest player index becomes oni, because oni_change sets the flag and the later calls
      // return early.
      if(tank.pos[1] < tank_dead_zaahyou && !cast_Dic.get(tkey).equals(CASTS[0])) {
        oni_change(nbr, tkey);
      }
    }
 }

  void print_stage_start() {
    if(Neighbor.gamestage_count == 1) {super.print_stage_start();}
    else {
      float disp_h = MainActivity.devH;
      Nbu.print_center("Match "+Neighbor.gamestage_count, Nbu.C_CRE1, (disp_h / 2 + 370) / disp_h, 250, 200, 0.6f, 0, true, 0, false);
      Nbu.print_center("Match "+Neighbor.gamestage_count, Nbu.C_CRE1, (disp_h / 2 - 370) / disp_h, 250, 200, 0.6f, 0, true, 180, false);
    }
  }

  float[][] role3_default_vecs_xyz(LandSpec land, float tank_y, int pidx) {
    float[][] ret = super.role3_default_vecs_xyz(land, tank_y, pidx);
    // Raises the y of the first default vector to 100, above LEVI_HEIGHT (70) and below the 105
    // returned by cage_flight_height_limit.
    ret[0][1] = 100.0F;
    return ret;
  }

  String role3_tank_spec_setup(String spec_name_UNUSED, int pidx, HashMap<String, Nbu.TankSpec> specs) {
    // The passed spec name is ignored. The tank's cast name from cast_Dic matches an Args name
    // added in args_append_clo, so after a reshuffle a tank takes its new model the next time this
    // runs.
    int tkey = Neighbor.TANK_KEYS[pidx];
    return cast_Dic.get(tkey);
  }

  void stagestart_create_role5s_clo(Neighbor nbr) {
    float land_len = nbr.land().zlen;
    // Uiu.rnd(0, 4) times 90 turns the unit Z vector about Y by a multiple of 90 degrees, and both
    // structures get the same vector v.
    float rnd90_deg = Uiu.rnd(0, 4)*90f;
    float[] v = Mat.m4v3(Mat.rot4("Y", rnd90_deg), UZ());
    // Keys are saved so driveBase can delete both structures at game end; the mesh names match
    // those welded in args_append_clo.
    jump_levi_key = nbr.create_role9(JUMP_CREW(), "JUMP_CREW", null, ZV(), v, 0, 1, driveJump, null, false, true, true, true, false).key;
    base_levi_key = nbr.create_role9(BASE_CREWS(), "BASE_CREWS", null, ZV(), v, 0, 1, driveBase, null, false, true, true, true, false).key;
  }

  static ArrayList<Levi.Crew> JUMP_CREW() {
    ArrayList<Levi.Crew> ret = new ArrayList<>();

    Levi.Crew[] crews = {
      new Levi.Sph(GameSpec.ZV(), vec3(0, 15, -45), vec3(60, 10, 60), null),
    };
    for (Levi.Crew crew : crews) {
      ret.add(crew);
    }
    return ret;
  }

  static ArrayList<Levi.Crew> BASE_CREWS() {
    float ku = 40f;
    // cos 40° ≈ 0.766, so 4 / ratio ≈ 5.22 widens two of the short elbow ranges.
    float ratio = (float) Math.cos(ku*Math.PI/180);
    // each row: elbow start angle, end angle, x offset, base rotation offset
    float[][][] glarway = {
        {
            {-82, 0,  20, 41},
            {0, 4,  0, 41},
        },
        {
            {-4 / ratio, 0, -40, -41},
            {0, 82, 0, -41},
        },
        {
            {0, 82, 0, -41},
            {0, 4 / ratio, 40, 41 },
        },
        {
            {-4, 0, 0, -41},
            {0, 82, -20, -41},
        }
    };
    ArrayList<Levi.Crew> autostairway = new ArrayList<>();
    // Each of the four groups is turned by ii * 90 degrees; for example, ii = 1 with row {0, 82,
    // 0, -41} gives a = 49.
    for(int ii=0; ii<4; ++ii) {
      float ang = ii*90f;
      for(float[] glar : glarway[ii]) {
        float f0 = glar[0];
        float f1 = glar[1];
        float z = glar[2];
        float a = glar[3] + ang;
        Levi.Crew[] crews = {
            new Levi.Elb(GameSpec.ZV(), vec3(z, 0, a), vec3(200, 0.1f, 200), null, 20, f0, f1, 0.2f),
        };
        for (Levi.Crew crew : crews) {
          autostairway.add(crew);
        }
      }
    }

    // A cylinder and two boxes are added after the elbows; the two boxes share one offset, turned
    // by 0 and -90 degrees about Y.
    Levi.Crew[] crews = {
      new Levi.Cyl(Mat.m4v3(Mat.rot4("Y", 45+90), vec3(0, 3, 30 * 2)), vec3(0, 90, 135), vec3(20, 40, 10), null, 20, -45, 45),
      new Levi.Box(Mat.m4v3(Mat.rot4("Y", 0),   vec3(0, -10, 80)), vec3(0,-30,-45), vec3(30, 0.2f, 50), null),
      new Levi.Box(Mat.m4v3(Mat.rot4("Y", -90),  vec3(0, -10, 80)), vec3(0,-30,-45), vec3(30, 0.2f, 50), null),
    };
    for (Levi.Crew crew : crews) {
      autostairway.add(crew);
    }

    return autostairway;
  }

  /**
   * Adds each crew's casting args and then the welded mesh, under the same names create_role9
   * uses. JUMP_CREW() and BASE_CREWS() build new lists on every call, so these crews are separate
   * objects from those in the live structures.
   */
  ArrayList<Args> args_append_clo() {
    ArrayList<Args> list = new ArrayList<>();
    for(Levi.Crew crew : JUMP_CREW()) {
      list.add(crew.to_casting_args());
    }
    list.addAll(Levi.to_welding_args(JUMP_CREW(), 0, 0, "JUMP_CREW"));

    for(Levi.Crew crew : BASE_CREWS()) {
      list.add(crew.to_casting_args());
    }
    list.addAll(Levi.to_welding_args(BASE_CREWS(), 0, 0, "BASE_CREWS"));

    // Tank model args named after the casts that role3_tank_spec_setup returns.
    list.add(new Args("oni-puka",     10, 0, "tuka", 0, 1, null, "puka",   0.,0., 0.,0., Args.v(1,1,1), Args.v(0, 10, 0), Args.nv, Args.nv, 0,0,0,0, Args.nm, Args.nm, Args.nm, Args.nm));
    list.add(new Args("oni-tank",     10, 0, "tuka", 0, 1, null, "tank",   0.,0., 0.,0., Args.v(1,1,1), Args.v(0, 10, 0), Args.nv, Args.nv, 0,0,0,0, Args.nm, Args.nm, Args.nm, Args.nm));
    list.add(new Args("oni-neko",     10, 0, "tuka", 0, 1, null, "dodaineko", 0.,0., 0.,0., Args.v(1,1,1), Args.v(0, 36, 0), Args.nv, Args.nv, 0,0,0,0, Args.nm, Args.nm, Args.nm, Args.nm));
    list.add(new Args("oni-nekoR",    10, 0, "tuka", 0, 1, null, "dodainekoR",0.,0., 0.,0., Args.v(1,1,1), Args.v(0, 36, 0), Args.nv, Args.nv, 0,0,0,0, Args.nm, Args.nm, Args.nm, Args.nm));
    list.add(new Args("oni-car",      10, 0, "tuka", 0, 1, null, "car",    0.,0., 0.,0., Args.v(1,1,1), Args.v(0, 10, 0), Args.nv, Args.nv, 0,0,0,0, Args.nm, Args.nm, Args.nm, Args.nm));

    return list;
  }

  HashMap<String, Nbu.Cata> catalog_append_clo() {
    HashMap<String, Nbu.Cata> catalog = new HashMap<>();

    catalog.put(
      "small-pulse",
      new Nbu.Cata(
        null,  "true_gray.png", "kyuu",
        2.f,   null,            Nbu.Ct.SHOT,
        Nbu.Mt.STRAIGHT, 0, "", 0.4F,
        1,                 0, 200,     100,
        3,                 0,  40.0f,  1,
        0, 0,
        0));
    return catalog;
  }

  /**
   * Returns a new array on every call, so no two crews share a vector.
   */
  private static float[] vec3(float svx, float svy, float svz) {return new float[] {svx,svy,svz};}
  float cage_flight_height_limit() {
    return 105.0F;
  }
  String play_music_clo() {
    return "_C_120_8groove_ECAmDm_1bem.wav";
  }
  public int tank_dead_point() {return -1;}
}
