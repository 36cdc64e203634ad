/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, device-identifier SDK, not served by any
 * registry): the listener that receives the identifier result. Only what MiitHelper calls.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
