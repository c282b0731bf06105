/*
 * Sends JSON calls to the account server and reports their outcome to callbacks. invoke runs call
 * on a TaskRunner worker, then posts back to the main thread. There, an Answer reader consumes the
 * result before the OnInvokeObserver hears of success. Server refusals, transport failures and
 * unreadable replies all reach onInvokeFail with an AuthErrorCode. call adds the stored session
 * token to each request, so the bodies built by args and toJson leave it out. The only shared
 * state is the main-thread Handler.
 */
package com.norbetra.antiradar.profile;

import android.os.Handler;
import android.os.Looper;

import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.util.AppUtils;
import com.norbetra.antiradar.util.Setting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tasks.TaskRunner;

/**
 * The app's client of its account server.
 */
public class AuthService {

    /**
     * The names must match the server's "error" strings exactly, because call maps them with
     * valueOf. Any other string becomes UNKNOWN.
     */
    public enum AuthErrorCode {
        WRONG_CREDENTIALS,
        OBJECT_ALREADY_EXISTS,
        TOO_MANY_REQUESTS,
        NETWORK_ERROR,
        UNKNOWN,
        USER_ALREADY_EXISTS,
        USER_NOT_FOUND
    }

    public abstract static class OnInvokeObserver {
        public abstract void onInvokeSuccess();

        /**
         * The default does nothing, so an observer that overrides only onInvokeSuccess drops
         * failures silently.
         */
        public void onInvokeFail(AuthErrorCode errorCode, String description) {
        }
    }

    public interface OnSignObserver {
        void onSignCredentialsFails();

        void onSignFail(AuthErrorCode code, String message);

        void onSignSuccess();

        void onInvalidToken();
    }

    public interface OnSyncObserver {
        void onSyncFail(String message);

        void onSyncProgress(String message);

        void onSyncSuccess();
    }

    /** Reads a successful answer; runs on the main thread before the observer hears of it. */
    interface Answer {
        void read(JSONObject answer) throws JSONException;
    }

    /** A refused call: the server's error code, or NETWORK_ERROR. */
    static class AuthException extends Exception {
        final AuthErrorCode code;

        AuthException(AuthErrorCode code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Bound to the main looper, so posted callbacks run where views may be touched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Calls the server's method with args (and the session token) off the main thread; the answer is
     * read by answer and reported to observer on the main thread.
     */
    static void invoke(final String method, final JSONObject args, final Answer answer, final OnInvokeObserver observer) {
        TaskRunner.run(() -> {
            try {
                final JSONObject result = call(method, args);
                post(() -> {
                    try {
                        // A JSONException thrown while reading is reported as UNKNOWN, not
                        // NETWORK_ERROR, and onInvokeSuccess is then not called.
                        answer.read(result);
                        observer.onInvokeSuccess();
                    } catch (JSONException e) {
                        observer.onInvokeFail(AuthErrorCode.UNKNOWN, e.getMessage());
                    }
                });
            } catch (AuthException e) {
                // Both server refusals and transport failures arrive here, and the answer reader
                // is skipped for them.
                post(() -> observer.onInvokeFail(e.code, e.getMessage()));
            }
        });
    }

    /**
     * One blocking call: POSTs args as JSON to the server address + "/api/" + method; an answer with
     * "error" is thrown as its code.
     */
    static JSONObject call(String method, JSONObject args) throws AuthException {
        try {
            // This adds the token key to the caller's own args object.
            args.put("token", AppUtils.getToken());
            HttpURLConnection connection = (HttpURLConnection) new URL(Setting.getServerAddress() + "/api/" + method).openConnection();
            // Connecting and reading each get 15 seconds. A timeout is an IOException and so ends
            // up as NETWORK_ERROR.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Enabling output makes HttpURLConnection send the request as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(args.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For an HTTP error status, getInputStream throws IOException. Such a reply is
            // therefore reported as NETWORK_ERROR, and its body is never read.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            // A reply with an error key is a refusal even when the HTTP status was a success. For
            // example, {"error":"USER_NOT_FOUND"} throws USER_NOT_FOUND. {"error":"banned"} has no
            // matching constant, so valueOf throws and UNKNOWN carries the raw text.
            if (answer.has("error")) {
                String error = answer.getString("error");
                try {
                    // The AuthException is not an IllegalArgumentException, so it passes the catch
                    // below; only a failing valueOf is caught there.
                    throw new AuthException(AuthErrorCode.valueOf(error), error);
                } catch (IllegalArgumentException e) {
                    throw new AuthException(AuthErrorCode.UNKNOWN, error);
                }
            }
            return answer;
        } catch (IOException | JSONException e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            throw new AuthException(AuthErrorCode.NETWORK_ERROR, String.valueOf(e.getMessage()));
        }
    }

    /** Call arguments from key, value pairs; a null value leaves its key out. */
    static JSONObject args(Object... pairs) {
        // Pairs are read two at a time, key then value. Android's JSONObject.put removes the key
        // when the value is null, which is how null values are left out. A null key, or a NaN or
        // infinite number, raises JSONException, which is rethrown unchecked.
        JSONObject args = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                args.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return args;
    }

    /** A map object as the server takes it. */
    static JSONObject toJson(MapObject object) {
        JSONArray coords = new JSONArray();
        for (MapObject.Coord coord : object.getCoords()) {
            // Each coordinate becomes a two-element array, longitude first, with both numbers sent
            // as strings, for example [["37.6","55.7"]].
            coords.put(new JSONArray().put(String.valueOf(coord.lon)).put(String.valueOf(coord.lat)));
        }
        return args("type", object.getType(), "name", object.getName(), "desc", object.getDesc(),
                "recordType", object.getRecordType(), "coords", coords, "externalId", object.getExternalId(),
                "limit", object.getLimit(), "flags", object.getFlags(), "photo", object.getPhoto());
    }
}
