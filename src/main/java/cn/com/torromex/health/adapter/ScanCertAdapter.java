/*
 * Shows certificate entries with the CA name, holder name and validity range, and each row tap
 * passes its Cert and position to the inherited item listener.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.util.TimeUtil;

/**
 * description 长时效证书
 */
public class ScanCertAdapter extends BaseListAdapter<Cert, ScanCertAdapter.ScanCertHolder> {

    public ScanCertAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public ScanCertHolder bindHoler(int position, View view) {
        return new ScanCertHolder(position, view);
    }

    @Override
    protected void convert(final ScanCertHolder holder, int position, Cert list) {
        holder.mTvCAName.setText(list.getCaName());
        holder.mTvName.setText(list.getRealName());
        // notBefore and notAfter are numeric strings parsed to long and formatted as
        // year-month-day, then joined by 至 into one "start至end" range text. A null or non-numeric
        // bound makes parseLong throw.
        holder.mTvVolid.setText(String.format("%s至%s",
                TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(list.getNotBefore())),
                TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(list.getNotAfter()))));

        // Set again on every bind so the lambda holds this row's position and item.
        holder.mConvertView.setOnClickListener((v) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, list);
            }
        });
    }


    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_scan_cert;
    }

    /**
     * The three fields are public and are set by id in initView from the adapter_scan_cert layout.
     */
    public static class ScanCertHolder extends BaseViewHolder {


        public TextView mTvCAName;
        public TextView mTvName;
        public TextView mTvVolid;

        public ScanCertHolder(int holderId, View convertView) {
            super(holderId, convertView);
        }

        @Override
        protected void initView(int holderId, View convertView) {
            mTvName = convertView.findViewById(R.id.adapter_scan_auth_tv_name);
            mTvCAName = convertView.findViewById(R.id.adapter_scan_auth_tv_ca);
            mTvVolid = convertView.findViewById(R.id.adapter_scan_auth_tv_volid);
        }
    }
}
