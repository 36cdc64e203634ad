/*
 * Fills MainNewActivity's @Bind view fields by finding each view ID in the source and casting it
 * to the field's type, and unbind sets the same fields back to null. ButterKnife.bind(this) in the
 * activity's findViewById starts the binding, so the fields can only be used after that call.
 */
package com.qf.mybf.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.qf.mybf.R;

/**
 * T is bounded by MainNewActivity so the binder can assign the activity's package-private fields
 * directly, which only works because it sits in the same package.
 */
public class MainNewActivity$$ViewBinder<T extends MainNewActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the ID is not in the source's view tree, and castView throws if the
   * view is not of the field's declared type. Either way binding stops with an error that quotes
   * the field, instead of leaving a field null.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Each line passes the ID and the field description twice, once for the lookup error and once
    // for the cast error.
    target.idViewpager = finder.castView(finder.<View>findRequiredView(source, R.id.id_viewpager, "field 'idViewpager'"), R.id.id_viewpager, "field 'idViewpager'");
    target.ivMain = finder.castView(finder.<View>findRequiredView(source, R.id.iv_main, "field 'ivMain'"), R.id.iv_main, "field 'ivMain'");
    target.tvMain = finder.castView(finder.<View>findRequiredView(source, R.id.tv_main, "field 'tvMain'"), R.id.tv_main, "field 'tvMain'");
    target.layoutMain = finder.castView(finder.<View>findRequiredView(source, R.id.layout_main, "field 'layoutMain'"), R.id.layout_main, "field 'layoutMain'");
    target.ivMsg = finder.castView(finder.<View>findRequiredView(source, R.id.iv_msg, "field 'ivMsg'"), R.id.iv_msg, "field 'ivMsg'");
    target.tvMsg = finder.castView(finder.<View>findRequiredView(source, R.id.tv_msg, "field 'tvMsg'"), R.id.tv_msg, "field 'tvMsg'");
    target.layoutMsg = finder.castView(finder.<View>findRequiredView(source, R.id.layout_msg, "field 'layoutMsg'"), R.id.layout_msg, "field 'layoutMsg'");
    target.ivFind = finder.castView(finder.<View>findRequiredView(source, R.id.iv_find, "field 'ivFind'"), R.id.iv_find, "field 'ivFind'");
    target.tvFind = finder.castView(finder.<View>findRequiredView(source, R.id.tv_find, "field 'tvFind'"), R.id.tv_find, "field 'tvFind'");
    target.layoutFind = finder.castView(finder.<View>findRequiredView(source, R.id.layout_find, "field 'layoutFind'"), R.id.layout_find, "field 'layoutFind'");
    target.ivJmj = finder.castView(finder.<View>findRequiredView(source, R.id.iv_jmj, "field 'ivJmj'"), R.id.iv_jmj, "field 'ivJmj'");
    target.tvJmj = finder.castView(finder.<View>findRequiredView(source, R.id.tv_jmj, "field 'tvJmj'"), R.id.tv_jmj, "field 'tvJmj'");
    target.layoutJmj = finder.castView(finder.<View>findRequiredView(source, R.id.layout_jmj, "field 'layoutJmj'"), R.id.layout_jmj, "field 'layoutJmj'");
    target.ivMine = finder.castView(finder.<View>findRequiredView(source, R.id.iv_mine, "field 'ivMine'"), R.id.iv_mine, "field 'ivMine'");
    target.tvMine = finder.castView(finder.<View>findRequiredView(source, R.id.tv_mine, "field 'tvMine'"), R.id.tv_mine, "field 'tvMine'");
    target.layoutMine = finder.castView(finder.<View>findRequiredView(source, R.id.layout_mine, "field 'layoutMine'"), R.id.layout_mine, "field 'layoutMine'");
    target.mainBottom = finder.castView(finder.<View>findRequiredView(source, R.id.main_bottom, "field 'mainBottom'"), R.id.main_bottom, "field 'mainBottom'");
    target.tvPoint = finder.castView(finder.<View>findRequiredView(source, R.id.tv_point, "field 'tvPoint'"), R.id.tv_point, "field 'tvPoint'");
  }

  /**
   * Clears the same eighteen fields that bind sets, in the same order, so the activity no longer
   * holds references to its views.
   */
  @Override public void unbind(T target) {
    target.idViewpager = null;
    target.ivMain = null;
    target.tvMain = null;
    target.layoutMain = null;
    target.ivMsg = null;
    target.tvMsg = null;
    target.layoutMsg = null;
    target.ivFind = null;
    target.tvFind = null;
    target.layoutFind = null;
    target.ivJmj = null;
    target.tvJmj = null;
    target.layoutJmj = null;
    target.ivMine = null;
    target.tvMine = null;
    target.layoutMine = null;
    target.mainBottom = null;
    target.tvPoint = null;
  }
}
