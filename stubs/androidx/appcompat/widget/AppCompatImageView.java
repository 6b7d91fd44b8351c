// Stand-in for androidx.appcompat's AppCompatImageView: a plain ImageView whose getContext() is the given context itself.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context) {
        super(context);
    }
}
