/*
 * Base RecyclerView adapter: subclasses give the row layout per view type, build their holder from
 * the inflated row, and fill it in convert with the item at that position in list.
 */
package cn.com.torromex.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with the same shape as BaseListAdapter: getLayoutId(viewType), bindHoler
 * and convert.
 */
public abstract class BaseAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    protected List<T> list = new ArrayList<>();
    protected OnItemClickListener<T> mOnItemClickListener;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId(int viewType);

    public abstract VH bindHoler(int viewType, View convertView);

    protected abstract void convert(VH holder, int position, T item);

    public void setData(List<T> data) {
        // Keeps a copy, so later edits to the caller's list do not change the rows until setData
        // is called again; null shows no rows.
        list = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against parent for its layout params without attaching, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        return bindHoler(viewType, view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        convert(holder, position, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
