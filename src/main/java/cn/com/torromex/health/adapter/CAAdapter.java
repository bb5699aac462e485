/*
 * Lists certificate authorities by name and narrows them with a text filter. setData keeps the
 * full list in mBackData as well as in the displayed list. CAFilter always searches mBackData and
 * then swaps the displayed list for the result, so each search starts from the full data rather
 * than the last result. Row taps go to the item click listener with their position and item.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.CAResponse;

import java.util.ArrayList;
import java.util.List;

public class CAAdapter extends BaseListAdapter<CAResponse.CA, CAAdapter.CAHolder> implements Filterable {

    /**
     * Unfiltered source for every filter pass; only setData replaces it.
     */
    private List<CAResponse.CA> mBackData;
    private Filter mFilter;

    @Override
    public void setData(List<CAResponse.CA> data) {
        super.setData(data);
        mBackData = data;
    }

    public CAAdapter(Context context) {
        super(context);
    }

    @Override
    public CAHolder bindHoler(int viewType, View convertView) {
        return new CAHolder(viewType, convertView);
    }

    @Override
    protected void convert(CAHolder holder, int position, final CAResponse.CA item) {
        holder.textView.setText(item.getName());
        holder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, position, item);
            }
        });
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_hospital;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so every search goes through the same Filter
        // instance.
        if(mFilter == null)
            mFilter = new CAFilter();
        return mFilter;
    }

    public static class CAHolder extends BaseViewHolder {

        private TextView textView;

        public CAHolder(int viewType, View convertView) {
            super(viewType, convertView);
        }

        @Override
        protected void initView(int viewType, View convertView) {
            textView = convertView.findViewById(R.id.adapter_hospital_tv_name);
        }
    }

    public class CAFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<CAResponse.CA> filterData;
            // TextUtils.isEmpty treats a null query and a zero-length one alike, and both restore
            // the full list itself rather than a copy.
            if (TextUtils.isEmpty(constraint))
                filterData = mBackData;
            else {
                filterData = new ArrayList<>();
                for (CAResponse.CA item : mBackData) {
                    // Case-sensitive substring match on the name: for names Alpha and Beta, the
                    // query ta keeps only Beta.
                    if (item.getName().contains(constraint))
                        filterData.add(item);
                }
            }
            results.values = filterData;
            results.count = filterData.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread after running performFiltering on a worker
            // thread, so this is the only place the displayed list is swapped.
            list = (List<CAResponse.CA>) results.values;
            // An empty result invalidates the data set instead of only signalling a change.
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    }
}
