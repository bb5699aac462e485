/*
 * Screen for turning password-free signing on or off for the user's certificate. initData asks the
 * presenter for the current status and the agreement text. getFreeStatusResult then shows either
 * the duration picker row or the expiry row, and sets isChecked. Tapping the status button
 * collects a PIN through SccaKeyBoard and calls doPinAuthorize. With isChecked false that call
 * enables signing (active 1); with isChecked true it disables it (active 0). Each result updates
 * the cached "USERORG" entry's active flag and stores or removes the PIN under
 * Config.getCertPin(), which other code reads back to spot a lost local PIN.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.DataAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.AutoSignData;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IPinFreeContract;
import cn.com.torromex.health.mvp.presenter.PinFreePresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.TimeUtil;

import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PinFreeActivity extends MVPActivity<PinFreePresenter> implements IPinFreeContract.IPinFreeView {

    private CheckBox mCheckProto;
    private LinearLayout mLLTime, mLLVolidTime;
    private TextView mTvTime, mTvVolidTime, mTvStatus;
    /**
     * Defaults to one day, so enabling still sends a duration when the user never opens the
     * picker.
     */
    private AutoSignData mAutoSignData = AutoSignData.builder().authDays(1).key("一天").build();
    /**
     * Agreement text from getProtocolResult; it stays null if the server returns empty text, and
     * then enabling is refused.
     */
    private String mContent;
    /**
     * Mirrors the server's active state: true means the button disables password-free signing,
     * false means it enables it.
     */
    private boolean isChecked = false;
    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new PinFreePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("免密设置");
        mCheckProto = findView(R.id.pin_free_check_proto);
        mLLTime = findView(R.id.free_pin_ll_time);
        mTvTime = findView(R.id.free_pin_tv_time);
        // In scan mode the duration label is left unfilled, because enabling is only offered by
        // scanning.
        if (!UiConfigUtil.isPasswordFreeSan()) {
            mTvTime.setText(mAutoSignData.getKey());
        }
        mLLVolidTime = findView(R.id.free_pin_ll_volid_time);
        mTvVolidTime = findView(R.id.free_pin_tv_volid_time);
        mTvStatus = findView(R.id.free_pin_tv_status);
        mTvStatus.setText("确认免密");
        initProtocol();
    }

    /**
     * 初始化协议
     */
    private void initProtocol() {
        TextView proto = findView(R.id.free_pin_tv_proto);
        proto.setText("我已阅读并同意遵守《免密设置告知书》、《电子签名告知书》");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("我已阅读并同意遵守《免密设置告知书》、《电子签名告知书》");
        // The prefix 我已阅读并同意遵守 is 9 characters, so [9,18) covers 《免密设置告知书》 (9 characters with
        // brackets). Index 18 is 、 and [19,28) covers 《电子签名告知书》, ending at the text length of 28.
        // Editing the text shifts these offsets.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext, "免密设置告知书", ProtocolType.PINFREE);
            }
        }, 9, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext, "电子签名告知书", ProtocolType.ELECTSIGN);
            }
        }, 19, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        proto.setText(spannableStringBuilder);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        proto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // Both requests report back separately, through getFreeStatusResult and getProtocolResult.
        mPresenter.getFreeStatus();
        mPresenter.getProtocol();
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.free_pin_ll_time).setOnClickListener(view -> {
            if (UiConfigUtil.isPasswordFreeSan()) {
                toast("请通过扫码开启免密设置");
                // Any refusal here also drops the cached PIN, so a stale PIN is not reused.
                SPUtil.remove(Config.getCertPin());
            } else {
                showTimeDialog();
            }
        });
        mTvStatus.setOnClickListener(view -> {
            // These checks guard only enabling; when already enabled, the tap goes straight to the
            // PIN prompt so the user can disable.
            if (!isChecked) {
                if (UiConfigUtil.isPasswordFreeSan()) {
                    toast("请通过扫码开启免密设置");
                    SPUtil.remove(Config.getCertPin());
                    return;
                } else if (!mCheckProto.isChecked()) {
                    toast("请阅读并同意相关协议");
                    SPUtil.remove(Config.getCertPin());
                    return;
                } else if (TextUtils.isEmpty(mContent)) {
                    toast("获取协议内容失败,无法开启自动签名");
                    SPUtil.remove(Config.getCertPin());
                    return;
                }
            }
            // The ban check applies both to enabling and to disabling.
            if(Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }
            SccaKeyBoard.create(mContext).setHidden(true).setOutSideClick(true).setTitle("请输入证照证书密码").addListener(new SccaKeyBoard.OnResultListener() {
                @Override
                public void result(String pin) {
                    // The agreement text is Base64-encoded with NO_WRAP, giving one line with no
                    // line breaks. It is sent only on the disable call (active 0, days -1); the
                    // enable call sends active 1, the chosen days and the fixed "7,8".
                    String content = mContent == null ? "" : new String(Base64.encode(mContent.getBytes(), Base64.NO_WRAP));
                    if (isChecked) {
                        mPresenter.doPinAuthorize(pin, 0, -1, content);
                    } else {
                        mPresenter.doPinAuthorize(pin, 1, mAutoSignData.getAuthDays(), "7,8");
                    }

                }

                @Override
                public void finish() {
                    toast("用户取消");
                }
            }).build().show();
        });
    }

    /**
     * 选择时间dialog
     */
    private void showTimeDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window is read after show(); requireNonNull throws if it is still null.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView.findViewById(R.id.dialog_close).setOnClickListener(view -> dialog.dismiss());
        ListView dialogLv = dialogView.findViewById(R.id.dialog_list_lv);
        DataAdapter adapter = new DataAdapter(mContext);
        dialogLv.setAdapter(adapter);
        List<AutoSignData> list = new ArrayList<>();
        // Picking an entry replaces mAutoSignData, whose authDays is sent on the next enable call.
        list.add(AutoSignData.builder().authDays(180).key("半年").build());
        list.add(AutoSignData.builder().authDays(30).key("一个月").build());
        list.add(AutoSignData.builder().authDays(7).key("一周").build());
        list.add(AutoSignData.builder().authDays(1).key("一天").build());
        adapter.setData(list);
        adapter.setOnItemClickListener((itemView, position, data) -> {
            dialog.dismiss();
            mTvTime.setText(data.getKey());
            mAutoSignData = data;
        });
        // Hides the dialog's query area, since this list is a fixed set of four durations.
        dialogView.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.dialog_list_title)).setText("请选择有效期");
    }


    @Override
    public void doPinAuthorizeResult(BaseResponse response, int authDays, int active, String pin) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            // Keeps the cached organisation's active flag in step with the server.
            UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
            userOrg.setActive(active);
            SPUtil.put("USERORG", userOrg);
            if (active == 1) {
                // The PIN is cached only after a successful enable.
                SPUtil.put(Config.getCertPin(), pin);
                mTvStatus.setText("关闭免密");
                isChecked = true;
                mLLVolidTime.setVisibility(View.VISIBLE);
                mLLTime.setVisibility(View.GONE);
                // The expiry is computed on the device from authDays through
                // TimeUtil.getAfterData, not read from the server.
                mTvVolidTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", TimeUtil.getAfterData(authDays)));
            } else {
                SPUtil.remove(Config.getCertPin());
                mLLTime.setVisibility(View.VISIBLE);
                mLLVolidTime.setVisibility(View.GONE);
                mTvStatus.setText("确认开启");
                isChecked = false;
            }
        } else {
            // A failed call of either kind clears the cached PIN.
            SPUtil.remove(Config.getCertPin());
        }
    }

    @Override
    public void getFreeStatusResult(PinFreeStatusResponse response) {
        if (response.isSuccess()) {
            UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
            userOrg.setActive(response.getBody().getActive());
            SPUtil.put("USERORG", userOrg);
            if (response.getBody().getActive() == 0) {
                mLLTime.setVisibility(View.VISIBLE);
                mLLVolidTime.setVisibility(View.GONE);
                // The agreement box is synced to the state: unchecked when off, checked when on.
                mCheckProto.setChecked(false);
                isChecked = false;
                mTvStatus.setText("确认开启");
            } else {
                mLLVolidTime.setVisibility(View.VISIBLE);
                mLLTime.setVisibility(View.GONE);
                // revokeDate must be a numeric timestamp string; any other text makes
                // Long.parseLong throw NumberFormatException.
                mTvVolidTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(response.getBody().getRevokeDate())));
                mCheckProto.setChecked(true);
                isChecked = true;
                mTvStatus.setText("关闭免密");
                // The server reports signing as enabled, but no PIN is cached on this device, so
                // the user is asked to enter it again.
                if (TextUtils.isEmpty(SPUtil.get(Config.getCertPin(), String.class))) {
                    //提示输入密码
                    showInputDialog();
                }
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * 输入密码dialog
     */
    private void showInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        // Neither an outside touch nor the back key closes this dialog; only the cancel and
        // confirm views do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Unlike showTimeDialog, the window is styled before show().
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText("您已开启免密，但是本地密码丢失，点击确认重新输入密码");
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(view1 -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
            dialog.dismiss();
            SccaKeyBoard.create(mContext).setHidden(true).setOutSideClick(true).setTitle("请输入证照证书密码").addListener(new SccaKeyBoard.OnResultListener() {
                @Override
                public void result(String pin) {
                    // The PIN is not stored here; doCheckPinResult saves it only after the server
                    // accepts it.
                    mPresenter.doCheckPin(pin);
                }

                @Override
                public void finish() {
                    toast("用户取消");
                }
            }).build().show();
        });
    }


    @Override
    public void getProtocolResult(String content) {
        // An empty reply leaves mContent unchanged, and while it stays empty the enable path is
        // refused.
        if (TextUtils.isEmpty(content)) {
            toast("获取协议为空,请联系管理员");
        } else {
            mContent = content;
        }

    }

    @Override
    public void doCheckPinResult(BaseResponse response, String pin) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            // Caches the verified PIN under the same key that doPinAuthorizeResult writes and
            // removes.
            SPUtil.put(Config.getCertPin(), pin);
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_pin_free;
    }
}
