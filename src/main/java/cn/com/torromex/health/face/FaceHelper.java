/*
 * Keeps one process-wide entry point for face authentication that wraps a face model chosen in
 * init. init builds an HWFaceModel from the context and keeps it only when that model reports
 * support, so a null model means unsupported everywhere else. isSupport, isEnrolled and
 * authenticate all read that static model, so init must run before them or they report false or an
 * error. destroy drops the model, context and instance, so the next getInstance yields a fresh
 * helper that needs init again.
 */
package cn.com.torromex.health.face;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

/**
 * 人脸识别单例帮助类
 * */

public class FaceHelper {
    private static FaceHelper mInstance=null;
    private Context mContext;
    private static IFaceModel mFaceModel;

    private FaceHelper(){}

    /**
     * Creation is guarded by the class lock so concurrent first calls build one instance.
     */
    public static FaceHelper getInstance(){
        synchronized (FaceHelper.class){
            if(mInstance==null){
                mInstance=new FaceHelper();
            }
        }
        return mInstance;
    }


    public void init(Context context){
        this.mContext=context;
        mFaceModel=new HWFaceModel(mContext);
        // An unsupported model is discarded, so later calls take the null branch instead of
        // querying it again.
        if(!mFaceModel.isSupport()){
            mFaceModel=null;
        }
    }

    public boolean isSupport(){
        return mFaceModel==null?false:mFaceModel.isSupport();
    }

    public boolean isEnrolled(){
        return mFaceModel==null?false:mFaceModel.isEnrolled();
    }


    public void authenticate(AppCompatActivity context,FaceCallBack callBack){
        // With no model the caller hears onError at once and no dialog is shown.
        if(mFaceModel==null)callBack.onError("设备不支持");
        else  mFaceModel.authenticate(context,callBack);

    }

    /**
     * Wraps a model call in a non-cancelable dialog; on error or failure the message stays visible
     * for 1500 ms before the dialog closes, while the caller is told at once.
     */
    private void showFaceDialog(AppCompatActivity context,FaceCallBack callBack){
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
        mFaceModel.authenticate(context, new FaceCallBack() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                 callBack.onSuccess();
            }

            @Override
            public void onError(String errorInfo) {
                if(!TextUtils.isEmpty(errorInfo))mTvContent.setText(errorInfo);
                new Handler().postDelayed(dialog::dismiss, 1500);
                callBack.onError(errorInfo);
            }

            @Override
            public void onFailure(String errorInfo) {
                if(!TextUtils.isEmpty(errorInfo)) mTvContent.setText(errorInfo);
                new Handler().postDelayed(dialog::dismiss,1500);
                callBack.onFailure(errorInfo);
            }
        });

        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v->{
            dialog.dismiss();
        });
    }

    public void destroy(){
        if(mContext!=null)mContext=null;
        if(mFaceModel!=null)mFaceModel=null;
        if(mInstance!=null)mInstance=null;
    }

}
