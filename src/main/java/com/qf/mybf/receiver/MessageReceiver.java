/*
 * Handles Tencent XG push callbacks, and only pass-through text messages do any work; the other
 * callbacks are empty. An arriving message goes through four steps in order: its JSON content is
 * parsed into a PushMessage, it is shown as a system notification, it is stored through LUserUtil,
 * and it is announced both by a broadcast with MainActivity's receiver action and by an EventBus
 * EventMain of type "5". Both createNotify overloads look up the notification manager from the
 * context on first use and cache it in a field they share.
 */
package com.qf.mybf.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.qf.mybf.R;
import com.qf.mybf.activity.MainActivity;
import com.qf.mybf.activity.PushMessageActivity;
import com.qf.mybf.ui.model.EventMain;
import com.qf.mybf.ui.model.PushMessage;
import com.qf.mybf.utils.LUserUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.greenrobot.eventbus.EventBus;

public class MessageReceiver extends XGPushBaseReceiver {

	/**
	 * Notification id for the four-argument createNotify; because it is one fixed value, each
	 * notification posted there replaces the previous one with the same id.
	 */
	public static int notifyId = Integer.MIN_VALUE;
	/**
	 * Null until the first createNotify call, which fetches it from the passed context; after that
	 * both overloads reuse it.
	 */
	private NotificationManager notificationManager;

	// 删除标签
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	// 通知被点击后的回调
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult result) {
	}

	// 通知被展示后的回调
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult result) {
	}

	// 注册时的回调
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult result) {
	}

	// 反注册时的回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	// 设置标签的回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	// 透传消息到达时的回调
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Gson returns null for null content, and the getters below would then throw; content that
		// is not valid JSON throws during parsing, so the store, broadcast and event steps are
		// skipped.
		PushMessage pushMessage = new Gson().fromJson(message.getContent(), PushMessage.class);
		// Remark serves as both ticker and body text, and addTime becomes the displayed time, so
		// it is expected in epoch milliseconds.
		createNotify(context, pushMessage.getRemark(), pushMessage.getTitle(),
				pushMessage.getRemark(), pushMessage.getAddTime());
		LUserUtil.getInstance().addPushMsg(context, pushMessage);
		// MainActivity's receiver is notified by broadcast, while other listeners are notified
		// through EventBus, so both kinds of listener hear about each message.
		context.sendBroadcast(new Intent(MainActivity.MainReceiver.mainAction));
		EventMain<String> main = new EventMain<String>();
		main.setType("5");
		EventBus.getDefault().post(main);
	}

	/** 创建notification */
	public void createNotify(Context context, String ticker, String title,
			String content) {
		// Lazy lookup, repeated in both overloads because either one can be called first.
		if (null == notificationManager) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// 获取PendingIntent
		Intent mainIntent = new Intent(context, PushMessageActivity.class);
		// 创建 Notification.Builder 对象
		Notification.Builder builder = new Notification.Builder(context);
		// Tapping opens PushMessageActivity; request code 0 with FLAG_UPDATE_CURRENT makes
		// repeated calls reuse and update one PendingIntent rather than creating new ones.
		builder.setSmallIcon(R.mipmap.icon)
				.setTicker(ticker).setContentTitle(title)
				.setContentText(content).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS).setAutoCancel(true)
				.setContentIntent(
						PendingIntent.getActivity(context, 0, mainIntent,
								PendingIntent.FLAG_UPDATE_CURRENT));
		Notification notification = builder.build();
		notificationManager.notify(notifyId, notification);
	}

	public void createNotify(Context context, String ticker, String title,
			String content, long addTime) {
		if (null == notificationManager) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Notification channels exist only from API 26. Creating channel "6666" again updates its
		// name and description, so each message renames the channel after its title; its
		// importance keeps the first value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "6666";
			String ChannelName = title;
			NotificationChannel notificationChannel = null;
			int importance = NotificationManager.IMPORTANCE_HIGH;
			notificationChannel = new NotificationChannel(CHANNEL_ID,ChannelName,importance);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setShowBadge(true);
			notificationChannel.setDescription(content);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		NotificationCompat.Builder builder;
		// Must match CHANNEL_ID above; on versions below API 26 the channel id is ignored.
		builder=new NotificationCompat.Builder(context, "6666");
		builder.setSmallIcon(R.mipmap.icon)
				.setTicker(ticker).setContentTitle(title)
				.setContentText(content)
				.setWhen(addTime).setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);
		Notification notification = builder.build();
		// Fixed id 66, so each new push replaces the one before it. Unlike the four-argument
		// overload, no content intent is set here.
		notificationManager.notify(66, notification);

	}
}
