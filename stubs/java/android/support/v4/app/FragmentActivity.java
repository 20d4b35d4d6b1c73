// Stand-in for the Android support library's FragmentActivity: present only so Glide 3.7.0's classes link; this code has no such activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
