/*
 * Shows the screen for switching on automatic signing: the user must tick an agreement box whose
 * text carries two tappable agreement titles, and submit does nothing useful until the presenter
 * has delivered the agreement text through getProtocolResult. On submit, a keyboard collects the
 * certificate pin. The pin, the fixed period and the Base64 form of that text then go to one of
 * two presenter calls, picked by UiConfigUtil.isMobileCert(). doActiveAutoSignResult shows the
 * server message and closes the screen only on success.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.mvp.contract.IScanAutoSignContract;
import cn.com.torromex.health.mvp.presenter.ScanAutoSignPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;

import com.yc.statusbar.bar.StateAppBar;

public class ScanAutoSignActivity extends MVPActivity<ScanAutoSignPresenter> implements IScanAutoSignContract.IScanAutoSignView {



    private TextView mTvProto;
    private CheckBox mCheckProto;

    /**
     * Agreement text from getProtocolResult; it stays null until that arrives, and the submit
     * handler refuses to go on while it is null or empty.
     */
    private String mContent;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter=new ScanAutoSignPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("登录成功");
        initProtocol();
    }

    private void initProtocol() {
        mCheckProto=findView(R.id.scan_auto_sign_check_proto);
        mTvProto =findView(R.id.scan_auto_sign_tv_proto);

        String string = getString(R.string.auto_sign_protocol);
        SpannableStringBuilder builder = new SpannableStringBuilder(string);

        // The resource text must contain this exact title, or indexOf gives -1 and setSpan rejects
        // the negative range; 9 is the title's character count including both book-title marks.
        int index1 = string.indexOf("《风险提示告知书》");
        // Draws the title in the common colour without underline and opens the matching agreement
        // page when tapped.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext,"风险提示告知书", ProtocolType.DANGER);
            }
        },index1,index1+9,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same scheme for the second title, whose 14 characters also include its brackets.
        int index3 = string.indexOf("《医疗文书自动签署授权协议》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext,"医疗文书自动签署授权协议", ProtocolType.AUTOSIGN);
            }
        },index3,index3+14,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvProto.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        mPresenter.getProtocol();
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.scan_auto_sign_tv_submit).setOnClickListener(v -> {
            // Checks run in this order: agreement ticked, text loaded, certificates not banned by
            // Config; the first one that fails shows a toast and stops the submit.
            if (!mCheckProto.isChecked()) {
                toast("请阅读并同意相关协议");
                return;
            }
            if (TextUtils.isEmpty(mContent)){
                toast("获取协议内容失败,无法开启自动签名");
                return;
            }
            
            if (Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }
            
            // A pin reaches the presenter only through result(); finish() just reports the cancel
            // and leaves this screen open.
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String pin) {

                            // 36500: authorization period; protocol content is sent Base64-encoded
                            if(UiConfigUtil.isMobileCert()){
                                // The text is turned into bytes with the platform default charset
                                // and Base64-encoded with NO_WRAP, so the request carries it as a
                                // single line without breaks.
                                mPresenter.doDunActiveAutoSign(pin, 36500, new String(Base64.encode(mContent.getBytes(), Base64.NO_WRAP)));
                            }else{
                                mPresenter.doActiveAutoSign(pin, 36500, new String(Base64.encode(mContent.getBytes(), Base64.NO_WRAP)));
                            }
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");

                        }
                    })
                    .build()
                    .show();
        });
    }

    @Override
    public void getProtocolResult(String content) {
        // Only stores the text for the submit handler; nothing is shown, and a later call replaces
        // it.
        mContent = content;
    }

    @Override
    public void doActiveAutoSignResult(BaseResponse baseResponse) {
        toast(baseResponse.getResult_msg());
        // On failure the message is still shown and the screen stays open for another attempt.
        if (baseResponse.isSuccess()) {
            finish();
        }
    }



    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_scan_auto_sign;
    }



}
