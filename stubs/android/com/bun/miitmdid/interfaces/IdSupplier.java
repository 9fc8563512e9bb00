package com.bun.miitmdid.interfaces;

/**
 * Stand-in (not the real SDK) for the OAID device service's id holder: only getOAID is called.
 */
public interface IdSupplier {

    String getOAID();
}
