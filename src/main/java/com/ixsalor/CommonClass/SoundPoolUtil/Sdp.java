/*
 * Loads .wav assets into one shared static SoundPool, keyed by asset file name, and plays, loops
 * or stops them by that key. poweron_Sounds must run first because it builds the pool that every
 * other method uses. It seeds every matching key before any load starts and forwards each load
 * completion to the LoadedTask through load_listener. OnPlay keeps at most one stream per key, so
 * play and loop end a key's earlier stream before starting a new one.
 */
package com.ixsalor.CommonClass.SoundPoolUtil;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Sdp {  // ★　すべてstatic.

    /**
     * Receives the running number of finished loads and the number of keys in Sounds.
     */
    public interface LoadedTask {
        public void task(int count, int total);
    }

    //-----------------------------------------------
    static SoundPool Pool;
    /**
     * Holds the SoundPool sound ID for each key; -1 marks a key whose load call has not been made
     * yet.
     */
    static HashMap<String, Integer> Sounds = new HashMap<String, Integer>();
    /**
     * Holds the stream ID of each key's current playback, which stop needs to end it.
     */
    static HashMap<String, Integer> OnPlay = new HashMap<String, Integer>();
    //-----------------------------------------------
    static LoadedTask Loaded;
    /**
     * Counts load-complete callbacks and is never reset, so a second poweron_Sounds goes on
     * counting from the earlier total.
     */
    static int loadCount = 0;

    //-----------------------------------------------
    // アセット内の.wavの読込
    public static void poweron_Sounds(Context context, String[] shorter, final String dir, LoadedTask l) {
        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        Pool = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(12).build();

        try {
            AssetManager as = context.getResources().getAssets();

            String[] list = as.list(dir == null ? "" : dir);
            ArrayList<String> list2 = new ArrayList<>();

            // A file is kept when its name contains ".wav" and also contains any entry of shorter;
            // the break adds a match once, so "se_jump.wav" with shorter {"jump", "se"} is listed
            // one time.
            for (String file : list) {
                if (file.contains(".wav")) {
                    for (String sho : shorter) {
                        if (file.contains(sho)) {
                            list2.add(file);
                            break;
                        }
                    }
                }
            }
            // Putting every key before the first load makes Sounds.size() already equal to the
            // final total when the first completion is reported.
            for (String akey : list2) Sounds.put(akey, -1);

            if (l != null) {
                Loaded = l;
                // The listener is registered before any load call, so no completion arrives before
                // it exists.
                Pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        load_listener();
                    }
                });
            }

            for (String akey : list2) {
                // With a null dir the path is the bare file name; otherwise it becomes "dir/name".
                AssetFileDescriptor afd = as.openFd((dir == null ? "" : dir + "/") + akey);
                int soundId = Pool.load(afd, 1);
                afd.close();
                Sounds.put(akey, soundId);
            }
        } catch (IOException e) { e.printStackTrace(); }
    }

    public static void load_listener() {
        loadCount += 1;
        // The count is reported for every callback whatever its status, and Sounds.size() also
        // counts keys added through deploy_Sounds.
        Loaded.task(loadCount, Sounds.size());
    }

    //-----------------------------------------------
    public static void deploy_Sounds(String skey, final String fpath) {
        int soundId = Pool.load(fpath, 1);  //非同期読込
        // Any stream still playing under skey is stopped before the key points at the new sound
        // ID.
        stop(skey);
        Sounds.put(skey, soundId);
    }

    //-----------------------------------------------
    public static String[] wavfiles() {
        return Sounds.keySet().toArray(new String[Sounds.size()]);
    }

    //-----------------------------------------------
    public static void play(String skey, float scale) {
        // Zero, negative and NaN scales all become 1.0, because NaN > 0 is false; the scale is
        // used as both left and right volume.
        if (!(scale > 0))
            scale = 1.0f;
        stop(skey);
        int soundId = Sounds.get(skey);
        // Priority 0, loop 0 so the sound plays once, rate 1.0.
        int once = Pool.play(soundId, scale, scale, 0, 0, 1.0f);
        OnPlay.put(skey, once);
    }

    public static void stop(String skey) {
        if (OnPlay.get(skey) != null) {
            int once = OnPlay.get(skey);
            Pool.stop(once);
            OnPlay.remove(skey);
        }
    }

    public static void loop(String skey, float scale) {
        if (!(scale > 0))
            scale = 1.0f;
        stop(skey);
        int soundId = Sounds.get(skey);
        int once = Pool.play(soundId, scale, scale, 0, -1, 1.0f);  // 0:優先度 -1:無限ループ
        OnPlay.put(skey, once);
    }
}
