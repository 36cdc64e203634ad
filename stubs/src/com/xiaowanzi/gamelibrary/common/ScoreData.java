// Stand-in for the game box SDK's ScoreData (not served by any registry): a game score; the app
// reads none of its members.
package com.xiaowanzi.gamelibrary.common;

public class ScoreData {
}
