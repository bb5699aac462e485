/*
 * Builds an authorization request: the user adds signatories through AuthAddActivity, picks a
 * deadline in a date-time picker, and submits both to AuthApplyPresenter.doApplyAuth. People
 * returned from AuthAddActivity are merged into AuthSignatoryAdapter, and a count label follows
 * the adapter through its count listener. The deadline is kept twice on mTvEndTime: formatted text
 * for display, and epoch milliseconds as a string in its tag, which is what the apply button
 * reads. doApplyAuthResult shows the server message and closes the screen on success.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.AuthSignatoryAdapter;
import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.health.mvp.contract.IAuthApplyContract;
import cn.com.torromex.health.mvp.presenter.AuthApplyPresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.TimeUtil;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.Calendar;

public class AuthApplyActivity extends MVPActivity<AuthApplyPresenter> implements IAuthApplyContract.IAuthApplyView {
    private TextView mTvCount;//中间人数
    private ListView mListView;//中间的list列表
    private AuthSignatoryAdapter mAdapter;
    private TextView mTvEndTime;//授权截止时间(时间选择器)

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new AuthApplyPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, -1);
        setTitle("申请授权");
        mListView = findView(R.id.auth_apply_list_p);
        mAdapter = new AuthSignatoryAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mTvCount = findView(R.id.auth_apply_p_count);
        mTvEndTime = findView(R.id.auth_apply_end_time);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener(false);

        // 2006 is the request code that onActivityResult matches to read the returned selection,
        // so the two values must stay equal.
        findView(R.id.auth_apply_btn_query).setOnClickListener(v -> AuthAddActivity.startForResult(mContext, 2006));

        mTvEndTime.setOnClickListener(v -> showTimePicker(mTvEndTime));

        mAdapter.setOnCountListener(count -> mTvCount.setText("已选择" + count + "人"));

        findView(R.id.auth_apply_btn_apply).setOnClickListener(v -> {
            // Only the people checked in the adapter are sent, not every person listed.
            ArrayList<Signatory> checked = mAdapter.getChecked();
            if (checked.isEmpty()) {
                toast("请先选择授权人");
                return;
            }
            // The tag, not the displayed text, is the source here; TextUtils.isEmpty treats an
            // unset, null tag as empty, so no date chosen means no request.
            String endtime = (String) mTvEndTime.getTag();
            if (TextUtils.isEmpty(endtime)) {
                toast("请先选择截止时间");
                return;
            }
            // The millisecond string is parsed back to a long and reformatted as yyyy-MM-dd
            // HH:mm:ss for the presenter.
            mPresenter.doApplyAuth(checked, TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(endtime)));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, for any request code, is reported as a cancel and
        // ignored.
        if (resultCode != Activity.RESULT_OK) {
            toast("用户取消");
            return;
        }
        if (requestCode == 2006) {
            Bundle bundle = data.getExtras();
            // The list arrives under "result", the key AuthAddActivity uses when confirming.
            ArrayList<Signatory> result = (ArrayList<Signatory>) bundle.getSerializable("result");
            for (Signatory signatory : result) {
                // Adding only when hasData returns false merges new picks into the existing list
                // rather than replacing it.
                if (!mAdapter.hasData(signatory)) {
                    mAdapter.add(signatory);
                }
            }
            mAdapter.notifyDataSetChanged();
            // After the merge, the label shows the adapter's total item count.
            mTvCount.setText("已选择" + mAdapter.getCount() + "人");
        }
    }

    public void showTimePicker(TextView view) {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // If a deadline was chosen before, the picker reopens on it by parsing the displayed text;
        // otherwise it opens on the current time.
        if (!TextUtils.isEmpty(view.getText().toString())) {
            selectedDate = TimeUtil.getCalendar("yyyy-MM-dd HH:mm:ss", view.getText().toString());
        }
        // Takes the year, month and day from the current time. The month is reduced by one because
        // Calendar months start at 0, so "03" becomes 2. Hour, minute and second keep the values
        // set by getInstance().
        startDate.set(Integer.parseInt(TimeUtil.getTime("yyyy", System.currentTimeMillis())), Integer.parseInt(TimeUtil.getTime("MM", System.currentTimeMillis())) - 1, Integer.parseInt(TimeUtil.getTime("dd", System.currentTimeMillis())));//起始时间
        TimePickerView pvTime = new TimePickerBuilder(mContext, (date, v) -> {
            view.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", date.getTime()));
            view.setTag(String.valueOf(date.getTime()));
        }).setOutSideCancelable(false)
                .setSubmitColor(Color.parseColor("#17CB8E"))
                .setCancelColor(Color.parseColor("#17CB8E"))
                .setOutSideCancelable(true)
                .setType(new boolean[]{true, true, true, true, true, true})
                .setDate(selectedDate)
                .setRangDate(startDate, null)
                .isCyclic(true)
                .build();
        pvTime.show();
    }

    @Override
    public void doApplyAuthResult(BaseResponse response) {
        toast(response.getResult_msg());
        if (response.isSuccess())
            finish();
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth_apply;
    }
}
