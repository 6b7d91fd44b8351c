/*
 * Draws a surfboard-style handle into the Screen bitmap. A vertical oval fills the middle 40% of
 * the width, and a small yellowish dot is offset from the centre by the direction vector.
 */
package com.ixsalor.CommonClass.UIRelatedUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.widget.RelativeLayout;

public class HandleSurf extends HandleView{

    /**
     * Static, so one assignment recolours the board for every HandleSurf at its next redraw.
     */
    public static int BoardColor = 0xffffffff;
    //----------------------------------------------------------------------------------------------
    public HandleSurf(Context context, RelativeLayout lay, int w, int h){
        super(context, lay, w, h);
    }

    //----------------------------------------------------------------------------------------------
    @Override protected void renew_screen(float[] direction) {
        float hw = W, hh = H;
        Canvas canvas = new Canvas(Screen);
        Paint paint = new Paint();
        // ---------------------
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // ---------------------
        paint.setColor(BoardColor);
        paint.setStyle(Paint.Style.FILL);
        // The oval runs from 30% to 70% of the width and spans the full height.
        canvas.drawOval(hw * 0.3f, 0.0f, hw * 0.7f, hh, paint);
        // ---------------------
        float px = W / 2.0f + direction[0] * W / 2.0f *0.6f;
        float py = H / 2.0f - direction[1] * H / 2.0f *0.6f;
        paint.setColor(0xffcccc44);  // 黄色がかった明るい色 #CCCC44
        canvas.drawCircle(px, py, 20, paint);
    }
}
