/*
 * Holds one OAID provider, loaded by reflection and shared through a lazily created instance. init
 * must run first: it loads the provider class and calls initDomains. Until init succeeds, getOaId
 * returns an empty string and requestOaId does nothing, so its callback is never called.
 */
package app.ad.manager;

import android.content.Context;
import android.text.TextUtils;

import app.ad.plugin.DomainProvider;
import app.ad.plugin.OaIdCallback;

public class OaIdManager {
    private DomainProvider oaIdPlugin;
    private boolean isInitialized = false;

    private static class SingletonHolder {
        private static final OaIdManager INSTANCE = new OaIdManager();
    }

    private OaIdManager() {
    }

    public static OaIdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 如果有 OAID 直接返回，否则返回空
     */
    public String getOaId() {
        // Asks the provider twice and returns its value only when that value is non-empty.
        if (oaIdPlugin != null && !TextUtils.isEmpty(oaIdPlugin.getChannelId())){
            return oaIdPlugin.getChannelId();
        }
        return "";
    }

    /**
     * 动态获取 OAID，结果通过 {@link OaIdCallback} 回调
     */
    public void requestOaId(Context context, OaIdCallback callback) {
        if (oaIdPlugin != null) {
            oaIdPlugin.requestDomains(context, callback);
        }
    }

    /**
     * 初始化 OAID
     */
    public void init(Context context) {
        try {
            // If the class is absent, the exception is only printed and oaIdPlugin stays null. If
            // initDomains throws instead, the provider stays assigned even though its setup did
            // not finish.
            oaIdPlugin = (DomainProvider) Class.forName("com.plugin.oaid.manager.OaIdManager").newInstance();
            oaIdPlugin.initDomains(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
