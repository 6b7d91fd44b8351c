/*
 * Sets up a wave-riding stage. Players line up along x facing +Z, and a wave with rafts is
 * launched from z = 200 heading MUZ. A ProceedButton object is kept trailing player 0's tank.
 * During play timer_midst_last_clo advances the surf pointer, and when player 0 touches a jama
 * every wave is pushed along its heading by the touched wall's extent in that player's view.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;

public class GSWaveWave extends GameSpec {
    GSWaveWave(
            String default_tank,
            String default_land,
            boolean is_team_game,
            int players_num_enough,
            GameSpec.Gt gaze_type,
            GameSpec.St scope_type,
            float[] default_gEyeFar,
            float[] default_gEyeDeg,
            float[] gZShift,
            float[][][] controlTransform,
            String[] usage,
            String title,
            float[] col_light,
            float[] col_dark,
            String group
    ) {
        super(
                default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type,
                default_gEyeFar,
                default_gEyeDeg,
                gZShift,
                controlTransform,
                usage,
                title,
                col_light,
                col_dark,
                group
        );
    }
    @Override String play_music_clo() {
        return "_C_120_8groove_AmDmGF_btdg.wav";
    }
    @Override float cage_flight_height_limit() {
        return 500f;
    }

    @Override
    float[][] role3_default_vecs_xyz(LandSpec land_spec, float height, int pidx) {
        float[][] ret = super.role3_default_vecs_xyz(land_spec, height, pidx);
        // Tanks stand 10 apart by index (pidx 2 at x = 20), all facing UZ.
        ret[0] = new float[]{pidx * 10, height, 0f};
        ret[1] = UZ();
        return ret;
    }
    @Override void create_role3_finished(Neighbor self) { /* do nothing */ }
    @Override void stagestart_create_role5s_clo(Neighbor self) {
        Mat.m4v3(Mat.rot4("Y", 175f), UZ());
        Wave.create_wave_and_rafts(
                self,
                new float[] { 0f, 0f, 200f}, MUZ(),
                13, 0.07f,
                null,
                4f, 200, 6
        );
        Nbu.Cata btn = new Nbu.Cata(
                Nbu.C_RED0, "true_gray.png", "kyuu", 5f, null,
                Nbu.Ct.OBAKE, Nbu.Mt.NOMOVE, 0f,
                null, 0f, 999, 0, Integer.MAX_VALUE,
                500, 0f, 0, 0f,
                0, 0f, 0f,
                null, 0f, 0,
                "_splice_po5.wav", true, null, false,
                0f, 2.5f, 2f
        );
        // drive_last keeps repositioning the button beside its creator tank through
        // btn_drive_task.
        btn.drive_last = btn_drive_task;
        self.create_role5("ProceedButton", btn, Neighbor.GOD_KEY, Neighbor.TANK_KEYS[0], ZV(), UZ(), false);
    }
    public static Nbu.DriveLast btn_drive_task = new Nbu.DriveLast() {
        @Override public void task(Neighbor caller, Nbu.Jama jam, Nbu.Cata cata, int my_jkey) {
            Nbu.Tank tank = Nbu.tkey2tank(jam.creator_key);
            // Sets the position 20 behind the tank and 10 to the side. With mvu = (0,0,1), crs
            // gives (-1,0,0), so the button sits at tank.pos + (-10, 0, -20).
            float[] diro = Vec.scl(tank.mvu, -20f);
            float[] nico = Vec.scl(Vec.uni(Vec.crs(tank.mvu, UY())), 10f);
            jam.pos = Vec.pls(tank.pos, Vec.pls(nico, diro));
        }
    };
    @Override void timer_midst_last_clo(Neighbor self) {
        // The surf pointer advances only during play, not while the stage is starting or after
        // game over.
        if (!Neighbor.is_game_over && !Neighbor.is_stage_starting) Wave.midst_last_surf_pointer(self);
    }
    @Override void drive5_jama_touched_clo(Neighbor self, int vknd, Nbu.Jama jama) {
        Neighbor nb = MainActivity.ma.nb_array.get(jama.touching_player);
        // Only player 0's touches move the waves.
        if (jama.touching_player != 0) return;
        Nbu.Tank tank = Nbu.pidx2tank(jama.touching_player);
        // Both touching lines are intersected with a face through the tank position built from
        // nb.evu. Their difference spans the touched piece of wall.
        Ogu.Face c_face = new Ogu.Face(tank.pos, nb.evu);
        float[] wall_width = Vec.mns(Ogu.isc(jama.touching_line_next, c_face), Ogu.isc(jama.touching_line_prev, c_face));
        // (evu×UY)×evu is the part of UY perpendicular to evu, the view's up direction; pour is
        // the wall's extent along it.
        float pour = Vec.dot(Vec.uni(Vec.crs(Vec.crs(nb.evu, UY()), nb.evu)), wall_width);
        // Every Wave in the shared dictionary moves along its own wmvu by pour; a negative pour
        // moves it back.
        for(Mono lk : MainActivity.ma.shared_mono_Dic.values()) {
            if (!(lk instanceof Wave)) continue;
            Wave wavemono = (Wave) lk;
            wavemono.wpos = Vec.pls(wavemono.wpos, Vec.scl(wavemono.wmvu, pour));
        }
    }
    @Override public int tank_dead_point() { return -1; }
}
