/*
 * Hosts a page in a WebView supplied by a subclass and links that page to native features.
 * onCreate configures the WebView and loads the subclass's start URL. Page scripts call JsObject
 * methods under the name "qifu"; some of those methods post Message codes to the shared handler,
 * which then runs page JavaScript, shows dialogs or starts the payment flow on the main thread.
 * Results go back to the page by loading "javascript:" URLs such as backFun, msgShow and msgHide,
 * or by reloading a page. File pickers park a ValueCallback in a field until onActivityResult
 * delivers the chosen Uri and clears it.
 */
package com.qf.mybf.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.pay.Config_Alipay;
import com.duoyou.ad.openapi.DyAdApi;
import com.qf.mybf.R;
import com.qf.mybf.activity.AdvertWebActivity;
import com.qf.mybf.activity.FeedBackActivity;
import com.qf.mybf.activity.GameFunActivity;
import com.qf.mybf.activity.GamePlayActivity;
import com.qf.mybf.activity.MessageInfoActivity;
import com.qf.mybf.activity.PushMessageActivity;
import com.qf.mybf.activity.ReleaseTaskActivity;
import com.qf.mybf.activity.UnionPayActivity;
import com.qf.mybf.custom.view.SelectPayPopupWindow;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.OrderMonModel;
import com.qf.mybf.ui.model.PayInfoSave;
import com.qf.mybf.ui.model.ReleaseTask;
import com.qf.mybf.ui.model.UserModel;
import com.qf.mybf.utils.DownloadUtil;
import com.qf.mybf.utils.ImageFilePath;
import com.qf.mybf.utils.LConfigInfoUtil;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LImageSave;
import com.qf.mybf.utils.LThirdUserUtil;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.SystemUtil;
import com.qf.mybf.zxing.DecodeImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply the WebView, the start URL and the logout action. customDialog,
 * customProDialog, postDataTask, jumpActivity, fromJosn and finishActivity are inherited members
 * used throughout. The activity registers itself as the pay popup's select listener in
 * getOrderMoney.
 */
public abstract class BaseWebViewActivity extends BaseFragmentActivity implements SelectPayPopupWindow.OnSelectClickListener {

	/**
	 * Request code for the chooser built in onShowFileChooser; its result goes to
	 * mFilePathCallback.
	 */
	public static final int INPUT_FILE_REQUEST_CODE = 1;
	/**
	 * Pending single-Uri callback from the openFileChooser overloads; set to null once a result
	 * has been delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code shared by the three openFileChooser overloads.
	 */
	private final static int FILECHOOSER_RESULTCODE = 2;
	/**
	 * Pending multi-Uri callback from onShowFileChooser; any earlier one is answered with null
	 * before it is replaced.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * createImageFile sets this to the bare absolute path, and onShowFileChooser then prefixes it
	 * with "file:". onActivityResult uses it when the camera returns no data.
	 */
	private String mCameraPhotoPath;

	protected WebView webView;
	protected WebSettings webSetting;
	/**
	 * Set from the page through loadUrlTrue and loadUrlFalse; while true, checkBack neither
	 * navigates back nor finishes.
	 */
	protected boolean isRightUrl = false;

	/**
	 * Replaced by SDK_INT in onCreate before initWebViewSetting reads it.
	 */
	private int currentapiVersion = 1;// 版本号
	private DisplayMetrics localDisplayMetrics;
	private float density;

	/**
	 * The download dialog's views; downloadUrl creates new ones on each call, and onDownloading
	 * writes to whichever are current.
	 */
	private ProgressBar progressBar;
	private TextView tv_pro;
	private View proView;

	private SelectPayPopupWindow menuWindow;

	/**
	 * URL passed in by saveImg. The SAVE_MSG case reads it for QR decoding, and the save/share
	 * dialog reads it too.
	 */
	private String imagePath = null;
	/**
	 * Latest QR decode result. decodeImage writes it on the AsyncTask worker thread, and dialog
	 * entry 2 reads it.
	 */
	private com.google.zxing.Result result = null;
	/**
	 * Backing list of the dialog built by showRecordDialog; the RECODE case appends a third entry
	 * to it.
	 */
	private ArrayAdapter<String> arrayAdapter = null;

	/**
	 * Message codes for handler; SUCCESS_DOWN (0x0E) and FAIL_DOWN (0x0F) at the end of the class
	 * belong to the same set, so every value must stay distinct.
	 */
	public static final int HIDE_POINT = 0x0A,SHOW_POINT = 0x09,SAVE_MSG = 0x0B,RECODE = 0x0C,GET_ALIPAY = 0x0D;
	/**
	 * Permission request codes; onRequestPermissionsResult matches these three to choose the
	 * settings prompt text.
	 */
	private static final int XIANW_REQUEST_CODE = 99;
	private static final int XW_REQUEST_CODE = 999;
	private static final int WRITE_REQUEST_CODE = 9999;
	/**
	 * Activity request codes; onActivityResult matches these to decide when to call the page's
	 * backFun.
	 */
	private static final int FEEDBACK_REQUEST_CODE = 88;
	private static final int RELEASE_REQUEST_CODE = 66;

	/**
	 * checkBack reads this to decide whether the back key may navigate.
	 */
	protected boolean getLoadUrlResult(){
		return this.isRightUrl;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		localDisplayMetrics = getResources().getDisplayMetrics();
		density = getResources().getDisplayMetrics().density;
		
		// The subclass must have created its layout so that initWebView can return a WebView.
		webView = initWebView();
		initWebViewSetting();

		// An empty start URL leaves the WebView blank. setLoadUrl is called again here and later
		// by the error dialogs and getLogin, so it should return the same value every time.
		if(LFormat.isEmpty(setLoadUrl())) return;
		webView.loadUrl(setLoadUrl());
	}

	/**
	 * Returns the WebView this activity drives; onCreate calls it once.
	 */
	public abstract WebView initWebView();

	/**
	 * Start URL loaded in onCreate, reloaded after a successful getLogin, and opened in the
	 * browser from the error dialog.
	 */
	public abstract String setLoadUrl();

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSetting() {
		if (webView == null) {
			return;
		}
		webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(false);

		// On API 17 and below the page is laid out at device width. On later versions the viewport
		// meta tag is honoured and the page is zoomed out to fit.
		if (currentapiVersion <= 17) {
			webSetting.setUseWideViewPort(false);
			webSetting.setLoadWithOverviewMode(false);
		} else {
			webSetting.setUseWideViewPort(true);
			webSetting.setLoadWithOverviewMode(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21 and later, compatibility mode lets an https page load some http
			// subresources.
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Fixes text at 100% so the system font-size setting does not rescale the page.
		webSetting.setTextZoom(100);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setDomStorageEnabled(true);
		// Clearing before the first load means the back stack starts empty, so canGoBack in
		// checkBack only sees pages from this activity.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// mailto, geo and tel links go to a system app, and returning true stops the
				// WebView loading them. If no app handles the intent, startActivity throws
				// ActivityNotFoundException. Every other URL returns false and loads in place.
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return false;
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				// After each page finishes, calls the page's Appurlarr function; the returned
				// value is ignored. evaluateJavascript needs API 19 or later.
				webView.evaluateJavascript("javascript:Appurlarr()", new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String value) {
						// 此处为 js 返回的结果
					}
				});
				// Dismisses the progress dialog that getOrderMoney or inherited code may have
				// shown.
				customProDialog.dismiss();
			}

			
			
			@Override
			@SuppressWarnings("deprecation")
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// Older error callback: it swaps in the bundled error page and asks the user to
				// leave or to open the start URL externally.
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.stopLoading();
				view.loadUrl("file:///android_asset/errorLoad.html");

				// The last argument to showDialog is passed as true here and in the newer overload
				// alike.
				customDialog.showDialog("提示",errorCode+"直接打开失败"+"，请尝试用浏览器打开！","返回","浏览器打开",true);
				customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.cancel();
						// This button only finishes the activity.
						finishActivity();
					}
				});
				customDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.cancel();
						finishActivity();

						// Opens setLoadUrl() in an external browser, not failingUrl, so a failure
						// on a later page still sends the user to the start page.
						Intent action = new Intent();
				        action.setAction("android.intent.action.VIEW");
				        Uri content_url = Uri.parse(setLoadUrl());
				        action.setData(content_url);
				        startActivity(action);
					}
				});
			}
			
			
			// Error callback used on API 23 and later; it does the same as the older overload, but
			// only for main-frame failures.
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
										WebResourceError error) {
				// Only the page itself failing shows the error page; a failed image or script
				// does not, and the older overload above is not called for it a second time.
				if (!request.isForMainFrame()) return;
				view.stopLoading();
				view.loadUrl("file:///android_asset/errorLoad.html");

				customDialog.showDialog("提示",error.getErrorCode()+"直接打开失败"+"，请尝试用浏览器打开！","返回","浏览器打开",true);
				customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.cancel();
						finishActivity();
					}
				});
				customDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.cancel();
						finishActivity();

						// As in the older overload, the external browser gets the start URL rather
						// than request.getUrl().
						Intent action = new Intent();
						action.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(setLoadUrl());
						action.setData(content_url);
						startActivity(action);
					}
				});
			}
		});
		
		// The page reaches JsObject as window.qifu. The chrome client supplies the file pickers
		// for input elements.
		webView.setWebChromeClient(new chromeClient());
		webView.addJavascriptInterface(new JsObject(), "qifu");
	}
	
	protected class chromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> filePathCallback,
										 WebChromeClient.FileChooserParams fileChooserParams) {
			// Each callback must be answered exactly once, so a chooser still pending is closed
			// with null before the new one takes its place.
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera option is offered only when some app can handle ACTION_IMAGE_CAPTURE.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				try {
					// createImageFile never returns null, so photoFile stays null only when it
					// throws.
					photoFile = createImageFile();
					takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
				} catch (Exception ex) {
					// Error occurred while creating the File
					Log.e("WebViewSetting", "Unable to create Image File", ex);
				}

				// Continue only if the File was successfully created
				if (photoFile != null) {
					// The "file:" prefix lets onActivityResult turn the stored path straight into
					// a file Uri with Uri.parse.
					mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photoFile));
				} else {
					takePictureIntent = null;
				}
			}

			// Image files only; fileChooserParams, including its accept types, is not read.
			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			Intent[] intentArray;
			if (takePictureIntent != null) {
				intentArray = new Intent[]{takePictureIntent};
			} else {
				intentArray = new Intent[0];
			}

			// The chooser lists the content picker plus the camera as an extra initial entry; with
			// no camera the extra array is empty.
			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			// Returning true tells the WebView this activity will answer filePathCallback, which
			// happens in onActivityResult.
			startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

			return true;
		}
		
		/**
		 * All three overloads store the callback and open the same image picker; their extra
		 * parameters are ignored.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			BaseWebViewActivity.this.startActivityForResult(Intent.createChooser(i,"图片选择"),FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback uploadMsg, String AcceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			BaseWebViewActivity.this.startActivityForResult(Intent.createChooser(i,"图片选择"),FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			BaseWebViewActivity.this.startActivityForResult(Intent.createChooser(i,"图片选择"),FILECHOOSER_RESULTCODE);
		}
	}

	/**
	 * Always uses the same tmp.png at the root of external storage, so each capture overwrites the
	 * last. A createNewFile failure is only printed, and the File is returned anyway.
	 */
	private File createImageFile() {
		File file = new File(Environment.getExternalStorageDirectory()+"/", "tmp.png");
		mCameraPhotoPath = file.getAbsolutePath();
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	@SuppressWarnings("unused")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode==FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) return;
			// Cancelling, or getting no intent back, still delivers null; otherwise the WebView
			// would keep waiting on mUploadMessage.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();

			if(result!=null){
				// When ImageFilePath resolves the content Uri to a path, a file Uri built from it
				// replaces the original; otherwise the original Uri is delivered unchanged.
				String path = ImageFilePath.getPath(BaseWebViewActivity.this, result);
				if (!TextUtils.isEmpty(path)) {
					result = Uri.parse("file:///" + path);
				}
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		} else if(requestCode==INPUT_FILE_REQUEST_CODE && mFilePathCallback != null){
			Uri[] results = null;

			// Check that the response is a good one
			if (resultCode == RESULT_OK) {
				// The camera wrote to the EXTRA_OUTPUT file and returned no data, so the stored
				// "file:" path becomes the single result.
				if (intent == null || intent.getData() == null) {
					// If there is not data, then we may have taken a photo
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


			// null tells the WebView the selection was cancelled. The field is cleared so the next
			// chooser starts clean.
			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
			// 111 matches openPushMsg. The push message screen returns result 111 with a "url"
			// extra, which is loaded here.
			if(requestCode==111){
				if(resultCode == 111){
					String url = intent.getStringExtra("url");
					webView.loadUrl(url);
				}
			}else if(requestCode==FEEDBACK_REQUEST_CODE){
				if(resultCode==FeedBackActivity.RESULT_CODE_FEED){
					webView.loadUrl("javascript:backFun()");
				}
			}else if(requestCode==RELEASE_REQUEST_CODE){
				if(resultCode==ReleaseTaskActivity.RESULT_CODE_RELEASE){
					webView.loadUrl("javascript:backFun()");
				}
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor during construction on the main thread, so
	 * every case runs on the main thread. Bridge methods post here before they touch the WebView
	 * or show dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_POINT:
					webView.loadUrl("javascript:msgShow()");
					break;
				case HIDE_POINT:
					webView.loadUrl("javascript:msgHide()");
					break;
				case SAVE_MSG: {
					// Starts QR decoding of imagePath in the background and shows the two-entry
					// dialog at once; if a code is found, RECODE later adds the third entry.
					MyAsyncTask myAsyncTask = new MyAsyncTask();
					myAsyncTask.execute(imagePath);
					showRecordDialog(msg.obj.toString());
				}
				break;
				case RECODE:
					// The new entry sits at index 2, which the dialog's case 2 handles.
					// arrayAdapter already exists here because showRecordDialog runs synchronously
					// in SAVE_MSG before onPostExecute can post RECODE.
					arrayAdapter.add("\n识别图中二维码\n\n注：与微信相关的二维码请发送到微信再识别\n");
					arrayAdapter.notifyDataSetChanged();
					break;
				case GET_ALIPAY: {
					// Values come from rechargeCon; any exception while starting the order request
					// shows a network error toast.
					Bundle bundle = msg.getData();
					try {
						getOrderMoney(bundle.getString("userId"), bundle.getString("money"),
								bundle.getString("payType"), fromJosn(bundle.getString("orderNum")));
					} catch (Exception e) {
						Toast.makeText(BaseWebViewActivity.this, "网络异常,请重试!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
				case SUCCESS_DOWN:
					// msg.obj holds the downloaded file's absolute path, set in onDownloadSuccess.
					String path = "" + msg.obj;
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebViewActivity.this);
					builder.setTitle("下载完成");
					builder.setMessage("文件位置:" + path);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
					builder.create().show();
					break;
				case FAIL_DOWN:
					Toast.makeText(BaseWebViewActivity.this, "下载失败!", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Decodes on a worker thread; onPostExecute runs on the main thread and sends RECODE only when
	 * a QR code was found.
	 */
	public class MyAsyncTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			return decodeImage(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				BaseWebViewActivity.this.result.toString();
				handler.sendEmptyMessage(RECODE);
			}
		}

	}

	/**
	 * Mirrors whether the last decodeImage call found a code.
	 */
	private boolean isQR;

	/**
	 * Loads the image at imgPath as a bitmap and decodes it; a null result means no QR code, and
	 * the result is stored in the result field for dialog entry 2.
	 */
	public boolean decodeImage(String imgPath){
		result = DecodeImage.handleQRCodeFormBitmap(LFormat.getBitmap(imgPath));
		if(result==null){
			isQR = false;
		}else{
			isQR = true;
		}
		return isQR;
	}

	/**
	 * renwuNum serves as both share title and text, and imagePath as both share image and link.
	 * Entry 0 shares, entry 1 saves, and entry 2 appears only after a successful decode.
	 */
	private void showRecordDialog(String renwuNum) {
		final List<String> data = new ArrayList<>();
		data.add("发送到微信、QQ");
		data.add("保存图片");
		arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						showShare(renwuNum,renwuNum,imagePath,imagePath);
						break;
					case 1:
						// The permission request does not wait for the user's answer, so saveImage
						// runs right away either way.
						if (LFormat.getAndroidOSVersion() >= 23) {
							if (ContextCompat.checkSelfPermission(BaseWebViewActivity.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(BaseWebViewActivity.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										11);
							}
						}
						LImageSave.getInstance().saveImage(BaseWebViewActivity.this, imagePath);
						break;
					case 2:
						// Opens the decoded QR text as a URL in MessageInfoActivity.
						if (result != null) {
							Map<String, Object> map = new HashMap<>();
							map.put("url", result.toString());
							map.put("title", "详情");
							jumpActivity(MessageInfoActivity.class, false, map);
						}
						break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 返回webView配置
	 * 
	 * @return WebSettings
	 */
	protected WebSettings getWebViewSetting() {
		if (webSetting == null) {
			initWebViewSetting();
		}
		return webSetting;
	}

	@Override
	protected void onResume() {
		super.onResume();
		getUnreadCount();
	}
	
	
	/**
	 * Request body for the order-amount lookup: action path, order_id and post_money.
	 */
	public String getOrderJSONObject(String order_id, String post_money) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", "/api/weixin/user/getOrderMoney");
		json.put("order_id", order_id);
		json.put("post_money", post_money);
		return json.toString();
	}

	// 获取用户金额分配
	private void getOrderMoney(final String userId, final String money, final String payType, final String oNum) {
		customProDialog.showProDialog("加载中...");
		try {
			postDataTask(getOrderJSONObject(oNum,money), new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					onBaseFailure(null);
					customProDialog.dismiss();
				}

				@Override
				public void onSuccess(String obj) {
					try {
						OrderMonModel orderMonModel = fromJosn(obj,null, OrderMonModel.class);
						if (1 == orderMonModel.result) {
							customProDialog.dismiss();

							// 存放支付信息
							PayInfoSave.getInstance().setUserId(userId);// 充值人id
							PayInfoSave.getInstance().setMoney(orderMonModel.getOrderRmb());// 充值金额
							PayInfoSave.getInstance().setPayType(payType);// 充值方式
							PayInfoSave.getInstance().setApp_order_no(oNum);// 订单编号
							// RSA2 is flagged only when RSA_TYPE equals "RSA2" exactly. A null
							// RSA_TYPE throws, and the catch below dismisses the dialog without
							// opening the popup.
							PayInfoSave.getInstance().setRsa2(orderMonModel.getRSA_TYPE().equals("RSA2"));

							// These are static fields, so the values stay in force for later
							// payments until they are overwritten.
							Config_Alipay.APPID = orderMonModel.getAPPID();
							Config_Alipay.RSA_PRIVATE = orderMonModel.getRSA_PRIVATE();

							menuWindow = new SelectPayPopupWindow(BaseWebViewActivity.this,payType);
							menuWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							menuWindow.setmOnSelectClickListener(BaseWebViewActivity.this);
						} else {
							Toast.makeText(BaseWebViewActivity.this, orderMonModel.msg, Toast.LENGTH_SHORT).show();
							customProDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						customProDialog.dismiss();
					}

				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
			customProDialog.dismiss();
		}
	}
	
	
	/**
	 * Builds the login-or-register body from the stored user's unionid, name and avatar, plus
	 * device info from LConfigInfoUtil; upuserid is always empty.
	 */
	public String getLoginJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", "/api/weixin/user/appLoginOrRegister");
		json.put("unionid", LUserUtil.getInstance().getUser(this).getUnionid());
		json.put("nickname", LUserUtil.getInstance().getUser(this).getUser_name());
		json.put("headimgurl", LUserUtil.getInstance().getUser(this).getUser_img());
		json.put("upuserid", "");
		String configInfo = LConfigInfoUtil.getInstance().getPhoneInfo(this,false);
		json.put("configInfo", configInfo);
		return json.toString();
	}
	
	
	/**
	 * Result 1 reloads the start page, 0 only shows the message, and any other value shows the
	 * message and loads Config.URL_SERVER followed by the returned sendUrl.
	 */
	private void getLogin() {
		try {
			postDataTask(getLoginJSONObject(),new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					onBaseFailure(null);
				}

				@Override
				public void onSuccess(String obj) {
					try {
						UserModel user = fromJosn(obj,null, UserModel.class);
						if (user.result == 1) {
							webView.loadUrl(setLoadUrl());
						} else if(user.result == 0){
							Toast.makeText(BaseWebViewActivity.this, user.msg, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(BaseWebViewActivity.this, user.msg, Toast.LENGTH_LONG).show();
							webView.loadUrl(Config.URL_SERVER+user.getSendUrl());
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
	
	/**
	 * h5交互
	 */
	class JsObject {

		/** 设置当前url可用 **/
		@JavascriptInterface
		public void loadUrlTrue() {
			BaseWebViewActivity.this.isRightUrl = true;
		}

		/** 设置当前url不可用 **/
		@JavascriptInterface
		public void loadUrlFalse() {
			BaseWebViewActivity.this.isRightUrl = false;
		}

		@JavascriptInterface
		public void back() {
			finishActivity();
		}

		/** 第三方登录验证session **/
		@JavascriptInterface
		public void sessionCon() {
			getLogin();
		}
		
		@JavascriptInterface
		public void rechargeCon(String userId,String money,String flag,String orderNum,String payNum0,String payNum1) {
			Bundle bundle = new Bundle();
			bundle.putString("userId", userId);
			bundle.putString("money", money);
			bundle.putString("payType", flag);
			bundle.putString("orderNum", orderNum);
			Message message = new Message();
			message.setData(bundle);
			message.what = GET_ALIPAY;
			handler.sendMessage(message);
		}
		
		/** 消息分享 **/
		@JavascriptInterface
		public void shareApplication(String shareTitle,String shareContent,String shareImg,String shareUrl) {
			showShare(shareTitle,shareContent,shareImg,shareUrl);
		}
		
		// 点击消息通知
		@JavascriptInterface
		public void messageShow() {
			getUnreadCount();
		}

		/** 消息页面 **/
		@JavascriptInterface
		public void openPushMsg() {
			// Request code 111 pairs with the url-loading branch in onActivityResult.
			startActivityForResult(111,PushMessageActivity.class);
		}

		@JavascriptInterface
		public void copyMessage(String name) {
			// --复制到粘贴板中
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			cm.setText(name);
			Toast.makeText(BaseWebViewActivity.this, "已复制到剪贴板!", Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public void saveImg(String url,String content) {
			// Assigned before the message is sent, so the handler decodes and offers this URL.
			imagePath = url;
			Message message = new Message();
			message.what = SAVE_MSG;
			message.obj = content;
			handler.sendMessage(message);
		}

		@JavascriptInterface
		public void openUrl(String messageUrl,String title){
			Map<String, Object> values = new HashMap<>();
			values.put("url", messageUrl);
			values.put("title", title);
			jumpActivity(MessageInfoActivity.class, false, values);
		}

		// --退出登录
		@JavascriptInterface
		public void logout() {
			logutInterface();
		}

		// --广告点击链接
		@JavascriptInterface
		public void openAdvertUrl(String type,String user_id,String add_time,String click_url,String click_day,String income_money,String browse_time,String errorUrl) {
			// Type "0" opens the ad inside AdvertWebActivity with its tracking fields. Any other
			// type sends click_url to a browser chooser. An empty or null errorUrl is passed on as
			// "".
			if(type.equals("0")){
				Map<String, Object> map = new HashMap<>();
				map.put("user_id", user_id);
				map.put("add_time", add_time);
				map.put("click_url", click_url);
				map.put("click_day", click_day);
				map.put("income_money", income_money);
				map.put("browse_time", browse_time);
				map.put("errorUrl", TextUtils.isEmpty(errorUrl) ? "" : errorUrl);
				jumpActivity(AdvertWebActivity.class, false,map);
			}else{
				LFormat.openUrlToChooseBrowser(BaseWebViewActivity.this, click_url);
			}
		}

		@JavascriptInterface
		public void goAlPay(String url) {
			Map<String, Object> map = new HashMap<>();
			map.put("url", url);
			jumpActivity(UnionPayActivity.class, false, map);
		}

		@JavascriptInterface
		public void openGameurl(String url, String type) {
			// Without the phone-state permission it only requests it and returns; the page must
			// call again once the user has granted it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int hasReadPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
				if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {
					BaseWebViewActivity.this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},XIANW_REQUEST_CODE);
					return;
				}
			}
			// Only type "1" opens GamePlayActivity; other types do nothing.
			if (type.equals("1")) {
				Map<String, Object> map = new HashMap<>();
				map.put("urlPrefix", "https://h5.51xianwan.com/try/try_list_plus.aspx?");
				jumpActivity(GamePlayActivity.class, false, map);
			}
		}

		@JavascriptInterface
		public void openGameFunurl(String pid, String appkey) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int hasReadPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
				int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Both permissions must be granted; if either is missing, both are requested
				// together under XW_REQUEST_CODE.
				if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED
						|| hasWritePermission != PackageManager.PERMISSION_GRANTED) {// 没有读写权限,动态申请
					BaseWebViewActivity.this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, XW_REQUEST_CODE);
					return;
				}
			}
			Map<String, Object> map = new HashMap<>();
			map.put("url", "http://ifsapp.pceggs.com/Pages/IntegralWall/IW_Awall_adList.aspx?");
			map.put("pid", pid);
			map.put("appkey", appkey);
			jumpActivity(GameFunActivity.class, false, map);
		}

		@JavascriptInterface
		public void openUrlBrowser(String url) {
			Intent action = new Intent();
			action.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			action.setData(content_url);
			startActivity(action);
		}

		@JavascriptInterface
		public void openGivenApp(String packagename, String url) {
			// Launches the installed app by package name, otherwise opens url with ACTION_VIEW.
			boolean isOpened = SystemUtil.isInstalled(BaseWebViewActivity.this, packagename);
			if (isOpened) {
				SystemUtil.doStartApplicationWithPackageName(BaseWebViewActivity.this, packagename);
			} else {
				Intent action = new Intent();
				action.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				action.setData(content_url);
				startActivity(action);
			}
		}

		@JavascriptInterface
		public void downloadUrl(final String url) {
			if (!TextUtils.isEmpty(url)) {
				// fileName keeps the last slash: "a/b/c.apk" gives "/c.apk". A URL with no slash
				// makes lastIndexOf return -1, and substring then throws
				// StringIndexOutOfBoundsException.
				final String savePath = Environment.getExternalStorageDirectory() + "/mayi_file/";
				final String fileName = url.substring(url.lastIndexOf("/"));

				proView = LayoutInflater.from(BaseWebViewActivity.this).inflate(R.layout.layout_download, null);
				progressBar = (ProgressBar) proView.findViewById(R.id.progress_bar);
				tv_pro = (TextView) proView.findViewById(R.id.tv_pro);
				progressBar.setProgress(0);
				progressBar.setMax(100);
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebViewActivity.this);
				builder.setTitle("正在下载");
				builder.setView(proView);
				builder.setCancelable(false);
				// The dialog cannot be dismissed by back or outside touch; only this button closes
				// it, and it cancels DownloadUtil's current call if one exists.
				builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (DownloadUtil.get().getDownCall() != null) {
							DownloadUtil.get().getDownCall().cancel();
						}
					}
				});
				final Dialog myDialog = builder.create();
				myDialog.show();
				DownloadUtil.get().download(url, savePath,fileName, new DownloadUtil.OnDownloadListener() {
							@Override
							public void onDownloadSuccess(File file) {
								if (myDialog != null && myDialog.isShowing()) {
									myDialog.dismiss();
								}
								Message msg = new Message();
								msg.what = SUCCESS_DOWN;
								msg.obj = file.getAbsolutePath();
								handler.sendMessage(msg);
							}

							@Override
							public void onDownloading(final int progress) {
								// Posting through proView lets the progress bar and percentage
								// text change on the main thread whatever thread reports the
								// progress.
								proView.post(new Runnable() {
									@Override
									public void run() {
										progressBar.setProgress(progress);
										tv_pro.setText(progress + "%");
									}
								});
							}

							@Override
							public void onDownloadFailed(Exception e) {
								// A failure is reported only by the FAIL_DOWN toast sent through
								// the handler.
								handler.sendEmptyMessage(FAIL_DOWN);
							}
						});
			}
		}
		
		@JavascriptInterface
		public void openFankui(String message,String task_id) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
					BaseWebViewActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
					return;
				}
			}
			Map<String, Object> map = new HashMap<>();
			map.put("content", message);
			map.put("task_id", task_id);
			map.put("user_id", LUserUtil.getInstance().getUser(BaseWebViewActivity.this).getId() + "");
			startActivityForResult(FEEDBACK_REQUEST_CODE,FeedBackActivity.class,false,map);
		}

		@JavascriptInterface
		public void toRetask(String photoUrl, String uid,String taskNum,String type,String price,String verify,String remark,String verifyContent,String receiveId,String maxPiccountid) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {// 没有读写权限,动态申请
					BaseWebViewActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
					return;
				}
			}
			ReleaseTask releaseTask = new ReleaseTask();
			releaseTask.setPhotoUrl(photoUrl);
			releaseTask.setUid(uid);
			releaseTask.setTaskNum(taskNum);
			releaseTask.setType(type);
			releaseTask.setPrice(price);
			releaseTask.setVerify(verify);
			releaseTask.setRemark(remark);
			releaseTask.setVerifyContent(verifyContent);
			releaseTask.setReceiveId(receiveId);
			releaseTask.setMaxPiccountid(maxPiccountid);
			Map<String, Object> map = new HashMap<>();
			map.put("reTask", releaseTask);
			startActivityForResult(RELEASE_REQUEST_CODE,ReleaseTaskActivity.class,false,map);
		}

		@JavascriptInterface
		public void openQQChat(String qq) {
			LThirdUserUtil.openQQChat(BaseWebViewActivity.this, qq);
		}

		@JavascriptInterface
		public void openDyAdvert(String dyAdID,String dyAdsecret){
			// Initialises the ad SDK with the id and secret from the page on each call, then opens
			// its ad list for the stored user's id.
			DyAdApi.getDyAdApi().init(dyAdID, dyAdsecret);
			DyAdApi.getDyAdApi().jumpAdList(BaseWebViewActivity.this,LUserUtil.getInstance().getUser(BaseWebViewActivity.this).getId()+"",0);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBack();
            return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public abstract void logutInterface();
	/**
	 * While isRightUrl is false, goes back in history or finishes when there is none; while true,
	 * stays put. In every case the page's onCloseJisiBz is called afterwards.
	 */
	public void checkBack() {
		if (!getLoadUrlResult()) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finishActivity();
			}
		}
		webView.loadUrl("javascript:onCloseJisiBz()");
	}

	/**
	 * Builds a ShareSDK OnekeyShare panel with SSO disabled, uses shareUrl as both title link and
	 * link, and uses the app name as the site.
	 */
	private void showShare(String title,String content,String shareImg,String shareUrl) {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);

	    oks.setTitleUrl(shareUrl);

		// 分享文本
		oks.setText(content);

		// 分享网络图片
		oks.setImageUrl(shareImg);

		// 分享链接
		oks.setUrl(shareUrl);

		oks.setSite(getString(R.string.app_name));
		oks.show(this);
	}
	
	/**
	 * A count of 0 hides the dot and anything else shows it. Going through the handler lets
	 * messageShow, called on the bridge thread, reach the WebView on the main thread.
	 */
	private void getUnreadCount() {
		if (LUserUtil.getInstance().getUnReadPushMsgCount(this) == 0) {
			handler.sendEmptyMessage(HIDE_POINT);
		} else {
			handler.sendEmptyMessage(SHOW_POINT);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case XIANW_REQUEST_CODE:
				if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					showPermisDialog("在设置-应用-" + getResources().getString(R.string.app_name) + "-权限中开启读取手机状态权限，以正常使用内部功能");
                }
                break;
			case XW_REQUEST_CODE:
				if (grantResults.length != 0 && (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
					showPermisDialog("在设置-应用-" + getResources().getString(R.string.app_name) + "-权限中开启读取手机状态和读写手机存储权限，以正常使用内部功能");
                }
                break;
			case WRITE_REQUEST_CODE:
				if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					showPermisDialog("在设置-应用-" + getResources().getString(R.string.app_name) + "-权限中开启读写手机存储权限，以正常使用内部功能");
                }
                break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * "去设置" opens the system settings page through LFormat.goIntentSetting; "确定" only closes the
	 * dialog.
	 */
	private void showPermisDialog(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebViewActivity.this);
		builder.setTitle("权限申请");
		builder.setMessage(content);
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LFormat.goIntentSetting(BaseWebViewActivity.this);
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
	 * These final fields have constant initialisers, which makes them constant variables, so the
	 * handler's switch can use them as case labels.
	 */
	private final int SUCCESS_DOWN = 0x0E;
	private final int FAIL_DOWN = 0x0F;
	
}
