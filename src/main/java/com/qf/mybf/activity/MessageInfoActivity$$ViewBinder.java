/*
 * Binds MessageInfoActivity's wbView field to the view with id wb_view in the source;
 * findRequiredView fails when that view is missing, and unbind sets the field back to null.
 */
package com.qf.mybf.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class MessageInfoActivity$$ViewBinder<T extends com.qf.mybf.activity.MessageInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wb_view, "field 'wbView'");
    target.wbView = finder.castView(view, R.id.wb_view, "field 'wbView'");
  }

  @Override public void unbind(T target) {
    target.wbView = null;
  }
}
