// Stand-in for Tencent XG push's XGPushRegisterResult (not served by any registry): the result of a push registration, a
// parameter type of XGPushBaseReceiver's callbacks (this stand-in never calls them).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
