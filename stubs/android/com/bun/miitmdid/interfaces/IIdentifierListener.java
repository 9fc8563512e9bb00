package com.bun.miitmdid.interfaces;

/**
 * Stand-in (not the real SDK) for the OAID device service's answer callback.
 */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
