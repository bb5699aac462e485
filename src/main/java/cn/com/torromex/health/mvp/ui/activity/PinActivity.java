/*
 * Menu screen for the certificate password, with rows that open the change, reset and free
 * screens. On every resume it asks the presenter for the free status and shows either a formatted
 * revoke date or an empty text.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.mvp.contract.IPinContract;
import cn.com.torromex.health.mvp.presenter.PinPresenter;
import cn.com.torromex.util.TimeUtil;

import com.yc.statusbar.bar.StateAppBar;

/**
 * 描述:证书密码
 */
public class PinActivity extends MVPActivity<PinPresenter> implements IPinContract.IPinView {

    private TextView mTvTime;

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_pin;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new PinPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("证照证书密码");
        mTvTime = findView(R.id.pin_tv_time);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        // The status is fetched here rather than in initData, so returning from PinFreeActivity or
        // the other screens shows a fresh value.
        super.onResume();
        //是否开启免密
        mPresenter.getFreeStatus();
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.pin_ll_change).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                skip(PinChangeActivity.class);
            }
        });

        findView(R.id.pin_ll_reset).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                skip(PinResetActivity.class);
            }
        });

        findView(R.id.pin_ll_free).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                skip(PinFreeActivity.class);
            }
        });
    }

    @Override
    public void getFreeStatusResult(PinFreeStatusResponse response) {
        if (response.isSuccess()) {
            // Active 0 clears the text. Any other value parses revokeDate as a long and formats it
            // as yyyy-MM-dd; a non-numeric string makes Long.parseLong throw
            // NumberFormatException.
            if (0 == response.getBody().getActive()) {
                mTvTime.setText("");
            } else {
                String date = TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(response.getBody().getRevokeDate()));
                mTvTime.setText(date);
            }
        } else {
            // On failure only the message is shown, and mTvTime keeps its last text.
            toast(response.getResult_msg());
        }
    }
}
