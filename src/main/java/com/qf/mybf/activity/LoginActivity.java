/*
 * Login screen that signs a user in through WeChat or QQ authorization, or hands off to the
 * phone/ID login screen. A tap on a platform icon, once the permission and agreement checks pass,
 * starts authorization; onComplete stores the account id, name and icon in fields and posts to
 * mHandler, which calls getDNS. getDNS refreshes the shared server address list, then
 * getCheckAccount asks whether the id already has an account: if so getLogin runs, otherwise
 * checkClipboard looks for an invite before logging in or opening the code page. A saved user with
 * a union id skips authorization and starts at getDNS.
 */
package com.qf.mybf.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.BaseModel;
import com.qf.mybf.ui.model.ClipOpenUrl;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.DnsInfoModel;
import com.qf.mybf.ui.model.UserModel;
import com.qf.mybf.utils.LConfigInfoUtil;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LImageLoaderUtils;
import com.qf.mybf.utils.LPermissionUtil;
import com.qf.mybf.utils.LUserUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, PlatformActionListener {
	@Bind(R.id.tv_phone_login)
	TextView tvPhoneLogin;
	@Bind(R.id.weixin_login)
	ImageView weixinLogin;
	@Bind(R.id.layout_bg)
	RelativeLayout layoutBg;
	@Bind(R.id.iv_select)
	ImageView ivSelect;
	@Bind(R.id.tv_agreement)
	TextView tvAgreement;
	@Bind(R.id.qq_login)
	ImageView qqLogin;
	
	/**
	 * Agreement checkbox state; it starts ticked, and both platform logins refuse to start while
	 * it is false.
	 */
	private boolean isSelected = true;//是否选中
	private String union_id;
	private String user_name;
	private String user_icon;
	/**
	 * Chooses the login action in getLoginJSONObject. findViewById resets it to 1 before the
	 * saved-user path, so that path sends the WeChat action.
	 */
	private int type = 1; //1微信登录  2QQ登录
	
	//授权完成后切回主线程获取DNS
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message contents are ignored; any message starts the DNS step.
			getDNS();
		}
	};
	
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
	}
	
	@Override
	public void findViewById() {
		ButterKnife.bind(this);
		
		LImageLoaderUtils.getInstance().displayFillView(this, "drawable://2131230876", layoutBg);
		tvAgreement.setText(Html.fromHtml("同意《<u>蚂蚁帮扶用户使用协议</u>》"));
		tvPhoneLogin.setText(Html.fromHtml("<u>手机号/ID登录</u>"));
		
		// Asks for both permissions up front; the login buttons check them again and request them
		// with code 12 if they are still missing.
		LPermissionUtil.getInstance().checkPermission(this, new String[]{
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE});
		type = 1;
		
		// Auto-login: a saved user with a non-empty union id reuses its saved name and icon and
		// goes straight to getDNS with no authorization.
		if (LUserUtil.getInstance().getUser(this) != null
				&& !TextUtils.isEmpty(LUserUtil.getInstance().getUser(this).getUnionid())) {
			union_id = LUserUtil.getInstance().getUser(this).getUnionid();
			user_name = LUserUtil.getInstance().getUser(this).getUser_name();
			user_icon = LUserUtil.getInstance().getUser(this).getUser_img();
			getDNS();
		}
	}
	
	@Override
	public void setListener() {
		tvPhoneLogin.setOnClickListener(this);
		weixinLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		ivSelect.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_select:
				//是否同意协议
				if (isSelected) {
					ivSelect.setImageResource(R.drawable.no_selected);
				} else {
					ivSelect.setImageResource(R.drawable.selected);
				}
				isSelected = !isSelected;
				break;
			case R.id.tv_agreement:
				//用户使用协议
				jumpActivity(HideAboutActivity.class);
				break;
			case R.id.qq_login:
				//QQ登录
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					//检查权限
					if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
							!= PackageManager.PERMISSION_GRANTED
							|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{
								Manifest.permission.READ_PHONE_STATE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
						return;
					}
				}
				if (!isSelected) {
					Toast.makeText(LoginActivity.this, "您未同意用户服务协议，无法使用本平台服务!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Set before authorize so that getLoginJSONObject later sends the QQ action.
				type = 2;
				customProDialog.showProDialog("正在加载...");
				authorize(ShareSDK.getPlatform(QQ.NAME));
				break;
			case R.id.weixin_login:
				//微信登录
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					//检查权限
					if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
							!= PackageManager.PERMISSION_GRANTED
							|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{
								Manifest.permission.READ_PHONE_STATE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
						return;
					}
				}
				if (!isSelected) {
					Toast.makeText(LoginActivity.this, "您未同意用户服务协议，无法使用本平台服务!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the WeChat path checks that the client app is installed.
				if (!LFormat.isWechatAvilible(this)) {
					Toast.makeText(this, "未安装微信客户端!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Set before authorize so that getLoginJSONObject later sends the WeChat action.
				type = 1;
				customProDialog.showProDialog("正在加载...");
				authorize(ShareSDK.getPlatform(Wechat.NAME));
				break;
			case R.id.tv_phone_login:
				//手机验证码登录密码登录
				jumpActivityAndFinish(PwdLoginActivity.class);
				break;
		}
	}
	
	/**
	 * 授权
	 */
	private void authorize(Platform plat) {
		// This activity receives onComplete, onError and onCancel for the request.
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);
		// 获取用户资料
		plat.showUser(null);
		plat.removeAccount(true);
	}
	
	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		// Only WeChat and QQ results are handled; a result from any other platform leaves the
		// fields unchanged and never reaches getDNS. WeChat's union id comes from the returned
		// map, where a missing key becomes the text "null" through the string concatenation; QQ
		// uses the platform's user id instead.
		if (platform.getName().equals(Wechat.NAME)) {
			union_id = "" + hashMap.get("unionid");
			user_name = platform.getDb().getUserName();
			user_icon = platform.getDb().getUserIcon();
			mHandler.sendEmptyMessage(0);
		}else if (platform.getName().equals(QQ.NAME)) {
			union_id = platform.getDb().getUserId();
			user_name = platform.getDb().getUserName();
			user_icon = platform.getDb().getUserIcon();
			mHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		// Like onComplete, the result may arrive on a worker thread.
		runOnUiThread(new Runnable() {
			public void run() {
				customProDialog.dismiss();
				Toast.makeText(LoginActivity.this, "连接超时,请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onCancel(Platform platform, int i) {
		// Dismisses the loading dialog opened by the click handler, without showing a message.
		runOnUiThread(new Runnable() {
			public void run() {
				customProDialog.dismiss();
			}
		});
	}
	
	/**
	 * Request body for the account check: the action path plus the current union_id.
	 */
	public String getJSONObjectCheck() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "/api/weixin/user/checkAccount");
		jsonObject.put("unionid", union_id);
		return jsonObject.toString();
	}
	
	/**
	 * 检查unionId
	 */
	private void getCheckAccount() {
		customProDialog.showProDialog("加载中...");
		try {
			postDataTask(getJSONObjectCheck(), new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					onBaseFailure(null);
					customProDialog.dismiss();
				}
				
				@Override
				public void onSuccess(String json) {
					try {
						BaseModel model = fromJosn(json, null, BaseModel.class);
						// result 1 means an account exists. Only the task link is taken from a
						// share clip on this path; its share user id is not passed, so upuserid
						// stays empty.
						if (model.result == 1) {
							//有账号，直接登录
							getWindow().getDecorView().post(new Runnable() {
								public void run() {
									try {
										ClipboardManager mClipboardMgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										if (mClipboardMgr != null && mClipboardMgr.hasPrimaryClip()
												&& mClipboardMgr.getPrimaryClip() != null
												&& mClipboardMgr.getPrimaryClip().getItemCount() > 0) {
											String str = mClipboardMgr.getPrimaryClip().getItemAt(0).getText() + "";
											// The clip must be longer than the 16-character marker
											// "bf_share_user_id" and contain it; it is then parsed
											// as ClipOpenUrl JSON, and its task path is appended
											// to the current server address.
											if (str.length() > 16 && str.contains("bf_share_user_id")) {
												try {
													ClipOpenUrl model = gson.fromJson(str, ClipOpenUrl.class);
													getLogin("", Config.URL_SERVER + model.getBf_task_url());
												} catch (Exception e) {
													e.printStackTrace();
													// Text that is not JSON carries no task link:
													// log in without one.
													getLogin("", "");
												}
												// Replacing the clip with empty text after use keeps
												// the same link from being applied again on a later
												// login.
												mClipboardMgr.setPrimaryClip(mClipboardMgr.getPrimaryClip());
												mClipboardMgr.setPrimaryClip(ClipData.newPlainText("", ""));
												return;
											}
										}
										getLogin("", "");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							//没有账号，进入完善信息界面
							checkClipboard();
						}
					} catch (Exception e) {
						e.printStackTrace();
						customProDialog.dismiss();
					}
				}
			});
		} catch (Exception e) {
			customProDialog.dismiss();
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the login-or-register body. type 1 sends the WeChat action and 2 the QQ action; any
	 * other value leaves the action key out. configInfo carries the phone details from
	 * LConfigInfoUtil.
	 */
	public String getLoginJSONObject(String upuserid) throws JSONException {
		JSONObject loginJSONobj = new JSONObject();
		if (type == 1) {
			loginJSONobj.put("action", "/api/weixin/user/appLoginOrRegister");
		} else if (type == 2) {
			loginJSONobj.put("action", "/api/weixin/user/appLoginOrRegisterQQ");
		}
		loginJSONobj.put("unionid", union_id);
		loginJSONobj.put("nickname", user_name);
		loginJSONobj.put("headimgurl", user_icon);
		loginJSONobj.put("upuserid", upuserid);
		loginJSONobj.put("configInfo", LConfigInfoUtil.getInstance().getPhoneInfo(this, false));
		return loginJSONobj.toString();
	}
	
	/**
	 * 登陆
	 */
	private void getLogin(final String upuserid, final String openUrl) {
		customProDialog.showProDialog("登录中...");
		try {
			postDataTask(getLoginJSONObject(upuserid), new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					onBaseFailure(null);
					customProDialog.dismiss();
				}
				
				@Override
				public void onSuccess(String json) {
					try {
						UserModel model = fromJosn(json, null, UserModel.class);
						// On result 1 the user is saved and nativeFlag picks the main screen: 0
						// opens MainActivity with one url, and 1 opens MainNewActivity with four
						// urls, the message count and openUrl when one was given. Any other
						// nativeFlag saves the user and dismisses the dialog without leaving this
						// screen.
						if (model.result == 1) {
							//登录成功
							LUserUtil.getInstance().setUser(LoginActivity.this, model.getUser());
							Map<String, Object> map = new HashMap<>();
							if (model.getNativeFlag() == 0) {
								map.put("url", Config.URL_SERVER + model.getSendUrl());
								jumpActivity(MainActivity.class, true, map);
							} else if (model.getNativeFlag() == 1) {
								map.put("url1", Config.URL_SERVER + model.getUrl1());
								map.put("url2", Config.URL_SERVER + model.getUrl2());
								map.put("url3", Config.URL_SERVER + model.getUrl3());
								map.put("url4", Config.URL_SERVER + model.getUrl4());
								map.put("pointCount", model.getMsgCount());
								if (!TextUtils.isEmpty(openUrl)) {
									map.put("openUrl", openUrl);
								}
								jumpActivity(MainNewActivity.class, true, map);
							}
							customProDialog.dismiss();
						} else if (model.result == 0) {
							//登录失败
							Toast.makeText(LoginActivity.this, model.msg, Toast.LENGTH_LONG).show();
							customProDialog.dismiss();
						} else {
							//提示并跳转到网页界面
							Toast.makeText(LoginActivity.this, model.msg, Toast.LENGTH_LONG).show();
							// Any result other than 0 or 1 opens MainActivity on the server's
							// page, with newversion=1 added to the url when nativeFlag is 1, and
							// passes along the user id and the authorized account details.
							Map<String, Object> map = new HashMap<>();
							if (model.getNativeFlag() == 0) {
								map.put("url", Config.URL_SERVER + model.getSendUrl());
							} else if (model.getNativeFlag() == 1) {
								map.put("url", Config.URL_SERVER + model.getSendUrl() + "&newversion=1");
							}
							map.put("user_id", model.getUser().getId() + "");
							map.put("union_id", union_id);
							map.put("user_name", user_name);
							map.put("user_icon", user_icon);
							jumpActivity(MainActivity.class, true, map);
							customProDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						customProDialog.dismiss();
					}
				}
			});
		} catch (Exception e) {
			customProDialog.dismiss();
			e.printStackTrace();
		}
	}
	
	/**
	 * Overrides the base request body with the DNS lookup action, which has no other fields.
	 */
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "/api/weixin/user/getDNSInfo");
		return jsonObject.toString();
	}
	
	/**
	 * 首次调用动态获取DNS
	 */
	private void getDNS() {
		customProDialog.showProDialog("加载中...");
		try {
			postDataTask(getJSONObject(), new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					System.out.println("errorNo===" + errorNo + ",strMsg==" + strMsg);
					// Failover across the configured server addresses. With three addresses and
					// the index at 0, failures try index 1 and then 2. The third failure resets
					// the index and the address to the first one and stops without another request.
					MyApplication.configIndex++;
					if (MyApplication.configIndex > MyApplication.getConfigAdr().size() - 1) {
						MyApplication.configIndex = 0;
						Config.URL_SERVER = MyApplication.getConfigAdr().get(0);
						Config.BASE_URL = Config.URL_SERVER + "/appRoute/route";
						customProDialog.dismiss();
						return;
					}
					Config.URL_SERVER = MyApplication.getConfigAdr().get(MyApplication.configIndex);
					Config.BASE_URL = Config.URL_SERVER + "/appRoute/route";
					getDNS();
				}
				
				@Override
				public void onSuccess(String json) {
					try {
						System.out.println("dns====" + fromJosn(json));
						DnsInfoModel model = fromJosn(json, null, DnsInfoModel.class);
						// A successful lookup replaces the shared address list and saves the raw
						// string; whatever the result, the account check runs next.
						if (model.result == 1) {
							MyApplication.getConfigAdr().clear();
							MyApplication.getConfigAdr().addAll(LFormat.stringToList(model.getDns_info()));
							LUserUtil.getInstance().setDnsInfo(LoginActivity.this, model.getDns_info());
						}
						getCheckAccount();
					} catch (Exception e) {
						e.printStackTrace();
						customProDialog.dismiss();
					}
				}
			});
		} catch (Exception e) {
			customProDialog.dismiss();
			e.printStackTrace();
		}
	}
	
	/**
	 * 检测剪切板，是否携带邀请码
	 */
	private void checkClipboard() {
		getWindow().getDecorView().post(new Runnable() {
			public void run() {
				try {
					ClipboardManager mClipboardMgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (mClipboardMgr != null && mClipboardMgr.hasPrimaryClip()
							&& mClipboardMgr.getPrimaryClip() != null
							&& mClipboardMgr.getPrimaryClip().getItemCount() > 0) {
						String str = mClipboardMgr.getPrimaryClip().getItemAt(0).getText() + "";
						// The invite prefix "bf_user_qrcodeImg:" is 18 characters, and the clip
						// must be longer than that so the code is not empty:
						// "bf_user_qrcodeImg:abc123" gives the upuserid "abc123".
						if (str.length() > 18 && str.substring(0, 18).equals("bf_user_qrcodeImg:")) {
							String uuid = str.substring(18);
							getLogin(uuid, "");
							mClipboardMgr.setPrimaryClip(mClipboardMgr.getPrimaryClip());
							mClipboardMgr.setPrimaryClip(ClipData.newPlainText("", ""));
							return;
						}
						// A share clip supplies both the inviting user id and the task link for
						// getLogin.
						if (str.length() > 16 && str.contains("bf_share_user_id")) {
							try {
								ClipOpenUrl model = gson.fromJson(str, ClipOpenUrl.class);
								getLogin(model.getBf_share_user_id(), Config.URL_SERVER + model.getBf_task_url());
							} catch (Exception e) {
								e.printStackTrace();
								// Text that is not JSON carries no invite. The clipboard is emptied
								// below, so the check posted again goes on to the code page.
								checkClipboard();
							}
							mClipboardMgr.setPrimaryClip(mClipboardMgr.getPrimaryClip());
							mClipboardMgr.setPrimaryClip(ClipData.newPlainText("", ""));
							return;
						}
					}
					// With no usable invite, the user moves on to PerfectCodeActivity and takes
					// the authorized id, name and icon along.
					customProDialog.dismiss();
					//跳转填写验证码界面
					Map<String, Object> map = new HashMap<>();
					map.put("union_id", union_id);
					map.put("user_name", user_name);
					map.put("user_icon", user_icon);
					jumpActivity(PerfectCodeActivity.class, true, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 12 matches the requests made in onClick. An empty result, as when the request is
		// interrupted, or both permissions granted leads to no action; otherwise a dialog points
		// the user to the app's permission settings.
		if (requestCode == 12) {//自定义的code
			if (grantResults.length == 0 || (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
			} else {// 没有权限
				//跳转到设置界面
				LFormat.showPermisDialog(this, "在设置-应用-" + getResources().getString(R.string.app_name) + "-权限中开启读取手机状态权限和读写手机存储权限，以正常使用内部功能");
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Returns false to the base class's title-view check for this screen.
	 */
	@Override
	protected boolean isTitleView() {
		return false;
	}
}
