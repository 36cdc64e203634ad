/*
 * Wires FeedBackActivity's three annotated fields to the layout views with matching ids. It fails
 * with the quoted field name when a view is missing or has the wrong type, and unbind clears the
 * same fields.
 */
package com.qf.mybf.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class FeedBackActivity$$ViewBinder<T extends com.qf.mybf.activity.FeedBackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_content, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.gv_pic, "field 'gvPic'");
    target.gvPic = finder.castView(view, R.id.gv_pic, "field 'gvPic'");
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit'");
    target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
  }

  /**
   * Nulls each field set in bind so the activity drops its view references.
   */
  @Override public void unbind(T target) {
    target.etContent = null;
    target.gvPic = null;
    target.tvCommit = null;
  }
}
