package com.norbetra.antiradar.util.billing;

/**
 * Result of connecting to the store.
 */
public interface IapConnectionListener {
    void onSuccess();
    void onNotSupported();
    void onFail(Exception e);
}
