/*
 * Copies the message list and its pull-to-refresh layout out of an inflated view into a
 * MessageFragment's fields by id, and sets both fields back to null on unbind; findRequiredView
 * fails when either id is absent from the layout.
 */
package com.qf.mybf.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class MessageFragment$$ViewBinder<T extends MessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.smart_refresh_layout, "field 'smartRefreshLayout'");
    target.smartRefreshLayout = finder.castView(view, R.id.smart_refresh_layout, "field 'smartRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    // The null fields are what MessageFragment's request callbacks check to tell that the page was
    // left.
    target.recyclerview = null;
    target.smartRefreshLayout = null;
  }
}
