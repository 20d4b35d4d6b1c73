// Stand-in for the Android support library's FragmentManager: present only so Glide 3.7.0's classes link; this code hosts no support fragments.
package android.support.v4.app;

public abstract class FragmentManager {
}
