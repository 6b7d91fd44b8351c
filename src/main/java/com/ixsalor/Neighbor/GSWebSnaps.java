/*
 * Builds a game mode whose one stage-start role, text_snap_task, renders a square page of text
 * lines into a texture and lays it on a plate. The page is ringed by twelve spinning label models,
 * and the task walks the view from one text line to the next while saving owner-view snapshots.
 * State lives on the role: raku.i[0] is the current line, raku.i[1] counts snapshots, and raku.pos
 * offsets the whole scene. Moves happen when shared_age%100 is 5 and snaps when it is 15, so each
 * 100-tick cycle takes one step and then saves one frame. After the last line the game ends.
 * maru_cats_task is a separate animation built from the same Body and Loca pieces.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.Neighbor.Nbu.Anime7All;
import com.ixsalor.Neighbor.Nbu.BoT;
import com.ixsalor.Neighbor.Nbu.GameHandler;
import com.ixsalor.Neighbor.Nbu.Raku;
import com.ixsalor.Neighbor.Nbu.Vt;

import java.util.ArrayList;

import static com.ixsalor.CommonClass.Easy2DUtil.Visu.size2scl;
import static com.ixsalor.CommonClass.GeometryUtil.Mat.m4v3;
import static com.ixsalor.CommonClass.GeometryUtil.Mat.rot4;
import static com.ixsalor.CommonClass.GeometryUtil.Vec.abs;
import static com.ixsalor.CommonClass.GeometryUtil.Vec.inv;
import static com.ixsalor.CommonClass.GeometryUtil.Vec.mns;
import static com.ixsalor.CommonClass.GeometryUtil.Vec.pls;
import static com.ixsalor.CommonClass.GeometryUtil.Vec.scl;
import static com.ixsalor.CommonClass.GeometryUtil.Vec.uni;
import static com.ixsalor.Neighbor.Nbu.*;

public class GSWebSnaps extends GameSpec{


	GSWebSnaps(String default_tank, String default_land
			, boolean is_team_game, int players_num_enough
			, Gt gaze_type, St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg
			, float[] gZShift, float[][][] controlTransform
			, String[] usage, String title, float[] col_light, float[] col_dark, String group
	){
		super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg
				, gZShift, controlTransform, usage, title, col_light, col_dark, group
		);
	}


	@Override void stagestart_create_role5s_clo(final Neighbor nb){
		// Places the single role at the origin facing +Z, driven on every frame by text_snap_task.
		nb.create_role7(ZV(), UZ(), 0, text_snap_task, null, null, null, null, new int[] {0, 0});
	}


	/**
	 * Draws a flat plate plus four models set 90 degrees apart; each sits at (0, 3, 8) turned
	 * about Y by its angle, so at radius 8 and height 3. The mesh name flips every 50 of
	 * shared_age, and the whole group turns by age/50 at the role position.
	 */
	public static Anime7All maru_cats_task = new Anime7All(){
		public Body task(final Neighbor nb, final Vt vt, final int rkey, final GameHandler gh){
			final Raku raku = rkey2raku(rkey);
			ArrayList<Body.Mref> mref_array = new ArrayList<Body.Mref>();
			mref_array.add(new Body.Mref("maru", new float[] {0.5f,0.5f,0.5f}, "splash.png"
					, new Loca(new float[] {10f, 0.01f, 10f}, 0, 0, 0, null
							, ZV()
					)));
			for(int I = 0; I < 4; I++){
				float degY = I*90;
				mref_array.add(new Body.Mref(raku.shared_age%100 < 50 ? "neko" : "nekoR", C_BLUT, "true_gray.png"
						, new Loca(scl(SV(), 0.1f), 0, 0, degY, null
								, m4v3(rot4("Y", degY), new float[] {0f, 3f, 8f})
						)));
			}
			Loca loca = new Loca(SV(), 0f, 0f, raku.age/50f, null, raku.pos);
			return new Body(mref_array.toArray(new Body.Mref[mref_array.size()]), loca);
		}
	};

	/**
	 * Each component is a two-digit hex byte divided by 255, giving a value from 0 to 1.
	 */
	static final float[] WEB_BACK_COL = new float[] {
			Integer.parseInt("00", 16)/255f, Integer.parseInt("70", 16)/255f, Integer.parseInt("8f", 16)/255f
	};
	static final float[] WEB_H_COL = new float[] {
			Integer.parseInt("A7", 16)/255f, Integer.parseInt("A3", 16)/255f, Integer.parseInt("7E", 16)/255f
	};
	static final float[] WEB_P_COL = new float[] {
			Integer.parseInt("FF", 16)/255f, Integer.parseInt("F3", 16)/255f, Integer.parseInt("B8", 16)/255f
	};
	public static Anime7All text_snap_task = new Anime7All(){
		public Body task(final Neighbor nb, final Vt vt, final int rkey, final GameHandler gh){
			// The second bitmap size below works out to 100*2000/100 = 2000, the same as
			// max_pixel.
			int max_pixel = 2000;

			// The nine lines become scene offsets through (r - 0.5)*100, so cyr 0.2 lands at -30
			// and cyr 0.75 lands at 25.
			final BoT[] tspecs_ffs = new BoT[] {
					new BoT("Neighbor", WEB_H_COL, 0.5f, 0.2f, 0.065f, 0),
					new BoT("Bundles Many Apps.", WEB_P_COL, 0.5f, 0.3f, 0.03f, 0),
					new BoT("One Device Multiplayer.", WEB_P_COL, 0.5f, 0.35f, 0.03f, 0),
					new BoT("One Finger Operation.", WEB_P_COL, 0.5f, 0.4f, 0.03f, 0),
					new BoT("Free to Play.", WEB_P_COL, 0.5f, 0.45f, 0.03f, 0),
					new BoT("With your Friend,", WEB_P_COL, 0.5f, 0.55f, 0.03f, 0),
					new BoT("Family, Neighbor,", WEB_P_COL, 0.5f, 0.6f, 0.03f, 0),
					new BoT("Have Fun", WEB_P_COL, 0.5f, 0.7f, 0.03f, 0),
					new BoT("Together.", WEB_P_COL, 0.5f, 0.75f, 0.04f, 0),
			};
			final BoT[] tspecs = new BoT[] {
					new BoT("tank", C_BLU0, 0.4f, 0.27f, 0.05f, -45),
					new BoT("paper", C_WHI2, 0.5f, 0.27f, 0.03f, 0),
					new BoT("tentomushi", C_ORA1, 0.6f, 0.27f, 0.03f, 45),
					new BoT("snoopy", C_YEL0, 0.4f, 0.52f, 0.02f, 45),
					new BoT("raptor", C_GREA, 0.5f, 0.52f, 0.04f, 90),
					new BoT("tree90", C_CYAT, 0.6f, 0.52f, 0.03f, 135),
					new BoT("gacha", C_BRO1, 0.4f, 0.67f, 0.02f, 135),
					new BoT("dodaineko", C_RED0, 0.5f, 0.67f, 0.03f, 180),
					new BoT("desert",C_BLUA, 0.6f, 0.67f, 0.03f, 225),
					new BoT("heart", C_BLU0, 0.45f, 0.8f, 0.015f, -45),
					new BoT("heart", C_BLU0, 0.5f, 0.8f, 0.015f, 0),
					new BoT("heart", C_BLU0, 0.55f, 0.8f, 0.015f, 45),
			};
			final Raku raku = rkey2raku(rkey);

			// On the first call the texture is built and an empty Body is returned, so nothing
			// draws that frame; later calls skip this block.
			if(! nb.is_txtr_deployed("text_snapA_")){
				nb.deploy_txtr("text_snapA_", bitmap_only_text(
						max_pixel
						, (int) (100f*max_pixel/100f)
						, WEB_BACK_COL
						, tspecs_ffs
				));
				return new Body(new Body.Mref[] {}, null);
			}

			// move the view from one text line to the next
			if(nb.my_form.view_type == Vt.OWNER && raku.i[0] <= 7 && raku.shared_age%100 == 5){
				final BoT tspec_ffsA = tspecs_ffs[raku.i[0]];
				final BoT tspec_ffsB = tspecs_ffs[raku.i[0]+1];

				final float[] oA = new float[]{(tspec_ffsA.cxr - 0.5f)*100f, 0f, (tspec_ffsA.cyr - 0.5f)*100f};
				final float[] oB = new float[]{(tspec_ffsB.cxr - 0.5f)*100f, 0f, (tspec_ffsB.cyr - 0.5f)*100f};
				final float[] oBA = mns(oB, oA);
				final float[] oB_minus_pos = mns(oB, inv(raku.pos));

				// raku.i[1] is 0 only before the first snapshot, so the page starts with line A at
				// the origin: pos becomes (0,0,30).
				if(raku.i[1] == 0){
					raku.pos = inv(oA);
				}else if(abs(oB_minus_pos) < 1.01f){
					raku.pos = inv(oB);
					raku.i[0]++;
				}else{
					raku.pos = pls(raku.pos, scl(uni(oBA), -1));
				}
			}

			// Index 8 is allowed here so the last line still gets snapshots.
			if(nb.my_form.view_type == Vt.OWNER && raku.i[0] <= 8 && raku.shared_age%100 == 15){
				Sdp.play("_splice_uh.wav", 1);
				// The snapshot counter is zero-padded to three digits and then post-incremented,
				// giving text_snapA_000, text_snapA_001 and so on.
				Zzu.snap_owner_view(0.5f, 0.5f, 1f, 0.2f
						, "text_snapA_" + String.format("%03d", raku.i[1]++)
				);

				// Raising the index to 9 closes both the move and the snap conditions, so game
				// over is called just once.
				if(raku.i[0] == 8){
					raku.i[0]++;
					nb.gameover_closure("Snap Done");
				}
			}

			ArrayList<Body.Mref> mref_array = new ArrayList<Body.Mref>();

			mref_array.add(new Body.Mref("sbox90", new float[] {0.7f,0.7f,0.7f}, "text_snapA_"
					, new Loca(new float[] {50f, 0.01f, 50f}, 0, 0, 0, null, ZV())
			));

			for(int t = 0; t<12; t++){
				final BoT tspec = tspecs[t];
				final float[] scl_b = size2scl(
						tspec.text
						, tspec.size_rate_per_h*100f
						, Neighbor.Md
				);
				// Shifting down by the scaled mesh minimum Y sets each model's bottom at y 0
				// rather than its mesh origin.
				final float ytweak = Neighbor.Md.get(tspec.text).min()[1]*scl_b[1];
				final float[] oV = new float[] {
						(tspec.cxr - 0.5f)*100f, - ytweak, (tspec.cyr - 0.5f)*100f
				};
				// Each label keeps its own start angle and turns 25 further for every 100 of
				// shared_age.
				mref_array.add(new Body.Mref(tspec.text, tspec.col, "true_gray.png"
						, new Loca(scl_b, 0, 0, (tspec.deg + raku.shared_age/4f), null, oV)
				));
			}
			// Moving the whole body by raku.pos is what pans the page under a fixed view.
			Loca loca = new Loca(SV(), 0f, 0f, 0f, null, raku.pos);
			return new Body(mref_array.toArray(new Body.Mref[mref_array.size()]), loca);
		}
	};
}
