/*
 * bind finds the required view with id webview in source, casts it to WebView and stores it in
 * target.webview. unbind sets that field back to null.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class WebAgreeActivity$$ViewBinder<T extends com.qf.mybf.activity.WebAgreeActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
  }

  @Override 
  public void unbind(T target) {
    target.webview = null;
  }
}
