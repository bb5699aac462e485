/*
 * Screen that starts a signing-authorization invite: the user gathers signatories from
 * AuthAddActivity, picks an end time and a certificate, accepts the service protocol, then enters
 * the certificate PIN. initData loads the certificate list and the protocol text into certList and
 * mContent. The picked end time and certificate are kept as view tags on mTvEndTime and mTvCert.
 * The invite click checks these inputs, builds a text from the signatories, end time and protocol,
 * signs it with DunService and hands the result to the presenter. doInviteGranteeResult closes the
 * screen on success.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.AuthSignatoryAdapter;
import cn.com.torromex.health.adapter.CertAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.mvp.contract.IAuthInviteContract;
import cn.com.torromex.health.mvp.presenter.AuthInvitePresenter;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 发起授权
 */
public class AuthInviteActivity extends MVPActivity<AuthInvitePresenter>implements IAuthInviteContract.IAuthInviteView{

    private TextView mTvCount;
    private TextView mTvEndTime;
    private TextView mTvCert;
    private ListView mListView;
    private AuthSignatoryAdapter mAdapter;
    /**
     * Null until getCertResult succeeds; showCertDialog refuses to open while it is null or empty.
     */
    private List<Cert> certList;
    /**
     * Protocol text that is appended to the signed text; it stays null until getProtocolResult
     * succeeds, and the invite click refetches it while it is null.
     */
    private String mContent;
    private CheckBox mCheckProto;
    private TextView mTvProto;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Creates the presenter that initData and the invite click call.
        mPresenter = new AuthInvitePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("发起授权");
        mListView = findView(R.id.auth_invite_list_p);
        // mAdapter is assigned inline here because setListener and onActivityResult use it.
        mListView.setAdapter(mAdapter = new AuthSignatoryAdapter(mContext));
        mTvCount = findView(R.id.auth_invite_p_count);
        mTvEndTime = findView(R.id.auth_invite_end_time);
        mTvCert = findView(R.id.auth_invite_cert);
        initProtocol();
    }

    @Override
    protected void initData() {
        mPresenter.getCert();
        mPresenter.getProtocol();
    }

    @Override
    protected void setListener() {
        addBackListener(false);
        // Request code 2005 must match the branch in onActivityResult that merges the returned
        // signatories.
        findView(R.id.auth_invite_btn_query).setOnClickListener(view -> AuthAddActivity.startForResult(mContext,2005));
        mTvEndTime.setOnClickListener(view -> showTimePicker(mTvEndTime));
        mTvCert.setOnClickListener(view -> showCertDialog());
        mAdapter.setOnCountListener(count -> mTvCount.setText("已选择" + count + "人"));
        // The checks run in a fixed order so that only the first missing input is reported:
        // agreement, signatories, end time, certificate ban, certificate, protocol text.
        findView(R.id.auth_invite_btn_invite).setOnClickListener(view -> {
            // 同意服务协议
            if(!mCheckProto.isChecked()){
                toast("请同意服务协议");
                return;
            }
            // Only the rows checked in the adapter are invited, not every row it holds.
            final ArrayList<Signatory> signatories = mAdapter.getChecked();
            if(signatories.isEmpty()){
                toast("请先选择签署人");
                return;
            }
            // The tag holds the picked time as epoch milliseconds in string form and is set by
            // showTimePicker; the visible text is not parsed here.
            String endTime = (String) mTvEndTime.getTag();
            if(TextUtils.isEmpty(endTime)){
                toast("请先选择截止时间");
                return;
            }
            // A ban flag from Config stops the invite before any certificate or PIN is requested.
            if(Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }
            final String dunUsername = (String) mTvCert.getTag();
            if(TextUtils.isEmpty(dunUsername)){
                toast("请先选择证书");
                return;
            }
            if(mContent == null){
                toast("协议内容获取失败，请稍后重试");
                // The protocol is requested again so that a later click can succeed; this click
                // still returns without signing.
                mPresenter.getProtocol();
                return;
            }
            // The PIN keyboard's default value and its finger and face options come from SPUtil
            // values stored under Config's keys, and the biometric options are switched on only
            // when UiConfigUtil.isBiometricSign() is true.
            SccaKeyBoard.create(mContext)
                    .setHidden(true).setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String s) {
                            // endT is formatted once and used both in the signed text and as the
                            // argument to doInviteGrantee, so the time sent matches the time
                            // signed.
                            String endT = TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(endTime));
                            // The signed text is every uname followed by a comma, then the end
                            // time, then the protocol text. For example, "A", "B" and end time T
                            // give "A,B,T,<content>". The invite click only gets here once the
                            // protocol text has been received.
                            StringBuilder origin = new StringBuilder();
                            for(int i=0;i<signatories.size();i++){
                                origin.append(signatories.get(i).getUname()).append(",");
                            }
                            origin.append(endT).append(",");
                            origin.append(mContent);
                            showLoading(true,"");
                            // The origin text is UTF-8 encoded and then Base64 encoded with flag 2
                            // (Base64.NO_WRAP, a single line with no line breaks). It is signed as
                            // SM2 PKCS#7 with the certificate named by dunUsername, using the PIN
                            // s that the keyboard returned.
                            DunService.getInstance().signPkcs7WithUserName(dunUsername, SCCACertAlgType.SM2(),
                                    Base64.encodeToString(origin.toString().getBytes(StandardCharsets.UTF_8),2), s, new CallBack() {
                                        @Override
                                        public void onSuccess(String sign) {
                                            // The plain origin text, not its Base64 form, goes to
                                            // the presenter along with the signature.
                                            mPresenter.doInviteGrantee(signatories,origin.toString(),sign,endT);
                                        }

                                        @Override
                                        public void onError(String errorCode) {
                                            // Only the failure path dismisses the loading view
                                            // here; the success path leaves it to the invite
                                            // request.
                                            dissLoading();
                                            toast(ErrorUtil.getErrorMsg(errorCode));
                                        }
                                    });
                        }

                        @Override
                        public void finish() {
                            // Runs when the keyboard closes without a PIN result.
                            toast("用户取消");
                        }
                    }).setFinger(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFingerPin(),String.class))
                    .setFace(UiConfigUtil.isBiometricSign(),SPUtil.get(Config.getFacePin(),String.class))
                    .setOnLineFree(Config.getPinFree())
                    .setDefault(SPUtil.get(Config.getCertPin(),String.class))
                    .build().show();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, whatever its request code, is reported as a user
        // cancel.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 2005){
                // 选择签署人
                Bundle bundle = data.getExtras();
                ArrayList<Signatory> list = (ArrayList<Signatory>) bundle.getSerializable("result");
                // hasData skips signatories the adapter already holds, so picking the same person
                // twice adds one row.
                for(Signatory signatory : list){
                    if(!mAdapter.hasData(signatory)){
                        mAdapter.add(signatory);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // The label here counts every row in the adapter, while the count listener reports
                // the number the adapter passes to it.
                mTvCount.setText("已选择" + mAdapter.getCount() + "人");
            }
        }
        else{
            toast("用户取消");
        }
    }

    public void showTimePicker(final TextView textView){
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = null;
        String time = textView.getText().toString();
        if(!TextUtils.isEmpty(time)){
            // The picker opens on the time already shown, or on now if nothing has been picked
            // yet.
            selectedDate = TimeUtil.getCalendar("yyyy-MM-dd HH:mm:ss",textView.getText().toString());
        }
        // Calendar months are zero-based, so a month of "03" becomes 2. set(year, month, day)
        // leaves the hour, minute and second that getInstance gave, so the earliest allowed time
        // is about the moment the picker opened.
        startDate.set(Integer.parseInt(TimeUtil.getTime("yyyy", System.currentTimeMillis())),
                Integer.parseInt(TimeUtil.getTime("MM", System.currentTimeMillis())) - 1,
                Integer.parseInt(TimeUtil.getTime("dd", System.currentTimeMillis())));
        new TimePickerBuilder(mContext, (date, v) -> {
            textView.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss" ,date.getTime()));
            // The display text and the millisecond tag are written together, and the invite click
            // reads only the tag.
            textView.setTag(String.valueOf(date.getTime()));
        })
                .setOutSideCancelable(false)
                .setSubmitColor(Color.parseColor("#17CB8E"))
                .setCancelColor(Color.parseColor("#17CB8E"))
                .setOutSideCancelable(true)
                .setType(new boolean[]{true, true, true, true, true, true})
                .setDate(selectedDate)
                .setRangDate(startDate,endDate)
                .isCyclic(true)
                .build().show();
    }

    @Override
    public void getProtocolResult(ProtocolResponse response) {
        if(response.isSuccess()){
            // Only a successful response sets mContent; on failure the old value, possibly null,
            // stays in place.
            mContent = response.getBody().getProtocolContent();
        }
        else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getCertResult(CertResponse response) {
        if(response.isSuccess()){
            certList = response.getBody();
        }
        else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doInviteGranteeResult(BaseResponse response) {
        // The server message is shown in both cases, and the screen closes only on success.
        toast(response.getResult_msg());
        if(response.isSuccess()){
            finish();
        }
    }

    private void showCertDialog(){
        if(certList == null || certList.isEmpty()){
            toast("证书为空");
            return;
        }
        View mDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(mDialog);
        AlertDialog dialog = mBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Three or more certificates cap the dialog at half the screen height, so 1920 px gives
        // 960. Fewer certificates let it wrap its content.
        if(certList.size() >= 3){
            height = (int) (DimenUtil.getHeight() * 0.5);
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,height);
        mDialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
        ListView listView = mDialog.findViewById(R.id.dialog_list_lv);
        // The list is made 30 dp narrower than the screen, so a 1080 px screen at density 3 gives
        // 990 px.
        listView.getLayoutParams().width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(30));
        CertAdapter adapter = new CertAdapter(mContext);
        adapter.setCrude(true);
        listView.setAdapter(adapter);
        adapter.setData(certList);
        adapter.setOnItemClickListener((view, position, data) -> {
            dialog.dismiss();
            mTvCert.setText(data.getRealName() + "," + data.getCaName());
            // The text shows "realName,caName" for the user, while the tag keeps the dunUsername
            // that the invite click signs with.
            mTvCert.setTag(data.getDunUsername());
        });
        mDialog.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
    }

    private void initProtocol(){
        mCheckProto = findView(R.id.auth_invite_check_proto);
        mTvProto = findView(R.id.auth_invite_tv_proto);
        String text = getString(R.string.auth_invite_protocol);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The string resource must contain this title. If it does not, indexOf returns -1 and
        // setSpan gets an invalid range.
        int s1 = text.indexOf("《医疗文书授权签署协议》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext,"医疗文书授权签署协议", ProtocolType.AUTHSIGN);
            }
        };
        // 12 is the length of the title, counting its two brackets, so only the title becomes
        // clickable.
        builder.setSpan(clickableSpan,s1,s1+12,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(builder);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the title
        // would be colored but would not react.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth_invite;
    }
}
