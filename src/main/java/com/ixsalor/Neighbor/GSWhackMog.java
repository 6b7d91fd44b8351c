/*
 * Defines a mode in which one added catalog entry, GUNMA, enters from the cage edge and players
 * score by touching it. Each timer tick may spawn one, only while fewer than two are alive, aimed
 * back toward the center with a random yaw. A touch kills it in the toucher's color and raises
 * that player's point. It then redraws that player's score bitmap and ends the game at five
 * points.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;

import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.Neighbor.Nbu.Cata;
import com.ixsalor.Neighbor.Nbu.Ct;
import com.ixsalor.Neighbor.Nbu.Jama;
import com.ixsalor.Neighbor.Nbu.Mt;
import com.ixsalor.Neighbor.Nbu.Tank;

import java.util.HashMap;

import static com.ixsalor.CommonClass.GeometryUtil.Mat.m4v3;
import static com.ixsalor.CommonClass.GeometryUtil.Mat.rot4;
import static com.ixsalor.CommonClass.GeometryUtil.Vec.inv;
import static com.ixsalor.CommonClass.GeometryUtil.Vec.uni;
import static com.ixsalor.CommonClass.UIRelatedUtil.Uiu.rnd;
import static com.ixsalor.Neighbor.Nbu.*;

public class GSWhackMog extends GameSpec{

	static final String GUNMA = "mog-gunma";


	GSWhackMog(String default_tank, String default_land
			, boolean is_team_game, int players_num_enough
			, Gt gaze_type, St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg
			, float[] gZShift, float[][][] controlTransform
			, String[] usage, String title, float[] col_light, float[] col_dark, String group
	){
		super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg
				, gZShift, controlTransform, usage, title, col_light, col_dark, group
		);
	}


	@Override HashMap<String, Cata> catalog_append_clo(){
		HashMap<String, Cata> catalog_append = new HashMap<String, Cata>();
		catalog_append.put(GUNMA, new Cata(C_ORA1, "true_gray.png", "gunma", 10f
				, null, Ct.OBAKE, Mt.STRAIGHT, 0f, null
				, 0.16f, 999, 0
				, 900, 100, 5f, 0, 0f, 0
				, 5f, 0f, null, 6f, 0, "_splice_po5.wav", true, new float[] {0, 0, 2}, true, 0f, 2.5f, 10f
		));
		return catalog_append;
	}


	@Override void timer_first_top_clo(final Neighbor nb){
		if(Neighbor.is_game_over){return;}
		// Spawns only when rnd(0,300) returns 0 and fewer than two are alive, so at most two exist
		// at once.
		if(rnd(0,300) == 0
				&& nb.number_living_role5(GUNMA) < 2){
			float[] edge_of_cage = nb.get_random_edge_of_cage_XZ()[0];
			// Reversing the unit XZ direction from the origin to the edge points the new one back
			// toward the center. The yaw from rnd(-15,16) spreads the heading a little.
			final float[] dir_to_center = inv(uni(vxz(edge_of_cage)));
			final float[] vy = m4v3(rot4("Y", rnd(-15,16)), dir_to_center);
			nb.create_role5(GUNMA, Neighbor.GOD_KEY, Neighbor.GOD_KEY, edge_of_cage, vy);
		}
	}

	@Override void drive5_jama_touched_clo(final Neighbor nb, final int vknd, final Jama dr5){
		Sdp.play("_splice_drone_betray_24bit.wav", 1);
		final int touching_player = dr5.touching_player;
		// The touching player's index selects both the tank color and which score board is
		// redrawn.
		final float[] touching_color = nb.tank_col(Neighbor.TANK_KEYS[touching_player]);
		nb.kill_jama(dr5, true, touching_color, null);

		final Tank touching_tank = pidx2tank(touching_player);
		touching_tank.point++;
		(MainActivity.ma.nb_array.get(touching_player)).bitmap_base_deploy(
				null, score_board_bmp(touching_tank.point, touching_color), 0f, null);
		// The fifth point wins. Below that, the shared score image is refreshed and a message is
		// printed.
		if(touching_tank.point >= 5){
			let_win_print_lose_dark(touching_player);
			nb.gameover_closure("Game Clear");
		}else{
			MainActivity.ma.imv.update_imageview_only_score();
			print_player("Gunma", C_CYA1, touching_player, 5f, 1f, 0f, true);
		}
	}

	/**
	 * Produces the text "Gunma " plus the point count as a bitmap in the toucher's color.
	 */
	private Bitmap score_board_bmp(final int point, final float[] touching_color){
		return bitmap_only_text(
				300
				, 100
				, 40f
				, "Gunma "+point
				, touching_color
		);
	}

	@Override String play_music_clo(){
		return "_C_120_8groove_FGCAm_54fi.wav";
	}

}
