package com.norbetra.antiradar.preference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of the My data screen: the folders, or the objects of the selected folder. A tap on a row
 * selects it and goes one level deeper; the fragment's layout follows each change of level.
 */
public class PrefUserDataAdapter extends RecyclerView.Adapter<PrefUserDataAdapter.Holder> {

    public enum UserDataMode {
        USER_DATA_MODE_FOLDERS,
        USER_DATA_MODE_FOLDER_OBJECTS,
        USER_DATA_MODE_OBJECT
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.user_data_icon);
            name = view.findViewById(R.id.user_data_name);
        }
    }

    private final PrefUserDataFragment fragment;
    private UserDataMode mode = UserDataMode.USER_DATA_MODE_FOLDERS;
    private List<MapFolder> folders = new ArrayList<>();
    private List<MapObject> objects = new ArrayList<>();
    private MapFolder folder;
    private int objectIndex = -1;
    private MapObject object;

    PrefUserDataAdapter(PrefUserDataFragment fragment) {
        this.fragment = fragment;
    }

    // The level shown
    public UserDataMode getMode() {
        return mode;
    }

    // Sets the level shown from its ordinal
    public void setMode(int mode) {
        this.mode = UserDataMode.values()[mode];
    }

    // The folders
    public List<MapFolder> getFolders() {
        return folders;
    }

    // Selects the folder at this position
    public void selectFolderAt(int index) {
        folder = folders.get(index);
    }

    // Selects this folder
    public void selectFolder(MapFolder folder) {
        this.folder = folder;
    }

    // The selected folder
    public MapFolder getSelectedFolder() {
        return folder;
    }

    // The selected folder's key
    public int getSelectedFolderKey() {
        return folder.getPrimaryKey();
    }

    // The selected folder's objects
    public List<MapObject> getSelectedFolderObjects() {
        return objects;
    }

    // Selects the object at this position
    public void selectObjectAt(int index) {
        objectIndex = index;
    }

    // Selects this object
    public void selectObject(MapObject object) {
        this.object = object;
    }

    // The selected object
    public MapObject getSelectedObject() {
        return object;
    }

    // The selected object's index in its folder
    public int getSelectedObjectIndex() {
        return objectIndex;
    }

    // Goes one level deeper
    public void goDown() {
        if (mode != UserDataMode.USER_DATA_MODE_OBJECT) {
            mode = UserDataMode.values()[mode.ordinal() + 1];
            reload();
            fragment.refreshLayoutForMode();
        }
    }

    // Goes one level up; false at the top
    public boolean goUp() {
        if (mode == UserDataMode.USER_DATA_MODE_FOLDERS) {
            return false;
        }
        mode = UserDataMode.values()[mode.ordinal() - 1];
        reload();
        fragment.refreshLayoutForMode();
        return true;
    }

    // Reloads the folders and the selected folder's objects from the engine and redraws; an open
    // object keeps its selection, in the folder it is in now
    public void reload() {
        folders = Arrays.asList(NavigationEngine.nativeGetFolders());
        if (mode == UserDataMode.USER_DATA_MODE_OBJECT) {
            for (MapFolder f : folders) {
                if (f.getPrimaryKey() == object.getFolder()) {
                    folder = f;
                }
            }
        }
        if (folder != null) {
            objects = Arrays.asList(NavigationEngine.nativeLoadFolderObjects(folder.getPrimaryKey()));
            if (mode == UserDataMode.USER_DATA_MODE_OBJECT) {
                objectIndex = objects.indexOf(object);
            }
        }
        notifyDataSetChanged();
    }

    // A track colour's icon name, or its shown name when displayName is set
    public static String getTrackColorName(int color, boolean displayName) {
        return displayName ? NavApplication.get().getResources().getStringArray(R.array.track_colors)[color] : "track_color_" + color;
    }

    // A bookmark type's shown name
    public static String getBookmarkTypeName(int recordType) {
        return NavApplication.get().getResources().getStringArray(R.array.bookmark_types)[recordType];
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_user_data, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        String icon;
        if (mode == UserDataMode.USER_DATA_MODE_FOLDERS) {
            final MapFolder f = folders.get(position);
            holder.name.setText(f.getName());
            icon = f.isVisibility() ? "mm_folder_color" : "mm_folder_gray";
            holder.itemView.setOnClickListener(v -> {
                selectFolderAt(position);
                selectFolder(f);
                goDown();
            });
        } else {
            final MapObject o = objects.get(position);
            holder.name.setText(o.getName());
            icon = o.getType() == 1 ? getTrackColorName(o.getColor(), false)
                    : o.getType() == 2 ? "bookmark_circle_" + (o.getRecordType() + 1) : UIHelper.getCameraTypeIconName(o.getRecordType());
            holder.itemView.setOnClickListener(v -> {
                selectObjectAt(position);
                selectObject(o);
                goDown();
            });
        }
        holder.icon.setImageResource(UIHelper.getDrawableId(holder.itemView.getContext(), icon));
    }

    @Override
    public int getItemCount() {
        return mode == UserDataMode.USER_DATA_MODE_FOLDERS ? folders.size() : objects.size();
    }
}
