// Stand-in for the phone that starts the app: runs the launcher activity under Robolectric on a
// 1080x2400 px display for a span of app time, playing a finger script and one GPS fix
// (see README: "Start").
package com.ixsalor.host;

import android.os.SystemClock;

import com.ixsalor.Neighbor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** 360 x 800 dp at 3x: 1080 x 2400 px. */
    public static final String PHONE = "w360dp-h800dp-xxhdpi";

    @Test
    public void run() throws Exception {
        long t0 = SystemClock.uptimeMillis();
        Phone phone = new Phone(MainActivity.class,
                Double.parseDouble(System.getProperty("lat", "35.6812")),
                Double.parseDouble(System.getProperty("lon", "139.7671")));
        phone.script(System.getProperty("script", ""));
        long left = (long) (Double.parseDouble(System.getProperty("seconds", "10")) * 1000) - (SystemClock.uptimeMillis() - t0);
        if (left > 0) phone.run((int) left);
        String png = System.getProperty("png", "target/screen.png");
        phone.save_png(png);
        System.out.println("screen saved to " + png);
    }
}
