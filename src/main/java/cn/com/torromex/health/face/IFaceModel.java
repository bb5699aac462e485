/*
 * Shared contract for face backends: capability queries plus authentication reported through
 * FaceCallBack.
 */
package cn.com.torromex.health.face;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 人脸抽象
 */
public interface IFaceModel {
    boolean isSupport();
    boolean isEnrolled();
    boolean is3D();
    void authenticate(AppCompatActivity context, FaceCallBack callBack);
}
