/*
 * Generates random songs. gogo_juke takes or draws a tempo, key and step count, then draws a chord
 * progression, a five-line beat pattern, four melody instruments and a drum, builds a file name
 * from these, and passes everything to Juke's constructor. gogo_groove picks the step count as the
 * length of a DRUM_SAMPLES entry, and gogo_drum, gogo_bass and gogo_riff keep only samples of
 * exactly that length, so the three sample tables must share lengths. When
 * INST_LIMITED_BY_SDP_FEAT is set, instrument choices are narrowed to names found in
 * Sdp.wavfiles().
 */
package com.ixsalor.CommonClass.JukePlayer;

import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Arrays;

// djgpクラス
public class Djgp {
    //---------- 定数 ----------
    public static boolean INST_LIMITED_BY_SDP_FEAT = true;

    // コードのリスト（理論構成に忠実）
    private static final String[] CHORD_REPLACE = new String[]{
            "1","1","1","1","2","2",
            "3","3","4","4","4","5","5","5","6","6","6","6","7"};
    // コード推移
    private static final String[] CHORD_THEORY = new String[]{"6","2","5","1","4","7","3","6"};

    // ドラムのベースリズム
    private static final String[] DRUM_SAMPLES = new String[]{
            "b  b  ", "b   b   ", "b       ", "o       ",
            "b xb xb xb x", "b   b   b   b   ",
            "b x b s b x b s ", "o               "
    };

    /**
     * Bass templates cover lengths 6, 8, 12 and 16 (two of length 8), which matches every
     * DRUM_SAMPLES length.
     */
    private static final String[] BASS_SAMPLES = new String[]{
            "1  1  ", "1  1    ", "1 5 1 5 ", "1 11 11 11 1",
            "1   1 a 1   1 a "
    };

    /**
     * There is one all-space riff template per step count. gogo_riff fills it in rather than
     * starting from fixed notes.
     */
    private static final String[] RIFF_SAMPLES = new String[]{
            "      ", "        ", "            ", "                "
    };

    /**
     * gogo_riff draws only from the first 4*((int)(10*ity)+1) of these 44 entries. ity 0 gives the
     * first four ("a","a","a","."), 0.5 gives the first 24, and 1.0 gives all 44, so ity must stay
     * at or below 1.0 to keep the index in range.
     */
    private static final String[] RIFF_REPLACE = new String[]{
            "a","a","a",".", "a","a","c",".", "c","c","c",".",
            "e","e","e","e", "A","A","A",".", "A","A","C",".",
            "C","C","C",".", "b","b","d","d", "f","f","g","g",
            "b","d","f","g", "B","D","F","G"};

    /**
     * gogo_bass draws uniformly from these 16 entries to overwrite random steps of a bass
     * template.
     */
    private static final String[] BASS_REPLACE = new String[]{
            "1","1",".",".", "5","5","a","a",
            "A","2","7","6", "3","e","f","g"
    };

    //---------- 現役メソッド ----------

    public static String chd_string(int chd, String key){
        // Entries are indexed by degree minus one, marking degrees 2, 3, 6 and 7 as minor.
        String[] crds = new String[]{"","m","m","","","m","m"};
        // Fret 1 on string chd gives the root of the chd-th degree. With fret 1 and shift 0,
        // fret_to_note's carry keeps the index in 0 to 11, so it indexes the 12-entry name arrays
        // directly. Example: key "D" with chd 2 gives 2+2=4, which is "e1", so diff is 4.
        int diff = Arrays.asList(Core.MELODY_NOTES).indexOf(Core.fret_to_note(1, key, chd, 0));
        String ret = "";
        String[] cnames = new String[]{"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
        String CAP_KEYS = "GDAEB";
        // Keys G, D, A, E and B take sharp names from cnames, and all other keys take the flat
        // names in LEGEND_KEYS. The example above therefore gives "Em".
        if (CAP_KEYS.contains(key)) {
            ret = cnames[diff] + crds[chd - 1];
        } else {
            ret = Core.LEGEND_KEYS[diff] + crds[chd - 1];
        }
        return ret;
    }

    public static String chds_string(String chds, String key){
        // Only the first line of the chord pattern is read, and each element is parsed as a
        // degree, so a non-digit throws NumberFormatException. For example, "6415" in key C gives
        // Am, F, C and G.
        String[] crds = Uiu.chars(chds.split("\n",0)[0]);
        String[] crds_str = new String[crds.length];
        for (int i=0, l=crds.length; i<l; i++){
            crds_str[i] = chd_string(Integer.parseInt(crds[i]), key);
        }
        return Uiu.chars_join(crds_str);
    }

    // jukeの自動生成を行う
    public static Juke gogo_juke(int cc, float ity, String gk, int gt, int bc){
        // A negative tempo or groove, or a null key, means "draw one". bc must be settled before
        // gogo_beats, and key, tempo, groove and chords must all be set before gogo_file.
        if (gt < 0) {
            gt = gogo_tempo();
        }
        if (gk == null) {
            gk = gogo_key();
        }
        if (bc < 0) {
            bc = gogo_groove();
        }
        // cc must be at least 1, because gogo_chords always writes the first element.
        String cp = gogo_chords(cc, ity);
        String bp = gogo_beats(bc, ity);
        String[] gi = gogo_insts();
        String gd = gogo_drums();
        String file = gogo_file(gk, gt, bc, cp);
        return new Juke("auto", file, gt, gk, cp, bp, gi, null, gd);
    }

    //---------- ユーティリティ ----------
    public static String gogo_file(String gk, int gt, int bc, String cp) {
        // Example: key "D", tempo 115 and groove 8 give "D_115_8groove_" plus the chord names,
        // then "_" plus Uiu.key(4) and ".juc".
        return gk + "_" + gt + "_" + bc + "groove_" + chds_string(cp, gk) + "_" + Uiu.key(4) + ".juc";
    }

    // ランダムなテンポを設定
    public static int gogo_tempo(){
        // The tempo is 90 plus a random multiple of 5.
        return 90 + 5 * Uiu.rnd(0, 10);
    }

    // ランダムなキーを設定
    public static String gogo_key() {
        return Core.LEGEND_KEYS[Uiu.rnd(0, 12)];
    }

    // ランダムなコード進行を設定
    public static String gogo_chords(int cc, float ity){
        String[] ret = new String[cc];
        // In CHORD_REPLACE, degrees 1 and 6 each appear four times and 7 only once out of 19,
        // which weights the first chord.
        ret[0] = CHORD_REPLACE[Uiu.rnd(0,CHORD_REPLACE.length)];
        for (int i=1; i<cc; i++) {
            // 強度に応じて揺らぎを変える
            int ran = Uiu.rnd(0,100+((int)(100*ity)));
            if (ran < 50) {
                // 50%は理論押し
                int theory_phase = Arrays.asList(CHORD_THEORY).indexOf(ret[i-1]);
                ret[i] = CHORD_THEORY[theory_phase+1];
            } else if (ran < 70) {
                // 20%は進行押し
                String index = "1";
                // Degrees 6 and 7 wrap to 1, and any other degree steps up by one (for example "4"
                // becomes "5").
                if (!"67".contains(ret[i-1])) {
                    index = Integer.toString(Integer.parseInt(ret[i-1])+1);
                }
                ret[i] = index;
            } else if (ran < 90) {
                // 20%は後退押し
                String index = "6";
                // Degree 1 wraps to 6, and any other degree steps down by one.
                if (!"1".equals(ret[i-1])) {
                    index = Integer.toString(Integer.parseInt(ret[i-1])-1);
                }
                ret[i] = index;
            } else {
                // 10%は開放
                ret[i] = CHORD_REPLACE[Uiu.rnd(0,CHORD_REPLACE.length)];
                // A chord equal to the previous one is redrawn only once, so a repeat can still
                // occur.
                if (ret[i].equals(ret[i-1])) {
                    ret[i] = CHORD_REPLACE[Uiu.rnd(0,CHORD_REPLACE.length)];
                }
            }
        }
        return Uiu.chars_join(ret);
    }

    // ランダムなドラムベースリズムセクションを取得
    public static int gogo_groove() {
        // ドラムサンプルの長さを集めて一つ選ぶ
        ArrayList<Integer> patarr = new ArrayList<>();
        // Sample lengths are 6, 8, 8, 8, 12, 16, 16 and 16, so 8 and 16 are each three times as
        // likely as 6 or 12.
        for (String samp : DRUM_SAMPLES) {
            patarr.add(samp.length());
        }
        int ret = patarr.get(Uiu.rnd(0, patarr.size()));
        return ret;
    }

    // ランダムなビートパターンを設定（改行区切りでドラム・ベース・リフ3本の順）
    public static String gogo_beats(int bc, float ity){
        String db = gogo_drum(bc,ity);
        String bb = gogo_bass(bc,ity);
        String r1 = gogo_riff(bc,ity);
        // The second and third riffs are redrawn until, at every step where an earlier riff is not
        // a space, they differ from it.
        String r2 = gogo_riff(bc,ity,new String[]{r1});
        String r3 = gogo_riff(bc,ity,new String[]{r1,r2});

        String[] r1a = Uiu.chars(r1);
        String[] r2a = Uiu.chars(r2);
        String[] r3a = Uiu.chars(r3);

        // A "." in one riff becomes a space when either other riff is not a space at that step.
        // The lines run in order, so r2 is checked against r1 after r1 has already been updated.
        for (int i=0; i<bc; i++) {
            if (r1a[i].equals(".") && !r2a[i].equals(" ")) {r1a[i] = " ";}
            if (r1a[i].equals(".") && !r3a[i].equals(" ")) {r1a[i] = " ";}
            if (r2a[i].equals(".") && !r3a[i].equals(" ")) {r2a[i] = " ";}
            if (r2a[i].equals(".") && !r1a[i].equals(" ")) {r2a[i] = " ";}
            if (r3a[i].equals(".") && !r1a[i].equals(" ")) {r3a[i] = " ";}
            if (r3a[i].equals(".") && !r2a[i].equals(" ")) {r3a[i] = " ";}
        }
        r1 = Uiu.chars_join(r1a);
        r2 = Uiu.chars_join(r2a);
        r3 = Uiu.chars_join(r3a);

        // The line order is drums "dr:", bass "t3:", then the three riffs "t2:".
        return "dr:"+db+"\nt3:"+bb+"\nt2:"+r1+"\nt2:"+r2+"\nt2:"+r3+"\n";
    }
    // ランダムなドラムのパターンを取得する
    public static String gogo_drum(int bc, float ity){
        // ドラムサンプルの中から同bc内のパターンを選択
        ArrayList<String> patarr = new ArrayList<>();
        for (String samp : DRUM_SAMPLES) {
            // bc must equal a sample length (6, 8, 12 or 16), otherwise the list is empty and get
            // fails.
            if (samp.length() == bc) {patarr.add(samp);}
        }
        String ret = patarr.get(Uiu.rnd(0, patarr.size()));
        String[] retarr = Uiu.chars(ret);

        // 強度に応じてランダムにノートを置く
        for (int i=0; i<bc*ity+1; i++) {
            int place = Uiu.rnd(0, bc);
            retarr[place] = Core.RHYTHM_NOTES_SHORT[Uiu.rnd(0,Core.RHYTHM_NOTES_SHORT.length)];
        }
        ret = Uiu.chars_join(retarr);
        return ret;
    }

    // ランダムなベースのパターンを取得する
    public static String gogo_bass(int bc, float ity) {
        // ベースサンプルの中から同bc内のパターンを選択
        ArrayList<String> patarr = new ArrayList<>();
        for (String samp : BASS_SAMPLES) {
            if (samp.length() == bc) {patarr.add(samp);}
        }
        String ret = patarr.get(Uiu.rnd(0, patarr.size()));
        String[] retarr = Uiu.chars(ret);

        // 強度に応じてランダムにfretを選択する
        for (int i=0; i<bc*ity+1; i++) {
            int place = Uiu.rnd(0, bc);
            retarr[place] = BASS_REPLACE[Uiu.rnd(0,BASS_REPLACE.length)];
        }
        ret = Uiu.chars_join(retarr);
        return ret;
    }

    // ランダムなリフのパターンを取得する
    public static String gogo_riff(int bc, float ity, String[] ret_arrs) {
        String retstr = "init";
        String[] retarr = new String[]{};
        ArrayList<String[]> arealnum = new ArrayList<>();
        for (int i=0; i<ret_arrs.length; i++){
            arealnum.add(Uiu.chars(ret_arrs[i]));
        }
        boolean isconti = true;
        // There is no cap on retries. The loop ends only when a draw clashes with no earlier riff.
        while (isconti) {
            isconti = false;

            retstr = gogo_riff(bc,ity);
            retarr = Uiu.chars(retstr);
            // 各リフ内で，値がある場所が同じ場合リトライ
            for (String[] arealstr: arealnum) {
                // Steps are compared only up to the shorter of the two riffs.
                for (int i=0, cnt=Math.min(arealstr.length,retarr.length); i<cnt; i++) {
                    if (!arealstr[i].equals(" ") && retarr[i].equals(arealstr[i])) {
                        isconti = true;
                    }
                }
            }
        }
        return Uiu.chars_join(retarr);
    }

    public static String gogo_riff(int bc, float ity) {
        // リフサンプルの中から同bc内のパターンを選択
        ArrayList<String> patarr = new ArrayList<>();
        for (String samp : RIFF_SAMPLES) {
            if (samp.length() == bc) {patarr.add(samp);}
        }
        String ret = patarr.get(Uiu.rnd(0, patarr.size()));
        String[] retarr = Uiu.chars(ret);

        // 強度に応じてランダムにfretを選択する
        for (int i=0; i<bc*ity+1; i++) {
            int place = Uiu.rnd(0, 100);
            // Half the draws land on strong steps: 0 or 3 for 6 steps, otherwise quarter points
            // such as 0, 4, 8 and 12 for 16 steps. Thirty percent land on an offbeat, and the rest
            // land anywhere.
            if (place < 50) {
                if (bc == 6) {
                    place = Uiu.rnd(0, 2)*3;
                } else {
                    place = Uiu.rnd(0, 4)*retarr.length/4;
                }
            } else if (place < 80) {
                if (bc == 6) {
                    place = Uiu.rnd(0, 2)*3+2;
                } else {
                    place = 2;
                    // This sum equals 8 only for length 8 with a zero draw, which gives place 1.
                    // Lengths 12 and 16 always use place 2.
                    if (Uiu.rnd(0, 4)*retarr.length/4+retarr.length == 8) {
                        place = 1;
                    }
                }
            } else {
                place = Uiu.rnd(0, bc);
            }
            String searchElement = "";
            int searchPlace = -1;
            // The scan walks from place-1 down to 0 and keeps overwriting searchPlace. It ends
            // with the fret at the earliest step before place, or -1 if there is none.
            for (int j=0; j<place; j++) {
                searchElement = retarr[place-1-j];
                // フレットがあれば
                if (uiu_contains(Core.MELODY_FRETS_SHORT, searchElement)) {
                    searchPlace = Arrays.asList(Core.MELODY_FRETS_SHORT).indexOf(searchElement);
                }
            }

            int rnd = Uiu.rnd(0, 4*((int)(10*ity)+1));
            searchElement = RIFF_REPLACE[rnd];

            // 近い順にしていく normal → up → down
            if (searchPlace < 0) {
                retarr[place] = searchElement;
            } else if (searchPlace >= 0) {
                // ity shifts this roll upward. At ity 0.5 the value runs from 50 to 149, so the
                // fret is never repeated or raised: it moves down one a quarter of the time, and
                // otherwise a new symbol is used.
                rnd = Uiu.rnd(0, 100)+((int)(100*ity));
                if (rnd < 25) {
                    retarr[place] = Core.MELODY_FRETS_SHORT[searchPlace];
                } else if (rnd < 50) {
                    if (searchPlace < Core.MELODY_FRETS_SHORT.length-1) {
                        retarr[place] = Core.MELODY_FRETS_SHORT[searchPlace+1];
                    } else {
                        retarr[place] = searchElement;
                    }
                } else if (rnd < 75) {
                    if (searchPlace > 0) {
                        retarr[place] = Core.MELODY_FRETS_SHORT[searchPlace-1];
                    } else {
                        retarr[place] = searchElement;
                    }
                } else {
                    retarr[place] = searchElement;
                }
            }
        }
        ret = Uiu.chars_join(retarr);
        return ret;
    }

    // ランダムな楽器の組み合わせを選択する
    public static String[] gogo_insts(){
        // 候補となる楽器の一覧
        String[] minsts = Core.MELODY_INSTS;
        // 音源ファイルがある楽器に限定する
        if (INST_LIMITED_BY_SDP_FEAT) {
            minsts = sdp_feats(minsts);
        }

        String[] ret = new String[]{"","","",""};
        // 楽器の位置ごとに抽選
        ret[3] = (new String[]{"b_jbp","b_jbp",
                (uiu_contains(minsts, "b_mds")?"b_mds":"b_jbp")
        })[Uiu.rnd(0,3)];
        // The slots are filled from bass downward, and each excludes the earlier picks (the upper
        // two also exclude both basses). After 100 misses the default p_gr2 is returned, even if
        // it was already chosen.
        ret[2] = select_except(new String[]{ret[3]}, "p_gr2", minsts);
        ret[1] = select_except(new String[]{"b_jbp","b_mds",ret[2]}, "p_gr2", minsts);
        ret[0] = select_except(new String[]{"b_jbp","b_mds",ret[2],ret[1]}, "p_gr2", minsts);
        return ret;
    }

    // ランダムなドラムを選択する
    public static String gogo_drums() {
        // 候補となるドラムの一覧
        String[] rinsts = Core.RHYTHM_INSTS;
        // 音源ファイルがあるドラムに限定する
        if (INST_LIMITED_BY_SDP_FEAT) {
            rinsts = sdp_feats(rinsts);
        }

        // d_aco fills three of the five slots. d_roc and d_est each take one slot when available
        // and fall back to d_aco otherwise.
        String ret = (new String[]{"d_aco","d_aco","d_aco",
                (uiu_contains(rinsts, "d_roc")?"d_roc":"d_aco"),
                (uiu_contains(rinsts, "d_est")?"d_est":"d_aco")
        })[Uiu.rnd(0,5)];
        return ret;
    }

    // 音源ファイルがある楽器だけを返す
    private static String[] sdp_feats(String[] insts){
        ArrayList<String> ret_arr = new ArrayList<>();

        for (String inst: insts) {
            String[] checks = Sdp.wavfiles();
            // An instrument is kept when some name from Sdp.wavfiles() contains it, such as
            // "d_aco_bd.wav" for "d_aco". The list is re-read for each instrument.
            if (uiu_contains(checks, inst)) {
                ret_arr.add(inst);
            }
        }
        String[] ret = ret_arr.toArray(new String[ret_arr.size()]);
        return ret;
    }

    // 除外リストにない楽器をランダムに選ぶ 100回試して見つからなければデフォルトを返す
    private static String select_except(String[] except, String default_, String[] array_){
        String ret = default_;
        // After 100 random picks that all hit the except list, default_ is returned.
        for (int i=0, max=100; i<max; i++) {
            int pt = Uiu.rnd(0,array_.length);
            if (!uiu_contains(except, array_[pt])) {
                ret = array_[pt];
                break;
            }
        }
        return ret;
    }

    // 配列の中に，文字列が含まれるかを調べる
    public static boolean uiu_contains(String[] findIn, String findWhat) {
        boolean ret = false;
        for (String str: findIn) {
            // This is a substring test, not equality, so "b_j" matches "b_jbp". An empty array
            // gives false.
            if(str.contains(findWhat)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

}
