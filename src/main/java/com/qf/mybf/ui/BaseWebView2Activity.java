/*
 * Web page base that keeps BaseWebViewActivity's behaviour but turns the two pay callbacks and
 * logutInterface into no-ops.
 */
package com.qf.mybf.ui;

/**
 * 不带支付和退出登录的网页基类
 */
public abstract class BaseWebView2Activity extends BaseWebViewActivity {

	@Override
	public void onAlipay() {
	}

	@Override
	public void onWxpay() {
	}

	@Override
	public void logutInterface() {
	}
}
