// Stand-in for afinal's AjaxCallBack (net.tsz.afinal, not served by any registry): the answer of a
// FinalHttp request, delivered on the main thread. Callers override what they need.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** 请求成功，t 为响应体 */
    public void onSuccess(T t) {
    }

    /** 请求失败：errorNo 为 HTTP 状态码，网络错误时为 0 */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
