/*
 * Reusable alert dialog with a title, message, confirm button and optional cancel button. No click
 * listeners are set here, so callers attach them through the button getters and decide when to
 * dismiss.
 */
package com.qf.mybf.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qf.mybf.R;

/**
 * 通用提示对话框:标题、内容、确定和取消按钮。按钮的点击事件由调用方通过 getSureBtn()/getCancelBtn() 设置。
 */
public class CustomDialog extends Dialog {
    private TextView tvTitle, tvMsg;
    private Button btnSure, btnCancel;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_custom);
        tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        tvMsg = (TextView) findViewById(R.id.tv_dialog_msg);
        btnSure = (Button) findViewById(R.id.btn_dialog_sure);
        btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
    }

    /**
     * @param showCancel 是否显示取消按钮(调用方不需要取消时传空文字和 false)
     */
    public void showDialog(String title, String msg, String sure, String cancel, boolean showCancel) {
        // Same as showDialog2 with force false, so the back key can close the dialog.
        showDialog2(title, msg, sure, cancel, showCancel, false);
    }

    /**
     * @param force true 时不能用返回键或点击外部关闭(强制更新、必须确认的提示)
     */
    public void showDialog2(String title, String msg, String sure, String cancel, boolean showCancel, boolean force) {
        tvTitle.setText(title);
        tvMsg.setText(msg);
        btnSure.setText(sure);
        btnCancel.setText(cancel);
        btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // force only controls the back key; tapping outside never closes the dialog.
        setCancelable(!force);
        setCanceledOnTouchOutside(false);
        show();
    }

    public Button getSureBtn() {
        return btnSure;
    }

    public Button getCancelBtn() {
        return btnCancel;
    }
}
