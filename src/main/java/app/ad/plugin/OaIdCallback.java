/*
 * Single-method callback interface passing one String oaid value to its implementer.
 */
package app.ad.plugin;

public interface OaIdCallback {
    void onOaIdInitResult(String oaid);
}
