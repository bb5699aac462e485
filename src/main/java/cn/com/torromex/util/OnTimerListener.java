package cn.com.torromex.util;

/**
 * TimerHelper 计时结束回调
 */
public interface OnTimerListener {

    /**
     * @param finished 计时走完(true)
     * @param error    计时出错
     * @param message  说明
     */
    void onFinish(boolean finished, boolean error, String message);
}
