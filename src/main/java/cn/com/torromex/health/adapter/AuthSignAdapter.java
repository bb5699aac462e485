/*
 * List adapter for documents awaiting signature. Each row shows the file name, patient name, sex
 * and age, the document type, the update time, and a status badge chosen from signStatus and
 * processStatus. A tap on a row calls the inherited mOnItemClickListener with that row's SignData.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.util.TimeUtil;

public class AuthSignAdapter extends BaseListAdapter<SignData, AuthSignAdapter.AuthSignViewHolder> {

    public AuthSignAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_auth_sign;
    }

    @Override
    public AuthSignViewHolder bindHoler(int position, View convertView) {
        return new AuthSignViewHolder(position, convertView);
    }

    @Override
    protected void convert(AuthSignViewHolder holder, int position, SignData authSignData) {
        holder.tvFileName.setText(authSignData.getFileName());
        holder.tvName.setText(authSignData.getPatientName());
        // Sex "1" shows male; any other value, null included, shows female.
        holder.tvSex.setText("1".equals(authSignData.getPatientSex()) ? "男" : "女");
        // The age goes through %s, so a null age is shown as "null" before the suffix.
        holder.tvAge.setText(String.format("%s岁", authSignData.getPatientAge()));
        holder.tvType.setText(authSignData.getDocTypeName());
        // updateTime is a string parsed as a long before formatting; a null or non-numeric value
        // throws NumberFormatException.
        holder.tvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(authSignData.getUpdateTime())));
        // Each case sets the text, colour and background together; an unlisted signStatus leaves
        // the badge as last bound, which on a recycled row is another record's state.
        switch (authSignData.getSignStatus()) {
            case 1:
                //待他签署
                if (authSignData.getProcessStatus() == 1) {
                    holder.tvSign.setText("待他签署");
                    holder.tvSign.setTextColor(Color.BLACK);
                    holder.tvSign.setBackgroundResource(R.drawable.selector_sign_others);
                    //待我签署状态
                } else if (authSignData.getProcessStatus() == 2) {
                    holder.tvSign.setText("待我签署");
                    holder.tvSign.setTextColor(Color.WHITE);
                    holder.tvSign.setBackgroundResource(R.drawable.selector_login_sumbit);
                    //待他签署状态
                } else if (authSignData.getProcessStatus() == 3) {
                    holder.tvSign.setText("待他签署");
                    holder.tvSign.setTextColor(Color.BLACK);
                    holder.tvSign.setBackgroundResource(R.drawable.selector_sign_others);
                }
                break;
            // Status 2 uses the same highlighted style as processStatus 2.
            case 2:
                holder.tvSign.setText("患者签署");
                holder.tvSign.setTextColor(Color.WHITE);
                holder.tvSign.setBackgroundResource(R.drawable.selector_login_sumbit);
                break;
            case 3:
                holder.tvSign.setText("已签署");
                holder.tvSign.setTextColor(Color.BLACK);
                holder.tvSign.setBackgroundResource(R.drawable.selector_sign_others);
                break;
        }

        // Set again on every bind, so a recycled view reports the current record and position.
        holder.mConvertView.setOnClickListener(v -> {
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(v, position, authSignData);
            }
        });
    }

    public static class AuthSignViewHolder extends BaseViewHolder {

        private TextView tvFileName;
        private TextView tvName;
        private TextView tvSex;
        private TextView tvAge;
        private TextView tvType;
        private TextView tvTime;
        private TextView tvSign;

        public AuthSignViewHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            tvFileName = convertView.findViewById(R.id.adapter_auth_sign_data_tv_name);
            tvName = convertView.findViewById(R.id.adapter_auth_sign_data_tv_patient_name);
            tvSex = convertView.findViewById(R.id.adapter_auth_sign_data_tv_patient_sex);
            tvAge = convertView.findViewById(R.id.adapter_auth_sign_data_tv_patient_age);
            tvType = convertView.findViewById(R.id.adapter_auth_sign_data_tv_type);
            // tvTime is bound to the view whose id ends in volid; it shows the update time.
            tvTime = convertView.findViewById(R.id.adapter_auth_sign_data_tv_patient_volid);
            tvSign = convertView.findViewById(R.id.adapter_auth_sign_data_tv_sign);
        }
    }


}
