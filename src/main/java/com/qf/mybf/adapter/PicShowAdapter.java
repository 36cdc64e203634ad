/*
 * Supplies image tiles for a list or grid of pictures. Each PicShowInfo with a bound file shows
 * that file through LGlideUtils, and every other entry shows the add_img drawable. The adapter
 * reads the caller's list directly, so changes to that list appear after the caller notifies the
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

public class PicShowAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<PicShowInfo> picShowInfos;

    public PicShowAdapter(Context mContext, List<PicShowInfo> picShowInfos) {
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

    /**
     * Ids are positions, so an entry's id changes when entries before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when the list offers none to reuse; a reused view is rebound
        // fully below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listitem_img_show, null);
        }
        ImageView picShowView = (ImageView) LViewHolder.get(convertView, R.id.iv_pic);

        PicShowInfo picShowInfo = picShowInfos.get(position);

        // Both branches set the image, so a reused view never keeps a previous entry's picture.
        if (picShowInfo.isBind()) {
            LGlideUtils.getInstance().displayFileImage(mContext, picShowInfo.getFilePath(), picShowView);
        } else {

            LGlideUtils.getInstance().displayImage(mContext, R.drawable.add_img, picShowView);
        }
        return convertView;
    }

}
