/*
 * Holds debug button handlers and the code that lays out their buttons. create_buttons adds a grid
 * of buttons to MainActivity.ma.lay, three columns wide, but only when is_debug is true. The
 * handlers change every Neighbor's timer interval and toggle static flags. Others jump the map
 * camera to a fixed point, save a PNG crop of the owner Neighbor, or open a web page. Every
 * handler reaches the activity through MainActivity.ma, so they need onCreate to have run.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixsalor.CommonClass.SoundPoolUtil.Sdp;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.io.IOException;
import java.io.OutputStream;

//ボタンハンドラ群
public class Zzu
{
    private static final boolean is_debug = false;
    public static boolean is_bird_eye = false;
    public static boolean is_owner_hyde = false;

    static void ti10ms(View view)
    {
        for (Neighbor nb: MainActivity.ma.nb_array)
        {
            nb.timer_millisec_change(10);
        }
    }
    static void ti50ms(View view)
    {
        for (Neighbor nb: MainActivity.ma.nb_array)
        {
            nb.timer_millisec_change(50);
        }
    }
    static void ti200ms(View view)
    {
        for (Neighbor nb: MainActivity.ma.nb_array)
        {
            nb.timer_millisec_change(200);
        }
    }
    static void bird(View view)
    {
        is_bird_eye = !is_bird_eye;
    }
    static void hyde(View view)
    {
        is_owner_hyde = !is_owner_hyde;
    }
    static void yuig(View view)
    {
        //度・分・秒で指定した地点へ移動
        move_clo(35.0, 18.0, 40.0,
                 139.0, 32.0, 49.0, 0);
    }

    static void move_clo(double latDeg, double latMin, double latSec,
                          double lonDeg, double lonMin, double lonSec,
                       float az)
    {
        // Degrees, minutes and seconds become decimal degrees: 35°18'40" gives 35 + 18/60 +
        // 40/3600 ≈ 35.3111.
        MainActivity.ma.lat = latDeg + latMin/60 + (latSec / 60 / 60);
        MainActivity.ma.lon = lonDeg + lonMin/60 + (lonSec / 60 / 60);
        MainActivity.ma.azi = az;
        // Because lat and lon are now non-null, gps_locaton_chaned ignores any later GPS fixes.
        MainActivity.ma.camera_move_and_snap(MainActivity.ma.lat, MainActivity.ma.lon, MainActivity.ma.azi);
    }

    static void snap(View view)
    {
        Sdp.play("_splice_uh.wav", 1.0f);
        Uiu.DateStrings s = new Uiu.DateStrings();
        String date_hour = s.day + "_" + s.hour + s.min + "_" + s.sec + s.milli_sec;
        // A centre of (0.5, 0.5) with a size ratio of 1.0 in both axes crops the whole view, and
        // the timestamp becomes the file id.
        snap_owner_view(0.5f, 0.5f, 1.0f, 1.0f, date_hour);
    }
    //オーナーのNeighborを切り抜いてPNGで保存する
    public static void snap_owner_view(float dx, float dy, float rx, float ry, String id)
    {
        Neighbor view = Nbu.get_owner_neighbor();
        int imageWidth = view.getWidth();
        int imageHeight = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        // PixelCopy copies the view's on-screen pixels asynchronously. The callback runs on the
        // Handler created here, which is bound to the calling thread's Looper.
        PixelCopy.request(view, bitmap,(copyResult) -> {
            if (copyResult == PixelCopy.SUCCESS)
            {
                int ofsx = (int) (dx * imageWidth);
                int ofsy = (int) (dy * imageHeight);
                int widthCrop = (int) (rx * imageWidth);
                int heightCrop = (int) (ry *  imageHeight);
                // The crop rectangle is centred on (ofsx, ofsy). For a width of 1000, dx 0.5 and
                // rx 0.6: ofsx is 500 and widthCrop is 600, so the source spans x 200 to 800.
                int xCrop = ofsx - (widthCrop / 2);
                int yCrop = ofsy - (heightCrop / 2);
                Bitmap crop = Bitmap.createBitmap(widthCrop, heightCrop, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(crop);
                Paint paint = new Paint();
                canvas.drawBitmap(
                        bitmap,
                        new Rect(xCrop, yCrop, ofsx + widthCrop / 2, ofsy + heightCrop / 2),
                        new Rect(0, 0, widthCrop, heightCrop),
                        paint
                );
                // The file is named game_mode_id.png and written under "Imgs". Try-with-resources
                // closes the stream, and an IOException is only logged.
                String fname = Neighbor.game_mode + "_" + id;
                fname += ".png";
                try (OutputStream os = Uiu.into_files(MainActivity.ma, fname, "Imgs"))
                {
                    crop.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                catch (IOException e)
                {
                    Uiu.log("snap %s", e);
                }
            }
        },
        new Handler());
    }
    static void web(View view)
    {
        Uiu.web("https://neighbor.example", MainActivity.ma);
    }
    private static void btn_clo(int xcls, int yridx, int yridxHbs, String id, View.OnClickListener onClickListener)
    {
        int w = MainActivity.devW;
        int h = MainActivity.devH;
        int xcs = 3;                             // button_column_size = 3
        // One row is a tenth of the height left after 500 px. For h 2320: (1820/2)/5 = 182.
        int bredgH = ((h - 500) / 2) / 5;        //ボタン1段の高さ
        int buttonWidth = w / xcs;
        // The x centre of column xcls. For w 1080, each button is 360 wide, and column 1 is
        // centred at 540.
        int col0 = xcls * buttonWidth + buttonWidth / 2;
        // Row 0 ends at h/2 - 250, and higher row indices move up by bredgH. A button spans
        // yridxHbs rows, centred nh/2 above line0. For h 2320, row 0 spans 728 to 910.
        int line0 = h / 2 - 250 - yridx * bredgH;
        int nh = bredgH * yridxHbs;
        RelativeLayout.LayoutParams layoutParams = Uiu.rlp_center(col0, line0 - nh / 2, buttonWidth, nh);
        // 0xFF00708F is an opaque ARGB colour.
        Button button = Uiu.button(MainActivity.ma, layoutParams, id, 0xFF00708F, onClickListener);
        MainActivity.ma.lay.addView(button);
    }

    static  void create_buttons()
    {
        // While is_debug is false, no buttons are added.
        if (!is_debug) return;
        btn_clo(0, 0, 1, "ti10ms", Zzu::ti10ms);
        btn_clo(1, 0, 1, "ti50ms", Zzu::ti50ms);
        btn_clo(2, 0, 1, "ti200ms", Zzu::ti200ms);
        btn_clo(0, 1, 1, "bird", Zzu::bird);
        btn_clo(1, 1, 1, "hyde", Zzu::hyde);
        btn_clo(2, 1, 1, "yuig", Zzu::yuig);
        btn_clo(0, 2, 1, "snap", Zzu::snap);
        btn_clo(1, 2, 1, "web", Zzu::web);
    }
}
