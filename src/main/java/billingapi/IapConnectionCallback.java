package billingapi;

/**
 * Result of connecting to the store.
 */
public interface IapConnectionCallback {
    void onSuccess();
    void onNotSupported();
    void onDisconnected();
    void onFail(Exception e);
}
