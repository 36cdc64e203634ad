/*
 * Base for app fragments. It provides lazy one-time data loading, title-bar setup, encrypted HTTP
 * posting with decryption of replies, switching between server addresses, and activity navigation
 * with fixed transition animations. loadData runs once: whichever of setUserVisibleHint or
 * onViewCreated first finds the view created while the fragment is visible triggers it, guarded by
 * the isInit and isLoad flags. onCreate builds the HTTP client, Gson, resources, package name and
 * both dialogs, and the other helpers depend on those fields. Requests are AES-encrypted into one
 * "para" field and posted to Config.BASE_URL, which onBaseFailure moves through MyApplication's
 * address list.
 */
package com.qf.mybf.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.custom.view.CustomDialog;
import com.qf.mybf.custom.view.CustomProDialog;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.aes.AES;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

public abstract class BaseFragment extends Fragment {
        /**
         * Neither flag is ever reset, so loadData runs at most once per fragment instance, even if
         * the view is destroyed and created again.
         */
        private boolean isInit = false;
        private boolean isLoad = false;
        /**
         * Ids of the shared title-bar views, exposed so subclasses can refer to the same views the
         * setters below use.
         */
        protected static final int LEFT_BTN_ID = R.id.layout_back;
        protected static final int RIGHT_BTN_ID = R.id.layout_right;
        protected static final int RIGHT_TEXT_ID = R.id.tv_right;
        // in:当前view移入;out:前一view移出
        private static final int DEFAULT_ENTER_ANIM = R.anim.activity_input;
        /**
         * The forward pair (DEFAULT_ENTER_ANIM and this) is used by every jump and
         * startActivityForResult helper. The back pair below is used only by finishActivity.
         */
        private static final int DEFAULT_EXIT_ANIM = R.anim.activity_out;
        /**
         * Back pair: applied by finishActivity when the current page closes.
         */
        private static final int DEFAULT_BACK_ENTER_ANIM = R.anim.activity_back_input;
        private static final int DEFAULT_BACK_EXIT_ANIM = R.anim.activity_back_out;

        private RelativeLayout layout_all;
        private TextView tv_title;
        private RelativeLayout layout_back;
        private RelativeLayout layout_right;
        private ImageView iv_back;
        private ImageView iv_right;
        private TextView tv_right;
        private RelativeLayout rl_address;
        private TextView title_address;
        /**
         * Both are created in onCreate, and postDataTask and fromJosn rely on them being set.
         */
        private Gson gson;
        private FinalHttp fh;

        /**
         * 手机菊花
         */
        public CustomProDialog customProDialog;
        /**
         * 文字对话框
         */
        public CustomDialog customDialog;

        // 用户是否可见
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
                // A pager can call this before onCreate or before the view exists, so isInit must
                // be checked before loading.
                super.setUserVisibleHint(isVisibleToUser);
                if (isVisibleToUser) {
                        // Example: a pager marks the page visible before its view exists, so
                        // isInit is false and nothing happens; onViewCreated then sees the hint is
                        // true and loads. In the other order, the view is created while the page
                        // is hidden, the load is skipped there, and a later swipe loads it here.
                        if (!isLoad&&isInit) {
                                isLoad = true;
                                loadData();
                        }
                }
        }

        /**
         * 懒加载数据，页面初始化完成且对用户可见时调用一次
         */
        public abstract void loadData();

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                fh = new FinalHttp();
                gson = new Gson();
                // getActivity() is non-null here because onCreate runs after attach. These two
                // fields are needed for the style lookup just below.
                resource = getActivity().getResources();
                pkgName = getActivity().getPackageName();

                //初始化对话框
                customDialog = new CustomDialog(getActivity(),
                                resource.getIdentifier("MyDialog", "style", pkgName));

                customProDialog = new CustomProDialog(getActivity(),
                                resource.getIdentifier("MyDialog", "style", pkgName));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                // Unless a subclass overrides this, or the fragment was constructed with a layout
                // id, no view is returned; onViewCreated then never runs and loadData is never
                // triggered.
                return super.onCreateView(inflater, container, savedInstanceState);
        }

        // 判断是否初始化完成，只有初始化完成后才可进行用户是否可见方法体内数据的加载工作
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                // Marks the view as ready before the visibility check, so a later
                // setUserVisibleHint(true) can load if this call does not.
                isInit = true;
                if(!isLoad){
                        if (getUserVisibleHint()) {
                                isLoad = true;
                                loadData();
                        }
                }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                // Only delegates to the superclass.
                super.onActivityCreated(savedInstanceState);
        }

        //设置左侧返回
        public void setLeftBtn(View root,View.OnClickListener onClickListener) {
                // The root must contain these title-bar ids, or findViewById returns null and the
                // call throws. Each setter caches views from the latest root it is given.
                layout_back = (RelativeLayout) root.findViewById(R.id.layout_back);
                layout_back.setVisibility(View.VISIBLE);
                layout_back.setOnClickListener(onClickListener);
        }
        //设置标题
        public void setViewTitle(View root,String title) {
                // Makes the whole title bar visible as well as the title text.
                layout_all = (RelativeLayout) root.findViewById(R.id.layout_all);
                layout_all.setVisibility(View.VISIBLE);
                tv_title = (TextView)root.findViewById(R.id.tv_title);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
        }
        /**
         * 设置右侧按钮
         */
        public void setRightBtn(View root,int resId,View.OnClickListener onClickListener) {
                // Clicks go to the surrounding layout; only the icon's image is set, and the icon
                // view's own visibility is left unchanged.
                layout_right = (RelativeLayout)root.findViewById(R.id.layout_right);
                layout_right.setVisibility(View.VISIBLE);
                layout_right.setOnClickListener(onClickListener);
                iv_right = (ImageView)root.findViewById(R.id.iv_right);
                iv_right.setImageResource(resId);
        }
        //设置文字
        public void setRightText(View root,String text,View.OnClickListener onClickListener) {
                // Here the listener is attached to the text view itself, not to layout_right as in
                // setRightBtn.
                tv_right = (TextView)root.findViewById(R.id.tv_right);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(text);
                tv_right.setOnClickListener(onClickListener);
        }

        /**
         * If encryption throws, the stack trace is printed and the params come back without a
         * "para" entry, so the request is still sent with no payload.
         */
        public AjaxParams getAjaxParams(String jSONObject) {
                AjaxParams params = new AjaxParams();

                try {
                        params.put("para", AES.encrypt(jSONObject));
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return params;
        }

        /**
         * json 数据 获取
         *
         * @throws org.json.JSONException
         */
        public abstract String getJSONObject() throws JSONException;

        /**
         * Config.BASE_URL is read at call time, so requests made after onBaseFailure switches
         * address go to the new server.
         */
        protected void postDataTask(String jSONObject,
                        AjaxCallBack<String> ajaxCallBack) {
                fh.post(Config.BASE_URL, getAjaxParams(jSONObject),
                                ajaxCallBack);

        }

        /**
         * Model 解析---单个-数组-回调接口
         */
        protected <T> T fromJosn(String jsonString, Type type, Class<T> modelClass)
                        throws Exception {
                // Null or empty input is rejected before any decryption. Otherwise the text is
                // decrypted once here for the verbose log and again below for parsing.
                if (TextUtils.isEmpty(jsonString)) {
                        throw new Exception("jsonString is null");
                } else {
                        Log.v("jsonlog","json_ase="+ AES.decrypt(jsonString));
                }
                // type takes precedence over modelClass. Both are parsed from the decrypted text.
                if (type != null) {
                        return gson.fromJson(AES.decrypt(jsonString), type);
                } else if (modelClass != null) {
                        return gson.fromJson(AES.decrypt(jsonString), modelClass);
                } else {
                        // Reached only when both type and modelClass are null.
                        throw new Exception("modelClass is null");
                }

        }

        /**
         * Model 解析---单个-数组-对象
         */
        protected String fromJosn(String jsonString) throws Exception {
                // Same emptiness rule as the parsing overload; returns the decrypted text without
                // parsing it.
                if (TextUtils.isEmpty(jsonString)) {
                        throw new Exception("jsonString is null");
                }

                return AES.decrypt(jsonString);
        }

        /**
         * Set in onCreate and used for resource lookup by name.
         */
        public String pkgName;
        public Resources resource;

        protected void onBaseFailure(View view) {
                // Closes any loading spinner first, so a failed request does not leave it showing.
                if(customProDialog!=null) {
                        if (customProDialog.isShowing()) {
                                customProDialog.dismiss();
                        }
                }
                //切换备用地址
                MyApplication.configIndex++;
                if(MyApplication.configIndex > MyApplication.getConfigAdr().size()-1){
                        MyApplication.configIndex = 0;
                }
                // The toast shows a 1-based position, so index 0 is shown as 1.
                Toast.makeText(getActivity(), getResources().getString(R.string.on_base_failure_string)+"切换备用地址:"+ (MyApplication.configIndex+1),
                                Toast.LENGTH_SHORT).show();
                //更新服务器地址
                Config.URL_SERVER = MyApplication.getConfigAdr().get(MyApplication.configIndex);
                // These Config fields are static, so the switch affects every later request in the
                // app, not just this fragment.
                Config.BASE_URL = Config.URL_SERVER +"/appRoute/route";
        }
        //关闭当前页面，并添加动画
        public void finishActivity() {
                // overridePendingTransition must follow finish, or the close uses the default
                // animation.
                getActivity().finish();
                getActivity().overridePendingTransition(DEFAULT_BACK_ENTER_ANIM,
                                DEFAULT_BACK_EXIT_ANIM);
        }

        /**
         * 跳转指定到页面
         */
        public void jumpActivity(Class<?> cls) {
                // If cls is null, nothing is started, but the transition override still runs.
                Intent intent = null;
                if (cls != null)
                        intent = new Intent(getActivity(), cls);
                if (cls != null && intent != null) {
                        startActivity(intent);
                }
                getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM,
                                DEFAULT_EXIT_ANIM);

        }
        /**
         * 跳转指定到页面
         */
        public void jumpActivityAndFinish(Class<?> cls) {
                // The current activity is finished even when cls is null and no new activity
                // starts.
                Intent intent = null;
                if (cls != null)
                        intent = new Intent(getActivity(), cls);
                if (cls != null && intent != null) {
                        startActivity(intent);
                }
                getActivity().finish();
                getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM,
                                DEFAULT_EXIT_ANIM);

        }
        /**
         * 跳转指定到页面
         */
        public void startActivityForResult(int requestCode, Class<?> cls) {
                // The fragment's own startActivityForResult is used, so the result comes back to
                // this fragment's onActivityResult.
                Intent intent = null;
                if (cls != null)
                        intent = new Intent(getActivity(), cls);
                if (cls != null && intent != null) {
                        startActivityForResult(intent, requestCode);
                }
                getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM,
                                DEFAULT_EXIT_ANIM);

        }

        /**
         * 跳转指定到页面
         */
        public void startActivityForResult(int requestCode, Class<?> cls, String key, String value) {
                Intent intent = null;
                if (cls != null)
                        intent = new Intent(getActivity(), cls);
                // The extra is added only when LFormat.isEmpty reports neither key nor value
                // empty. This check dereferences intent without first checking it for null.
                if(!LFormat.isEmpty(key)&&!LFormat.isEmpty(value)){
                        intent.putExtra(key,value);
                }
                if (cls != null && intent != null) {
                        startActivityForResult(intent, requestCode);
                }
                getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM,
                                DEFAULT_EXIT_ANIM);

        }


        /**
         * 跳转指定到页面
         */
        public void jumpActivity(Class<?> cls, boolean isShowAnim, String key, String value) {
                Intent intent = null;
                if (cls != null) {
                        intent = new Intent(getActivity(), cls);
                }
                if(!LFormat.isEmpty(key)&&!LFormat.isEmpty(value)){
                        intent.putExtra(key,value);
                }
                if (cls != null && intent != null) {
                        startActivity(intent);
                }
                // Despite its name, isShowAnim true finishes the current activity after the next
                // one starts; the forward animation override runs either way.
                if(isShowAnim){
                        getActivity().finish();
                }
                getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM,
                                DEFAULT_EXIT_ANIM);
        }

        /**
         * 跳转指定到页面
         */
        public void jumpActivity(String title,Class<?> cls, boolean isShowAnim, String key, String value) {
                Intent intent = null;
                if (cls != null) {
                        intent = new Intent(getActivity(), cls);
                }
                if(!LFormat.isEmpty(key)&&!LFormat.isEmpty(value)){
                        intent.putExtra(key,value);
                        // The title is sent only when the key/value pair is sent, so an empty key
                        // or value also drops the title.
                        intent.putExtra("title",title);
                }
                if (cls != null && intent != null) {
                        startActivity(intent);
                }
                if(isShowAnim){
                        getActivity().finish();
                }
                getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM,
                                DEFAULT_EXIT_ANIM);
        }
        /**
         * Starts cls with an optional string extra and applies the forward animation, without
         * finishing the current activity.
         */
        public void jumpActivity(Class<?> cls, String key,String value,int flag,int flagAnim) {
                Intent intent = null;
                if (cls != null) {
                        intent = new Intent(getActivity(), cls);
                }
                if(!LFormat.isEmpty(key)&&!LFormat.isEmpty(value)){
                        intent.putExtra(key,value);
                }
                if (cls != null && intent != null) {
                        startActivity(intent);
                }

                getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM,
                                DEFAULT_EXIT_ANIM);
        }

        public void jumpActivity(Class<?> cls, Bundle bundle, boolean isShowAnim) {
                // cls is not checked for null here, and a null bundle simply adds no extras.
                Intent intent = new Intent(getActivity(), cls);
                if (bundle != null) {
                        intent.putExtras(bundle);
                }
                startActivity(intent);
                if (isShowAnim) {
                        // finishActivity applies the back animations; the forward pair is then set
                        // again right after.
                        finishActivity();
                }
                getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM,
                                DEFAULT_EXIT_ANIM);
        }

        public void jumpActivity(Class<?> cls, boolean isShowAnim, Map<String, Object> map) {
                Intent intent = null;
                if (cls != null) {
                        intent = new Intent(getActivity(), cls);
                }
                if(map!=null&&map.size()>0) {
                        for (Map.Entry<String, Object> it : map.entrySet()) {
                                // Each map value is cast to Serializable, so a value that does not
                                // implement it throws ClassCastException before anything is
                                // started.
                                intent.putExtra(it.getKey(), (Serializable) it.getValue());
                        }
                }
                if (cls != null && intent != null) {
                        getActivity().startActivity(intent);
                }
                if(isShowAnim){
                        getActivity().finish();
                }
                getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM,
                                DEFAULT_EXIT_ANIM);
        }

        public void jumpActivity(Class<?> cls, boolean isShowAnim, String key, int value) {
                Intent intent = null;
                if (cls != null) {
                        intent = new Intent(getActivity(), cls);
                }
                // Only the key is checked: the int is always sent when the key is non-empty,
                // including 0.
                if(!LFormat.isEmpty(key)){
                        intent.putExtra(key,value);
                }
                if (cls != null && intent != null) {
                        startActivity(intent);
                }
                if(isShowAnim){
                        getActivity().finish();
                }
                getActivity().overridePendingTransition(DEFAULT_ENTER_ANIM,
                                DEFAULT_EXIT_ANIM);
        }


}
