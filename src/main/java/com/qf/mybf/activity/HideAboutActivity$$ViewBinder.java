/*
 * Finds the two required RelativeLayout rows, layout_service and layout_hide, and casts them into
 * HideAboutActivity's fields; unbind nulls both. A missing id makes findRequiredView fail with the
 * quoted field name in its message.
 */
package com.qf.mybf.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class HideAboutActivity$$ViewBinder<T extends HideAboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_service, "field 'layoutService'");
    target.layoutService = finder.castView(view, R.id.layout_service, "field 'layoutService'");
    view = finder.findRequiredView(source, R.id.layout_hide, "field 'layoutHide'");
    target.layoutHide = finder.castView(view, R.id.layout_hide, "field 'layoutHide'");
  }

  @Override
  public void unbind(T target) {
    target.layoutService = null;
    target.layoutHide = null;
  }
}
