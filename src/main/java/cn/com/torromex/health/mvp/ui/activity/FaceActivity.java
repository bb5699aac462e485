/*
 * Lets the user turn face-based unlocking on or off, tied to a certificate and its password.
 * initView picks the default layout or the enabled layout depending on whether a face PIN is
 * stored. onResume reloads the certificate list through the presenter, and getCertResult
 * preselects the first certificate by putting its key in mTvCert's tag. Submitting asks for the
 * certificate password; the presenter checks it, and doCheckPinResult runs face authentication. On
 * success the PIN is stored, the protocol content from initData is signed (mobile certificate) or
 * sent with the certificate id to enable the feature, and a nonce may be fetched for face login.
 * Turning the switch off clears the stored PIN and nonce.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.ViewGroup;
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
import cn.com.torromex.health.face.FaceCallBack;
import cn.com.torromex.health.face.FaceHelper;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.StringResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IFaceContract;
import cn.com.torromex.health.mvp.presenter.FacePresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.SPUtil;

import com.yc.statusbar.bar.StateAppBar;

import java.util.List;
import java.util.Objects;

public class FaceActivity extends MVPActivity<FacePresenter> implements IFaceContract.IFaceView {


    /**
     * Protocol content delivered to getProtocolResult; it is the payload signed or passed to
     * enableFace, and it is null until that result arrives.
     */
    private String mContent;
    private View mNormalRoot; //默认布局
    private CheckBox mCbProto;
    private TextView mTvProto;

    private View mSuccRoot;//开启布局
    private Switch mAuthSwitch;
    /**
     * Shows the chosen certificate as "real name,CA name". Its tag holds the key used later: the
     * dun username for mobile certificates or the certificate id otherwise. A null tag means no
     * certificate has been chosen.
     */
    private TextView mTvCert;
    /**
     * Last list received in getCertResult and read by showCertDialog; null before the first
     * successful load.
     */
    private List<Cert> mCertList;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Created before the view is set so that initData, setListener and onResume can already
        // call it.
        mPresenter = new FacePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("人脸管理");
        mNormalRoot = findView(R.id.face_normal_root);
        mCbProto = findView(R.id.face_check_proto);
        mTvProto = findView(R.id.face_tv_proto);
        mSuccRoot = findView(R.id.face_succ_root);
        mAuthSwitch = findView(R.id.face_auth_switch);
        mTvCert = findView(R.id.face_tv_cert);

        // Any exception from the face checks or the stored value falls back to the default layout,
        // as does an unsupported device.
        try {
            if (FaceHelper.getInstance().isSupport()) {
                // A non-empty PIN under this key is the marker that face was enabled earlier;
                // onSuccess writes it and the switch-off path removes it.
                String pin = SPUtil.get(Config.getFacePin(), String.class);
                if (!TextUtils.isEmpty(pin)) {
                    //表示开启了人脸
                    mNormalRoot.setVisibility(View.GONE);
                    mSuccRoot.setVisibility(View.VISIBLE);
                } else {
                    mNormalRoot.setVisibility(View.VISIBLE);
                    mSuccRoot.setVisibility(View.GONE);
                }
            } else {
                mNormalRoot.setVisibility(View.VISIBLE);
                mSuccRoot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            mNormalRoot.setVisibility(View.VISIBLE);
            mSuccRoot.setVisibility(View.GONE);
        }

        initProtocol();
    }

    /**
     * Makes two ranges of the agreement text clickable by searching for the literal titles in the
     * string resource; each range opens WebActivity with its own ProtocolType.
     */
    private void initProtocol() {
        mTvProto = findView(R.id.face_tv_proto);
        String protocol = getString(R.string.face_protocol);
        SpannableStringBuilder ssb = new SpannableStringBuilder(protocol);
        String serviceProtocol = "《面容ID服务协议》";
        // The span runs from index to index plus the title length; for example, a 10-character
        // title found at offset 7 covers offsets 7 to 17.
        int index = protocol.indexOf(serviceProtocol);
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));        // 设置颜色
                ds.setUnderlineText(false);         // 取消下滑线
            }

            @Override
            public void onClick(@NonNull View view) {
                WebActivity.start(mContext, "面容ID服务协议", ProtocolType.FACE);
            }
        };
        // Exclusive on both ends, so text inserted at either edge does not become part of the
        // link.
        ssb.setSpan(serviceSpan, index, index + serviceProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacy = "《隐私政策》";
        index = protocol.indexOf(privacy);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));        // 设置颜色
                ds.setUnderlineText(false);         // 取消下滑线
            }

            @Override
            public void onClick(@NonNull View view) {
                WebActivity.start(mContext, "隐私政策", ProtocolType.PRIVACY);
            }
        };
        ssb.setSpan(privacySpan, index, index + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(ssb);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan
        // onClick methods.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // Both checks run independently, and each dialog's confirm button closes this screen; the
        // not-enrolled one opens system Settings first.
        if (!FaceHelper.getInstance().isSupport()) {
            showTipsDialog("您的手机不支持人脸功能", false);
        }
        if (!FaceHelper.getInstance().isEnrolled()) {
            showTipsDialog("您的设备尚未录入人脸信息，请先到系统设置中添加人脸", true);
        }
        // The content arrives in getProtocolResult and fills mContent.
        mPresenter.getProtocol();
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so confirm is the only way out;
     * it always finishes this activity and, when isToFace is true, first opens system Settings.
     */
    public void showTipsDialog(String text, boolean isToFace) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cert_volid, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(text);
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            if (isToFace) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
            finish();
        });
    }


    @Override
    protected void setListener() {
        addBackListener();
        // Checks run in order: agreement box, certificate ban flag, then chosen certificate. Only
        // when all pass is the password keyboard shown.
        findView(R.id.face_tv_submit).setOnClickListener(v -> {
            // 提交
            if (!mCbProto.isChecked()) {
                toast("请阅读并同意相关协议");
                return;
            }
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            // A null tag means no certificate was loaded or picked, so the user is sent to apply
            // for one: DunCertActivity for mobile certificates, CloudCertActivity otherwise.
            if (mTvCert.getTag() == null) {
                toast("暂无证书,请先前往申请证书");
                if (UiConfigUtil.isMobileCert()) {
                    skip(DunCertActivity.class);
                } else {
                    skip(CloudCertActivity.class);
                }
            } else {
                SccaKeyBoard.create(mContext)
                        .setOutSideClick(true)
                        .setHidden(true)
                        .setTitle("请输入证书密码")
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String password) {
                                // The presenter checks the password and answers in
                                // doCheckPinResult with the same pin.
                                mPresenter.doCheckPin(password);
                            }

                            @Override
                            public void finish() {
                                toast("用户取消");
                            }
                        })
                        .build()
                        .show();
            }
        });

        mAuthSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed filters out programmatic changes such as setChecked(true) in onSuccess, so
            // only a user's toggle reaches this code.
            if (buttonView.isPressed()) {
                // Only switching off is handled here; switching on goes through the submit button.
                if (!isChecked) {
                    // 关闭了人脸
                    SPUtil.remove(Config.getFacePin());
                    mNormalRoot.setVisibility(View.VISIBLE);
                    mSuccRoot.setVisibility(View.GONE);
                    // 如果是生物识别签名 删除随机数
                    if (UiConfigUtil.isBiometricSign()) {
                        // Dropping the nonce leaves FaceLoginActivity without the stored phone and
                        // nonce it signs in with.
                        SPUtil.remove(Config.getFreeNonce());
                    }
                }
            }
        });

        mTvCert.setOnClickListener(v -> {
            showCertDialog();
        });

    }

    /**
     * Shows mCertList in a dialog anchored to the bottom; picking an item updates the label and
     * tag in the same way getCertResult does for the first item.
     */
    private void showCertDialog(){
        if (mCertList == null || mCertList.isEmpty()) {
            toast("暂无证书,请先前往申请证书");
            if (UiConfigUtil.isMobileCert()) {
                skip(DunCertActivity.class);
            } else {
                skip(CloudCertActivity.class);
            }
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dailog = builder.create();
        dailog.setCanceledOnTouchOutside(true);
        dailog.show();
        Objects.requireNonNull(dailog.getWindow()).setGravity(Gravity.BOTTOM);
        dailog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int height;
        // With three or more certificates the height is capped at half the screen; a 2000 px
        // screen gives 1000 px. Fewer certificates wrap their content.
        if (mCertList.size() >= 3) {
            height = (int) (DimenUtil.getHeight() * 0.5);
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        dailog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.findViewById(R.id.dialog_close).setOnClickListener(v1 -> {
            dailog.dismiss();
        });
        ListView listView = view.findViewById(R.id.dialog_list_lv);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The list is the screen width minus 30 dp.
        params.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(30));
        CertAdapter adapter = new CertAdapter(mContext);
        adapter.setCrude(true);
        listView.setAdapter(adapter);
        adapter.setData(mCertList);
        adapter.setOnItemClickListener((v12, position, data) -> {
            dailog.dismiss();
            mTvCert.setText(data.getRealName() + "," + data.getCaName());
            if (UiConfigUtil.isMobileCert()) {
                mTvCert.setTag(data.getDunUsername());
            } else {
                mTvCert.setTag(data.getId());
            }
        });
        // The query area of the shared dialog_list layout is not used here.
        view.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes a certificate applied for in DunCertActivity or
        // CloudCertActivity appear when the user returns.
        if(UiConfigUtil.isMobileCert()){
            mPresenter.getDunCert();
        }else {
            mPresenter.getCert();
        }
    }

    @Override
    public void getCertResult(CertResponse certResponse) {
        // mCertList is replaced even by an empty body, but the label and tag change only when the
        // list has items, so an earlier selection stays otherwise.
        if (certResponse.isSuccess()) {
            List<Cert> body = certResponse.getBody();
            mCertList = body;
            if (body != null && !body.isEmpty()) {
                Cert data = body.get(0);
                mTvCert.setText(data.getRealName() + "," + data.getCaName());
                if (UiConfigUtil.isMobileCert()) {
                    mTvCert.setTag(data.getDunUsername());
                } else {
                    mTvCert.setTag(data.getId());
                }
            }
        }
    }

    @Override
    public void getProtocolResult(String content) {
        mContent = content;
    }

    /**
     * The UI is left as is; the enabled layout was already shown in onSuccess.
     */
    @Override
    public void enableFaceResult(BooleanResponse response) {
    }

    /**
     * Stores the server nonce together with the cached user's cellphone under
     * Config.getFreeNonce(); FaceLoginActivity reads both from there.
     */
    @Override
    public void getNonceResult(StringResponse response) {
        if (response.isSuccess()) {
            BiometricNonce nonce = new BiometricNonce();
            nonce.setNonce(response.getBody());
            UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
            nonce.setPhone(user.getCellphone());
            SPUtil.put(Config.getFreeNonce(), nonce);
        }
    }

    /**
     * The face prompt starts only after the server accepts the password; a rejected password only
     * shows a toast.
     */
    @Override
    public void doCheckPinResult(BaseResponse baseResponse, String pin) {
        if (baseResponse.isSuccess()) {
            //唤起人脸
            FaceHelper.getInstance().authenticate(mContext, new FaceCallBack() {
                @Override
                public void onFailure(String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        toast("人脸失败:" + msg);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        toast("人脸异常:" + errorMsg);
                    }
                }

                @Override
                public void onSuccess() {
                    // The pin is saved and the layout switched before the enable request is sent,
                    // so the screen shows face as enabled whatever enableFace returns.
                    SPUtil.put(Config.getFacePin(), pin);
                    mNormalRoot.setVisibility(View.GONE);
                    mSuccRoot.setVisibility(View.VISIBLE);
                    mAuthSwitch.setChecked(true);
                    //调用SDK签名，再把内容和签名值一块传给服务器
                    if (UiConfigUtil.isMobileCert()) {
                        String tag = (String) mTvCert.getTag();
                        DunService.getInstance().signPkcs7WithUserName(tag, SCCACertAlgType.SM2(), mContent, pin, new CallBack() {
                            @Override
                            public void onSuccess(String s) {
                                mPresenter.enableFace(mContent, s, "");
                            }

                            @Override
                            public void onError(String code) {
                                toast(ErrorUtil.getErrorMsg(code));
                            }
                        });
                    } else { //云证书
                        mPresenter.enableFace(mContent, "", (String) mTvCert.getTag());
                    }
                    // 如果是生物识别签名，获取随机数
                    if (UiConfigUtil.isBiometricSign()) {
                        mPresenter.getNonce();
                    }
                }
            });
        } else {
            toast("密码错误");
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_face;
    }
}
