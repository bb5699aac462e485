/*
 * Shows one signing record: a patient header, a key-value list, an optional signature image, and
 * cancel, sign and QR buttons whose visibility follows the record's process, sign and valid
 * status. start hands the record over in a static field and an intent extra, and beforeSetView
 * falls back to the extra. initView binds the views and calls initDetails, which fills them and
 * asks the presenter for the receivers. initData loads the pin-free flag and the certificate
 * state. Click handlers take a certificate pin through SccaKeyBoard, check it with DunService in
 * mobile-certificate mode, then call the presenter. Each presenter callback either replaces
 * mSignData and reruns initDetails, or shows a toast or dialog.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.PreViewDataAdapter;
import cn.com.torromex.health.adapter.SignProcessAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ReceiversResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IPreViewDataContract;
import cn.com.torromex.health.mvp.presenter.PreViewDataPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.TimeUtil;

import com.yc.statusbar.bar.StateAppBar;

import java.util.List;

public class PreViewDataActivity  extends MVPActivity<PreViewDataPresenter> implements IPreViewDataContract.IPreViewDataView {
    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them.
     * start sets it before launching, and beforeSetView reads the intent extra only when it is
     * still null.
     */
    private static SignData mSignData;
    /**
     * True when the receivers response reports sign status 3. It decides whether the sign-process
     * dialog shows its finished mark.
     */
    private boolean mSignFinish;
    /**
     * Set only by a successful receivers response, with an extra invalidation step appended when
     * one is reported. Read by showSignProcessDialog.
     */
    private List<ReceiversResponse.Receivers> mReceivers;
    /**
     * Set from doQueryNoSign's boolean body. Together with Config.getPinFree it turns on the
     * keyboard's online-free mode and the second pin prompt when signing.
     */
    private boolean isFree = false ;
    private TextView mTvName,mTvType,mTvSex,mTvAge,mTvTime,mTvCancel,mTvSign,mTvQr;
    private ImageView mImgSign,mImgCancel;
    private View mSignRoot,mBottomOpera;
    private ListView mListView;
    private PreViewDataAdapter mDataAdapter;
    /**
     * Held in a field so that showCertDialog(String) can refuse to open a second dialog while this
     * one is showing.
     */
    private AlertDialog mCertDialog;

    /**
     * Passes the record twice: directly through the static field, and as a serializable extra that
     * beforeSetView can restore from.
     */
    public static void start(Context context, SignData signData) {
        mSignData = signData;
        Intent intent = new Intent(context, PreViewDataActivity.class).putExtra("signData", signData);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Only when the static field is empty is the record read back from the "signData" extra.
        if (mSignData == null) {
            mSignData = (SignData) getIntent().getSerializableExtra("signData");
        }
        // The presenter is created here; initDetails and initData both use it.
        mPresenter = new PreViewDataPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_pre_view_data;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("详细信息");
        mTvName = findView(R.id.details_header_tv_name);
        mTvType = findView(R.id.details_header_tv_type);
        mTvSex = findView(R.id.details_header_tv_sex);
        mTvAge = findView(R.id.details_header_tv_age);
        mTvTime = findView(R.id.details_header_tv_time);
        mBottomOpera = findView(R.id.details_bottom_opera);
        mTvCancel = findView(R.id.details_tv_cancel);
        mTvSign = findView(R.id.details_tv_sign);
        mTvQr = findView(R.id.details_tv_qr);
        mImgCancel = findView(R.id.details_img_cancel);
        mListView = findView(R.id.details_lv);
        // The adapter is bound to the list once; initDetails only swaps its data.
        mDataAdapter = new PreViewDataAdapter(mContext);
        mListView.setAdapter(mDataAdapter);
        mImgSign = findView(R.id.details_img_sign);
        mSignRoot=findView(R.id.details_ll_sign);
        initDetails();
    }

    /**
     * Fills the header, operation buttons and content from the current sign data.
     */
    private void initDetails() {
        mTvName.setText(mSignData.getPatientName());
        mTvType.setText(mSignData.getDocTypeName());
        // A sex value of "1" picks the first label; any other value, including null, picks the
        // second.
        mTvSex.setText("1".equals(mSignData.getPatientSex())?"男":"女");
        mTvAge.setText(mSignData.getPatientAge());
        // createTime is a millisecond string. Long.parseLong throws NumberFormatException if it is
        // null or not numeric.
        mTvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss",Long.parseLong(mSignData.getCreateTime())));

        // Every action view is hidden first, so a rerun after a sign or cancel result starts from
        // a blank state and the switches below only reveal.
        mBottomOpera.setVisibility(View.GONE);
        mTvSign.setVisibility(View.GONE);
        mTvCancel.setVisibility(View.GONE);
        mTvQr.setVisibility(View.GONE);
        mSignRoot.setVisibility(View.GONE);
        mImgCancel.setVisibility(View.GONE);

        // Process status 2 reveals the sign button; status 1 and any other value keep the bar
        // hidden. The sign-status switch runs afterwards and can override this. For example,
        // process 2 with sign status 2 ends with only the QR button visible.
        switch (mSignData.getProcessStatus()){
            case 1:
                mBottomOpera.setVisibility(View.GONE);
                break;
            case 2:
                mBottomOpera.setVisibility(View.VISIBLE);
                mTvSign.setVisibility(View.VISIBLE);
                break;
        }
        // Sign status 2 shows the QR button and hides sign and cancel. Status 3 shows cancel. Any
        // other status hides cancel but leaves the sign button as the first switch set it.
        switch (mSignData.getSignStatus()){
            case 2:
                mBottomOpera.setVisibility(View.VISIBLE);
                mTvQr.setVisibility(View.VISIBLE);
                mTvCancel.setVisibility(View.GONE);
                mTvSign.setVisibility(View.GONE);
                mImgCancel.setVisibility(View.GONE);
                mTvCancel.setVisibility(View.GONE);
                break;
            case 3:
                mBottomOpera.setVisibility(View.VISIBLE);
                mTvCancel.setVisibility(View.VISIBLE);
                break;
            default:
                mTvCancel.setVisibility(View.GONE);
                break;
        }
        // invalidated data: no signing or cancelling, show the cancelled mark
        if(2 == mSignData.getValid()){
            mTvSign.setVisibility(View.GONE);
            mTvCancel.setVisibility(View.GONE);
            mImgCancel.setVisibility(View.VISIBLE);
        }

        // The key-value pairs of the record fill the detail list.
        mDataAdapter.setData(mSignData.getKeyValue());
        String fillContent = mSignData.getFillContent();
        // fillContent holds a base64 image of the filled signature. Its section is shown only when
        // it is present.
        if(fillContent != null){
            mImgSign.setImageBitmap(BitmapUtil.base642Bitmap(fillContent));
            mSignRoot.setVisibility(View.VISIBLE);
        }else {
            mSignRoot.setVisibility(View.GONE);
        }
        // Every initDetails call re-requests the receivers, so a successful sign or cancel also
        // refreshes the sign-process list.
        mPresenter.getReveivers(mSignData.getId());
    }

    @Override
    protected void initData() {
        // The no-sign query runs only for a non-empty appId; otherwise isFree stays false.
        if( !TextUtils.isEmpty(mSignData.getAppId())){
            mPresenter.doQueryNoSign(mSignData.getAppId());
        }
        // The certificate check applies only in mobile-certificate mode; its answer arrives in
        // getCertUnResult.
        if (UiConfigUtil.isMobileCert()){
            mPresenter.getCertUn(mSignData.getCaId());
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
        // Cancelling a signature. In mobile-certificate mode it needs a correct pin; otherwise a
        // confirmation dialog is enough.
        mTvCancel.setOnClickListener(v -> {
            // When certificates are banned, the click shows a message and stops before any prompt.
            if (Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }
            if (UiConfigUtil.isMobileCert()) {
                // The pin is checked locally with DunService for the user name derived from caId,
                // using SM2. Only the exact string "true" leads to doAbabdonSign; any other
                // success value counts as a wrong pin.
                SccaKeyBoard.create(mContext)
                        .setHidden(true)
                        .setOutSideClick(true)
                        .setTitle("请输入证书密码")
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String certPin) {
                                String userName = UserDunUtil.getUserName(mSignData.getCaId());
                                DunService.getInstance().pinCheckWithUsername(userName, SCCACertAlgType.SM2(), certPin, new CallBack() {
                                    @Override
                                    public void onSuccess(String s) {
                                        if ("true".equals(s)){
                                            mPresenter.doAbabdonSign(mSignData.getId());
                                        }else {
                                            toast("密码错误");
                                        }
                                    }

                                    @Override
                                    public void onError(String s) {
                                        toast(ErrorUtil.getErrorMsg(s));
                                    }
                                });
                            }

                            @Override
                            public void finish() {
                                toast("用户取消");
                            }
                        })
                        .build()
                        .show();
            } else {
                // Outside mobile-certificate mode, showAbabdonDialog asks for confirmation and
                // then calls doAbabdonSign.
                showAbabdonDialog();
            }

        });
        // The QR screen gets the record id, and this activity finishes once it is launched.
        mTvQr.setOnClickListener(v -> {
            QRActivity.start(mContext,mSignData.getId());
            finish();
        });
        // Signing. The same ban check comes first, then a pin keyboard that is prefilled from
        // stored pins, configured below.
        mTvSign.setOnClickListener(v -> {
            if (Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String certPin) {
                            // Mobile-certificate mode signs through doQueryP7Sign with the pin and
                            // caId. Other modes sign through doDataSign.
                            if (UiConfigUtil.isMobileCert()) {
                                // pin-free signing without a stored pin: ask for the pin once and remember it
                                if (Config.getPinFree() && isFree && TextUtils.isEmpty(certPin)) {
                                    SccaKeyBoard.create(mContext)
                                            .setHidden(true)
                                            .setOutSideClick(true)
                                            .setTitle("请输入证书密码")
                                            .addListener(new SccaKeyBoard.OnResultListener() {
                                                @Override
                                                public void result(String pin) {
                                                    DunService.getInstance().pinCheckWithUsername(UserDunUtil.getUserName(mSignData.getCaId()), SCCACertAlgType.SM2(), pin, new CallBack() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            if ("true".equals(s)){
                                                                // The pin is stored under the Config.getCertPin key
                                                                // only after DunService confirms it. The next
                                                                // keyboard then gets it through setDefault, so the
                                                                // empty-pin branch is not reached again.
                                                                SPUtil.put(Config.getCertPin(),pin);
                                                                // The freshly checked pin is used at once, so the
                                                                // user does not have to enter it a second time.
                                                                mPresenter.doQueryP7Sign(mSignData.getId(),pin,mSignData.getCaId());
                                                            }else {
                                                                toast("密码错误");
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(String s) {
                                                            toast(ErrorUtil.getErrorMsg(s));
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void finish() {
                                                    toast("用户取消");
                                                }
                                            })
                                            .build()
                                            .show();
                                } else {
                                    // The pin goes to the presenter as the keyboard returned it.
                                    // Here it is not checked locally first.
                                    mPresenter.doQueryP7Sign(mSignData.getId(),certPin,mSignData.getCaId());
                                }
                            } else {
                                // Needs a UserOrg stored under "USERORG"; its id names the
                                // organisation that signs.
                                mPresenter.doDataSign(mSignData.getId(), (SPUtil.get("USERORG", UserOrgResponse.UserOrg.class)).getId(), certPin);
                            }
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    })
                    .setFinger(UiConfigUtil.isBiometricSign(),SPUtil.get(Config.getFingerPin(),String.class))
                    .setFace(UiConfigUtil.isBiometricSign(),SPUtil.get(Config.getFacePin(),String.class))
                    .setOnLineFree(Config.getPinFree() && isFree)
                    .setDefault(SPUtil.get(Config.getCertPin(),String.class))
                    .build()
                    .show();
        });
    }

    /**
     * On success the record is replaced by the returned one and the screen is redrawn. On failure
     * the result message is shown.
     */
    @Override
    public void doAbabdonSignResult(SignDataResponse body) {
        if (body.isSuccess()){
            // The old docTypeName is copied onto the returned record so the header keeps showing
            // it after initDetails.
            String docTypeName = mSignData.getDocTypeName();
            mSignData = body.getBody();
            mSignData.setDocTypeName(docTypeName);
            initDetails();
        }else {
            toast(body.getResult_msg());
        }
    }

    /**
     * A failed response is ignored. A null or empty certificate list opens the blocking apply
     * dialog. Only the first certificate is checked: expired "1" opens the dialog, otherwise
     * updated "1" just shows a toast.
     */
    @Override
    public void getCertUnResult(CertResponse body) {
        if (body.isSuccess()) {
            boolean isCrateCert = true;
            if (body.getBody() == null || body.getBody().isEmpty()) {
                isCrateCert = false;
            }
            if (!isCrateCert) {
                showCertDialog("未检测到有效证书，请前往申请或更新证书");
            } else {
                if ("1".equals(body.getBody().get(0).getExpired())) {
                    showCertDialog("证书已过期,请前往更新证书");
                } else if ("1".equals(body.getBody().get(0).getUpdated())) {
                    toast("证书即将过期,请前往更新证书");
                }
            }
        }
    }

    /**
     * A failure message containing all three of the substrings below opens the no-certificate
     * dialog; any other failure is shown as a toast.
     */
    @Override
    public void doDataSignResult(SignDataResponse body) {
        String result_msg = body.getResult_msg();
        if (body.isSuccess()){
            mSignData = body.getBody();
            initDetails();
        }else if (result_msg.contains("无可用") && result_msg.contains("证书") && result_msg.contains("需申请证书后再签署")){
            showNoCertDialog(result_msg);
        }else {
            toast(body.getResult_msg());
        }
    }

    /**
     * A dismissible dialog with the server's message. Confirm closes it and opens
     * CloudCertApplyActivity.
     */
    private void showNoCertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_cert, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_refuse_bg);
        dialog.show();
        TextView tvMessage = view.findViewById(R.id.dialog_tv_content);
        tvMessage.setText(message);
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v->{
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            skip(CloudCertApplyActivity.class);
        });
    }

    /**
     * Only a successful response updates isFree; otherwise it keeps its false default.
     */
    @Override
    public void doQueryNoSignResult(BooleanResponse body) {
        if (body.isSuccess()){
            isFree = body.isBody();
        }
    }

    /**
     * Copies the certificate, CI and seal counts into the stored UserOrg and writes it back.
     * checkCertAndLicenses then reads the updated copy.
     */
    @Override
    public void getCertCiResult(UserOrgCiResponse body) {
        if (body.isSuccess()) {
            UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
            userOrg.setCertNumber(body.getBody().getCertNumber());
            userOrg.setCiNumber(body.getBody().getCiNumber());
            userOrg.setSealNumber(body.getBody().getSealNumber());
            SPUtil.put("USERORG", userOrg);
            checkCertAndLicenses();
        }
    }

    /**
     * Result of doQueryP7Sign, handled the same way as doDataSignResult.
     */
    @Override
    public void doP7SignResult(SignDataResponse body) {
        String result_msg = body.getResult_msg();
        if (body.isSuccess()){
            mSignData = body.getBody();
            initDetails();
        }else if (result_msg.contains("无可用") && result_msg.contains("证书") && result_msg.contains("需申请证书后再签署")){
            showNoCertDialog(result_msg);
        }else {
            toast(body.getResult_msg());
        }
    }

    @Override
    public void getReveiversResult(ReceiversResponse body) {
        // Receivers and the finished flag are set only on success; on failure the old list stays
        // and a toast appears.
        if (body.isSuccess()){
            mReceivers = body.getBody().getReceivers();
            mSignFinish = body.getBody().getDataBase().getSignStatus() == 3;
            ReceiversResponse.InvalidDataInfo invalidDataInfo = body.getBody().getInvalidDataInfo();
            if (invalidDataInfo != null){
                // the invalidation is shown as an extra step in the sign process
                ReceiversResponse.Receivers error = new ReceiversResponse.Receivers();
                // Process status -1 marks this entry as the invalidation step, separate from the
                // real receivers.
                error.setProcessStatus(-1);
                error.setUname(invalidDataInfo.getUname());
                error.setCreateTime(invalidDataInfo.getCreateTime());
                error.setDataBaseId(invalidDataInfo.getDataBaseId());
                error.setId(invalidDataInfo.getId());
                mReceivers.add(error);
            }
            // The title-bar action that opens the process dialog is added only when there is at
            // least one entry, counting the invalidation step.
            if (!mReceivers.isEmpty()){
                setDis2Title(Color.BLACK, "签署流程",v->{
                    showSignProcessDialog();
                });
            }
        }else {
            toast(body.getResult_msg());
        }
    }

    /**
     * Confirmation dialog for cancelling outside mobile-certificate mode; no pin is asked.
     */
    public void showAbabdonDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_ababdon, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_refuse_bg);
        dialog.show();
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v->{
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            mPresenter.doAbabdonSign(mSignData.getId());
        });
    }

    /**
     * Lists mReceivers in a new SignProcessAdapter each time it opens, so it reflects the latest
     * receivers result.
     */
    public void showSignProcessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sign_process, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_refuse_bg);
        dialog.show();

        ImageView mImgFinished = view.findViewById(R.id.adapter_sign_process_img_finish);
        // INVISIBLE rather than GONE keeps the mark's space in the layout when signing is
        // unfinished.
        if(!mSignFinish){
            mImgFinished.setVisibility(View.INVISIBLE);
        }else {
            mImgFinished.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.dialog_close).setOnClickListener(v -> {
            dialog.dismiss();
        });
        ListView listView = view.findViewById(R.id.dialog_lv);
        SignProcessAdapter adapter = new SignProcessAdapter(mContext);
        listView.setAdapter(adapter);
        adapter.setData(mReceivers);

    }


    /**
     * Offers to apply for a certificate or a seal when the organisation has none.
     */
    public void checkCertAndLicenses(){
        // The certificate check comes first. A count of 0 offers type 2 and skips the seal check;
        // otherwise a seal count of 0 offers type 4, and nonzero counts show nothing. Exceptions
        // are caught and printed.
        try {
            UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
            if (userOrg != null) {
                int certNumber = userOrg.getCertNumber();
                int sealNumber = userOrg.getSealNumber();
                if (certNumber == 0) {
                    showCertDialog(2);
                } else {
                    if (sealNumber == 0) {
                        showCertDialog(4);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param type
     * 2 no certificate
     * 4 no seal
     */
    private void showCertDialog(int type) {
        String contents = "";
        switch (type){
            case 2:
                contents = "暂无证书,去申请";
                break;
            case 4:
                contents = "暂无印章,去申请";
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        // Neither an outside touch nor back closes it; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(contents);

        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v->{
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // The same type picks the target: 2 opens certificate application, 4 opens seal
            // application.
            switch (type) {
                case 2:
                    skip(CloudCertApplyActivity.class);
                    break;
                case 4:
                    skip(SignetApplyActivity.class);
                    break;
            }
        });
    }

    public void showCertDialog(String contents) {
        // Returns early while an earlier certificate dialog is still showing, so repeated
        // certificate results open at most one.
        if (mCertDialog!= null && mCertDialog.isShowing()){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_apply, null, false);
        builder.setView(view);
        // A new dialog replaces the field each time, and the button handlers act on that field.
        mCertDialog = builder.create();
        mCertDialog.setCanceledOnTouchOutside(false);
        mCertDialog.setCancelable(false);
        mCertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mCertDialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(contents);

        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v->{
            mCertDialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mCertDialog.dismiss();
            // Confirm opens DunCertActivity with a plain intent that carries no extras.
            mContext.startActivity(new Intent(mContext ,DunCertActivity.class));
        });
    }

}
