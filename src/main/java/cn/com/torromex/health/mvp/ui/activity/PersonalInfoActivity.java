/*
 * Shows a profile-completion screen where the user's name, avatar and origin city are loaded, a
 * city is picked and submitted, and a new avatar is uploaded from the camera or the album. The
 * presenter created in beforeSetView fetches the profile in initData, and its results come back
 * through the view callbacks below. The city dialog shares mAdapter with getProvinceResult and
 * getCityResult. mCameraType decides what opens once permissions are granted, and mPath holds the
 * chosen image until updateHeaderResult shows it and writes it into the user cached under "USER".
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.base.SimpleTextWatcher;
import cn.com.torromex.camera2.activity.CameraActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.LocationAdapter;
import cn.com.torromex.health.entity.Location;
import cn.com.torromex.health.http.response.LocationResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IPersonalInfoContract;
import cn.com.torromex.health.mvp.presenter.PersonalInfoPresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.RealPathFromUriUtils;
import cn.com.torromex.util.SPUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.yc.statusbar.bar.StateAppBar;

import java.util.Objects;

public class PersonalInfoActivity extends MVPActivity<PersonalInfoPresenter>
                                  implements IPersonalInfoContract.IPersonalInfoView {
    private TextView mTvName,mTvCity;
    private ImageView mImgHeader;
    private boolean mShowSkip;
    /**
     * Created anew each time the city dialog opens; both province and city results replace its
     * data.
     */
    private LocationAdapter mAdapter;
    /**
     * 1 means take a photo; any other value (2 from the album button) opens the album. It is set
     * before requestCamera so that onPermissionSucc knows which to open.
     */
    private int mCameraType;
    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult; others
     * are ignored.
     */
    public static final int PERMISSIONCODE=0x112;
    /**
     * Path of the most recently taken or picked photo, kept so that updateHeaderResult can display
     * and cache the same file that was uploaded.
     */
    private String mPath;
    /**
     * Request code for the album picker, matched in onActivityResult.
     */
    private static final int IMAGE_CODE=0x102;

    public static void start(Context context,boolean showSkip){
        Intent intent=new Intent(context,PersonalInfoActivity.class);
        Bundle bundle=new Bundle();
        bundle.putBoolean("showSkip",showSkip);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Started without extras, requireNonNull throws and the catch leaves mShowSkip false, so
        // the skip action is not added.
        try {
            mShowSkip=Objects.requireNonNull(getIntent().getExtras()).getBoolean("showSkip",false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The presenter must exist before initData calls getUserInfo and before any listener calls
        // into it.
        mPresenter=new PersonalInfoPresenter(this);
    }

    @Override
    protected void initView() {
        setTitleBgColor(Color.WHITE);
        setTitleColor(Color.BLACK);
        StateAppBar.setStatusBarLightMode(this,Color.WHITE);
        setTitle("完善个人信息");
        mTvName=findView(R.id.personal_info_tv_name);
        mTvCity=findView(R.id.personal_info_tv_city);
        mImgHeader=findView(R.id.personal_info_img_header);

    }

    @Override
    protected void initData() {
        mPresenter.getUserInfo();
    }

    @Override
    protected void setListener() {
        addBackListener(false);
        // On skip the activity opens MainActivity and finishes, so back does not return here.
        if (mShowSkip){
            setDis2Title(Color.BLACK, "跳过", view -> {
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

        findView(R.id.personal_info_tv_comfirm).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                try {
                    // The city id exists only as the tag the city dialog puts on mTvCity. A city
                    // name set from getUserInfoResult changes only the text, so submit still needs
                    // a pick in the dialog; a null tag becomes "" and shows the toast.
                    Object tag=mTvCity.getTag();
                    String cityId=tag==null?"":tag.toString();
                    if (TextUtils.isEmpty(cityId)){
                        toast("请选择所属城市");
                        return;
                    }
                    mPresenter.updatePersonalInfo(cityId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findView(R.id.personal_info_ll_city).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                showCityDialog();
            }
        });
    }

    /**
     * Two-step picker: the list first shows provinces, and the first tap stores that province on
     * tvProvince's tag and requests its cities. A tap while the tag is set is read as a city. For
     * example, tapping province A then city B sets mTvCity to "AB", tags it with B's id and closes
     * the dialog.
     */
    private void showCityDialog() {
        View cityView=LayoutInflater.from(mContext).inflate(R.layout.dialog_location,null,false);
        AlertDialog.Builder cityBuilder=new AlertDialog.Builder(mContext);
        cityBuilder.setView(cityView);
        AlertDialog dialog = cityBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //dialog的高度为屏幕高度的70%
        int height=(int)( DimenUtil.getHeight(mContext)*0.7);
        // For a screen height of 2000 px the dialog is 1400 px tall and spans the full width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        cityView.findViewById(R.id.dialog_location_close).setOnClickListener(v -> dialog.dismiss());
        TextView tvProvince=cityView.findViewById(R.id.dialog_location_tv_province);
        EditText etQuery=cityView.findViewById(R.id.dialog_location_et_query);
        ListView listView=cityView.findViewById(R.id.dialog_location_lv);
        // A fresh adapter per opening means each dialog starts from the province list.
        mAdapter=new LocationAdapter(mContext);
        listView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view, position, bean) -> {
            // Clearing the query also fires onTextChanged, which resets the filter before the next
            // list arrives.
            etQuery.setText("");
            Location location=(Location) tvProvince.getTag();
            if (location==null){
                mPresenter.getCity((bean).getProvinceId(),"");
                tvProvince.setText((bean).getName());
                tvProvince.setTag(bean);
            }else {
                mTvCity.setText( location.getName()+(bean).getName());
                mTvCity.setTag((bean).getId());
                dialog.dismiss();
            }
        });
        etQuery.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)){
                    mAdapter.getFilter().filter("");
                }else {
                    mAdapter.getFilter().filter(s.toString());
                }
            }
        });
        // Its result fills mAdapter through getProvinceResult.
        mPresenter.getProvince("");
    }

    /**
     * The avatar arrives as a base64 string and is decoded to a bitmap. Glide's memory and disk
     * caches are skipped so a changed avatar is not served from an earlier load. The body is saved
     * under "USER" so that updateHeaderResult can later update its avatar.
     */
    @Override
    public void getUserInfoResult(UserResponse response) {
        if (response.isSuccess()){
            UserResponse.User user=response.getBody();
            mTvName.setText(user.getUname());
            String header=user.getAvatar();
            if (!TextUtils.isEmpty(header)){
                Glide.with(mContext).load(BitmapUtil.base642Bitmap(header)).apply(getCircleOptions()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImgHeader);
            }
            if (!TextUtils.isEmpty(user.getOriginCityName())){
                mTvCity.setText(user.getOriginCityName());
            }
            SPUtil.put("USER",response.getBody());
        }else {
            toast("获取个人信息失败:"+response.getResult_msg());
        }
    }

    /**
     * Whether a tap means province or city depends on the dialog's tvProvince tag, not on which of
     * these results arrived.
     */
    @Override
    public void getProvinceResult(LocationResponse response) {
        if (response.isSuccess()){
            mAdapter.setData(response.getBody());
        }else {
            toast(response.getResult_msg());
        }
    }

    /**
     * Replaces the province list in the same adapter with the chosen province's cities.
     */
    @Override
    public void getCityResult(LocationResponse response) {
        if (response.isSuccess()){
            mAdapter.setData(response.getBody());
        }else {
            toast(response.getResult_msg());
        }
    }

    /**
     * On success the user is taken to MainActivity and this screen finishes.
     */
    @Override
    public void updateInfoResult(BaseResponse response) {
        if (response.isSuccess()){
            skip(MainActivity.class);
            finish();
        }else {
            toast(response.getResult_msg());
        }
    }

    /**
     * On success the uploaded file at mPath is shown and re-encoded to base64 into the cached
     * user, matching the format getUserInfoResult decodes. The server message is toasted in both
     * cases.
     */
    @Override
    public void updateHeaderResult(BaseResponse response) {
        if (response.isSuccess()){
            Glide.with(getActivity()).load(mPath).apply(getCircleOptions()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImgHeader);
            String s= BitmapUtil.bitmap2Base64(BitmapUtil.getBitmap(mPath));
            UserResponse.User user=SPUtil.get("USER", UserResponse.User.class);
            if (user!=null){
                user.setAvatar(s);
                SPUtil.put("USER",user);
            }
        }
        toast(response.getResult_msg());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode!=PERMISSIONCODE){
            return;
        }
        // An empty grantResults leaves isSuccess false, so neither the camera nor the album opens
        // and no dialog is shown.
        boolean isSuccess=grantResults.length>0;
        for (int i = 0; i <permissions.length ; i++) {
            // A result other than PERMISSION_GRANTED shows the failure dialog
            // once and stops, so the camera or album opens only when every requested permission
            // was granted.
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                onPermissionFailed();
                isSuccess=false;
                break;
            }
        }
        if (isSuccess) {
            onPermissionSucc();
        }
    }

    private void onPermissionFailed() {
        showPerssionFailed(getString(R.string.tips2));
    }

    /**
     * The photo path reaches mPath through the callback registered on CameraActivity, then goes
     * straight to the upload.
     */
    private void onPermissionSucc(){
        if (mCameraType==1){
            CameraActivity.start(mContext);

            CameraActivity.setResultBack(result->{
                if (result.isResult()){
                 mPath=result.getPath();
                mPresenter.updateHeader(mPath);
                 }else {
                    toast("拍照失败");
                }
            });
        }else {
            // Covers mCameraType 2 and any value other than 1.
            openAlbum();
        }
    }

    /**
     * Non-cancelable, so only its confirm button closes it.
     */
    public void showPerssionFailed(String str){
        AlertDialog.Builder tipDialog=new AlertDialog.Builder(mContext);
        View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission,null);
        tipDialog.setView(view);
        Dialog dialog = tipDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView tvContent=view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(str);
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Bottom dialog whose buttons set mCameraType before asking for permissions.
     */
    private void showCameraDialog(){
        View cameraView=LayoutInflater.from(mContext).inflate(R.layout.dialog_header,null,false);
        AlertDialog.Builder cameraBuilder=new AlertDialog.Builder(mContext);
        cameraBuilder.setView(cameraView);
        AlertDialog dialog = cameraBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        cameraView.findViewById(R.id.takephoto).setOnClickListener(v -> {
            dialog.dismiss();
            mCameraType=1;
            requestCamera();
        });
        cameraView.findViewById(R.id.album).setOnClickListener(v -> {
            dialog.dismiss();
            mCameraType=2;
            requestCamera();
        });
        cameraView.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These attributes are set after setLayout, so this width replaces MATCH_PARENT. If dip2px
        // gives 96 px for 32 dp, a 1080 px-wide screen yields 984 px.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = (int) (DimenUtil.getWidth(mContext) - DimenUtil.dip2px(mContext,32));
        dialog.getWindow().setAttributes(attributes);
    }

    /**
     * Camera and album ask for the same three permissions. Below API 23 they are granted at
     * install, so onPermissionSucc runs directly.
     */
    public void requestCamera() {
        String[] needPermissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().requestPermissions(needPermissions, PERMISSIONCODE);
        } else {
            onPermissionSucc();
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum(){
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE and an image MIME type lets the user pick
        // any openable image; the result returns with IMAGE_CODE.
        Intent intent=new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(intent,IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==IMAGE_CODE){
            // Any exception while resolving the path, including a null data Intent, shows
            // "获取图片失败".
            if (resultCode==Activity.RESULT_OK){
                try {
                    // mPath is set before the upload so that updateHeaderResult can reload and
                    // re-encode the same file.
                    String path= RealPathFromUriUtils.getRealPathFromUri(mContext,data.getData());
                    mPath=path;
                    mPresenter.updateHeader(path);
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            }else {
                toast("用户取消");
            }
        }
    }

    /**
     * 带有CircleCrop处理的逻辑
     */
    private RequestOptions getCircleOptions(){
        //圆形剪切
        CircleCrop circleCrop = new CircleCrop();
        // CenterCrop runs first, filling a square, and CircleCrop then cuts the circle from it.
        return new RequestOptions().transforms(new CenterCrop(), circleCrop);
    }
}
