/*
 * Submits the certificate application using values passed in its Intent and shows whether it
 * succeeded. Either start overload packs caId, volid, pin and, optionally, the signed agreement
 * into extras. beforeSetView reads them back, initData sends the request, and doApplyCertResult
 * switches the title, text and icon. When the agreement-prompt flow is on, a success also reports
 * the agreement record ids through doUpdateAgree. Both back paths open DunCertActivity and close
 * this screen.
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
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.mvp.contract.IDunCertStateContract;
import cn.com.torromex.health.mvp.presenter.DunCertStatePresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.http.response.BaseResponse;

import com.yc.statusbar.bar.StateAppBar;

public class DunCertStateActivity extends MVPActivity<DunCertStatePresenter> implements IDunCertStateContract.IDunCertStateView {

    /**
     * Used when no agreement was signed, so mCertAgree stays null on the new screen.
     */
    public static void start(final Context context, final String caId, final String volid, final String pin) {
        Intent intent = new Intent(context, DunCertStateActivity.class);
        Bundle b = new Bundle();
        b.putString("caId", caId);
        b.putString("volid", volid);
        b.putString("pin", pin);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * The agreement is stored as a Serializable extra under "certAgree".
     */
    public static void start(final Context context, final String caId, final String volid, final String pin, final CertAgreeResponse.CertAgree agree) {
        Intent intent = new Intent(context, DunCertStateActivity.class);
        Bundle b = new Bundle();
        b.putString("caId", caId);
        b.putString("volid", volid);
        b.putString("pin", pin);
        b.putSerializable("certAgree", agree);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_dun_cert_state;
    }

    private ImageView mImgState;
    private TextView mTvState;

    private String mCaId;
    private String mVolid;
    private String mPin;

    private CertAgreeResponse.CertAgree mCertAgree;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // If the extras are absent the exception is caught and printed, the fields stay null, and
        // the presenter is still created.
        try {
            this.mCaId = getIntent().getExtras().getString("caId");
            this.mVolid = getIntent().getExtras().getString("volid");
            this.mPin = getIntent().getExtras().getString("pin");
            this.mCertAgree = (CertAgreeResponse.CertAgree) getIntent().getExtras().getSerializable("certAgree");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mPresenter = new DunCertStatePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(DunCertStateActivity.this, Color.WHITE);
        this.setTitle("证书申请");
        this.mImgState = findView(R.id.state_img_state);
        this.mTvState = findView(R.id.state_tv_state);
    }

    @Override
    protected void initData() {
        // The first argument is fixed to "1"; volid arrives with "年" already removed by the
        // caller.
        this.mPresenter.doApplyCert("1", this.mCaId, this.mVolid, this.mPin);
    }

    @Override
    protected void setListener() {
        // The apply screen finished itself before starting this one, so back explicitly opens
        // DunCertActivity instead of returning to it.
        this.addBackListener(false, v -> {
            this.skip(DunCertActivity.class);
            this.finish();
        });
        this.findView(R.id.state_tv_back).setOnClickListener(v -> {
            this.skip(DunCertActivity.class);
            this.finish();
        });
    }

    @Override
    public void doApplyCertResult(BaseResponse response) {
        if (response.isSuccess()) {
            this.toast("操作成功");
            this.setTitle("申请成功");
            this.mTvState.setText("恭喜您，证书申请成功！");
            this.mImgState.setImageResource(R.mipmap.ic_apply_cert_state_success);
            if (UiConfigUtil.isCertAgreePrompt()) {
                // mCertAgree is set only by the five-argument start, which DunCertApplyActivity
                // uses under this same flag.
                this.mPresenter.doUpdateAgree(this.mCertAgree.getDeviceRecordId(), UserDunUtil.getUserName(this.mCaId), this.mCertAgree.getCloudRecordId());
            }
        } else {
            //这里将错误信息直接抛出,暂时不进行特殊处理
            this.toast(response.getResult_msg());
            this.setTitle("申请失败");
            this.mTvState.setText("证书申请失败！");
            this.mImgState.setImageResource(R.mipmap.ic_apply_cert_state_failed);
        }
    }

    @Override
    public int onPressBack() {
        return 2;
    }
}
