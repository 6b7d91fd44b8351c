/*
 * Supplies primitive shapes and one saved model for a modeling stage. CASTING_LINEUP_ARGS holds
 * casting args for seven primitive shapes, and AddingLineup lists their names.
 * LATEST_MODELED_CREWS is filled at class load from the first saved model name found in the
 * PlotPlan directory, and args_append_clo welds it into one mesh beside the primitives.
 * Modeling2Crews turns a Modeling's parallel lists into shape objects, and SubDir gives the parent
 * class the same directory.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.OpenGLUtil.Args;

import java.util.ArrayList;

public class GSPlotPlan extends GSModeling {
  public static final String LATEST_MODELED_CREWS_MESH = "LATEST_MODELED_CREWS_MESH";

  public static final String  PLOTPLAN_DIR = "PlotPlan";
  /**
   * Built once at class load through an anonymous subclass's initializer. The shapes get zero
   * vectors because only their casting args are kept, added in the order cylinders, box, san,
   * sphere, elbow.
   */
  private static ArrayList<Args> CASTING_LINEUP_ARGS = new ArrayList<Args>() {{ // static "init"; 
    Levi.Cyl cyl0 = new Levi.Cyl(ZV(), ZV(), ZV(), ZV(), 4, 0, 360);
    // 270 - 360 = -90, so this cylinder spans -90 to 90 degrees in 16 divisions, while cyl0 spans
    // a full turn in 4.
    Levi.Cyl cyl1 = new Levi.Cyl(ZV(), ZV(), ZV(), ZV(), 16, 270-360, 90);
    Levi.Cyl cyl2 = new Levi.Cyl(ZV(), ZV(), ZV(), ZV(), 16, -180, 180);
    Levi.Elb elbow = new Levi.Elb(ZV(), ZV(), ZV(), ZV(), 16, -45, 45, 0.5f);
    Levi.Box box  = new Levi.Box(ZV(), ZV(), ZV(), ZV());
    Levi.San san=new Levi.San(ZV(), ZV(), ZV(), ZV());
    Levi.Sph sph = new Levi.Sph(ZV(), ZV(), ZV(), ZV());

    add(cyl0.to_casting_args());
    add(cyl1.to_casting_args());
    add(cyl2.to_casting_args());
    add(box.to_casting_args());
    add(san.to_casting_args());
    add(sph.to_casting_args());
    add(elbow.to_casting_args());
  }};
  public static ArrayList<Levi.Crew> LATEST_MODELED_CREWS = new ArrayList<Levi.Crew>() {{ // static "init"; 
    // Only the first returned name is read; with no saved files the list stays empty, and
    // args_append_clo welds an empty list.
    ArrayList<String> files = saved_model_file_names(PLOTPLAN_DIR, 3, -1.0);
    if(files.size() > 0) {
      Modeling mdlng = File2Modeling(PLOTPLAN_DIR, files.get(0));
      addAll(Modeling2Crews(mdlng));
    }
  }};

  GSPlotPlan (String default_tank, String default_land, boolean is_team_game, int players_num_enough, Gt gaze_type, St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);} // コンストラクタ
  ArrayList<Args> args_append_clo() {
    ArrayList<Args> list = new ArrayList<>();

    list.addAll(CASTING_LINEUP_ARGS);
    list.addAll(Levi.to_welding_args(LATEST_MODELED_CREWS, 0, 0, LATEST_MODELED_CREWS_MESH));

    return list;
  }
  protected ArrayList<String> AddingLineup() {
    ArrayList<String> lineup = new ArrayList<>();
    for(Args args : CASTING_LINEUP_ARGS) {lineup.add(args.name);}
    return lineup;
  }
  void stagestart_create_role5s_clo(Neighbor nbr) {
    super.stagestart_create_role5s_clo(nbr);
  }
  public static ArrayList<Levi.Crew> Modeling2Crews(Modeling mdlng) {
    ArrayList<Levi.Crew> ret = new ArrayList<>();
    // mesh, v1, v0 and f0 to f2 are parallel lists read at the same index i: v1 becomes the
    // position, f0 to f2 the rotation and v0 the scale.
    for(int i = 0; i < mdlng.mesh.size(); ++i) {
      Levi.Crew.CV raw_vals = Levi.Crew.crew_vals_of( mdlng.mesh.get(i) );
      // Entries whose mesh yields no crew values are skipped, as are types matching none of the
      // five cases below, so the result can be shorter than mesh.
      if(raw_vals == null) {continue;}

      float[] pos = mdlng.v1.get(i);
      float[] rot = new float[] {mdlng.f0.get(i), mdlng.f1.get(i), mdlng.f2.get(i)};
      float[] scl = mdlng.v0.get(i);
      switch(raw_vals.type) {
        case "Cyl": ret.add(new Levi.Cyl(pos, rot, null, scl, raw_vals.div, raw_vals.ang_s, raw_vals.ang_e)); break;
        case "Elb": ret.add(new Levi.Elb(pos, rot, null, scl, raw_vals.div, raw_vals.ang_s, raw_vals.ang_e, raw_vals.iRr)); break;
        case "Box": ret.add(new Levi.Box(pos, rot, null, scl)); break;
        case "Sph": ret.add(new Levi.Sph(pos, rot, null, scl)); break;
        case "San": ret.add(new Levi.San(pos, rot, null, scl)); break;
      }
    }
    return ret;
  }
  protected String SubDir() {return PLOTPLAN_DIR;}
}
