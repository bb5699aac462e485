/*
 * Runs SDK tasks on one shared cached thread pool that grows as needed. The one-argument form
 * leaves result delivery to the task itself and only logs exceptions. The callback form converts
 * the outcome on the worker thread and posts it through a Handler bound to the main looper, so
 * CallBack methods run on the main thread.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台执行 SDK 任务
 */
public class Threads {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * 在后台执行任务，任务自行回调结果；异常只记日志。
     */
    public static void execute(Callable<?> task) {
        EXECUTOR.execute(() -> {
            try {
                task.call();
            } catch (Exception e) {
                LogUtils.warn("任务执行出错", e);
            }
        });
    }

    /**
     * 在后台执行任务，结果(String.valueOf)或异常信息在主线程交给 callBack。
     */
    public static void execute(CallBack callBack, Callable<?> task) {
        EXECUTOR.execute(() -> {
            try {
                // A null result reaches onSuccess as the text "null".
                String result = String.valueOf(task.call());
                MAIN.post(() -> callBack.onSuccess(result));
            } catch (Exception e) {
                LogUtils.warn("任务执行出错", e);
                // Falls back to toString when the exception has no message, so onError never
                // receives null.
                String msg = e.getMessage() == null ? e.toString() : e.getMessage();
                MAIN.post(() -> callBack.onError(msg));
            }
        });
    }
}
