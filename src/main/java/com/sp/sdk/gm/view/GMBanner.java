/*
 * Draws one native ad as a banner inside a floating window layout. The caller must add this view
 * to the window, because the constructor only fills in the caller's WindowManager.LayoutParams.
 * The constructor inflates the layout, creates the AdBannerManager and starts a load at once.
 * Control then runs: load callback, showBannerAd, ad.render(), onRenderSuccess, showAd, setAdData.
 * setAdData binds the title, description, images and button, then registers click handling with
 * the SDK.
 */
package com.sp.sdk.gm.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.sp.sdk.R;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.gm.manager.AdBannerManager;
import com.sp.sdk.utils.PreferenceManager;
import com.sp.sdk.utils.XResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class GMBanner extends FrameLayout {
    private static final String TAG = "SPSDK";
    /**
     * Emptied on every load error and before every render attempt.
     */
    private FrameLayout mExpressContainer;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowManagerParams;
    private int statusBarHeight;
    private int screenWidth;
    private Activity context;

    private PreferenceManager mPreferenceManager = null;
    private AdBannerManager mAdBannerManager;
    private static GMBanner instance;
    /**
     * Set before the first load, so a successful load is rendered right away instead of only being
     * marked loaded.
     */
    private boolean mIsLoadedAndShow;
    private boolean mIsLoaded;
    private String mAdUnitId;
    String posId;
    private Button mCreativeButton;

    private View contentView;

    public View getView(){
        return mExpressContainer;
    }


    /**
     * The wmParams object is changed in place and shared with the caller. initAdLoader must run
     * before loadAdWithCallback because it creates mAdBannerManager. If the remote configs are
     * null, the load goes out with a null unit id.
     */
    public GMBanner(Activity context, WindowManager.LayoutParams wmParams, WindowManager windowManager) {
        super(context);
        this.context = context;
        this.windowManager = windowManager;
        int viewId = XResourceUtil.getLayoutId(context, "sp_banner_window");
        // With a non-null root, inflate attaches the layout to this view and returns the root.
        // contentView is therefore this FrameLayout, which makes the later ViewGroup cast valid.
        contentView = LayoutInflater.from(context).inflate(viewId, this);
        mExpressContainer = contentView.findViewById(XResourceUtil.getId(context, "bannerContainer"));
        // window包装类
        windowManagerParams = wmParams;
        // Holds -1 when the reflective lookup fails.
        statusBarHeight = getStatusHeight(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mPreferenceManager = new PreferenceManager(context);

        // 设置图片格式，效果为背景透明
        windowManagerParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        windowManagerParams.format = PixelFormat.RGBA_8888;

        // The flags are ORed in, so any flags the caller already set are kept. Not focusable and
        // not touch modal let key events and touches outside the banner go to the window behind
        // it.
        windowManagerParams.flags = windowManagerParams.flags
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 调整悬浮窗显示的停靠位置为左侧置顶
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;

        // 设置悬浮窗位置
        windowManagerParams.x = (int) mPreferenceManager.getFloatX();
        windowManagerParams.y = (int) mPreferenceManager.getFloatY();

        windowManagerParams.width=WindowManager.LayoutParams.WRAP_CONTENT;//layout的width
        windowManagerParams.height=WindowManager.LayoutParams.WRAP_CONTENT;//layout的height
        initListener();
        initAdLoader();

        if (MasterAPI.getInstance().getAdvertiseConfig().getConfigs() != null) {
            mAdUnitId = MasterAPI.getInstance().getAdvertiseConfig().getConfigs().getBanner();
        }
        mIsLoadedAndShow = true;
        mAdBannerManager.loadAdWithCallback(mAdUnitId);

    }



    /**
     * Reads the status_bar_height resource id from the internal dimen class by reflection, then
     * turns it into pixels. Any exception, such as a missing class or field, leaves the result at
     * -1.
     */
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }


    public void initListener() {
    }

    public void initAdLoader() {
        // 实例化
        mAdBannerManager = new AdBannerManager(context, new TTAdNative.NativeAdListener() {

            @Override
            public void onError(int code, String message) {
                // Clearing the container means a failed reload leaves no stale ad on screen.
                mIsLoaded = false;
                Log.e(TAG, "load banner ad error : " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                Log.i(TAG, "banner load success " );
                mIsLoaded = true;
                if (mIsLoadedAndShow) {
                    showBannerAd(ads);
                }
            }
        });
    }

    /**
     * 渲染信息流广告，并处理广告交互逻辑
     *
     * @param list 信息流广告数据
     */
    private void showBannerAd(List<TTNativeAd> list) {
        // Guards against being called before a successful load.
        if (!mIsLoaded || mAdBannerManager == null) {
            Log.e(TAG, "请先加载广告");
            return;
        }
        mExpressContainer.removeAllViews();

        // Only the first ad of the list is used. Any others are ignored.
        if (list.get(0) == null) {
            return;
        }
        final TTNativeAd ad = list.get(0);
        // Views are bound only after the SDK reports a successful render. A render that never
        // succeeds leaves the container empty.
        ad.setExpressRenderListener(new TTNativeAd.ExpressRenderListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                showAd(ad);
            }

        });
        ad.render();

    }


    private void showAd(TTNativeAd ttNativeAd){
        // 释放
        if (mCreativeButton != null) {
            mCreativeButton = null;
        }

        setAdData(context, contentView, ttNativeAd);
    }

    /**
     * Every view is looked up through contentView by resource id, so the layout must define all of
     * these ids.
     */
    private void setAdData(Activity activity, View contentView, TTNativeAd ad) {
        //bind data
        //可根据广告类型，为TextView等赋值
        TextView titleTextView = contentView.findViewById(R.id.tv_native_ad_title);
        titleTextView.setText(ad.getTitle());

        TextView descTextView = contentView.findViewById(R.id.tv_native_ad_desc);
        descTextView.setText(ad.getDescription());
        //关闭广告 按钮
        ImageView imgDislike = contentView.findViewById(R.id.img_native_dislike);

        List<View> clickViews = new ArrayList<>();
        TTImage image = null;
        // Only the first image is used. The image view becomes clickable only when that image
        // exists and is valid. Otherwise clickViews stays empty.
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                ImageView imageView = contentView.findViewById(R.id.iv_native_image);
                clickViews.add(imageView);
                Glide.with(activity).load(image.getImageUrl()).into(imageView);
            }
        }
        //可根据广告类型，为ImageView等赋值
        TTImage icon = ad.getIcon();
        if (icon != null && icon.isValid()) {
            ImageView imageView = contentView.findViewById(R.id.iv_native_icon);
            Glide.with(activity).load(icon.getImageUrl()).into(imageView);
        }


        mCreativeButton = contentView.findViewById(R.id.btn_native_creative);

        //触发创意区域的对象集合可根据广告类型判断
        final int interactionType =  ad.getInteractionType();

        // Types 2 and 3 show the button with 查看详情, and 5 shows it with 立即拨打. Type 4 shows it with
        // the layout's own text and gives the ad the activity. Any other value hides the button.
        switch (interactionType){
            case 2:
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("查看详情");
                break;
            case 3:
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("查看详情");
                break;
            case 4:
                ad.setActivityForDownloadApp(activity);
                mCreativeButton.setVisibility(View.VISIBLE);
                break;
            case 5:
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("立即拨打");
                break;
            default:
                mCreativeButton.setVisibility(View.GONE);
                Log.e(TAG,"交互异常");
        }

        //可以被点击的view, 也可以把convertView放进去意味item可被点击
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(contentView);

        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(mCreativeButton);
        ImageView imageView = contentView.findViewById(R.id.iv_native_ad_logo);
        imageView.setImageBitmap(ad.getAdLogo());
        //注册可点击的view与创意view，contentView需为ViewGroup
        ad.registerViewForInteraction((ViewGroup) contentView, clickViews, clickViewList, creativeViewList, imgDislike, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
    }

    /**
     * Consumes every touch that reaches this view, so touches never pass through to views beneath
     * it in the same hierarchy.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
