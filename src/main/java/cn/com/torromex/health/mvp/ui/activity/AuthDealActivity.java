/*
 * Shows one authorization request and lets the user either accept it with a certificate signature
 * or reject it with a reason. start packs authId and index into the intent; beforeSetView reads
 * them back, initView binds the views and builds the agreement link, and initData asks the
 * presenter for the agreement text, the certificate list and the request detail. Those answers
 * come back through the view callbacks, which fill mContent, certList and the labels, while the
 * chosen end time and certificate live in the tags of mTvEndTime and mTvCert. Accepting checks
 * every prerequisite and asks for a PIN. It then builds a signed text, signs it through DunService
 * and hands the text and signature to the presenter. A successful accept or reject closes the
 * screen.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.CertAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.AuthDetailResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.mvp.contract.IAuthDealContract;
import cn.com.torromex.health.mvp.presenter.AuthDealPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.TimeUtil;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.yc.statusbar.bar.StateAppBar;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class AuthDealActivity extends MVPActivity<AuthDealPresenter> implements IAuthDealContract.IAuthDealView {

    /**
     * mTvEndTime and mTvCert show text to the user but also carry tags (end time in epoch millis,
     * certificate user name) that the confirm handler reads instead of their text.
     */
    private TextView mTvName, mTvDept, mTvTime, mTvEndTime, mTvCert, mTvComfirm, mTvRefuse;

    private String mAuthId;

    /**
     * Agreement text from getProtocolResult. It stays null until a successful answer arrives, and
     * confirm refuses to sign while it is null.
     */
    private String mContent;

    private ImageView mImgStatus;

    private TextView mTvProto;

    private CheckBox mCbProto;

    /**
     * 0 shows the grantee's name and department in getDetailResult; any other value shows the
     * grantor's.
     */
    private int mIndex;

    /**
     * Callers must pass the same two extras that beforeSetView reads back under the keys "authId"
     * and "index".
     */
    public static void start(Context context, String authId, int index) {
        Intent intent = new Intent(context, AuthDealActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("authId", authId);
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth_deal;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // If the intent has no extras, requireNonNull throws and the screen finishes. finish()
        // only schedules closing, so the presenter below is still created and mAuthId stays null.
        try {
            mIndex = Objects.requireNonNull(getIntent().getExtras()).getInt("index");
            mAuthId = getIntent().getExtras().getString("authId");
        } catch (Exception e) {
            mContext.finish();
        }
        mPresenter = new AuthDealPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("授权申请详情");
        mTvName = findView(R.id.auth_deal_tv_name);
        mTvDept = findView(R.id.auth_deal_tv_dept);
        mImgStatus = findView(R.id.auth_deal_img_status);
        mTvTime = findView(R.id.auth_deal_tv_time);
        mTvEndTime = findView(R.id.auth_deal_tv_end);
        mTvCert = findView(R.id.auth_deal_cert);
        mTvComfirm = findView(R.id.auth_deal_btn_comfirm);
        mTvRefuse = findView(R.id.auth_deal_btn_refuse);
        initProtocol();
    }


    @Override
    protected void initData() {
        // Each of the three answers is handled on its own by a callback below, so the confirm
        // handler checks mContent and the certificate tag rather than assuming they have arrived.
        mPresenter.getProtocol();
        mPresenter.getCert();
        mPresenter.getDetail(mAuthId);
    }

    @Override
    protected void setListener() {
        addBackListener(false);
        mTvCert.setOnClickListener((v -> {
            showCertDialog();
        }));
        mTvEndTime.setOnClickListener((v -> showTimePicker(mTvEndTime)));
        // The checks run in a fixed order: agreement box, end time, certificate ban flag, chosen
        // certificate, loaded agreement text. Each failure shows a toast and returns before the
        // PIN keyboard opens.
        mTvComfirm.setOnClickListener((v -> {
            if (!mCbProto.isChecked()) {
                toast("请同意服务协议");
                return;
            }
            // The tag is set either by showTimePicker or by getDetailResult when the request
            // already has an end date. It holds epoch milliseconds as a string.
            String endTime = (String) mTvEndTime.getTag();
            if (TextUtils.isEmpty(endTime)) {
                toast("请选择截止时间");
                return;
            }
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            // Set only by an item click in showCertDialog, so it stays empty until the user picks
            // a certificate.
            String dunUsername = (String) mTvCert.getTag();
            if (TextUtils.isEmpty(dunUsername)) {
                toast("请先选择证书");
                return;
            }
            if (mContent == null) {
                toast("协议内容获取中，请稍后重试");
                // Asks for the agreement again so a later tap can succeed once getProtocolResult
                // fills mContent.
                mPresenter.getProtocol();
                return;
            }
            // The keyboard is preloaded with the stored PINs for fingerprint, face and default
            // entry, plus the PIN-free flag from Config; result receives the PIN that was used.
            SccaKeyBoard.create(mContext).setHidden(true).setOutSideClick(true)
                    .setTitle("请输入证书密码").addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String pin) {
                            // Turns the tag's millisecond string back into the display format. The
                            // same formatted value goes into the signed text and is also sent
                            // separately to the presenter.
                            String endTime2 = TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(endTime));
                            // The signed text has the form "<name>,<yyyy-MM-dd
                            // HH:mm:ss>,<agreement text>", joined by plain commas with no
                            // escaping.
                            StringBuilder origin = new StringBuilder();
                            //显示的名称,授权截止日期,协议内容
                            origin.append(mTvName.getText().toString()).append(",");
                            origin.append(endTime2).append(",");
                            origin.append(mContent);
                            showLoading(true, "");
                            // The signer receives the UTF-8 bytes of that text as Base64 without
                            // line breaks (NO_WRAP). The SM2 PKCS#7 result comes back as the
                            // string value in onSuccess.
                            DunService.getInstance().signPkcs7WithUserName(dunUsername,
                                    SCCACertAlgType.SM2(), Base64.encodeToString(origin.toString().getBytes(StandardCharsets.UTF_8),
                                            Base64.NO_WRAP), pin, new CallBack() {
                                        @Override
                                        public void onSuccess(String value) {
                                            // The presenter gets the plain text, the signature and
                                            // the formatted end time, and its answer arrives in
                                            // doAuthAcceptResult.
                                            mPresenter.doAuthAccept(mAuthId, origin.toString(), value, endTime2);
                                        }

                                        @Override
                                        public void onError(String errorCode) {
                                            // A signing failure clears the loading shown before
                                            // the call and turns the SDK error code into a message
                                            // through ErrorUtil.
                                            dissLoading();
                                            toast(ErrorUtil.getErrorMsg(errorCode));
                                        }
                                    });
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    }).setFinger(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFacePin(), String.class))
                    .setOnLineFree(Config.getPinFree())
                    .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .build().show();

        }));
        mTvRefuse.setOnClickListener((v -> {
            showRefuseDialog();
        }));
    }


    /**
     * Null until getCertResult succeeds; a failed fetch leaves the previous value in place.
     */
    private List<Cert> certList;

    private void showCertDialog() {
        // Also covers the window before the certificate list has loaded.
        if (certList == null || certList.isEmpty()) {
            toast("证书为空");
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With three or more certificates the dialog takes half the screen height; with one or two
        // it wraps its content. The width always matches the parent.
        int height = this.certList.size() >= 3 ? (int) (DimenUtil.getHeight() * 0.5) : ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.findViewById(R.id.dialog_close).setOnClickListener((v) -> dialog.dismiss());
        ListView listView = view.findViewById(R.id.dialog_list_lv);
        // The list is the screen width minus 30 dp.
        listView.getLayoutParams().width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(30));
        CertAdapter adapter = new CertAdapter(mContext);
        adapter.setCrude(true);
        listView.setAdapter(adapter);
        adapter.setData(this.certList);
        // A pick closes the dialog, shows "realName,caName" and stores the certificate user name
        // in the tag that confirm checks.
        adapter.setOnItemClickListener((view1, position, data) -> {
            dialog.dismiss();
            mTvCert.setText(data.getRealName() + "," + data.getCaName());
            mTvCert.setTag(data.getDunUsername());
        });
        // The search row in the shared list layout is hidden because this dialog does not filter.
        view.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
    }


    /**
     * Opens a picker for year through second. It starts from the view's current text when that
     * text parses, otherwise from now. When a pick is confirmed, the view gets both the formatted
     * text and a millisecond tag.
     */
    public void showTimePicker(TextView view) {
        Calendar calendar = Calendar.getInstance();
        Calendar nowTime = calendar;
        if (!TextUtils.isEmpty(view.getText().toString())) {
            nowTime = TimeUtil.getCalendar("yyyy-MM-dd HH:mm:ss", view.getText().toString());
        }
        Calendar startDate = Calendar.getInstance();
        // Month is reduced by one because Calendar months start at 0. set(year, month, day) leaves
        // the hour, minute and second of getInstance() as they are, so the lower bound is today at
        // the current time.
        startDate.set(//系统时间
                Integer.parseInt(TimeUtil.getTime("yyyy", System.currentTimeMillis())),
                Integer.parseInt(TimeUtil.getTime("MM", System.currentTimeMillis())) - 1,
                Integer.parseInt(TimeUtil.getTime("dd", System.currentTimeMillis()))
        );
        TimePickerBuilder picker = new TimePickerBuilder(mContext, (date, v) -> {
            view.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", date.getTime()));
            // The confirm handler reads this tag, not the text, so both must be set together.
            view.setTag(String.valueOf(date.getTime()));
        }).setOutSideCancelable(false)
                .setSubmitColor(Color.parseColor("#17CB8E"))
                .setCancelColor(Color.parseColor("#17CB8E"))
                .setOutSideCancelable(true)
                .setType(new boolean[]{true, true, true, true, true, true})//分别是年月日时分秒，true为显示，false为隐藏
                .setDate(nowTime)
                .setRangDate(startDate, null)
                .isCyclic(true);//是否无限循环
        picker.build().show();
    }


    /**
     * Makes the bracketed agreement title inside the resource string clickable, opening the
     * agreement page. The resource must contain that exact title: otherwise indexOf returns -1 and
     * setSpan rejects the negative start.
     */
    private void initProtocol() {
        mCbProto = findView(R.id.auth_deal_check_proto);
        mTvProto = findView(R.id.auth_deal_tv_proto);
        String authProto = getString(R.string.auth_invite_protocol);
        SpannableStringBuilder style = new SpannableStringBuilder(authProto);
        int authAt = authProto.indexOf("《医疗文书授权签署协议》");
        String authPretext = "《医疗文书授权签署协议》";
        style.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                WebActivity.start(mContext, "医疗文书授权签署协议", ProtocolType.AUTHSIGN);
            }
        }, authAt, authAt + authPretext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(style);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void getProtocolResult(ProtocolResponse response) {
        // If this fails, mContent stays null and confirm keeps asking for the agreement again.
        if (response.isSuccess()) {
            mContent = response.getBody().getProtocolContent();
        }
    }

    @Override
    public void getCertResult(CertResponse response) {
        if (response.isSuccess()) {
            certList = response.getBody();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getDetailResult(AuthDetailResponse response) {
        if (response.isSuccess()) {
            if (mIndex == 0) {
                mTvName.setText(response.getBody().getGranteeName());
                mTvDept.setText(response.getBody().getGranteeDept());
            } else {
                mTvName.setText(response.getBody().getGrantorName());
                mTvDept.setText(response.getBody().getGrantorDept());
            }
            // A date of 0 is left blank. An existing revoke date also fills the tag, so the user
            // can confirm without opening the picker.
            if (response.getBody().getGrantDate() != 0) {
                mTvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", response.getBody().getGrantDate()));
            }
            if (response.getBody().getRevokeDate() != 0) {
                mTvEndTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", response.getBody().getRevokeDate()));
                mTvEndTime.setTag(String.valueOf(response.getBody().getRevokeDate()));
            }
            // Status 1 shows the first icon; status 3 or 4 shows the second; any other status
            // hides the image.
            mImgStatus.setVisibility((1 == response.getBody().getStatus() ||
                    3 == response.getBody().getStatus() || 4 == response.getBody().getStatus()) ? View.VISIBLE : View.GONE);
            mImgStatus.setImageResource(1 == response.getBody().getStatus() ? R.mipmap.ic_auth_volid : R.mipmap.ic_auth_end);
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doAuthAcceptResult(BaseResponse response) {
        // The server message is shown whatever the outcome, but only a success closes the screen.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            finish();
        }
    }

    @Override
    public void doAuthRejectResult(BaseResponse response) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            finish();
        }
    }

    /**
     * Neither the back key nor an outside tap closes this dialog, only its two buttons. Confirm
     * sends whatever reason was typed, even an empty one.
     */
    private void showRefuseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_refuse_input, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        EditText textView = view.findViewById(R.id.refuse_et_reason);
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dialog.dismiss();
            String reason = textView.getText().toString();
            mPresenter.doAuthReject(mAuthId, reason);
        });
    }
}
