/*
 * Shows the on/off state of four signing options: automatic signing, PIN-free signing, face and
 * fingerprint. Tapping a row opens that option's own screen. The two server-backed states are
 * requested from the presenter on every onResume and written by getAutoSignInfoResult and
 * getFreeStatusResult. Face and fingerprint states are read locally from FaceHelper, FingerUtil
 * and the PINs saved in preferences. Refreshing in onResume makes the labels show any changes made
 * on the sub-screens once the user comes back.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.face.FaceHelper;
import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.mvp.contract.ISignManageContract;
import cn.com.torromex.health.mvp.presenter.SignManagePresenter;
import cn.com.torromex.health.util.FingerUtil;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.yc.statusbar.bar.StateAppBar;

public class SignManageActivity extends MVPActivity<SignManagePresenter> implements ISignManageContract.ISignManageView {

    private View mAutoSign;
    private TextView mTvAutoSignStatus;
    private View mFree;
    private TextView mFreeStatus;
    private View mFaceRoot;
    private View mFingerRoot;
    private TextView mTvFace;
    private TextView mTvFinger;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new SignManagePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("签署管理");
        mAutoSign = findView(R.id.sign_manage_auto_sign);
        mTvAutoSignStatus = findView(R.id.sign_manage_auto_sign_status);
        mFree = findView(R.id.sign_manage_free);
        mFreeStatus = findView(R.id.sign_manage_free_status);
        mFaceRoot = findView(R.id.sign_manage_face_root);
        mTvFace = findView(R.id.sign_manage_tv_face);
        // With biometric signing enabled, at most one of the face and fingerprint rows stays
        // visible. Face is shown when the device supports it, and fingerprint otherwise.
        if (UiConfigUtil.isBiometricSign()) {
            boolean support = FaceHelper.getInstance().isSupport();
            mFaceRoot.setVisibility(support ? View.VISIBLE : View.GONE);
            mFingerRoot = findView(R.id.sign_manage_finger);
            mTvFinger = findView(R.id.sign_manage_finger_status);
            mFingerRoot.setVisibility(support ? View.GONE : View.VISIBLE);
            if (!support) {
                // Codes 1 and 2 hide the fingerprint row and toast that the system version is too
                // old or that the phone lacks fingerprint support. Codes 3 and 4 keep the row
                // visible. Any other code leaves the visibility set just above.
                switch (FingerUtil.checkSupport(mContext)) {
                    case 1:
                        mFingerRoot.setVisibility(View.GONE);
                        toast("您的系统版本过低，不支持指纹功能");
                        return;
                    case 2:
                        mFingerRoot.setVisibility(View.GONE);
                        toast("您的手机不支持指纹功能");
                        return;
                    case 3:
                    case 4:
                        mFingerRoot.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both server states are requested again each time the screen returns to the front.
        mPresenter.getAutoSignInfo();
        mPresenter.getFreeStatus();
        try {
            if (FaceHelper.getInstance().isSupport()) {
                String facePin = SPUtil.get(Config.getFacePin(), String.class);
                // Face counts as on only when the helper reports an enrollment and a face PIN is
                // saved. Any exception shows it as off.
                if (FaceHelper.getInstance().isEnrolled() && !TextUtils.isEmpty(facePin)) {
                    mTvFace.setText("已开启");
                } else {
                    mTvFace.setText("未开启");
                }
            }
        } catch (Exception e) {
            mTvFace.setText("未开启");
        }
        try {
            int result = FingerUtil.checkSupport(mContext);
            // Fingerprint shows as on only when checkSupport returns 0 and a fingerprint PIN is
            // saved. Every other code, and any exception, shows it as off.
            if (result == 0) {
                String fingerPin = SPUtil.get(Config.getFingerPin(), String.class);
                if (!TextUtils.isEmpty(fingerPin)) {
                    mTvFinger.setText("已开启");
                } else {
                    mTvFinger.setText("未开启");
                }
            } else {
                mTvFinger.setText("未开启");
            }
        } catch (Exception e) {
            mTvFinger.setText("未开启");
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
        mAutoSign.setOnClickListener(v -> {
            skip(AutoSignActivity.class);
        });
        mFree.setOnClickListener(v -> {
            skip(PinFreeActivity.class);
        });
        mFaceRoot.setOnClickListener(v -> {
            skip(FaceActivity.class);
        });
        mFingerRoot.setOnClickListener(v -> {
            skip(FingerActivity.class);
        });
    }

    @Override
    public void getAutoSignInfoResult(AutoSignResponse response) {
        // On a failed response the label keeps its current text. A null body, or an active value
        // other than 1, means off.
        if (response.isSuccess()) {
            AutoSignResponse.AutoSign sign = response.getBody();
            if (sign == null) {
                mTvAutoSignStatus.setText("未开启");
            } else {
                boolean isActive = response.getBody().getActive() == 1;
                mTvAutoSignStatus.setText(isActive ? "已开启" : "未开启");
            }
        }
    }

    @Override
    public void getFreeStatusResult(PinFreeStatusResponse response) {
        LogUtils.info(response.toString());
        // The same rules as getAutoSignInfoResult, applied to the PIN-free label after the
        // response is logged.
        if (response.isSuccess()) {
            PinFreeStatusResponse.PinFreeStatus sign = response.getBody();
            if (sign == null) {
                mFreeStatus.setText("未开启");
            } else {
                boolean isActive = response.getBody().getActive() == 1;
                mFreeStatus.setText(isActive ? "已开启" : "未开启");
            }
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_sign_manage;
    }
}
