/*
 * Provides face authentication through the Huawei FaceManager, with fallbacks for runtimes whose
 * FaceManager lacks getFaceRecognitionCapability. The public authenticate shows a dialog, gives
 * each attempt a fresh CancellationSignal, and hands the work to the private authenticate, which
 * checks support and enrollment and then starts the hardware scan with that signal. Results flow
 * back through a wrapping FaceCallBack that updates the dialog text and forwards to the caller,
 * dropping anything that arrives after the attempt's signal was canceled.
 */
package cn.com.torromex.health.face;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.torromex.health.R;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.LogUtils;

import com.huawei.facerecognition.FaceManager;
import com.huawei.facerecognition.HwFaceManagerFactory;

public class HWFaceModel implements IFaceModel  {
    private FaceManager faceManager;
    /**
     * Holds the current attempt's signal, read by the private authenticate when it starts the
     * scan.
     */
    private CancellationSignal signal = null;


    public HWFaceModel(Context context) {
        faceManager = HwFaceManagerFactory.getFaceManager(context);
        // A signal is created here; each dialog authentication replaces it with a fresh one.
        signal = new CancellationSignal();
    }

    @Override
    public boolean isSupport(){
        boolean isSupport=false;
        if(faceManager!=null){
            try {
                FaceManager.FaceRecognitionCapability capability=faceManager.getFaceRecognitionCapability();
                isSupport=capability!=null&&capability.isSupport;
            }catch (NoSuchMethodError e){
                isSupport=faceManager.isHardwareDetected();
            }

        }
        return isSupport;
    }

    @Override
    public boolean isEnrolled(){
        boolean isEnrolled=false;
        if(faceManager!=null){
            try {
                FaceManager.FaceRecognitionCapability capability=faceManager.getFaceRecognitionCapability();
                isEnrolled=capability!=null&&capability.isEnrolled;
            }catch (NoSuchMethodError e){
                isEnrolled=faceManager.hasEnrolledTemplates();
            }

        }
        return isEnrolled;
    }

    @Override
    public boolean is3D(){
        boolean is3d=false;
        if(faceManager!=null){
            // Defaults to true once a manager exists, so when the capability call is missing the
            // result stays true; with no manager it is false.
            is3d=true;
            try {
                FaceManager.FaceRecognitionCapability capability=faceManager.getFaceRecognitionCapability();
                is3d=capability!=null&&capability.is3D;
            }catch (NoSuchMethodError e){
            }

        }
        return is3d;
    }

    @Override
    public void authenticate(AppCompatActivity context, FaceCallBack callBack){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_face,null,false);
        builder.setView(view);
        Dialog dialog=builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        dialog.getWindow().setLayout((int) (DimenUtil.getWidth()-DimenUtil.dip2px(32)), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView mTvContent=view.findViewById(R.id.dialog_tv_content);
        mTvContent.setText("请验证您的人脸");
        // Each dialog gets a new signal before the scan starts, since the private authenticate
        // reads the field; the local copy keeps this attempt's callbacks tied to its own signal
        // even if the field is later replaced.
        signal = new CancellationSignal();
        CancellationSignal current = signal;
        authenticate(new FaceCallBack() {
            @Override
            public void onSuccess() {
                // Callbacks after a cancel, from the confirm button or an earlier failure, are
                // ignored so a closed dialog is not touched and the caller is not notified twice.
                if(current.isCanceled()) return;
                dialog.dismiss();
                callBack.onSuccess();
            }
            @Override
            public void onError(String errorInfo) {
                if(current.isCanceled()) return;
                if(!TextUtils.isEmpty(errorInfo))mTvContent.setText(errorInfo);
                // The 1500 ms delay leaves the error text readable before the dialog closes.
                new Handler().postDelayed(dialog::dismiss, 1500);
                callBack.onError(errorInfo);
            }

            @Override
            public void onFailure(String errorInfo) {
                if(current.isCanceled()) return;
                // Cancelling on the first failed match ends this attempt: the signal given to the
                // scan is canceled and later callbacks are dropped by the checks above.
                current.cancel();
                // The failure from the private authenticate carries an empty message, so the
                // prompt text is kept.
                if(!TextUtils.isEmpty(errorInfo)) mTvContent.setText(errorInfo);
                new Handler().postDelayed(dialog::dismiss,1500);
                callBack.onFailure(errorInfo);
            }
        });

        // This dismisses the dialog and cancels the signal, so later callbacks are ignored.
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v->{
            current.cancel();
            dialog.dismiss();
        });
    }

    /**
     * Checks capability, falling back to the older calls when getFaceRecognitionCapability is
     * missing, and reports an unsupported or unenrolled device through onError without scanning.
     * When faceManager is null nothing is called back, so a dialog opened by the public
     * authenticate stays until the confirm button is tapped.
     */
    private void authenticate(FaceCallBack callBack){
        if(faceManager!=null){
            boolean isSupport=false;
            boolean isEnrolled=false;
            try {
                FaceManager.FaceRecognitionCapability capability=faceManager.getFaceRecognitionCapability();
                // A null capability is treated as a hardware error rather than falling back to the
                // older checks.
                if (capability == null) {
                    LogUtils.info("capability is null");
                    callBack.onError("获取人脸硬件出错");
                    return;
                }
                isSupport=capability.isSupport;
                isEnrolled=capability.isEnrolled;
            }catch (NoSuchMethodError e){
                isSupport=faceManager.isHardwareDetected();
                isEnrolled=faceManager.hasEnrolledTemplates();
            }
            if(isSupport){
                if(isEnrolled){
                    faceManager.authenticate(null, signal, 0, new FaceManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            super.onAuthenticationError(errMsgId, errString);
                            LogUtils.info("onAuthenticationError:" + errString);
                            callBack.onError(errString.toString());
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            super.onAuthenticationHelp(helpMsgId, helpString);
                            LogUtils.info("onAuthenticationHelp:" + helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FaceManager.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            LogUtils.info("onAuthenticationSucceeded:" + result.toString());
                            callBack.onSuccess();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            LogUtils.info("onAuthenticationFailed:");
                            callBack.onFailure("");
                        }


                    }, null);
                }else{
                    callBack.onError("当前未录入人脸,请先前往系统录入人脸");
                }
            }else{
                callBack.onError("不支持的设备");
            }
        }
    }
}
