/*
 * Shows a paged log list filtered by an optional start and end date, each picked into its own text
 * view. loadRefresh and loadMore read both dates, reject a range whose start is after its end, and
 * ask the presenter for 20 entries per page. getLogListResult replaces or extends the adapter and
 * steps mPageAt back when a later page comes back empty or fails. Pull gestures are allowed only
 * for a user whose stored record passes isActive; other users get a dialog leading to real-name
 * verification. Picking a date reloads from page 1, and tapping a row opens its details by
 * transaction id.
 */
package cn.com.torromex.health.mvp.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.LogAdapter;
import cn.com.torromex.health.http.response.LogDetailsResponse;
import cn.com.torromex.health.http.response.LogResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.ILogContract;
import cn.com.torromex.health.mvp.presenter.LogPresenter;
import cn.com.torromex.health.mvp.ui.activity.LogDetailsActivity;
import cn.com.torromex.health.mvp.ui.activity.RealNameActivity;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.TimeUtil;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.Calendar;
import java.util.Date;

public class LogFragment extends MVPFragment<LogPresenter> implements ILogContract.ILogView {
    /**
     * One shared instance until it is destroyed; getInstance then makes a new one.
     */
    static LogFragment mInstance;
    private TextView mTvStartTime;
    private TextView mTvEndtime;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private View mListViewEmpty;
    private LogAdapter mAdapter;
    /**
     * Page number of the last request, starting at 1. Each page holds 20 entries.
     */
    private int mPageAt = 1;

    public static LogFragment getInstance() {
        if (mInstance == null) {
            mInstance = new LogFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance from clearing a newer one that getInstance
        // has already created.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_log;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new LogPresenter(this);
    }

    @Override
    protected void initView() {
        setTitle("日志");

        mTvStartTime = findView(R.id.log_tv_starttime);
        mTvEndtime = findView(R.id.log_tv_endtime);

        mRefresh = findView(R.id.log_smart_refresh);
        mListViewEmpty = findView(R.id.list_empty);
        mListView = findView(R.id.log_listview);
        mListView.setAdapter(mAdapter = new LogAdapter(mContext));
    }

    @Override
    protected void initData() {
        // The first load runs without the isActive check that pull gestures go through.
        loadRefresh();
    }

    @Override
    protected void setListener() {
        mTvStartTime.setOnClickListener((v) -> showTimePicker((TextView) v));
        mTvEndtime.setOnClickListener((v) -> showTimePicker((TextView) v));
        mRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The spinner is finished before the dialog appears, so it does not keep spinning
                // behind it.
                if (!isActive()) {
                    refreshLayout.finishLoadMore();
                    showActiveDialog();
                } else
                    loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (!isActive()) {
                    refreshLayout.finishRefresh();
                    showActiveDialog();
                } else
                    loadRefresh();
            }
        });
        mAdapter.setOnItemClickListener((view, position, item) ->
                LogDetailsActivity.start(mContext, item.getTransId()));
    }

    public void loadRefresh() {
        String startTime = mTvStartTime.getText().toString();
        String endTime = mTvEndtime.getText().toString();
        // Dates are compared only when both are set. If either is empty, the request goes out with
        // an empty string for that bound.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            String FORMAT_FULL_DATE = "yyyy-MM-dd";
            // Parsed with yyyy-MM-dd, the same pattern the picker writes into the text views.
            Date d1 = TimeUtil.getDataTime(FORMAT_FULL_DATE, startTime);
            Date d2 = TimeUtil.getDataTime(FORMAT_FULL_DATE, endTime);
            // after() is strictly later, so a start and end on the same day pass.
            if (d1.after(d2)) {
                toast("开始时间晚于结束时间");
                mListViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                // Resetting to 1 makes the next loadMore ask for page 2.
                mPageAt=1;
                mRefresh.finishRefresh();
                return;
            }
        }
        mPresenter.getLogList(startTime, endTime, mPageAt=1, 20);
    }

    public void loadMore() {
        String startTime = mTvStartTime.getText().toString();
        String endTime = mTvEndtime.getText().toString();

        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            String FORMAT_FULL_DATE = "yyyy-MM-dd";
            Date d1 = TimeUtil.getDataTime(FORMAT_FULL_DATE, startTime);
            Date d2 = TimeUtil.getDataTime(FORMAT_FULL_DATE, endTime);
            // Unlike loadRefresh, a rejected range leaves mPageAt unchanged here.
            if (d1.after(d2)) {
                toast("开始时间晚于结束时间");
                mListViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mRefresh.finishLoadMore();
                return;
            }
        }

        mPresenter.getLogList(startTime, endTime, ++mPageAt, 20);
    }

    public boolean isActive() {
        // Reads the user record saved under "USER". A missing record counts as inactive, and the
        // live result must equal the string "1" exactly.
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        return user != null && "1".equals(user.getLiveResult());
    }

    private void showActiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        final Dialog dialog = builder.create();
        // The dialog cannot be closed by the back key or an outside tap, so only its two buttons
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("您未进行实名认证，请先实名认证！");
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener((v) -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dialog.dismiss();
            skip(RealNameActivity.class);
        });
    }


    public void showTimePicker(TextView tv) {
        //时间选择器
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the date already shown in the text view, or on the current time when
        // the view is empty.
        String timeMillis = tv.getText().toString();
        if (!TextUtils.isEmpty(timeMillis)) {
            calendar = TimeUtil.getCalendar("yyyy-MM-dd", tv.getText().toString());
        }
        // On confirm, the date is written as yyyy-MM-dd, its milliseconds are stored as the view's
        // tag, and page 1 is reloaded. The builder keeps the last setOutSideCancelable value, so
        // an outside tap closes the picker. The type array shows only the year, month and day
        // columns.
        TimePickerBuilder builder = new TimePickerBuilder(mContext, (date, v) -> {
            tv.setText(TimeUtil.getTime("yyyy-MM-dd", date.getTime()));
            tv.setTag(String.valueOf(date.getTime()));
            loadRefresh();
        })
                .setOutSideCancelable(false)
                .setSubmitColor(Color.parseColor("#17CB8E"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#17CB8E"))//取消按钮文字颜色
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(calendar)
                .setOutSideCancelable(true)
                .isCyclic(true);
        TimePickerView pickerView = builder.build();
        pickerView.show();
    }

    @Override
    public void getLogListResult(LogResponse result) {
        // Both spinners are stopped whichever kind of request this reply answers.
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();
        if (result.isSuccess()) {
            // On page 1, a null or empty list shows the empty view; otherwise the adapter's data
            // is replaced.
            if (mPageAt == 1) {
                if (result.getBody().getList()==null||result.getBody().getList().isEmpty()) {
                    mListViewEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListViewEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setData(result.getBody().getList());
                }
            } else {
                // On a later page, an empty list steps mPageAt back. With pages 1 and 2 loaded, an
                // empty page 3 returns mPageAt to 2, so the next pull asks for page 3 again.
                mListView.setVisibility(View.VISIBLE);
                if (result.getBody().getList()==null||result.getBody().getList().isEmpty()) {
                    --mPageAt;
                } else {
                    mAdapter.addData(result.getBody().getList());
                }
            }
        } else {
            // On failure, the rows already shown stay, and the page is stepped back only above 1,
            // so page 1 is never decremented to 0.
            if (mPageAt > 1) {
                --mPageAt;
            }
            toast(result.getResult_msg());
        }
    }

    @Override
    public void getLogDetailsResult(LogDetailsResponse result) {

    }

    @Override
    public void getPdfResult(String result) {

    }
}
