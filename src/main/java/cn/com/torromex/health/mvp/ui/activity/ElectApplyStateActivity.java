/*
 * Shows the state of a license application passed in as a serialized ElectBaseInfo. Status 1 shows
 * the review section with the info as a single list row. Status 3 shows the rejection result with
 * its remark and a resubmit button. Other statuses show neither section. Resubmit opens the update
 * screen when licenses info is present, or the application form in update mode otherwise, and then
 * finishes.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.ElectApplyStateAdapter;
import cn.com.torromex.health.entity.ElectBaseInfo;
import cn.com.torromex.health.mvp.contract.IElectApplyStateContract;
import cn.com.torromex.health.mvp.presenter.ElectApplyStatePresenter;

import com.yc.statusbar.bar.StateAppBar;

public class ElectApplyStateActivity extends MVPActivity<ElectApplyStatePresenter> implements IElectApplyStateContract.IElectApplyStateView {

    private ElectBaseInfo mElectBaseInfo;
    private ElectApplyStateAdapter mAdapter;
    private ImageView mImgState;
    private TextView mTvState;
    private View mVResult;
    private ListView mListView;
    private View mVReview;

    public static void start(Context context, ElectBaseInfo electBaseInfo) {
        Intent intent = new Intent(context, ElectApplyStateActivity.class);
        Bundle bundle = new Bundle();
        // The key must match the one read back in beforeSetView.
        bundle.putSerializable("ElectBaseInfo", electBaseInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            // Missing extras or a value of the wrong type end in the catch, which asks the
            // activity to finish.
            mElectBaseInfo = (ElectBaseInfo) getIntent().getExtras().getSerializable("ElectBaseInfo");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        mPresenter = new ElectApplyStatePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        // Status decides which section in the shared layout is made visible; both sections start
        // out hidden there.
        switch (mElectBaseInfo.getStatus()) {
            case 1:
                //审核状态
                setTitle("申请证照");
                mVReview = findView(R.id.elect_apply_state_review);
                mListView = findView(R.id.elect_apply_state_list_view);
                mListView.setAdapter(mAdapter = new ElectApplyStateAdapter(mContext));
                mVReview.setVisibility(View.VISIBLE);
                // The single application record is the only row in the list.
                mAdapter.addData(mElectBaseInfo);
                break;
            case 3:
                setTitle("审核未通过");
                mVResult = findView(R.id.elect_apply_result);
                mVResult.setVisibility(View.VISIBLE);
                mImgState = findView(R.id.elect_apply_result_img_state);
                mTvState = findView(R.id.elect_apply_result_tv_state);
                mTvState.setText("审核未通过");
                mImgState.setImageResource(R.mipmap.ic_apply_cert_state_failed);
                TextView tvMsg = findView(R.id.elect_apply_result_tv_msg);
                tvMsg.setVisibility(View.VISIBLE);
                // The reviewer's remark is shown after the prefix as stored, even when it is
                // empty.
                tvMsg.setText("审核结果:" + mElectBaseInfo.getRemark());
                findView(R.id.elect_apply_result_tv_submit).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        addBackListener();
        // The listener is set for every status, but the button is only made visible for status 3.
        findView(R.id.elect_apply_result_tv_submit).setOnClickListener(v -> {
            if (mElectBaseInfo != null && mElectBaseInfo.getLicensesBaseInfo() != null) {
                ElectUpdateActivity.start(mContext, mElectBaseInfo.getLicensesBaseInfo());
            } else {
                ElectApplyActivity.startUpdate(mContext);
            }
            // Finishing means Back from the update screens skips this result page.
            finish();
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_elect_apply_state;
    }

}
