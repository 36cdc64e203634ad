/*
 * Untitled loading dialog with a transparent window background that cannot be dismissed by
 * touching outside it.
 */
package com.qf.mybf.chat.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.qf.mybf.R;

/**
 * 聊天界面的加载中对话框(show()/dismiss())。
 */
public class CustomLoading extends Dialog {

    public CustomLoading(Context context) {
        super(context);
        // Has to run before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_loading);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setCanceledOnTouchOutside(false);
    }
}
