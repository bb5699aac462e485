package cn.com.torromex.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder shared by the RecyclerView adapters (BaseAdapter) and the ListView adapters
 * (BaseListAdapter). Subclasses look their views up once, in initView.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public View mConvertView;
    /**
     * The view type the row was inflated for, so BaseListAdapter never rebinds a recycled row of
     * another layout.
     */
    final int mViewType;

    public BaseViewHolder(int viewType, View convertView) {
        super(convertView);
        mViewType = viewType;
        mConvertView = convertView;
        initView(viewType, convertView);
    }

    protected abstract void initView(int viewType, View convertView);
}
