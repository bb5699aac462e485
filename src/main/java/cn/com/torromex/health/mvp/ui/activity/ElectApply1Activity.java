/*
 * Shows a licence application form for a doctor or a nurse, filled in ahead of time from an OCR
 * result and a licence category passed in the launching intent. start() puts both objects into the
 * extras, and beforeSetView() reads them back and creates the presenter. initData() then copies
 * the OCR values into the form, applies the category to show the doctor or nurse section, and asks
 * for storage permission if it is missing. A picked photo is compressed if needed and uploaded
 * through the presenter, and the returned file uid is stored. Submitting checks the fields, shows
 * a confirmation dialog, and hands every value to the presenter; its result callback then opens
 * the next screen.
 */
package cn.com.torromex.health.mvp.ui.activity;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.SexAdapter;
import cn.com.torromex.health.entity.ElectBaseInfo;
import cn.com.torromex.health.entity.Sex;
import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.ElectOcrResponse;
import cn.com.torromex.health.http.response.LicenseUpdateResponse;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.health.mvp.contract.IElectApplyContract;
import cn.com.torromex.health.mvp.presenter.ElectApplyPresenter;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.RealPathFromUriUtils;
import cn.com.torromex.util.TimeUtil;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class ElectApply1Activity extends MVPActivity<ElectApplyPresenter> implements IElectApplyContract.IElectApplyView {

    private TextView mTvCategory, mTvSex, mTvBirth, mTvissueTime, mTvEndTime;
    private EditText mEtName, mEtNation, mEtCpetCode, mEtQualification, mEtType, mEtRanged, mEtQualification1, mEtType1, mEtDept,
            mEtAreaName, mEtUnitName, mEtissueAuthority,  mEtLevel;
    /**
     * Containers for the doctor-only and nurse-only fields; setCategory makes one of them visible
     * and hides the other.
     */
    private View ll_docker, ll_nurse;
    private ImageView mImageHeader;
    private LinearLayout mLlEndTime;
    /**
     * OCR result from the intent, used twice: it fills the form in initData, and its licence uid
     * is read again when the confirmation dialog sends the submission.
     */
    private ElectOcrResponse response;
    private CategoryResponse.Category category;
    /**
     * Kept in a field so showPermissionsDialog can see whether a permission dialog is already on
     * screen and avoid opening a second one.
     */
    private AlertDialog mPermissionDialog;

    /**
     * Both objects go through putSerializable, so they must be Serializable; the keys
     * "ElectOcrResponse" and "category" must match the ones read in beforeSetView.
     */
    public static void start(Context context, ElectOcrResponse response, CategoryResponse.Category category) {
        Intent intent = new Intent(context, ElectApply1Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ElectOcrResponse", response);
        bundle.putSerializable("category", category);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // If the extras are absent or hold other types, the exception is only printed and response
        // and category stay null.
        try {
            response = (ElectOcrResponse) getIntent().getExtras().getSerializable("ElectOcrResponse");
            category= (CategoryResponse.Category) getIntent().getExtras().getSerializable("category");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The presenter is created before the layout is set, so it is ready when initData and the
        // click listeners use it.
        mPresenter = new ElectApplyPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_elect_apply1;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("申请证照");
        mTvCategory = findView(R.id.elect_apply_category);


        mImageHeader = findView(R.id.elect_apply_img_header);
        mEtName = findView(R.id.elect_apply_et_name);
        mTvSex = findView(R.id.elect_apply_tv_sex);
        mEtNation = findView(R.id.elect_apply_et_nation);
        mTvBirth = findView(R.id.elect_apply_tv_birth);
        mEtCpetCode = findView(R.id.elect_apply_et_cpetCode);



        ll_docker = findView(R.id.elect_apply_ll_docker);
        mEtQualification = findView(R.id.elect_apply_et_qualification);
        mEtLevel = findView(R.id.elect_apply_et_level);
        mEtType = findView(R.id.elect_apply_et_type);
        mEtRanged = findView(R.id.elect_apply_et_ranged);


        ll_nurse = findView(R.id.elect_apply_ll_nurse);
        mEtQualification1 = findView(R.id.elect_apply_et_qualification1);
        mEtType1 = findView(R.id.elect_apply_et_type1);
        mEtDept = findView(R.id.elect_apply_et_dept);


        mEtAreaName = findView(R.id.elect_apply_et_areaName);
        mEtUnitName = findView(R.id.elect_apply_et_unitName);
        mEtissueAuthority = findView(R.id.elect_apply_et_issueAuthority);
        mTvissueTime = findView(R.id.elect_apply_tv_issueTime);

        // The expiry-date row is separate from the nurse container, so setCategory has to toggle
        // it on its own.
        mLlEndTime=findView(R.id.elect_apply_ll_endTime);
        mTvEndTime= findView(R.id.elect_apply_tv_endTime);
    }

    @Override
    protected void initData() {
        // OCR values are written first and the category is applied afterwards; setCategory only
        // changes visibility, so OCR text placed in a hidden section stays in its field.
        doElectOcrResult(response);
        setCategory(category);
        // The permission is named by its string constant; the explanation dialog appears only
        // while it has not been granted.
        if (!XXPermissions.isGranted(mContext, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            showPermissionsDialog();
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
        // The category stays fixed to the one passed in the intent; tapping the row only shows a
        // notice.
        findView(R.id.elect_apply_ll_category).setOnClickListener(view -> {
            toast("当前不能选择证照类型");
        });
        // 查看拍摄样式
        findView(R.id.elect_apply_tv_example).setOnClickListener(view -> {
            showExampleDialog();
        });
        //提交
        findView(R.id.elect_apply_tv_submit).setOnClickListener(view -> {
            doSumbit();
        });
        //头像上传
        findView(R.id.elect_apply_fl_header).setOnClickListener(view -> {

            openAlbum();
        });
        //选择性别
        mTvSex.setOnClickListener(view -> {
            showSexDialog();
        });
        //选择出生日期
        mTvBirth.setOnClickListener(view -> {
            showTimePicker(mTvBirth);
        });

        mTvissueTime.setOnClickListener(view -> {
            showTimePicker(mTvissueTime);
        });

        mTvEndTime.setOnClickListener(view -> {
            showTimePicker(mTvEndTime);
        });

    }

    /**
     * Local path of the image that gets uploaded: either the picked file itself or a compressed
     * copy in the cache.
     */
    private String mPath;// 待上传图片路径
    /**
     * Server id of the uploaded photo. It is null until doUploadFileResult succeeds and is cleared
     * again on every new pick, so submitting is blocked until the latest upload finishes.
     */
    private String photoUid;//上传图片标识


    //提交申請
    private void doSumbit() {
        // Checks run in screen order and stop at the first empty field with a toast: first the
        // photo, then the shared fields, then the category-specific ones.
        if (TextUtils.isEmpty(photoUid)) {
            toast("照片为空");
            return;
        }
        String realName = mEtName.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            toast("姓名为空");
            return;
        }
        String sex = mTvSex.getText().toString();
        if (TextUtils.isEmpty(sex)) {
            toast("性别未选择");
            return;
        }
        String nation = mEtNation.getText().toString();
        if (TextUtils.isEmpty(nation)) {
            toast("民族为空");
            return;
        }
        String birthday = mTvBirth.getText().toString();
        if (TextUtils.isEmpty(birthday)) {
            toast("出生年月为空");
            return;
        }
        String cpetCode = mEtCpetCode.getText().toString();
        if (TextUtils.isEmpty(cpetCode)) {
            toast("证书编码为空");
            return;
        }

        String areaName = mEtAreaName.getText().toString();
        if (TextUtils.isEmpty(areaName)) {
            toast("执业地点为空");
            return;
        }
        String unitName = mEtUnitName.getText().toString();
        if (TextUtils.isEmpty(unitName)) {
            toast("主要执业地方为空");
            return;
        }
        String issueAuthority = mEtissueAuthority.getText().toString();
        if (TextUtils.isEmpty(issueAuthority)) {
            toast("签发机构为空");
            return;
        }
        String issueTime = mTvissueTime.getText().toString();
        if (TextUtils.isEmpty(issueTime)) {
            toast("签发日期为空");
            return;
        }
        // setCategory stores the Category object in this tag; its code decides which group of
        // fields is checked and how the values are arranged for the presenter.
        CategoryResponse.Category tag = (CategoryResponse.Category) mTvCategory.getTag();
        if ("DOCTOR".equals(tag.getCode())) {
            String qualification = mEtQualification.getText().toString();
            if (TextUtils.isEmpty(qualification)) {
                toast("任职资格为空");
                return;
            }
            String level = mEtLevel.getText().toString();
            if (TextUtils.isEmpty(level)) {
                toast("执业级别为空");
                return;
            }
            String type = mEtType.getText().toString();
            if (TextUtils.isEmpty(type)) {
                toast("执业类别为空");
                return;
            }
            String ranged = mEtRanged.getText().toString();
            if (TextUtils.isEmpty(ranged)) {
                toast("执业范围为空");
                return;
            }
            // Doctor form: finishTime and endTime go out as empty strings, and the four doctor
            // fields fill the qualification, level, type and ranged slots.
            showCheckSubmitDialog(photoUid, tag.getName(), tag.getCode(), realName, sex, nation, birthday, cpetCode, "", qualification, level, type, ranged, areaName, unitName, issueAuthority, issueTime, "");

        } else if ("NURSE".equals(tag.getCode())) {
            String endTime = mTvEndTime.getText().toString();
            if (TextUtils.isEmpty(endTime)) {
                toast("有效期为空");
                return;
            }
            String qualification1 = mEtQualification1.getText().toString();
            if (TextUtils.isEmpty(qualification1)) {
                toast("技术职称为空");
                return;
            }
            String type1 = mEtType1.getText().toString();
            if (TextUtils.isEmpty(type1)) {
                toast("工作类别为空");
                return;
            }
            String dept = mEtDept.getText().toString();
            if (TextUtils.isEmpty(dept)) {
                toast("工作科室为空");
                return;
            }

            // Nurse form, mapped onto the same slots: the technical title goes in as
            // qualification, level is empty, the work category goes in as type, the department
            // goes in as ranged, and the expiry date goes last; for example, a department value
            // "ICU" reaches the presenter in the ranged position.
            showCheckSubmitDialog(photoUid, tag.getName(), tag.getCode(), realName, sex, nation, birthday, cpetCode, "", qualification1, "", type1, dept, areaName, unitName, issueAuthority, issueTime, endTime);
        }
    }

    /**
     * 设置证照类型
     * @param category
     */
    private void setCategory(CategoryResponse.Category category){
        if (category==null){
            return;
        }
        mTvCategory.setText(category.getName());
        mTvCategory.setTag(category);
        if ("DOCTOR".equals(category.getCode())) {
            ll_docker.setVisibility(View.VISIBLE);
            ll_nurse.setVisibility(View.GONE);
            mLlEndTime.setVisibility(View.GONE);
        } else if ("NURSE".equals(category.getCode())) {
            ll_docker.setVisibility(View.GONE);
            ll_nurse.setVisibility(View.VISIBLE);
            mLlEndTime.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void doUploadFileResult(UploadFileResponse response, int requestCode) {
        // On success the uid is kept only when the request code is 258, the one openAlbum and
        // onActivityResult use for the header photo. On failure the server message is shown and
        // photoUid stays null.
        if (response.isSuccess()) {
            if (requestCode == 258) {
                photoUid = response.getBody().getFileUid();
            }
        } else {
            toast(response.getResult_msg());
        }
    }


    @Override
    public void doElectOcrResult(ElectOcrResponse response) {
        // Only non-empty OCR values overwrite a field, and a failed response leaves the form as it
        // is. The doctor type field and the nurse qualification, type and department fields are
        // never filled from OCR.
        if(response.isSuccess()){
            if (!TextUtils.isEmpty(response.getBody().getRealName())) {
                mEtName.setText(response.getBody().getRealName());
            }

            if (!TextUtils.isEmpty(response.getBody().getSex())) {
                mTvSex.setText(response.getBody().getSex());
            }

            if (!TextUtils.isEmpty(response.getBody().getNation())) {
                mEtNation.setText(response.getBody().getNation());
            }

            if (!TextUtils.isEmpty(response.getBody().getBirthday())) {
                mTvBirth.setText(response.getBody().getBirthday());
            }

            if (!TextUtils.isEmpty(response.getBody().getCpetCode())) {
                mEtCpetCode.setText(response.getBody().getCpetCode());
            }


            if (!TextUtils.isEmpty(response.getBody().getQualification())) {
                mEtQualification.setText(response.getBody().getQualification());
            }

            if (!TextUtils.isEmpty(response.getBody().getLevel())) {
                mEtLevel.setText(response.getBody().getLevel());
            }

            if (!TextUtils.isEmpty(response.getBody().getRanged())) {
                mEtRanged.setText(response.getBody().getRanged());
            }

            if (!TextUtils.isEmpty(response.getBody().getAreaName())) {
                mEtAreaName.setText(response.getBody().getAreaName());
            }

            if (!TextUtils.isEmpty(response.getBody().getUnitName())) {
                mEtUnitName.setText(response.getBody().getUnitName());
            }

            if (!TextUtils.isEmpty(response.getBody().getIssueAuthority())) {
                mEtissueAuthority.setText(response.getBody().getIssueAuthority());
            }

            if (!TextUtils.isEmpty(response.getBody().getIssueTime())) {
                mTvissueTime.setText(response.getBody().getIssueTime());
            }

            if (!TextUtils.isEmpty(response.getBody().getEndTime())) {
                mTvEndTime.setText(response.getBody().getEndTime());
            }
        }
    }

    @Override
    public void doLicenseSumbitResult(LicenseUpdateResponse response,ElectBaseInfo info) {
        // On success a status of 2 opens the licence list with argument 1, and any other status
        // opens the application-state screen with the submitted info; this screen closes in both
        // cases. On failure it stays open with the server message so the user can try again.
        if (response.isSuccess()) {

            if (2 == response.getBody().getStatus()) {
                LicensesActivity.start(mContext, 1);
            } else {
                ElectApplyStateActivity.start(mContext, info);
            }
            finish();
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * The contract requires this callback, and this screen does nothing with it; the same goes for
     * the two below.
     */
    @Override
    public void getCategoryResult(CategoryResponse response) {
    }

    @Override
    public void getElectBaseInfoResult(ElectBaseInfoResponse response) {

    }

    @Override
    public void doLicenseUpdateResult(LicenseUpdateResponse response) {

    }


    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user has to choose. Cancel
     * goes straight to the failure notice, and confirm closes this dialog before requesting the
     * permission.
     */
    private void showPermissionsDialog() {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null, false);
        builder.setView(rootView);
        mPermissionDialog = builder.create();
        mPermissionDialog.setCanceledOnTouchOutside(false);
        mPermissionDialog.setCancelable(false);
        mPermissionDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mPermissionDialog.show();
        TextView titleView = rootView.findViewById(R.id.dialog_tv_content);
        titleView.setText(getString(R.string.camera_note));
        rootView.findViewById(R.id.dialog_tv_cancle).setOnClickListener(view -> {
            mPermissionDialog.dismiss();
            onPermissionFailed();
        });
        rootView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view -> {
            // 申请权限
            mPermissionDialog.dismiss();
            XXPermissions.with(mContext)
                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    // A grant that covers only some of the requested permissions counts as a
                    // failure, the same as an outright denial.
                    if (!all) {
                        onPermissionFailed();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    onPermissionFailed();
                }
            });
        });
    }

    /**
     * A new non-cancelable dialog is built on every call and is not stored, so only its confirm
     * button closes it. Its message is set here in code, not taken from a resource.
     */
    private void onPermissionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(rootView);
        AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mDialog.show();
        TextView titleView = rootView.findViewById(R.id.dialog_tv_content);
        titleView.setText("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
        rootView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view -> mDialog.dismiss());
    }


    /**
     * Tapping outside closes the example dialog. Its window is given a transparent background and
     * wrap-content size, so only the inflated layout shows, centred.
     */
    private void showExampleDialog() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_example, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(rootView);
        AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        Objects.requireNonNull(mDialog.getWindow()).setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens the system document picker for any openable image. Request code 258 links this call to
     * onActivityResult and to the upload callback.
     */
    private void openAlbum() {
        Intent lastIntent = new Intent();
        lastIntent.addCategory(Intent.CATEGORY_OPENABLE);
        lastIntent.setType("image/*");
        lastIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(lastIntent, 258);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK shows the cancel toast and returns before the request code is
        // checked.
        if (resultCode != Activity.RESULT_OK) {
            toast("用户取消");
            return;
        }
        if (requestCode == 258) {
            try {
                // Resolving the URI and compressing run inside the try, so a missing intent,
                // missing URI or unreadable file ends in the "could not get image" toast.
                String path = RealPathFromUriUtils.getRealPathFromUri(mContext, data.getData());
                // The threshold 1024 * 150 = 153600 goes to BitmapUtil.isLarge. Below it the
                // original path is used; otherwise the image is compressed into a new random cache
                // path, and that path becomes mPath.
                if (!BitmapUtil.isLarge(path, 1024 * 150)) {
                    mPath = path;
                } else {
                    // 图片过大时先压缩
                    String pathTmp = CacheUtil.getImageRandomPath();
                    mPath = pathTmp;
                    BitmapUtil.compressPicture(path, pathTmp, 150);
                }
                // The preview is shown and the placeholder hidden before the upload starts, so the
                // image appears even if the upload later fails.
                Glide.with(mContext).asBitmap().load(mPath).into(mImageHeader);
                findView(R.id.elect_apply_ll_header).setVisibility(View.GONE);
                // Clearing the old uid stops a submit from sending the previous photo while this
                // upload is still in progress.
                photoUid = null;
                // 获取相册的图片后去上传图片
                mPresenter.doUploadFile(mPath, 258);
            } catch (Exception e) {
                toast("获取图片失败");
            }
        }
    }

    //选择性别dialog
    private void showSexDialog() {
        // Offers two fixed choices, 男 with type 1 and 女 with type 2. A choice puts the text in the
        // field, stores the Sex entity as its tag, and closes the dialog; doSumbit reads only the
        // text.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(rootView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        ListView listView = rootView.findViewById(R.id.dialog_lv);
        SexAdapter adapter = new SexAdapter(mContext);
        listView.setAdapter(adapter);
        List<Sex> data = new ArrayList<>();
        data.add(Sex.builder().sex("男").type(1).build());
        data.add(Sex.builder().sex("女").type(2).build());
        adapter.setData(data);

        adapter.setOnItemClickListener((view, index, entity) -> {
            mTvSex.setText(entity.getSex());
            mTvSex.setTag(entity);
            dialog.dismiss();
        });

    }

    //选择年月日 dailog
    public void showTimePicker(TextView textView) {
        // The picker opens on the date already in the field, parsed as yyyy-MM-dd, or on the
        // current date if the field is empty. Writing the choice back in the same format lets it
        // be parsed again the next time the picker opens.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(textView.getText().toString())) {
            calendar = TimeUtil.getCalendar("yyyy-MM-dd", textView.getText().toString());
        }
        TimePickerView mTime = new TimePickerBuilder(mContext, (date, v) -> { //选中事件回调

            textView.setText(TimeUtil.getTime("yyyy-MM-dd", date.getTime()));
            // Alongside the formatted text, the tag holds the chosen date as epoch milliseconds in
            // string form.
            textView.setTag(String.valueOf(date.getTime()));
        }).setOutSideCancelable(false).
                setSubmitColor(Color.parseColor("#17CB8E")).setCancelColor(Color.parseColor("#17CB8E"))
                .setOutSideCancelable(true).setType(new boolean[]{true, true, true, false, false, false})
                .setDate(calendar)// 如果不设置的话，默认是系统时间
                .setRangDate(null, null)//起始终止年月日设定
                .isCyclic(true).build();
        mTime.show();
    }


    /**
     * None of these values are put into the dialog here; they are held by the confirm listener and
     * forwarded in the same order. The dialog is screen width minus 32 dp wide and cannot be
     * closed by an outside tap.
     */
    public void showCheckSubmitDialog(String uid,String categoryName,String categoryCode, String realName, String sex, String nation, String birthday, String cpetCode, String finishTime, String qualification, String level, String type, String ranged, String areaName, String unitName, String issueAuthority, String issueTime,String endTime
                                      ) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_check_info, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(rootView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialogWindow.setLayout((int) (DimenUtil.getWidth() - DimenUtil.dip2px(32)), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();


        // Cancel only closes the dialog, and the form keeps its values for editing.
        rootView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(view -> {
            dialog.dismiss();

        });

        rootView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view -> {

            // The licence uid from the OCR response goes second, after the photo uid. The outcome
            // arrives later in doLicenseSumbitResult, which decides where to go next.
            mPresenter.doLicenseSumbit(uid,response.getBody().getLicenseUid(),categoryName, categoryCode, realName, sex, nation, birthday, cpetCode, finishTime, qualification, level, type, ranged, areaName, unitName, issueAuthority, issueTime,endTime);
            dialog.dismiss();
        });
    }

}
