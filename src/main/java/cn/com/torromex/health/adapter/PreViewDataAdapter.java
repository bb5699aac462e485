/*
 * Shows a preview as a list of key/value rows, putting the key and value of each KeyValue item
 * into two text views of the details layout. Rows get no tap handling of their own here.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.KeyValue;

/**
 * description 预览数据
 */
public class PreViewDataAdapter extends BaseListAdapter<KeyValue, PreViewDataAdapter.PreViewDataHolder> {

    public PreViewDataAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public PreViewDataHolder bindHoler(int position, View view) {
        return new PreViewDataHolder(position, view);
    }

    @Override
    protected void convert(final PreViewDataHolder holder, int position, KeyValue list) {
        holder.mTvKey.setText(list.getKey());
        holder.mTvValue.setText(list.getValue());
    }


    /**
     * Every position uses the same details layout.
     */
    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_details;
    }

    /**
     * initView finds the key and value text views by id; convert writes into them on each bind.
     */
    public static class PreViewDataHolder extends BaseViewHolder {


        private TextView mTvKey;
        private TextView mTvValue;

        public PreViewDataHolder(int holderId, View convertView) {
            super(holderId, convertView);
        }

        @Override
        protected void initView(int holderId, View convertView) {
            mTvKey = convertView.findViewById(R.id.adapter_details_tv_key);
            mTvValue = convertView.findViewById(R.id.adapter_details_tv_value);
        }
    }
}
