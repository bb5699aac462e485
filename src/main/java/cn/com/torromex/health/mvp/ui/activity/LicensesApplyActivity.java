/*
 * A screen for applying for a licence: the presenter loads the licence categories, and the user
 * picks one, which is stored as the tag of mTvCategory. The user then supplies a photo, either the
 * stored user's photo or a new picture from the camera or the album. New pictures over 150 KB are
 * compressed, previewed at once and uploaded through the presenter, and the upload result sets
 * photoUid. photoUid is the state shared by the category result, the checkbox, the upload callback
 * and the next button. The next button needs a category and a photo uid, then opens
 * LicensesStateActivity with the uid, category name and code, and finishes.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.base.SimpleTextWatcher;
import cn.com.torromex.camera2.activity.CameraActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.CategoryAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.ILicensesApplyContract;
import cn.com.torromex.health.mvp.presenter.LicensesApplyPresenter;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.RealPathFromUriUtils;
import cn.com.torromex.util.SPUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.permissions.XXPermissions;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;
import java.util.Objects;

public class LicensesApplyActivity extends MVPActivity<LicensesApplyPresenter> implements ILicensesApplyContract.ILicensesApplyView {
    private TextView mTvCategory;
    private ViewGroup mPhotoRoot;
    private TextView mTvExample;
    private ImageView mImgPhoto;
    private CheckBox mCbPhoto;
    /**
     * Stays null until getCategoryResult succeeds, so tapping the category row before then only
     * shows the empty-list toast.
     */
    private List<CategoryResponse.Category> mListCategory;
    /**
     * The photo uid handed to the next screen; it can come from the server's ciUid, the stored
     * user's photo, or a successful upload, and it is set to null after a failed upload.
     */
    private String photoUid;
    /**
     * The local path of the last camera or album picture, after compression when it was large.
     */
    private String mPath;
    /**
     * Set from the category result; when true, the first category is preselected and the user
     * cannot change it.
     */
    private boolean hasBaseInfo = false;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter is created here, before the view is set, so initData can already call it.
        mPresenter = new LicensesApplyPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("申请证照");
        mTvCategory = findView(R.id.apply_licenses_tv_category);
        mPhotoRoot = findView(R.id.apply_licenses_photo_root);
        mTvExample = findView(R.id.apply_licenses_tv_example);
        mImgPhoto = findView(R.id.apply_licenses_img_photo);
        mCbPhoto = findView(R.id.apply_licenses_check_photo);
    }

    @Override
    protected void initData() {
        // The answer arrives in getCategoryResult, which fills the list, the lock flag and the
        // initial photo.
        mPresenter.getCategory();
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.apply_licenses_ll_category).setOnClickListener(v -> {
            if (hasBaseInfo) {
                toast("当前不能选择证照类型");
                return;
            }
            showCategoryDialog(mListCategory);
        });
        mTvExample.setOnClickListener(v -> showExampleDialog());
        mCbPhoto.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a user's tap leaves the button pressed, so a state change made from code is
            // ignored; unchecking does nothing and leaves photoUid as it was.
            if (!buttonView.isPressed()) return;
            if (isChecked) {
                try {
                    // Any exception while reading the stored user or its photo uid is only
                    // printed, and photoUid keeps its earlier value.
                    UserResponse.User mUser = SPUtil.get("USER", UserResponse.User.class);
                    photoUid = mUser.getPhotoUid();
                    if (!TextUtils.isEmpty(photoUid)) {
                        mPhotoRoot.setVisibility(View.VISIBLE);
                        // The URL is the domain plus the download path with the uid put in place
                        // of the placeholder. Memory and disk caching are off, so a changed file
                        // under the same uid is fetched again.
                        String url = Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}", photoUid);
                        Glide.with(mContext).asBitmap().load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImgPhoto);
                    } else {
                        mPhotoRoot.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mImgPhoto.setOnClickListener(v -> {
            // While the stored photo is in use, tapping the preview does not open the picture
            // chooser.
            if (mCbPhoto.isChecked()) {
                return;
            }
            showCameraDialog();
        });
        findView(R.id.apply_licenses_next).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // The tag is set by the category dialog or by getCategoryResult, so it is null
                // until one of them has run.
                CategoryResponse.Category category = (CategoryResponse.Category) mTvCategory.getTag();
                if (category == null) {
                    toast("请选择证件类型");
                    return;
                }

                if (mCbPhoto.isChecked()) {
                    // This branch reads the uid from the stored user again instead of using
                    // photoUid, and it does not check it for emptiness.
                    UserResponse.User mUser = SPUtil.get("USER", UserResponse.User.class);
                    LicensesStateActivity.start(mContext, mUser.getPhotoUid(), category.getName(), category.getCode());
                    finish();
                    return;
                } else {
                    // When the box is unchecked, the uid may still come from the server, from an
                    // earlier check of the box, or from an upload that finished.
                    if (TextUtils.isEmpty(photoUid)) {
                        toast("请选择证件照片");
                        return;
                    }
                }
                LicensesStateActivity.start(mContext, photoUid, category.getName(), category.getCode());
                finish();
            }
        });
    }

    /**
     * Opens a full-width bottom sheet listing the categories, with a search box. Picking an item
     * closes the sheet and stores the category object as the text view's tag, which the next
     * button reads.
     */
    private void showCategoryDialog(List<CategoryResponse.Category> list) {
        if (list == null || list.isEmpty()) {
            toast("证照类型为空");
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window gravity, background and size are applied after show(). requireNonNull throws
        // if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
        ListView listView = view.findViewById(R.id.dialog_list_lv);
        CategoryAdapter mAdapter = new CategoryAdapter(mContext);
        listView.setAdapter(mAdapter);
        mAdapter.setData(list);
        mAdapter.setOnItemClickListener((view1, position, obj) -> {
            dialog.dismiss();
            mTvCategory.setText(obj.getName());
            mTvCategory.setTag(obj);
        });
        EditText editText = view.findViewById(R.id.dialog_list_et_query);
        editText.setHint("请输入证照名称");
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke passes the whole current text to the adapter's filter, which
                // decides how the list narrows.
                mAdapter.getFilter().filter(charSequence);
            }
        });
    }

    private void showExampleDialog() {
        // The sample photo dialog is centred and sized to its content; it is closed only by
        // tapping outside it or going back.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_example, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void doUploadFileResult(UploadFileResponse result) {
        // On failure photoUid is cleared, since the preview already shows the new local picture.
        if (result.isSuccess()) {
            photoUid = result.getBody().getFileUid();
        } else {
            photoUid = null;
            toast(result.getResult_msg());
        }
    }

    @Override
    public void getCategoryResult(CategoryResponse result, boolean hasInfo, String ciUid) {
        if (result.isSuccess()) {
            mListCategory = result.getBody();
            hasBaseInfo = hasInfo;
            if (hasInfo) {
                CategoryResponse.Category category = result.getBody().get(0);
                mTvCategory.setText(category.getName());
                mTvCategory.setTag(category);
            }

            photoUid = ciUid;
            if (!TextUtils.isEmpty(ciUid)) {
                // This branch loads the preview but does not change the visibility of the photo
                // area.
                String url = Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}", ciUid);
                Glide.with(mContext).asBitmap().load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImgPhoto);
            } else {
                try {
                    UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
                    photoUid = user.getPhotoUid();
                    if (!TextUtils.isEmpty(photoUid)) {
                        mPhotoRoot.setVisibility(View.VISIBLE);
                        String url = Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}", photoUid);
                        Glide.with(mContext).asBitmap().load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImgPhoto);
                    } else {
                        mPhotoRoot.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            toast(result.getResult_msg());
        }
    }

    public void showPerssionFailed(String msg) {
        // The dialog cannot be cancelled by touching outside it or pressing back; only the confirm
        // button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(msg);


        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();

        });
    }

    private void showCameraDialog() {
        // A bottom chooser with camera, album and cancel buttons. Both picture sources dismiss the
        // chooser first and need every requested permission; if any permission is refused, the
        // failure dialog is shown.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_header, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        view.findViewById(R.id.takephoto).setOnClickListener(v -> {//拍照
            dialog.dismiss();
            XXPermissions.with(mContext).permission(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE).request((granted, all) -> {
                if (all) {
                    CameraActivity.start(mContext);
                    // The result callback is registered through a static setter right after the
                    // camera screen is started.
                    CameraActivity.setResultBack(result -> {
                        if (result.isResult()) {
                            String picturePath = result.getPath();
                            // The threshold is 150 * 1024 = 153600. A larger file is compressed
                            // into a new random cache path, and that copy replaces the original
                            // for both the preview and the upload.
                            if (BitmapUtil.isLarge(picturePath, 150 * 1024)) {
                                String outPath = CacheUtil.getImageRandomPath();
                                BitmapUtil.compressPicture(picturePath, outPath, 150);
                                picturePath = outPath;
                            }
                            mPath = picturePath;
                            // The preview shows before the upload finishes; doUploadFileResult
                            // then sets or clears photoUid.
                            Glide.with(mContext).load(mPath).into(mImgPhoto);
                            mPresenter.doUploadFile(picturePath);
                        } else {
                            toast("拍照失败");
                        }
                    });
                } else {
                    showPerssionFailed("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
                }
            });
        });
        view.findViewById(R.id.album).setOnClickListener(v -> {//从相册中选择
            dialog.dismiss();
            XXPermissions.with(mContext).permission(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE).request((granted, all) -> {
                if (all) {
                    openAlbum();
                } else {
                    showPerssionFailed("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
                }
            });
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is the screen width less 32 dp converted to pixels, which leaves a margin on
        // each side.
        lp.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(32));
        dialog.getWindow().setAttributes(lp);
    }


    private void openAlbum() {
        // Asks the document picker for openable images; the request code 0x102 is the one
        // onActivityResult checks.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(intent, 0x102);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are passed only to the superclass.
        if (requestCode == 0x102) {
            if (resultCode == RESULT_OK) {
                // Any failure here, such as missing data, an unresolved path or a compression
                // error, ends in the same failure toast.
                try {
                    Uri uri = data.getData();
                    String resultImgPath = RealPathFromUriUtils.getRealPathFromUri(mContext, uri);
                    if (BitmapUtil.isLarge(resultImgPath, 150 * 1024)) {
                        String outPath = CacheUtil.getImageRandomPath();
                        BitmapUtil.compressPicture(resultImgPath, outPath, 150);
                        resultImgPath = outPath;
                    }
                    mPath = resultImgPath;
                    Glide.with(mContext).load(mPath).into(mImgPhoto);
                    mPresenter.doUploadFile(mPath);
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            } else {
                // Any result other than OK is reported as a user cancel.
                toast("用户取消");
            }
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_apply_licenses;
    }
}
