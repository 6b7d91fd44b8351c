/*
 * Checks that chd gives a bar after a key letter its own chord number, and that
 * is_beats_pattern_same treats a shorter track line as though it were padded with trailing spaces.
 */
package com.ixsalor.CommonClass.JukePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JukeTest {

    @Test
    public void a_bar_after_a_key_letter_plays_its_own_chord() {
        // "f" switches the key to F; incremented_prog then stands on position 3, the 4.
        Juke j = new Juke("none", "t.juc", 120, "C", "15f41", "dr:b x b x ", new String[]{"p_gr2"}, null, "d_aco");
        assertEquals(4, j.chd(3));
        assertEquals(1, j.chd(4));
    }

    @Test
    public void beats_patterns_compare_when_a_track_line_is_shorter() {
        assertTrue(Juke.is_beats_pattern_same("dr:b x b x \nt2:1", "dr:b x b x \nt2:1   "));
        // A leading space moves the 1 one column later, so these patterns differ.
        assertFalse(Juke.is_beats_pattern_same("dr:b x b x \nt2:1", "dr:b x b x \nt2: 1"));
    }
}
