/*
 * Shows AutoSignData entries as a one-line list of their keys and forwards each row tap, with
 * position and item, to the item click listener.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.AutoSignData;

public class DataAdapter extends BaseListAdapter<AutoSignData, DataAdapter.DataHolder> {

    public DataAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(DataHolder holder, int position, final AutoSignData item) {
        // Only the key is shown; the other fields of the entry reach the listener through the item
        // argument.
        holder.textView.setText(item.getKey());
        // With no item click listener set, a tap does nothing.
        holder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, position, item);
            }
        });
    }

    @Override
    public DataHolder bindHoler(int viewType, View convertView) {
        return new DataHolder(viewType, convertView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_data;
    }

    public static class DataHolder extends BaseViewHolder {

        private TextView textView;

        public DataHolder(int viewType, View convertView) {
            super(viewType, convertView);
        }

        @Override
        protected void initView(int viewType, View convertView) {
            // getLayoutId's layout must contain adapter_data_tv_name, otherwise this field stays
            // null and convert fails on setText.
            textView = convertView.findViewById(R.id.adapter_data_tv_name);
        }
    }
}
