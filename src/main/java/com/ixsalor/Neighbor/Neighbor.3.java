package com.ixsalor.Neighbor;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixsalor.CommonClass.Easy2DUtil.Easy2DView;
import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Mesh;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.OpenGLUtil.Unif;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Neighbor extends BitmapBase
{
    public static HashMap<String, Nbu.Cata> Catas = new HashMap<String, Nbu.Cata>()
    {{
        // Chained vulcan shots: each one after the first links back to the previous shot
        for (int i = 1; i < 9; i ++){
            Nbu.Cata c = new Nbu.Cata( null, "true_gray.png", "kyuu",  2.0f, null, Nbu.Ct.SHOT, Nbu.Mt.STRAIGHT, 0f, null, 1.0f, 1, 0, 400, 100, 3.0f, 1, 20f, 1, 5f, 0f, null, 0f, 100, "_splice_po3.wav", false, null, true, 1.0f, 0f, 2.0f);
            // vulcan-shot1 has no link back. Each shot i from 2 to 8 names shot i-1; for example,
            // vulcan-shot3 names vulcan-shot2. The loop makes eight entries.
            if (i > 1){
                c.drive_last = vulcan_clo;
                c.shot_name = "vulcan-shot" + (i - 1);
            }
            put("vulcan-shot" + i, c);
        }
        put( "paper",     new Nbu.Cata( null,        "true_gray.png", "paper",     5.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.4f,  1,   0, 200, 100, 3.0f, 1, 40f, 1, 0f, 0f, 0));
        put( "shot-0",    new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.1f,  1,   0,   5,  50, 3.0f, 0,  0f, 1, 0f, 0f, 0));
        put( "shot-j1",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.2f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-j2",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.4f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-c1",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.CHASE,    0f,     "",        0.2f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-c2",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.CHASE,    0f,     "",        0.4f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-j1w",  new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.2f,  2,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-t1",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.6f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-t2",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.6f,  2,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-t2f",  new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        3.6f,  2,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-t999", new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.7f, 999,  0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "random2",   new Nbu.Cata( Nbu.C_REDT,  "true_gray.png", null,        5.0f, null, Nbu.Ct.OBAKE, Nbu.Mt.SOMEONE,  0.001f, "shot-j1", 0.05f, 1,   0,   0, 100, 5.0f, 1, 20f, 1, 5f, 0f, 0));
        put( "shot-s1",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0.005f, "shot-s1", 0.2f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-s2",   new Nbu.Cata( null,        "true_gray.png", "kyuu",      2.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0.05f,  "shot-s1", 0.2f,  1,   0, 200, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        put( "shot-infinite", new Nbu.Cata( null,    "true_gray.png", "whitebase", 5.0f, null, Nbu.Ct.SHOT,  Nbu.Mt.STRAIGHT, 0f,     "",        0.7f,  1,   0,   0, 100, 3.0f, 1, 10f, 1, 0f, 0f, 0));
        // Game Catas
        HashMap<String, HashMap<String, Nbu.Cata>> game_cats = new HashMap<>();
        for ( GameSpec gs: game_Dic.values() ) game_cats.put(gs.getClass().getSimpleName(), gs.catalog_append_clo());
        // The game catalogs are merged last, so a game entry with the same key overrides a shared
        // entry above. Game specs with the same simple class name collapse to one map, and the
        // later one replaces the earlier.
        for ( HashMap<String, Nbu.Cata> dic: game_cats.values() ) putAll(dic);
    }};
    public static ArrayList<Args> Argss = new ArrayList<Args>() {{
        ArrayList<Args> a = new ArrayList<>();
        a.add( new Args("sbox90", 10, 0, "s85o", 0, 1, new float[]{0f, 90f, 0f}, "sbox",      0.0, 0.0,  0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        a.add( new Args("kyuu90", 10, 0, "s85o", 0, 1, new float[]{0f, 90f, 0f}, "kyuu",      0.0, 0.0,  0.0, 0.0, Args.v(1.0, 1.0, 1.0), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        a.add( new Args("arrow2", 10, 0, "s85o", 0, 2, Args.z_tzxy,              "tri",       0.0, 0.0, 30.0, 0.0, Args.v(6.0, 2.0, 6.0), Args.v(0.0, 0.0, 4.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        a.add( new Args("arrow2", 10, 0, "s85o", 1, 2, Args.z_tzxy,              "sbox",      0.0, 0.0,  0.0, 0.0, Args.v(2.5, 2.0, 4.0), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));
        a.add( new Args("2dpx90", 10, 0, "s85o", 0, 1, null,                     "2Dpointer", 0.0, 90.0, 0.0, 0.0, Vec.scl(new float[]{1.0f, 1.0f, 1.0f}, 0.0280847f), Args.v(0.0, 0.0, 0.0), Args.nv, Args.nv, 0, 0, 0, 0, Args.nm, Args.nm, Args.nm, Args.nm));

        for ( GameSpec gs: game_Dic.values() ) a.addAll( gs.args_append_clo() );
        a.addAll( Wave.args_append_clo() );
        addAll( args_deduplicate(a) ); }};
    public static HashMap<String, Mesh> Md = new HashMap<String, Mesh>() {{
        // This reads Argss, so this field must stay declared after Argss. Otherwise static init
        // would see it as null.
        putAll( Ogu.argsary2meshdic( Args.merge(Args.LEGEND_PRIM, Argss.toArray( new Args[Argss.size()] ) ) ) ); }};

    public static final int[] TANK_KEYS = new int[]{3, 5, 7, 9,};
    private static int gamestart_count = 0;
    public static int gamestage_count  = 0;
    public static boolean is_stage_starting = false;
    public static String game_mode = null;

    static boolean is_game_over    = true;
    private static final HashMap<String, Long>      sdp_dic      = new HashMap<>();
    public  static final float[][]                  ROUND_BACK_COLS = new float[][]{
            Nbu.C_CYA2, Nbu.C_WHI1, Nbu.C_GREA, Nbu.C_REDA, Nbu.C_YEL0 };
    private HashSet<Integer> guest_remove_bodydic_queue = new HashSet<>();


    public final int MY_TANK_KEY;
    public static int player_index_of(int TANK_KEY){ return Uiu.idx(TANK_KEYS, TANK_KEY); }
    private boolean is_mine(int tank_key){ return tank_key == MY_TANK_KEY; }
    public boolean is_tank(int bidx){
        Mono b = mono_Dic.get(bidx);
        return b != null && b.role == 3; }
    public float[] tank_col(int mono_key){
        // In a team game every tank takes the colour of form 0.
        return game_spec().is_team_game ? Nbu.form(0).tcol : Nbu.form(player_index_of(mono_key)).tcol; }
    public static GameSpec game_spec(){ return game_Dic.get( game_mode ); }
    float[] evu = null;
    float[] eye_pos = null;
    public Levi curr_cage_levi = null;
    public boolean is_first_touch_done = false;
    /**
     * This logs, for each tank and each land, which games use it as their default.
     */
    public static void print_land_tank_game(){
        for ( String tank_key: tank_Dic.keySet() ){
                ArrayList<String> list = new ArrayList<>();
                for ( String g: game_Dic.keySet() ){
                    String tn = game_Dic.get(g).default_tank;
                    if ( tn != null && tn.equals(tank_key) ) list.add(g);
                }
                Uiu.log("Tank %s is used by %d games", tank_key, list.size());
                for ( String ma: list ) Uiu.log("  : %s", ma);
            }
        for ( String land_key: land_Dic.keySet() ){
            ArrayList<String> list = new ArrayList<>();
            for ( String g: game_Dic.keySet() ){
                String ln = game_Dic.get(g).default_land;
                if ( ln != null && ln.equals(land_key) ) list.add(g);
            }
            Uiu.log("Land %s is used by %d games", land_key, list.size());
            for ( String ma: list ) Uiu.log("  : %s", ma);
        }
    }
    /**
     * Entries of type 10 start a group of gcnt entries, for example the two "arrow2" parts. A
     * group is kept or dropped as a whole, and the first one with a given name wins. A head must
     * be followed by its gcnt - 1 members, or the copy reads past the end of a0. A wrong gcnt also
     * makes a member be treated as a duplicate head.
     */
    public static ArrayList<Args> args_deduplicate(ArrayList<Args> a0){
        ArrayList<Args> a = new ArrayList<>();
        HashSet<String> visitordic = new HashSet<>();
        for ( int i = 0; i < a0.size(); ){
            Args an = a0.get(i);
            if (an.type == 10) {
                if ( !visitordic.contains( an.name ) ){
                    visitordic.add(an.name);
                    for ( int gi = 0; gi < an.gcnt; gi ++){
                        a.add( a0.get(i + gi) );
                    }
                } else Uiu.log("%s is duplicated", an.name);
                // Skipping by gcnt keeps the second "arrow2" entry, which is also type 10, from
                // being checked as a head of its own.
                i += an.gcnt;
            } else {
                if ( !visitordic.contains( an.name ) ){
                    visitordic.add(an.name);
                    a.add( an );
                } else Uiu.log("%s is duplicated", an.name);
                i += 1;
            }
        }
        return a;
    }
    public Neighbor(Context context, RelativeLayout.LayoutParams rlp, int player_idx_, HashMap<Integer, Mono> bodydic_) {
        // game_mode must already name an entry in game_Dic. game_spec() is read several times
        // before this object exists.
        super(context, rlp, Md, land_Dic.get(game_spec().default_land), game_spec().title_plus(player_idx_), 0f, game_spec().col_light );
        // player_idx_ must be 0..3 to index TANK_KEYS.
        MY_TANK_KEY = TANK_KEYS[player_idx_];

        // The caller's map is used as is, so bodies added or removed here are seen by every holder
        // of that map.
        mono_Dic = bodydic_;
        began_empty    =       this::began_empty;
        moved_empty    =       this::moved_empty;
        ended_empty    =       this::ended_empty;
        // Tasks are keyed by role number. Role 7 gets only an anime task, and collisions are
        // registered for the role pairs 3-3, 3-5 and 5-5.
        anime_tasks. put( 3, (Easy2DView.AnimeTask) this::anime3);
        drive_tasks. put( 3, (Easy2DView.DriveTask) this::drive3);
        began_tasks. put( 3, (Easy2DView.TouchTask) this::began3);
        moved_tasks. put( 3, (Easy2DView.TouchTask) this::moved3);
        ended_tasks. put( 3, (Easy2DView.TouchTask) this::ended3);
        anime_tasks. put( 5, (Easy2DView.AnimeTask) this::anime5);
        drive_tasks. put( 5, (Easy2DView.DriveTask) this::drive5);
        began_tasks. put( 5, (Easy2DView.TouchTask) this::began5);
        moved_tasks. put( 5, (Easy2DView.TouchTask) this::moved5);
        ended_tasks. put( 5, (Easy2DView.TouchTask) this::ended5);
        anime_tasks. put( 7, (Easy2DView.AnimeTask) this::anime7);
        anime_tasks. put( 9, (Easy2DView.AnimeTask) this::anime9);
        drive_tasks. put( 9, (Easy2DView.DriveTask) this::drive9);
        crush_tasks. put(pair(3,3),     (Easy2DView.CrushTask) this::crush33);
        crush_tasks. put(pair(3,5),     (Easy2DView.CrushTask) this::crush35);
        crush_tasks. put(pair(5,5),     (Easy2DView.CrushTask) this::crush55);

        // Eye radius is in hundreds: 300 by default, and zoom is kept between 100 and 1200.
        EyeRadius = 3*100;
        EyeRadiusMax = 12*100;
        EyeRadiusMin = 1*100;
        EyeRadiusZoomPitch = 2; }

    public void CC_update(float[] col){
        // Only RGB is copied; col needs at least three entries, and the fourth channel of CC is
        // left as it was.
        for (int i = 0; i < 3; i++) CC[i] = col[i];
    }
    public Nbu.Form my_form;
    /**
     * This must run before map_loaded_handler, onSurfaceCreated or gamestart_handler, since those
     * read my_form.
     */
    public void re_form(int player_idx){
        this.my_form = Nbu.form( player_idx );
        RelativeLayout.LayoutParams rlp_ = Uiu.rlp(my_form.vx, my_form.vy, my_form.vw, my_form.vh);
        super.relayout( rlp_, new Unif(rlp_.width, rlp_.height).Frustum ); }
    @Override
    public void  map_loaded_handler(){
        super.map_loaded_handler();
        Uiu.log("map_loaded_handler called");
        // Only the owner view with no land image rebuilds dynamic textures. Each one is flushed
        // first and then re-clipped.
        if ( super.land().png == null && my_form.view_type == Nbu.Vt.OWNER ) {
            for ( int bidx: mono_Dic.keySet() ) {
                Mono b = mono_Dic.get(bidx);
                if ( b.role == 5 ){
                    Nbu.Jama jama = (Nbu.Jama) b;
                    flush_if_dynamic_tex_and_bmp_by_owner(jama.visual.tex, jama.bitmap, "map_locaded 5 jama");
                    if ( is_dynamic_tex( jama.visual.tex ) ) jama_set_tex_and_bitmap_as_clipped_clo( jama );
                }
                if ( b.role == 9 ){
                    Levi jl = (Levi) b;
                    flush_if_dynamic_tex_and_bmp_by_owner(jl.tex, jl.bitmap, "map_locaded 9 levi");
                    if ( is_dynamic_tex( jl.tex ) ) levi_set_tex_and_bitmap_as_clipped_clo( jl );
                }
                if ( b.role == 7 && b instanceof Wave){
                    Wave w = (Wave) b;
                    w.map_loaded_handler(this);
                }
            }
        }
        // The game select image is refreshed only while no game is running.
        if ( is_game_over ){ MainActivity.ma.imv.update_imageview_game_select( game_mode ); }
        game_spec().map_loaded_last( this );
    }
    public void reset_bitmap_base(){
        GameSpec gs = game_spec();
        super.bitmap_base_deploy(
                land_Dic.get( gs.land_name_for_now() ),
                gs.title_plus( player_index_of(MY_TANK_KEY) ),
                0f,
                gs.col_light );
    }
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);
        if ( my_form.view_type != Nbu.Vt.OWNER ) return;
        Uiu.tmr_oneshot( "Just to catch addView done timing", 10, ()->{
                create_and_delete_role3s();
                Nbu.music_feat_gamespec(); }); }
    protected void gamestart_handler(View v){
        if ( my_form.view_type != Nbu.Vt.OWNER ) return;
        // Error check
        if ( Nbu.current_player_num < game_spec().players_num_enough ) {
            Nbu.print_center("Select 2-4 player !!!", Nbu.C_WHI1, 0.2f, 500, 100, 5f, 0.1f, true, 0f, true);
            return;
        }
        gamestart_count += 1;
        // This is reset to 0 because stagestart_closure increments it, so the first stage is 1.
        gamestage_count = 0;
        is_game_over = false;
        stagestart_closure();
        game_spec().print_usage();
        // The bar hidden here is shown again 3000 ms after gameover_closure.
        MainActivity.ma.aav.disapper();
    }
    protected void stagestart_closure(){
        if ( my_form.view_type != Nbu.Vt.OWNER ) return;
        is_stage_starting = true;
        gamestage_count += 1;
        Nbu.remove_all_print();
        Nbu.music_feat_gamespec();
        // Every view's bitmap base is reset, not only this one.
        for ( Neighbor nb:MainActivity.ma.nb_array ) nb.reset_bitmap_base();
        MainActivity.ma.imv.update_imageview_hyde_back(
                null, ROUND_BACK_COLS[ game_spec().round_and_stage( Neighbor.gamestage_count )[0] % 5 ] );
        game_spec().print_stage_start();
        // The three timers (200, 400 and 600 ms) run the stage change in order: old roles 5/7/9
        // are deleted, then role 5s are created and role 3s replaced, then the image view is
        // updated. Each step relies on the one before it finishing within the 200 ms gap.
        Uiu.tmr_oneshot( "(2) wait for 1 done", 200, ()->{
            // (1) Old role5/7/9 delete
            game_spec().stagestart_delete_role5s_clo( this, mono_Dic );
            delete_role7s( );
            delete_role9s( );
        });
        Uiu.tmr_oneshot( "(3) wait for 2 done", 400, ()->{
            // (2) Role5s => Old role3s delete / New role3s create
            game_spec().stagestart_create_role5s_clo( this );
            create_and_delete_role3s( );
        });
        Uiu.tmr_oneshot( "wait for deploy role3s done", 600, ()->{
            game_spec().stagestart_update_imageview_clo( this );
            // is_stage_starting stays true for about the 600 ms window that starts in
            // stagestart_closure.
            is_stage_starting = false;
        }); }
    /**
     * The button call is delayed 200 ms by default.
     */
    public void gameover_closure(String cause){ gameover_closure(cause, 200); }
    public void gameover_closure(String cause, int btn_call_delay){
        if ( my_form.view_type != Nbu.Vt.OWNER ) return;
        is_game_over = true;
        MainActivity.ma.imv.update_imageview_game_over( cause, btn_call_delay);
        Uiu.tmr_oneshot("gameover_closure", 3000, ()-> MainActivity.ma.aav.appear_again()); }
}// end class
