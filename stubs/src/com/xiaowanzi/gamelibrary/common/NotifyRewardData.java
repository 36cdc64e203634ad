// Stand-in for the game box SDK's NotifyRewardData (not served by any registry): the game's reward request; the app
// reads none of its members.
package com.xiaowanzi.gamelibrary.common;

public class NotifyRewardData {
}
