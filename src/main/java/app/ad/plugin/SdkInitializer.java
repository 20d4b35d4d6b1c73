/*
 * Single-method contract for initializing a component with an Android Context.
 */
package app.ad.plugin;

import android.content.Context;

public interface SdkInitializer {
    void init(Context context);
}
