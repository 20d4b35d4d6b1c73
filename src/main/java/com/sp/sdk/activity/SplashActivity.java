/*
 * Shows a splash image for two seconds, then finishes and passes status 1 to the init callback
 * held by MainController. The image comes from a downloaded file when preferences mark it as
 * downloaded and the file decodes. Otherwise it comes from a drawable named in the intent, and if
 * neither exists the layout's own content stays. A done flag makes the timer and the back press
 * report only once.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.io.File;

/**
 * 启动闪屏: 显示服务端下发(已下载)的闪屏图, 否则显示 splashImgName 指定的图片; 结束后把初始化结果交给游戏。
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_TIME = 2000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isDone = false;
    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finishSplash();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 1; only 0 gives landscape, and any other value gives
        // portrait.
        int ori = getIntent().getIntExtra("orientation", 1);
        setRequestedOrientation(ori == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(XResourceUtil.getLayoutId(this, "sp_splash"));
        ImageView imageView = findViewById(XResourceUtil.getId(this, "sp_splash_image"));
        Bitmap logo = loadDownloadedLogo();
        if (logo != null) {
            imageView.setImageBitmap(logo);
        } else {
            String imgName = getIntent().getStringExtra("splashImgName");
            // getIdentifier returns 0 for an unknown name, and in that case no image is set.
            int imgId = TextUtils.isEmpty(imgName) ? 0 : getResources().getIdentifier(imgName, "drawable", getPackageName());
            if (imgId != 0) {
                imageView.setImageResource(imgId);
            }
        }
        mHandler.postDelayed(mFinishRunnable, SPLASH_TIME);
    }

    //SdkService.downloadSplashLogo 下载到缓存目录的闪屏图
    private Bitmap loadDownloadedLogo() {
        String logo = XPreferenceUtil.getPreference(this, "sp_splash_logo", "");
        boolean isSplashDown = XPreferenceUtil.getPreference(this, "isSplashDown", false);
        if (TextUtils.isEmpty(logo) || !isSplashDown) {
            return null;
        }
        // The file is named by the part after the last slash of the stored value; for example
        // a/b/splash.png becomes splash.png in the disk cache dir.
        File file = new File(XDevicesUtil.getDiskCacheDir(this), logo.substring(logo.lastIndexOf("/") + 1));
        // decodeFile returns null for a file it cannot read, which also falls back to the
        // drawable.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private void finishSplash() {
        if (isDone) {
            return;
        }
        isDone = true;
        finish();
        //闪屏期间 MainController 暂不回调初始化成功, 由闪屏结束时交给游戏
        InitCallback callback = MainController.getInstance().getSPInitCallback();
        if (callback != null) {
            callback.onResult(1, "初始化成功");
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the splash at once; removing the timer keeps it from firing later.
        mHandler.removeCallbacks(mFinishRunnable);
        finishSplash();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timer so it cannot run after the activity is gone.
        mHandler.removeCallbacks(mFinishRunnable);
        super.onDestroy();
    }
}
