/*
 * Runs the real-name check in one layout by switching between four panels: the input form, a
 * failure panel, a success panel that can hold a six-digit PIN form, and a PIN-confirmation panel.
 * Confirm (or retry) checks that name and ID number are not empty and asks the presenter for
 * face-verification parameters. getFaceParamResult hands those parameters back to the presenter to
 * start face recognition, and getFaceResult then shows success or failure. The origin value loaded
 * in initData decides whether the fields are prefilled and locked, and whether a PIN is sent and
 * the PIN form shown after success. Every panel switch sets all four roots, so exactly one is
 * visible.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.FaceParamResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IRealNameContract;
import cn.com.torromex.health.mvp.presenter.RealNamePresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.PwdCheckBox;

import com.webank.facelight.process.FaceVerifyStatus;
import com.yc.statusbar.bar.StateAppBar;

public class AuthActivity extends MVPActivity<RealNamePresenter> implements IRealNameContract.IRealNameView {

    /**
     * Stays "0" if the stored user cannot be read. The flow then acts as for any origin other than
     * "1": after success a PIN is sent and the PIN form is shown.
     */
    private String mOrigin = "0";
    /**
     * Set together with mIdCardNo only in initData, and only when origin is not "1". Both are used
     * only to prefill the form.
     */
    private String mRealName;
    private String mIdCardNo;
    private EditText mTvName;
    private EditText mTvIdNumber;
    private TextView mTvConfirm;
    private TextView mTvBack;
    private View mRoot;
    private View mFailRoot;
    private ImageView mImgFailState;
    private TextView mTvFailState;
    private TextView mTvFailReAuth;
    private TextView mTvFailBack;
    private View mSuccRoot;
    private ImageView mImgSuccState;
    private TextView mTvSuccState;
    private TextView mTvSuccBack;
    private View mPwdSuccRoot;
    /**
     * PIN-setting section inside the success panel. This class only ever makes it visible, so its
     * starting visibility comes from the layout.
     */
    private View mSuccPinRoot;
    private ImageView mImgPwdState;
    private TextView mTvPwdState;
    private TextView mTvPwdMessage;
    private TextView mTvPwdLicense;
    private TextView mTvPwdCert;
    private TextView mTvPwdBack;
    private TextView mTvSuccSubmit;
    private EditText mEtSuccNewPwd;
    private PwdCheckBox mSuccNewCheck;
    private EditText mEtSuccRePwd;
    private PwdCheckBox mSuccReCheck;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter is given this activity as its view, so its results come back through the
        // IRealNameView callbacks below.
        mPresenter = new RealNamePresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    protected void initView() {
        setTitleBgColor(0xFFFFFFFF);
        setTitleColor(0xFF000000);
        StateAppBar.setStatusBarLightMode(this, 0xFFFFFFFF);
        setTitle("实名认证");
        mRoot = findView(R.id.auth_root);
        // Only the input form starts visible. The failure, success and PIN-success roots are
        // hidden as they are looked up below.
        mRoot.setVisibility(View.VISIBLE);
        mTvName = findView(R.id.auth_tv_name);
        mTvIdNumber = findView(R.id.auth_tv_id_number);
        mTvConfirm = findView(R.id.auth_tv_comfirm);
        mTvBack = findView(R.id.auth_tv_back);

        mFailRoot = findView(R.id.auth_fail_root);
        mFailRoot.setVisibility(View.GONE);
        mImgFailState = findView(R.id.auth_fail_img_state);
        mTvFailState = findView(R.id.auth_fail_tv_state);
        mTvFailReAuth = findView(R.id.auth_fail_tv_reauth);
        mTvFailBack = findView(R.id.auth_fail_tv_back);

        mSuccRoot = findView(R.id.auth_succ_root);
        mSuccRoot.setVisibility(View.GONE);
        mSuccPinRoot = findView(R.id.auth_succ_pin_root);
        mImgSuccState = findView(R.id.auth_succ_img_state);
        mTvSuccState = findView(R.id.auth_succ_tv_state);
        mTvSuccBack = findView(R.id.auth_succ_tv_back);
        mEtSuccNewPwd = findView(R.id.auth_succ_et_new_pwd);
        mSuccNewCheck = findView(R.id.auth_succ_new_checkBox);
        mEtSuccRePwd = findView(R.id.auth_succ_et_re_pwd);
        mSuccReCheck = findView(R.id.auth_succ_re_checkBox);
        mTvSuccSubmit = findView(R.id.auth_succ_tv_submit);
        // Both password fields start masked with the hidden icon. setSelection after each
        // transformation change puts the caret back at the end of the text.
        mSuccNewCheck.setCheck(false);
        mSuccNewCheck.setBackgroundResource(R.drawable.ic_pwd_hidden);
        mEtSuccNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEtSuccNewPwd.setSelection(mEtSuccNewPwd.getText().toString().length());
        // When checked, HideReturnsTransformationMethod shows the plain text; when unchecked, the
        // field is masked again. The icon follows the same state.
        mSuccNewCheck.setOnCheckedChangeListener((check, isCheck) -> {
            if (isCheck)
                mEtSuccNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else
                mEtSuccNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

            mEtSuccNewPwd.setSelection(mEtSuccNewPwd.getText().toString().length());
            mSuccNewCheck.setBackgroundResource(isCheck ? R.drawable.ic_pwd_display : R.drawable.ic_pwd_hidden);
        });
        mSuccReCheck.setCheck(false);
        mSuccReCheck.setBackgroundResource(R.drawable.ic_pwd_hidden);
        mEtSuccRePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEtSuccRePwd.setSelection(mEtSuccRePwd.getText().toString().length());
        // Same toggle behaviour as the new-password field, for the confirmation field.
        mSuccReCheck.setOnCheckedChangeListener((check, isCheck) -> {
            if (isCheck)
                mEtSuccRePwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else
                mEtSuccRePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

            mEtSuccRePwd.setSelection(mEtSuccRePwd.getText().toString().length());
            mSuccReCheck.setBackgroundResource(isCheck ? R.drawable.ic_pwd_display : R.drawable.ic_pwd_hidden);
        });

        // Must run after mTvSuccBack is looked up, because it reads that view's current text.
        setSuccBack();

        mPwdSuccRoot = findView(R.id.pwd_succ_root);
        mPwdSuccRoot.setVisibility(View.GONE);
        mImgPwdState = findView(R.id.pwd_succ_img_state);
        mTvPwdState = findView(R.id.pwd_succ_tv_state);
        mTvPwdMessage = findView(R.id.pwd_succ_tv_message);
        mTvPwdLicense = findView(R.id.pwd_succ_tv_license);
        mTvPwdCert = findView(R.id.pwd_succ_tv_cert);
        mTvPwdBack = findView(R.id.pwd_succ_tv_back);
    }

    /**
     * Makes two phrases in the success message clickable and coloured; both go to MainActivity and
     * close this screen. The span ends use fixed lengths, 4 and 6, which match the character
     * counts of the searched phrases. The layout text must contain both phrases: otherwise indexOf
     * returns -1 and setSpan throws.
     */
    private void setSuccBack() {
        String text = mTvSuccBack.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = text.indexOf("返回首页");
        builder.setSpan(
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Replaces the default link colour and removes the underline that
                        // ClickableSpan would otherwise draw.
                        ds.setColor(Color.parseColor("#5AA1FF"));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View view) {
                        skip(MainActivity.class);
                        finish();
                    }
                },
                start,
                start + 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // The second span is drawn in red but has the same click action as the first.
        int start1 = text.indexOf("手机号后六位");
        builder.setSpan(
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#eb4140"));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View view) {
                        skip(MainActivity.class);
                        finish();
                    }
                },
                start1,
                start1 + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        mTvSuccBack.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans.
        mTvSuccBack.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        try {
            // Reads the user stored under "USER", the same key getUserInfoResult writes after a
            // successful verification.
            UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
            // If nothing is stored and user is null, the exception is caught here. mOrigin then
            // stays "0" and both fields stay editable.
            mOrigin = user.getOrigin();
            // 来源不为1时，填入已有的姓名和身份证号码并禁止修改
            if (!"1".equals(user.getOrigin())) {
                mRealName = user.getUname();
                mIdCardNo = user.getCardNo();
                // Empty stored values are not written into the form, yet both fields are still
                // disabled below, so the user cannot fill them in.
                if(!TextUtils.isEmpty(mRealName))
                    mTvName.setText(mRealName);
                if(!TextUtils.isEmpty(mIdCardNo))
                    mTvIdNumber.setText(mIdCardNo);
                mTvName.setEnabled(false);
                mTvIdNumber.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
        addBackListener(false);
        // Checks only that the fields are not empty, with no format check on the ID number, then
        // starts the parameter request.
        mTvConfirm.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                String name = mTvName.getText().toString();
                String idNumber = mTvIdNumber.getText().toString();
                if(TextUtils.isEmpty(name)){
                    toast("姓名为空");
                    return;
                }
                if(TextUtils.isEmpty(idNumber)){
                    toast("身份证号码为空");
                    return;
                }
                mPresenter.getFaceParam(name,idNumber);
            }
        });

        mTvBack.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                skip(MainActivity.class);
                finish();
            }
        });

        // Retry reads the same input fields as confirm. The input form is hidden at this point, so
        // it resends whatever was last entered or prefilled.
        mTvFailReAuth.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                String name = mTvName.getText().toString();
                String idNumber = mTvIdNumber.getText().toString();
                if(TextUtils.isEmpty(name)){
                    toast("姓名为空");
                    return;
                }
                if(TextUtils.isEmpty(idNumber)){
                    toast("身份证号码为空");
                    return;
                }
                mPresenter.getFaceParam(name,idNumber);
            }
        });

        mTvFailBack.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                skip(MainActivity.class);
                finish();
            }
        });

        mTvPwdBack.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                skip(MainActivity.class);
                finish();
            }
        });

        mTvPwdLicense.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // Passes 1 to LicensesActivity.start and closes this screen, like the other
                // navigation buttons.
                LicensesActivity.start(mContext,1);
                finish();
            }
        });

        mTvPwdCert.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                skip(CertActivity.class);
                finish();
            }
        });

        // Both fields must be non-empty and equal, and the mismatch check runs before the length
        // check. Example: "12345" twice gives "请输入6位密码", while "123456" twice calls setPin. Length
        // counts characters only, with no digit check.
        mTvSuccSubmit.setOnClickListener(v -> {
            String npwd = mEtSuccNewPwd.getText().toString();
            String rpwd = mEtSuccRePwd.getText().toString();
            if (!TextUtils.isEmpty(npwd) && !TextUtils.isEmpty(rpwd)) {
                if (!npwd.equals(rpwd)) {
                    toast("密码不一致");
                    return;
                } else {
                    // 设置PIN
                    if (npwd.length() != 6) {
                        toast("请输入6位密码");
                        return;
                    }
                    mPresenter.setPin(npwd);
                }
            } else {
                toast("密码为空");
            }
        });
    }

    @Override
    public void getFaceParamResult(FaceParamResponse response) {
        // On success, face recognition starts with the response fields, a fixed version string
        // "1.0.0" and GRADE mode. On failure, the server message is toasted and the failure panel
        // is shown.
        if(response.isSuccess()){
            FaceParamResponse.Body body = response.getBody();
            // 调起人脸识别
            mPresenter.openCloudFaceService(
                    body.getFaceId(),
                    body.getOrderNo(),
                    body.getAppId(),
                    "1.0.0",
                    body.getNonce(),
                    body.getUserId(),
                    body.getSign(),
                    FaceVerifyStatus.Mode.GRADE,
                    body.getLicense());
        }else{
            toast(response.getResult_msg());
            mRoot.setVisibility(View.GONE);
            mFailRoot.setVisibility(View.VISIBLE);
            mSuccRoot.setVisibility(View.GONE);
            mPwdSuccRoot.setVisibility(View.GONE);
        }
    }

    /**
     * @param isOk 状态
     * @param msg 识别结果
     * @param bodyResponse 实名认证后台返回结果
     */
    @Override
    public void getFaceResult(boolean isOk, String msg, BaseResponse bodyResponse) {
        // On success, getUserInfo refreshes the stored user through getUserInfoResult. When origin
        // is not "1", a PIN is also requested and the PIN form revealed, so the user can set a PIN
        // on the success panel.
        if(isOk){
            // 实名成功
            mPresenter.getUserInfo();
            if(!"1".equals(mOrigin)){
                mPresenter.doSendPin();
                mSuccPinRoot.setVisibility(View.VISIBLE);
            }
            mRoot.setVisibility(View.GONE);
            mFailRoot.setVisibility(View.GONE);
            mPwdSuccRoot.setVisibility(View.GONE);
            mSuccRoot.setVisibility(View.VISIBLE);
        }else{
            // 实名失败
            toast(msg);
            mRoot.setVisibility(View.GONE);
            mFailRoot.setVisibility(View.VISIBLE);
            mSuccRoot.setVisibility(View.GONE);
            mPwdSuccRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void getUserInfoResult(UserResponse response) {
        if(response.isSuccess()){
            // Overwrites the stored "USER" record that initData reads on the next launch.
            SPUtil.put("USER", response.getBody());
        }else{
            toast("获取个人信息失败:"+response.getResult_msg());
        }
    }

    @Override
    public void setPinResult(BaseResponse response) {
        // The server message is toasted either way. On failure the success panel with the PIN form
        // stays, so the user can submit again.
        toast(response.getResult_msg());
        // 设置PIN成功
        if(response.isSuccess()){
            mRoot.setVisibility(View.GONE);
            mFailRoot.setVisibility(View.GONE);
            mSuccRoot.setVisibility(View.GONE);
            mPwdSuccRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doSendPinResult(BaseResponse response) {

    }

    @Override
    public void getElectBaseInfoResult(ElectBaseInfoResponse response) {

    }
}
