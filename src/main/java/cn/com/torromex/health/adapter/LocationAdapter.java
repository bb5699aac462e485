/*
 * Lists locations by name and narrows them to those whose names contain a typed query. setData
 * keeps the full list in mBackData as well as handing it to the base adapter. CityFilter searches
 * mBackData in both of its branches, so each query starts from the complete set rather than from
 * the last result. publishResults then swaps the shown list and notifies the views, and row taps
 * report the item through the inherited item listener.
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
import cn.com.torromex.health.entity.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * description  位置
 */
public class LocationAdapter extends BaseListAdapter<Location, LocationAdapter.LocationHolder> implements Filterable {

    /**
     * Full unfiltered list from the last setData call; filtering reads it but never changes it.
     */
    private List<Location> mBackData;

    private Filter mFilter;

    public LocationAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void setData(List<Location> list) {
        super.setData(list);

        mBackData = list;
    }

    @Override
    public LocationHolder bindHoler(int position, View view) {
        return new LocationHolder(position, view);
    }

    @Override
    protected void convert(final LocationHolder holder, final int position, final Location list) {
        holder.textView.setText(list.getName());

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
     * Created on the first request and reused afterwards, so every caller shares one filter.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CityFilter();
        }
        return mFilter;
    }


    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_location;
    }

    public static class LocationHolder extends BaseViewHolder {
        private TextView textView;

        public LocationHolder(int holderId, View convertView) {
            super(holderId, convertView);
        }

        @Override
        protected void initView(int holderId, View convertView) {
            textView = convertView.findViewById(R.id.adapter_location_tv_name);
        }
    }


    public class CityFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            List<Location> list;
            if (TextUtils.isEmpty(charSequence)) {
                list = mBackData;
            } else {
                list = new ArrayList<>();
                for (Location location : mBackData) {
                    if (location.getName().contains(charSequence)) {
                        list.add(location);
                    }
                }
            }
            filterResults.values = list;
            filterResults.count = list.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            list = (List<Location>) filterResults.values;
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
