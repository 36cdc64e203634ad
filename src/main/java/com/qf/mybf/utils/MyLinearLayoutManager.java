/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException from the base class
 * and logs it instead of letting it crash. Construction passes orientation and reverseLayout
 * straight to the base class.
 */
package com.qf.mybf.utils;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表在刷新时被清空重填, 布局与数据短暂不一致时 RecyclerView 会抛出 IndexOutOfBoundsException;
 * 此处吞掉该异常, 下一次布局按新数据进行
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; any other exception from the base layout
            // still propagates. It is logged at warn level with its stack trace.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("MyLinearLayoutManager", "layout out of sync with data", e);
        }
    }
}
