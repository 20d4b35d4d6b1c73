/*
 * Login dialog with four tabs (password, phone captcha, registration and account history); each
 * tab button shows its own panel and hides the rest. Every request goes to a JsLoginBridge as JSON
 * built by nativeJson, and replies come back through eventCallback. That callback chains a
 * successful registration into a password login and closes the dialog on login success. While
 * started, the dialog listens for the bridge's result broadcast to pass the user name to
 * AdManager, and keeps that receiver past a login dismissal until the broadcast arrives.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.ad.constants.AccountHistoryAdapter;
import app.ad.constants.AccountListAdapter;
import app.ad.constants.JsLoginBridge;
import app.ad.manager.AdManager;

/**
 * SDK 登录框（登录系统 1、2）：账号密码登录、注册、手机验证码登录、历史账号，
 * 都以 "Native" 方式调用 JsLoginBridge，登录成功由其回调 MasterAPI.getLoginCallback()
 */
public class SPLogin extends Dialog {

    /**
     * One index is shared by tabs, panels and showPanel, and the constructor builds each view's
     * resource name from these strings.
     */
    private static final String[] TABS = {"account", "phone", "register", "history"};

    private final Activity activity;
    private final JsLoginBridge bridge;
    private final View[] tabs = new View[TABS.length];
    private final View[] panels = new View[TABS.length];
    private EditText accountInput;
    private EditText passwordInput;
    private EditText phoneInput;
    private EditText captchaInput;
    private EditText regAccountInput;
    private EditText regPasswordInput;
    private AccountListAdapter accountAdapter;
    private AccountHistoryAdapter historyAdapter;
    /**
     * Name and stored password cipher of the account last picked from a list; null until one is
     * picked, and reset when that account is deleted.
     */
    private String savedUser;
    private String savedPsw;
    /**
     * Kept from onRegister so the 1001 reply can log the new account in; the password is already
     * encrypted.
     */
    private String registerUser;
    private String registerPsw;

    private final CustomEventCallback eventCallback = new CustomEventCallback() {
        @Override
        public void onResult(int status, String msg) {
            // Any status other than these three is shown to the user as its message.
            switch (status) {
                case 1001://注册成功，用新账号登录
                    ToastUtils.toastShort(activity, "注册成功");
                    loginWithPassword(registerUser, registerPsw);
                    break;
                case 1002://登录成功
                    // The flag must be set before dismiss(), because dismissing runs onStop, which
                    // would otherwise unregister the receiver before the login broadcast arrives.
                    if (isShowing()) {
                        loginBroadcastPending = true;
                        dismiss();
                    }
                    break;
                case 1003://验证码已发送
                    ToastUtils.toastShort(activity, "验证码已发送");
                    break;
                default:
                    ToastUtils.toastShort(activity, msg);
                    break;
            }
        }
    };

    private boolean loginBroadcastPending;//登录成功时登录框先关闭，登录的广播随后才到

    // 代替原登录页：显示期间处理 JsLoginBridge 登录后发出的 tea_agent 广播
    private final BroadcastReceiver teaAgentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other result types, or a missing type extra, leave the user id unchanged.
            if ("tea_agent".equals(intent.getStringExtra("type"))) {
                AdManager.getInstance().setUserUniqueId(intent.getStringExtra("username"));
            }
            // The first broadcast that arrives after a login dismissal ends the wait and removes
            // the registration that onStop left in place.
            if (loginBroadcastPending && !isShowing()) {
                loginBroadcastPending = false;
                activity.unregisterReceiver(this);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        XCommUtil.registerAppReceiver(activity, teaAgentReceiver, new IntentFilter("ACTION_JS_CALLBACK_RESULT"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While a login is pending the receiver stays registered and removes itself on the next
        // broadcast.
        if (!loginBroadcastPending) {
            activity.unregisterReceiver(teaAgentReceiver);
        }
    }

    public SPLogin(Activity activity) {
        super(activity, XResourceUtil.getStyleId(activity, "sp_dlg_theme"));
        this.activity = activity;
        this.bridge = new JsLoginBridge(activity);
        setContentView(XResourceUtil.getLayoutId(activity, "sp_login_main"));
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            tabs[i] = find("sp_login_tab_" + TABS[i]);
            // Indexes 0 to 2 have a panel named after the tab, while the history tab's panel is
            // the history list view itself.
            panels[i] = find(i < 3 ? "sp_login_panel_" + TABS[i] : "sp_login_history_list");
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPanel(index);
                }
            });
        }
        accountInput = (EditText) find("sp_login_account");
        passwordInput = (EditText) find("sp_login_password");
        phoneInput = (EditText) find("sp_login_phone");
        captchaInput = (EditText) find("sp_login_captcha");
        regAccountInput = (EditText) find("sp_login_reg_account");
        regPasswordInput = (EditText) find("sp_login_reg_password");

        // Both adapters start empty and are filled by refreshAccounts near the end of the
        // constructor.
        accountAdapter = new AccountListAdapter(activity, new ArrayList<Account>());
        accountAdapter.setOnClickDeleteAccountListener(new AccountListAdapter.DeleteAccountListener() {
            @Override
            public void onClickDeleteAccount(String userName, int position) {
                bridge.deleteAccountAndList(nativeJson("username", userName));
                // Clearing the pick when the deleted account is the selected one stops a blank
                // password from sending its old cipher.
                if (userName.equals(savedUser)) {
                    savedUser = null;
                    accountInput.setText("");
                }
                refreshAccounts();
            }
        });
        ListView accountList = (ListView) find("sp_login_account_list");
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAccount(accountAdapter.getItem(position));
            }
        });
        historyAdapter = new AccountHistoryAdapter(activity, new ArrayList<Account>());
        historyAdapter.setOnClickAccountListener(new AccountHistoryAdapter.OnCopyAccountListener() {
            @Override
            public void onClickCopyAccount(String account, int position) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(account);
                ToastUtils.toastShort(getContext(), "已复制账号: " + account);
            }
        });
        ((ListView) find("sp_login_history_list")).setAdapter(historyAdapter);

        find("sp_login_btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasswordLogin();
            }
        });
        find("sp_login_btn_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegister();
            }
        });
        find("sp_login_btn_send_captcha").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty trimmed phone number stops here with a toast, and no captcha request is
                // sent; status 1003 later confirms a sent code.
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.toastShort(activity, "请输入手机号");
                    return;
                }
                bridge.sendLoginCaptcha(nativeJson("phone", phone), new ParamsGenerate(activity), eventCallback);
            }
        });
        find("sp_login_btn_phone_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                String captcha = captchaInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(captcha)) {
                    ToastUtils.toastShort(activity, "请输入手机号和验证码");
                    return;
                }
                // Both fields are trimmed and required; the dialog itself is handed to the bridge
                // along with the callback.
                bridge.loginWithPhoneView(nativeJson("username", phone, "captcha", captcha), new ParamsGenerate(activity), SPLogin.this, eventCallback);
            }
        });

        // Order matters: the lists are filled first, the last login account (if any) is
        // preselected, and the account tab is shown last so that it starts selected.
        refreshAccounts();
        Account last = CommonUtil.getLastLoginAccount();
        if (last != null) {
            selectAccount(last);
        }
        showPanel(0);
    }

    private View find(String name) {
        return findViewById(XResourceUtil.getId(getContext(), name));
    }

    private void showPanel(int index) {
        // Exactly one tab is selected and one panel is visible; the rest are GONE and take no
        // space.
        for (int i = 0; i < TABS.length; i++) {
            tabs[i].setSelected(i == index);
            panels[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshAccounts() {
        // Both adapters get the same list, so the picker and the history tab show the same
        // accounts after each refresh.
        List<Account> accounts = CommonUtil.getNotDeleteAccounts();
        accountAdapter.clear();
        accountAdapter.addAll(accounts);
        historyAdapter.clear();
        historyAdapter.addAll(accounts);
    }

    // 选中已保存的账号：密码栏留空即用保存的密文登录
    private void selectAccount(Account account) {
        savedUser = account.getUserName();
        savedPsw = account.getPassword();
        accountInput.setText(savedUser);
        // The password field is emptied because a blank password means "use savedPsw".
        passwordInput.setText("");
    }

    /**
     * Checks run in order: an empty name shows a toast, a typed password is encrypted and sent,
     * and a blank password is accepted only when the name still equals the picked account.
     * Example: pick abc with an empty password and savedPsw is sent; edit the name to abd and the
     * user sees 请输入密码.
     */
    private void onPasswordLogin() {
        String user = accountInput.getText().toString().trim();
        // The password is not trimmed, so any spaces become part of it.
        String psw = passwordInput.getText().toString();
        if (TextUtils.isEmpty(user)) {
            ToastUtils.toastShort(activity, "请输入账号");
        } else if (!TextUtils.isEmpty(psw)) {
            loginWithPassword(user, encrypt(psw));
        } else if (user.equals(savedUser)) {
            loginWithPassword(user, savedPsw);
        } else {
            ToastUtils.toastShort(activity, "请输入密码");
        }
    }

    private void onRegister() {
        String user = regAccountInput.getText().toString().trim();
        String psw = regPasswordInput.getText().toString();
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(psw)) {
            ToastUtils.toastShort(activity, "请输入账号和密码");
            return;
        }
        // Saved before the request so that the 1001 reply logs in with the same name and cipher.
        registerUser = user;
        registerPsw = encrypt(psw);
        bridge.register(nativeJson("username", user, "password", registerPsw), new ParamsGenerate(activity), eventCallback);
    }

    private void loginWithPassword(String user, String password) {
        // The password must already be encrypted: callers pass either encrypt output or a stored
        // cipher.
        bridge.loginWithPassword(nativeJson("username", user, "password", password), new ParamsGenerate(activity), eventCallback);
    }

    /**
     * Uses ParamsGenerate.ENCRYPT_KEY and the same fixed second argument as SetPswDialog, so both
     * dialogs encrypt a password the same way.
     */
    private String encrypt(String psw) {
        return AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", psw);
    }

    /**
     * Builds the "Native" method_name plus alternating key/value pairs; a trailing key without a
     * value is dropped, e.g. ("username","u","password") adds only username. A JSON error is
     * printed and the partly filled object is returned.
     */
    private JSONObject nativeJson(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("method_name", "Native");
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
