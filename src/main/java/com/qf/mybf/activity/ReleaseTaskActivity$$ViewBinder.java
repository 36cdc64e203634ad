/*
 * Connects the release-task screen's view fields to the views in its layout, and clears them
 * again. bind looks up each required view by its resource id in the source through the ButterKnife
 * Finder, casts it to the field's declared type and assigns it to the target activity. unbind sets
 * the same fields back to null. bind has to run before any field is used, and the fields must not
 * be touched after unbind.
 */
package com.qf.mybf.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.qf.mybf.R;

public class ReleaseTaskActivity$$ViewBinder<T extends com.qf.mybf.activity.ReleaseTaskActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required: the Finder fails when an id is missing from the layout, and the quoted
   * text names the field in its error. The cast takes its type from the target field, so a changed
   * field type must match the view in the layout.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_photo, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.iv_photo, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tv_uid, "field 'tvUid'");
    target.tvUid = finder.castView(view, R.id.tv_uid, "field 'tvUid'");
    view = finder.findRequiredView(source, R.id.tv_task_num, "field 'tvTaskNum'");
    target.tvTaskNum = finder.castView(view, R.id.tv_task_num, "field 'tvTaskNum'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.tv_price, "field 'tvPrice'");
    view = finder.findRequiredView(source, R.id.tv_verify_txt, "field 'tvVerifyTxt'");
    target.tvVerifyTxt = finder.castView(view, R.id.tv_verify_txt, "field 'tvVerifyTxt'");
    view = finder.findRequiredView(source, R.id.tv_verify, "field 'tvVerify'");
    target.tvVerify = finder.castView(view, R.id.tv_verify, "field 'tvVerify'");
    view = finder.findRequiredView(source, R.id.tv_remark, "field 'tvRemark'");
    target.tvRemark = finder.castView(view, R.id.tv_remark, "field 'tvRemark'");
    view = finder.findRequiredView(source, R.id.gv_release, "field 'gvRelease'");
    target.gvRelease = finder.castView(view, R.id.gv_release, "field 'gvRelease'");
    view = finder.findRequiredView(source, R.id.tv_max_pic_count, "field 'tvMaxPicCount'");
    target.tvMaxPicCount = finder.castView(view, R.id.tv_max_pic_count, "field 'tvMaxPicCount'");
    view = finder.findRequiredView(source, R.id.et_verify_content, "field 'etVerifyContent'");
    target.etVerifyContent = finder.castView(view, R.id.et_verify_content, "field 'etVerifyContent'");
    view = finder.findRequiredView(source, R.id.tv_cancle, "field 'tvCancle'");
    target.tvCancle = finder.castView(view, R.id.tv_cancle, "field 'tvCancle'");
    view = finder.findRequiredView(source, R.id.tv_sure, "field 'tvSure'");
    target.tvSure = finder.castView(view, R.id.tv_sure, "field 'tvSure'");
    view = finder.findRequiredView(source, R.id.et_remark, "field 'etRemark'");
    target.etRemark = finder.castView(view, R.id.et_remark, "field 'etRemark'");
  }

  /**
   * Nulls each field that bind assigned, so the activity drops its references to the views once it
   * is unbound.
   */
  @Override
  public void unbind(T target) {
    target.ivPhoto = null;
    target.tvUid = null;
    target.tvTaskNum = null;
    target.tvType = null;
    target.tvPrice = null;
    target.tvVerifyTxt = null;
    target.tvVerify = null;
    target.tvRemark = null;
    target.gvRelease = null;
    target.tvMaxPicCount = null;
    target.etVerifyContent = null;
    target.tvCancle = null;
    target.tvSure = null;
    target.etRemark = null;
  }
}
