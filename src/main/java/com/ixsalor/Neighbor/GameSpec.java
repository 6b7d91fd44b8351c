/*
 * Holds the settings a game mode is built from, plus hooks, mostly named with _clo, whose bodies
 * here are the defaults mode subclasses override. The constructor stores the settings and derives,
 * for each player count, a Z shift for the eye and the eye-to-tank distance from the far distance
 * and angle. Other defaults supply damage values and kill sounds from catalog entries, stage-start
 * banners, starting spots around the center, and a title bitmap tinted by player count. The static
 * helpers return a fresh axis or unit vector on every call.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu.Line;
import com.ixsalor.Neighbor.Nbu.Cata;
import com.ixsalor.Neighbor.Nbu.Jama;
import com.ixsalor.Neighbor.Nbu.Tank;
import com.ixsalor.Neighbor.Nbu.TankSpec;

import java.util.ArrayList;
import java.util.HashMap;

import static com.ixsalor.CommonClass.GeometryUtil.Mat.m4v3;
import static com.ixsalor.CommonClass.GeometryUtil.Mat.rot4;
import static com.ixsalor.CommonClass.GeometryUtil.Vec.copy;
import static com.ixsalor.CommonClass.UIRelatedUtil.Uiu.idx;
import static com.ixsalor.Neighbor.Nbu.*;

public class GameSpec {

	String default_tank;
	public final String default_land;
	boolean is_team_game;
	int players_num_enough;
	Gt gaze_type;
	St scope_type;
	float[] default_gEyeFar;
	float[] default_gEyeDeg;
	/**
	 * Per player count, the Z shift solved in the constructor; 0 when that count's angle is 0.
	 */
	float[] gZsft;
	float[][][] gCtrTra;
	/**
	 * Per player count, the eye-to-tank distance; it equals default_gEyeFar when the angle is 0.
	 */
	float[] gEye2Tank;
	String[] usage;
	String title;
	float[] col_light;
	float[] col_dark;
	String group;

	GameSpec(String default_tank, String default_land
			, boolean is_team_game, int players_num_enough
			, Gt gaze_type, St scope_type
			, float[] default_gEyeFar, float[] default_gEyeDeg
			, float[] gZShift, float[][][] controlTransform
			, String[] usage, String title, float[] col_light, float[] col_dark
			, String group
	){
		this.default_tank = default_tank;
		this.default_land = default_land;
		this.is_team_game = is_team_game;
		this.players_num_enough = players_num_enough;
		this.gaze_type = gaze_type;
		this.scope_type = scope_type;

		this.default_gEyeFar = default_gEyeFar;
		this.default_gEyeDeg = default_gEyeDeg;

		// Each player count, 1 to 4, gets one of 4 slots, so every per-count array passed in must
		// hold at least 4 entries.
		this.gZsft = new float[4];
		this.gCtrTra = controlTransform;
		this.gEye2Tank = new float[4];
		// 0.017453292519943295 converts degrees to radians
		for(int p = 0; p < 4; p++){
			if(default_gEyeDeg[p] != 0){
				// This solves the eye shift for each player count, for example Far 10, deg 90, shift 1:
				// 10*1/(1*4.95 + 1*0) ≈ 2.02.
				gZsft[p] = default_gEyeFar[p]*gZShift[p]/
						((float) Math.sin(default_gEyeDeg[p]*0.017453292519943295)*4.95f
								+ gZShift[p]*(float) Math.cos(default_gEyeDeg[p]*0.017453292519943295))
				;
				// Law of cosines: the third side of the triangle with sides Far and gZsft
				// enclosing the eye angle. With Far 10, shift 2.02 and 90 degrees the cosine term
				// drops out, giving about 10.2.
				gEye2Tank[p] = (float) Math.sqrt(
						default_gEyeFar[p]*default_gEyeFar[p] + gZsft[p]*gZsft[p]
								- 2f*default_gEyeFar[p]*gZsft[p]*(float) Math.cos(default_gEyeDeg[p]*0.017453292519943295)
				);
			}else{
				// A zero angle means no shift, so the eye stays the full far distance from the
				// tank.
				gZsft[p] = 0f;
				gEye2Tank[p] = default_gEyeFar[p];
			}
		}
		this.usage = usage;
		this.title = title;
		this.col_light = col_light;
		this.col_dark = col_dark;
		this.group = group;
	}


	/**
	 * Each helper builds a new array, so a caller may change the result without affecting other
	 * callers.
	 */
	static protected float[] UX(){return new float[] {1f, 0f, 0f};}
	static protected float[] UY(){return new float[] {0f, 1f, 0f};}
	static protected float[] UZ(){return new float[] {0f, 0f, 1f};}
	static protected float[] MUX(){return new float[] {-1f, 0f, 0f};}
	static protected float[] MUY(){return new float[] {0f, -1f, 0f};}
	static protected float[] MUZ(){return new float[] {0f, 0f, -1f};}
	static protected float[] ZV(){return new float[] {0f, 0f, 0f};}
	static protected float[] SV(){return new float[] {1f, 1f, 1f};}





	ArrayList<Args> args_append_clo(){
		return new ArrayList<Args>();
	}


	HashMap<String, Cata> catalog_append_clo(){return new HashMap<String, Cata>();}

	/**
	 * If B was shot, B's killed sound is returned only while A still has hp and was not shot;
	 * otherwise null. If B was not shot, a B whose admiral_key is one of TANK_KEYS gives the bye
	 * sound instead.
	 */
	String crush55_killed_sound_clo(Jama dr5A, Jama dr5B){
		if(dr5B.is_shot()){
			if(dr5A.hp > 0 && ! dr5A.is_shot()){return dr5B.cata.wav_killed;}
		}else{
			boolean is_end = (idx(Neighbor.TANK_KEYS, dr5B.admiral_key) >= 0);
			if(is_end){return "_splice_bye.wav";}
			return dr5B.cata.wav_killed;
		}
		return null;
	}


	int damage55_clo(Jama src_dr5, Jama dst_dr5){
		return src_dr5.cata.kill_crush;
	}

	/**
	 * Returns the target's kill_crush and killed_by_tank_crush as a pair; the remaining arguments
	 * are unused by this default.
	 */
	int[] damage35_clo(int vmv, Tank src_tank, int vknd, Jama dst_drone){
		return new int[] {dst_drone.cata.kill_crush, dst_drone.cata.killed_by_tank_crush};
	}






	public void map_loaded_last(final Neighbor nb){
	}
	void kill_jama_check_and_action_clo(
			final Neighbor nb
			, final HashMap<Integer, Mono> mono_Dic
			, final Mono msh4
			, final Jama dr5
	){
	}
	void kill_tank_check_and_action_clo(final Neighbor nb, final Tank killed_tank){
	}
	public void crush33_last(final Neighbor nb, final int vmv, final Mono msh3, final int vknd, final Mono dist3){}

	void drive5_jama_touched_clo(final Neighbor nb, final int vknd, final Jama dr5){}



	/**
	 * Season and stage are zero-based but printed one-based, and the color cycles through five
	 * entries. With n_stages 3, stage 0 prints Stage 1/3 and stage 2 prints FINAL.
	 */
	public static void print_stage_start_template_1(int season, int stage, int n_stages){
		float[] title_col = Neighbor.ROUND_TEXT_COLS[season % 5];
		print_center("Season "+(season+1), title_col, 0.45f, 600, + 200, 2.0f, 0.1f, false, 0, true);
		int display_stage = stage+1;
		if(stage == n_stages - 1){
			print_center("FINAL", title_col, 0.55f, 600, + 300, 2.0f, 0.1f, true, 0, true);
		}else{
			print_center("Stage "+display_stage+"/"+n_stages, title_col, 0.55f, 600, + 150, 2.0f, 0.1f, true, 0, true);
		}
	}
	void print_stage_start(){
		float[] title_col = C_CRE1;
		// The two banners sit 370 pixels above and below the middle, given as fractions of devH.
		// The second is turned 180 so it reads from the opposite edge.
		float center = MainActivity.devH/2f;
		print_center("Ready ?", title_col, (center + 370f)/MainActivity.devH, 250, + 200, 0.6f, 0f, true, 0, false);
		print_center("Ready ?", C_CRE1, (center - 370f)/MainActivity.devH, 250, + 200, 0.6f, 0f, true, 180f, false);
	}


	void print_usage(){
		print_center(this.usage, C_WHI1, 0.5f, 500, + 80, 6.0f, 0.1f, false);
	}



	String land_name_for_now(){return default_land;}

	void stagestart_update_imageview_clo(final Neighbor nb){
		MainActivity.ma.imv.update_imageview_only_score();
	}
	void stagestart_delete_role5s_clo(final Neighbor nb, final HashMap<Integer, Mono> mono_Dic){
		nb.delete_role5s();
	}

	void stagestart_create_role5s_clo(final Neighbor nb){}


	public int tank_dead_point(){return 0;}
	void timer_first_top_clo(final Neighbor nb){}
	void timer_midst_last_clo(final Neighbor nb){}

	void create_role3_finished(final Neighbor nb){}

	int role3_maxHP(int maxHP, int order){
		return maxHP;
	}

	String role3_tank_spec_setup(final String first_tank, int order, HashMap<String, TankSpec> catalog){
		return first_tank;
	}

	/**
	 * Round is always 0 here, and the stage is the play count less one; a count of 1 gives stage
	 * 0.
	 */
	int[] round_and_stage(final int since_last_play_times){
		return new int[]{0, since_last_play_times - 1};
	}

	float[][] role3_default_vecs_xyz(LandSpec landSpec, float y, final int pidx){
		// start angle around Y, by number of players and player index
		final float[][] XZs4P = new float[][] {{0}, {0, 180}, {65, -90, 115}, {15, -15, 165, -165}};
		// Row current_player_num-1 holds one angle per player, so this needs 1 to 4 players and a
		// pidx below that count.
		float xz_euler_deg = XZs4P[current_player_num-1][pidx];
		float[] rotY = rot4("Y", xz_euler_deg);
		// Each start lies 50 out along the rotated +Z and faces the rotated -Z, toward the center.
		// Two players at 0 and 180 stand on opposite sides.
		float[] pos  = m4v3(rotY, new float[] {0, y, + 50});
		float[] mvu = m4v3(rotY, new float[] {0, 0, - 1});
		float[] fixed_xyz = new float[] {0, y, 0};
		float[] fixed_mvu = copy(mvu);
		return new float[][] {pos, mvu, fixed_xyz, fixed_mvu};
	}

	float cage_flight_height_limit(){return Neighbor.FLIGHT_HEIGHT_DEFAULT_LIMIT;}

	enum St {CLOSE, LASER, MAFTY}
	enum Gt {NORTH, CHASE, BOARD, FIXED, YONLY}
	String play_music_clo(){
		return "_C_120_8groove_GAmFE_zmdq.wav";
	}



	void real_began_empty(
			final Neighbor nb
			, final Line line_s_g, final Line line_s
	){}
	void real_moved_empty(
			final Neighbor nb
			, final Line line_s_g, final Line line_s
	){}
	void real_ended_empty(
			final Neighbor nb
			, final Line line_s_g, final Line line_s
	){}


	public Bitmap title_plus(final int max_player){
		// Black when the player count is within max_player; otherwise team games take player 0's
		// color and other games take the color of player max_player.
		float[] col = current_player_num <= max_player
				? ZV()
				: is_team_game
				? form(0).tcol
				: form(max_player).tcol
		;
		return bitmap_only_text(300, 100, 40, title, col
		);
	}




}
