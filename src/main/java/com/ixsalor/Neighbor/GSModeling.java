/*
 * Runs a modeling stage in which each player builds a model from primitive or previously saved
 * meshes. Each piece is a role-5 jama with the model_JARG cata, and the model is saved as a
 * serialized Modeling file whose name starts with the player's tank key. Editing state lives in
 * static maps keyed by tank key, and stagestart_create_role5s_clo recreates most of them each
 * stage. Touches reach drive5_jama_touched_clo and the real_*_empty handlers, which pan the view,
 * move the selected part, queue a selector tap in to_owner_Dic for timer_first_top_clo to resolve,
 * or dispatch to a model_* button handler. Three Anime7All tasks draw the gizmo, the selector grid
 * and the shadows, and jbtn_drive_task re-places the buttons every frame.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.OpenGLUtil.Mesh;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GSModeling extends GameSpec{
	public static final String MODELING_DIR = "Modeling";
	/**
	 * Cata name that marks a jama as a model part; part lists, shadows, saving and the dispatch to
	 * model_start_tra_or_pan all filter on it.
	 */
	private static final String CATA_JARG = "model_JARG";
	/**
	 * create_file_name puts this after a trailing underscore, so saved names end in an underscore
	 * followed by .mod.
	 */
	private static final String FILE_EXTENSION = ".mod";
	/**
	 * Smallest downward offset given to shadows in mrefs_ary_add_Xrotated_shadow_clo, whatever the
	 * lowest part height.
	 */
	private static final float SHADOW_HEIGHT_LIMIT = 25f;
	private static final float AXIS_LENGTH = 30f;
	public static final float GUI_CLIPZ = -0.9f; // ダイアログGUIのZ座標
	/**
	 * Scales the screen-based lower bound on the shadow offset in
	 * mrefs_ary_add_Xrotated_shadow_clo.
	 */
	static final float SR = 0.7f;
	/**
	 * Primitive mesh groups. Together they follow the user's own models in the add lineup, and
	 * bias_of counts how many of a model's parts fall in each group.
	 */
	private static final String[] MARUS = {"cone", "maru", "hmaru", "kyuu", "kyuu6", "1/2kyu", "1/4kyu"};
	private static final String[] FLATS = {"quad", "tri2", "penta", "sbox", "gyan", "oct4", "oct8", "sand"};
	private static final String[] RINGS = {"wakka", "niko", "tor", "dtor", "htor", "elb", "melb", "melb4", "lelb", "telb"};
	/**
	 * Distance from the eye center at which get_tra_mark_pmr places the translate mark, on the ray
	 * toward the selected part.
	 */
	private static final float TRA_MARK_DIST = 15f;
	private static final float TRA_MARK_SIZE_MAX = 0.75f;
	/**
	 * Size a newly added part is scaled to, and the base size of every part cata.
	 */
	private static final float ADD_JARG_DEFAULT_SIZE = 10f;
	
	/**
	 * Floor for tank.eye_far when zooming.
	 */
	private static final float EYE_FAR_MIN = 74.9f;
	/**
	 * Reference eye distance taken at stage start. pan_clo scales the turn per unit of drag by
	 * DEFAULT_EYE_FAR / eye_far, so panning is slower when the eye is farther away.
	 */
	private static float DEFAULT_EYE_FAR;
	/**
	 * Selected part per tank. An absent key means nothing is selected, which hides the gizmo and
	 * disables the part-editing buttons.
	 */
	private static HashMap<Integer, Integer> active_jarg_Dic = new HashMap<>();
	/**
	 * Its presence means a pan drag is under way. active_visualizer_task copies it into the tank
	 * each frame, and jbtn_drive_task hides the buttons meanwhile.
	 */
	private static HashMap<Integer, float[]> pan_values_Dic = new HashMap<>(); // float[0:3] = mvu, float[3] = deg
	/**
	 * Present while the zoom button is held, which hides the buttons.
	 */
	private static HashMap<Integer, Boolean> zoom_flag_Dic = new HashMap<>();
	/**
	 * Present from grabbing the translate mark on the selected part until that touch ends; while
	 * it is present, drags move the part.
	 */
	private static HashMap<Integer, Boolean> tra_flag_Dic = new HashMap<>();
	/**
	 * Role-7 key of the tank's open selector. Its presence routes taps to the selector and blocks
	 * panning.
	 */
	private static HashMap<Integer, Integer> selector_Dic = new HashMap<>();
	/**
	 * Touch ray of the last tap made while a selector was open, waiting for timer_first_top_clo,
	 * which removes it.
	 */
	private static HashMap<Integer, Ogu.Line> to_owner_Dic = new HashMap<>();
	/**
	 * File name of the model being edited; save is disabled while it is absent.
	 */
	private static HashMap<Integer, String> file_name_Dic = new HashMap<>();
	/**
	 * Present while grid mode is on. In grid mode the view snaps to 90 degrees after each pan,
	 * translation follows one screen axis, scaling is uniform and rotation turns only about the
	 * screen z axis.
	 */
	private static HashMap<Integer, Boolean> grid_flag_Dic = new HashMap<>();
	/**
	 * Undo stack per tank, with the last entry undone first. The list must exist before
	 * jbtn_drive_task reads its size.
	 */
	private static HashMap<Integer, ArrayList<Undo>> undo_jarg_Dic = new HashMap<>();
	/**
	 * RandBodies of the saved models on the read selector's current page, keyed by file name;
	 * item_selector_task draws from it.
	 */
	private static HashMap<Integer, HashMap<String, Nbu.RandBody>> reading_lineup_Dic = new HashMap<>();
	/**
	 * Lowest y of the tank's live parts. It is absent when the tank has none, and then no part
	 * shadows are drawn.
	 */
	private static HashMap<Integer, Float> lowest_ypos_Dic = new HashMap<>(); // for shadow
	/**
	 * Snapshot taken when the para button is pressed: position x, y and z, then rotX and rotY from
	 * the up vector, then rotZ. Every later move of that touch restarts from it.
	 */
	private static HashMap<Integer, float[]> para_params_Dic = new HashMap<>();
	/**
	 * Icon scale per mesh or file name for the selectors. Entries are only ever added, never
	 * cleared, so entries from earlier stages remain.
	 */
	private static HashMap<String, float[]> scales_both_lineup_Dic = new HashMap<>();
	/**
	 * Per-tank sum of pan movement since the drag began. Unlike the maps above it is an instance
	 * field, and stage start does not reset it.
	 */
	private HashMap<Integer, Float> pan_integral_Dic = new HashMap<>();
	
	/**
	 * Eight coarse levels, mostly 0 to 4, that bias_of derives from a saved model's proportions
	 * and part mix.
	 */
	public static class Bias{
		int xlen, ylen, zlen, cntr, maru, flat, ring, kind;
		Bias(int _xlen, int _ylen, int _zlen, int _cntr, int _maru, int _flat, int _ring, int _kind){
			xlen = _xlen;
			ylen = _ylen;
			zlen = _zlen;
			cntr = _cntr;
			maru = _maru;
			flat = _flat;
			ring = _ring;
			kind = _kind;
		}
		public void print(String tag){
			Uiu.log("---- %s : Bias Print ----", tag);
			Uiu.log("xlen %d", xlen);
			Uiu.log("ylen %d", ylen);
			Uiu.log("zlen %d", zlen);
			Uiu.log("cntr %d", cntr);
			Uiu.log("maru %d", maru);
			Uiu.log("flat %d", flat);
			Uiu.log("ring %d", ring);
			Uiu.log("kind %d", kind);
		}
		/**
		 * Buckets a rate centered on 1 into levels 0 to 4, with edges at 1 + step*(level-2) +
		 * step/2. With step 0.25 the edges are 0.625, 0.875, 1.125 and 1.375, so a rate of 1.0
		 * gives 2 and 1.5 gives 4. A NaN rate fails every comparison and also gives 4.
		 */
		public static int rate2level_ctr1_clo(float rate, float rate_step){
			for(int level = 0; level < 4; level++){
				if(rate < rate_step * (level-2) + 1f + rate_step/2f){
					return level;
				}
			}
			return 4;
		}
		/**
		 * Buckets a rate up to 1 into levels 4 down to 0 by how close it is to 1. With step 0.1, a
		 * rate above 0.9 gives 4, above 0.8 gives 3, above 0.7 gives 2, above 0.6 gives 1, and
		 * anything lower gives 0.
		 */
		public static int rate2level_max1_clo(float rate, float rate_step){
			for(int level = 0; level < 4; level++){
				if(rate > 1f - rate_step * (level+1)){
					return 4 - level;
				}
			}
			return 0;
		}
	}
	/**
	 * World length of one selector cell at the GUI depth. Clip points one cell right and one cell
	 * up from the center are mapped to world space, and the shorter of the two distances is kept
	 * so icons fit both ways.
	 */
	private static float selector_pit_of(Neighbor nb, int type){
		int xdiv = GRID_XDIV(type);
		int ydiv = GRID_YDIV(type);
		float[] clip_xr = {2f/xdiv, 0f, GUI_CLIPZ};
		float[] clip_yr = {0f, 2f/ydiv, GUI_CLIPZ};
		float[] pos0 = nb.pos_clip2world(new float[] {0f, 0f, GUI_CLIPZ});
		float[] pos_xr = nb.pos_clip2world(clip_xr);
		float[] pos_yr = nb.pos_clip2world(clip_yr);
		float len_xr = Vec.abs(Vec.mns(pos_xr, pos0));
		float len_yr = Vec.abs(Vec.mns(pos_yr, pos0));
		return Math.min(len_xr, len_yr);
	}
	/**
	 * Column count for selector type 0 (add) or 1 (read); any other type throws.
	 */
	private static int GRID_XDIV(int type){
		return new int[] {6, 3}[type];
	}
	private static int GRID_YDIV(int type){
		return new int[] {8, 5}[type];
	}
	/**
	 * Items per page, not counting the border cells: 4*6 = 24 for type 0 and 1*3 = 3 for type 1.
	 */
	private static int NUM_IN_PAGE(int type){
		return (GRID_XDIV(type)-2) * (GRID_YDIV(type)-2);
	}
	/**
	 * Maps an interior cell to a lineup index, row by row: for type 0, cell (2, 3) is (2-1) +
	 * 4*(3-1) = 9. Border cells and indexes past the page array give null, which callers treat as
	 * an empty cell.
	 */
	private static String grid2mesh(int type, int ix, int iy, String[] mesh_array){
		if(ix != 0 && ix != GRID_XDIV(type)-1 && iy != 0 && iy != GRID_YDIV(type)-1
		&& (ix-1) + (GRID_XDIV(type)-2) * (iy-1) < mesh_array.length){
			return mesh_array[(ix-1) + (GRID_XDIV(type)-2) * (iy-1)];
		}
		return null;
	}
	/**
	 * Inverse of grid2clip: the column is counted from clip x at the left, the row from clip y at
	 * the top. For type 1 the center (0, 0) gives (int)1.5 = 1 and -(int)(-2.5) = 2, i.e. cell (1,
	 * 2).
	 */
	private static int[] clip2grid(int type, float clipx, float clipy){
		int ix = (int)((clipx+1f)/(2f/GRID_XDIV(type)));
		int iy = -(int)((clipy-1f)/(2f/GRID_YDIV(type)));
		return new int[] {ix, iy};
	}
	/**
	 * Measures a drag in a view-aligned plane. Both touch rays are intersected with a plane
	 * through fixed_pos whose normal is mvu pitched by deg about the horizontal axis. The
	 * difference is projected onto the plane's horizontal axis (dx) and onto the axis
	 * perpendicular to it (dy). pan_clo and the rot, scl and zoom handlers all take their amounts
	 * from it.
	 */
	private static float[] get_moved_dxdy(float deg, float[] fixed_pos, float[] mvu, Ogu.Line line_prev, Ogu.Line line_next){
		float[] haxis = Vec.crs(UY(), mvu); //pitch axis
		float[] face_mvu = Mat.m4v3(Mat.whi4(haxis, deg), mvu);
		Ogu.Face face = new Ogu.Face(fixed_pos, face_mvu);
		float[] line0 = Vec.uni(Vec.crs(mvu, UY()));
		float[] line1 = Vec.uni(Vec.crs(line0, face_mvu));
		float[] dlt = Vec.mns(Ogu.isc(line_next, face), Ogu.isc(line_prev, face));
		return new float[] {Vec.dot(dlt, line0), Vec.dot(dlt, line1)};
	}
	/**
	 * Snapshot of one part for the undo stack. A null mesh records that the part did not exist
	 * yet, so undoing that entry deletes the part.
	 */
	public static class Undo{
		int jkey;
		String mesh;
		float[] scl;
		float[] pos;
		float[] mvu;
		float deg;
		Undo(int _jkey, Nbu.Jama jama){
			jkey = _jkey;
			if(jama != null){
				mesh = jama.visual.mesh;
				scl = Vec.copy(jama.visual.scl);
				pos = Vec.copy(jama.pos);
				mvu = Vec.copy(jama.mvu);
				deg = jama.rotZ;
			}else{
				mesh = null;
			}
		}
		/**
		 * Chooses by current state. If the part is gone, it is recreated under its old key and
		 * selected. If the snapshot has no mesh, the part is removed. Otherwise scale, position,
		 * up vector and rotZ are put back and the mesh is left as it is. The lowest height is
		 * recomputed afterwards, since any of these can change it.
		 */
		public void do_undo(Neighbor nb, Neighbor owner){
			Nbu.Jama jama = Nbu.jkey2jama(jkey);
			if(jama == null){
				Neighbor.mk kmon = deploy_jarg_clo(jkey, nb, owner.MY_TANK_KEY, mesh, pos, mvu, deg, scl);
				activate_clo(owner.MY_TANK_KEY, jkey, (Nbu.Jama)kmon.mon);
			}else if(mesh == null){
				remove_jarg_clo(nb, owner, jkey, jama);
			}else{
				jama.visual.scl = scl;
				jama.pos = pos; 
				jama.mvu = mvu;
				jama.rotZ = deg;
			}
			sync_lowest_ypos_Dic(owner.MY_TANK_KEY, nb);
		}
	}
	
	/**
	 * Layout of one button. cata_name is also the case label in drive5_jama_touched_clo and
	 * jbtn_drive_task. mesh is shown while the button is enabled, size_rate multiplies the add
	 * selector's cell pitch, and clipX/clipY give the unrotated screen position.
	 */
	private static class M_Btn{
		String cata_name;
		String mesh;
		Bitmap bmp;
		float size_rate;
		float[] col;
		float clipX, clipY;
		M_Btn(String _cnam, String _mesh, Bitmap _bmp, float _sz, float[] _col, float clipx, float clipy){
			cata_name = _cnam;
			mesh = _mesh;
			bmp = _bmp;
			size_rate = _sz;
			col = _col;
			clipX = clipx;
			clipY = clipy;
		}
	}
	/**
	 * Buttons created for every player at stage start; their label bitmaps are drawn once, when
	 * the class is initialized.
	 */
	static M_Btn[] M_BTNS = {
		new M_Btn("model_add" , "kyuu",  GSModeling.bmp("add" ), 0.7f, Nbu.C_REDA, -0.8f,  0.8f),
		new M_Btn("model_del" , "kyuu",  GSModeling.bmp("del" ), 0.7f, Nbu.C_BLUT,  0.0f,  0.8f),
		new M_Btn("model_mir" , "kyuu",  GSModeling.bmp("mir" ), 0.7f, Nbu.C_HADA,  0.8f,  0.8f),
		new M_Btn("model_copy", "kyuu",  GSModeling.bmp("copy"), 0.7f, Nbu.C_YEL0,  0.8f,  0.6f),
		new M_Btn("model_rot" , "kyuu",  GSModeling.bmp("rot" ), 0.7f, Nbu.C_ORA1,  0.6f,  0.2f),
		new M_Btn("model_scl" , "kyuu",  GSModeling.bmp("scl" ), 0.7f, Nbu.C_GRET,  0.6f, -0.2f),
		new M_Btn("model_grid", "kyuu",  GSModeling.bmp("grid"), 0.7f, Nbu.C_WHI1,  0.0f, -0.8f),
		new M_Btn("model_zoom", "kyuu",  GSModeling.bmp("zoom"), 0.7f, Nbu.C_CYA2, -0.8f,  0.0f),
		new M_Btn("model_save", "kyuu",  GSModeling.bmp("save"), 0.7f, Nbu.C_PUR1,  0.8f, -0.6f),
		new M_Btn("model_read", "kyuu",  GSModeling.bmp("read"), 0.7f, Nbu.C_PIN1,  0.4f,  0.8f),
		new M_Btn("model_undo", "kyuu",  GSModeling.bmp("undo"), 0.7f, Nbu.C_CRE1, -0.4f,  0.8f),
		new M_Btn("model_next", "kyuu",  GSModeling.bmp("next"), 0.7f, Nbu.C_HADA, -0.8f,  0.4f),
		new M_Btn("model_para", "kyuu",  GSModeling.bmp("para"), 0.7f, Nbu.C_GOLD,  0.8f,  0.0f),
	};
	/**
	 * Cell pitch of the add selector (index 0) and the read selector (index 1). It is set at stage
	 * start, before anything that is sized by it.
	 */
	private static float[] SELECTOR_PIT = new float[2];
	/**
	 * Degrees each player's screen area is turned about the clip z axis, one row per player count;
	 * with two players the second is turned 180. Button positions, selector cells and taps are
	 * rotated by it.
	 */
	private static float[][] bZrot = {{0}, {0,180}, {90,-90,90}, {0,0,180,180}};
	GSModeling(String default_tank, String default_land, boolean is_team_game, int players_num_enough, GameSpec.Gt gaze_type, GameSpec.St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group){
		super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
	}
	/**
	 * Lineup for the add selector. Saved files that already exist as meshes in Neighbor.Md come
	 * first, then the round, flat and ring primitives, in that order.
	 */
	protected ArrayList<String> AddingLineup(){
		ArrayList<String> rna = new ArrayList<>();
		ArrayList<String> userRna = new ArrayList<>();
		for(String file_rn : Uiu.list_files(MainActivity.ma, SubDir())){
			if(Neighbor.Md.get(file_rn) != null){
				userRna.add(file_rn);
			}
		}
		rna.addAll(userRna);
		rna.addAll(Arrays.asList(MARUS));
		rna.addAll(Arrays.asList(FLATS));
		rna.addAll(Arrays.asList(RINGS));
		return rna;
	}
	/**
	 * Appends the parts of every readable saved model to the stage's Args.
	 */
	@Override ArrayList<Args> args_append_clo(){
		return current_stored_argss(MODELING_DIR);
	}
	@Override public int tank_dead_point(){
		return -1;
	}
	/**
	 * Replaces the third default vector with the second one scaled by -100.
	 */
	@Override float[][] role3_default_vecs_xyz(LandSpec landSpec, float y, int pidx){
		float[][] xyz = super.role3_default_vecs_xyz(landSpec, y, pidx);
		xyz[2] = Vec.scl(xyz[1], -100f);
		return xyz;
	}
	@Override void stagestart_update_imageview_clo(Neighbor nb){
		update_imageview_by_file_name();
	}
	/**
	 * Shows one label per player. The label is the third underscore-separated field of the file
	 * name, which create_file_name fills with the random key, or four dashes before the player has
	 * a model.
	 */
	static void update_imageview_by_file_name(){
		ArrayList<String> texts = new ArrayList<>();
		for(int i_g = 0; i_g < Nbu.current_player_num; i_g++){
			int tank_key = Neighbor.TANK_KEYS[i_g];
			String file_name = file_name_Dic.get(tank_key);
			if(file_name == null){
				texts.add("----");
			}else{
				texts.add(file_name.split("_")[2]);
			}
		}
		MainActivity.ma.imv.update_imageview_only_texts(texts);
	}
	private static void file_name_Dic_put_clo(int tank_key, String file_name){
		file_name_Dic.put(tank_key, file_name);
		update_imageview_by_file_name();
	}
	@Override String play_music_clo(){
		return "_C_120_8groove_AmCDmC_p7r8.wav";
	}
	/**
	 * Starts a stage from blank state. The static maps are rebuilt because they would otherwise
	 * carry the last stage's parts and selections. SELECTOR_PIT is set before scales_both_lineup
	 * and the buttons use it. One visualizer role-7 serves all players. Each tank then gets every
	 * button, its own shadow-and-axis role-7 at its fixed position, an empty undo stack and an
	 * empty read lineup.
	 */
	@Override void stagestart_create_role5s_clo(Neighbor nb){
		to_owner_Dic = new HashMap<>();
		active_jarg_Dic = new HashMap<>();
		pan_values_Dic = new HashMap<>();
		zoom_flag_Dic = new HashMap<>();
		tra_flag_Dic = new HashMap<>();
		selector_Dic = new HashMap<>();
		file_name_Dic = new HashMap<>();
		grid_flag_Dic = new HashMap<>();
		undo_jarg_Dic = new HashMap<>();
		reading_lineup_Dic = new HashMap<>();
		lowest_ypos_Dic = new HashMap<>();
		para_params_Dic = new HashMap<>(); 
		// Indexed by player count minus one.
		DEFAULT_EYE_FAR = default_gEyeFar[Nbu.current_player_num-1];
		SELECTOR_PIT[0] = selector_pit_of(nb, 0);
		SELECTOR_PIT[1] = selector_pit_of(nb, 1);
		scales_both_lineup_Dic.putAll(scales_both_lineup());
		nb.create_role7(ZV(), UZ(), 0f, active_visualizer_task, null, null, null, null, null);
		for(int i_g = 0; i_g < Nbu.current_player_num; i_g++){
			int tank_key = Neighbor.TANK_KEYS[i_g];
			for(M_Btn mbtn : M_BTNS){
				float siz = mbtn.size_rate * SELECTOR_PIT[0];
				Nbu.Cata cata = new Nbu.Cata(mbtn.col, "tex:"+mbtn.cata_name, mbtn.mesh, siz, null, Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE, 0f, null, 0f, 999, 0, Integer.MAX_VALUE, 500, 0f, 0, 0f, 0, 0f, 0f, null, 0f, 0, "_splice_po5.wav", true, null, false, 0f, siz/2f, 2f);
				// The drive task re-places the button every frame and shows or hides it.
				cata.drive_last = jbtn_drive_task;
				Nbu.Jama jbtn = (Nbu.Jama)nb.create_role5(mbtn.cata_name, cata, Neighbor.GOD_KEY, tank_key, ZV(), UZ(), true).mon;
				jbtn.bitmap = mbtn.bmp;
			}
			Nbu.Tank tank = Nbu.tkey2tank(tank_key);
			// Anchored at the tank's fixed position and heading; shadow_and_axis_task draws axis
			// shadows only when the anchor matches fixed_pos.
			nb.create_role7(tank.fixed_pos, horizontalDirOf(tank), 0f, shadow_and_axis_task, null, null, null, null, null);
			undo_jarg_Dic.put(tank_key, new ArrayList<Undo>());
			reading_lineup_Dic.put(tank_key, new HashMap<String, Nbu.RandBody>());
		}
		for(int i_g = 0; i_g < Nbu.current_player_num; i_g++){
			MainActivity.ma.nb_array.get(i_g).CC_update(Nbu.C_GRA0);
		}
	}
	/**
	 * Icon scales for both selectors. The mesh table merges the legend primitives with saved model
	 * parts and Neighbor.Argss, so user models can be sized too. Add icons get 0.8 of the add
	 * pitch, and each tank's saved files get 0.8 of the read pitch. A name in both lists keeps the
	 * read size, because that loop runs last.
	 */
	private HashMap<String, float[]> scales_both_lineup(){
		final float SCALE_RATE = 0.8f;
		HashMap<String, float[]> scl = new HashMap<>();
		ArrayList<Args> argss = new ArrayList<>();
		argss.addAll(GSModeling.current_stored_argss(SubDir()));
		argss.addAll(Neighbor.Argss);
		ArrayList<Args> deduped = Neighbor.args_deduplicate(argss);
		HashMap<String, Mesh> meshTable = Ogu.argsary2meshdic(Args.merge(Args.LEGEND_PRIM, deduped.toArray(new Args[deduped.size()])));
		for(String rn : AddingLineup()){
			scl.put(rn, Visu.size2scl(rn, SELECTOR_PIT[0] * SCALE_RATE, meshTable));
		}
		for(int i_g = 0; i_g < Nbu.current_player_num; i_g++){
			for(String file_rn : GSModeling.saved_model_file_names(SubDir(), Neighbor.TANK_KEYS[i_g])){
				scl.put(file_rn, Visu.size2scl(file_rn, SELECTOR_PIT[1] * SCALE_RATE, meshTable));
			}
		}
		return scl;
	}
	/**
	 * Legend primitive Args whose name equals rn, in LEGEND_PRIM order.
	 */
	private static Args[] argss_of_legend(String rn){
		ArrayList<Args> legend_argss = new ArrayList<>();
		for(Args args : Args.LEGEND_PRIM){
			if(args.name.equals(rn)){
				legend_argss.add(args);
			}
		}
		return legend_argss.toArray(new Args[0]);
	}
	/**
	 * Saved form of a model, with one list entry per part, all lists in the same order. The lists
	 * hold the mesh name, v0 the scale, v1 the tank-relative position, and f0, f1, f2 the Z, X and
	 * Y angles. A file whose object does not read back as a Modeling is deleted by File2Modeling.
	 */
	public static class Modeling implements Serializable{
		ArrayList<String> mesh = new ArrayList<>();
		ArrayList<float[]> v0 = new ArrayList<>();
		ArrayList<float[]> v1 = new ArrayList<>();
		ArrayList<Float> f0 = new ArrayList<>();
		ArrayList<Float> f1 = new ArrayList<>();
		ArrayList<Float> f2 = new ArrayList<>();
		Modeling(Nbu.RandBody rb){
			for(Args args : rb.welding_argss){
				mesh.add(args.rn);
				v0.add(args.v0);
				v1.add(args.v1);
				f0.add(args.f0);
				f1.add(args.f1);
				f2.add(args.f2);
			}
		}
	}
	/**
	 * Rebuilds a RandBody from the saved columns. Every part's Args is named rn and numbered with
	 * gidx 0 to gcnt-1, so the parts are grouped under that one name.
	 */
	public static Nbu.RandBody Modeling2RandBody(Modeling modeling, String rn){
		ArrayList<Body.Mref> mrefs = new ArrayList<>();
		ArrayList<Args> argss = new ArrayList<>();
		int gcnt = modeling.mesh.size();
		int gidx = 0;
		for(int i = 0; i < gcnt; i++, gidx++){
			mrefs.add(new Body.Mref(modeling.mesh.get(i), null, null, new Loca(modeling.v0.get(i), modeling.f0.get(i), modeling.f1.get(i), modeling.f2.get(i), null, modeling.v1.get(i))));
			argss.add(new Args(rn, 10, 0, "modeling", gidx, gcnt, null, modeling.mesh.get(i), modeling.f0.get(i), modeling.f1.get(i), modeling.f2.get(i), 0.0, modeling.v0.get(i), modeling.v1.get(i), null, null, 0,0,0,0, null, null,null,null));
		}
		return new Nbu.RandBody(mrefs.toArray(new Body.Mref[0]), argss.toArray(new Args[0]));
	}
	public static void Modeling2File(Modeling modeling, String SubDir, String file_name){
		Uiu.write_object_file(modeling, Uiu.into_files(MainActivity.ma, file_name, SubDir));
	}
	/**
	 * Returns null after deleting the file when the stored object is not a Modeling, so callers
	 * get null for such a file.
	 */
	public static Modeling File2Modeling(String SubDir, String file_name){
		Object object = Uiu.read_object_file(Uiu.from_files(MainActivity.ma, file_name, SubDir));
		try{
			return (Modeling)object;
		}catch(ClassCastException e){
			e.printStackTrace();
			Uiu.kill_files(MainActivity.ma, file_name, SubDir);
			Uiu.log("file %s is not latest Modeling class, so now deleted %s", file_name, file_name);
			return null;
		}
	}
	/**
	 * Saves only when a touch ends within the button's touch radius and the tank has both parts
	 * and a file name. Parts are converted to the tank-relative frame first, so a loaded model is
	 * placed relative to whichever tank loads it.
	 */
	private static void model_save(Neighbor nb, Nbu.Jama jama, String SubDir){
		if(jama.touching_event != Nbu.Jama.Tch.ENDED){ return; }
		float dis = Ogu.dst(jama.touching_line_next, jama.pos);
		if(dis > jama.cata.rad_touch){ return; }
		Nbu.RandBody rb = monoDic2RandBody(nb.MY_TANK_KEY);
		String file_name = file_name_Dic.get(nb.MY_TANK_KEY);
		if(rb == null || file_name == null){ return; }
		Sdp.play("_splice_drone_betray_24bit.wav", 1f);
		Modeling modeling = new Modeling(rb);
		Modeling2File(modeling, SubDir, file_name);
		Uiu.log("FILE-NAME IS %s", file_name);
		rb.Args2Code_4args_append_clo();
	}
	/**
	 * Slice for one page starting at s_idx. The end is clamped to the list size, so the last page
	 * may be short.
	 */
	private static String[] pickup_strings(ArrayList<String> all, int s_idx, int num){
		List<String> sublist = all.subList(s_idx, Math.min(s_idx+num, all.size()));
		return sublist.toArray(new String[0]);
	}
	/**
	 * Loads one page of the tank's saved files, newest first. It replaces the tank's previous
	 * lineup map so that item_selector_task draws only this page, and returns the file names for
	 * the selector.
	 */
	private static String[] pickup_reading_lineup(String SubDir, int tank_key, int s_idx, int num){
		ArrayList<String> file_names = saved_model_file_names(SubDir, tank_key);
		if(file_names.size() == 0){ return new String[0]; }
		List<String> sublist = file_names.subList(s_idx, Math.min(s_idx+num, file_names.size()));
		HashMap<String, Nbu.RandBody> dic = new HashMap<>();
		for(String file_name : sublist){
			Modeling modeling = File2Modeling(SubDir, file_name);
			dic.put(file_name, GSModeling.Modeling2RandBody(modeling, file_name));
		}
		reading_lineup_Dic.put(tank_key, dic);
		return sublist.toArray(new String[0]);
	}
	/**
	 * On touch end, opens the read selector at page 0. Its int slots are the owner's tank key, the
	 * page start and selector type 1. With no saved files, only a message is shown.
	 */
	private static void model_read(Neighbor nb, Neighbor owner, Nbu.Jama jama, String SubDir){
		switch(jama.touching_event){
		case ENDED: {
			int tank_key = owner.MY_TANK_KEY;
			String[] saved_models = pickup_reading_lineup(SubDir, tank_key, 0, NUM_IN_PAGE(1));
			if(saved_models.length > 0){
				int selector_key = nb.create_role7(ZV(), UZ(), 0f, item_selector_task, null, saved_models, null, null, new int[] {tank_key, 0, 1}).key;
				selector_Dic.put(tank_key, selector_key);
			}else{
				Nbu.print_player("no model yet", Nbu.C_WHI1, Neighbor.player_index_of(tank_key), 4f, 0.8f, 0f, true);
			}
		}break;
		}//sw
	}
	/**
	 * Snaps the selected part according to how far the drag ray ends from the button center. Each
	 * step restarts from the BEGAN snapshot, so only one snap applies at a time and dragging back
	 * inward undoes it.
	 */
	private static void model_para(Neighbor nb, Nbu.Jama jama){
		// Distance bands, in order: no change; flatten on the side axis, the y axis or the forward
		// axis; snap the up vector; snap yaw to the tank heading; snap rotZ. Past 2.1 the snapshot
		// is simply restored.
		final float THRESH[] = {0.3f, 0.6f, 0.90000004f, 1.2f, 1.5f, 1.8000001f, 2.1000001f};
		// Pitches beyond this count as pointing straight up or down.
		final float VERTICAL_LIMIT = 89.7f;
		int tank_key = nb.MY_TANK_KEY;
		Nbu.Tank tank = Nbu.tkey2tank(tank_key);
		Integer j_key_or_null = active_jarg_Dic.get(tank_key);
		if(j_key_or_null == null){ return; }
		Nbu.Jama jarg = Nbu.jkey2jama(j_key_or_null);
		switch(jama.touching_event){
		case BEGAN:
			// MOVED and ENDED read this snapshot, so a para touch has to begin on the button while
			// a part is selected.
			para_params_Dic.put(tank_key, new float[] {jarg.pos[0], jarg.pos[1], jarg.pos[2], Neighbor.mvu_to_rotXY(jarg.mvu)[0], Neighbor.mvu_to_rotXY(jarg.mvu)[1], jarg.rotZ});
			break;
		case MOVED:
		case ENDED:{
			float dst = Ogu.dst(jama.touching_line_next, jama.pos);
			float[] A0 = Vec.copy(para_params_Dic.get(tank_key));
			float[] axis0 = horizontalDirOf(tank);
			float[] axis1 = Vec.crs(UY(), axis0);
			// Offset from the tank's fixed position. Removing one of its components moves the part
			// onto the plane through fixed_pos across that axis. For example, in the y band pos
			// becomes A0 minus its y offset, so the part sits at the tank's height.
			float[] A1 = Vec.mns(A0, tank.fixed_pos);
			float deg_x = para_params_Dic.get(tank_key)[3];
			float deg_y = para_params_Dic.get(tank_key)[4];
			float deg_z = para_params_Dic.get(tank_key)[5];
			// Up vector rebuilt from the snapshot angles: the +Z axis tilted about X, then turned
			// about Y.
			float[] new_mvu = Mat.m4v3(Mat.m4m4(Mat.rot4("Y", deg_y), Mat.rot4("X", deg_x)), UZ());
			jarg.pos = A0;
			jarg.mvu = new_mvu;
			jarg.rotZ = deg_z;
			if(dst < THRESH[0]){
				break;
			}else if(dst < THRESH[1]){ // local x axis
				float[] x_axis = axis1;
				float[] soubu = Vec.scl(x_axis, Vec.dot(A1, x_axis));
				jarg.pos = Vec.mns(A0, soubu);
				break;
			}else if(dst < THRESH[2]){ // local y axis
				float[] y_axis = UY();
				float[] soubu = Vec.scl(y_axis, Vec.dot(A1, y_axis));
				jarg.pos = Vec.mns(A0, soubu);
				break;
			}else if(dst < THRESH[3]){ // local z axis
				float[] z_axis = horizontalDirOf(tank);
				float[] soubu = Vec.scl(z_axis, Vec.dot(A1, z_axis));
				jarg.pos = Vec.mns(A0, soubu);
				break;
			}
			// dir
			if(Math.abs(deg_x) > VERTICAL_LIMIT){
				if(dst < THRESH[4]){ // dir always up or down
					float tank_deg = Vec.rotY(horizontalDirOf(tank));
					jarg.mvu = deg_x < 0f ? UY() : MUY();
					if(deg_x < 0f){
						jarg.rotZ = tank_deg + (Math.round((deg_z-tank_deg)/90f ) *90f);
					}else{
						jarg.rotZ = -tank_deg + (Math.round((deg_z+tank_deg)/90f ) *90f);
					}
				}
				break;
			}
			if(dst < THRESH[4]){ // dir in 90 deg steps
				// Example: deg_x 30 rounds to 0, so the part is laid level. deg_x 50 rounds to 90,
				// which is too steep to rebuild from angles and takes the branch below.
				float round_deg_x = Math.round( deg_x / 90f) * 90f;
				if(Math.abs(round_deg_x) < VERTICAL_LIMIT){
					jarg.mvu = Mat.m4v3(Mat.m4m4(Mat.rot4("Y", deg_y), Mat.rot4("X", round_deg_x)), UZ());
					jarg.rotZ = deg_z;
					break;
				}else{
					// Tilts the up and roll vectors together about the horizontal axis by the
					// remaining angle (90 - 50 = 40 in that example), then derives rotZ from both,
					// so the part keeps its roll while it turns vertical.
					float[] temp_zvu = Neighbor.mvu_rotZ_to_zvu(new_mvu, deg_z);
					float[] temp_axs = Vec.uni(Vec.crs(UY(), new_mvu));
					float diff = round_deg_x > 0f ? 90f-deg_x : -90f-deg_x;
					float[] quat = Mat.whi4(temp_axs, diff);
					float[] temp_mvu = Mat.m4v3(quat, new_mvu);
					float[] temp_zvu2 = Mat.m4v3(quat, temp_zvu);
					float[] result = Neighbor.mvu_zvu_to_rotZXY(temp_mvu, temp_zvu2);
					jarg.mvu = temp_mvu;
					jarg.rotZ = result[0];
				}
				break;
			}
			if(dst < THRESH[5] ){ // rotY in 90 deg steps
				float tank_deg = Vec.rotY(horizontalDirOf(tank));
				// Yaw is rounded relative to the tank heading, not to world axes: a heading of 30
				// and a yaw of 100 give round(70/90)*90 + 30 = 120.
				float round_deg_y = (Math.round((deg_y-tank_deg)/90f ) *90f) + tank_deg;
				jarg.mvu = Mat.m4v3(Mat.m4m4(Mat.rot4("Y", round_deg_y), Mat.rot4("X", deg_x)), UZ());
				break;
			}
			if(dst < THRESH[6] ){ // deg only
				// rotZ is rounded against world degrees here, not against the heading.
				jarg.rotZ = Math.round( deg_z  / 90f) * 90f;
			}
		}break;
		}//sw
	}
	/**
	 * Undo runs only on a release inside the button. The snapshot is applied first and then
	 * popped.
	 */
	private static void model_undo(Neighbor nb, Neighbor owner, Nbu.Jama jama){
		if(jama.touching_event != Nbu.Jama.Tch.ENDED){ return; }
		float dis = Ogu.dst(jama.touching_line_next, jama.pos);
		if(dis > jama.cata.rad_touch){ return; }
		int tank_key = owner.MY_TANK_KEY;
		ArrayList<Undo> array = undo_jarg_Dic.get(tank_key);
		if(array.size() > 0){
			Undo undo = array.get(array.size()-1);
			undo.do_undo(nb, owner);
			array.remove(array.size()-1);
			Sdp.play("_splice_po7.wav", 1f);
		}
	}
	/**
	 * Adds parts from a generated body; no undo entries are recorded for them.
	 */
	private static void model_gene(Neighbor nb, Neighbor owner, Nbu.Jama jama){
		if(jama.touching_event != Nbu.Jama.Tch.ENDED){ return; }
		RandBody2monoDic(nb, owner.MY_TANK_KEY, Nbu.RandBody.generate(new String[] {"melb4_size2"}, "x-mir"));
	}
	/**
	 * Turns one drag step into view angles. Yaw comes from dx at 3.4 degrees per unit, scaled by
	 * DEFAULT_EYE_FAR / eye_far, and is applied to the tank's current north_mvu; at default
	 * distance, dx 1 turns yaw by -3.4 degrees. Pitch is the stored angle minus the dy term,
	 * clamped to -90..90. The result is only stored; active_visualizer_task moves the camera.
	 */
	private static float[] pan_clo(Neighbor nb, Ogu.Line prev_4_start, Ogu.Line next_4_move){
		int tank_key = nb.MY_TANK_KEY;
		Nbu.Tank tank = Nbu.tkey2tank(tank_key);
		float[] start_mvu = Vec.copy(pan_values_Dic.get(tank_key));
		float start_deg = pan_values_Dic.get(tank_key)[3];
		float[] dxdy = get_moved_dxdy(start_deg, tank.fixed_pos, start_mvu, prev_4_start, next_4_move);
		float[] mvu_turn = Mat.rot4("Y", -dxdy[0]*3.4f*DEFAULT_EYE_FAR/tank.eye_far);
		float turn_degree_limit = 90f;
		float eye_deg_1 = Math.min(turn_degree_limit, start_deg-dxdy[1]*3.4f*DEFAULT_EYE_FAR/tank.eye_far);
		float eye_deg = Math.max(-turn_degree_limit, eye_deg_1);
		float[] mvu = Mat.m4v3(mvu_turn, tank.north_mvu);
		pan_values_Dic.put(tank_key, new float[] {mvu[0], mvu[1], mvu[2], eye_deg});
		return dxdy;
	}
	/**
	 * Resolves queued selector taps once per timer pass. The key set is copied because entries are
	 * removed inside the loop. The tap point is projected into the owner's clip space and turned
	 * back by that player's screen rotation before a cell is chosen, so each player's grid reads
	 * the same way.
	 */
	@Override void timer_first_top_clo(Neighbor nb){
		for(int tank_key : new ArrayList<>(to_owner_Dic.keySet())){
			int selector_key = selector_Dic.get(tank_key);
			Nbu.Raku raku = Nbu.rkey2raku(selector_key);
			int type = raku.i[2];
			int player = Neighbor.player_index_of(tank_key);
			Neighbor owner = MainActivity.ma.nb_array.get(player);
			float[] view_mat = Mat.m4m4(owner.frustum(), owner.gaze.m4p);
			Ogu.Line line = to_owner_Dic.get(tank_key);
			float[] clip = Vec.v43(Mat.m4v4(view_mat, Vec.v34(line.ps)));
			boolean included = true;
			float[] local_clip = Mat.m4v3(Mat.rot4("Z", -bZrot[Nbu.current_player_num-1][player]), clip);
			int[] ixy = clip2grid(type, local_clip[0], local_clip[1]);
			to_owner_Dic.remove(tank_key);
			// Rows below the paging row pick an item. The selector is closed before anything else,
			// so a tap on an empty or border cell closes it with nothing chosen.
			if(ixy[1] > 0){
				Nbu.Tank tank = Nbu.tkey2tank(tank_key);
				String mesh_name = grid2mesh(type, ixy[0], ixy[1], raku.s);
				nb.delete_role7(selector_key);
				selector_Dic.remove(tank_key);
				if(mesh_name == null){ return; }
				// Add: included starts true, so picking the model's own file is refused. Another
				// saved model is refused when it contains this file at any depth. Primitives, and
				// any pick made while the model has no file name yet, are allowed.
				if(type == 0){
					ArrayList<Args> stored = current_stored_argss(SubDir());
					if(file_name_Dic.get(tank_key) != null){
						if(!mesh_name.equals(file_name_Dic.get(tank_key))){
							if(is_member_of_clo(stored, mesh_name)){
								included = is_having_clo(stored, mesh_name, file_name_Dic.get(tank_key), 0);
							}else{
								included = false;
							}
						}
					}else{
						included = false;
					}
					if(included){ // a model may not contain itself
						Sdp.play("_splice_hey.wav", 1f);
						Nbu.print_player("It include this!!", Nbu.C_WHI1, player, 3f, 0.6f, 0f, true);
						return;
					}
					// The new part is scaled to ADD_JARG_DEFAULT_SIZE and placed where the tap ray
					// crosses the plane through fixed_pos facing the eye, pointing along the tank
					// heading. Its Undo has no mesh, so undoing it deletes the part.
					float[] scl = Visu.size2scl(mesh_name, ADD_JARG_DEFAULT_SIZE, Neighbor.Md);
					Neighbor.mk kmon = create_jarg(nb, tank_key, mesh_name, Ogu.isc(line, new Ogu.Face(tank.fixed_pos, owner.evu)), horizontalDirOf(tank), 0f, scl);
					undo_jarg_Dic.get(tank_key).add(new Undo(kmon.key, null));
					activate_clo(tank_key, kmon.key, (Nbu.Jama)kmon.mon);
					// A new file name is made only when the tank has none yet or has no listed
					// parts; otherwise the part joins the current file.
					if(file_name_Dic.get(tank_key) != null && listup_player_jkeys_clo(tank_key).size() != 0){
						continue;
					}
					String file_name = create_file_name(tank_key);
					Nbu.print_player(file_name.split("_")[2], Nbu.C_WHI1, player, 4f, 0.8f, 0.7f, true);
					Nbu.print_player("new model !!", Nbu.C_WHI1, player, 3f, 0.5f, 0f, true);
					file_name_Dic_put_clo(tank_key, file_name);
					continue;
				}
				// Read: all of this tank's parts are removed and the undo stack is cleared, since
				// its keys no longer exist. The file's parts are then rebuilt around the tank, and
				// the file becomes the one that save overwrites.
				if(type == 1){
					for(int j_key : MainActivity.ma.shared_mono_Dic.keySet()){
						Mono mon = MainActivity.ma.shared_mono_Dic.get(j_key);
						if(mon.role != 5){ continue; }
						Nbu.Jama jama = (Nbu.Jama)mon;
						if(jama.creator_key == tank_key && jama.cata_name.equals(CATA_JARG)){
							remove_jarg_clo(nb, owner, j_key, jama);
						}
					}
					undo_jarg_Dic.put(tank_key, new ArrayList<Undo>());
					RandBody2monoDic(nb, tank_key, Modeling2RandBody(File2Modeling(SubDir(), mesh_name), "args_name_is_tmp"));
					file_name_Dic_put_clo(tank_key, mesh_name);
					sync_lowest_ypos_Dic(tank_key, nb);
				}
				continue;
			}
			// Paging row: column 0 pages back, column 1 pages forward, and column 2 or more closes
			// the selector. Back from the first page wraps to the last page start, e.g. 50 items
			// at 24 a page go to 48, and 48 items go to 24. Forward past the end wraps to 0.
			if(ixy[1] == 0){ // paging row
				if(ixy[0] >= 2){
					nb.delete_role7(selector_key);
					selector_Dic.remove(tank_key);
					continue;
				}
				int num = NUM_IN_PAGE(type);
				int size;
				if(type == 0){
					size = AddingLineup().size();
				}else{
					size = saved_model_file_names(SubDir(), tank_key).size();
				}
				if(ixy[0] == 0){
					raku.i[1] -= num;
					if(raku.i[1] < 0){
						raku.i[1] = size % num == 0 ? size - num : size / num * num;
					}
				}else if(ixy[0] == 1){
					raku.i[1] += num;
					if(raku.i[1] >= size){
						raku.i[1] = 0;
					}
				}
				// The page contents are reloaded; for type 1 this also refreshes
				// reading_lineup_Dic.
				raku.s = type == 0 ? pickup_strings(AddingLineup(), raku.i[1], num) : pickup_reading_lineup(SubDir(), tank_key, raku.i[1], num);
			}
		}
	}
	/**
	 * Whether any stored Args belongs to the saved model named rn, i.e. whether rn is a saved
	 * model file.
	 */
	boolean is_member_of_clo(ArrayList<Args> argss, String rn){
		for(Args args : argss){
			if(args.name.equals(rn)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Depth-first search over saved models. It returns true when model rn has target_rn as a part,
	 * either directly or through any part that is itself a saved model. depth is used only in the
	 * log lines.
	 */
	boolean is_having_clo(ArrayList<Args> argss, String rn, String target_rn, int depth){
		Uiu.log("count %d ---- check start if name %s has rn %s", depth, rn, target_rn);
		for(Args args : argss){
			if(args.name.equals(rn)){
				if(args.rn.equals(target_rn)){
					Uiu.log("count %d args %s had rn %s", depth, args.name, args.rn);
					return true;
				}
				if(is_member_of_clo(argss, args.rn)){
					Uiu.log("count %d Oh !!! args.rn %s is a member_of_stored", depth, args.rn);
					if(is_having_clo(argss, args.rn, target_rn, depth+1)){
						return true;
					}
				}
			}
		}
		Uiu.log(".. not included");
		return false;
	}
	/**
	 * Drags are ignored while a selector is open. pan_integral_Dic sums each tank's |dx|+|dy| so
	 * the end handler can tell a tap from a drag.
	 */
	@Override void real_moved_empty(Neighbor nb, Ogu.Line prev_4_move, Ogu.Line next_4_move){
		if(selector_Dic.get(nb.MY_TANK_KEY) != null){ return; }
		// Only a drag that has a pan snapshot, made by real_began_empty or model_start_tra_or_pan,
		// moves the view.
		if(pan_values_Dic.get(nb.MY_TANK_KEY) != null){
			float[] dxdy = pan_clo(nb, prev_4_move, next_4_move);
			pan_integral_Dic.put(nb.MY_TANK_KEY, pan_integral_Dic.getOrDefault(nb.MY_TANK_KEY, 0f) + Math.abs(dxdy[0]) + Math.abs(dxdy[1]));
		}
	}
	/**
	 * Handles the end of a touch on empty space, or one passed on from a touched jama. With a
	 * selector open, the ray is queued for timer_first_top_clo. Otherwise the pan ends, grid mode
	 * snaps the view, and a release with less than 1 unit of total movement clears the selection.
	 */
	@Override void real_ended_empty(Neighbor nb, Ogu.Line prev_4_end, Ogu.Line next_4_end){
		int tank_key = nb.MY_TANK_KEY;
		if(selector_Dic.get(tank_key) != null){
			to_owner_Dic.put(tank_key, next_4_end);
		}else{
			pan_values_Dic.remove(tank_key);
			if(grid_flag_Dic.get(tank_key) != null){
				round_evu(nb);
			}
			if(pan_integral_Dic.getOrDefault(tank_key, 0f) < 1f){ // a tap without panning deactivates
				activate_clo(nb.MY_TANK_KEY, 0, null);
			}
		}
	}
	/**
	 * Starts a pan from the tank's current view and applies the first step at once.
	 */
	@Override void real_began_empty(Neighbor nb, Ogu.Line prev_4_start, Ogu.Line next_4_start){
		if(selector_Dic.get(nb.MY_TANK_KEY) != null){ return; }
		Nbu.Tank tank = Nbu.tkey2tank(nb.MY_TANK_KEY);
		pan_values_Dic.put(nb.MY_TANK_KEY, new float[] {tank.north_mvu[0], tank.north_mvu[1], tank.north_mvu[2], tank.eye_deg});
		pan_integral_Dic.put(nb.MY_TANK_KEY, 0f);
		pan_clo(nb, prev_4_start, next_4_start);
	}
	/**
	 * Routes a touch on any jama by the touching player's mode, in priority order: open selector,
	 * pan in progress, translation of the selected part, then the player's own buttons and parts.
	 * owner is the touching player's Neighbor; nb is the one running the handler.
	 */
	@Override void drive5_jama_touched_clo(Neighbor nb, int j_key, Nbu.Jama jama){
		Neighbor owner = MainActivity.ma.nb_array.get(jama.touching_player);
		int tank_key = owner.MY_TANK_KEY;
		if(selector_Dic.get(tank_key) != null){
			if(jama.touching_event == Nbu.Jama.Tch.ENDED){
				to_owner_Dic.put(tank_key, jama.touching_line_next);
			}
		}else if(pan_values_Dic.get(tank_key) != null){
			switch(jama.touching_event){
			case ENDED:
				real_ended_empty(owner, jama.touching_line_prev, jama.touching_line_next);
				// Ending the pan may clear the selection on a short tap, so the tapped part is
				// selected after that call; a tap inside a part's touch radius therefore leaves it
				// selected.
				if(jama.cata_name.equals(CATA_JARG) && Ogu.dst(jama.touching_line_next, jama.pos) < jama.visual.rad_touch){
					activate_clo(tank_key, j_key, jama);
				}
				break;
			case BEGAN:
				real_began_empty(owner, jama.touching_line_prev, jama.touching_line_next);
				break;
			case MOVED:
				real_moved_empty(owner, jama.touching_line_prev, jama.touching_line_next);
				break;
			}//sw
		}else if(tra_flag_Dic.get(tank_key) != null){
			Integer active_jarg_key = active_jarg_Dic.get(tank_key);
			if(active_jarg_key != null && j_key == active_jarg_key){
				// The part follows the touch across the plane through its own position facing
				// along evu, so its depth along the view does not change.
				Ogu.Face face = new Ogu.Face(jama.pos, owner.evu);
				float[] tar_pos = Ogu.isc(jama.touching_line_next, face);
				if(grid_flag_Dic.get(tank_key) != null){ // move along one screen axis only
					float[] d2w = Mat.rot4("Z", owner.my_form.gZrot);
					float[] local_y = owner.nor_clip2world(Mat.m4v3(d2w, UY()));
					float[] local_x = owner.nor_clip2world(Mat.m4v3(d2w, UX()));
					ArrayList<Undo> undos = undo_jarg_Dic.get(tank_key);
					// The start position is the snapshot pushed when the mark was grabbed, which
					// is still the top of the undo stack. The move is measured from there, and the
					// dominant screen axis wins.
					float[] start_pos = undos.get(undos.size()-1).pos;
					float[] moved = Vec.mns(tar_pos, start_pos);
					float dot_x = Vec.dot(moved, local_x);
					float dot_y = Vec.dot(moved, local_y);
					if(Math.abs(dot_x) > Math.abs(dot_y)){
						jama.pos = Vec.pls(start_pos, Vec.scl(local_x, dot_x));
					}else{
						jama.pos = Vec.pls(start_pos, Vec.scl(local_y, dot_y));
					}
				}else{
					jama.pos = tar_pos;
				}
				if(jama.touching_event == Nbu.Jama.Tch.ENDED){
					// Translation ends with the touch, and the lowest height is recomputed from
					// all parts.
					tra_flag_Dic.remove(tank_key);
					sync_lowest_ypos_Dic(tank_key, nb);
				}
			}
		}else if(jama.creator_key == tank_key){
			// Buttons grow by 1.5 while held and shrink by 1/1.5 on release, which returns them to
			// their original size.
			if(!jama.cata_name.equals(CATA_JARG)){
				if(jama.touching_event == Nbu.Jama.Tch.BEGAN){
					jama.visual.scl = Vec.scl(jama.visual.scl, 1.5f);
				}else if(jama.touching_event == Nbu.Jama.Tch.ENDED){
					jama.visual.scl = Vec.scl(jama.visual.scl, 0.6666667f);
				}
			}
			switch(jama.cata_name){
			case "model_add":
				model_add(nb, owner, jama, AddingLineup());
				break;
			case "model_del":
				model_del(nb, owner, jama);
				break;
			case "model_mir":
				model_mir(nb, owner, jama);
				break;
			case "model_rot":
				model_rot(owner, jama);
				break;
			case "model_scl":
				model_scl(owner, jama);
				break;
			case "model_JARG":
				model_start_tra_or_pan(owner, j_key, jama);
				break;
			case "model_copy":
				model_copy(nb, owner, jama);
				break;
			case "model_gene":
				model_gene(nb, owner, jama);
				break;
			case "model_grid":
				model_grid(owner, jama);
				break;
			case "model_next":
				model_next(owner, jama);
				break;
			case "model_para":
				model_para(owner, jama);
				break;
			case "model_read":
				model_read(nb, owner, jama, SubDir());
				break;
			case "model_save":
				model_save(owner, jama, SubDir());
				// Rescales the icons so that a newly saved file has an entry for the read
				// selector.
				scales_both_lineup_Dic.putAll(scales_both_lineup());
				break;
			case "model_undo":
				model_undo(nb, owner, jama);
				break;
			case "model_zoom":
				model_zoom(owner, jama);
				break;
			}//sw
		}
	}
	/**
	 * Changes the tank's selection. The previous part returns to the player's team colour; the new
	 * one is highlighted and may lower the stored lowest height. Passing null only deselects, and
	 * the sound plays in both cases.
	 */
	private static void activate_clo(int tank_key, int jarg_key, Nbu.Jama new_abl){
		Sdp.play("_splice_po.wav", 1f);
		Integer old_a_key = active_jarg_Dic.get(tank_key);
		if(old_a_key != null){
			Nbu.Jama aj = Nbu.jkey2jama(old_a_key);
			int player = Neighbor.player_index_of(tank_key);
			aj.visual.col = Nbu.form(player).tcol;
		}
		if(new_abl != null){
			new_abl.visual.col = Nbu.C_CRE1;
			active_jarg_Dic.put(tank_key, jarg_key);
			sync_lowest_ypos_Dic(tank_key, new_abl);
		}else{
			active_jarg_Dic.remove(tank_key);
		}
	}
	// static methods
	static void mrefs_ary_add_Xrotated_shadow_clo(ArrayList<Body.Mref> mrefs, Loca gurei_loca, String mesh_name, Neighbor nb){
		int tank_key = nb.MY_TANK_KEY;
		Nbu.Tank tank = Nbu.tkey2tank(tank_key);
		float[] base_modelMatrix = Mat.m4m4(nb.gaze.m4p, gurei_loca.m4p);
		float[] gurei_center = Mat.m4v3(base_modelMatrix, ZV());
		float[] mat_to_origin = Mat.tra4(-gurei_center[0], -gurei_center[1], -gurei_center[2]);
		float[] mat_mir_inv = Mat.rot4("Z", -nb.my_form.gZrot);
		float[] mat_rev = Mat.scl4(1f, 0.01f, 1f);
		float[] mat_mir = Mat.rot4("Z", nb.my_form.gZrot);
		float[] mat_back_center = Mat.tra4(gurei_center[0], gurei_center[1], gurei_center[2]);
		float[] yz_mir_up = Mat.m4v3(mat_mir, MUY());
		float[] e0 = Vec.scl(yz_mir_up, Vec.dot(Vec.mns(ZV(), gurei_center), yz_mir_up));
		float[] mat_to_mir = Mat.tra4(e0[0], e0[1], e0[2]);
		float[] mat_to_fixed_cnt = Mat.tra4(0f, 0f, tank.eye_far);
		float[] mat_tilt = Mat.whi4(Mat.m4v3(mat_mir, UX()), 30f);
		float[] mat_to_fixed_dis = Mat.tra4(0f, 0f, -tank.eye_far);
		float shadow_height;
		// The offset is the larger of a screen-size bound and the depth of the lowest part below
		// zero, but never less than 25. Example: eye_far 100 on a wide screen gives 100*0.7*2/9.9
		// = 14.1, so a lowest y of -30 gives 30 and a lowest y of -10 gives 25.
		if(lowest_ypos_Dic.get(tank_key) == null){
			shadow_height = SHADOW_HEIGHT_LIMIT;
		}else{
			float ita = lowest_ypos_Dic.get(tank_key);
			float shadow_height_hlimit = tank.eye_far*SR*2f/9.9f * Math.min(1f, nb.my_form.vw/(float)nb.my_form.vh);
			shadow_height = Math.max(shadow_height_hlimit, -ita);
			if(shadow_height < SHADOW_HEIGHT_LIMIT){
				shadow_height = SHADOW_HEIGHT_LIMIT;
			}
		}
		float[] shadow_up = Vec.scl(yz_mir_up, shadow_height);
		float[] mat_to_up = Mat.tra4(shadow_up[0], shadow_up[1], shadow_up[2]);
		float[] shadow_mat = mat_multi(new float[][] {mat_to_up, mat_to_fixed_dis, mat_tilt, mat_to_fixed_cnt, mat_to_mir, mat_back_center, mat_mir, mat_rev, mat_mir_inv, mat_to_origin});
		float[] world_modelMatrix = Mat.m4m4(shadow_mat, base_modelMatrix);
		float[] modelMatrix = Mat.m4m4(Mat.inv4(nb.gaze.m4p), world_modelMatrix);
		Loca shadow_loca = new Loca(modelMatrix, Mat.uni4());
		mrefs.add(new Body.Mref(mesh_name, ZV(), "black.png", shadow_loca));
	}
	/**
	 * Multiplies mats[0]*mats[1]*...*mats[n-1], so the last matrix in the list acts on a vector
	 * first.
	 */
	private static float[] mat_multi(float[][] mats){
		float[] result = Mat.uni4();
		for(int i = mats.length-1; i >= 0; i--){
			result = Mat.m4m4(mats[i], result);
		}
		return result;
	}
	/**
	 * Summarises the saved model rn, which must be in Neighbor.Md and have a file in MODELING_DIR.
	 * The x, y and z levels compare each bounding-box span with the mean span. cntr rates how
	 * cube-like the box is from smallest over largest span. maru, flat and ring compare part
	 * counts per group with their mean. kind is distinct meshes minus one, capped at 4. Example:
	 * spans 10, 10, 20 have mean 13.3 and rates 0.75, 0.75, 1.5, giving levels 1, 1, 4 and cntr 0
	 * from 0.5.
	 */
	public static Bias bias_of(String rn){
		Mesh mesh = Neighbor.Md.get(rn);
		float[] spn = Vec.mns(mesh.max(), mesh.min());
		float ave_spn = (spn[0] + spn[1] + spn[2]) / 3f;
		int xlen = Bias.rate2level_ctr1_clo(spn[0]/ave_spn, 0.25f);
		int ylen = Bias.rate2level_ctr1_clo(spn[1]/ave_spn, 0.25f);
		int zlen = Bias.rate2level_ctr1_clo(spn[2]/ave_spn, 0.25f);
		int cntr = Bias.rate2level_max1_clo(Uiu.min(spn) / Uiu.max(spn), 0.1f);
		Modeling modeling = File2Modeling(MODELING_DIR, rn);
		float maru = 0f;
		float flat = 0f;
		float ring = 0f;
		for(String mname : modeling.mesh){
			if(Arrays.asList(MARUS).contains(mname)){
				maru += 1f;
			}
			if(Arrays.asList(FLATS).contains(mname)){
				flat += 1f;
			}
			if(Arrays.asList(RINGS).contains(mname)){
				ring += 1f;
			}
		}
		// Parts outside all three groups count in none of them. If every part is outside them, the
		// mean is 0, the rates are NaN, and each of these levels comes out 4.
		float ave_ele = (maru + flat + ring) / 3f;
		maru = Bias.rate2level_ctr1_clo(maru/ave_ele, 0.25f);
		flat = Bias.rate2level_ctr1_clo(flat/ave_ele, 0.25f);
		ring = Bias.rate2level_ctr1_clo(ring/ave_ele, 0.25f);
		HashSet<String> hs = new HashSet<>();
		hs.addAll(modeling.mesh);
		// One distinct mesh gives 0, five give 4, and six or more also give 4.
		int kind = hs.size() < 6 ? hs.size()-1 : 4;
		return new Bias(xlen, ylen, zlen, cntr, (int)maru, (int)flat, (int)ring, kind);
	}
	/**
	 * All of the tank's saved files, newest first.
	 */
	public static ArrayList<String> saved_model_file_names(String SubDir, int tank_key){
		return saved_model_file_names(SubDir, tank_key, -1);
	}
	/**
	 * Every file name in SubDir must start with an integer and an underscore, as create_file_name
	 * makes them, because the first field is parsed to match tank_key. A positive day_hereafter
	 * drops files last modified more than that many days ago; zero or a negative value keeps all
	 * files.
	 */
	public static ArrayList<String> saved_model_file_names(String SubDir, int tank_key, double day_hereafter){
		ArrayList<String> rn = new ArrayList<>();
		ArrayList<Long> lmod = new ArrayList<>();
		for(String file_rn : Uiu.list_files(MainActivity.ma, SubDir)){
			String[] split = file_rn.split("_");
			if(tank_key == Integer.parseInt(split[0])){
				File file = new File(Uiu.path_files(MainActivity.ma, file_rn, SubDir));
				long lastModified = file.lastModified();
				long millis = System.currentTimeMillis() - lastModified;
				double seconds = (double)millis / 1000;
				double minutes = seconds / 60;
				double hours = minutes / 60;
				double days = hours / 24;
				if(day_hereafter > 0 && days > day_hereafter){
					continue;
				}
				lmod.add(lastModified);
				rn.add(file_rn);
			}
		}
		// Sorts the times newest first, then maps each time back to its file through the first
		// unused matching index.
		if(rn.size() > 0){
			ArrayList<Long> sorted_lmod = new ArrayList<>(lmod);
			sorted_lmod.sort(Collections.reverseOrder());
			ArrayList<String> result = new ArrayList<>(); 
			for(long l_last : sorted_lmod){
				int idx = lmod.indexOf(l_last);
				result.add(rn.get(idx));
				lmod.set(idx, null); // taken, so a second file of the same time is listed too
			}
			return result;
		}else{
			return new ArrayList<String>();
		}
	}
	/**
	 * Places a model's parts around the tank, reversing the frame change of monoDic2RandBody. Each
	 * relative position is turned by the tank heading's yaw and moved to fixed_pos. Each Z, X, Y
	 * angle triple becomes up and roll vectors turned the same way, and rotZ is derived from them.
	 * Parts keep their saved scale v0, and no undo entries are made.
	 */
	protected static void RandBody2monoDic(Neighbor nb, int tank_key, Nbu.RandBody rb){
		Nbu.Tank tank = Nbu.tkey2tank(tank_key);
		float[] origin_point = tank.fixed_pos;
		float[] back_rotate_mat = Mat.rot4("Y", Vec.rotY(horizontalDirOf(tank)));
		float[] back_transfe_mat = Mat.tra4(origin_point[0], origin_point[1], origin_point[2]);
		for(Args args : rb.welding_argss){
			float[] relative_pos = args.v1;
			float[] Zsora = Mat.rot4("Z", args.f0);
			float[] yoko = Mat.rot4("X", args.f1);
			float[] mikare = Mat.m4m4(Mat.rot4("Y", args.f2), Mat.m4m4(yoko, Zsora));
			float[] steer_y = Mat.m4v3(mikare, UY());
			float[] steer_z = Mat.m4v3(mikare, UZ());
			float[] origin_pos = Mat.m4v3(Mat.m4m4(back_transfe_mat, back_rotate_mat), relative_pos);
			float[] origin_y = Mat.m4v3(back_rotate_mat, steer_y);
			float[] origin_z = Mat.m4v3(back_rotate_mat, steer_z);
			float deg = Neighbor.mvu_zvu_to_rotZXY(origin_z, origin_y)[0];
			create_jarg(nb, tank_key, args.rn, origin_pos, origin_z, deg, args.v0);
		}
	}
	/**
	 * Collects this tank's parts as a tank-relative RandBody. Positions are moved by -fixed_pos
	 * and then turned by minus the heading yaw. Each part's up and roll vectors are turned the
	 * same way and converted to Z, X, Y angles. Returns null when the tank has no parts, which
	 * model_save treats as nothing to save.
	 */
	private static Nbu.RandBody monoDic2RandBody(int tank_key){
		Nbu.Tank tank = Nbu.tkey2tank(tank_key);
		float[] origin_point = tank.fixed_pos;
		float[] turn_rotate_mat = Mat.rot4("Y", -Vec.rotY(horizontalDirOf(tank)));
		float[] turn_transfe_mat = Mat.tra4(-origin_point[0], -origin_point[1], -origin_point[2]);
		ArrayList<Body.Mref> mrefs = new ArrayList<>();
		ArrayList<Args> argss = new ArrayList<>();
		for(Mono mon : MainActivity.ma.shared_mono_Dic.values()){
			if(mon.role != 5){ continue; }
			Nbu.Jama jama = (Nbu.Jama)mon;
			if(jama.creator_key != tank_key || !jama.cata_name.equals(GSModeling.CATA_JARG)){ continue; }
			float[] relative_pos = Mat.m4v3(Mat.m4m4(turn_rotate_mat, turn_transfe_mat), jama.pos);
			float[] tmpb_z = Neighbor.mvu_rotZ_to_zvu(jama.mvu, jama.rotZ);
			float[] steer_y = Mat.m4v3(turn_rotate_mat, jama.mvu);
			float[] steer_z = Mat.m4v3(turn_rotate_mat, tmpb_z);
			float[] result = Neighbor.mvu_zvu_to_rotZXY(steer_y, steer_z);
			mrefs.add(new Body.Mref(mon.visual.mesh, null, null, new Loca(mon.visual.scl, result[0], result[1], result[2], null, relative_pos)));
			argss.add(new Args("NotYet", 10, 0, "neig", 0, -1, null, mon.visual.mesh, result[0], result[1], result[2], 0.0, mon.visual.scl, relative_pos, null, null, 0,0,0,0, null, null,null,null));
		}
		// gidx and gcnt are filled only after the loop, once the count is known.
		if(argss.size() > 0){
			int gcnt = argss.size();
			for(int i = 0; i < gcnt; i++){
				argss.get(i).gidx = i;
				argss.get(i).gcnt = gcnt;
			}
			return new Nbu.RandBody(mrefs.toArray(new Body.Mref[0]), argss.toArray(new Args[0]));
		}else{
			return null;
		}
	}
	/**
	 * Tank heading used as the forward axis of every tank-relative frame here: the normalized
	 * result of Nbu.vxz on the tank's fixed position.
	 */
	private static float[] horizontalDirOf(Nbu.Tank tank){
		return Vec.uni(Nbu.vxz(tank.fixed_pos));
	}
	/**
	 * Renders a button label as a 200 by 200 bitmap.
	 */
	private static Bitmap bmp(String txt){
		Nbu.BoT spec = new Nbu.BoT(txt, Nbu.C_BLUT, 0.5f, 0.5f, 0.4f, 0f);
		return Nbu.bitmap_only_text(200, 200, Nbu.C_GRA1, new Nbu.BoT[]{spec});
	}

	/**
	 * Placement of the translate mark: its center, facing direction and radius.
	 */
	public static class Mpmr{
		float[] pos;
		float[] mvu;
		float rad;

		Mpmr(float[] pos, float[] mvu, float rad){
			this.pos = pos;
			this.mvu = mvu;
			this.rad = rad;
		}
	}

	/**
	 * Places the translate mark between the eye and the selected part. The eye center is fixed_pos
	 * moved back by eye_far along north_mvu pitched by eye_deg. The mark sits TRA_MARK_DIST along
	 * the ray toward the part and faces back along that ray.
	 */
	private static Mpmr get_tra_mark_pmr(Nbu.Tank tank, Nbu.Jama jam){
		float[] mvu = tank.north_mvu;
		float[] hlu = Vec.crs(UY(), mvu);
		float deg = tank.eye_deg;
		float[] mvu_now = Mat.m4v3(Mat.whi4(hlu, deg), mvu);
		float[] mvu_now_cnt = Vec.mns(tank.fixed_pos, Vec.scl(mvu_now, tank.eye_far));
		float[] j2p = Vec.mns(jam.pos, mvu_now_cnt);
		float[] j2p_uni = Vec.uni(j2p);
		float[] tar_pos = Vec.pls(mvu_now_cnt, Vec.scl(j2p_uni, TRA_MARK_DIST));
		float j2p_len = Vec.abs(j2p);
		float DEFAULT_TRA_MARK_SIZE = 0.375f;
		// The radius is 0.375 unless that would look larger than the part's touch radius, in which
		// case it becomes rad_touch*15/length. Example: a part 100 away with radius 2 would make
		// 0.375 look like 2.5, so the mark gets 0.3.
		float tra_mark_size = j2p_len * DEFAULT_TRA_MARK_SIZE / TRA_MARK_DIST > jam.visual.rad_touch ? jam.visual.rad_touch * TRA_MARK_DIST / j2p_len : DEFAULT_TRA_MARK_SIZE;
		return new Mpmr(tar_pos, Vec.inv(j2p_uni), tra_mark_size);
	}

	/**
	 * Handles a touch on a part. If the ray hits the selected part's translate mark, the touch
	 * starts translating, after an undo snapshot, even when it landed on another part. In that
	 * case the touch is handed to the selected part as a new BEGAN, and this part's touch is
	 * marked ENDED. Any other touch on a part starts a pan.
	 */
	private static void model_start_tra_or_pan(Neighbor nb, int j_key, Nbu.Jama jama){
		int tank_key = nb.MY_TANK_KEY;
		Nbu.Tank tank = Nbu.tkey2tank(tank_key);
		Integer active_jarg_key = active_jarg_Dic.get(tank_key);
		if(active_jarg_key != null){
			Nbu.Jama a_jarg = Nbu.jkey2jama(active_jarg_key);
			Mpmr pmr = get_tra_mark_pmr(tank, a_jarg);
			float d2t = Ogu.dst(jama.touching_line_next, pmr.pos);
			if(d2t < pmr.rad){ //touching tra_mark
				if(j_key == active_jarg_key){
					undo_jarg_Dic.get(tank_key).add(new Undo(j_key, jama));
					tra_flag_Dic.put(tank_key, true);
					return;
				}else{
					a_jarg.touchings_update(jama.touching_player, jama.touching_yubi, Nbu.Jama.Tch.BEGAN, jama.touching_line_prev, jama.touching_line_next);
					jama.touching_event = Nbu.Jama.Tch.ENDED;
					return;
				}
			}
		}
		pan_values_Dic.put(tank_key, new float[] {tank.north_mvu[0], tank.north_mvu[1], tank.north_mvu[2], tank.eye_deg});
		pan_clo(nb, jama.touching_line_prev, jama.touching_line_next);
	}
	/**
	 * Deletes the selected part on a release inside the button. The full snapshot lets undo
	 * recreate the part under the same key.
	 */
	private static void model_del(Neighbor nb, Neighbor owner, Nbu.Jama jama){
		if(jama.touching_event != Nbu.Jama.Tch.ENDED){ return; }
		int tank_key = owner.MY_TANK_KEY;
		Integer active_jarg_or_null = active_jarg_Dic.get(tank_key);
		if(active_jarg_or_null == null){ return; }
		float dis = Ogu.dst(jama.touching_line_next, jama.pos);
		if(dis < jama.cata.rad_touch){
			Nbu.Jama jarg = Nbu.jkey2jama(active_jarg_or_null);
			undo_jarg_Dic.get(tank_key).add(new Undo(active_jarg_or_null, jarg));
			remove_jarg_clo(nb, owner, active_jarg_or_null, jarg);
			sync_lowest_ypos_Dic(tank_key, nb);
		}
	}
	/**
	 * Copies the selected part 5 units outward from the eye axis. vert_cnt is the point nearest
	 * the part on the line through fixed_pos along evu, so the offset is perpendicular to the
	 * view. The copy is selected, and its undo entry deletes it.
	 */
	private static void model_copy(Neighbor nb, Neighbor owner, Nbu.Jama jama){
		int tank_key = owner.MY_TANK_KEY;
		Integer active_jarg_or_null = active_jarg_Dic.get(tank_key);
		if(active_jarg_or_null == null){ return; }
		Nbu.Jama jarg = Nbu.jkey2jama(active_jarg_or_null);
		switch(jama.touching_event){
		case ENDED:{
			float dis = Ogu.dst(jama.touching_line_next, jama.pos);
			if(dis < jama.visual.rad_touch){
				Nbu.Tank tank = Nbu.tkey2tank(tank_key);
				float jd_cnt = Vec.dot(owner.evu, Vec.mns(tank.fixed_pos, jarg.pos));
				float[] vert_cnt = Vec.mns(tank.fixed_pos, Vec.scl(owner.evu, jd_cnt));
				float[] vert_dir = Vec.uni(Vec.mns(jarg.pos, vert_cnt));
				float[] tar_pos = Vec.pls(jarg.pos, Vec.scl(vert_dir, 5f));
				Neighbor.mk kmon = create_jarg(nb, tank_key, jarg.visual.mesh, tar_pos, jarg.mvu, jarg.rotZ, jarg.visual.scl);
				undo_jarg_Dic.get(tank_key).add(new Undo(kmon.key, null));
				activate_clo(tank_key, kmon.key, (Nbu.Jama)kmon.mon);
			}
		}break;
		}//sw
	}
	/**
	 * Mirrors the selected part across the plane through fixed_pos whose normal is the tank's side
	 * axis (UY cross heading). Position, up vector and roll vector are each reflected with v -
	 * 2(v.n)n, and the mirror image is added as a new, selected part.
	 */
	private static void model_mir(Neighbor nb, Neighbor owner, Nbu.Jama jama){
		int tank_key = owner.MY_TANK_KEY;
		Integer a_key = active_jarg_Dic.get(tank_key);
		if(a_key == null){ return; }
		Nbu.Jama a_jarg = Nbu.jkey2jama(a_key);
		switch(jama.touching_event){
		case ENDED:
			if(Ogu.dst(jama.touching_line_next, jama.pos) < jama.visual.rad_touch){
				Nbu.Tank tank = Nbu.tkey2tank(tank_key);
				float[] mirror_normal = Vec.crs(UY(), horizontalDirOf(tank));
				float[] fixed_pos = tank.fixed_pos;
				float[] old_robo_direc = Neighbor.mvu_rotZ_to_zvu(a_jarg.mvu, a_jarg.rotZ);
				float[] new_pos = Vec.mns(a_jarg.pos, Vec.scl(mirror_normal, Vec.dot(Vec.mns(a_jarg.pos, fixed_pos), mirror_normal)*2f));
				float[] new_mvu = Vec.mns(a_jarg.mvu, Vec.scl(mirror_normal, Vec.dot(a_jarg.mvu, mirror_normal)*2f));
				float[] new_robo = Vec.mns(old_robo_direc, Vec.scl(mirror_normal, Vec.dot(old_robo_direc, mirror_normal)*2f));
				float deg = Neighbor.mvu_zvu_to_rotZXY(new_mvu, new_robo)[0];
				Neighbor.mk kmon = create_jarg(nb, tank_key, a_jarg.visual.mesh, new_pos, new_mvu, deg, a_jarg.visual.scl);
				undo_jarg_Dic.get(tank_key).add(new Undo(kmon.key, null));
				activate_clo(tank_key, kmon.key, (Nbu.Jama)kmon.mon);
			}
			break;
		}//sw
	}
	/**
	 * Index, 0 to 2, of the axis most parallel to direc in either direction; on a tie the later
	 * axis wins.
	 */
	static int nearest_axis_clo(float[] direc, float[] hlu, float[] mvu, float[] vvu){
		ArrayList<Float> fs = new ArrayList<>();
		for(float[] a : new float[][] {hlu, mvu, vvu}){
			fs.add(Math.abs(Vec.dot(direc, a)));
		}
		return fs.lastIndexOf(Collections.max(fs));
	}
	/**
	 * Scales the selected part by dragging on the button, with one undo snapshot at BEGAN for the
	 * whole drag. In grid mode dy scales uniformly, so dy 0.5 gives 1.1 times. Otherwise dx
	 * changes the scale component whose axis best matches screen x, and dy the one for screen y.
	 * Axes are passed as hlu, roll vector, up vector, matching scale x, y, z. A step that leaves
	 * any component at or below 0.01 is dropped.
	 */
	private static void model_scl(Neighbor nb, Nbu.Jama jama){
		int tank_key = nb.MY_TANK_KEY;
		Integer a_key = active_jarg_Dic.get(tank_key);
		if(a_key == null){ return; }
		Nbu.Jama a_jarg = Nbu.jkey2jama(a_key);
		if(jama.touching_event == Nbu.Jama.Tch.BEGAN){
			undo_jarg_Dic.get(tank_key).add(new Undo(a_key, a_jarg));
		}
		float[] d2w = Mat.rot4("Z", nb.my_form.gZrot);
		float[] local_x = nb.nor_clip2world(Mat.m4v3(d2w, UX()));
		float[] local_y = nb.nor_clip2world(Mat.m4v3(d2w, UY()));
		float[] mvu = a_jarg.mvu;
		float[] nzvu = Neighbor.mvu_rotZ_to_zvu(a_jarg.mvu, a_jarg.rotZ);
		float[] hlu = Vec.crs(nzvu, mvu);
		int len_x = nearest_axis_clo(local_x, hlu, nzvu, mvu);
		int len_y = nearest_axis_clo(local_y, hlu, nzvu, mvu);
		Nbu.Tank tank = Nbu.tkey2tank(tank_key);
		float[] dxdy = get_moved_dxdy(tank.eye_deg, tank.fixed_pos, tank.north_mvu, jama.touching_line_prev, jama.touching_line_next);
		float[] new_scl = Vec.copy(a_jarg.visual.scl);
		if(grid_flag_Dic.get(tank_key) != null){
			new_scl = Vec.scl(new_scl, (1f+0.2f*dxdy[1]));
		}else{
			new_scl[len_x] += -dxdy[0] * 0.2f;
			new_scl[len_y] += dxdy[1] * 0.2f;
		}
		boolean possible_scale = (
			new_scl[0] > 0.01f
			&& new_scl[1] > 0.01f
			&& new_scl[2] > 0.01f
		);
		if(possible_scale){
			a_jarg.visual.scl = new_scl;
		}
	}
	/**
	 * Rotates the selected part by dragging. dy turns it about the screen z axis by 5 degrees per
	 * unit, and dx turns it about screen y by 4 degrees per unit, which grid mode disables. Up and
	 * roll vectors turn together, rotZ is rederived, and one undo snapshot is taken at BEGAN.
	 */
	private static void model_rot(Neighbor nb, Nbu.Jama jama){
		int tank_key = nb.MY_TANK_KEY;
		Integer a_key = active_jarg_Dic.get(tank_key);
		if(a_key == null){ return; }
		Nbu.Jama a_jarg = Nbu.jkey2jama(a_key);
		if(jama.touching_event == Nbu.Jama.Tch.BEGAN){
			undo_jarg_Dic.get(tank_key).add(new Undo(a_key, a_jarg));
		}
		float[] d2w = Mat.rot4("Z", nb.my_form.gZrot);
		float[] local_y = nb.nor_clip2world(Mat.m4v3(d2w, UY()));
		float[] local_z = nb.nor_clip2world(Mat.m4v3(d2w, UZ()));
		Nbu.Tank tank = Nbu.tkey2tank(tank_key);
		float[] dxdy = get_moved_dxdy(tank.eye_deg, tank.fixed_pos, tank.north_mvu, jama.touching_line_prev, jama.touching_line_next);
		float[] old_robo_direc = Neighbor.mvu_rotZ_to_zvu(a_jarg.mvu, a_jarg.rotZ);
		float[] rotZ = Mat.whi4(local_z, dxdy[1] * 5f);
		float[] rotY = grid_flag_Dic.get(nb.MY_TANK_KEY) != null ? Mat.uni4() :  Mat.whi4(local_y, dxdy[0] * 4f);
		float[] rotZY = Mat.m4m4(rotZ, rotY);
		float[] new_mvu = Mat.m4v3(rotZY, a_jarg.mvu);
		float[] new_robo = Mat.m4v3(rotZY, old_robo_direc);
		float deg = Neighbor.mvu_zvu_to_rotZXY(new_mvu, new_robo)[0];
		a_jarg.mvu = new_mvu;
		a_jarg.rotZ = deg;
	}
	/**
	 * Selects the next part in descending key order, wrapping from the last to the first. If the
	 * selected key is not listed, indexOf gives -1 and the first part is chosen.
	 */
	private static void model_next(Neighbor nb, Nbu.Jama jama){
		switch(jama.touching_event){
		case ENDED:
			if(Ogu.dst(jama.touching_line_next, jama.pos) < jama.visual.rad_touch){
				int tank_key = nb.MY_TANK_KEY;
				Integer j_key = active_jarg_Dic.get(tank_key);
				if(j_key == null){ break; }
				ArrayList<Integer> array = listup_player_jkeys_clo(tank_key);
				int array_i = array.indexOf(j_key);
				int next_j_key = array.get(array_i==array.size()-1 ? 0 : array_i+1);
				activate_clo(nb.MY_TANK_KEY, next_j_key, Nbu.jkey2jama(next_j_key));
			}
			break;
		}//sw
	}
	/**
	 * Toggles grid mode on a release inside the button; switching it on snaps the view at once.
	 */
	private static void model_grid(Neighbor nb, Nbu.Jama jama){
		if(jama.touching_event != Nbu.Jama.Tch.ENDED){ return; }
		int tank_key = nb.MY_TANK_KEY;
		if(Ogu.dst(jama.touching_line_next, jama.pos) < jama.cata.rad_touch){
			if(grid_flag_Dic.get(tank_key) != null){
				grid_flag_Dic.remove(tank_key);
			}else{
				grid_flag_Dic.put(tank_key, true);
				round_evu(nb);
			}
		}
	}
	/**
	 * Dragging on the zoom button moves the eye 2 units per unit of dy, never closer than
	 * EYE_FAR_MIN. The flag hides the buttons until release.
	 */
	private static void model_zoom(Neighbor nb, Nbu.Jama jama){
		int tank_key = nb.MY_TANK_KEY;
		Nbu.Tank tank = Nbu.tkey2tank(tank_key);
		float[] dxdy = get_moved_dxdy(tank.eye_deg, tank.fixed_pos, tank.north_mvu, jama.touching_line_prev, jama.touching_line_next);
		tank.eye_far -= dxdy[1]*2f;
		if(tank.eye_far < EYE_FAR_MIN){ tank.eye_far = EYE_FAR_MIN; }
		switch(jama.touching_event){
		case BEGAN: case MOVED:
			zoom_flag_Dic.put(tank_key, true);
			break;
		case ENDED:
			zoom_flag_Dic.remove(tank_key);
			break;
		}//sw
	}
	/**
	 * Kills the part and clears the tank's selection if this was the selected part.
	 */
	private static void remove_jarg_clo(Neighbor nb, Neighbor owner, int j_key, Nbu.Jama jarg){
		Neighbor.sdp_play_discontinuous("_splice_po3.wav", 1f);
		nb.kill_jama(jarg, false, Nbu.C_ORA1, "true_gray.png");
		int tank_key = owner.MY_TANK_KEY;
		if(active_jarg_Dic.get(tank_key) != null){
			if(j_key == active_jarg_Dic.get(tank_key)){
				active_jarg_Dic.remove(tank_key);
			}
		}
	}
	/**
	 * Rounds a position to the nearest whole unit measured from fixed_pos: with fixed x 0.3 and x
	 * 2.8, the offset 2.5 rounds to 3, giving 3.3.
	 */
	private static float[] get_rounded_pos(float[] pos, int tank_key){
		Nbu.Tank tank = Nbu.tkey2tank(tank_key);
		float div = 1f;
		float[] tar = new float[3];
		float[] mns = Vec.mns(pos, tank.fixed_pos);
		for(int i = 0; i < 3; i++){
			tar[i] = Math.round(mns[i]/div) * div + tank.fixed_pos[i];
		}
		return tar;
	}
	/**
	 * Opens the add selector at page 0 on release. Its int slots are the owner's tank key, page
	 * start 0 and type 0.
	 */
	private static void model_add(Neighbor nb, Neighbor owner, Nbu.Jama jama, ArrayList<String> mesh_array){
		switch(jama.touching_event){
		case ENDED:
			int selector_key = nb.create_role7(ZV(), UZ(), 0f, item_selector_task, null, pickup_strings(mesh_array, 0, NUM_IN_PAGE(0)), null, null, new int[] {owner.MY_TANK_KEY, 0, 0}).key;
			selector_Dic.put(owner.MY_TANK_KEY, selector_key);
			break;
		}//sw
	}
	/**
	 * Snaps the view to 90-degree steps by rounding the pitch and the yaw measured against the
	 * reversed heading; for example, a pitch of 40 becomes 0 and one of 50 becomes 90.
	 */
	private static void round_evu(Neighbor nb){ //round_evu_to_90deg
		Nbu.Tank tank = Nbu.tkey2tank(nb.MY_TANK_KEY);
		float[] fw_map = Vec.inv(horizontalDirOf(tank));
		float y_deg = Vec.rotY(tank.north_mvu) - Vec.rotY(fw_map);
		float x_deg = tank.eye_deg;
		y_deg = Math.round(y_deg / 90f) * 90f;
		x_deg = Math.round(x_deg / 90f) * 90f;
		tank.north_mvu = Mat.m4v3(Mat.rot4("Y", y_deg), fw_map);
		tank.eye_deg = x_deg;
	}
	private static Neighbor.mk create_jarg(Neighbor nb, int tank_key, String mesh_name, float[] tar_pos, float[] tar_mvu, float deg, float[] scl){
		return deploy_jarg_clo(null, nb, tank_key, mesh_name, tar_pos, tar_mvu, deg, scl);
	}
	/**
	 * Creates a part in the tank's colour. A null key takes a new key; a given key is reused, so
	 * undo can bring back a deleted part under its old key. rotZ and scale are set on the new
	 * object afterwards.
	 */
	private static Neighbor.mk deploy_jarg_clo(Integer jarg_key, Neighbor nb, int tank_key, String mesh_name, float[] tar_pos, float[] tar_mvu, float deg, float[] scl){
		Nbu.Cata cata = new Nbu.Cata(nb.tank_col(tank_key), "true_gray.png", mesh_name, ADD_JARG_DEFAULT_SIZE, null, Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE, 0f, null, 0f, 999, 0, Integer.MAX_VALUE, 500, -1f, 0, 0f, 0, 0f, 0f, null, 0f, 0, "_splice_po5.wav", true, null, false, 0f, ADD_JARG_DEFAULT_SIZE /2f, 3f);
		Neighbor.mk kmon;
		if(jarg_key == null){
			kmon = nb.create_role5(CATA_JARG, cata, Neighbor.GOD_KEY, tank_key, tar_pos, tar_mvu, false);
		}else{
			kmon = nb.create_role5(jarg_key, CATA_JARG, cata, Neighbor.GOD_KEY, tank_key, tar_pos, tar_mvu, false);
		}
		kmon.mon.rotZ = deg;
		kmon.mon.visual.scl = Vec.copy(scl);
		return kmon;
	}
	/**
	 * Live parts of a tank, with status 1 excluded, highest key first; model_next cycles through
	 * them in this order.
	 */
	private static ArrayList<Integer> listup_player_jkeys_clo(int player_c4){
		ArrayList<Integer> player_jarg_keys = new ArrayList<>();
		for(int j_key : MainActivity.ma.shared_mono_Dic.keySet()){
			Mono mon = MainActivity.ma.shared_mono_Dic.get(j_key);
			if(mon.role != 5){ continue; }
			Nbu.Jama jama = (Nbu.Jama)mon;
			if(jama.status == 1){ continue; }
			if(jama.creator_key != player_c4 || !jama.cata_name.equals(GSModeling.CATA_JARG)){ continue; }
			player_jarg_keys.add(j_key);
		}
		player_jarg_keys.sort(Collections.reverseOrder());
		return player_jarg_keys;
	}
	/**
	 * Fields split by underscore: tank key, date-time, Uiu.key(4), then the extension after a
	 * trailing underscore. saved_model_file_names parses the first field, and the labels show the
	 * third.
	 */
	private static String create_file_name(int player_c4){
		Uiu.DateStrings date = new Uiu.DateStrings();
		String key = Uiu.key(4);
		return player_c4 + "_" + date.year + "-" + date.mon + date.day + "-" + date.hour + date.min + "_" + key + "_" + GSModeling.FILE_EXTENSION;
	}
	/**
	 * Recomputes the lowest part height from scratch. Parts still in the deploy queue are included
	 * so that a just-created part counts. The entry is removed first, so a tank with no parts ends
	 * up with no entry.
	 */
	private static void sync_lowest_ypos_Dic(int tank_key, Neighbor nb){
		HashSet<Integer> j_keys = new HashSet<>();
		j_keys.addAll(MainActivity.ma.shared_mono_Dic.keySet());
		j_keys.addAll(nb.keyset_of_deploy_queue());
		lowest_ypos_Dic.remove(tank_key);
		for(int j_key : j_keys){
			Mono mon = Nbu.key2mon(j_key);
			if(mon.role != 5){ continue; }
			Nbu.Jama jama = (Nbu.Jama)mon;
			if(jama.status == 1){ continue; }
			if(jama.creator_key != tank_key || !jama.cata_name.equals(GSModeling.CATA_JARG)){ continue; }
			sync_lowest_ypos_Dic(tank_key, jama);
		}
	}
	/**
	 * Can only lower the stored height, never raise it.
	 */
	private static void sync_lowest_ypos_Dic(int tank_key, Nbu.Jama jarg){
		if(lowest_ypos_Dic.get(tank_key) == null || jarg.pos[1] < lowest_ypos_Dic.get(tank_key)){
			lowest_ypos_Dic.put(tank_key, jarg.pos[1]);
		}
	}
	// Static Task
	public static Nbu.DriveLast jbtn_drive_task = new Nbu.DriveLast(){
		@Override
		public void task(Neighbor nb, Nbu.Jama jama, Nbu.Cata cata, int my_jkey){
			int player = Neighbor.player_index_of(jama.creator_key);
			Neighbor owner = MainActivity.ma.nb_array.get(player);
			int tank_key = owner.MY_TANK_KEY;
			boolean case_dont_enable = (false
				|| zoom_flag_Dic.get(tank_key) != null
				|| pan_values_Dic.get(tank_key) != null
				|| selector_Dic.get(tank_key) != null
			);
			switch(jama.cata_name){
			case "model_del":
			case "model_mir":
			case "model_rot":
			case "model_scl":
			case "model_copy":
			case "model_next":
			case "model_para":
				if(active_jarg_Dic.get(tank_key) == null){
					case_dont_enable = true;
				}
				break;
			case "model_grid":
				jama.visual.col = grid_flag_Dic.get(tank_key) != null ? Nbu.C_WHI1 : Nbu.C_BLK1;
				break;
			case "model_save":
				if(file_name_Dic.get(tank_key) == null){
					case_dont_enable = true;
				}
				break;
			case "model_undo":
				if(undo_jarg_Dic.get(tank_key).size() == 0){
					case_dont_enable = true;
				}
				break;
			}//sw
			// Hiding sets a null mesh and the empty body; showing puts back the button's mesh and
			// clears the body.
			if(case_dont_enable){
				jama.visual.mesh = null;
				jama.rb = VACANT_BODY;
			}else{
				M_Btn btn = null;
				for(M_Btn mbtn : M_BTNS){
					if(mbtn.cata_name.equals(jama.cata_name)){
						btn = mbtn;
					}
				}
				jama.visual.mesh = btn.mesh;
				jama.rb = null;
				float[] tar_pos = owner.pos_clip2world(Mat.m4v3(Mat.rot4("Z", bZrot[Nbu.current_player_num-1][player]), new float[] {btn.clipX, btn.clipY, GUI_CLIPZ}));
				float[] world_u = owner.nor_clip2world(Mat.m4v3(Mat.rot4("Z", bZrot[Nbu.current_player_num-1][player]), GameSpec.UX()));
				Nbu.Tank tank = Nbu.tkey2tank(owner.MY_TANK_KEY);
				float[] eye_center = Vec.mns(tank.fixed_pos, Vec.scl(owner.evu, tank.eye_far));
				float[] tap_dire = Vec.uni(Vec.mns(eye_center, tar_pos));
				float[] nzvu = Vec.uni(Vec.crs(tap_dire, world_u));
				float deg = Neighbor.mvu_zvu_to_rotZXY(tap_dire, nzvu)[0];
				jama.pos = tar_pos;
				jama.mvu = tap_dire;
				jama.rotZ = deg;
			}
		}
	};
	/**
	 * Empty body used to hide a button.
	 */
	public static final Nbu.RandBody VACANT_BODY = new Nbu.RandBody(new Body.Mref[0]);
	/**
	 * Single role-7 task drawn in every player's view, and the place where a pan takes effect: the
	 * stored pan direction and angle are written into the tank each frame. It then draws the axis
	 * gizmo on the selected part, plus the translate mark facing the eye when not panning.
	 */
	public static Nbu.Anime7All active_visualizer_task = new Nbu.Anime7All(){
		@Override
		public Body task(Neighbor nb, Nbu.Vt viewtype, int c4, Nbu.GameHandler handler){
			Nbu.Raku raku = Nbu.rkey2raku(c4);
			int tank_key = nb.MY_TANK_KEY;
			Nbu.Tank tank = Nbu.tkey2tank(nb.MY_TANK_KEY);
			if(tank != null){
				if(pan_values_Dic.get(tank_key) != null){
					tank.eye_deg = pan_values_Dic.get(tank_key)[3];
					tank.north_mvu = Vec.copy(pan_values_Dic.get(tank_key));
				}
				Integer active_jarg_key = active_jarg_Dic.get(tank_key);
				if(active_jarg_key == null){
					return new Body(new Body.Mref[0], null);
				}
				ArrayList<Body.Mref> for_css = new ArrayList<>();
				Nbu.Jama a_jarg = Nbu.jkey2jama(active_jarg_key);
				for_css.addAll(axis_append_clo(Nbu.C_REDT, AXIS_LENGTH, tank.eye_far * 0.2f/160f, a_jarg.pos, a_jarg.mvu, a_jarg.rotZ));
				Mpmr pmr = get_tra_mark_pmr(tank, a_jarg);
				if(pan_values_Dic.get(tank_key) == null){
					float[] world_u = nb.nor_clip2world(Mat.m4v3(Mat.rot4("Z", bZrot[Nbu.current_player_num-1][Neighbor.player_index_of(tank_key)]), GameSpec.UX()));
					float[] nzvu = Vec.uni(Vec.crs(pmr.mvu, world_u));
					float[] deg = Neighbor.mvu_zvu_to_rotZXY(pmr.mvu, nzvu);
					for_css.add(new Body.Mref("2dpx90", Nbu.C_REDT, "true_gray.png", new Loca(Vec.scl(GameSpec.SV(), pmr.rad), deg[0], deg[1], deg[2], null, pmr.pos)));
				}// tra mark
				return new Body(for_css.toArray(new Body.Mref[for_css.size()]), new Loca(GameSpec.SV(), raku.mvu, 0f, raku.pos));
			}
			return new Body(new Body.Mref[0], null);
		}
	};
	/**
	 * Draws a selector only in its owner's view. Items turn slowly with age: yaw grows by half a
	 * degree per unit and pitch swings 30 degrees either way. Type 0 cells show one mesh each.
	 * Type 1 cells show every part of a saved model combined with the cell's placement. Each cell
	 * also gets an axis gizmo.
	 */
	public static Nbu.Anime7All item_selector_task = new Nbu.Anime7All(){
		@Override
		public Body task(Neighbor nb, Nbu.Vt viewtype, int c4, Nbu.GameHandler handler){
			Nbu.Raku raku = Nbu.rkey2raku(c4);
			int tank_key = nb.MY_TANK_KEY;
			if(raku.i[0] == tank_key){
				ArrayList<Body.Mref> for_css = new ArrayList<>();
				float[] d2w = Mat.rot4("Z", bZrot[Nbu.current_player_num-1][Neighbor.player_index_of(tank_key)]);
				float deg_y = raku.shared_age/2f;
				float deg_x = (float)Math.sin(raku.shared_age * Math.PI / 180) * 30f;
				float[] quat_y_x = Mat.m4m4(Mat.rot4("Y", deg_y), Mat.rot4("X", deg_x));
				float[] zvu = Mat.m4v3(d2w, Mat.m4v3(quat_y_x, GameSpec.UZ()));
				float[] yvu = Mat.m4v3(d2w, Mat.m4v3(quat_y_x, GameSpec.UY()));
				float[] world_zvu = nb.nor_clip2world(zvu);
				float[] world_yvu = nb.nor_clip2world(yvu);
				float[] deg = Neighbor.mvu_zvu_to_rotZXY(world_zvu, world_yvu);
				for(int iy = 0; iy < GRID_YDIV(raku.i[2]); iy++){
					for(int ix = 0; ix < GRID_XDIV(raku.i[2]); ix++){
						String mesh_name = grid2mesh(raku.i[2], ix, iy, raku.s);
						if(mesh_name == null){ continue; }
						float[] cxy = grid2clip(raku.i[2], ix, iy);
						float[] rel_pos = Mat.m4v3(d2w, new float[] {cxy[0], cxy[1], GUI_CLIPZ});
						float[] tar_pos = nb.pos_clip2world(rel_pos);
						float[] mesh_size_vector = scales_both_lineup_Dic.get(mesh_name);
						if(raku.i[2] == 0){
							for_css.add(new Body.Mref(mesh_name, Nbu.C_GRA1, "true_gray.png", new Loca(mesh_size_vector, deg[0], deg[1], deg[2], null, tar_pos)));
						}else if(raku.i[2] == 1){
							HashMap<String, Nbu.RandBody> hash = reading_lineup_Dic.get(raku.i[0]);
							Loca loca = new Loca(mesh_size_vector, deg[0], deg[1], deg[2], null, tar_pos);
							Nbu.RandBody rb = hash.get(mesh_name);
							for(Body.Mref mref : rb.mrefs){
								String rn = mref.name;
								float[] col = Nbu.C_WHI1;
								float[] modelMatrix = Mat.m4m4(loca.m4p, mref.loca.m4p);
								float[] normalMatrix = Mat.m4m4(loca.m4n, mref.loca.m4n);
								Loca combi_loca = new Loca(modelMatrix, normalMatrix);
								for_css.add(new Body.Mref(rn, col, "true_gray.png", combi_loca));
							}
						}
						float pit = SELECTOR_PIT[raku.i[2]];
						for_css.addAll(axis_append_clo(Nbu.C_ORA1, pit*0.9f, pit*0.02f, tar_pos, world_zvu, deg[0]));
					}
				}
				// Arrows in row 0, columns 0 and 1, pointing left and right; timer_first_top_clo
				// treats these cells as back and forward.
				for(int ix : new int[] {0,1}){
					float[] cxy = grid2clip(raku.i[2], ix, 0);
					float[] rel_pos = Mat.m4v3(d2w, new float[] {cxy[0], cxy[1], GUI_CLIPZ});
					float[] tar_pos = nb.pos_clip2world(rel_pos);
					float[] rel_u = nb.nor_clip2world(Mat.m4v3(d2w, ix==0 ? GameSpec.MUX() : GameSpec.UX()));
					float[] locale_deg = Neighbor.mvu_zvu_to_rotZXY(rel_u, nb.nor_clip2world(Mat.m4v3(d2w, GameSpec.UZ())));
					float mesh_size = SELECTOR_PIT[raku.i[2]];
					float[] mesh_size_vector = Visu.size2scl("arrow2", mesh_size * 0.9f, Neighbor.Md);
					for_css.add(new Body.Mref("arrow2", Nbu.C_BLUT, "true_gray.png", new Loca(mesh_size_vector, locale_deg[0], locale_deg[1], locale_deg[2], null, tar_pos)));
				}
				return new Body(for_css.toArray(new Body.Mref[for_css.size()]), new Loca(GameSpec.SV(), GameSpec.UZ(), 0, GameSpec.ZV()));
			}else{
				return new Body(new Body.Mref[0], null);
			}
		}
	};
	/**
	 * Per-tank task anchored at the tank. It draws two small markers at 135 degrees either side of
	 * the heading, tilted 30 degrees, and the axis gizmo at the anchor. It also draws shadows: of
	 * the axis when the anchor is the tank's fixed position, and of every live part while a lowest
	 * height is known. Sizes scale with eye_far and shrink on screens narrower than they are tall.
	 */
	public static Nbu.Anime7All shadow_and_axis_task = new Nbu.Anime7All(){
		@Override
		public Body task(Neighbor nb, Nbu.Vt viewtype, int c4, Nbu.GameHandler handler){
			int tank_key = nb.MY_TANK_KEY;
			Nbu.Tank tank = Nbu.tkey2tank(nb.MY_TANK_KEY);
			if(tank == null){ return new Body(new Body.Mref[0], null); }
			Nbu.Raku raku = Nbu.rkey2raku(c4);
			ArrayList<Body.Mref> for_css = new ArrayList<>();
			float s0 = tank.eye_far * 2f/9.9f * Math.min(1f, (float)nb.my_form.vw/nb.my_form.vh);
			float[] center_sri = Vec.scl(horizontalDirOf(tank), s0);
			float s1 = tank.eye_far * 1f/160f;
			for(float deg : new float[] {135f, -135f}){
				float[] center2 = Mat.m4v3(Mat.m4m4(Mat.rot4("Y", deg), Mat.rot4("X", 30f)), center_sri);
				float[] pos3 = Vec.pls(raku.pos, center2);
				float[] vvu_siz = new float[] {s1/3f, s1/10f, s1};
				float[] vvu_tar = Vec.pls(pos3, Vec.scl(raku.mvu, s1));
				for_css.add(new Body.Mref("sbox", Nbu.C_WHI1, "true_gray.png", new Loca(vvu_siz, raku.mvu, 0f, vvu_tar)));
				for_css.add(new Body.Mref("sbox", Nbu.C_BLK1, "true_gray.png", new Loca(vvu_siz, raku.mvu, 0f, Vec.pls(vvu_tar, new float[] {0f, -s1/5f, 0f}))));
				float[] vvu_s2 = new float[] {s1/3f, s1, s1/10f};
				float[] vvu_tara = Vec.pls(pos3, new float[] {0f, s1, 0f});
				for_css.add(new Body.Mref("sbox", Nbu.C_WHI1, "true_gray.png", new Loca(vvu_s2, raku.mvu, 0f, vvu_tara)));
				for_css.add(new Body.Mref("sbox", Nbu.C_BLK1, "true_gray.png", new Loca(vvu_s2, raku.mvu, 0f, Vec.pls(vvu_tara, Vec.scl(raku.mvu, -s1/5f)))));
			}
			for(Body.Mref axisMref : axis_append_clo(Nbu.C_CYA2, AXIS_LENGTH, tank.eye_far * 0.2f/160f, raku.pos, raku.mvu, 0f)){
				for_css.add(axisMref);
				if(Nbu.is_same_xyz(raku.pos, tank.fixed_pos)){
					mrefs_ary_add_Xrotated_shadow_clo(for_css, axisMref.loca, axisMref.name, nb);
				}
			}
			if(lowest_ypos_Dic.get(tank_key) != null){
				for(Mono mon : MainActivity.ma.shared_mono_Dic.values()){
					if(mon.role != 5){ continue; }
					Nbu.Jama jama = (Nbu.Jama)mon;
					if(jama.status == 1){ continue; }
					if(jama.creator_key != tank_key || !jama.cata_name.equals(GSModeling.CATA_JARG)){ continue; }
					float[] devi = Neighbor.mvu_to_rotXY(jama.mvu);
					Loca loca = new Loca(jama.visual.scl, jama.rotZ, devi[0], devi[1], null, jama.pos);
					nb.timer_gazer();
					mrefs_ary_add_Xrotated_shadow_clo(for_css, loca, jama.visual.mesh, nb);
				}
			}
			return new Body(for_css.toArray(new Body.Mref[for_css.size()]), new Loca(GameSpec.SV(), GameSpec.UZ(), 0f, GameSpec.ZV()));
		}
	};
	/**
	 * Builds a gizmo of four meshes: three thin boxes of length axis_length_total and thickness
	 * axis_depth along the local axes given by the up vector and rotZ, plus a cone at half that
	 * length along the up vector.
	 */
	private static ArrayList<Body.Mref> axis_append_clo(float[] col, float axis_length_total, float axis_depth, float[] tar_pos, float[] tar_mvu, float tar_deg){
		ArrayList<Body.Mref> four = new ArrayList<>();
		float xx = axis_length_total;
		float yy = axis_depth;
		float[] look_vec = Neighbor.mvu_to_rotXY(tar_mvu);
		for(int axis = 0; axis < 3; axis++){
			float[] side_siz = Vec.scl(SV(), yy/2f);
			side_siz[axis] = xx/2f;
			four.add(new Body.Mref("sbox", col, "true_gray.png", new Loca(side_siz, tar_deg, look_vec[0], look_vec[1], null, tar_pos)));
		}
		float[] scl = Vec.scl(SV(), 3f*yy);
		float[] mvu = Vec.scl(tar_mvu, xx/2f);
		float[] cnt = Vec.pls(tar_pos, mvu);
		four.add(new Body.Mref("cone90x", col, "true_gray.png", new Loca(scl, tar_deg, look_vec[0], look_vec[1], null, cnt)));
		return four;
	}
	/**
	 * Center of a cell in clip space, with rows counted downward from the top. Example: type 1
	 * cell (1, 2) is at (0, 0).
	 */
	private static float[] grid2clip(int elp, int ix, int iy){
		float xdiv = 2f/GRID_XDIV(elp);
		float ydiv = 2f/GRID_YDIV(elp);
		float clipx = ix * xdiv + xdiv/2f - 1f;
		float clipy = -(iy * ydiv + ydiv/2f - 1f);
		return new float[] {clipx, clipy};
	}
	/**
	 * Folder that holds the saved models.
	 */
	protected String SubDir(){
		return MODELING_DIR;
	}
	/**
	 * Parts of every saved model that reads back, each named after its file. Files that read back
	 * as null are skipped.
	 */
	protected static ArrayList<Args> current_stored_argss(String SubDir){
		ArrayList<Args> argss = new ArrayList<>();
		for(String file_rn : Uiu.list_files(MainActivity.ma, SubDir)){
			Modeling modeling = File2Modeling(SubDir, file_rn);
			if(modeling != null){
				Nbu.RandBody rb = Modeling2RandBody(modeling, file_rn);
				argss.addAll(new ArrayList<Args>(Arrays.asList(rb.welding_argss)));
			}
		}
		return argss;
	}
}
