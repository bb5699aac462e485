/*
 * Shows an issued licence for the cid and pin passed as extras. The first presenter result shows a
 * base64 QR image and the chain name and hash when the licence is on chain. It also starts a
 * 300-second countdown and downloads the photo. The countdown runs on Handler messages with what
 * 100, one per second; at zero it clicks the refresh label, which asks for a new QR and restarts
 * the count. mQR keeps the latest QR body; its file uid is used to download both the photo and the
 * PDF, which is saved to a random cache path that is then shown.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.QRResponse;
import cn.com.torromex.health.mvp.contract.ILicensesDetailContract;
import cn.com.torromex.health.mvp.presenter.LicensesDetailPresenter;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.FileUtil;

import com.bumptech.glide.Glide;
import com.yc.statusbar.bar.StateAppBar;

import okhttp3.ResponseBody;

/**
 * 证照详情
 */
public class LicensesDetailActivity extends MVPActivity<LicensesDetailPresenter> implements ILicensesDetailContract.ILicensesDetailView {
    private ImageView mImgQR;
    private String mCid;
    private String mPin;
    private TextView mTvFlushQr;
    private TextView mTvMinute;
    private TextView mTvSecond;
    private int mTime;
    /**
     * Each message carries the seconds left. Above zero it redraws the labels and schedules the
     * next tick; at exactly zero it triggers a refresh; negative values do nothing.
     */
    private Handler mHandler = new Handler(msg -> {
        int i = (int) msg.obj;

        if (i > 0) {
            mTvMinute.setText(getMinute());
            mTvSecond.setText(getSecond());
            sendTimeMsg();//递归让时间继续递减
        } else if (i == 0) {
            mTvFlushQr.performClick();
        }
        return false;
    });
    private ImageView mPdfImage;
    private View mChainRoot;
    private TextView mTvChain;
    private TextView mTvHash;
    /**
     * Null until the first successful result, and the PDF confirm button reads its file uid.
     */
    private QRResponse.QR mQR;

    static public void start(Context context, String cid, String pin) {
        Intent intent = new Intent(context, LicensesDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        bundle.putString("pin", pin);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            // If the extras cannot be read, finish() is called, but the presenter is still created
            // below.
            mCid = getIntent().getExtras().getString("cid");
            mPin = getIntent().getExtras().getString("pin");
        } catch (Exception e) {
            finish();
        }
        mPresenter = new LicensesDetailPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("亮证");
        mImgQR = findView(R.id.licenses_detail_img_qr);
        mTvFlushQr = findView(R.id.licenses_detail_tv_flush_qr);
        mTvMinute = findView(R.id.licenses_detail_tv_minute);
        mTvSecond = findView(R.id.licenses_detail_tv_second);
        mPdfImage = findView(R.id.licenses_detail_pdf_image);
        mChainRoot = findView(R.id.licenses_detail_chain);
        mTvChain = findView(R.id.licenses_detail_tv_chainName);
        mTvHash = findView(R.id.licenses_detail_tv_hash);
    }

    @Override
    protected void initData() {
        mPresenter.doShowLicenses(mCid, mPin);
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvFlushQr.setOnClickListener(v -> mPresenter.doReflushQR(mCid));
        mPdfImage.setOnClickListener(v -> showDownPdfDialog());
    }

    @Override
    public void doShowLicensesResult(QRResponse result) {
        if (result.isSuccess()) {
            mQR = result.getBody();
            QRResponse.QR qr = result.getBody();
            Bitmap bitmap = BitmapUtil.base642Bitmap(qr.getQr());
            mImgQR.setImageBitmap(bitmap);
            if (result.getBody().getCi().isTxStatus()) {
                mChainRoot.setVisibility(View.VISIBLE);
                mTvChain.setText(result.getBody().getCi().getChainName());
                mTvHash.setText(result.getBody().getCi().getHash());
            } else {
                mChainRoot.setVisibility(View.GONE);
            }
            // A new 300-second (5 minute) count starts; the pending tick is removed first so two
            // countdowns never run at once.
            mTime = 300;
            mTvMinute.setText("5");
            mTvSecond.setText("0");
            removeMessages(100);
            sendTimeMsg();
            // The photo is downloaded only on the first show, not on refreshes.
            mPresenter.doDownLoadPhoto(mQR.getCi().getFileUid());
        } else {
            toast(result.getResult_msg());
            finish();
        }
    }

    @Override
    public void doReflushQRResult(QRResponse result) {
        if (result.isSuccess()) {
            mQR = result.getBody();
            QRResponse.QR qr = result.getBody();
            Bitmap bitmap = BitmapUtil.base642Bitmap(qr.getQr());
            mImgQR.setImageBitmap(bitmap);
            mTime = 300;
            mTvMinute.setText("5");
            mTvSecond.setText("0");
            removeMessages(100);
            sendTimeMsg();
        } else {
            toast(result.getResult_msg());
            // A failed refresh, including the automatic one at zero, closes the screen.
            finish();
        }
    }

    //下载pdf
    private void showDownPdfDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("确定下载PDF!");
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            mPresenter.doDownLoadPDF(mQR.getCi().getFileUid());
        });
    }


    @Override
    public void doDownLoadPDFResult(ResponseBody body) {
        try {
            String filePath = CacheUtil.getPdfRandomPath();
            // The whole body is read into memory and then written to a new random PDF path.
            byte[] bytes = body.bytes();
            FileUtil.save2File(filePath, bytes);
            //弹出对话框显示地址
            showDownPdfPathDialog(filePath);
        } catch (Exception e) {
            toast("下载失败:" + e.getMessage());
        }
    }

    @Override
    public void doDownLoadPhotoResult(ResponseBody body) {
        try {
            byte[] bytes = body.bytes();
            Bitmap bitmap = BitmapUtil.getBitmap(bytes);
            Glide.with(mContext).asBitmap().load(bitmap).into(mPdfImage);
        } catch (Exception e) {
            toast("下载失败:" + e.getMessage());
        }
    }

    private void showDownPdfPathDialog(String filePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvTitle = view.findViewById(R.id.dialog_tv_title);
        tvTitle.setText("温馨提示");
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("地址是:" + filePath);
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();

        });
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Clearing all pending ticks stops the countdown, and removeMessages checks for the
            // null handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    public void removeMessages(int what) {
        if (mHandler != null && mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }
    }

    /**
     * mTime is decremented before sending, so the message carries the new value. After a reset,
     * 300 becomes 299 and, one second later, the labels show 4 and 59.
     */
    public void sendTimeMsg() {
        Message msg = new Message();
        msg.what = 100;
        msg.obj = --mTime;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Uses whole minutes from integer division; below 60 it returns "0". For example, 299 gives
     * "4".
     */
    public String getMinute() {
        if (mTime < 60)
            return "0";
        else {
            int min = mTime / 60;
            int sec = mTime % 60;
            return min + "";
        }
    }

    /**
     * Below 60 it returns the seconds as they are, otherwise the remainder, without zero padding;
     * for example, 125 gives "5".
     */
    public String getSecond() {
        if (mTime < 60)
            return mTime + "";
        else {
            int min = mTime / 60;
            int sec = mTime % 60;
            return sec + "";
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_licenses_detail;
    }
}
