/*
 * Bottom pop-up that offers two pay options and a cancel row. Any tap closes it, and then the
 * registered OnSelectClickListener hears which option was chosen, through onAlipay or onWxpay.
 */
package com.qf.mybf.custom.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qf.mybf.R;

/**
 * 充值方式选择框(支付宝 / 微信),从底部弹出;选择后关闭并回调 OnSelectClickListener。
 */
public class SelectPayPopupWindow extends PopupWindow implements View.OnClickListener {
    private OnSelectClickListener mOnSelectClickListener;

    /**
     * @param payType 页面传来的支付类型;两种方式都列出,由用户选择
     */
    public SelectPayPopupWindow(Activity context, String payType) {
        // Inflated with no parent, at full width and content height. The true flag makes the
        // window focusable, so a back press reaches it.
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_pay, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.layout_pay_alipay).setOnClickListener(this);
        view.findViewById(R.id.layout_pay_wx).setOnClickListener(this);
        view.findViewById(R.id.tv_pay_cancel).setOnClickListener(this);
        setOutsideTouchable(true);
        // A transparent background drawable is set so that outside touches can dismiss the window
        // together with setOutsideTouchable.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setmOnSelectClickListener(OnSelectClickListener listener) {
        this.mOnSelectClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes before the null check, so the cancel row, and any tap made while no
        // listener is set, still close the window. Cancel matches neither id and fires no
        // callback.
        dismiss();
        if (mOnSelectClickListener == null)
            return;
        int id = v.getId();
        if (id == R.id.layout_pay_alipay) {
            mOnSelectClickListener.onAlipay();
        } else if (id == R.id.layout_pay_wx) {
            mOnSelectClickListener.onWxpay();
        }
    }

    public interface OnSelectClickListener {
        void onAlipay();

        void onWxpay();
    }
}
