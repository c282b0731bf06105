package com.norbetra.antiradar.profile;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.norbetra.antiradar.AppState;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.AppUtils;
import com.norbetra.antiradar.util.UIHelper;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import payments.Payment;
import tasks.TaskRunner;

/**
 * The user's profile: its settings, and its data kept for the next synchronisation.
 */
public enum AppProfile {
    INSTANCE;

    /** Live-data refresh period, seconds, until the account says otherwise. */
    static final int DEFAULT_REFRESH_LIVE_DATA_PERIOD = 60;

    private Context context;

    /**
     * A change of the user's data kept for the next synchronisation: what was done (e.g. "add_camera"),
     * to what (a MapObject, a MapFolder, an external id) and an optional value (a new name).
     */
    public static class PendingChange {
        public final String action;
        public final Object target;
        public final String value;

        PendingChange(String action, Object target, String value) {
            this.action = action;
            this.target = target;
            this.value = value;
        }
    }

    /** Oldest first; emptied by a successful synchronisation. */
    final List<PendingChange> pendingChanges = new ArrayList<>();

    void keepForSync(String action, Object target, String value) {
        pendingChanges.add(new PendingChange(action, target, value));
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadDefaultProfile(ProfileSettings profile, AuthService.OnInvokeObserver observer) {
        profile.refreshLiveDataPeriod = DEFAULT_REFRESH_LIVE_DATA_PERIOD;
        observer.onInvokeSuccess();
    }

    /** The signed-in account's settings, from the server. */
    public void loadUserProfile(final ProfileSettings profile, AuthService.OnInvokeObserver observer) {
        AuthService.invoke("profile", AuthService.args(), answer -> {
            profile.refreshLiveDataPeriod = answer.getInt("refreshPeriod");
            profile.reputation = answer.getInt("reputation");
            profile.requiredPoints = answer.getInt("requiredPoints");
        }, observer);
    }

    /**
     * Hands the loaded profile to the navigation engine.
     */
    public void applyProfileToEngine() {
        NavigationEngine.nativeSetRefreshLiveDataPeriod(AppState.INSTANCE.getProfile().getRefreshLiveDataPeriod());
    }

    // A folder renamed from oldName to newName, kept for the next sync
    public void renameFolder(String oldName, String newName) {
        keepForSync("rename_folder", oldName, newName);
    }

    // A camera saved, kept for the next sync
    public void updateCamera(MapObject camera) {
        keepForSync("save_camera", camera, null);
    }

    // A bookmark or track saved, kept for the next sync
    public void updateObject(MapObject object) {
        keepForSync("save_object", object, null);
    }

    // A camera removed, kept for the next sync
    public void removeCamera(MapObject camera) {
        keepForSync("remove_camera", camera, null);
    }

    // A bookmark or track removed, kept for the next sync
    public void removeObject(MapObject object) {
        keepForSync("remove_object", object, null);
    }

    // The photo of the object with this external id removed, kept for the next sync
    public void removePhoto(String externalId) {
        keepForSync("remove_photo", externalId, null);
    }

    // A folder's visibility changed, kept for the next sync
    public void changeFolderVisibility(MapFolder folder) {
        keepForSync("folder_visibility", folder, String.valueOf(folder.isVisibility()));
    }

    /** Ends the session: the signed-in flag and the token are cleared. */
    public static void resetSession() {
        AppUtils.endSession();
    }

    /** Signs in with the credentials saved by AppUtils.saveCredentials; keeps the token and the name. */
    public void signIn(final AuthService.OnSignObserver observer, boolean skipTopObservers) {
        AuthService.invoke("sign_in", AuthService.args("email", AppUtils.getEmail(), "password", AppUtils.getPassword()), answer -> {
            AppUtils.setToken(answer.getString("token"));
            AppUtils.setUserName(answer.getString("name"));
        }, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                observer.onSignSuccess();
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String description) {
                if (errorCode == AuthService.AuthErrorCode.WRONG_CREDENTIALS) {
                    observer.onSignCredentialsFails();
                } else {
                    observer.onSignFail(errorCode, description);
                }
            }
        });
    }

    public void register(String email, String password, String language, AuthService.OnInvokeObserver observer) {
        AuthService.invoke("register", AuthService.args("email", email, "password", password, "language", language), answer -> { }, observer);
    }

    public void recoverPassword(String email, AuthService.OnInvokeObserver observer) {
        AuthService.invoke("recover", AuthService.args("email", email), answer -> { }, observer);
    }

    public static void showRecoverPasswordError(Activity activity, AuthService.AuthErrorCode code) {
        UIHelper.showMessageDialog(activity, R.string.op_recover_password_failed,
                activity.getString(code == AuthService.AuthErrorCode.USER_NOT_FOUND ? R.string.op_user_not_found : R.string.op_auth_error));
    }

    /**
     * Sends the pending changes one by one (a map object with its fields, anything else as text),
     * reporting "sent/total"; each sent change leaves the list, and the time is stored when all are sent.
     */
    public void synchronize(final AuthService.OnSyncObserver observer) {
        final List<PendingChange> changes = new ArrayList<>(pendingChanges);
        TaskRunner.run(() -> {
            try {
                for (int i = 0; i < changes.size(); i++) {
                    final PendingChange change = changes.get(i);
                    final boolean isObject = change.target instanceof MapObject;
                    AuthService.call("sync", AuthService.args("action", change.action, "value", change.value,
                            "object", isObject ? AuthService.toJson((MapObject) change.target) : null,
                            "target", isObject ? null : String.valueOf(change.target)));
                    final String progress = (i + 1) + "/" + changes.size();
                    AuthService.post(() -> {
                        pendingChanges.remove(change);
                        observer.onSyncProgress(progress);
                    });
                }
                AuthService.post(() -> {
                    AppUtils.setLastSyncTime(System.currentTimeMillis());
                    observer.onSyncSuccess();
                });
            } catch (AuthService.AuthException e) {
                AuthService.post(() -> observer.onSyncFail(e.getMessage()));
            }
        });
    }

    public void loadProfileStats(ProfileStats stats, String lang, AuthService.OnInvokeObserver observer) {
        AuthService.invoke("stats", AuthService.args("lang", lang), stats::read, observer);
    }

    /** Tells the server of a purchase made in the app. */
    public void savePurchase(String sku, String token, long time) {
        AuthService.invoke("purchase", AuthService.args("sku", sku, "purchaseToken", token, "time", time), answer -> { }, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    /** Fills payments with the account's payments. */
    public void loadPayments(final List payments, AuthService.OnInvokeObserver observer) {
        AuthService.invoke("payments", AuthService.args(), answer -> {
            JSONArray list = answer.getJSONArray("payments");
            for (int i = 0; i < list.length(); i++) {
                payments.add(new Payment(list.getJSONObject(i).getString("productId")));
            }
        }, observer);
    }

    // uploads the photo file at path for the object with externalId
    public void uploadPhoto(String externalId, String path, AuthService.OnInvokeObserver observer) {
        byte[] photo;
        try {
            photo = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            observer.onInvokeFail(AuthService.AuthErrorCode.UNKNOWN, e.getMessage());
            return;
        }
        AuthService.invoke("photo", AuthService.args("externalId", externalId, "photo", Base64.encodeToString(photo, Base64.NO_WRAP)), answer -> { }, observer);
    }

    // sends the camera for review
    public void sendForReview(MapObject camera, AuthService.OnInvokeObserver observer) {
        AuthService.invoke("review", AuthService.args("object", AuthService.toJson(camera)), answer -> { }, observer);
    }

    /** Keeps an object the user added while driving for the next synchronisation. */
    public void saveObject(Context context, MapObject mo) {
        keepForSync("add_object", mo, null);
    }

    public void saveCamera(MapObject camera) {
        keepForSync("add_camera", camera, null);
    }
}
