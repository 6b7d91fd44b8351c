/*
 * Sets up a bean-collecting stage. catalog_append_clo registers a raptimer and four colored beans,
 * stagestart_create_role5s_clo places one raptimer and five randomly colored beans, and
 * kill_jama_check_and_action_clo reacts to each removed jama. A tank that takes a bean sees the
 * bean's color word printed on its side. The game ends with Game Clear once a removed jama is not
 * a shot and no role-5 object is left alive.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.HashMap;

public class GSPreBeans extends GameSpec {
  GSPreBeans (String default_tank, String default_land, boolean is_team_game, int players_num_enough, Gt gaze_type, St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
  } // コンストラクタ

  //myown custom STATIC_CATALOG append
  HashMap<String, Nbu.Cata> catalog_append_clo() {
    // The beans differ only in color and in one value in their fourth row (-1, -5, -9, -9), and
    // blue and cyan share that value.
    HashMap<String, Nbu.Cata> catalog = new HashMap<>();
    catalog.put(
      "raptimer",
      new Nbu.Cata(
        Nbu.C_PUR1,  "true_gray.png", "raptor",
        10.f,    null,            Nbu.Ct.OBAKE,
        Nbu.Mt.STRAIGHT, 0.001F, "shot-j1", 0.02f,
        8,                 0, 5000,   100,
        5,                 1, 20,      1,
        5, 0,
        0));
    catalog.put(
      "bean-green",
      new Nbu.Cata(
        Nbu.C_GRET,  "true_gray.png", "kyuu",
        3.f,   null,            Nbu.Ct.OBAKE,
        Nbu.Mt.BEANS, 0, "shot-j1", 0,
        999,                 0, 0,   500,
        5,                -1, 0,    999,
        5, 0,
        0));
    catalog.put(
      "bean-red",
      new Nbu.Cata(
        Nbu.C_REDT,  "true_gray.png", "kyuu",
        3.f,   null,            Nbu.Ct.OBAKE,
        Nbu.Mt.BEANS, 0, "shot-j1", 0,
        999,                 0, 0,   500,
        5,                -5, 0,    999,
        5, 0,
        0));
    catalog.put(
      "bean-blue",
      new Nbu.Cata(
        Nbu.C_BLUT,  "true_gray.png", "kyuu",
        3.f,   null,            Nbu.Ct.OBAKE,
        Nbu.Mt.BEANS, 0, "shot-j1", 0,
        999,                 0, 0,   500,
        5,                -9, 0,    999,
        5, 0,
        0));
    catalog.put(
      "bean-cyan",
      new Nbu.Cata(
        Nbu.C_CYAT,  "true_gray.png", "kyuu",
        3.f,   null,            Nbu.Ct.OBAKE,
        Nbu.Mt.BEANS, 0, "shot-j1", 0,
        999,                 0, 0,   500,
        5,                -9, 0,    999,
        5, 0,
        0));
    return catalog;
  }

  void stagestart_create_role5s_clo(Neighbor nbr) {
    // The raptimer starts at (0, 0, -10) and, like the beans, is created through create_role5 with
    // GOD_KEY as both keys.
    nbr.create_role5("raptimer", Neighbor.GOD_KEY, Neighbor.GOD_KEY, new float[] {0, 0, -10}, GameSpec.UZ());
    String[] colorbeans = new String[] {"bean-green","bean-red","bean-blue","bean-cyan"};
    // Five beans with each color drawn on its own, so colors may repeat or be absent; vacant_pos
    // is asked for a place by cata name.
    for(int i=0; i<5; ++i) {
      int rnd = Uiu.rnd(0, colorbeans.length);
      nbr.create_role5(colorbeans[rnd], Neighbor.GOD_KEY, Neighbor.GOD_KEY, nbr.vacant_pos(colorbeans[rnd]), GameSpec.UZ());
    }
  }

  void kill_jama_check_and_action_clo(Neighbor nbr, HashMap<Integer, Mono> mono_Dic, Mono subject, Nbu.Jama subject_jama) {
    if(Neighbor.is_game_over) {return;}

    // Role 3 objects are the tanks here. The color is the text after the first dash, so bean-cyan
    // gives cyan, and it is printed in the bean's own color to that player.
    if(subject != null && subject.role == 3 && subject_jama.cata_name.contains("bean-")) {
      int pidx = Neighbor.player_index_of(nbr.mon2key(subject));
      String color = subject_jama.cata_name.split("-")[1];
      Nbu.print_player(color, subject_jama.cata.col, pidx, 5, 1, 0.1f, true);
    }
    // Checked on every removal, not only for beans: a removed shot never ends the game, and the
    // game clears only once number_living_role5 reaches zero.
    if(!subject_jama.is_shot() && nbr.number_living_role5() <= 0) {
      Nbu.let_max_win_print_lose_dark();
      nbr.gameover_closure("Game Clear");
      return;
    }
  }
}
