/*
 * Runs three heats of wave riding: in each heat, once the tanks exist, a wave is created from a
 * random clock direction and area, and the wave's end handler either starts the next heat or ends
 * the game. Each tank's dat1 score is carried across heats in point_Dic. It is saved when a heat's
 * wave ends and written back into dat1 and point when the next heat's tanks are set up. In
 * between, the timer hook updates the surf pointer while play runs, and later heats announce
 * themselves with a Heat n/3 banner.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.HashMap;

public class GSMadSwell extends GameSpec {
    GSMadSwell(String default_tank, String default_land, boolean is_team_game, int players_num_enough, Gt gaze_type, St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {
        super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
    }
    private static final int STAGE_NUM = 3;

    /**
     * Maps a tank key to the dat1 score saved at the end of the last heat; it is emptied on game
     * over so that a new game starts without old scores.
     */
    static HashMap<Integer,Float> point_Dic = new HashMap<>();

    @Override
    public int tank_dead_point() {
        return -1;
    }

    public static Nbu.GameHandler wave_end_handler = new Nbu.GameHandler() {
        @Override
        public void task(Neighbor self, int raku_key, String[] str) {
            Wave wave = (Wave) Nbu.rkey2raku(raku_key);
            wave.flush_txtr(self);
            // After the last heat's wave the game ends; earlier heats save every tank's score and
            // then call stagestart_closure.
            if(Neighbor.gamestage_count == STAGE_NUM) {
                Nbu.let_max_win_print_lose_dark();
                self.gameover_closure("Time Up");
                point_Dic = new HashMap<>();
            }else{
                // keep each tank's points for the next heat
                for (int i = 0; i < Nbu.current_player_num; i++) {
                    int tk = Neighbor.TANK_KEYS[i];
                    Nbu.Tank tank = Nbu.tkey2tank(tk);
                    point_Dic.put(tk, tank.dat1);
                }
                self.stagestart_closure();
            }
        }
    };
    @Override
    void timer_midst_last_clo(Neighbor self) {
        // The surf pointer is updated only while play is running and no stage start is in
        // progress.
        if(!Neighbor.is_game_over && !Neighbor.is_stage_starting) {
            Wave.midst_last_surf_pointer(self);
        }
    }

    @Override
    String play_music_clo() {
        return "_C_120_8groove_AmDmGF_btdg.wav";
    }

    @Override
    float cage_flight_height_limit() {
        return 1000;
    }

    @Override
    void print_stage_start() {
        if(Neighbor.gamestage_count == 1)super.print_stage_start();
        else {
            // The two banners sit 370 pixels above and below the middle, the lower one rotated
            // 180; with devH 1920 they land at about 0.69 and 0.31 of the height.
            float hfh = MainActivity.devH / 2f;
            Nbu.print_center("Heat " + Neighbor.gamestage_count + "/" + STAGE_NUM, Nbu.C_CRE1,
                    (hfh + 370) / MainActivity.devH,
                    250, 200, 0.6f, 0,
                    true, 0, false);
            Nbu.print_center("Heat " + Neighbor.gamestage_count + "/" + STAGE_NUM, Nbu.C_CRE1,
                    (hfh - 370) / MainActivity.devH,
                    250, 200, 0.6f, 0,
                    true, 180, false);
        }
    }


    @Override
    void create_role3_finished(Neighbor self){
        if(Neighbor.is_game_over)return;
        // Each clock hour turns the direction 30 degrees about Y, and the wave centre goes on the
        // opposite side at 70% of half the land's xlen, e.g. 350 for xlen 1000.
        int clock_hour = Uiu.rnd(0,12) +1;
        float[] v = Mat.m4v3(Mat.rot4("Y", -clock_hour * 30), UZ());
        float[] wave_central_position = Vec.scl(Vec.inv(v), self.land().xlen / 2f * 0.7f);
        int area_index = Uiu.rnd(0,Wave.MDW_AREA_ARY.length);

        // 144 is divided among players with integer division, giving 72 for two players and 28 for
        // five.
        Wave.create_wave_and_rafts(self, wave_central_position, v, area_index,
                0.15f, wave_end_handler, 10, 144 / Nbu.current_player_num, 6);
        int h01 = (int) (MainActivity.devH * 0.1f);
        Nbu.print_center("Go " + clock_hour + " o'clock", Nbu.C_REDT,
                0.5f, h01, 150, 1.2f, 0.1f,
                true, 0, true);
        Nbu.print_center(Wave.MDW_AREA_ARY[area_index].name, Nbu.C_REDT,
                0.5f, h01, 50, 1.2f, 0.5f,
                true, 0, true);
        // From the second heat on, the saved scores replace the new tanks' values; point gets the
        // score truncated toward zero, so 7.8 becomes 7.
        if(Neighbor.gamestage_count >= 2){
            for (int i = 0; i < Nbu.current_player_num; i++) {
                int tk = Neighbor.TANK_KEYS[i];
                float saved_point = point_Dic.get(tk);

                Nbu.Tank tank = (Nbu.Tank) Nbu.key2mon_latest(tk);
                tank.dat1 = saved_point;
                tank.point = (int) saved_point;
            }
        }
    }
    /**
     * Left empty, so this mode creates no role5 objects at stage start.
     */
    @Override
    void stagestart_create_role5s_clo(Neighbor self){
    }

}
