/*
 * Displays elect license application entries: certificate name, holder name and a level value
 * whose caption depends on the category code. Each bound row then gets the same fixed visibility
 * state, so which controls appear does not depend on the item.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.ElectBaseInfo;

public class ElectApplyStateAdapter extends BaseListAdapter<ElectBaseInfo, ElectApplyStateAdapter.LicensesHolder> {

    public ElectApplyStateAdapter(Context context) {
        super(context);
    }

    @Override
    public LicensesHolder bindHoler(int viewType, View convertView) {
        return new LicensesHolder(viewType, convertView);
    }

    @Override
    protected void convert(LicensesHolder holder, int position, ElectBaseInfo item) {
        holder.mTvCertName.setText(item.getName());
        holder.mTvName.setText(item.getRealName());
        // DOCTOR, NURSE and PHARMACIST each set their own caption and then the level value.
        // Calling equals on the literal means a null category code just fails all three tests
        // instead of throwing.
        if ("DOCTOR".equals(item.getCategoryCode())) {
            holder.mTvLevelTitle.setText("执业级别:");
            holder.mTvLevel.setText(item.getLevel());
        } else if ("NURSE".equals(item.getCategoryCode())) {
            holder.mTvLevelTitle.setText("技术职称:");
            holder.mTvLevel.setText(item.getLevel());
        } else if ("PHARMACIST".equals(item.getCategoryCode())) {
            holder.mTvLevelTitle.setText("执业类别:");
            holder.mTvLevel.setText(item.getLevel());
        }

        // Applied to every row whatever its data: the validity image is hidden, and the operation
        // row and show image are visible.
        holder.mImgVolid.setVisibility(View.GONE);
        holder.mOperaRoot.setVisibility(View.VISIBLE);
        holder.mImgShow.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_elect_apply_state;
    }

    /**
     * initView looks up the views of adapter_elect_apply_state by id; a field is null if the
     * layout lacks that id.
     */
    public static class LicensesHolder extends BaseViewHolder {

        public TextView mTvName;
        public TextView mTvCertName;
        public ImageView mImgVolid;
        public TextView mTvLevelTitle;
        public TextView mTvLevel;
        public View mOperaRoot;
        public TextView mTvUpdate;
        public TextView mTvCancel;
        public ImageView mImgShow;

        public LicensesHolder(int viewType, View convertView) {
            super(viewType, convertView);
        }

        @Override
        protected void initView(int viewType, View convertView) {
            mTvName = (TextView) convertView.findViewById(R.id.adapter_licenses_tv_name);
            mTvCertName = (TextView) convertView.findViewById(R.id.adapter_licenses_tv_cert_name);
            mImgVolid = (ImageView) convertView.findViewById(R.id.adapter_licenses_img_volid);
            mTvLevelTitle = (TextView) convertView.findViewById(R.id.adapter_licenses_tv_level_title);
            mTvLevel = (TextView) convertView.findViewById(R.id.adapter_licenses_tv_level);
            mOperaRoot = convertView.findViewById(R.id.adapter_licenses_opera_root);
            mTvUpdate = (TextView) convertView.findViewById(R.id.adapter_licenses_tv_update);
            mTvCancel = (TextView) convertView.findViewById(R.id.adapter_licenses_tv_cancel);
            mImgShow = (ImageView) convertView.findViewById(R.id.adapter_licenses_img_show);
        }
    }
}
