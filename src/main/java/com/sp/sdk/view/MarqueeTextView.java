/*
 * Scrolls one unwrapped line of text from right to left. startScrollShow resets the offset and
 * count and reports the start. run, once posted, moves the offset each 20 ms frame and reposts
 * itself until the set number of circles is done, then reports the stop. Both methods share
 * mOffset, mCount and isStop.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字: 从右向左滚动 circleTimes 圈后停止, 开始/停止时通知 MarqueeScrollListener。
 */
public class MarqueeTextView extends TextView implements Runnable {
    private static final int FRAME_MS = 20;
    private int mCircleTimes = 1;//循环次数
    private int mSpeed = 80;//每秒滚动像素
    private int mCount;
    private float mOffset;
    private boolean isStop = true;
    private MarqueeScrollListener mListener;

    public interface MarqueeScrollListener {
        void onScrollStatus(boolean isStart);
    }

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(null);
        setHorizontallyScrolling(true);
    }

    public void setMarqueeScrollListener(MarqueeScrollListener listener) {
        mListener = listener;
    }

    public void setCircleTimes(int circleTimes) {
        mCircleTimes = circleTimes;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    /**
     * 从右侧开始新一轮滚动, run() 推动滚动
     */
    public void startScrollShow() {
        isStop = false;
        mCount = 0;
        // Starting one view width left of zero puts the text just past the right edge, because
        // scrollTo with a negative x shifts the content right.
        mOffset = -getWidth();
        if (mListener != null) {
            mListener.onScrollStatus(true);
        }
    }

    @Override
    public void run() {
        // Drops any pending copy of this runnable, so repeated posts collapse into a single frame
        // chain instead of doubling the speed.
        removeCallbacks(this);
        if (isStop) {
            return;
        }
        float textWidth = getPaint().measureText(getText().toString());
        // At the default 80 px/s each frame adds 80*20/1000 = 1.6 px. A 300 px view with 200 px of
        // text needs 500 px per circle, which is about 313 frames.
        mOffset += mSpeed * FRAME_MS / 1000f;
        if (mOffset > textWidth) {
            mCount++;
            // A circle count of zero or less also stops after the first pass.
            if (mCount >= mCircleTimes) {
                isStop = true;
                if (mListener != null) {
                    mListener.onScrollStatus(false);
                }
                return;
            }
            mOffset = -getWidth();
        }
        scrollTo((int) mOffset, 0);
        postDelayed(this, FRAME_MS);
    }
}
