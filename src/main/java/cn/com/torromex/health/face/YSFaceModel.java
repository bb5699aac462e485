/*
 * Implements the face model on the AndroidX biometric library, limited to BIOMETRIC_STRONG
 * authenticators. The two capability checks both read canAuthenticate and map its result
 * differently, and authenticate shows the system BiometricPrompt, forwarding its outcomes to the
 * FaceCallBack.
 */
package cn.com.torromex.health.face;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import cn.com.torromex.util.LogUtils;

import java.util.concurrent.Executor;

public class YSFaceModel implements IFaceModel {


    private BiometricManager biometricManager;
    public YSFaceModel(Context context) {
        this.biometricManager=BiometricManager.from(context);
    }


    @Override
    public boolean isSupport() {
        boolean isSupport=false;
        // 检查设备是否支持生物识别认证
        int canAuthenticate = biometricManager.canAuthenticate(BIOMETRIC_STRONG);

        // Support means strong biometric hardware exists: SUCCESS and NONE_ENROLLED both count,
        // while no hardware, unavailable hardware and any other code give false.
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            isSupport=true;
        } else if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            isSupport=true;
        } else if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            isSupport=false;
        } else if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE) {
            isSupport=false;
        } else {
            isSupport=false;
        }
        return isSupport;
    }
    @Override
    public boolean isEnrolled() {
        boolean isEnrolled=false;
        // 检查设备是否支持生物识别认证
        int canAuthenticate = biometricManager.canAuthenticate(BIOMETRIC_STRONG);

        // Only NONE_ENROLLED gives false; every other code, including NO_HARDWARE, gives true, so
        // the result means something only when isSupport is also true.
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            isEnrolled=true;
        } else if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            isEnrolled=false;
        } else if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            isEnrolled=true;
        } else if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE) {
            isEnrolled=true;
        } else {
            isEnrolled=true;
        }

        return isEnrolled;
    }

    @Override
    public boolean is3D() {
        return false;
    }

    @Override
    public void authenticate(AppCompatActivity context,FaceCallBack callBack) {
        // The main executor runs the prompt callbacks on the main thread, so the FaceCallBack can
        // touch views.
        Executor executor = ContextCompat.getMainExecutor(context);
        final BiometricPrompt biometricPrompt = new BiometricPrompt(context, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                LogUtils.info("认证错误: " + errorCode + " - " + errString);
                callBack.onError(errString.toString());
            }
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                callBack.onSuccess();
                LogUtils.info( "人脸认证成功!");
            }
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                 callBack.onFailure("认证失败");
                LogUtils.info( "认证失败");
            }
        });
        // The builder requires a negative button text because device credentials are not allowed;
        // tapping it ends the prompt through onAuthenticationError, and confirmation is switched
        // off so no extra tap follows a recognised face.
        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("生物识别")
                .setDescription("系统将使用您的生物信息进行身份验证")
                .setNegativeButtonText("确认")
                .setAllowedAuthenticators(BIOMETRIC_STRONG)
                .setConfirmationRequired(false)
                .build();
        biometricPrompt.authenticate(promptInfo);
    }
}
