/*
 * Finds which hospital organizations a logged-in token belongs to and commits one choice before
 * moving on to the main screen. initData asks the presenter for the token's organizations.
 * getUserOrgResult either finishes on failure or hands the list to showHospitalDialog. A single
 * organization is picked automatically, while several are offered in a dialog. In both paths a
 * usable URL is required, and then the token, Config.QRDOMAIN, the organization and its UI config
 * are saved before initHospital is called. initResult then opens MainActivity on success or toasts
 * the error, and closes the screen.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.HospitalAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IHospitalContract;
import cn.com.torromex.health.mvp.presenter.HospitalPresenter;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.SPUtil;

import java.util.List;
import java.util.Objects;

public class HospitalActivity extends MVPActivity<HospitalPresenter> implements IHospitalContract.IHospitalView {
    private HospitalAdapter mHospitalAdapter;
    private String mToken;
    /**
     * Stays null when one organization is picked automatically, which is why initResult checks it
     * before dismissing.
     */
    private Dialog mHospitalDialog = null;

    /**
     * The caller supplies the token through the "token" extra that beforeSetView reads back.
     */
    public static void start(Context context, String token) {
        Intent intent = new Intent(context, HospitalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // With no extras, the exception is caught and mToken stays null, and that null is still
        // passed to getUserOrg in initData.
        try {
            mToken = getIntent().getExtras().getString("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new HospitalPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_hospital;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        mPresenter.getUserOrg(mToken);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void initResult(UserOrgCiResponse bean) {
        if (bean.isSuccess()) {
            skip(MainActivity.class);
        } else {
            toast(bean.getResult_msg());
        }
        // Dismissing here also fires the dismiss listener set in showHospitalDialog, which calls
        // finish as well.
        if (mHospitalDialog != null && mHospitalDialog.isShowing()) {
            mHospitalDialog.dismiss();
        }
        finish();
    }

    @Override
    public void getUserOrgResult(UserOrgResponse bean) {
        if (bean.isSuccess()) {
            showHospitalDialog(bean);
        } else {
            toast(bean.getResult_msg());
            finish();
        }
    }

    private void showHospitalDialog(UserOrgResponse bean) {
        // A null response or an empty list only toasts "no affiliated hospital found" and returns;
        // this branch does not close the screen.
        if (bean == null || bean.getBody() == null || bean.getBody().isEmpty()) {
            toast("未查询到所属医院");
            return;
        }
        List<UserOrgResponse.UserOrg> body = bean.getBody();
        if (body.size() == 1) {
            UserOrgResponse.UserOrg org = body.get(0);
            // With a single organization there is nothing else to choose, so a missing URL closes
            // the screen instead of waiting.
            if (isURLEmpty(org)) {
                toast("该医疗机构未绑定认证中台");
                finish();
                return;
            }
            // All four values are written before initHospital, so they are in place when it runs.
            // A blank config removes any UICONFIG left from an earlier choice.
            SPUtil.put("AUTHORIZATION", mToken);
            Config.QRDOMAIN = org.getUrl();
            SPUtil.put("USERORG", org);
            if (org.getConfig() != null && !org.getConfig().isEmpty()) {
                SPUtil.put("UICONFIG", org.getConfig());
            } else {
                SPUtil.remove("UICONFIG");
            }
            mPresenter.initHospital();
        } else {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_hospital, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(inflate);
            mHospitalDialog = builder.create();
            mHospitalDialog.setCanceledOnTouchOutside(false);
            mHospitalDialog.show();
            Objects.requireNonNull(mHospitalDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // Width is the screen width minus 32 dp of margin. Height wraps for up to three
            // entries and is otherwise half the screen height; for example, five entries on a 2000
            // px tall screen give 1000 px.
            double width = DimenUtil.getWidth() - DimenUtil.dip2px(16 * 2);
            mHospitalDialog.getWindow().setLayout((int) width, body.size() <= 3 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (DimenUtil.getHeight() * 0.5));
            mHospitalDialog.getWindow().setGravity(Gravity.CENTER);
            ListView listView = inflate.findViewById(R.id.dialog_hospital_lv);
            mHospitalAdapter = new HospitalAdapter(mContext, 1);
            listView.setAdapter(mHospitalAdapter);
            mHospitalAdapter.setData(body);
            // An entry without a usable URL is refused with a toast, and the dialog stays open so
            // another can be chosen.
            mHospitalAdapter.setOnItemClickListener((viewHolder, position, item) -> {
                if (isURLEmpty(item)) {
                    toast("该医疗机构未绑定认证中台");
                    return;
                }
                SPUtil.put("AUTHORIZATION", mToken);
                Config.QRDOMAIN = item.getUrl();
                SPUtil.put("USERORG", item);
                if (item.getConfig() != null && !item.getConfig().isEmpty()) {
                    SPUtil.put("UICONFIG", item.getConfig());
                } else {
                    SPUtil.remove("UICONFIG");
                }
                mPresenter.initHospital();
            });
            // Closing the dialog in any way closes this activity too.
            mHospitalDialog.setOnDismissListener(dialog -> finish());
        }
    }

    public boolean isURLEmpty(UserOrgResponse.UserOrg body) {
        return body == null || TextUtils.isEmpty(body.getUrl()) || !body.getUrl().contains("http");
    }
}
