/*
 * Plays the tap games through the screen: world positions of pieces are turned into pixels in one
 * player's view, and phone taps or finger moves are sent there; the tests then check points and
 * losers. seen_px is the gate, taking the pixel from px and rejecting points behind the eye or
 * within 2% of the view's edge, so tap only ever hits pieces that view shows. piece and
 * obake_answer search Nbu.jama_dic for their targets on every step.
 */
package com.ixsalor.Neighbor;

import android.view.MotionEvent;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Body;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The tap games, two players each, played to their end through the screen. */
public class TapGamesTest extends Play {
    /** Screen px of a world point in player pidx's view, or null when it is off that view. */
    float[] seen_px(int pidx, float[] p) {
        Neighbor nb = ma.nb_array.get(pidx);
        float[] s = px(pidx, p);
        int[] at = new int[2];
        nb.getLocationInWindow(at);
        // x and y are the pixel's fraction across the view after removing the view's window
        // location.
        float x = (s[0] - at[0]) / nb.getWidth(), y = (s[1] - at[1]) / nb.getHeight();
        // The point is projected by frustum times the gaze matrix; a w of zero or less means it is
        // at or behind the eye.
        boolean behind = Mat.m4v4(Mat.m4m4(nb.frustum(), nb.gaze.m4p), new float[]{p[0], p[1], p[2], 1})[3] <= 0;
        // The 2% margin keeps taps off the view's edges.
        return behind || x < 0.02f || x > 0.98f || y < 0.02f || y > 0.98f ? null : s;
    }

    /** Player pidx taps the piece; false when it is off that player's view. */
    boolean tap(int pidx, Nbu.Jama j) {
        float[] p = seen_px(pidx, j.pos);
        if (p != null) phone.tap(p[0], p[1]);
        return p != null;
    }

    /** The live piece of that catalogue and admiral. */
    Nbu.Jama piece(String cata_name, int admiral_key) {
        // The first live (status 0) match; null when there is none.
        for (Nbu.Jama j : Nbu.jama_dic().values()) if (j.status == 0 && j.cata_name.equals(cata_name) && j.admiral_key == admiral_key) return j;
        return null;
    }

    @Test
    public void tribeans_tapped_beans_score_and_the_top_takes_the_pool() {
        start("TriBeans", 2);
        List<Integer> losers = play_to_end(() -> {
            // Player 0 taps only the first live piece it can see on each step; player 1 never
            // taps.
            for (Nbu.Jama j : Nbu.jama_dic().values()) if (j.status == 0 && tap(0, j)) return;
        }, 40000);
        assertEquals(List.of(1), losers);
        assertEquals(0, (int) GSTriBeans.score_Dic.get(1));
        // the pool is the score spread / 100: the top player wins it, the lowest pays it
        assertEquals(GSTriBeans.score_Dic.get(0) / 100, Nbu.pidx2tank(0).point);
        assertEquals(-Nbu.pidx2tank(0).point, Nbu.pidx2tank(1).point);
    }

    @Test
    public void squasher_player_who_lets_the_ring_pass_loses() {
        start("Squasher", 2);
        // Waits for the stage start to end so the rackets are in place; the result is not checked.
        run_until(() -> !Neighbor.is_stage_starting, 2000);
        // Cloned so later moves of the racket do not change home.
        float[] home = piece("squ-racket", Neighbor.TANK_KEYS[0]).pos.clone();
        // player 0 holds its racket and keeps it across the ring's path; player 1 does nothing
        finger(MotionEvent.ACTION_DOWN, seen_px(0, home));
        List<Integer> losers = play_to_end(() -> {
            Nbu.Jama ring = piece("squ-squash", Neighbor.GOD_KEY);
            // The target is the ring's x at the racket's home height and depth, so the racket
            // slides only sideways; with the ring gone or off view nothing moves.
            float[] p = ring == null ? null : seen_px(0, new float[]{ring.pos[0], home[1], home[2]});
            if (p != null) finger(MotionEvent.ACTION_MOVE, p);
        }, 60000);
        assertEquals(List.of(1), losers);
        assertEquals(GSSquasher.SQU_RACKET_HP, Nbu.pidx2tank(0).point);
        assertEquals(0, Nbu.pidx2tank(1).point);
    }

    @Test
    public void gachawar_tokens_bought_at_own_hq_shoot_down_the_other() {
        start("GachaWar", 2);
        run_until(() -> !Neighbor.is_stage_starting, 2000);
        Nbu.Jama hq = piece("gacha-HQ", Neighbor.TANK_KEYS[0]);
        // the back of the HQ, away from the centre: the cheapest gacha, tapped again and again
        float[] back = seen_px(0, new float[]{hq.pos[0] * 1.07f, hq.pos[1], hq.pos[2] * 1.07f});
        // back is computed once and that same pixel is tapped on every step.
        List<Integer> losers = play_to_end(() -> phone.tap(back[0], back[1]), 120000);
        assertEquals(List.of(1), losers);
        // each HQ's HP is its player's point; buying never spends the own HQ to death
        assertTrue(Nbu.pidx2tank(1).point <= 0);
        assertTrue(Nbu.pidx2tank(0).point > 0);
    }

    /** The obake drawn as it is on a dealt card, else the one sharing neither colour nor shape with any card. */
    static Nbu.Jama obake_answer(Body card) {
        // same is a piece matching a card slot in both colour and mesh; diff one differing from
        // every slot in both; with several, the last iterated wins, and null when neither exists.
        Nbu.Jama same = null, diff = null;
        for (Nbu.Jama j : Nbu.jama_dic().values()) {
            boolean s = false, d = true;
            for (int i = 1; i < card.mref.length; i += 2) { // each card's obake, then its shade
                boolean c = Arrays.equals(card.mref[i].col, j.visual.col), m = card.mref[i].name.equals(j.visual.mesh);
                s |= c && m;
                d &= !c && !m;
            }
            if (s) same = j;
            if (d) diff = j;
        }
        return same != null ? same : diff;
    }

    /**
     * Each round player 1 taps the obake farthest from the answer, then the answer; player 0,
     * reading the card as its view draws it, taps the answer.
     */
    void obake_play(String mode) {
        start(mode, 2);
        List<Integer> losers = play_to_end(() -> {
            Body card = null;
            for (Mono m : ma.shared_mono_Dic.values())
                if (m instanceof Nbu.Raku && ((Nbu.Raku) m).anime_all == GSObakeTap.card_anime_ask && ((Nbu.Raku) m).s[0].equals("gaming"))
                    card = ma.nb_array.get(0).body_Dic.get("Key" + ma.nb_array.get(0).mon2key(m));
            // Nothing is tapped until the card body's first mesh is sbox.
            if (card == null || !card.mref[0].name.equals("sbox")) return;
            Nbu.Jama answer = obake_answer(card), wrong = answer;
            for (Nbu.Jama j : Nbu.jama_dic().values())
                if (Vec.abs(Vec.mns(j.pos, answer.pos)) > Vec.abs(Vec.mns(wrong.pos, answer.pos))) wrong = j;
            // Player 1 taps wrong first, then the answer; tap returns false off view and each
            // result is ignored.
            tap(1, wrong);
            tap(1, answer);
            tap(0, answer);
        }, 60000);
        assertEquals(List.of(1), losers);
        // five right answers end it; a player who missed gets no second try in that round
        assertEquals(5, Nbu.pidx2tank(0).point);
        assertEquals(0, Nbu.pidx2tank(1).point);
    }

    @Test
    public void obaketap_first_to_five_right_taps_wins() {
        obake_play("ObakeTap");
    }

    @Test
    public void obakelot_first_to_five_right_taps_wins() {
        obake_play("ObakeLot");
    }
}
