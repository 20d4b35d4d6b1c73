/*
 * Click listener base that drops taps arriving within MIN_CLICK_DELAY_TIME milliseconds of the
 * last accepted one. Accepted taps are passed to onNoDuplicateClick.
 */
package app.ad.constants;

import android.view.View;

import java.util.Calendar;

public abstract class NoDuplicateClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    public abstract void onNoDuplicateClick(View view);

    public void onClick(View v) {
        long nowTime = Calendar.getInstance().getTimeInMillis();
        // Example: a tap accepted at 5000 ms drops taps at 5800 and 6000, because the test is
        // strictly greater, and accepts one at 6001; dropped taps never move the timer.
        if (nowTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = nowTime;
            onNoDuplicateClick(v);
        }
    }
}
