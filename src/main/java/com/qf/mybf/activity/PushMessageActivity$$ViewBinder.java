/*
 * Connects PushMessageActivity's two annotated view fields to views in its inflated layout. bind
 * looks up each required view by resource id in source and casts it into the target's field.
 * unbind sets both fields back to null, so the activity stops holding the views.
 */
package com.qf.mybf.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PushMessageActivity$$ViewBinder<T extends PushMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.smart_refresh_layout, "field 'smartRefreshLayout'");
    target.smartRefreshLayout = finder.castView(view, R.id.smart_refresh_layout, "field 'smartRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.recyclerview = null;
    target.smartRefreshLayout = null;
  }
}
