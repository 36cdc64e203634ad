/*
 * Connects LoginActivity's six view fields to the views of its layout: bind looks each id up in
 * source as a required view and casts it into the matching field, and unbind sets the same six
 * fields back to null so the activity stops holding the views.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field name in each call is the text ButterKnife uses to describe the field if the
   * id is not found in source; the single view local is reused for all six lookups.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_phone_login, "field 'tvPhoneLogin'");
    target.tvPhoneLogin = finder.castView(view, R.id.tv_phone_login, "field 'tvPhoneLogin'");
    view = finder.findRequiredView(source, R.id.weixin_login, "field 'weixinLogin'");
    target.weixinLogin = finder.castView(view, R.id.weixin_login, "field 'weixinLogin'");
    view = finder.findRequiredView(source, R.id.layout_bg, "field 'layoutBg'");
    target.layoutBg = finder.castView(view, R.id.layout_bg, "field 'layoutBg'");
    view = finder.findRequiredView(source, R.id.iv_select, "field 'ivSelect'");
    target.ivSelect = finder.castView(view, R.id.iv_select, "field 'ivSelect'");
    view = finder.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement'");
    target.tvAgreement = finder.castView(view, R.id.tv_agreement, "field 'tvAgreement'");
    view = finder.findRequiredView(source, R.id.qq_login, "field 'qqLogin'");
    target.qqLogin = finder.castView(view, R.id.qq_login, "field 'qqLogin'");
  }

  @Override public void unbind(T target) {
    target.tvPhoneLogin = null;
    target.weixinLogin = null;
    target.layoutBg = null;
    target.ivSelect = null;
    target.tvAgreement = null;
    target.qqLogin = null;
  }
}
