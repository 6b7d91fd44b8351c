/*
 * A launcher screen for the game: a view that draws a wheel of game-mode cards plus touchable
 * balls for player count, start and help. Dragging on empty space turns the wheel by changing
 * gage, and releasing snaps it to the nearest card and switches the game mode. Ball taps act
 * through launcher only while Neighbor.is_game_over holds. The start ball spends a daily ticket
 * from PlayLog, which is persisted to a file, or begins a purchase through Billing when none are
 * left. All textures are drawn once into the static texs map and uploaded each time the GL surface
 * is created.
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
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Gaze;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.OpenGLUtil.Unif;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//=============================================================================================

public class Aav extends Easy2DView {
	/**
	 * Number of cards on the wheel; gage is kept in [0, GAME_NUM * JACK_PIT).
	 */
	final static int GAME_NUM = Neighbor.GAME_MODES.length;
	/**
	 * Used by anime4 to place cards: each card is rotated about Z by its angle, squashed into an
	 * ellipse of radii ROT_RADX by ROT_RADY, tilted by ROTY about Y and shifted by TRAX, TRAZ;
	 * SIZE_XY is the card size at the front.
	 */
	final static float
		SIZE_XY		= 65.0f,
		SIZE_Z		= 6.0f,
		TRAX		= 47.0f,
		TRAZ		= -75.0f,
		ROT_RADX	= 129.9f,
		ROT_RADY	= 28.0f,
		ROTY		= 45.0f,
		JX			= 75.0f;
	/**
	 * The same key names the "?" bitmap in texs and the texture of the help ball, key 40.
	 */
	private static String howToPlayTexKey = "Aav_how_to_play";
	
	//=============================================================================================

	private int zoom_count = 0;

	//=============================================================================================

	public Aav(Context context, RelativeLayout.LayoutParams params) {
		// The mesh dictionary merges this class's own meshes with the legend primitives and every
		// Args in Neighbor.Argss.
		super(context, params,
			Ogu.argsary2meshdic(Args.merge(original_wld_args, Args.merge(Args.LEGEND_PRIM, Neighbor.Argss.toArray(new Args[Neighbor.Argss.size()])))),
			new float[]{0.0f, 0.0f, 0.0f, 0.0f}, new Unif(params.width, params.height), null, 10);
		EyeRadius = 300.0f;
		EyeRadiusMax = 1200.0f;
		EyeRadiusMin = 100.0f;
		EyeRadiusZoomPitch = 2.0f;
		// Shape 1 balls are drawn by anime1 and take touches, and shape 4 (the wheel) is drawn by
		// anime4; touches that hit no ball go to the *_empty handlers.
		anime_tasks.put(1, this::anime1);
		anime_tasks.put(4, this::anime4);
		began_tasks.put(1, this::began1);
		moved_tasks.put(1, this::moved1);
		ended_tasks.put(1, this::ended1);
		began_empty = this::began_empty;
		moved_empty = this::moved_empty;
		ended_empty = this::ended_empty;
		
		playlog = PlayLog.init();

		// playlog must exist before this line, because Billing is handed its acknowledge_handler.
		billing = new Billing(MainActivity.ma, playlog::acknowledge_handler);

		// Keys 11 to 14 map to 1 to 4 players in launcher, 20 is the start or ticket ball, 40 is
		// help, and 99 is the wheel with no mesh.
		create_role(1, 11, "AAVkyuu",		30,15,	 playerNumTexName(1),	new float[]{ 40,  15, 0}, UZ());
		create_role(1, 12, "AAVkyuu",		30,15,	 playerNumTexName(2),	new float[]{ 40, -15, 0}, UZ());
		create_role(1, 13, "AAVkyuu",		30,15,	 playerNumTexName(3),	new float[]{ 70,  15, 0}, UZ());
		create_role(1, 14, "AAVkyuu",		30,15,	 playerNumTexName(4),	new float[]{ 70, -15, 0}, UZ());
		create_role(1, 20, "AAVkyuu",		60,30,	 null,					new float[]{  0,   0, 0}, UZ());
		create_role(1, 40, "kyuu",			20,15,	 howToPlayTexKey,		new float[]{-60,  25,40}, UZ());
		create_role(4, 99, null,			 0, 0,	 null,					new float[]{  0, -20, 0}, UZ());

		// The wheel starts with the current game mode's card at the front, at its index times the
		// card pitch.
		gage = Uiu.idx(Neighbor.GAME_MODES, Neighbor.game_mode) * JACK_PIT;
	}
	
	//=============================================================================================

	private static Args[] original_wld_args = {
		new Args("AAVkyuu",		2,0,	"tuka",	0,1,	Args.z_tzxy,	"",				-90.0,90.0,-180.0,180.0,	null,null,null,null,	16,32,0,0,	null,null,null,null),
		new Args("AAVmaru32",	0,0,	"tuka",	0,1,	Args.z_tzxy,	"",				0.0,360.0,0.0,0.0,			null,null,null,null,	32,0,0,0,	null,null,null,null),
		new Args("AAVjack",		10,0,	"tuka",	0,1,	Args.z_tzxy,	"AAVmaru32",	0.0,0.0,0.0,0.0,			new float[]{1,1,1},new float[]{0,0,0},null,null,	0,0,0,0,	null,null,null,null)
	};
																			
	/**
	 * Every texs bitmap is deployed after super has set up the surface, so each newly created
	 * surface receives the textures.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		for (String tk: texs.keySet()) {
			deploy_txtrdic(tk, texs.get(tk));
		}
	}

	/**
	 * Maps a GameSpec group to {outer colour, inner colour}, used for a card's background and
	 * title. Every group in Neighbor.game_Dic must be a key here, or the card loop in texs fails
	 * on a null lookup.
	 */
	public static final HashMap<String, float[][]> hcol_Dic = new HashMap<String, float[][]>() {{
		put("0",	new float[][]{ Nbu.C_BRO1, Nbu.C_WHI2 });
		put("1",	new float[][]{ {0.240f, 0.250f, 0.360f}, {0.960f, 0.950f, 0.870f} });
		put("2",	new float[][]{ {0.470f, 0.730f, 0.510f}, {0.100f, 0.090f, 0.160f} });
		put("3",	new float[][]{ {0.570f, 0.970f, 0.950f}, {0.240f, 0.480f, 0.900f} });
		put("4",	new float[][]{ {0.920f, 0.340f, 0.100f}, {0.700f, 0.810f, 0.970f} });
		put("5",	new float[][]{ {0.850f, 0.550f, 0.850f}, {0.200f, 0.070f, 0.110f} });
		put("6",	new float[][]{ {0.420f, 0.020f, 0.000f}, {0.690f, 0.840f, 0.710f} });
		put("7",	new float[][]{ {0.120f, 0.210f, 0.100f}, {0.960f, 0.950f, 0.870f} });
		put("8",	new float[][]{ {0.560f, 0.480f, 0.070f}, {0.770f, 0.850f, 0.560f} });
		put("9",	new float[][]{ {0.960f, 0.950f, 0.870f}, {0.240f, 0.250f, 0.360f} });
		put("RED2",	new float[][]{ {0.560f, 0.030f, 0.190f}, {0.530f, 0.610f, 0.530f} });
		put("CYAN2",new float[][]{ {0.350f, 0.800f, 0.860f}, {0.060f, 0.030f, 0.060f} });
		put("PINK",	new float[][]{ {0.740f, 0.370f, 0.490f}, {0.660f, 0.830f, 0.680f} });
		put("YELLOW",new float[][]{{0.860f, 0.730f, 0.190f}, {0.300f, 0.090f, 0.160f} });
	}};

	/**
	 * Built once at class load and reads assets through MainActivity.ma, so that activity must
	 * already be set.
	 */
	private static HashMap<String, Bitmap> texs = new HashMap<String, Bitmap>() {{
		for (int pn = 1; pn <= 4; ++pn) {
			Bitmap bmp = Nbu.bitmap_only_text(200, 200, Nbu.C_GRA1,
				new Nbu.BoT[]{new Nbu.BoT(pn+"P", Nbu.C_BLUT, .5f, .5f, .4f, 0)}
			);
			put(playerNumTexName(pn), bmp);
		}
		put(howToPlayTexKey, Nbu.bitmap_only_text(200, 200, Nbu.C_GRA1,
			new Nbu.BoT[]{new Nbu.BoT("?", Nbu.C_BLUT, .5f, .5f, .4f, 0)}
		));
		// One ticket texture for each count from 1 to TICKET_MAX. Key 0 below is the purchase
		// prompt and key -1 is the infinite state; anime1 chooses among them.
		for (int i = 1; i <= PlayLog.TICKET_MAX; ++i) {
			Bitmap bmp = Nbu.bitmap_only_text(300, 300, Nbu.C_GRA1, new Nbu.BoT[]{
				new Nbu.BoT(i+" Ticket"+(i>1?"s":""), Nbu.C_WHI1, .5f, .25f, .15f, 0),
				new Nbu.BoT("Start", Nbu.C_BLUT, .5f, .50f, .35f, 0),
				new Nbu.BoT("left today", Nbu.C_WHI1, .5f, .75f, .15f, 0),
			});
			put(ticketTexName(i), bmp);
		}
		{
			int i = 0;		// no tickets
			Bitmap bmp = Nbu.bitmap_only_text(300, 300, Nbu.C_GRA1, new Nbu.BoT[]{
				new Nbu.BoT("0 Ticket", Nbu.C_WHI1, .5f, .25f, .15f, 0),		
				new Nbu.BoT("Get", Nbu.C_REDA, .5f, .50f, .35f, 0),		
				new Nbu.BoT("Infinite", Nbu.C_REDA, .5f, .69f, .13f, 0),
				new Nbu.BoT("Tickets", Nbu.C_REDA, .5f, .80f, .13f, 0),
			});
			put(ticketTexName(i), bmp);
		}
		{
			int i = -1;		// infinite
			Bitmap bmp = Nbu.bitmap_only_text(300, 300, Nbu.C_GRA1, new Nbu.BoT[]{
				new Nbu.BoT("Start", Nbu.C_BLUT, .5f, .50f, .35f, 0)
			});
			put(ticketTexName(i), bmp);
		}
		// Each card is 1000x1000, filled with the outer colour, with a screenshot centre-cropped
		// to a square inside a 20 px border, the mode name on two strips and an index badge.
		for (int i  = 0; i < Neighbor.GAME_MODES.length; ++i) {
			String gm = Neighbor.GAME_MODES[i];
			String key = gameTexName(gm);
			GameSpec gs = Neighbor.game_Dic.get(gm);
			float[] col_ex = Aav.hcol_Dic.get(gs.group)[0];
			float[] col_in = Aav.hcol_Dic.get(gs.group)[1];
			Bitmap tbmp = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
			Canvas tcvs = new Canvas(tbmp);
			tcvs.drawColor(Uiu.argb(1, col_ex));
			Bitmap sbmp = Uiu.assets_png(MainActivity.ma, "CommonImage/WebSnaps/"+key);
			if (sbmp == null)
				sbmp = Uiu.assets_png(MainActivity.ma, "CommonImage/splash.png");
			// The centre crop trims half the size difference from each side of the longer edge;
			// for example, a 1600x900 shot gives split 350 and source x 350..1250, a 900x900
			// square.
			int split_len_of_screenshot_image = Math.abs(sbmp.getWidth() - sbmp.getHeight()) / 2;
			Rect source_tr = sbmp.getWidth() > sbmp.getHeight() ?
				new Rect(split_len_of_screenshot_image, 0, sbmp.getWidth()-split_len_of_screenshot_image, sbmp.getHeight()) :
				new Rect(0, split_len_of_screenshot_image, sbmp.getWidth(), sbmp.getHeight()-split_len_of_screenshot_image)
			;
			tcvs.drawBitmap(sbmp, source_tr, new Rect(20, 20, 980, 980), new Paint());
			Bitmap ntbmp = Nbu.bitmap_only_text(600, 100, col_ex, new Nbu.BoT[]{
				new Nbu.BoT(gm, col_in, .5f, .5f, .9f, 0)
			});
			// The same title bitmap is drawn on a top and a bottom strip of the right half.
			tcvs.drawBitmap(ntbmp, new Rect(0, 0, 600, 100), new Rect(500, 0, 1000, 100), new Paint());
			tcvs.drawBitmap(ntbmp, new Rect(0, 0, 600, 100), new Rect(500, 900, 1000, 1000), new Paint());
			// The index is zero-padded to two digits, for example i = 7 gives "#07".
			Bitmap etbmp = Nbu.bitmap_only_text(150, 150, null, new Nbu.BoT[]{
				new Nbu.BoT(String.format("#%02d", i), col_in, .5f, .5f, .5f, 15.0f)
			});
			tcvs.drawBitmap(etbmp, new Rect(0, 0, 150, 150), new Rect(20, 830, 170, 980), new Paint());
			
			put(key, tbmp);
		}
	}};

	private float[] eye_pos() {
		// zoom_count is added to a base of 230, so after appear_again the eye starts at z = 730
		// and moves in.
		return new float[]{ 0, 0, zoom_count+230 };
	}
	
	@Override
	protected void timer_gazer() {
		// The gaze uses zoom_count before it is lowered; at 5 per tick, 500 reaches 0 after 100
		// ticks.
		Gaze go = new Gaze(eye_pos(), new float[]{ 0, 0,-1}, 0);		
		if (zoom_count > 0)
			zoom_count -= 5;
		super.update_gaze_if_safe(go);
	}
	
	//=============================================================================================

	private void began1(final int key, final Mono mn, final Ogu.Line look0, final Ogu.Line look1, final int num, final int id) {
		Sdp.play("_splice_po.wav", 1);
		switch (num) {
			default :		break;
			case 0 :
				// Only a lone first touch marks a ball as pressed; a second finger clears it so
				// that no tap fires.
				if (tpos_Dic.size() == 1) {
					touching_key = key;
				} else {
					touching_key = -1;
				}
			break;
		}
	}
	
	private void moved1(final int key, final Mono mn, final Ogu.Line look0, final Ogu.Line look1, final int num, final int id) {
		// A drag that started on empty space keeps turning the wheel even when it passes over a
		// ball; sliding onto a different ball cancels the press.
		if        (touching_key == 0) {
			moved_empty(look0, look1);
		} else if (touching_key != key) {
			touching_key = -1;
		}
	}

	private void ended1(final int key, final Mono mn, final Ogu.Line look0, final Ogu.Line look1, final int num, final int id) {
		// Ball taps do nothing while a game is running.
		if (! Neighbor.is_game_over)																			return;
		if        (touching_key == 0) {
			ended_empty(look0, look1);
		} else if (touching_key != key) {
			touching_key = -1;
		} else {
			// Fires only when the touch ends on the same ball on which it began.
			launcher(key);
			touching_key = -1;
		}
	}
	
	private void began_empty(final Ogu.Line look0, final Ogu.Line look1) {
		// A second finger cannot start a wheel drag.
		if (tpos_Dic.size() > 1)																				return;
		touching_key = 0;
	}
	
	private void moved_empty(final Ogu.Line look0, final Ogu.Line look1) {
		// A press that began on a ball and then drags into empty space is cancelled.
		if (touching_key > 0)		{ touching_key = -1; }
		else if (touching_key == 0) {
			Ogu.Face cna = new Ogu.Face(ZV(), UZ());
			// Both look lines are intersected with the same face, and only the change in y turns
			// the wheel, at 2.3 degrees per unit.
			float[] pt0 = Ogu.isc(look0, cna);
			float[] pt1 = Ogu.isc(look1, cna);
			float	gage_last = gage;
			gage -= (pt1[1] - pt0[1]) * 2.3f;
			// wrap the wheel angle into [0, GAME_NUM * JACK_PIT)
			if      (gage <                    0.0f ) { gage += GAME_NUM * JACK_PIT; }
			else if (gage >= GAME_NUM * JACK_PIT) { gage -= GAME_NUM * JACK_PIT; }
			// Plays a tick whenever the nearest card changes. With JACK_PIT of about 27.69, gage
			// going from 13.0 to 14.5 gives (13.0+13.85)/27.69 = 0 and then (14.5+13.85)/27.69 =
			// 1, so it ticks.
			if ((int)((gage_last + JACK_PIT * (0.5f)) / JACK_PIT) != (int)((gage + JACK_PIT * (0.5f)) / JACK_PIT))
				Neighbor.sdp_play_discontinuous("_splice_po4.wav", 1);
		}
	}
	
	private void ended_empty(final Ogu.Line look0, final Ogu.Line look1) {
		if (touching_key == 0) {
			// Snaps to the nearest card; a gage just below a full turn rounds to GAME_NUM, which
			// wraps to card 0.
			int n = Math.round(gage / JACK_PIT);
			if      (n == GAME_NUM)	{ n = 0; }
			gage = n * JACK_PIT;
			Nbu.game_mode_change(Neighbor.GAME_MODES[n]);
			touching_key = -1;
			Neighbor.sdp_play_discontinuous("_splice_po4.wav", 1);


			// The chosen mode's colours are only logged here.
			float[] col_ex = Aav.hcol_Dic.get(
				Neighbor.game_Dic.get(Neighbor.GAME_MODES[n]).group)[0];
			float[] col_in = Aav.hcol_Dic.get(
				Neighbor.game_Dic.get(Neighbor.GAME_MODES[n]).group)[1];
			Uiu.log("%s : { %.2f, %.2f, %.2f }, { %.2f, %.2f, %.2f }", 
				Neighbor.GAME_MODES[n], col_ex[0], col_ex[1], col_ex[2], col_in[0], col_in[1], col_in[2]);
		}
	}
	
	//=============================================================================================

	private Body anime1(final int key, final Mono mn, final Visu vs) {
		ArrayList<Body.Mref> msl = new ArrayList<Body.Mref>();
		// The pressed ball is drawn 1.5 times larger.
		final float[] scl = (key == touching_key) ? 
			Vec.scl(vs.scl, 1.5f) : vs.scl;
		// mn.age is treated as degrees, so lum swings between 0.8 and 1.0 and the ball pulses in
		// size, since lum scales it.
		final float	lum = (float)Math.sin(mn.age * Math.PI / 180.0) * 0.1f + 0.9f;
		String texname = vs.tex;
		// The start ball's texture is chosen every frame: -1 when infinite tickets are owned,
		// otherwise tickets_left.
		if (key == 20)
			texname = ticketTexName(playlog.having_infinite_tickets() ? -1 : playlog.tickets_left());
		msl.add(new Body.Mref(vs.mesh, vs.col, texname,
			new Loca(
				Vec.scl(scl, lum),
				Vec.uni(Vec.mns(eye_pos(), mn.pos)), 0,
				mn.pos
			)
		));
		return new Body(msl.toArray(new Body.Mref[msl.size()]), new Loca(SV(), UZ(), 0, ZV()));
	}
	
	private Body anime4(final int key, final Mono mn, final Visu vs) {
		ArrayList<Body.Mref> msl = new ArrayList<Body.Mref>();
		// num = ceil(13 / 2) = 7, so slots -6..7 cover 14 cards around n0, the card at or before
		// gage.
		int 	num = (int)Math.ceil(JACK_NUM / 2.0),
				n0  = (int)(gage / JACK_PIT);
		for (int i = -num+1; i <= num; ++i) {
			// The card's angle from the front; for example, gage = 40 gives n0 = 1 and an offset
			// of 12.31, so slot 0 sits at -12.31 degrees.
			float	kakudo = i * JACK_PIT - (gage - n0 * JACK_PIT);
			if (kakudo <= -180.0f || 180.0f < kakudo)															continue;
			int		n = n0 + i;
			// Slot indices wrap around the mode list.
			if      (n >= GAME_NUM)	{ n -= GAME_NUM; }
			else if	(n < 0)         { n += GAME_NUM; }
			// Cards shrink linearly to 30% of SIZE_XY at 180 degrees and sink up to 80 units back.
			float	sx = SIZE_XY * (1.0f - Math.abs(kakudo) * 0.7f / 180.0f);
			float	zx = -Math.abs(kakudo) * 80.0f / 180.0f;
			// Applying the rotate, squash, tilt and shift chain to the negative X unit vector
			// gives each card's position on the tilted ellipse.
			float[]	sca = Mat.rot4("Z", -kakudo),
					scb = Mat.scl4(ROT_RADX, ROT_RADY, 0),
					tra = Mat.tra4(TRAX, 0, TRAZ),
					rot = Mat.rot4("Y", ROTY),
					lcm =  Mat.m4v3(Mat.m4m4(tra, Mat.m4m4(rot, Mat.m4m4(scb, sca))), Vec.inv(UX()))
			;
			msl.add(new Body.Mref("AAVjack", Nbu.C_GRA0, gameTexName(Neighbor.GAME_MODES[n]), 
				new Loca(
					new float[]{sx / 2, sx / 2, 3},
					0, 0, 15+zx, null, lcm
				)
			));
		}
		return new Body(msl.toArray(new Body.Mref[msl.size()]), new Loca(SV(), UZ(), 0, ZV()));
	}

	//============================================================================================

	public void disapper() {
		// Removes the view and stops its timer; appear_again reverses both.
		MainActivity.ma.lay.removeView(this);
		super.easy2d_timer_cancel();
	}
	public void appear_again() {
		// Set before the view is re-added, so the zoom-in starts on the first tick.
		zoom_count = 500;
		MainActivity.ma.lay.addView(this);
		super.easy2d_timer_start(10);
	}


	//============================================================================================
	//	データ
	//============================================================================================

	private int		touching_key = -1;
	/**
	 * Wheel angle in degrees; card n faces front when gage equals n * JACK_PIT.
	 */
	private float		gage;
	private final PlayLog		playlog;
	private final Billing		billing;


	/**
	 * Also the asset file name that texs looks up under CommonImage/WebSnaps.
	 */
	private static String gameTexName(String gm) {		return gm + "_top.png";		}
	private static String playerNumTexName(int pn) {	return "Aav_player_num_" + pn + "p";		}
	private static String ticketTexName(int n) {		return "Aav_tickes_num_" + n;		}

	private void create_role(int shape, int key, String mesh, float mscl, float rad_touch, String tex, float[] pos, float[] dir) {
		Visu	vs;
		float[] col = new float[]{.7f,.7f,.7f};
		// With mscl of 0 (the wheel, key 99), no mesh size lookup is made and the scale array is
		// empty.
		vs = new Visu(col, tex, mesh, mscl, 0, rad_touch,
			(mscl > 0) ? Visu.size2scl(mesh, mscl, mesh_Dic) : new float[]{}
		);
		deploy_monodic(key, new Mono(shape, 0, pos[0],pos[1],pos[2],	dir, 0, vs, 0,0,0, 0));
	}

	//============================================================================================
	//	起動
	//============================================================================================
	
	private static final String ROT_SOUND = "_splice_po4.wav";			static final int JACK_NUM = 13;
	/**
	 * About 27.69 degrees between adjacent cards.
	 */
	static final float JACK_PIT = 360.0f / JACK_NUM;
	private void launcher(int key) {
		switch (key) {
			case 11 :		Nbu.players_num_change(1);		break;
			case 12 :		Nbu.players_num_change(2);		break;
			case 13 :		Nbu.players_num_change(3);		break;
			case 14 :		Nbu.players_num_change(4);		break;
			case 20 :
				playlog.print();
				// Plays are counted and the last mode is saved before the game starts; with no
				// tickets and no infinite flag, a purchase flow starts instead.
				if (playlog.having_infinite_tickets() || playlog.tickets_left() > 0) {
					playlog.increase_played_times_and_save_last_game();;
					Nbu.get_owner_neighbor().gamestart_handler(null);
				} else {
					billing.buy_action_start(new String[]{ INFINITE_TICKETS });
				}
			break;
			case 40 : {
				// Opens the help page for the current mode, then after 1000 ms logs the values
				// returned to the billing listener.
				Uiu.web("https://howto.example/_" + Neighbor.game_mode + ".html",	MainActivity.ma);
				playlog.print();
				Uiu.tmr_oneshot("Wait for billing listener called done", 1000, billing::print_listener_returned_values);}
			break;
			case 99 :
			default : break;
		}
	}

	/**
	 * Product id sent to Billing; acknowledge_handler checks the same literal.
	 */
	private static final String INFINITE_TICKETS = "infinite_tickets";

	//=============================================================================================

	public static class PlayLog implements Serializable {
		/**
		 * File name under the app's files used for both load and save.
		 */
		static String	 NAME = "playlog.obj";
		/**
		 * Plays allowed per day without the infinite flag.
		 */
		static int		 TICKET_MAX = 4;

		private String[] s = new String[]{ Neighbor.GAME_MODES[0], today() };		// 0 : last mode	1 : date
		private int[]	i = new int[]{ 0 ,0 };									// 0 : count today	1 : infinite tickets or not(0, 1)
		private float[][]v = new float[][]{ new float[]{0, 0, 0} };					// void

		public void print() {
			Uiu.log("playlog: "+
				"s { %s, %s } "+
				"i { %d, %d } "+
				"v { { %.2f, %.2f, %.2f } }",
				s[0], s[1],
				i[0], i[1],
				v[0][0], v[0][1], v[0][2]
			);
		}

		public void secret_steal_license_just_moment() {
			// Sets the played count to TICKET_MAX and clears the infinite flag, so tickets_left
			// becomes 0; nothing is saved here.
			i = new int[]{ TICKET_MAX ,0 };
			Uiu.log("steal license done");
		}


		/**
		 * Loads the stored log, or starts fresh when the file is missing, unreadable or its arrays
		 * differ in length from a new instance. On a new day it resets only the count and date,
		 * keeping the last mode and the infinite flag.
		 */
		public static PlayLog init() {
			PlayLog ret = null;
			if (! Uiu.test_files(MainActivity.ma, NAME, null)) {
				Uiu.log("---------------- pl not exist, newly initialized -------");
				ret = new PlayLog();
			} else {
				ret = (PlayLog)Uiu.read_object_file(Uiu.from_files(MainActivity.ma, NAME, null));
				if (ret == null) {
					Uiu.log("---------------- pl is null(added new attribute ??), newly initialized -------");
					ret = new PlayLog();
				} else if (! ret.is_latest_structure()) {
					Uiu.log("---------------- pl structure(size of i/s/v) is old, newly initialized -------");
					ret = new PlayLog();
				} else if (! today().equals(ret.s[1])) {
					Uiu.log("---------------- pl another day, date and i0 updated -------");
					ret.s[1] = today();
					ret.i[0] = 0;
				} else {
					Uiu.log("---------------- pl successfully loaded -------");
				}
			}

			Uiu.log("<<<< Loaded PlayLog >>>>>");
			ret.print();

			return ret;
		}

		public void acknowledge_handler(Billing bill, HashSet<String> hs) {
			Uiu.log("playlog::acknowledge_handler called.");
			if (hs.contains("infinite_tickets")) {
				Uiu.log("acknowledge_handler, this has tickets !!!! ");
				// The flag is set and saved only on its first acknowledgement; repeated calls
				// change nothing.
				if (i[1] == 0) {
					Uiu.log("Thank you for your purchase now");
					i[1] = 1;
					save();
				}
			} else {
				Uiu.log("acknowledge_handler, this does not have infinite tickets !!!! ");
			}
		}

		private static String today() {
			Uiu.DateStrings ds = new Uiu.DateStrings();
			// The date key is the year, month and day strings joined together and is compared with
			// equals in init.
			return ds.year + ds.mon + ds.day;
		}

		private boolean is_latest_structure() {
			// Only the array lengths are compared, not their contents.
			PlayLog tmp = new PlayLog();
			return this.s.length == tmp.s.length  &&
				   this.i.length == tmp.i.length &&
				   this.v.length == tmp.v.length ;
		}

		public String last_game() {		return s[0];		}
		public int played_times() {		return i[0];	}
		/**
		 * For example, 3 plays gives 1 left. With the infinite flag the count keeps rising past
		 * TICKET_MAX, so callers check having_infinite_tickets first.
		 */
		public int tickets_left() {		return TICKET_MAX - played_times();		}
		public boolean having_infinite_tickets() {	return i[1] == 1;				}
		public void increase_played_times_and_save_last_game() {
			// Saved at once, so a started game is counted even if the app then exits.
			i[0]++;
			s[0] = Neighbor.game_mode;
			save();
		}
		private void save() {
			Uiu.write_object_file(this, Uiu.into_files(MainActivity.ma, NAME, null));
			Uiu.log("<<<< Saving PlayLog >>>>>");
			print();
			// Reads the file back only to log whether writing succeeded; the result is not
			// returned.
			PlayLog tmp = (PlayLog)Uiu.read_object_file(Uiu.from_files(MainActivity.ma, NAME, null));
			if (tmp == null)
				Uiu.log(":::save failed ...........................");
			else
				Uiu.log(":::Save done pl is not null");
		}
	}
}
