/*
 * Connects the nine view fields of RegistActivity to the views in its layout and clears them
 * again. bind looks up each id with ButterKnife's findRequiredView and then casts the view to the
 * field's declared type. The quoted field name is passed along so that a missing view or a failed
 * cast can report which field it was. unbind sets the same nine fields back to null.
 */
package com.qf.mybf.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class RegistActivity$$ViewBinder<T extends com.qf.mybf.activity.RegistActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each found view is assigned to its field straight
    // away, so the order of the pairs does not matter.
    View view;
    view = finder.findRequiredView(source, R.id.et_nickname, "field 'etNickname'");
    target.etNickname = finder.castView(view, R.id.et_nickname, "field 'etNickname'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.tv_send_code, "field 'tvSendCode'");
    target.tvSendCode = finder.castView(view, R.id.tv_send_code, "field 'tvSendCode'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.et_pwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.et_pwd_again, "field 'etPwdAgain'");
    target.etPwdAgain = finder.castView(view, R.id.et_pwd_again, "field 'etPwdAgain'");
    view = finder.findRequiredView(source, R.id.et_perfect_code, "field 'etPerfectCode'");
    target.etPerfectCode = finder.castView(view, R.id.et_perfect_code, "field 'etPerfectCode'");
    view = finder.findRequiredView(source, R.id.tv_regist, "field 'tvRegist'");
    target.tvRegist = finder.castView(view, R.id.tv_regist, "field 'tvRegist'");
    view = finder.findRequiredView(source, R.id.tv_go_login, "field 'tvGoLogin'");
    target.tvGoLogin = finder.castView(view, R.id.tv_go_login, "field 'tvGoLogin'");
  }

  /**
   * This must null exactly the fields that bind sets. A field added to bind but left out here
   * keeps its view after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.etNickname = null;
    target.etPhone = null;
    target.tvSendCode = null;
    target.etCode = null;
    target.etPwd = null;
    target.etPwdAgain = null;
    target.etPerfectCode = null;
    target.tvRegist = null;
    target.tvGoLogin = null;
  }
}
