package com.norbetra.antiradar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbetra.antiradar.AppDefines$App;
import com.norbetra.antiradar.NavApplication;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class Setting {

    static SharedPreferences prefs() {
        return NavApplication.get().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The account server's address: the app's own host unless a run or a test points it elsewhere. */
    public static String getServerAddress() {
        return prefs().getString("server_address", AppDefines$App.HOST_ADDRESS_FOUR);
    }

    public static void setServerAddress(String address) {
        prefs().edit().putString("server_address", address).apply();
    }
}
