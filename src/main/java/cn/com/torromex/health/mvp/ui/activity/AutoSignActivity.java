/*
 * Runs the screen that turns password-free automatic signing on and off. At start it asks the
 * presenter for the current status and the protocol text, and their callbacks set the switch and
 * store the text in mContent. A user toggle is checked, then a password keyboard opens, and the
 * presenter activates or closes auto-signing. Activation uses the duration in mAutoSignData, which
 * the duration dialog can replace. The result callbacks swap the duration row for the expiry row,
 * or flip the switch back when the request fails.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.DataAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.AutoSignData;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.mvp.contract.IAutoSignContract;
import cn.com.torromex.health.mvp.presenter.AutoSignPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.TimeUtil;

import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AutoSignActivity extends MVPActivity<AutoSignPresenter> implements IAutoSignContract.IAutoSignView {

    private Switch mSwitchBtn;
    private LinearLayout mLLTime, mLLVolidTime;
    private TextView mTvTime, mTvVolidTime;
    /**
     * Defaults to one day until showTimeDialog stores another choice, and its authDays is what
     * activation sends.
     */
    private AutoSignData mAutoSignData = AutoSignData.builder().authDays(1).key("一天").build();
    private CheckBox mCheckProto;
    private TextView mTvProto;
    /**
     * Stays null until getProtocolResult receives non-empty text, and enabling is refused while it
     * is empty.
     */
    private String mContent;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Created before the view is set so that initData and the listeners can call it.
        mPresenter = new AutoSignPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("免密自动签署");
        mSwitchBtn = findView(R.id.auto_sign_switch);
        // Starts off, and getAutoSignInfoResult later sets the real state from the server.
        mSwitchBtn.setChecked(false);

        mLLTime = findView(R.id.auto_sign_ll_time);
        mTvTime = findView(R.id.auto_sign_tv_time);

        mLLVolidTime = findView(R.id.auto_sign_ll_volid_time);
        mTvVolidTime = findView(R.id.auto_sign_tv_volid_time);

        if (!UiConfigUtil.isScanOrOpenAutoSign()) {
            mTvTime.setText(mAutoSignData.getKey());
        }

        initProtocol();
    }

    @Override
    protected void initData() {
        // Both results come back through getAutoSignInfoResult and getProtocolResult, and neither
        // depends on the other.
        mPresenter.getAutoSignInfo();
        mPresenter.getProtocol();
    }

    @Override
    protected void setListener() {
        addBackListener();
        mSwitchBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Calls to setChecked from code also fire this listener, including the reverts below
            // and the status load. Without this filter, each of those would reopen the password
            // keyboard.
            if (!buttonView.isPressed()) {
                return;
            }
            // The checks run only when the switch is turned on, so turning it off goes straight to
            // the ban check.
            if (isChecked) {
                if (UiConfigUtil.isScanOrOpenAutoSign()) {
                    toast("请通过扫码开启免密自动签署");
                    mSwitchBtn.setChecked(false);
                    return;
                }
                if (!mCheckProto.isChecked()) {
                    toast("请阅读并同意相关协议");
                    mSwitchBtn.setChecked(false);
                    return;
                }
                if (TextUtils.isEmpty(mContent)) {
                    toast("获取协议内容失败,无法开启自动签名");
                    mSwitchBtn.setChecked(false);
                    return;
                }
            }
            // This check applies in both directions. Flipping the switch undoes whatever the user
            // just did, so a switch just turned on goes back to off.
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                mSwitchBtn.setChecked(!mSwitchBtn.isChecked());
                return;
            }
            SccaKeyBoard mKeyboard = SccaKeyBoard.create(mContext).setHidden(true).setOutSideClick(true).setTitle("请输入证照证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String password) {
                            // isChecked is the value captured when the toggle happened, so the
                            // password callback still knows which direction was requested.
                            if (isChecked) {
                                if (UiConfigUtil.isMobileCert()) {
                                    // The protocol text is sent Base64-encoded with NO_WRAP, which
                                    // adds no line breaks. It is turned into bytes with the
                                    // platform default charset. Mobile-certificate configs take
                                    // the separate Dun activation call.
                                    mPresenter.doDunActiveAutoSign(password, mAutoSignData.getAuthDays(), new String(Base64.encode(mContent.getBytes(), Base64.NO_WRAP)));
                                } else {
                                    mPresenter.doActiveAutoSign(password, mAutoSignData.getAuthDays(), new String(Base64.encode(mContent.getBytes(), Base64.NO_WRAP)));
                                }
                            } else {
                                mPresenter.doCloseAutoSign(password);
                            }
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                            // Cancelling the keyboard flips the switch back, so it keeps showing
                            // the state from before the tap.
                            mSwitchBtn.setChecked(!mSwitchBtn.isChecked());
                        }
                    }).build();
            mKeyboard.show();
        });

        findView(R.id.auto_sign_ll_time).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // In scan-or-open mode the duration cannot be picked here, so the dialog never
                // opens.
                if (UiConfigUtil.isScanOrOpenAutoSign()) {
                    toast("请通过扫码开启免密自动签署");
                    mSwitchBtn.setChecked(false);
                    return;
                }
                showTimeDialog();
            }
        });
    }

    private void initProtocol() {
        mCheckProto = findView(R.id.auto_sign_check_proto);
        mTvProto = findView(R.id.auto_sign_tv_proto);
        String content = getString(R.string.auto_sign_protocol);

        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // Each span covers exactly its bracketed title. Here that is 9 characters, 《 and 》
        // included, and the second span's 14 is counted the same way.
        int index1 = content.indexOf("《风险提示告知书》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext, "风险提示告知书", ProtocolType.DANGER);
            }
        }, index1, index1 + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int index2 = content.indexOf("《医疗文书自动签署授权协议》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext, "医疗文书自动签署授权协议", ProtocolType.AUTOSIGN);
            }
        }, index2, index2 + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvProto.setText(builder);
        // Without LinkMovementMethod, the ClickableSpans would be drawn but would not react to
        // taps.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showTimeDialog() {
        View mRootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setView(mRootView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        // The window settings are applied after show(), giving a full-width sheet anchored at the
        // bottom with a transparent background.
        alertDialog.show();
        Objects.requireNonNull(alertDialog.getWindow()).setGravity(Gravity.BOTTOM);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mRootView.findViewById(R.id.dialog_close).setOnClickListener(view -> alertDialog.dismiss());
        ListView mListView = mRootView.findViewById(R.id.dialog_list_lv);
        DataAdapter mAdapter = new DataAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // Options are listed from longest to shortest, and authDays holds each one as a number of
        // days, for example half a year as 180.
        List<AutoSignData> list = new ArrayList<>();
        list.add(AutoSignData.builder().authDays(180).key("半年").build());
        list.add(AutoSignData.builder().authDays(30).key("一个月").build());
        list.add(AutoSignData.builder().authDays(7).key("一周").build());
        list.add(AutoSignData.builder().authDays(1).key("一天").build());

        mAdapter.setData(list);
        mAdapter.setOnItemClickListener((v, position, data) -> {
            alertDialog.dismiss();
            mTvTime.setText(data.getKey());
            // The choice updates both the label and the data that the next activation sends.
            mAutoSignData = data;
        });

        mRootView.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.dialog_list_title)).setText("请选择自动签名有效期");

    }

    @Override
    public void getProtocolResult(String content) {
        // Empty content leaves mContent as it was, which is null on first load, so enabling stays
        // blocked.
        if (TextUtils.isEmpty(content)) {
            toast("获取协议为空,请联系管理员");
            return;
        }
        this.mContent = content;
    }

    @Override
    public void getAutoSignInfoResult(AutoSignResponse response) {
        if (response.isSuccess()) {
            if (response.getBody() == null) {
                mSwitchBtn.setChecked(false);
                return;
            }
            // Only an active value of 1 counts as on. Any other value leaves the switch off and
            // the rows unchanged.
            boolean result = response.getBody().getActive() == 1;
            mSwitchBtn.setChecked(result);
            if (result) {
                // The protocols count as already agreed for an active setting, so the box is
                // ticked to match.
                mCheckProto.setChecked(true);
                mLLTime.setVisibility(View.GONE);
                mLLVolidTime.setVisibility(View.VISIBLE);
                if (!UiConfigUtil.isScanOrOpenAutoSign()) {
                    // revokeDate arrives as a string and is parsed as a long timestamp, so a
                    // non-numeric value throws NumberFormatException.
                    mTvVolidTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(response.getBody().getRevokeDate())));
                }
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doActiveAutoSignResult(BaseResponse response, int authDays) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            mLLTime.setVisibility(View.GONE);
            mLLVolidTime.setVisibility(View.VISIBLE);
            if (!UiConfigUtil.isScanOrOpenAutoSign()) {
                // The expiry shown is computed on the device from authDays through
                // TimeUtil.getAfterData, not read from the server response.
                mTvVolidTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", TimeUtil.getAfterData(authDays)));
            }
        } else {
            mLLVolidTime.setVisibility(View.GONE);
            mLLTime.setVisibility(View.VISIBLE);
            // On failure the switch flips back, normally to off, and the duration row becomes
            // pickable again.
            mSwitchBtn.setChecked(!mSwitchBtn.isChecked());
        }
    }

    @Override
    public void doCloseAutoSignResult(BaseResponse response) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            mLLTime.setVisibility(View.VISIBLE);
            mLLVolidTime.setVisibility(View.GONE);
        } else {
            // A failed close flips the switch back to on, and the expiry row stays visible.
            mSwitchBtn.setChecked(!mSwitchBtn.isChecked());
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auto_sign;
    }
}
