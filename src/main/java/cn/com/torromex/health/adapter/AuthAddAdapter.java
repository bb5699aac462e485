/*
 * Selectable list of signatories with name filtering. setData keeps the full list in mBackData,
 * while the displayed list field can be swapped out by the filter. A tap on a row flips that
 * item's selected flag, redraws the list and tells mOnItemClickListener. getChecked gathers the
 * selected items from the displayed list, and the filter searches mBackData and publishes its
 * matches as the new displayed list.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.Signatory;

import java.util.ArrayList;
import java.util.List;

public class AuthAddAdapter extends BaseListAdapter<Signatory, AuthAddAdapter.AuthAddHolder> implements Filterable {


    public AuthAddAdapter(Context context) {
        super(context);
    }

    /**
     * Reference to the full list passed to setData; filtering always searches this, never the
     * displayed list.
     */
    private List<Signatory> mBackData;

    @Override
    public void setData(List<Signatory> list) {
        super.setData(list);
        this.mBackData = list;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_auth_add;
    }

    @Override
    public AuthAddHolder bindHoler(int position, View convertView) {
        return new AuthAddHolder(position, convertView);
    }

    @Override
    protected void convert(AuthAddHolder holder, int position, Signatory signatory) {
        if (signatory.isSelected()) {
            holder.mConvertView.setBackgroundResource(R.drawable.selector_add_selected);
            holder.mImgSelected.setVisibility(View.VISIBLE);
        } else {
            holder.mConvertView.setBackgroundResource(R.drawable.selector_auth_item);
            holder.mImgSelected.setVisibility(View.GONE);
        }
        holder.mTvName.setText(signatory.getUname());
        holder.mTvNo.setText(signatory.getUserId());
        holder.mTvPosition.setText(signatory.getDept());
        // A new throttled listener is made on every bind, so the one-second limit restarts
        // whenever the row is bound again.
        holder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // The selection is stored on the Signatory itself, so it survives filtering and
                // rebinding.
                signatory.setSelected(!signatory.isSelected());
                notifyDataSetChanged();
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(v, position, signatory);
                }
            }
        });
    }

    public static class AuthAddHolder extends BaseViewHolder {
        private ImageView mImgSelected;
        private TextView mTvName;
        private TextView mTvNo;
        private TextView mTvPosition;

        public AuthAddHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            mImgSelected = convertView.findViewById(R.id.adapter_add_selected);
            mTvName = convertView.findViewById(R.id.adapter_add_name);
            mTvNo = convertView.findViewById(R.id.adapter_add_no);
            mTvPosition = convertView.findViewById(R.id.adapter_add_position);
        }
    }

    /**
     * Reads only the displayed list, so selected items hidden by the current filter are not
     * returned.
     */
    public ArrayList<Signatory> getChecked() {
        ArrayList<Signatory> checkedList = new ArrayList<>();
        for (Signatory item : list) {
            if (item.isSelected()) {
                checkedList.add(item);
            }
        }
        return checkedList;
    }

    private Filter mFilter;

    @Override
    public Filter getFilter() {
        // Built once on first request and reused afterwards.
        if (mFilter == null) {
            mFilter = new SignatoryFilter();
        }
        return mFilter;
    }

    public class SignatoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new Filter.FilterResults();
            List<Signatory> newValues;
            // A null or empty constraint restores the full list.
            if (TextUtils.isEmpty(constraint)) {
                //没有过滤的内容，则使用源数据
                newValues = mBackData;
            } else {
                newValues = new ArrayList<>();
                for (Signatory item : mBackData) {
                    // Matches both ways: the name contains the query, or the query contains the
                    // name. Example: query "ab" matches name "abc", and query "abcd" also matches
                    // "abc".
                    if (item.getUname().contains(constraint)
                            || constraint.toString().contains(item.getUname())) {
                        newValues.add(item);
                    }
                }
            }
            results.values = newValues;
            results.count = newValues.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list with the matches; for an empty constraint this is the
            // very mBackData list.
            list = (List<Signatory>) results.values;
            // An empty result invalidates the data set instead of only reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
