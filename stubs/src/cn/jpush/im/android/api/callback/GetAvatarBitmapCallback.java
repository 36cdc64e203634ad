// Stand-in for JMessage's GetAvatarBitmapCallback (cn.jpush, not served by any registry): the
// answer of UserInfo.getAvatarBitmap.
package cn.jpush.im.android.api.callback;

import android.graphics.Bitmap;

public abstract class GetAvatarBitmapCallback {
    public abstract void gotResult(int responseCode, String responseMessage, Bitmap avatarBitmap);
}
