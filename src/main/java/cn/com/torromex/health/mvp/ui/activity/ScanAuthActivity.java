/*
 * Shows a grant-of-authority request opened by id and lets the user accept it by signing. On start
 * it asks the presenter for the protocol text, the user's certificates and the request detail, and
 * the three result callbacks fill mContent, certList and the views. The user picks a certificate
 * and an end time, each kept in a view tag, then confirms; after the checks pass, a PIN keyboard
 * appears and the entered PIN is used to sign the grantee name, end time and protocol text. A
 * successful signature is passed to the presenter, and a successful accept closes the page.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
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
import android.view.WindowManager;
import android.widget.CheckBox;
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
import cn.com.torromex.health.mvp.contract.IScanAuthContract;
import cn.com.torromex.health.mvp.presenter.ScanAuthPresenter;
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
import com.bigkoo.pickerview.view.TimePickerView;
import com.yc.statusbar.bar.StateAppBar;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * 扫描二维码邀请授权页面
 */
public class ScanAuthActivity extends MVPActivity<ScanAuthPresenter> implements IScanAuthContract.IScanAuthView {

    /**
     * The id of the request being viewed, read in beforeSetView from the "dataBaseId" extra that
     * start() writes.
     */
    private String mAuthId;

    private TextView mTvName;
    private TextView mTvDept;
    private ImageView mImgStatus;
    private TextView mTvTime;
    private TextView mTvEndTime;
    private TextView mTvCert;
    private TextView mTvComfirm;

    private CheckBox mCbProto;
    private TextView mTvProto;
    /**
     * Certificates from getCertResult; they stay null until that call succeeds, and showCertDialog
     * refuses to open while the list is null or empty.
     */
    private List<Cert> certList;
    /**
     * Protocol text from getProtocolResult; it becomes the last part of the signed text, and
     * confirming is blocked while it is empty.
     */
    private String mContent;

    public static void start(Context context, String authId) {
        Intent intent = new Intent(context, ScanAuthActivity.class);
        Bundle bundle = new Bundle();
        // The key must match the one beforeSetView reads, or the id cannot be found.
        bundle.putString("dataBaseId", authId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            // requireNonNull turns missing extras into an exception, so the page is asked to
            // finish instead of loading without an id.
            mAuthId = Objects.requireNonNull(getIntent().getExtras()).getString("dataBaseId");
        } catch (Exception e) {
            mContext.finish();
        }
        mPresenter = new ScanAuthPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, -1);
        setTitle("授权申请详情");
        mTvName = findView(R.id.scan_auth_tv_name);
        mTvDept = findView(R.id.scan_auth_tv_dept);
        mImgStatus = findView(R.id.scan_auth_img_status);
        mTvTime = findView(R.id.scan_auth_tv_time);
        mTvEndTime = findView(R.id.scan_auth_tv_end);
        mTvCert = findView(R.id.scan_auth_cert);
        mTvComfirm = findView(R.id.scan_auth_btn_comfirm);
        initProtocol();
    }

    @Override
    protected void initData() {
        mPresenter.getProtocol();
        mPresenter.getCert();
        // The three requests are fired together, and each result arrives through its own callback
        // below.
        mPresenter.getDetail(mAuthId);
    }

    @Override
    protected void setListener() {
        addBackListener(false);
        /* 选择证书 */
        mTvCert.setOnClickListener(v -> showCertDialog());
        /* 选择时间 */
        mTvEndTime.setOnClickListener(v -> showTimePicker(mTvEndTime));
        /* 授权 */
        mTvComfirm.setOnClickListener(v -> {
            // The checks run in this order: agreement, loaded protocol content, end time,
            // certificate ban, and a chosen certificate. Only then is the PIN keyboard shown.
            if (!mCbProto.isChecked()) {
                toast("请同意服务协议");
                return;
            }
            if (TextUtils.isEmpty(mContent)) {
                toast("协议内容获取失败，请稍后重试");
                // When the protocol text is missing, it is requested again, so a later tap can
                // proceed once it has loaded.
                mPresenter.getProtocol();
                return;
            }
            // The tag, not the visible text, holds the end time as epoch milliseconds in a string;
            // it is set by the picker or by getDetailResult.
            String endTime = (String) mTvEndTime.getTag();
            if (TextUtils.isEmpty(endTime)) {
                toast("请选择截止时间");
                return;
            }
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            // The certificate tag holds the username chosen in showCertDialog, which identifies
            // the certificate to the signing call.
            String name = (String) mTvCert.getTag();
            if (TextUtils.isEmpty(name)) {
                toast("请先选择证书");
                return;
            }
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String result) {
                            // The end time in milliseconds is formatted back into yyyy-MM-dd
                            // HH:mm:ss; the same string goes into the signed text and to the
                            // presenter.
                            String endT = TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(endTime));
                            // The signed text is "<grantee name>,<yyyy-MM-dd HH:mm:ss>,<protocol
                            // content>". The confirm handler has already checked that mContent
                            // is loaded.
                            StringBuilder origin = new StringBuilder();
                            origin.append(mTvName.getText().toString()).append(",");
                            origin.append(endT).append(",");
                            origin.append(mContent);
                            showLoading(true, "");
                            DunService.getInstance().signPkcs7WithUserName(name, SCCACertAlgType.SM2(),
                                    Base64.encodeToString(origin.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                                    result, new CallBack() {
                                        @Override
                                        public void onSuccess(String p7Sign) {
                                            // The loading indicator stays up here; only the error
                                            // path clears it.
                                            mPresenter.doAuthAccept(mAuthId, origin.toString(), p7Sign, endT);
                                        }

                                        @Override
                                        public void onError(String s) {
                                            dissLoading();
                                            toast(ErrorUtil.getErrorMsg(s));
                                        }
                                    });
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    }).setFinger(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFacePin(), String.class))
                    .setOnLineFree(Boolean.valueOf(Config.getPinFree()))
                    .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .build().show();
        });
    }

    private void showCertDialog() {
        if (null == certList || certList.isEmpty()) {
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
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The sheet grows with its content until there are 3 or more certificates: with 2 it wraps
        // its content, and with 5 it is capped at half the screen height.
        if (certList.size() >= 3) {
            height = (int) (DimenUtil.getHeight() * 0.5);
        }
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        view.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
        ListView listView = view.findViewById(R.id.dialog_list_lv);
        // The list is made 30 dp narrower than the screen width.
        listView.getLayoutParams().width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(30));
        CertAdapter adapter = new CertAdapter(mContext);
        adapter.setCrude(true);
        listView.setAdapter(adapter);
        adapter.setData(certList);
        adapter.setOnItemClickListener((itemView, position, item) -> {
            dialog.dismiss();
            // The label shows the real name and the CA name, while the tag keeps the username used
            // for signing.
            mTvCert.setText(item.getRealName() + "," + item.getCaName());
            mTvCert.setTag(item.getDunUsername());
        });
        view.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
    }

    /**
     * 选择截止时间
     *
     * @param v 显示所选时间的控件
     */
    public void showTimePicker(TextView v) {
        //系统时间
        Calendar now = Calendar.getInstance();
        Calendar selectedDate;

        // Opens at the time already shown, parsed back with the same pattern it was written in;
        // otherwise it opens at the current time.
        if (!TextUtils.isEmpty(v.getText().toString()))
            selectedDate = TimeUtil.getCalendar("yyyy-MM-dd HH:mm:ss", v.getText().toString());
        else
            selectedDate = now;

        //开始日期（系统时间）
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from 0, so a month of "03" becomes 2, which is March. Only the
        // date fields are set; the time of day keeps its current value from getInstance.
        startDate.set(Integer.parseInt(TimeUtil.getTime("yyyy", System.currentTimeMillis())),
                Integer.parseInt(TimeUtil.getTime("MM", System.currentTimeMillis())) - 1,
                Integer.parseInt(TimeUtil.getTime("dd", System.currentTimeMillis())));
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(mContext, (date, view) -> {
            //时间转时间戳
            v.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", date.getTime()));
            // The milliseconds are stored as a string in the tag, and the confirm handler reads
            // them back with Long.parseLong.
            v.setTag(String.valueOf(date.getTime()));
        }).setOutSideCancelable(false)
                //确定色值
                .setSubmitColor(Color.parseColor("#17CB8E"))
                //取消按钮
                .setCancelColor(Color.parseColor("#17CB8E"))
                //点击外部关闭dialog style
                .setOutSideCancelable(true)
                //是否全显示 true 则显示 年、月、日、时、分、秒
                .setType(new boolean[]{true, true, true, true, true, true})
                //设置默认时间
                .setDate(selectedDate)
                //范围
                .setRangDate(startDate, null)
                .isCyclic(true)
                .build();
        pvTime.show();
    }

    private void initProtocol() {
        mCbProto = findView(R.id.scan_auth_check_proto);
        mTvProto = findView(R.id.scan_auth_tv_proto);
        String str = getString(R.string.auth_invite_protocol);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);

        // This title is 12 characters long, brackets included, so the span runs from its index to
        // index plus 12.
        int docService = str.indexOf("《医疗文书授权签署协议》");
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext, "医疗文书授权签署协议", ProtocolType.AUTHSIGN);
            }
        }, docService, docService + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvProto.setText(stringBuilder);
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void getProtocolResult(ProtocolResponse response) {
        if (response.isSuccess()) {
            // A failed response leaves mContent empty; the confirm handler then reports it and
            // requests it again.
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
            mTvName.setText(response.getBody().getGranteeName());
            mTvDept.setText(response.getBody().getGranteeDept());
            // A date of 0 means none is set, and the view keeps its current text; a revoke date
            // also fills the tag, so it counts as a chosen end time.
            if (response.getBody().getGrantDate() != 0) {
                mTvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", response.getBody().getGrantDate()));
            }
            if (response.getBody().getRevokeDate() != 0) {
                mTvEndTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", response.getBody().getRevokeDate()));
                mTvEndTime.setTag(String.valueOf(response.getBody().getRevokeDate()));
            }
            // Status 0 shows the in-process icon and 1 shows the valid icon, while 3 or 4 fall
            // through to the ended icon; any other status, such as 2, hides the image.
            mImgStatus.setVisibility(response.getBody().getStatus() == 0
                    || 1 == response.getBody().getStatus()
                    || 3 == response.getBody().getStatus()
                    || 4 == response.getBody().getStatus()
                    ? View.VISIBLE : View.GONE);
            mImgStatus.setImageResource(response.getBody().getStatus() == 0 ? R.mipmap.ic_auth_deal
                    : 1 == response.getBody().getStatus() ? R.mipmap.ic_auth_volid : R.mipmap.ic_auth_end);
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doAuthAcceptResult(BaseResponse response) {
        // The server message is shown in both cases, and the page closes only on success.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            finish();
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_scan_auth;
    }
}
