/*
 * Renders each signer of a document as one step of a vertical progress list, with connector lines,
 * a status icon, a status label and, where one applies, a time. Each bind sets every view it
 * changes, since row views are reused.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.ReceiversResponse;
import cn.com.torromex.util.TimeUtil;

public class SignProcessAdapter extends BaseListAdapter<ReceiversResponse.Receivers, SignProcessAdapter.SignatureHolder> {

    public SignProcessAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_sign_process;
    }

    @Override
    public SignatureHolder bindHoler(int position, View convertView) {
        return new SignatureHolder(position, convertView);
    }

    @Override
    protected void convert(SignatureHolder signatureHolder, final int position, ReceiversResponse.Receivers receivers) {
        signatureHolder.mTvName.setText(receivers.getUname());
        // The connector above is hidden on the first row and the one below on the last, using
        // INVISIBLE so spacing stays equal. With three rows, row 0 hides its top line, row 2 hides
        // its bottom line and row 1 shows both; a single row hides both.
        signatureHolder.mTvProcess1.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        signatureHolder.mTvProcess2.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        // Status 3 shows the finished icon, a grey 已签署 label and the sign date. Status -1 shows
        // the same icon with a red 已废弃 label and the create time. Any other status shows the
        // unfinished icon and a red 待签署 label, and hides the time.
        switch (receivers.getProcessStatus()) {
            case 3:
                signatureHolder.mImgStatus.setImageResource(R.mipmap.ic_process_finish);
                signatureHolder.mTvStatus.setText("已签署");
                signatureHolder.mTvStatus.setTextColor(Color.parseColor("#5E5E5E"));
                signatureHolder.mTvTime.setText(String.format("签署时间:  %s", TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", receivers.getSignDate())));
                signatureHolder.mTvTime.setVisibility(View.VISIBLE);
                break;
            case -1:
                signatureHolder.mImgStatus.setImageResource(R.mipmap.ic_process_finish);
                signatureHolder.mTvStatus.setText("已废弃");
                signatureHolder.mTvStatus.setTextColor(Color.parseColor("#F23939"));
                signatureHolder.mTvTime.setText(String.format("废弃时间:  %s", TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", receivers.getCreateTime())));
                signatureHolder.mTvTime.setVisibility(View.VISIBLE);
                break;
            default:
                signatureHolder.mImgStatus.setImageResource(R.mipmap.ic_process_unfinish);
                signatureHolder.mTvStatus.setText("待签署");
                signatureHolder.mTvStatus.setTextColor(Color.parseColor("#F23939"));
                // INVISIBLE rather than GONE keeps this row as tall as rows that show a time.
                signatureHolder.mTvTime.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Holds the row's views, looked up once in initView.
     */
    public static class SignatureHolder extends BaseViewHolder {

        private ImageView mImgStatus;
        private TextView mTvProcess1;
        private TextView mTvProcess2;
        private TextView mTvName;
        private TextView mTvStatus;
        private TextView mTvTime;

        public SignatureHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            mImgStatus = convertView.findViewById(R.id.adapter_sign_process_img_status);
            mTvProcess1 = convertView.findViewById(R.id.adapter_sign_process_tv1);
            mTvProcess2 = convertView.findViewById(R.id.adapter_sign_process_tv2);
            mTvName = convertView.findViewById(R.id.adapter_sign_process_tv_name);
            mTvStatus = convertView.findViewById(R.id.adapter_sign_process_tv_status);
            mTvTime = convertView.findViewById(R.id.adapter_sign_process_tv_time);
        }
    }

}
