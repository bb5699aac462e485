/*
 * List adapter for authorization records, seen from one of two sides chosen by setType. convert
 * fills each row: type 0 shows the grantee's name and department, and type 1 shows the grantor's.
 * The record's status code decides which of the operation bar, apply button, details button and
 * reason row are visible. A tap on a row goes to the inherited mOnItemClickListener, and a tap on
 * a button goes to OnItemOperaListener with DETAIL or DEAL.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.AuthRecord;
import cn.com.torromex.util.TimeUtil;

public class AuthAdapter extends BaseListAdapter<AuthRecord, AuthAdapter.AuthHolder> {
    /*0 -- 我的授权  1 -- 授权给我*/
    private int type = 0;
    /**
     * Receiver for the details and apply buttons; while it is null, button taps do nothing.
     */
    private OnItemOperaListener mOnItemOperaListener;

    public AuthAdapter(Context context) {
        super(context);
    }

    /**
     * Applies only to rows bound afterwards; rows already on screen keep the old side until they
     * are bound again.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_auth;
    }

    @Override
    public AuthHolder bindHoler(int position, View convertView) {
        return new AuthHolder(position, convertView);
    }

    @Override
    protected void convert(AuthHolder holder, int position, AuthRecord authRecord) {
        // A type other than 0 or 1 leaves the name, department and type labels untouched, so a
        // recycled row keeps its previous values.
        if (type == 0) {
            holder.tvName.setText(authRecord.getGranteeName());
            holder.tvDept.setText(authRecord.getGranteeDept());
            holder.tvType.setVisibility(View.VISIBLE);
            // Record type 1 is labelled as granted to another person; any other value is labelled
            // as an application.
            holder.tvType.setText(authRecord.getType() == 1 ? "授权他人" : "申请授权");

        } else if (type == 1) {
            holder.tvName.setText(authRecord.getGrantorName());
            holder.tvDept.setText(authRecord.getGrantorDept());
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(authRecord.getType() == 1 ? "授权给我" : "申请授权");
        }
        holder.tvStatus.setText(authRecord.getStatusStr());
        // A date of 0 gives an empty string, which also clears text left over from a recycled row.
        holder.tvTime.setText(authRecord.getGrantDate() != 0 ? TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", authRecord.getGrantDate()) : "");
        holder.tvEndTime.setText(authRecord.getRevokeDate() != 0 ? TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", authRecord.getRevokeDate()) : "");
        // Status 3 hides the whole operation bar, including both buttons.
        holder.llOpera.setVisibility(3 == authRecord.getStatus() ? View.GONE : View.VISIBLE);
        // Apply shows only when type is 0 and status is 0. Example: type 0 with status 0 is
        // visible, type 0 with status 2 is gone, and type 1 is always gone.
        holder.btnApply.setVisibility(1 == type || authRecord.getStatus() != 0 ? View.GONE : View.VISIBLE);
        // Details shows only for status 1 or 3, though for status 3 its parent bar is already
        // hidden.
        holder.btnDetails.setVisibility(1 != authRecord.getStatus() && 3 != authRecord.getStatus() ? View.GONE : View.VISIBLE);
        // The reason row shows only for status 2.
        holder.llReason.setVisibility(2 != authRecord.getStatus() ? View.GONE : View.VISIBLE);
        holder.tvReason.setText(authRecord.getComment());

        // Listeners are set again on every bind, so a recycled view reports the record now at its
        // position.
        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, authRecord);
            }
        });

        holder.btnDetails.setOnClickListener(v -> {
            if (mOnItemOperaListener != null) {
                mOnItemOperaListener.onItemOpera(authRecord, Opera.DETAIL);
            }
        });

        holder.btnApply.setOnClickListener(v -> {
            if (mOnItemOperaListener != null) {
                mOnItemOperaListener.onItemOpera(authRecord, Opera.DEAL);
            }
        });
    }

    public static class AuthHolder extends BaseViewHolder {
        private TextView tvName;
        private TextView tvDept;
        private TextView tvType;
        private TextView tvStatus;
        private TextView tvTime;
        private TextView tvEndTime;
        private LinearLayout llReason;
        private TextView tvReason;
        private LinearLayout llOpera;
        private Button btnApply;
        private Button btnDetails;

        public AuthHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            tvName = convertView.findViewById(R.id.adapter_auth_tv_name);
            tvDept = convertView.findViewById(R.id.adapter_auth_tv_dept);
            tvType = convertView.findViewById(R.id.adapter_auth_tv_type);
            tvStatus = convertView.findViewById(R.id.adapter_auth_tv_status);
            tvTime = convertView.findViewById(R.id.adapter_auth_tv_time);
            tvEndTime = convertView.findViewById(R.id.adapter_auth_tv_endtime);
            llReason = convertView.findViewById(R.id.adapter_auth_ll_reason);
            tvReason = convertView.findViewById(R.id.adapter_auth_tv_reason);
            llOpera = convertView.findViewById(R.id.adapter_auth_ll_opera);
            btnApply = convertView.findViewById(R.id.adapter_auth_btn_apply);
            btnDetails = convertView.findViewById(R.id.adapter_auth_btn_details);
        }
    }

    public void setOnItemOperaListener(OnItemOperaListener onItemOperaListener) {
        this.mOnItemOperaListener = onItemOperaListener;
    }

    /**
     * DETAIL is sent by the details button and DEAL by the apply button.
     */
    public enum Opera {
        DETAIL, DEAL
    }

    public interface OnItemOperaListener {
        void onItemOpera(AuthRecord data, Opera opera);
    }
}
