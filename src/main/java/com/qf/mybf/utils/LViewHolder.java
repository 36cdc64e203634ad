/*
 * Caches child view lookups per list row, so repeated binds of a recycled row skip findViewById.
 * The cache is a SparseArray keyed by view id and stored as the row's tag.
 */
package com.qf.mybf.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项控件缓存: 以 SparseArray 存在 convertView 的 tag 中
 */
public class LViewHolder {

    @SuppressWarnings("unchecked")
    public static View get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return childView;
    }
}
