/*
 * Runs a picking game: a set of obakes circles the origin while a card display rises from below
 * and then shows cards that each combine one obake's colour with another's mesh. Players tap an
 * obake; the round's answer is worked out from the current card pairs, and a correct tap scores
 * and starts the next round. A wrong tap leaves a penalty mark that locks that player out until
 * the round changes. Shared static state links the parts: CURRENT_TITLE sets how many obakes and
 * cards there are, card_Ary holds the current pairs, CARD_KEY names the card display and
 * otetsuki_Dic maps tank keys to their penalty marks.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;

import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GSObakeTap extends GameSpec{
	
	GSObakeTap(String default_tank, String default_land,
  			boolean is_team_game, int players_num_enough, GameSpec.Gt gaze_type, GameSpec.St scope_type,
  			float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift,
  			float[][][] controlTransform, String[] usage, String title,
  			float[] col_light, float[] col_dark, String group) {
		super(default_tank, default_land,
				is_team_game, players_num_enough, gaze_type, scope_type,
  			default_gEyeFar, default_gEyeDeg, gZShift,
  			controlTransform, usage, title,
  			col_light, col_dark, group);
  	}
	
	/**
	 * Maps a title to its obake count; any title outside this map leaves obake_num with no value
	 * to return.
	 */
	private static HashMap<String,Integer> obake_num_DIC
	=new HashMap<String,Integer>() {{
		put("ObakeTap",3);
		put("ObakeLot",7);
	}};
	private static int obake_num(){
		return obake_num_DIC.get(CURRENT_TITLE);
	}
	/**
	 * Integer halving: 3 obakes give 1 card and 7 give 3, since each card uses two obake indices.
	 */
	private static int card_num(){
		return obake_num()/2;
	}
	
	
	private static final float CARD_SIZE=12f;
	private static final float RAISE_SIZE=70f;
	private static final int RAISE_TC=500;
	private static final float RAISE_RT=0.2f;
	private static final String RISE_MESH="kyuu32up";
	private static final String KYUU_TXTR="GSObakeTap_kyuu_map_txtr";
	private static final float CARD_ROT=0.05f;
	private static final float OBAKE_ROT=-0.1f;

	private static final float OBAKE_SIZE=10f;
	private static final float[][] OBAKE_COLS={
             Nbu.C_ORA1, Nbu.C_RED0, Nbu.C_BLUA, Nbu.C_YEL0,
	Nbu.C_GREA, Nbu.C_CYAT, Nbu.C_WHI2
	};
	private static final String[] OBAKE_MESH={"tentomushi", "neko", "desert", "snoopy", "car",
	"tree90", "paper"
	};
	public static float[] OBAKE_gEyeFar45={450f,160f,160f,290f};
	private static ArrayList<int[]> card_Ary=null;
	private static int CARD_KEY;
	private static String CURRENT_TITLE;
	
	
	/**
	 * Captures one texture image from the current view and deploys it under KYUU_TXTR to all four
	 * entries of nb_array.
	 */
	@Override public void map_loaded_last(Neighbor nb){
		Bitmap bmp=nb.get_clipped_bitmap_from_base(ZV(),
		UZ(), RISE_MESH, RAISE_SIZE);
		for(int i=0;i<4;i++){
			MainActivity.ma.nb_array.get(i).deploy_txtr(KYUU_TXTR,bmp);
		}
	}	
	
	private static HashMap<Integer,Integer> otetsuki_Dic=null;
	private static float[][] CARD_SCLS=null;
	public static Nbu.Anime7All card_anime_ask=new Nbu.Anime7All(){
		
		@Override
		public Body task(
				Neighbor v,
				Nbu.Vt vt, int rkey, Nbu.GameHandler game_handler){
			Nbu.Raku r=Nbu.rkey2raku(rkey);
			// The display switches between the states rising and gaming in r.s[0]; any other state
			// draws nothing.
			switch(r.s[0]){
			case "rising":
				// Only the owner's view rerolls the cards and changes state, so the pairs are
				// drawn once per round.
				if(vt==Nbu.Vt.OWNER){
					if(r.shared_age>RAISE_TC){
						card_ary_renew();
						r.s[0]="gaming";
					}
				}
				// Climbs from -35 at age 0 to -28 at age 500, when the state turns to gaming.
				float rising_y=r.shared_age*
			7f/RAISE_TC+(-RAISE_SIZE/2);
				float[] cp=new float[]{
				r.pos[0], rising_y, r.pos[2]};
				return new Body(RISE_MESH, 
					new float[]{RAISE_RT,RAISE_RT,RAISE_RT},
					KYUU_TXTR, new Loca(
							Vec.scl(SV(),RAISE_SIZE/2), r.mvu,
							0f, cp));
			case "gaming":
				// Turns a little each frame, and the cards are laid out relative to this
				// direction, so they turn with it.
				r.mvu=Mat.m4v3(Mat.rot4("Y", CARD_ROT), r.mvu);
				
				ArrayList<Body.Mref> mrs=new ArrayList<Body.Mref>();
				mrs.add(new Body.Mref("sbox", Nbu.C_WHI1, "true_gray.png",
			new Loca(new float[]{10f,1f,10f}, r.mvu,
	0f, ZV())));
				// each card shows an obake mesh painted in another obake's colour
				for(int i=0;i<card_num();i++){
					int col=card_Ary.get(i)[0];
					int mesh=card_Ary.get(i)[1];
					float[] vec=Mat.m4v3(
					Mat.rot4("Y", 360f*i/card_num()),
					r.mvu);
					// A single card sits at the centre; with 3 cards they stand 6 units out at 0,
					// 120 and 240 degrees.
					float dist= card_num()==1 ? 0f
							:CARD_SIZE/2;
					float[] pos=Vec.scl(vec,dist);
					pos[1]=7f;
					Loca dl=new Loca(CARD_SCLS[mesh], vec, 0f, pos);
					Nbu.mrefs_ary_add_world_with_shade(mrs,
					1.5f, OBAKE_MESH[mesh], OBAKE_COLS[col],
					"true_gray.png", dl);
				}
		return new Body(mrs.toArray(new Body.Mref[mrs.size()]),
	new Loca(SV(),UZ(),0f,ZV()));
			}
			return null;
		}
	};
	
	
	
	public static Nbu.Anime7All point_anime_ask=new Nbu.Anime7All(){
		@Override
		public Body task(Neighbor v,Nbu.Vt vt,int rkey,Nbu.GameHandler raku_handler)
		{
			Nbu.Raku r=Nbu.rkey2raku(rkey);
			Nbu.Jama jm=Nbu.jkey2jama(r.i[1]);
			// Deletes itself after 300 ages but still returns a body for this call.
			if(r.shared_age>300){
				v.delete_role7(rkey);
			}
			
			Nbu.Tank t=Nbu.pidx2tank(r.i[0]);
			// r.i holds the scoring player's index and the key of the obake they tapped, set when
			// the role7 is created.
			float[] ba=Nbu.dvxz(t.pos,jm.pos);
			float[] cp=jm.pos;
			float[] dvec=Vec.uni(Mat.m4v3(
			Mat.rot4("Y",r.shared_age*10f),ba));
			// Goes from 0 to 1 over the animation, moving the copy along ba from the obake while
			// it spins 10 degrees per age.
			float dist=
			(float)r.shared_age/300;
			float[] spos=Vec.pls(cp,Vec.scl(ba,dist));
			Vec.log("jama.cata().scl",jm.cata.scl);
			Loca pa_loca=new Loca(jm.visual.scl,dvec,0f,spos);
			return new Body(jm.cata.mesh,jm.cata.col,
			"true_gray.png",pa_loca);
		}
	};
	
	
	
	public static Nbu.Anime7All otetsuki_anime_ask=new Nbu.Anime7All(){
		@Override
		public Body task(Neighbor nb,Nbu.Vt vt,int rkey,Nbu.GameHandler raku_handler)
		{
			// only the player's own penalty mark is drawn
			if(otetsuki_Dic.get(nb.MY_TANK_KEY)!=null
			&& otetsuki_Dic.get(nb.MY_TANK_KEY)==rkey){
				Nbu.Raku r=Nbu.rkey2raku(rkey);
				// Uses the same per-frame turn as obake_drive_task, so the mark keeps moving with
				// the obake it was placed on.
				r.pos=Mat.m4v3(Mat.rot4("Y",OBAKE_ROT),r.pos);
				r.mvu=Vec.uni(Vec.crs(r.pos,UY()));
				ArrayList<Body.Mref> mrs=new ArrayList<Body.Mref>();
				Loca l=new Loca(SV(),r.mvu,0f,r.pos);
				
	Nbu.mrefs_ary_add_world_with_shade(mrs,
	0.15f,"otetsuki",Nbu.C_REDT,"true_gray.png",
					l);
				return new Body(mrs.toArray(new Body.Mref[mrs.size()]),
			new Loca(SV(),UZ(),0f,ZV()));
			}
			return new Body(new Body.Mref[]{}, null);
		}
	};
	
	@Override
	ArrayList<Args> args_append_clo(){
		ArrayList<Args> cho=new ArrayList<Args>();
		float[] bar_scl=new float[]{10f,0.5f,0.5f};
		// Two sbox bars named otetsuki with the same thin 10 by 0.5 by 0.5 scale, differing only
		// in the 0 or 1 index and in the 45 or -45 value.
		cho.add(new Args("otetsuki", 10,0, "tuka",
       0,2,null, "sbox", 0.0,0.0,45.0,0.0, bar_scl,
		ZV(), null,null,0,
		0,0,0,null,null,
		null,null));
		cho.add(new Args("otetsuki", 10,0, "tuka",
       1,2,null, "sbox", 0.0,0.0,-45.0,0.0, bar_scl,
		ZV(), null,null,0,
		0,0,0,null,null,
		null,null));
		return cho;
	}

	
	@Override
	void stagestart_create_role5s_clo(Neighbor v){
		map_loaded_last(v);
		otetsuki_Dic=new HashMap<Integer,Integer>();
		// The card scales depend only on the fixed mesh list, so they are worked out once and kept
		// for later games.
		if(CARD_SCLS==null){
			CARD_SCLS=new float[OBAKE_MESH.length][];
			for(int i=0;i<OBAKE_MESH.length;i++){
				CARD_SCLS[i]=Visu.size2scl(OBAKE_MESH[i],CARD_SIZE, Neighbor.Md);
			}
		}
		// Must be set before the first obake_num call below, since the obake and card counts come
		// from the title.
		CURRENT_TITLE=title;
		
		for(int i=0;i<obake_num();i++){
			float[] cp=Mat.m4v3(
			Mat.rot4("Y",360f*i/obake_num()),
			new float[]{0f,0f,20f});
			// Obakes are spaced evenly on a circle of radius 20, and each uses the catalogue entry
			// named by obake_cata.
			v.create_role5(obake_cata(i),
			Neighbor.GOD_KEY, Neighbor.GOD_KEY, cp,UZ());
		}
		
		
		CARD_KEY=v.create_role7(ZV(), UZ(), 0f,
			card_anime_ask,null,
			new String[]{"rising"}, null, null, null).key;
	}
	
	
	@Override
	void drive5_jama_touched_clo(Neighbor v,
			int jkey, Nbu.Jama m){
		if(m.touching_event==Nbu.Jama.Tch.BEGAN){
			int tankkey=
			Neighbor.TANK_KEYS[m.touching_player];
			// A player who already has a penalty mark this round cannot tap again until the round
			// changes.
			if(otetsuki_Dic.get(tankkey)!=null){
				Sdp.play("_splice_hey.wav",1f);
					return;
			}
			Nbu.Tank t=Nbu.tkey2tank(tankkey);
			Nbu.Raku cr=Nbu.rkey2raku(CARD_KEY);
			// Taps while the display is still rising score nothing and cost nothing.
			if(Nbu.rkey2raku(CARD_KEY).s[0].equals("rising")){
				Sdp.play("_splice_po1.wav", 1f);
				return;
			}
			if(is_it_correct(m)){
				Sdp.play("_splice_po9.wav",1f);
				v.create_role7(cr.pos,UZ(),0f, 
						point_anime_ask, null,null, null, null,
				new int[]{m.touching_player,jkey});
				t.point++;
				// Five correct taps end the game; otherwise only the score display is refreshed.
				if(t.point>=5){
					Nbu.let_max_win_print_lose_dark();
		v.gameover_closure("No Side");
				}else{
		MainActivity.ma.imv.update_imageview_only_score();
				}
				next_stage_clo(v,cr);
			}else{
				Sdp.play("_splice_hey.wav",1f);
				// when every other player has already missed, move on to the next round
				if(otetsuki_Dic.size()==Nbu.current_player_num-1){
					next_stage_clo(v,cr);
				}else{
				otetsuki_Dic.put(tankkey,
			v.create_role7(new float[]{m.pos[0],10f,m.pos[2]}, m.mvu,0f,
			otetsuki_anime_ask, null,
			null, null, null, null).key);
				}
			}
		}
	}
	
	private void next_stage_clo(Neighbor v,Nbu.Raku cr){
		for(int rk : otetsuki_Dic.values()){
			v.delete_role7(rk);
		}
		otetsuki_Dic=new HashMap<Integer,Integer>();
		// Sending the display back to rising with age 0 makes the owner reroll the cards after
		// another 500 ages.
		cr.s[0]="rising";
		cr.mvu=UZ();
		cr.shared_age=0;
	}
	
	private static void card_ary_renew(){
		
		// Each entry is a pair of colour index and mesh index, both obake indices.
		card_Ary=new ArrayList<int[]>();
		ArrayList<Integer> ary=new ArrayList<Integer>();
		for(int i=0;i<obake_num();i++){
			ary.add(i);
		}
		// one time in three, a card shows an obake exactly as it is
		if(Uiu.rnd(0,3)==0){
			
			int i_chyost=Uiu.rnd(0,obake_num());
			card_Ary.add(new int[]{i_chyost,i_chyost});
			// ary still holds 0..n-1 in order here, so removing at position i_chyost removes that
			// same value.
			ary.remove(i_chyost);
			for(int j=0;j<card_num()-1;j++){
				card_Ary.add(cid_mid_clo(ary));
			}
		}else{
			// Each pair uses two distinct indices; with 7 obakes three cards use six, leaving
			// exactly one obake unmatched.
			for(int i=0;i<card_num();i++){
				card_Ary.add(cid_mid_clo(ary));
			}
			// With an even count the pairs would use every index, so giving the first card the
			// last card's mesh index as its colour frees one. For example, with 4 obakes the cards
			// [0,1] and [2,3] become [3,1] and [2,3], leaving index 0 unused.
			if(obake_num()%2==0){
				card_Ary.get(0)[0]
				 =card_Ary.get(card_Ary.size()-1)[1];
				}
		}
	}
	private static int[] cid_mid_clo(ArrayList<Integer> ary){
		// Needs at least two entries in ary; both picks are removed, so the two indices in a pair
		// always differ.
		int i_up=Uiu.rnd(0,ary.size());
		int iup=ary.get(i_up);
		ary.remove(i_up);
		
		int i_dwn=Uiu.rnd(0,ary.size());
		int idwn=ary.get(i_dwn);
		ary.remove(i_dwn);
		return new int[]{iup,idwn};
	}
	
	// If a card shows an obake as it is, that obake is the answer;
	// otherwise the answer is the obake sharing neither colour nor mesh with any card.
	private static boolean is_it_correct(Nbu.Jama m){
		boolean is_chyo=false;
		// Any card with the same colour and mesh index marks the easy case.
		for(int[] oo : card_Ary){
			if(oo[0]==oo[1]){
				is_chyo=true;
				break;
			}
		}
		boolean ans;
		if(is_chyo){
			ans=false;
			for(int[] oo : card_Ary){
				// Matching is by catalogue colour and mesh name, which line up with OBAKE_COLS and
				// OBAKE_MESH at the same index.
				if(Arrays.equals(m.cata.col, OBAKE_COLS[oo[0]])
				&& m.cata.mesh.equals(OBAKE_MESH[oo[1]])){
					ans=true;
				}
			}
		}else{
			ans=true;
			for(int[] oo : card_Ary){
				// For example, with 3 obakes and the card [0,2], obake 1 shares neither the colour
				// of obake 0 nor the mesh of obake 2, so only it is correct.
				if(Arrays.equals(m.cata.col, OBAKE_COLS[oo[0]])
				|| m.cata.mesh.equals(OBAKE_MESH[oo[1]])){
					ans=false;
				}
			}
		}
		return ans;
	}
	
	private static String obake_cata(int i){
		// Ties the catalogue entries to the names used when the obakes are created.
		return "OBAKE"+i;
	}
	
	public static Nbu.DriveLast obake_drive_task=new Nbu.DriveLast(){
		@Override public void task(Neighbor v,
				Nbu.Jama m, Nbu.Cata c, int jkey){
			// Turns each obake around the Y axis every tick and faces it along the tangent of its
			// circle.
			m.pos=Mat.m4v3(Mat.rot4("Y",OBAKE_ROT),m.pos);
			m.mvu=Vec.uni(Vec.crs(m.pos,UY()));
		}
	};

	@Override HashMap<String,Nbu.Cata> catalog_append_clo() {
		HashMap<String,Nbu.Cata> cc=
				new HashMap<String,Nbu.Cata>();
		// Entries are made for all seven meshes whatever the title; the stage creates only the
		// first obake_num of them.
		for(int i=0;i<OBAKE_MESH.length;i++){
			Nbu.Cata c=new Nbu.Cata(
	OBAKE_COLS[i],"true_gray.png",OBAKE_MESH[i], OBAKE_SIZE,
	null, Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE, 0f, null,0f,1,
	0, 0, 500, 5f, 1, OBAKE_SIZE,
	0, 0f, 0f,
			OBAKE_MESH[i].equals("neko") ? "nekoR" : null,
			0f, 0, "_splice_drone_betray_24bit.wav", true,
			null, true, 0f, OBAKE_SIZE, OBAKE_SIZE);
	c.drive_last=obake_drive_task;
	cc.put(obake_cata(i),c);
		}
		return cc;
	}

	
	@Override
	String play_music_clo(){
		return "_C_120_8groove_AmCDmC_p7r8.wav";
	}

	@Override
	public int tank_dead_point(){
		// A tank's death is scored as -1 in this game.
		return -1;
	}
	

}
