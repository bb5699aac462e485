/*
 * Click listener that drops any click arriving within one second of the last accepted one and
 * forwards the rest to onSccaClick.
 */
package cn.com.torromex.base;

import android.view.View;

public abstract class SccaOnClickListener implements View.OnClickListener {

    /**
     * Kept per listener instance, so each instance has its own one-second window.
     */
    private long mActionTime;

    @Override
    public void onClick(View v) {
        // Math.abs also lets a click through when the clock has moved backwards by a second or
        // more.
        if (Math.abs(System.currentTimeMillis() - mActionTime) < 1000) {
            return;
        }
        mActionTime = System.currentTimeMillis();
        onSccaClick(v);
    }

    /**
     * The click itself, called at most once a second.
     */
    public abstract void onSccaClick(View v);
}
