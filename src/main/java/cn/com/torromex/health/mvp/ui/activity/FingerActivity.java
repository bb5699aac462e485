/*
 * Lets a user turn fingerprint login on or off and pick the certificate that backs it. onResume
 * loads certificates and preselects the first one. The submit button then asks for a PIN, the
 * presenter checks it, and a fingerprint prompt follows. When the fingerprint matches, the PIN is
 * stored, the protocol text is sent to enableFinger (signed first under the mobile-certificate
 * config), and a login nonce may be fetched. Which of the two panels shows, and what the switch
 * does, depends on whether a finger PIN is stored; the stored nonce is what FingerLoginActivity
 * later reads.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.view.ViewGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.CertAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.BiometricNonce;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.StringResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IFingerContract;
import cn.com.torromex.health.mvp.presenter.FingerPresenter;
import cn.com.torromex.health.util.FingerUtil;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.SPUtil;

import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;
import java.util.Objects;

public class FingerActivity extends MVPActivity<FingerPresenter> implements IFingerContract.IFingerView {

    //授权协议同意CheckBox
    private CheckBox mCbProto;
    //授权协议点击服务及隐私政策
    private TextView mTvProto;
    //根布局
    private View mNormalRoot, mSuccRoot;
    //开启/关闭指纹登录
    private Switch mAuthSwitch;
    //证书名称,跳转证书Tv
    private TextView mTvCert;
    //授权协议
    private String mContent;
    //从服务器获取的证书信息
    private List<Cert> mCertList;

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_finger;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter gets this activity as its view, and its answers come back through the
        // *Result methods below.
        this.mPresenter = new FingerPresenter(this);
    }


    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("指纹管理");
        mNormalRoot = findView(R.id.finger_normal_root);
        mCbProto = findView(R.id.finger_check_proto);
        mTvProto = findView(R.id.finger_tv_proto);
        mSuccRoot = findView(R.id.finger_succ_root);
        mAuthSwitch = findView(R.id.finger_auth_switch);
        mTvCert = findView(R.id.finger_tv_cert);
        // The stored finger PIN alone decides the panel: empty or absent shows the agreement and
        // submit panel, and any stored value shows the enabled panel with the switch.
        String pin = (String) SPUtil.get(Config.getFingerPin(), String.class);
        //判断是否是开启指纹界面
        if (TextUtils.isEmpty(pin)) {
            mNormalRoot.setVisibility(View.VISIBLE);
            mSuccRoot.setVisibility(View.GONE);
        } else {
            mNormalRoot.setVisibility(View.GONE);
            mSuccRoot.setVisibility(View.VISIBLE);
        }
        initProtocol();
    }

    @Override
    protected void initData() {
        // Flags 1 to 4 map to the messages below, and each one opens the blocking tips dialog.
        // Flag 0 goes on. The protocol is requested whatever the flag is.
        int flag = FingerUtil.checkSupport(mContext);
        switch (flag) {
            case 1:
                showTipsDialog("您的系统版本过低，不支持指纹功能");
                break;
            case 2:
                showTipsDialog("您的手机不支持指纹功能");
                break;
            case 3:
                showTipsDialog("您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹");
                break;
            case 4:
                showTipsDialog("您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                break;
            case 0:
                //验证通过
                break;
        }
        //获取免密登录协议
        mPresenter.getProtocol();
    }

    /**
     * 设置授权协议默认展示及添加点击效果
     */
    private void initProtocol() {
        mTvProto = findView(R.id.finger_tv_proto);
        String proto = getString(R.string.finger_protocol);
        SpannableStringBuilder ssb = new SpannableStringBuilder(proto);
        // The span ends at index plus the marker's length: 《指纹服务协议》 is 8 characters counting both
        // brackets, so exactly the marker becomes the link.
        int serviceIndex = proto.indexOf("《指纹服务协议》");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link in the app color without an underline.
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "指纹服务协议", ProtocolType.FINGER);
            }
        }, serviceIndex, serviceIndex + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 《隐私政策》 is 6 characters with its brackets, hence priIndex + 6 below.
        int priIndex = proto.indexOf("《隐私政策》");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "隐私政策", ProtocolType.PRIVACY);
            }
        }, priIndex, priIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(ssb);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan onClick
        // handlers.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 引导开启指纹弹窗
     *
     * @param content 提醒文本
     */
    public void showTipsDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_finger_tips, null, false);
        builder.setView(dialog);
        AlertDialog alertDialog = builder.create();
        // Outside taps and back cannot close the dialog. The only way out is the confirm button,
        // which opens system Settings and finishes this activity.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        alertDialog.show();
        TextView tvContent = dialog.findViewById(R.id.dialog_tv_content);
        tvContent.setText(content);
        dialog.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            alertDialog.dismiss();
            startActivity(new Intent(Settings.ACTION_SETTINGS));
            finish();
        });
    }

    @Override
    protected void setListener() {
        addBackListener();
        //点击提交按钮
        findView(R.id.finger_tv_submit).setOnClickListener(v -> {
            // Checks run in order: agreement ticked, certificates not banned, certificate chosen.
            // Only then does the PIN keyboard appear.
            if (!mCbProto.isChecked()) {
                toast("请阅读并同意相关协议");
                return;
            }
            if(Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }
            // The tag is null until getCertResult or the picker sets it. Without it the user is
            // sent to the certificate screen that matches the mobile-certificate config.
            if (mTvCert.getTag() == null) {
                toast("暂无证书,请先前往申请证书");
                if (UiConfigUtil.isMobileCert()) {
                    skip(DunCertActivity.class);
                } else {
                    skip(CloudCertActivity.class);
                }
                return;
            }
            SccaKeyBoard.create(mContext)
                    .setOutSideClick(true)
                    .setHidden(true)
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String pin) {
                            // The presenter checks the PIN and hands the same pin back to
                            // doCheckPinResult.
                            mPresenter.doCheckPin(pin);
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    })
                    .build()
                    .show();
        });
        //监听开关状态
        mAuthSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed screens out changes made in code, such as setChecked(true) in
            // doCheckPinResult, so only a user toggle gets past this point.
            if (!buttonView.isPressed()) {
                return;
            }
            // Turning the switch off deletes the stored PIN, and the nonce too when biometric sign
            // is on, then shows the normal panel again. Turning it on by hand does nothing;
            // enabling only happens through the submit flow.
            if (!isChecked) {
                SPUtil.remove(Config.getFingerPin());
                mNormalRoot.setVisibility(View.VISIBLE);
                mSuccRoot.setVisibility(View.GONE);
                if (UiConfigUtil.isBiometricSign()) {
                    SPUtil.remove(Config.getFreeNonce());
                }
            }
        });
        //检测证书
        mTvCert.setOnClickListener(v -> {
            showCertDialog();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Certificates reload on every resume, so one applied for on DunCertActivity or
        // CloudCertActivity shows up on return. getCertResult then puts the first certificate
        // back, replacing any earlier pick.
        if (UiConfigUtil.isMobileCert()) {
            mPresenter.getDunCert();
        } else {
            mPresenter.getCert();
        }
    }

    @Override
    public void getNonceResult(StringResponse response) {
        // The nonce is kept together with the cached USER's cellphone. FingerLoginActivity reads
        // both back to log in without a password.
        if (response.isSuccess()) {
            BiometricNonce freeNonce = new BiometricNonce();
            freeNonce.setNonce(response.getBody());
            freeNonce.setPhone(SPUtil.get("USER", UserResponse.User.class).getCellphone());
            SPUtil.put(Config.getFreeNonce(), freeNonce);
        }
    }

    @Override
    public void getProtocolResult(String protocol) {
        mContent = protocol;
    }

    @Override
    public void enableFingerResult(BooleanResponse response) {

    }

    @Override
    public void getCertResult(CertResponse response) {
        // On failure the label and tag stay as they were. On an empty list, mCertList is replaced
        // but the label and tag stay.
        if (response.isSuccess()) {
            mCertList = response.getBody();
            if (mCertList == null || mCertList.isEmpty()) {
                return;
            }
            Cert cert = mCertList.get(0);
            mTvCert.setText(cert.getRealName() + "," + cert.getCaName());
            // The tag holds the dun username under the mobile-certificate config and the
            // certificate id otherwise. Both are later cast to String when enabling.
            if (UiConfigUtil.isMobileCert()) {
                mTvCert.setTag(cert.getDunUsername());
            } else {
                mTvCert.setTag(cert.getId());
            }
        }
    }

    @Override
    public void doCheckPinResult(BaseResponse response, String pin) {
        // A wrong PIN only shows a toast and never opens the fingerprint prompt.
        if (response.isSuccess()) {
            //校验成功
            FingerUtil.show(FingerActivity.this, new FingerprintCallback() {
                @Override
                public void onHwUnavailable() {
                    toast("您的系统版本过低，不支持指纹功能");
                }

                @Override
                public void onNoneEnrolled() {
                    toast("您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                }

                @Override
                public void onSucceeded() {
                    //指纹校验成功，开启指纹登录
                    SPUtil.put(Config.getFingerPin(), pin);
                    mNormalRoot.setVisibility(View.GONE);
                    mSuccRoot.setVisibility(View.VISIBLE);
                    // Because this change is made in code, the switch listener ignores it.
                    mAuthSwitch.setChecked(true);
                    if (UiConfigUtil.isMobileCert()) {
                        String userName = (String) mTvCert.getTag();
                        // Under the mobile-certificate config, mContent is signed as PKCS#7 with
                        // SM2 using the chosen username and the PIN. The signature goes out as the
                        // second argument with an empty certificate id. Otherwise the text goes
                        // out unsigned with the certificate id from the tag.
                        DunService.getInstance().signPkcs7WithUserName(userName, SCCACertAlgType.SM2(), mContent, pin, new CallBack() {
                            @Override
                            public void onSuccess(String data) {
                                mPresenter.enableFinger(mContent, data, "");
                            }

                            @Override
                            public void onError(String errorCode) {
                                toast(ErrorUtil.getErrorMsg(errorCode));
                            }
                        });
                    } else {
                        mPresenter.enableFinger(mContent, "", (String) mTvCert.getTag());
                    }
                    // The nonce request goes out right away alongside enableFinger; it does not
                    // wait for enableFinger's result.
                    if (UiConfigUtil.isBiometricSign()) {
                        //获取指纹免密登录nonce
                        mPresenter.getNonce();
                    }
                }

                @Override
                public void onFailed() {
                    toast("指纹验证失败");
                }

                @Override
                public void onUsepwd() {

                }

                @Override
                public void onCancel() {
                    toast("用户取消");
                }
            });
        } else {
            toast("密码错误");
        }
    }

    /**
     * 显示证书列表
     */
    private void showCertDialog() {
        // Same redirect as the submit button when no certificate is loaded.
        if (mCertList == null || mCertList.isEmpty()) {
            toast("暂无证书,请先前往申请证书");
            if (UiConfigUtil.isMobileCert()) {
                skip(DunCertActivity.class);
            } else {
                skip(CloudCertActivity.class);
            }
            return;
        }
        View dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialog);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Objects.requireNonNull(alertDialog.getWindow()).setGravity(Gravity.BOTTOM);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With three or more certificates the dialog takes half the screen height, for example 960
        // px on a 1920 px screen. With fewer it uses -2, which is WRAP_CONTENT.
        int height = mCertList.size() >= 3 ? (int) (DimenUtil.getHeight() * 0.5) : -2;
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        ListView listView = dialog.findViewById(R.id.dialog_list_lv);
        // The list is the screen width minus 30 dp.
        listView.getLayoutParams().width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(30));
        CertAdapter adapter = new CertAdapter(mContext);
        adapter.setCrude(true);
        listView.setAdapter(adapter);
        adapter.setData(mCertList);
        // Picking a certificate sets the label and tag the same way getCertResult does.
        adapter.setOnItemClickListener((view, pos, entity) -> {
            alertDialog.dismiss();
            mTvCert.setText(entity.getRealName() + "," + entity.getCaName());
            if (UiConfigUtil.isMobileCert()) {
                mTvCert.setTag(entity.getDunUsername());
            } else {
                mTvCert.setTag(entity.getId());
            }
        });
        dialog.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
    }
}
