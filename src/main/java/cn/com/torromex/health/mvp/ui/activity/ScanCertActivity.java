/*
 * Handles the certificate step for a scanned request: lists the user's certificates and confirms
 * the request with the chosen one, either by pin or, when pin-free applies, through a one-tap
 * authorisation dialog. initData starts four presenter requests whose answers may arrive in any
 * order. isFreeQueried and isCertPending let a single-certificate result wait for the pin-free
 * answer. The busiType of the static analysis picks which presenter check runs. After a successful
 * check it may move on to the auto-sign and pin-free setup screens, then closes.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.ScanCertAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.response.AnalysisResponse;
import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.mvp.contract.IScanCertContract;
import cn.com.torromex.health.mvp.presenter.ScanCertPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;

import com.yc.statusbar.bar.StateAppBar;

import java.util.Objects;

public class ScanCertActivity extends MVPActivity<ScanCertPresenter> implements IScanCertContract.IScanCertView {

    private ScanCertAdapter mAdapter;
    private ListView mListView;
    /**
     * The field is static and set only by start(), and initData checks it. Launching this
     * activity any other way closes it, and each start() overwrites the value shared by all
     * instances.
     */
    private static AnalysisResponse.Analysis mAnalysis;

    /**
     * Id of the certificate used for CAAPPSIGN checks; set by the single-certificate path or by a
     * tap on a list item.
     */
    private String mCertId ="";
    /**
     * Pin-free answer for this app; stays false if the query fails or is never made.
     */
    private boolean isFree =false;
    /**
     * True once the pin-free query has answered, or straight away when there is no appId to query.
     */
    private boolean isFreeQueried =false;
    /**
     * Set when a single certificate arrived before the pin-free answer; doQueryNoSignResult then
     * opens the dialog and clears it.
     */
    private boolean isCertPending =false;
    /**
     * Read by isOpenAutoSign to decide whether the auto-sign setup screen is still needed.
     */
    private boolean isAutoSign =false; //是否开启签名
    /**
     * Read by isOpenPinFree to decide whether the pin-free setup screen is still needed.
     */
    private boolean isFreeStatus =false; //是否开启免密

    /**
     * Kept so showCertDialog can avoid stacking a second copy over one still on screen.
     */
    private AlertDialog mCertDialog;

    /**
     * Stores the analysis before the launch so initData finds it; a null argument makes the new
     * screen close itself.
     */
    public static void start(Context context, AnalysisResponse.Analysis analysis) {
        mAnalysis = analysis;
        context.startActivity(new Intent(context, ScanCertActivity.class));
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ScanCertPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("我的证书");
        mListView = findView(R.id.scan_cert_list_view);
        mListView.setAdapter(mAdapter=new ScanCertAdapter(this));
    }

    @Override
    protected void initData() {
        if (mAnalysis == null){
            finish();
            return;
        }
        //查询是否是免密
        if (!TextUtils.isEmpty(mAnalysis.getAppId())){
            mPresenter.doQueryNoSign(mAnalysis.getAppId());
        }else {
            // With no appId nothing is queried, so isFree stays false and only the pin dialog is
            // ever used.
            isFreeQueried =true;
        }

        // The cert result may open a dialog. It waits for the pin-free answer, but isAutoSign and
        // isFreeStatus are read as they stand, which can be before their results.
        mPresenter.getCert(mAnalysis.getAppId());
        mPresenter.getAutoSignInfo();//获取自动签名状态
        mPresenter.getFreeStatus();  //获取免密签名状态
    }

    @Override
    protected void setListener() {
        addBackListener();
        // A tap selects that certificate; when pin-free is enabled in Config and granted for this
        // app it asks for one-tap approval, otherwise for the pin.
        mAdapter.setOnItemClickListener((view, position, item) -> {

            if (Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }

            mCertId = item.getId();
            if (Config.getPinFree()){
                if (isFree){
                    showAuthDialog();
                }else {
                    showPinDialog();
                }
            }else {
                showPinDialog();
            }
        });
    }

    @Override
    public void getCertResult(CertResponse certResponse) {
        if (certResponse.isSuccess()) {
            // A null body is handled the same as an empty list.
            boolean empty = certResponse.getBody() == null || certResponse.getBody().isEmpty();
            if(empty){
                showCertDialog("未检测到有效证书，请前往申请或更新证书");
            }else{
                mAdapter.setData(certResponse.getBody());
                // With exactly one certificate the dialog opens without a tap; with two or more
                // the user must pick one. Example: one cert, pin-free on, query still running, so
                // isCertPending is set and doQueryNoSignResult opens the dialog later.
                if(certResponse.getBody().size()==1){
                    mCertId =certResponse.getBody().get(0).getId();
                    if (Config.getPinFree()){
                        if (!isFreeQueried){
                            isCertPending =true;
                        }else if (isFree){
                            showAuthDialog();
                        }else {
                            showPinDialog();
                        }
                    }else {
                        showPinDialog();
                    }

                }
            }

        } else {
            // On failure only the message is shown; the list stays empty and no dialog opens.
            toast(certResponse.getResult_msg());
        }
    }

    /**
     * Asks for the certificate pin and sends it with the check chosen by busiType.
     */
    private void showPinDialog() {

        if (Config.getBanCert()){
            toast(getString(R.string.ban_cert));
            return;
        }

        SccaKeyBoard.create(mContext)
                .setHidden(true)
                .setBgHidden(true)
                .setOutSideClick(true)
                .setTitle("请输入证书密码")
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String pin) {
                        // LOGIN and SIGN confirm the scanned code by its uid, CAAPPSIGN signs with
                        // the selected certificate, and any other type sends nothing.
                        switch (mAnalysis.getBusiType()){
                            case "LOGIN":
                            case "SIGN":
                                mPresenter.doQrCodeCheck(pin,mAnalysis.getQrCodeUid());
                                break;
                            case "CAAPPSIGN":
                                mPresenter.doQrSignCheck(pin,mAnalysis.getDataBaseId(),"1",mCertId);
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void finish() {
                        toast("用户取消");
                        // Cancelling the pin entry closes the whole screen, unlike
                        // ScanAutoSignActivity where cancel only shows a toast.
                        mContext.finish();
                    }
                })
                .build()
                .show();
    }


    /**
     * One-tap authorisation sheet used when pin-free applies: full width, bottom-aligned, white,
     * with no dimming behind it, and not closable by tapping outside.
     */
    public void showAuthDialog(){

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_auth_login, null, false);

        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.white);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.dimAmount=0f;
        dialog.getWindow().setAttributes(attributes);

        view.findViewById(R.id.auth_login_tv_comfirm).setOnClickListener(v->{
            switch (mAnalysis.getBusiType()){
                case "LOGIN":
                case "SIGN":
                    // Sends an empty pin where showPinDialog sends the typed one; the other
                    // arguments are the same.
                    mPresenter.doQrCodeCheck("",mAnalysis.getQrCodeUid());
                    break;
                case "CAAPPSIGN":
                    mPresenter.doQrSignCheck("",mAnalysis.getDataBaseId(),"1",mCertId);
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        });

        view.findViewById(R.id.auth_login_tv_cancel).setOnClickListener(v-> {
            dialog.dismiss();
            mContext.finish();
        });

        TextView tvTitle = view.findViewById(R.id.auth_login_tv_title);
        TextView tvConfirm = view.findViewById(R.id.auth_login_tv_comfirm);
        // Only the texts change here: LOGIN and SIGN share the login wording, and other types keep
        // the layout's own text.
        switch (mAnalysis.getBusiType()){
            case "LOGIN":
                tvTitle.setText("授权使用该证书登录系统");
                tvConfirm.setText("确认登录");
                break;
            case "SIGN":
                tvTitle.setText("授权使用该证书登录系统");
                tvConfirm.setText("确认登录");
                break;
            case "CAAPPSIGN":
                tvTitle.setText("授权使用该证书签署");
                tvConfirm.setText("确认签署");
                break;
            default:
                break;
        }
    }
    
    
    /**
     * On success both setup checks run before finish(); on failure the message is shown and the
     * screen stays open for another try.
     */
    @Override
    public void doQrCodeCheckResult(BaseResponse baseResponse) {
        toast(baseResponse.getResult_msg());
        if (baseResponse.isSuccess()){
            isOpenAutoSign();
            isOpenPinFree();
            finish();
        }
    }

    @Override
    public void doQrSignCheckResult(BaseResponse baseResponse) {
        toast(baseResponse.getResult_msg());
        if (baseResponse.isSuccess()){
            isOpenAutoSign();
            isOpenPinFree();
            finish();
        }

    }

    
    /**
     * Moves to auto-sign setup only when the UI config allows it, the scanned request asks for it
     * with "1", and auto-sign is not already active. isAutoSign is false until
     * getAutoSignInfoResult says otherwise, so a slow or failed status query also leads here.
     */
    private void isOpenAutoSign(){
        boolean scanAutoSign = UiConfigUtil.isScanOrOpenAutoSign();
        if (scanAutoSign){
            if ("1".equals(mAnalysis.getEnableAutoSign())){ //0不开启.1开启
                if (!isAutoSign){
                    skip(ScanAutoSignActivity.class);
                }
            }
        }
    }
    
    /**
     * Same three checks for pin-free setup, using isPasswordFreeSan, getEnablePwdFree and
     * isFreeStatus.
     */
    private void isOpenPinFree(){

        if(UiConfigUtil.isPasswordFreeSan()){
            if ("1".equals(mAnalysis.getEnablePwdFree())){
                if (!isFreeStatus){
                    skip(ScanPinFreeActivity.class);
                }
            }
        }
    }

    @Override
    public void doQueryNoSignResult(BooleanResponse noSignResponse) {
        // A failed query shows a toast and leaves isFree unchanged, yet still counts as answered,
        // so a pending certificate does not wait forever.
        if (noSignResponse.isSuccess()){
            isFree = noSignResponse.isBody();
        }else {
            toast(noSignResponse.getResult_msg());
        }
        isFreeQueried =true;
        // Releases the single-certificate dialog held back by getCertResult; clearing the flag
        // first keeps it from firing twice.
        if (isCertPending){
            isCertPending =false;
            if (isFree){
                showAuthDialog();
            }else {
                showPinDialog();
            }
        }
    }

    @Override
    public void getAutoSignInfoResult(AutoSignResponse autoSignResponse) {
        // A failure shows a toast and keeps the previous value; an empty body means not active,
        // and only getActive() == 1 counts as active.
        if(autoSignResponse.isSuccess()){
            AutoSignResponse.AutoSign body = autoSignResponse.getBody();
            if (body==null){
                isAutoSign =false;
            }else {
                isAutoSign = autoSignResponse.getBody().getActive() == 1;
            }
        }else {
            toast(autoSignResponse.getResult_msg());
        }
    }

    public void showCertDialog(String content){

        if (mCertDialog!=null&&mCertDialog.isShowing()){
            return;
        }

        // The dialog cannot be dismissed by back or outside taps; only its two buttons close it,
        // and confirm opens CloudCertActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_apply, null, false);
        builder.setView(view);
        mCertDialog = builder.create();
        mCertDialog.setCanceledOnTouchOutside(false);
        mCertDialog.setCancelable(false);
        mCertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mCertDialog.show();

        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(content);

        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v->mCertDialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v->{
            mCertDialog.dismiss();
            mContext.startActivity(new Intent(mContext,CloudCertActivity.class));
        });
    }

    @Override
    public void getFreeStatusResult(PinFreeStatusResponse pinFreeStatusResponse) {
        // Unlike the auto-sign status, a failure here is silent and leaves isFreeStatus as it was;
        // a null body or any active value other than 1 means not enabled.
        if (pinFreeStatusResponse.isSuccess()){
            isFreeStatus = pinFreeStatusResponse.getBody() != null && pinFreeStatusResponse.getBody().getActive() == 1;
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_scan_cert;
    }

}
