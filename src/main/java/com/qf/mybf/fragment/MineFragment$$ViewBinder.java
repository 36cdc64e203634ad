/*
 * Binds the web view with id wb_view from an inflated view into a MineFragment's wbView field, and
 * sets that field back to null on unbind.
 */
package com.qf.mybf.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wb_view, "field 'wbView'");
    target.wbView = finder.castView(view, R.id.wb_view, "field 'wbView'");
  }

  @Override
  public void unbind(T target) {
    target.wbView = null;
  }
}
