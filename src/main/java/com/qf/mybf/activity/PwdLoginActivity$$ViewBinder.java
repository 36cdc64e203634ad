/*
 * Fills PwdLoginActivity's five annotated view fields from its layout: the phone/ID and password
 * inputs, and the commit, forget and register texts. bind has to run after the layout is set. Each
 * lookup by resource id is required and names the field in its message when the view is missing.
 * unbind clears all five fields.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class PwdLoginActivity$$ViewBinder<T extends PwdLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone_id, "field 'etPhoneId'");
    target.etPhoneId = finder.castView(view, R.id.et_phone_id, "field 'etPhoneId'");
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.et_pwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit'");
    target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
    view = finder.findRequiredView(source, R.id.tv_forget, "field 'tvForget'");
    target.tvForget = finder.castView(view, R.id.tv_forget, "field 'tvForget'");
    view = finder.findRequiredView(source, R.id.tv_regist, "field 'tvRegist'");
    target.tvRegist = finder.castView(view, R.id.tv_regist, "field 'tvRegist'");
  }

  /**
   * Nulls every bound field so the views are no longer referenced from the activity.
   */
  @Override public void unbind(T target) {
    target.etPhoneId = null;
    target.etPwd = null;
    target.tvCommit = null;
    target.tvForget = null;
    target.tvRegist = null;
  }
}
