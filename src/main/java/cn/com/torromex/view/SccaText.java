/*
 * Drops any click within 1000 ms of the last accepted one, timed on the boot-time clock, and
 * mLastClick of 0 marks no click yet. A dropped click returns false and leaves the stamp as it
 * was, so clicks at 5000, 5600 and 6000 ms pass, fail and pass.
 */
package cn.com.torromex.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 防重复点击的文字按钮：上次点击后1秒内的点击被忽略。
 */
public class SccaText extends AppCompatTextView {

    private long mLastClick;

    public SccaText(Context context) {
        super(context);
    }

    public SccaText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        long now = SystemClock.elapsedRealtime();
        if (mLastClick != 0 && now - mLastClick < 1000) {
            return false;
        }
        mLastClick = now;
        return super.performClick();
    }
}
