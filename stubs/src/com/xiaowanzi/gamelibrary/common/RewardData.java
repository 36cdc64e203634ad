// Stand-in for the game box SDK's RewardData (not served by any registry): a video reward; the app
// reads none of its members.
package com.xiaowanzi.gamelibrary.common;

public class RewardData {
}
