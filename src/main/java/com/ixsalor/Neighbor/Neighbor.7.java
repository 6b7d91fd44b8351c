package com.ixsalor.Neighbor;

import android.graphics.Bitmap;
import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class Neighbor extends BitmapBase {
	static boolean is_game_over = true;
	public static int GOD_KEY = -1;
	public static int MONKEY   = 100;
	public static boolean is_stage_starting = false; // being starting and not being started
	public Nbu.Form  my_form;

	private HashSet<Integer> guest_remove_bodydic_queue = new HashSet<>(); // keys

	public final int MY_TANK_KEY;

	static class mk {
		int key;
		Mono mon;
		mk(int key0, Mono mono0) {
			key = key0; mon = mono0;
		}
	}

	static float[]  mvu_rotZ_to_zvu(float[] mvu, float rotZ) {
		float[] newdir;
		// Near vertical the cross product with +Y degenerates, so within 0.3 degrees of straight
		// up or down the Z-rotation is applied about Y instead; downward headings use the opposite
		// sign.
		if(Math.abs(Vec.rotX(mvu)) < 89.7f) {
			float[] axis = Vec.crs(new float[] {0f, 1f, 0f}, mvu);
			float[] gegen = Vec.crs(mvu, Vec.uni(axis));
			newdir = Mat.m4v3(Mat.whi4(mvu, rotZ), gegen);
		} else {
			if (mvu[1] > 0f) {
				newdir = Mat.m4v3(Mat.rot4("Y", rotZ), new float[] {0f, 0f, -1f});
			} else { // mvu[1] <= 0
				newdir = Mat.m4v3(Mat.rot4("Y", -rotZ), new float[] {0f, 0f, 1f});
			}
		}
		return newdir;
	}

	static float []  mvu_zvu_to_rotZXY(float[] mvu, float[] dir) {
		float rotZ;
		if(Math.abs(Vec.rotX(mvu)) < 89.7f) {
			float[] axis = Vec.crs(new float[] {0f, 1f, 0f}, mvu);
			float[] gegen = Vec.crs(mvu, axis);
			// The angle gets its sign from which side of the horizontal axis dir lies on, so it
			// reverses mvu_rotZ_to_zvu; the result is {rotZ, rotX, rotY}.
			rotZ = Vec.ang(dir, gegen) * (Vec.dot(axis,dir) > 0f? -1: 1);
		} else {
			if (mvu[1] > 0f) {
				rotZ = Vec.rotY(dir) + 180f;
			} else { // mvu[1] <= 0
				rotZ = -Vec.rotY(dir);
			}
		}
		float[] optimized_rotXY = mvu_to_rotXY(mvu);
		return new float[] {rotZ, optimized_rotXY[0], optimized_rotXY[1]};
	}
	private void flush_if_dynamic_tex_and_bmp_by_owner(String tex, Bitmap bitmap, String caller) {
		if(is_dynamic_tex(tex)) {
			flush_tex_and_bmp_by_owner(tex, bitmap, caller);
		}
	}
	/**
	 * Drops the texture from every Neighbor, then the bitmap.
	 */
	public void flush_tex_and_bmp_by_owner(String tex, Bitmap bitmap, String caller) {
		Uiu.log("start !!!! %s", caller);
		int a = 0;
		for(Neighbor nb_a: MainActivity.ma.nb_array) {
			Uiu.log("BBB tex %s Neighbor nb %s a is %d", tex, caller, a);
			nb_a.flush_dynamic_tex(tex, caller + " BBB");
			++a;
		}
		BitmapBase.flush_bitmap(bitmap);
	}
	private void drive5(int key, Mono mono, Visu visu) { // Enemy

		if(is_stage_starting) {
			return;
		}
		Nbu.Jama jama = (Nbu.Jama)mono;
		if(my_form.view_type != Nbu.Vt.OWNER) {
			// Guests do not simulate; they only collect keys of jamas in status 1 for removal, and
			// the set absorbs repeats.
			if(jama.status == 1) {
				if(guest_remove_bodydic_queue.contains(key)==false) {
					guest_remove_bodydic_queue.add(key);
				}
			}
			return;
		}
		// Saved before any move so crush handlers can pull the pair back to where they were.
		jama.prev_pos = Vec.copy(jama.pos);

		// A touch is handled once: after the handler the event is muted, and the player and finger
		// are kept unless the touch ENDED.
		if(jama.touching_event != Nbu.Jama.Tch.NONE) {
			if(is_game_over) {
				jama.touchings_update(-1, -1, Nbu.Jama.Tch.NONE, null, null);
			} else {
				game_spec().drive5_jama_touched_clo(this, key, jama);

				if(jama.touching_event == Nbu.Jama.Tch.ENDED) {
					jama.touchings_update(-1, -1, Nbu.Jama.Tch.NONE, null, null);
				} else { // just mute event
					jama.touchings_update(jama.touching_player, jama.touching_yubi, Nbu.Jama.Tch.NONE, null, null);
				}
			}
		}
		Nbu.Cata cata = jama.cata;
		jama.shared_age++;
		if(jama.status == 1) {
			if(jama.is_shot()) {
				jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
			} else {
				// Falling jamas drop 0.2 per tick, or 0.01 while bombing.
				float gravi = is_now_bomb(jama)? -0.01f : -0.2f;
				jama.pos = Vec.pls(jama.pos, Vec.scl(UY(), gravi));
				if(is_now_cross_down_its_height(jama)) {
					let_jama_to_bomb(jama, jama.bomb_col, jama.bomb_tex, jama.cata.dead_tc);
				}
			}
			// shared_age rises by one per tick, so equality with dead_tc is reached exactly once.
			if (jama.shared_age == cata.dead_tc) {
				remove_monodic(key);
				flush_if_dynamic_tex_and_bmp_by_owner(jama.visual.tex, jama.bitmap, "drive 5");
			}
		} else if(jama.status == 2) {
			// One queued knockback offset is applied per tick; when the queue empties the heal
			// timer restarts from this age.
			jama.pos = Vec.pls(jama.back_ary.get(0), jama.pos);
			jama.back_ary.remove(0);
			if(jama.back_ary.size() == 0) {
				jama.last_age_of_being_shot = jama.shared_age;
				jama.status = 0;
			}
		} else {
			// A live_tc of zero or less means unlimited lifetime.
			if(cata.live_tc > 0 && jama.shared_age >= cata.live_tc) {
				kill_jama(jama, true);
				game_spec().kill_jama_check_and_action_clo(this, mono_Dic, null, jama);
			} else {
				drive5_move_jama_clo(jama, cata, key);
				if (cata.drive_last == null) {
					Nbu.normal_shot_task.task(this, jama, cata, key);
				} else {
					cata.drive_last.task(this, jama, cata, key);
				}
				// One HP every heal_tc ticks since last being shot, capped at MaxHP.
				if (cata.heal_tc > 0 && jama.hp < cata.MaxHP
						&& ((jama.shared_age - jama.last_age_of_being_shot) % cata.heal_tc) == 0) {
					jama.hp++;
				}
			}
		}
	}

	void drive5_move_jama_clo(Nbu.Jama jama, Nbu.Cata cata, int key) {
		switch (cata.move_type) {
			case STRAIGHT:
				jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
				break;
			case RECIPRO:
				// Looks 50 units ahead so the heading flips before the jama leaves the cage.
				if (is_out_of_cage_XZ(Vec.pls(jama.pos, Vec.scl(jama.mvu, 50)))) {
					jama.mvu = Vec.inv(jama.mvu);
				}
				jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
				break;
			case YROT: {
			    final float[] golden = Vec.crs(new float[]{jama.pos[0], 0f, jama.pos[2]}, jama.mvu);
			    final float[] rot = Mat.whi4(golden, jama.pit);
			    final float[] ue = Mat.m4v3(rot, jama.mvu);
			    jama.mvu = ue;
			    // Step length is the chord of a radius-30 circle turned by pit degrees,
			    // 60·sin(pit/2°); for pit 2 that is about 1.05 units per tick.
			    final float sinwide = (float) Math.sin(jama.pit * 3.1415927f / 360.0f) * 60f;
			    jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, sinwide));
			    break;
			}
			case ESCAPE10:
			case ESCAPE7:
			case ESCAPE5:
			case SOMEONE:
			    ArrayList<Float> betterdis = new ArrayList<>();
			    ArrayList<Nbu.Jama> betterjama = new ArrayList<>();
			    for(int enemykey: mono_Dic.keySet()) {
				Mono enemymono = mono_Dic.get(enemykey);
				if(enemymono.role != 5) {
				    continue;
				}
				Nbu.Jama enemyjama = (Nbu.Jama)enemymono;
				float enemydis = Vec.abs(Vec.mns(enemyjama.pos, jama.pos));
				// shot jamas count only when near and chosen by the escape rate, others only when very near
				if(enemyjama.hp <= 0
				   || ( enemyjama.admiral_key == jama.admiral_key)
				   || ( enemyjama.is_shot() == true  && !(enemydis < 50.0f &&
				       (cata.move_type == Nbu.Mt.ESCAPE10 ||
					(cata.move_type == Nbu.Mt.ESCAPE7 && (enemykey % 10 < 7)) ||
					(cata.move_type == Nbu.Mt.ESCAPE5 && (enemykey % 10 < 5)))))
				   || ( enemyjama.is_shot() == false  && !(enemydis < 18.0f) )
				) {
				    continue;
				}
				if(game_spec().is_team_game && is_tank(enemyjama.admiral_key) && is_tank(jama.admiral_key)) {
				    continue;
				}
				float past = Nbu.get_start_tc_of_crush(jama, enemyjama);
				if(past >= 0) {
				    betterdis.add(past);
				    betterjama.add(enemyjama);
				}
			    }
			    if(betterdis.size() > 0) {
				// Earliest predicted collision wins; on a tie the later entry is taken.
				int index = betterdis.lastIndexOf(Collections.min(betterdis));
				// Turn square to the threat's heading in XZ, on the side pointing away from it.
				float[] newmv = Vec.uni(Vec.crs(UY(), betterjama.get(index).mvu));
				if (Vec.dot(Vec.mns(jama.pos, betterjama.get(index).pos), newmv) > 0) {
				    jama.mvu = newmv;
				} else {
				    jama.mvu = Vec.inv(newmv);
				}
			    }
			    if (jama.shared_age % 1000 == 0) {
				ArrayList<float[]> app = get_another_teams_shotable_dvecs(jama);
				if (app.size() > 0) {
				    jama.mvu = Vec.uni(app.get(Uiu.rnd(0, app.size())));
				}
			    }
			    jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
			    break;
			case HALFCHASE:
			    if (jama.shared_age % 100 == 0) {
				ArrayList<float[]> app = get_another_teams_shotable_dvecs(jama);
				if (app.size() > 0) {
				    jama.mvu = Vec.uni(app.get(Uiu.rnd(0, app.size())));
				}
			    }
			    jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
			    break;
			case CHASE:
			    ArrayList<float[]> app = get_another_teams_shotable_dvecs(jama);
			    if (app.size() > 0) {
				jama.mvu = Vec.uni(Nbu.get_shortest(app));
				jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
			    }
			    break;
			case UP:
				// 7.2 degrees per tick gives a 50-tick period, so key phase offsets 0 and 50
				// coincide and 25 and 75 bob in opposition, 0.4 around cata.height.
				jama.pos[1] = (float) (Math.sin((jama.shared_age + (key % 4) * 25) * 7.2f * Math.PI / 180.0) * 0.4f) + cata.height;
				break;
			case SWING:
				// 3.6 degrees per tick gives a 100-tick period; the four key offsets are quarter
				// periods, swinging ±5.
				jama.rotZ = (float) Math.sin((jama.shared_age + (key % 4) * 25) * 3.6f * Math.PI / 180.0) * 5.0f;
				break;
			case BEANS:
				// 4 degrees per tick gives a 90-tick period; height swings between 0.4 and 1.6
				// times cata.height.
				jama.pos[1] = (float) (cata.height * 0.6f * Math.sin(jama.shared_age * 4 * Math.PI / 180.0)) + cata.height;
				break;

			case ROTATE:
				// Only turns the heading; position is left unchanged.
				jama.mvu = Mat.m4v3(Mat.rot4("Y",0.1f), jama.mvu);
				break;
			case RND: {
				if (Uiu.rnd(0, 100) == 0) {
					jama.mvu = Mat.m4v3(Mat.rot4("Y", Uiu.rnd(0, 360)), UZ());
				}
				jama.pos = Vec.pls(jama.pos, Vec.scl(jama.mvu, jama.pit));
				break;
			}
		}  // switch
	}
	private void crush33(int key1, Mono mono1, Visu dmy1, int key2, Mono mono2, Visu dmy2) {
		if(my_form.view_type != Nbu.Vt.OWNER) {
			return;
		}
		// Tanks do not collide with each other in team games.
		if(game_spec().is_team_game) {
			return;
		}
		Sdp.play("_splice_po7.wav", 1f);
		Nbu.Tank a1 = (Nbu.Tank)mono1, a2 = (Nbu.Tank)mono2;
		pull_crush_mons_apart(a1, a1.prev_pos, a2, a2.prev_pos);
		a1.status = 5;
		a2.status = 5;
		// Both tanks are pushed apart along opposite XZ directions with strength 5.
		a1.back_ary = crush_back_ary(Nbu.dvuxz(a1.pos, a2.pos),
				5.0f);
		a2.back_ary = crush_back_ary(Nbu.dvuxz(a2.pos, a1.pos),
				5.0f);
		a1.init_handle();
		a2.init_handle();
		game_spec().crush33_last(this, key1, mono1, key2, mono2);

	}
	private void crush35(int tank_key, Mono mono1, Visu dmy1, int jama_key, Mono mono2, Visu dmy2) {
		if(my_form.view_type != Nbu.Vt.OWNER) {
			return;
		}
		Nbu.Tank tank = (Nbu.Tank)mono1;
		Nbu.Jama jama = (Nbu.Jama)mono2;
		// This hook runs before the ownership, team and status checks, so it fires for every
		// contact.
		if(jama.cata.crush3_top != null) {
			jama.cata.crush3_top.task(this, jama, jama_key, tank, tank_key);
		}

		if(jama.admiral_key == tank_key) {
			return;
		}
		
		if (game_spec().is_team_game) {
		    // In team games jamas owned by any tank count as allies.
		    if (is_tank(jama.admiral_key)) return;
		}
		if (jama.status == 1) {
		    return;
		}
		// A tank already being knocked back takes no further hit.
		if (tank.status == 5) {
		    return;
		}
		if (tank.point > game_spec().tank_dead_point() && !is_game_over && !is_stage_starting) {
		    // With probability betray_rate the jama changes sides instead of dealing damage.
		    if (Uiu.rnd_f01() < jama.cata.betray_rate) {
			Nbu.print_player("New Buddy", Nbu.C_BLUT, 
						  player_index_of(tank_key),
						  5.0f, 1.0f, 0.1f, true);
			Sdp.play("_splice_drone_betray_24bit.wav", 1f);
			take_jama(jama, tank_key);
			game_spec().kill_jama_check_and_action_clo(this, mono_Dic, mono1, jama);
		    } else {
			// Element 0 is taken from the tank's points, element 1 from the jama's HP.
			int[] ary = game_spec().damage35_clo(tank_key, tank, jama_key, jama);
			tank.point -= ary[0];
			if(  ary[0] != 0 ) {
			    MainActivity.ma.imv.update_imageview_only_score();
			}
			if( tank.point <= game_spec().tank_dead_point() ) {
			    Sdp.play("_splice_ya.wav", 1f);
			    kill_tank(tank_key, tank);
			    game_spec().kill_tank_check_and_action_clo(this, tank);
			}
			jama.hp -= ary[1];
			if( jama.hp <= 0) { // KILLED!!!!
			    if(!jama.is_shot() && tank.point > game_spec().tank_dead_point()) {
				Sdp.play(jama.cata.wav_killed, 1f);
			    }
			    kill_jama(jama, true);
			    game_spec().kill_jama_check_and_action_clo(this, mono_Dic, mono1, jama);
			}
		    }
		    if(tank.point > game_spec().tank_dead_point() && (jama.hp > 0 || jama.is_shot()) ) {
			if (jama.cata.kill_crush > 0) {
			    Sdp.play("_splice_po2.wav", 1f);
			} else if (jama.cata.back_crush > 0f) {
			    Sdp.play("_splice_po7.wav", 1f);
			}
		    }
		} else {
		    // Outside play, contact only makes a sound.
		    if(jama.cata.back_crush != 0) {
			Sdp.play("_splice_po7.wav", 1f);
		    }
		}
		if( jama.hp > 0 ) {
			pull_crush_mons_apart(tank, 
					      tank.prev_pos, 
					      jama, 
					      jama.prev_pos);
		}
		if( jama.hp > 0 && jama.is_shot() ) {
		    float[] toward_tank = Vec.mns(tank.pos, jama.pos);
		    // Reflected only while still heading toward the tank, so a shot already leaving is not
		    // turned back.
		    if(Vec.dot(jama.mvu, toward_tank) > 0) {
			jama.mvu = Nbu.bounce_vec(Nbu.vxz(toward_tank), jama.mvu);
		    }
		} else if( jama.hp > 0 && 
			   tank.point > game_spec().tank_dead_point() && 
			   jama.cata.never_to_be_backed == false &&
			   jama.cata.backed_by_tank_crush > 0) {
		    jama.status = 2;
		    jama.back_ary = crush_back_ary(Nbu.dvuxz(jama.pos, tank.pos), 
						   jama.cata.backed_by_tank_crush);
		}
		if( (jama.hp > 0 || jama.is_shot()) && jama.cata.back_crush > 0) {
		    tank.status = 5;
		    tank.back_ary = crush_back_ary(Nbu.dvuxz(tank.pos, jama.pos), 
						   jama.cata.back_crush);
		}
	}
	/**
	 * Returns a new list; each offset is mirrored off dline.
	 */
	public static ArrayList<float[]> bounce_back_array(ArrayList<float[]> ary, float[] dline) {
		ArrayList<float[]> dva = new ArrayList<>();
		for(int i = 0; i < ary.size(); ++i) {
			dva.add(Nbu.bounce_vec(dline, ary.get(i)));
		}
		return dva;
	}

	private void crush55(int key1, Mono mono1, Visu dmy1, int key2, Mono mono2, Visu dmy2) {
		if(my_form.view_type != Nbu.Vt.OWNER) {
			return;
		}
		Nbu.Jama a1 = (Nbu.Jama)mono1;
		Nbu.Jama a2 = (Nbu.Jama)mono2;
		if(a1.cata.crush5_top != null) {
			a1.cata.crush5_top.task(this, a1, key1, a2, key2);
		}
		if(a2.cata.crush5_top != null) {
			a2.cata.crush5_top.task(this, a2, key2, a1, key1);
		}
		// Copied before either side is handled, because handling a1 can bounce a2.mvu, and a1's
		// knockback must use a2's heading from before the hit.
		final float[] mvu1 = Vec.copy(a1.mvu), mvu2 = Vec.copy(a2.mvu);
		if(a1.status == 1 || a2.status == 1) {
			return;
		}
		if(a1.admiral_key == a2.admiral_key) {
			return;
		}
		if(game_spec().is_team_game) {
		    if(is_tank(a1.admiral_key) && is_tank(a2.admiral_key)) {
			return;
		    }
		}
		a1.hp -= game_spec().damage55_clo(a2, a1);
		a2.hp -= game_spec().damage55_clo(a1, a2);
		if(a1.hp > 0 && a2.hp > 0) {
			pull_crush_mons_apart(a1, 
					      a1.prev_pos, 
					      a2, 
					      a2.prev_pos);
		}
		final String mess1 = crush55_jama_kill_or_back_clo(a1, mvu1, a2, key2);
		final String mess2 = crush55_jama_kill_or_back_clo(a2, mvu2, a1, key1);
		// The same sound from both sides plays once.
		if(mess1 != null && mess2 != null && mess1.equals(mess2)) {
			sdp_play_discontinuous(mess1, 1f);
		} else {
		    if(mess1 != null) sdp_play_discontinuous(mess1, 1f);
		    if(mess2 != null) sdp_play_discontinuous(mess2, 1f);
		}
	}
	/**
	 * Applies a1's effect to a2 and returns the sound to play, or null for none.
	 */
	private String crush55_jama_kill_or_back_clo(Nbu.Jama a1, float[] mvu1, Nbu.Jama a2, int key2) {
		if(a2.hp <= 0) {
			kill_jama(a2, true);
			game_spec().kill_jama_check_and_action_clo(this, mono_Dic, a1, a2);
			return game_spec().crush55_killed_sound_clo(a1, a2);
		} else if( ! (a1.hp <= 0 && (!is_tank(a1.admiral_key) || a1.is_shot() == false) ) ) {
			// Such a jama is never given a new knockback; an existing one is mirrored off the
			// contact line.
			if(a2.cata.never_to_be_backed) {
				if(a2.status == 2) {
					a2.back_ary = bounce_back_array(a2.back_ary, Nbu.dvxz(a1.pos, a2.pos));
					return "_splice_po4.wav";
				}
			} else if(a2.is_shot()) {
				final float[] vec_a2_to_a1 = Nbu.dvxz(a1.pos, a2.pos);
				if(Vec.dot(a2.mvu, vec_a2_to_a1) > 0f) {
					a2.mvu = Nbu.bounce_vec(vec_a2_to_a1, a2.mvu);
					return "_splice_po4.wav";
				}
			} else if (a1.is_shot()) {
				a2.back_ary = crush_back_ary(mvu1, a1.cata.back_crush);
				a2.status = 2;
				return "_splice_po4.wav";
			} else if (a1.cata.back_crush > 0f) { // but not shot
				a2.back_ary = crush_back_ary(Nbu.dvuxz(a2.pos, a1.pos),
					a1.cata.back_crush);
				a2.status = 2;
				return "_splice_po4.wav";
			}
		}
		return null;
	}
	private void drive9(int key, Mono mono, Visu dmy) {
		if(my_form.view_type != Nbu.Vt.OWNER) {
			return;
		}
		Levi me = (Levi)mono;
		if(me.drive != null) {
			// Location and geometry are saved before drive runs so a later crush can restore them.
			me.prev_loca = me.loca();
			me.geometry_snapshot();
			me.drive.task(this, me, key);
		}
	}
	private Body anime9(int key, Mono mono, Visu dmy) {
		Levi levi = (Levi)mono;
		if(my_form.view_type == Nbu.Vt.OWNER) {
			// Only the owner advances age; guests draw what they receive.
			levi.shared_age++;
		}
		if(levi.is_visible == false) {
		    return new Body(new Body.Mref[] {}, null);
		}
		// A texture deployed here is first drawn on the next call, which returns an empty body
		// now.
		if(txtr_Dic.get(levi.tex) == null) {
			if(levi.bitmap != null) {
				deploy_txtrdic(levi.tex, levi.bitmap);				
			} else {
				// Logged only for the own tank.
				if(my_form.view_type == Nbu.Vt.OWNER && MY_TANK_KEY == key) {
					Uiu.log("anime9::levi.tex %s is not in txtr_Dic", levi.tex);
				}
			}
			return new Body(new Body.Mref[] {}, null);
		}
		ArrayList<Body.Mref> mrefs = new ArrayList<>();
		if(levi.shadow) {
			Nbu.mrefs_ary_add_world_with_shade(mrefs, 0.15f, levi.mesh_name, 
						       new float[] {0.5f, 0.5f, 0.5f}, levi.tex, levi.loca());			

		} else {
			mrefs.add(new Body.Mref(levi.mesh_name, new float[] {0.5f, 0.5f, 0.5f}, levi.tex, levi.loca()));
		}
		return new Body(mrefs.toArray(new Body.Mref[mrefs.size()]), new Loca(SV(), UZ(), 0, ZV()));
	}
	public mk create_role9(
			ArrayList<Levi.Crew> viportal,
			String mesh_name,
			String tex,
			float[] cent_0,
			float[] move_0,
			float rot_zx_0,
			float pit_V,
			Levi.Drive9  drive,
			Levi.Crush9  crush,
			boolean is_stopper,
			boolean is_hole_back_in_abyss,
			boolean is_stopper_inverted,
			boolean is_spinner,
			boolean is_ensnareable
	) {
		// Owner-less, with GOD_KEY as admiral and level and not always visible.
		return create_role9(GOD_KEY, GOD_KEY, false, viportal, 
				    mesh_name, tex,
				    cent_0, move_0, rot_zx_0, pit_V,  
				    drive,
				    crush,  
				    is_stopper, is_hole_back_in_abyss, is_stopper_inverted, is_spinner, is_ensnareable);
	}
	public mk create_role9(
			int  admiral_key,
			int  level,
			boolean is_always_visible,
			ArrayList<Levi.Crew> viportal,
			String mesh_name,
			String tex,
			float[] cent_0,
			float[] move_0,
			float rot_zx_0,
			float pit_V,
			Levi.Drive9  drive,
			Levi.Crush9  crush,
			boolean is_stopper,
			boolean is_hole_back_in_abyss,
			boolean is_stopper_inverted,
			boolean is_spinner,
			boolean is_ensnareable
	) {
		// Guests create nothing and get null.
		if(my_form.view_type != Nbu.Vt.OWNER) {
			return null;
		}
		Levi levi = new Levi(
				admiral_key,
				level,
				is_always_visible,
				cent_0, move_0,
				rot_zx_0,
				pit_V, 
				viportal,
				mesh_name, 
				drive,
				crush,
				is_stopper,
				tex,
				is_hole_back_in_abyss,
				is_stopper_inverted,
				is_spinner,
				is_ensnareable);
		// Keys come from a running counter starting at 100.
		int monkey = MONKEY; 
		++MONKEY;
		if(levi.is_visible && (levi.tex == null || is_dynamic_tex(levi.tex)) ) {
			levi_set_tex_and_bitmap_as_clipped_clo(levi);
		}
		deploy_monodic(monkey, levi);
		return (new mk(monkey, levi));
	}
}
