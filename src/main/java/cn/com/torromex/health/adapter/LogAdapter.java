/*
 * Shows signing-log entries as rows with the transaction number, signing time and business type,
 * and reports each row tap with its entry through the inherited item listener.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.LogResponse;
import cn.com.torromex.util.TimeUtil;

/**
 * description 日志
 */
public class LogAdapter extends BaseListAdapter<LogResponse.Log, LogAdapter.LogHolder> {

    public LogAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public LogHolder bindHoler(int position, View view) {
        return new LogHolder(position, view);
    }

    @Override
    protected void convert(final LogHolder holder, final int position, final LogResponse.Log list) {
        holder.tvNo.setText(String.format("业务流水号:%s", list.getTransId()));
        // createTime is a numeric string that Long.parseLong turns into a long for
        // TimeUtil.getTime to format from year through second. A null or non-numeric value makes
        // parseLong throw, which stops this bind.
        holder.tvTime.setText(String.format("签名时间:%s", TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(list.getCreateTime()))));
        holder.tvType.setText(list.getBusiType());

        // A new listener on every bind ties the tap to this row's position and entry, not to the
        // row the reused view showed before.
        holder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, list);
                }
            }
        });
    }


    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_log;
    }

    /**
     * initView finds the three text views by id in the row layout.
     */
    public static class LogHolder extends BaseViewHolder {

        private TextView tvNo;
        private TextView tvTime;
        private TextView tvType;

        public LogHolder(int holderId, View convertView) {
            super(holderId, convertView);
        }

        @Override
        protected void initView(int holderId, View convertView) {
            tvNo = convertView.findViewById(R.id.adapter_record_tv_no);
            tvTime = convertView.findViewById(R.id.adapter_record_tv_time);
            tvType = convertView.findViewById(R.id.adapter_record_tv_type);
        }
    }
}
