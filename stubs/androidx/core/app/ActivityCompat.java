// Stand-in for androidx.core's ActivityCompat: hands permission checks and requests to the framework (API 23+),
// so the answer reaches Activity.onRequestPermissionsResult.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
