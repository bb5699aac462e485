package cn.com.torromex.base;

import android.view.View;

/**
 * Row click of the list adapters: the clicked view, its position and its item.
 */
public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T data);
}
