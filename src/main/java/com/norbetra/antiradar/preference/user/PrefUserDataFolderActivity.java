/*
 * Lists the engine's folders, checks the one the object is in, and on a tap moves the object to
 * the folder tapped.
 */
package com.norbetra.antiradar.preference.user;

import android.content.Intent;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapFolder;

/**
 * Picks the folder an object goes to: moves it there and returns the folder's key as folderId, a
 * decimal string.
 */
public class PrefUserDataFolderActivity extends UserPickerActivity {

    private MapFolder[] folders;

    public PrefUserDataFolderActivity() {
        super(false);
    }

    @Override
    protected String[] items() {
        // Kept so that isChecked and apply index the same array the names came from.
        folders = NavigationEngine.nativeGetFolders();
        String[] names = new String[folders.length];
        for (int i = 0; i < folders.length; i++) {
            names[i] = folders[i].getName();
        }
        return names;
    }

    @Override
    protected boolean isChecked(int position) {
        return folders[position].getPrimaryKey() == folderId;
    }

    @Override
    protected Intent apply(int position) {
        // folderId is the source and the tapped folder is the target; tapping the current folder
        // passes the same key for both.
        NavigationEngine.nativeMoveMapObject(objectIndex, folderId, folders[position].getPrimaryKey());
        // For example, key 12 is returned as "12".
        return new Intent().putExtra("folderId", String.valueOf(folders[position].getPrimaryKey()));
    }
}
