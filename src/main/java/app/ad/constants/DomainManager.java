/*
 * Resolves the API host from a JSON array of AES-encrypted candidate URLs, which are tried one at
 * a time. fetchDomains decrypts the entry at the current index with a key taken from string
 * resources. It sends a GET with common SDK parameters, plus device parameters when a stored
 * consent flag is set. It then decrypts the reply's data field with its iv and hands api_url to
 * the callback. A failed request or unusable reply advances the shared index and re-enters
 * fetchDomains, until failure of the last entry reports onDomainFailed; resetDomainIndex returns
 * the index to 0.
 */
package app.ad.constants;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainManager {
    /**
     * Created lazily in getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static DomainManager domainManager;
    private String domainsJson;
    /**
     * Index of the candidate being tried; it starts at 0, only retryNextDomain increases it, and
     * it keeps its value between rounds until resetDomainIndex.
     */
    private int domainIndex;
    private int domainCount;
    private DomainCallback callback;

    private DomainManager() {
    }

    public static synchronized DomainManager getInstance() {
        if (domainManager == null) {
            domainManager = new DomainManager();
        }
        return domainManager;
    }

    public void fetchDomains(final Activity activity, String domainsJson, final DomainCallback callback) {

        this.callback = callback;

        // Kept so retryNextDomain can call fetchDomains again with the same list.
        this.domainsJson = domainsJson;
        try {
            JSONArray jsonArray = new JSONArray(domainsJson);
            // Recomputed on every attempt; retryNextDomain compares domainIndex against it.
            domainCount = jsonArray.length();
            String decKey = activity.getResources().getString(XResourceUtil.getStringId(activity, "dec_domain_key"));
            // decrypt returns null when the key is missing or the entry fails to decrypt, and that
            // null is then passed to sendRequest as the URL.
            String domain = decrypt(jsonArray.getString(domainIndex), decKey);
            sendRequest(domain, new OKHttpCallback() {
                @Override
                public void onSuccess(String result, Object extra) {
                    try {
                        // The reply must be JSON with data and iv fields; if either is missing, an
                        // exception lands in the catch below and the next candidate is tried.
                        JSONObject object = new JSONObject(result);
                        String encryptData = object.getString("data");
                        String iv = object.getString("iv");
                        String decryptStr = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), iv, encryptData);
                        object = new JSONObject(decryptStr);
                        // optString gives an empty string rather than throwing when api_url is
                        // absent, so such a reply still counts as resolved.
                        String apiUrl = object.optString("api_url");
                        callback.onDomainResolved(apiUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that fails to parse or decrypt is handled like a network failure
                        // and moves on to the next candidate.
                        retryNextDomain(activity, callback);
                        LogUtil.d(ApiPaths.logTag, "解析域名地址失败: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    LogUtil.d(ApiPaths.logTag, "获取域名地址失败: " + exception.getMessage());
                    retryNextDomain(activity, callback);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.toastShort(ActivityManager.getInstance().getTopActivity().getApplicationContext(), "domain.json文件缺失,请确保该文件存放在assert目录下");
                }
            });
        }
    }

    /**
     * Returns the stored main_services list when isMainServices is true, otherwise the stored
     * get_services list. An empty, unparsable or zero-length stored value falls back to main.json
     * or domain.json, read from assets through XCommUtil. Both preferences are read on every call,
     * whichever flag is passed.
     */
    public String getServicesJson(boolean isMainServices) {
        String servicesJson = XPreferenceUtil.getPreference(ActivityManager.getInstance().getTopActivity(), "main_services", "");
        String get_services = XPreferenceUtil.getPreference(ActivityManager.getInstance().getTopActivity(), "get_services", "");
        JSONArray jsonArray;
        if (isMainServices) {
            try {
                // Parsing an empty string throws, so an unset preference reaches the fallback
                // through the catch rather than the else branch.
                jsonArray = new JSONArray(servicesJson);
                if (!TextUtils.isEmpty(servicesJson) && jsonArray.length() > 0) {
                    return servicesJson;
                } else {
                    Log.d("SPSDK", "assets下的json文件中的main服务域名" + servicesJson);
                    servicesJson = XCommUtil.getJson("main.json", ActivityManager.getInstance().getTopActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
                servicesJson = XCommUtil.getJson("main.json", ActivityManager.getInstance().getTopActivity());
            }
            return servicesJson;
        } else {
            try {
                jsonArray = new JSONArray(get_services);
                if (!TextUtils.isEmpty(get_services) && jsonArray.length() > 0) {
                    Log.d("SPSDK", "本地存储的get服务" + get_services);
                    return get_services;
                } else {
                    Log.d("SPSDK", "获取assets下的json文件中的get服务域名" + servicesJson);
                    servicesJson = XCommUtil.getJson("domain.json", ActivityManager.getInstance().getTopActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
                servicesJson = XCommUtil.getJson("domain.json", ActivityManager.getInstance().getTopActivity());
            }
            return servicesJson;
        }
    }


    /**
     * Puts the next fetchDomains round back at the first candidate; without this call, a round
     * starts where the previous one stopped.
     */
    public void resetDomainIndex() {
        domainIndex = 0;
    }

    /**
     * Advances while a later candidate remains. Example with three entries: failures at index 0
     * and 1 retry with 1 and 2, and a failure at 2 reports onDomainFailed. Each retry re-enters
     * fetchDomains, which re-reads the key and re-parses the array.
     */
    private void retryNextDomain(Activity activity, DomainCallback callback) {
        if (domainIndex < domainCount - 1) {
            domainIndex++;
            if (domainIndex >= domainCount) {
                return;
            }
            fetchDomains(activity, domainsJson, callback);
        } else {
            callback.onDomainFailed("域名地址获取失败");
        }
    }

    /**
     * Adds the query parameters sent with every domain request; game id and channel fall back to
     * GAME_ID and SP_CHANNEL from the bundled game config while GameParams is still null.
     */
    private void addCommonParams(OkHttpParams params) {
        params.put("sdk_ver", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));

        params.put("platform", "3");

        GameParams gameParams = MasterAPI.getInstance().getGameParams();//首次启动时域名解析先于GameParams创建
        params.put("game_id", gameParams != null ? gameParams.getGameId() : MainSDK.getGameConfig().get("GAME_ID"));

        params.put("channel", gameParams != null ? gameParams.getReferer() : MainSDK.getGameConfig().get("SP_CHANNEL"));

        // Device fields (IMEI, model, OS, carrier, CPU, network) are added only when this stored
        // flag is true; it reads as false when unset.
        boolean result = XPreferenceUtil.getPreference(ActivityManager.getInstance().getTopActivity(), ApiPaths.isAgreeLoginScheme, false);

        if (result) {
            params.put("device_imei", XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getTopActivity()));

            params.put("device_model", XDevicesUtil.getPhoneModel());

            params.put("device_os", "Android " + XDevicesUtil.getSysVersion());

            params.put("device_isp", String.valueOf(XDevicesUtil.getCarrierType(ActivityManager.getInstance().getTopActivity())));

            params.put("device_cpuinfo", XDevicesUtil.getCpuName());

            params.put("device_network", XDevicesUtil.buildNetworkState(ActivityManager.getInstance().getTopActivity()));
        }
        params.put("app_pack", ActivityManager.getInstance().getTopActivity().getPackageName());
    }

    /**
     * Encrypts with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of secretKey as the
     * raw key, and returns Base64 text. Any failure returns null, including a key that is not 16,
     * 24 or 32 bytes long.
     */
    public static String encrypt(String content, String secretKey) {
        try {
            SecretKeySpec key = null;
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] keyBytes = secretKey.getBytes("utf-8");
            key = new SecretKeySpec(keyBytes, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedBytes = cipher.doFinal(content.getBytes("utf-8"));
            return new String(Base64.encodeBase64(encryptedBytes));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reverses encrypt: it Base64-decodes the input, decrypts with the same AES/ECB/PKCS5 settings
     * and returns UTF-8 text, or null for a null key or any failure. The inner catch handles
     * failures of the decryption itself, such as a wrong key or corrupt data, apart from setup
     * errors such as a bad key length.
     */
    public static String decrypt(String encrypted, String secretKey) {
        if (secretKey == null)
            return null;
        try {
            byte[] keyBytes = secretKey.getBytes("utf-8");
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // 先用base64解密
            byte[] encryptedBytes = Base64.decodeBase64(encrypted.getBytes());
            byte[] plainBytes = null;
            try {
                plainBytes = cipher.doFinal(encryptedBytes);
                String plainText = new String(plainBytes, "utf-8");
                LogUtil.d("dec  url == " + plainText);
                return plainText;
            } catch (Exception e) {
                Log.e("spsdk", "解析aes字符串异常，请检查清单文件配置" + e.toString());
            }
            return null;
        } catch (Exception e) {
            Log.e("spsdk", "解析aes字符串异常" + e.toString());
            return null;
        }
    }

    /**
     * Issues a GET through the shared OkHttp instance for the top activity; common parameters are
     * built fresh on each call, so changes to consent or GameParams are picked up on retries.
     */
    private void sendRequest(String url, OKHttpCallback callback) {
        Log.d("SPSDK", "当前请求服务域名" + url);
        OkHttpParams params = new OkHttpParams();
        addCommonParams(params);
        Activity activity = ActivityManager.getInstance().getTopActivity();
        OkHttp.getInstance(activity).get(url, params, callback);
    }

    public interface DomainCallback {
        void onDomainResolved(String domain);

        void onDomainFailed(String error);
    }
}
