/*
 * Lists document types by name, one TextView per row, and forwards a tap on a row to the item
 * click listener with its position and item.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.DocTypeResponse;

public class DocTypeAdapter extends BaseListAdapter<DocTypeResponse.DocType, DocTypeAdapter.DocTypeHolder> {

    public DocTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public DocTypeHolder bindHoler(int viewType, View convertView) {
        return new DocTypeHolder(viewType, convertView);
    }

    @Override
    protected void convert(DocTypeHolder holder, final int position, final DocTypeResponse.DocType item) {
        holder.mTvName.setText(item.getName());

        // The position is captured at bind time, so the listener reports the position this view
        // last displayed.
        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, position, item);
        });
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_doc_type;
    }

    public static class DocTypeHolder extends BaseViewHolder {

        private TextView mTvName;

        public DocTypeHolder(int viewType, View convertView) {
            super(viewType, convertView);
        }

        @Override
        protected void initView(int viewType, View convertView) {
            // The row's root view is used directly as the name view, so adapter_doc_type must have
            // a TextView at its root, or this cast throws ClassCastException.
            mTvName = (TextView) convertView;
        }
    }
}
