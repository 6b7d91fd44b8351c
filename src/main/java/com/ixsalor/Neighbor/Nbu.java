/*
 * Holds the shared static toolkit of a split-screen game with tanks and smaller bodies, all kept
 * as Mono objects under integer keys. It holds sound and colour constants, callback types with
 * some stock behaviours, random symmetric body building, text drawing, and floating text views. It
 * also holds per-player-count screen layouts and the handlers for changing player count and game
 * mode. Key lookups go first to MainActivity's shared dictionary and then to the owner Neighbor's
 * deploy queue, or the other way round. Collision-timing geometry and the data classes for
 * catalogue entries, tanks, animations and other bodies complete it.
 */
package com.ixsalor.Neighbor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.OpenGLUtil.Mesh;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Nbu {
	/**
	 * Sound file names passed to Neighbor.sdp_play_discontinuous and used as Cata's default
	 * wav_killed. Some names share one file, such as WAV_TANK_JUST_BACK and WAV_EDGE_REBOUND, so
	 * changing one string does not change the other's sound.
	 */
	public static final String WAV_TANK_KILLED = "_splice_ya.wav";
	public static final String WAV_TANK_DAMAGED = "_splice_po2.wav";
	public static final String WAV_TANK_JUST_BACK = "_splice_po7.wav";
	public static final String WAV_BUDDY_DEAD = "_splice_bye.wav";
	public static final String WAV_PLAYER_SHOT = "_splice_po.wav";
	public static final String WAV_EDGE_REBOUND = "_splice_po7.wav";
	public static final String WAV_JAMA_KILLED = "_splice_po3.wav";
	public static final String WAV_JAMA_BACKED = "_splice_po4.wav";
	public static final String WAV_SHOT_REBOUND = "_splice_po4.wav";
	public static final String WAV_SHOT_FAILED = "_splice_po1.wav";
	public static final String WAV_SHOT_KILLED = "_splice_po6.wav";
	public static final String WAV_BETRAY_SUCCESS = "_splice_drone_betray_24bit.wav";
	public static final String WAV_WARNING_HEY = "_splice_hey.wav";

	/**
	 * GameHandler has no access modifier, so only this package can implement it; a Raku stores one
	 * as its handler. Anime7All is called for every view type and returns the Body to draw for
	 * that frame. As smoke_task shows, only the OWNER call should advance or delete the animation,
	 * so that state changes once per frame.
	 */
	interface GameHandler { void task(Neighbor nb, int raku_key, String[] damage_talk); }
	public interface Anime7All { Body task(Neighbor nb, Vt view_type, int raku_key, GameHandler raku_handler); }
	public interface DriveLast { void task(Neighbor nb, Jama jama, Cata cata, int my_jkey); }
	public interface Crush3Top { void task(Neighbor nb, Jama jama, int my_jkey, Tank tank, int tank_key); }
	public interface Crush5Top { void task(Neighbor nb, Jama jama1, int my_jkey, Jama jama2, int his_jkey); }

	/**
	 * RGB triples in the 0..1 range; bitmap_only_text and Imv multiply them by 255 for drawRGB.
	 * The first four are the tank colours that Forms gives to player indices 0 to 3 in the
	 * four-player layout. The arrays are shared and mutable, so writing into one changes it for
	 * every user.
	 */
	final static float[] C_BLU0 = { 0.3f,0.3f,0.8f};	//   1 Tank (Blue)
	final static float[] C_GRE0 = { 0.2f,0.5f,0.2f};	//   2 Tank (Gre)
	final static float[] C_RED0 = { 0.8f,0.4f,0.4f};	//   3 Tank (Red)
	final static float[] C_YEL0 = { 0.8f,0.7f,0.0f};	//   4 Tank (Yel)
	final static float[] C_YEL1 = { 0.9f,0.9f,0.2f};
	final static float[] C_GRE1 = { 0.6f,1.0f,0.6f};
	final static float[] C_GRE2 = { 0.8f,1.0f,0.8f};
	final static float[] C_PIN1 = { 1.0f,0.4f,0.7f};

	final static float[] C_WHI1 = { 1.0f,1.0f,1.0f};
	final static float[] C_PUR1 = { 0.6f,0.5f,0.7f};
	final static float[] C_CYA1 = { 0.1f,0.7f,0.7f};
	final static float[] C_GRA1 = { 0.7f,0.7f,0.7f};
	final static float[] C_GRA0 = { 0.5f,0.5f,0.5f};

	final static float[] C_GRET = { 0.1f,0.9f,0.1f};
	final static float[] C_REDT = { 0.9f,0.1f,0.1f};
	final static float[] C_BLUT = { 0.1f,0.1f,0.9f};
	final static float[] C_CYAT = { 0.1f,0.9f,0.9f};
	final static float[] C_BLK1 = { 0.0f,0.0f,0.0f};
	final static float[] C_ORA1 = { 0.93f,0.47f,0.0f};
	final static float[] C_YEL2 = { 1.0f,0.95f,0.5f};

	final static float[] C_CYA2 = { 0.0f,0.44f,0.56f};
	final static float[] C_BRO1 = { 0.34f,0.24f,0.11f};
	final static float[] C_CRE1 = { 0.9f,0.9f,0.7f};

	final static float[] C_YELA = { 1.0f,0.78f,0.34f};
	final static float[] C_HADA = { 0.91f,0.45f,0.3f};
	final static float[] C_REDA = { 0.4f,0.05f,0.14f};
	final static float[] C_BLUA = { 0.57f,0.71f,0.96f}; //         91b6f5
	final static float[] C_GREA = { 0.24f,0.42f,0.27f}; //         3d6b46

	final static float[] C_PURI = { 0.36078432f,0.30980393f,0.45490196f};
	final static float[] C_CYAI = { 0.019607844f,0.26666668f,0.36078432f};
	final static float[] C_GREI = { 0.47058824f,0.7529412f,0.65882355f};
	final static float[] C_REDI = { 0.6f,0.0f,0.2f};

	final static float[] C_WHI2 = { 0.8627451f,0.8627451f,0.93333334f};
	final static float[] C_GOLD = { 0.8f,0.6f,0.3f};

	/**
	 * Runs once per call for a Jama and may fire one shot. It returns early when the game is over,
	 * when the jama is DEAD, or when its admiral already has 10 or more living role-5 monos. It
	 * then fires with probability cata.shot_rate and only if at least one shotable direction
	 * exists. Neighbor.Catas must contain cata.shot_name, or the height lookup fails.
	 */
	public static DriveLast normal_shot_task = new DriveLast() {
		@Override public void task(Neighbor nb, Jama jama, Cata cata, int my_jkey) {
			if(!Neighbor.is_game_over && jama.status!=Jama.DEAD && nb.number_living_role5(jama.admiral_key)<10) {
				if(Uiu.rnd_f01() < cata.shot_rate) {
					ArrayList<float[]> dvecs = nb.get_another_teams_shotable_dvecs(jama);
					if(dvecs.size()>0) {
						// The shot's y is moved by the shot catalogue height minus the shooter's
						// height. For example, shooter height 0.4 and shot height 0.1 put the shot
						// 0.3 lower than jama.pos[1]. x and z are copied.
						float[] new_pos = { jama.pos[0], jama.pos[1]+ Neighbor.Catas.get(cata.shot_name).height - cata.height,jama.pos[2]};
						// One direction is picked at random from dvecs, using Uiu.rnd(0,size) as
						// an index, and passed through Vec.uni before it becomes the shot's
						// movement recommendation.
						float[] new_mvu_recommendation = Vec.uni(dvecs.get(Uiu.rnd(0,dvecs.size())));
						nb.create_role5(cata.shot_name, jama.admiral_key, my_jkey, new_pos, new_mvu_recommendation);
					}
				}
			}
		}
	};

	/**
	 * Reacts only when the mono is role 3, which the Tank constructor sets. On about 5% of calls
	 * it plays the shot sound and creates a role-7 Raku at the contact point. That Raku is
	 * animated by smoke_task and has C_GRA1 as its only vector, which smoke_task reads back as
	 * raku.v[0].
	 */
	public static Levi.Crush9 smoke_when_tank_slide = new Levi.Crush9() {
		@Override public void task(Neighbor nb, Levi.Isc isc, Mono mono) {
			if(mono.role==3 && Uiu.rnd_f01()<0.05f) {
				Neighbor.sdp_play_discontinuous(WAV_PLAYER_SHOT, 1.0f);
				nb.create_role7(isc.pos, isc.nor, 0,smoke_task,null,null,new float[][] { C_GRA1},null, null);
			}
		}
	};

	/**
	 * Each call reads raku.shared_age but does not advance it. Only the OWNER view lifts the puff
	 * by 0.02 and deletes it once its age passes 100. Every view scales it by 0.7 + age/150: age 0
	 * gives 0.7, age 75 gives 1.2 and age 100 about 1.37. A Body is still returned on the call
	 * that requests deletion.
	 */
	public static Anime7All smoke_task = new Anime7All() {
		@Override public Body task(Neighbor nb, Vt view_type, int raku_key, GameHandler raku_handler) {
			Raku raku = rkey2raku(raku_key);
			if(view_type==Vt.OWNER) { raku.pos[1]+=0.02f; if(raku.shared_age>100) { nb.delete_role7(raku_key); }}
			float sz = 0.7f + (float)(raku.shared_age)/150;
			float[] loc_scl = Vec.scl(new float[] { 1,1,1}, sz);
			return new Body("kyuu", raku.v[0], "true_gray.png", new Loca(loc_scl, raku.mvu, 0, raku.pos));
		}
	};

	/**
	 * The cast fails with ClassCastException if the key maps to another Mono subclass. A null from
	 * key2mon passes through the cast unchanged.
	 */
	public static Raku rkey2raku(int raku_key) { return (Raku)key2mon(raku_key); }

	/**
	 * A composite body made of mesh references with local transforms (mrefs), plus a matching Args
	 * record for each reference (welding_argss). The Args records are used only by the two
	 * printing methods.
	 */
	public static class RandBody implements Serializable {
		Body.Mref[] mrefs;
		Args[] welding_argss;
		RandBody(Body.Mref[] _mrefs              ) { mrefs = _mrefs; welding_argss = new Args[]{}; }
		RandBody(Body.Mref[] _mrefs, Args[] _argss) { mrefs = _mrefs; welding_argss = _argss;      }
		/**
		 * A null mrefs list becomes a null array, but _argss must be non-null.
		 */
		RandBody(ArrayList<Body.Mref> _mrefs, ArrayList<Args> _argss) { mrefs = (_mrefs==null)?(null):(_mrefs.toArray(new Body.Mref[_mrefs.size()])); welding_argss = _argss.toArray(new Args[_argss.size()]); }

		/**
		 * When s_ary is null, Uiu.rnd(1,3) shape names are drawn from the menu, and the same name
		 * may be drawn twice. Each shape then gets Uiu.rnd(1,3) parts, and part j uses size tier
		 * j. With mode null, the layout is drawn again for each part: a shape with one part always
		 * gets a mirrored layout from rnd_how3, while multi-part shapes may also get "alone".
		 */
		public static RandBody generate(String[] s_ary, String mode) {
			ArrayList<Body.Mref> mrefs = new ArrayList<>();
			ArrayList<Args> argss = new ArrayList<>();
			if(s_ary==null) {
				int S = Uiu.rnd(1,3); s_ary = new String[S];
				String[] menu_s = new String[] { "gyan", "star_size2", "cone", "melb4_size2", "lelb_size2", "heart_size2", "sbox_thin", "penta_thin", "kyuu_mid", "kyuu_long", "tri2_thin", "dtor_size2", "htor_size2", "maru_thin"};
				for(int i=0; i<S; i++) { s_ary[i] = menu_s[Uiu.rnd(0,menu_s.length)]; }
			} {
				int S = s_ary.length;
				for(int i=0; i<S; i++) { String s = s_ary[i];
					int n = Uiu.rnd(1,3);
					for(int j=1; j<=n; j++) {
						// k is the loop's j, which starts at 1 and is used as k-1 in the
						// three-entry tier arrays, so only values 1 to 3 are valid.
						add_symmetrical_mrefs_clo(mrefs,argss, mode==null?(n==1?rnd_how3():rnd_how4()):mode, s, j);
					}}}
			// Centering runs only after every shape has been added, so the whole body, not each
			// shape, is moved to the origin.
			center_and_finalize(mrefs);
			{ int T = argss.size(); for(int i=0; i<T; i++) { Args a = argss.get(i); a.gidx = i; a.gcnt = T;}}
			return new RandBody(mrefs,argss);
		}

		/**
		 * Tier k sets the size and distance from the centre. k=1 gives per-axis scale 1.00 to 1.20
		 * and offsets ±0.30 to ±0.70. k=2 gives 1.20 to 1.40 and ±0.50 to ±0.90. k=3 gives 1.40 to
		 * 1.60 and ±0.70 to ±1.10. Each branch adds one Args for every Mref it adds, which keeps
		 * the two lists the same length and in the same order.
		 */
		private static void add_symmetrical_mrefs_clo(ArrayList<Body.Mref> mrefs, ArrayList<Args> argss, String how, String s, int k) {
			int[] pmin = new int[]  { 30,50,70};
			int[] pmax = new int[]  { 70,90,110};
			float ry = Uiu.rnd(   0,360);
			float[] loc_scl =        rnd_scl_clo( new int[] {100,120,140}[k-1], new int[] {120,140,160}[k-1]);
			// "alone" sits at the origin and is turned about y only.
			if(how.equals("alone")) {
				float[] loc_pos = new float[] { 0,0,0};
				mrefs.add(new Body.Mref(      s,            null, null, new Loca(loc_scl, 0,ry,0, null, loc_pos)));
				argss.add(new Args("JustForPrint",10,0,"neig", 0,-1,null,s, 0,     ry,0, 0, loc_scl,loc_pos, null,null, 0,0,0,0, null,null,null,null));
			} else if(how.equals("x-mir")) {
				float rx  = Uiu.rnd(  0,360), rz = Uiu.rnd(   0,360);
				float[] loc_pos = rnd_pos_clo( pmin[k-1],pmax[k-1]);
				mrefs.add(new Body.Mref(      s,            null, null, new Loca(loc_scl, rx,ry,rz,null,loc_pos)));
				argss.add(new Args("JustForPrint",10,0,"neig", 0,-1,null,s, rx,     ry,rz, 0, loc_scl,loc_pos, null,null, 0,0,0,0, null,null,null,null));
				float[] mir_matrix = Mat.mir4(true,false,false);
				float[] new_pos = new float[] { -loc_pos[0], loc_pos[1], loc_pos[2]};
				mrefs.add(new Body.Mref(      s,            null, null, new Loca(loc_scl, rx,ry,rz, mir_matrix, new_pos)));
				argss.add(new Args("JustForPrint",10,0,"neig", 0,-1,null,s, rx,     ry,rz, 0, loc_scl,new_pos, null,null, 0,0,0,0, mir_matrix,null,null,null));
			} else {
				float[] loc_pos = rnd_pos_clo( pmin[k-1],pmax[k-1]);
				// With x set to 0 the part lies on the x=0 plane, so these shapes stay symmetric
				// about it like the x-mir pairs.
				loc_pos[0] = 0;
				mrefs.add(new Body.Mref(      s,            null, null, new Loca(loc_scl, 0,ry,0, null, loc_pos)));
				argss.add(new Args("JustForPrint",10,0,"neig", 0,-1,null,s, 0,ry,0, 0, loc_scl,loc_pos, null,null, 0,0,0,0, null,null,null,null));
				if (how.equals("y-mir")) {
					float[] mir_matrix = Mat.mir4(false,true,false);
					float[] new_pos = new float[] { loc_pos[0], -loc_pos[1], loc_pos[2]};
					mrefs.add(new Body.Mref(      s,            null, null, new Loca(loc_scl, 0,ry,0, mir_matrix, new_pos)));
					argss.add(new Args("JustForPrint",10,0,"neig", 0,-1,null,s, 0,ry,0, 0, loc_scl,new_pos, null,null, 0,0,0,0, mir_matrix,null,null,null));
				} else if (how.equals("z-mir")) {
					float[] mir_matrix = Mat.mir4(false,false,true);
					float[] new_pos = new float[] { loc_pos[0], loc_pos[1], -loc_pos[2]};
					mrefs.add(new Body.Mref(      s,            null, null, new Loca(loc_scl, 0,ry,0, mir_matrix, new_pos)));
					argss.add(new Args("JustForPrint",10,0,"neig", 0,-1,null,s, 0,ry,0, 0, loc_scl,new_pos, null,null, 0,0,0,0, mir_matrix,null,null,null));
				}}}

		/**
		 * Maps the origin through each part's m4p, averages the results, and puts a translation by
		 * the negative average in front of every transform. For example, parts at y 0.6 and 0.0
		 * average to 0.3 and end up at 0.3 and -0.3. The early return on an empty list avoids the
		 * 1.0f/S division. The matching Args keep their loc_pos values from before centering.
		 */
		private static void center_and_finalize(ArrayList<Body.Mref> mrefs) {
			int S = mrefs.size();
			if(S==0) return;
			// centering
			{ float[] sumPos = new float[] {0,0,0};
			for(int i=0; i<S; i++) { sumPos = Vec.pls(sumPos, Mat.m4v3(mrefs.get(i).loca.m4p, new float[] {0,0,0})); }
			float[] centerPos = Vec.scl(sumPos, 1.0f/S);
			float[] minusCenterPos = Mat.tra4(-centerPos[0],-centerPos[1],-centerPos[2]);
			for(int i=0; i<S; i++) { mrefs.get(i).loca.m4p = Mat.m4m4(minusCenterPos, mrefs.get(i).loca.m4p); }}
		}

		/**
		 * Splits Uiu.rnd(0,100) into 30% alone, 30% x-mir, 20% y-mir and 20% z-mir. For example, a
		 * draw of 65 falls below 80 and gives y-mir.
		 */
		private static String rnd_how4() {
			String ret = ""; int rnd = Uiu.rnd(0,100);
			if(rnd<30) { ret = "alone";
			} else if (rnd<60) { ret = "x-mir";
			} else if (rnd<80) { ret = "y-mir";
			} else if (rnd<100) { ret = "z-mir";
			} return ret;
		}

		/**
		 * Splits into 33% x-mir, 33% y-mir and 34% z-mir, so a single-part shape is always
		 * mirrored.
		 */
		private static String rnd_how3() {
			String ret = ""; int rnd = Uiu.rnd(0,100);
			if(rnd<33) { ret = "x-mir"; }
			else if (rnd<66) { ret = "y-mir"; }
			else if (rnd<100) { ret = "z-mir"; }
			return ret;
		}

		/**
		 * Draws each axis on its own, so scales are generally not uniform. Adding 1 to pmax lets
		 * pmax itself be drawn when the upper bound is exclusive, as its use as a list index
		 * elsewhere implies. For example, (100,120) gives values from 1.00 to 1.20 in steps of
		 * 0.01.
		 */
		private static float[] rnd_scl_clo(int pmin, int pmax) {
			float[] rnd_scl = new float[3];
			for(int i=0; i<3; i++) {
				rnd_scl[i] = (float)(Uiu.rnd(pmin,pmax+1)) / 100;
			}
			return rnd_scl;
		}

		/**
		 * Draws a magnitude, then an independent random sign for each axis. For example, (30,70)
		 * yields values from ±0.30 to ±0.70, never closer than 0.30 to zero.
		 */
		private static float[] rnd_pos_clo(int pmin, int pmax) {
			float[] rnd_pos = new float[3];
			for(int i=0; i<3; i++) {
				rnd_pos[i] = (float)(Uiu.rnd(pmin,pmax+1)) / 100;
				rnd_pos[i] *= (Uiu.rnd(0,2)==0)?(-1):(1);
			}
			return rnd_pos;
		}

		/**
		 * Logs each Args as the Java source of a constructor call, using "%.2ff" so that 1.234
		 * prints as 1.23f. The 10, 0, the { 0, 90, 0 } array, 0f and the trailing zeros and nulls
		 * are fixed in the format string rather than read from the Args. m0 is printed as 16
		 * floats, or as null.
		 */
		public void Args2Code() {
			for(Args a: welding_argss) {
				Uiu.log(
					"new Args(\"%s\", 10, 0, \"%s\", %d, %d, new float[] { 0, 90, 0 }, \"%s\", %.2ff, %.2ff, %.2ff, 0f, new float[] { %.2ff, %.2ff, %.2ff },  new float[] { %.2ff, %.2ff, %.2ff }, null, null, 0, 0, 0, 0, %s, null, null, null), ",
					a.name, a.auth, a.gidx, a.gcnt, a.rn, a.f0, a.f1, a.f2, a.v0[0], a.v0[1], a.v0[2], a.v1[0], a.v1[1], a.v1[2],
				( (a.m0==null)? ("null")
					: (String.format( "new float[] { %.2ff, %.2ff, %.2ff, %.2ff,  %.2ff, %.2ff, %.2ff, %.2ff,  %.2ff, %.2ff, %.2ff, %.2ff,  %.2ff, %.2ff, %.2ff, %.2ff }",
					a.m0[ 0], a.m0[ 1], a.m0[ 2], a.m0[ 3],a.m0[ 4], a.m0[ 5], a.m0[ 6], a.m0[ 7],a.m0[ 8], a.m0[ 9], a.m0[10], a.m0[11],a.m0[12], a.m0[13], a.m0[14], a.m0[15]))
				));
			}
		}

		/**
		 * The same output as Args2Code, wrapped as argss.add(...) statements so the lines can be
		 * pasted into code that builds an Args list.
		 */
		public void Args2Code_4args_append_clo() {
			for(Args a: welding_argss) {
				Uiu.log(
						"argss.add(new Args(\"%s\", 10, 0, \"%s\", %d, %d, new float[] { 0, 90, 0 }, \"%s\", %.2ff, %.2ff, %.2ff, 0f, new float[] { %.2ff, %.2ff, %.2ff },  new float[] { %.2ff, %.2ff, %.2ff }, null, null, 0, 0, 0, 0, %s, null, null, null));",
						a.name, a.auth, a.gidx, a.gcnt, a.rn, a.f0, a.f1, a.f2, a.v0[0], a.v0[1], a.v0[2], a.v1[0], a.v1[1], a.v1[2],
					( (a.m0==null)? ("null")
								: (String.format( "new float[] { %.2ff, %.2ff, %.2ff, %.2ff,  %.2ff, %.2ff, %.2ff, %.2ff,  %.2ff, %.2ff, %.2ff, %.2ff,  %.2ff, %.2ff, %.2ff, %.2ff }",
						a.m0[ 0], a.m0[ 1], a.m0[ 2], a.m0[ 3],a.m0[ 4], a.m0[ 5], a.m0[ 6], a.m0[ 7],a.m0[ 8], a.m0[ 9], a.m0[10], a.m0[11],a.m0[12], a.m0[13], a.m0[14], a.m0[15]))
				));
			}
		}

	};

	/**
	 * The shared origin vector. mrefs_ary_add_world_with_shade also passes it as the shade's black
	 * colour, so writing into it changes both uses.
	 */
	static float[] ZV = new float[] { 0,0,0};

	//  * DRAW UTIL - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static void draw_text_to_canvas(float dx,float dy, float rot, float delta, String text, Canvas c, Paint p) {
		// Draws without the heart image.
		draw_text_to_canvas(dx,dy,rot,delta,text,c,p,false);
	}
	/**
	 * The canvas is turned by -rot. The target point (dx, dy) is first mapped through a Y rotation
	 * of -rot, with dy as the z component, so it can be given in the turned frame. x is shifted
	 * left by half the text width to centre it, and the baseline sits delta/3 below the point. For
	 * example, at rot 0 with delta 120 and width 300 at (540,800), drawing starts at (390,840).
	 */
	public static void draw_text_to_canvas(float dx,float dy, float rot, float delta, String text, Canvas c, Paint p, boolean is_heart_shadow_to_n) {
		p.setTextSize(delta);
		float textWidthD = p.measureText(text);
		float[] xyz = Mat.m4v3(Mat.rot4("Y",-rot), new float[] { dx, 0, dy});
		int x = (int)(xyz[0]-textWidthD/2);
		int y = (int)(xyz[2]+delta/3);
		c.rotate(-rot);
		if(is_heart_shadow_to_n) {
			int heart_size = (int)(delta*0.3f);
			Bitmap shadow = Uiu.assets_png(MainActivity.ma, "CommonImage/blue_heart.png");
			// The heart is drawn into a square of side 0.3×delta, centred over the text, with its
			// bottom edge 0.8×delta above the baseline. For delta 120 that is 36 px, ending 96 px
			// above y. The asset is loaded on each call.
			c.drawBitmap(shadow, new Rect(0,0,shadow.getWidth(),shadow.getHeight()), new Rect(((int)(textWidthD/2))+x-(heart_size/2),y-(int)(delta*0.8f)-(heart_size),((int)(textWidthD/2))+x+(heart_size/2),y-(int)(delta*0.8f)), p);
		}
		c.drawText(text, x,y, p);
		// Turning the canvas back is needed because callers reuse the Canvas for later draws.
		// Without it, the next text would be drawn in a frame that is already turned.
		c.rotate(rot);
	}

	public static Bitmap bitmap_only_text(int IMV_W, int IMV_H, float delta, String text, float[] tcol) {
		// Size is stored as a fraction of height, delta/IMV_H, and bitmap_only_text multiplies it
		// by IMV_H again, giving back delta pixels, centred at (0.5, 0.5). No background colour is
		// passed, so the bitmap stays transparent.
		BoT tex = new BoT(text,tcol,0.5f,0.5f,delta/IMV_H,0);
		return bitmap_only_text(IMV_W, IMV_H, null, new BoT[] { tex });
	}

	//	* IMAGE UTIL -----------------------------------------------------------------------------------------------------

	public static Bitmap bitmap_only_text(int IMV_W, int IMV_H, float[] bgcol, BoT[] texts) {
		Bitmap bM = Bitmap.createBitmap(IMV_W, IMV_H, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bM);
		if(bgcol!=null) c.drawRGB((int) (bgcol[0]* 255), (int) (bgcol[1]* 255), (int) (bgcol[2]* 255));
		Paint p = new Paint(); p.setAntiAlias(true);
		for(BoT tex: texts) {
			p.setColor(Uiu.argb(1.0f, tex.col));
			draw_text_to_canvas(IMV_W*tex.cxr, IMV_H*tex.cyr, tex.deg, IMV_H*tex.size_rate_per_h, tex.text, c, p);
		}
		return bM;
	}

	/**
	 * One text item for bitmap_only_text. Position and size are fractions of the bitmap, and deg
	 * is the turn angle passed to draw_text_to_canvas.
	 */
	public static class BoT {
		String text; float[] col; float cxr, cyr, size_rate_per_h, deg;
		BoT(String text, float[] col, float cxr, float cyr, float size_rate_per_h, float deg) {
			this.text = text; this.col = col; this.cxr = cxr; this.cyr = cyr; this.size_rate_per_h = size_rate_per_h; this.deg = deg;
		}
	}

	public enum Vt { OWNER, GUEST, ROBOT }

	/**
	 * Maps player count 1 to 4 to four Forms each, indexed by player index, with exactly one OWNER
	 * in every layout. The MainActivity.devW and devH values are read once, when Nbu is first
	 * initialised, so they must already be set then; later changes are not seen. Layouts: 1 player
	 * fills the screen; 2 split into halves with the guest turned 180; 3 use stacked thirds turned
	 * 65, -90 and 115; 4 use quadrants with the owner bottom right.
	 */
	private static HashMap<Integer,Form[]> Forms = new HashMap<Integer,Form[]>() {{

		Form[] form1 = new Form[] { // ** 1 Player (Full) * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
				new Form(   0,    0, + MainActivity.devW, + MainActivity.devH, Vt.OWNER,  + MainActivity.devW-100, + MainActivity.devH-100,    0,   0,  C_BLU0, + MainActivity.devW/2 + 0, + MainActivity.devH/2 + (int)(MainActivity.devH/4), 500,300,100, 0),
				new Form( 200*0, 200*0,              200,              200, Vt.ROBOT, 0, 0, 0, 0, null, 0,0,0,0,0, 0),
				new Form( 200*1, 200*0,              200,              200, Vt.ROBOT, 0, 0, 0, 0, null, 0,0,0,0,0, 0),
				new Form( 200*2, 200*0,              200,              200, Vt.ROBOT, 0, 0, 0, 0, null, 0,0,0,0,0, 0),
		};
		put(1, form1);

		Form[] form2 = new Form[] { // ** 2 Player (Half / Owner Plays at the bottom)
				new Form(   0, + MainActivity.devH*1/2 + 0, + MainActivity.devW,             + MainActivity.devH/2, Vt.OWNER,  + MainActivity.devW-100, + MainActivity.devH-100,    0,   0,  C_BLU0, + MainActivity.devW/2 +    0, + MainActivity.devH/2 + (int)(MainActivity.devH/4), 500,300,100, 0),
				new Form(   0, + MainActivity.devH*0/2 + 0, + MainActivity.devW,             + MainActivity.devH/2, Vt.GUEST,     100,         100,  180, 180,  C_GRE0, + MainActivity.devW/2 +    0, + MainActivity.devH/2 - (int)(MainActivity.devH/4), 500,300,100, 180),
				new Form( 200*0, + 200*0, 200, 200, Vt.ROBOT, 0, 0, 0, 0, null, 0,0,0,0,0, 0),
				new Form( 200*1, + 200*0, 200, 200, Vt.ROBOT, 0, 0, 0, 0, null, 0,0,0,0,0, 0),
		};
		put(2, form2);

		Form[] form3 = new Form[] { // ** 3 Player (1 / 3 PIE)  = = = = = = = = = = = = = = = = = = = = = = = = = = = =
				new Form(   0, + MainActivity.devH/3*2 + 0,  + MainActivity.devW,  + MainActivity.devH/3, Vt.OWNER, + MainActivity.devW-100, + MainActivity.devH*2/3 + 100,   65,  65,   C_BLU0, + MainActivity.devW/2 +    0,   + MainActivity.devH/2 +  (int)(MainActivity.devH/3), 500,300,100, 65),
				new Form(   0, + MainActivity.devH/3*1 + 0,  + MainActivity.devW,  + MainActivity.devH/3, Vt.GUEST, + MainActivity.devW-100, + MainActivity.devH*1/2 +   0,  -90, -90,  C_GRE0, + MainActivity.devW/2 -    0,   + MainActivity.devH/2 +   (int)(   0), 500,300,100, -90),
				new Form(   0, + MainActivity.devH*0/3 + 0,  + MainActivity.devW,  + MainActivity.devH/3, Vt.GUEST,  + MainActivity.devW-100, + MainActivity.devH*1/3 -  100,  115, 115,  C_RED0, + MainActivity.devW/2 +    0,   + MainActivity.devH/2 -  (int)(MainActivity.devH/3), 500,300,100, 115),
				new Form( 200*0, + 200*0, 200, 200, Vt.ROBOT, 0, 0, 0, 0, null, 0,0,0,0,0, 0)
		};
		put(3, form3);

		Form[] form4 = new Form[] { // ** 4 Player (4 square)
				new Form( + MainActivity.devW/2 + 0, + MainActivity.devH/2 + 0, MainActivity.devW/2, MainActivity.devH/2,Vt.OWNER,MainActivity.devW/2+100,MainActivity.devH-100,+15,+15,C_BLU0 ,MainActivity.devW/2+MainActivity.devW/4,MainActivity.devH/2+MainActivity.devH/4,500,300,100,+15),
				new Form( + MainActivity.devW*0 + 0, + MainActivity.devH/2 + 0, MainActivity.devW/2, MainActivity.devH/2,Vt.GUEST ,MainActivity.devW/2-100,MainActivity.devH-100,-15,-15,C_GRE0 ,MainActivity.devW/2-MainActivity.devW/4,MainActivity.devH/2+MainActivity.devH/4,500,300,100,-15),
				new Form( + MainActivity.devW/2 + 0, + MainActivity.devH*0 + 0, MainActivity.devW/2, MainActivity.devH/2,Vt.GUEST ,MainActivity.devW/2+100,         100,165,165,C_RED0 ,MainActivity.devW/2+MainActivity.devW/4,MainActivity.devH/2-MainActivity.devH/4,500,300,100,165),
				new Form( + MainActivity.devW*0 + 0, + MainActivity.devH*0 + 0, MainActivity.devW/2, MainActivity.devH/2,Vt.GUEST ,MainActivity.devW/2-100,         100,-165,-165,C_YEL0 ,MainActivity.devW/2-MainActivity.devW/4,MainActivity.devH/2-MainActivity.devH/4,500,300,100,-165),
		};
		put(4, form4);

	}};

	/**
	 * Screen layout for one player slot. vx, vy, vw and vh give the viewport. ix, iy and iZrot
	 * give where Imv draws that player's score or text. pcx, pcy, ph, ptsize and pZrot give
	 * print_player's area, text size and angle. tcol is the tank colour.
	 */
	public static class Form {
		int vx,vy,vw,vh; Vt view_type; float ix,iy,iZrot,gZrot; float[] tcol; int pcx, pcy,pw,ph,ptsize; float pZrot;
		Form(int ivx, int ivy, int ivw, int ivh, Vt vt, float iix, float iiy, float iiZrot, float igZrot, float[] itcol, int ipcx, int ipcy, int ipw, int iph, int iptsize, float ipZrot) {
			vx = ivx; vy = ivy; vw = ivw; vh = ivh; view_type = vt; ix = iix; iy = iiy; iZrot=iiZrot; gZrot=igZrot; tcol=itcol; pcx = ipcx; pcy = ipcy; pw = ipw; ph = iph; ptsize=iptsize; pZrot = ipZrot;
		}
	}
	/**
	 * current_player_num starts at 0, and Forms has no entry 0. players_num_change must therefore
	 * set it to 1..4 before this overload or get_owner_neighbor is used.
	 */
	public static Form form(int _ply) { return form(current_player_num, _ply); }
	/**
	 * _ply must be 0 to 3, since every layout holds exactly four Forms.
	 */
	public static Form form(int _n, int _ply) { return Forms.get(_n)[_ply]; }

	public static int current_player_num = 0;
	/**
	 * Resets the stage count and sets the new count at once, then shows a plain background title.
	 * After 200 ms it re-forms every Neighbor, then has the owner under the new layout clear roles
	 * 9, 7 and 5 and rebuild its tanks. After 600 ms it draws the game-select screen. Both timers
	 * start in the same call, so that screen always comes after the rebuild.
	 * MainActivity.ma.nb_array must hold at least four Neighbors.
	 */
	public static void players_num_change(int new_player_num) {
		Neighbor.gamestage_count = 0;
		current_player_num = new_player_num;
		// Takes a snapshot of the first four Neighbors now, so the delayed task uses these same
		// objects.
		Neighbor[] nb_array = new Neighbor[4]; for(int i=0; i<4; i++) { nb_array[i] = MainActivity.ma.nb_array.get(i); }
		remove_all_print();
		MainActivity.ma.imv.update_imageview_hyde_back(Neighbor.game_mode, C_CYA2);
		Uiu.tmr_oneshot("(2) wait for 1 done",       200, ()-> {
			for(int i=0; i<4; i++) { nb_array[i].re_form(i); nb_array[i].reset_bitmap_base(); }
			Neighbor nb = get_owner_neighbor(); nb.delete_role9s(); nb.delete_role7s(); nb.delete_role5s(); nb.create_and_delete_role3s(); });
		Uiu.tmr_oneshot("(4) wait for 3 done",       600, ()-> MainActivity.ma.imv.update_imageview_game_select(Neighbor.game_mode));
	}

	/**
	 * Runs at once, with no timers. Every Neighbor drops its bitmap base and first-touch flag. The
	 * owner clears roles 9, 7 and 5 and rebuilds its tanks. Then the select screen is drawn,
	 * floating prints are removed, and music is set from the new mode's spec.
	 */
	public static void game_mode_change(String new_game_mode) {
		Neighbor.gamestage_count = 0;
		Neighbor.game_mode = new_game_mode;
		for(Neighbor nb: MainActivity.ma.nb_array) { nb.reset_bitmap_base(); nb.is_first_touch_done = false; }
		Neighbor nb0 = get_owner_neighbor(); nb0.delete_role9s(); nb0.delete_role7s(); nb0.delete_role5s(); nb0.create_and_delete_role3s();
		MainActivity.ma.imv.update_imageview_game_select(Neighbor.game_mode);
		remove_all_print();
		music_feat_gamespec();
	}

	/**
	 * Adds the body, then a black copy flattened onto the ground. The copy is moved so the body's
	 * origin has y 0, scaled to 1% height, and lifted by delta. For example, with the origin at y
	 * 2 and delta 0.01, a point at y 2.5 ends up at 0.015. min_y is the origin's y, not the lowest
	 * vertex.
	 */
	public static void mrefs_ary_add_world_with_shade(ArrayList<Body.Mref> mrefs, float delta, String meshname, float[] tcol, String texname, Loca loca) {
		mrefs.add(new Body.Mref(      meshname,                      tcol,                   texname, loca));
		float[] pos_info  = Mat.m4v3(loca.m4p, ZV); float min_y = pos_info[1];
		float[] trans_m   = Mat.tra4( 0, -min_y, 0);
		float[] scale_m   = Mat.scl4(1, 0.01f, 1);
		float[] shade_m   = Mat.m4m4(Mat.tra4(0,delta,0), Mat.m4m4(scale_m,trans_m));
		Loca shade_loca   = new Loca(Mat.m4m4( shade_m, loca.m4p ), Mat.uni4());
		mrefs.add(new Body.Mref(      meshname,                 ZV, "black.png", shade_loca));
	}

	// Mono TanksKey 共有 ***********************************************************************************************

	public static Mono key2mon_latest(int key) {
		Mono mo = get_owner_neighbor().mono_in_deploy_queue(key);
		return (mo==null)?(MainActivity.ma.shared_mono_Dic.get(key)):(mo);
	}
	public static Mono key2mon(int key) {
		Mono mo = MainActivity.ma.shared_mono_Dic.get(key);
		return (mo==null)?(get_owner_neighbor().mono_in_deploy_queue(key)):(mo);
	}
	/**
	 * pidx indexes Neighbor.TANK_KEYS to get the tank key.
	 */
	public static Tank pidx2tank(int pidx) { return tkey2tank(Neighbor.TANK_KEYS[pidx]); }
	public static Tank tkey2tank(int taky) { return (Tank)key2mon(taky); }
	public static Jama jkey2jama(int jaky) { return (Jama)key2mon(jaky); }
	public static Levi lkey2levi(int lekey) { return (Levi)key2mon(lekey); }

	/**
	 * Builds a new map on every call from the shared dictionary's role-5 entries only; monos held
	 * only in the deploy queue are not included.
	 */
	public static HashMap<Integer,Jama> jama_dic() {
		HashMap<Integer,Jama> ret = new HashMap<>();
		for(int jaky: MainActivity.ma.shared_mono_Dic.keySet()) {
			if( MainActivity.ma.shared_mono_Dic.get(jaky).role==5) {
				ret.put(jaky, jkey2jama(jaky));
		}} return ret;
	}

	/**
	 * Scans the four Forms of the current layout; the last OWNER found wins, and each layout in
	 * Forms defines exactly one.
	 */
	public static Neighbor get_owner_neighbor() {
		int owner_pidx = -1;
		for(int pidx=0; pidx<4; pidx++) {
			if(form(pidx).view_type==Vt.OWNER) { owner_pidx=pidx; }
		}
		return MainActivity.ma.nb_array.get(owner_pidx);
	}

	//  * PRINT UTIL - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static void let_max_win_print_lose_dark() {
		ArrayList<Integer> points = new ArrayList<Integer>() {{ for(int pidx=0; pidx<current_player_num; pidx++) { add(pidx2tank(pidx).point); }}};
		int max_point = Collections.max(points);
		ArrayList<Integer> winners = new ArrayList<>();
		for(int i=0; i<current_player_num; i++) { if(points.get(i) == max_point) { winners.add(i); }}
		let_win_print_lose_dark(winners);
	}

	public static void let_win_print_lose_dark(int win_pidx) { let_win_print_lose_dark( new ArrayList<Integer>() {{ add(win_pidx);}} ); }
	/**
	 * Each active player gets a 60 s fading text after a 0.1 s delay: red "Win" for winners, blue
	 * "Lose" for the rest. Each loser's Neighbor also has its bitmap base redrawn with the game
	 * spec's col_dark.
	 */
	public static void let_win_print_lose_dark(ArrayList<Integer> winner) {
		int pnum = current_player_num;
		for(int i=0; i<pnum; i++) { if(winner.contains(i)) {
			print_player("Win !!!!",new float[]{1.0f,0.0f,0.0f},i,60,1,0.1f,true);
		} else {
			print_player("Lose !!!!",new float[]{0.0f,0.0f,1.0f},i,60,1,0.1f,true);
			MainActivity.ma.nb_array.get(i).bitmap_base_deploy(null,null,null, Neighbor.game_spec().col_dark);
		}}
	}

	/**
	 * A null music value stops playback. "CONTINUE" leaves the current track playing. Any other
	 * value is read as a file in the CommonSound asset folder and started.
	 */
	public static void music_feat_gamespec() {
		String music_clo = Neighbor.game_spec().play_music_clo();
		if(music_clo==null) { music_stop();
		} else if (!music_clo.equals("CONTINUE")){
			music_start(Uiu.from_asset(MainActivity.ma, "CommonSound", music_clo));
		}
	}

	/**
	 * One channel name for all background music, so music_stop and music_start always address the
	 * same track.
	 */
	private static final String AUDIO_NAME = "back-music";
	public static void music_stop() {
		Uiu.stop_Audios(AUDIO_NAME);
	}

	public static void music_start(InputStream ins) {
		// Stopping first means two background tracks never play at once. Playback then waits 20 ms
		// after deploy_Audios before it starts.
		music_stop();
		Uiu.deploy_Audios(AUDIO_NAME, ins, true);
		Uiu.tmr_oneshot("Ready for Audio track Wav mode", 20, ()-> Uiu.play_Audios(AUDIO_NAME) );
	}

	/**
	 * Returns the vector with the smallest Vec.abs; lastIndexOf means ties go to the last one. For
	 * example, lengths [2,1,1] return index 2. An empty list makes Collections.min throw
	 * NoSuchElementException.
	 */
	public static float[] get_shortest(ArrayList<float[]> ary) {
		ArrayList<Float> abses = new ArrayList<>();
		for(float[] vec: ary) { abses.add(Vec.abs(vec)); }
		return ary.get(abses.lastIndexOf(Collections.min(abses)));
	}

	// intersection on the xz plane of the two lines (pos1 along mvu1) and (pos2 along mvu2)
	public static float[] get_xz_isc(float[] pos1, float[] mvu1, float[] pos2, float[] mvu2) {
		// Both lines are moved to y=0, so the result always has y 0 whatever the input heights.
		float[] pos_org = { pos1[0],0,pos1[2]};
		float[] mvu1_org = { mvu1[0],0,mvu1[2]};
		float[] pos_ano = { pos2[0],0,pos2[2]};
		float[] mvu2_ano = { mvu2[0],0,mvu2[2]};
		float[] vector_o_to_a = Vec.mns(pos_ano, pos_org);
		float[] vector_track = Vec.crs(new float[] { 0,1,0}, vector_o_to_a);
		// Signed angles between the line from pos1 to pos2 and each direction. The sign comes from
		// which side of that line the direction points, tested against the up-cross vector
		// vector_track.
		float deg_o_to_a = Vec.ang( vector_o_to_a, mvu1_org) * ((Vec.dot(vector_track,mvu1_org)>0)?(1):(-1));
		float deg_a_to_o = Vec.ang( vector_o_to_a, mvu2_ano) * ((Vec.dot(vector_track,mvu2_ano)>0)?(1):(-1));
		double rad_o_to_a = Math.toRadians(deg_o_to_a);
		double rad_a_to_o = Math.toRadians(deg_a_to_o);
		// Solves for the distance parameter using the x components. When that result is within
		// 0.0001 of zero, the next line solves again with the z components, and the point is pos1
		// moved along mvu1 by the parameter divided by the first angle's sine.
		float part_org_t  =          (pos_ano[0]-pos_org[0])/(        mvu1_org[0]/(float)Math.sin(rad_o_to_a) - mvu2_ano[0]/(float)Math.sin(rad_a_to_o));
		float part_org_tt = (Math.abs(part_org_t)<0.0001f)?( (pos_ano[2]-pos_org[2])/(mvu1_org[2]/(float)Math.sin(rad_o_to_a) - mvu2_ano[2]/(float)Math.sin(rad_a_to_o)) ):(part_org_t);
		return                                  Vec.pls(pos_org,Vec.scl(  mvu1_org,    part_org_tt/(float)Math.sin(rad_o_to_a)                            ));
	}

	// tick count at which the two start to crush, or -1 when they never meet
	public static float get_start_tc_of_crush(Jama sho, Jama ano) {
		// Returns -1 at once when neither body moves (both pits are 0).
		if(sho.pit==0 && ano.pit==0) return -1;
		float ShoToAno_dx = ano.pos[0]-sho.pos[0], ShoToAno_dy = ano.pos[1]-sho.pos[1], ShoToAno_dz = ano.pos[2]-sho.pos[2];
		// kyuu is the centre distance and khai_clo the touching distance, the sum of both crush
		// radii.
		float khai_clo = sho.cata.rad_crush+ano.cata.rad_crush, kyuu = (float)Math.sqrt(ShoToAno_dx*ShoToAno_dx+ShoToAno_dy*ShoToAno_dy+ShoToAno_dz*ShoToAno_dz);
		// diff_rad_cos is the cosine of the half-angle of the cone in which a heading hits the
		// other body. For distance 10 and touching distance 6 it is sqrt(64)/10 = 0.8, about 37
		// degrees. A stationary body gets cosine 1, so it counts as aimed at the other.
		float diff_rad_cos_sho = (float)Math.sqrt(kyuu*kyuu-khai_clo*khai_clo)/kyuu, rad_cos_sho = (sho.pit==0)?(1.0f):(    Vec.dot( Vec.mns(ano.pos,sho.pos), sho.mvu) /kyuu);
		float diff_rad_cos_ano = (float)Math.sqrt(kyuu*kyuu-khai_clo*khai_clo)/kyuu, rad_cos_ano = (ano.pit==0)?(1.0f):( (Vec.dot(Vec.inv(Vec.mns(ano.pos,sho.pos)),ano.mvu))/kyuu);
		// Both are heading at each other, so the closing speed is the sum of the pits. For
		// example, kyuu 10 and khai_clo 5 with pits 2 and 3 give 1 tick: the gap kyuu minus
		// khai_clo is divided, so the tick is when the bodies first touch.
		if(rad_cos_sho>diff_rad_cos_sho && rad_cos_ano>diff_rad_cos_ano) { return (kyuu-khai_clo) / (sho.pit+ano.pit);
			} else if (sho.pit>ano.pit && rad_cos_sho>diff_rad_cos_sho && -rad_cos_ano>diff_rad_cos_ano) { return (kyuu-khai_clo) / (sho.pit-ano.pit);
			} else if (ano.pit>sho.pit && rad_cos_ano>diff_rad_cos_ano && -rad_cos_sho>diff_rad_cos_sho) { return (kyuu-khai_clo) / (ano.pit-sho.pit);
			} else {
				float[] pos_sho = new float[] { sho.pos[0],0,sho.pos[2]}, pos_ano = new float[] { ano.pos[0],0,ano.pos[2]};
				float[] xz_isc = get_xz_isc(pos_sho, sho.mvu, pos_ano, ano.mvu);
				float dis_o_to_i =   Vec.abs(Vec.mns(xz_isc,pos_sho)) * ( (Vec.dot(sho.mvu, Vec.mns(xz_isc,pos_sho)) > 0) ?  1 : -1);
				float dis_a_to_i =   Vec.abs(Vec.mns(xz_isc,pos_ano)) * ( (Vec.dot(ano.mvu, Vec.mns(xz_isc,pos_ano)) > 0) ?  1 : -1);
				float   crush_sho  = sho.cata.rad_crush, crush_ano  = ano.cata.rad_crush;
				float         cos  = Math.abs(Vec.dot(sho.mvu,ano.mvu));
				float         sin  = (float)Math.sqrt(1.0f-cos*cos), span_sho = crush_sho / sin, span_ano = crush_ano / sin;
				float  o_start_tc = (dis_o_to_i - span_sho - span_ano) / sho.pit, o_end_tc = (dis_o_to_i + span_sho + span_ano) / sho.pit;
				float  a_start_tc = (dis_a_to_i - span_sho - span_ano) / ano.pit, a_end_tc = (dis_a_to_i + span_sho + span_ano) / ano.pit;
				// o_start    o_end
				// a_start    a_end   で最小重複範囲の一点を
				if (    (o_start_tc<a_start_tc&&a_start_tc<o_end_tc)
						||(o_start_tc<a_end_tc  &&a_end_tc  <o_end_tc)
						||(a_start_tc<o_start_tc&&o_start_tc<a_end_tc)
						||(a_start_tc<o_end_tc  &&o_end_tc  <a_end_tc)) { return Math.max(o_start_tc,a_start_tc); } else { return -1; }
			}
	}

	//  Vec Utils --------------------------------------------------------------------------------------------------------

	public static boolean is_same_xz(float[] ary1, float[] ary2)       { return (ary1[0]==ary2[0] && ary1[2]==ary2[2]); }
	/**
	 * Compares floats exactly, with no tolerance.
	 */
	public static boolean is_same_xyz(float[] ary1, float[] ary2)      { return (ary1[0]==ary2[0] && ary1[1]==ary2[1] && ary1[2]==ary2[2]); }
	/**
	 * Compares the first 16 entries, so both arrays must hold at least 16.
	 */
	public static boolean is_same_mat(float[] ary1, float[] ary2) {
		for(int i=0; i<16; i++) { if(ary1[i]!= ary2[i]) return false; }
		return true;
	}
	/**
	 * Copies x and z and sets y to 0.
	 */
	public static float[] vxz(float[] xyz)                             { return new float[] {xyz[0],0,xyz[2]};  }
	/**
	 * Turns dvxz's result into a unit vector.
	 */
	public static float[] dvuxz(float[] from, float[] to)              { return Vec.uni(dvxz(from, to));  }
	/**
	 * Subtracts to from from, so the vector points from "to" toward "from". For example, from
	 * (3,5,1) and to (1,0,1) give (2,0,0).
	 */
	public static float[] dvxz(float[] from, float[] to)               { return new float[] {from[0]-to[0],0, from[2]-to[2]}; }

	/**
	 * Splits pushed_vec along the unit direction of tosa_vec and along the horizontal
	 * perpendicular up×direction. The first part is reversed and the second kept. For example,
	 * tosa (1,0,0) and pushed (2,0,3) give (-2,0,3) with the usual cross product. With a
	 * horizontal tosa_vec, any vertical part of pushed_vec is dropped.
	 */
	public static float[] bounce_vec(float[] tosa_vec, float[] pushed_vec) {
		float[] bounce_to_vec = Vec.uni(tosa_vec), bounce_din_vec = Vec.uni(Vec.crs(new float[] { 0,1,0},bounce_to_vec));
		float[] bounce_to_vec_scl = Vec.scl(bounce_to_vec, Vec.dot(pushed_vec,bounce_to_vec)), bounce_din_vec_scl = Vec.scl(bounce_din_vec, Vec.dot(pushed_vec,bounce_din_vec));
		return Vec.pls(Vec.inv(bounce_to_vec_scl), bounce_din_vec_scl);
	}

	// Print ------------------------------------------------------------------------------------------------------------

	public static class Printf2 extends AppCompatImageView {
		private final int TI = 10;
		private int tc; // time count
		private final int TC; // tc がこの値になったら自壊する
		private final float rotZ,pit;
		private final Bitmap bmp;
		private final String TimerName;
		private final boolean is_fade;
		public Printf2(Context con, int cx, int cy, int w, int h, float deg, int ptsize, String text, float[] tcol, float seconds, float delay_seconds, boolean is_upward, boolean is_fade) {
			// The bitmap height is 1.25×ptsize, for example 125 px for size 100. The view is that
			// tall when moving upward and h tall otherwise.
			super(con); int tsize = (int)(1.25f*ptsize); super.setLayoutParams(Uiu.rlp_center(cx, cy, w, (is_upward)?(tsize):(h)));
			tc = 0; TC = ((int)(seconds*1000))/TI; rotZ = deg; pit = (float)(h-tsize)/TC * ((is_upward)?(1):(-1));
			bmp = bitmap_only_text(w, tsize, ptsize, text, tcol);
			// The timer name gets a random 16-character key, so several prints can run side by
			// side without cancelling each other.
			TimerName = "printf"+Uiu.key(16); this.is_fade = is_fade;
			// The bitmap is made at once but shown only after the delay, when the tick timer
			// starts and the view is turned.
			Uiu.tmr_oneshot(Uiu.key(16), (int)(delay_seconds*1000), ()->{ super.setImageBitmap(bmp); Uiu.tmr(TimerName,TI, this::printf_timer_run); setRotation(-rotZ);});
		} public void printf_timer_run() {
			// Each tick turns the offset (0,0,tc×pit) by rotZ about Y and uses its x and z as
			// screen translation. With is_fade on, alpha falls linearly from 255 toward 0.
			if(++tc<TC) { float[] MT = Mat.m4v3(Mat.rot4("Y",rotZ), new float[] {0,0,tc*pit}); setTranslationX(MT[0]); setTranslationY(MT[2]); if(is_fade) setImageAlpha((int)(255*(1.0f-(float)tc/TC)));
			} else { minimize_reference_counter(); }
		} private void minimize_reference_counter()  { ((MainActivity)getContext()).lay.removeView(this); Uiu.tmr_cancel(TimerName); bmp.recycle();}
	}

	/**
	 * Tracks prints created here so remove_all_print can stop them; finished ones are removed only
	 * when refresh_prtf_Ary_clo runs.
	 */
	private static ArrayList<Printf2> prtf_Ary = new ArrayList<>();

	public static void remove_all_print() {
		// Only prints still attached to a parent are torn down; ones that already finished have
		// removed themselves.
		for(int i=0; i<prtf_Ary.size(); i++) { Printf2 p = prtf_Ary.get(i); if(p.getParent() != null) { p.minimize_reference_counter(); }}
		prtf_Ary = new ArrayList<>();
	}

	private static void refresh_prtf_Ary_clo() {
		for(int i=0; i<prtf_Ary.size(); i++) {
			// A print with no parent has finished. i-- keeps the element that shifts into slot i
			// from being skipped.
			if(prtf_Ary.get(i).getParent() == null) { prtf_Ary.remove(i); i--;}
	    }}

	public static void print_player(String text, float[] tcol, int pidx, float seconds, float mag, float delay_seconds, boolean is_fade) {
		refresh_prtf_Ary_clo();
		// Uses the player's Form print area. The text size is ptsize×mag, for example 100×1.5 =
		// 150.
		Form f = form(pidx); int SZ = (int)(f.ptsize*mag);
		// Always moves upward and always uses the Form's pZrot angle.
		Printf2 prtf = new Printf2(MainActivity.ma,f.pcx,f.pcy,f.vw,f.ph,f.pZrot,SZ, text,tcol,seconds,delay_seconds,true,is_fade);
		MainActivity.ma.lay.addView(prtf); prtf_Ary.add(prtf);
	}

	public static void print_center(String[] text, float[] tcol, float RD, int height, int SZ, float seconds, float delay_seconds, boolean is_upward) {
		// Each line starts once the previous one has risen by its own height, so lines do not
		// overlap. The step is 1.25×SZ / (height − 1.25×SZ) × seconds. For example, SZ 80, height
		// 600 and 5 s give 100/500×5 = 1 s, so lines start at the delay, +1 s and +2 s.
		float inner_delta_seconds_times_trawa = (SZ*1.25f)/(height-(SZ*1.25f)) * seconds;
		for(int i=0; i<text.length; i++) {
			print_center(text[i], tcol, RD, height, SZ, seconds, delay_seconds + i*inner_delta_seconds_times_trawa, is_upward, 0,true);
	}}

	public static void print_center(String text, float[] tcol, float RD, int height, int SZ, float seconds, float delay_seconds, boolean is_upward, float deg, boolean is_fade) {
		refresh_prtf_Ary_clo();
		int GLOB_X = MainActivity.devW, GLOB_Y = MainActivity.devH;
		// Centred horizontally on the screen, at RD as a fraction of screen height, for example
		// 0.5 for mid-screen, and across the full screen width.
		Printf2 prtf = new Printf2(MainActivity.ma,GLOB_X/2       + 0,(int)(GLOB_Y*RD) + 0,GLOB_X,height,deg, SZ,text,tcol,seconds,delay_seconds,is_upward,is_fade);
		MainActivity.ma.lay.addView(prtf); prtf_Ary.add(prtf);
	}

	// Imv --------------------------------------------------------------------------------------------------------------

	public static class Imv extends AppCompatImageView {
		Imv(Context con, RelativeLayout.LayoutParams params, String title) {
			super(con); setLayoutParams(params); update_imageview_game_select(title);
		}

		/**
		 * Draws in this order: background, title, scores, texts, then border lines, so later
		 * layers cover earlier ones. Scores and texts are placed at each active player's Form ix,
		 * iy and iZrot. Scores are drawn at size 120 with the heart, texts at 80 without. texts
		 * must hold an entry for every active player index.
		 */
		private void update_imageview(ArrayList<String> texts, boolean is_score, String title, float title_size, float[] title_col, float[] bgcol, boolean is_border) {
			int GLOB_X = MainActivity.devW, GLOB_Y = MainActivity.devH;
			float[] score_col = { 0.30588236f,0.30588236f,0.57254905f};
			Bitmap bM = Bitmap.createBitmap(GLOB_X, GLOB_Y, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bM);
			Paint p = new Paint(); p.setAntiAlias(true);
			if(bgcol!=null) c.drawRGB((int) (bgcol[0]* 255), (int) (bgcol[1]* 255), (int) (bgcol[2]* 255));
			if(title!=null) {
				p.setColor(Uiu.argb(1.0f, title_col));
				// the title is drawn twice, upright and upside down
				draw_text_to_canvas(GLOB_X/2.0f, GLOB_Y/2.0f+370, 0, title_size, title, c, p);
				draw_text_to_canvas(GLOB_X/2.0f, GLOB_Y/2.0f-370, 180, title_size, title, c, p);
			}
			if(is_score) {
				p.setColor(Uiu.argb(1.0f, score_col));
				for(int pidx=0; pidx<current_player_num; pidx++) {
					Tank tank = pidx2tank(pidx);
					// A player whose tank lookup returns null is skipped.
					if(tank!=null) { Form f = form(pidx); draw_text_to_canvas(f.ix, f.iy, f.iZrot, 120, ""+tank.point, c, p, true); }
				}
			}
			if(texts!=null) {
				p.setColor(Uiu.argb(1.0f, score_col));
				for(int pidx=0; pidx<current_player_num; pidx++) { Form f = form(pidx); draw_text_to_canvas(f.ix, f.iy, f.iZrot, 80, texts.get(pidx), c, p, false); }
			}
			// The lines follow the Forms layouts: one horizontal halving line for 2 players, two
			// third lines for 3, and a cross for 4. 1 player gets none.
			if(is_border) {
				p.setStrokeWidth(3.0f);
				p.setColor(Uiu.argb(1.0f, C_REDA));
				if(current_player_num==2) {
					c.drawLine(0, GLOB_Y/2.0f, GLOB_X, GLOB_Y/2.0f, p);
				} else if(current_player_num==3) {
					c.drawLine(0, GLOB_Y/3.0f, GLOB_X, GLOB_Y/3.0f, p);
					c.drawLine(0, GLOB_Y/3.0f*2, GLOB_X, GLOB_Y/3.0f*2, p);
				} else if(current_player_num==4) {
					c.drawLine(GLOB_X/2.0f, 0, GLOB_X/2.0f, GLOB_Y, p);
					c.drawLine(0, GLOB_Y/2.0f, GLOB_X, GLOB_Y/2.0f, p);
				}
			}
			setImageBitmap(bM);
		}

		void update_imageview_only_texts(ArrayList<String> texts) { update_imageview(texts, false, null, 0, null, null, true); }
		void update_imageview_hyde_back(String title, float[] bgcol) { update_imageview(null, false, title, 200, C_CRE1, bgcol, false); }
		void update_imageview_only_score() { update_imageview(null, true, null, 0, null, null, true); }
		/**
		 * The title is cream when MainActivity.loaded_map is set, otherwise orange; the same rule
		 * holds for game_select.
		 */
		void update_imageview_game_over(String title, float title_size) { update_imageview(null, true, title, title_size, (MainActivity.loaded_map!=null)?(C_CRE1):(C_ORA1), null, false); }
		void update_imageview_game_select(String title) { update_imageview(null, false, title, 200, (MainActivity.loaded_map!=null)?(C_CRE1):(C_ORA1), null, false); }
	}

	// Nt ---------------------------------------------------------------------------------------------------------------

	public enum Nt { VEHICLE, ROCKET, DRAQUE, JUMPER, FLYING, SURFER, PADDLE, WIPING, NOMOVE }
	/**
	 * Tuning values for a tank kind.
	 */
	public static class TankSpec {
		String mesh, mesh2nd; String shot; Nt navi_type; boolean shotable;
		float size, rad_crush, rad_touch, height;
		int MaxHP, shot_max;
		float hdl_dx_chase_rate, hdl_dy_chase_rate, rot_per_dx, pit_per_dy;
		float pit_for_flying, rotZ_per_rot, rotX_per_pit, gra_max, gra_acc;
		TankSpec(String mesh, String mesh2nd, Nt navi_type, boolean shotable, float size, float rad_crush, float rad_touch, float height, int MaxHP, String shot, int shot_max,
				float hdl_dx_chase_rate, float hdl_dy_chase_rate, float rot_per_dx, float pit_per_dy, float pit_for_flying, float rotZ_per_rot, float rotX_per_pit, float gra_max, float gra_acc) {
			this.mesh = mesh; this.mesh2nd = mesh2nd; this.navi_type = navi_type; this.shotable = shotable; this.size = size; this.rad_crush = rad_crush; this.rad_touch = rad_touch;
			this.height = height; this.MaxHP = MaxHP; this.shot = shot; this.shot_max = shot_max;
			this.hdl_dx_chase_rate = hdl_dx_chase_rate; this.hdl_dy_chase_rate = hdl_dy_chase_rate; this.rot_per_dx = rot_per_dx; this.pit_per_dy = pit_per_dy;
			this.pit_for_flying = pit_for_flying; this.rotZ_per_rot = rotZ_per_rot; this.rotX_per_pit = rotX_per_pit; this.gra_max = gra_max; this.gra_acc = gra_acc;
		}
		/**
		 * All fields are primitives, strings or an enum value, so the copy shares nothing that can
		 * be changed.
		 */
		public TankSpec copied_spec() {
			return new TankSpec(
					  this.mesh, this.mesh2nd, this.navi_type, this.shotable, this.size, this.rad_crush, this.rad_touch
					, this.height, this.MaxHP, this.shot, this.shot_max
					, this.hdl_dx_chase_rate, this.hdl_dy_chase_rate, this.rot_per_dx, this.pit_per_dy
					, this.pit_for_flying, this.rotZ_per_rot, this.rotX_per_pit, this.gra_max, this.gra_acc);
		}

		/**
		 * x size = the mesh's largest extent × spec_size / the larger of its x and y extents; y
		 * and z are half of spec_size. For example, extents (2,1,4) with spec_size 1 give (2, 0.5,
		 * 0.5). The mesh must be found by mesh_name.
		 */
		public static float[] sizes_for_by_XYsize(float spec_size, String mesh_name) {
			Mesh mesh = Neighbor.Md.get(mesh_name);
			float[] mesh_sizes = Vec.mns(mesh.max(),mesh.min());
			float[] sizes_to_draw = new float[] { (Uiu.max(mesh_sizes)*spec_size) / Uiu.max(new float[] { mesh_sizes[0], mesh_sizes[1]}), (0.5f*spec_size), (0.5f*spec_size)};
			return sizes_to_draw;
		}
	}

	// Ct Mt ------------------------------------------------------------------------------------------------------------

	public enum Ct { OBAKE, SHOT }

	/**
	 * The numbers in the comments follow each constant's ordinal, so inserting a constant before
	 * the end shifts every later ordinal.
	 */
	public enum Mt {

		/* 0 */   NOMOVE, STRAIGHT, UP, RND, CHASE,
		/* 5 */   SWING, SOMEONE, ROTATE, ESCAPE5, ESCAPE7,
		/* 10 */  ESCAPE10, HALFCHASE, BEANS, YROT, RECIPRO,

	}

	// Cata -------------------------------------------------------------------------------------------------------------

	public static class Cata extends Visu {
		RandBody rb; Ct char_type; Mt move_type; int MaxHP, heal_tc, live_tc, dead_tc;
		DriveLast drive_last;
		Crush3Top crush3_top;
		Crush5Top crush5_top;
		float shot_rate; String shot_name;
		float pit; float height;
		float  back_crush; int   kill_crush;
		int   killed_by_tank_crush; float backed_by_tank_crush;  float betray_rate;
		String mesh2nd;
		float purupuru_percentage;
		int rarity;
		String wav_killed;
		boolean never_to_be_backed;
		float[] anime_rot_pits;
		boolean with_shade;
		float bomb_size;

		public Cata(
				  float[]           col,                   String tex,                   String mesh,         float size,                      RandBody      rb,
				  Ct char_type, Mt move_type,  float shot_rate, String shot_name, float       pit, int   MaxHP, int   heal_tc, int   live_tc, int   dead_tc, float height,
				  int         kill_crush, float back_crush, int killed_by_tank_crush, float backed_by_tank_crush, float betray_rate,
				  String     mesh2nd,    float    purupuru_percentage,
				  int rarity,
				  String wav_killed,
				  boolean never_to_be_backed,
				  float[] anime_rot_pits,
				  boolean with_shade,
				  float rad_crush,        float rad_touch,
				  float bomb_size
		) {
			// Sets a unit scale vector.
			super(col, tex, mesh, size, rad_crush, rad_touch,
					new float[] { 1,1,1});
			this.rb = rb;  this.char_type = char_type; this.move_type = move_type;
			this.drive_last = null; this.crush3_top = null; this.crush5_top = null;
			this.shot_rate = shot_rate;        this.shot_name = shot_name;
			this.pit = pit;        this.MaxHP = MaxHP; this.heal_tc = heal_tc; this.live_tc = live_tc; this.dead_tc = dead_tc; this.height = height;
			this.back_crush = back_crush;      this.kill_crush = kill_crush;
			this.killed_by_tank_crush = killed_by_tank_crush; this.backed_by_tank_crush = backed_by_tank_crush; this.betray_rate = betray_rate;
			this.mesh2nd = mesh2nd;            this.purupuru_percentage = purupuru_percentage;
			this.rarity = rarity;
			this.wav_killed = wav_killed;
			this.never_to_be_backed = never_to_be_backed;
			this.anime_rot_pits = anime_rot_pits;
			this.with_shade = with_shade;
			this.bomb_size = bomb_size;
		}

		/**
		 * Fills in defaults: no mesh2nd, no purupuru, a killed sound chosen by char_type,
		 * never_to_be_backed false, no anime pits and shade on. Both radii become size/2, and
		 * bomb_size is 0.7×size for SHOT and 2×size otherwise. For example, size 0.4 gives radii
		 * 0.2 and bomb 0.8 for an OBAKE.
		 */
		public Cata(
				  float[]           col,                   String tex,                   String mesh,         float size,                      RandBody      rb,
				  Ct char_type, Mt move_type,  float shot_rate, String shot_name, float       pit, int   MaxHP, int   heal_tc, int   live_tc, int   dead_tc, float height,
				  int         kill_crush, float back_crush, int killed_by_tank_crush, float backed_by_tank_crush, float betray_rate,
				  int rarity
		) { this(col, tex, mesh, size, rb, char_type, move_type, shot_rate, shot_name, pit, MaxHP, heal_tc, live_tc, dead_tc, height,
				kill_crush, back_crush, killed_by_tank_crush, backed_by_tank_crush, betray_rate, null, 0, rarity,
				(char_type==Ct.OBAKE)?(WAV_JAMA_KILLED):(WAV_SHOT_KILLED), false, null,
				true, size/2, size/2, size*((char_type==Ct.SHOT)?(0.7f):(2.0f)));
		}

		public Visu copied_visual(HashMap<String, Mesh> allMeshes) {
			return new Visu(col, tex, mesh, size, rad_crush, rad_touch, allMeshes);
		}

		/**
		 * Finds the box around every vertex of every part after its transform, then scales
		 * uniformly so the largest extent equals size. For example, extents (2,1,0.5) and size 0.5
		 * give scale 0.25. mrefs must be non-empty, and every part's mesh must be in allMeshes.
		 */
		public Visu copied_visual(Body.Mref[] mrefs, HashMap<String, Mesh> allMeshes) {
			float[] max_pos = null, min_pos = null;
			for(Body.Mref mref: mrefs) { Mesh m = allMeshes.get(mref.name);
				for(Mesh.Vert vert: m.verts) { float[] rpos = Mat.m4v3(mref.loca.m4p, vert.pos);
					if(max_pos==null) { max_pos = Vec.copy(rpos); min_pos = Vec.copy(rpos);
					} else {
						for(int i=0; i<3; i++) { if(rpos[i]> max_pos[i]) { max_pos[i] = rpos[i]; }
							if(rpos[i]< min_pos[i]) { min_pos[i] = rpos[i]; }
				}}}}
			float[] max_minus_min_pos = Vec.mns(max_pos,min_pos);
			float max_xyz = Uiu.max(max_minus_min_pos);
			float          rat = this.size/max_xyz;
			float[] new_s_vec = new float[] {rat,rat,rat};
			return new Visu(col, tex, null, size, rad_crush, rad_touch, new_s_vec);
		}
	}

	// Tank -------------------------------------------------------------------------------------------------------------

	public static class Tank extends Mono {
		String spec_name;
		TankSpec spec;

		public static final int STOP      = 0;
		public static final int READY     = 1;
		public static final int READYMOVE = 2;
		public static final int MOVE      = 3;
		public static final int FIRE      = 4;
		public static final int BACK      = 5;
		public static final int DEAD      = 6;
		int           shared_age;
		int point;

		int shot_loaded;
		int status;
		float handle_dx_curr, handle_dy_curr, handle_dx_tobe, handle_dy_tobe;
		float rotX;
		float rotY;
		float gra;
		float jumper_pit;
		float jumper_jet;
		float[] nod;
		float[] someones_force;
		float[] fixed_pos; float[] prev_pos, prevprev_pos;
		float[] north_mvu;
		float eye_deg, eye_far;
		int yubi;
		ArrayList<float[]> back_ary;
		boolean is_crew_crushed_last_time;

		public Tank(String spec_name, TankSpec spec, float[] fixed_pos,           float[] mvu, Visu visu, float[] generator_pos, float[] north_mvu, float eye_deg, float eye_far) {
			// The fixed_pos parameter sets the starting position, while the fixed_pos field below
			// receives generator_pos.
			super(3,0,fixed_pos[0],fixed_pos[1],fixed_pos[2],mvu,   0,visu,0,0,0,0);

			// point starts at MaxHP and shot_loaded at shot_max, so both begin full.
			this.spec_name = spec_name; this.spec = spec; shared_age = 0;    point = spec.MaxHP; shot_loaded = spec.shot_max;   status = 0;
			this.fixed_pos = generator_pos; this.north_mvu = north_mvu; this.eye_deg = eye_deg; this.eye_far = eye_far;
			jumper_pit = 0; jumper_jet = 0; gra = 0; is_crew_crushed_last_time = false;
			// prev_pos and prevprev_pos refer to the same array as the fixed_pos parameter, so a
			// change through any one of them shows in all three.
			prev_pos = fixed_pos; prevprev_pos = fixed_pos; init_handle();
			nod = new float[] { 0,1,0};

		}

		/**
		 * Resets the handle values and tilt, and takes rotY from the current mvu. The constructor
		 * therefore sets mvu, through the Mono constructor, before calling this.
		 */
		public void init_handle() {
			handle_dx_curr = 0; handle_dy_curr = 0; handle_dx_tobe = 0; handle_dy_tobe = 0;
			rotZ   = 0.0f; rotX   = 0.0f; rotY   =Vec.rotY(mvu); yubi  =-1;
		}

	}

	// Raku -------------------------------------------------------------------------------------------------------------

	public static class Raku extends Mono { String[] s; float[][] v; float[] f; int[] i; Anime7All anime_all; GameHandler handler; int shared_age=0;
		public Raku(float[] pos, float[] mvu, float pit, Anime7All anime_all, GameHandler handler, String[] strings, float[][] vectors, float[] floats, int[] ints) {
			super(7,0,pos[0],pos[1],pos[2],mvu,pit,new Visu(null, null, null, 0, 0, 0, new float[] { }),0,0,0,0);
			this.anime_all = anime_all; this.handler = handler; this.s = strings; this.v = vectors; this.f = floats; this.i = ints;
	}}

	// Jama -------------------------------------------------------------------------------------------------------------

	public static class Jama extends Mono {
		public static final int LIVE = 0; public static final int    DEAD = 1; public static final int BACK = 2;
		int status = LIVE;
		String cata_name;    int admiral_key, creator_key;
		Cata cata; RandBody rb;
		int hp; Bitmap bitmap; int shared_age; ArrayList<float[]> back_ary; enum Tch { NONE, BEGAN, MOVED, ENDED };
		int last_age_of_being_shot;
		int touching_player, touching_yubi;  Tch touching_event;
		boolean is_betray_this_turn;
		Ogu.Line touching_line_prev, touching_line_next;
		float[] prev_pos;
		float[] bomb_col; String bomb_tex;
		public void touchings_update(int touching_player, int touching_yubi, Tch touching_event, Ogu.Line touching_line_prev, Ogu.Line touching_line_next) {
			this.touching_player = touching_player;
			this.touching_yubi   = touching_yubi;
			this.touching_event  = touching_event;
			this.touching_line_prev = touching_line_prev;
			this.touching_line_next = touching_line_next;
		}

		public Jama(String cata_name,Cata cata,RandBody rb,int admiral_key,int creator_key,float x, float y, float z, float[] mvu, Visu visu) {
			super(5,cata.pit,x,y,z,mvu,0,visu,0,0,0,0);
			this.cata_name = cata_name; this.cata = cata; this.rb = rb;
			this.admiral_key = admiral_key; this.creator_key = creator_key; this.hp = cata.MaxHP; bitmap = null; shared_age = 0; back_ary = null;
			// -1 stands for not yet shot.
			this.last_age_of_being_shot = -1;
			is_betray_this_turn = false;
			// A copy, so later moves of pos do not change prev_pos.
			this.prev_pos = Vec.copy(pos);
			// Starts with no touch: the player and finger values are -1, the event is NONE and
			// both lines are null.
			touchings_update(-1,-1,Tch.NONE,null,null);
			bomb_col = null; bomb_tex = null;
		}

		/**
		 * True when the catalogue marks this body as a SHOT rather than an OBAKE.
		 */
		public boolean is_shot() { return cata.char_type==Ct.SHOT; }

	}

}
