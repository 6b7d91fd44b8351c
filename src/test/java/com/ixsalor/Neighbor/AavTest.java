package com.ixsalor.Neighbor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AavTest extends Play {
    @Test
    public void player_buttons_re_form_the_views() {
        players(4);
        phone.run(700);
        assertEquals(4, Nbu.current_player_num);
        for (int i = 0; i < 4; i++) assertSame(Nbu.form(4, i), ma.nb_array.get(i).my_form);
        assertEquals(MainActivity.devW / 2, ma.nb_array.get(3).getWidth());
        players(1);
        phone.run(700);
        assertEquals(1, Nbu.current_player_num);
    }

    @Test
    public void wheel_turns_to_a_game() {
        wheel_to("Squasher");
        assertEquals("SquLand", ma.nb_array.get(0).land() == null ? null : Neighbor.game_spec().default_land);
    }
}
