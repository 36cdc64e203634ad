/*
 * Binds PhoneLoginActivity's six views: phone, SMS code and captcha inputs, the send link, the
 * captcha image and the submit button. bind finds each one by id in the source and casts it to the
 * field's declared type, then stores it on the target. The quoted field name in each call
 * describes the field when its view cannot be found.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class PhoneLoginActivity$$ViewBinder<T extends PhoneLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.tv_send_code, "field 'tvSendCode'");
    target.tvSendCode = finder.castView(view, R.id.tv_send_code, "field 'tvSendCode'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit'");
    target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
    view = finder.findRequiredView(source, R.id.tv_send_code_img, "field 'tvSendCodeImg'");
    target.tvSendCodeImg = finder.castView(view, R.id.tv_send_code_img, "field 'tvSendCodeImg'");
    view = finder.findRequiredView(source, R.id.et_code_img, "field 'etCodeImg'");
    target.etCodeImg = finder.castView(view, R.id.et_code_img, "field 'etCodeImg'");
  }

  /**
   * Nulls all six fields so the activity no longer holds the views after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.etPhone = null;
    target.tvSendCode = null;
    target.etCode = null;
    target.tvCommit = null;
    target.tvSendCodeImg = null;
    target.etCodeImg = null;
  }
}
