/*
 * Lets the user complete a profile by choosing a home city and setting an avatar, then submits the
 * city and moves on to the main screen. The presenter loads data and returns it through the view
 * callbacks. The user record fills the name, avatar and city and is stored under "USER". Province
 * and city lists feed one shared adapter inside a bottom dialog, and the chosen city id is kept as
 * the tag of the city text view and read back on confirm. Avatars come from the camera screen or
 * the system document picker, are held in mPath and uploaded, and the success callback then
 * redraws the avatar and updates the stored user.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.view.ViewGroup;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.base.SimpleTextWatcher;
import cn.com.torromex.camera2.activity.CameraActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.LocationAdapter;
import cn.com.torromex.health.entity.Location;
import cn.com.torromex.health.http.response.LocationResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IMineInfoContract;
import cn.com.torromex.health.mvp.presenter.MineInfoPresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.RealPathFromUriUtils;
import cn.com.torromex.util.SPUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.yc.statusbar.bar.StateAppBar;

import java.util.Objects;

/**
 * 完善个人信息
 */

public class MineInfoActivity extends MVPActivity<MineInfoPresenter> implements IMineInfoContract.IMineInfoView {

    /**
     * When showSkip is true, setListener adds a "跳过" title action that opens MainActivity and
     * closes this screen without submitting anything.
     */
    public static void start(Context context, boolean showSkip) {
        Intent intent = new Intent(context, MineInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showSkip", showSkip);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private TextView mTvName;

    private TextView mTvCity;

    private ImageView mImgHeader;

    private String mPath;
    private boolean mShowSkip;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            // If the activity was started without extras, getExtras() returns null, the exception
            // is caught and mShowSkip keeps its default of false.
            mShowSkip = getIntent().getExtras().getBoolean("showSkip",false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new MineInfoPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("完善个人信息");
        mTvName = findView(R.id.mine_info_tv_name);
        mTvCity = findView(R.id.mine_info_tv_city);
        mImgHeader = findView(R.id.mine_info_img_header);
    }

    @Override
    protected void initData() {
        //获取个人信息
        mPresenter.getUserInfo();
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_mine_info;
    }

    @Override
    protected void setListener() {
        addBackListener();
        if (mShowSkip) {
            setDis2Title(Color.BLACK, "跳过", v -> {
                skip(MainActivity.class);
                finish();
            });
        }
        findView(R.id.personal_info_ll_header).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                showCameraDialog();
            }
        });

        findView(R.id.mine_info_tv_comfirm).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                try {
                    // The tag is set only when a city is picked in the dialog. A city name filled
                    // in by getUserInfoResult sets text but no tag, so the user must still pick a
                    // city before submitting.
                    Object tag = mTvCity.getTag();
                    String cityId = tag == null ? "" : tag.toString();
                    if (TextUtils.isEmpty(cityId)) {
                        toast("请选择所属城市");
                        return;
                    }
                    mPresenter.updatePersonalInfo(cityId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findView(R.id.mine_info_ll_city).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                showCityDialog();
            }
        });
    }

    /**
     * One list serves two levels. It first shows provinces. Tapping a province stores it as the
     * tag of tvProvince and requests that province's cities into the same adapter. Tapping a city
     * then writes the name and id to mTvCity and closes the dialog.
     */
    private void showCityDialog() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_location, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog takes 70% of the screen height, so a screen 2000 px tall gives a 1400 px
        // dialog anchored at the bottom.
        int height = (int) (DimenUtil.getHeight() * 0.7);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        //右上角加一个x
        view.findViewById(R.id.dialog_location_close).setOnClickListener(v -> dialog.dismiss());
        TextView tvProvince = view.findViewById(R.id.dialog_location_tv_province);
        EditText etQuery = view.findViewById(R.id.dialog_location_et_query);
        ListView listView = view.findViewById(R.id.dialog_location_lv);
        // A fresh adapter is created on every opening and replaces the field, so province and city
        // callbacks always fill the list of the dialog shown most recently.
        mAdapter = new LocationAdapter(mContext);
        listView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view1, position, t) -> {
            // Clearing the query also fires the text watcher with an empty string, so the next
            // level's list is not hidden by the old filter.
            etQuery.setText("");
            // tvProvince belongs to the freshly inflated view, so its tag is null on each opening
            // and the first tap is always treated as a province.
            Location province = (Location) tvProvince.getTag();
            //当前查询的是省份信息
            if (province == null) {
                mPresenter.getCity(t.getProvinceId(), "");
                tvProvince.setText(t.getName());
                tvProvince.setTag(t);
            } else {
                // Names are joined without a separator, so "广东省" and "广州市" show as "广东省广州市", while
                // only the city id is kept for submission.
                mTvCity.setText(province.getName()+t.getName());
                mTvCity.setTag(t.getId());
                dialog.dismiss();
            }
        });

        etQuery.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the adapter's current list, whether that list holds
                // provinces or cities.
                mAdapter.getFilter().filter(s);
            }
        });
        //获取省市
        mPresenter.getProvince("");
    }

    /**
     * Shared between the city dialog and getProvinceResult/getCityResult, and null until the
     * dialog has been opened once.
     */
    private LocationAdapter mAdapter;

    /**
     * 获取当前用户信息
     */
    @Override
    public void getUserInfoResult(UserResponse response) {
        // The avatar arrives as a base64 string and is decoded to a bitmap. Memory and disk
        // caching are turned off so a changed avatar is not replaced by a cached image. The whole
        // user body is saved under "USER", which updateHeaderResult later reads back and edits.
        if (response.isSuccess()) {
            UserResponse.User user = response.getBody();
            mTvName.setText(user.getUname());
            String avatar = user.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(mContext).load(BitmapUtil.base642Bitmap(avatar))
                        .apply(getCircleOptions()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImgHeader);
            }
            if (!TextUtils.isEmpty(user.getOriginCityName())) {
                mTvCity.setText(user.getOriginCityName());
            }

            //更新个人信息
            SPUtil.put("USER", response.getBody());
        } else {
            toast("获取个人信息失败:" + response.getResult_msg());
        }
    }

    @Override
    public void getProvinceResult(LocationResponse response) {
        if (response.isSuccess()) {
            // Both list responses replace the adapter contents, so the list shows whichever level
            // was answered last.
            mAdapter.setData(response.getBody());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getCityResult(LocationResponse response) {
        if (response.isSuccess()) {
            mAdapter.setData(response.getBody());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void updateInfoResult(BaseResponse response) {
        // The message is shown for both outcomes, but only a success leaves for MainActivity.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            skip(MainActivity.class);
            finish();
        }
    }

    @Override
    public void updateHeaderResult(BaseResponse response) {
        // On success the image is reloaded from the local file just uploaded. The stored user's
        // avatar is then re-encoded to base64, the same form getUserInfoResult decodes. If no user
        // is stored, only the image view changes.
        if (response.isSuccess()) {
            Glide.with(mContext).load(mPath).apply(getCircleOptions())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(mImgHeader);
            String base64 = BitmapUtil.bitmap2Base64(BitmapUtil.getBitmap(mPath));
            UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
            if (null != user) {
                user.setAvatar(base64);
                SPUtil.put("USER", user);
            }
        }
        toast(response.getResult_msg());
    }

    /**
     * Cannot be dismissed by back or an outside touch, so only the confirm button closes it.
     */
    public void showPerssionFailed(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(content);
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> dialog.dismiss());
    }


    /**
     * 显示摄像头弹窗
     */
    private void showCameraDialog() {
        // A bottom sheet offering camera, album or cancel. Its width is set after setLayout, so
        // the explicit width replaces MATCH_PARENT.
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_header, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        view.findViewById(R.id.takephoto).setOnClickListener(view1 -> {
            dialog.dismiss();
            // Both permissions must be granted together, or the camera is not opened and the
            // failure dialog explains why.
            XXPermissions.with(mContext)
                    .permission(Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE)
                    .request((permissions, allGranted) -> {
                        if (allGranted) {
                            CameraActivity.start(mContext);
                            // The camera result path is saved in mPath before upload, because
                            // updateHeaderResult redraws and re-encodes from that same path.
                            CameraActivity.setResultBack(result -> {
                                if (result.isResult()) {
                                    mPath = result.getPath();
                                    mPresenter.updateHeader(mPath);
                                } else {
                                    toast("拍照失败");
                                }
                            });
                        } else {
                            showPerssionFailed("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
                        }
                    });
        });

        view.findViewById(R.id.album).setOnClickListener(view12 -> {
            //从相册选择
            dialog.dismiss();
            XXPermissions.with(mContext) .permission(Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE)
                    .request((permissions, allGranted) -> {
                        if (allGranted) {
                            openAlbum();
                        } else {
                            showPerssionFailed("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
                        }
                    });
        });
        view.findViewById(R.id.cancel).setOnClickListener(view13 -> dialog.dismiss());
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is DimenUtil.getWidth() less DimenUtil.dip2px(32), written back through
        // setAttributes.
        params.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(32));
        dialog.getWindow().setAttributes(params);

    }

    /**
     * Opens the system document picker for any image type. The choice returns through
     * onActivityResult under request code 258.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        //打开相册的Request Code为258
        getActivity().startActivityForResult(intent, 258);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 258) {//258 表示打开相册返回的图片
            if (resultCode == Activity.RESULT_OK) {//返回图片
                try {
                    // Null data, a failed path lookup or a failed compression all land in the
                    // catch, which shows a toast and uploads nothing.
                    String filePath = RealPathFromUriUtils.getRealPathFromUri(mContext, data.getData());
                    // The file is checked against 500 * 1024, which is 512000. If it is reported
                    // large, a compressed copy is written to a new cache path with argument 500,
                    // and that copy is uploaded instead.
                    if (!BitmapUtil.isLarge(filePath, 500 * 1024)) {
                        mPath = filePath;
                    } else {
                        mPath = CacheUtil.getImageRandomPath();
                        BitmapUtil.compressPicture(filePath, mPath, 500);
                    }
                    mPresenter.updateHeader(mPath);
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            } else {
                toast("用户取消");
            }
        }
    }

    /**
     * The transformations run in order: CenterCrop fills the target first, then CircleCrop cuts
     * the result into a circle.
     */
    private RequestOptions getCircleOptions() {
        CircleCrop centerCrop = new CircleCrop();
        return new RequestOptions().transforms(new CenterCrop(), centerCrop);
    }
}
