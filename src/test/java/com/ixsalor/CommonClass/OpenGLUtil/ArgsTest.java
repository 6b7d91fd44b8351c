/*
 * Checks Ogu.argsary2meshdic on Args.merge results. The legend table merged with every game's Args
 * must yield a mesh for each name in LEGEND_NAMES. A merge that defines one name twice must yield
 * null rather than a partial table.
 */
package com.ixsalor.CommonClass.OpenGLUtil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsalor.Neighbor.MainActivity;
import com.ixsalor.Neighbor.Neighbor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

// Robolectric, because Neighbor's static init builds Argss with android calls and reads assets
// and files through MainActivity.ma.
@RunWith(RobolectricTestRunner.class)
public class ArgsTest {

    // Meshes the games draw, weld or size that no table but LEGEND_PRIM defines.
    private static final String[] LEGEND_NAMES = {
        "2Dpointer", "car", "cone", "dodai", "dtor", "elb", "heart", "hmaru", "htor", "kyuu", "kyuu6", "lelb", "maru",
        "melb", "melb4", "neko", "nekoR", "oct8", "paper", "penta", "puka", "sand", "sbox", "snoopy", "star", "tank",
        "telb", "tor", "tree", "tri", "tri2", "1/2kyu", "1/4kyu", "asshimar", "betray_heart", "colony", "desert",
        "gacha", "gaskin", "gunma", "gyan", "heli", "hildolfr", "hima_neko", "kyuu32up", "masa", "mati_neko",
        "mosque", "MSgyan", "niko", "oct4", "padd_neko", "padd_neko2", "quad", "raptor", "surf_neko", "surf_neko2",
        "tentomushi", "wakka", "whitebase", "wipe_neko"};

    @Test
    public void legend_with_game_args_builds_every_mesh_the_games_use() {
        // MainActivity.ma has to be set before Neighbor.Argss is read on the next line, because
        // Neighbor's static init reaches assets and files through it.
        MainActivity.ma = Robolectric.buildActivity(MainActivity.class).get();
        HashMap<String, Mesh> md = Ogu.argsary2meshdic(Args.merge(Args.LEGEND_PRIM, Neighbor.Argss.toArray(new Args[0])));
        assertNotNull(md);
        // The name is the assertion message, so a failure names the absent mesh.
        for (String name : LEGEND_NAMES) assertTrue(name, md.containsKey(name));
    }

    @Test
    public void a_name_defined_twice_gives_no_table() {
        // Merging LEGEND_PRIM's first entry back in repeats its name.
        assertNull(Ogu.argsary2meshdic(Args.merge(Args.LEGEND_PRIM, new Args[]{Args.LEGEND_PRIM[0]})));
    }
}
