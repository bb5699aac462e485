/*
 * Lists server entries by name and hands a tapped entry, with its position, to the inherited item
 * listener, which decides what to do with it.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.Server;

/**
 * description 服务器地址
 */
public class ServerAdapter extends BaseListAdapter<Server, ServerAdapter.ServerHolder> {

    public ServerAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public ServerHolder bindHoler(int position, View view) {
        return new ServerHolder(position, view);
    }

    @Override
    protected void convert(final ServerHolder holder, final int position, final Server list) {
        holder.textView.setText(list.getName());

        // Replaced on every bind so it reports this row and not the row the reused view showed
        // before.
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
        return R.layout.adapter_server;
    }

    /**
     * Holds the one name text view, found in initView by the adapter_tv_name id.
     */
    public static class ServerHolder extends BaseViewHolder {
        private TextView textView;

        public ServerHolder(int holderId, View convertView) {
            super(holderId, convertView);
        }

        @Override
        protected void initView(int holderId, View convertView) {
            textView = convertView.findViewById(R.id.adapter_tv_name);
        }
    }
}
