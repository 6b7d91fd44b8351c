/*
 * Checks the state right after start: the map position and image, the four views' forms and sizes,
 * the default game mode, a wheel texture, and that music begins. before_start registers a listener
 * on the shadowed AudioTrack so every chunk of audio data written is recorded in tracks and bytes,
 * which the music test then reads.
 */
package com.ixsalor.Neighbor;

import android.media.AudioTrack;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends Play {
    final List<AudioTrack> tracks = new ArrayList<>();
    final List<Integer> bytes = new ArrayList<>();

    @Override
    void before_start() {
        // Registered in this hook, before the game starts, so the first music write is captured.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> { tracks.add(track); bytes.add(data.length); });
    }

    @Test
    public void start_shows_map_two_players_wheel_and_music() {
        assertEquals(35.6812, ma.lat, 0);
        assertNotNull(MainActivity.loaded_map);
        assertSame(MainActivity.loaded_map, ma.nb_array.get(0).land().bitmap());
        // Each of the four views holds the two-player form for its index.
        for (int i = 0; i < 4; i++) assertSame(Nbu.form(2, i), ma.nb_array.get(i).my_form);
        // View 0 takes half the device height.
        assertEquals(MainActivity.devH / 2, ma.nb_array.get(0).getHeight());
        assertEquals(Neighbor.GAME_MODES[0], Neighbor.game_mode);
        assertEquals("Aav_tickes_num_4", ma.aav.body_Dic.get("Key20").mref[0].tex);
        // Survivor's first track, a 1 s mono asset played as 16-bit stereo
        assertEquals("_C_120_8groove_AmGAmC_4rt7.wav", Neighbor.game_spec().play_music_clo());
        // Exactly one write happened, and it held the whole clip.
        assertEquals(List.of(44100 * 4), bytes);
        // The track that received the data is the one left playing.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(0).getPlayState());
    }

    @Test
    public void a_base_view_without_an_overlay_image_shows_its_land() {
        Neighbor nb = ma.nb_array.get(0);
        // With null overlay images the base must size itself from the land as the view does.
        BitmapBase base = new BitmapBase(ma, new RelativeLayout.LayoutParams(nb.getWidth(), nb.getHeight()), Neighbor.Md, nb.land(), null, null, Neighbor.game_spec().col_light);
        assertArrayEquals(nb.current_bmp_size(), base.current_bmp_size());
    }

    @Test
    public void a_levi_facing_straight_up_gets_its_clip_of_the_map() {
        // A role created at the origin facing +y; its Levi must get a bitmap with nonzero width
        // and height.
        Levi up = (Levi) Nbu.get_owner_neighbor().create_role9(null, "sbox", null, new float[]{0, 0, 0}, new float[]{0, 1, 0}, 0, 10, null, null, false, true, true, true, false).mon;
        assertTrue(up.bitmap.getWidth() > 0 && up.bitmap.getHeight() > 0);
    }
}
