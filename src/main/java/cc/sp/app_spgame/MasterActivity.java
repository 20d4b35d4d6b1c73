/*
 * Runs a test screen for the game SDK reached through SPGameController. onCreate initializes the
 * SDK and registers two logout listeners, and onClick switches on the tapped view id to run one
 * action, such as login, pay, real-name checks, sending role data, ads, web pages or
 * re-initialization, then shows the result as a toast or log line. The username field holds the
 * shared login state: the login callback sets it, both logout listeners clear it, and the login
 * and pay cases check it before they act. MasterAPI.getInstance().isRealAuth is a second shared
 * flag, read by the certification dialog and written by both certification callbacks. The
 * remaining lifecycle callbacks, activity results, permission results and the back key are passed
 * on to the controller, and a static helper compares dotted version strings.
 */
package cc.sp.app_spgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.sdk.R;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.AccLogoutCallback;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.PersonalCallback;
import com.sp.sdk.core.callback.QuestionCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameRoleData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import app.ad.constants.ApiPaths;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets itself as the click listener on the views wired in findViews, so those taps arrive in
 * onClick, keyed by view id.
 */
public class MasterActivity extends Activity implements View.OnClickListener {
    private Button certification, certificationInfo, btn_transaction, login, pay, logout, valid_user;
    private Button personal_center, init, wecom, updateGamedate;
    private EditText price, edt_url; //支付金额
    /**
     * Role form read by the updateGamedate case. When the init callback gets status 1 it fills
     * name, serverid, serverName, partyName and level with sample values.
     */
    private EditText name, serverid,serverName,partyName,level, guide_key, sid, roleId; //角色名
    /**
     * Login state, where an empty string means no one is logged in. The login callback sets it on
     * status 1, and the logout and account-logout listeners reset it to empty. The login case
     * refuses to run while it is non-empty, and the pay case refuses while it is empty.
     */
    private String username = "";
    /**
     * Shows GAME_ID from MainSDK's game config at startup. The init case reads it back to
     * re-initialize the SDK with another id.
     */
    private EditText gameidInput;
    /**
     * A clickable TextView whose case clears WebView storage instead of calling the SDK.
     */
    private TextView refresh; //刷新H5缓存
    private Button btn_banner,btn_rewardvideo,btn_unifiedAD;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮

        // Must run before the next line and before the init callback, because both write into
        // views that findViews looks up. Otherwise those fields would still be null.
        findViews();
        gameidInput.setText(MainSDK.getGameConfig().get("GAME_ID"));

        LogcatHelper.getInstance(this).start();//记录日志

        // Initializes the SDK with this activity and the saved state, passing 1 as given. The
        // callback acts only on status 1, filling the role form so updateGamedate can be tapped
        // without typing. Any other status is only logged.
        SPGameController.getInstance().onCreate(this, savedInstanceState, 1, new InitCallback() {
            @Override
            public void onResult(int status, String message) {
                Log.i("init", "  :" + message);
                if (status == 1) {
                    name.setText("恶魔猎人");
                    serverid.setText("1");
                    serverName.setText("沙城1服");
                    partyName.setText("1");
                    level.setText("1");
                } 
            }
        });

        // Both listeners below reset username, so the login button works again after a logout or
        // an account deletion.
        SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
        @Override
        public void onResult() {
            ToastUtils.toastLong(MasterActivity.this, "登出成功");
            username = "";
        }
        });

        SPGameController.getInstance().setAccLogoutListener(new AccLogoutCallback() {
            @Override
            public void onResult(int status, String msg) {
                ToastUtils.toastLong(MasterActivity.this, "账号已注销");
                username = "";
            }
        });
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated activity_master
     * layout and returns null before it.
     */
    private void findViews() {
        login = findViewById(R.id.btn_login_test);
        btn_transaction = findViewById(R.id.transaction);
        btn_banner = findViewById(R.id.btn_banner);
        btn_rewardvideo = findViewById(R.id.btn_rewardvideo);
        btn_unifiedAD = findViewById(R.id.btn_unified_ad);


        pay = findViewById(R.id.btn_pay_test);
        logout = findViewById(R.id.btn_logout_test);
        valid_user = findViewById(R.id.btn_valid_user);
        certification = findViewById(R.id.btn_certification);
        certificationInfo = findViewById(R.id.btn_certification_info);

        price = findViewById(R.id.pay_amout_edt);
        name = findViewById(R.id.input_player_name_edt);
        serverid  = findViewById(R.id.input_serverid_name_edt);
        serverName  = findViewById(R.id.input_serverName_name_edt);
        partyName  = findViewById(R.id.input_partyName_name_edt);
        guide_key = findViewById(R.id.guide_key_edt);
        level = findViewById(R.id.input_level_name_edt);

        edt_url = findViewById(R.id.edt_url);
        gameidInput = findViewById(R.id.gameid_input);
        sid = findViewById(R.id.json_params_sid_edt);
        roleId = findViewById(R.id.json_params_roleId_edt);
        refresh = findViewById(R.id.btn_refresh);
        updateGamedate = findViewById(R.id.updateGamedate);
        personal_center = findViewById(R.id.btn_personal_center);
        init = findViewById(R.id.init);
        wecom = findViewById(R.id.btn_wecombtn);

        login.setOnClickListener(this);
        logout.setOnClickListener(this);
        valid_user.setOnClickListener(this);
        certification.setOnClickListener(this);
         btn_transaction.setOnClickListener(this);
        certificationInfo.setOnClickListener(this);
        pay.setOnClickListener(this);
        updateGamedate.setOnClickListener(this);
        personal_center.setOnClickListener(this);
        refresh.setOnClickListener(this);
        init.setOnClickListener(this);
        wecom.setOnClickListener(this);
        guide_key.setOnClickListener(this);
        sid.setOnClickListener(this);
        roleId.setOnClickListener(this);

        btn_banner.setOnClickListener(this);
        btn_rewardvideo.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Cases that check input return early with a toast, so no SDK call is made when the input
        // is refused.
        switch (v.getId()) {
            case R.id.btn_unified_ad:
                    SPGameController.getInstance().getUnifiedAD();
                break;
            case R.id.btn_rewardvideo://激励视频
                // Each callback shows a fixed toast. The error codes and messages passed in are
                // ignored.
                SPGameController.getInstance().getRewardVideo(new RewardVideoCallback() {
                    @Override
                    public void onResult(int errCode,String msg) {
                        ToastUtils.toastLong(MasterActivity.this,"视频观看完成");
                    }

                    @Override
                    public void onAdClose(String msg) {
                        ToastUtils.toastLong(MasterActivity.this,"广告页面关闭");
                    }

                    @Override
                    public void onError(int errCode,String msg) {
                        ToastUtils.toastLong(MasterActivity.this,"播放失败");
                    }
                });
                break;
            case R.id.btn_banner://banner
                // Requests a banner, passing 100 to the SDK unchanged.
                SPGameController.getInstance().getBanner(100);
                break;

            case R.id.btn_login_test:
                if (!TextUtils.isEmpty(username)) {
                    ToastUtils.toastLong(MasterActivity.this, "您已经登录,请先登出再登录");
                    return;
                }
                // The callback body is posted with runOnUiThread, so the username update and the
                // toasts run on the UI thread whatever thread the SDK calls back on. Status 1
                // stores the username, 404 shows the SDK's message, and any other status does
                // nothing.
                SPGameController.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(LoginResult response) {
                        MasterActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                switch (response.getStatus()) {
                                    case 1://成功
                                        username = response.getUsername();
                                        response.getSessionId();
                                        response.getTimestamp();
                                        response.getToken();
                                        ToastUtils.toastLong(MasterActivity.this, "登录成功");
                                        break;
                                    case 404:
                                        ToastUtils.toastLong(MasterActivity.this, response.getMsg());
                                        break;
                                }
                            }
                        });
                    }
                });
                break;

            case R.id.transaction:
                // An empty URL field falls back to the shop page, with the current
                // ApiPaths.sessionId appended as session_id.
                String url = edt_url.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    url = "https://shop-web.example?session_id="+ ApiPaths.sessionId;
                }
                XCommUtil.startWebViewActivity(MasterActivity.this, "交易系统", url, "spsdk", false, null, false);
                break;

            case R.id.btn_pay_test:
                // The checks run in order: a login is required, an empty amount becomes "0.1", and
                // then MainSDK.isReview blocks payment. Only after all three does pay run.
                // Example: logged in, price field empty and isReview false sends amount "0.1".
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.toastLong(MasterActivity.this, "请先登录再进行支付");
                    return;
                }
                String amount = price.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    amount = "0.1";
                }
                if (MainSDK.isReview){
                    ToastUtils.toastLong(MasterActivity.this, "需要根据实名状态去限制支付服务");
                    return;
                }
                // Status 1 logs the order's toString, 404 toasts the status with the SDK message,
                // and any other status is ignored.
                SPGameController.getInstance().pay(amount, "sp_test_pay", "商品ID", "商品名字(例如:元宝)", new PayCallback() {
                    @Override
                    public void onResult(PayOrder payOrder) {
                        switch (payOrder.getStatus()) {
                            case 1://成功
                                String orderText = payOrder.toString();
                                Log.i("pay", payOrder.getStatus() + "  " + orderText);
                                break;
                            case 404://失败
                                ToastUtils.toastLong(MasterActivity.this, "STATUS: " + payOrder.getStatus() + "MSG: " + payOrder.getMsg());
                                break;
                        }
                    }
                });
                break;
            case R.id.btn_logout_test:
                // This case does not clear username itself. Only the LogoutCallback registered in
                // onCreate does that.
                SPGameController.getInstance().logout();
                break;
            case R.id.btn_valid_user: //账号注销
                // As with logout, username is cleared only by the AccLogoutCallback set in
                // onCreate, not here.
                SPGameController.getInstance().accountLogout();
                break;
            case R.id.btn_certification://实名认证
                // A single dialog instance serves the whole flow, and the listeners capture it so
                // later callbacks can rewrite or dismiss that same dialog. If isRealAuth is
                // already true, the reward form is shown with only its confirm button and the case
                // returns. Otherwise the prompt form offers certification now or later.
                MainDialog dialog = new MainDialog(this);
                if (MasterAPI.getInstance().isRealAuth){
                    dialog.setCancelIsGone(true);
                    dialog.setOtherIsGone(true);
                    dialog.setTitleText("认证有奖");
                    dialog.setTipText("您已实名认证,可以领取奖励了\n元宝:999999");
                    dialog.setConfirmText("领取奖励");
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.toastLong(MasterActivity.this, "领取成功");
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnOtherListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                    return;
                }
                dialog.setCancelIsGone(true);
                dialog.setTitleText("认证有奖");
                dialog.setTipText("元宝:999999\n您未实名认证,请先实名认证");
                dialog.setConfirmText("实名认证");
                dialog.setOtherText("稍后认证");

                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Result handling: 404 dismisses the dialog. Status 1 turns the open
                        // dialog into the reward form in place, replaces its confirm listener and
                        // sets isRealAuth, so the next tap on this button opens the reward form
                        // directly. Any other status leaves the dialog unchanged.
                        SPGameController.getInstance().showCertification(new CertificationCallback() {
                            @Override
                            public void onResult(final int status, String msg) {
                                switch (status) {
                                    case 404://认证结束
                                        dialog.dismiss();
                                        break;
                                    case 1:
                                        dialog.setTipText("您已实名认证,可以领取奖励了\n元宝:999999");
                                        dialog.setConfirmText("领取奖励");
                                        dialog.setOtherIsGone(true);
                                        dialog.setOnConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ToastUtils.toastLong(MasterActivity.this, "领取成功");
                                                dialog.dismiss();
                                            }
                                        });

                                        MasterAPI.getInstance().isRealAuth = true;
                                        break;
                                }
                            }
                        });
                    }
                });
                dialog.setOnOtherListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.btn_certification_info://实名认证结果查询
                // Shows the raw values in a toast, then maps idNumberStatus onto isRealAuth: 9
                // clears it, 10 and 11 set it, and any other value leaves it as it was.
                SPGameController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
                    @Override
                    public void onResult(int idNumberStatus, int age,String msg) {
                        ToastUtils.toastShort(MasterActivity.this, msg + "   是否成年: " + idNumberStatus + "年龄 :"+ age);
                        switch (idNumberStatus) {
                            case 9:
                                MasterAPI.getInstance().isRealAuth = false;
                                break;
                            case 10:
                                MasterAPI.getInstance().isRealAuth = true;
                                break;
                            case 11:
                                MasterAPI.getInstance().isRealAuth = true;
                                break;
                        }
                    }
                });
                break;

            case R.id.updateGamedate:
                String roleName = name.getText().toString();
                // A role name and a numeric party ID are required. The other role fields are sent
                // as typed, even when empty.
                if (TextUtils.isEmpty(roleName)) {
                    ToastUtils.toastLong(MasterActivity.this, "请填写角色名");
                    return;
                }
                // GameData carries the text fields as strings, while the party number goes to
                // setGameData as a separate int argument.
                GameData data = new GameData();
                data.setRoleName(roleName);
                data.setServerid(serverid.getText().toString());
                data.setServerName(serverName.getText().toString());
                data.setLevel(level.getText().toString());
                // The party ID field holds a number only once the init callback has filled in "1"
                // or the user has typed one.
                int party;
                try {
                    party = Integer.parseInt(partyName.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.toastLong(MasterActivity.this, "请填写帮派ID");
                    return;
                }
                SPGameController.getInstance().setGameData(data, party);

                // Registers a new question listener with an empty body each time role data is
                // sent, so question results are discarded.
                SPGameController.getInstance().setQuestionListener(new QuestionCallback() {
                    @Override
                    public void onResult(int status, String message) {
                    }
                });
                break;
            case R.id.btn_personal_center:

                // Fixed sample role data. The form fields are not read here.
                GameRoleData roleData = new GameRoleData();
                roleData.setFaceImage("https://avatar.example/face.png");
                roleData.setNickName("测试");
                roleData.setRoleId("123");

                SPGameController.getInstance().getPersonalCenter(roleData, new PersonalCallback() {
                    @Override
                    public void onResult(int status, String message) {
                        // Status 0 finishes the activity and then ends the process with
                        // System.exit(0). Any other status does nothing.
                        if (status == 0) {
                        MasterActivity.this.finish();
                            System.exit(0);
                        }
                    }
                });
                break;
            case R.id.btn_refresh:
                // Deletes all data held by the WebView storage APIs for this app. It does not
                // touch username or the SDK login.
                WebStorage.getInstance().deleteAllData();
                ToastUtils.toastLong(this, "清空APP H5 缓存");
                break;

            case R.id.init:
                // The new GameID is stored in MasterAPI's game params only after the repeated
                // onCreate reports status 1, so a failed init keeps the previous id. On this path
                // savedInstanceState is passed as null.
                String gameId = gameidInput.getText().toString();
                if (TextUtils.isEmpty(gameId)) {
                    ToastUtils.toastLong(MasterActivity.this, "您还没输入GameID");
                    return;
                }

                SPGameController.getInstance().onCreate(this, null, 1, new InitCallback() {
                    @Override
                    public void onResult(int status, String message) {
                        Log.i("init", "  :" + message);
                        if (status == 1) {
                            ToastUtils.toastLong(MasterActivity.this, "重新初始化成功,GameID为 "+ gameId);
                            MasterAPI.getInstance().getGameParams().setGameId(gameId);

                        }
                    }
                });
                break;

            case R.id.btn_wecombtn:
                try {
                    // Builds {"type":"1"} as the payload for the extendMethod call named
                    // "startUserManifest". A JSONException while building it is printed and the
                    // call is skipped, and the ExtendCallback ignores its result.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type","1");
                    SPGameController.getInstance().extendMethod(this, "startUserManifest", jsonObject, new ExtendCallback() {
                        @Override
                        public void onResult(int code, String msg) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Returns true only when otherVersion is a higher dotted version than curVersion, comparing
     * segment by segment as integers. For example ("1.2.3", "1.3") compares 1 with 1, then 2 with
     * 3, and returns true. Equal versions and a null argument both return false. Every segment must
     * be a decimal integer, and curVersion needs at least as many segments as otherVersion.
     */
    public static boolean isNewerVersion(String curVersion, String otherVersion) {
        if (curVersion != null && otherVersion != null) {
            // split takes a regex, so the dot is escaped. Unescaped, it would match every
            // character and leave an empty array.
            String[] curVer = curVersion.split("\\.");
            String[] otherVer = otherVersion.split("\\.");
            // The loop runs over otherVersion's segment count, so extra trailing segments in
            // curVersion are never compared: ("1.2.5", "1.2") returns false.
            int length = otherVer.length;
            for (int i = 0; i < length; i++) {
                // Integer.valueOf throws NumberFormatException on a segment such as "2a". The >
                // and < compare unboxed values, so ("1.9", "1.10") compares 1 with 1, then 9 with
                // 10, and returns true, where comparing the strings would not.
                Integer curPart = Integer.valueOf(curVer[i]);
                Integer otherPart = Integer.valueOf(otherVer[i]);
                if (otherPart > curPart) {
                    return true;
                } else if (otherPart < curPart) {
                    return false;
                }
            }
        }
        // Reached when an argument is null or every compared pair of segments is equal, as with
        // ("2.0", "2.0").
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees the result first, and then the superclass handles it.
        SPGameController.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass runs first and then the SDK gets the permission results, the reverse of
        // the other forwarding methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SPGameController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        // From here on, each lifecycle method passes the activity to the matching controller
        // method before calling super.
        SPGameController.getInstance().onStart(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        SPGameController.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        SPGameController.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SPGameController.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        SPGameController.getInstance().onRestart(this);
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs first, so getIntent() returns the new intent instead of the one that
        // started the activity.
        setIntent(intent);
        SPGameController.getInstance().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key does not finish the activity by
        // itself. The activity ends only when the exit listener gets status 1, which finishes it
        // and then calls System.exit(0).
        SPGameController.getInstance().onBackPressed(this);

        SPGameController.getInstance().exit(new ExitListener() {

            @Override
            public void onExit(int status, String msg) {
                if (status == 1) {//退出成功
                    MasterActivity.this.finish();
                    System.exit(0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Passed to the controller before super.onDestroy, in the same order as the other
        // lifecycle methods.
        SPGameController.getInstance().onDestroy(this);
        super.onDestroy();
    }

    /**
     * Public, returns void and takes a single View, which is the signature a layout's onClick
     * attribute calls. findViews does not wire it. Both callbacks are empty, so data and errors
     * from the malls page are dropped.
     */
    public void onClickMalls(View view) {
        SPGameController.getInstance().startSurroundingMalls(this, new SPCommonCallback() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}
