/*
 * Binds PerfectCodeActivity's code input and confirm button. bind finds each view by id in the
 * source, casts it to the field's declared type and assigns it to the target. unbind nulls both
 * fields so the activity stops holding the views.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class PerfectCodeActivity$$ViewBinder<T extends PerfectCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.tv_make_sure, "field 'tvMakeSure'");
    target.tvMakeSure = finder.castView(view, R.id.tv_make_sure, "field 'tvMakeSure'");
  }

  @Override
  public void unbind(T target) {
    target.etCode = null;
    target.tvMakeSure = null;
  }
}
