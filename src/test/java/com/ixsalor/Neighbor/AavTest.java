/*
 * Drives the wheel screen through the Play base: setting player counts, wheeling to a game,
 * tapping and starting. It then checks the saved play log, the views' forms, the audio written and
 * the ticket counter texture. The ticket texture reads 4 minus played_times across these tests: 3
 * after one start and 0 after four.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;

import com.ixsalor.CommonClass.Easy2DUtil.Easy2DView;
import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AavTest extends Play {
    /**
     * Every buffer written to an AudioTrack, kept in order so early and late sound can be
     * compared.
     */
    final List<byte[]> music = new ArrayList<>();

    @Override
    void before_start() {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> music.add(data));
    }

    Aav.PlayLog saved() {
        // Reread on every call, so it shows the last play log written; a missing or unreadable
        // file gives null.
        return (Aav.PlayLog) Uiu.read_object_file(Uiu.from_files(ma, "playlog.obj", null));
    }

    int prints() {
        int n = 0;
        // Counts the Printf2 children now on ma.lay, so a test can see whether one was added.
        for (int i = 0; i < ma.lay.getChildCount(); i++) if (ma.lay.getChildAt(i) instanceof Nbu.Printf2) n++;
        return n;
    }

    @Test
    public void player_buttons_re_form_the_views_and_two_player_games_refuse_one() {
        players(4);
        phone.run(700);
        assertEquals(4, Nbu.current_player_num);
        for (int i = 0; i < 4; i++) assertSame(Nbu.form(4, i), ma.nb_array.get(i).my_form);
        // With four players, each Neighbor view is half the device width.
        assertEquals(MainActivity.devW / 2, ma.nb_array.get(3).getWidth());

        wheel_to("FootBall");
        players(1);
        phone.run(700);
        assertEquals(1, Nbu.current_player_num);
        start_game();
        assertTrue(Neighbor.is_game_over);
        assertEquals(1, prints());  // "Select 2-4 player !!!"
        // The wheel view is still attached after the refused start.
        assertTrue(ma.aav.getParent() != null);
    }

    @Test
    public void wheel_drag_switches_the_game() {
        // Kept so the test can show the title image changes with the game.
        Bitmap title = ((android.graphics.drawable.BitmapDrawable) ma.imv.getDrawable()).getBitmap();
        wheel_to("Squasher");
        phone.run(100);
        assertEquals(Neighbor.land_Dic.get("SquLand"), ma.nb_array.get(0).land());
        assertNotEquals(title, ((android.graphics.drawable.BitmapDrawable) ma.imv.getDrawable()).getBitmap());
        assertEquals(Neighbor.game_Dic.get("Squasher").default_tank, Nbu.pidx2tank(0).spec_name);
        // The last buffer heard differs from the first, so the sound changed after the switch.
        assertFalse(Arrays.equals(music.get(0), music.get(music.size() - 1)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void a_tap_on_two_stacked_roles_reaches_each_once() throws ReflectiveOperationException {
        java.lang.reflect.Field monos = Easy2DView.class.getDeclaredField("mono_Dic"), began = Easy2DView.class.getDeclaredField("began_tasks");
        // Both fields are private to Easy2DView, so they are opened by reflection to plant a task
        // and two monos.
        monos.setAccessible(true);
        began.setAccessible(true);
        List<Integer> touched = new ArrayList<>();
        ((HashMap<Integer, Easy2DView.TouchTask>) began.get(ma.aav)).put(7, (key, mono, l0, l1, rank, n) -> touched.add(key));
        for (int key = 71; key <= 72; key++)
            ((HashMap<Integer, Mono>) monos.get(ma.aav)).put(key, new Mono(7, 0, -20, 30, 0, new float[]{0, 0, 1}, 0, new Visu(0, 10), 0, 0, 0, 0));
        tap_aav(-20, 30, 0);
        // Sorted because the order in which the map yields the monos is not fixed.
        touched.sort(null);
        assertEquals(Arrays.asList(71, 72), touched);
    }

    @Test
    public void start_spends_a_ticket_and_the_wheel_returns_after_the_end() {
        start("TriBeans", 1);
        assertEquals(1, saved().played_times());
        assertEquals("TriBeans", saved().last_game());
        play_to_end(null, 40000);
        phone.run(100);
        // With one ticket spent, the counter texture reads 3.
        assertEquals("Aav_tickes_num_3", ma.aav.body_Dic.get("Key20").mref[0].tex);
    }

    @Test
    public void without_tickets_start_asks_to_buy_and_nothing_starts() {
        wheel_to("FootBall");
        players(1);
        phone.run(700);
        // Each of these starts is refused for one player in FootBall, yet the play log still
        // counts it, so all four tickets are used.
        for (int i = 0; i < 4; i++) { start_game(); phone.run(300); }
        assertEquals(4, saved().played_times());
        phone.run(100);
        assertEquals("Aav_tickes_num_0", ma.aav.body_Dic.get("Key20").mref[0].tex);
        players(2);
        phone.run(700);
        start_game();
        phone.run(1000);
        assertTrue(Neighbor.is_game_over);
        // With no tickets left, the start is not counted and the game stays over.
        assertEquals(4, saved().played_times());
        assertFalse(saved().having_infinite_tickets());
        // This is the same tap the how-to test makes; afterwards the log shows an empty product
        // list.
        tap_aav(-60, 25, 40);
        ShadowLog.clear();
        phone.run(1100);
        assertTrue(ShadowLog.getLogsForTag("Uiu").stream().anyMatch(l -> l.msg.contains("List<ProductDetails> size()     :: 0")));
    }


    @Test
    public void question_mark_opens_how_to_and_logs_billing_answers() {
        tap_aav(-60, 25, 40);
        assertEquals("https://howto.example/_Survivor.html", phone.urls.get(0));
        ShadowLog.clear();
        phone.run(1100);
        // After the tap, the log carries a response code of 0.
        assertTrue(ShadowLog.getLogsForTag("Uiu").stream().anyMatch(l -> l.msg.contains("getResponseCode() :: 0")));
    }
}
