/*
 * Collects a handwritten signature on a SignatureView that shows a large rotated hint. The user
 * can switch the pen between black and red or clear the canvas. On confirm, the drawing is saved
 * as an image file and its path is returned to the caller. All of these buttons go through
 * onSignetWriteClick, which branches on the view id.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.torromex.base.BaseActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.view.SignatureView;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.FileUtil;

import com.yc.statusbar.bar.StateAppBar;

public class SignatureActivity extends BaseActivity {

    private SignatureView mSignatureView;

    private ImageView mImgBlack;

    private ImageView mImgRed;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("手写签名");
        mSignatureView = findView(R.id.signet_write_signatureview);
        mSignatureView.setBitmapBackColor(Color.WHITE);
        mSignatureView.setHintTextRotation(90f);
        mSignatureView.setHintTextAlign(Paint.Align.CENTER);
        mSignatureView.setHintText("请手写正楷签名");
        mSignatureView.setHintTextSizeSp(52f);
        mSignatureView.setHintTextColor(Color.parseColor("#D2D2D2"));
        mImgBlack = findView(R.id.signet_write_img_black);
        mImgRed = findView(R.id.signet_write_img_red);
    }

    @Override
    protected void initData() {

    }

    @Override
    public int onPressBack() {
        return 2;
    }

    @Override
    protected void setListener() {
        addBackListener();
    }

    /**
     * Changing colour marks the chosen swatch, blanks the other one and wipes the canvas, so one
     * signature never mixes colours.
     */
    public void onSignetWriteClick(View v) {
        int id = v.getId();
        if (id == R.id.signet_write_img_black) {
            mImgBlack.setImageResource(R.mipmap.ic_checked);
            mImgRed.setImageBitmap(null);
            mSignatureView.setPenColor(Color.BLACK);
            mSignatureView.clear();
        } else if (id == R.id.signet_write_img_red) {
            mImgRed.setImageResource(R.mipmap.ic_checked);
            mImgBlack.setImageBitmap(null);
            mSignatureView.setPenColor(Color.RED);
            mSignatureView.clear();
        } else if (id == R.id.signet_write_clear) {
            mSignatureView.clear();
        } else if (id == R.id.signet_write_comfirm) {
            // A null bitmap is treated as nothing drawn and only shows a toast.
            Bitmap bitmap = mSignatureView.getBitmap();
            if (bitmap != null) {
                // Turning by 270 degrees adds to the hint's 90-degree rotation to make a full
                // turn. The saved image therefore stands upright relative to text written along
                // the hint.
                Bitmap roBitmap = BitmapUtil.rotateBitmap(bitmap, 270);
                byte[] bytes = BitmapUtil.getBytes(roBitmap);
                String path = CacheUtil.getImageRandomPath();
                FileUtil.save2File(path, bytes);
                Bundle bundle = new Bundle();
                // The caller reads the saved file's location from the "path" key of the result
                // bundle.
                bundle.putString("path", path);
                setBackWithResult(bundle);
            } else {
                toast("未输入签名内容");
            }
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_signature;
    }
}
