/*
 * Plays a chord-progression jam live and renders it to audio. A progression string and a
 * multi-line beat pattern set the music: a named timer calls timer_run once per step, which moves
 * cur_BEAT and cur_PROG forward through incremented_beat and incremented_prog, then sounds that
 * step's drum symbols and melody frets. Manual play and stop calls share the per-track map of
 * sounding notes with the timer, so a new note on a fret cuts the old one. wav walks the whole
 * progression without the timer, mixing the same pattern step by step into sample arrays.
 */
package com.ixsalor.CommonClass.JukePlayer;

import android.content.Context;

import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Juke extends Core {
    /**
     * Name under which the step timer is registered with Uiu; tmr_active on it tells whether
     * playback is running.
     */
    private String BEAT_TIMER = "Juke";
    /**
     * Wall-clock time in ms of the last timer tick; play compares against it to decide whether a
     * late hit belongs to the next chord. Zero when stopped.
     */
    private long pre_TIME = 0;
    /**
     * Character position in progstr; negative values count lead-in bars before the progression
     * starts, and -1 with no timer means stopped.
     */
    private int cur_PROG  = -1;
    private int cur_BEAT  = 0;

    /**
     * One map per melody track 0 to 3, from fret to the note sounding on it, so a later hit or
     * release can stop exactly that note.
     */
    private HashMap<Integer, Playin>[] prev_sound_of_frets = new HashMap[] {new HashMap<>(),new HashMap<>(),new HashMap<>(),new HashMap<>()};

    public Juke(Core core) {
        super(core.auth,core.file,core.tempo,core.key,core.chord_pattern,core.beats_pattern,core.insts,core.insts_reco,core.drum);
    }

    public Juke(String auth) {
        super(auth);
    }

    public Juke(String auth, String file, int tempo, String key, String chord_pattern, String beats_pattern, String[] insts, String[] insts_reco, String drum) {
        super(auth,file,tempo,key,chord_pattern,beats_pattern,insts,insts_reco,drum);
    }

    /**
     * Snapshot of the settings as a plain Core; playback position and sounding notes are not
     * carried over.
     */
    public Core core() {
        return new Core(auth,file,tempo,key,chord_pattern,beats_pattern,insts,insts_reco,drum);
    }

    public String playing_status() {
        // Timer running with cur_PROG at 0 or above is play, and below 0 is the lead-in wait;
        // timer stopped with a position left is idle, otherwise stop.
        return (Uiu.tmr_active(BEAT_TIMER)) ? (cur_PROG >= 0) ? "play" : "wait" : (cur_PROG >= 0) ? "idle" : "stop";
    }

    //###########################################################################
    //  JUKE
    //###########################################################################

    public String progstr() {
        return chord_pattern.replace("\n","");
    }

    public int time_interval() {
        // Milliseconds per step: one four-beat bar at tempo lasts 240000/tempo ms, split by the
        // step count. Tempo 120 with 16 steps gives 2000/16 = 125 ms. Integer division;
        // beats_LEN() must be above 0.
        return 240000/tempo/beats_LEN();
    }

    public void juke_start() {
        juke_start(0,null);
    }

    public void juke_start(int backward_limit, Runnable cb) {
        if (Uiu.tmr_active(BEAT_TIMER)) { return; }
        // Beat
        this.cur_BEAT = -1;
        // cur_BEAT starts at -1 so the first tick lands on step 0. cur_PROG starts at
        // -backward_limit and each bar wrap adds 1, so with a limit of 2 the first two bars are a
        // lead-in where only the drum line sounds.
        this.cur_PROG = (backward_limit * -1);
        // The timer callback advances one step through timer_run before calling cb, if given.
        Uiu.tmr(BEAT_TIMER, this.time_interval(), () -> { timer_run(); if (cb!=null) { cb.run(); } });
    }

    public void juke_stop() {
        if (!Uiu.tmr_active(BEAT_TIMER)) { return; }
        Uiu.tmr_cancel(BEAT_TIMER);
        // Resetting the position after cancelling makes playing_status report stop.
        this.pre_TIME = 0;
        this.cur_PROG  = -1;
        this.cur_BEAT = 0;
    }

    public void play(int track, int fret, int octave, boolean is_pulled) {
        // A hit during the last step of a bar counts toward the next chord once the step is mostly
        // over: with a 125 ms step, after 94 ms (125 - 125/4) normally, or after 63 ms (125 -
        // 125/2) when pulled.
        boolean for_next_prog = cur_BEAT==beats_LEN()-1 && (this.time_interval()-this.time_interval()/((is_pulled) ? 2 : 4)) < System.currentTimeMillis()-this.pre_TIME;

        Playin stock = prev_sound_of_frets[track].get(fret);
        // Cut whatever this fret was sounding on this track before playing it again.
        if (stock != null) { stop(new String[] {stock.note}, stock.inst); }

        int chd      = chd(cur_PROG);
        String _root = key;
        if (for_next_prog) { 
            // incremented_prog only computes the next position and key; moving the state is left
            // to timer_run.
            Moment nxt = incremented_prog();
            chd        = chd(nxt.prog);
            _root      = nxt.key;
        }
        String note  = fret_to_note(fret, _root, chd, octave);
        String inst  = insts[track];
        play(new String[] {note}, inst);
        prev_sound_of_frets[track].put(fret, new Playin(inst, note, null));
    }

    public void stop(int track, int fret, boolean is_tapped) {
        Playin stock = prev_sound_of_frets[track].get(fret);
        if (stock != null) { stop(new String[] {stock.note}, stock.inst); prev_sound_of_frets[track].remove(fret); }
    }

    private void stop_all(int track) {
        for (Playin stock : prev_sound_of_frets[track].values()) { stop(new String[] {stock.note}, stock.inst); }
        prev_sound_of_frets[track].clear();
    }

    public void stop_all() {
        this.stop_all(0);
        this.stop_all(1);
        this.stop_all(2);
        this.stop_all(3);
    }

    public int chd(int prog) {
        String chord_pattern = progstr();
        if (prog < 0) { return 1; }
        // prog is a character position, as incremented_prog counts it, key letters included. A
        // position past the end or on a letter falls back to 1.
        for (int i=0; i<chord_pattern.length(); i++) { if (Character.isDigit(chord_pattern.charAt(i)) && i == prog) {
            // Only one character is parsed, so degrees run 0 to 9.
            return Integer.parseInt(chord_pattern.substring(i,i+1));
        } }
        return 1;
    }

    private Moment incremented_prog() {
        int next_PROG  = 0;
        String _root = this.key;
        if (cur_PROG < 0) {
            // Counts up through the lead-in only while the timer runs; otherwise an unstarted
            // position goes straight to 0.
            if (Uiu.tmr_active(this.BEAT_TIMER)) { next_PROG = cur_PROG+1; }
        }
        else {
            // Wraps to 0 after the last character. progstr must be non-empty here or the substring
            // below throws.
            next_PROG  = (cur_PROG+1 < progstr().length()) ? cur_PROG+1 : 0;
            String k   = progstr().substring(next_PROG, next_PROG+1);
            int idx    = Arrays.asList(LEGEND_KEYS_SHORT).indexOf(k);
            // A key symbol at the next position changes the root and is stepped over, so cur_PROG
            // rests on the character after it. Only one symbol is skipped, and the entry at index
            // 0 of LEGEND_KEYS_SHORT never counts as a key change.
            if (idx > 0) { _root = LEGEND_KEYS[idx]; next_PROG++; } 
        }
        return this.new Moment(0, next_PROG, _root);
    }

    public Moment incremented_beat(int increment) {
        int next_BEAT = cur_BEAT + increment;
        int next_PROG = cur_PROG;
        // On a bar wrap the progression moves one position only, however large increment is.
        // Example: 16 steps, cur_BEAT 15, increment 1 gives step 0 of the next chord. The new key
        // is written to this.key at once.
        if (next_BEAT >= beats_LEN()) {
            next_BEAT = next_BEAT % beats_LEN();
            Moment nxt = incremented_prog();
            next_PROG = nxt.prog;
            this.key  = nxt.key;
        }
        return this.new Moment(next_BEAT, next_PROG, this.key);
    }

    public static boolean is_beats_pattern_same(String beats_pattern_a, String beats_pattern_b) {
        // Step counts come from beats_LEN, which reads a single line per pattern, so patterns of
        // different lengths differ at once.
        if (Juke.beats_LEN(beats_pattern_a) != Juke.beats_LEN(beats_pattern_b)) { return false; }
        Juke.Analys[] a = Juke.beats_ANA(beats_pattern_a);
        Juke.Analys[] b = Juke.beats_ANA(beats_pattern_b);
        for (int s=0; s<Juke.beats_LEN(beats_pattern_a); s++) {
            HashSet<String> s_a = new HashSet<String>();
            // Each step is compared as a set of track+symbol, so line order and duplicate lines
            // for the same track do not matter. Blank steps, and steps past a short line, are
            // ignored.
            for (Juke.Analys i : a) { if (s < i.beats.length && !i.beats[s].equals(" ")) { s_a.add(i.track+i.beats[s]); } }
            HashSet<String> s_b = new HashSet<String>();
            for (Juke.Analys i : b) { if (s < i.beats.length && !i.beats[s].equals(" ")) { s_b.add(i.track+i.beats[s]); } }
            if (!s_a.equals(s_b)) { return false; }
        }
        return true;
    }

    public Analys[] beats_ANA() {
        return beats_ANA(this.beats_pattern);
    }

    private static Analys[] beats_ANA(String beats_pattern) {
        List<Analys> list = new ArrayList<>();
        // Each line is one track as prefix:steps, with dr for drums and t0 to t3 for melody; other
        // prefixes are skipped, as is a line with nothing after the colon, since split drops
        // trailing empty strings. Text after a second colon is ignored.
        String[] lines = beats_pattern.split("\n", 0);
        for (int i=0; i<lines.length; i++) {
            String[] line = lines[i].split(":", 0);
            if (line.length >= 2) {
                int track = -1;
                switch (line[0]) {
                    case "dr": track = -1; break;
                    case "t0": track = 0;  break;
                    case "t1": track = 1;  break;
                    case "t2": track = 2;  break;
                    case "t3": track = 3;  break;
                    // continue here moves on to the next line of the outer loop.
                    default: continue;
                }
                String[] beats = Uiu.chars(line[1]);
                list.add(new Analys(track, beats));
            }
        }
        return list.toArray(new Analys[list.size()]);
    }

    public int beats_LEN() {
        return beats_LEN(beats_pattern);
    }

    public static int beats_LEN(String beats_pattern) {
        Analys[] beats_ANA = beats_ANA(beats_pattern);
        // Length comes from the first non-empty line found in track order drums, t3, t2, t1, t0,
        // not from the longest; 0 when no such line exists.
        int[] tracks = new int[] { -1,3,2,1,0 };
        for (int track : tracks) { for (Analys item : beats_ANA) { if (item.track == track && item.beats.length > 0) {
            return item.beats.length;
        } } }
        return 0;
    }

    //###########################################################################
    //  TIMER
    //###########################################################################

    public void timer_run() {
        {
            // Progression
            Moment nxt = incremented_beat(1);
            // Position and key are updated before any note sounds, since play reads cur_PROG and
            // key.
            this.cur_BEAT = nxt.beat;
            this.cur_PROG = nxt.prog;
            this.key    = nxt.key;
        }
        // Stamped before playing, so the play calls below see almost no elapsed time and keep the
        // current chord.
        this.pre_TIME = System.currentTimeMillis();
        {
            // Beats
            boolean[] stop_all_chord = new boolean[] {true,true,true,true};
            // One flag per melody track, so the first non-blank step on a track this tick silences
            // its held notes once; further lines for the same track then add notes on top, and
            // blank steps let earlier notes ring on.
            for (Analys analys : this.beats_ANA()) { if (analys.beats.length > cur_BEAT) {
                int    track    = analys.track;
                String beat = analys.beats[cur_BEAT];
                switch (track) {
                    case -1: // Rhythm
                        int v = Arrays.asList(Core.RHYTHM_NOTES_SHORT).indexOf(beat);
                        if (v >= 0) { Core.play(new String[] {Core.RHYTHM_NOTES[v]}, this.drum); }
                    break;                                         
                    case  0: // Melody Part 0
                    case  1: // Melody Part 1
                    case  2: // Melody Part 2
                    case  3: // Melody Part 3
                        // Melody tracks stay silent during the lead-in bars, while cur_PROG is
                        // negative.
                        if (cur_PROG >= 0) {
                            if (!beat.contains(" ")) {
                                if (stop_all_chord[track]) {
                                    stop_all_chord[track] = false;
                                    stop_all(track);
                                }
                            }
                            int fret = Arrays.asList(Core.MELODY_FRETS_SHORT).indexOf(beat);
                            // Fret symbols are indexed from 0 in MELODY_FRETS_SHORT, but frets
                            // count from 1.
                            if (fret >= 0) { play(track, fret+1, 0, false); }
                        }
                        break;
                    default: continue;
                }
            } }
        }
    }

    // ##########################################################################
    //  FILE OUTPUT
    // ##########################################################################

    public Uiu.Wav wav(Context context) {
      // Preparation
      Analys[]              analyzeds     = beats_ANA();
      // Step length in seconds, e.g. 0.125 for a 125 ms step.
      double                increment     = (double)this.time_interval()/1000;
      HashMap<String, Uiu.Wav>  Wavs      = new HashMap<>();
      // Sounds still ringing on each track, carried from step to step so a held note keeps mixing
      // into later steps.
      HashMap<Integer, ArrayList<Play>> nowplaying = new HashMap<>();
      nowplaying.put(-1, new ArrayList<>());
      nowplaying.put( 0, new ArrayList<>());
      nowplaying.put( 1, new ArrayList<>());
      nowplaying.put( 2, new ArrayList<>());
      nowplaying.put( 3, new ArrayList<>());
      List<int[]>  wav_lines  = new ArrayList<>();
      List<int[]>  wav_rines  = new ArrayList<>();
      // Music
      for (int prog=0; prog<this.progstr().length(); prog++) { for (int b=0; b<this.beats_LEN(); b++) {
        int    cur_BEAT   = b;
        // Global step index: position 2 with 16 steps, step 5 gives 37.
        int    start      = (this.beats_LEN() * prog) + b;
        // Playing
        boolean[] stop_all_chord = new boolean[] {true,true,true,true};
        for (Analys analys : analyzeds) { if (analys.beats.length > cur_BEAT) {
            int    track    = analys.track;
            String beat = analys.beats[cur_BEAT];
            ArrayList<Play> nowplaying_for_track = nowplaying.get(track);
            switch (track) {
                case -1: // Rhythm
                    int v = Arrays.asList(Core.RHYTHM_NOTES_SHORT).indexOf(beat);
                    if (v >= 0) {
                        String note = this.drum+"_"+Core.RHYTHM_NOTES[v];
                        int idx = Arrays.asList(Core.RHYTHM_INSTS).indexOf(this.drum);
                        float gain = Core.RHYTHM_GAINS[idx];
                        for (int i=0; i<nowplaying_for_track.size(); i++) {
                            // A drum hit restarts its sample by dropping the earlier Play of the
                            // same note.
                            if (nowplaying_for_track.get(i).note.equals(note)) { nowplaying_for_track.remove(i); }
                        }
                        nowplaying_for_track.add(new Play(note, gain, start, -1));
                    }
                break;
                case  0: // Melody Part 0
                case  1: // Melody Part 1
                case  2: // Melody Part 2
                case  3: // Melody Part 3
                    if (!beat.equals(" ")) {
                        if (stop_all_chord[track]) {
                            stop_all_chord[track] = false;
                            // As in timer_run, the first non-blank step on a track ends its
                            // ringing notes.
                            nowplaying_for_track.clear();
                        }
                    }
                    int frets_idx = Arrays.asList(Core.MELODY_FRETS_SHORT).indexOf(beat);
                    if (frets_idx >= 0) {
                        int fret  = frets_idx+1;
                        String note  = fret_to_note(fret, key, this.chd(prog), 0);
                        String fnote = this.insts[track]+"_"+note;
                        int idx = Arrays.asList(Core.MELODY_INSTS).indexOf(this.insts[track]);
                        float gain = Core.MELODY_GAINS[idx];
                        nowplaying_for_track.add(new Play(fnote, gain, start, fret));
                    }
                    break;
                default: continue;
            }
        } }
        ArrayList<Uiu.WavMixing> WavMixings = new ArrayList<>();
        for (ArrayList<Play> listing : nowplaying.values()) { for (Play listed : listing) {
            // Get Wav
            if (Wavs.get(listed.note) == null) {
                Uiu.Wav wav = new Uiu.Wav(Uiu.from_asset(context, "CommonSound", listed.note+".wav"));
                Wavs.put(listed.note, wav);
            }
            // Offset is (started_index - start) * increment: 0 for a sound begun this step, and
            // -0.25 s for one begun two steps earlier at 0.125 s a step.
            WavMixings.add(new Uiu.WavMixing(Wavs.get(listed.note), listed.gain, ((double)listed.started_index - start) * increment, 0.00));
        }  }
        // Each step is mixed to one step length; the two arrays returned are collected in order
        // and joined by press at the end.
        int[][] wav_press = Uiu.remix(increment * 1.00, WavMixings.toArray( new Uiu.WavMixing[WavMixings.size()] ));
        wav_lines.add(wav_press[0]);
        wav_rines.add(wav_press[1]);
      } }
      return Uiu.press(Uiu.list2ary_int(wav_lines), Uiu.list2ary_int(wav_rines)); 
    }

    /**
     * One parsed pattern line: track -1 for drums or 0 to 3 for melody, and its step symbols in
     * order.
     */
    public static class Analys {
        public int     track;
        public String[] beats;
        public Analys(int track, String [] beats) {
            this.track = track;
            this.beats = beats;
        }
    }

    /**
     * Position snapshot returned by the increment helpers; an inner class, so it is built with
     * this.new.
     */
    public class Moment {
        public int prog;
        public int beat;
        public String key;
        Moment(int beat, int prog, String key) {
            this.beat = beat;
            this.prog = prog;
            this.key  = key;
        }
    }

    /**
     * A note sounding from live play, kept by fret in prev_sound_of_frets; play passes null for
     * date.
     */
    private static class Playin {
        String inst;
        String note;
        Date   date;
        Playin(String inst, String note, Date date) {
            this.inst = inst;
            this.note = note;
            this.date = date;
        }
    }

    // A sound scheduled in the rendered output, started at the given beat index
    private static class Play {
        String note;
        float  gain;
        int    started_index;
        /**
         * Fret from 1 for melody sounds, -1 for drum hits.
         */
        int    started_fret;
        Play(String note, float gain, int started_index, int started_fret) {
            this.note          = note;
            this.gain          = gain;
            this.started_index = started_index;
            this.started_fret  = started_fret;
        }
    }

}
