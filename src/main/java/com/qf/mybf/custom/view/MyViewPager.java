/*
 * ViewPager whose swipe handling can be switched off at run time; one flag gates both touch entry
 * points, so while it is off pages change only through code.
 */
package com.qf.mybf.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止左右滑动的 ViewPager;禁止后只能用 setCurrentItem 切换页面。
 */
public class MyViewPager extends ViewPager {
    /**
     * Read on every touch event, so a change takes effect from the next gesture.
     */
    private boolean isCanScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent means the pager neither claims nor consumes
        // drags, so child views still receive them.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }
}
