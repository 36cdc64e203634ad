// Stand-in for JMessage's BasicCallback (cn.jpush, not served by any registry): the answer of an
// IM call, 0 / "Success" or an error code, given on the main thread.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
