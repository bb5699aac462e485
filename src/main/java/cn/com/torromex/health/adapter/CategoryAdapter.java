/*
 * Shows categories by name in the same row layout as the hospital list, with text search through
 * CategoryFilter. setData keeps a reference to the full response list in mBackData. Each filter
 * pass selects matches from it, replaces the displayed list with them and notifies the adapter.
 * Tapping a row passes the view, position and category to the item click listener.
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
import cn.com.torromex.health.http.response.CategoryResponse;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseListAdapter<CategoryResponse.Category, CategoryAdapter.CategoryHolder> implements Filterable {

    /**
     * Holds the full list passed to setData; the filter only reads from it, so clearing the query
     * can bring every category back.
     */
    private List<CategoryResponse.Category> mBackData;
    private Filter mFilter;

    @Override
    public void setData(List<CategoryResponse.Category> data) {
        super.setData(data);
        mBackData = data;
    }

    public CategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public CategoryHolder bindHoler(int viewType, View convertView) {
        return new CategoryHolder(viewType, convertView);
    }

    @Override
    protected void convert(CategoryHolder holder, int position, final CategoryResponse.Category item) {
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
        // Built on first request and cached, so later calls share one filter instance.
        if(mFilter == null)
            mFilter = new CategoryFilter();
        return mFilter;
    }

    public static class CategoryHolder extends BaseViewHolder {

        private TextView textView;

        public CategoryHolder(int viewType, View convertView) {
            super(viewType, convertView);
        }

        @Override
        protected void initView(int viewType, View convertView) {
            textView = convertView.findViewById(R.id.adapter_hospital_tv_name);
        }
    }

    public class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<CategoryResponse.Category> filterData;
            // A null or zero-length query skips matching and hands back the whole list unfiltered.
            if (TextUtils.isEmpty(constraint))
                filterData = mBackData;
            else {
                filterData = new ArrayList<>();
                for (CategoryResponse.Category item : mBackData) {
                    // String.contains matches anywhere in the name and is case-sensitive: the
                    // query log keeps Cardiology and Urology but not Logistics.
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
            list = (List<CategoryResponse.Category>) results.values;
            // A non-empty result refreshes the rows; zero matches calls notifyDataSetInvalidated,
            // which tells the attached view that the data set is no longer valid.
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    }
}
