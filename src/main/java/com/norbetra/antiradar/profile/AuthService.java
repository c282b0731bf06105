package com.norbetra.antiradar.profile;

/**
 * The app's client of its account server.
 */
public class AuthService {

    public enum AuthErrorCode {
        WRONG_CREDENTIALS,
        OBJECT_ALREADY_EXISTS,
        TOO_MANY_REQUESTS,
        NETWORK_ERROR,
        UNKNOWN
    }

    public abstract static class OnInvokeObserver {
        public abstract void onInvokeSuccess();

        public void onInvokeFail(AuthErrorCode errorCode, String description) {
        }
    }
}
