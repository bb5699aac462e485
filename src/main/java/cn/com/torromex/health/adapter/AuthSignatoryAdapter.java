/*
 * Backs a list of signatories where each row shows name, user id and department, plus a delete
 * icon. add appends without checking, so callers use hasData first to keep one entry per user id.
 * A delete tap removes the row from the shared list field, refreshes the adapter and reports the
 * new size through OnCountListener. getChecked later collects the entries whose selected flag is
 * set.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.Signatory;

import java.util.ArrayList;

public class AuthSignatoryAdapter extends BaseListAdapter<Signatory, AuthSignatoryAdapter.CounterSignatoryHolder> {

    /**
     * Receives the remaining item count after each delete; while it is null, deletes skip the
     * callback.
     */
    private OnCountListener mOnCountListener;
    /**
     * Matches on user id alone using equals, so two entries with different names but the same id
     * count as duplicates.
     */
    public boolean hasData(Signatory signatory) {
        for (Signatory s : list) {
            if (s.getUserId().equals(signatory.getUserId()))
                return true;
        }
        return false;
    }

    /**
     * Creates the list on first use, but neither checks for duplicates nor refreshes the adapter,
     * so the caller must notify it to show the new row.
     */
    public void add(Signatory signatory) {
        if (list == null)
            list = new ArrayList<>();
        list.add(signatory);
    }

    public AuthSignatoryAdapter(Context context) {
        super(context);
    }

    @Override
    public CounterSignatoryHolder bindHoler(int viewType, View convertView) {
        return new CounterSignatoryHolder(viewType, convertView);
    }

    @Override
    protected void convert(CounterSignatoryHolder holder, int position, Signatory item) {
        holder.mTvName.setText(item.getUname());
        holder.mTvNo.setText(item.getUserId());
        holder.mTvPosition.setText(item.getDept());
        holder.mImgDelete.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // Removes by the position captured when this row was last bound; the refresh that
                // follows rebinds every visible row, so their captured positions match the
                // shortened list.
                list.remove(position);
                notifyDataSetChanged();
                if(mOnCountListener != null)
                    mOnCountListener.onCount(list == null ? 0 : list.size());
            }
        });
    }

    /**
     * Builds a new list on each call holding the selected entries in list order; an empty result
     * means none are selected.
     */
    public ArrayList<Signatory> getChecked() {
        ArrayList<Signatory> signatories = new ArrayList<>();
        for (Signatory signatory : list) {
            if (signatory.isSelected())
                signatories.add(signatory);
        }
        return signatories;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_auth_signatory;
    }

    public void setOnCountListener(OnCountListener onCountListener) {
        mOnCountListener = onCountListener;
    }

    public interface OnCountListener {
        void onCount(int size);
    }

    public static class CounterSignatoryHolder extends BaseViewHolder {

        private TextView mTvName;
        private TextView mTvNo;
        private TextView mTvPosition;
        private ImageView mImgDelete;

        public CounterSignatoryHolder(int viewType, View convertView) {
            super(viewType, convertView);
        }

        @Override
        protected void initView(int viewType, View convertView) {
            mTvName = (TextView) convertView.findViewById(R.id.adapter_signatory_name);
            mTvNo = (TextView) convertView.findViewById(R.id.adapter_signatory_no);
            mTvPosition = (TextView) convertView.findViewById(R.id.adapter_signatory_position);
            mImgDelete = convertView.findViewById(R.id.adapter_signatory_delete);
        }
    }
}
