/*
 * Turns on PIN-free automatic signing after a login. The screen loads the protocol text and the
 * organisation's signing-period setting through the presenter, and lets the user tick the
 * agreement and, if allowed, pick a validity period. It then asks for the certificate PIN and
 * sends the authorization. The text view mTvTime carries the shared state: its enabled flag tells
 * whether the organisation fixed the period, and its tag holds the day value. On a successful
 * response the PIN is saved in preferences under the certificate-PIN key and the screen closes.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.DataAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.AutoSignData;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.mvp.contract.IScanPinFreeContract;
import cn.com.torromex.health.mvp.presenter.ScanPinFreePresenter;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScanPinFreeActivity extends MVPActivity<ScanPinFreePresenter> implements IScanPinFreeContract.IScanPinFreeView {

    private TextView mTvTime;
    private CheckBox mCheckProto;
    private TextView mTvProto;

    /**
     * Protocol content set by getProtocolResult. Submit refuses while it is null or empty, which
     * includes the time before the request has answered.
     */
    private String mContent;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ScanPinFreePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, -1);
        setTitle("登录成功");
        mTvTime = findView(R.id.scan_pin_free_tv_time);
        initProtocol();
    }

    /**
     * Builds the agreement sentence with two tappable titles. Each title opens its document in
     * WebActivity with the matching ProtocolType, drawn in the common colour without underline.
     */
    private void initProtocol() {
        mCheckProto = findView(R.id.scan_pin_free_check_proto);
        mTvProto = findView(R.id.scan_pin_free_tv_proto);
        String text = getString(R.string.auto_sign_protocol);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // 获得协议文字的位置
        int start = text.indexOf("《风险提示告知书》");

        // 设置协议文字的颜色和点击事件
        ClickableSpan span = new ClickableSpan() {

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "风险提示告知书", ProtocolType.DANGER);
            }
        };
        // The end offset is start plus the title's length including its book-title brackets:
        // 《风险提示告知书》 is 9 characters. The string resource must contain this exact title, because
        // indexOf returns -1 when it is absent.
        builder.setSpan(span, start, start + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startT = text.indexOf("《医疗文书自动签署授权协议》");
        // 设置协议文字的颜色和点击事件
        ClickableSpan spanT = new ClickableSpan() {

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "医疗文书自动签署授权协议", ProtocolType.AUTOSIGN);
            }
        };
        // The same rule as above, with 14 as the length of 《医疗文书自动签署授权协议》 including its brackets.
        builder.setSpan(spanT, startT, startT + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(builder);
        // Without LinkMovementMethod the ClickableSpans are still drawn, but tapping them does
        // nothing.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // Both requests start together. Their answers arrive in getProtocolResult and
        // getOrgConfigResult and set the state that the submit button checks.
        mPresenter.getProtocol();
        mPresenter.getOrgConfig();
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvTime.setOnClickListener(v -> {
            showTimeDialog();
        });
        // Submit checks three things in order: the agreement box, the loaded protocol content and
        // the certificate ban flag. It stops with a toast at the first check that fails, and only
        // then shows the PIN keyboard.
        findView(R.id.scan_pin_free_tv_submit).setOnClickListener(v -> {
            if (!mCheckProto.isChecked()) {
                toast("请阅读并同意相关协议");
                return;
            }
            if (TextUtils.isEmpty(mContent)) {
                toast("获取协议内容失败,无法开启自动签名");
                return;
            }
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String pin) {
                            // A disabled period field means the organisation fixed the period, so
                            // the overload without a day count is used. In that case the tag holds
                            // a String, and it is never cast here.
                            if (!mTvTime.isEnabled()) {
                                mPresenter.doPinAuthorize(pin, 1, "7,8");
                            } else {
                                try {
                                    // While the field is enabled, the tag is an Integer from the
                                    // list or the default of 1. If the tag is null or of another
                                    // type, the cast throws and the user is asked to pick a period.
                                    int days = (int) mTvTime.getTag();
                                    mPresenter.doPinAuthorize(pin, 1, days, "7,8");
                                } catch (Exception e) {
                                    toast("请选择自动签名有效期");
                                }
                            }
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    }).build().show();
        });
    }

    @Override
    public void getProtocolResult(String result) {
        mContent = result;
    }

    @Override
    public void doPinAuthorizeResult(BaseResponse response, String pin) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            // The PIN is stored only after the server has accepted the authorization with it.
            SPUtil.put(Config.getCertPin(), pin);
            finish();
        }
    }

    /**
     * Shows a list of four periods: 180, 30, 7 and 1 days. Picking one writes its label to
     * mTvTime's text and its Integer day count to the tag, which the submit path casts.
     */
    private void showTimeDialog() {
        // 1.加载对话框的布局文件
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_list, null, false);
        // 2.设置对话框布局
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        // 3.创建对话框
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Window gravity, background and size are set after show(). The dialog sits at the bottom,
        // spans the full screen width and has a transparent window background.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.dialog_close).setOnClickListener(v -> {
            dialog.dismiss();
        });
        ListView listView = view.findViewById(R.id.dialog_list_lv);
        DataAdapter adapter = new DataAdapter(mContext);
        listView.setAdapter(adapter);
        List<AutoSignData> data = new ArrayList<>();
        data.add(AutoSignData.builder().authDays(180).key("半年").build());
        data.add(AutoSignData.builder().authDays(30).key("一个月").build());
        data.add(AutoSignData.builder().authDays(7).key("一周").build());
        data.add(AutoSignData.builder().authDays(1).key("一天").build());
        adapter.setData(data);
        adapter.setOnItemClickListener((holder, position, data1) -> {
            dialog.dismiss();
            mTvTime.setText(data1.getKey());
            mTvTime.setTag(data1.getAuthDays());
        });
        // The layout's query area is hidden, since this list offers no search.
        view.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
        TextView textView = view.findViewById(R.id.dialog_list_title);
        textView.setText("请选择自动签名有效期");
    }

    @Override
    public void getOrgConfigResult(OrgConfigResponse response) {
        // The organisation's period applies only when both the cycle value and the cycle unit are
        // non-empty. Otherwise the user may choose, starting from one day with an Integer tag of
        // 1.
        if (response.isSuccess() && !TextUtils.isEmpty(response.getBody().getAppNoSecretSignCycleValue()) && !TextUtils.isEmpty(response.getBody().getAppNoSecretSignCycleUnit())) {
            // This tag is the value as returned, not an Integer. Because the field is disabled,
            // the submit path never reads it.
            mTvTime.setTag(response.getBody().getAppNoSecretSignCycleValue());
            mTvTime.setText(response.getBody().getAppNoSecretSignCycleValue() + response.getBody().formatTime());
            mTvTime.setEnabled(false);
        } else {
            mTvTime.setEnabled(true);
            mTvTime.setTag(1);
            mTvTime.setText("一天");
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_scan_pin_free;
    }
}
