/*
 * Runs the user-data preference screen: one list for folders and their objects, plus detail views
 * for a single object, all driven by the PrefUserDataAdapter's mode and its selected folder,
 * object and object index. refreshLayoutForMode picks which frames are shown: the recycler list,
 * the top and bottom frames used for type 1 and 2 objects, or the camera frame used for type 3
 * objects. It then fills them from the selection. Edits are pushed to NavigationEngine's native
 * calls and written through AppProfile, usually in that order. Pickers started for a result come
 * back in onActivityResult, which reloads the adapter, refreshes the layout and saves the object.
 * onViewCreated must run before any handler, since it binds every view field, sets the adapter's
 * mode from the arguments and may auto-open one folder and object after the first layout.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.TrackRecordState;
import com.norbetra.antiradar.preference.user.PrefCameraFlagsActivity;
import com.norbetra.antiradar.preference.user.PrefCameraLimitActivity;
import com.norbetra.antiradar.preference.user.PrefCameraTypeActivity;
import com.norbetra.antiradar.preference.user.PrefUserDataColorActivity;
import com.norbetra.antiradar.preference.user.PrefUserDataFolderActivity;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.profile.AuthService;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.AngleHelper;
import com.norbetra.antiradar.util.AppUtils;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.ThemeHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;
import com.norbetra.antiradar.widget.PlaceholderView;
import decoration.DividerDecoration;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Back presses are routed into the adapter's own level navigation, so the host only handles back
 * when the adapter is missing or already at its top level.
 */
public class PrefUserDataFragment extends CommonNavRecyclerFragment implements BackPressHandler {

    /**
     * One-shot hook run from the first global layout of the recycler view; onViewCreated uses it
     * to step the adapter into a preselected folder and object.
     */
    public interface RecyclerViewReadyCallback {
        void onLayoutReady();
    }

    // Offset between a head-on camera record type and its backshot variant
    public static int backshotTypeOffset = 41;

    /**
     * Request codes for the pickers started from this screen. They must stay distinct from each
     * other and from the gallery code 2, because onActivityResult tells the results apart only by
     * these numbers.
     */
    private static int requestCameraType = 10;
    private static int requestCameraLimit = 20;
    private static int requestCameraFlags = 30;
    private static int requestFolder = 40;
    private static int requestColor = 50;
    private ImageView cameraTypeImage;
    private TextView cameraTypeText;
    private TextView cameraLimitText;
    private TextView cameraFlagsText;
    private TextView headOnText;
    private TextView backshotText;
    private TextView cameraPhotoText;
    private ImageView cameraPhotoImage;
    private TextView cameraLengthText;
    private TextView cameraAngleText;
    private TextView cameraCoordsText;
    /**
     * Chooses the format argument for nativeFormatCoordinates: 1 when true, 0 when false.
     * updateCoordsText flips it after each use, so successive calls alternate between the two
     * formats.
     */
    private boolean coordsFormatFlag;
    private TextView cameraAddressText;
    private EditText nameInput;
    private EditText folderNameInput;
    private EditText folderDescInput;
    private EditText descInput;
    private SwitchCompat cameraVisibilitySwitch;
    private PrefUserDataAdapter adapter;
    /**
     * True while photoViewFrame is open. showPhotoPreview and hidePhotoPreview keep it in step,
     * and onPhotoClicked reads it to decide which of the two to call.
     */
    private boolean photoExpanded;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    /**
     * New LayoutParams are built on every call, so nothing set earlier on the scroll view's params
     * is kept. The MATCH_PARENT height given to the constructor is overwritten with 0, leaving the
     * weight as the only size input: 2 for the camera detail view and 0 for every other layout.
     */
    private void setScrollWeight(boolean weighted) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = weighted ? 2.0f : 0.0f;
        params.height = 0;
        scrollView.setLayoutParams(params);
    }

    private ImageView cameraFolderImage;
    private TextView cameraFolderName;
    private TextView sendForReviewText;
    private ProgressBar sendProgress;
    private NestedScrollView scrollView;
    /**
     * Shown and hidden as a pair by refreshLayoutForMode. topFrame holds the visibility switch and
     * the name field; bottomFrame holds the object details, the track statistics and the delete
     * action.
     */
    private View topFrame, bottomFrame;
    private SwitchCompat visibilitySwitch;
    private ImageView folderImage;
    private TextView folderNameText;
    private ImageView photoImage;
    private ImageView objectImage;
    private TextView objectColorText;
    private TextView dateText;
    private TextView addressText;
    private TextView coordsText;
    private View trackFrame;
    private TextView trackDistanceText;
    private TextView trackTimeText;
    private TextView trackMaxSpeedText;
    private TextView trackAverageSpeedText;
    private View cameraFrame;
    private View typeFrame;
    private Button typeColorButton;
    private Button typeSpeedButton;
    private Button typeHeightButton;
    private View photoViewFrame;

    /**
     * Index of the object to open on start, or -1 when the arguments do not ask for
     * auto-expansion. It is used as an index into the selected folder's object list.
     */
    private int initialObjectIndex;
    /**
     * Index into adapter.getFolders() for auto-expansion, or -1 for none. Despite the name it is
     * treated as a list position, not a primary key.
     */
    private int initialFolderId;
    private RecyclerViewReadyCallback layoutReadyCallback;

    /**
     * Resolves the hint from a string resource and hands the work to setupInputLayout.
     */
    private EditText createInputField(View root, int hintResId) {
        return setupInputLayout(root, getString(hintResId));
    }

    /**
     * Looks up the first custom_input layout under root and returns its inner input field. Several
     * frames reuse the same ids, so the caller must pass a root narrow enough that the first match
     * is the intended one. This is why the camera description field is looked up under
     * camera_desc_frame rather than under cameraFrame.
     */
    private static EditText setupInputLayout(View root, String hint) {
        final TextInputLayout parentLayout =
                root.findViewById(R.id.custom_input);
        parentLayout.setHint(hint);
        return parentLayout.findViewById(R.id.input);
    }

    /**
     * The stored photo is a file name relative to SystemHelper.getPhotoDir(). This returns null when there
     * is no object, no photo name or no file on disk, and callers must check for null.
     */
    private String getPhotoPath() {
        if (adapter.getSelectedObject() != null && adapter.getSelectedObject().getPhoto().length() > 0) {
            String path = SystemHelper.getPhotoDir() + adapter.getSelectedObject().getPhoto();
            File f = new File(path);
            if (f.exists()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Follows the same rules as getPhotoPath, but looks for the scaled copy whose name is the
     * photo name prefixed with "Preview". For example, photo "p1.jpg" maps to the photo directory
     * plus "Previewp1.jpg". Unlike getPhotoPath it takes the object as a parameter, and it returns
     * null for a null object, an empty photo name or a missing file.
     */
    private String getPreviewPath(MapObject object) {
        if (object != null && object.getPhoto().length() > 0) {
            String path = SystemHelper.getPhotoDir() + "Preview" + object.getPhoto();
            File f = new File(path);
            if (f.exists()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * The view is hidden and its height is also set to 0, so the collapsed frame takes no space.
     * The flag is reset so the next tap on the photo opens the preview again.
     */
    private void hidePhotoPreview() {
        UIHelper.hideView(photoViewFrame);
        ViewGroup.LayoutParams p = photoViewFrame.getLayoutParams();
        p.height = 0;
        photoViewFrame.setLayoutParams(p);
        photoExpanded = false;
    }

    /**
     * Starts MainActivity with a MoveToEditingTask that carries the object's first coordinate, a
     * direction, the folder key and the object index. The selected object must therefore have at
     * least one coordinate. Backshot cameras get their stored direction turned around by 180
     * degrees, so a stored 90 is sent as 270. The host activity is finished only when it is not
     * MainActivity itself.
     */
    private void openEditOnMap() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        MainActivity.MoveToEditingTask task = new MainActivity.MoveToEditingTask(adapter.getSelectedObject().getCoords()[0].getLon(), adapter.getSelectedObject().getCoords()[0].getLat(),
                UIHelper.isBackshotCamera(adapter.getSelectedObject().getRecordType()) ? adapter.getSelectedObject().getDir() + 180.0d : adapter.getSelectedObject().getDir(), adapter.getSelectedFolder().getPrimaryKey(), adapter.getSelectedObjectIndex());
        intent.putExtra("move_to_editing", task);
        getActivity().startActivity(intent);
        if (!(getActivity() instanceof MainActivity)) {
            getActivity().finish();
        }
    }

    /**
     * If the object already has a photo name, a tap toggles the inline preview. Otherwise the
     * object and its index are handed to the hosting PrefActivity, and the gallery picker is
     * opened. The cast requires the host to be a PrefActivity.
     */
    private void onPhotoClicked() {
        if (adapter.getSelectedObject().getPhoto().length() > 0) {
            if (!photoExpanded) {
                showPhotoPreview();
            } else {
                hidePhotoPreview();
            }
        } else {
            ((PrefActivity) getActivity()).setPhotoObject(adapter.getSelectedObject(), adapter.getSelectedObjectIndex());
            // Request code 2: image picked from the gallery
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        }
    }

    /**
     * The frame is opened to the sum of two dimension resources, and the full-size photo is
     * decoded into it rather than the small preview. When the file is missing, the image view
     * keeps whatever bitmap it had, but photoExpanded still becomes true.
     */
    private void showPhotoPreview() {
        UIHelper.showView(photoViewFrame);
        ViewGroup.LayoutParams p = photoViewFrame.getLayoutParams();
        p.height = UIHelper.getDimensionPixelSize(R.dimen.user_data_folder_list_photo_height)
                + UIHelper.getDimensionPixelSize(R.dimen.user_data_item_height);
        photoViewFrame.setLayoutParams(p);
        String path = getPhotoPath();
        if (path != null) {
            Bitmap myBitmap = BitmapFactory.decodeFile(path);
            photoImage.setImageBitmap(myBitmap);
        }
        photoExpanded = true;
    }

    /**
     * Prefers the small "Preview" file for the thumbnail and falls back to the full photo. The
     * fallback goes through getPhotoPath, which reads adapter.getSelectedObject() rather than the
     * parameter. When neither file exists, the thumbnail is left unchanged.
     */
    private void loadPhotoPreview(MapObject object) {
        String previewPath = getPreviewPath(object);
        if (previewPath != null) {
            Bitmap previewBitmap = BitmapFactory.decodeFile(previewPath);
            cameraPhotoImage.setImageBitmap(previewBitmap);
        } else {
            String photoPath = getPhotoPath();
            if (photoPath != null) {
                Bitmap myBitmap = BitmapFactory.decodeFile(photoPath);
                cameraPhotoImage.setImageBitmap(myBitmap);
            }
        }
    }

    /**
     * Formats the first coordinate with the current flag and writes it to the camera field for
     * type 3 objects or to the bottom-frame field for the others. The flag is flipped afterwards,
     * so a tap that sees false shows format 0 and leaves true, and the next tap shows format 1.
     * updateObjectViews calls this as well, so each refresh also advances the alternation.
     */
    private void updateCoordsText() {
        MapObject object = adapter.getSelectedObject();
        String coordsText = NavigationEngine.nativeFormatCoordinates(object.getCoords()[0].getLon(), object.getCoords()[0].getLat(), coordsFormatFlag ? 1 : 0);
        if (object.getType() == 3) {
            cameraCoordsText.setText(coordsText);
        } else {
            this.coordsText.setText(coordsText);
        }
        coordsFormatFlag ^= true;
    }

    /**
     * Used in folder-objects mode to load the selected folder's name and visibility into the top
     * frame.
     */
    private void updateFolderFields() {
        folderNameInput.setText(adapter.getSelectedFolder().getName());
        visibilitySwitch.setChecked(adapter.getSelectedFolder().isVisibility());

    }

    /**
     * Commits text typed into the inputs; it runs on the Enter key. In folder-objects mode it
     * renames the folder. In object mode it sets the name and description: camera objects read
     * nameInput and descInput, while other objects reuse folderNameInput and folderDescInput from
     * the top and bottom frames. Empty text or text equal to the current value is skipped, so a
     * field cannot be cleared this way. Each changed field is set on the object, sent to native
     * and saved, so changing both saves the object twice.
     */
    private void saveEdits() {
        if (adapter != null) {
            if (adapter.getMode() == PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS) {
                String folderName = folderNameInput.getText().toString();
                if (!folderName.isEmpty() && !adapter.getSelectedFolder().getName().equals(folderName)) {
                    // The profile rename runs first, keyed by the name the adapter still reports,
                    // and the native rename is keyed by the folder's primary key.
                    AppProfile.INSTANCE.renameFolder(adapter.getSelectedFolder().getName(), folderName);
                    NavigationEngine.nativeSetFolderName(folderName, adapter.getSelectedFolder().getPrimaryKey());
                }
            } else if (adapter.getMode() == PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_OBJECT) {
                if (adapter.getSelectedObject().getType() == 3) {
                    String objectName = nameInput.getText().toString();
                    if (!objectName.isEmpty() && !adapter.getSelectedObject().getName().equals(objectName)) {
                        adapter.getSelectedObject().setName(objectName);
                        NavigationEngine.nativeSetMapObjectName(adapter.getSelectedObjectIndex(), adapter.getSelectedFolder().getPrimaryKey(), objectName);
                        saveToProfile(adapter.getSelectedObject());
                    }
                    String descriptionText = descInput.getText().toString();
                    if (!descriptionText.isEmpty() && !adapter.getSelectedObject().getDesc().equals(descriptionText)) {
                        adapter.getSelectedObject().setDesc(descriptionText);
                        NavigationEngine.nativeSetMapObjectDescription(adapter.getSelectedObjectIndex(), adapter.getSelectedFolder().getPrimaryKey(), descriptionText);
                        saveToProfile(adapter.getSelectedObject());
                    }
                } else {
                    String objectName = folderNameInput.getText().toString();
                    if (!objectName.isEmpty() && !adapter.getSelectedObject().getName().equals(objectName)) {
                        adapter.getSelectedObject().setName(objectName);
                        NavigationEngine.nativeSetMapObjectName(adapter.getSelectedObjectIndex(), adapter.getSelectedFolder().getPrimaryKey(), objectName);
                        saveToProfile(adapter.getSelectedObject());
                    }
                    String descriptionText = folderDescInput.getText().toString();
                    if (!descriptionText.isEmpty() && !adapter.getSelectedObject().getDesc().equals(descriptionText)) {
                        adapter.getSelectedObject().setDesc(descriptionText);
                        NavigationEngine.nativeSetMapObjectDescription(adapter.getSelectedObjectIndex(), adapter.getSelectedFolder().getPrimaryKey(), descriptionText);
                        saveToProfile(adapter.getSelectedObject());
                    }
                }
            }
        }
    }

    /**
     * Fills the detail views for the selected object and does nothing when none is selected. Type
     * 1 and 2 objects use the top and bottom frames, and type 3 uses the camera frame. All types
     * then get the shared date, address and coordinate rows, and only type 1 keeps the track
     * frame. A drawable lookup that returns 0 or less falls back to a fixed icon.
     */
    private void updateObjectViews() {
        MapObject object = adapter.getSelectedObject();
        if (object == null) {
            return;
        }
        if (object.getType() == 1) {
            visibilitySwitch.setChecked(object.isVisibility());
            folderNameText.setText(adapter.getSelectedFolder().getName());
            if (adapter.getSelectedFolder().isVisibility()) {
                folderImage.setImageResource(R.drawable.mm_folder_color);
            } else {
                folderImage.setImageResource(R.drawable.mm_folder_gray);
            }
            if (object.getName() != null) {
                folderNameInput.setText(object.getName());
            }
            if (object.getDesc() != null) {
                folderDescInput.setText(object.getDesc());
            }
            if (object.isVisibility()) {
                // For a visible type 1 object the icon is the drawable named by the color's
                // resource name. A hidden one always shows the plain track icon, but the color's
                // display name is still shown below.
                String imageResourceName = PrefUserDataAdapter.getTrackColorName(object.getColor(), false);
                int resID = UIHelper.getDrawableId(getContext(), imageResourceName);
                if (resID > 0) {
                    objectImage.setImageResource(resID);
                } else {
                    objectImage.setImageResource(R.drawable.img_track);
                }
            } else {
                objectImage.setImageResource(R.drawable.img_track);
            }
            String objectColorDisplayName = PrefUserDataAdapter.getTrackColorName(object.getColor(), true);
            objectColorText.setText(objectColorDisplayName);
        } else if (object.getType() == 2) {
            visibilitySwitch.setChecked(object.isVisibility());
            folderNameText.setText(adapter.getSelectedFolder().getName());
            if (adapter.getSelectedFolder().isVisibility()) {
                folderImage.setImageResource(R.drawable.mm_folder_color);
            } else {
                folderImage.setImageResource(R.drawable.mm_folder_gray);
            }
            if (object.getName() != null) {
                folderNameInput.setText(object.getName());
            }
            if (object.getDesc() != null) {
                folderDescInput.setText(object.getDesc());
            }
            if (object.isVisibility()) {
                // Record types are zero-based while the icon names start at 1, so record type 0
                // looks up "bookmark_circle_1". A missing drawable or a hidden object falls back
                // to the plain bookmark circle.
                String imageResourceName = "bookmark_circle_" + String.valueOf(object.getRecordType() + 1);
                int resID = UIHelper.getDrawableId(getContext(), imageResourceName);
                if (resID > 0) {
                    objectImage.setImageResource(resID);
                } else {
                    objectImage.setImageResource(R.drawable.bookmark_circle);
                }
            } else {
                objectImage.setImageResource(R.drawable.bookmark_circle);
            }
            String mapPointDisplayName = PrefUserDataAdapter.getBookmarkTypeName(object.getRecordType());
            objectColorText.setText(mapPointDisplayName);
        } else if (object.getType() == 3) {
            cameraVisibilitySwitch.setChecked(object.isVisibility());
            cameraFolderName.setText(adapter.getSelectedFolder().getName());
            if (adapter.getSelectedFolder().isVisibility()) {
                cameraFolderImage.setImageResource(R.drawable.mm_folder_color);
            } else {
                cameraFolderImage.setImageResource(R.drawable.mm_folder_gray);
            }

            if (object.getName() != null) {
                nameInput.setText(object.getName());
            }
            if (object.getDesc() != null) {
                descInput.setText(object.getDesc());
            }

            // The icon is changed only when a drawable exists for the type's name; otherwise the
            // previous icon stays.
            String imageResourceName = UIHelper.getCameraTypeIconName(object.getRecordType());
            int resID = UIHelper.getDrawableId(getContext(), imageResourceName);
            if (resID > 0) {
                cameraTypeImage.setImageResource(resID);
            }
            cameraTypeText.setText(UIHelper.getStringByName(getContext(), UIHelper.getCameraTypeNameKey(object.getRecordType())));

            cameraLimitText.setText(getString(R.string.radar_limit) + " " + String.valueOf(object.getLimit()));
            String recordFlagsDisplayName = UIHelper.getCameraFlagsText(getActivity(), object.getFlags());
            cameraFlagsText.setText(recordFlagsDisplayName);
            // The head-on and backshot labels act as a two-way toggle. The one matching the
            // current record type gets the active text color and the other gets the inactive one.
            if (UIHelper.isBackshotCamera(object.getRecordType())) {
                backshotText.setTextColor(ThemeHelper.getAttrColor(getContext(), R.attr.menuTextColorActive));
                headOnText.setTextColor(ThemeHelper.getAttrColor(getContext(), R.attr.menuTextColorInactive));
            } else {
                backshotText.setTextColor(ThemeHelper.getAttrColor(getContext(), R.attr.menuTextColorInactive));
                headOnText.setTextColor(ThemeHelper.getAttrColor(getContext(), R.attr.menuTextColorActive));
            }
            // The shown angle is the stored direction turned by 180 degrees, passed through
            // AngleHelper.normalize and then truncated to an int before the degree sign is added.
            cameraAngleText.setText(String.valueOf((int) AngleHelper.normalize(object.getDir() + 180.0)) + "\u00B0");
            String lengthText = String.valueOf(object.getLength()) + " " + UnitFormatter.formatDistanceUnit(getContext(), 0.1d, false);
            cameraLengthText.setText(lengthText);
            String addressText = getString(R.string.bookmarkViewAddress) + ": " + object.getAddress();
            cameraAddressText.setText(addressText);
            // The inline preview is collapsed on every refresh, so opening another object or
            // reloading never leaves a stale full-size photo open.
            hidePhotoPreview();
            if (object.getPhoto().length() > 0) {
                cameraPhotoText.setText(object.getPhoto());
                loadPhotoPreview(object);
            } else {
                cameraPhotoText.setText(getString(R.string.cameraPhoto));
                cameraPhotoImage.setImageResource(R.drawable.add_photo);
            }
        }
        // The stored time is in seconds as a double and Date expects milliseconds, so 1.5 becomes
        // 1500. The pattern is formatted with the device's default locale.
        long dateMillis = (long) (object.getTime() * 1000.0d);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy EEE MMM dd HH:mm:ss", Locale.getDefault());
        String dateString = dateFormat.format(new Date(dateMillis));
        String dateDisplayName = getString(R.string.bookmarkViewDate) + ": " + dateString;
        this.dateText.setText(dateDisplayName);
        String objectAddressDisplayName = getString(R.string.bookmarkViewAddress) + ": " + object.getAddress();
        addressText.setText(objectAddressDisplayName);
        updateCoordsText();
        // Only type 1 objects get the track statistics and the color/speed/height selector. All
        // other types hide both frames.
        if (object.getType() == 1) {
            updateTrackView();
        } else {
            UIHelper.hideView(trackFrame);
            UIHelper.hideView(typeFrame);
        }
    }

    /**
     * Camera objects (type 3) are written with updateCamera and all other types with updateObject.
     * A null object is ignored, which also covers a toggle call that returns no object.
     */
    private void saveToProfile(MapObject object) {
        if (object == null) {
            return;
        }
        if (object.getType() == 3) {
            AppProfile.INSTANCE.updateCamera(object);
        } else {
            AppProfile.INSTANCE.updateObject(object);
        }
    }

    /**
     * Record types 0, 1 and 2 highlight the color, speed and height buttons respectively in white
     * and dim the other two. Any other value leaves the button colors as they were. The statistics
     * come from native, keyed by the object index and the object's own folder id, and are
     * formatted with the user's distance and speed units.
     */
    private void updateTrackView() {
        UIHelper.showView(trackFrame);
        UIHelper.showView(typeFrame);
        int recordType = adapter.getSelectedObject().getRecordType();
        if (recordType == 0) {
            typeColorButton.setTextColor(getResources().getColor(R.color.white));
            typeSpeedButton.setTextColor(getResources().getColor(R.color.light_gray));
            typeHeightButton.setTextColor(getResources().getColor(R.color.light_gray));
        } else if (recordType == 1) {
            typeColorButton.setTextColor(getResources().getColor(R.color.light_gray));
            typeSpeedButton.setTextColor(getResources().getColor(R.color.white));
            typeHeightButton.setTextColor(getResources().getColor(R.color.light_gray));
        } else if (recordType == 2) {
            typeColorButton.setTextColor(getResources().getColor(R.color.light_gray));
            typeSpeedButton.setTextColor(getResources().getColor(R.color.light_gray));
            typeHeightButton.setTextColor(getResources().getColor(R.color.white));
        }
        TrackRecordState trackRecordState = NavigationEngine.nativeGetTrackRecordStat(adapter.getSelectedObjectIndex(), adapter.getSelectedObject().getFolder());
        String distanceText = UnitFormatter.formatDistanceWithUnit(getContext(), trackRecordState.getDistance(), false);
        trackDistanceText.setText(distanceText);
        String timeText = UnitFormatter.formatDuration(trackRecordState.getTime());
        trackTimeText.setText(timeText);
        String averageSpeedText = UnitFormatter.formatSpeed(trackRecordState.getAverageSpeed()) + " " + UnitFormatter.getSpeedUnit(getContext());
        trackAverageSpeedText.setText(averageSpeedText);
        String maxSpeedText = UnitFormatter.formatSpeed(trackRecordState.getMaxSpeed()) + " " + UnitFormatter.getSpeedUnit(getContext());
        trackMaxSpeedText.setText(maxSpeedText);
    }

    /**
     * The photo is removed first, while adapter.getSelectedObject() still reports the photo name and index it
     * needs. Native removal, profile removal and navigating back follow in that order.
     */
    private void deleteObject() {
        deletePhoto();
        NavigationEngine.nativeRemoveMapObject(adapter.getSelectedObjectIndex(), adapter.getSelectedFolderKey());
        if (adapter.getSelectedObject() != null) {
            if (adapter.getSelectedObject().getType() == 3) {
                AppProfile.INSTANCE.removeCamera(adapter.getSelectedObject());
            } else {
                AppProfile.INSTANCE.removeObject(adapter.getSelectedObject());
            }
        }
        onBackPressed();
    }

    /**
     * The full photo path is resolved before the name is cleared, because getPhotoPath depends on
     * that name. After the files are removed, the empty name is set on the object, in native and
     * in the profile, where removal is keyed by the object's external id. With no selected object
     * it stops after the full-photo step, which getPhotoPath already treats as "no photo".
     */
    public void deletePhoto() {
        String path = getPhotoPath();
        if (path != null) {
            File photoFile = new File(path);
            photoFile.delete();
        }
        if (adapter.getSelectedObject() == null) {
            return;
        }
        String previewPath = getPreviewPath(adapter.getSelectedObject());
        if (previewPath != null) {
            File previewFile = new File(previewPath);
            previewFile.delete();
        }
        adapter.getSelectedObject().setPhoto("");
        NavigationEngine.nativeSetMapObjectPhoto(adapter.getSelectedObjectIndex(), adapter.getSelectedFolder().getPrimaryKey(), "");
        AppProfile.INSTANCE.removePhoto(adapter.getSelectedObject().getExternalId());
    }

    /**
     * Closes the soft keyboard attached to the given view's window; the input fields call it when
     * they lose focus.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sets which frames are visible for the adapter's current mode. Folders mode shows only the
     * list. Folder-objects mode shows the list and the top frame and loads the folder fields.
     * Object mode hides the list and shows either the camera frame, with the weighted scroll view,
     * or the top and bottom frames. It then fills the detail views and puts the object into the
     * title. Object mode assumes a selected object, and the title calls assume a PrefActivity
     * host.
     */
    public void refreshLayoutForMode() {
        if (adapter != null) {
            if (adapter.getMode() == PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_FOLDERS) {
                ((PrefActivity) getActivity()).updateTitle(false, null, 0);
                UIHelper.hideView(topFrame);
                UIHelper.hideView(cameraFrame);
                UIHelper.hideView(bottomFrame);
                UIHelper.showView(getRecyclerView());
                setScrollWeight(false);
            } else if (adapter.getMode() == PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS) {
                ((PrefActivity) getActivity()).updateTitle(false, null, 0);
                UIHelper.showView(topFrame);
                UIHelper.hideView(cameraFrame);
                UIHelper.hideView(bottomFrame);
                UIHelper.showView(getRecyclerView());
                setScrollWeight(false);
                updateFolderFields();
            } else if (adapter.getMode() == PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_OBJECT) {
                if (adapter.getSelectedObject().getType() == 3) {
                    UIHelper.showView(cameraFrame);
                    UIHelper.hideView(topFrame);
                    UIHelper.hideView(bottomFrame);
                    UIHelper.hideView(getRecyclerView());
                    setScrollWeight(true);
                } else {
                    UIHelper.hideView(cameraFrame);
                    UIHelper.showView(topFrame);
                    UIHelper.showView(bottomFrame);
                    UIHelper.hideView(getRecyclerView());
                    setScrollWeight(false);
                }
                updateObjectViews();
                ((PrefActivity) getActivity()).updateTitle(true, adapter.getSelectedObject(), adapter.getSelectedObjectIndex());
            }
        }
    }

    /**
     * Creates the adapter lazily and returns the same instance on later calls, so every handler in
     * this fragment works on one shared selection.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        if (adapter == null) {
            adapter = new PrefUserDataAdapter(this);
        }
        return adapter;
    }

    @Override
    protected void setupPlaceholder(PlaceholderView holder) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_user_data;
    }

    /**
     * Code 2 brings back a gallery image. It is copied into the photo directory as a full file and
     * a "Preview" copy, both are scaled, and the object is then updated, refreshed, saved and
     * uploaded. The picker codes reload the adapter, refresh the layout and save the selected
     * object; the folder picker first moves the object to the folder it returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String cameraPhoto;
        String cameraPhotoPath;
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    cameraPhoto = SystemHelper.getFileName(SystemHelper.getImagePath(getActivity(), selectedImageUri));
                    // The gallery file name is turned into a new stored photo name. The same name
                    // with a "Preview" prefix is used for the scaled thumbnail that getPreviewPath
                    // looks for.
                    cameraPhotoPath = SystemHelper.newPhotoName(cameraPhoto);
                    String previewPhotoPath = "Preview" + cameraPhotoPath;
                    String dstPath = SystemHelper.getPhotoDir() + cameraPhotoPath;
                    String dstPreviewPath = SystemHelper.getPhotoDir() + previewPhotoPath;
                    try {
                        // The content stream is opened once per copy, because each copy consumes
                        // the stream it is given.
                        SystemHelper.copyToFile(getContext().getContentResolver().openInputStream(data.getData()), dstPath);
                        SystemHelper.copyToFile(getContext().getContentResolver().openInputStream(data.getData()), dstPreviewPath);
                        // The full copy is scaled with 200 and the preview with 50. Only the full
                        // copy's result is checked, and a null result or an IOException leaves the
                        // object untouched.
                        File bmp = SystemHelper.scaleImage(new File(dstPath), cameraPhoto, 200);
                        SystemHelper.scaleImage(new File(dstPreviewPath), cameraPhoto, 50);
                        if (bmp == null) {
                            return;
                        }
                    } catch (IOException e) {
                        return;
                    }
                    if (adapter == null || adapter.getSelectedObject() == null) {
                        return;
                    }
                    adapter.getSelectedObject().setPhoto(cameraPhotoPath);
                    NavigationEngine.nativeSetMapObjectPhoto(adapter.getSelectedObjectIndex(), adapter.getSelectedFolder().getPrimaryKey(), cameraPhotoPath);
                    refreshLayoutForMode();
                    saveToProfile(adapter.getSelectedObject());
                    // Clearing the "send for review" label doubles as a busy marker: its click
                    // handler ignores taps while the text is empty. Both upload callbacks restore
                    // the label and hide the spinner, and a successful upload reloads the adapter.
                    sendForReviewText.setText("");
                    UIHelper.showView(sendProgress);
                    AppProfile.INSTANCE.uploadPhoto(adapter.getSelectedObject().getExternalId(), dstPath, new AuthService.OnInvokeObserver() {
                        @Override
                        public void onInvokeFail(AuthService.AuthErrorCode error, String errorText) {
                            UIHelper.hideView(sendProgress);
                            sendForReviewText.setText(getResources().getString(R.string.cameraSendForReview));
                            UIHelper.showMessage(getActivity(), R.string.op_unable_upload_image, "");
                        }

                        @Override
                        public void onInvokeSuccess() {
                            UIHelper.hideView(sendProgress);
                            sendForReviewText.setText(getResources().getString(R.string.cameraSendForReview));
                            adapter.reload();
                        }
                    });
                }
            }
            // All five picker codes end the same way. Reloading comes before the refresh and the
            // save because both of them read adapter.getSelectedObject().
            if (requestCode == requestCameraType || requestCode == requestCameraLimit || requestCode == requestCameraFlags || requestCode == requestFolder || requestCode == requestColor) {
                if (requestCode == requestFolder) {
                    // The folder picker returns the new folder id as a string extra. That folder's
                    // objects are loaded in native before the selected object's folder field is
                    // changed.
                    String folderIdStr = data.getStringExtra("folderId");
                    int folderId = Integer.valueOf(folderIdStr);
                    NavigationEngine.nativeLoadFolderObjects(folderId);
                    adapter.getSelectedObject().setFolder(folderId);
                }
                adapter.reload();
                refreshLayoutForMode();
                saveToProfile(adapter.getSelectedObject());
            }
        }
    }

    /**
     * Returns adapter.goUp(), or false when there is no adapter, which leaves the back press to
     * the host. deleteObject also calls this to leave the deleted object's view.
     */
    @Override
    public boolean onBackPressed() {
        return adapter != null && adapter.goUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though several text fields
        // are present.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getRecyclerView() != null) {
            getRecyclerView().removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds every view field and its listeners, sets the adapter's mode from the fragment
     * arguments and reloads it, then sets up the list's divider and swipe handling. When the
     * arguments ask for auto-expansion, it also opens one folder and one object after the first
     * layout. Every handler below reads the adapter's current selection at click time, not at bind
     * time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.scrollView);
        dateText = view.findViewById(R.id.date);
        cameraFrame = view.findViewById(R.id.camera_frame);
        TextView cameraEditOnMap = cameraFrame.findViewById(R.id.camera_edit_on_map);
        // Opens the selected camera on the main map for editing.
        cameraEditOnMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditOnMap();
            }
        });
        sendForReviewText = view.findViewById(R.id.camera_send_for_review);
        sendForReviewText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty label means a send or upload is already running, so the tap is ignored.
                if (sendForReviewText.getText().length() == 0) {
                    return;
                }
                // Sending for review needs a signed-in user. Otherwise a message is shown and
                // nothing is sent.
                if (!AppUtils.isSignedIn()) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.you_are_not_registered, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                sendForReviewText.setText("");
                UIHelper.showView(sendProgress);
                AppProfile.INSTANCE.sendForReview(adapter.getSelectedObject(), new AuthService.OnInvokeObserver() {
                    @Override
                    public void onInvokeFail(AuthService.AuthErrorCode error, String errorText) {
                        UIHelper.hideView(sendProgress);
                        sendForReviewText.setText(getResources().getString(R.string.cameraSendForReview));
                        // Two server errors have their own messages, and every other failure shows
                        // the generic error text.
                        if (error == AuthService.AuthErrorCode.OBJECT_ALREADY_EXISTS) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.camera_is_already_in_review), Toast.LENGTH_LONG).show();
                        } else if (error == AuthService.AuthErrorCode.TOO_MANY_REQUESTS) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.too_many_requests_sent), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.op_unknown_error), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onInvokeSuccess() {
                        UIHelper.hideView(sendProgress);
                        sendForReviewText.setText(getResources().getString(R.string.cameraSendForReview));
                        Toast.makeText(getActivity(), getActivity().getString(R.string.camera_has_been_sent_for_review), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        View cameraPhotoFrame = view.findViewById(R.id.camera_photo_frame);
        // The photo frame, its caption and its thumbnail all route to onPhotoClicked, so a tap
        // anywhere in the row either toggles the preview or opens the gallery.
        cameraPhotoFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPhotoClicked();
            }
        });
        cameraPhotoText = cameraFrame.findViewById(R.id.camera_photo_text);
        cameraPhotoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPhotoClicked();
            }
        });
        cameraPhotoImage = cameraFrame.findViewById(R.id.camera_photo_preview_image);
        cameraPhotoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPhotoClicked();
            }
        });
        View cameraTypeFrame = view.findViewById(R.id.camera_type_frame);
        // The type picker always receives the head-on base type plus a separate backshot flag. For
        // example, if record type 45 is reported as backshot, the picker gets currentType 4 and
        // backshot 1.
        cameraTypeFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PrefCameraTypeActivity.class);
                boolean backshot = UIHelper.isBackshotCamera(adapter.getSelectedObject().getRecordType());
                intent.putExtra("objectIndex", adapter.getSelectedObjectIndex());
                intent.putExtra("folderId", adapter.getSelectedFolder().getPrimaryKey());
                intent.putExtra("currentType", backshot ? adapter.getSelectedObject().getRecordType() - backshotTypeOffset : adapter.getSelectedObject().getRecordType());
                intent.putExtra("backshot", backshot ? 1 : 0);
                startActivityForResult(intent, requestCameraType);
            }
        });
        cameraTypeImage = cameraFrame.findViewById(R.id.camera_type_image);
        cameraTypeText = cameraFrame.findViewById(R.id.camera_type_text);

        View cameraLimitFrame = view.findViewById(R.id.camera_limit_frame);
        // The limit and flags pickers receive the object index, the folder key and the current
        // value, and return through onActivityResult with their own request codes.
        cameraLimitFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PrefCameraLimitActivity.class);
                intent.putExtra("objectIndex", adapter.getSelectedObjectIndex());
                intent.putExtra("folderId", adapter.getSelectedFolder().getPrimaryKey());
                intent.putExtra("currentLimit", adapter.getSelectedObject().getLimit());
                startActivityForResult(intent, requestCameraLimit);
            }
        });
        cameraLimitText = cameraFrame.findViewById(R.id.camera_limit_text);

        View cameraFlagsFrame = view.findViewById(R.id.camera_flags_frame);
        cameraFlagsFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PrefCameraFlagsActivity.class);
                intent.putExtra("objectIndex", adapter.getSelectedObjectIndex());
                intent.putExtra("folderId", adapter.getSelectedFolder().getPrimaryKey());
                intent.putExtra("currentFlags", adapter.getSelectedObject().getFlags());
                startActivityForResult(intent, requestCameraFlags);
            }
        });
        cameraFlagsText = cameraFrame.findViewById(R.id.camera_flags_text);

        headOnText = cameraFrame.findViewById(R.id.camera_head_on);
        // Switches a backshot camera to its head-on type by subtracting the offset in native. A
        // tap when the camera is already head-on does nothing. The adapter is reloaded before the
        // refresh and the save because both read the selected object.
        headOnText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIHelper.isBackshotCamera(adapter.getSelectedObject().getRecordType())) {
                    NavigationEngine.nativeSetMapObjectExtType(adapter.getSelectedObjectIndex(), adapter.getSelectedFolder().getPrimaryKey(), adapter.getSelectedObject().getRecordType() - backshotTypeOffset);
                    adapter.reload();
                    refreshLayoutForMode();
                    saveToProfile(adapter.getSelectedObject());
                }
            }
        });
        backshotText = cameraFrame.findViewById(R.id.camera_backshot);
        // The reverse of the head-on handler: it adds the offset to turn a head-on type into its
        // backshot variant, and it does nothing when the camera is already backshot.
        backshotText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UIHelper.isBackshotCamera(adapter.getSelectedObject().getRecordType())) {
                    NavigationEngine.nativeSetMapObjectExtType(adapter.getSelectedObjectIndex(), adapter.getSelectedFolder().getPrimaryKey(), adapter.getSelectedObject().getRecordType() + backshotTypeOffset);
                    adapter.reload();
                    refreshLayoutForMode();
                    saveToProfile(adapter.getSelectedObject());
                }
            }
        });
        cameraAngleText = cameraFrame.findViewById(R.id.camera_angle);
        cameraLengthText = cameraFrame.findViewById(R.id.camera_length);
        cameraAddressText = cameraFrame.findViewById(R.id.camera_address);
        cameraCoordsText = cameraFrame.findViewById(R.id.camera_coords);
        // A tap switches the coordinate format through updateCoordsText. A long press copies
        // whatever text is currently shown to the clipboard.
        cameraCoordsText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                updateCoordsText();
            }
        });
        cameraCoordsText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", cameraCoordsText.getText().toString());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Context appContext = getContext().getApplicationContext();
                    String msg = getString(R.string.coords_is_copied);
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        // The camera name field is found directly under cameraFrame, so it must be the first
        // custom_input inside that frame. Enter commits through saveEdits; losing focus only hides
        // the keyboard and does not save.
        nameInput = createInputField(cameraFrame, R.string.folders_enter_new_folder);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        nameInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    saveEdits();
                    return true;
                }

                return false;
            }
        });
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        // The description field is looked up under camera_desc_frame so that the lookup does not
        // hit the name field's custom_input first.
        descInput = createInputField(cameraFrame.findViewById(R.id.camera_desc_frame), R.string.folders_enter_new_desc);
        descInput.setInputType(InputType.TYPE_CLASS_TEXT);
        descInput.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        descInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    saveEdits();
                    return true;
                }

                return false;
            }
        });
        descInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        photoViewFrame = cameraFrame.findViewById(R.id.camera_photo_view_frame);
        photoImage = photoViewFrame.findViewById(R.id.camera_photo_image);
        TextView cameraDeleteImage = photoViewFrame.findViewById(R.id.camera_delete_image);
        // After the user confirms, the photo files and name are removed, then the adapter is
        // reloaded and the camera view refreshed to show the "add photo" state.
        cameraDeleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.confirmPhotoDeletion(getActivity(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deletePhoto();
                        adapter.reload();
                        refreshLayoutForMode();
                    }
                });
            }
        });
        cameraVisibilitySwitch = cameraFrame.findViewById(R.id.camera_sw_visibility);
        // Visibility is toggled in native by object index, and the object native returns is what
        // gets saved, not the adapter's copy.
        cameraVisibilitySwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MapObject object = NavigationEngine.nativeToggleMapObjectVisibility(adapter.getSelectedObjectIndex());
                saveToProfile(object);
            }
        });
        View cameraFolderFrame = cameraFrame.findViewById(R.id.camera_folder_frame);
        // The folder picker is started with the object's current folder id. Its result moves the
        // object in onActivityResult.
        cameraFolderFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PrefUserDataFolderActivity.class);
                intent.putExtra("objectIndex", adapter.getSelectedObjectIndex());
                intent.putExtra("folderId", adapter.getSelectedObject().getFolder());
                startActivityForResult(intent, requestFolder);
            }
        });
        cameraFolderImage = cameraFrame.findViewById(R.id.camera_folder_image);
        cameraFolderName = cameraFrame.findViewById(R.id.camera_folder_name);

        sendProgress = cameraFrame.findViewById(R.id.send_progress);
        TextView deleteCameraText = cameraFrame.findViewById(R.id.camera_delete_object);
        deleteCameraText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting a camera asks for confirmation first; deleteObject then removes the
                // photo, the native object and the profile entry, and goes back.
                UIHelper.confirmObjectDeletion(getActivity(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteObject();
                    }
                });
            }
        });
        topFrame = view.findViewById(R.id.top_frame);
        bottomFrame = view.findViewById(R.id.bottom_frame);
        View folderFrame = bottomFrame.findViewById(R.id.folder_frame);
        folderFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PrefUserDataFolderActivity.class);
                intent.putExtra("objectIndex", adapter.getSelectedObjectIndex());
                intent.putExtra("folderId", adapter.getSelectedObject().getFolder());
                startActivityForResult(intent, requestFolder);
            }
        });
        View colorFrame = bottomFrame.findViewById(R.id.color_frame);
        colorFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PrefUserDataColorActivity.class);
                intent.putExtra("objectIndex", adapter.getSelectedObjectIndex());
                intent.putExtra("folderId", adapter.getSelectedObject().getFolder());
                intent.putExtra("colorId", adapter.getSelectedObject().getColor());
                intent.putExtra("recordType", adapter.getSelectedObject().getRecordType());
                intent.putExtra("objectType", adapter.getSelectedObject().getType());
                startActivityForResult(intent, requestColor);
            }
        });
        getRecyclerView().addOnScrollListener(scrollListener);
        // Arguments must be present here. Without the auto-expand flag both initial indices are
        // set to -1, which the auto-open step below treats as "stay at the mode's top level".
        if (adapter != null) {
            Bundle args = getArguments();
            if (args.getBoolean("userDataModeAutoExpand")) {
                initialObjectIndex = args.getInt("userDataModeObjectIndex");
                initialFolderId = args.getInt("userDataModeFolderId");
            } else {
                initialObjectIndex = -1;
                initialFolderId = -1;
            }
            // The mode comes from the arguments as an int and is set before the first reload, so
            // the list is filled for that mode.
            adapter.setMode(args.getInt("userDataMode"));
            adapter.reload();
        }

        // This top-frame field is shared by two modes: it edits the folder name in folder-objects
        // mode and the object name for non-camera objects in object mode.
        folderNameInput = createInputField(topFrame, R.string.folders_enter_new_folder);
        folderNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        folderNameInput.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        folderNameInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    saveEdits();
                    return true;
                }

                return false;
            }
        });
        folderNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // This bottom-frame field holds the description of non-camera objects. Like the other
        // fields, Enter commits it and losing focus only hides the keyboard.
        folderDescInput = createInputField(bottomFrame, R.string.folders_enter_new_desc);
        folderDescInput.setInputType(InputType.TYPE_CLASS_TEXT);
        folderDescInput.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        folderDescInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    saveEdits();
                    return true;
                }

                return false;
            }
        });
        folderDescInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        visibilitySwitch = topFrame.findViewById(R.id.sw_visibility);
        // In folder-objects mode the native call toggles the folder by its key and its result goes
        // to the profile. In object mode the object is toggled by index and saved like the camera
        // switch. In folders mode the switch does nothing.
        visibilitySwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getMode() == PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS) {
                    AppProfile.INSTANCE.changeFolderVisibility(NavigationEngine.nativeToggleFolderVisibility(adapter.getSelectedFolderKey()));
                } else if (adapter.getMode() == PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_OBJECT) {
                    MapObject object = NavigationEngine.nativeToggleMapObjectVisibility(adapter.getSelectedObjectIndex());
                    saveToProfile(object);
                }
            }
        });
        folderImage = bottomFrame.findViewById(R.id.folder_image);
        folderNameText = bottomFrame.findViewById(R.id.folder_name);
        objectImage = bottomFrame.findViewById(R.id.object_image);
        objectColorText = bottomFrame.findViewById(R.id.object_color);
        addressText = bottomFrame.findViewById(R.id.address);
        coordsText = bottomFrame.findViewById(R.id.coords);
        // Same tap-to-switch-format and long-press-to-copy behavior as the camera coordinates,
        // applied to the bottom-frame field.
        coordsText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                updateCoordsText();
            }
        });
        coordsText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", coordsText.getText().toString());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Context appContext = getContext().getApplicationContext();
                    String msg = getString(R.string.coords_is_copied);
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        trackFrame = bottomFrame.findViewById(R.id.track_frame);
        trackDistanceText = bottomFrame.findViewById(R.id.track_distance);
        trackTimeText = bottomFrame.findViewById(R.id.track_time);
        trackMaxSpeedText = bottomFrame.findViewById(R.id.track_max_speed);
        trackAverageSpeedText = bottomFrame.findViewById(R.id.track_average_speed);
        typeFrame = bottomFrame.findViewById(R.id.view_type_frame);
        typeColorButton = typeFrame.findViewById(R.id.type_color);
        // The three track-type buttons share one sequence with values 0, 1 and 2. Each sets the
        // value in native, highlights its own button, and starts MainActivity with a
        // ReloadTracksTask at the track's first coordinate. The host is finished unless it is
        // MainActivity. The local record type is set and saved only after the start call, which
        // still runs because starting an activity does not return early.
        typeColorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationEngine.nativeSetMapObjectExtType(adapter.getSelectedObjectIndex(), adapter.getSelectedFolderKey(), 0);
                typeColorButton.setTextColor(getResources().getColor(R.color.white));
                typeSpeedButton.setTextColor(getResources().getColor(R.color.light_gray));
                typeHeightButton.setTextColor(getResources().getColor(R.color.light_gray));
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("show_on_map", new MainActivity.ReloadTracksTask(adapter.getSelectedObject().getCoords()[0].getLon(), adapter.getSelectedObject().getCoords()[0].getLat()));
                getActivity().startActivity(intent);
                if (!(getActivity() instanceof MainActivity)) {
                    getActivity().finish();
                }
                adapter.getSelectedObject().setRecordType(0);
                saveToProfile(adapter.getSelectedObject());
            }
        });
        typeSpeedButton = typeFrame.findViewById(R.id.type_speed);
        typeSpeedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationEngine.nativeSetMapObjectExtType(adapter.getSelectedObjectIndex(), adapter.getSelectedFolderKey(), 1);
                typeColorButton.setTextColor(getResources().getColor(R.color.light_gray));
                typeSpeedButton.setTextColor(getResources().getColor(R.color.white));
                typeHeightButton.setTextColor(getResources().getColor(R.color.light_gray));
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("show_on_map", new MainActivity.ReloadTracksTask(adapter.getSelectedObject().getCoords()[0].getLon(), adapter.getSelectedObject().getCoords()[0].getLat()));
                getActivity().startActivity(intent);
                if (!(getActivity() instanceof MainActivity)) {
                    getActivity().finish();
                }
                adapter.getSelectedObject().setRecordType(1);
                saveToProfile(adapter.getSelectedObject());
            }
        });
        typeHeightButton = typeFrame.findViewById(R.id.type_height);
        typeHeightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationEngine.nativeSetMapObjectExtType(adapter.getSelectedObjectIndex(), adapter.getSelectedFolderKey(), 2);
                typeColorButton.setTextColor(getResources().getColor(R.color.light_gray));
                typeSpeedButton.setTextColor(getResources().getColor(R.color.light_gray));
                typeHeightButton.setTextColor(getResources().getColor(R.color.white));
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("show_on_map", new MainActivity.ReloadTracksTask(adapter.getSelectedObject().getCoords()[0].getLon(), adapter.getSelectedObject().getCoords()[0].getLat()));
                getActivity().startActivity(intent);
                if (!(getActivity() instanceof MainActivity)) {
                    getActivity().finish();
                }
                adapter.getSelectedObject().setRecordType(2);
                saveToProfile(adapter.getSelectedObject());
            }
        });
        TextView deleteObjectText = bottomFrame.findViewById(R.id.delete_object);
        // Deleting a non-camera object uses the same confirmation and deleteObject path as the
        // camera delete action.
        deleteObjectText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.confirmObjectDeletion(getActivity(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteObject();
                    }
                });
            }
        });
        getRecyclerView().addItemDecoration(new DividerDecoration(getContext(),
                R.drawable.div_transparent,
                true));
        // No drag directions are given, and the swipe direction is left.
        // onSwiped only rebinds the whole list, so a swiped row snaps back and nothing is removed.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeThreshold(viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                adapter.notifyDataSetChanged();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(getRecyclerView());

        // Auto-opening needs both indices. If either is -1, the screen stays at the level the mode
        // selected.
        if (initialObjectIndex != -1 && initialFolderId != -1) {
            layoutReadyCallback = new RecyclerViewReadyCallback() {
                @Override
                public void onLayoutReady() {
                    // Repeats the user's path in two steps: select the folder by list position and
                    // step down into its objects, then select the object by position and step down
                    // into object mode. The index must be valid for each list, or the get call
                    // throws.
                    adapter.selectFolderAt(initialFolderId);
                    adapter.selectFolder(adapter.getFolders().get(initialFolderId));
                    adapter.goDown();
                    adapter.selectObjectAt(initialObjectIndex);
                    adapter.selectObject(adapter.getSelectedFolderObjects().get(initialObjectIndex));
                    adapter.goDown();
                }
            };

            // The listener runs the auto-open once, after the recycler view's first layout pass
            // following the reload, and then removes itself. A NullPointerException during removal
            // is swallowed so the callback cannot crash when the view is no longer available.
            getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (layoutReadyCallback != null) {
                        layoutReadyCallback.onLayoutReady();
                    }
                    try {
                        getRecyclerView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (NullPointerException nullPointerException) {
                    }
                }
            });
        }
    }
}
