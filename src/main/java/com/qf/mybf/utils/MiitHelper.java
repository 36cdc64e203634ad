/*
 * Requests the device OAID from MdidSdkHelper and passes the outcome to an AppIdsUpdater.
 * CallFromReflect starts the request with this object as the IIdentifierListener. The SDK later
 * calls OnSupport, which forwards whether ids are supported and the OAID. A missing supplier or
 * OAID is passed on as an empty string.
 */
package com.qf.mybf.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 通过移动安全联盟 SDK 获取设备 OAID, 结果经 AppIdsUpdater 回调
 */
public class MiitHelper implements IIdentifierListener {

    /**
     * May be null; OnSupport then drops the result.
     */
    private final AppIdsUpdater listener;

    public MiitHelper(AppIdsUpdater callback) {
        listener = callback;
    }

    /**
     * 请求 OAID
     *
     * @return SDK 结果码, 0 表示结果已(或将)通过回调给出
     */
    public int CallFromReflect(Context context) {
        // Registers this object as listener, so the result arrives through OnSupport and not
        // through the return value.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (listener != null) {
            // A null supplier or a null OAID both become "", so the listener never receives null.
            String oaid = supplier == null ? null : supplier.getOAID();
            listener.OnIdsAvalid(isSupport, oaid == null ? "" : oaid);
        }
    }

    /**
     * Callers implement this to receive the support flag and the OAID.
     */
    public interface AppIdsUpdater {
        void OnIdsAvalid(boolean isSupport, String oaid);
    }
}
