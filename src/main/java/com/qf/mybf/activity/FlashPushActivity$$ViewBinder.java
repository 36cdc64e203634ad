/*
 * Binds FlashPushActivity's WebView and copy TextView by layout id into the target's fields, and
 * nulls both on unbind. The quoted field names appear only in the error raised when a required
 * view is missing.
 */
package com.qf.mybf.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class FlashPushActivity$$ViewBinder<T extends FlashPushActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wb_view, "field 'wbView'");
    target.wbView = finder.castView(view, R.id.wb_view, "field 'wbView'");
    view = finder.findRequiredView(source, R.id.tv_copy, "field 'tvCopy'");
    target.tvCopy = finder.castView(view, R.id.tv_copy, "field 'tvCopy'");
  }

  @Override
  public void unbind(T target) {
    target.wbView = null;
    target.tvCopy = null;
  }
}
