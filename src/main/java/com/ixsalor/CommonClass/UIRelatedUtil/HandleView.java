/*
 * A plain View that shows a W×H off-screen bitmap, Screen, and follows a touch drag. sync turns
 * the drag into a direction vector clamped to ±1 and passes it to renew_screen, which subclasses
 * override to draw. On the first sync of a drag it adds itself to Lay, centred on the drag's start
 * point. It rotates by the negative direction angle and removes itself when tpos is null. The
 * constructor also places a blank label in the same layout, and minimize_reference_counter
 * releases both that label and the bitmap.
 */
package com.ixsalor.CommonClass.UIRelatedUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalor.CommonClass.GeometryUtil.Mat;

public class HandleView extends View {  //画面といっしょに回転するので、GLSurfaceViewでなく、ふつうのView。

    private RelativeLayout Lay;
    protected int W;
    protected int H;
    /**
     * Used only to place the dummy label.
     */
    private final int nameBarHeight = 125;
    protected Bitmap Screen;
    public int OwnerS_X = 0, OwnerS_Y = 0; //自分が呼び出された時の画面中心位置。座標を絶対位置にするために使う
    private TextView dummy_lbl = null; //画面下端に置くダミーのラベル

    //----------------------------------------------------------------------------------------------
    public HandleView(Context context, RelativeLayout lay, int w, int h){
        super(context);

        W = w;
        H = h;
        Lay = lay;
        // Screen is allocated once at w×h and redrawn in place by every renew_screen call.
        Screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Point frame = Uiu.devsize((AppCompatActivity)getContext());
        lay.addView(
                dummy_lbl = Uiu.textview(getContext(),
                        Uiu.rlp(0, frame.y+nameBarHeight-40, frame.x, 40),
                        " ", 0, 10.0f, Gravity.CENTER)
        );
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is drawn unscaled at the origin, so its w×h size matches the W×H layout given
        // in sync.
        canvas.drawBitmap(Screen, 0, 0, null);
    }

    //----------------------------------------------------------------------------------------------
    protected void renew_screen(float[] direction) {
        Canvas canvas = new Canvas(Screen);
        Paint paint = new Paint();
        // ------------------
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // ------------------
        paint.setColor(0x55ff0000);  // 半透明の赤
        canvas.drawRect(0, 0, W, H, paint);
        // ------------------
        paint.setTextSize(H * 0.2f);
        paint.setColor(0x5500ff00);  // 半透明の緑
        float text_w = paint.measureText("Handle");
        Paint.FontMetrics fa = paint.getFontMetrics();
        float text_h = (fa.ascent + fa.descent) / 2.0f;  //ascent is negative
        float cx = W / 2 - text_w / 2.0f;
        float cy = H / 2 - text_h / 2.0f;
        canvas.drawText("Handle", cx, cy, paint);
    }

    //----------------------------------------------------------------------------------------------
    public void sync(Uiu.TouchPos tpos, float z_rot, float direction_angle){
        if (tpos != null) {
            // Dividing by z_rot scales the drag, and y is flipped so that an upward drag is
            // positive; base (100,100), next (160,70) and z_rot 60 give (1.0, 0.5).
            float[] xy = {
                    (tpos.next_x - tpos.base_x) / z_rot,
                    (tpos.base_y - tpos.next_y) / z_rot,
                    0.0f
            };
            float[] rxy = Mat.m4v3(Mat.rot4("Z", -direction_angle), xy);
            // Each component is clamped on its own by dividing by its magnitude, so 2.5 becomes 1
            // and -3 becomes -1; the allowed region is a square, not a circle.
            if (1.0f < Math.abs(rxy[0])) { rxy[0] /= Math.abs(rxy[0]); }
            if (1.0f < Math.abs(rxy[1])) { rxy[1] /= Math.abs(rxy[1]); }
            renew_screen(rxy);

            // Layout is set only while the view is detached, so the view stays at the drag's start
            // point; the OwnerS offsets turn that point into absolute layout coordinates.
            if (this.getParent() == null) {
                this.setLayoutParams(Uiu.rlp_center((int)tpos.base_x + OwnerS_X, (int)tpos.base_y + OwnerS_Y, W, H)); //ＧＬ空間と異なる2D空間の設定
                Lay.addView(this);
            }
            // Rotation and redraw are applied on every sync, including the first.
            this.setRotation(-direction_angle);
            invalidate();
        } else {
            if (this.getParent()!=null){
                Lay.removeView(this);
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    public void minimize_reference_counter(){
        // After recycle, Screen must not be drawn or renewed again, so this is meant for teardown.
        Screen.recycle();
        RelativeLayout rl = (RelativeLayout) dummy_lbl.getParent();
        if (rl != null) rl.removeView(dummy_lbl);
        dummy_lbl = null;
    }
}
