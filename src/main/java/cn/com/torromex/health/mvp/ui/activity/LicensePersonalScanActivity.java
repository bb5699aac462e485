/*
 * Shows the details of one scanned personal license in one of two modes, chosen by the data type
 * of the ScanDetail passed in the intent. In "pdf" mode it asks the presenter to verify a chain
 * record by CiId, fills in the chain name, transaction hash and validity, and then asks for the
 * file by its uid. The image bytes come back together with a validity flag, which picks the badge
 * icon. In "form" mode it fetches the license fields by id and fills either the doctor panel or
 * the nurse panel, depending on the category code. mScanDetail and mPresenter are set in
 * beforeSetView, and initData and the result handlers depend on both.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.Licenses;
import cn.com.torromex.health.entity.ScanDetail;
import cn.com.torromex.health.http.response.CiChainFormResponse;
import cn.com.torromex.health.http.response.CiResponse;
import cn.com.torromex.health.mvp.contract.ILicensePersonalScanContract;
import cn.com.torromex.health.mvp.presenter.LicensePersonalScanPresenter;
import cn.com.torromex.util.BitmapUtil;

import com.bumptech.glide.Glide;
import com.yc.statusbar.bar.StateAppBar;

import okhttp3.ResponseBody;

/**
 * Acts as the contract's view: the three overridden result methods take the responses to the
 * requests made in initData and in doVerifyCiImgResult.
 */
@SuppressWarnings({"ALL", "FieldCanBeLocal"})
public class LicensePersonalScanActivity extends MVPActivity<LicensePersonalScanPresenter> implements ILicensePersonalScanContract.ILicensePersonalScanView{

    // Puts the ScanDetail in as a Serializable extra under the key "ScanDetail", which
    // beforeSetView reads back, so the two keys must stay identical.
    public static void start(Context context,ScanDetail scanDetail) {
        Intent intent = new Intent(context, LicensePersonalScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ScanDetail", scanDetail);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // mRoot holds the pdf section and mRoot2 the form section, and initData shows one and hides
    // the other.
    private View mRoot,mRoot2;
    //pdf
    private ImageView mPdfImageStatus,mPdfImage,mPdfImgStatus;
    private TextView mPdfArea,mPdfHash,mPdfStatus;
    //form
    private View mDoctorRoot,mNurseRoot;
    /** 医生 **/
    private TextView mDoctorTvTitle,mDoctorTvName,mDoctorTvSex,mDoctorTvNation,mDoctorTvBirth,mDoctorTvCiNo,mDoctorTvCiNo1,mDoctorTvQualification,mDoctorTvLevel,
                     mDoctorTvType,mDoctorTvRanged,mDoctorTvAreaName,mDoctorTvUnitName,mDoctorTvIssueAuthority,mDoctorTvIssueTime;
    /** 护士 **/
    private TextView mNurseTvTitle,mNurseTvName,mNurseTvSex,mNurseTvNation,mNurseTvBirth,mNurseTvCiNo,mNurseTvQualification,mNurseTvType,mNurseTvRanged,mNurseTvAreaName,mNurseTvUnitName,
                     mNurseTvExpireTime,mNurseTvIssueAuthority,mNurseTvIssueTime;

    // Set once from the intent; its data type picks the mode and its ids pick which record is
    // requested.
    private ScanDetail mScanDetail;

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_licenses_personal_scan;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            // With no extras, getExtras() returns null and the dereference throws, as does a cast
            // of a value of another type; the catch then calls finish(). finish() does not leave
            // this method, so the presenter below is still created.
            mScanDetail = (ScanDetail) getIntent().getExtras().getSerializable("ScanDetail");
        }catch (Exception e){
           finish();
        }
        // The presenter is given this activity as its view.
        mPresenter = new LicensePersonalScanPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("详情");
        mRoot = findView(R.id.licenses_personal_scan_root);
        mPdfImageStatus = findView(R.id.licenses_personal_scan_pdf_image_status);
        mPdfImage = findView(R.id.licenses_personal_scan_pdf_image);
        mPdfArea = findView(R.id.licenses_personal_scan_pdf_area);
        mPdfHash = findView(R.id.licenses_personal_scan_pdf_hash);
        mPdfImgStatus = findView(R.id.licenses_personal_scan_pdf_img_status);
        mPdfStatus = findView(R.id.licenses_personal_scan_pdf_status);

        mRoot2 = findView(R.id.licenses_personal_scan_root2);
        //doctor
        mDoctorRoot = findView(R.id.licenses_personal_scan_doctor_ll_root);
        mDoctorTvTitle = findView(R.id.licenses_personal_scan_doctor_tv_title);
        mDoctorTvName = findView(R.id.licenses_personal_scan_doctor_tv_name);
        mDoctorTvSex = findView(R.id.licenses_personal_scan_doctor_tv_sex);
        mDoctorTvNation = findView(R.id.licenses_personal_scan_doctor_tv_nation);
        mDoctorTvBirth = findView(R.id.licenses_personal_scan_doctor_tv_birth);
        mDoctorTvCiNo = findView(R.id.licenses_personal_scan_doctor_tv_ci_no);
        mDoctorTvCiNo1 = findView(R.id.licenses_personal_scan_doctor_tv_ci_no1);
        mDoctorTvQualification = findView(R.id.licenses_personal_scan_doctor_tv_qualification);
        mDoctorTvLevel = findView(R.id.licenses_personal_scan_doctor_tv_level);
        mDoctorTvType = findView(R.id.licenses_personal_scan_doctor_tv_type);
        mDoctorTvRanged = findView(R.id.licenses_personal_scan_doctor_tv_ranged);
        mDoctorTvAreaName = findView(R.id.licenses_personal_scan_doctor_tv_areaName);
        mDoctorTvUnitName = findView(R.id.licenses_personal_scan_doctor_tv_unitName);
        mDoctorTvIssueAuthority = findView(R.id.licenses_personal_scan_doctor_tv_issueAuthority);
        mDoctorTvIssueTime = findView(R.id.licenses_personal_scan_doctor_tv_issueTime);
        //nurse
        mNurseRoot = findView(R.id.licenses_personal_scan_nurse_ll_root);
        mNurseTvTitle = findView(R.id.licenses_personal_scan_nurse_tv_title);
        mNurseTvName = findView(R.id.licenses_personal_scan_nurse_tv_name);
        mNurseTvSex = findView(R.id.licenses_personal_scan_nurse_tv_sex);
        mNurseTvNation = findView(R.id.licenses_personal_scan_nurse_tv_nation);
        mNurseTvBirth = findView(R.id.licenses_personal_scan_nurse_tv_birth);
        mNurseTvCiNo = findView(R.id.licenses_personal_scan_nurse_tv_ci_no);
        mNurseTvQualification = findView(R.id.licenses_personal_scan_nurse_tv_qualification);
        mNurseTvType = findView(R.id.licenses_personal_scan_nurse_tv_type);
        mNurseTvRanged = findView(R.id.licenses_personal_scan_nurse_tv_ranged);
        mNurseTvAreaName = findView(R.id.licenses_personal_scan_nurse_tv_areaName);
        mNurseTvUnitName = findView(R.id.licenses_personal_scan_nurse_tv_unitName);
        mNurseTvExpireTime = findView(R.id.licenses_personal_scan_nurse_tv_expireTime);
        mNurseTvIssueAuthority = findView(R.id.licenses_personal_scan_nurse_tv_issueAuthority);
        mNurseTvIssueTime = findView(R.id.licenses_personal_scan_nurse_tv_issueTime);
    }

    @Override
    protected void initData() {
        // Both comparisons call equals on the literal, so a null data type matches neither branch
        // instead of throwing. Any value other than "pdf" or "form" changes no visibility and
        // sends no request.
        String dataType = mScanDetail.getDataType();
        if("pdf".equals(dataType)){
            mRoot.setVisibility(View.VISIBLE);
            mRoot2.setVisibility(View.GONE);
            // The pdf path looks up the record by getCiId(), while the form path below uses
            // getId(); the two ids are not interchangeable.
            mPresenter.doVerifyCiQr(mScanDetail.getCiId());
        }else if("form".equals(dataType)){
            mRoot.setVisibility(View.GONE);
            mRoot2.setVisibility(View.VISIBLE);
            mPresenter.doFetchCiForm(mScanDetail.getId());
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
    }

    @Override
    public void doVerifyCiImgResult(CiChainFormResponse response) {
        // A failed response only shows its message in a toast, and the pdf fields keep their
        // layout defaults.
        if(response.isSuccess()){
            mPdfArea.setText(response.getBody().getChainName());
            mPdfHash.setText(response.getBody().getTxHash());
            // isTxStatus() drives three outputs together: the status text, its color (one hex
            // color for valid, another for invalid) and the state icon. All three must change
            // together if the rule changes.
            mPdfStatus.setText(response.getBody().isTxStatus() ? "有效" : "无效");
            mPdfStatus.setTextColor(Color.parseColor(response.getBody().isTxStatus() ? "#2CB753" : "#EC4636"));
            mPdfImgStatus.setImageResource(response.getBody().isTxStatus() ? R.mipmap.ic_apply_cert_state_success : R.mipmap.ic_apply_cert_state_failed);

            // The same validity flag goes into the download request so that doDownLoadPhotoResult
            // can choose its badge without seeing this response again.
            mPresenter.doDownLoadPhoto(response.getBody().getFileUid(),response.getBody().isTxStatus());
        }else{
          toast(response.getResult_msg());
        }
    }

    @Override
    public void doDownLoadPhotoResult(ResponseBody body, boolean isValid) {
        try {
            // body.bytes() reads the whole response body into memory and can throw an IOException.
            // That exception, like any failure while decoding with BitmapUtil, is caught below and
            // shown as a toast with its message.
            Glide.with(mContext)
                    .asBitmap()
                    .load(BitmapUtil.getBitmap(body.bytes()))
                    .into(mPdfImage);

            // The second load runs only if the first did not throw, so a failed download also
            // leaves the badge unset.
            Glide.with(mContext)
                    .asBitmap()
                    .load(isValid ? R.mipmap.ic_verify_succ : R.mipmap.ic_verify_failed)
                    .into(mPdfImageStatus);
        }catch (Exception e){
            toast("下载失败:"+e.getMessage());
        }
    }

    @Override
    public void doFetchCiFormResult(CiResponse response) {
        // Only a successful response updates the view; otherwise the form section keeps whatever
        // it showed before.
        if(response.isSuccess()){
            Licenses body = response.getBody();
            //医生
            if("DOCTOR".equals(body.getCategoryCode())){
                mDoctorRoot.setVisibility(View.VISIBLE);
                mNurseRoot.setVisibility(View.GONE);

                mDoctorTvTitle.setText(body.getName());
                mDoctorTvName.setText(body.getOwnerName());
                mDoctorTvSex.setText(body.getSex());
                mDoctorTvNation.setText(body.getNation());
                mDoctorTvBirth.setText(body.getBirthday());
                mDoctorTvCiNo.setText(body.getCode());
                // The doctor panel has a second code field, filled from getCpetCode() rather than
                // getCode().
                mDoctorTvCiNo1.setText(body.getCpetCode());
                mDoctorTvQualification.setText(body.getQualification());
                mDoctorTvLevel.setText(body.getLevel());
                mDoctorTvType.setText(body.getType());
                mDoctorTvRanged.setText(body.getRanged());
                mDoctorTvAreaName.setText(body.getAreaName());
                mDoctorTvUnitName.setText(body.getUnitName());
                mDoctorTvIssueAuthority.setText(body.getIssueAuthority());
                mDoctorTvIssueTime.setText(body.getIssueTime());

            }else if("NURSE".equals(body.getCategoryCode())){
                mDoctorRoot.setVisibility(View.GONE);
                mNurseRoot.setVisibility(View.VISIBLE);
                mNurseTvTitle.setText(body.getName());
                mNurseTvName.setText(body.getOwnerName());
                mNurseTvSex.setText(body.getSex());
                mNurseTvNation.setText(body.getNation());
                mNurseTvBirth.setText(body.getBirthday());
                mNurseTvCiNo.setText(body.getCode());
                mNurseTvQualification.setText(body.getQualification());
                mNurseTvType.setText(body.getType());
                mNurseTvRanged.setText(body.getRanged());

                mNurseTvAreaName.setText(body.getAreaName());
                mNurseTvUnitName.setText(body.getUnitName());
                // Only the nurse branch shows getExpireTime(); the doctor branch never reads it.
                mNurseTvExpireTime.setText(body.getExpireTime());
                mNurseTvIssueAuthority.setText(body.getIssueAuthority());
                mNurseTvIssueTime.setText(body.getIssueTime());
            }
        }
    }
}
