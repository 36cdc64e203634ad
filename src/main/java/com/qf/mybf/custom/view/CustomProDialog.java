/*
 * Loading dialog with a spinner and one text line that cannot be closed by touching outside it.
 */
package com.qf.mybf.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.qf.mybf.R;

/**
 * 加载中对话框:转圈进度条加一行文字。
 */
public class CustomProDialog extends Dialog {
    private TextView tvText;

    public CustomProDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_custom_pro);
        tvText = (TextView) findViewById(R.id.tv_pro_text);
        setCanceledOnTouchOutside(false);
    }

    public void showProDialog(String text) {
        tvText.setText(text);
        // Repeated calls only change the text and never open the dialog a second time.
        if (!isShowing())
            show();
    }
}
