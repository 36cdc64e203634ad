// Stand-in for the game box SDK's GameData (not served by any registry): the game a GameCallback event is about; the app
// reads none of its members.
package com.xiaowanzi.gamelibrary.common;

public class GameData {
}
