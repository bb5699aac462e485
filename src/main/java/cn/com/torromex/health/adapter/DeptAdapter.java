/*
 * Shows department names in a filterable list and reports a tapped row to the item click listener.
 * setData stores the same list both as the displayed list and as a backup. DeptFilter searches the
 * backup and swaps only the displayed list, so each search starts from the full data. getFilter
 * hands out one filter, created on first use.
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
import cn.com.torromex.health.http.response.DeptResponse;

import java.util.ArrayList;
import java.util.List;

public class DeptAdapter extends BaseListAdapter<DeptResponse.Dept,DeptAdapter.DeptHolder> implements Filterable{

    private Filter mFilter;
    /**
     * Full unfiltered list; the filter reads from it and never changes it.
     */
    private List<DeptResponse.Dept> mBackData;

    public DeptAdapter(Context context){
        super(context);
    }

    @Override
    public int getLayoutId(int type) {
        return R.layout.adapter_hospital;
    }

    @Override
    public void setData(List<DeptResponse.Dept> list) {
        super.setData(list);
        // Keeping the same reference lets an empty query restore exactly the list that was last
        // set.
        mBackData=list;
    }

    @Override
    public DeptHolder bindHoler(int viewType, View view) {
        return new DeptHolder(viewType,view);
    }

    @Override
    protected void convert(DeptHolder holder, int position, DeptResponse.Dept dept) {
        holder.textView.setText(dept.getDeptName());
        // A new listener is made on each bind and captures this row's position and department.
        holder.mConvertView.setOnClickListener(new SccaOnClickListener(){
            @Override
            public void onSccaClick(View view) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(view,position,dept);
                }
            }
        });
    }

    public static class DeptHolder extends BaseViewHolder {
        private TextView textView;
        public DeptHolder(int viewType, View view){
            super(viewType,view);
        }

        @Override
        protected void initView(int viewType, View view) {
            textView = (TextView) view.findViewById(R.id.adapter_hospital_tv_name);
        }
    }

    public class DeptFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results=new FilterResults();
            List<DeptResponse.Dept> result;
            // A null or empty query returns the backup list itself, not a copy.
            if(TextUtils.isEmpty(charSequence)){
                result=mBackData;
            }else{
                result=new ArrayList<>();
                // Case-sensitive substring match: the query "ology" keeps "Cardiology" and
                // "Neurology" but drops "Surgery". setData must have run first, since a null
                // backup would throw here.
                for(DeptResponse.Dept s:mBackData){
                    if(s.getDeptName().contains(charSequence)){
                        result.add(s);
                    }
                }
            }
            results.values=result;
            results.count=result.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces only the displayed list; zero matches invalidates the view instead of
            // reporting a data change.
            list= (List<DeptResponse.Dept>) filterResults.values;
            if(filterResults.count>0){
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public Filter getFilter() {
        if(mFilter==null){
            mFilter=new DeptFilter();
        }
        return mFilter;
    }
}
