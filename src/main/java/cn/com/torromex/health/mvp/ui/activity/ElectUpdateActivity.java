/*
 * Lets a user edit and resubmit one electronic practice licence for a doctor, nurse or pharmacist,
 * with the role chosen by the code of the LicensesBaseInfo passed in through start().
 * beforeSetView reads that object from the intent, initView shows the matching section and fills
 * the shared personal fields and the role fields from it, and setListener wires the pickers, album
 * buttons and submit button. Picked images are compressed into a cache path when BitmapUtil deems
 * them large, previewed, and uploaded through the presenter, and the returned file uids land in
 * photoUid or updateDataUid by request code. doSumbit validates the visible fields, then
 * showCheckUpdateDialog asks for confirmation before the presenter sends the update, whose answer
 * arrives in doLicenseUpdateResult and decides the next screen.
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
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.ActivityController;
import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.SexAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.ElectBaseInfo;
import cn.com.torromex.health.entity.LicensesBaseInfo;
import cn.com.torromex.health.entity.Sex;
import cn.com.torromex.health.http.response.LicenseUpdateResponse;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.health.mvp.contract.IElectUpdateContract;
import cn.com.torromex.health.mvp.presenter.ElectUpdatePresenter;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.RealPathFromUriUtils;
import cn.com.torromex.util.TimeUtil;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * Implements the view side of IElectUpdateContract: the presenter reports server responses back
 * through doUploadFileResult and doLicenseUpdateResult.
 */
public class ElectUpdateActivity extends MVPActivity<ElectUpdatePresenter> implements IElectUpdateContract.IElectUpdateView {

    /**
     * Personal fields shared by all three roles; initView fills them from the role-specific
     * getters and doSumbit reads them back as text.
     */
    private EditText mEtName;
    private TextView mTvSex;
    private EditText mEtNation;
    private TextView mTvBirth;

    /**
     * Container for the doctor fields; for each of the three known codes, initView shows exactly
     * one of ll_docker, ll_nurse and ll_pharmacist and hides the other two.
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

    private View ll_pharmacist;
    private EditText mPharmacistEtUnitName;
    private EditText mPharmacistEtWorkCode;
    private EditText mPharmacistEtCpetCode;
    private EditText mPharmacistEtType;
    private EditText mPharmacistEtRanged;
    private EditText mPharmacistEtAreaName;
    private EditText mPharmacistEtIssueAuthority;
    private TextView mPharmacistTvEndTime;
    private TextView mPharmacistTvRegistTime;

    private ImageView mImageHeader;
    private ImageView mImageIdentification;

    /**
     * Local path of the most recently picked image, either the original file or its compressed
     * copy; both album requests overwrite this one field.
     */
    private String mPath;
    /**
     * Licence snapshot from the launching intent; its code selects the visible section, the
     * validation branch and the next screen after a successful update.
     */
    private LicensesBaseInfo mBaseInfo;
    /**
     * File uid returned by uploading the header image (request 258); it stays null until that
     * upload succeeds and is passed to the update as is.
     */
    private String photoUid;
    /**
     * File uid returned by uploading the identification image (request 259); same lifecycle as
     * photoUid.
     */
    private String updateDataUid;

    /**
     * Serializes info under the key licensesBaseInfo, the same key beforeSetView reads, so the two
     * must change together.
     */
    public static void start(Context context, LicensesBaseInfo info) {
        Intent intent = new Intent(context, ElectUpdateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("licensesBaseInfo", info);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            // Any failure here, such as absent extras or an object of another type, lands in the
            // catch below.
            mBaseInfo = (LicensesBaseInfo) getIntent().getExtras().getSerializable("licensesBaseInfo");
        }catch (Exception e){
            toast("暂无基础信息");
            // finish() only schedules closing, so execution continues and the presenter is still
            // created below.
            finish();
        }
        mPresenter = new ElectUpdatePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("更新电子证照");
        /*基本信息*/
        mImageHeader = findView(R.id.elect_update_img_header);
        mImageIdentification = findView(R.id.elect_update_img_identification);
        mEtName = findView(R.id.elect_update_et_name);
        mTvSex = findView(R.id.elect_update_tv_sex);
        mEtNation = findView(R.id.elect_update_et_nation);
        mTvBirth = findView(R.id.elect_update_tv_birth);

        /*医师行医证信息*/
        ll_docker = findView(R.id.elect_update_ll_docter);
        mDoctorEtCpetCode = findView(R.id.elect_update_doctor_et_cpetCode);
        mDoctorEtQualification = findView(R.id.elect_update_docter_et_qualification);
        mDoctorEtLevel = findView(R.id.elect_update_docter_et_level);
        mDoctorEtType = findView(R.id.elect_update_docter_et_type);
        mDoctorEtRanged = findView(R.id.elect_update_docter_et_ranged);
        mDoctorEtAreaName = findView(R.id.elect_update_docter_et_areaName);
        mDoctorEtUnitName = findView(R.id.elect_update_docter_et_unitName);
        mDoctorEtIssueAuthority = findView(R.id.elect_update_docter_et_issueAuthority);
        mDoctorTvIssueTime = findView(R.id.elect_update_docter_tv_issueTime);

        /*护士注册资格信息*/
        ll_nurse = findView(R.id.elect_update_ll_nurse);
        mNurseEtCpetCode = findView(R.id.elect_update_nurse_et_cpetCode);
        mNurseEtQualification = findView(R.id.elect_update_nurse_et_qualification);
        mNurseEtType = findView(R.id.elect_update_nurse_et_type);
        mNurseEtDept = findView(R.id.elect_update_nurse_et_dept);
        mNurseEtAreaName = findView(R.id.elect_update_nurse_et_areaName);
        mNurseEtUnitName = findView(R.id.elect_update_nurse_et_unitName);
        mNurseEtIssueAuthority = findView(R.id.elect_update_nurse_et_issueAuthority);
        mNurseTvIssueTime = findView(R.id.elect_update_nurse_tv_issueTime);
        mNurseTvEndTime = findView(R.id.elect_update_nurse_tv_endTime);

        /*药师注册资格信息*/
        ll_pharmacist = findView(R.id.elect_update_ll_pharmacist);
        mPharmacistEtWorkCode = findView(R.id.elect_update_pharmacist_et_workCode);
        mPharmacistEtCpetCode = findView(R.id.elect_update_pharmacist_et_cpetCode);
        mPharmacistEtType = findView(R.id.elect_update_pharmacist_et_type);
        mPharmacistEtRanged = findView(R.id.elect_update_pharmacist_et_ranged);
        mPharmacistEtAreaName = findView(R.id.elect_update_pharmacist_et_areaName);
        mPharmacistEtUnitName = findView(R.id.elect_update_pharmacist_et_unitName);
        mPharmacistEtIssueAuthority = findView(R.id.elect_update_pharmacist_et_issueAuthority);
        mPharmacistTvEndTime = findView(R.id.elect_update_pharmacist_tv_endTime);
        mPharmacistTvRegistTime = findView(R.id.elect_update_pharmacist_tv_registTime);

        // Switching on a String throws NullPointerException when getCode() is null, so a code is
        // required; an unknown code matches no case, leaving the sections as the layout declares
        // them and every field empty.
        switch (mBaseInfo.getCode()) {
            case "DOCTOR":
                ll_docker.setVisibility(View.VISIBLE);
                ll_nurse.setVisibility(View.GONE);
                ll_pharmacist.setVisibility(View.GONE);

                // Each branch fills the same shared personal views, but from its own role's
                // getters, here the doctor-prefixed ones.
                mEtName.setText(mBaseInfo.getDoctorName());
                mTvSex.setText(mBaseInfo.getDoctorSex());
                mEtNation.setText(mBaseInfo.getDoctorNational());
                mTvBirth.setText(mBaseInfo.getDoctorBirthday());

                mDoctorEtCpetCode.setText(mBaseInfo.getDoctorCpetcode());
                mDoctorEtQualification.setText(mBaseInfo.getDoctorWorkcpet());
                mDoctorEtLevel.setText(mBaseInfo.getDoctorParcticelevel());
                mDoctorEtType.setText(mBaseInfo.getDoctorParcticeclass());
                mDoctorEtRanged.setText(mBaseInfo.getDoctorParcticescope());
                mDoctorEtAreaName.setText(mBaseInfo.getDoctorAreaname());
                mDoctorEtUnitName.setText(mBaseInfo.getDoctorUnitname());
                mDoctorEtIssueAuthority.setText(mBaseInfo.getDoctorOrganname());
                mDoctorTvIssueTime.setText(mBaseInfo.getDoctorWorkdate());

                // Builds the download URL by putting the photo uid into the path template, e.g.
                // uid abc gives Config.DOMAIN followed by api/medical/ci/downloadCIFile/abc. Both
                // the memory and disk caches are skipped, so every opening fetches the image again
                // instead of reusing a cached copy for the same uid.
                Glide.with(mContext).asBitmap()
                        .load(Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}",mBaseInfo.getPhotoUid()))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mImageHeader);

                break;
            // The nurse section adds an end-of-validity date to the issue date, and both are
            // filled from the snapshot.
            case "NURSE":
                ll_docker.setVisibility(View.GONE);
                ll_nurse.setVisibility(View.VISIBLE);
                ll_pharmacist.setVisibility(View.GONE);

                mEtName.setText(mBaseInfo.getNurseName());
                mTvSex.setText(mBaseInfo.getNurseSex());
                mEtNation.setText(mBaseInfo.getNurseNational());
                mTvBirth.setText(mBaseInfo.getNurseBirthday());

                mNurseEtCpetCode.setText(mBaseInfo.getNurseCertcode());
                mNurseEtQualification.setText(mBaseInfo.getNurseTechpost());
                mNurseEtType.setText(mBaseInfo.getNurseWorkclass());
                mNurseEtDept.setText(mBaseInfo.getNurseWorkoffice());
                mNurseEtAreaName.setText(mBaseInfo.getNurseAreaname());
                mNurseEtUnitName.setText(mBaseInfo.getNurseUnitname());
                mNurseEtIssueAuthority.setText(mBaseInfo.getNurseOrganname());
                mNurseTvIssueTime.setText(mBaseInfo.getNursePassdate());
                mNurseTvEndTime.setText(mBaseInfo.getNurseValiddate());

                // Same uncached header image load as in the doctor branch.
                Glide.with(mContext).asBitmap()
                        .load(Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}",mBaseInfo.getPhotoUid()))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mImageHeader);

                break;
            // The pharmacist section has a work code field and uses a registration date where the
            // other roles have an issue date.
            case "PHARMACIST":
                ll_docker.setVisibility(View.GONE);
                ll_nurse.setVisibility(View.GONE);
                ll_pharmacist.setVisibility(View.VISIBLE);

                mEtName.setText(mBaseInfo.getPharmacistName());
                mTvSex.setText(mBaseInfo.getPharmacistSex());
                mEtNation.setText(mBaseInfo.getPharmacistNational());
                mTvBirth.setText(mBaseInfo.getPharmacistBirthday());

                mPharmacistEtWorkCode.setText(mBaseInfo.getPharmacistWorkcode());
                mPharmacistEtCpetCode.setText(mBaseInfo.getPharmacistCpetcode());
                mPharmacistEtType.setText(mBaseInfo.getPharmacistParcticeclass());
                mPharmacistEtRanged.setText(mBaseInfo.getPharmacistParcticescope());
                mPharmacistEtAreaName.setText(mBaseInfo.getPharmacistAreaname());
                mPharmacistEtUnitName.setText(mBaseInfo.getPharmacistUnitname());
                mPharmacistEtIssueAuthority.setText(mBaseInfo.getPharmacistOrganname());
                mPharmacistTvRegistTime.setText(mBaseInfo.getPharmacistWorkdate());
                mPharmacistTvEndTime.setText(mBaseInfo.getPharmacistValiddate());

                // Same uncached header image load as in the doctor branch.
                Glide.with(mContext).asBitmap()
                        .load(Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}",mBaseInfo.getPhotoUid()))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mImageHeader);
                break;

        }

    }

    @Override
    protected void setListener() {
        addBackListener();
        // The example button only shows a static help dialog and changes no state.
        findView(R.id.elect_update_tv_example).setOnClickListener(view -> {
            showExampleDialog();
        });
        // Request codes 258 and 259 record which image was picked; onActivityResult and
        // doUploadFileResult branch on the same two values, so all three places must agree.
        findView(R.id.elect_update_fl_header).setOnClickListener(view -> {
            openAlbum(258);
        });
        findView(R.id.elect_update_fl_identification).setOnClickListener(view -> {
            openAlbum(259);
        });
        // Submitting goes through validation and a confirmation dialog before anything is sent.
        findView(R.id.elect_update_tv_submit).setOnClickListener(view -> {
            doSumbit();
        });
        mTvSex.setOnClickListener(view -> {
            showSexDialog();
        });
        // Each date view passes itself to showTimePicker, so the chosen date is written back into
        // the view that was tapped.
        mTvBirth.setOnClickListener(view -> {
            showTimePicker((TextView) view);
        });
        mDoctorTvIssueTime.setOnClickListener(view -> {
            showTimePicker((TextView) view);
        });
        mNurseTvIssueTime.setOnClickListener(view -> {
            showTimePicker((TextView) view);
        });
        mNurseTvEndTime.setOnClickListener(view -> {
            showTimePicker((TextView) view);
        });
        mPharmacistTvEndTime.setOnClickListener(view -> {
            showTimePicker((TextView) view);
        });
        mPharmacistTvRegistTime.setOnClickListener(view -> {
            showTimePicker((TextView) view);
        });
    }

    /**
     * Checks fields in screen order and stops at the first empty one with a toast, so each tap
     * shows at most one message. Only the branch for mBaseInfo.getCode() runs, and any other code
     * does nothing. Values are mapped into the fixed 19-argument order of showCheckUpdateDialog,
     * with the slots a role does not use sent as empty strings.
     */
    private void doSumbit() {
        // The name is checked for every role before branching.
        String name = mEtName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            toast("姓名为空");
            return;
        }
        if ("DOCTOR".equals(mBaseInfo.getCode())) {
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
            String birth = mTvBirth.getText().toString();
            if (TextUtils.isEmpty(birth)) {
                toast("出生年月为空");
                return;
            }
            String cpetCode = mDoctorEtCpetCode.getText().toString();
            if (TextUtils.isEmpty(cpetCode)) {
                toast("证书编码为空");
                return;
            }
            String qualification = mDoctorEtQualification.getText().toString();
            if (TextUtils.isEmpty(qualification)) {
                toast("任职资格为空");
                return;
            }
            String level = mDoctorEtLevel.getText().toString();
            if (TextUtils.isEmpty(level)) {
                toast("执业级别为空");
                return;
            }
            String type = mDoctorEtType.getText().toString();
            if (TextUtils.isEmpty(type)) {
                toast("执业类别为空");
                return;
            }
            String ranged = mDoctorEtRanged.getText().toString();
            if (TextUtils.isEmpty(ranged)) {
                toast("执业范围为空");
                return;
            }
            String areaName = mDoctorEtAreaName.getText().toString();
            if (TextUtils.isEmpty(areaName)) {
                toast("执业地点为空");
                return;
            }
            String unitName = mDoctorEtUnitName.getText().toString();
            if (TextUtils.isEmpty(unitName)) {
                toast("主要执业机构为空");
                return;
            }
            String issueAuthority = mDoctorEtIssueAuthority.getText().toString();
            if (TextUtils.isEmpty(issueAuthority)) {
                toast("签发机构为空");
                return;
            }
            String issueTime = mDoctorTvIssueTime.getText().toString();
            if (TextUtils.isEmpty(issueTime)) {
                toast("签发日期为空");
                return;
            }
            // Doctor mapping: ranged goes into the scope slot, while workCode and endTime are sent
            // as empty strings.
            showCheckUpdateDialog(
                    mBaseInfo.getId(),
                    photoUid,
                    updateDataUid,
                    mBaseInfo.getCode(),
                    name,
                    sex,
                    nation,
                    birth,
                    cpetCode,
                    "",
                    qualification,
                    level,
                    type,
                    ranged,
                    areaName,
                    unitName,
                    issueAuthority,
                    issueTime,
                    ""
            );
        } else if ("NURSE".equals(mBaseInfo.getCode())) {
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
            String birth = mTvBirth.getText().toString();
            if (TextUtils.isEmpty(birth)) {
                toast("出生年月为空");
                return;
            }
            String cpetCode = mNurseEtCpetCode.getText().toString();
            if (TextUtils.isEmpty(cpetCode)) {
                toast("证书编码为空");
                return;
            }
            String qualification = mNurseEtQualification.getText().toString();
            if (TextUtils.isEmpty(qualification)) {
                toast("技术职称为空");
                return;
            }
            String type = mNurseEtType.getText().toString();
            if (TextUtils.isEmpty(type)) {
                toast("工作类别为空");
                return;
            }
            String dept = mNurseEtDept.getText().toString();
            if (TextUtils.isEmpty(dept)) {
                toast("工作科室为空");
                return;
            }
            String areaName = mNurseEtAreaName.getText().toString();
            if (TextUtils.isEmpty(areaName)) {
                toast("执业地点为空");
                return;
            }
            String unitName = mNurseEtUnitName.getText().toString();
            if (TextUtils.isEmpty(unitName)) {
                toast("主要执业机构为空");
                return;
            }
            String issueAuthority = mNurseEtIssueAuthority.getText().toString();
            if (TextUtils.isEmpty(issueAuthority)) {
                toast("签发机构为空");
                return;
            }
            String issueTime = mNurseTvIssueTime.getText().toString();
            if (TextUtils.isEmpty(issueTime)) {
                toast("签发日期为空");
                return;
            }
            String endTime = mNurseTvEndTime.getText().toString();
            if (TextUtils.isEmpty(endTime)) {
                toast("有效期为空");
                return;
            }

            // Nurse mapping: dept fills the scope slot and workCode and level are empty, so a
            // department typed here reaches the presenter as scope.
            showCheckUpdateDialog(
                    mBaseInfo.getId(),
                    photoUid,
                    updateDataUid,
                    mBaseInfo.getCode(),
                    name,
                    sex,
                    nation,
                    birth,
                    cpetCode,
                    "",
                    qualification,
                    "",
                    type,
                    dept,
                    areaName,
                    unitName,
                    issueAuthority,
                    issueTime,
                    endTime
            );
        } else if ("PHARMACIST".equals(mBaseInfo.getCode())) {
            // Sex, nation and birth are read but not checked for pharmacists, so empty values are
            // passed through unchanged.
            String sex = mTvSex.getText().toString();
            String nation = mEtNation.getText().toString();
            String birth = mTvBirth.getText().toString();
            String workCode = mPharmacistEtWorkCode.getText().toString();
            if (TextUtils.isEmpty(workCode)) {
                toast("注册证编号为空");
                return;
            }
            String cpetCode = mPharmacistEtCpetCode.getText().toString();
            if (TextUtils.isEmpty(cpetCode)) {
                toast("资格证编号为空");
                return;
            }
            String type = mPharmacistEtType.getText().toString();
            if (TextUtils.isEmpty(type)) {
                toast("执业类别为空");
                return;
            }
            String ranged = mPharmacistEtRanged.getText().toString();
            if (TextUtils.isEmpty(ranged)) {
                toast("执业范围为空");
                return;
            }
            String areaName = mPharmacistEtAreaName.getText().toString();
            if (TextUtils.isEmpty(areaName)) {
                toast("执业地区为空");
                return;
            }
            String unitName = mPharmacistEtUnitName.getText().toString();
            if (TextUtils.isEmpty(unitName)) {
                toast("执业单位为空");
                return;
            }
            String issueAuthority = mPharmacistEtIssueAuthority.getText().toString();
            if (TextUtils.isEmpty(issueAuthority)) {
                toast("签发机关为空");
                return;
            }
            String endTime = mPharmacistTvEndTime.getText().toString();
            if (TextUtils.isEmpty(endTime)) {
                toast("有效期为空");
                return;
            }
            String registTime = mPharmacistTvRegistTime.getText().toString();
            if (TextUtils.isEmpty(registTime)) {
                toast("注册日期为空");
                return;
            }
            // Pharmacist mapping: workCode fills its own slot, registTime fills the issueTime
            // slot, and qualification and level are empty.
            showCheckUpdateDialog(
                    mBaseInfo.getId(),
                    photoUid,
                    updateDataUid,
                    mBaseInfo.getCode(),
                    name,
                    sex,
                    nation,
                    birth,
                    cpetCode,
                    workCode,
                    "",
                    "",
                    type,
                    ranged,
                    areaName,
                    unitName,
                    issueAuthority,
                    registTime,
                    endTime
            );
        }
    }

    /**
     * Shows the dialog_example layout centered, with a transparent window background and
     * wrap-content size; touching outside closes it.
     */
    private void showExampleDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_example, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window settings follow show() so the layout the dialog applies while showing does
        // not replace them.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 打开相册
     */
    private void openAlbum(int requestCOde) {
        // Opens the system document picker limited to openable image content; the pick returns to
        // onActivityResult with the given request code.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(intent, requestCOde);
    }

    /**
     * 处理activity回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param intent      意图
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any non-OK result, for any request code, toasts and stops, so cancelling a pick leaves
        // the earlier preview and uid untouched.
        if (resultCode != Activity.RESULT_OK) {
            toast("用户取消");
            return;
        }
        if (requestCode == 258) {
            try {
                // Resolves the returned content URI to a file path; a null intent makes getData()
                // throw, and that failure, like any other here, is caught below and only toasts.
                String original = RealPathFromUriUtils.getRealPathFromUri(mContext, intent.getData());
                // Files that BitmapUtil.isLarge does not flag against 1024 * 150 = 153600 are used
                // as they are; larger ones are compressed into a fresh cache path with 150 as the
                // argument.
                if (!BitmapUtil.isLarge(original, (Long) 1024L * 150L)) {
                    mPath = original;
                } else {
                    mPath = CacheUtil.getImageRandomPath();
                    BitmapUtil.compressPicture(original, mPath, 150);
                }
                Glide.with(mContext).asBitmap().load(mPath).into(mImageHeader);
                // Hides the placeholder overlay once a real image is previewed.
                findView(R.id.elect_update_ll_header).setVisibility(View.GONE);
                // Passes 258 along so doUploadFileResult can route the returned uid into photoUid.
                mPresenter.doUploadFile(mPath, 258);
            } catch (Exception e) {
                toast("获取图片失败");
            }
        }
        // Same flow for the identification image, previewed in mImageIdentification and routed
        // through 259 into updateDataUid.
        if (requestCode == 259) {
            try {
                String original = RealPathFromUriUtils.getRealPathFromUri(mContext, intent.getData());
                if (!BitmapUtil.isLarge(original, (Long) 1024L * 150L)) {
                    mPath = original;
                } else {
                    mPath = CacheUtil.getImageRandomPath();
                    BitmapUtil.compressPicture(original, mPath, 150);
                }
                Glide.with(mContext).asBitmap().load(mPath).into(mImageIdentification);
                findView(R.id.elect_update_ll_identification).setVisibility(View.GONE);

                mPresenter.doUploadFile(mPath, 259);
            } catch (Exception e) {
                toast("获取图片失败");
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void doUploadFileResult(UploadFileResponse response, int requestCode) {
        if (response.isSuccess()) {
            switch (requestCode) {
                case 258:
                    photoUid = response.getBody().getFileUid();
                    break;
                case 259:
                    updateDataUid = response.getBody().getFileUid();
                    break;
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doLicenseUpdateResult(LicenseUpdateResponse response) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            if (2 == response.getBody().getStatus()){
                LicensesActivity.start(mContext,1);
            }else {
                switch (mBaseInfo.getCode()) {
                    case "DOCTOR":
                    case "PHARMACIST":
                        // Doctor and pharmacist take level from getLevel, and the nurse case below
                        // takes it from getQualification; otherwise the two builders are
                        // identical.
                        ElectApplyStateActivity.start(mContext, ElectBaseInfo
                                .builder()
                                .status(1)
                                .remark("审核中")
                                .name(response.getBody().getCategory())
                                .realName(response.getBody().getRealName())
                                .level(response.getBody().getLevel())
                                .categoryCode(response.getBody().getCode())
                                .build()
                        );
                        break;
                    case "NURSE":
                        ElectApplyStateActivity.start(mContext, ElectBaseInfo
                                .builder()
                                .status(1)
                                .remark("审核中")
                                .name(response.getBody().getCategory())
                                .realName(response.getBody().getRealName())
                                .level(response.getBody().getQualification())
                                .categoryCode(response.getBody().getCode())
                                .build()
                        );
                        break;
                }
                // Closes the LicensesActivity instance that ActivityController tracks, then this
                // screen, so neither stays behind the state screen.
                ActivityController.newInstance().getActivity(LicensesActivity.class.getName()).finish();
                finish();
            }

        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_elect_update;
    }

    /**
     * Offers two fixed Sex entries, 男 with type 1 and 女 with type 2. Picking one writes its label
     * into mTvSex, keeps the Sex object as the view tag and closes the dialog; doSumbit reads only
     * the text.
     */
    private void showSexDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // requireNonNull fails fast when the dialog has no window, and the background is set after
        // show().
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        ListView listView = view.findViewById(R.id.dialog_lv);
        SexAdapter adapter = new SexAdapter(mContext);
        listView.setAdapter(adapter);
        List<Sex> list = new ArrayList<>();
        list.add(Sex.builder().sex("男").type(1).build());
        list.add(Sex.builder().sex("女").type(2).build());
        adapter.setData(list);
        adapter.setOnItemClickListener((view1, position, item) -> {
            mTvSex.setText(item.getSex());
            mTvSex.setTag(item);
            dialog.dismiss();
        });
    }

    /**
     * Opens a wheel picker that starts at the date already shown in tv, or at the current time
     * when tv is empty; only the first three of the six setType flags are on, so only year, month
     * and day are picked. The text must be in yyyy-MM-dd form to parse, e.g. 1990-05-12 starts the
     * wheels on that day.
     */
    public void showTimePicker(TextView tv) {

        Calendar selectedDate = Calendar.getInstance();//系统当前时间

        if (!TextUtils.isEmpty(tv.getText().toString())) {
            selectedDate = TimeUtil.getCalendar("yyyy-MM-dd", tv.getText().toString());
        }
        // The callback captures tv, so one method serves every date field. On confirm, tv gets the
        // date in yyyy-MM-dd form and its tag holds the epoch milliseconds as a string, e.g. 0 for
        // 1970-01-01 00:00 UTC.
        TimePickerView pvTime = new TimePickerBuilder(mContext, (date, v) -> {//选中事件回调
            tv.setText(TimeUtil.getTime("yyyy-MM-dd", date.getTime()));
            tv.setTag(String.valueOf(date.getTime()));
        })
                .setOutSideCancelable(false)
                .setSubmitColor(Color.parseColor("#17CB8E")) //确定按钮文字颜色
                .setCancelColor(Color.parseColor("#17CB8E"))//取消按钮文字颜色
                .setOutSideCancelable(true)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(selectedDate)
                .setRangDate(null, null)
                .isCyclic(true)
                .build();

        pvTime.show();
    }

    /**
     * Confirmation step before sending: the confirm listener holds the arguments and passes them
     * unchanged, in the same order, to mPresenter.doLicenseUpdate. Touching outside does not close
     * it, so only cancel or confirm does, and cancel sends nothing.
     */
    public void showCheckUpdateDialog(
            String id,
            String photoUid,
            String updateDataUid,
            String code,
            String name,
            String sex,
            String nation,
            String birth,
            String cpetCode,
            String workCode,
            String qualification,
            String level,
            String type,
            String scope,
            String areaName,
            String unitName,
            String issueAuthority,
            String issueTime,
            String endTime
    ) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_check_info, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        // Width is DimenUtil.getWidth() less dip2px(32.0F), and the height wraps the content.
        window.setLayout((int) (DimenUtil.getWidth() - DimenUtil.dip2px(32.0F)), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            // The update request is started before the dialog closes, and its outcome arrives in
            // doLicenseUpdateResult.
            mPresenter.doLicenseUpdate(id, photoUid, updateDataUid, code, name, sex, nation, birth, cpetCode, workCode, qualification, level, type, scope, areaName, unitName, issueAuthority, issueTime, endTime);
            dialog.dismiss();
        });

    }
}
