// Stand-in for the game box SDK's CustomRewardData (not served by any registry): the host's
// answer to a reward request (error code 0 = charged, -1 = failed).
package com.xiaowanzi.gamelibrary.common;

public class CustomRewardData {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
