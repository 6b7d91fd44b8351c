/*
 * Calls each Zzu debug handler directly with a null argument, runs the phone clock, and checks the
 * effect on the views, the map, saved files or opened pages. ticks measures how much tank 0's age
 * grows during a given run, which the timer test uses to compare periods. bird and hyde are called
 * a second time at the end of their tests.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;

import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The debug buttons' handlers (the buttons exist only while Zzu.is_debug is set). */
public class ZzuTest extends Play {
    Neighbor owner() { return Nbu.get_owner_neighbor(); }

    int ticks(int ms) {
        Nbu.Tank t = Nbu.pidx2tank(0);
        int age = t.age;
        phone.run(ms);
        // The growth of tank 0's age across the run, one per tick.
        return t.age - age;
    }

    @Test
    public void timer_buttons_set_every_views_period() {
        Zzu.ti200ms(null);
        // The expected counts grow with the shorter periods, 20, 80 and 400 for 1000, each ±4.
        assertEquals(4 * 5, ticks(1000), 4);
        Zzu.ti50ms(null);
        assertEquals(4 * 20, ticks(1000), 4);
        Zzu.ti10ms(null);
        assertEquals(4 * 100, ticks(1000), 4);
    }

    @Test
    public void bird_looks_down_from_above_the_land_centre() {
        Zzu.bird(null);
        phone.run(50);
        assertEquals(0, owner().eye_pos[0], 0);
        assertEquals(0, owner().eye_pos[2], 0);
        // The eye sits exactly over x = z = 0 at zlen / 2 * 9.9 / 2.
        assertEquals(owner().land().zlen / 2 * 9.9f / 2, owner().eye_pos[1], 0.01);
        Zzu.bird(null);
    }

    @Test
    public void hyde_hides_the_owners_own_tank_in_the_owner_view_only() {
        Zzu.hyde(null);
        phone.run(50);
        String key = "Key" + owner().MY_TANK_KEY;
        // The owner view's body for its own tank has no meshes, while view 1 still draws that
        // tank.
        assertEquals(0, owner().body_Dic.get(key).mref.length);
        assertTrue(ma.nb_array.get(1).body_Dic.get(key).mref.length > 0);
        Zzu.hyde(null);
    }

    @Test
    public void yuig_moves_the_map_and_its_snapshot_becomes_the_land() {
        Bitmap before = MainActivity.loaded_map;
        Zzu.yuig(null);
        phone.run(100);
        // The map position changes to the coordinates yuig sets.
        assertEquals(35.311111, ma.lat, 1e-6);
        assertEquals(139.546944, ma.lon, 1e-6);
        // A new map image replaces the old one and becomes the owner's land bitmap.
        assertNotSame(before, MainActivity.loaded_map);
        assertSame(MainActivity.loaded_map, owner().land().bitmap());
    }

    @Test
    public void snap_saves_the_owners_view_under_imgs() {
        Zzu.snap(null);
        phone.run(100);
        String[] imgs = Uiu.list_files(ma, "Imgs");
        // Exactly one file under Imgs, named with the game mode as prefix and .png as suffix.
        assertEquals(1, imgs.length);
        assertTrue(imgs[0].startsWith(Neighbor.game_mode + "_") && imgs[0].endsWith(".png"));
    }

    @Test
    public void snap_closes_the_saved_png() throws java.io.IOException {
        Zzu.snap(null);
        phone.run(100);
        // The real path resolves symlinks so it can be compared with the resolved descriptor
        // targets.
        java.nio.file.Path png = new java.io.File(Uiu.path_files(ma, Uiu.list_files(ma, "Imgs")[0], "Imgs")).toPath().toRealPath();
        // no file descriptor of the test process still points at the saved file
        for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles()) {
            try {
                assertNotEquals(png, java.nio.file.Files.readSymbolicLink(fd.toPath()));
            } catch (java.nio.file.NoSuchFileException gone) { /* the listing's own descriptor */ }
        }
    }

    @Test
    public void web_opens_the_page() {
        Zzu.web(null);
        // The first page the phone was asked to open must be the game's page.
        phone.run(10);
        assertEquals("https://neighbor.example", phone.urls.get(0));
    }
}
