/*
 * Submits a licence application and shows its outcome. start packs the file uid, category and code
 * into extras, and beforeSetView reads them back and builds the presenter. initData sends the
 * request, using one of two presenter overloads chosen by a UI config flag. The answer arrives in
 * doApplyLicensesResult, which rewrites the title, message and image. That callback writes to the
 * views bound in initView, so it relies on them having been found first.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.mvp.contract.ILicensesStateContract;
import cn.com.torromex.health.mvp.presenter.LicensesStatePresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.http.response.BaseResponse;

import com.yc.statusbar.bar.StateAppBar;

/**
 * 功能描述：证照申请状态
 *
 */
public class LicensesStateActivity extends MVPActivity<LicensesStatePresenter> implements ILicensesStateContract.ILicensesStateView{

    private ImageView mImgState;
    private TextView mTvState;

    private String mFileUid;//文件唯一标示
    private String mCategory;//证件类型
    private String mCode;//证件号

    /**
     * The extra keys "fileUid", "category" and "code" must match the strings read in
     * beforeSetView, or the fields stay null.
     */
    public static void start(Context context, String fileUid, String category, String code) {
        Intent intent = new Intent(context, LicensesStateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileUid", fileUid);
        bundle.putString("category", category);
        bundle.putString("code", code);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Missing extras only print a stack trace. Any field not yet read stays null and is passed
        // to the presenter unchanged.
        try {
            mFileUid = getIntent().getExtras().getString("fileUid");
            mCategory = getIntent().getExtras().getString("category");
            mCode = getIntent().getExtras().getString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new LicensesStatePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("证照申请");

        mImgState = findView(R.id.state_img_state);
        mTvState = findView(R.id.state_tv_state);
    }

    @Override
    protected void initData() {
        // When isElectBaseData is true, only the code and file uid are sent and the category is
        // left out. Otherwise all three values go to the three-argument overload.
        if(UiConfigUtil.isElectBaseData()){
            mPresenter.doApplyLicenses(mCode, mFileUid);
        } else{
            mPresenter.doApplyLicenses(mCategory, mCode, mFileUid);
        }
    }

    @Override
    protected void setListener() {
        // The header back control and the state_tv_back view both call skip with LicensesActivity,
        // so either one leads to the licence list.
        addBackListener(false, v -> skip(LicensesActivity.class));
        findView(R.id.state_tv_back).setOnClickListener(v -> skip(LicensesActivity.class));
    }

    /**
     * 回调：证照申请
     *
     * @param response
     */
    @Override
    public void doApplyLicensesResult(BaseResponse response) {
        // On failure, the server's result message is toasted first. The page then switches to the
        // failure title, text and image.
        if (response.isSuccess()) {
            setTitle("申请成功");
            mTvState.setText("恭喜您，证照申请成功！");
            mImgState.setImageResource(R.mipmap.ic_apply_cert_state_success);
        } else {
            toast(response.getResult_msg());
            setTitle("申请失败");
            mTvState.setText("证照申请失败！");
            mImgState.setImageResource(R.mipmap.ic_apply_cert_state_failed);
        }
    }

    @Override
    public int onPressBack() {
        return 2;
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_licenses_state;
    }
}
