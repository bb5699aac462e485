/*
 * Shows plain strings as clickable rows and filters them by substring. setData keeps the full list
 * in mBackData, the filter builds the shown list from it, and a row click passes the string and
 * its position to the item listener.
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

import java.util.ArrayList;
import java.util.List;

public class StringAdapter extends BaseListAdapter<String, StringAdapter.StringHolder> implements Filterable {

    private List<String> mBackData;
    private Filter mFilter;

    @Override
    public void setData(List<String> list) {
        super.setData(list);
        // The filter always reads this list, so data must arrive through setData before any
        // filtering.
        this.mBackData = list;
    }

    public StringAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_hospital;
    }

    @Override
    public StringHolder bindHoler(int position, View convertView) {
        return new StringHolder(position, convertView);
    }

    @Override
    protected void convert(StringHolder labHolder, final int position, final String string) {
        labHolder.textView.setText(string);
        // Rebound on every bind so a reused row reports its current string and position.
        labHolder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position, string);
                }
            }
        });
    }

    public static class StringHolder extends BaseViewHolder {

        private TextView textView;

        public StringHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            textView = convertView.findViewById(R.id.adapter_hospital_tv_name);
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CAFilter();
        }
        return mFilter;
    }

    public class CAFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<String> filterList;
            if (TextUtils.isEmpty(constraint)) {
                filterList = mBackData;
            } else {
                filterList = new ArrayList<>();
                for (String install : mBackData) {
                    if (install.contains(constraint)) {
                        filterList.add(install);
                    }
                }
            }
            results.values = filterList;
            results.count = filterList.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces only the shown list; with zero matches the view is invalidated rather than
            // refreshed.
            list = (List<String>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
