/*
 * Binds the view pager and the two tab labels of a MsgNewFragment from an inflated view by id, and
 * clears all three fields on unbind. findRequiredView fails if any id is missing, and castView
 * casts each view to its field's type.
 */
package com.qf.mybf.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class MsgNewFragment$$ViewBinder<T extends MsgNewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.myViewpage, "field 'myViewpage'");
    target.myViewpage = finder.castView(view, R.id.myViewpage, "field 'myViewpage'");
    view = finder.findRequiredView(source, R.id.tv_left, "field 'tvLeft'");
    target.tvLeft = finder.castView(view, R.id.tv_left, "field 'tvLeft'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
  }

  @Override
  public void unbind(T target) {
    target.myViewpage = null;
    target.tvLeft = null;
    target.tvRight = null;
  }
}
