/*
 * bind finds the required view with id wb_view in source, casts it to WebView and stores it in
 * target.wbView. unbind sets that field back to null.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class UnionPayActivity$$ViewBinder<T extends com.qf.mybf.activity.UnionPayActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wb_view, "field 'wbView'");
    target.wbView = finder.castView(view, R.id.wb_view, "field 'wbView'");
  }

  @Override 
  public void unbind(T target) {
    target.wbView = null;
  }
}
