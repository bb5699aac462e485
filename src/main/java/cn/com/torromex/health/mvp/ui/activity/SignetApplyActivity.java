/*
 * Collects a seal name and one of three ways of making the seal image, then submits both through
 * SignetApplyPresenter. Tapping the type text opens a bottom dialog whose choice calls showType,
 * which stores the mode in mSignType, clears any earlier image and switches which of the three
 * panels is visible. In the handwritten mode SignatureActivity returns a file path, and in the
 * upload mode the system document picker feeds PhotoCropActivity; both paths shrink large files
 * and store the image as Base64 in mSignBase64. The system mode asks the presenter for a preview
 * instead. The presenter answers through createSysSignResult and applySignResult, and the latter
 * closes the screen on success.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.camera2.activity.PhotoCropActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.CreateImgResponse;
import cn.com.torromex.health.http.response.SignetApplyResponse;
import cn.com.torromex.health.mvp.contract.ISignetApplyContract;
import cn.com.torromex.health.mvp.presenter.SignetApplyPresenter;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.RealPathFromUriUtils;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.yc.statusbar.bar.StateAppBar;

import java.util.Objects;

public class SignetApplyActivity extends MVPActivity<SignetApplyPresenter> implements ISignetApplyContract.ISignetApplyView {
    private TextView mTvType;
    private EditText mEtName;
    /**
     * Upload panel: its child mUploadRoot1 is shown before an image is chosen, and mUploadRoot2
     * with mUploadImg after. The sign panel (mSignRoot, mSignRoot1, mSignRoot2, mSignImg) follows
     * the same pattern.
     */
    private View mUploadRoot;
    private View mUploadRoot1;
    private View mUploadRoot2;
    private ImageView mUploadImg;
    private View mSignRoot;
    private View mSignRoot1;
    private View mSignRoot2;
    private ImageView mSignImg;
    private View mSysRoot;
    private ImageView mSysImg;
    /**
     * Request codes that onActivityResult uses to tell a picked document (IMAGE_CODE) from a
     * finished signature (SIGN_CODE).
     */
    private final int IMAGE_CODE = 0x102;
    private final int SIGN_CODE = 0x103;
    /**
     * Chosen mode: -1 until the user picks one, then 0 for system-generated, 1 for handwritten and
     * 2 for uploaded. requestPermission and the confirm button both branch on it.
     */
    private int mSignType = -1;
    /**
     * Base64 of the handwritten or uploaded image. showType resets it to null, so an image made in
     * one mode is not submitted under another, and confirm refuses modes 1 and 2 while it is
     * empty.
     */
    private String mSignBase64;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new SignetApplyPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("申请印章");
        mTvType = findView(R.id.signet_apply_tv_type);
        mEtName = findView(R.id.signet_apply_et_name);
        mUploadRoot = findView(R.id.signet_apply_upload_root);
        mUploadRoot1 = findView(R.id.signet_apply_upload_root1);
        mUploadRoot2 = findView(R.id.signet_apply_upload_root2);
        mUploadImg = findView(R.id.signet_apply_upload_img);
        mSignRoot = findView(R.id.signet_apply_sign_root);
        mSignRoot1 = findView(R.id.signet_apply_sign_root1);
        mSignRoot2 = findView(R.id.signet_apply_sign_root2);
        mSignImg = findView(R.id.signet_apply_sign_img);
        mSysRoot = findView(R.id.signet_apply_sys_root);
        mSysImg = findView(R.id.signet_apply_sys_img);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvType.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                showSignDialog();
            }
        });
        // The add and re-upload buttons of both panels all go through the same permission request,
        // which then opens the signature pad or the picker depending on mSignType.
        findView(R.id.signet_apply_sign_img_add).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                requestPermission();
            }
        });
        findView(R.id.signet_apply_sign_reupload).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                requestPermission();
            }
        });
        findView(R.id.signet_apply_upload_img_add).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                requestPermission();
            }
        });
        findView(R.id.signet_apply_reupload).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                requestPermission();
            }
        });
        // Checks run in a fixed order: the name first, then the image check for modes 1 and 2,
        // then the mode itself. So with a name entered but no mode chosen, the image check is
        // skipped and the user sees the mode prompt.
        findView(R.id.signet_apply_comfirm).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                String name = mEtName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    toast("请输入签名名称");
                    return;
                }
                if ((mSignType == 1 || mSignType == 2) && TextUtils.isEmpty(mSignBase64)) {
                    toast("请先制作印章图片");
                    return;
                }
                // Local modes 0, 1 and 2 are sent as type strings "1", "2" and "3". The system
                // mode sends an empty image because it needs no mSignBase64.
                switch (mSignType) {
                    case -1:
                        toast("请先选择印章制作方式");
                        break;
                    case 0:
                        mPresenter.applySign(name,"1","");
                        break;
                    case 1:
                        mPresenter.applySign(name,"2",mSignBase64);
                        break;
                    case 2:
                        mPresenter.applySign(name,"3",mSignBase64);
                        break;
                }
            }
        });
    }

    /**
     * Asks for MANAGE_EXTERNAL_STORAGE. Once every permission is granted, mode 1 opens
     * SignatureActivity for a SIGN_CODE result and mode 2 opens the document picker; mode 0 or no
     * mode does nothing. A refusal shows the tips3 notice.
     */
    private void requestPermission() {
        XXPermissions.with(mContext)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request((permissions, all) -> {
                    if (all) {
                        switch (mSignType) {
                            case 1:
                                skipForResult(SIGN_CODE, SignatureActivity.class);
                                break;
                            case 2:
                                openAlbum();
                                break;
                        }
                    } else {
                        showPerssionFailed(getString(R.string.tips3));
                    }
                });
    }

    /**
     * Each of the three choices dismisses the dialog before calling showType with 0, 1 or 2.
     * Cancel and an outside tap only close it, leaving the current mode as it was.
     */
    private void showSignDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sign, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialogView.findViewById(R.id.sys).setOnClickListener(v -> {
            dialog.dismiss();
            showType(0);
        });
        dialogView.findViewById(R.id.sign).setOnClickListener(v -> {
            dialog.dismiss();
            showType(1);
        });
        dialogView.findViewById(R.id.upload_sign).setOnClickListener(v -> {
            dialog.dismiss();
            showType(2);
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        // The window is styled after show(): gravity, transparent background and size. Its width
        // is DimenUtil.getWidth() minus dip2px(32), which leaves a margin beside the dialog.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(32));
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Switching modes always clears mSignBase64 and shows only the matching panel. Modes 1 and 2
     * also put their panel back into the empty state, so a picture from an earlier visit to that
     * mode is hidden.
     */
    private void showType(int type) {
        mSignType = type;
        mSignBase64 = null;
        switch (type) {
            case 0:
                // The system mode needs no local image. It asks the presenter for a preview at
                // once, and the preview comes back through createSysSignResult.
                mTvType.setText("系统生成");
                mSysRoot.setVisibility(View.VISIBLE);
                mSignRoot.setVisibility(View.GONE);
                mUploadRoot.setVisibility(View.GONE);
                //系统生成
                mPresenter.createSysSign();
                break;
            case 1:
                mTvType.setText("手写签名");
                mSignRoot.setVisibility(View.VISIBLE);
                mSysRoot.setVisibility(View.GONE);
                mUploadRoot.setVisibility(View.GONE);
                mSignRoot1.setVisibility(View.VISIBLE);
                mSignRoot2.setVisibility(View.GONE);
                break;
            case 2:
                mTvType.setText("上传签名");
                mSysRoot.setVisibility(View.GONE);
                mSignRoot.setVisibility(View.GONE);
                mUploadRoot.setVisibility(View.VISIBLE);
                mUploadRoot1.setVisibility(View.VISIBLE);
                mUploadRoot2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Blocking notice: neither back nor an outside tap closes it, only its confirm button.
     */
    public void showPerssionFailed(String note) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(note);
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(intent, IMAGE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a picked document, the URI is turned into a file path and handed to
        // PhotoCropActivity. The crop outcome is delivered to the callback registered just after,
        // not to this method.
        if (requestCode == IMAGE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                PhotoCropActivity.start(mContext, RealPathFromUriUtils.
                        getRealPathFromUri(mContext, data.getData()));
                PhotoCropActivity.setResultBack(result -> {
                    if (result.isResult()) {
                        // The panel switches to its preview state first. Decoding then runs inside
                        // try, where any exception only shows a toast and leaves mSignBase64 as it
                        // was.
                        mUploadRoot1.setVisibility(View.GONE);
                        mUploadRoot2.setVisibility(View.VISIBLE);
                        try {
                            String path = result.getPath();
                            Bitmap bitmap;
                            // Files over the isLarge limit of 500 * 1024 are compressed into a new
                            // cache path and decoded from there; smaller files are decoded
                            // directly.
                            if (BitmapUtil.isLarge(path, 500 * 1024)) {
                                String newPath = CacheUtil.getImageRandomPath();
                                BitmapUtil.compressPicture(path, newPath, 500);
                                bitmap = BitmapUtil.getBitmap(newPath);
                            } else {
                                bitmap = BitmapUtil.getBitmap(path);
                            }
                            // Uploaded images are flattened onto white before encoding, so the
                            // Base64 and the preview carry no transparency. The handwritten path
                            // below decodes and encodes without this step.
                            bitmap = fillTransparentPixels(bitmap);
                            mSignBase64 = BitmapUtil.bitmap2Base64(bitmap);
                            mUploadImg.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            toast("获取图片失败");
                        }
                    } else {
                        toast(result.getMessage());
                    }
                });
            } else {
                toast("用户取消");
            }
        }
        if (requestCode == SIGN_CODE) {
            // Only result code 12306 counts as a finished signature, with the file path in the
            // "path" extra. Any other code, RESULT_OK included, is reported as cancelled.
            if (resultCode == 12306) {
                mSignRoot1.setVisibility(View.GONE);
                mSignRoot2.setVisibility(View.VISIBLE);
                try {
                    Bundle bundle = data.getExtras();
                    String path = bundle.getString("path");
                    Bitmap bitmap;
                    if (BitmapUtil.isLarge(path, 500 * 1024)) {
                        String newPath = CacheUtil.getImageRandomPath();
                        BitmapUtil.compressPicture(path, newPath, 500);
                        bitmap = BitmapUtil.getBitmap(newPath);
                    } else {
                        bitmap = BitmapUtil.getBitmap(path);
                    }
                    mSignImg.setImageBitmap(bitmap);
                    mSignBase64 = BitmapUtil.bitmap2Base64(bitmap);
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            } else {
                toast("用户取消");
            }
        }
    }

    /**
     * Returns a new opaque ARGB_8888 bitmap with the transparency blended onto white, or null for
     * a null input. Opaque pixels are kept, fully transparent ones become white, and partly
     * transparent ones scale each channel by alpha and then add 255 - alpha.
     */
    public Bitmap fillTransparentPixels(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // 创建一个可编辑的图片对象，这里采用ARGB_8888格式
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 获取像素数组
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // 遍历像素数组
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // 获取透明度通道值
            int alpha = (pixel >> 24) & 0xFF;
            // 如果不是完全不透明，则更改颜色
            if (alpha < 255) {
                // 计算新的RGB值，这里将透明区域变为白色
                if (alpha == 0) {
                    // 完全透明变为不透明的白色
                    pixels[i] = 0xFFFFFFFF;
                } else {
                    // Example: alpha 128 and red 200 give 200*128/255 = 100 in integer division.
                    // Adding 255 - 128 = 127 yields red 227; the sum cannot pass 255 because the
                    // two parts together never exceed 255.
                    int red = (((pixel & 0xFF0000) >> 16) * alpha) / 255;
                    int green = (((pixel & 0x00FF00) >> 8) * alpha) / 255;
                    int blue = ((pixel & 0x0000FF) * alpha) / 255;
                    // 半透明像素与白色背景混合
                    int newAlpha = (255 - alpha) * 255 / 255;
                    pixels[i] = Color.rgb(red + newAlpha, green + newAlpha, blue + newAlpha);
                }
            }
        }
        // 将修改后的像素数组设置到新位图中
        resultBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return resultBitmap;
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_signet_apply;
    }

    @Override
    public void createSysSignResult(CreateImgResponse createImgResponse) {
        // On success the server's Base64 image is decoded into the system panel only as a preview.
        // mSignBase64 stays null, because applySign sends an empty image for this mode.
        if (createImgResponse.isSuccess()) {
            mSysImg.setImageBitmap(BitmapUtil.base642Bitmap(createImgResponse.getBody().getImg()));
        } else {
            toast(createImgResponse.getResult_msg());
        }
    }

    @Override
    public void applySignResult(SignetApplyResponse signetApplyResponse) {
        // The server message is shown in every case, and only a successful result closes the
        // screen.
        toast(signetApplyResponse.getResult_msg());
        if (signetApplyResponse.isSuccess()) {
            finish();
        }
    }
}
