// Stand-in for Tencent XG push's XGPushClickedResult (not served by any registry): a clicked push notification, a
// parameter type of XGPushBaseReceiver's callbacks (this stand-in never calls them).
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
