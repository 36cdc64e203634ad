// Stand-in for JMessage's UserInfo (cn.jpush, not served by any registry): an IM user. Users of
// the in-process IM have no avatar, so getAvatarBitmap answers an error with no bitmap.
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

public class UserInfo {
    private final String userName;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void getAvatarBitmap(final GetAvatarBitmapCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(-1, "user has no avatar", null));
    }
}
