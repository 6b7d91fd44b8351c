/*
 * Draws a joystick-style handle into the shared Screen bitmap. It stretches a cross image over the
 * full W×H area, then draws a line from the centre to a knob that is offset by the direction
 * vector.
 */
package com.ixsalor.CommonClass.UIRelatedUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.widget.RelativeLayout;

public class HandleCros extends HandleView{

    Bitmap Cross;
    //----------------------------------------------------------------------------------------------
    public HandleCros(Context context, RelativeLayout lay, int w, int h){
        super(context, lay, w, h);
        Cross = Uiu.assets_png(getContext(), "CommonImage/black_cross.png");
    }

    //----------------------------------------------------------------------------------------------
    @Override protected void renew_screen(float[] direction){
        Canvas canvas = new Canvas(Screen);
        Paint paint = new Paint();
        // ------------------
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // ------------------
        Rect from = new Rect(0, 0, Cross.getWidth(), Cross.getHeight());
        Rect to = new Rect(0, 0, W, H);
        canvas.drawBitmap(Cross, from, to, paint);
        // ------------------
        float cx = W / 2.0f;
        // sync clamps direction to within ±1, so the knob reaches at most 60% of the half width;
        // for W=400 and direction[0]=1, px = 200 + 120 = 320.
        float px = cx + direction[0] * W / 2.0f *0.6f;
        float cy = H / 2.0f;
        // The y part is subtracted because bitmap y grows downward while a positive direction[1]
        // means upward.
        float py = cy - direction[1] * H / 2.0f *0.6f;
        // ------------------
        paint.setColor(0xff222222);
        paint.setStrokeWidth(20);
        canvas.drawLine(cx, cy, px, py, paint);
        // ------------------
        paint.setColor(0xff444444);
        // The knob has radius 40 and is drawn after the line, so it covers the line's end.
        canvas.drawCircle(px, py, 40, paint);
    }

}
