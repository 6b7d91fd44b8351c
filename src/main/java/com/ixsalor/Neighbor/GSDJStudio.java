/*
 * Builds a DJ game mode in which a single button at the origin starts a freshly generated piece of
 * music each time it is touched. A touch on the button runs three steps in a fixed order. First it
 * swaps the spinning mark above the stage for a new random one, whose key is kept in pachi_rkey.
 * Next it empties the WAV subdir. Last, on a new thread, it renders a Juke from Djgp, saves it as
 * a WAV and starts playback from that file. jj2md can also lay a Juke's beats out as small items
 * on three tracks whose origins form an equilateral triangle.
 */
package com.ixsalor.Neighbor;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.JukePlayer.Core;
import com.ixsalor.CommonClass.JukePlayer.Djgp;
import com.ixsalor.CommonClass.JukePlayer.Juke;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.Arrays;
import java.util.HashMap;

public class GSDJStudio extends GameSpec {

    GSDJStudio(String default_tank, String default_land, boolean is_team_game, int players_num_enough, GameSpec.Gt gaze_type, GameSpec.St scope_type, float[] default_gEyeFar, float[] default_gEyeDeg, float[] gZShift, float[][][] controlTransform, String[] usage, String title, float[] col_light, float[] col_dark, String group) {
        super(default_tank, default_land, is_team_game, players_num_enough, gaze_type, scope_type, default_gEyeFar, default_gEyeDeg, gZShift, controlTransform, usage, title, col_light, col_dark, group);
    }

    // Note layout and the source Juke laid out by jj2md.
    private static final float GAP = 15.0F;                // spacing between notes along a track
    private static final String WAVSUBDIR = "Wavs";        // Uiu subdir holding the rendered WAV
    /**
     * Only the beat length of jj is read here, by beat_fret_org, so track length and spacing come
     * from jj even when jj2md is given another Juke.
     */
    static Juke jj = new Juke("none", "Dynamite.juc",
            120, "E", "62516251",
            "dr:b x b x \nt2:1..a.",
            new String[]{"p_gr2", "g_hvm", "b_mds", "b_jbp"},
            null,
            "d_aco");

    @Override
    HashMap<String, Nbu.Cata> catalog_append_clo() {
        HashMap<String, Nbu.Cata> catas_tmp = new HashMap<>();
        String cn;
        cn = "DJ-btn";
        // The button and the jj-member item share every argument except size (10 against 3), the
        // sound file and the boolean that follows it.
        catas_tmp.put(cn, new Nbu.Cata(
                Nbu.C_WHI1,
                "true_gray.png",
                "maru",
                10.0F,
                null,
                Nbu.Ct.OBAKE,
                Nbu.Mt.NOMOVE,
                0.0F,
                null,
                0.4F,
                1,
                0,
                0,
                500,
                5.0F,
                0,
                0.0F,
                0,
                0.0F,
                0.0F,
                null,
                0.0F,
                0,
                "_splice_bye.wav",
                false,
                null,
                true,
                5.0F,
                5.0F,
                30.0F
        ));

        catas_tmp.put("jj-member", new Nbu.Cata(
                Nbu.C_WHI1,
                "true_gray.png",
                "maru",
                 3.0F,
                null,
                Nbu.Ct.OBAKE,
                Nbu.Mt.NOMOVE,
                0.0F,
                null,
                0.4F,
                1,
                0,
                0,
                500,
                5.0F,
                0,
                0.0F,
                0,
                0.0F,
                0.0F,
                null,
                0.0F,
                0,
                "_splice_po3.wav",
                true,
                null,
                true,
                5.0F,
                5.0F,
                30.0F
        ));

        return catas_tmp;
    }

    @Override
    void stagestart_create_role5s_clo(Neighbor neighbor) {
        // Exactly one button is placed at the stage origin, facing +Z and owned by GOD_KEY.
        neighbor.create_role5("DJ-btn",
                Neighbor.GOD_KEY, Neighbor.GOD_KEY, ZV(), UZ());
    }

    @Override
    void drive5_jama_touched_clo(Neighbor neighbor, int vknd, Nbu.Jama dr5) {
        // The name is matched by contains rather than equality, and only the BEGAN phase of a
        // touch reacts.
        if (dr5.cata_name.contains("DJ-btn") &&
                dr5.touching_event == Nbu.Jama.Tch.BEGAN) {

            // The cleanup finishes on this thread before the generating thread is started, so it
            // cannot remove the WAV that thread writes later.
            recreate_gogo_mark(neighbor);
            cleanup_wavsubdir();
            gogo_juke_using_wavsubdir();
        }
    }

    static private void jj2md(Neighbor neighbor, Juke juke) {

        for (Juke.Analys av2d : juke.beats_ANA()) {
            for (int k = 0; k < av2d.beats.length; ++k) {
                // rix is the beat symbol's index among the rhythm notes for a negative track and
                // among the melody frets otherwise, or -1 when the symbol is in neither list.
                int rix = Arrays.asList(
                        (av2d.track < 0 ?
                        Core.RHYTHM_NOTES_SHORT :
                        Core.MELODY_FRETS_SHORT)
                ).indexOf(av2d.beats[k]);
                // A rest "." is placed even when it is not in the list; with rix -1 its second
                // coordinate is GAP * -1 + GAP / 2 = -7.5.
                if (av2d.beats[k].equals(".") || rix >= 0) {
                    // Beat k=2 with rix=1 sits at (37.5, 22.5, 0) in the track's own frame.
                    float[] rock = new float[]{ // トラック内での音符の位置
                            GAP * k + GAP / 2,
                            GAP * rix + GAP / 2,
                            0.0F};

                    float[] dir = UZ();

                    float[] org = beat_fret_org(av2d.track);
                    float rot = beat_fret_rot(av2d.track);

                    // The local point is first rotated about Y by the track's angle and then
                    // shifted to the track origin; the direction further down gets only the
                    // rotation, because a translation must not change a direction.
                    float[] posω = Mat.m4v3( // 全体行列で点の位置計算
                            Mat.m4m4(Mat.tra4(org[0], org[1], org[2]),
                            Mat.rot4("Y", rot)),
                            rock);

                    // 全体行列で点の向き計算
                    float[] dirω = Mat.m4v3(Mat.rot4("Y", rot), dir);

                    neighbor.create_role5("jj-member",
                            Neighbor.GOD_KEY, Neighbor.GOD_KEY, posω, dirω);
                }
            }
        }
    }

    /**
     * The three origins lie len apart, so they are the corners of an equilateral triangle: with
     * beats_LEN 8, len is 120 and track 2 starts at (60, 0, -103.9).
     */
    static private float[] beat_fret_org(int track) {
        float len = jj.beats_LEN() * GAP;
        switch (track) {
            case -1:
                return new float[]{0.0F, 0.0F, 0.0F}; // 原点
            case 2:
                return new float[]{len / 2.0F, 0.0F, -(float) (Math.sqrt(3.0) * len / 2.0)};
            case 3:
                return new float[]{len, 0.0F, 0.0F};
        }
        return new float[0];
    }

    /**
     * Tracks 2 and 3 are turned -120 and +120 degrees about Y; track -1 keeps angle 0 and runs
     * along +X from the origin.
     */
    static private float beat_fret_rot(int track) {
        switch (track) {
            case 2:
                return -120.0F;
            case 3:
                return 120.0F;
        }
        return 0.0F;
    }

    static private void recreate_gogo_mark(Neighbor neighbor) {
        // pachi_rkey stays at -1 until the first mark exists, so the first touch deletes nothing.
        if (pachi_rkey > 0) {
            neighbor.delete_role7(pachi_rkey);
        }

        int rnd = Uiu.rnd(0, 3);
        String megn = (new String[]{"sbox", "gyan", "maru"})[rnd];
        float[] mcolor = new float[]{Uiu.rnd_f01(), Uiu.rnd_f01(), Uiu.rnd_f01()};
        // The mark's scale factor is 2 plus twice rnd_f01(), applied uniformly to SV().
        float mr = 2.0F + 2.0F * Uiu.rnd_f01();
        float[] size = Vec.scl(SV(), mr);
        float[] pos = new float[]{0.0F, 20.0F, 0.0F};
        float[] dir = UZ();
        int catch_key = Neighbor.GOD_KEY;
        Nbu.Anime7All anima_task = gogo_task;
        String[] megs = new String[]{megn};
        float[][] ptr = new float[][]{mcolor, size};

        // Colour and size travel to create_role7 in ptr. The returned key is stored so that the
        // next touch can delete this mark.
        pachi_rkey = neighbor.create_role7(pos, dir,
                catch_key, anima_task, null, megs, ptr, null, null).key;
    }

    private static int BEATKEY = 500;
    private static int pachi_rkey = -1;

    public static Nbu.Anime7All gogo_task =
            new Nbu.Anime7All()
        {
            @Override
            public Body task(Neighbor neighbor, Nbu.Vt vt, int rkey, Nbu.GameHandler gs) {
                // The Raku for rkey supplies the mesh, colour and position. Its heading mvu is
                // turned about Y by an angle equal to shared_age, so the mark keeps spinning as it
                // ages.
                Nbu.Raku m = Nbu.rkey2raku(rkey);

                return new Body(m.s[0], m.v[0], "true_gray.png",
                        new Loca( // 経過に応じてY軸まわりに回転
                                m.v[1],
                                Mat.m4v3(
                                        Mat.rot4("Y", m.shared_age),
                                        m.mvu),
                                0.0F,
                                m.pos
                        ));
            }
        };

    static public void gogo_juke_using_wavsubdir() {

        // Rendering and saving run on a separate thread so the touch handler returns at once. The
        // music starts only after the file has been written.
        Runnable gogo_task = new Runnable() {
            @Override
            public void run() {
                Sdp.play("_splice_night.wav", 1.0F);

                MainActivity av = MainActivity.ma;
                Djgp.INST_LIMITED_BY_SDP_FEAT = false;

                Juke zjj = Djgp.gogo_juke(4, 0.5F, "C", 120, 8);

                Uiu.Wav wwc = zjj.wav(av);
                // The WAV name is the Juke's file name with ".juc" replaced, and the same name is
                // then used both to save and to load the file.
                String name = zjj.file.replace(".juc", ".wav");
                wwc.save(Uiu.into_files(av, name, WAVSUBDIR));
                Nbu.music_start(Uiu.from_files(av, name, WAVSUBDIR));
            }
        };

        new Thread(gogo_task).start();
    }

    static public void cleanup_wavsubdir() {
        for (String wavnam : Uiu.list_files(MainActivity.ma, WAVSUBDIR)) {
            Uiu.kill_files(MainActivity.ma, wavnam, WAVSUBDIR);
        }
    }

    @Override
    String play_music_clo() {
        return "_C_120_8groove_AmCGF_w6ry.wav";
    }
}
