/*
 * Shows a licensed medical organization's record for a scanned item. start packs a ScanDetail into
 * the intent, beforeSetView reads it back, and initData asks the presenter for the form belonging
 * to its id. doFetchCiOrgFormResult receives the response and copies each non-empty text field of
 * the returned OrgCi into its matching TextView, joining the begin and end dates into one validity
 * line. A failed response only shows its message.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.ScanDetail;
import cn.com.torromex.health.http.response.OrgCiResponse;
import cn.com.torromex.health.mvp.contract.ILicenseOrgScanContract;
import cn.com.torromex.health.mvp.presenter.LicenseOrgScanPresenter;

import com.yc.statusbar.bar.StateAppBar;

public class LicenseOrgScanActivity extends MVPActivity<LicenseOrgScanPresenter> implements ILicenseOrgScanContract.ILicenseOrgScanView {
    /**
     * Set from the intent in beforeSetView; its id is the only part used, as the key for the
     * fetch.
     */
    private ScanDetail mScanDetail;
    /**
     * One label per displayed field of the record, each bound once in initView and written only by
     * doFetchCiOrgFormResult.
     */
    private TextView mTvOrgName;
    private TextView mTvOrgAddress;
    private TextView mTvTelNum;
    private TextView mTvFax;
    private TextView mTvAreaName;
    private TextView mTvPostCode;
    private TextView mTvlegalRepresentative;
    private TextView mTvChargeRepresentative;
    private TextView mTvRelationShip;
    private TextView mTvSetFormName;
    private TextView mTvSetUnitName;
    private TextView mTvNatureBusiness;
    private TextView mTvPltName;
    private TextView mTvCltName;
    private TextView mTvMoneyRegistered;
    private TextView mTvMoneyFix;
    private TextView mTvCategory;
    private TextView mTvLevel;
    private TextView mTvRankName;
    private TextView mTvAdminUnitName;
    private TextView mTvSecondName;
    private TextView mTvAreaBusi;
    private TextView mTvServiceObject;
    private TextView mTvPassCode;
    private TextView mTvRegisterNumber;
    private TextView mTvOwnerShip;
    private TextView mTvISsuingAuthority;
    private TextView mTvPassData;
    private TextView mTvVolidTime;
    private TextView mTvNextCheckData;
    private TextView mTvSpecialtiesName;

    /**
     * ScanDetail travels as a Serializable under the "ScanDetail" key, the same key beforeSetView
     * reads.
     */
    public static void start(Context context, ScanDetail scanDetail) {
        Intent intent = new Intent(context, LicenseOrgScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ScanDetail", scanDetail);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Missing extras throw a NullPointerException, and an object of another type throws a
        // ClassCastException. Either is caught and finish() is requested, while the presenter
        // below is still created.
        try {
            mScanDetail = (ScanDetail) getIntent().getExtras().getSerializable("ScanDetail");
        } catch (Exception e) {
            finish();
        }
        mPresenter = new LicenseOrgScanPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_licenses_org_scan;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        // The title reads "enterprise details".
        setTitle("企业详情");
        // These bindings must be done before doFetchCiOrgFormResult writes to the labels, since it
        // touches them directly.
        mTvOrgName = findView(R.id.licenses_org_scan_tv_name);
        mTvOrgAddress = findView(R.id.licenses_org_scan_tv_address);
        mTvTelNum = findView(R.id.licenses_org_scan_tv_telnum);
        mTvFax = findView(R.id.licenses_org_scan_tv_fax);
        mTvAreaName = findView(R.id.licenses_org_scan_tv_areaName);
        mTvPostCode = findView(R.id.licenses_org_scan_tv_postCode);
        mTvlegalRepresentative = findView(R.id.licenses_org_scan_tv_legalRepresentative);
        mTvChargeRepresentative = findView(R.id.licenses_org_scan_tv_chargeRepresentative);
        mTvRelationShip = findView(R.id.licenses_org_scan_tv_relationShip);
        mTvSetFormName = findView(R.id.licenses_org_scan_tv_setFormName);
        mTvSetUnitName = findView(R.id.licenses_org_scan_tv_setUnitName);
        mTvNatureBusiness = findView(R.id.licenses_org_scan_tv_natureBusiness);
        mTvPltName = findView(R.id.licenses_org_scan_tv_pltName);
        mTvCltName = findView(R.id.licenses_org_scan_tv_cltName);
        mTvMoneyRegistered = findView(R.id.licenses_org_scan_tv_moneyRegistered);
        mTvMoneyFix = findView(R.id.licenses_org_scan_tv_moneyFix);
        mTvCategory = findView(R.id.licenses_org_scan_tv_category);
        mTvLevel = findView(R.id.licenses_org_scan_tv_level);
        mTvRankName = findView(R.id.licenses_org_scan_tv_rankName);
        mTvAdminUnitName = findView(R.id.licenses_org_scan_tv_adminUnitName);
        mTvSecondName = findView(R.id.licenses_org_scan_tv_secondName);
        mTvAreaBusi = findView(R.id.licenses_org_scan_tv_areaBusi);
        mTvServiceObject = findView(R.id.licenses_org_scan_tv_serviceObject);
        mTvPassCode = findView(R.id.licenses_org_scan_tv_passCode);
        mTvRegisterNumber = findView(R.id.licenses_org_scan_tv_registerNumber);
        mTvOwnerShip = findView(R.id.licenses_org_scan_tv_ownerShip);
        mTvISsuingAuthority = findView(R.id.licenses_org_scan_tv_iSsuingAuthority);
        mTvPassData = findView(R.id.licenses_org_scan_tv_passData);
        mTvVolidTime = findView(R.id.licenses_org_scan_tv_volidTime);
        mTvNextCheckData = findView(R.id.licenses_org_scan_tv_nextCheckData);
        mTvSpecialtiesName = findView(R.id.licenses_org_scan_tv_specialtiesName);
    }

    @Override
    protected void initData() {
        // The scanned item's id is the only request parameter; the answer arrives through
        // doFetchCiOrgFormResult.
        mPresenter.doFetchCiOrgForm(mScanDetail.getId());
    }

    @Override
    protected void setListener() {
        addBackListener();
    }

    @Override
    public void doFetchCiOrgFormResult(OrgCiResponse bean) {
        // On success, a field is written only when its value is non-empty, so a null or "" value
        // leaves whatever the layout already shows.
        if (bean.isSuccess()) {
            OrgCiResponse.OrgCi ci = bean.getBody();
            // Fields are filled in the same order as the labels are bound in initView, which makes
            // it easy to pair each getter with its view.
            if (!TextUtils.isEmpty(ci.getMedicalName())) {
                mTvOrgName.setText(ci.getMedicalName());
            }
            // getMedicalAdress, as spelled, feeds the address label.
            if (!TextUtils.isEmpty(ci.getMedicalAdress())) {
                mTvOrgAddress.setText(ci.getMedicalAdress());
            }
            if (!TextUtils.isEmpty(ci.getMedicalTelnum())) {
                mTvTelNum.setText(ci.getMedicalTelnum());
            }
            if (!TextUtils.isEmpty(ci.getMedicalFax())) {
                mTvFax.setText(ci.getMedicalFax());
            }
            if (!TextUtils.isEmpty(ci.getMedicalAreaname())) {
                mTvAreaName.setText(ci.getMedicalAreaname());
            }
            if (!TextUtils.isEmpty(ci.getMedicalPostcode())) {
                mTvPostCode.setText(ci.getMedicalPostcode());
            }
            if (!TextUtils.isEmpty(ci.getMedicalLegalrepresentative())) {
                mTvlegalRepresentative.setText(ci.getMedicalLegalrepresentative());
            }
            if (!TextUtils.isEmpty(ci.getMedicalChargerepresentative())) {
                mTvChargeRepresentative.setText(ci.getMedicalChargerepresentative());
            }
            if (!TextUtils.isEmpty(ci.getMedicalRelationship())) {
                mTvRelationShip.setText(ci.getMedicalRelationship());
            }
            if (!TextUtils.isEmpty(ci.getMedicalSetformedname())) {
                mTvSetFormName.setText(ci.getMedicalSetformedname());
            }
            if (!TextUtils.isEmpty(ci.getMedicalSetunitname())) {
                mTvSetUnitName.setText(ci.getMedicalSetunitname());
            }
            if (!TextUtils.isEmpty(ci.getMedicalNaturebusiness())) {
                mTvNatureBusiness.setText(ci.getMedicalNaturebusiness());
            }
            if (!TextUtils.isEmpty(ci.getMedicalPltname())) {
                mTvPltName.setText(ci.getMedicalPltname());
            }
            // getMedicalCltechname feeds mTvCltName, the label bound to the cltName view.
            if (!TextUtils.isEmpty(ci.getMedicalCltechname())) {
                mTvCltName.setText(ci.getMedicalCltechname());
            }
            // Money values arrive as strings and are shown as they are, with no number formatting.
            if (!TextUtils.isEmpty(ci.getMedicalMoneyregistered())) {
                mTvMoneyRegistered.setText(ci.getMedicalMoneyregistered());
            }
            if (!TextUtils.isEmpty(ci.getMedicalMoneyfix())) {
                mTvMoneyFix.setText(ci.getMedicalMoneyfix());
            }
            if (!TextUtils.isEmpty(ci.getMedicalCategory())) {
                mTvCategory.setText(ci.getMedicalCategory());
            }
            if (!TextUtils.isEmpty(ci.getMedicalLevel())) {
                mTvLevel.setText(ci.getMedicalLevel());
            }
            if (!TextUtils.isEmpty(ci.getMedicalRankname())) {
                mTvRankName.setText(ci.getMedicalRankname());
            }
            if (!TextUtils.isEmpty(ci.getMedicalAdminunitname())) {
                mTvAdminUnitName.setText(ci.getMedicalAdminunitname());
            }
            // getMedicalSecondname fills the label bound to the secondName view.
            if (!TextUtils.isEmpty(ci.getMedicalSecondname())) {
                mTvSecondName.setText(ci.getMedicalSecondname());
            }
            if (!TextUtils.isEmpty(ci.getMedicalAreabusi())) {
                mTvAreaBusi.setText(ci.getMedicalAreabusi());
            }
            if (!TextUtils.isEmpty(ci.getMedicalServiceobject())) {
                mTvServiceObject.setText(ci.getMedicalServiceobject());
            }
            // The pass code, register number, ownership and issuing authority follow as separate
            // labels, each skipped on its own when empty.
            if (!TextUtils.isEmpty(ci.getMedicalPasscode())) {
                mTvPassCode.setText(ci.getMedicalPasscode());
            }
            if (!TextUtils.isEmpty(ci.getMedicalRegisternumber())) {
                mTvRegisterNumber.setText(ci.getMedicalRegisternumber());
            }
            if (!TextUtils.isEmpty(ci.getMedicalOwnership())) {
                mTvOwnerShip.setText(ci.getMedicalOwnership());
            }
            if (!TextUtils.isEmpty(ci.getMedicalIssuingauthority())) {
                mTvISsuingAuthority.setText(ci.getMedicalIssuingauthority());
            }
            // getMedicalPassdate feeds mTvPassData.
            if (!TextUtils.isEmpty(ci.getMedicalPassdate())) {
                mTvPassData.setText(ci.getMedicalPassdate());
            }
            // Both dates must be non-empty. With begin "A" and end "B", the label reads "自 A 至 B"
            // (from A to B). A missing end leaves the label unchanged even when the begin date is
            // present.
            if (!TextUtils.isEmpty(ci.getMedicalBegindate()) && !TextUtils.isEmpty(ci.getMedicalEnddate())) {
                mTvVolidTime.setText("自 " + ci.getMedicalBegindate() + " 至 " + ci.getMedicalEnddate());
            }
            // getMedicalNextcheckdate fills mTvNextCheckData.
            if (!TextUtils.isEmpty(ci.getMedicalNextcheckdate())) {
                mTvNextCheckData.setText(ci.getMedicalNextcheckdate());
            }
            if (!TextUtils.isEmpty(ci.getMedicalSpecialtiesname())) {
                // Last field; like the rest, it keeps its layout text when the value is empty.
                mTvSpecialtiesName.setText(ci.getMedicalSpecialtiesname());
            }
        } else {
            // On failure no label is touched, so every view keeps its layout text and only the
            // server's result message is shown.
            toast(bean.getResult_msg());
        }
    }
}
