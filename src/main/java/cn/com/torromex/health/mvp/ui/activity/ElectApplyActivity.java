/*
 * Collects an electronic license application for a DOCTOR, NURSE or PHARMACIST category, either as
 * a new request or as an update of an existing record, chosen by the isUpdate extra. initData asks
 * the presenter for the category list or for the existing record, and the view callbacks preselect
 * the category, show its panel and prefill fields. A picked head photo or license picture is
 * compressed when large and uploaded, and its returned file UID is kept in photoUid or licenseUid;
 * the license picture also goes to OCR, which fills the visible panel. Submit validates the fields
 * of the selected category and confirms in a dialog, and the presenter's result opens the next
 * screen.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.ActivityController;
import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SimpleTextWatcher;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.CategoryAdapter;
import cn.com.torromex.health.adapter.SexAdapter;
import cn.com.torromex.health.config.Config;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * 电子证照
 */
public class ElectApplyActivity extends MVPActivity<ElectApplyPresenter> implements IElectApplyContract.IElectApplyView {

    /**
     * Held so showPermissionsDialog can return early while an earlier explanation dialog is still
     * showing, instead of stacking a second one.
     */
    private AlertDialog mPermissionDialog;
    /**
     * Filled by getCategoryResult on success. It stays null before the first response and for the
     * whole of update mode, where getCategory is never called; in those cases showCategoryDialog
     * only shows a toast.
     */
    private List<CategoryResponse.Category> mListCategory;
    /**
     * Path of the last picked image, replaced by the compressed copy when the original is large.
     * Both request codes share it, so it holds whichever picture was picked last.
     */
    private String mPath;

    /**
     * Besides the display name, its tag carries the selected CategoryResponse.Category. doSumbit,
     * doUpdate and doLicenseUpdateResult read the code from that tag, so setting the text alone
     * selects nothing.
     */
    private TextView mTvCategory;
    /**
     * Preview targets for locally picked pictures, and for pictures loaded from the server in
     * update mode.
     */
    private ImageView mImageHeader;
    private ImageView mImageIdentification;
    private EditText mEtName;
    private TextView mTvSex;
    private EditText mEtNation;
    private TextView mTvBirth;

    /**
     * Doctor panel. It, ll_nurse and ll_pharmacist are switched so that one of them is visible.
     * doElectOcrResult checks their visibility, doctor first, to decide which panel receives OCR
     * values.
     */
    private View ll_docker;
    private EditText mDoctorEtCpetCode;
    private EditText mDoctorEtQualification;
    private EditText mDoctorEtLevel;
    private EditText mDoctorEtType;
    private EditText mDoctorEtRanged;
    private EditText mDoctorEtAreaName;
    private EditText mDoctorEtUnitName;
    private EditText mDoctorEtIssueAuthority;
    private TextView mDoctorTvIssueTime;

    /**
     * Nurse panel. Its department field is sent in the scope slot of the submit arguments.
     */
    private View ll_nurse;
    private EditText mNurseEtCpetCode;
    private EditText mNurseEtQualification;
    private EditText mNurseEtType;
    private EditText mNurseEtDept;
    private EditText mNurseEtAreaName;
    private EditText mNurseEtUnitName;
    private EditText mNurseEtIssueAuthority;
    private TextView mNurseTvIssueTime;
    private TextView mNurseTvEndTime;

    /**
     * Nurse panel counterpart for pharmacists. Its registration date is sent in the issueTime slot
     * and its work code in the workCode slot, which the other categories leave empty.
     */
    private View ll_pharmacist;
    private EditText mPharmacistEtWorkCode;
    private EditText mPharmacistEtCpetCode;
    private EditText mPharmacistEtType;
    private EditText mPharmacistEtRanged;
    private EditText mPharmacistEtAreaName;
    private EditText mPharmacistEtUnitName;
    private EditText mPharmacistEtIssueAuthority;
    private TextView mPharmacistTvEndTime;
    private TextView mPharmacistTvRegistTime;

    /**
     * File UID of the head photo, set by a successful 258 upload or by an update-mode record with
     * status 3. doSumbit refuses to continue while it is empty.
     */
    private String photoUid;
    /**
     * File UID of the license picture, set by a successful 259 upload or by an update-mode record
     * with status 3, and passed as it is to both confirm dialogs.
     */
    private String licenseUid;
    /**
     * Id of the existing record, taken from getElectBaseInfoResult and sent as the first argument
     * of doLicenseUpdate. When several category lists are non-empty the later block wins, so a
     * pharmacist entry replaces a nurse or doctor id.
     */
    private String baseId;
    /**
     * Read once in beforeSetView. It picks the presenter call in initData, blocks category
     * changes, and routes the submit button to doUpdate or doSumbit.
     */
    private boolean isUpdate;

    /**
     * Opens the screen for a new application by putting isUpdate false into the extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ElectApplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdate", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Opens the screen to update an existing application; the form is then filled from the record
     * delivered to getElectBaseInfoResult.
     */
    public static void startUpdate(Context context) {
        Intent intent = new Intent(context, ElectApplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdate", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
 
    /**
     * Reads the mode and builds the presenter; mPresenter must exist before initData and the
     * listeners call it.
     */
    @Override
    protected void beforeSetView() {
        super.beforeSetView();

        try {
            // requireNonNull throws when the intent carries no extras. The catch logs it and
            // isUpdate keeps its default of false, so an intent built without start or startUpdate
            // opens in create mode.
            isUpdate = Objects.requireNonNull(getIntent().getExtras()).getBoolean("isUpdate", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The presenter gets this activity as its view, and its answers arrive through the
        // IElectApplyView callbacks below.
        mPresenter = new ElectApplyPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_elect_apply;
    }

    /**
     * Binds every view once. The listeners and callbacks below use these fields without null
     * checks, so each id must exist in activity_elect_apply.
     */
    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("申请证照");
        mTvCategory = findView(R.id.elect_apply_category);
        mImageHeader = findView(R.id.elect_apply_img_header);
        mImageIdentification = findView(R.id.elect_apply_img_identification);
        mEtName = findView(R.id.elect_apply_et_name);
        mTvSex = findView(R.id.elect_apply_tv_sex);
        mEtNation = findView(R.id.elect_apply_et_nation);
        mTvBirth = findView(R.id.elect_apply_tv_birth);

        ll_docker = findView(R.id.elect_apply_ll_docter);
        mDoctorEtCpetCode = findView(R.id.elect_apply_doctor_et_cpetCode);
        mDoctorEtQualification = findView(R.id.elect_apply_docter_et_qualification);
        mDoctorEtLevel = findView(R.id.elect_apply_docter_et_level);
        mDoctorEtType = findView(R.id.elect_apply_docter_et_type);
        mDoctorEtRanged = findView(R.id.elect_apply_docter_et_ranged);
        mDoctorEtAreaName = findView(R.id.elect_apply_docter_et_areaName);
        mDoctorEtUnitName = findView(R.id.elect_apply_docter_et_unitName);
        mDoctorEtIssueAuthority = findView(R.id.elect_apply_docter_et_issueAuthority);
        mDoctorTvIssueTime = findView(R.id.elect_apply_docter_tv_issueTime);
 
        ll_nurse = findView(R.id.elect_apply_ll_nurse);
        mNurseEtCpetCode = findView(R.id.elect_apply_nurse_et_cpetCode);
        mNurseEtQualification = findView(R.id.elect_apply_nurse_et_qualification);
        mNurseEtType = findView(R.id.elect_apply_nurse_et_type);
        mNurseEtDept = findView(R.id.elect_apply_nurse_et_dept);
        mNurseEtAreaName = findView(R.id.elect_apply_nurse_et_areaName);
        mNurseEtUnitName = findView(R.id.elect_apply_nurse_et_unitName);
        mNurseEtIssueAuthority = findView(R.id.elect_apply_nurse_et_issueAuthority);
        mNurseTvIssueTime = findView(R.id.elect_apply_nurse_tv_issueTime);
        mNurseTvEndTime = findView(R.id.elect_apply_nurse_tv_endTime);
 
        ll_pharmacist = findView(R.id.elect_apply_ll_pharmacist);
        mPharmacistEtWorkCode = findView(R.id.elect_apply_pharmacist_et_workCode);
        mPharmacistEtCpetCode = findView(R.id.elect_apply_pharmacist_et_cpetCode);
        mPharmacistEtType = findView(R.id.elect_apply_pharmacist_et_type);
        mPharmacistEtRanged = findView(R.id.elect_apply_pharmacist_et_ranged);
        mPharmacistEtAreaName = findView(R.id.elect_apply_pharmacist_et_areaName);
        mPharmacistEtUnitName = findView(R.id.elect_apply_pharmacist_et_unitName);
        mPharmacistEtIssueAuthority = findView(R.id.elect_apply_pharmacist_et_issueAuthority);
        mPharmacistTvEndTime = findView(R.id.elect_apply_pharmacist_tv_endTime);
        mPharmacistTvRegistTime = findView(R.id.elect_apply_pharmacist_tv_registTime);

    }

    /**
     * Create mode loads the category list, answered by getCategoryResult; update mode loads the
     * existing record, answered by getElectBaseInfoResult. The storage permission check runs right
     * after, while that request is pending, and opens the explanation dialog only when
     * MANAGE_EXTERNAL_STORAGE is not yet granted.
     */
    @Override
    protected void initData() {
       if(isUpdate){
           mPresenter.getElectBaseInfo();
       }else {
           mPresenter.getCategory();
       }
        //权限
        if (!XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE))
            showPermissionsDialog();

    }

    /**
     * Wires the buttons. The request codes 258 and 259 given to openAlbum reach onActivityResult,
     * which passes them to doUploadFile, and doUploadFileResult switches on the code it receives
     * to fill photoUid or licenseUid.
     */
    @Override
    protected void setListener() {
        addBackListener();
        //申请类别
        findView(R.id.elect_apply_ll_category).setOnClickListener(v -> {
            // In update mode the category comes from the stored record and cannot change, so only
            // a toast appears. Otherwise the dialog lists mListCategory, which showCategoryDialog
            // rejects with a toast while it is still null or empty.
            if(!isUpdate)
                showCategoryDialog(mListCategory);
            else
                toast("更新不允许选择证照类型");
        });
        //样例
        findView(R.id.elect_apply_tv_example).setOnClickListener(v -> {
            showExampleDialog();
        });
        //提交
        findView(R.id.elect_apply_tv_submit)
                .setOnClickListener(v -> {
                   // Both paths check the same visible fields; only the update path sends baseId
                   // and leaves out the category name.
                   if(isUpdate)
                       doUpdate();
                    else
                        doSumbit();
                });
        //头像
        findView(R.id.elect_apply_fl_header).setOnClickListener(v -> openAlbum(258));
        //证照图片
        findView(R.id.elect_apply_fl_identification).setOnClickListener(v -> openAlbum(259));
        //性别
        mTvSex.setOnClickListener(v -> showSexDialog());
        //日期
        mTvBirth.setOnClickListener(v -> showTimePicker(mTvBirth));
        // Each date picker writes its chosen day back into the TextView it was opened from, in
        // yyyy-MM-dd form, and validation then reads that text.
        mDoctorTvIssueTime.setOnClickListener(v -> showTimePicker(mDoctorTvIssueTime));
        mNurseTvIssueTime.setOnClickListener(v -> showTimePicker(mNurseTvIssueTime));
        mNurseTvEndTime.setOnClickListener(v -> showTimePicker(mNurseTvEndTime));
        mPharmacistTvEndTime.setOnClickListener(v -> showTimePicker(mPharmacistTvEndTime));
        mPharmacistTvRegistTime.setOnClickListener(v -> showTimePicker(mPharmacistTvRegistTime));
    }

    /**
     * Validates the create-mode form and stops at the first empty field with a toast. It checks
     * photoUid, name and category first, then the fields of the selected category. The values go
     * by position to showCheckSubmitDialog, with "" for fields the category does not have; a
     * category code other than the three known ones reaches no branch, and nothing happens.
     */
    @SuppressLint("SetTextI18n")
    private void doSumbit() {
        // photoUid is null while a newly picked photo is still uploading or after its upload
        // failed, so pressing submit in that window ends here.
        if(TextUtils.isEmpty(photoUid)){
            toast("照片为空");
            return;
        }

        String realName = mEtName.getText().toString();
        if(TextUtils.isEmpty(realName)){
            toast("姓名为空");
            return;
        }

        // The tag was set by getCategoryResult or by the category dialog; it stays null when the
        // category list came back empty.
        CategoryResponse.Category  data = (CategoryResponse.Category) mTvCategory.getTag();
        if(data == null){
            toast("证照类型为空");
            return;
        }
        // DOCTOR sends a level but leaves workCode and endTime empty.
        if("DOCTOR".equals(data.getCode())){
            String sexText=  mTvSex.getText().toString();
            if(TextUtils.isEmpty(sexText)){
                toast("性别未选择");
                return;
            }
            String nation =  mEtNation.getText().toString();
            if(TextUtils.isEmpty(nation)){
                toast("民族为空");
                return;
            }
            String birth=  mTvBirth.getText().toString();
            if(TextUtils.isEmpty(birth)){
                toast("出生年月为空");
                return;
            }

            String cpetCode =  mDoctorEtCpetCode.getText().toString();
            if(TextUtils.isEmpty(cpetCode)){
                toast("证书编码为空");
                return;
            }

            String qualification =   mDoctorEtQualification.getText().toString();
            if(TextUtils.isEmpty(qualification)){
                toast("任职资格为空");
                return;
            }

            String level =   mDoctorEtLevel.getText().toString();
            if(TextUtils.isEmpty(level)){
                toast("执业级别为空");
                return;
            }

            String type =   mDoctorEtType.getText().toString();
            if(TextUtils.isEmpty(type)){
                toast("执业类别为空");
                return;
            }

            String ranged =   mDoctorEtRanged.getText().toString();
            if(TextUtils.isEmpty(ranged)){
                toast("执业范围为空");
                return;
            }

            String areaName =   mDoctorEtAreaName.getText().toString();
            if(TextUtils.isEmpty(areaName)){
                toast("执业地点为空");
                return;
            }

            String unitName =   mDoctorEtUnitName.getText().toString();
            if(TextUtils.isEmpty(unitName)){
                toast("主要执业机构为空");
                return;
            }
            String issueAuthority  =   mDoctorEtIssueAuthority.getText().toString();
            if(TextUtils.isEmpty(issueAuthority)){
                toast("签发机构为空");
                return;
            }
            String issueTime =   mDoctorTvIssueTime.getText().toString();
            if(TextUtils.isEmpty(issueTime)){
                toast("签发日期为空");
                return;
            }
            // workCode and endTime are "" here, and the practice range fills the scope slot
            // between type and areaName.
            showCheckSubmitDialog(photoUid,licenseUid,data.getName(),data.getCode(),realName,sexText,nation,birth,cpetCode,"",qualification,level,type,ranged,areaName,unitName,issueAuthority,issueTime,"");
        }else  if("NURSE".equals(data.getCode())){
            String sexText=  mTvSex.getText().toString();
            if(TextUtils.isEmpty(sexText)){
                toast("性别未选择");
                return;
            }
            String nation =  mEtNation.getText().toString();
            if(TextUtils.isEmpty(nation)){
                toast("民族为空");
                return;
            }
            String birth=  mTvBirth.getText().toString();
            if(TextUtils.isEmpty(birth)){
                toast("出生年月为空");
                return;
            }

            String cpetCode =  mNurseEtCpetCode.getText().toString();
            if(TextUtils.isEmpty(cpetCode)){
                toast("证书编码为空");
                return;
            }

            String qualification =   mNurseEtQualification.getText().toString();
            if(TextUtils.isEmpty(qualification)){
                toast("技术职称为空");
                return;
            }

            String type =   mNurseEtType.getText().toString();
            if(TextUtils.isEmpty(type)){
                toast("工作类别为空");
                return;
            }

            String ranged =   mNurseEtDept.getText().toString();
            if(TextUtils.isEmpty(ranged)){
                toast("工作科室为空");
                return;
            }

            String areaName =   mNurseEtAreaName.getText().toString();
            if(TextUtils.isEmpty(areaName)){
                toast("执业地点为空");
                return;
            }

            String unitName =   mNurseEtUnitName.getText().toString();
            if(TextUtils.isEmpty(unitName)){
                toast("主要执业机构为空");
                return;
            }
            String issueAuthority  =   mNurseEtIssueAuthority.getText().toString();
            if(TextUtils.isEmpty(issueAuthority)){
                toast("签发机构为空");
                return;
            }
            String issueTime =   mNurseTvIssueTime.getText().toString();
            if(TextUtils.isEmpty(issueTime)){
                toast("签发日期为空");
                return;
            }
            String endTime =   mNurseTvEndTime.getText().toString();
            if(TextUtils.isEmpty(endTime)){
                toast("有效期为空");
                return;
            }

            // The department text travels in the scope slot; workCode and level are "".
            showCheckSubmitDialog(photoUid,licenseUid,data.getName(),data.getCode(),realName,sexText,nation,birth,
                    cpetCode,"",qualification,"",type,ranged,areaName,unitName,issueAuthority,issueTime,endTime);
        }else if("PHARMACIST".equals(data.getCode())){
            String sexText=  mTvSex.getText().toString();
            String nation =  mEtNation.getText().toString();
            String birth=  mTvBirth.getText().toString();
            String workCode =  mPharmacistEtWorkCode.getText().toString();
            if(TextUtils.isEmpty(workCode)){
                toast("注册证编号为空");
                return;
            }
            String cpetCode =  mPharmacistEtCpetCode.getText().toString();
            if(TextUtils.isEmpty(cpetCode)){
                toast("资格证编号为空");
                return;
            }
            String type =   mPharmacistEtType.getText().toString();
            if(TextUtils.isEmpty(type)){
                toast("执业类别为空");
                return;
            }

            String ranged =   mPharmacistEtRanged.getText().toString();
            if(TextUtils.isEmpty(ranged)){
                toast("执业范围为空");
                return;
            }

            String areaName =   mPharmacistEtAreaName.getText().toString();
            if(TextUtils.isEmpty(areaName)){
                toast("执业地区为空");
                return;
            }

            String unitName =   mPharmacistEtUnitName.getText().toString();
            if(TextUtils.isEmpty(unitName)){
                toast("执业单位为空");
                return;
            }
            String issueAuthority  =   mPharmacistEtIssueAuthority.getText().toString();
            if(TextUtils.isEmpty(issueAuthority)){
                toast("签发机关为空");
                return;
            }
            String endTime =   mPharmacistTvEndTime.getText().toString();
            if(TextUtils.isEmpty(endTime)){
                toast("有效期为空");
                return;
            }
            // The registration date is sent in the issueTime slot, after the end date check.
            String issueTime =   mPharmacistTvRegistTime.getText().toString();
            if(TextUtils.isEmpty(issueTime)){
                toast("注册日期为空");
                return;
            }
            // workCode is filled here, while qualification and level are "".
            showCheckSubmitDialog(photoUid,licenseUid,data.getName(),data.getCode(),realName,sexText,nation,birth,
                    cpetCode,workCode,"","",type,ranged,areaName,unitName,issueAuthority,issueTime,endTime);
        }
    }

    /**
     * Mirrors doSumbit for update mode with two differences: photoUid is not checked, and
     * showCheckUpdateDialog receives baseId and the category code but no category name. The field
     * checks, messages and argument slots are the same for each category.
     */
    @SuppressLint("SetTextI18n")
    private void doUpdate() {
        String realName = mEtName.getText().toString();
        if(TextUtils.isEmpty(realName)){
            toast("姓名为空");
            return;
        }

        // In update mode only getElectBaseInfoResult sets this tag, and only for a record with
        // status 3. Any other status therefore ends here with the empty-category toast.
        CategoryResponse.Category  data = (CategoryResponse.Category) mTvCategory.getTag();
        if(data == null){
            toast("证照类型为空");
            return;
        }
        if("DOCTOR".equals(data.getCode())){
            String sexText=  mTvSex.getText().toString();
            if(TextUtils.isEmpty(sexText)){
                toast("性别未选择");
                return;
            }
            String nation =  mEtNation.getText().toString();
            if(TextUtils.isEmpty(nation)){
                toast("民族为空");
                return;
            }
            String birth=  mTvBirth.getText().toString();
            if(TextUtils.isEmpty(birth)){
                toast("出生年月为空");
                return;
            }

            String cpetCode =  mDoctorEtCpetCode.getText().toString();
            if(TextUtils.isEmpty(cpetCode)){
                toast("证书编码为空");
                return;
            }

            String qualification =   mDoctorEtQualification.getText().toString();
            if(TextUtils.isEmpty(qualification)){
                toast("任职资格为空");
                return;
            }

            String level =   mDoctorEtLevel.getText().toString();
            if(TextUtils.isEmpty(level)){
                toast("执业级别为空");
                return;
            }

            String type =   mDoctorEtType.getText().toString();
            if(TextUtils.isEmpty(type)){
                toast("执业类别为空");
                return;
            }

            String ranged =   mDoctorEtRanged.getText().toString();
            if(TextUtils.isEmpty(ranged)){
                toast("执业范围为空");
                return;
            }

            String areaName =   mDoctorEtAreaName.getText().toString();
            if(TextUtils.isEmpty(areaName)){
                toast("执业地点为空");
                return;
            }

            String unitName =   mDoctorEtUnitName.getText().toString();
            if(TextUtils.isEmpty(unitName)){
                toast("主要执业机构为空");
                return;
            }
            String issueAuthority  =   mDoctorEtIssueAuthority.getText().toString();
            if(TextUtils.isEmpty(issueAuthority)){
                toast("签发机构为空");
                return;
            }
            String issueTime =   mDoctorTvIssueTime.getText().toString();
            if(TextUtils.isEmpty(issueTime)){
                toast("签发日期为空");
                return;
            }
            // baseId leads the arguments; the rest follow the doctor slots used by doSumbit.
            showCheckUpdateDialog(baseId,photoUid,licenseUid,data.getCode(),realName,sexText,nation,birth,cpetCode,"",qualification,level,type,ranged,areaName,unitName,issueAuthority,issueTime,"");
        }else  if("NURSE".equals(data.getCode())){
            String sexText=  mTvSex.getText().toString();
            if(TextUtils.isEmpty(sexText)){
                toast("性别未选择");
                return;
            }
            String nation =  mEtNation.getText().toString();
            if(TextUtils.isEmpty(nation)){
                toast("民族为空");
                return;
            }
            String birth=  mTvBirth.getText().toString();
            if(TextUtils.isEmpty(birth)){
                toast("出生年月为空");
                return;
            }

            String cpetCode =  mNurseEtCpetCode.getText().toString();
            if(TextUtils.isEmpty(cpetCode)){
                toast("证书编码为空");
                return;
            }

            String qualification =   mNurseEtQualification.getText().toString();
            if(TextUtils.isEmpty(qualification)){
                toast("技术职称为空");
                return;
            }

            String type =   mNurseEtType.getText().toString();
            if(TextUtils.isEmpty(type)){
                toast("工作类别为空");
                return;
            }

            String ranged =   mNurseEtDept.getText().toString();
            if(TextUtils.isEmpty(ranged)){
                toast("工作科室为空");
                return;
            }

            String areaName =   mNurseEtAreaName.getText().toString();
            if(TextUtils.isEmpty(areaName)){
                toast("执业地点为空");
                return;
            }

            String unitName =   mNurseEtUnitName.getText().toString();
            if(TextUtils.isEmpty(unitName)){
                toast("主要执业机构为空");
                return;
            }
            String issueAuthority  =   mNurseEtIssueAuthority.getText().toString();
            if(TextUtils.isEmpty(issueAuthority)){
                toast("签发机构为空");
                return;
            }
            String issueTime =   mNurseTvIssueTime.getText().toString();
            if(TextUtils.isEmpty(issueTime)){
                toast("签发日期为空");
                return;
            }
            String endTime =   mNurseTvEndTime.getText().toString();
            if(TextUtils.isEmpty(endTime)){
                toast("有效期为空");
                return;
            }

            // Same nurse slots as doSumbit: department as scope, with workCode and level empty.
            showCheckUpdateDialog(baseId,photoUid,licenseUid,data.getCode(),realName,sexText,nation,birth,
                    cpetCode,"",qualification,"",type,ranged,areaName,unitName,issueAuthority,issueTime,endTime);
        }else if("PHARMACIST".equals(data.getCode())){
            String sexText=  mTvSex.getText().toString();
            String nation =  mEtNation.getText().toString();
            String birth=  mTvBirth.getText().toString();
            String workCode =  mPharmacistEtWorkCode.getText().toString();
            if(TextUtils.isEmpty(workCode)){
                toast("注册证编号为空");
                return;
            }
            String cpetCode =  mPharmacistEtCpetCode.getText().toString();
            if(TextUtils.isEmpty(cpetCode)){
                toast("资格证编号为空");
                return;
            }
            String type =   mPharmacistEtType.getText().toString();
            if(TextUtils.isEmpty(type)){
                toast("执业类别为空");
                return;
            }

            String ranged =   mPharmacistEtRanged.getText().toString();
            if(TextUtils.isEmpty(ranged)){
                toast("执业范围为空");
                return;
            }

            String areaName =   mPharmacistEtAreaName.getText().toString();
            if(TextUtils.isEmpty(areaName)){
                toast("执业地区为空");
                return;
            }

            String unitName =   mPharmacistEtUnitName.getText().toString();
            if(TextUtils.isEmpty(unitName)){
                toast("执业单位为空");
                return;
            }
            String issueAuthority  =   mPharmacistEtIssueAuthority.getText().toString();
            if(TextUtils.isEmpty(issueAuthority)){
                toast("签发机关为空");
                return;
            }
            String endTime =   mPharmacistTvEndTime.getText().toString();
            if(TextUtils.isEmpty(endTime)){
                toast("有效期为空");
                return;
            }
            String issueTime =   mPharmacistTvRegistTime.getText().toString();
            if(TextUtils.isEmpty(issueTime)){
                toast("注册日期为空");
                return;
            }
            // Same pharmacist slots as doSumbit: workCode filled, qualification and level empty,
            // registration date as issueTime.
            showCheckUpdateDialog(baseId,photoUid,licenseUid,data.getCode(),realName,sexText,nation,birth,
                    cpetCode,workCode,"","",type,ranged,areaName,unitName,issueAuthority,issueTime,endTime);
        }
    }

    /**
     * On success it keeps the list for the category dialog and preselects the first entry, setting
     * the text, the tag and the visible panel. An empty list selects nothing and leaves the tag
     * null, so submit stops at the category check; a failure only shows the server message.
     */
    @Override
    public void getCategoryResult(CategoryResponse bean) {
        if (bean.isSuccess()) {
            mListCategory = bean.getBody();
            if (!mListCategory.isEmpty()) {
                CategoryResponse.Category  data = mListCategory.get(0);
                mTvCategory.setText(data.getName());
                mTvCategory.setTag(data);
                showCategoryView(data);
            }
        } else {
            toast(bean.getResult_msg());
        }
    }

    /**
     * doUploadFileResult switches on the code it receives: 258 stores the head photo UID, 259
     * stores the license UID, and any other code is ignored. On failure nothing is stored, so
     * photoUid stays null after its reset and submission waits for a new pick.
     */
    @Override
    public void doUploadFileResult(UploadFileResponse  bean,int requestCode){
        if (bean.isSuccess()) {
            switch (requestCode){
                case 258:
                {
                    photoUid = bean.getBody().getFileUid();
                }
                break;
                case 259:
                {
                    licenseUid = bean.getBody().getFileUid();
                }
                break;
            }
        }else {
            toast(bean.getResult_msg());
        }
    }

    /**
     * Copies OCR values only when they are non-empty, so text already in a field survives when OCR
     * has no value for it. Panel-specific values go to the first visible panel, checked doctor,
     * nurse, then pharmacist; an empty branch means that panel has no matching field. A failed
     * response is ignored without a toast, and the type fields and the nurse department are never
     * filled from OCR.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void doElectOcrResult(ElectOcrResponse  bean) {
        if (bean.isSuccess()) {
            if(!TextUtils.isEmpty(bean.getBody().getRealName())){
                mEtName.setText(bean.getBody().getRealName());
            }
            if(!TextUtils.isEmpty(bean.getBody().getSex())){
                mTvSex.setText(bean.getBody().getSex());
            }
            if(!TextUtils.isEmpty(bean.getBody().getNation())){
                mEtNation.setText(bean.getBody().getNation());
            }
            if(!TextUtils.isEmpty(bean.getBody().getBirthday())){
                mTvBirth.setText(bean.getBody().getBirthday());
            }
            if(!TextUtils.isEmpty(bean.getBody().getCpetCode())){
                // With the nurse panel visible, for example, the certificate code lands in
                // mNurseEtCpetCode and the other panels are left untouched.
                if(ll_docker.getVisibility() == View.VISIBLE){
                    mDoctorEtCpetCode.setText(bean.getBody().getCpetCode());
                }else if(ll_nurse.getVisibility() == View.VISIBLE){
                    mNurseEtCpetCode.setText(bean.getBody().getCpetCode());
                }else if(ll_pharmacist.getVisibility() == View.VISIBLE){
                    mPharmacistEtCpetCode.setText(bean.getBody().getCpetCode());
                }
            }
            // The pharmacist panel has no qualification field, so the value is dropped for it.
            if(!TextUtils.isEmpty(bean.getBody().getQualification())){
                if(ll_docker.getVisibility() == View.VISIBLE){
                    mDoctorEtQualification.setText(bean.getBody().getQualification());
                }else if(ll_nurse.getVisibility() == View.VISIBLE){
                    mNurseEtQualification.setText(bean.getBody().getQualification());
                }else if(ll_pharmacist.getVisibility() == View.VISIBLE){

                }
            }
            // Only the doctor panel has a level field.
            if(!TextUtils.isEmpty(bean.getBody().getLevel())){
                if(ll_docker.getVisibility() == View.VISIBLE){
                    mDoctorEtLevel.setText(bean.getBody().getLevel());
                }else if(ll_nurse.getVisibility() == View.VISIBLE){

                }else if(ll_pharmacist.getVisibility() == View.VISIBLE){

                }
            }
            // The nurse panel's department is not filled from this range value.
            if(!TextUtils.isEmpty(bean.getBody().getRanged())){
                if(ll_docker.getVisibility() == View.VISIBLE){
                    mDoctorEtRanged.setText(bean.getBody().getRanged());
                }else if(ll_nurse.getVisibility() == View.VISIBLE){

                }else if(ll_pharmacist.getVisibility() == View.VISIBLE){
                    mPharmacistEtRanged.setText(bean.getBody().getRanged());
                }
            }
            if(!TextUtils.isEmpty(bean.getBody().getAreaName())){
                if(ll_docker.getVisibility() == View.VISIBLE){
                    mDoctorEtAreaName.setText(bean.getBody().getAreaName());
                }else if(ll_nurse.getVisibility() == View.VISIBLE){
                    mNurseEtAreaName.setText(bean.getBody().getAreaName());
                }else if(ll_pharmacist.getVisibility() == View.VISIBLE){
                    mPharmacistEtAreaName.setText(bean.getBody().getAreaName());
                }
            }
            if(!TextUtils.isEmpty(bean.getBody().getUnitName())){
                if(ll_docker.getVisibility() == View.VISIBLE){
                    mDoctorEtUnitName.setText(bean.getBody().getUnitName());
                }else if(ll_nurse.getVisibility() == View.VISIBLE){
                    mNurseEtUnitName.setText(bean.getBody().getUnitName());
                }else if(ll_pharmacist.getVisibility() == View.VISIBLE){
                    mPharmacistEtUnitName.setText(bean.getBody().getUnitName());
                }
            }
            if(!TextUtils.isEmpty(bean.getBody().getIssueAuthority())){
                if(ll_docker.getVisibility() == View.VISIBLE){
                    mDoctorEtIssueAuthority.setText(bean.getBody().getIssueAuthority());
                }else if(ll_nurse.getVisibility() == View.VISIBLE){
                    mNurseEtIssueAuthority.setText(bean.getBody().getIssueAuthority());
                }else if(ll_pharmacist.getVisibility() == View.VISIBLE){
                    mPharmacistEtIssueAuthority.setText(bean.getBody().getIssueAuthority());
                }
            }
            // For the pharmacist, the OCR issue time fills the registration date, which matches
            // the issueTime slot used on submit.
            if(!TextUtils.isEmpty(bean.getBody().getIssueTime())){
                if(ll_docker.getVisibility() == View.VISIBLE){
                    mDoctorTvIssueTime.setText(bean.getBody().getIssueTime());
                }else if(ll_nurse.getVisibility() == View.VISIBLE){
                    mNurseTvIssueTime.setText(bean.getBody().getIssueTime());
                }else if(ll_pharmacist.getVisibility() == View.VISIBLE){
                    mPharmacistTvRegistTime.setText(bean.getBody().getIssueTime());
                }
            }
            // Only the nurse and pharmacist panels have an end date.
            if(!TextUtils.isEmpty(bean.getBody().getEndTime())){
                if(ll_docker.getVisibility() == View.VISIBLE){

                }else if(ll_nurse.getVisibility() == View.VISIBLE){
                    mNurseTvEndTime.setText(bean.getBody().getEndTime());
                }else if(ll_pharmacist.getVisibility() == View.VISIBLE){
                    mPharmacistTvEndTime.setText(bean.getBody().getEndTime());
                }
            }

        }

    }

    /**
     * On success, status 2 opens LicensesActivity with 1, and any other status opens
     * ElectApplyStateActivity with the bean the presenter passes along; the form then closes. On
     * failure the message is shown and the form stays open for another try.
     */
    @Override
    public void doLicenseSumbitResult(LicenseUpdateResponse res,ElectBaseInfo bean) {
        if (res.isSuccess()) {
            if(2 == res.getBody().getStatus()){
                LicensesActivity.start(mContext,1);
            }else{
                ElectApplyStateActivity.start(mContext,bean);
            }
            finish();
        }else {
            toast(res.getResult_msg());
        }
    }

    /**
     * The server message is shown on success and on failure alike. Success routes as in
     * doLicenseSumbitResult, except that for a status other than 2 the state screen gets an
     * ElectBaseInfo built here with status 1 from the response body. The category code used for
     * that choice comes from the tag of mTvCategory.
     */
    @Override
    public void doLicenseUpdateResult(LicenseUpdateResponse res) {
        toast(res.getResult_msg());
        if (res.isSuccess()) {
            if(2 == res.getBody().getStatus()){
                LicensesActivity.start(mContext,1);
            }else{
                // A code outside the three known ones starts no screen, but the form still
                // finishes below.
                CategoryResponse.Category  data = (CategoryResponse.Category) mTvCategory.getTag();
                // DOCTOR and PHARMACIST start the state screen with the level, NURSE with the
                // qualification in the level field.
                switch (data.getCode()){
                    case "DOCTOR":
                    case "PHARMACIST":{
                        ElectApplyStateActivity.start(mContext,ElectBaseInfo.builder().status(1).remark("审核中").name(res.getBody().getCategory()).realName(res.getBody().getRealName()).level(res.getBody().getLevel()).categoryCode(res.getBody().getCode()).build());
                    }
                    break;
                    case "NURSE":{
                        ElectApplyStateActivity.start(mContext,ElectBaseInfo.builder().status(1).remark("审核中").name(res.getBody().getCategory()).realName(res.getBody().getRealName()).level(res.getBody().getQualification()).categoryCode(res.getBody().getCode()).build());
                    }
                    break;
                }
            }
            finish();

        }
        // 界面销毁
        Activity mActivity = ActivityController.newInstance().getActivity(ElectApplyStateActivity.class.getName());
        // Runs whether or not the update succeeded. Any ElectApplyStateActivity that
        // ActivityController returns by class name is finished, and nothing happens when it
        // returns null.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Looks at the three lists in turn: doctor, nurse, then pharmacist. For a non-empty list, its
     * first entry supplies baseId and shows that panel; only a status of 3 fills the form, sets
     * the category tag and loads both pictures. Later blocks overwrite earlier ones, and each
     * block has its own try, so an exception in one is logged and the next still runs.
     */
    @Override
    public void getElectBaseInfoResult(ElectBaseInfoResponse  bean) {
        if (bean.isSuccess()) {
            //医生
            if(!bean.getBody().getDOCTOR().isEmpty()){
                try {
                    // Only the first doctor entry is used; any further entries are ignored.
                    ElectBaseInfoResponse.DOCTOR doctor = bean.getBody().getDOCTOR().get(0);
                    int status =   doctor.getStatus();
                    baseId =   doctor.getId();
                    ll_docker.setVisibility(View.VISIBLE);
                    ll_nurse.setVisibility(View.GONE);
                    ll_pharmacist.setVisibility(View.GONE);
                    // For any other status the panel shows with empty fields and no category tag,
                    // so doUpdate stops at its category check.
                    if(status == 3){
                        mTvCategory.setText(doctor.getCategory());
                        // A Category is rebuilt from the record's code and name so doUpdate and
                        // doLicenseUpdateResult can read it from the tag, as in create mode.
                        CategoryResponse.Category  c = new CategoryResponse.Category();
                        c.setCode( doctor.getCode());
                        c.setName( doctor.getCategory());
                        mTvCategory.setTag(c);
                        mEtName.setText( doctor.getDoctorName());
                        mTvSex.setText( doctor.getDoctorSex());
                        mEtNation.setText( doctor.getDoctorNational());
                        mTvBirth.setText( doctor.getDoctorBirthday());
                        mDoctorEtCpetCode.setText( doctor.getDoctorCpetcode());
                        mDoctorEtQualification.setText( doctor.getDoctorWorkcpet());
                        mDoctorEtLevel.setText( doctor.getDoctorParcticelevel());
                        mDoctorEtType.setText( doctor.getDoctorParcticeclass());
                        mDoctorEtRanged.setText( doctor.getDoctorParcticescope());
                        mDoctorEtAreaName.setText( doctor.getDoctorAreaname());
                        mDoctorEtUnitName.setText( doctor.getDoctorUnitname());
                        mDoctorEtIssueAuthority.setText( doctor.getDoctorOrganname());
                        mDoctorTvIssueTime.setText( doctor.getDoctorWorkdate());
                        photoUid = doctor.getPhotoUid();
                        // The URL is the domain plus the download path with {fileUid} replaced.
                        // Memory and disk caches are skipped, so the current server copy is
                        // fetched each time. A null UID makes String.replace throw, and the catch
                        // then skips the rest of the block, including the license picture.
                        Glide.with(mContext).asBitmap().load(Config.DOMAIN  + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}",photoUid)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImageHeader);
                        licenseUid = doctor.getLicenseUid();
                        Glide.with(mContext).asBitmap().load(Config.DOMAIN  + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}",licenseUid)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImageIdentification);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Same steps as the doctor block, using the nurse fields; a nurse entry hides the
            // doctor panel shown above.
            if(!bean.getBody().getNURSE().isEmpty()){
                try {
                    ElectBaseInfoResponse.NURSE nurse = bean.getBody().getNURSE().get(0);
                    baseId = nurse.getId();
                    int status = nurse.getStatus();
                    ll_docker.setVisibility(View.GONE);
                    ll_pharmacist.setVisibility(View.GONE);
                    ll_nurse.setVisibility(View.VISIBLE);
                    if(status == 3) {
                        mTvCategory.setText(nurse.getCategory());
                        CategoryResponse.Category c = new CategoryResponse.Category();
                        c.setCode(nurse.getCode());
                        c.setName(nurse.getCategory());
                        mTvCategory.setTag(c);
                        mEtName.setText(nurse.getNurseName());
                        mTvSex.setText(nurse.getNurseSex());
                        mEtNation.setText(nurse.getNurseNational());
                        mTvBirth.setText(nurse.getNurseBirthday());
                        mNurseEtCpetCode.setText(nurse.getNurseCertcode());
                        mNurseEtQualification.setText(nurse.getNurseTechpost());
                        mNurseEtType.setText(nurse.getNurseWorkclass());
                        mNurseEtDept.setText(nurse.getNurseWorkoffice());
                        mNurseEtAreaName.setText(nurse.getNurseAreaname());
                        mNurseEtUnitName.setText(nurse.getNurseUnitname());
                        mNurseEtIssueAuthority.setText(nurse.getNurseOrganname());
                        mNurseTvIssueTime.setText(nurse.getNursePassdate());
                        mNurseTvEndTime.setText(nurse.getNurseValiddate());

                        photoUid = nurse.getPhotoUid();
                        Glide.with(mContext).asBitmap().load(Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}", photoUid)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImageHeader);
                        licenseUid = nurse.getLicenseUid();
                        Glide.with(mContext).asBitmap().load(Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}", licenseUid)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImageIdentification);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Same steps for the pharmacist, which wins over both earlier blocks when its list is
            // non-empty.
            if(!bean.getBody().getPHARMACIST().isEmpty()){
                try {
                    ElectBaseInfoResponse.PHARMACIST pharmacist = bean.getBody().getPHARMACIST().get(0);
                    baseId = pharmacist.getId();
                    int status = pharmacist.getStatus();
                    ll_docker.setVisibility(View.GONE);
                    ll_nurse.setVisibility(View.GONE);
                    ll_pharmacist.setVisibility(View.VISIBLE);
                    if(status == 3) {
                        mTvCategory.setText(pharmacist.getCategory());
                        CategoryResponse.Category c = new CategoryResponse.Category();
                        c.setCode(pharmacist.getCode());
                        c.setName(pharmacist.getCategory());
                        mTvCategory.setTag(c);
                        mEtName.setText(pharmacist.getPharmacistName());
                        mTvSex.setText(pharmacist.getPharmacistSex());
                        mEtNation.setText(pharmacist.getPharmacistNational());
                        mTvBirth.setText(pharmacist.getPharmacistBirthday());
                        mPharmacistEtCpetCode.setText(pharmacist.getPharmacistCpetcode());
                        mPharmacistEtWorkCode.setText(pharmacist.getPharmacistWorkcode());
                        mPharmacistEtType.setText(pharmacist.getPharmacistParcticeclass());
                        mPharmacistEtAreaName.setText(pharmacist.getPharmacistAreaname());
                        mPharmacistEtUnitName.setText(pharmacist.getPharmacistUnitname());
                        mPharmacistEtRanged.setText(pharmacist.getPharmacistParcticescope());
                        mPharmacistEtIssueAuthority.setText(pharmacist.getPharmacistOrganname());
                        mPharmacistTvRegistTime.setText(pharmacist.getPharmacistWorkdate());
                        mPharmacistTvEndTime.setText(pharmacist.getPharmacistValiddate());

                        photoUid = pharmacist.getPhotoUid();
                        Glide.with(mContext).asBitmap().load(Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}", photoUid)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImageHeader);
                        licenseUid = pharmacist.getLicenseUid();
                        Glide.with(mContext).asBitmap().load(Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}", licenseUid)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImageIdentification);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else {
            toast(bean.getResult_msg());
        }
    }

    /**
     * 获取性别
     */
    private void showSexDialog() {
        // Offers two fixed choices. Picking one writes its text into mTvSex and keeps the Sex
        // object, with type 1 or 2, as the tag, though validation and submission read only the
        // text.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex, null, false);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(view);
        Dialog alertDialog = mBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        ListView lv = view.findViewById(R.id.dialog_lv);
        SexAdapter adapter = new SexAdapter(mContext);
        lv.setAdapter(adapter);
        List<Sex> list = new ArrayList<>();
        list.add(Sex.builder().sex("男").type(1).build());
        list.add(Sex.builder().sex("女").type(2).build());
        adapter.setData(list);
        adapter.setOnItemClickListener((view1, position, data) -> {
            mTvSex.setText(data.getSex());
            mTvSex.setTag(data);
            alertDialog.dismiss();
        });

    }

    /**
     * Returns early while an earlier copy is showing. The dialog cannot be closed by back or by an
     * outside touch, so the user must press one of its two buttons: cancel goes straight to the
     * failure notice, and confirm asks XXPermissions for MANAGE_EXTERNAL_STORAGE.
     */
    private void showPermissionsDialog() {
        if (mPermissionDialog != null && mPermissionDialog.isShowing())
            return;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null, false);
        mBuilder.setView(view);
        mPermissionDialog = mBuilder.create();
        mPermissionDialog.setCanceledOnTouchOutside(false);
        mPermissionDialog.setCancelable(false);
        mPermissionDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mPermissionDialog.show();
        TextView content = view.findViewById(R.id.dialog_tv_content);
        content.setText(getString(R.string.camera_note));
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            mPermissionDialog.dismiss();
            onPermissionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mPermissionDialog.dismiss();
            XXPermissions.with(mContext)
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is false when only some of the requested permissions were
                            // granted; a full grant needs no further action.
                            if (!all) {
                                onPermissionFailed();
                            }
                        }
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // A denial, permanent or not, shows the same failure notice.
                            onPermissionFailed();
                        }
                    });
        });
    }

    /**
     * Shows a notice that cannot be cancelled and whose only button dismisses it. The screen stays
     * usable, and the permission is not requested again.
     */
    private void onPermissionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mDialog.show();
        TextView content = view.findViewById(R.id.dialog_tv_content);
        content.setText("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> mDialog.dismiss());
    }

    /**
     * 申请类别
     */
    private void showCategoryDialog(List<CategoryResponse.Category> list) {
        // A null or empty list only shows a toast, which is the case before getCategoryResult has
        // succeeded.
        if (list == null || list.isEmpty()) {
            toast("证照类型为空");
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(view);
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // The list is shown at full width at the bottom, over a transparent window background.
        Objects.requireNonNull(alertDialog.getWindow()).setGravity(Gravity.BOTTOM);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.dialog_close).setOnClickListener(v -> alertDialog.dismiss());
        ListView lv = view.findViewById(R.id.dialog_list_lv);
        CategoryAdapter mAdapter = new CategoryAdapter(mContext);
        lv.setAdapter(mAdapter);
        mAdapter.setData(list);
        // Picking an entry selects it the same way getCategoryResult does. Fields typed into a
        // panel that becomes hidden keep their text, but only the visible category's fields are
        // read on submit.
        mAdapter.setOnItemClickListener((view1, position, data) -> {
            alertDialog.dismiss();
            mTvCategory.setText(data.getName());
            mTvCategory.setTag(data);
            showCategoryView(data);
        });
        EditText et = view.findViewById(R.id.dialog_list_et_query);
        et.setHint("请输入证照名称");
        et.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke hands the whole query to the adapter's Filter, which narrows the
                // list.
                mAdapter.getFilter().filter(s);
            }
        });
    }

    /**
     * Shows only the panel for the given code; an unknown code leaves the three visibilities as
     * they were.
     */
    private void showCategoryView(CategoryResponse.Category data) {
        if ("DOCTOR".equals(data.getCode())) {
            ll_docker.setVisibility(View.VISIBLE);
            ll_nurse.setVisibility(View.GONE);
            ll_pharmacist.setVisibility(View.GONE);
        } else if ("NURSE".equals(data.getCode())) {
            ll_docker.setVisibility(View.GONE);
            ll_nurse.setVisibility(View.VISIBLE);
            ll_pharmacist.setVisibility(View.GONE);
        } else if ("PHARMACIST".equals(data.getCode())) {
            ll_docker.setVisibility(View.GONE);
            ll_nurse.setVisibility(View.GONE);
            ll_pharmacist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays a fixed sample layout, centered at its own size. It has no buttons and closes on an
     * outside touch or back.
     */
    private void showExampleDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_example, null, false);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(view);
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Objects.requireNonNull(alertDialog.getWindow()).setGravity(Gravity.CENTER);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 选择相册
     */
    private void openAlbum(int requestCode) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Any result other than OK shows the cancel toast, whatever the request code. For an OK
     * result, both branches resolve the URI to a file path, compress a large file into a new cache
     * path, show the preview, hide the placeholder and upload; any exception along the way shows
     * the failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // 258 is the head photo picked from the header frame.
            if (requestCode == 258) {
                try {
                    Uri uri = data.getData();
                    mPath = RealPathFromUriUtils.getRealPathFromUri(mContext, uri);
                    // When BitmapUtil.isLarge reports the file as over 150 * 1024 = 153600, the
                    // file is compressed with 150 into a random cache path, and that copy is
                    // previewed and uploaded instead.
                    if (BitmapUtil.isLarge(mPath, 150 * 1024)) {
                        String temp = CacheUtil.getImageRandomPath();
                        BitmapUtil.compressPicture(mPath, temp, 150);
                        mPath = temp;
                    }
                    // The preview is shown and the placeholder hidden before the upload result is
                    // known. photoUid is cleared until this picture's upload succeeds.
                    Glide.with(mContext).asBitmap().load(mPath).into(mImageHeader);
                    //隐藏
                    findView(R.id.elect_apply_ll_header).setVisibility(View.GONE);
                    photoUid = null;
                    mPresenter.doUploadFile(mPath, requestCode);

                } catch (Exception e) {
                    toast("获取图片失败");
                }
            }

            // 259 is the license picture. Unlike the photo branch, licenseUid keeps its old value
            // until the new upload succeeds.
            if (requestCode == 259) {
                try {
                    Uri uri = data.getData();
                    mPath = RealPathFromUriUtils.getRealPathFromUri(mContext, uri);
                    if (BitmapUtil.isLarge(mPath, 150 * 1024)) {
                        String temp = CacheUtil.getImageRandomPath();
                        BitmapUtil.compressPicture(mPath, temp, 150);
                        mPath = temp;
                    }
                    Glide.with(mContext).asBitmap().load(mPath).into(mImageIdentification);
                    findView(R.id.elect_apply_ll_identification).setVisibility(View.GONE);
                    mPresenter.doUploadFile(mPath, requestCode);
                    // The same file goes both to upload and to OCR; their results arrive in
                    // doUploadFileResult and doElectOcrResult.
                    mPresenter.doElectOcr(mPath);

                } catch (Exception e) {
                    toast("获取图片失败");
                }
            }

        } else {
            toast("用户取消");
        }
    }

    /**
     * 时间
     */
    public void showTimePicker(TextView tv) {
        // The picker opens on the date already in the field, parsed as yyyy-MM-dd, or on today
        // when the field is empty. Only the first three columns are enabled, columns wrap around,
        // and no range limit is set. Choosing 1 May 1990, for example, writes "1990-05-01" and
        // stores the epoch milliseconds as a string in the tag.
        Calendar selectedDate = Calendar.getInstance();
        if (!TextUtils.isEmpty(tv.getText().toString())) {
            selectedDate = TimeUtil.getCalendar("yyyy-MM-dd", tv.getText().toString());
        }
        TimePickerView pvTime = new TimePickerBuilder(mContext, (date, v) -> {
            tv.setText(TimeUtil.getTime("yyyy-MM-dd", date.getTime()));
            tv.setTag(String.valueOf(date.getTime()));
        }).setOutSideCancelable(false)
                .setSubmitColor(Color.parseColor("#17CB8E"))
                .setCancelColor(Color.parseColor("#17CB8E"))
                .setOutSideCancelable(true)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(selectedDate)
                .setRangDate(null, null)
                .isCyclic(true)
                .build();
        pvTime.show();
    }


    /**
     * Builds a confirmation dialog from dialog_check_info. Cancel only closes it; confirm passes
     * the 19 captured values unchanged to doLicenseSumbit, whose result comes back in
     * doLicenseSumbitResult.
     */
    public void showCheckSubmitDialog(String photoUid, String licenseUid,String categoryName,String categoryCode,
                                      String name,String sex,String nation,String birth,
                                      String cpetCode,String workCode,String qualification,String level,String type,String scope,
                                      String areaName,String unitName,String issueAuthority,String issueTime,String endTime){

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_check_info, null, false);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(view);
        Dialog alertDialog = mBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        Window win = alertDialog.getWindow();
        win.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        // The width is the screen width minus DimenUtil.dip2px(32); if those return 1080 and 96,
        // the dialog is 984 pixels wide.
        win.setLayout((int) (DimenUtil.getWidth() - DimenUtil.dip2px(32)), WindowManager.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);
        alertDialog.show();
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mPresenter.doLicenseSumbit(photoUid, licenseUid,categoryName,categoryCode,name,sex,nation,birth,
                    cpetCode,workCode,qualification,level,type,scope,
                    areaName,unitName,issueAuthority,issueTime,endTime);
            alertDialog.dismiss();
        });
    }


    /**
     * Same dialog as showCheckSubmitDialog, but confirm sends the record id first and no category
     * name to doLicenseUpdate, which is answered in doLicenseUpdateResult.
     */
    public void showCheckUpdateDialog(String id,String photoUid, String licenseUid,String categoryCode,
                                      String name,String sex,String nation,String birth,
                                      String cpetCode,String workCode,String qualification,String level,String type,String scope,
                                      String areaName,String unitName,String issueAuthority,String issueTime,String endTime){

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_check_info, null, false);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(view);
        Dialog alertDialog = mBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        Window win = alertDialog.getWindow();
        win.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        win.setLayout((int) (DimenUtil.getWidth() - DimenUtil.dip2px(32)), WindowManager.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);
        alertDialog.show();
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mPresenter.doLicenseUpdate(id,photoUid, licenseUid,categoryCode,name,sex,nation,birth,
                    cpetCode,workCode,qualification,level,type,scope,
                    areaName,unitName,issueAuthority,issueTime,endTime);
            alertDialog.dismiss();
        });
    }
}
