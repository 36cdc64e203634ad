// Stand-in for the PopupLayout library (com.codingending.popuplayout, not served by any registry):
// a Dialog that shows the given view at the asked position.
package com.codingending.popuplayout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class PopupLayout {
    public static final int POSITION_CENTER = Gravity.CENTER;

    private final Dialog mDialog;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    private PopupLayout(Context context, View contentView) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
    }

    public static PopupLayout init(Context context, View contentView) {
        return new PopupLayout(context, contentView);
    }

    /** dpMode 为 true 时 width 按 dp 计，否则按像素 */
    public void setWidth(int width, boolean dpMode) {
        mWidth = dpMode ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                mDialog.getContext().getResources().getDisplayMetrics()) : width;
    }

    /**
     * Only the center constant exists here, and show just sets gravity, size and a transparent
     * background, whereas the library also offers top, bottom, left and right positions with
     * slide-in animations.
     */
    public void show(int position) {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(position);
            window.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
