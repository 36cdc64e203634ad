/*
 * Shows picture tiles for a task being released, with a delete icon on entries that hold a file.
 * Clicking the icon reports the entry's position through an optional OnPhotoDelListener. The
 * adapter changes nothing itself, so the listener's owner must edit the list and notify the
 * adapter.
 */
package com.qf.mybf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qf.mybf.R;
import com.qf.mybf.ui.model.PicShowInfo;
import com.qf.mybf.utils.LGlideUtils;
import com.qf.mybf.utils.LViewHolder;

import java.util.List;

public class ReleaseTaskAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<PicShowInfo> picShowInfos;
    /**
     * May stay null; taps on the delete icon are then ignored.
     */
    private OnPhotoDelListener mOnPhotoDelListener;

    public ReleaseTaskAdapter(Context mContext, List<PicShowInfo> picShowInfos) {
        this.mContext = mContext;
        this.picShowInfos = picShowInfos;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return picShowInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return picShowInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listitem_release_task, null);
        }
        ImageView picShowView = (ImageView) LViewHolder.get(convertView, R.id.iv_pic);
        ImageView ivDel = (ImageView) LViewHolder.get(convertView, R.id.iv_del);
        PicShowInfo picShowInfo = picShowInfos.get(position);
        // An entry without a file shows the add_img tile and hides its delete icon, so only
        // entries holding a file offer deletion.
        if (picShowInfo.isBind()) {
            LGlideUtils.getInstance().displayFileImage(mContext, picShowInfo.getFilePath(), picShowView);
            ivDel.setVisibility(View.VISIBLE);
        } else {
            LGlideUtils.getInstance().displayImage(mContext, R.drawable.add_img, picShowView);
            ivDel.setVisibility(View.GONE);
        }
        // A new listener is set on every bind and captures this call's position, so a reused view
        // reports the entry it now shows rather than the one it was first made for.
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotoDelListener != null) {
                    mOnPhotoDelListener.onPhotoDel(position);
                }

            }
        });
        return convertView;
    }

    public void setOnPhotoDelListener(OnPhotoDelListener onPhotoDelListener) {
        this.mOnPhotoDelListener = onPhotoDelListener;
    }

    /**
     * Receives the position of the entry whose delete icon was tapped.
     */
    public interface OnPhotoDelListener {
        void onPhotoDel(int position);
    }
}
