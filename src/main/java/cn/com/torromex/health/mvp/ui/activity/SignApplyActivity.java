/*
 * Collects a seal name and one of three signature sources, system generated, handwritten or an
 * uploaded picture, and submits them through the presenter. The type dialog calls showType, which
 * records mSignType, clears any loaded image, swaps the visible panels and, for the system type,
 * asks the presenter to generate an image. The add and re-upload buttons go through a runtime
 * permission request to onPermissionSucc, which opens the signature screen for type 1 or the
 * document picker for type 2. onActivityResult loads the returned file, scales it when it exceeds
 * mFileSize, shows it and stores its Base64 text for the confirm button. The presenter answers
 * through createSysSignResult and applySignResult, and a successful apply closes the screen.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.CreateImgResponse;
import cn.com.torromex.health.http.response.SignetApplyResponse;
import cn.com.torromex.health.mvp.contract.ISignApplyContract;
import cn.com.torromex.health.mvp.presenter.SignApplyPresenter;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.RealPathFromUriUtils;

import com.yc.statusbar.bar.StateAppBar;

import java.io.File;

public class SignApplyActivity extends MVPActivity<SignApplyPresenter> implements ISignApplyContract.ISignApplyView {

    private EditText mEtName;

    private View mSysRoot;
    private ImageView mSysImg;

    private View mSignRoot;
    private View mSignRoot1;
    private View mSignRoot2;
    private ImageView mSignImg;

    private View mUploadRoot;
    private View mUploadRoot1;
    private View mUploadRoot2;
    private ImageView mUploadImg;

    private TextView mTvType;

    /**
     * Types 1 and 2 both write this field, and showType clears it on every type switch. It
     * therefore only holds an image loaded for the current type.
     */
    private String mSignBase64;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; a picked or drawn file longer than this is scaled by 0.3
     * before display and encoding.
     */
    private final long mFileSize = 5 * 1024 * 1024;
    /**
     * IMAGE_CODE and SIGN_CODE route results in onActivityResult to the upload branch or the
     * handwritten branch.
     */
    private final int IMAGE_CODE = 0x102;
    private final int SIGN_CODE = 0x103;

    /**
     * Permission results carrying any other request code are ignored by
     * onRequestPermissionsResult.
     */
    private final int PERMISSIONCODE = 0x112;

    /**
     * 0 means system generated, 1 handwritten, 2 uploaded; only showType changes it, so before any
     * choice it is 0 and confirm submits type "1" with an empty image.
     */
    private int mSignType;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Every later presenter call in this class, from confirm and from showType, uses the
        // instance assigned here.
        mPresenter = new SignApplyPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_apply_sign;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitleBgColor(Color.WHITE);
        setTitleColor(Color.BLACK);
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("申请印章");
        mTvType = findView(R.id.apply_sign_tv_type);
        mEtName = findView(R.id.apply_sign_et_name);

        mUploadRoot = findView(R.id.apply_sign_upload_root);
        mUploadRoot1 = findView(R.id.apply_sign_upload_root1);
        mUploadRoot2 = findView(R.id.apply_sign_upload_root2);
        mUploadImg = findView(R.id.apply_sign_upload_img);

        mSignRoot = findView(R.id.apply_sign_sign_root);
        mSignRoot1 = findView(R.id.apply_sign_sign_root1);
        mSignRoot2 = findView(R.id.apply_sign_sign_root2);
        mSignImg = findView(R.id.apply_sign_sign_img);

        mSysRoot = findView(R.id.apply_sign_sys_root);
        mSysImg = findView(R.id.apply_sign_sys_img);
    }

    @Override
    protected void setListener() {
        addBackListener(false);
        mTvType.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                showSignDialog();
            }
        });

        findView(R.id.apply_sign_sign_img_add).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                requestCamera();

            }
        });

        findView(R.id.apply_sign_sign_reupload).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                requestCamera();
            }
        });

        findView(R.id.apply_sign_upload_img_add).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                requestCamera();
            }
        });

        findView(R.id.apply_sign_reupload).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                requestCamera();
            }
        });

        findView(R.id.apply_sign_comfirm).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // The name is required for every type and is checked before the image.
                String msg = mEtName.getText().toString();
                if (TextUtils.isEmpty(msg)) {
                    toast("请输入签名名称");
                    return;
                }
                // Type 0 sends an empty image string, so only types 1 and 2 are blocked here when
                // no image has been loaded.
                if (mSignType != 0 && TextUtils.isEmpty(mSignBase64)) {
                    toast("请先添加签名图片");
                    return;
                }
                // Local type 0, 1, 2 is sent to the presenter as "1", "2", "3".
                switch (mSignType) {
                    case 0:
                        mPresenter.applySign(msg, "1", "");
                        break;
                    case 1:
                        mPresenter.applySign(msg, "2", mSignBase64);
                        break;
                    case 2:
                        mPresenter.applySign(msg, "3", mSignBase64);
                        break;
                }
            }
        });
    }

    private void showSignDialog() {
        // Each of the three options dismisses the dialog before calling showType; cancel only
        // dismisses it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sign, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        view.findViewById(R.id.sys).setOnClickListener(v -> {
            dialog.dismiss();
            showType(0);
        });
        view.findViewById(R.id.sign).setOnClickListener(v -> {
            dialog.dismiss();
            showType(1);
        });
        view.findViewById(R.id.upload_sign).setOnClickListener(v -> {
            dialog.dismiss();
            showType(2);
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is the screen width minus 32 dp in pixels, leaving a side margin; if the helpers
        // return 1080 and 96, the dialog is 984 pixels wide.
        layoutParams.width = (int) (DimenUtil.getWidth(mContext) - DimenUtil.dip2px(mContext, 32));
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void showType(int type) {
        mSignType = type;
        mSignBase64 = null;
        switch (type) {
            case 0://系统签名
                mTvType.setText("系统生成");
                mSysRoot.setVisibility(View.VISIBLE);
                mSignRoot.setVisibility(View.GONE);
                mUploadRoot.setVisibility(View.GONE);

                // The generated image arrives in createSysSignResult and is only displayed; it is
                // never stored in mSignBase64.
                mPresenter.createSysSign();
                break;
            case 1://手写签名
                mTvType.setText("手写签名");
                mSignRoot.setVisibility(View.VISIBLE);
                mSysRoot.setVisibility(View.GONE);
                mUploadRoot.setVisibility(View.GONE);

                // Resets the handwritten panel to its add state, so an image from an earlier visit
                // is not shown as current.
                mSignRoot1.setVisibility(View.VISIBLE);
                mSignRoot2.setVisibility(View.GONE);
                break;
            case 2://上传签名
                mTvType.setText("上传签名");
                mSysRoot.setVisibility(View.GONE);
                mSignRoot.setVisibility(View.GONE);
                mUploadRoot.setVisibility(View.VISIBLE);

                // Likewise resets the upload panel to its add state.
                mUploadRoot1.setVisibility(View.VISIBLE);
                mUploadRoot2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 检查权限
     */
    public void requestCamera() {
        String permissions[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // From API 23 the permission is asked at run time and the flow continues in
        // onRequestPermissionsResult; older versions grant it at install, so the next step runs at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, PERMISSIONCODE);
        } else {
            onPermissionSucc();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONCODE) {
            return;
        }
        // One denied entry shows the failure dialog once and stops the loop. An empty result, as
        // delivered when the request is interrupted, counts as not granted.
        boolean g = grantResults.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                //failed
                onPermissionFailed();
                g = false;
                break;
            }
        }
        if (g) {
            onPermissionSucc();
        }
    }

    /**
     * 授权失败
     */
    private void onPermissionFailed() {
        // The dialog text comes from the tips3 string resource.
        showPerssionFailed(getString(R.string.tips3));

    }

    /**
     * 授权成功
     */
    private void onPermissionSucc() {
        // Type 0 needs no picked image, so a grant while the system type is selected opens
        // nothing.
        if (mSignType == 1) {
            skipForResult(SIGN_CODE, SignatureActivity.class);
        } else if (mSignType == 2) {
            openAlbum();
        }
    }

    /**
     * 权限申请失败
     *
     * @param content
     */
    public void showPerssionFailed(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        // Neither back nor an outside touch closes this dialog; only its confirm button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(content);
        TextView tvComfirm = view.findViewById(R.id.dialog_tv_comfirm);
        tvComfirm.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * 打开图片相册
     */
    private void openAlbum() {
        Intent intent = new Intent();
        // ACTION_OPEN_DOCUMENT limited to openable images; the chosen URI comes back under
        // IMAGE_CODE.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(intent, IMAGE_CODE);
    }

    /**
     * 判断文件大小是否超过指定值
     *
     * @param path
     * @return
     */
    private boolean isLarge(String path, long size) {
        // File.length() returns 0 for a missing path, so such a path counts as not large and is
        // passed to getBitmap unchanged.
        File file = new File(path);
        if (file.length() > size) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        if (requestCode == IMAGE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The preview panel is shown before decoding; a failure inside the try only raises
                // a toast and leaves mSignBase64 as it was.
                mUploadRoot1.setVisibility(View.GONE);
                mUploadRoot2.setVisibility(View.VISIBLE);
                try {
                    // The URI is turned into a file path because isLarge and getBitmap work on
                    // paths.
                    uri = data.getData();
                    String path;
                    Bitmap bitmap = null;
                    path = RealPathFromUriUtils.getRealPathFromUri(mContext, uri);
                    // Example: a 6,000,000 byte file exceeds 5,242,880, so its bitmap is scaled by
                    // 0.3; a 1,000,000 byte file is decoded as is.
                    if (!isLarge(path, mFileSize)) {
                        bitmap = BitmapUtil.getBitmap(path);
                    } else {
                        bitmap = BitmapUtil.reSizeBitmap(BitmapUtil.getBitmap(path), 0.3f);
                    }
                    mUploadImg.setImageBitmap(bitmap);
                    // This Base64 text is what the confirm button sends for type 2.
                    mSignBase64 = BitmapUtil.bitmap2Base64(bitmap);
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            } else {
                toast("用户取消");
            }
        }
        if (requestCode == SIGN_CODE) {
            // Only this result code counts as a finished signature; any other code, including
            // RESULT_OK, shows the cancel toast.
            if (resultCode == 12306) {
                mSignRoot1.setVisibility(View.GONE);
                mSignRoot2.setVisibility(View.VISIBLE);
                try {
                    Bitmap bitmap = null;
                    Bundle bundle = data.getExtras();
                    // The signature screen returns the saved file location under the extra key
                    // "path".
                    String path = bundle.getString("path");
                    if (!isLarge(path, mFileSize)) {
                        bitmap = BitmapUtil.getBitmap(path);
                    } else {
                        bitmap = BitmapUtil.reSizeBitmap(BitmapUtil.getBitmap(path), 0.3f);
                    }
                    mSignImg.setImageBitmap(bitmap);
                    // This Base64 text is what the confirm button sends for type 1.
                    mSignBase64 = BitmapUtil.bitmap2Base64(bitmap);
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            } else {
                toast("用户取消");
            }
        }
    }

    @Override
    public void createSysSignResult(CreateImgResponse response) {
        if (response.isSuccess()) {
            // The body carries the image as Base64, which is decoded only for display.
            Bitmap bitmap = BitmapUtil.base642Bitmap(response.getBody().getImg());
            mSysImg.setImageBitmap(bitmap);
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void applySignResult(SignetApplyResponse response) {
        // The server message is shown on both success and failure; only success closes the screen.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            finish();
        }
    }
}
