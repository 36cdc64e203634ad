/*
 * Shared base for the app's screens. onCreate sets the window mode and builds one FinalHttp
 * client, one Gson and two dialogs. It then calls the subclass hooks setContentView, findViewById
 * and setListener in that order. Requests leave through postDataTask as a single AES-encrypted
 * para field sent to Config.BASE_URL, and replies pass through the fromJosn helpers, which decrypt
 * before parsing. On failure, onBaseFailure rotates to the next server address held statically in
 * MyApplication and Config. Each navigation helper pairs its start or finish with the matching
 * enter or exit animation.
 */
package com.qf.mybf.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.custom.view.CustomDialog;
import com.qf.mybf.custom.view.CustomProDialog;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.utils.aes.AES;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

/**
 * 页面基类: onCreate 中依次调用 setContentView()、findViewById()、setListener()
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
	// in:当前view移入;out:前一view移出
	private static final int DEFAULT_ENTER_ANIM = R.anim.activity_input;
	private static final int DEFAULT_EXIT_ANIM = R.anim.activity_out;
	/**
	 * finishActivity uses the back pair; every jump and start helper uses the forward pair.
	 */
	private static final int DEFAULT_BACK_ENTER_ANIM = R.anim.activity_back_input;
	private static final int DEFAULT_BACK_EXIT_ANIM = R.anim.activity_back_out;

	private RelativeLayout layout_all;
	private TextView tv_title;
	private RelativeLayout layout_back;
	private TextView tv_right;
	protected Gson gson;
	/**
	 * Both are created in onCreate, so they are null until super.onCreate has run in a subclass.
	 */
	protected FinalHttp fh;

	public String pkgName;
	/**
	 * Used to look up the dialog style by name at run time.
	 */
	public Resources resource;

	/**
	 * 手机菊花
	 */
	public CustomProDialog customProDialog;
	/**
	 * 文字对话框
	 */
	public CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏的页面(启动页、登录页、主页)全屏显示
		if (!isTitleView()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		fh = new FinalHttp();
		gson = new Gson();
		resource = getResources();
		pkgName = getPackageName();
		//初始化对话框
		customDialog = new CustomDialog(this, resource.getIdentifier("MyDialog", "style", pkgName));
		customProDialog = new CustomProDialog(this, resource.getIdentifier("MyDialog", "style", pkgName));
		// The hooks run after the fields above are set, so subclasses can use gson, fh and the
		// dialogs inside them. The findViewById called here is the abstract no-argument hook, not
		// the framework lookup.
		setContentView();
		findViewById();
		setListener();
	}

	/**
	 * 是否带标题栏
	 */
	protected abstract boolean isTitleView();

	public abstract void setContentView();

	public abstract void findViewById();

	public abstract void setListener();

	//设置左侧返回
	public void setLeftBtn(View.OnClickListener onClickListener) {
		// The title-bar views are looked up on each call, so the layout set in setContentView must
		// contain these ids before any of these setters is called.
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setVisibility(View.VISIBLE);
		layout_back.setOnClickListener(onClickListener);
	}

	//设置标题
	public void setViewTitle(String title) {
		layout_all = (RelativeLayout) findViewById(R.id.layout_all);
		layout_all.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
	}

	//设置文字
	public void setRightText(String text, View.OnClickListener onClickListener) {
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(text);
		tv_right.setOnClickListener(onClickListener);
	}

	/**
	 * 请求体只有一个字段 para, 内容为加密后的json
	 */
	public AjaxParams getAjaxParams(String jSONObject) {
		AjaxParams params = new AjaxParams();
		try {
			// If encryption throws, the error is only printed and the returned params carry no
			// para field.
			params.put("para", AES.encrypt(jSONObject));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * json 数据 获取
	 */
	public abstract String getJSONObject() throws JSONException;

	protected void postDataTask(String jSONObject, AjaxCallBack<String> ajaxCallBack) {
		// BASE_URL is read at call time, so once onBaseFailure has switched servers, the next
		// request goes to the new address.
		fh.post(Config.BASE_URL, getAjaxParams(jSONObject), ajaxCallBack);
	}

	/**
	 * Model 解析---单个-数组-回调接口
	 */
	protected <T> T fromJosn(String jsonString, Type type, Class<T> modelClass) throws Exception {
		// Null or empty input throws before any decryption. When both are given, type wins over
		// modelClass: pass a reflect Type for lists or generic models, or a class for a single
		// object. The text is decrypted once for the log and again for parsing.
		if (TextUtils.isEmpty(jsonString)) {
			throw new Exception("jsonString is null");
		} else {
			Log.v("jsonlog", "json_ase=" + AES.decrypt(jsonString));
		}
		if (type != null) {
			return gson.fromJson(AES.decrypt(jsonString), type);
		} else if (modelClass != null) {
			return gson.fromJson(AES.decrypt(jsonString), modelClass);
		} else {
			throw new Exception("modelClass is null");
		}
	}

	/**
	 * Model 解析---单个-数组-对象
	 */
	protected String fromJosn(String jsonString) throws Exception {
		if (TextUtils.isEmpty(jsonString)) {
			throw new Exception("jsonString is null");
		}
		// Returns the decrypted text without parsing, for callers that read fields by hand.
		return AES.decrypt(jsonString);
	}

	/**
	 * 关闭菊花并切换到下一个备用服务器地址
	 */
	protected void onBaseFailure(View view) {
		if (customProDialog != null && customProDialog.isShowing()) {
			customProDialog.dismiss();
		}
		//切换备用地址
		MyApplication.configIndex++;
		// Wraps the index. With three addresses, index 2 becomes 3, which is more than size-1 = 2,
		// so it goes back to 0. The toast shows the position counted from 1.
		if (MyApplication.configIndex > MyApplication.getConfigAdr().size() - 1) {
			MyApplication.configIndex = 0;
		}
		Toast.makeText(this, getResources().getString(R.string.on_base_failure_string) + "切换备用地址:" + (MyApplication.configIndex + 1),
				Toast.LENGTH_SHORT).show();
		//更新服务器地址
		Config.URL_SERVER = MyApplication.getConfigAdr().get(MyApplication.configIndex);
		Config.BASE_URL = Config.URL_SERVER + "/appRoute/route";
	}

	//关闭当前页面，并添加动画
	public void finishActivity() {
		finish();
		// overridePendingTransition has to follow finish or startActivity to apply to that
		// transition.
		overridePendingTransition(DEFAULT_BACK_ENTER_ANIM, DEFAULT_BACK_EXIT_ANIM);
	}

	/**
	 * 跳转指定到页面
	 */
	public void jumpActivity(Class<?> cls) {
		// A null class starts nothing, but the animation call still runs.
		if (cls != null) {
			startActivity(new Intent(this, cls));
		}
		overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}

	/**
	 * 跳转指定到页面并关闭当前页面
	 */
	public void jumpActivityAndFinish(Class<?> cls) {
		if (cls != null) {
			startActivity(new Intent(this, cls));
		}
		finish();
		overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}

	public void startActivityForResult(int requestCode, Class<?> cls) {
		if (cls != null) {
			startActivityForResult(new Intent(this, cls), requestCode);
		}
		overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}

	public void startActivityForResult(int requestCode, Class<?> cls, boolean isShowAnim, Map<String, Object> map) {
		Intent intent = getIntent(cls, map);
		if (intent != null) {
			startActivityForResult(intent, requestCode);
		}
		// When isShowAnim is true, the current screen is finished right after the next one starts.
		if (isShowAnim) {
			finish();
		}
		overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}

	public void jumpActivity(Class<?> cls, boolean isShowAnim, Map<String, Object> map) {
		Intent intent = getIntent(cls, map);
		if (intent != null) {
			startActivity(intent);
		}
		if (isShowAnim) {
			finish();
		}
		overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
	}

	private Intent getIntent(Class<?> cls, Map<String, Object> map) {
		if (cls == null) {
			return null;
		}
		Intent intent = new Intent(this, cls);
		// An empty or null map gives a plain intent. Every value is cast to Serializable, so any
		// value that is not Serializable throws ClassCastException.
		if (map != null && map.size() > 0) {
			for (Map.Entry<String, Object> it : map.entrySet()) {
				intent.putExtra(it.getKey(), (Serializable) it.getValue());
			}
		}
		return intent;
	}
}
