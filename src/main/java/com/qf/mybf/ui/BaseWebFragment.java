/*
 * Hosts a page in a WebView and gives it a JavaScript bridge named "qifu", through which page
 * scripts open native screens, share, copy text, download files, start ad walls, run payments and
 * settle in-game charges. Subclasses supply the layout, the WebView, the start URL and the lazy
 * loadData step. onCreateView then applies the base settings, lets the subclass add its own and
 * loads the URL. Bridge calls that must touch the UI either post a code to the main-thread handler
 * or start activities, and answers go back to the page as "javascript:" URLs. Server calls go
 * through postDataTask, which AES-encrypts a JSON string into one posted field, and fromJosn
 * decrypts and parses the reply.
 */
package com.qf.mybf.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.pay.Config_Alipay;
import com.alipay.pay.OrderInfoUtil2_0;
import com.alipay.pay.PayResult;
import com.alipay.sdk.app.PayTask;
import com.codingending.popuplayout.PopupLayout;
import com.duoyou.ad.openapi.DyAdApi;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.qf.mybf.R;
import com.qf.mybf.activity.AdvertWebActivity;
import com.qf.mybf.activity.FeedBackActivity;
import com.qf.mybf.activity.FlashPushActivity;
import com.qf.mybf.activity.GameFunActivity;
import com.qf.mybf.activity.HideAboutActivity;
import com.qf.mybf.activity.LoginActivity;
import com.qf.mybf.activity.MessageInfoActivity;
import com.qf.mybf.activity.PushMessageActivity;
import com.qf.mybf.activity.ReleaseTaskActivity;
import com.qf.mybf.activity.UnionPayActivity;
import com.qf.mybf.chat.Chat2Activity;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.custom.view.CustomDialog;
import com.qf.mybf.custom.view.CustomProDialog;
import com.qf.mybf.custom.view.SelectPayPopupWindow;
import com.qf.mybf.ui.model.BaseModel;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.EventMain;
import com.qf.mybf.ui.model.OrderMonModel;
import com.qf.mybf.ui.model.PayInfoSave;
import com.qf.mybf.ui.model.ReleaseTask;
import com.qf.mybf.ui.model.UrlInfo;
import com.qf.mybf.ui.model.UserModel;
import com.qf.mybf.ui.model.WzUserInfo;
import com.qf.mybf.utils.DownloadUtil;
import com.qf.mybf.utils.ImageFilePath;
import com.qf.mybf.utils.LConfigInfoUtil;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LImageSave;
import com.qf.mybf.utils.LThirdUserUtil;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.MiitHelper;
import com.qf.mybf.utils.SystemUtil;
import com.qf.mybf.utils.aes.AES;
import com.qf.mybf.zxing.DecodeImage;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.xiaowanzi.gamelibrary.GameBoxImpl;
import com.xiaowanzi.gamelibrary.common.CustomCallback;
import com.xiaowanzi.gamelibrary.common.CustomRewardData;
import com.xiaowanzi.gamelibrary.common.GameCallback;
import com.xiaowanzi.gamelibrary.common.GameData;
import com.xiaowanzi.gamelibrary.common.NotifyRewardData;
import com.xiaowanzi.gamelibrary.common.RewardData;
import com.xiaowanzi.gamelibrary.common.ScoreData;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView 基础 Fragment，提供 JS 接口、页面跳转、分享和支付等公共功能
 */
public abstract class BaseWebFragment extends Fragment implements View.OnClickListener {
	/**
	 * Holds 1 until onCreate stores SDK_INT here. initWebViewSetting reads it later from
	 * onCreateView, so onCreate must run first for the viewport branch to see the real API level.
	 */
	private int currentapiVersion = 1;
    
    /**
     * Both dialogs are built in onCreate with the "MyDialog" style, looked up by name through
     * getIdentifier, so the style must exist in this package's resources. The payment flow uses
     * them.
     */
    public CustomDialog customDialog;
    public CustomProDialog customProDialog;
    public Resources resource;
    public String pkgName;

	protected WebView webView;
	protected WebSettings webSetting;
	/**
	 * Created in onCreate. postDataTask needs fh and fromJosn needs gson, so neither may be called
	 * before onCreate.
	 */
	private FinalHttp fh;
	private Gson gson;
	/**
	 * Message codes for handler; each one maps to one case in handleMessage. Bridge methods run on
	 * the WebView's own thread rather than the main thread, so they post these codes instead of
	 * touching views or the WebView directly.
	 */
	public static final int SHOW_POINT =9;
	public static final int HIDE_POINT =10;
	public static final int SAVE_MSG =11;
	public static final int RECODE =12;
	public static final int GET_ALIPAY =13;
	private final int SUCCESS_DOWN =14;
	private final int FAIL_DOWN = 15;
	/**
	 * RELEASE and FEEDBACK codes are matched in onActivityResult; XIANW, XW and WRITE are
	 * permission request codes matched in onRequestPermissionsResult. None of them may equal 1, 2
	 * or 111, which onActivityResult already uses.
	 */
	private static final int RELEASE_REQUEST_CODE = 66;
	private static final int FEEDBACK_REQUEST_CODE = 88;
	private static final int XIANW_REQUEST_CODE = 99;
	private static final int XW_REQUEST_CODE = 999;
	private static final int WRITE_REQUEST_CODE = 9999;
	/**
	 * Set by the saveImg bridge call and read later on the main thread: by MyAsyncTask through
	 * SAVE_MSG, and by the share and save options of showRecordDialog. A second saveImg call
	 * before the first is handled overwrites it.
	 */
	private String imagePath=null;
	/**
	 * The QR code found by the last decodeImage call, or null. Option 2 of showRecordDialog turns
	 * its text into a page URL.
	 */
	private Result result = null;
	private boolean isQR;
	/**
	 * Recreated on each showRecordDialog call; the RECODE case appends to whichever adapter was
	 * built last.
	 */
	private ArrayAdapter<String> arrayAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fh = new FinalHttp();
		gson = new Gson();
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// getActivity() is non-null here because a fragment is attached before onCreate runs. The
		// resources and package name kept here are reused by the dialog style lookups.
		resource=getActivity().getResources();
		pkgName=getActivity().getPackageName();
		customDialog=new CustomDialog(getActivity(), resource.getIdentifier("MyDialog", "style", pkgName));
		customProDialog=new CustomProDialog(getActivity(), resource.getIdentifier("MyDialog", "style", pkgName));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: the view is inflated first so initWebView can find the WebView in it.
		// The base settings come next so webViewSetting can override them, and the load comes last
		// so it uses the final settings.
		View view = setCreateView(inflater);
		// 初始化webView
		webView = initWebView();
		// 初始化 webView 设置
		initWebViewSetting();
		// 子类自定义设置
		webViewSetting();
		// setLoadUrl is called twice, once for the check and once for the load, so it must return
		// the same value each time. A null or empty URL loads nothing.
		if (!LFormat.isEmpty(setLoadUrl()))
			webView.loadUrl(setLoadUrl());
		return view;
	}

	/**
	 * webView 基础设置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSetting() {
		// If initWebView returned null, no settings, chrome client or bridge are attached.
		if (webView != null) {
			webSetting = webView.getSettings();
			// 是否可使用js
			webSetting.setJavaScriptEnabled(true);
			// 允许js自动打开窗口
			webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
			// 设置支持缩放
			webSetting.setSupportZoom(true);
			webSetting.setBuiltInZoomControls(false);
	        // At API 17 and below the page is laid out at screen width with no overview scaling.
	        // Above 17 the page's viewport meta is honoured and the page is zoomed out to fit the
	        // screen width.
	        if (currentapiVersion <= 17) {
	         webSetting.setUseWideViewPort(false); 
	         webSetting.setLoadWithOverviewMode(false);
	          }else
	          {
	             webSetting.setUseWideViewPort(true); //关键点   
	             webSetting.setLoadWithOverviewMode(true); // 关键点   
	          }
	      // From Lollipop on, mixed content is allowed in compatibility mode, so some http
	      // resources can still load inside an https page.
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
           }
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Fixes page text at 100% so the system font-size setting does not rescale the
				// page.
				webSetting.setTextZoom(100);
			}
			// Both branches set the same values, so every API level loads without cache and with
			// DOM storage enabled.
			if (Build.VERSION.SDK_INT > 18) {
				webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSetting.setDomStorageEnabled(true);
			}else{
				webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSetting.setDomStorageEnabled(true);
			}
	        // Clears any earlier history, form data and disk cache before the first load, so each
	        // fragment starts from empty WebView state.
	        webView.clearHistory();
	        webView.clearFormData();
	        webView.clearCache(true);
			webView.setWebChromeClient(new chromeClient());
			// Exposes JsObject to page scripts as window.qifu. Only its methods marked
			// @JavascriptInterface are callable, and they run on a WebView thread, not the main
			// thread.
			webView.addJavascriptInterface(new JsObject(), "qifu");
		}
	}


	/**
	 * 加载视图
	 * 
	 * @param inflater
	 * @return
	 */
	public abstract View setCreateView(LayoutInflater inflater);

	/**
	 * 初始化webView（必须）
	 */
	public abstract WebView initWebView();

	/**
	 * 加载完webView 配置文件后 (可在此方法添加js回调接口，和配置文件(可选))
	 */
	public abstract void webViewSetting();

	/**
	 * 加载web地址
	 */
	public abstract String setLoadUrl();

	/**
	 * Lazy loading: loadData runs once, and only when the view exists (isInit) and the fragment is
	 * visible. If the hint arrives before onViewCreated, isInit is still false and onViewCreated
	 * does the load instead.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !isLoad && isInit) {
			isLoad = true;
			loadData();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Covers the case where the fragment is already visible when its view is created, for
		// example a first page that never gets a later setUserVisibleHint(true).
		super.onViewCreated(view, savedInstanceState);
		isInit = true;
		if (!isLoad && getUserVisibleHint()) {
			isLoad = true;
			loadData();
		}
	}

	/**
	 * 加载数据
	 */
	public abstract void loadData();

	/**
	 * isLoad is only ever set to true, so loadData runs at most once per fragment instance, even
	 * if the fragment is hidden and shown again.
	 */
	private boolean isInit = false;
	private boolean isLoad = false;

	/**
	 * Routes the page's file inputs to a system picker; the title and progress callbacks only call
	 * the base class.
	 */
	protected class chromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String s) {
			super.onReceivedTitle(view, s);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		// 未公开的回调方法，不能加 @Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			// The callback is kept until onActivityResult answers it under FILECHOOSER_RESULTCODE.
			// The three openFileChooser overloads serve older WebView signatures, act the same way
			// and always ask for images, whatever acceptType says.
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			BaseWebFragment.this.startActivityForResult(Intent.createChooser(i,"图片选择"), FILECHOOSER_RESULTCODE);

		}

		/**
		 * Same flow as the single-argument overload; acceptType is not used.
		 */
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			BaseWebFragment.this.startActivityForResult(Intent.createChooser(i, "图片选择"), FILECHOOSER_RESULTCODE);
		}

		/**
		 * Same flow again; acceptType and capture are not used.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			BaseWebFragment.this.startActivityForResult( Intent.createChooser( i, "图片选择" ), FILECHOOSER_RESULTCODE );

		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// A chooser request still waiting is answered with null first, so the earlier file
			// input is cancelled before the new callback replaces it.
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera entry is offered only when some activity can handle image capture.
			if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				try {
					// createImageFile sets mCameraPhotoPath to the plain absolute path, which goes
					// out as the "PhotoPath" extra. The field is then given a "file:" prefix
					// below.
					photoFile = createImageFile();
					takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
				} catch (Exception ex) {
					// Error occurred while creating the File
					Log.e("WebViewSetting", "Unable to create Image File", ex);
				}

				// Continue only if the File was successfully created
				if (photoFile != null) {
					// The prefixed form, for example "file:/storage/emulated/0/tmp.png", is what
					// onActivityResult parses into a Uri when the camera returns no result intent.
					mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photoFile));
				} else {
					takePictureIntent = null;
				}
			}

			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			Intent[] intentArray;
			// The camera becomes an extra entry next to the gallery picker, or no extra entry when
			// it could not be set up.
			if (takePictureIntent != null) {
				intentArray = new Intent[]{takePictureIntent};
			} else {
				intentArray = new Intent[0];
			}

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			BaseWebFragment.this.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

			// Returning true tells the WebView that the app owns this request and will answer
			// mFilePathCallback itself.
			return true;
		}
	}



	private ValueCallback<Uri[]> mFilePathCallback;
	private String mCameraPhotoPath;
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code for the Lollipop-and-later chooser; FILECHOOSER_RESULTCODE (2) is for the older
	 * openFileChooser overloads.
	 */
	public static final int INPUT_FILE_REQUEST_CODE = 1;
	private static final int FILECHOOSER_RESULTCODE = 2;


	/**
	 * Always uses the same file, tmp.png at the root of external storage, so each capture
	 * overwrites the last. An existing file is reused; a failed create only prints the exception,
	 * and the File is returned anyway.
	 */
	private File createImageFile()  {
		File file = new File(Environment.getExternalStorageDirectory()+"/", "tmp.png");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mCameraPhotoPath = file.getAbsolutePath();
		return file;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Old-style chooser result. The callback gets a value even on cancel, where result is
		// null, so the page's file input is released.
		if (requestCode == FILECHOOSER_RESULTCODE)    {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
					: intent.getData();
			if (result != null) {
				String imagePath = ImageFilePath.getPath(getActivity(), result);
				if (!TextUtils.isEmpty(imagePath)) {
					result = Uri.parse("file:///" + imagePath);
				}
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
			// Lollipop-and-later chooser result. A camera capture comes back with no intent, so
			// the stored photo path is used; a gallery pick returns its data string. Any result
			// other than OK gives null.
			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK) {
				if (intent == null) {
					if (mCameraPhotoPath != null) {
						results = new Uri[]{Uri.parse(mCameraPhotoPath)};
					}
				} else {
					String dataString = intent.getDataString();
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}
			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
		} else {
			// Any other code is first passed to the base class, then checked against the codes
			// this fragment started.
			super.onActivityResult(requestCode, resultCode, intent);
			// Code 111 comes from openPushMsg. Only result code 111 counts, and the "url" extra is
			// loaded into this WebView.
			if (requestCode==111){
				if (resultCode==111){
					String url = intent.getStringExtra("url");
					webView.loadUrl(url);
				}

			}else if (requestCode==FEEDBACK_REQUEST_CODE){
				// A finished feedback or task-release screen calls the page's backFun() so the
				// page can refresh itself.
				if (resultCode==FeedBackActivity.RESULT_CODE_FEED){
					webView.loadUrl("javascript:backFun()");
				}

			}else if (requestCode==RELEASE_REQUEST_CODE&&resultCode==ReleaseTaskActivity.RESULT_CODE_RELEASE){
				webView.loadUrl("javascript:backFun()");
			}
		}
	}

	/**
	 * Reads the bitmap at imgPath through LFormat and tries to decode a QR code from it. The
	 * Result is kept in the result field for showRecordDialog, and isQR is true only when a code
	 * was found. MyAsyncTask calls this off the main thread.
	 */
	public boolean decodeImage(String imgPath) {
		result = DecodeImage.handleQRCodeFormBitmap(LFormat.getBitmap(imgPath));
		if (result == null) {
			isQR = false;
		} else {
			isQR = true;
		}
		return isQR;
	}

	/**
	 * Bridge object registered as "qifu". Its methods run on a WebView thread; some post to
	 * handler, and others start activities or show dialogs straight from that thread.
	 */
	class JsObject {
		/**
		 * 关闭当前页面
		 */
		@JavascriptInterface
		public void back() {
			// Closes the host activity with the back animations through finishActivity.
			finishActivity();
		}

		/**     
		 * 调用登录
		 */
		@JavascriptInterface
		public void sessionCon() {
			// Re-runs the server login and broadcasts the result; see getLogin.
			getLogin();

		}
		/*
  * 接口:app外部充值地址
  * 参数:{"userId":"用户ID","money":"金额","payType":"支付类型","orderNum":"订单号"}
  * 
  */
		@JavascriptInterface
		public void rechargeCon(String userId, String money, String payType,String orderNum, String flag1, String flag2) {
			// Packs the order data into a Bundle and posts GET_ALIPAY, so the order request and
			// the payment popup start on the main thread. orderNum has to arrive AES-encrypted:
			// the handler decrypts it before calling getOrderMoney, and an empty or undecryptable
			// value ends in a network-error toast.
			Bundle bundle=new Bundle();
			bundle.putString("userId", userId);
			bundle.putString("money",money);
			bundle.putString("payType",payType);
			bundle.putString("orderNum",orderNum);
			Message msg=new Message();
			msg.setData(bundle);
			msg.what=GET_ALIPAY;
			handler.sendMessage(msg);
		}

		/**
		 * 分享应用
		 */
		@JavascriptInterface
		public void shareApplication(String msgTitle, String msgText,
				String imgPath, String imgUrl) {
			// Arguments go to showShare in the order title, text, image path, URL.
			showShare(msgTitle, msgText, imgPath, imgUrl);
			
		}
		
		/**
		 * 分享生成好的图片
		 */
		@JavascriptInterface
		public void shareImageUrl(String base64) {
			// The argument may be base64 image data or an image address; showImage tries both.
			showImage(base64);
		}

		/**
		 * 打开推送消息
		 */
		@JavascriptInterface
		public void openPushMsg() {
			// Request code 111 lets PushMessageActivity send back a URL for this WebView to load;
			// see onActivityResult.
			startActivityForResult(111,PushMessageActivity.class);

		}
		@JavascriptInterface
		public void copyMessage(String text) {
			// Uses the platform clipboard service; the toast confirms the copy.
			ClipboardManager cmb = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(text);
			Toast.makeText(getActivity(),"已复制到剪贴板!",Toast.LENGTH_LONG).show();
		}
		@JavascriptInterface
		public void saveImg(String url,String renwuNum) {
			// The image address is kept in a field rather than in the message, so the handler and
			// the dialog both read it later. The task number goes along as msg.obj and becomes the
			// share title and text.
			imagePath=url;
			Message msg=new Message();
			msg.what=SAVE_MSG;
			msg.obj=renwuNum;
			handler.sendMessage(msg);
		}
	
		/*
		 * 打开webView
		 */
		@JavascriptInterface
		public void openUrl(String url,String title) {
			// Opens MessageInfoActivity with "url" and "title" extras; the host activity stays
			// open.
			Map<String, Object> params=new HashMap<>();
			params.put("url", url);
			params.put("title", title);
			jumpActivity(MessageInfoActivity.class,false,params);
		}
		/*
	     * 退出登录
	     */
		@JavascriptInterface
		public void logout() {
			// Clears the stored user and push messages before starting LoginActivity, then
			// finishes the host activity.
			LUserUtil.getInstance().clearUser(getActivity());
			LUserUtil.getInstance().clearPushMsg(getActivity());
			jumpActivityAndFinish(LoginActivity.class);

		}
		/*
	     * 打开广告
	     */
		@JavascriptInterface
		public void openAdvertUrl(String type, String userId,String addTime, String clickUrl,
				String clickDay,String incomeMoney, String browseTime, String errorUrl) {
			//type == 0 内部打开   其他为外部浏览器打开
			if (type.equals("0")){
				Map<String,Object> advertInfo=new HashMap<>();
				advertInfo.put("user_id",userId);
				advertInfo.put("add_time",addTime);
				advertInfo.put("click_url",clickUrl);
				advertInfo.put("click_day",clickDay);
				advertInfo.put("income_money",incomeMoney);
				advertInfo.put("browse_time",browseTime);
				// A null or empty errorUrl becomes "", so AdvertWebActivity always gets a String
				// extra.
				if (TextUtils.isEmpty(errorUrl)){
					errorUrl="";
				}
				advertInfo.put("errorUrl",errorUrl);
				jumpActivity(AdvertWebActivity.class,false,advertInfo);
			}else {
				// Any type other than "0" hands clickUrl to LFormat to open in a browser chooser.
				LFormat.openUrlToChooseBrowser(getActivity(),clickUrl);
			}
			
		}
		/*
	     * 打开银联支付
	     */
		@JavascriptInterface
		public void goAlPay(String url) {
			// Passes the URL as the single "url" extra to UnionPayActivity.
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("url", url);
			jumpActivity(UnionPayActivity.class,false,params);
			
		}
		
		/*
	     * 打开闲玩广告列表
	     */
		@JavascriptInterface
		public void openGameurl(String gameId,String type) {

			// From API 23 on, the phone-state permission is needed. Without it the method asks for
			// it and returns; nothing retries the call, so the page has to call again after the
			// user grants it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE },
							XIANW_REQUEST_CODE);
					return;
				}
			}
			// Only type "1" opens the ad list; other types do nothing.
			if (type.equals("1")){
				// The helper delivers the OAID through this callback. The callback moves to the UI
				// thread and opens the ad page with the current user's id as a string.
				MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
					@Override
					public void OnIdsAvalid(boolean b, final String oaid) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								XWADPage.jumpToAD(new XWADPageConfig
										.Builder(LUserUtil.getInstance().getUser(getActivity()).getId()+"")
										.pageType(0)
										.msaOAID(oaid)
										.build());
							}
						});
					}

				});
				// Above API 28 the OAID comes from MiitHelper.CallFromReflect. A return of 0 or
				// 1008614 leaves the callback to open the page, and any other code is shown in a
				// toast and stops here. At API 28 and below the page opens at once with an empty
				// OAID.
				if (android.os.Build.VERSION.SDK_INT > 28) {
					int result = miitHelper.CallFromReflect(getActivity());
					if(result!=0&&result!=1008614){
						Toast.makeText(getActivity(),result+",您使用的手机暂不支持该功能!",Toast.LENGTH_LONG).show();
						return;
					}
				}else {
					XWADPage.jumpToAD(new XWADPageConfig
							.Builder(LUserUtil.getInstance().getUser(getActivity()).getId()+"")
							.pageType(0)
							.msaOAID("")
							.build());
				}


			}
			
			
		}
		
		/*
	     * 打开游戏积分墙页面
	     */
		@JavascriptInterface
		public void openGameFunurl(String pid, String appkey) {
			// Same permission gate as openGameurl. After it, GameFunActivity gets a fixed
			// list-page address together with pid and appkey.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE },
							XIANW_REQUEST_CODE);
					return;
				}
			}
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("url", "http://ifsapp.pceggs.com/Pages/IntegralWall/IW_Awall_adList.aspx?");
			params.put("pid", pid);
			params.put("appkey", appkey);
			jumpActivity(GameFunActivity.class,false,params);
		}
		
		
		/*
	     * 打开url到浏览器
	     */
		@JavascriptInterface
		public void openUrlBrowser(String url) {
			 // Implicit VIEW intent for the given URL. If no installed app can handle it,
			 // startActivity throws ActivityNotFoundException.
			 Intent intent = new  Intent();
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse(url);
		        intent.setData(content_url);  
		        startActivity(intent);

		}
		
		/*
	     * 打开指定的应用
	     */
		@JavascriptInterface
		public void openGivenApp(String packageName, String url) {
			// Launches the app when the package is installed; otherwise opens the URL, usually a
			// download or store page, with a VIEW intent.
			boolean result=SystemUtil.isInstalled(getActivity(),packageName);
			if (result){
				SystemUtil.doStartApplicationWithPackageName(getActivity(),packageName);
			}else{
				
				Intent intent = new  Intent();
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse(url);
		        intent.setData(content_url);  
		        startActivity(intent);
				
			}
			
		}
		
		
		/*
		 * appDownload
		 */
		@JavascriptInterface
		public void downloadUrl(final String url) {
			// An empty URL does nothing. Files go to "mayi_file" under external storage.
			if (!TextUtils.isEmpty(url)) {
				String destFileDir=Environment.getExternalStorageDirectory()+"/mayi_file/";

				// The name keeps its leading slash: ".../a/app.apk" gives "/app.apk", which
				// DownloadUtil gets as the file name.
				String IMAGE_NAME = url.substring(url.lastIndexOf("/"));
				// The progress views are fields, so a second download started before the first
				// ends replaces them, and progress from both then goes to the newest dialog.
				proView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_download, null);
				progressBar=(ProgressBar) proView.findViewById(R.id.progress_bar);
				tv_pro=(TextView) proView.findViewById(R.id.tv_pro);
				progressBar.setProgress(0);
				progressBar.setMax(100);
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				builder.setTitle("正在下载");
				builder.setView(proView);
				builder.setCancelable(false);
				// Cancelling dismisses the dialog and cancels DownloadUtil's current call, if
				// there is one.
				builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (DownloadUtil.get().getDownCall()!=null) {
							DownloadUtil.get().getDownCall().cancel();
						}
					}
				});
				final Dialog myDialog = builder.create();
				myDialog.show();
				// On success the dialog closes and SUCCESS_DOWN carries the file path to the
				// handler. Progress is posted to the view so it is drawn on the main thread. On
				// failure FAIL_DOWN only shows a toast, and the dialog stays open until the user
				// cancels it.
				DownloadUtil.get().download(url,destFileDir,IMAGE_NAME, 
						new DownloadUtil.OnDownloadListener() {
					@Override
					public void onDownloadSuccess(File file) {
						// 关闭下载对话框
						if (myDialog != null && myDialog.isShowing()) {
						    myDialog.dismiss();
						}
						Message msg=new Message();
						msg.what=SUCCESS_DOWN;
				         msg.obj=file.getAbsolutePath();  //得到文件的地址
				         handler.sendMessage(msg);
					}
					@Override
					public void onDownloading(final int progress) {
						proView.post(new Runnable() {
							public void run() {
								progressBar.setProgress(progress);
								tv_pro.setText(progress+"%");
							}
						});
					}
					@Override
					public void onDownloadFailed(Exception e) {
						handler.sendEmptyMessage(FAIL_DOWN);
					}
				});

			}
		}
		
		
		/*
	     * 打开反馈页面
	     */
		@JavascriptInterface
		public void openFankui(String content, String taskId) {
			// Needs write-storage permission from API 23 on; without it the method asks and
			// returns, and the page must call again.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
				if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		        != PackageManager.PERMISSION_GRANTED) {
		            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
		            		WRITE_REQUEST_CODE);
		            return;
		        }
			}
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("content", content);
			params.put("task_id", taskId);
			params.put("user_id", LUserUtil.getInstance().getUser(getActivity()).getId()+"");
			// FEEDBACK_REQUEST_CODE makes a successful feedback screen call the page's backFun()
			// in onActivityResult.
			startActivityForResult(FEEDBACK_REQUEST_CODE,FeedBackActivity.class,false,params);
		}
		
		/*
	     * 重新发布任务
	     */
		@JavascriptInterface
		public void toRetask(String photoUrl, String uid,String taskNum,String type,
				String price,String verify,String remark,String verifyContent,String receiveId, String maxPiccountid) {
			// Same permission gate as openFankui.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
				if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		        != PackageManager.PERMISSION_GRANTED) {
		            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
		            		WRITE_REQUEST_CODE);
		            return;
		        }
			}
			ReleaseTask reTask=new ReleaseTask();
			reTask.setPhotoUrl(photoUrl);
			reTask.setUid(uid);
			reTask.setTaskNum(taskNum);
			reTask.setType(type);
			reTask.setPrice(price);
			reTask.setVerify(verify);
			reTask.setRemark(remark);
			reTask.setVerifyContent(verifyContent);
			reTask.setReceiveId(receiveId);
			reTask.setMaxPiccountid(maxPiccountid);
			
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("reTask", reTask);
			// ReleaseTask goes out as an extra through a Serializable cast in
			// startActivityForResult, so it must implement Serializable. A successful release
			// calls the page's backFun().
			startActivityForResult(RELEASE_REQUEST_CODE,ReleaseTaskActivity.class,false,params);
		}
		
		
		/*
	     * 打开QQ聊天
	     */
		@JavascriptInterface
		public void openQQChat(String qq) {
			// Delegates to LThirdUserUtil with the number given by the page.
			LThirdUserUtil.openQQChat(getActivity(),qq);
			
		}

		/*
	     * 打开多游广告
	     */
		@JavascriptInterface
		public void openDyAdvert(final String appId, final String appSecret) {
			// Same phone-state permission gate as openGameurl.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE },
							XIANW_REQUEST_CODE);
					return;
				}
			}

			MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
				@Override
				public void OnIdsAvalid(boolean b,final String oaid) {
					// Only a successful OAID lookup sets the OAID and opens the list, on the UI
					// thread. A failed lookup shows the unsupported-device toast.
					if (b){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DyAdApi.getDyAdApi().setOAID(getActivity(),oaid);
								DyAdApi.getDyAdApi().init(appId, appSecret);
								DyAdApi.getDyAdApi().jumpAdList(getActivity(), LUserUtil.getInstance().getUser(getActivity()).getId()+"", 0);
							}
						});
					}else {
						Toast.makeText(getActivity(), "不支持设备！", Toast.LENGTH_SHORT).show();
					}

				}
			});

			// Same split as openGameurl: above API 28 the OAID path with the 0/1008614 check,
			// otherwise init and open the list at once with no OAID set.
			if (android.os.Build.VERSION.SDK_INT > 28) {
				int result = miitHelper.CallFromReflect(getActivity());
				if(result!=0&&result!=1008614){
					Toast.makeText(getActivity(),result+",您使用的手机暂不支持该功能!",Toast.LENGTH_LONG).show();
					return;
				}
			}else {
				DyAdApi.getDyAdApi().init(appId, appSecret);
				DyAdApi.getDyAdApi().jumpAdList(getActivity(), LUserUtil.getInstance().getUser(getActivity()).getId()+"", 0);
			}


		}


		/*
	     * 打开聊天室
	     */
		@JavascriptInterface
		public void goChat(String taskId,String targetId,String nickname,String avatarFile) {
			// Opens Chat2Activity with the four page values as string extras.
			Intent intent2=new Intent(getActivity(), Chat2Activity.class);
			intent2.putExtra("targetId", targetId);
			intent2.putExtra("taskId", taskId);
			intent2.putExtra("nickname", nickname);
			intent2.putExtra("avatarFile",avatarFile);
			startActivity(intent2);
		}

		/*
		 * 闪推积分页面
		 * */
		@JavascriptInterface
		public void FlashPushAction(String url) {
			// Passes the URL to FlashPushActivity as "url".
			Map<String,Object> params=new HashMap<>();
			params.put("url", url);
			jumpActivity(FlashPushActivity.class,false,params);
		}

		@JavascriptInterface
		public void checkNotify() {

		}

		@JavascriptInterface
		public void judgeImei() {

		}

		@JavascriptInterface
		public void messageShow() {
			// Maps the unread push count to a page call through the handler: 0 gives HIDE_POINT,
			// which calls msgHide(), and any other count calls msgShow().
			handler.sendEmptyMessage(LUserUtil.getInstance().getUnReadPushMsgCount(getActivity()) == 0 ? HIDE_POINT : SHOW_POINT);
		}

		@JavascriptInterface
		public void openAgreement() {
			// The text is HTML with underlined, coloured agreement titles, converted by
			// LFormat.ToDBC first. Both buttons only dismiss, and tapping anywhere on the text
			// opens HideAboutActivity.
			TextView textView = new TextView(getActivity());
			String msg="请务必审慎阅读,充分理解\"服务协议\"和\"隐私政策\"各条款,包括但不限于:为了向你提供账号安全登录,上传验证图,保存图片等服务.我们需要收集你的设备信息,读写本地文件等个人信息,你可以在\"设置\"中查看,变更,删除个人信息并管理你的授权.\n" +
					"你可阅读<u><font color=\"#00aaff\">《服务协议》</font></u>和<u><font color=\"#00aaff\">《隐私政策》</font></u>了解详细信息.如你同意,请点击\"同意\"开始接受我们的服务.";
			textView.setText(Html.fromHtml(LFormat.ToDBC(msg)));
			textView.setPadding((int)getResources().getDimension(R.dimen.x45),(int)getResources().getDimension(R.dimen.y35),(int)getResources().getDimension(R.dimen.x45),0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.y45));
			AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			builder.setTitle("服务协议和隐私政策");
			builder.setView(textView);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpActivity(HideAboutActivity.class);
				}
			});
		}

		@JavascriptInterface
		public void openApp(String packageName, String url) {
			// Same behaviour as openGivenApp.
			boolean result=SystemUtil.isInstalled(getActivity(),packageName);
			if (result){
				SystemUtil.doStartApplicationWithPackageName(getActivity(),packageName);
			}else{

				Intent intent = new  Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);

			}
		}

		@JavascriptInterface
		public void goWzGame() {

			// An empty user name or image becomes "" before the user is handed to GameBoxImpl.
			String name=TextUtils.isEmpty(LUserUtil.getInstance().getUser(getActivity()).getUser_name())?"":LUserUtil.getInstance().getUser(getActivity()).getUser_name();
			String url=TextUtils.isEmpty(LUserUtil.getInstance().getUser(getActivity()).getUser_img())?"":LUserUtil.getInstance().getUser(getActivity()).getUser_img();
			GameBoxImpl.setUser(LUserUtil.getInstance().getUser(getActivity()).getId()+"", name, url,"1");
			GameBoxImpl.setGameCallback(new GameCallback() {
				@Override
				public void onGameStart(GameData gameData) {

				}

				@Override
				public void onGameFinish(GameData gameData) {

				}

				@Override
				public void onGameOver(GameData gameData) {

				}

				@Override
				public void onVideoReward(RewardData rewardData) {

				}

				@Override
				public void onVideoPlay(GameData gameData) {

				}

				// 请求奖励信息的回调
				@Override
				public void onRewardNotify(Context context, NotifyRewardData notifyRewardData, CustomCallback customCallback) {
					// 保存context和callback，查询用户账户和扣费时使用
					mCustomCallback = customCallback;
					// Only onRewardNotify acts. It keeps the game's context and callback for the
					// charge step and builds the progress dialog and popup on that context, so
					// they show over the game screen. It then loads the balances; the confirm
					// button later calls playConsumption, which answers the callback.
					mWzContext = context;
					mWzCustomProDialog=new CustomProDialog(context, resource.getIdentifier("MyDialog", "style", pkgName));
		    		popupLayoutInit(context);
					getUserAccResult();

				}

				@Override
				public void onGameScore(ScoreData scoreData) {

				}
			});
			// Starts the game box only after the user and callback are set.
			GameBoxImpl.start(getActivity(),false);

		}

		@JavascriptInterface
		public void downZip(String url) {
			if (!TextUtils.isEmpty(url)) {
				// Unlike downloadUrl, files go to an app-specific documents folder, "mayi_zip",
				// created first if missing; the rest follows the same download flow.
				String destFileDir=getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"/mayi_zip/";
                File file=new File(destFileDir);
              	if (!file.exists()){
              		file.mkdirs();
              	}
				String IMAGE_NAME = url.substring(url.lastIndexOf("/"));
				proView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_download, null);
				progressBar=(ProgressBar) proView.findViewById(R.id.progress_bar);
				tv_pro=(TextView) proView.findViewById(R.id.tv_pro);
				progressBar.setProgress(0);
				progressBar.setMax(100);
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				builder.setTitle("正在下载");
				builder.setView(proView);
				builder.setCancelable(false);
				builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (DownloadUtil.get().getDownCall()!=null) {
							DownloadUtil.get().getDownCall().cancel();
						}
					}
				});
				final Dialog myDialog = builder.create();
				myDialog.show();
				DownloadUtil.get().download(url,destFileDir,IMAGE_NAME,
						new DownloadUtil.OnDownloadListener() {
							@Override
							public void onDownloadSuccess(File file) {
								// 关闭下载对话框
								if (myDialog != null && myDialog.isShowing()) {
									myDialog.dismiss();
								}
								Message msg=new Message();
								msg.what=SUCCESS_DOWN;
								msg.obj=file.getAbsolutePath();  //得到文件的地址
								handler.sendMessage(msg);
							}
							@Override
							public void onDownloading(final int progress) {
								proView.post(new Runnable() {
									public void run() {
										progressBar.setProgress(progress);
										tv_pro.setText(progress+"%");
									}
								});
							}
							@Override
							public void onDownloadFailed(Exception e) {
								handler.sendEmptyMessage(FAIL_DOWN);
							}
						});

			}

		}


	}
	
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Each code shows a settings hint only when the first requested permission was denied. An
		// empty result array, as on an interrupted request, shows nothing.
		if (requestCode==XIANW_REQUEST_CODE){
			if (grantResults.length != 0&&grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				showPermisDialog("在设置-应用-"+getResources().getString(R.string.app_name)+"-权限中开启读取手机状态权限，以正常使用内部功能");
			}
		}else if (requestCode==XW_REQUEST_CODE){
			if (grantResults.length != 0&&(grantResults[0] != PackageManager.PERMISSION_GRANTED ||
					grantResults[1] != PackageManager.PERMISSION_GRANTED
		            )) {
				showPermisDialog("在设置-应用-"+getResources().getString(R.string.app_name)+"-权限中开启读取手机状态和读写手机存储权限，以正常使用内部功能");
			}
			
		}else if (requestCode==WRITE_REQUEST_CODE){
			if (grantResults.length != 0&&grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				showPermisDialog("在设置-应用-"+getResources().getString(R.string.app_name)+"-权限中开启读写手机存储权限，以正常使用内部功能");
			}
			
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The positive button opens the app's settings page through LFormat; the negative one only
	 * closes the dialog.
	 */
	private void showPermisDialog(String msg) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle("权限申请");
		builder.setMessage(msg);
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LFormat.goIntentSetting(getActivity());
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	/**
	 * Built while the fragment is constructed, so it runs on the main looper; every case can
	 * safely touch the WebView and show dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case HIDE_POINT:
				webView.loadUrl("javascript:msgHide()");
				break;
			case SHOW_POINT:
				webView.loadUrl("javascript:msgShow()");
				break;

			case SUCCESS_DOWN:
				// msg.obj holds the absolute path set by a download's success callback.
				String  filePath=msg.obj+"";
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				builder.setTitle("下载完成");
				builder.setMessage("文件位置:"+filePath);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
				});
				builder.create().show();
				break;
			case FAIL_DOWN:
				Toast.makeText(getActivity(),"下载失败!",Toast.LENGTH_SHORT).show();
				break;
			case SAVE_MSG:

				// Decoding starts in the background, and the two-option dialog is shown at once.
				// onPostExecute also runs on the main thread, after this case returns, so by then
				// showRecordDialog has already built arrayAdapter for RECODE to append to.
				new MyAsyncTask().execute(imagePath);
				showRecordDialog(msg.obj.toString());
				
				break;
			
			case RECODE:
				// The appended text becomes list position 2, which the dialog's click handler maps
				// to opening the decoded QR content.
				arrayAdapter.add("\n识别图中二维码\n\n注：与微信相关的二维码请发送到微信再识别\n");
				arrayAdapter.notifyDataSetChanged();
				break;
				
			case GET_ALIPAY:
				Bundle bundle=msg.getData();
				try {
					// orderNum is decrypted here. Any exception, such as an empty or undecryptable
					// value, ends in the network-error toast; getOrderMoney handles its own
					// failures.
					getOrderMoney(bundle.getString("userId"), bundle.getString("money"),bundle.getString("payType"),fromJosn(bundle.getString("orderNum")));
				} catch (Exception e) {
					Toast.makeText(getActivity(), "网络异常,请重试!", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Progress views of the newest download dialog, shared by downloadUrl and downZip.
	 */
	private View  proView;
	private ProgressBar progressBar;
	private TextView tv_pro;
	
	
	/**
	 * Position 0 shares with the task number as both title and text and imagePath as both image
	 * and link. Position 1 saves imagePath through LImageSave, asking the activity for storage
	 * permission first on API 23 and up. Position 2 exists only after RECODE.
	 */
	private void showRecordDialog(final String renwuNum) {
		List<String> dialogItems = new ArrayList<>();
		dialogItems.add("发送到微信、QQ");
		dialogItems.add("保存图片");
		arrayAdapter = new ArrayAdapter<>(
				getActivity(),android.R.layout.simple_list_item_1, dialogItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setAdapter(arrayAdapter, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which)
			{
				switch (which) 
				{
				case 0:
					showShare(renwuNum, renwuNum, imagePath, imagePath);
					break;
				case 1:
					if(LFormat.getAndroidOSVersion()>=23){
			    		if(PackageManager.PERMISSION_GRANTED!=ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			    		    ActivityCompat.requestPermissions(getActivity(),new String[]{
	                                Manifest.permission.WRITE_EXTERNAL_STORAGE},11);
			    		}
	    		 }
					LImageSave.getInstance().saveImage(getActivity(), imagePath);
					break;
				case 2:
					// 识别出二维码后追加的选项
					if (result!=null) {
						Map<String, Object> params=new HashMap<String,Object>();
						params.put("url", result.toString());
						params.put("title", "详情");
						jumpActivity(MessageInfoActivity.class,false,params);
					}
					break;
				default:
					break;
				}

			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Runs decodeImage on a worker thread. onPostExecute, on the main thread, posts RECODE only
	 * when a QR code was found.
	 */
	public class MyAsyncTask extends AsyncTask<String, Void, Boolean> {


		@Override
		protected Boolean doInBackground(String... params) {
			return decodeImage(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean hasQrCode) {
			super.onPostExecute(hasQrCode);
			if (hasQrCode) {
				result.toString();
				handler.sendEmptyMessage(RECODE);
			}
		}
	}
	
	
	/**
	 * The title-bar helpers look up views by fixed ids inside v, so v must contain those ids; each
	 * one makes its view visible.
	 */
	public void setLeftBtn(View v, View.OnClickListener listener) {
		layout_back = (RelativeLayout) v.findViewById(LEFT_BTN_ID);
		layout_back.setVisibility(View.VISIBLE);
		layout_back.setOnClickListener(listener);
	}

	public void setViewTitle(View v, String title) {
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
	}

	public void setRightBtn(View v, int ImageId, View.OnClickListener listener) {
		layout_right = (RelativeLayout) v.findViewById(RIGHT_BTN_ID);
		layout_right.setVisibility(View.VISIBLE);
		layout_right.setOnClickListener(listener);

		iv_right = (ImageView) v.findViewById(R.id.iv_right);
		iv_right.setImageResource(ImageId);
	}

	public void setRightText(View v, String text, View.OnClickListener listener) {
		tv_right = (TextView) v.findViewById(RIGHT_TEXT_ID);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(text);
		tv_right.setOnClickListener(listener);
	}



	private ImageView iv_back;
	private RelativeLayout layout_back;
	private RelativeLayout layout_right;
	private ImageView iv_right;
	private TextView tv_right;
	
	private TextView tv_title;
	


	/**
	 * Resource ids of the title-bar right text, right button and back button that the helpers
	 * above look up.
	 */
	protected static final int RIGHT_TEXT_ID = R.id.tv_right;

	protected static final int RIGHT_BTN_ID = R.id.layout_right;

	protected static final int LEFT_BTN_ID = R.id.layout_back;

	/*
	 * 加密请求参数
	 */
	public AjaxParams getAjaxParams(String jsonString) {
		AjaxParams params = new AjaxParams();
		try {
			params.put("para", AES.encrypt(jsonString));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Reads Config.BASE_URL at call time, so a server switch made by onBaseFailure takes effect
	 * from the next request on.
	 */
	protected void postDataTask(String jsonString, AjaxCallBack<String> callBack) {
		fh.post(Config.BASE_URL, getAjaxParams(jsonString), callBack);
	}
	
	/*
	 * 返回单个实体 泛型
	 */
	protected <T> T fromJosn(String jsonString,Type t,Class<T> modelClass) throws Exception {
		// Replies are AES-decrypted, then parsed with the Type when one is given, otherwise with
		// modelClass. Empty input, or no Type and no class, throws. Every caller here passes a
		// null Type and a model class.
		if (TextUtils.isEmpty(jsonString)){
			throw  new Exception("jsonString is null");
		}
	 	if (t!=null){
			return gson.fromJson(AES.decrypt(jsonString),t);
		}else if (modelClass!=null){
			return gson.fromJson(AES.decrypt(jsonString),modelClass);
		}else{
			throw new Exception("modelClass is null");
		}

	}
	/**
	 * Returns only the decrypted text; same empty-input rule.
	 */
	protected String fromJosn(String jsonString) throws Exception {
		if (TextUtils.isEmpty(jsonString)){
			throw  new Exception("jsonString is null");
		}
	 return 	AES.decrypt(jsonString);

	}
	
	/*
	 * 关闭activity
	 */
	public void finishActivity(){
		// Finishes the host activity with the back animation pair.
		getActivity().finish();
		getActivity().overridePendingTransition(DEFAULT_BACK_ENTER_ANIM, DEFAULT_BACK_EXIT_ANIM);
	}


	/*
	 * 跳转activity
	 */
	public  void jumpActivity( Class<?> cls){
		// In this and the helpers below, intent is null only when cls is null. Then nothing
		// starts, but the enter animation is still applied.
		Intent intent = null;
		if (cls != null) {
			intent = new Intent(getActivity(), cls);
		}
		if (cls != null && intent != null) {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}

	/*
	 * 跳转activity并结束上个activity
	 */
	public  void jumpActivityAndFinish(Class<?> cls){
		Intent intent = null;
		if (cls != null) {
			intent = new Intent(getActivity(), cls);
		}
		if (cls != null && intent != null) {
			startActivity(intent);
		}
		// Finishes the host activity even when cls is null and nothing was started.
		getActivity().finish();
		getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}

	/*
	 * 跳转 activity 返回值 requestCode
	 */

	public  void startActivityForResult( int requestCode,Class<?> cls){
		Intent intent = null;
		if (cls != null) {
			intent = new Intent(getActivity(), cls);
		}
		if (cls != null && intent != null) {
			startActivityForResult(intent, requestCode);
		}
		getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}

	/*
	 * 跳转 activity 返回值 requestCode
	 */

	public  void startActivityForResult(int requestCode,Class<?> cls,String key,String value){
		Intent intent = null;
		if (cls != null) {
			intent = new Intent(getActivity(), cls);
		}

		// The extra is added only when both key and value are non-empty by LFormat.isEmpty.
		if (!LFormat.isEmpty(key) && !LFormat.isEmpty(value)) {
			intent.putExtra(key, value);
		}
		if (cls != null && intent != null) {
			startActivityForResult(intent,requestCode);
		}
		getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}

	/*
	 * 跳转 activity 返回值 requestCode
	 */

	public  void startActivityForResult(int requestCode,Class<?> cls,  boolean isFinish, Map<String, Object> params){
		Intent intent = null;
		if (cls != null) {
			intent = new Intent(getActivity(), cls);
		}

		// Every map value is cast to Serializable before it goes in as an extra, so a value that
		// is not Serializable throws ClassCastException. For example, openFankui's three Strings
		// pass, and toRetask's ReleaseTask relies on it.
		if (params != null && params.size() > 0) {
			Set<Entry<String, Object>> entrys = params.entrySet();
			for (Entry<String, Object> e : entrys) {
				intent.putExtra(e.getKey(), (Serializable) e.getValue());
			}
		}

		if (cls != null && intent != null) {
			startActivityForResult(intent,requestCode);
		}
		// The host activity finishes after the new activity starts, so the result comes back only
		// when isFinish is false.
		if (isFinish) {
			getActivity().finish();
		}
		getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}
	
	/*
	 * 跳转activity
	 */
	public  void jumpActivity( Class<?> cls,  boolean isFinish,String key,String value){
		Intent intent = null;
		if (cls != null) {
			intent = new Intent(getActivity(), cls);
		}

		if (!LFormat.isEmpty(key) && !LFormat.isEmpty(value)) {
			intent.putExtra(key, value);
		}
		if (cls != null && intent != null) {
			startActivity(intent);
		}
		if (isFinish) {
			getActivity().finish();
		}
		getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}
	
	
	public  void jumpActivity(String title, Class<?> cls,boolean isFinish,String key,String value){
		Intent intent = null;
		if (cls != null) {
			intent = new Intent(getActivity(), cls);
		}

		// "title" is added only together with a non-empty key and value.
		if (!LFormat.isEmpty(key) && !LFormat.isEmpty(value)) {
			intent.putExtra(key, value);
			intent.putExtra("title", title);
		}
		if (cls != null && intent != null) {
			startActivity(intent);
		}
		if (isFinish) {
			getActivity().finish();
		}
		getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}
	
	/*
	 * 跳转activity
	 */
	public  void jumpActivity( Class<?> cls,  String key,String value,int anEnter, int anExit){
		Intent intent = null;
		if (cls != null) {
			intent = new Intent(getActivity(), cls);
		}

		if (!LFormat.isEmpty(key) && !LFormat.isEmpty(value)) {
			intent.putExtra(key, value);
		}
		if (cls != null && intent != null) {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(anEnter, anExit);
	}

	public  void jumpActivity(Class<?> cls,  Bundle bundle,boolean isFinish ){
		// cls is not checked here. finishActivity applies the back animations before the final
		// enter animation call.
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		if (isFinish ) {
			finishActivity();
		}
		getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}



	/*
	 * 跳转activity
	 */

	public  void jumpActivity(Class<?> cls,  boolean isFinish, Map<String, Object> params){
		Intent intent = null;
		if (cls != null) {
			intent = new Intent(getActivity(), cls);
		}
		// Same Serializable cast rule as the startActivityForResult map helper; here the activity
		// starts through the host activity.
		if (params != null && params.size() > 0) {
			Set<Entry<String, Object>> entrys = params.entrySet();
			for (Entry<String, Object> e : entrys) {
				intent.putExtra(e.getKey(), (Serializable) e.getValue());
			}
		}
		if (cls != null && intent != null) {
			getActivity().startActivity(intent);
		}
		if (isFinish) {
			getActivity().finish();
		}
		getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}


	public  void jumpActivity(Class<?> cls,  boolean isFinish, String key,int value){
		Intent intent = null;
		if (cls != null) {
			intent = new Intent(getActivity(), cls);
		}

		// The int extra is added whenever key is non-empty, including a value of 0.
		if (!LFormat.isEmpty(key)  ) {
			intent.putExtra(key, value);
		}
		if (cls != null && intent != null) {
			startActivity(intent);
		}
		if (isFinish) {
			getActivity().finish();
		}
		getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}
	/**
	 * Default forward and back transition pairs used by the navigation helpers above.
	 */
	private static final int DEFAULT_ENTER_ANIM = R.anim.activity_input;// 入场动画
	private static final int DEFAULT_EXIT_ANIM = R.anim.activity_out;// 退场动画

	private static final int DEFAULT_BACK_ENTER_ANIM = R.anim.activity_back_input;// 入场动画
	private static final int DEFAULT_BACK_EXIT_ANIM = R.anim.activity_back_out;// 退场动画
	/**
	 * Subclasses build the JSON for their own server requests here.
	 */
	public abstract String getJSONObject() throws JSONException;

	/*
	 * 分享链接
	 */
	private void showShare(String title, String text, String imageUrl, String url) {
		// SSO is turned off for authorisation. The same URL serves as the title link and the
		// shared link, and the site name is the app name.
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setSite(getString(R.string.app_name));
		oks.show(getActivity());
	}

	/*
	 * 分享图片（base64 解码失败时按图片地址分享），结果回调给页面
	 */
	private void showImage(String base64) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// Decoded bitmap data is shared when it decodes; otherwise the same string is passed as an
		// image address.
		Bitmap bitmap = base64ToBitmap(base64);
		if (bitmap != null) {
			oks.setImageData(bitmap);
		} else {
			oks.setImageUrl(base64);
		}
		oks.setSite(getString(R.string.app_name));
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				// The page gets shareSuccess('1') when sharing completes, and '0' on error or
				// cancel.
				webView.loadUrl("javascript:shareSuccess('1')");
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				webView.loadUrl("javascript:shareSuccess('0')");
			}

			@Override
			public void onCancel(Platform platform, int i) {
				webView.loadUrl("javascript:shareSuccess('0')");
			}
		});
		oks.show(getActivity());
	}

	/*
	 * 请求失败后切换到下一个备用服务器地址
	 */
	protected void onBaseFailure(View view) {
		if (customProDialog != null && customProDialog.isShowing()) {
			customProDialog.dismiss();
		}
		// Moves to the next backup address, wrapping at the end of the list. With 3 addresses and
		// configIndex 2, it goes to 3, wraps to 0, and the toast shows "1".
		MyApplication.configIndex++;
		if (MyApplication.configIndex > MyApplication.getConfigAdr().size() - 1) {
			MyApplication.configIndex = 0;
		}
		Toast.makeText(getActivity(), getResources().getString(R.string.on_base_failure_string) + "切换备用地址:" + (MyApplication.configIndex + 1), Toast.LENGTH_SHORT).show();
		// The static server and route URLs change for every later postDataTask call, across the
		// whole app.
		Config.URL_SERVER = MyApplication.getConfigAdr().get(MyApplication.configIndex);
		Config.BASE_URL = Config.URL_SERVER + "/appRoute/route";
	}
	

		
		/**
		 * Payment-choice popup created by getOrderMoney; SDK_PAY_FLAG marks payment results sent
		 * to mHandler.
		 */
		private SelectPayPopupWindow menuWindow;  //充值选择框
		private static final int SDK_PAY_FLAG = 1;
		
		/*
		 * 充值  参数(type)
		 */

		private void getOrderMoney(final String userId,final String money,final String payType,
				final String orderNum) {
			// Asks the server for the order amount and payment keys. A network failure switches
			// server and closes the progress dialog; a reply with result other than 1 shows the
			// server message.
			customProDialog.showProDialog("加载中...");
			try {
				postDataTask(getOrderJSONObject(orderNum, money),   new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						onBaseFailure(null);
						customProDialog.dismiss();

					}
					@Override
					public void onSuccess(String t) {

						try {
							OrderMonModel orderMon=fromJosn(t, null, OrderMonModel.class);
							if (orderMon.result == 1) {
								customProDialog.dismiss();
								PayInfoSave.getInstance().setUserId(userId);
								// The amount kept for payment is the server's order amount, not
								// the money value the page sent.
								PayInfoSave.getInstance().setMoney(orderMon.getOrderRmb());
								PayInfoSave.getInstance().setPayType(payType);
								PayInfoSave.getInstance().setApp_order_no(orderNum);
								// The RSA2 flag is true only when the server's RSA_TYPE is exactly
								// "RSA2". The app id, private key and notify URL go into static
								// Config_Alipay fields, which later payments read.
								PayInfoSave.getInstance().setRsa2((orderMon.getRSA_TYPE()).equals("RSA2"));
								Config_Alipay.APPID=orderMon.getAPPID();
								Config_Alipay.RSA_PRIVATE=orderMon.getRSA_PRIVATE();
								Config_Alipay.NOTIFY_URL=orderMon.getResultUrl();
								menuWindow = new SelectPayPopupWindow(getActivity(),payType);
								menuWindow.showAtLocation(webView,
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								menuWindow.setmOnSelectClickListener(new SelectPayPopupWindow.OnSelectClickListener(){
									@Override
									public void onAlipay() {
										PayInfoSave.getInstance().setFrom_model("2");
										// Builds the order parameters from the saved PayInfoSave
										// values, signs them with the stored key, and joins them
										// as "params&sign".
										Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(
												Config_Alipay.APPID, PayInfoSave.getInstance().getApp_order_no(),
												PayInfoSave.getInstance().getMoney(),PayInfoSave.getInstance().isRsa2());
										String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
										String sign = OrderInfoUtil2_0.getSign(params, Config_Alipay.RSA_PRIVATE,PayInfoSave.getInstance().isRsa2());
										final String orderInfo = orderParam + "&" + sign;
										Runnable payRunnable = new Runnable() {
											@Override
											public void run() {
												PayTask alipay = new PayTask(getActivity());
												// The result map goes to mHandler because this runs
												// on the worker thread and the result has to be
												// shown on the main thread.
												Map<String, String> result = alipay.payV2(orderInfo, true);
												Message msg = new Message();
												msg.what = SDK_PAY_FLAG;
												msg.obj = result;
												mHandler.sendMessage(msg);
											}
										};

										// 在子线程中调用支付
										Thread payThread = new Thread(payRunnable);
										payThread.start();
										
									}

									@Override
									public void onWxpay() {
										
										
									}
									
								});
							}else {
								
								Toast.makeText(getActivity(), orderMon.msg,Toast.LENGTH_SHORT).show();
								customProDialog.dismiss();

							}

						} catch (Exception e) {
							e.printStackTrace();
							customProDialog.dismiss();

						}

					}

				});
			} catch (Exception e) {
				e.printStackTrace();
				customProDialog.dismiss();

			}
		}
		
		/**
		 * Request body for the order-amount call: the route path plus order_id and post_money.
		 */
		public String getOrderJSONObject( String orderId,String postMoney) throws JSONException {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "/api/weixin/user/getOrderMoney");
			jsonObj.put("order_id", orderId);
			jsonObj.put("post_money", postMoney);
			return jsonObj.toString();
		};
		
		
		/*
		 * 获取用户信息
		 */

		private void getLogin() {
			try {
				// Login or register call built from the stored user. Failures only switch server;
				// parse errors are only printed.
				postDataTask(getLoginJSONObject(), new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						 onBaseFailure(null);
					}
					@Override
					public void onSuccess(String t) {

						try {
							UserModel user=fromJosn(t, null, UserModel.class);
							// Result 1 posts two EventBus events: type "3" carrying the four URLs,
							// then type "4" with no entity. Result 0 only shows the message, and
							// any other result also finishes the host activity.
							if (user.result == 1) {
								EventMain<UrlInfo> eventMain=new EventMain<>();
								eventMain.setType("3");
								UrlInfo urlInfo=new UrlInfo();
								urlInfo.setUrl1(user.getUrl1());
								urlInfo.setUrl2(user.getUrl2());
								urlInfo.setUrl3(user.getUrl3());
								urlInfo.setUrl4(user.getUrl4());
								eventMain.setEntity(urlInfo);
								EventBus.getDefault().post(eventMain);
								EventMain<Boolean> eventMainBool=new EventMain<>();
								eventMainBool.setType("4");
								EventBus.getDefault().post(eventMainBool);
								
							}else if (user.result == 0){
								Toast.makeText(getActivity(), user.msg,Toast.LENGTH_LONG).show();

							}else{
								Toast.makeText(getActivity(), user.msg,Toast.LENGTH_LONG).show();
								getActivity().finish();
							}

						} catch (Exception e) {
							e.printStackTrace();

						}

					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public String getLoginJSONObject() throws JSONException {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "/api/weixin/user/appLoginOrRegister");
			jsonObj.put("unionid", LUserUtil.getInstance().getUser(getActivity()).getUnionid());
			jsonObj.put("nickname", LUserUtil.getInstance().getUser(getActivity()).getUser_name());
			jsonObj.put("headimgurl", LUserUtil.getInstance().getUser(getActivity()).getUser_img());
			jsonObj.put("upuserid","");
			// configInfo is device information from LConfigInfoUtil, with upuserid always sent
			// empty.
			jsonObj.put("configInfo",LConfigInfoUtil.getInstance().getPhoneInfo(getActivity(),false));
			
			return jsonObj.toString();
		};
	
		
		
		
		
		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler() {
				@SuppressWarnings("unused")
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SDK_PAY_FLAG: {
						@SuppressWarnings("unchecked")
						PayResult payResult = new PayResult((Map<String, String>) msg.obj);
						String resultInfo = payResult.getResult();
						String resultStatus = payResult.getResultStatus();
						// 判断resultStatus 为9000则代表支付成功
						if (TextUtils.equals(resultStatus, "9000")) {
							Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
							getPayResult();
						} else {
							Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
							
						}
						break;
					}
					default:
						break;
					}
				};
			};
			
				
			/*
			 * 支付完成后
			 */

			private void getPayResult() {
				try {
					// Tells the server the current user paid. Only result 1 shows the notice
					// dialog, whose two buttons both just cancel it; other results stay silent.
					postDataTask(getPayJSONObject(), new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							 onBaseFailure(null);

						}
						@Override
						public void onSuccess(String t) {

							try {
								BaseModel baseModel=fromJosn(t,null,BaseModel.class);
								if (baseModel.result == 1) {
									customDialog.showDialog("提示", "支付成功,到账时间可能会有延迟,请稍加等待.如有疑问,请联系客服!", "确定", "", false);
									customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											customDialog.cancel();
										}
									});
									customDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											customDialog.cancel();

										}
									});

									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			
			public String getPayJSONObject() throws JSONException {
				JSONObject jsonObj = new JSONObject();
				// Request body for the payment report: the route path and the user id as a string.
				jsonObj.put("action", "/weixin/antAssist/appPayResult");
				jsonObj.put("userId", ""+LUserUtil.getInstance().getUser(getActivity()).getId());
				return jsonObj.toString();
			};
			
			
			
			
			
			/**
			 * Returns null when the text is not valid base64, since the exception is caught, or
			 * when the bytes are not an image, since BitmapFactory returns null for those.
			 * showImage then falls back to using the text as an address.
			 */
			public static Bitmap base64ToBitmap(String base64Data) {
					Bitmap bitmap = null;
					try{
				        //将字符串转换成byte数组  
				        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
				        //将byte数组转换成Bitmap  
				        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);  
					}catch (Exception e) {
						e.printStackTrace();
					}
			      return bitmap;  
				}

			//玩赚游戏
		    private Context mWzContext;
			private CustomCallback mCustomCallback;
			private CustomProDialog mWzCustomProDialog;

			/**
			 * Popup views for the game charge, set by popupLayoutInit and filled by
			 * getUserAccResult.
			 */
			private RelativeLayout layout_all,layout_account_money,layout_rmb_balance;
			private TextView tv_account_money_show,tv_play_money;
			private TextView tv_rmb_balance_show,tv_make_sure,tv_hint_red;
			private ImageView iv_account_money,iv_rmb_balance;
			private RelativeLayout rl_address;
			private TextView title_address;

			private PopupLayout popupLayoutHour;
			private void popupLayoutInit(Context context){
				// Inflates the popup from the fragment's activity but shows it on the game's
				// context. Clicks on both options and on confirm go to this fragment's onClick.
				View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_wz_dia, null);
				//玩游戏 获取提示金额
				tv_play_money = contentView.findViewById(R.id.tv_play_money);

				//账户金额
				layout_account_money = contentView.findViewById(R.id.layout_account_money);
				//余额
				layout_rmb_balance = contentView.findViewById(R.id.layout_rmb_balance);
				//显示对应的账户的金额
				tv_account_money_show = contentView.findViewById(R.id.tv_account_money_show);
				//显示对应的余额的金额
				tv_rmb_balance_show = contentView.findViewById(R.id.tv_rmb_balance_show);

				//账户金额前面的勾勾
				iv_account_money = contentView.findViewById(R.id.iv_account_money);
				//余额前面的勾勾
				iv_rmb_balance = contentView.findViewById(R.id.iv_rmb_balance);
				// 当前没有任意可用金额,请充值余额,或通过玩游戏获得相应金额
				tv_hint_red = contentView.findViewById(R.id.tv_hint_red);
				tv_make_sure = contentView.findViewById(R.id.tv_make_sure);

				popupLayoutHour = PopupLayout.init(context, contentView);

				layout_account_money.setOnClickListener(this);
				layout_rmb_balance.setOnClickListener(this);
				tv_make_sure.setOnClickListener(this);
			}
			//1余额，2账户金额，3均不足
			private int money_type;
			//余额、账户金额是否足够支付
			private boolean moneyRmbFlag;
			/**
			 * Set together with money_type by getUserAccResult, and checked by onClick before
			 * switching options.
			 */
			private boolean moneyAccFlag;
			/**
			 * Loads the user's balances and picks a default payment source. For example, price 2,
			 * account 5 and balance 1 select the account (money_type 2) and hide the balance
			 * option. Price 2, account 1 and balance 3 select the balance (type 1). If both are
			 * short, money_type is 3, confirm is hidden and the hint is shown.
			 */
			private void getUserAccResult() {
				mWzCustomProDialog.showProDialog("加载中...");
				try {
					postDataTask(getUserAccJSONObject(), new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							onBaseFailure(null);
							mWzCustomProDialog.dismiss();

						}
						@Override
						public void onSuccess(String t) {

							try {
								System.out.println("t===="+fromJosn(t));
								WzUserInfo wzUserInfo=fromJosn(t, null, WzUserInfo.class);
								if (wzUserInfo.result ==1) {
									// An empty play_money counts as 0, so the account option is
									// always affordable. A non-numeric value throws; the catch
									// leaves the popup hidden.
									double playInfoLong = TextUtils.isEmpty(wzUserInfo.getPlay_money())?0 :Double.valueOf(wzUserInfo.getPlay_money());
									tv_play_money.setText("只需"+playInfoLong+"元，轻松继续");
									// 显示对应的账户的金额
									tv_account_money_show.setText(wzUserInfo.getAccount_money()+"元");
									//显示对应的余额的金额
									tv_rmb_balance_show.setText(wzUserInfo.getUser_rmb_balance()+"元");
									tv_make_sure.setVisibility(View.VISIBLE);
									tv_hint_red.setVisibility(View.GONE);
									//账户金额是否足够支付
									if (playInfoLong <=wzUserInfo.getAccount_money()){

										moneyAccFlag=true;
										money_type = 2;
										iv_account_money.setVisibility(View.VISIBLE);
										iv_account_money.setImageResource(R.drawable.radio_pre);
										//余额也足够时可选余额
                                        if (playInfoLong <=wzUserInfo.getUser_rmb_balance()){
											moneyRmbFlag = true;
											iv_rmb_balance.setVisibility(View.VISIBLE);
											iv_rmb_balance.setImageResource(R.drawable.radio_n);
										}else{
											moneyRmbFlag = false;
											iv_rmb_balance.setVisibility(View.GONE);
										}
										//账户金额不足时，查看余额是否足够
                                    }else{
										moneyAccFlag = false;
										iv_account_money.setVisibility(View.GONE);
										if (playInfoLong <=wzUserInfo.getUser_rmb_balance()){
											moneyRmbFlag = true;
											money_type = 1;
											iv_rmb_balance.setVisibility(View.VISIBLE);
											iv_rmb_balance.setImageResource(R.drawable.radio_pre);
										}else{
											moneyRmbFlag = false;
											iv_rmb_balance.setVisibility(View.GONE);
											money_type = 3;
											tv_make_sure.setVisibility(View.GONE);
											tv_hint_red.setVisibility(View.VISIBLE);
										}
									}

								// The popup is sized and shown only for a result of 1. The
								// progress dialog closes after both success and parse failure.
								popupLayoutHour.setWidth((int)getResources().getDimension(R.dimen.x850), false);
								popupLayoutHour.show(PopupLayout.POSITION_CENTER);

								}else {
									Toast.makeText(getActivity(), wzUserInfo.msg, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mWzCustomProDialog.dismiss();

						}

					});
				} catch (Exception e) {
					mWzCustomProDialog.dismiss();
					e.printStackTrace();
				}
			}

			public String getUserAccJSONObject() throws JSONException {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("action", "/api/weixin/user/getUserAccountInfo");
				jsonObj.put("user_id", ""+ LUserUtil.getInstance().getUser(getActivity()).getId());
				jsonObj.put("play_type", "1");//1是玩游戏
				return jsonObj.toString();
			};

			/**
			 * Asks the server to charge the chosen source. Result 1 closes the popup and reports
			 * errorCode 0 to the game; any other result reports -1 and leaves the popup open.
			 */
			private void playConsumption() {
				mWzCustomProDialog.showProDialog("加载中...");
				try {
					postDataTask(getPlayConsumptionJSONObject(), new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							onBaseFailure(null);
							mWzCustomProDialog.dismiss();

						}
						@Override
						public void onSuccess(String t) {

							try {
								System.out.println("t==123123123123=="+fromJosn(t));
								BaseModel baseNode=fromJosn(t, null, BaseModel.class);
								if (baseNode.result == 1) {
									popupLayoutHour.dismiss();
									CustomRewardData data = new CustomRewardData();
									data.setErrorCode(0);    //通知游戏扣费成功
									mCustomCallback.onRewardCallBack(data);
								}else {
									CustomRewardData data = new CustomRewardData();
									data.setErrorCode(-1);    //通知游戏扣费失败
									mCustomCallback.onRewardCallBack(data);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							mWzCustomProDialog.dismiss();

						}

					});
				} catch (Exception e) {
					mWzCustomProDialog.dismiss();
					e.printStackTrace();
				}
			}

			/**
			 * money_type is sent as a string: "1" for the balance, "2" for the account.
			 */
			public String getPlayConsumptionJSONObject() throws JSONException {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("action", "/api/weixin/user/playConsumption");
				jsonObj.put("user_id", ""+ LUserUtil.getInstance().getUser(getActivity()).getId());
				jsonObj.put("play_type", "1");//1是玩游戏
				jsonObj.put("money_type", money_type+"");     //1余额，2账户金额
				System.out.println("money_type======="+money_type);
				return jsonObj.toString();
			};



			@Override
			public void onClick(View v) {
				// Each option switches the selection only when that source can cover the price,
				// and the other one is redrawn unselected only when it is visible. With money_type
				// 3 confirm does nothing, and its button is hidden in that state anyway.
				switch (v.getId()) {
					case R.id.layout_account_money:
						if(moneyAccFlag){
							money_type = 2;
							iv_account_money.setImageResource(R.drawable.radio_pre);
							if (moneyRmbFlag){
								iv_rmb_balance.setImageResource(R.drawable.radio_n);
							}
						}

						break;
					case R.id.layout_rmb_balance:
						if(moneyRmbFlag){
							money_type = 1;
							iv_rmb_balance.setImageResource(R.drawable.radio_pre);
							if (moneyAccFlag){
								iv_account_money.setImageResource(R.drawable.radio_n);

							}
						}
						break;
					case R.id.tv_make_sure:
						if (money_type !=3){
							playConsumption();
						}
						break;

					default:
						break;
				}

			}



}
