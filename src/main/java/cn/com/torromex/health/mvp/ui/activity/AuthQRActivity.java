/*
 * Screen that shows a QR code for requesting authorization and polls whether it has been used.
 * getQrResult stores the expiry in seconds in mTime and starts a once-per-second Handler chain.
 * Each tick updates the minute and second labels, asks the presenter for the scan status and
 * queues the next tick. When the count reaches zero, the refresh view is clicked to load a new
 * code. A status of 1 or 2 stops the chain and offers to open the resulting grant record. The
 * Base64 image in mBase64QR can also be written to external storage.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.AuthQrApplyResponse;
import cn.com.torromex.health.http.response.AuthQrResponse;
import cn.com.torromex.health.mvp.contract.IAuthQRContract;
import cn.com.torromex.health.mvp.presenter.AuthQRPresenter;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.FileUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.yc.statusbar.bar.StateAppBar;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * 申请授权-二维码授权
 */
public class AuthQRActivity extends MVPActivity<AuthQRPresenter>implements IAuthQRContract.IAuthQRView{

    private ImageView mImgQr;
    private TextView mTvMinute;
    private TextView mTvSecond;
    private TextView mTvRefreshQr;
    private TextView mTvLocal;
    /**
     * Seconds left for the current QR code; sendTimeMsg lowers it by one on each tick.
     */
    private int mTime;
    /**
     * Base64 image data with the data-URI prefix removed, used by saveLocal.
     */
    private String mBase64QR;
    /**
     * arg1 carries the count left after the decrement and obj carries the QR code uid. Counts
     * above zero poll and reschedule, zero reloads the code, and negative counts are ignored. For
     * an expiry of 90, the first tick arrives after 1 s with 89 and shows 1 and 29.
     */
    private Handler mHandler = new Handler(msg -> {
        int time = msg.arg1;
        if(time > 0){
            mTvMinute.setText(getMinute());
            mTvSecond.setText(getSecond());
            mPresenter.getQrCodeApply((String) msg.obj);
            sendTimeMsg((String) msg.obj);
        }
        else if(time == 0){
            // performClick runs the refresh listener, which loads a new code; getQrResult then
            // restarts the countdown.
            mTvRefreshQr.performClick();
        }
        return false;
    });

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new AuthQRPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.parseColor("#29C7AC"));
        findView(R.id.title_bar_root).setBackgroundColor(Color.parseColor("#29C7AC"));
        setTitleColor("#FFFFFF");
        setDividerVisiable(View.GONE);
        setTitle("申请授权");
        mImgQr = findView(R.id.auth_qr_img_qr);
        mTvMinute = findView(R.id.auth_qr_tv_minute);
        mTvSecond = findView(R.id.auth_qr_tv_second);
        mTvRefreshQr = findView(R.id.auth_qr_tv_flush_qr);
        mTvLocal = findView(R.id.auth_qr_tv_local);
    }

    @Override
    protected void initData() {
        mPresenter.loadAuthQR();
    }

    @Override
    protected void setListener() {
        addBackListener(true);
        mTvRefreshQr.setOnClickListener(v -> mPresenter.loadAuthQR());
        // Saving needs MANAGE_EXTERNAL_STORAGE, and it happens only when all requested permissions
        // were granted.
        mTvLocal.setOnClickListener(v -> XXPermissions.with(getActivity()).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if(all){
                    saveLocal();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                toast("获取权限失败");
            }
        }));
    }

    private void saveLocal(){
        try {
            // A random UUID gives each saved image its own name in the external storage root.
            String path = Environment.getExternalStorageDirectory() + File.separator + UUID.randomUUID().toString() + ".jpg";
            // The path is shown only when save2File reports success; exceptions are printed and no
            // message is shown.
            if(FileUtil.save2File(path, BitmapUtil.getBytes(BitmapUtil.base642Bitmap(mBase64QR)))){
                toast("二维码保存在" + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshGallery(String path) {
        try {
            File file = new File(path);
            // 检查文件是否存在
            if (!file.exists()) {
                return;
            }

            // From Android 10 the image is copied into MediaStore; older versions broadcast a scan
            // request and also ask MediaScannerConnection to scan the path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 对于 Android 10 及更高版本
                saveImageToGalleryQ(path,file.getName());
            } else {
                // 对于低于 Android 10 的版本
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                intent.setData(contentUri);
                mContext.sendBroadcast(intent);
                // 扫描文件
                MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Decodes the file and writes it again as JPEG at quality 100 into a new Pictures entry in
     * MediaStore. If the insert returns null, nothing is written.
     */
    private void saveImageToGalleryQ(String imagePath,String imageName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        ContentResolver resolver = mContext.getContentResolver();
        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (imageUri != null) {
            // try-with-resources closes the MediaStore output stream even when compress or the
            // broadcast throws.
            try (OutputStream outputStream = resolver.openOutputStream(imageUri)) {
                Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePath);
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                // 通知系统媒体库更新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                mContext.sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void getQrCodeApplyResult(AuthQrApplyResponse response) {
        if(response.isSuccess()){
            // 状态为1或2时停止轮询并弹出提示
            switch (response.getBody().getStatus()){
                case "-1":
                    break;
                case "0":
                    break;
                case "1":
                    // The next tick is removed so that the countdown and polling stop while the
                    // result dialog is shown.
                    removeMessages(100);
                    showTipsDialog(response);
                    break;
                case "2":
                    removeMessages(100);
                    showTipsDialog(response);
                    break;
                case "3":
                    break;
            }
        }
    }

    @Override
    public void getQrResult(AuthQrResponse response) {
        if(response.isSuccess()){
            // expireTime is read as a whole number of seconds, and parseInt throws on any
            // non-numeric value.
            mTime = Integer.parseInt(response.getBody().getExpireTime());
            // Pending ticks from an earlier code are removed first, so a refresh leaves only one
            // countdown running.
            removeMessages(100);
            sendTimeMsg(response.getBody().getQrCodeUid());
            // The prefix is stripped because base642Bitmap and the saved copy both need raw Base64
            // data.
            String s = response.getBody().getQrCode().replace("data:image/png;base64,","");
            mBase64QR = s;
            mImgQr.setImageBitmap(BitmapUtil.base642Bitmap(s));
        }
        else{
            toast(response.getResult_msg());
        }
    }

    private void showTipsDialog(AuthQrApplyResponse response){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_auth_result, null, false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The dialog can be closed only by its two buttons. Cancel leaves the polling stopped,
        // while confirm opens AuthDetailActivity with the grant record id and 1 and closes this
        // screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            AuthDetailActivity.start(mContext,response.getBody().getGrantRecordId(),1);
            finish();
        });
    }

    /**
     * Checks for null because onDestroy clears mHandler.
     */
    public void removeMessages(int what){
        if(mHandler != null && mHandler.hasMessages(what)){
            mHandler.removeMessages(what);
        }
    }

    public void sendTimeMsg(String id){
        Message msg = new Message();
        msg.what = 100;
        // The decrement happens before the message is built, so arg1 and the displayed mTime
        // always hold the new value.
        --mTime;
        msg.arg1 = mTime;
        msg.obj = id;
        mHandler.sendMessageDelayed(msg,1000);
    }

    /**
     * Whole minutes of mTime, so 125 gives "2". Below 60 the result is "0".
     */
    public String getMinute(){
        if(mTime >= 60){
            int minite = mTime / 60;
            int second = mTime % 60;
            return String.valueOf(minite);
        }
        else{
            return "0";
        }
    }

    /**
     * Seconds left over after whole minutes, without zero padding, so 125 gives "5" and 65 gives
     * "5". Below 60 the result is mTime itself.
     */
    public String getSecond(){
        if(mTime >= 60){
            int minite = mTime / 60;
            int second = mTime % 60;
            return String.valueOf(second);
        }
        else{
            return String.valueOf(mTime);
        }
    }

    @Override
    protected void onDestroy() {
        if(mHandler != null){
            mHandler.removeMessages(100);
            // Removing the queued ticks stops the handler from calling the presenter or touching
            // views after the screen is destroyed.
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth_qr;
    }
}
