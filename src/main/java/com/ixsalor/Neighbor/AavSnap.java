/*
 * An Easy2DView scene that shows each game mode's top image as one of 15 textured panels, set in 5
 * rows of 3 along an arc. During class loading, hcol_Dic gives each mode index a fixed colour and
 * a random colour, and texs renders a 1000×1000 bitmap for each mode. The constructor registers
 * role 4's anime and began handlers and creates the single Mono. onSurfaceCreated deploys the texs
 * bitmaps, and anime4 wraps the current panel list into a Body. Each began callback rebuilds that
 * list, so the panels get fresh random angle values.
 */
package com.ixsalor.Neighbor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.ixsalor.CommonClass.Easy2DUtil.Easy2DView;
import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Gaze;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.OpenGLUtil.Unif;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AavSnap extends Easy2DView {

    /**
     * Built once during class loading and replaced by every began callback.
     */
    private static ArrayList<Body.Mref> mrefs_ary = recreate_mrefs_ary();

    /**
     * These entries are merged ahead of Args.LEGEND_PRIM and Neighbor.Argss into the constructor's
     * mesh dictionary; "AAVjack", the mesh every panel uses, refers to "AAVmaru32".
     */
    private static Args[] original_wld_args = new Args[] {
            new Args("AAVkyuu", 2, 0, "tuka", 0, 1, Args.z_tzxy,
                    "", -90.0, 90.0, -180.0, 180.0, null, null, null, null, 0x10, 0x20, 0, 0, null, null, null, null),
            new Args("AAVmaru32", 0, 0, "tuka", 0, 1, Args.z_tzxy,
                    "", 0.000, 360.0, 0.0, 0.0, null, null, null, null, 0x20, 0x00, 0, 0, null, null, null, null),
            new Args("AAVjack", 10, 0, "tuka", 0, 1, Args.z_tzxy, "AAVmaru32",
                    0, 0, 0, 0, new float[] {1.0f,1.0f,1.0f}, new float[] {0,0,0}, null, null, 0,0,0,0,null,null,null,null),
    };

    public AavSnap(Context context, RelativeLayout.LayoutParams rlp){
        super(context, rlp,
                Ogu.argsary2meshdic(Args.merge(original_wld_args, Args.merge(Args.LEGEND_PRIM, Neighbor.Argss.toArray(new Args[Neighbor.Argss.size()])))),
                new float[]{0.18431373f, 0.42745098f, 0.54901963f, 1.0f},
                new Unif(rlp.width, rlp.height), null, 10);

        // The eye radius starts at 300 and is bounded between 100 and 1200.
        EyeRadius = 300.0f;
        EyeRadiusMax = 1200.0f;
        EyeRadiusMin = 100.0f;
        EyeRadiusZoomPitch = 2.0f;

        int role = 4;
        // Both handlers use key 4, the same number passed as key to create_role below.
        anime_tasks.put(role, this::anime4);
        began_tasks.put(role, this::began4);
        began_empty = this::began_empty;
        // Creates the one Mono: key 4, role 99, no mesh, scale 0, no texture, placed at (0, -20,
        // 0) and facing UZ().
        create_role(4, 99, null, 0.0f, 0.0f, null, new float[]{ 0.0f, -20.0f, 0.0f }, UZ());
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // This runs on every surface creation, so the same texs bitmaps are deployed again
        // whenever the GL surface is recreated.
        for (String k : texs.keySet()) {
            deploy_txtrdic(k, texs.get(k));
        }
    }

    @Override
    protected void timer_gazer() {
        // A fixed gaze with the eye at z = 230 looking along -Z, applied on every timer tick.
        Gaze gaze = new Gaze(
                new float[]{0.0f, 0.0f, 230.0f},
                new float[]{0.0f, 0.0f, -1.0f}, 0.0f);
        update_gaze_if_safe(gaze);
    }

    private void began4(int key1, Mono mono, Ogu.Line prevLine, Ogu.Line currLine, int rank, int isct_len) {
        mrefs_ary = recreate_mrefs_ary();
    }

    private void began_empty(Ogu.Line prevLine, Ogu.Line currLine) {
        // This rebuilds the panels just as began4 does.
        mrefs_ary = recreate_mrefs_ary();
    }

    // ゲーム画像を5行3列の円弧状に並べる
    private static ArrayList<Body.Mref> recreate_mrefs_ary() {
        mrefs_ary = new ArrayList<Body.Mref>();
        for (int r = 0; r < 5; r ++) {
            float[] scl = new float[]{8.25f, 8.25f, 8.25f};
            // Rows r = 0 to 4 give y = -36, -18, 0, 18, 36.
            float y = 18.0f * (r-2);
            for (int c = 0; c < 3; c ++) {
                // Columns c = 0, 1, 2 give -90°, 0° and 90°, which put the panels at about (-14,
                // y, 0), (0, y, -25) and (14, y, 0).
                double rad = (c-1) * 90.0f * 3.1415927f / 180.0f;
                float[] xyz = new float[]{ (float)Math.sin(rad)*14.0f, y, -25.0f*(float)Math.cos(rad) };
                // The index r*3+c runs in row order from 0 to 14, so GAME_MODES needs at least 15
                // entries.
                String imgName = gameToTopImageName(Neighbor.GAME_MODES[(r*3) + c]);
                // Each panel gets a uniform scale of 8.25 and three fresh random values from
                // Uiu.rnd_f11 times 2.
                mrefs_ary.add(new Body.Mref("AAVjack", Nbu.C_GRA0, imgName, new Loca(scl, Uiu.rnd_f11()*2.0f, Uiu.rnd_f11()*2.0f, 2.0f*Uiu.rnd_f11(), null, xyz)));
            }
        }
        return mrefs_ary;
    }

    private Body anime4(int key, Mono mono, Visu visu) {
        // A new array is made from the current list on each call, so a rebuild by a began callback
        // shows up on the next anime call.
        return new Body(mrefs_ary.toArray(new Body.Mref[mrefs_ary.size()]), new Loca(SV(), UZ(), 0.0f, ZV()));
    }

    private static String gameToTopImageName(String game) { return game + "_top.png"; }

    private static final HashMap<String, float[][]> hcol_Dic = new HashMap<String, float[][]>() {{
        for (int idx = 0; idx < Neighbor.GAME_MODES.length; idx ++) {
            // col_s is the same for every index, and only col_d is random.
            float[] col_s = new float[]{ .35f, .80f, .86f },
                    col_d = new float[]{ Uiu.rnd_f01(), Uiu.rnd_f01(), Uiu.rnd_f01() };
            // Each pair is logged in Java array-literal form, with two decimals per value.
            Uiu.log("Group %d: ,new float[][] {{ %.2ff, %.2ff, %.2ff }, { %.2ff, %.2ff, %.2ff }});",
                    idx, col_s[0],col_s[1],col_s[2], col_d[0],col_d[1],col_d[2]);
            // Keys are the index strings "0", "1" and so on, so texs finds a colour only when a
            // GameSpec group equals one of them.
            put("" + idx, new float[][] { col_s, col_d });
        }
    }};

    private static HashMap<String, Bitmap> texs = new HashMap<String, Bitmap>() {{
        for (int idx = 0; idx < Neighbor.GAME_MODES.length; idx ++) {
            String game = Neighbor.GAME_MODES[idx];
            String tkey = gameToTopImageName(game);
            GameSpec gamesp = Neighbor.game_Dic.get(game);
            float[] col_s = hcol_Dic.get(gamesp.group)[0];
            float[] col_d = hcol_Dic.get(gamesp.group)[1];
            // Each texture is a 1000×1000 bitmap filled with col_s; the image goes inside a
            // 20-pixel border.
            Bitmap bmp = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bmp);
            cv.drawColor(Uiu.argb(1.0f, col_s));
            Bitmap image = Uiu.assets_png(MainActivity.ma, "CommonImage" + "/" + "WebSnaps" + "/" + tkey);
            // When the snapshot lookup returns null, splash.png is used instead.
            if (image == null) { image = Uiu.assets_png(MainActivity.ma, "CommonImage" + "/" + "splash.png"); }
            // Crops the centered square. A 1200×800 image gives diff 400, half 200 and p = (200,
            // 0, 1000, 800).
            int width = image.getWidth(), height = image.getHeight(), diff = Math.abs(width - height), half = diff/2;
            Rect p = (width > height) ? new Rect(half, 0, width - half, height) : new Rect(0, half, width, height - half);
            Rect q = new Rect(20, 20, 980, 980);
            cv.drawBitmap(image, p, q, new Paint());
            Bitmap subLn = Nbu.bitmap_only_text(600, 100, col_s,
                    new Nbu.BoT[]{ new Nbu.BoT(game, col_d, .5f,.5f,.9f,0.0f) });
            // The same 600×100 title strip is drawn into the 500×100 areas at the top right and
            // bottom right.
            cv.drawBitmap(subLn, new Rect(0, 0, 600, 100), new Rect(500, 0, 1000, 100), new Paint());
            cv.drawBitmap(subLn, new Rect(0, 0, 600, 100), new Rect(500, 900, 1000, 1000), new Paint());
            // For idx 7 this gives "#07".
            String idxStr = String.format("#%02d", idx);
            Bitmap idxTxt = Nbu.bitmap_only_text(150, 150, null,
                    new Nbu.BoT[]{ new Nbu.BoT(idxStr, col_d, .5f, .5f, .5f, 15.0f) });
            // The index label fills the 150×150 box in the bottom-left corner, from (20, 830) to
            // (170, 980).
            cv.drawBitmap(idxTxt, new Rect(0, 0, 150, 150), new Rect(20, 830, 170, 980), new Paint());
            put(tkey, bmp);
        }
    }};

    private void create_role(int key, int role,
                             String mesh, float mscl, float rad_touch, String tex, float[] pos, float[] dir)
    {
        // A fixed light grey colour is given to every Mono this method creates.
        float[] col = new float[] {0.7f, 0.7f, 0.7f};
        // With mscl 0, as the constructor passes, no scale is derived and an empty array is used.
        Visu visu = new Visu(col, tex, mesh, mscl, 0.0f, rad_touch, mscl > 0.0f ? Visu.size2scl(mesh, mscl, mesh_Dic) : new float[0]);
        Mono mono_new = new Mono(role, 0.0f,
                pos[0], pos[1], pos[2], dir, 0.0f,
                visu, 0.0f, 0.0f, 0.0f, 0);
        deploy_monodic(key, mono_new);
    }
}
