/*
 * Runs a monster-hunting game mode in which fights are settled by per-key attack numbers held in
 * atk_dic, not by weapon damage. Each stage start resets every tank key to ADEF, spawns the
 * monsters with randomized attacks, and places one star at the origin. When a tank hits a monster,
 * a weighted random draw picks the winner: a winning tank gains attack, while a losing tank takes
 * damage. Killing a non-cyan monster respawns one of the same kind, killing the cyan one ends the
 * game as cleared, and losing every tank ends it as over. Hearts spawn at random and heal.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GSDraQuest extends GameSpec{// child
    static final int ADEF=10;
    static final String HEART="dra-heart", STAR="dra-star";
    /**
     * MONSTER_ATK and MONSTER_NUM are parallel to MONSTERS by index; for example "dra-red" sits at
     * index 1, so it has base attack 50 and 3 copies.
     */
    static final int[] MONSTER_ATK=new int[]{10,50,250,1250};
    static final int[] MONSTER_NUM=new int[]{4,3,2,1};
    static final String[] MONSTERS=new String[]{"dra-green","dra-red","dra-blue","dra-cyan"};
    /**
     * Tank keys and monster keys share this map, so the two key ranges must not collide; it is
     * rebuilt at every stage start.
     */
    private HashMap<Integer,Integer> atk_dic;

    /**
     * Draws from Uiu.rnd over 0..atk1+atk2 and lets the tank win when the draw falls below atk1.
     * With 10 against 50, only draws under 10 win, so the larger share of the total is favoured.
     */
    private static boolean is_tank_win(int atk1,int atk2){
        int val=Uiu.rnd(0,atk1+atk2);
        return val<atk1;
    }
    /**
     * Damage grows with the winner-to-loser attack ratio, times a random factor, plus 1. For a
     * loser at 10 and a winner at 50 with a factor of 1: 50/10=5, which becomes 6.
     */
    private static int losed_damage(int losers_attack,int winners_attack){
        return (int)((float)winners_attack/losers_attack*(1+Uiu.rnd_f11()*0.2f))+1;
    }
    /**
     * The winner absorbs the beaten monster's attack. With 10+50 and a factor of 1, the new attack
     * is 61.
     */
    private static int tank_new_atk(int tank_atk,int monster_attack){
        return 1+(int)(((float)tank_atk+monster_attack)*(1+Uiu.rnd_f11()*0.2f));
    }
    private static int monster_atk(String jama_name){
        int idx=Uiu.idx(MONSTERS,jama_name);
        // The stored attack is rolled once per spawn, so each copy of the same monster can differ.
        return (int)(MONSTER_ATK[idx]*(1+Uiu.rnd_f11()*0.2f));//tank_atk has same rand err.
    }

    boolean is_monster(String jama_name){
        return Arrays.asList(MONSTERS).contains(jama_name);
    }

    GSDraQuest(String default_tank, String default_land, boolean is_team_game, int players_num_enough,
               GameSpec.Gt gaze_type, GameSpec.St scope_type, float[] default_gEyeFar,
               float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform,
               String[] usage, String title, float[] col_light,
               float[] col_dark, String group){
        super( default_tank, default_land, is_team_game, players_num_enough,
                gaze_type, scope_type, default_gEyeFar,
                default_gEyeDeg, gZShift, controlTransform,
                usage, title, col_light,
                col_dark, group);
    }

    /**
     * Adds two extra Args entries, "drachan" and "star90"; the STAR catalog entry refers to
     * "star90".
     */
    @Override
    ArrayList<Args> args_append_clo() {
        ArrayList<Args> al=new ArrayList<>();
        al.add(new Args("drachan", 10,0,"draq", 0,1, new float[]{0,0,0},"snoopy", 0,0,0,0, Args.v(1,1,1), Args.v(0,0,8), Args.nv,Args.nv,0,0,0,0,Args.nm,Args.nm,Args.nm,Args.nm));
        al.add(new Args("star90", 10,0,"s85o", 0,1, new float[]{0,0,0},"star", 0,90,0,0, Args.v(1,1,1), Args.v(0,0,0), Args.nv,Args.nv,0,0,0,0,Args.nm,Args.nm,Args.nm,Args.nm));
        return al;
    }

    @Override
    HashMap<String, Nbu.Cata> catalog_append_clo() {
        HashMap<String, Nbu.Cata> catalog=new HashMap<>();
        catalog.put(HEART,new Nbu.Cata(Nbu.C_ORA1, "true_gray.png", "heart",
                10, null, Nbu.Ct.OBAKE, Nbu.Mt.STRAIGHT,
                0.00f, null, 0.16f, 999,
                0,1200, 100, 5.8f,0,
                0,0,5,
                0, null, 6.0f, 0, "_splice_po5.wav",
                true, new float[]{0,0,2}, true, 2.5f, 0, 10));
        catalog.put(STAR,new Nbu.Cata(Nbu.C_ORA1, "true_gray.png", "star90",
                10, null, Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE,
                0.00f,null,0,999,
                0,0,100,5.8f,0,
                5,0,0,
                0, null,2.0f,0,"_splice_po5.wav",
                true, new float[]{0,0,0.2f}, true, 2.5f,0,10));
        catalog.put("dra-green",new Nbu.Cata(Nbu.C_GRET, "true_gray.png", "whitebase",
                10, null, Nbu.Ct.OBAKE, Nbu.Mt.SWING,
                0.00f, "shot-j1", 0, 999,
                0,0, 500, 5.0f,0,
                10,0,10,
                0, null,0,0,"_splice_po2.wav",
                false, null, true, 5,0,10));
        catalog.put("dra-red",new Nbu.Cata(Nbu.C_REDT, "true_gray.png", "masa",
                20, null, Nbu.Ct.OBAKE, Nbu.Mt.SWING,
                0.00f, "shot-j1", 0, 999,
                0,0, 500, 5.0f,0,
                10,0,10,
                0, null,0,0,"_splice_po2.wav",
                false, null, true, 7,0,28));
        catalog.put("dra-blue",new Nbu.Cata(Nbu.C_BLUT, "true_gray.png", "hildolfr",
                20, null, Nbu.Ct.OBAKE, Nbu.Mt.ROTATE,
                0.00f, "shot-j1", 0, 999,
                0,0, 500, 5.0f,0,
                10,0,10,
                0, null,0,0, "_splice_po2.wav",
                false, null, true, 10,0,40));
        catalog.put("dra-cyan",new Nbu.Cata(Nbu.C_CYAT, "true_gray.png", "MSgyan",
                25, null, Nbu.Ct.OBAKE, Nbu.Mt.ROTATE,
                0.00f, "shot-j1", 0, 999,
                0,0, 500, 13.0f,0,
                10, 0, 0,
                0, null,0,0, "_splice_po2.wav",
                true, null, true, 10,0,50));
        return catalog;
    }

    @Override
    void stagestart_create_role5s_clo(Neighbor neighbor) {
        atk_dic=new HashMap<>();
        // Every tank key gets ADEF, whether or not a player is present, so attack gains never
        // carry over between stages.
        for(int k: Neighbor.TANK_KEYS) atk_dic.put(k,ADEF);
        // Spawns 4+3+2+1 = 10 monsters, each at a vacant position chosen for its type.
        for(int i=0;i<MONSTERS.length;i++)for(int k=0;k<MONSTER_NUM[i];k++)create_dra(neighbor,MONSTERS[i],neighbor.vacant_pos(MONSTERS[i]));
        neighbor.create_role5(STAR, Neighbor.GOD_KEY,Neighbor.GOD_KEY,ZV(),UZ());
    }
    void create_dra(Neighbor neighbor,String dra_name,float[] pos){
        // The attack is stored under the key that create_role5 returns, so damage35_clo can later
        // find it through defender_key.
        int key=neighbor.create_role5(dra_name, Neighbor.GOD_KEY,Neighbor.GOD_KEY,pos,UZ()).key;
        int mon_atk=monster_atk(dra_name);
        atk_dic.put(key,mon_atk);
    }

    @Override
    int[] damage35_clo(int attacker_key, Nbu.Tank attacker, int defender_key, Nbu.Jama defender) {
        int player_id=Neighbor.player_index_of(attacker_key);
        // The returned pair is used as {damage to the attacker, damage to the defender}; a
        // negative first value heals.
        int[] ret=null;
        boolean const_clo_defending=!defender.cata_name.equals(STAR) && !defender.cata_name.equals(HEART);
        // This branch handles the star or the heart. The tank is healed up to its MaxHP by the
        // points it lacks. A heart takes its full MaxHP and is used up, while the star takes 0 and
        // stays.
        if(!const_clo_defending){
            int deltaHP=0;
            if(!defender.cata_name.equals(STAR))deltaHP=defender.cata.MaxHP;
            int pluspoint=attacker.spec.MaxHP-attacker.point;
            Nbu.print_player("+"+pluspoint,Nbu.C_ORA1,player_id,5.0f,1.5f,
                    0,true);
            ret=new int[]{-pluspoint, deltaHP};
        }else if(is_monster(defender.cata_name)){
            int jama_a=atk_dic.get(attacker_key);
            int jama_d=atk_dic.get(defender_key);
            Nbu.print_player(jama_a+" vs "+jama_d,Nbu.C_GRA1,player_id,3f,0.7f,
                    0.5f,true);
            // On a win the monster takes its full MaxHP and dies, and the tank's attack is
            // replaced by the grown value.
            if(is_tank_win(jama_a,jama_d)){
                int jama_dhp=defender.cata.MaxHP;
                int jama_anew=tank_new_atk(jama_a,jama_d);
                atk_dic.put(attacker_key,jama_anew);
                Nbu.print_player(jama_anew+"",Nbu.C_CYA1,player_id,5.0f,1.5f,
                        0,true);ret=new int[]{0, jama_dhp};
            }else{
                // On a loss only the tank is hurt, and the monster keeps its attack.
                int tank_dhp=losed_damage(jama_a,jama_d);
                Nbu.print_player(-tank_dhp+"",Nbu.C_REDT,player_id,5.0f,1.5f,
                        0,true); ret=new int[]{tank_dhp, 0};
            }
        }else ret=super.damage35_clo(attacker_key,attacker,defender_key,defender);
        return ret;
    }

    @Override
    float[][] role3_default_vecs_xyz(LandSpec land_spec, float y_determined_in_spec, int pidx) {
        // Spreads the players evenly on a circle of radius 20 around the Y axis. With 4 players
        // the spots sit 90 degrees apart, and y comes from the land spec.
        float angle_obj_of_arc=360.0f/Nbu.current_player_num;
        float[] vup=UZ();
        float[] at=Mat.m4v3(Mat.rot4("Y",pidx*angle_obj_of_arc),UZ());
        at=Vec.scl(at,20);at[1]=y_determined_in_spec;
        return new float[][]{at, vup, ZV(),Vec.inv(UZ())};
    }

    @Override
    void kill_jama_check_and_action_clo(Neighbor neighbor, HashMap<Integer, Mono> mono_Dic, Mono winner, Nbu.Jama jama) {
        // Skips all handling once the game has ended, so kills that happen during the end cannot
        // trigger it again.
        if(Neighbor.is_game_over)return;
        // Only monster kills by a role-3 mono, which is the role the tank lookups compare against,
        // count here.
        if(winner!=null && winner.role==3 && is_monster(jama.cata_name)){
            if(jama.cata_name.equals("dra-cyan")){
                for(int i=0;i<Nbu.current_player_num;i++){
                    Nbu.Tank tank=Nbu.pidx2tank(i);
                    // Tanks other than the winner are killed, except those with status 6, so the
                    // cyan kill leaves one survivor.
                    if(tank!=null && tank!=winner && tank.status!=6)neighbor.kill_tank(neighbor.mon2key(tank),tank);
                }
                Nbu.let_win_print_lose_dark(Neighbor.player_index_of(neighbor.mon2key(winner)));
                neighbor.gameover_closure("Game Clear");
            }else create_dra(neighbor,jama.cata_name,neighbor.vacant_pos(jama.cata_name));
        }
    }

    @Override
    void kill_tank_check_and_action_clo(Neighbor neighbor, Nbu.Tank tank) {
        if(Neighbor.is_game_over)return;
        // The game ends only when no role-3 mono remains alive.
        if(neighbor.number_living_role3()==0)neighbor.gameover_closure("Game Over");
    }

    @Override
    void timer_first_top_clo(Neighbor neighbor) {
        if(Neighbor.is_game_over)return;
        // A heart spawns only when Uiu.rnd(0,700) returns 0 on a tick and fewer than 2 hearts are
        // alive.
        if(Uiu.rnd(0,700)==0 && neighbor.number_living_role5(HEART)<2){
            float[][] pos_vec=neighbor.get_random_edge_of_cage_XZ();
            // The first vector from the cage edge is the position, and the second is passed as the
            // heading.
            neighbor.create_role5(HEART, Neighbor.GOD_KEY,Neighbor.GOD_KEY, pos_vec[0],pos_vec[1]);
        }
    }

    @Override
    String play_music_clo() {
        return "_C_120_8groove_FGCAm_54fi.wav";
    }
}
