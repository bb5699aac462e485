/*
 * Receives a face check's outcome: success, an error, or a failed match.
 */
package cn.com.torromex.health.face;

/**
 * 人脸识别回调
 */
public interface FaceCallBack {
    void onSuccess();
    void onError(String errorInfo);
    void onFailure(String errorInfo);
}
