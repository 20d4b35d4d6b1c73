/*
 * Plugin contract for requesting and initializing domains and reporting a channel id.
 */
package app.ad.plugin;

import android.content.Context;

public interface DomainProvider {
    void requestDomains(Context context, OaIdCallback callback);
    void initDomains(Context context);
    String getChannelId();
}
