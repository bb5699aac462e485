/*
 * Sends the certificate application with the CA id and period received from CertApplyActivity,
 * then shows success or failure. start packs both values into intent extras, beforeSetView reads
 * them back, and initData passes them to the presenter's doApplyCert. The presenter replies
 * through doApplyCertResult, which sets the title, message and icon. Both back actions open
 * CertActivity and close this screen instead of returning to the form.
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
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.mvp.contract.ICertStateContract;
import cn.com.torromex.health.mvp.presenter.CertStatePresenter;

import com.yc.statusbar.bar.StateAppBar;

/**
 * describe 申请证书成功or失败
 **/
public class CertStateActivity extends MVPActivity<CertStatePresenter> implements ICertStateContract.ICertStateView {

    private ImageView mImgState;
    private TextView mTvState;
    private String mCaId, mVolid;

    /**
     * Needs caId and volid, since beforeSetView reads them back from the extras under these same
     * keys.
     */
    public static void start(Context mContext, String caId, String volid) {
        Intent intent = new Intent(mContext, CertStateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("caId", caId);
        bundle.putString("volid", volid);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // If the extras are missing, the exception is caught and mCaId and mVolid stay null, and
        // those nulls are passed to doApplyCert.
        try {
            mCaId = getIntent().getExtras().getString("caId");
            mVolid = getIntent().getExtras().getString("volid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new CertStatePresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_cert_state;
    }

    @Override
    protected void initView() {
        setTitleBgColor(Color.WHITE);
        setTitleColor(Color.BLACK);
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("证书申请");

        mImgState = findView(R.id.state_img_state);
        mTvState = findView(R.id.state_tv_state);
    }

    @Override
    protected void initData() {
        mPresenter.doApplyCert("1", mCaId, mVolid);
    }

    @Override
    protected void setListener() {
        // The title-bar back action and the back text below do the same thing: open CertActivity
        // and finish this screen.
        addBackListener(false, view -> {
            skip(CertActivity.class);
            finish();
        });

        findView(R.id.state_tv_back).setOnClickListener(view -> {
            skip(CertActivity.class);
            finish();
        });
    }

    @Override
    public int onPressBack() {
        return 2;
    }

    @Override
    public void doApplyCertResult(ApplyCertResponse response) {
        // The outcome is shown only in the UI; no data from the reply is stored.
        if (response.isSuccess()) {
            toast("操作成功");
            setTitle("申请成功");
            mTvState.setText("恭喜您，证书申请成功！");
            mImgState.setImageResource(R.mipmap.ic_apply_cert_state_success);
        } else {
            toast(response.getResult_msg());
            setTitle("申请失败");
            mTvState.setText("证书申请失败！");
            mImgState.setImageResource(R.mipmap.ic_apply_cert_state_failed);
        }
    }
}
