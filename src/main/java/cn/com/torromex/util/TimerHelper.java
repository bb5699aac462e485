/*
 * Times a single countdown on the main looper for a process-wide singleton. interval starts a
 * countdown, and pause reports the elapsed time so that value can be passed to interval to resume.
 * The finish task clears the timer state under the lock and then calls the listener outside it; in
 * the code here the listener always receives finished true and error false.
 */
package cn.com.torromex.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 播放计时：从已走时长 elapsed 起计到总时长 duration(毫秒)，到点在主线程回调 onFinish。
 * 同一时刻只有一个计时，新的 interval 会取消旧的。
 */
public class TimerHelper {

    private static TimerHelper mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTask;
    private long mStartAt;
    private int mElapsed;

    private TimerHelper() {
    }

    public static synchronized TimerHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TimerHelper();
        }
        return mInstance;
    }

    public synchronized void interval(long duration, int elapsed, OnTimerListener listener) {
        cancel();
        mElapsed = Math.max(elapsed, 0);
        // uptimeMillis, like Handler delays, stops during deep sleep, so the elapsed time measured
        // here matches the delay used below.
        mStartAt = SystemClock.uptimeMillis();
        mTask = () -> {
            // State is reset before the listener runs, so a listener that calls interval again
            // starts cleanly.
            synchronized (TimerHelper.this) {
                mTask = null;
                mElapsed = 0;
            }
            if (listener != null) {
                listener.onFinish(true, false, "finish");
            }
        };
        // Example: duration 60000 and elapsed 15000 post the finish 45000 ms out; an elapsed value
        // past the duration fires immediately.
        mHandler.postDelayed(mTask, Math.max(duration - mElapsed, 0));
    }

    /**
     * 暂停计时
     *
     * @return 已走时长(毫秒)，传回 interval 可继续计时；没有计时时返回0
     */
    public synchronized int pause() {
        if (mTask == null) {
            return 0;
        }
        // Example: resumed with 15000 and paused 10000 ms later gives 25000, which leaves 35000 of
        // a 60000 duration.
        int elapsed = (int) (mElapsed + SystemClock.uptimeMillis() - mStartAt);
        cancel();
        return elapsed;
    }

    private void cancel() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            mTask = null;
        }
    }
}
