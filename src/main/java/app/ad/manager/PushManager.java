/*
 * Loads a push initializer class by reflection and starts it with the given context. Any failure
 * only prints a stack trace, and pushPlugin stays null if the class cannot be created.
 */
package app.ad.manager;

import android.content.Context;

import app.ad.plugin.SdkInitializer;

public class PushManager {
    private SdkInitializer pushPlugin;

    private static class SingletonHolder {
        private static final PushManager INSTANCE = new PushManager();
    }

    public static PushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PushManager() {
    }

    public void init(Context context) {
        try {
            pushPlugin = (SdkInitializer) Class.forName("com.plugin.jpush.manager.JPushManager").newInstance();
            pushPlugin.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
