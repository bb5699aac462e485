/*
 * Counts taps that each come within a time window of the previous one, and reports when the count
 * goes beyond a target.
 */
package cn.com.torromex.health.util;

public class MultiClickDetector
{
    private static final long DEFAULT_TIME_INTERVAL = 500L;

    /**
     * Running count of taps, each within timeInterval ms of the one before; a longer gap starts
     * the count over at 1.
     */
    private int clickCount;
    private int targetClickCount;
    private long lastClickTime;
    private long timeInterval;

    public MultiClickDetector(int targetClickCount)
    {
        this(targetClickCount, DEFAULT_TIME_INTERVAL);
    }

    public MultiClickDetector(int targetClickCount, long timeInterval)
    {
        this.targetClickCount = targetClickCount;
        this.timeInterval = timeInterval;
    }

    /**
     * Worked example with target 2 and interval 500 ms: taps at 0, 300 and 600 ms give counts 1, 2
     * and 3, so only the third returns true. Later taps stay true while the gaps remain at most
     * 500 ms. If anything throws, the method returns true.
     */
    public boolean detectClick()
    {
        try
        {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > timeInterval)
            {
                clickCount = 1;
            } else
            {
                clickCount++;
            }
            lastClickTime = currentTime;


            return clickCount > targetClickCount;
        } catch (Exception exception)
        {

        }

        return true;
    }
}
