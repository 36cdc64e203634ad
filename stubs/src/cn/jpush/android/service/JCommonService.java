// Stand-in for JCore's JCommonService (cn.jpush, not served by any registry): the push/IM SDKs'
// shared background service. The IM here runs in the app's process, so the service only has to
// start and accept binds.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("JCommonService", "onBind " + intent);
        return new Binder();
    }
}
