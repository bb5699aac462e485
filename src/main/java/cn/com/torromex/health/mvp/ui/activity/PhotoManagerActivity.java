/*
 * Shows a license photo downloaded by its uid, lets the user replace it with a camera shot or an
 * image from the document picker, and then saves the change. The picked or compressed file path is
 * held in mPath, which also decides what the next button does. If mPath is empty, only doUpdate is
 * sent with the license id. Otherwise the file is uploaded first, and doUploadFileResult passes
 * the returned file uid to doUpdatePhoto. Presenter answers come back through the do...Result
 * methods, and a successful save finishes the screen.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.camera2.activity.CameraActivity;
import cn.com.torromex.camera2.entity.Result;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.Licenses;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.health.mvp.contract.IPhotoManagerContract;
import cn.com.torromex.health.mvp.presenter.PhotoManagerPresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.RealPathFromUriUtils;

import com.bumptech.glide.Glide;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.yc.statusbar.bar.StateAppBar;

import java.util.Objects;

import okhttp3.ResponseBody;

public class PhotoManagerActivity extends MVPActivity<PhotoManagerPresenter> implements IPhotoManagerContract.IPhotoManagerView{

    private TextView mTvExample;
    private ImageView mImgPhoto;

    private TextView mTvUpload;

    private TextView mTvVolid;

    /**
     * License handed over by start under the key "Licenses". Its id, photo uid and photo status
     * drive every request and the visibility rule in initView.
     */
    private Licenses mLicenses;

    /**
     * Empty until a picture is taken or picked. It then holds either the original file path or the
     * path of a compressed copy, and it selects the upload branch of the next button.
     */
    private String mPath;//上传证照路径

    /**
     * 启动本页
     */
    public static void start(Context context, Licenses licenses) {
        // The license travels as a Serializable extra under "Licenses", the same key beforeSetView
        // reads back.
        Intent intent = new Intent(context, PhotoManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Licenses", licenses);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_photo_manager;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Any exception while reading the extra, such as missing extras or a wrong type, is only
        // printed and leaves mLicenses null.
        try {
            mLicenses = (Licenses) getIntent().getExtras().getSerializable("Licenses");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The presenter gets this activity, which implements the contract's view interface whose
        // result methods appear below.
        mPresenter = new PhotoManagerPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("更新证照");
        mTvExample = findView(R.id.photo_manager_tv_example);
        mImgPhoto = findView(R.id.photo_manager_img_photo);
        mTvUpload = findView(R.id.photo_manager_tv_upload);
        mTvVolid = findView(R.id.photo_manager_tv_volid);
        // Only photo status 3 shows the upload and volid text views; any other status hides both.
        if (3 == mLicenses.getPhotoStatus()) {
            mTvUpload.setVisibility(View.VISIBLE);
            mTvVolid.setVisibility(View.VISIBLE);
        } else {
            mTvUpload.setVisibility(View.GONE);
            mTvVolid.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // Asks for the current photo by its uid; the bytes arrive in doDownLoadFileResult.
        mPresenter.doDownLoadFile(mLicenses.getPhotoUid());
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvExample.setOnClickListener((View v)->{
            showExampleDialog();
        });

        mImgPhoto.setOnClickListener((View v)->{
            showCameraDialog();
        });

        findView(R.id.photo_manager_next).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // With no new picture, only doUpdate runs with the license id, answered in
                // doUpdateResult. With a picture, the file is uploaded and the rest continues in
                // doUploadFileResult.
                if (TextUtils.isEmpty(mPath)) {
                    mPresenter.doUpdate(mLicenses.getId());
                } else {
                    mPresenter.doUploadFile(mPath);
                }
            }
        });
    }

    private void showExampleDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_example, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // requireNonNull throws if the dialog has no window. The transparent background and
        // wrap-content size let the dialog_example layout set its own look, centered on screen.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void doDownLoadFileResult(ResponseBody file) {
        try {
            // Reads the whole body into memory and decodes it with BitmapUtil before Glide shows
            // it. A failed read or decode is only printed, and the image view keeps whatever it
            // showed before.
            byte[] bytes = file.bytes();
            Glide.with(mContext).load(BitmapUtil.getBitmap(bytes)).into(mImgPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doUploadFileResult(UploadFileResponse response) {
        // On success the new file uid and the license id go to doUpdatePhoto, answered in
        // doUpdatePhotoResult. On failure only the server message is shown and mPath is kept, so
        // the next press uploads again.
        if (response.isSuccess()) {
            mPresenter.doUpdatePhoto(mLicenses.getId(), response.getBody().getFileUid());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doUpdateResult(BaseResponse response) {
        // Closes only on success; a failure shows the server message and stays.
        if (response.isSuccess()) {
            finish();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doUpdatePhotoResult(BaseResponse response) {
        // Unlike doUpdateResult, the message is shown on success as well as on failure.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            finish();
        }
    }

    /**
     * 权限申请失败后提示对话框
     */
    public void showPerssionFailed(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        // Neither an outside touch nor back closes this dialog; only the confirm button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(message);

        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((View v) -> {
            dialog.dismiss();
        });
    }

    private void showCameraDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_header, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The sheet is dismissed first. The camera opens only when both the camera and
        // manage-external-storage permissions are granted; any refusal shows the permission dialog
        // instead.
        view.findViewById(R.id.takephoto).setOnClickListener((View v) -> {
            dialog.dismiss();
            //获取拍照权限
            XXPermissions.with(mContext)
                    .permission(Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE)
                    .request((permissions, allGranted) -> {
                        if (allGranted) {
                            //初始化拍照
                            CameraActivity.start(mContext);
                            // The callback is registered statically on CameraActivity right after
                            // it is started, and it receives the shot as a Result.
                            CameraActivity.setResultBack((Result result) -> {
                                if (result.isResult()) {
                                    String imgPath = result.getPath();
                                    // A shot within the 500 * 1024 = 512000 limit is used as is. A
                                    // larger one is compressed with argument 500 into a fresh
                                    // random cache path, and mPath points at that copy, not at the
                                    // original.
                                    if (!BitmapUtil.isLarge(imgPath, 500 * 1024)) {
                                        mPath = imgPath;
                                    } else {
                                        mPath = CacheUtil.getImageRandomPath();
                                        BitmapUtil.compressPicture(imgPath, mPath, 500);
                                    }
                                    // The preview loads from mPath, so it shows the exact file
                                    // that will be uploaded.
                                    Glide.with(mContext).asBitmap().load(mPath).into(mImgPhoto);
                                } else {
                                    toast("拍照失败");
                                }
                            });
                        } else {
                            //初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！
                            showPerssionFailed("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
                        }
                    });
        });

        // The album path asks for the same two permissions before opening the picker.
        view.findViewById(R.id.album).setOnClickListener((View v) -> {
            dialog.dismiss();
            //获取拍照权限
            XXPermissions.with(mContext)
                    .permission(Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE)
                    .request((permissions, allGranted) -> {
                        if (allGranted) {
                            openAlbum();
                        } else {
                            //初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！
                            showPerssionFailed("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
                        }
                    });
        });

        view.findViewById(R.id.cancel).setOnClickListener((View v) -> {
            dialog.dismiss();
        });

        // Turns the sheet into a bottom-anchored panel with a transparent window. Its width is
        // DimenUtil.getWidth() minus dip2px(32), which overrides the MATCH_PARENT width set just
        // before. For example, a width of 1080 with 32 dp equal to 96 px gives 984.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(32));
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 打开相册选择图片
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(intent, 0x102);
    }

    /**
     * 相册选择图片后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0x102 is handled; any other code ends after the super call.
        switch (requestCode) {
            case 0x102:
                if (resultCode == RESULT_OK) {
                    try {
                        // The returned URI is turned into a file path and put through the same
                        // 512000 size rule as camera shots. Any exception, including a null data
                        // intent, shows the failure toast and leaves mPath unchanged.
                        String imgPath = RealPathFromUriUtils.getRealPathFromUri(mContext, data.getData());
                        if (!BitmapUtil.isLarge(imgPath, 500 * 1024)) {
                            mPath = imgPath;
                        } else {
                            mPath = CacheUtil.getImageRandomPath();
                            BitmapUtil.compressPicture(imgPath, mPath, 500);
                        }
                        Glide.with(mContext).asBitmap().load(mPath).into(mImgPhoto);
                    } catch (Exception e) {
                        toast("获取图片失败");
                    }
                } else {
                    // A result other than RESULT_OK keeps the previous mPath and preview.
                    toast("用户取消");
                }
                break;
        }
    }
}
