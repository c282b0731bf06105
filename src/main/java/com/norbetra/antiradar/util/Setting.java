package com.norbetra.antiradar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbetra.antiradar.NavApplication;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class Setting {

    static SharedPreferences prefs() {
        return NavApplication.get().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
