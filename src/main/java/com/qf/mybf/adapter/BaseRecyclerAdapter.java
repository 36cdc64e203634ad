/*
 * Generic RecyclerView adapter: subclasses supply the row layout and bind each item in convert().
 * VH caches the child views it has looked up, and the optional item click listener is attached on
 * every bind.
 */
package com.qf.mybf.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView 通用适配器:子类给出条目布局 getLayoutId(),在 convert() 中绑定数据。
 * 列表按引用持有,调用方修改后自行 notifyDataSetChanged()。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.VH> {
    protected Context mContext;
    /**
     * Same list the caller passed in, read on every bind and count.
     */
    protected List<T> mDatas;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public abstract int getLayoutId();

    public abstract void convert(VH holder, T data, int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new VH(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        // convert runs before the click listener is set, so a listener set inside convert on
        // itemView is replaced whenever one is registered.
        convert(holder, mDatas.get(position), position);
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time, so a row that has moved reports its current
                    // index; the AdapterView argument is null, and the id is RecyclerView's
                    // default (NO_ID unless getItemId is overridden).
                    mOnItemClickListener.onItemClick(null, v, holder.getAdapterPosition(), holder.getItemId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<>();

        public VH(View itemView) {
            super(itemView);
        }

        /**
         * The first lookup of an id calls findViewById and caches the result; an id that is not
         * found caches null and is looked up again on the next call.
         */
        public View getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }
    }
}
