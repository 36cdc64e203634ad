// Stand-in for the game box SDK's GameCallback (not served by any registry): what the game tells
// its host.
package com.xiaowanzi.gamelibrary.common;

import android.content.Context;

public interface GameCallback {
    void onGameStart(GameData gameData);

    void onGameFinish(GameData gameData);

    void onGameOver(GameData gameData);

    void onVideoReward(RewardData rewardData);

    void onVideoPlay(GameData gameData);

    void onRewardNotify(Context context, NotifyRewardData notifyRewardData, CustomCallback customCallback);

    void onGameScore(ScoreData scoreData);
}
