/*
 * Lists the user's licenses with pull-to-refresh, and reloads the list on every onResume and after
 * a revoke succeeds. The "type" extra, 1 or 2, is passed to the adapter and decides whether the
 * create entry at the bottom is shown. Tapping an item opens a PIN keyboard. A non-empty PIN is
 * checked by the presenter before the detail screen opens, and an empty one opens the detail
 * screen directly. An item's operation buttons either revoke the license after a PIN prompt or
 * route an update request by the status and category code of its base info. The adapter's current
 * data also decides whether applying for a new license is allowed.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.LicensesAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.ElectBaseInfo;
import cn.com.torromex.health.entity.Licenses;
import cn.com.torromex.health.http.response.LicensesResponse;
import cn.com.torromex.health.mvp.contract.ILicensesContract;
import cn.com.torromex.health.mvp.presenter.LicensesPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

/**
 * 描述: 证照页面
 */
@SuppressWarnings("ALL")
public class LicensesActivity extends MVPActivity<LicensesPresenter> implements ILicensesContract.ILicensesView {

    /**
     * Writes the mode under the key "type", which beforeSetView reads with the same key.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, LicensesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private LicensesAdapter mAdapter;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private View mListViewEmpty;
    private int mType = 1;//1：我的证照、2：指定证照：默认1
    //我的证照 底部新增申请电子证照
    private View mCreateCert;

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_licenses;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            // The default of 1 applies when the key is absent. When the extras are null the call
            // throws, the catch only logs it, and mType keeps its initial 1.
            mType = getIntent().getExtras().getInt("type", 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mPresenter = new LicensesPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("我的证照");

        mCreateCert = findView(R.id.licenses_ll_create);

        mRefresh = findView(R.id.licenses_smart_refresh);
        // Only pull-to-refresh is enabled, because each load replaces the whole list and there are
        // no pages to append.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setEnableRefresh(true);

        mListViewEmpty = findView(R.id.list_empty);
        mListView = findView(R.id.licenses_list_view);
        // The adapter is assigned inline and then told the mode. A type other than 1 or 2 leaves
        // mCreateCert at its layout visibility.
        mListView.setAdapter(mAdapter = new LicensesAdapter(mContext));
        mAdapter.setType(mType);
        if (mType == 1) {
            mCreateCert.setVisibility(View.VISIBLE);
        } else if (mType == 2) {
            mCreateCert.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        // The list is fetched here rather than in initData, so it reloads each time the screen
        // comes back to the front, for example after returning from the apply or detail screens.
        super.onResume();
        /**刷新数据*/
        mPresenter.getLicenses();
    }

    @Override
    protected void setListener() {
        // Back always opens MainActivity and finishes this screen, instead of returning to
        // whatever screen was below it.
        addBackListener(false, v->{
            skip(MainActivity.class);
            finish();
        });
        //申请电子证照
        mCreateCert.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // Applying is allowed only while the loaded list is empty, so any existing entry
                // blocks it. Before the first load has filled the adapter, the check sees whatever
                // data it holds at that moment.
                if (mAdapter.getData().isEmpty()){
                    skip(LicensesApplyActivity.class);
                }else {
                    toast("你已申领过此类型证照");
                }
            }
        });
        //item点击
        mAdapter.setOnItemClickListener((view, position, licenses)-> {
            // Fingerprint and face input are offered only when UiConfigUtil.isBiometricSign() is
            // true, each with a PIN stored through SPUtil. Boolean.valueOf turns the pin-free
            // setting into true only for "true" in any letter case, and a null gives false.
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setOutSideClick(true)
                    .setTitle("请输入证照证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String pin) {
                            // Both modes behave the same. An empty PIN skips the check and opens
                            // the detail screen with that empty PIN. A non-empty PIN goes to
                            // doCheckPin, and doCheckPinResult opens the detail screen on success.
                            if (mType == 1 || mType == 2) {
                                if (TextUtils.isEmpty(pin))
                                    LicensesDetailActivity.start(mContext,licenses.getId(),pin);
                                else
                                    mPresenter.doCheckPin(pin,licenses.getId());
                            }
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    })
                    .setFinger(UiConfigUtil.isBiometricSign(),SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(UiConfigUtil.isBiometricSign(),SPUtil.get(Config.getFacePin(), String.class))
                    .setOnLineFree(Boolean.valueOf(Config.getPinFree()))
                    .build().show();
        });
        //item更新
        mAdapter.setOnOperaListener((btype,position,licenses)-> {
                // CANCEL opens the revoke prompt. UPDATE goes through the base-info routing only
                // when UiConfigUtil.isElectBaseData() is true, and otherwise opens
                // PhotoManagerActivity.
                switch (btype) {
                    case CANCEL: {
                        showCancelDialog(licenses);
                    }
                    break;
                     case UPDATE:
                         if (UiConfigUtil.isElectBaseData()) {
                             try {
                                 // Status 1 only shows a message, 2 opens ElectUpdateActivity with
                                 // the base info, and 3 opens the state screen by category code.
                                 // Any other status does nothing. A null base info, or a null
                                 // status when unboxed, throws and falls to the catch below.
                                 switch (licenses.getBaseInfo().getStatus()) {
                                     case 1://待审核
                                         toast("证照更新信息证照审核中");
                                         break;
                                     case 2://未通过
                                         ElectUpdateActivity.start(mContext, licenses.getBaseInfo());
                                         break;
                                     case 3://已通过
                                         //以下按具体业务来,目前仅支持这几种
                                         switch (licenses.getBaseInfo().getCode()) {
                                             case "DOCTOR":
                                                 ElectApplyStateActivity.start(mContext, ElectBaseInfo.builder()
                                                         .status(licenses.getBaseInfo().getStatus())//申请状态
                                                         .remark(licenses.getBaseInfo().getRemark())//拒绝原因
                                                         .name(licenses.getBaseInfo().getCategory())//申请证照类型
                                                         .realName(licenses.getBaseInfo().getDoctorName())//姓名
                                                         .level(licenses.getBaseInfo().getDoctorParcticelevel())//执业医生证等级
                                                         .categoryCode(licenses.getBaseInfo().getCode())//证照类型编码
                                                         .licensesBaseInfo(licenses.getBaseInfo())//电子证照身份信息
                                                         .build());
                                                 break;
                                             case "NURSE":
                                                 ElectApplyStateActivity.start(mContext, ElectBaseInfo.builder()
                                                         .status(licenses.getBaseInfo().getStatus())//申请状态
                                                         .remark(licenses.getBaseInfo().getRemark())//拒绝原因
                                                         .name(licenses.getBaseInfo().getCategory())//申请证照类型
                                                         .realName(licenses.getBaseInfo().getNurseName())//姓名
                                                         .level(licenses.getBaseInfo().getNurseTechpost())//执业护士证等级
                                                         .categoryCode(licenses.getBaseInfo().getCode())//证照类型编码
                                                         .licensesBaseInfo(licenses.getBaseInfo())//电子证照身份信息
                                                         .build());
                                                 break;
                                             case "PHARMACIST":
                                                 ElectApplyStateActivity.start(mContext, ElectBaseInfo.builder()
                                                         .status(licenses.getBaseInfo().getStatus())//申请状态
                                                         .remark(licenses.getBaseInfo().getRemark())//拒绝原因
                                                         .name(licenses.getBaseInfo().getCategory())//申请证照类型
                                                         .realName(licenses.getBaseInfo().getPharmacistName())//姓名
                                                         .level("")
                                                         .categoryCode(licenses.getBaseInfo().getCode())//证照类型编码
                                                         .licensesBaseInfo(licenses.getBaseInfo())//电子证照身份信息
                                                         .build());
                                                 break;
                                         }
                                         break;
                                 }
                             } catch (Exception e) {
                                 // Any exception on the routed path falls back to the same photo
                                 // screen as the non-base-data branch.
                                 PhotoManagerActivity.start(mContext, licenses);
                             }
                         } else {
                             PhotoManagerActivity.start(mContext, licenses);
                         }
                         break;
                }
        });
        // Pulling to refresh sends the same request as onResume, and getLicensesResult ends the
        // refresh animation.
        mRefresh.setOnRefreshListener(refreshLayout-> mPresenter.getLicenses());
    }

    /**
     * This prompt has no fingerprint, face or pin-free setup, unlike the item prompt, so the PIN
     * must be typed. The id and PIN go to revokeLicenses, and revokeLicensesResult handles the
     * reply.
     */
    public void showCancelDialog(Licenses licenses) {
        SccaKeyBoard.create(mContext)
                .setHidden(true)
                .setOutSideClick(true)
                .setTitle("确定要注销证照,请输入证照证书密码")
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String pin) {
                        mPresenter.revokeLicenses(licenses.getId(),pin);
                    }

                    @Override
                    public void finish() {
                        toast("用户取消");
                    }
                })
                .build().show();
    }


    @Override
    public void getLicensesResult(LicensesResponse response) {
        // The refresh animation is stopped first so that it ends on success, on an empty list and
        // on failure alike.
        mRefresh.finishRefresh();
        if (response.isSuccess()) {
            // A null body and an empty list are treated the same way: the empty view is shown and
            // the adapter is cleared.
            if (response.getBody() != null && !response.getBody().isEmpty()) {
                /**有数据*/
                mListViewEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mAdapter.setData(response.getBody());
            } else {
                /**无数据*/
                mListViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);

                mAdapter.clear();
            }
        } else {
            //清空数据
            mAdapter.clear();
            /**无数据*/
            mListViewEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            toast(response.getResult_msg());
        }
    }

    @Override
    public void revokeLicensesResult(BaseResponse response) {
        // The server message is shown for both outcomes, but the list is reloaded only after a
        // successful revoke.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            mPresenter.getLicenses();
        }
    }

    @Override
    public void doCheckPinResult(BaseResponse response, String licensesId, String pin) {
        // On success the detail screen opens with the id and PIN this method receives. On failure
        // only the message is shown and the keyboard is not opened again.
        if(response.isSuccess()){
            LicensesDetailActivity.start(mContext,licensesId,pin);
        } else {
            toast(response.getResult_msg());
        }
    }
}
