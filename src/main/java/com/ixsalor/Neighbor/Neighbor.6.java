package com.ixsalor.Neighbor;
import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Set;

public class Neighbor extends BitmapBase {

  /**
   * Next key for the create_role5 overloads that take no key. The post-increment gives each call
   * its own key, starting at 100.
   */
  public static int MONKEY = 100;
  public Nbu.Form my_form;
  float evu[] = null;
  float eye_pos[] = null;
  public Levi curr_cage_levi = null;
  public boolean is_first_touch_done = false;
  public final int MY_TANK_KEY;

  // key and mono of a freshly deployed role-5 jama
  static class mk {
    int key;
    Mono mon;

    mk(int key, Mono mon) {
      this.key = key;
      this.mon = mon;
    }
  }

  ////////////////////
  /// ANIME TANKS ////
  ////////////////////

  private Body anime3(int key, Mono mono, Visu visu) {
    // In the owner view with Zzu.is_owner_hyde set, this player's own tank gets an empty body.
    if (Zzu.is_owner_hyde && my_form.view_type == Nbu.Vt.OWNER && key == MY_TANK_KEY) {
      return new Body(new Body.Mref[0], null);
    }
    
    Nbu.Tank t = (Nbu.Tank) mono;
    Nbu.TankSpec ts = t.spec;

    if (ts.mesh == null) return new Body(new Body.Mref[0], null);
    ArrayList<Body.Mref> mrefs = new ArrayList<>();


    // A tank at or below the dead point is drawn tipped 90 degrees on Z.
    float rotZ  = t.point > game_spec().tank_dead_point() ? t.rotZ : 90;
    // This is a copy because the status 5 jitter below shifts it, and t.pos must keep its value.
    float pos[] = Vec.copy(t.pos);
    // Statuses 1 to 3 darken the colour to 80%. The scaling is done on a copy so visu.col keeps
    // its value.
    float col[] = (t.status == 1 || t.status == 2 || t.status == 3) ? Vec.scl(Vec.copy(visu.col), 0.8f) : visu.col;
    String tex = visu.tex;

    if (t.status == 5) {
        col = new float[] {1, 0, 0};
        // Each axis is shifted by rnd_f11()*0.3 anew on every frame, so the tank shakes.
        for (int i = 0; i < 3; i++) pos[i] += Uiu.rnd_f11()*0.3f;
    }

    Loca loca = new Loca(visu.scl, rotZ, t.rotX, t.rotY, null, pos);
    
    float shd = land().shadow_height;

    Nbu.mrefs_ary_add_world_with_shade
      (mrefs, shd, ts.mesh2nd != null && t.shared_age % 100 > 50 ? ts.mesh2nd : ts.mesh, col, tex, loca);

    if (is_mine(key) && (t.status == 1 || t.status == 2) && ts.shotable) { //[撃ち床]*********************

      Nbu.Cata scat = Catas.get(ts.shot);
      float sscl[] = new float[]{0.05f,0.05f, 0.05f};
      
      // Maximum shot range, for example live_tc 30 and pit 2 give 60 units.
      float scop = scat.live_tc * scat.pit;

      switch (game_spec().scope_type) { //[***照準***]***************************************************************************

      case CLOSE: {
        reloaded_bullet_clo(mrefs, t, +20.0f);
        aiming_scope_clo(mrefs, t, +20.0f, Nbu.C_GRA1, sscl);
        aiming_scope_clo(mrefs, t, +10.0f, Nbu.C_WHI1, sscl);
        break;
      } 
        
      case MAFTY: {
        reloaded_bullet_clo(mrefs, t, -30.0f);
        aiming_scope_clo(mrefs, t, -30.0f, Nbu.C_GRA1, sscl);
        aiming_scope_clo(mrefs, t, +10.0f, Nbu.C_WHI1, sscl);
        aiming_scope_clo(mrefs, t, scop, Nbu.C_REDT, sscl); //最大レンジ

        ArrayList<float[]> chinpo_dvecs = get_another_teams_shotable_dvecs(t.pos, key, true, true);
        for (int i = 0; i < chinpo_dvecs.size(); i++) {
          float dvec[] = chinpo_dvecs.get(i);
          float dist = Vec.dot(t.mvu, dvec);
          // Targets beyond maximum range get no MAFTY marks.
          if (dist >= scop) continue;
          // With a unit mvu this is the cosine of the angle to the target, so only targets within
          // about 32 degrees of the aim are marked.
          if (dist / Vec.abs(dvec) > 0.85f) {
            float vc[] = Vec.pls(t.pos, Vec.scl(t.mvu, dist)); //撃つ場所
            float ec[] = Vec.pls(t.pos, dvec); //エネミーの場所
            // Colours alternate by target index so that neighbouring marks can be told apart.
            float mark_col[] = (i % 2 == 0 ? Nbu.C_ORA1 : Nbu.C_WHI1);
            // Distances from the eye set the mark thickness, so far marks stay visible.
            float deve = Vec.abs(Vec.mns(ec, eye_pos));        // エネミーの遠近
            float dvce = Vec.abs(Vec.mns(vc, eye_pos));        // 撃つの遠近
            aiming_foot_clo(mrefs, ec, vc, mark_col, 0.5f, dvce);
            aiming_mafty_clo(mrefs, Vec.inv(t.mvu), ec, mark_col, deve); // エネミー側の矢印
            aiming_mafty_clo(mrefs, Vec.inv(t.mvu), vc, mark_col, dvce); // 撃つ側の矢印
          }
        }

        break;
      } 
        
      case LASER: {
        float vc[] = t.pos, vu[] = t.mvu, scop2 = scop/2.0f;
        float ec[] = Vec.pls(vc, Vec.scl(vu, +scop2));
            // The beam box is centred at half the maximum range along mvu, with half that range as
            // its z scale.
            float []sscl2 = new float[]{0.1f, 0.1f, scop2};
            float rotX = 0.0f;
      Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "sbox", Nbu.C_WHI1, "true_gray.png", new Loca(sscl2, t.mvu, rotX, ec));
        ArrayList<float[]> an_enemy_dvecs = get_another_teams_shotable_dvecs(t.pos, key, true, true);
        for (float dvec[] : an_enemy_dvecs) {
          float dist = Vec.dot(t.mvu, dvec);      
          if (dist / Vec.abs(dvec) > 0.85f) {
            float vc2[] = Vec.pls(t.pos, Vec.scl(t.mvu, dist));   // 撃つ場所（空中）
            aiming_scope_clo(mrefs, t, dist, Nbu.C_WHI1, sscl);
            float ec2[] = Vec.pls(t.pos, dvec);                   // 撃つ場所（地上：塀の向こう等の可能性)
            // LASER marks targets out of range too, but in gold instead of white.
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

    
    if (is_mine(key) && ts.navi_type == Nbu.Nt.JUMPER) {
      float vc[] = Vec.mns(t.pos, t.prev_pos);
      float vca = Vec.abs(vc);
      // Below 0.1 units of movement the direction is too unstable to probe, and dividing by vca
      // would blow up.
      if (vca > 0.1f) {
        // The probe runs from 5 to 100 units ahead along the last step's direction.
        float spt[] = Vec.pls(t.pos, Vec.scl(vc, (5.0f)/vca));
        float ept[] = Vec.pls(t.pos, Vec.scl(vc, (100.0f)/vca));
        Levi.Isc isc = Levi.nearest_isc_of_base_and_all_levis_crews_not_feat_past_clo(curr_cage_levi, mono_Dic, ept, spt, null, false);
        // A hit on the current cage is shown only if its normal is within about 26 degrees of up
        // (dot >= 0.9). A hit on any other levi is always shown.
        if (isc != null && ! (isc.levi == curr_cage_levi  && Vec.dot(isc.nor, UY()) < 0.9f)) {
          float []sscl = new float[]{0.1f, 0.1f, 0.1f};
          float rotZ2 = 0.0f;
          float rotX = 90.0f;
          mrefs.add(new Body.Mref("2Dpointer", Nbu.C_REDA, "true_gray.png", new Loca(sscl, rotZ2, rotX, t.rotY, null, isc.pos)));
        }
      }
    }

    if (is_mine(key)) {
      // Arrows show before the first touch, or while in status 1 or 2. Before the first touch they
      // are drawn with shade.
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

  void aiming_mafty_clo(ArrayList<Body.Mref> mrefs, float[] fr, float[] to, float[] col, float prof) {
    // At an eye distance of 100, rd is 0.15.
    float rd = prof * 0.0015f;
    float sz[] = new float[]{rd, 4.1666665f, rd};
    for (int i = 0; i < 3; ++i) {
      // This gives three quads at 30, 150 and 270 degrees around fr.
      float r = 120.0f * i + 30.0f;
      float mvu[] = Vec.uni(Vec.crs(fr, UY()));
      float mpi[] = Vec.pls(to, Vec.scl(Mat.m4v3(Mat.whi4(fr, r), mvu), 2.886836f));
      Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "quad", col, "true_gray.png", new Loca(sz, r, 0, Vec.rotY(fr), null, mpi));
    }
  }

  void aiming_scope_clo(ArrayList<Body.Mref> mrefs, Nbu.Tank t, float dist, float col[], float []sscl) {
    float rotZ = 0.0f;
    float rotX = 90.0f;
    Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "2Dpointer", col, "true_gray.png", new Loca(sscl, rotZ, rotX, t.rotY, null, Vec.pls(t.pos, Vec.scl(t.mvu, dist))));
  }
    
  void aiming_foot_clo(ArrayList<Body.Mref> mrefs, float[] fr, float[] to, float col[], float ht, float prof) {
    // At an eye distance of 100, rd is 0.05. ht scales the box length, and 0.5 halves it.
    float rd = prof * 0.0005f;
    float vu[] = Vec.mns(fr, to);
    // The box sits at the midpoint of fr and to, with half their distance as z scale.
    float center[] = Vec.pls(to, Vec.scl(vu, 0.5f));
    float []sscl = new float[]{rd, rd, Vec.abs(vu)/2 * ht};
    float rotX = Vec.rotX(vu);
    float rotY = Vec.rotY(vu);
    Nbu.mrefs_ary_add_world_with_shade(mrefs, land().shadow_height, "sbox", col, "true_gray.png", new Loca(sscl, 0, rotX, rotY, null, center));
  }

  void reloaded_bullet_clo(ArrayList<Body.Mref> mrefs, Nbu.Tank t, float prof) {
    // Loaded bullets form a ring of radius 0.5 around mvu at distance prof. With 4 loaded, da is
    // 90. With none loaded, the loop never divides.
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

  private void add_arrow_clo(ArrayList<Body.Mref> mrefs, Nbu.Tank t, float [] degYs, boolean is_x1) {
    // sin(age*PI/120) repeats every 240 ticks, so the arrows bob within ±1.5 of 7 units out.
    float yscl = (float)Math.sin((float)t.shared_age * Math.PI / 360 * 3) * 1.5f;
    for (int i = 0; i < degYs.length; ++i) {
      float mvu[] = Mat.m4v3(Mat.rot4("Y", degYs[i]), t.mvu);
      add_arrow_clo_clo(mrefs, Vec.pls(t.pos, Vec.scl(mvu, 7.0f + yscl)), Vec.rotY(mvu), Vec.rotX(mvu), 0.0f, is_x1);
    }
  }
    
  private void add_arrow_clo(ArrayList<Body.Mref> mrefs, Nbu.Tank t, float [][] degXYZs, boolean is_x1) {
    // Same 240-tick period as above, with an amplitude of 2.
    float yscl = (float)Math.sin((float)t.shared_age * Math.PI / 360 * 3) * 2.0f;
    for (int i = 0; i < degXYZs.length; ++i) {
      // Each row holds an x,y,z offset and then Y, X, Z degrees. Y is relative to the heading of
      // mvu.
      float degY = Vec.rotY(t.mvu) + degXYZs[i][3];
      float degX = degXYZs[i][4];
      float degZ = degXYZs[i][5];
      // The offset turns with the tank's rotY.
      float loca[] = Mat.m4v3(Mat.rot4("Y", t.rotY), degXYZs[i]);
      float mvu[] = Vec.scl(Mat.m4v3(Mat.m4m4(Mat.rot4("Y", degY), Mat.rot4("X", degX)), UZ()), yscl);
      add_arrow_clo_clo(mrefs, Vec.pls(t.pos, Vec.pls(loca, mvu)), degY, degX, degZ, is_x1);
    }
  }
    
  private void add_arrow_clo_clo(ArrayList<Body.Mref> mrefs, float []pos, float degY, float degX, float degZ, boolean is_x1) {
    float col[] = {0.7f, 0.2f, 0.2f};
    float []sscl = new float[]{0.2f, 0.1f, 0.2f};
    // is_x1 adds a shade. Otherwise a plain mref is added.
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
   * This runs only in the owner view. Jamas in status 1 get their age set 10 ticks before dead_tc,
   * so they finish dying soon. Others are killed at once.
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

  public Mono mono_in_deploy_queue(int key) {
    return mono_deploy_queue.get(key);
  }

  public Set<Integer> keyset_of_deploy_queue() {
    return mono_deploy_queue.keySet();
  }

  public mk reborn_role5(int key, Nbu.Jama j, String cata_name, Nbu.Cata c) {
    // The jama is reborn under the given key at the old jama's position. on_cata_height is false,
    // so y is kept from j.pos.
    return create_role5(key, cata_name, c, j.admiral_key, j.creator_key, j.pos, j.mvu, false);
  }

  public mk create_role5(String cata_name, int admiral_key, int creator_key, float pos[], float mvu[]) {
    return create_role5(MONKEY++, cata_name, Catas.get(cata_name), admiral_key, creator_key, pos, mvu, true);
  }

  public mk create_role5(String cata_name, Nbu.Cata c, int admiral_key, int creator_key, float pos[], float mvu[], boolean on_cata_height) {
    return create_role5(MONKEY++, cata_name, c, admiral_key, creator_key, pos, mvu, on_cata_height);
  }

  public mk create_role5(int key, String cata_name, Nbu.Cata c, int admiral_key, int creator_key, float pos[], float mvu[], boolean on_cata_height) {
    // Views other than owner get null, and no jama is made.
    if (my_form.view_type != Nbu.Vt.OWNER) return null;

    Visu visu;
    Nbu.RandBody rb;
    if (c.mesh != null) {
      visu = c.copied_visual(mesh_Dic);
      rb = null;
    } else {
      // Without a mesh, the cata's RandBody is used, or a new one is generated.
      rb = (c.rb != null ? c.rb : Nbu.RandBody.generate(null, null));
      visu = c.copied_visual(rb.mrefs, mesh_Dic);
    }

    // Colour precedence: the admiral tank's colour first, then, for shots, the creator's colour.
    if (is_tank(admiral_key)) {
      visu.col = tank_col(admiral_key);
    } else if (c.char_type == Nbu.Ct.SHOT && mono_Dic.get(creator_key) != null) {
      visu.col = mono_Dic.get(creator_key).visual.col;
    }

    // on_cata_height: the y coordinate is taken from the cata instead of pos
    Nbu.Jama j = new Nbu.Jama(cata_name, c, rb, admiral_key, creator_key,
                              pos[0], on_cata_height ? c.height : pos[1], pos[2], mvu, visu);
    // Without a cata texture, one is clipped from the base bitmap at pos, facing mvu flattened to
    // XZ. This happens before deploy.
    if (c.tex == null) jama_set_tex_and_bitmap_as_clipped_clo(j);
    deploy_monodic(key, j);
    return new mk(key, j);
  }

  private void take_jama(Nbu.Jama j, int ad) {
    // Taking a jama heals it fully, hands it to the new admiral with that admiral's colour, and
    // flags it for the betray heart.
    j.hp = j.cata.MaxHP;
    j.admiral_key = ad;
    j.visual.col = tank_col(ad);
    j.is_betray_this_turn = true;
  }
  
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
    Nbu.Jama j = (Nbu.Jama) mono;
    
    // Jamas behind the eye plane are culled.
    if (evu != null && Vec.dot(evu, Vec.mns(mono.pos, eye_pos)) < 0) return new Body(new Body.Mref[0], null);

    // The texture is uploaded lazily. The frame that uploads it draws nothing, and drawing starts
    // on the next frame.
    if (txtr_Dic.get(visu.tex) == null) {
      if (j.bitmap != null) {
        deploy_txtrdic(visu.tex, j.bitmap);
      }
      return new Body(new Body.Mref[0], null);
    }

    ArrayList<Body.Mref> mrefs = new ArrayList<>();
    Nbu.Cata c = j.cata;
    float sscl[] = Vec.copy(visu.scl);
    
    if (j.status != 1) { //非dead分岐
      if (c.heal_tc > 0 && j.hp < c.MaxHP) {
        // The float cast keeps the ratio from truncating, for example hp 30 of 60 halves the
        // height.
        float rate = (float)(j.hp)/c.MaxHP;
        sscl[1] *= rate;
      }
      if (c.purupuru_percentage > 0) {
        // The scale wobbles by a factor of 1 + rnd_f11()*percentage/100 on every frame.
        sscl = Vec.scl(sscl, 1 + (Uiu.rnd_f11() * c.purupuru_percentage / 100));
      }
    }

    Loca spike_spin_loca = null;
    if (j.status != 1 && c.anime_rot_pits != null) { //アニメでぐるぐる回したい時
      float d[] = c.anime_rot_pits;
      float age = j.shared_age;
      // Only the first non-zero axis of anime_rot_pits spins, and the angle grows with age.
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

    // A dead jama below cata height is drawn flat, with no shade.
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

  static float[] rotXY_to_mvu(float rotX, float rotY) {
    return Mat.m4v3(Mat.m4m4(Mat.rot4("X", rotX), Mat.rot4("Y", rotY)), new float[]{0,0,1});
  }
    
  static float[] mvu_to_rotXY(float mvu[]) {
    float rotX = Vec.rotX(mvu);
    // Near vertical, yaw is unstable, so it is pinned to 0.
    float rotY = (Math.abs(rotX) > 89.7f ? 0.0f : Vec.rotY(mvu));
    return new float[]{rotX, rotY};
  }

}
