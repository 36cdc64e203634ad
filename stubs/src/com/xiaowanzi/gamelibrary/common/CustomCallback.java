// Stand-in for the game box SDK's CustomCallback (not served by any registry): the host answers
// the game's reward request through it.
package com.xiaowanzi.gamelibrary.common;

public interface CustomCallback {
    void onRewardCallBack(CustomRewardData data);
}
