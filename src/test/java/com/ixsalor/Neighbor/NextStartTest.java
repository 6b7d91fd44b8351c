/*
 * Copies the old_playlog.obj resource into the app's files directory as playlog.obj before start,
 * then checks the mode the app opens on and the Key20 body's texture.
 */
package com.ixsalor.Neighbor;

import org.junit.Test;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;

public class NextStartTest extends Play {
    /** The phone kept the play log of an earlier day: Squasher played last, no ticket left. */
    @Override
    void before_start() {
        try (InputStream in = getClass().getResourceAsStream("/old_playlog.obj")) {
            // Files.copy refuses an existing target, so this copy has to run before the app is
            // started.
            Files.copy(in, Path.of(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().getPath(), "playlog.obj"));
        } catch (java.io.IOException e) { throw new RuntimeException(e); }
    }

    @Test
    public void the_wheel_opens_on_the_last_game_with_a_new_days_tickets() {
        assertEquals("Squasher", Neighbor.game_mode);
        assertEquals("Aav_tickes_num_4", ma.aav.body_Dic.get("Key20").mref[0].tex);
    }
}
