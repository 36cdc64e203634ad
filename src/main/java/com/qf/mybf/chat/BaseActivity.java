/*
 * Base screen for the chat activities. onCreate drops the window title, inflates the layout id a
 * subclass returns from layoutXml, and looks up a shared title bar when initTitleView says one
 * exists. It then lets the subclass build its own views in initView. The title-bar setters,
 * navigation helpers and JSON parser work on state held here: the looked-up bar views, a Gson
 * instance and a CustomLoading dialog. Each navigation helper pairs its start or finish with the
 * matching slide animations.
 */
package com.qf.mybf.chat;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.qf.mybf.R;
import com.qf.mybf.chat.widget.CustomLoading;
import com.qf.mybf.utils.aes.AES;

import java.lang.reflect.Type;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * 进入界面动画
     */
    public static final int DEFAULT_ENTER_ANIM = R.anim.activity_input;
    /**
     * 退出界面动画
     */
    public static final int DEFAULT_EXIT_ANIM = R.anim.activity_out;
    /**
     * 返回界面动画
     */
    public static final int DEFAULT_BACK_ENTER_ANIM = R.anim.activity_back_input;
    /**
     * 返回界面动画
     */
    public static final int DEFAULT_BACK_EXIT_ANIM = R.anim.activity_back_out;
    /**
     * Cached result of layoutXml(); zero means the subclass gave no layout, and onCreate then
     * throws.
     */
    private int layoutId;
    /**
     * Equal to the ids of the back and right container views looked up in onCreate, so a subclass
     * can compare a clicked view's id against them.
     */
    protected static final int LEFT_BTN_ID = R.id.layout_back;
    protected static final int RIGHT_BTN_ID = R.id.layout_right;
    /**
     * These title bar views stay null unless initTitleView() returns true. Every setter below
     * checks for null, so on screens without the bar those calls do nothing.
     */
    private RelativeLayout layoutAll, layoutBack, layoutRight;
    private ImageView imageBack, imageRight;
    private TextView textTitle, textRight;
    /**
     * One Gson per activity, used by fromJosn.
     */
    protected Gson gson = new Gson();
    /**
     * Public, and created in onCreate with this activity as its context before the layout check
     * runs.
     */
    public CustomLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView: Android rejects window feature requests once content has
        // been added and throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layoutId = layoutXml();
        loading = new CustomLoading(this);
        // A zero id fails here with Resources.NotFoundException instead of inflating nothing.
        if (layoutId == 0)
            throw new Resources.NotFoundException("=====没有找到布局的资源Id:" + layoutId);
        setContentView(layoutId);
        // The bar's views are looked up only when the subclass reports a title bar. If an id is
        // absent from the layout, findViewById returns null and the matching setter skips
        // silently.
        if (initTitleView()) {
            layoutAll = findViewById(R.id.layout_all);
            layoutBack = findViewById(R.id.layout_back);
            imageBack = findViewById(R.id.image_back);
            layoutRight = findViewById(R.id.layout_right);
            textTitle = findViewById(R.id.tv_title);
            imageRight = findViewById(R.id.iv_right);
            textRight = findViewById(R.id.tv_right);
        }

        // Runs after setContentView and the title lookup, so subclasses can find their own views
        // and call the title setters from here.
        initView();
        initTitleView();
    }

    /**
     * 布局文件
     */
    protected abstract int layoutXml();

    /**
     * 初始化自定义的视图控件
     */
    protected abstract boolean initTitleView();

    /**
     * 初始化视图控件
     */
    protected abstract void initView();

    /**
     * 左上角的返回按钮点击事件监听器
     */
    public void setLeftBtn(View.OnClickListener listener) {
        if (layoutBack != null) {
            layoutBack.setVisibility(View.VISIBLE);
            layoutBack.setOnClickListener(listener);
        }
    }

    /**
     * The argument goes to setBackgroundResource, so it must be a resource id such as a color or
     * drawable resource, not a packed ARGB int.
     */
    public void setBgColor(int color) {
        if (layoutAll != null)
            layoutAll.setBackgroundResource(color);
    }

    /**
     * 视图标题名称的点击事件监听器
     */
    public void setViewTitle(String title, View.OnClickListener listener) {
        if (textTitle != null) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(title);
            textTitle.setOnClickListener(listener);
        }
    }

    /**
     * 设置视图标题名称
     */
    public void setViewTitle(String title) {
        if (textTitle != null) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(title);
        }
    }

    /**
     * 视图右侧按钮的点击事件监听器
     */
    public void setRightBtn(int drawableId, View.OnClickListener listener) {
        // The listener sits on the whole container, so a tap anywhere in it counts. The icon is
        // set separately on imageRight, even when the container is missing.
        if (layoutRight != null) {
            layoutRight.setVisibility(View.VISIBLE);
            layoutRight.setOnClickListener(listener);
        }
        if (imageRight != null)
            imageRight.setImageResource(drawableId);
    }

    /**
     * 视图右侧文字的点击事件监听器
     */
    public void setRightText(String content, View.OnClickListener listener) {
        if (textRight != null) {
            textRight.setVisibility(View.VISIBLE);
            textRight.setText(content);
            textRight.setOnClickListener(listener);
        }
    }

    /**
     * 退出Activity
     */
    public void finishActivity() {
        finish();
        // Called right after finish() so the back-slide pair replaces the default exit transition.
        overridePendingTransition(DEFAULT_BACK_ENTER_ANIM, DEFAULT_BACK_EXIT_ANIM);
    }

    /**
     * 启动跳转Activity
     */
    public void startToActivity(Class<?> clazz) {
        Intent intent = null;
        // With a null class no activity starts, but the enter/exit transition is still overridden.
        if (clazz != null) {
            intent = new Intent(this, clazz);
        }
        if (clazz != null && intent != null) {
            startActivity(intent);
        }
        overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
    }

    /**
     * 启动跳转Activity并关闭本身Activity
     */
    public void startToActivityAndFinish(Class<?> clazz) {
        Intent intent = null;
        if (clazz != null) {
            intent = new Intent(this, clazz);
        }
        if (clazz != null && intent != null) {
            startActivity(intent);
        }
        // finish() follows startActivity, so this screen leaves the back stack while the new one
        // opens.
        this.finish();
        overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
    }

    /**
     * Arguments are swapped relative to the framework's startActivityForResult(Intent, int); the
     * reply arrives in onActivityResult with the same requestCode.
     */
    public void startActivityForResult(int requestCode, Class<?> clazz) {
        Intent intent = null;
        if (clazz != null) {
            intent = new Intent(this, clazz);
        }
        if (clazz != null && intent != null) {
            startActivityForResult(intent, requestCode);
        }
        overridePendingTransition(DEFAULT_ENTER_ANIM, DEFAULT_EXIT_ANIM);
    }

    /**
     * 解析Json字符串
     */
    protected <T> T fromJosn(String jsonString, Type type, Class<T> modelClass)
            throws Exception {
        // TextUtils.isEmpty treats both null and zero-length input as empty.
        if (TextUtils.isEmpty(jsonString))
            throw new Exception("jsonString is null");
        // The raw string goes through AES.decrypt first, and Gson parses only its output.
        jsonString = AES.decrypt(jsonString);
        // A non-null Type wins over modelClass, which lets generic results such as lists be
        // parsed: fromJosn(s, new TypeToken<List<User>>(){}.getType(), null) returns a List<User>.
        // modelClass is consulted only when type is null.
        if (type != null)
            return gson.fromJson(jsonString, type);
        if (modelClass == null)
            throw new Exception("modelClass is null");
        return gson.fromJson(jsonString, modelClass);
    }

}
