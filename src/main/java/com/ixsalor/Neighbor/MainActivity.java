/*
 * Builds a portrait, full-screen layout with a Google MapView at the bottom, four Neighbor views,
 * an Aav panel and a full-size Imv layer on top. It then captures a bitmap of the map around the
 * device's first GPS fix and passes it to every Neighbor. Control runs from getMapAsync to
 * map_ready, through the permission check and GPS start, to gps_locaton_chaned. From there
 * camera_move_and_snap, map_camera_idle, map_loaded and map_snapshot follow in that order, each
 * registering the next as a map callback. Each Activity lifecycle callback is forwarded to the
 * MapView, and the static ma lets Zzu reach this instance.
 */
package com.ixsalor.Neighbor;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity 
{
    //資材
    public static Bitmap loaded_map;
    /**
     * Set in onCreate before the Neighbors, Aav and buttons are built. Zzu reads nb_array, lay and
     * lat/lon and moves the camera through it.
     */
    public static MainActivity ma;
    public MapView mv;
    public RelativeLayout lay;

    //画面サイズ
    public static int devW;
    public static int devH;
    private  final int NBH = 125;
    private  final int SBH = 80;                            //画面下の余白

    //子どもたち
    public ArrayList<Neighbor> nb_array = new ArrayList<Neighbor>();
    /**
     * One map instance is passed to all four Neighbor constructors, so they all share it.
     */
    public HashMap<Integer, Mono> shared_mono_Dic = new HashMap<Integer, Mono>();
    GoogleMap googleMap = null;
    /**
     * Both stay null until a position is known, and gps_locaton_chaned treats null as "no fix
     * yet". Zzu.move_clo also writes them.
     */
    public Double lat = null;
    public Double lon = null;
    public static final int Imv_TITLE_OFS = 370;
    public Nbu.Imv imv;
    public Aav aav;

    //センサ
    public float azi;

    //その他定数・変数
    public static final int Aav_HEIGHT = 556;


    @Override
    protected  void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //画面サイズをセット
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Uiu.keep_full_screen(this);
        lay = new RelativeLayout(this);
        setContentView(lay);
        devW = Uiu.devsize(this).x;
        // devH is the real screen height minus the SBH bottom margin of 80; for example, a real
        // height of 2400 gives 2320. The map and the overlays are sized from devW and devH.
        devH = Uiu.devsize_real(this).y - SBH;

        //センサ活性化
        Uiu.poweron_Sensor(this);

        //SE
        Sdp.poweron_Sounds(this, new String[]{"_splice"},"CommonSound",null);

        //地図生成
        GoogleMapOptions options = new GoogleMapOptions().mapType(GoogleMap.MAP_TYPE_NORMAL);
        mv = new MapView(this, options);
        mv.setLayoutParams(Uiu.rlp(0, 0, devW, devH));
        // map_ready runs once the GoogleMap is available and starts the location chain.
        mv.getMapAsync(this::map_ready);
        mv.onCreate(savedInstanceState);
        lay.addView(mv); //マップ本体を追加
        ma = this;

        //プレイヤー数
        Nbu.current_player_num = 2;

        //Neighborを4つ作る
        for(int i = 0; i < 4; i++)
        {
            // Each Neighbor gets its index i, which is also passed to re_form.
            Neighbor nb = new Neighbor(this, Uiu.rlp(0,0,10,10), i, shared_mono_Dic );
            nb.re_form(i);
            nb_array.add(nb);
        }

        //順序はNeighbor＞aav＞imv
        for(int i = 3; i >= 0; i--) {
            // A RelativeLayout draws later children above earlier ones. Adding 3 down to 0 puts
            // Neighbor 0 above the other Neighbors, and Aav and Imv, added afterwards, above all
            // of them.
            lay.addView(nb_array.get(i));
        }

        //Aavを作る
        int x = devW / 2;
        int y = devH / 2;
        int w = devW;
        int h = MainActivity.Aav_HEIGHT;
        // Centred on the screen at (devW/2, devH/2), full width and Aav_HEIGHT tall.
        RelativeLayout.LayoutParams r = Uiu.rlp_center(x, y, w, h);
        aav = new Aav(this, r );
        lay.addView(aav);

        imv = new Nbu.Imv(this, Uiu.rlp(0,0,devW, devH), Neighbor.game_mode ); //固定画像
        lay.addView(imv);

        //ボタンを作る
        Zzu.create_buttons();
    }

    // Activityのライフサイクルとライフサイクル毎のMapViewのライフサイクルを合わせる
    @Override
    protected void onStart() {
        super.onStart();
        mv.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mv.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mv.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mv.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mv.onLowMemory();
    }

    //マップの準備ができたら
    public void map_ready(GoogleMap new_googleMap)
    {
        googleMap = new_googleMap;
        // With permission already granted, GPS starts at once. Otherwise the request's answer
        // arrives in onRequestPermissionsResult, which starts GPS then.
        if (UiuMap.granted_GPS(this)) {
            UiuMap.poweron_gps(this, this::gps_locaton_chaned);
        }
        else {
            UiuMap.request_GPS(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes are ignored.
        if (requestCode == UiuMap.GPS_REQUEST_CODE) {
            if (Uiu.idx(grantResults, 0) >= 0) {
                UiuMap.poweron_gps(this, this::gps_locaton_chaned);
            }
        }
    }
    public void gps_locaton_chaned(Location location)
    {
        //初回の位置だけ使う
        if (!(lon == null || lat == null)) {
            return;
        }

        lat = location.getLatitude();
        lon = location.getLongitude();
        // The value from Uiu.atu_azimuth becomes the camera bearing.
        azi = Uiu.atu_azimuth();
        camera_move_and_snap(lat, lon, azi);
        // Location updates are removed after the first usable fix.
        UiuMap.poweroff_gps(this::gps_locaton_chaned); //取得したらオフ
    }
    public void camera_move_and_snap(double lat,  double lon, float azi)
    {
        // The idle listener is set before the move, so the idle event that follows this move
        // continues the chain.
        googleMap.setOnCameraIdleListener(this::map_camera_idle);
        UiuMap.map_move(googleMap, lat, lon, 14f, azi, 0f);
    }
    public void map_camera_idle()  //次
    {
        // Camera idle does not mean the tiles are drawn, so the snapshot waits for the map-loaded
        // callback.
        googleMap.setOnMapLoadedCallback(this::map_loaded);
    }
    public void map_loaded()  //次
    {
        googleMap.snapshot(this::map_snapshot);
    }

    public void map_snapshot(Bitmap bitmap)
    {
        // Kept static so any code can read it; each Neighbor is notified afterwards.
        loaded_map = bitmap;
        for (Neighbor nb: nb_array)
        {
            nb.map_loaded_handler();
        }
    }

}
