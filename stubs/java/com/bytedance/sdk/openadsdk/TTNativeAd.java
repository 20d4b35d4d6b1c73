// Stand-in for the ByteDance ad SDK's TTNativeAd: a landing-page ad whose texts and pictures come from its slot.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    /** The stand-in's ads open a landing page. */
    private static final int INTERACTION_LANDING_PAGE = 3;
    private final Context context;
    private final AdSlot slot;
    private final String title;
    private final String description;
    private final List<TTImage> images = new ArrayList<>();
    private final TTImage icon;
    private ExpressRenderListener renderListener;

    public interface ExpressRenderListener {
        void onRenderSuccess(View view, float width, float height, boolean isExpress);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    TTNativeAd(Context context, AdSlot slot, int index) {
        this.context = context;
        this.slot = slot;
        String name = slot.codeId + "_" + index;
        title = "广告 " + slot.codeId + " #" + (index + 1);
        description = "广告位 " + slot.codeId + " " + slot.imageWidth + "x" + slot.imageHeight;
        if (slot.imageWidth > 0 && slot.imageHeight > 0) {
            images.add(new TTImage(context, name + "_" + slot.imageWidth + "x" + slot.imageHeight,
                    slot.imageWidth, slot.imageHeight, Color.rgb(40, 110, 200)));
        }
        int side = Math.max(slot.imageHeight / 3, 48);
        icon = new TTImage(context, name + "_icon_" + side, side, side, Color.rgb(240, 140, 30));
    }

    public void setExpressRenderListener(ExpressRenderListener listener) {
        renderListener = listener;
    }

    /** Builds the ad's view and reports it to the render listener on the main thread. */
    public void render() {
        final ExpressRenderListener listener = renderListener;
        if (listener == null) {
            return;
        }
        // This stub renders only a TextView with the title, not the SDK's template creative.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView view = new TextView(context);
                view.setText(title);
                listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight, slot.renderControl);
            }
        });
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<TTImage> getImageList() {
        return Collections.unmodifiableList(images);
    }

    public TTImage getIcon() {
        return icon;
    }

    public int getInteractionType() {
        return INTERACTION_LANDING_PAGE;
    }

    /**
     * Empty in this stub, unlike the SDK, which keeps the activity for download-type ads; this
     * stub's ads only open a landing page.
     */
    public void setActivityForDownloadApp(Activity activity) {
    }

    /** The "AD" mark shown on the ad: a small grey plate. */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(40, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    /** Wires clicks to the listener, hides the ad on dislike and reports it shown. */
    public void registerViewForInteraction(final ViewGroup container, List<View> imageViews, List<View> clickViews,
                                           List<View> creativeViews, View dislikeView, final AdInteractionListener listener) {
        List<View> clickable = new ArrayList<>();
        if (imageViews != null) clickable.addAll(imageViews);
        if (clickViews != null) clickable.addAll(clickViews);
        for (View view : clickable) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onAdClicked(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onAdCreativeClick(v, TTNativeAd.this);
                        }
                    });
                }
            }
        }
        if (dislikeView != null) {
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.setVisibility(View.GONE);
                }
            });
        }
        if (listener != null) {
            // This stub reports onAdShow as soon as the views are registered, whereas the SDK
            // reports it when the ad is actually on screen.
            listener.onAdShow(this);
        }
    }
}
