/*
 * Holds one song setting (author, file name, tempo, key, chord and beat pattern strings, four
 * melody instruments and a drum), along with static tables and helpers that turn scale positions
 * into sample playback. The static block builds the LEGEND_CORE presets through the public
 * constructor, and the protected constructor copies one of those presets by file name. The
 * fret-based play and stop pass each fret, string, octave and key through frets_to_notes and
 * fret_to_note to get a name from MELODY_NOTES. They then call the String[] play and stop, which
 * send "<inst>_<note>.wav" names to Sdp, with a gain chosen per instrument when playing.
 */
package com.ixsalor.CommonClass.JukePlayer;

import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.io.Serializable;
import java.util.Arrays;

// jucクラス
public class Core implements Serializable {
    //---------- 定数 ----------
    // 楽器
    public static final String[] MELODY_INSTS = {"b_jbp","b_mds","p_gr2","s_tnd","c_vib","k_eur","g_hvm","v_sra"};
    public static final String[] RHYTHM_INSTS = {"d_aco","d_roc","d_est"};
    // キー（短縮表記）
    public static final String[] LEGEND_KEYS_SHORT = {"c", "D", "d", "E", "e", "f", "G", "g", "A", "a", "B", "b"};
    // リズムコード
    public static final String[] RHYTHM_NOTES_SHORT = {"b","f","s","m","x","o","h"};
    // メロディコード
    public static final String[] MELODY_FRETS_SHORT = {"1","2","3","4","5","6","7","a","b","c","d","e","f","g","A","B","C","D","E","F","G"};
    // レジェンドキー
    public static final String[] LEGEND_KEYS = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};
    // メロディノート
    public static final String[] MELODY_NOTES = {"c1","c1#","d1","d1#","e1","f1","f1#","g1","g1#","a1","a1#","b1","c2","c2#","d2","d2#","e2","f2","f2#","g2","g2#","a2","a2#","b2","c3","c3#","d3","d3#","e3","f3","f3#","g3","g3#","a3","a3#","b3"};
    // リズムノート
    public static final String[] RHYTHM_NOTES = {"bd","t1","sn","t2","hh","ho","t3"};

    /**
     * MELODY_GAINS lines up by position with MELODY_INSTS (eight entries each), and RHYTHM_GAINS
     * does the same with RHYTHM_INSTS (three each). play reads a gain by the instrument's index,
     * so a new instrument needs a gain at the same position.
     */
    public static final float[] MELODY_GAINS = {1.0f,1.0f,0.9f,0.35f,1.0f,0.7f,0.3f,1.0f};
    public static final float[] RHYTHM_GAINS = {0.8f,0.5f,1.0f};

    public static final Core[] LEGEND_CORE;
    static {
        // Each preset passes null for insts_reco, so it gets the constructor's four empty strings.
        // The first entry is also the fallback used by the protected constructor.
        LEGEND_CORE = new Core[] {
                new Core("none","Cmajor.juc",125,"C","1",
                        "dr:bxsxbxsx",new String[]{"p_gr2","c_vib","s_tnd","b_jbp"},null,"d_aco"),
                new Core("none","Autumn.juc",125,"Bb","25147366\n25147366\n73662511\n73667366",
                        "dr:o..x.xo..x.x\ndr:b\nt2:8....8\nt2:c....c\nt2:7....7\nt3:1..a..a..A..",
                        new String[]{"s_tnd","c_vib","p_gr2","b_jbp"},null,"d_aco"),
                new Core("none","Something.juc",115,"D","64156415\n64156415\n11334415\n11334415",
                        "dr:b xo x\nt3:a  a  \nt3:A  A  ",new String[]{"p_gr2","s_tnd","c_vib","b_jbp"},null,"d_aco"),
        };
    }

    //---------- フィールド ----------
    // プロパティ
    public String auth;
    /**
     * Besides naming the song, file is the key the protected constructor matches against the
     * presets.
     */
    public String file;
    // パラメータ
    public int tempo;
    public String key;
    public String chord_pattern;
    public String beats_pattern;
    public String[] insts;
    public String[] insts_reco;
    public String drum;

    //---------- コンストラクタ ----------
    public Core (String auth_, String file_, int tempo_, String key_,
                 String chord_pattern_, String beats_pattern_,
                 String[] insts_, String[] insts_reco_, String drum_) {
        auth = auth_;
        file = file_;
        tempo = tempo_;
        key = key_;
        chord_pattern = chord_pattern_;
        beats_pattern = beats_pattern_;
        // オプションパラメータ
        if (insts_ == null) {
            // Both default arrays have four entries, and log prints insts[0] to insts[3], so a
            // shorter insts array would throw there.
            insts = new String[]{"s_tnd","b_jbp","p_gr2","g_hvm"};
        } else {
            insts = insts_;
        }
        if (insts_reco_ == null) {
            insts_reco = new String[]{"","","",""};
        } else {
            insts_reco = insts_reco_;
        }
        if (drum_ == null) {
            drum = "d_aco";
        } else {
            drum = drum_;
        }
    }

    /**
     * The loop keeps the last preset whose file equals the key, and an unknown key leaves
     * LEGEND_CORE[0] ("Cmajor.juc"). Fields are copied by reference, so insts and insts_reco are
     * the preset's own arrays, and writing an element changes the preset too.
     */
    protected Core (String legend_core_key) {
        Core juce_ = LEGEND_CORE[0];
        for (Core juce: LEGEND_CORE){
            if (juce.file.equals(legend_core_key)) {
                juce_ = juce;
            }
        }
        auth = juce_.auth;
        file = juce_.file;
        tempo = juce_.tempo;
        key = juce_.key;
        chord_pattern = juce_.chord_pattern;
        beats_pattern = juce_.beats_pattern;
        insts = juce_.insts;
        insts_reco = juce_.insts_reco;
        drum = juce_.drum;
    }

    public void log(){
        Uiu.log("---------- Core ----------");
        Uiu.log("auth  %s",auth);
        Uiu.log("file  %s",file);
        Uiu.log("tempo %d",tempo);
        Uiu.log("key   %s",key);
        Uiu.log("chord pattern");
        Uiu.log("%s",chord_pattern);
        Uiu.log("beats pattern");
        Uiu.log("%s",beats_pattern);
        Uiu.log("insts[0] %s",insts[0]);
        Uiu.log("insts[1] %s",insts[1]);
        Uiu.log("insts[2] %s",insts[2]);
        Uiu.log("insts[3] %s",insts[3]);
        Uiu.log("drum     %s",drum);
    }

    //---------- 現役メソッド ----------

    // 指定した楽器を再生
    public static void play(String[] nts, String inst){
        // ゲインを計算(楽器ごとに音量を変える)
        float gain = 1.f;

        // Rhythm instruments are checked first, and a name found in neither list keeps a gain of
        // 1.0.
        int rinst_index = Arrays.asList(RHYTHM_INSTS).indexOf(inst);
        int minst_index = Arrays.asList(MELODY_INSTS).indexOf(inst);
        if (rinst_index >= 0) {
            gain = RHYTHM_GAINS[rinst_index];
        } else if (minst_index >= 0) {
            gain = MELODY_GAINS[minst_index];
        }

        for (int i=0, l=nts.length; i<l; i++){
            // For example, inst "d_aco" with note "bd" plays "d_aco_bd.wav" at gain 0.8.
            Sdp.play(inst + "_" + nts[i] + ".wav", gain);
        }
    }
    // 指定した楽器を停止
    public static void stop(String[] nts, String inst){
        for (int i=0, l=nts.length; i<l; i++){
            Sdp.stop(inst + "_" + nts[i] + ".wav");
        }
    }
    // 指定した楽器（システム）を再生
    public static void play(int[] frets, String key, int str, int oct, String inst, int shift){
        play(frets_to_notes(frets, key, str, oct, inst, shift), inst);
    }
    // 指定した楽器（システム）を停止
    public static void stop(int[] frets, String key, int str, int oct, String inst, int shift){
        stop(frets_to_notes(frets, key, str, oct, inst, shift), inst);
    }
    // フレット・キーをノートに変換
    private static String[] frets_to_notes(int[] frets, String key, int str, int oct, String inst, int shift){
        String[] nts = new String[frets.length];
        for (int i=0, l=frets.length; i<l; i++){
            // Adding oct*7 moves a fret up one octave per step, because every seven entries of
            // nthms add 12 semitones (nthms[7] is 12). For example, fret 3 with oct 1 becomes 10.
            nts[i] = fret_to_note(frets[i]+oct*7, key, str, shift);
        }
        return nts;
    }

    //---------- ユーティリティ ----------
    // フレット・キーをノートに変換
    public static String fret_to_note(int fret, String key, int str, int shift){

        // Fret 1 is the string's root at offset 0. Fret 0 or any negative fret maps to offset 5,
        // the same as fret 6.
        if (fret > 0) {
            fret = fret - 1;
        } else {
            fret = 5;
        }
        str = str - 1;

        int key_ = Arrays.asList(LEGEND_KEYS).indexOf(key);
        int[] nthms = new int[]{0,2,4,5,7,9,11,12,14,16,17,19,21,23,24,26,28,29,31,33,35,36,38,40,41,43,45,47};

        // key_ is the key's 0 to 11 index in LEGEND_KEYS, and nthms lists major-scale semitone
        // offsets over four octaves.
        int cur_str_nt = nthms[str] + key_;

        int carry = 0;
        // The carry drops everything an octave when the string's root would be 12 or more in this
        // key, which keeps roots inside the first octave. Example: key "Bb" (10) on str 5 gives
        // 7+10=17, so carry is -12, and fret 1 yields 7+10-12=5, which is "f1".
        if (cur_str_nt >= 12) {
            carry = -12;
        }

        int nt_pos = nthms[str + fret] + key_ + carry;
        // After the decrements, string 2 with fret%7==2 (str 3 with fret 3 or 10) is raised a
        // semitone. In key C this gives 7+1=8, which is "g1#".
        if (str == 2 && fret % 7 == 2) {
            nt_pos += 1;
        }

        nt_pos += shift;

        // Only one 36 is subtracted, which folds values from 36 to 71 into the 36-entry
        // MELODY_NOTES table.
        if (nt_pos >= 36){
            nt_pos -= 36;
        }

        return MELODY_NOTES[nt_pos];
    }

}
