/*
 * Submits a certificate application using the CA id and the numeric validity received in the
 * launch extras, then shows whether it succeeded or failed. The request is sent from initData, and
 * the presenter answers through doApplyCertResult. In agreement mode, a successful application
 * also reports the issued certificate's serial number, together with the record ids from the
 * agreement data passed in by the four-argument start. Both back actions lead to CloudCertActivity
 * instead of the previous screen.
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
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.mvp.contract.ICloudCertStateContract;
import cn.com.torromex.health.mvp.presenter.CloudCertStatePresenter;
import cn.com.torromex.health.util.UiConfigUtil;

import com.yc.statusbar.bar.StateAppBar;

public class CloudCertStateActivity extends MVPActivity<CloudCertStatePresenter> implements ICloudCertStateContract.ICloudCertStateView {
    private String mVolid;
    private String mCaId;
    private ImageView mImgState;
    private TextView mTvState;
    /**
     * Null unless the activity was opened with the four-argument start.
     */
    private CertAgreeResponse.CertAgree mCertAgree;

    /**
     * Used when no agreement step took place, so mCertAgree stays null.
     */
    public static void start(Context context, String id, String volid) {
        Intent intent = new Intent(context, CloudCertStateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("caId", id);
        bundle.putString("volid", volid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void start(Context context, String id, String volid, CertAgreeResponse.CertAgree certAgree) {
        Intent intent = new Intent(context, CloudCertStateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("caId", id);
        bundle.putString("volid", volid);
        bundle.putSerializable("certAgree", certAgree);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // A missing extras bundle is caught here, leaving the fields null instead of stopping the
        // screen.
        try {
            mCaId = getIntent().getExtras().getString("caId");
            mVolid = getIntent().getExtras().getString("volid");
            mCertAgree = (CertAgreeResponse.CertAgree) getIntent().getExtras().getSerializable("certAgree");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new CloudCertStatePresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_cloud_cert_state;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("证书申请");
        mImgState = findView(R.id.state_img_state);
        mTvState = findView(R.id.state_tv_state);
    }

    @Override
    protected void initData() {
        // mVolid arrives as digits only, for example "1", because the caller strips the year
        // character.
        mPresenter.doApplyCert("1", mCaId, mVolid);
    }

    @Override
    protected void setListener() {
        // The title-bar back button and the back text view both go to CloudCertActivity and
        // finish, so the finished application screen is not returned to.
        addBackListener(false, view -> {
            skip(CloudCertActivity.class);
            finish();
        });
        findView(R.id.state_tv_back).setOnClickListener(view -> {
            skip(CloudCertActivity.class);
            finish();
        });
    }

    @Override
    public void doApplyCertResult(ApplyCertResponse response) {
        if (response.isSuccess()) {
            toast("操作成功");
            setTitle("申请成功");
            mTvState.setText("恭喜您，证书申请成功！");
            mImgState.setImageResource(R.mipmap.ic_apply_cert_state_success);
            // This step uses mCertAgree's record ids and the new certificate's serial number, so
            // it relies on agreement data having been passed in whenever agreement mode is on.
            if (UiConfigUtil.isCertAgreePrompt()) {
                mPresenter.doUpdateAgree(mCertAgree.getDeviceRecordId(), response.getBody().getSn(), mCertAgree.getCloudRecordId());
            }
        } else {
            toast(response.getResult_msg());
            setTitle("申请失败");
            mTvState.setText("证书申请失败！");
            mImgState.setImageResource(R.mipmap.ic_apply_cert_state_failed);
        }
    }

    @Override
    public int onPressBack() {
        return 2;
    }


}
