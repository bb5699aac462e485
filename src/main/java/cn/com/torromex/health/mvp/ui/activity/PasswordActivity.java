/*
 * Collects a six-character password twice and then opens one of two status screens, depending on
 * how this screen was started. Each start method sets "type" to 1 or 2 along with its own values.
 * beforeSetView reads every extra, and initView chooses the title from the type. The confirm
 * handler checks both fields and then opens LicensesStateActivity or CloudCertStateActivity with
 * the matching values.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.mvp.contract.IPasswordContract;
import cn.com.torromex.health.mvp.presenter.PasswordPresenter;

import com.yc.statusbar.bar.StateAppBar;

/**
 * 设置密码
 * 1.根据跳转来源设置密码
 */

public class PasswordActivity extends MVPActivity<PasswordPresenter> implements IPasswordContract.IPasswordView {
    /**
     * Type 1 carries fileUid, category and code, which are later passed to LicensesStateActivity.
     */
    public static void startLicenses(Context context, String fileUid, String category, String code) {
        Intent intent = new Intent(context, PasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileUid", fileUid);
        bundle.putString("category", category);
        bundle.putString("code", code);
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Type 2 carries caId and volid for CloudCertStateActivity.
     */
    public static void startCert(Context context, String caId, String volid) {
        Intent intent = new Intent(context, PasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putString("caId", caId);
        bundle.putString("volid", volid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private int mType;
    private String mFileUid;
    private String mCategory;
    private String mCode;
    private String mCaId;
    private String mVolid;

    private EditText mEtSetPwd;
    private EditText mEtSetRePwd;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Extras missing from a Bundle read back as null strings. The catch runs only when
        // getExtras() itself is null, which leaves mType at 0. With type 0 no title is set, and
        // confirm opens nothing but still closes the screen.
        try {
            mType = getIntent().getExtras().getInt("type");
            mFileUid = getIntent().getExtras().getString("fileUid");
            mCategory = getIntent().getExtras().getString("category");
            mCode = getIntent().getExtras().getString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mType = getIntent().getExtras().getInt("type");
            mCaId = getIntent().getExtras().getString("caId");
            mVolid = getIntent().getExtras().getString("volid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new PasswordPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        switch (mType) {
            case 1:
                setTitle("设置亮证密码");
                break;
            case 2:
                setTitle("设置证书密码");
                break;
        }
        mEtSetPwd = findView(R.id.password_set_et_pwd);
        mEtSetRePwd = findView(R.id.password_set_et_repwd);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_password;
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.password_comfirm).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                String pwd = mEtSetPwd.getText().toString();
                String repwd = mEtSetRePwd.getText().toString();
                // Only the length is checked here. For example, "12345" is rejected and any six
                // characters pass.
                if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
                    toast("请输入6位数字密码");
                    return;
                }

                if (TextUtils.isEmpty(repwd)) {
                    toast("请再次输入密码");
                    return;
                }

                // The two entries must match exactly, or no screen is opened.
                if (!pwd.equals(repwd)) {
                    toast("密码不一致");
                    return;
                }

                switch(mType){
                    case 1:
                        LicensesStateActivity.start(mContext,mFileUid,mCategory,mCode);
                        break;
                    case 2:
                        CloudCertStateActivity.start(mContext,mCaId,mVolid);
                        break;
                }
                // This screen closes after the next one starts, so going back from the status
                // screen skips this form.
                finish();
            }
        });
    }
}
