/*
 * Runs a timed game in which each player's three obstacles can be dragged during the first half of
 * a countdown and then fire at other teams during the second half. Tank placement feeds both the
 * starting positions and the obstacle layout around each tank. The static counter move_tc is
 * shared by the timer, the touch handler and the obstacle drive task, so which phase is active
 * depends on its value alone. The game ends when the counter runs out or at most one tank is left
 * alive; either way the counter is reset for the next game.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class GSMoveFive extends GameSpec{
	
	GSMoveFive(String default_tank, String default_land,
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

	public static final int TC_MAX=3000;
	/**
	 * Counts down once per timer tick while the game runs; static, so it carries over between
	 * games unless close_game resets it.
	 */
	private static int move_tc=TC_MAX;
	
	@Override
	float[][] role3_default_vecs_xyz(LandSpec landSpec,
			float y, int pidx){
		// Spreads the tanks evenly around Y. With 4 players, pidx 0..3 gives 0, 90, 180 and 270
		// degrees.
		float[] init_aim=Mat.m4v3(
				Mat.rot4("Y",360f/Nbu.current_player_num*pidx), UZ());
		// The tank starts 20 units back from the origin along the opposite of its aim, so it faces
		// the centre.
		float[] init_pos=Vec.scl(init_aim,-20f);
		init_pos[1]=y;
		return new float[][]{init_pos,init_aim,
				ZV(),Vec.copy(init_aim)};
	}
	
	
	@Override
	void stagestart_create_role5s_clo(Neighbor v){
		
		for(int tk=0;tk<Nbu.current_player_num;tk++){
			// Only the position is used here; the land spec is passed as null and the height as 0.
			float[] ipos=role3_default_vecs_xyz(null,0f,tk)[0];
			int tankkey=Neighbor.TANK_KEYS[tk];
			float[] base_dir=Nbu.dvuxz(ZV(),ipos);
			// three obstacles fanned out in front of each tank, all facing the base direction
			for(int i=0;i<3;i++){
				// Offsets of -30, 0 and 30 degrees around Y, so each obstacle sits 10 units from
				// its tank's start.
				float[] mm_dir=Mat.m4v3(
						Mat.rot4("Y", 30*(i-1)), base_dir);
				float[] mm_pos=Vec.pls(ipos, 
						Vec.scl(mm_dir,10f));
				v.create_role5("five-jama", tankkey, Neighbor.GOD_KEY,
						mm_pos, base_dir);
			}
		}
	}
	
	@Override
	void timer_first_top_clo(Neighbor v){
		if(Neighbor.is_game_over){
			return;
		}
		// With TC_MAX at 3000 the game lasts 3000 ticks; the move phase covers move_tc from 3000
		// down to 1500.
		move_tc--;
		if(move_tc<=0){
			close_game(v);
		}
	}
	
	@Override
	void drive5_jama_touched_clo(Neighbor v,
			int jkey, Nbu.Jama m){
		// obstacles can only be moved during the first half of the time
		if(move_tc<TC_MAX/2){
			return;
		}
		if(m.touching_event==Nbu.Jama.Tch.BEGAN){
			Sdp.play("_splice_po1.wav", 1f);
		}
		if(m.touching_event==Nbu.Jama.Tch.ENDED){
			Sdp.play("_splice_po2.wav", 1f);
		}
		// The touch line is intersected with the horizontal plane through the obstacle, so
		// dragging changes only x and z and the height stays the same.
		Ogu.Face xy=new Ogu.Face(m.pos,UY());
		m.pos=Ogu.isc(m.touching_line_next, xy);
	}
	
	
	public static Nbu.DriveLast five_task
	       =new Nbu.DriveLast(){
		@Override public void task(Neighbor v,
				Nbu.Jama m, Nbu.Cata c, int jkey){
			// obstacles start shooting only in the second half of the time
			if(move_tc>TC_MAX/2){
				return;
			}
			if(Uiu.rnd_f01()<0.01f){
				m.visual.col=new float[]{
					Uiu.rnd_f01(),Uiu.rnd_f01(),Uiu.rnd_f01()};
			}
			
			
			// Stops firing once the owner already has 100 or more living objects, which bounds how
			// many shots build up.
			if(Neighbor.is_game_over
			||v.number_living_role5(m.admiral_key)>=100){
				return;
			}
			if(Uiu.rnd_f01()<c.shot_rate){
				ArrayList<float[]> dvecs
				  =v.get_another_teams_shotable_dvecs(m);
				if(dvecs.size()>0){
					// One target direction is picked at random and normalised before the shot is
					// created.
					float[] shot_dvec=Vec.uni(dvecs.get(Uiu.rnd(0,dvecs.size())));
					v.create_role5(c.shot_name,
		            m.admiral_key,jkey,m.pos,shot_dvec);
				}
			}
		}
	};
	
	
	
	

	@Override HashMap<String,Nbu.Cata> catalog_append_clo() {
		HashMap<String,Nbu.Cata> cc
		 =new HashMap<String,Nbu.Cata>();
		
		
		
		Nbu.Cata s=new Nbu.Cata(null, "true_gray.png", "kyuu", 2f,
				null, Nbu.Ct.SHOT,
				Nbu.Mt.STRAIGHT, 0f, "", 0.2f,
				1, 0, 1000, 100, 3f,
                1, 10f, 1, 0f, 0f,
	            0);
		cc.put("shot-longlife",s);
		
		
		Nbu.Cata m=new Nbu.Cata(
				Nbu.C_GRET, "true_gray.png", "tank",
		    10f, null, Nbu.Ct.OBAKE,
		    Nbu.Mt.SWING, 0.002f, "shot-longlife", 
		    0f, 1, 0, 0, 500, 5.0f,
		    1, 0.0f, 0, 0f, 0.0f,
		    null, 0.0f, 0, "_splice_po2.wav", false,
		    null, true, 5f, 5f, 10f);
		// Links each obstacle to five_task and to the shot-longlife entry named in its catalogue.
		m.drive_last=five_task;
		cc.put("five-jama",m);
		
		return cc;
	}


	@Override void kill_tank_check_and_action_clo(Neighbor v,Nbu.Tank t){
		if(Neighbor.is_game_over){
			return;
		}
		int num=v.number_living_role3();
		if(num<=1){
			close_game(v);
		}
	}
	
	private void close_game(Neighbor v){
		Nbu.let_max_win_print_lose_dark();
		v.gameover_closure("Game Set");
		// Resetting here lets the next game start with a full move phase.
		move_tc=TC_MAX;
	}
	
	@Override String play_music_clo(){
		return "_C_120_8groove_FGCAm_54fi.wav";
	}
	

}
