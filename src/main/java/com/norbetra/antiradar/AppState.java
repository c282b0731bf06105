package com.norbetra.antiradar;

import android.content.Context;

import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.profile.AuthService;
import com.norbetra.antiradar.profile.ProfileSettings;
import com.norbetra.antiradar.util.AppUtils;

/**
 * Хранилице данных о текущих параметрах настроек и
 * текущем состоянии системы
 */

public enum AppState {
    /**
     * Enum singleton, so the JVM creates exactly one instance per process, thread-safely.
     */
    INSTANCE;

    private ProfileSettings profile = null;
    private static boolean ready;

    /**
     * AppProfile must be initialised first, because initProfile loads through it.
     */
    public void initialize(Context context) {
        AppProfile.INSTANCE.init(context);
        initProfile();
        ready = true;
    }

    /**
     * True once initialize has run.
     */
    public static boolean isReady() {
        return ready;
    }

    /**
     * Returns null until initialize has run.
     */
    public ProfileSettings getProfile() {
        return profile;
    }

    /**
     * Each call replaces the previous ProfileSettings with a fresh one and fills it through the
     * chosen loader.
     */
    private void initProfile() {
        profile = new ProfileSettings();
        // Signed-in users get their stored profile, and everyone else gets the default one, loaded
        // into the same object.
        if (AppUtils.isSignedIn()) {
            AppProfile.INSTANCE.loadUserProfile(profile, new AuthService.OnInvokeObserver() {
                // Values reach the engine only after loading succeeds, and on failure nothing is
                // pushed to the engine.
                @Override
                public void onInvokeSuccess() {
                    // Загрузить данные профиля в основной прфоиль навигационного ядра
                    AppProfile.INSTANCE.applyProfileToEngine();
                    // Передать период обновления живых данных нативному ядру
                    NavigationEngine.nativeSetRefreshLiveDataPeriod(profile.getRefreshLiveDataPeriod());
                }
                @Override
                public void onInvokeFail(AuthService.AuthErrorCode errorCode, String description) {
                }
            });
        } else {
            AppProfile.INSTANCE.loadDefaultProfile(profile, new AuthService.OnInvokeObserver() {
                // Same success path as the signed-in branch, so both branches leave the engine
                // configured alike.
                @Override
                public void onInvokeSuccess() {
                    // Загрузить данные профиля в основной прфоиль навигационного ядра
                    AppProfile.INSTANCE.applyProfileToEngine();
                    // Передать период обновления живых данных нативному ядру
                    NavigationEngine.nativeSetRefreshLiveDataPeriod(profile.getRefreshLiveDataPeriod());
                }
                @Override
                public void onInvokeFail(AuthService.AuthErrorCode errorCode, String description) {
                }
            });
        }
    }
}
