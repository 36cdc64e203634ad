/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, device-identifier SDK, not served by any
 * registry): the supplier of the device identifiers. Only what MiitHelper calls.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
