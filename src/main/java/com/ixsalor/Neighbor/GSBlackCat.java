/*
 * Runs a slot-machine game mode. Seven three-reel machines stand on a ring around the land, and
 * each one is an animated role7 whose task advances the reels on the owner side and draws them
 * every frame. Touching a machine's button bets points and loads each reel's remaining steps. The
 * reels stop left to right, and a matching first pair triggers reach effects. The last reel's stop
 * passes "Atari" or "Hazure" to pachi_event_task. The touch handler, the spin task and the payout
 * handler all share the machine's Raku arrays, which they find through its key.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class GSBlackCat extends GameSpec {
	@Override String play_music_clo() { return "_C_120_8groove_DmCFG_jl6d.wav"; }

	GSBlackCat(String default_tank, String default_land, boolean is_team_game, int players_num_enough, GameSpec.Gt gaze_type, GameSpec.St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) { super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group); }

	/**
	 * Places up to four players (pidx 0 to 3 indexes the angle table) at xlen/2 - 40 from the
	 * centre, spread ±5 and ±15 degrees around +Z; the rotated unit Z is also returned as heading
	 * rows.
	 */
	@Override float[][] role3_default_vecs_xyz(LandSpec landSpec, float y, int pidx) {
		float angle = new float[]{-5, 5, -15, 15}[pidx];
		float[] pos = Vec.scl(Mat.m4v3(Mat.rot4("Y", angle), UZ()), landSpec.xlen / 2 - 40f);
		pos[1] = y;
		return new float[][]{pos, Vec.copy(Mat.m4v3(Mat.rot4("Y", angle), UZ())), ZV(), Vec.copy(Mat.m4v3(Mat.rot4("Y", angle), UZ()))};
	}

	/**
	 * One colour per symbol index, so a machine's count must not exceed ten; the machines built
	 * here use 4 to 10.
	 */
	static float[][] BALL_COLS = {Nbu.C_WHI1, Nbu.C_GRE0, Nbu.C_YEL0, Nbu.C_RED0, Nbu.C_CYA1, Nbu.C_BLU0, Nbu.C_ORA1, Nbu.C_GRET, Nbu.C_REDT, Nbu.C_BLK1};
	// f: 0-2 = reel angles, 3-8 = ymove, zmove, xwide, r_size, r_scale, loop_day
	// i: 0-2 = reel stops, 3-5 = remaining steps, 6 = count, 7 = speed, 8 = player index
	public static Nbu.Anime7All pachi_task = new Nbu.Anime7All(){ public Body task(Neighbor nbr, Nbu.Vt vt, int key, Nbu.GameHandler event_task){
		Nbu.Raku r = Nbu.rkey2raku(key);
		int count = r.i[6];
		// Degrees one symbol spans, e.g. 60 for count 6; a reel angle passing per_rot*(stop+1)
		// means the reel has moved one symbol.
		float per_rot = 360f / count;
		if(vt == Nbu.Vt.OWNER){
			if(r.i[3] > 0 || r.i[4] > 0 || r.i[5] > 0){ // reels spinning
				int[] stops = new int[3];
				// Each advance adds one to the stop and subtracts one from the remaining steps, so
				// their sum stays constant and this is each reel's final symbol from the moment of
				// the bet.
				for(int i=0; i<3; i++) stops[i] = (r.i[i] + r.i[i + 3]) % count;
				int betmode = 0;
				if(stops[0] == stops[1]){ betmode = 1;
					if(stops[1] == stops[2]) betmode = 2;
				}
				// Reel 2's remaining steps before this frame's advance, used below to catch the
				// frame it reaches zero.
				int betting = r.i[4];
				float sped = 360f / r.i[7];
				// During a reach (reels 1 and 2 stopped on a pair, reel 3 still moving) the last
				// reel crawls at 1 degree per frame instead of 360/speed.
				if(r.i[3] == 0 && r.i[4] == 0 && r.i[5] > 0 && betmode != 0) sped = 1f;
				for(int i=0; i<3; i++){
					if(r.i[i + 3] > 0){ r.f[i] += sped;
						if(r.f[i] > per_rot * (r.i[i] + 1)){ r.i[i] += 1; r.i[i + 3] -= 1; }
					}
				}
				// Reached only on the frame the last reel stops, because the enclosing check
				// needed a moving reel before the advance.
				if(r.i[3] == 0 && r.i[4] == 0 && r.i[5] == 0){ // all reels stopped
					if(event_task != null && Neighbor.is_game_over == false){
						event_task.task(nbr, key, new String[]{betmode == 2 ? "Atari" : "Hazure"});
					}
				} else if(r.i[3] == 0 && r.i[4] == 0 && betting > 0){ // second reel just stopped
					// Without a pair, reel 3 is cut to one final step so it finishes fast; reels 1
					// and 2 already differ, so its changed final symbol cannot make a win.
					if(betmode == 0){ r.i[5] = 1;
					} else{ Sdp.play("_splice_drone_betray_24bit.wav", 1f);
						// betmode 2 here means the spin will win, which special_reach_clo uses to
						// pick its hints.
						special_reach_clo(nbr, r, betmode);
					}
				}
			}
		}

		ArrayList<Body.Mref> mrefs = new ArrayList<>();
		float ymove = r.f[3], zmove = r.f[4], xwide = r.f[5];
		float r_size = r.f[6], r_scale  = r.f[7], loop_day = r.f[8];
		String sname = r.s[0];
		// Reel x sits at x offset -xwide/2, 0 or +xwide/2, and its symbols lie per_rot apart on an
		// ellipse in the y-z plane.
		for(int x=0; x<3; x++) for(int i=0; i<count; i++){
			float raw_rot = r.f[x] - per_rot * i;
			float[] poo = new float[]{(x-1f) * xwide / 2f, -ymove * (float)Math.sin(3.1415927f * raw_rot / 180f), zmove * (float)Math.cos(3.1415927f * raw_rot / 180f)};
			// Dividing by the mesh length in loop_day normalises symbols to r_size; size then
			// falls from revi_sz at the front (cos 1) to r_scale of it at the back, e.g. 0.2 for
			// the gyan machines.
			float revi_sz = r_size / loop_day;
			float sz = revi_sz * (r_scale + (1f - r_scale) * (1f + (float)Math.cos(3.1415927f * raw_rot / 180f)) / 2f);
			Loca loca = new Loca(Vec.scl(GameSpec.SV(), sz), 0, raw_rot, 0, null, poo);
			mrefs.add(new Body.Mref(sname, BALL_COLS[i], "true_gray.png", loca));
		}
		Loca loca = new Loca(GameSpec.SV(), r.mvu, r.rotZ, r.pos);
		return new Body(mrefs.toArray(new Body.Mref[mrefs.size()]), loca);
	}};
	/**
	 * The button entry is what drive5_jama_touched_clo matches by name.
	 */
	HashMap<String, Nbu.Cata> catalog_append_clo() { HashMap<String, Nbu.Cata> cs = new HashMap<>();
		cs.put("Pachi-Tree", new Nbu.Cata(new float[]{0.3f, 0.3f, 0.3f}, null, "tree90", 15, null, Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE, 0, null, 0, 999, 0, 0, 500, 0, 0, 0, 0, 0, 0, null, 0, 0, "_splice_po5.wav", true, null, false, 1.5f, 0, 12f));
		cs.put("Pachi-btn", new Nbu.Cata(Nbu.C_WHI1, "true_gray.png", "maru_thin", 10, null, Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE, 0, null, 0.4f, 999, 0, 0, 500, 5f, 0, 0, 0, 0, 0, null, 0, 0, "_splice_bye.wav", true, null, true, 4, 4, 30));
	return cs; }

	/**
	 * Machines face the centre from a ring of radius xlen/2 - 20; trees scatter at random angles
	 * between 20% and 100% of that radius.
	 */
	void stagestart_create_role5s_clo(Neighbor nb) {
		float scaling = nb.land().xlen / 2f - 20;
		create75r(nb,    5f, scaling, 0,   4, 240, "gyan", nb.length_of("gyan"), 6, 6, 8, 4f, 0.2f);
		create75r(nb,   -5f, scaling, 0,   4, 240, "gyan", nb.length_of("gyan"), 6, 6, 8, 4f, 0.2f);
		create75r(nb,   45f, scaling, 0,   5, 360, "kyuu", nb.length_of("kyuu"), 6, 6, 8, 4f, 0.2f);
		create75r(nb,  -45f, scaling, 0,   5, 360, "kyuu", nb.length_of("kyuu"), 6, 6, 8, 4f, 0.2f);
		create75r(nb,   90f, scaling, 0,   6,  60, "sbox", nb.length_of("sbox"), 6, 2, 8, 3f, 0.5f);
		create75r(nb,  -90f, scaling, 0,   7,  60, "kyuu", nb.length_of("kyuu"), 6, 2,16, 5f, 0.5f);
		create75r(nb,  180f, scaling, 0,  10,  60, "neko", nb.length_of("neko"), 8, 6, 8, 4f, 0.6f);
		for(int i=0; i<5; i++){
			float degrees = Uiu.rnd(0, 360);
			float[] pos = Vec.scl(Mat.m4v3(Mat.rot4("Y", degrees), UZ()), scaling * (Uiu.rnd_f01() * 0.8f + 0.2f));
			nb.create_role5("Pachi-Tree", Neighbor.GOD_KEY, Neighbor.GOD_KEY, pos, Mat.m4v3(Mat.rot4("Y", degrees), UZ()));
		}
	}
	private static void create75r(Neighbor nbr, float degrees, float scaling, float rot, int cnt, int spd, String sn, float slen, float ymv, float zmv, float wd, float rsz, float rscl){
		// Ring position at the given angle; the inverted direction faces the centre.
		float[] pos = Vec.scl(Mat.m4v3(Mat.rot4("Y", degrees), UZ()), scaling);
		create75(nbr, pos[0], pos[2], Vec.inv(Mat.m4v3(Mat.rot4("Y", degrees), UZ())), rot, cnt, spd, sn, slen, ymv, zmv, wd, rsz, rscl);
	}
	private static void create75(Neighbor nbr, float x, float z, float[] dir, float frot, int fcou, int fspe, String sn, float slen, float fymv, float fzmv, float fwd, float frsz, float frcle){
		float[] pos = new float[]{x, 10, z};
		// Angles and stops start at zero; slen goes to f[8], count and speed to i[6] and i[7], as
		// laid out above pachi_task.
		int key = nbr.create_role7(pos, dir, frot, pachi_task, pachi_event_task, new String[]{sn}, null, new float[]{0, 0, 0, fymv, fzmv, fwd, frsz, frcle, slen}, new int[]{0, 0, 0, 0, 0, 0, fcou, fspe, 0}).key;
		// The button keeps the machine key as its creator, which is how the touch handler reaches
		// this machine's Raku.
		nbr.create_role5("Pachi-btn", Neighbor.GOD_KEY, key, pos, dir);
		nbr.create_role7(new float[]{x, Neighbor.Catas.get("Pachi-btn").height, z}, dir, frot, user_guide_task, null, null, null, null, null);
	}

	void drive5_jama_touched_clo(Neighbor nb, int vknd, Nbu.Jama dr5){
		if(dr5.cata_name.contains("Pachi-btn")){
			if(dr5.touching_event == Nbu.Jama.Tch.BEGAN){
				Nbu.Raku r = Nbu.rkey2raku(dr5.creator_key);
				int player_key = Neighbor.TANK_KEYS[dr5.touching_player];
				Nbu.Tank t = Nbu.tkey2tank(player_key);
				// Reel 3 always has the most steps, so zero there means the machine is idle; only
				// a positive balance is needed, so betting count points can go below zero, e.g. 1
				// point at count 4 leaves -3.
				if(r.i[5] == 0 && t.point > 0){ // 受け付け
					dr5.visual.col = nb.tank_col(player_key);
					// Each count builds on the previous one, so reel 2 runs past reel 1 and reel 3
					// at least count steps past reel 2, making the reels stop left to right.
					r.i[3] = Uiu.rnd(0, r.i[6]) + 1;
					r.i[4] = r.i[3] + 1 + Uiu.rnd(0, r.i[6]);
					r.i[5] = r.i[4] + r.i[6] + Uiu.rnd(0, r.i[6]);
					r.i[8] = dr5.touching_player;
					t.point -= r.i[6];
					MainActivity.ma.imv.update_imageview_only_score();
					Neighbor.sdp_play_discontinuous("_splice_po2.wav", 1f);
					Nbu.print_player("bet " + r.i[6] + " pts.", Nbu.C_WHI2, dr5.touching_player, 2, 1, 0.1f, true);
				} else{
					Neighbor.sdp_play_discontinuous("_splice_hey.wav", 1f);
				}
			}
		}

	}
	public static Nbu.Anime7All user_guide_task = new Nbu.Anime7All(){ public Body task(Neighbor nbr, Nbu.Vt vt, int key, Nbu.GameHandler event_task){
		Nbu.Raku r = Nbu.rkey2raku(key);
		if(vt == Nbu.Vt.OWNER){
			// Only the owner removes the arrow, after 2000 ticks of shared age.
			if(r.shared_age > 2000){
				nbr.delete_role7(key);
			}
		}
		// Bobs 1.6 around 6.5 above the base with a 200-tick period and sways sideways twice as
		// fast.
		float moveY = (float)Math.sin(r.shared_age % 200f * 6.283185307179586 / 200f) * 1.6f + 6.5f;
		float moveX = (float)Math.sin(r.shared_age % 100f * 6.283185307179586 / 100f) * 1.6f;
		float[] skl = Visu.size2scl("arrow2", 6f, Neighbor.Md);
		float[] ooo = Vec.pls(r.pos, new float[]{moveX, moveY, 0});
		Loca e_loca = new Loca(skl, 0, 90, Vec.rotY(r.mvu), null, ooo);
		return new Body("arrow2", Nbu.C_REDT, "true_gray.png", e_loca);
	}};
	public static void special_reach_clo(Neighbor nbr, Nbu.Raku r, int atari_leveru){
		int count = r.i[6];
		float[][] xxxcol = new float[][]{Nbu.C_BLK1, Nbu.C_ORA1, Nbu.C_CYA2, Nbu.C_GRA1};
		String[] xxxmesh = new String[]{"neko", "smoke", "smoke", "smoke", "none"};
		float[] gasessm = new float[]{0.2f, 0.4f, 0.3f, 0.09f, 0.01f};
		float[] atarispl = new float[]{0.9f, 0.5f, 0.33f, 0.1f};
		float[] gases_ap = new float[4];
		for(int i=0; i<4; i++){
			// An effect shows with probability gasessm[i] on a winning reach and gases_ap[i] on a
			// losing one; if a reach wins one time in count, the share of an effect's showings
			// that win is atarispl[i]. Smoke at count 6: 0.4*0.5/0.5/5 = 0.08. count must exceed
			// 1.
			gases_ap[i] =  (gasessm[i] - atarispl[i] * gasessm[i]) / atarispl[i] / (count - 1);
		}
		if(atari_leveru == 2){
			// A win picks exactly one of five outcomes by cumulative weights summing to 1; the
			// 0.0001 keeps a draw near 1 inside the buckets, and bucket 4 shows nothing.
			int x = -1; float rnd = Uiu.rnd_f01() - 0.0001f, stack = 0;
			for(int i=0; i<5; i++){
				if(rnd < (gasessm[i] + stack)){ x = i; break; } stack += gasessm[i];
			}
			if(x != 4) special_reach_clo_clo(nbr, xxxmesh[x], r.pos, r.mvu, xxxcol[x]);
		} else if(atari_leveru == 1){
			// A losing reach rolls each effect on its own, so none or several may appear.
			for(int i=0; i<4; i++){
				if(Uiu.rnd_f01() < gases_ap[i]) special_reach_clo_clo(nbr, xxxmesh[i], r.pos, r.mvu, xxxcol[i]);
			}
		}
	}
	private static void special_reach_clo_clo(Neighbor nbr, String xxxmesh_i, float[] pos, float[] mvu, float[] rscol){
		// Mesh names other than smoke or neko create nothing.
		if(xxxmesh_i.equals("smoke")){
			nbr.create_role7(pos, mvu, 0, reach_smoke_task, null, null, new float[][]{rscol}, null, null);
		} else if(xxxmesh_i.equals("neko")){
			nbr.create_role7(pos, mvu, 0, reach_neko_task, null, null, new float[][]{rscol}, null, null);
		}
	}
	public static Nbu.Anime7All reach_neko_task = new Nbu.Anime7All(){ public Body task(Neighbor nbr, Nbu.Vt vt, int key, Nbu.GameHandler event_task){
		Nbu.Raku r = Nbu.rkey2raku(key);
		if(vt == Nbu.Vt.OWNER){
			if(r.shared_age > 100){
				nbr.delete_role7(key);
			}
		}
		// Grows from 0.7 by 1/150 per tick and is removed after 100 ticks, peaking near 1.37.
		float rnd_flt = r.shared_age / 150f + 0.7f;
		float[] skl = Vec.scl(GameSpec.SV(), rnd_flt);
		return new Body("neko", r.v[0], "true_gray.png", new Loca(skl, r.mvu, 0, r.pos));
	}};
	public static Nbu.Anime7All reach_smoke_task = new Nbu.Anime7All(){ public Body task(Neighbor nbr, Nbu.Vt vt, int key, Nbu.GameHandler event_task){
		if(vt == Nbu.Vt.OWNER){
			Nbu.Raku r = Nbu.rkey2raku(key);
			// About one tick in ten, the emitter drops a puff within ±10 in x and z, tinted with
			// the colour given at creation.
			if(Uiu.rnd(0, 100) < 10){
				nbr.create_role7(Vec.pls(Vec.pls(Vec.scl(GameSpec.UX(), 10f * Uiu.rnd_f11()), Vec.scl(GameSpec.UZ(), 10f * Uiu.rnd_f11())), r.pos), GameSpec.UZ(), 0, Nbu.smoke_task, null, null, r.v, null, null);
			}
			if(r.shared_age > 300){ nbr.delete_role7(key); }
		}
		// The emitter itself is never drawn.
		return new Body(new Body.Mref[]{}, null);
	}};
	/**
	 * Called by pachi_task when the last reel stops.
	 */
	public static Nbu.GameHandler pachi_event_task = new Nbu.GameHandler(){ public void task(Neighbor nbr, int key, String[] labels){
		Nbu.Raku r = Nbu.rkey2raku(key);
		int player_idx = r.i[8];
		Nbu.Tank t = Nbu.pidx2tank(player_idx);
		if(labels[0].equals("Atari")){
			GSDJStudio.cleanup_wavsubdir();
			GSDJStudio.gogo_juke_using_wavsubdir();
			int count = r.i[6];
			// r.i[0] counts every step, so modulo count is reel 1's final symbol; count 6 on
			// symbol 3 pays 6*6*(3+2) = 180.
			int bvalue = count * count * (r.i[0] % count + 2);
			Nbu.print_player(String.format("Bonus %d*%d*%d = %d", count, count, r.i[0] % count + 2, bvalue), Nbu.C_REDT, player_idx, 5, 1, 0.1f, true);
			t.point += bvalue;
			MainActivity.ma.imv.update_imageview_only_score();
		} else{
			// A loss kills the bettor only below 2 points, and the round ends once no role3 is
			// alive.
			if(t.point < 2){
				nbr.kill_tank(Neighbor.TANK_KEYS[player_idx], t);
				MainActivity.ma.imv.update_imageview_only_score();
				if(nbr.number_living_role3() == 0){
					nbr.gameover_closure("Game Set");
				}
			}
		}
	}};

	/**
	 * Simulates 10000 spins with a one-in-seven win chance and the same selection rules, with its
	 * own weights and divisor 6. It logs how often each effect's showing matched a win, which
	 * should approach atarispl.
	 */
	public static void reach_trust_tester(){
		float[] atarispl = new float[]{0.9f, 0.5f, 0.3f, 0.1f};
		float[] gasessm = new float[]{0.5f, 0.3f, 0.15f, 0.05f};
		float[] gases_ap = new float[4];
		for(int i=0; i<4; i++){
			gases_ap[i] =  (gasessm[i] - atarispl[i] * gasessm[i]) / atarispl[i] / 6;
		}
		int[] atavals = new int[4];
		int[] gasvals = new int[4];
		for(int i=0; i<10000; i++){
			boolean atari = Uiu.rnd(0, 7) == 0;
			if(atari){
				int x = -1; float rnd = Uiu.rnd_f01(), stack = 0;
				for(int a=0; a<4; a++){
					if(rnd < (gasessm[a] + stack)){ x = a; break; } stack += gasessm[a];
				}
				atavals[x] += 1;
			} else{
				for(int a=0; a<4; a++){
					if(Uiu.rnd_f01() < gases_ap[a]) gasvals[a] += 1;
				}
			}
		}
		for(int i=0; i<4; i++){
			Uiu.log("atari %d gase %d  rate = %.10f", atavals[i], gasvals[i], (float)atavals[i] / (atavals[i] + gasvals[i]));
		}
	}
}
