/*
 * Places a draggable floating ball on an Activity's window, with a popup menu for account, gifts,
 * support, QR scan and hide. One process-wide instance is bound to one Activity at a time.
 * getInstance rebinds it when the old Activity is gone and no ball is showing, updateWindowManager
 * removes the ball before switching, and clean drops the instance so the next getInstance builds a
 * new one. createView adds the ball at the stored position, and getPopupWindow builds the menu
 * lazily. Both red points follow the new-red-packet preference. QR login runs through a headless
 * ScanFragment and then verifyQrcode's two service calls.
 */
package com.sp.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.QrCodeLoginCallback;
import com.sp.sdk.core.callback.RewardCallback;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.PreferenceManager;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.net.URLEncoder;

import app.ad.constants.ApiPaths;

/**
 * SDK登录后的悬浮球: 点击展开菜单(账号、礼包、客服、扫码登录、隐藏), 可拖动。
 */
public class FloatManager {
    public static final int CAMERA_REQUEST = 110;//相机权限, 授权结果由 MainController 再调 codeLogin
    /**
     * Boolean preference that drives both red points and is set false when the gift center opens;
     * the key is used exactly as spelled here.
     */
    private static final String RED_PACKET_KEY = "is_new_red_packe";
    /**
     * Read and replaced under the class lock in getInstance and clean.
     */
    private static FloatManager instance;
    private Activity mActivity;
    private WindowManager mWindowManager;
    private View mFloatView;
    /**
     * Red point on the ball; mMenuRedPoint is its twin inside the menu, and updateRedPoint sets
     * both.
     */
    private View mRedPoint;
    private View mMenuRedPoint;
    private View mScanView;
    private PopupWindow mPopupWindow;

    private FloatManager(Activity activity) {
        updateWindowManager(activity);
    }

    /**
     * The instance is rebound only when no ball exists and the old Activity is null, finishing or
     * destroyed; a live bound Activity keeps its ball even when another Activity asks.
     */
    public static synchronized FloatManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new FloatManager(activity);
        } else if (instance.mFloatView == null && activity != null
                && (instance.mActivity == null || instance.mActivity.isFinishing() || instance.mActivity.isDestroyed())) {
            instance.updateWindowManager(activity);
        }
        return instance;
    }

    /**
     * 悬浮球改挂到 activity 的窗口上
     */
    public void updateWindowManager(Activity activity) {
        // Rebinding to the same Activity does nothing, so repeated calls keep the current ball.
        if (activity == null || activity == mActivity) {
            return;
        }
        // The ball and the menu belong to the old window, so they are removed and the menu is
        // cleared before the new WindowManager is taken; createView must run again to show a ball.
        removeView();
        mPopupWindow = null;
        mActivity = activity;
        mWindowManager = activity.getWindowManager();
    }

    public void createView() {
        // createView does nothing while a ball exists; removeView must run first.
        if (mActivity == null || mActivity.isFinishing() || mFloatView != null) {
            return;
        }
        mFloatView = LayoutInflater.from(mActivity).inflate(XResourceUtil.getLayoutId(mActivity, "sp_float_ball"), null);
        mRedPoint = mFloatView.findViewById(XResourceUtil.getId(mActivity, "sp_float_red_point"));
        mRedPoint.setVisibility(hasNewRedPacket() ? View.VISIBLE : View.GONE);
        PreferenceManager preferenceManager = new PreferenceManager(mActivity);
        // LAST_APPLICATION_WINDOW keeps the ball in the app's own window layer; NOT_FOCUSABLE and
        // NOT_TOUCH_MODAL let keys and touches outside the ball reach the Activity.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // The start position comes from PreferenceManager, cast from float to whole pixels and
        // measured from the top-left because of the gravity above.
        params.x = (int) preferenceManager.getFloatX();
        params.y = (int) preferenceManager.getFloatY();
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        //拖动; 未移动时按点击处理
        final int touchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state, reset on each ACTION_DOWN.
            private float downX, downY;
            private int startX, startY;
            private boolean isDrag;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        isDrag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once a move passes touchSlop on either axis, the gesture stays a drag
                        // until release; with a slop of 8, a move of 5,3 does nothing, while 10,0
                        // shifts the ball 10 px from its start.
                        if (isDrag || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            isDrag = true;
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            mWindowManager.updateViewLayout(v, params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release without a drag becomes a click, which opens the menu; onTouch
                        // consumes every event, so this is the only way a click happens.
                        if (!isDrag) {
                            v.performClick();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        mWindowManager.addView(mFloatView, params);
    }

    public void removeView() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // isAttachedToWindow keeps removeView from being called for a view the window no longer
        // holds.
        if (mFloatView != null && mFloatView.isAttachedToWindow()) {
            mWindowManager.removeView(mFloatView);
        }
        // The fields are cleared even when nothing was attached, so createView can build a fresh
        // ball.
        mFloatView = null;
        mRedPoint = null;
    }

    /**
     * 登出/退出时释放, 下次 getInstance 重新创建
     */
    public void clean() {
        removeView();
        mPopupWindow = null;
        mActivity = null;
        // The instance is cleared only when it is still this object, so cleaning a stale reference
        // leaves a newer instance alone.
        synchronized (FloatManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public boolean getFloatIsShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public PopupWindow getPopupWindow() {
        // The menu is built on first request, provided an Activity is bound.
        if (mPopupWindow == null && mActivity != null) {
            createMenu();
        }
        return mPopupWindow;
    }

    /**
     * 有新红包时显示红点
     */
    public void showRedPoint() {
        if (mActivity == null) {
            return;
        }
        // Can be called from any thread; the change runs on the bound Activity's UI thread and
        // shows both points without reading the preference.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRedPoint(View.VISIBLE);
            }
        });
    }

    private void updateRedPoint(int visibility) {
        if (mRedPoint != null) {
            mRedPoint.setVisibility(visibility);
        }
        if (mMenuRedPoint != null) {
            mMenuRedPoint.setVisibility(visibility);
        }
    }

    private boolean hasNewRedPacket() {
        // Gives false when the key was never saved.
        return XPreferenceUtil.getPreference(mActivity, RED_PACKET_KEY, false);
    }

    private void createMenu() {
        View menu = LayoutInflater.from(mActivity).inflate(XResourceUtil.getLayoutId(mActivity, "sp_float_menu"), null);
        // A focusable, outside-touchable popup with a background closes on an outside touch or
        // back.
        mPopupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMenuRedPoint = menu.findViewById(XResourceUtil.getId(mActivity, "sp_float_package_point"));
        mScanView = menu.findViewById(XResourceUtil.getId(mActivity, "sp_float_scan"));
        String[] names = {"sp_float_account", "sp_float_package", "sp_float_service", "sp_float_scan", "sp_float_hide"};
        // Each item's id name is also the action name passed to onMenuClick, and any name not
        // matched there falls to the hide branch.
        for (final String name : names) {
            menu.findViewById(XResourceUtil.getId(mActivity, name)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the action runs.
                    mPopupWindow.dismiss();
                    onMenuClick(name);
                }
            });
        }
    }

    private void onMenuClick(String name) {
        if ("sp_float_account".equals(name)) {
            onFloatAccountClick();
        } else if ("sp_float_package".equals(name)) {
            onFloatPackageClick();
        } else if ("sp_float_service".equals(name)) {
            onFloatServiceClick();
        } else if ("sp_float_scan".equals(name)) {
            codeLogin();
        } else {
            // Hiding removes only the ball; the instance and its Activity stay bound, so
            // createView can show it again.
            removeView();
            ToastUtils.clientToastShort(topActivity(), "悬浮球已隐藏,摇一摇手机可重新显示");
        }
    }

    private void showMenu() {
        PopupWindow popupWindow = getPopupWindow();
        if (popupWindow == null || mFloatView == null) {
            return;
        }
        // A second tap on the ball closes an open menu instead of reopening it.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        updateRedPoint(hasNewRedPacket() ? View.VISIBLE : View.GONE);
        // The scan item is shown only when qrcode_login equals 1.
        mScanView.setVisibility(MasterAPI.getInstance().qrcode_login == 1 ? View.VISIBLE : View.GONE);
        popupWindow.showAsDropDown(mFloatView);
        //按当前区服的红包配置刷新礼包红点
        if (MasterAPI.getInstance().getGameData() != null) {
            // The red point is set from the stored flag, then read again from the preference when
            // fetchRewardConfig replies; the bean itself is not used here.
            MasterAPI.getInstance().mSdkService.fetchRewardConfig(mActivity, MasterAPI.getInstance().getGameData(), new RewardCallback() {
                @Override
                public void onResult(RepackBean bean) {
                    if (mActivity != null) {//答复前已登出
                        updateRedPoint(hasNewRedPacket() ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    //个人中心
    public void onFloatAccountClick() {
        if (checkLogin()) {
            openPage(ApiPaths.userCenterPath);
        }
    }

    //礼包中心, 查看后清除红点
    public void onFloatPackageClick() {
        if (checkLogin()) {
            // The flag is cleared and both points hidden before the page opens.
            XPreferenceUtil.savePreference(topActivity(), RED_PACKET_KEY, false);
            updateRedPoint(View.GONE);
            // The game id is appended directly to the gift-list path.
            openPage(ApiPaths.giftCardListPath + MasterAPI.getInstance().getGameParams().getGameId());
        }
    }

    //客服中心
    public void onFloatServiceClick() {
        openPage(ApiPaths.kefuPath);
    }

    /**
     * 扫码登录: 扫描其他设备上的登录二维码, 确认后授权该设备登录当前账号
     */
    public void codeLogin() {
        Activity activity = topActivity();
        // Needs a top Activity and a non-empty user name; otherwise it returns, with a toast in
        // the not-logged-in case.
        if (activity == null || !checkLogin()) {
            return;
        }
        // Only when this returns true is the headless ScanFragment added; commitAllowingStateLoss
        // lets the add go through even after the Activity has saved its state.
        if (PermissionUtils.checkMorePermissionAndRequest(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST)) {
            activity.getFragmentManager().beginTransaction().add(new ScanFragment(), "sp_scan").commitAllowingStateLoss();
        }
    }

    private Activity topActivity() {
        // Prefers the Activity ActivityManager reports on top, because the bound one may sit
        // behind other screens.
        Activity top = ActivityManager.getInstance().getTopActivity();
        return top != null ? top : mActivity;
    }

    private boolean checkLogin() {
        if (TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
            ToastUtils.clientToastLong(topActivity(), "未登录，请登录后再操作");
            return false;
        }
        return true;
    }

    private void openPage(String path) {
        Activity activity = topActivity();
        if (activity == null) {
            return;
        }
        String url = ApiPaths.hostPrefix;
        // Joins host and path with one slash when both have one, so "h/" and "/a" give "h/a"; in
        // any other case they are simply concatenated.
        url = url.endsWith("/") && path.startsWith("/") ? url + path.substring(1) : url + path;
        try {
            if (!TextUtils.isEmpty(ApiPaths.sessionId)) {
                // The session id is URL-encoded and added after ? or &, depending on whether the
                // URL already has a query.
                url += (url.contains("?") ? "&" : "?") + "session_id=" + URLEncoder.encode(ApiPaths.sessionId, "UTF-8");
            }
            // Opens with an empty title, the spsdk JS bridge, no head bar, a GET load and no
            // cache.
            XCommUtil.startWebViewActivity(activity, "", url, "spsdk", false, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void verifyQrcode(final Activity activity, String content) {
        if (activity == null || TextUtils.isEmpty(content)) {
            return;
        }
        String uid = null;
        try {
            // A scanned URL with a qrcode_uid parameter yields that value; any other text, or a
            // parse failure, uses the raw scan content as the uid.
            uid = Uri.parse(content).getQueryParameter("qrcode_uid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String qrcodeUid = TextUtils.isEmpty(uid) ? content : uid;
        // The first call is sent with false, and only its reply opens the confirm dialog;
        // confirming repeats the call with the same uid and true.
        MasterAPI.getInstance().mSdkService.verifyQrcodeLogin(activity, qrcodeUid, new QrCodeLoginCallback() {
            @Override
            public void onResult(String result) {
                final MainDialog dialog = new MainDialog(activity);
                dialog.setTitleText("扫码登录");
                dialog.setTipText("确认在其他设备上登录当前账号?");
                dialog.setCancelIsGone(true);
                dialog.setOtherText("取消");
                dialog.setConfirmText("确认登录");
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MasterAPI.getInstance().mSdkService.verifyQrcodeLogin(activity, qrcodeUid, new QrCodeLoginCallback() {
                            @Override
                            public void onResult(String result) {
                                ToastUtils.clientToastShort(activity, "扫码登录成功");
                            }
                        }, true);
                    }
                });
                dialog.show();
            }
        }, false);
    }

    /**
     * 无界面的 Fragment: 打开扫码应用并接收扫描结果
     */
    public static class ScanFragment extends Fragment {
        /**
         * Request code for the scanner launch, checked again in onActivityResult.
         */
        private static final int SCAN_REQUEST = 110;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs only on first creation, so a recreated fragment does not start a second scan;
            // the pending result is still delivered to it.
            if (savedInstanceState == null) {
                try {
                    // Uses an implicit scan intent that an installed scanner app must handle; with
                    // none installed, the exception path toasts and removes the fragment.
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN_REQUEST);
                } catch (Exception e) {
                    ToastUtils.clientToastLong(getActivity(), "未找到扫码应用,请先安装");
                    remove();
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Activity activity = getActivity();
            // The Activity is captured before removal, and the fragment removes itself after every
            // result, including cancelled scans.
            remove();
            if (requestCode == SCAN_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
                // SCAN_RESULT holds the scanned text that verifyQrcode parses.
                verifyQrcode(activity, data.getStringExtra("SCAN_RESULT"));
            }
        }

        private void remove() {
            // getFragmentManager returns null once the fragment is detached, so a late remove is
            // skipped.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
