/*
 * Turns JPush IM message events into EventBus posts. A live message is wrapped in an EventBean
 * tagged 100001. An offline event yields an EventBean built from 100003 that carries no message.
 * Both handlers then post an EventMain of type "6". init lazily creates one shared instance and
 * keeps the first context in a static field.
 */
package com.qf.mybf.receiver;

import android.content.Context;

import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;

import com.qf.mybf.chat.bean.EventBean;
import com.qf.mybf.ui.model.EventMain;

import org.greenrobot.eventbus.EventBus;

public class JiGuangMessageReceiver {
	
	/**
	 * Assigned only by the constructor, so it holds the context from the first init call; later
	 * init calls return the existing instance and their context is ignored.
	 */
	private static Context mContext;
	private JiGuangMessageReceiver(Context context) {
		mContext=context;
	}
	private static JiGuangMessageReceiver receiver;
	public static JiGuangMessageReceiver init(Context context){
		if(receiver==null){
			receiver=new JiGuangMessageReceiver(context);
		}
		return receiver;
	}
	
	public void onEventMainThread(MessageEvent event) {
		event.getMessage();
		EventBean<MessageEvent> bean=new EventBean<>();
		bean.setMsg(event);
		bean.setTag(100001);
		EventBus.getDefault().post(bean);
		EventMain<String> main=new EventMain<>();
		main.setType("6");
		EventBus.getDefault().post(main);
		
	}

	public void onEventMainThread(OfflineMessageEvent event){
		// The offline event object is not stored in the bean; subscribers receive only what the
		// constructor argument sets.
		EventBean<OfflineMessageEvent> bean=new EventBean<>(100003);
		EventBus.getDefault().post(bean);
		EventMain<String> main=new EventMain<>();
		main.setType("6");
		EventBus.getDefault().post(main);
	}
}
