/*
 * Application class that keeps the static instance, the list of server addresses with the current
 * index, and the activities registered for exit(). onCreate resets the address list from saved DNS
 * info or Config.URL_SERVER and then initialises the IM client.
 */
package com.qf.mybf.common;

import android.app.Activity;
import android.app.Application;

import cn.jpush.im.android.api.JMessageClient;

import com.qf.mybf.receiver.JiGuangMessageReceiver;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LUserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口: 服务器地址列表、打开的页面列表、IM初始化
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	/**
	 * 当前使用的服务器地址下标
	 */
	public static int configIndex = 0;
	/**
	 * Static list, so onCreate clears it before refilling.
	 */
	private static final List<String> configAdr = new ArrayList<>();
	private final List<Activity> activityList = new ArrayList<>();

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 服务器地址列表: 启动时取保存的DNS信息, 没有则为 Config.URL_SERVER
	 */
	public static List<String> getConfigAdr() {
		return configAdr;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		configIndex = 0;
		configAdr.clear();
		String dnsInfo = LUserUtil.getInstance().getDnsInfo(this);
		if (!LFormat.isEmpty(dnsInfo)) {
			// The saved DNS string is split into addresses by LFormat.stringToList.
			configAdr.addAll(LFormat.stringToList(dnsInfo));
		}
		// Guarantees at least one address, so index 0 is always valid after onCreate.
		if (configAdr.isEmpty()) {
			configAdr.add(Config.URL_SERVER);
		}
		//IM初始化并注册消息接收
		JMessageClient.init(this);
		// The receiver is registered only after init so it attaches to an initialised client.
		JMessageClient.registerEventReceiver(JiGuangMessageReceiver.init(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有页面
	 */
	public void exit() {
		// Finishes every registered activity that is not already finishing; entries are only
		// removed here.
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
