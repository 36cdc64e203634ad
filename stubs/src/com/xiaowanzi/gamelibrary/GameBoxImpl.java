// Stand-in for the game box SDK's GameBoxImpl (com.xiaowanzi.gamelibrary, not served by any
// registry): no game runs. start() plays the game's part on the main thread: onGameStart, then
// onRewardNotify with a reward request whose CustomCallback logs the host's answer and keeps it
// in lastRewardAnswer.
package com.xiaowanzi.gamelibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaowanzi.gamelibrary.common.CustomCallback;
import com.xiaowanzi.gamelibrary.common.CustomRewardData;
import com.xiaowanzi.gamelibrary.common.GameCallback;
import com.xiaowanzi.gamelibrary.common.GameData;
import com.xiaowanzi.gamelibrary.common.NotifyRewardData;

public class GameBoxImpl {
    private static final String TAG = "GameBoxImpl";
    private static String userId, userName, userImg, userType;
    private static GameCallback gameCallback;
    /** 宿主对最近一次奖励请求的回答(errorCode 0 成功,-1 失败);尚未回答时为 null */
    public static volatile CustomRewardData lastRewardAnswer;

    public static void setUser(String id, String name, String img, String type) {
        userId = id;
        userName = name;
        userImg = img;
        userType = type;
    }

    public static void setGameCallback(GameCallback callback) {
        gameCallback = callback;
    }

    public static void start(final Context context, boolean flag) {
        Log.i(TAG, "start user=" + userId + " name=" + userName + " img=" + userImg + " type=" + userType + " flag=" + flag);
        final GameCallback callback = gameCallback;
        if (callback == null) {
            Log.w(TAG, "start without a GameCallback");
            return;
        }
        lastRewardAnswer = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onGameStart(new GameData());
            callback.onRewardNotify(context, new NotifyRewardData(), new CustomCallback() {
                @Override
                public void onRewardCallBack(CustomRewardData data) {
                    lastRewardAnswer = data;
                    Log.i(TAG, "reward answer errorCode=" + data.getErrorCode());
                }
            });
        });
    }
}
