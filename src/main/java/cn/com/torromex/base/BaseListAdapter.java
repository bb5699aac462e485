package cn.com.torromex.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter: rows are inflated from getLayoutId(viewType), held by the holder made in
 * bindHoler, and filled in convert. The shown items live in list.
 */
public abstract class BaseListAdapter<T, VH extends BaseViewHolder> extends android.widget.BaseAdapter {
    protected Context mContext;
    protected List<T> list = new ArrayList<>();
    protected OnItemClickListener<T> mOnItemClickListener;

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId(int viewType);

    public abstract VH bindHoler(int viewType, View convertView);

    protected abstract void convert(VH holder, int position, T item);

    /**
     * Shows a copy of data, so the caller's list (often kept as a filter source) is never changed
     * by later addData or clear calls. Null shows an empty list.
     */
    public void setData(List<T> data) {
        list = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void addData(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        VH holder;
        if (convertView != null && convertView.getTag() instanceof BaseViewHolder
                && ((BaseViewHolder) convertView.getTag()).mViewType == viewType) {
            holder = (VH) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
            holder = bindHoler(viewType, convertView);
            convertView.setTag(holder);
        }
        convert(holder, position, getItem(position));
        return convertView;
    }
}
