/*
 * Defines a game mode with stages. Each stage spawns a set of "zero5" flyers, configured by the
 * ENEMY row that the stage counter selects, plus two "slipTree" objects, a slowly turning body
 * built from KUUBO_CREWS and the "xXX_zZZ_zerothen" body. On each call, enemy_drive_task picks a
 * living player, steers toward it by at most TURN_DEG, or turns at random when the player is
 * behind, then moves, may fire and is bounced off a height ceiling. The kill callbacks end the
 * game once no role3 is left, and they restart the stage 1.5 seconds after the last living zero5
 * falls. args_append_clo supplies the part Args for the crews and for the "zerosiki" model that
 * the stage-start cata names.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

  public class GSZeroSiki extends GameSpec {

    //Fields ******************************************************************************************************

    public static final float GROUND_HEIGHT = 2f;

    /**
     * One row per stage, read through STAGE(), so stages past the last row keep reusing row 9; for
     * example, gamestage_count 14 gives min(14,10)-1 = 9.
     */
    private static int[][] ENEMY = {
            //        0: number of enemies  1: TURN_DEG  2-4: cata parameters  5-8: shot parameters  9: start distance from the center
            {1, 30, 2, 2, 2, 2, 2, 2, 2, 0},
            {3, 30, 2, 2, 2, 2, 2, 2, 2, 0},
            {3, 30, 2, 2, 3, 2, 2, 2, 2, 10},
            {4, 45, 3, 2, 3, 2, 2, 2, 2, 10},
            {4, 60, 3, 3, 3, 2, 2, 2, 2, 20},
            {4, 60, 3, 3, 3, 2, 2, 2, 2, 20},
            {2, 60, 4, 3, 3, 3, 2, 2, 2, 20},
            {3, 60, 4, 3, 3, 3, 2, 2, 2, 20},
            {5, 60, 4, 3, 3, 3, 2, 2, 2, 20},
            {4, 60, 4, 3, 3, 3, 2, 2, 2, 20},
    };

    /**
     * Ceiling for enemy y; enemy_drive_task reverses any enemy that rises above it.
     */
    private static final float ROLE5_HEIGHT_LIMIT = 100;

    /**
     * Starting y of every zero5, added on top of the horizontal offset taken from ENEMY column 9.
     */
    private static final float ROLE5_DEFAULT_HEIGHT = 38;
    private static final float TANK_XZ_SIZE = 10;




    /**
     * Starting y of the KUUBO body in stagestart_create_role5s_clo.
     */
    private static final float KUUBO_HEIGHT = 20;

    /**
     * Rotation step that driveKuubo applies to both the motion vector and the Z unit on every
     * call.
     */
    private static final float KUUBO_ROT_PIT = 0.02f;
    /**
     * Base height for role3 starts, raised per player index in role3_default_vecs_xyz.
     */
    private static final float ROLE3_DEFAULT_HEIGHT = 50;





    //Methods ******************************************************************************************************

    GSZeroSiki(String default_tank, String default_land, boolean is_team_game,
               int players_num_enough, GameSpec.Gt gaze_type,
               GameSpec.St scope_type,
               float[] default_gEyeFar,
               float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform,
               String[] usage,
               String title,
               float[] col_light,
               float[] col_dark, String group
    ) {
      // Passes every argument straight to GameSpec; this mode adds no per-instance state.
      super(default_tank,default_land,is_team_game,
      players_num_enough,  gaze_type,scope_type,
      default_gEyeFar,
      default_gEyeDeg, gZShift, controlTransform,
      usage,
      title,
      col_light,
      col_dark,
      group);
    }




    /**
     * Keeps every row the superclass returns and replaces only the start position ret[0].
     */
    @Override float[][] role3_default_vecs_xyz(LandSpec landSpec, float y, int pidx) {
      final float[][] ret = super.role3_default_vecs_xyz(landSpec, y, pidx);
      // The start point lies against ret[1] at 20% of the land's x length, e.g. xlen 200 gives -40
      // along ret[1]. Height starts at 50 and goes up 10 per pidx.
      ret[0]=Vec.scl(ret[1],-landSpec.xlen/2*0.4f);
      // Y is overwritten after the scaling, so any y component carried in from ret[1] is dropped;
      // for example, pidx 2 starts at 70.
      ret[0][1]=ROLE3_DEFAULT_HEIGHT+pidx*10;
      return ret;
    }



    /**
     * Static crew list, shared by stagestart_create_role5s_clo (spawned under the name
     * "KUUBO_CREWS") and args_append_clo (its casting and welding Args), so both must use the same
     * name.
     */
    final public static ArrayList<Levi.Crew> KUUBO_CREWS=GSPlotPlan.Modeling2Crews(
              new GSModeling.Modeling(new Nbu.RandBody(null,new ArrayList<Args>() {{
              add(new Args("NotYet", 10, 0, "neig", 0, 9, new float[]{0, 90, 0}, "Crew_Cyl_16_-90.00_90.00_0.0000000", 0.0, 90.0, 0.0, 0.0, new float[]{2.15f, 17.18f, 2.8f}, new float[]{0.0f, 1.84f, -0.0f}, null, null, 0, 0, 0, 0, null, null, null, null));
              add(new Args("NotYet", 10, 0, "neig", 1, 9, new float[]{0, 90, 0}, "Crew_Cyl_16_-180.00_180.00_0.0000000", 0.0, -0.0, -0.0, 0.0, new float[]{2.11f, 0.9f, 3.98f}, new float[]{0.0f, 1.89f, 9.7f}, null, null, 0, 0, 0, 0, null, null, null, null));
              add(new Args("NotYet", 10, 0, "neig", 2, 9, new float[]{0, 90, 0}, "Crew_Cyl_16_-180.00_180.00_0.0000000", 0.0, -0.0, -0.0, 0.0, new float[]{2.11f, 0.9f, 3.98f}, new float[]{-0.0f, 1.97f, 0.6f}, null, null, 0, 0, 0, 0, null, null, null, null));
              add(new Args("NotYet", 10, 0, "neig", 3, 9, new float[]{0, 90, 0}, "Crew_Cyl_16_-180.00_180.00_0.0000000", 0.0, -0.0, -0.0, 0.0, new float[]{2.11f, 0.9f, 3.98f}, new float[]{0.0f, 2.0f, -6.16f}, null, null, 0, 0, 0, 0, null, null, null, null));
              add(new Args("NotYet", 10, 0, "neig", 4, 9, new float[]{0, 90, 0}, "Crew_Box_0_0.00_0.00_0.0000000", 0.0, -0.0, -0.0, 0.0, new float[]{2.4f, 0.12f, 19.97f}, new float[]{-0.0f, 3.01f, 4.89f}, null, null, 0, 0, 0, 0, null, null, null, null));
              add(new Args("NotYet", 10, 0, "neig", 5, 9, new float[]{0, 90, 0}, "Crew_San_0_0.00_0.00_0.0000000", 179.9199981689453, -0.0, -0.0, 0.0, new float[]{1.72f, 1.0f, 5.25f}, new float[]{0.0f, 0.38f, 21.84f}, null, null, 0, 0, 0, 0, null, null, null, null));
              add(new Args("NotYet", 10, 0, "neig", 6, 9, new float[]{0, 90, 0}, "Crew_Cyl_4_0.00_360.00_0.0000000", 0.0, -0.0, 0.0, 0.0, new float[]{0.87f, 0.75f, 1.07f}, new float[]{-1.9f, 3.54f, -6.68f}, null, null, 0, 0, 0, 0, null, null, null, null));
              add(new Args("NotYet", 10, 0, "neig", 7, 9, new float[]{0, 90, 0}, "Crew_Box_0_0.00_0.00_0.0000000", -16.09000015258789, -0.28999999165534973, -1.440000057220459, 0.0, new float[]{0.19f, 0.79f, 0.16f}, new float[]{1.62f, 2.14f, 24.5f}, null, null, 0, 0, 0, 0, null, null, null, null));
              add(new Args("NotYet", 10, 0, "neig", 8, 9, new float[]{0, 90, 0}, "Crew_Box_0_0.00_0.00_0.0000000", 16.09000015258789, -0.28999999165534973, 1.440000057220459, 0.0, new float[]{0.19f, 0.79f, 0.16f}, new float[]{-1.62f, 2.14f, 24.5f}, null, null, 0, 0, 0, 0, null, null, null, null));
              }})));


    public static Levi.Drive9 driveKuubo=new Levi.Drive9() {
      @Override
      public void task(Neighbor neighbor, Levi levi, int levi_key) {
      if(Neighbor.is_game_over) return;

      float[] mvu=levi.mvu;
      // The Z unit is derived from mvu and rotZ before either changes, so both vectors turn by the
      // same step and rotZ can be rebuilt from the rotated pair.
      final float[] boss_z_unit=Neighbor.mvu_rotZ_to_zvu(mvu,levi.rotZ);
      // turn slowly around the Y axis
      mvu=Mat.m4v3(Mat.rot4("Y",KUUBO_ROT_PIT),mvu);
      final float[] new_boss_z_unit=Mat.m4v3(Mat.rot4("Y",KUUBO_ROT_PIT),boss_z_unit);

      levi.mvu=mvu;
      // Only the first angle of the returned triple is kept as the new rotZ.
      levi.rotZ=Neighbor.mvu_zvu_to_rotZXY(levi.mvu,new_boss_z_unit)[0];
      }
    };


    /**
     * Expects gamestage_count of at least 1; a count of 0 would give index -1.
     */
    private static int STAGE(){
      return Math.min(Neighbor.gamestage_count,ENEMY.length)-1;
    }
    /**
     * Turn limit in degrees, converted with PI/180 where it is used in enemy_drive_task.
     */
    private static float TURN_DEG(){
      return ENEMY[STAGE()][1];
    }

    public static Nbu.DriveLast enemy_drive_task=new Nbu.DriveLast() {
      @Override
      public void task(Neighbor neighbor, Nbu.Jama enemy_jama, Nbu.Cata cata, int my_jkey) {
      // Players whose status is 6 are skipped; the rest are candidates, and one is drawn at random
      // on every call, so the target can change from tick to tick.
      ArrayList<Nbu.Tank> targetables=new ArrayList<>();
      for (int i = 0; i < Nbu.current_player_num; i++) {
        final Nbu.Tank p_tank= Nbu.pidx2tank(i);
        if(p_tank.status==6) continue;
        targetables.add(p_tank);
      }
      // With no candidates the enemy neither steers, moves nor fires on this call.
      if(targetables.size()==0) return;
      final Nbu.Tank target_tank=targetables.get(Uiu.rnd(0,targetables.size()));

      // Unit vector from this enemy to the target, used both for steering and as the shot
      // direction below.
      final float[] yattuke_ue=Vec.uni(Vec.mns(target_tank.pos,enemy_jama.pos));

      // Steering runs only when shared_age is a multiple of cata.rarity, but the move at the end
      // runs on every call.
      if(0==enemy_jama.shared_age%cata.rarity) {
        final float yattuke_factor = Vec.dot(yattuke_ue, enemy_jama.mvu);
        // Treated as behind when the target lies within about 8 degrees of straight back (the
        // cosine is below -0.99), or when it is anywhere behind while moving roughly the same way
        // as this enemy.
        if (yattuke_factor < -0.99f || (yattuke_factor < 0 && Vec.dot(target_tank.mvu, enemy_jama.mvu) > 0)) {
          // target is behind: turn by random angles instead of steering toward it
          final float[] yokoku;
          // The turn axis must not be almost parallel to mvu, or the cross product below would be
          // near zero; UY is replaced by UX when mvu is within about 8 degrees of vertical.
          if (Math.abs(Vec.dot(GameSpec.UY(), enemy_jama.mvu)) < 0.99f) {
            yokoku = GameSpec.UY();
          } else {
            yokoku = GameSpec.UX();
          }
          // Unit axis perpendicular to both yokoku and the current heading, used for the second
          // random turn and for the pitch correction.
          final float[] hokou_ue= Vec.uni(Vec.crs(yokoku,enemy_jama.mvu));
          // Two random turns, each TURN_DEG scaled by Uiu.rnd_f11(), first about yokoku and then
          // about hokou_ue.
          enemy_jama.mvu=Mat.m4v3(Mat.whi4(yokoku,TURN_DEG()*Uiu.rnd_f11()),enemy_jama.mvu);
          enemy_jama.mvu=Mat.m4v3(Mat.whi4(hokou_ue,TURN_DEG()*Uiu.rnd_f11()),enemy_jama.mvu);

          // After the random turns, the heading's angle from UY is compared with 30 and 120
          // degrees. Outside that band a fixed 30-degree turn about hokou_ue is applied, with
          // opposite signs for the two sides.
          final float ang_y=Vec.ang(enemy_jama.mvu,GameSpec.UY());
          if(ang_y<30){
            enemy_jama.mvu=Mat.m4v3(Mat.whi4(hokou_ue,30),enemy_jama.mvu);
          }else if(ang_y>120){
            enemy_jama.mvu=Mat.m4v3(Mat.whi4(hokou_ue,-30),enemy_jama.mvu);
          }
        } else {
          // Snaps straight onto the target when it is already within TURN_DEG; for example,
          // TURN_DEG 30 gives cos of about 0.866, so a dot of 0.9 snaps.
          if (yattuke_factor > Math.cos(TURN_DEG()*(float)Math.PI/180)) {
            // こちらが敵の方を向いたので、回転終了
            enemy_jama.mvu = yattuke_ue;
          } else {
            // (mvu×u)×mvu equals u minus its projection on mvu, i.e. the part of the target
            // direction perpendicular to the heading. The earlier -0.99 branch keeps u from being
            // nearly opposite mvu, where this would collapse toward zero.
            final float[] hokou_ue=Vec.uni(Vec.crs(Vec.crs(enemy_jama.mvu,yattuke_ue),enemy_jama.mvu));
            // cos·mvu + sin·perpendicular turns the heading by exactly TURN_DEG toward the target
            // within their common plane, and keeps unit length when mvu is a unit vector.
            enemy_jama.mvu =
                    Vec.pls(
                            Vec.scl(enemy_jama.mvu,(float)Math.cos(TURN_DEG()*(float)Math.PI/180)),
                            Vec.scl(hokou_ue,(float)Math.sin(TURN_DEG()*(float)Math.PI/180))
                    );
          }
        }
      }
      // Moves pit units along the heading on every call, whether or not steering ran.
      enemy_jama.pos= Vec.pls(enemy_jama.pos,Vec.scl(enemy_jama.mvu,enemy_jama.pit));

      // Enemies with status 1 never fire. Otherwise cata.shot_rate is the chance per call, and
      // shots aim at the target rather than along the heading.
      if(!Neighbor.is_game_over && enemy_jama.status!=1) {
        if ((Uiu.rnd_f01() < cata.shot_rate)){
          neighbor.create_role5(
              cata.shot_name,
              Neighbor.Catas.get(cata.shot_name),
              enemy_jama.admiral_key,
              my_jkey,
              enemy_jama.pos,
              yattuke_ue,
              false
          );
        }
      }

      // Above the ceiling the heading is rotated 180 degrees about Y and inverted, and y is set
      // just under the limit so the same check does not fire again on the next tick.
      if(enemy_jama.pos[1]>ROLE5_HEIGHT_LIMIT){
        enemy_jama.mvu=Vec.inv(Mat.m4v3(Mat.rot4("Y",180),enemy_jama.mvu));
        enemy_jama.pos[1]=ROLE5_HEIGHT_LIMIT-0.1f;
      }
      }
    };

    /**
     * On contact, an enemy with status not 1 reverses its heading, but only when the other jama
     * has a different admiral_key and is not a shot; same-side bumps and shots leave it unchanged.
     */
    public static Nbu.Crush5Top enemy_crush5_task = new Nbu.Crush5Top() {
      @Override
      public void task(Neighbor neighbor, Nbu.Jama jama_insp, int my_jkey, Nbu.Jama jama_touch, int his_jkey) {
      if(Neighbor.is_game_over) return;
      if(jama_insp.status == 1) return;
      if(jama_insp.admiral_key!=jama_touch.admiral_key){
        if(!jama_touch.is_shot()) jama_insp.mvu=Vec.inv(jama_insp.mvu);
      }
      }
    };

    /**
     * Column 0 of the stage row gives the zero5 count. Each zero5 gets a random heading about Y
     * and starts column 9 units out along that heading at height 38; for example, row 2 gives 3
     * enemies, 10 units from the center.
     */
    @Override void stagestart_create_role5s_clo(Neighbor neighbor){
      final int[] enemy_of_stage=ENEMY[STAGE()];
      for (int i=0; i<enemy_of_stage[0]; i++) {
        final float[] yattuke_1 = Mat.m4v3(Mat.rot4("Y", Uiu.rnd_f01() * 360), UZ());
        neighbor.create_role5("zero5", GSDogFight.ordered_cata(Nbu.C_GOLD, Nbu.Mt.NOMOVE, enemy_drive_task, enemy_crush5_task, 2, 10,
                "zerosiki", enemy_of_stage[2], enemy_of_stage[3], enemy_of_stage[4],
                GSDogFight.ordered_shot(Nbu.Mt.STRAIGHT, 2, enemy_of_stage[5], enemy_of_stage[6], enemy_of_stage[7], enemy_of_stage[8]), 0),
            Neighbor.GOD_KEY, Neighbor.GOD_KEY, Vec.pls(Vec.scl(yattuke_1, enemy_of_stage[9]), new float[]{0, ROLE5_DEFAULT_HEIGHT, 0}), yattuke_1, false);
      }
      // Each tree is placed at a random heading, between 60% and 100% of this distance from the
      // center; for example, zlen 200 gives 80, so radii from 48 to 80.
      final float distance=neighbor.land().zlen/2-20;
      for (int i=0; i<2; i++) {
        final float[] yattuke_1 = Mat.m4v3(Mat.rot4("Y", Uiu.rnd(0, 360)), UZ());
        final float[] me_pos= Vec.scl(yattuke_1,(Uiu.rnd_f01()*0.4f+0.6f)*distance);
        neighbor.create_role5("slipTree", Neighbor.GOD_KEY, Neighbor.GOD_KEY,me_pos, yattuke_1);
      }

      // Spawns the KUUBO body at height KUUBO_HEIGHT facing UZ, driven each tick by driveKuubo.
      neighbor.create_role9(
              KUUBO_CREWS,"KUUBO_CREWS",null,
              new float[]{0,KUUBO_HEIGHT,0},UZ(),0,5,
              driveKuubo,Nbu.smoke_when_tank_slide,
              false,true,true, true,true);

      // Spawns the xXX_zZZ_zerothen body at the origin with no drive task.
      neighbor.create_role9(
          GSDogFight.xXX_zZZ_zerothen,"xXX_zZZ_zerothen",null,
          ZV(),UZ(),0,1,
          null,null,
          false,false,false, true,false);
    }



    @Override void kill_tank_check_and_action_clo(Neighbor neighbor,Nbu.Tank tank_to_be_dead) {
      if(Neighbor.is_game_over) return;
      // The game ends only when no role3 is left. round_and_stage splits the stage counter into
      // season and stage, and both are shown counted from 1.
      if(neighbor.number_living_role3()==0){
        final int[] placeSA=round_and_stage(Neighbor.gamestage_count);
        neighbor.gameover_closure("Game Over @ Season"+(placeSA[0]+1)+" Stage"+(placeSA[1]+1),70);
      }
    }
    @Override void kill_jama_check_and_action_clo(
        Neighbor neighbor, HashMap<Integer, Mono> colonyClone, Mono death_roles5,Nbu.Jama dead_ones_instance) {
      if(Neighbor.is_game_over) return;
      // Deaths of shots never trigger a stage-clear check.
      if(dead_ones_instance.is_shot()) return;

      int enemy_num=0;
      for(Mono one:colonyClone.values()){
        if(one.role==5){
          final Nbu.Jama jama1=(Nbu.Jama)one;
          // Counts role5 entries whose cata_name contains "zero5" and whose status is 0; any other
          // role5 does not hold the stage open.
          if(jama1.cata_name.contains("zero5") && jama1.status==0){
            enemy_num=enemy_num+1;
          }
        }
      }
      if(enemy_num==0){
        Nbu.print_center(
                "Mission Clear", Nbu.C_REDT, 0.5f, (int) (MainActivity.devH * 0.1f), 150, 1.2f, 0.1f, true,0,true
        );
        // The restart waits 1500 ms and checks is_game_over again when the timer fires, so a game
        // that ends during the wait is not restarted.
        Uiu.tmr_oneshot("GameSpec-Neighbor stage clear, to see last jama killed",1500,()-> {
          if(!Neighbor.is_game_over) {
            neighbor.stagestart_closure();
          }
        });
      }
    }
  
    /**
     * Builds casting Args for each KUUBO crew and welding Args for them under "KUUBO_CREWS", then
     * adds twelve "zerosiki" parts indexed 0 to 11, the model name passed to ordered_cata for each
     * zero5.
     */
    @Override ArrayList<Args> args_append_clo() {
      final ArrayList<Args> ret=new ArrayList<Args>();
      for(Levi.Crew crew:KUUBO_CREWS){
        ret.add(crew.to_casting_args());
      }
      ret.addAll(Levi.to_welding_args(KUUBO_CREWS,0,0,"KUUBO_CREWS"));
      ret.add(new Args("zerosiki", 10, 0, "neig", 0, 12, new float[]{0, 90, 0}, "sbox", -6.570000171661377, 0.0, -0.7200000286102295, 0.0, new float[]{6.03f, 0.26f, 1.12f}, new float[]{-7.07f, 0.0f, 2.83f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 1, 12, new float[]{0, 90, 0}, "kyuu", 0.0, -0.0, -0.0, 0.0, new float[]{1.31f, 2.11f, 11.01f}, new float[]{-0.02f, 0.0f, -2.22f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 2, 12, new float[]{0, 90, 0}, "hmaru", 90.87999725341797, -77.18000030517578, 179.60000610351562, 0.0, new float[]{1.62f, 0.14f, 2.85f}, new float[]{0.0f, 1.0f, -11.31f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 3, 12, new float[]{0, 90, 0}, "sbox", 6.570000171661377, 0.0, 0.7200000286102295, 0.0, new float[]{6.03f, 0.26f, 1.12f}, new float[]{7.07f, 0.0F, 2.83f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 4, 12, new float[]{0, 90, 0}, "sand", 83.52999877929688, -0.9200000166893005, -178.72999572753906, 0.0, new float[]{0.21f, 5.89f, 1.85f}, new float[]{7.32f, 0.0f, -0.08f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 5, 12, new float[]{0, 90, 0}, "hmaru", -7.510000228881836, -4.099999904632568, 94.5199966430664, 0.0, new float[]{1.45f, 0.13f, 4.57f}, new float[]{0.71f, 0.0f, -10.61f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 6, 12, new float[]{0, 90, 0}, "lelb", -0.7799999713897705, 89.7300033569336, 0.0, 0.0, new float[]{0.08f, 0.08f, 0.08f}, new float[]{0.0f, 0.0f, 7.07f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 7, 12, new float[]{0, 90, 0}, "hmaru", 7.510000228881836, -4.099999904632568, -94.5199966430664, 0.0, new float[]{1.45f, 0.13f, 4.57f}, new float[]{-0.71f, 0.0f, -10.61f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 8, 12, new float[]{0, 90, 0}, "kyuu6", 0.03999999910593033, 90.0, 0.0, 0.0, new float[]{1.6f, 2.98f, 2.39f}, new float[]{0.0f, 0.0f, 5.66f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 9, 12, new float[]{0, 90, 0}, "kyuu", 0.0, -11.130000114440918, -0.0, 0.0, new float[]{1.03f, 1.78f, 3.65f}, new float[]{-0.0f, 1.36f, 1.2f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 10, 12, new float[]{0, 90, 0}, "maru", 0.18000000715255737, -89.55999755859375, 0.0, 0.0, new float[]{1.38f, 3.52f, 2.11f}, new float[]{0.0f, 0.0f, 1.41f}, null, null, 0, 0, 0, 0, null, null, null, null));
      ret.add(new Args("zerosiki", 10, 0, "neig", 11, 12, new float[]{0, 90, 0}, "sand", -83.52999877929688, -0.9200000166893005, 178.72999572753906, 0.0, new float[]{0.21f, 5.89f, 1.85f}, new float[]{-7.32f, 0.0f, -0.08f}, null, null, 0, 0, 0, 0, null, null, null, null));

      return  ret;
    }


    /**
     * Names the sound file played for this mode.
     */
    @Override String play_music_clo() {
      return "_C_120_8groove_AmCFG_hynx.wav";
    }
  }
