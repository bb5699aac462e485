/*
 * Lists sex options as single-text rows and passes the tapped option with its position to the
 * inherited item listener.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.Sex;

public class SexAdapter extends BaseListAdapter<Sex, SexAdapter.SexHolder> {

    public SexAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public SexHolder bindHoler(int position, View view) {
        return new SexHolder(position, view);
    }

    @Override
    protected void convert(final SexHolder holder, final int position, final Sex list) {
        holder.tvSex.setText(list.getSex());

        // A new listener on each bind captures this row's position and option, so a reused view
        // never reports the row it showed earlier.
        holder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, list);
                }
            }
        });
    }

    /**
     * Every position uses the same adapter_sex layout.
     */
    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_sex;
    }

    /**
     * Holds the one text view, found in initView by the tv_sex id.
     */
    public static class SexHolder extends BaseViewHolder {
        private TextView tvSex;

        public SexHolder(int holderId, View convertView) {
            super(holderId, convertView);
        }

        @Override
        protected void initView(int holderId, View convertView) {
            tvSex = convertView.findViewById(R.id.tv_sex);
        }
    }
}
