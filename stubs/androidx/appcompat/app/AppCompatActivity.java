// Stand-in for androidx.appcompat's AppCompatActivity: a plain Activity; MainActivity overrides its lifecycle methods.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
