/*
 * Shows a small overlay, which can appear over the lock screen, with up to two upcoming hazards
 * (distance, extra feature signs, current speed and an approach progress bar) and, when enabled,
 * sequence schemes. onCreate picks a layout from the size and position settings and stores its
 * views in static fields. onResume registers a location observer on a background task, and each
 * location update calls refreshHazards. refreshHazards reads hazard, scheme and speed-threshold
 * data from the native engines and hands it to updateNotification, which fills the slots through
 * updateSlot or closes the activity through the finish broadcast. Back, tap, touch-up and leaving
 * the app set MainService.overlayPaused, which suppresses updates for 15 seconds.
 */
package com.norbetra.antiradar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norbetra.antiradar.core.FeatureState;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.RadarDetectorState;
import com.norbetra.antiradar.core.SeqScheme;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.location.LocationObserver;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.service.CameraPanel;
import com.norbetra.antiradar.service.MainService;
import com.norbetra.antiradar.service.SchemesObjects;
import com.norbetra.antiradar.service.VotesObjects;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;
import com.norbetra.antiradar.widget.LineProgress;

import java.util.ArrayList;
import java.util.List;

import tasks.TaskRunner;

/**
 * All view references and display state are static so the observer and the static update methods
 * can reach them without an activity instance; they are valid only between onCreate and the next
 * releaseViews.
 */
public class OnLockedScreenActivity extends AppCompatActivity {
    /**
     * Cleared in onDestroy; it is not set to true anywhere in this class.
     */
    public static boolean isShowing = false;
    /**
     * onConfigurationChanged ignores orientation changes for 2000 ms after this timestamp; this
     * class only reads it.
     */
    public static long lastConfigurationTime = 0;
    /**
     * These helpers outlive each activity instance: init in onCreate, update per slot in
     * updateSlot and release in releaseViews.
     */
    static CameraPanel hazardObjects = new CameraPanel();
    static VotesObjects votesObjects = new VotesObjects();
    static SchemesObjects schemesObjects = new SchemesObjects();
    /**
     * True for positions 3, 4 and 5: selects the vertical layouts, gives each slot its own speed
     * text and inverts the progress bar value.
     */
    static boolean useSeparateSpeedViews;
    /**
     * Null after releaseViews; updateNotification checks slotTwo for null before touching any of
     * these views.
     */
    static LinearLayout slotsLayout = null;
    static View slotOne = null;
    static View slotTwo = null;
    /**
     * The three speed slot views exist only in some layouts, so every use checks them for null.
     */
    static View slotSpeed = null;
    static View slotSpeedOne = null;
    static View slotSpeedTwo = null;
    static TextView distanceOneText = null;
    static ImageView signOneExtraImage = null;
    static ImageView signOneExtraExtraImage = null;
    static TextView distanceTwoText = null;
    static ImageView signTwoExtraImage = null;
    static ImageView signTwoExtraExtraImage = null;
    static TextView speedText = null;
    static TextView speedMeasureText = null;
    static TextView speedOneText;
    static TextView speedTwoText;
    static LineProgress progressBar = null;
    /**
     * Distance to the slot 0 hazard when it was first seen; the progress bar measures the
     * remaining distance against it.
     */
    static double referenceDistance;
    /**
     * These three values identify the current slot 0 hazard. Starting at -1 makes the first hazard
     * count as new even when it sits at coordinates 0,0.
     */
    static double lastSignType = -1;
    static double lastLongitude = 0;
    static double lastLatitude = 0;
    /**
     * Computed once in onCreate from nightModeSetting through isNightMode.
     */
    private static boolean nightMode;
    /**
     * 2 forces night colors, 3 lets the navigation engine decide, any other value uses day colors.
     */
    static int nightModeSetting = 0;
    /**
     * 1 selects the large layouts, 2 the small ones, any other value the medium ones.
     */
    static int layoutSizeSetting = 0;
    /**
     * System font scale. Text sizes are divided by it, which cancels the scaling Android applies
     * to sp sizes, so the overlay keeps its designed size.
     */
    private static float fontScale;
    private static boolean schemesEnabled;
    /**
     * Registered in onCreate. Set back to null after unregistering so that closeActivity and
     * onDestroy never unregister it twice.
     */
    static BroadcastReceiver finishReceiver = null;
    /**
     * A single static instance, so the observer added in onResume is the same object removed in
     * onDestroy.
     */
    private static final LocationObserver locationObserver = new LocationObserver.Simple() {
        @Override
        public void updateLocation(Location location) {
            // While the app is in the background, location updates do not redraw the overlay.
            if (NavApplication.backgroundTracker().isInBackground()) {
                return;
            }
            refreshHazards();
        }

        @Override
        public void errorLocation(int i) {

        }
    };

    /**
     * Two separate decisions. The text color uses fixed margins of 20 and 5. In night mode every
     * branch gives the same color; in day mode only a speed more than 20 over the limit turns the
     * text white. The background of the shared slotsLayout turns red above limit + speedLimitRed
     * and yellow above limit + speedLimitYellow. With limit 60, red 20 and yellow 10, speed 75
     * gives yellow, 85 gives red and 70 gives normal. A limit of 0 disables both.
     */
    private static void applySpeedStyle(TextView textView, double speed, double limit, int speedLimitRed, int speedLimitYellow) {
        if (limit > 0 && speed > limit + 20) {
            textView.setTextColor(NavApplication.get().getResources().getColor(nightMode ? R.color.textRDMainNight : R.color.white));
        } else if (limit > 0 && speed > limit + 5) {
            textView.setTextColor(NavApplication.get().getResources().getColor(nightMode ? R.color.textRDMainNight : R.color.textRDMain));
        } else {
            textView.setTextColor(NavApplication.get().getResources().getColor(nightMode ? R.color.textRDMainNight : R.color.textRDMain));
        }

        // Red is tested before yellow so it wins when both margins are passed. Because slotsLayout
        // is shared, whichever slot is styled last decides the background.
        if (limit > 0 && speed > limit + speedLimitRed) {
            slotsLayout.setBackgroundResource(nightMode ? R.drawable.bg_notification_item_red_night : R.drawable.bg_notification_item_red_day);
        } else if (limit > 0 && speed > limit + speedLimitYellow) {
            slotsLayout.setBackgroundResource(nightMode ? R.drawable.bg_notification_item_yellow_night : R.drawable.bg_notification_item_yellow_day);
        } else {
            slotsLayout.setBackgroundResource(nightMode ? R.drawable.bg_notification_item_night : R.drawable.bg_notification_item_day);
        }
    }

    /**
     * Makes the layout visible again after hideSlots. Slot two and its speed view are shown only
     * when a second hazard exists. The progress bar is shown here, but updateSlot may hide it
     * again for a distance of -1.
     */
    private static void updateSlotVisibility(boolean isSlot2) {
        UIHelper.showView(progressBar);
        UIHelper.showView(slotOne);
        UIHelper.showViewIf(isSlot2, slotTwo);
        if (slotSpeed != null) {
            UIHelper.showView(slotSpeed);
        }
        if (slotSpeedOne != null) {
            UIHelper.showView(slotSpeedOne);
        }
        if (slotSpeedTwo != null) {
            UIHelper.showViewIf(isSlot2, slotSpeedTwo);
        }
    }

    /**
     * Slot 0 uses the first set of views; any other value uses the second set. It needs the views
     * from onCreate. It feeds the hazard to the camera and vote helpers, then fills the extra
     * signs, distance, speed and, for slot 0 only, the progress bar.
     */
    public static void updateSlot(int slot, HazardState hazardState, int speedLimitRed, int speedLimitYellow) {
        hazardObjects.update(slot, hazardState);
        votesObjects.update(slot, hazardState);

        TextView textView = (slot == 0) ? distanceOneText : distanceTwoText;
        ImageView extra1 = (slot == 0) ? signOneExtraImage : signTwoExtraImage;
        ImageView extra2 = (slot == 0) ? signOneExtraExtraImage : signTwoExtraExtraImage;
        TextView speedTextLocal = (slot == 0) ? speedOneText : speedTwoText;

        int layoutSize = Setting.getNotificationSize();
        // Sign type 1, an empty feature list or a null one shows no extra signs at all.
        if (hazardState.mFeatures == null || hazardState.mFeatures.isEmpty() || (hazardState.signType == 1)) {
            UIHelper.hideViews(extra1, extra2);
        } else {
            boolean firstExtra = false;
            boolean secondExtra = false;
            // Only features flagged for local notification and with a nonzero type count. The
            // first two fill extra1 and extra2 in list order, and any further ones are dropped.
            for (int i = 0; i < hazardState.mFeatures.size(); ++i) {
                FeatureState fs = hazardState.mFeatures.get(i);
                if (fs.localNotification) {
                    if (fs.type != 0) {
                        if (!firstExtra) {
                            FeatureState.FeatureSign.getFeatureSign(fs.type, nightMode).setFeatureDrawable(extra1);
                            firstExtra = true;
                        } else if (!secondExtra) {
                            FeatureState.FeatureSign.getFeatureSign(fs.type, nightMode).setFeatureDrawable(extra2);
                            secondExtra = true;
                        }
                    }
                }
            }
            UIHelper.showViewIf(firstExtra, extra1);
            UIHelper.showViewIf(secondExtra, extra2);
        }

        // A distance of -1 shows the average string, padded with spaces, in place of a distance.
        if (hazardState.dist == -1) {
            textView.setText(NavApplication.get().getString(R.string.average) + "     ");
        } else {
            // layoutSize 1 maps to large, 0 to medium and anything else, including 2, to small.
            // Both sizes are divided by fontScale, the same as applyFontScale.
            int distanceTextSize = (layoutSize == 1) ? R.dimen.text_size_notification_large : (layoutSize == 0) ? R.dimen.text_size_notification_medium : R.dimen.text_size_notification_small;
            int distanceTextSizeAdditional = (layoutSize == 1) ? R.dimen.text_size_notification_large_additional : (layoutSize == 0) ? R.dimen.text_size_notification_medium_additional : R.dimen.text_size_notification_small_additional;

            textView.setText(StringHelper.buildSpannable(
                    (int) (UIHelper.getDimension(slotsLayout.getContext(), distanceTextSize) / fontScale),
                    (int) (UIHelper.getDimension(slotsLayout.getContext(), distanceTextSizeAdditional) / fontScale),
                    UnitFormatter.formatDistance(hazardState.dist),
                    UnitFormatter.formatDistanceUnit(NavApplication.get(), hazardState.dist, true)
            ));
        }

        // Only sign type 0 passes its limit on for speed coloring; every other type passes 0,
        // which leaves the default colors and background.
        int speedLimit = (hazardState.signType == 0) ? (int) hazardState.limit : 0;

        // In the vertical layouts each slot shows its own speed. Otherwise a single speed view is
        // shared and only slot 0 writes to it.
        if (useSeparateSpeedViews) {
            applySpeedStyle(speedTextLocal, hazardState.speed, speedLimit, speedLimitRed, speedLimitYellow);
            speedTextLocal.setText(UnitFormatter.formatSpeed(hazardState.speed));
        } else {
            if (slot == 0) {
                // The large horizontal layout has no separate unit view, so the number and the
                // unit go into one sized spannable.
                if (layoutSize == 1) {
                    applySpeedStyle(speedText, hazardState.speed, speedLimit, speedLimitRed, speedLimitYellow);
                    speedText.setText(StringHelper.buildSizedSpannable(
                            NavApplication.get(),
                            R.dimen.text_size_speed_notification_medium,
                            R.dimen.text_size_speed_notification_medium_additional,
                            UnitFormatter.formatSpeed(hazardState.speed),
                            UnitFormatter.getSpeedUnit(NavApplication.get())
                    ));
                } else {
                    applySpeedStyle(speedText, hazardState.speed, speedLimit, speedLimitRed, speedLimitYellow);
                    applySpeedStyle(speedMeasureText, hazardState.speed, speedLimit, speedLimitRed, speedLimitYellow);
                    speedText.setText(UnitFormatter.formatSpeed(hazardState.speed));
                    speedMeasureText.setText(UnitFormatter.getSpeedUnit(NavApplication.get()));
                }
            }
        }

        if (slot == 0) {
            // A new hazard resets the distance the progress bar is measured against
            if ((lastLongitude != hazardState.lon) || (lastLatitude != hazardState.lat) || (lastSignType != hazardState.signType)) {
                lastLongitude = hazardState.lon;
                lastLatitude = hazardState.lat;
                lastSignType = hazardState.signType;
                referenceDistance = hazardState.dist;
            }

            // Remaining distance as a percentage of referenceDistance, turned into progress. For
            // reference 500 and dist 400: 400/500*100 = 80, so progress is 20. In the vertical
            // layouts the bar receives 100 - 20 = 80 instead, so it shrinks as the hazard gets
            // closer.
            int progress = (int) (hazardState.dist / referenceDistance * 100);
            progress = 100 - progress;

            // The bar is updated from 0, a new hazard, up to but not including 100. A dist above
            // the reference makes progress negative, so the bar keeps its last value.
            if (progress >= 0 && progress < 100) {
                UIHelper.showView(progressBar);
                progressBar.setProgress(useSeparateSpeedViews ? (100 - progress) : progress);
            }

            // Checked after the range test because dist -1 against reference -1 gives 100 - 100 =
            // 0. That value passes the test and shows the bar, so the bar has to be hidden again
            // here.
            if (hazardState.dist == -1) {
                UIHelper.hideView(progressBar);
            }
        }
    }

    /**
     * Does nothing until the core is initialized, which means the first call from onResume can be
     * skipped. Hidden hazards are dropped, and a null or empty array becomes an empty list that
     * closes the overlay. The detector's legal excess becomes the red threshold and the safe
     * excess the yellow one.
     */
    private static void refreshHazards() {
        if (!NavApplication.get().isCoreInitialized()) {
            return;
        }
        HazardState[] allHazardsState = RadarDetectorEngine.nativeGetHazardsState();
        List<HazardState> filteredHazards = new ArrayList<>();
        if (allHazardsState != null && allHazardsState.length > 0) {
            for (HazardState state : allHazardsState) {
                if (state.hidden) {
                    continue;
                }
                filteredHazards.add(state);
            }
        }

        SeqScheme[] schemeStates = RadarDetectorEngine.nativeGetSeqSchemes();
        RadarDetectorState detState = NavigationEngine.nativeGetRadarDetectorState();
        updateNotification(filteredHazards, schemeStates, detState.getLegalExcess(), detState.getLegalSafeExcess());
    }

    /**
     * A no-op until MainService marks the overlay as ready.
     */
    private static void updateNotification(List<HazardState> hazards, SeqScheme[] schemes, int speedLimitRed, int speedLimitYellow) {
        if (!MainService.overlayReady) return;

        // After the user dismissed the overlay it stays hidden for 15 seconds
        if (MainService.overlayPaused) {
            // For example, when paused at time T, updates stay suppressed until just after T +
            // 15000 ms. The call that clears the flag still returns, so the redraw happens on the
            // next update.
            if (MainService.pausedTime + 15000 < System.currentTimeMillis()) {
                MainService.overlayPaused = false;
            }
            return;
        }
        // With no hazards the activity closes even if schemes are pending; the schemes are
        // filtered only after this check.
        if (hazards == null || hazards.size() == 0) {
            sendFinishBroadcast();
            return;
        }
        List<HazardState> localHazards = new ArrayList<>();
        for (int i = 0; i < hazards.size(); ++i) {
            // Only hazards marked for local notification and not of sign type 2 can take a slot.
            if (!hazards.get(i).localNotification) {
                continue;
            }
            if (hazards.get(i).signType == 2) {
                continue;
            }
            localHazards.add(hazards.get(i));
        }

        List<SeqScheme> localSchemes = new ArrayList<>();
        if (schemes != null && schemes.length > 0) {
            for (SeqScheme scheme : schemes) {
                if (!scheme.isLocalNotifications()) {
                    continue;
                }
                localSchemes.add(scheme);
            }
        }

        // The overlay closes when there are no local hazards and no schemes can be shown, either
        // because schemes are disabled or none are local.
        if (localHazards.isEmpty() && (!schemesEnabled || localSchemes.isEmpty())) {
            sendFinishBroadcast();
            return;
        }

        // slotTwo is null when the views were released, for example by the finish broadcast, so
        // nothing below can touch freed views.
        if (slotTwo == null) return;

        if (schemesEnabled) {
            // The layout is handed to the schemes helper only when no hazard occupies the slots;
            // otherwise it receives null.
            schemesObjects.update(localSchemes, (localHazards.size() > 0) ? null : slotsLayout, fontScale, nightMode, useSeparateSpeedViews);
        }

        // Only the first two local hazards in engine order are shown. With none, only schemes
        // remain, so the hazard slots are hidden.
        if (localHazards.size() == 0) {
            hideSlots();
        } else if (localHazards.size() == 1) {
            updateSlotVisibility(false);
            updateSlot(0, localHazards.get(0), speedLimitRed, speedLimitYellow);
        } else {
            updateSlotVisibility(true);
            updateSlot(0, localHazards.get(0), speedLimitRed, speedLimitYellow);
            updateSlot(1, localHazards.get(1), speedLimitRed, speedLimitYellow);
        }
    }

    /**
     * Applies the day or night palette to every text and the progress bar. It must run after
     * onCreate has found the views. speedMeasureText is checked for null because the large
     * horizontal layout does not have it.
     */
    private static void applyTheme() {
        if (nightMode) {
            slotsLayout.setBackgroundResource(R.drawable.bg_notification_item_night);
            distanceOneText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
            setShadowColor(distanceOneText, R.color.black);
            distanceTwoText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
            setShadowColor(distanceTwoText, R.color.black);
            if (useSeparateSpeedViews) {
                speedOneText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
                setShadowColor(speedOneText, R.color.black);
                speedTwoText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
                setShadowColor(speedTwoText, R.color.black);
            } else {
                speedText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
                setShadowColor(speedText, R.color.black);
                if (speedMeasureText != null) {
                    speedMeasureText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
                    setShadowColor(speedMeasureText, R.color.black);
                }
            }
            progressBar.setProgressColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
            progressBar.setLabelColor(slotsLayout.getContext().getResources().getColor(R.color.text_system_alert));
            progressBar.setTrackColor(slotsLayout.getContext().getResources().getColor(R.color.bg_system_alert));
        } else {
            slotsLayout.setBackgroundResource(R.drawable.bg_notification_item_day);
            distanceOneText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
            setShadowColor(distanceOneText, R.color.light_gray);
            distanceTwoText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
            setShadowColor(distanceTwoText, R.color.light_gray);
            if (useSeparateSpeedViews) {
                speedOneText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
                setShadowColor(speedOneText, R.color.light_gray);
                speedTwoText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
                setShadowColor(speedTwoText, R.color.light_gray);
            } else {
                speedText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
                setShadowColor(speedText, R.color.light_gray);
                if (speedMeasureText != null) {
                    speedMeasureText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
                    setShadowColor(speedMeasureText, R.color.light_gray);
                }
            }
            progressBar.setProgressColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
            progressBar.setLabelColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
            progressBar.setTrackColor(slotsLayout.getContext().getResources().getColor(R.color.light_gray));
        }

        if (schemesEnabled) {
            schemesObjects.applyTheme(slotsLayout.getContext(), nightMode);
        }
    }

    /**
     * Divides the current pixel size by fontScale. At a scale of 1.3, a 26 px text becomes 20 px.
     */
    static void applyFontScale(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() / fontScale);
    }

    /**
     * Keeps the existing shadow radius and offsets and swaps only the color.
     */
    private static void setShadowColor(TextView textView, int colorId) {
        textView.setShadowLayer(textView.getShadowRadius(), textView.getShadowDx(), textView.getShadowDy(), slotsLayout.getContext().getResources().getColor(colorId));
    }

    /**
     * Asks the engine to block the hazard in the given slot index. Skipped when the views are
     * released, since the toast needs their context.
     */
    private static void blockHazard(int slot) {
        if (slotsLayout != null) {
            RadarDetectorEngine.nativeBlockHazardAtSlot(slot);
            UIHelper.showToast(slotsLayout.getContext(), slotsLayout.getContext().getString(R.string.op_hazard_has_blocked));
        }
    }

    /**
     * Drops every static view reference so none of them keeps a finished activity's views alive.
     * It can run several times in one teardown, from sendFinishBroadcast, closeActivity and
     * onDestroy.
     */
    static void releaseViews() {
        if (schemesEnabled) {
            schemesObjects.release();
        }

        slotsLayout = null;
        slotOne = null;
        slotTwo = null;
        slotSpeed = null;
        slotSpeedOne = null;
        slotSpeedTwo = null;

        distanceOneText = null;
        signOneExtraImage = null;
        signOneExtraExtraImage = null;
        distanceTwoText = null;
        signTwoExtraImage = null;
        signTwoExtraExtraImage = null;
        speedText = null;
        speedMeasureText = null;
        speedOneText = null;
        speedTwoText = null;
        progressBar = null;

        hazardObjects.release();
        votesObjects.release();
    }

    /**
     * The early return keeps the first pause time, so repeated taps do not extend the 15-second
     * window that updateNotification checks.
     */
    private void pauseNotification() {
        if (MainService.overlayPaused) return;
        MainService.overlayPaused = true;
        MainService.pausedTime = System.currentTimeMillis();
        closeActivity();
    }

    /**
     * finishReceiver handles this action by calling finish(). Releasing the views right away makes
     * any updates that arrive before the activity is destroyed stop at the slotTwo check.
     */
    private static void sendFinishBroadcast() {
        Intent in = new Intent("finish_activity");
        NavApplication.get().sendBroadcast(in);
        releaseViews();
    }

    /**
     * Used when only schemes are left to show.
     */
    private static void hideSlots() {
        UIHelper.hideView(progressBar);
        UIHelper.hideView(slotOne);
        UIHelper.hideView(slotTwo);
        if (slotSpeed != null) {
            UIHelper.hideView(slotSpeed);
        }
        if (slotSpeedOne != null) {
            UIHelper.hideView(slotSpeedOne);
        }
        if (slotSpeedTwo != null) {
            UIHelper.hideView(slotSpeedTwo);
        }
    }

    /**
     * Finishes, releases the views and unregisters the receiver at once instead of waiting for
     * onDestroy, which then finds finishReceiver already null.
     */
    private void closeActivity() {
        finish();
        releaseViews();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    /**
     * Back pauses the overlay for 15 seconds instead of only finishing.
     */
    @Override
    public void onBackPressed() {
        pauseNotification();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if ((lastConfigurationTime + 2000) > System.currentTimeMillis()) return;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            closeActivity();
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            closeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 27 and up, showing over the lock screen follows the setting. The window flags
        // below are added on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (Setting.isShowOnLockScreen()) {
                setShowWhenLocked(true);
            }
            setTurnScreenOn(true);
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // This receiver only finishes; view cleanup is done by the sender, sendFinishBroadcast.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals("finish_activity")) {
                    finish();
                }
            }
        };
        // A failed registration is ignored, and finishReceiver stays non-null in that case.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(finishReceiver, new IntentFilter("finish_activity"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(finishReceiver, new IntentFilter("finish_activity"));
            }
        } catch (Exception ignored) {
        }

        // Settings are read once per creation, so later changes apply only to the next instance.
        schemesEnabled = Setting.isSchemesEnabled();
        Configuration conf = NavApplication.get().getResources().getConfiguration();
        fontScale = conf.fontScale;
        layoutSizeSetting = Setting.getNotificationSize();

        nightModeSetting = Setting.getNightMode();
        nightMode = isNightMode();

        int viewId = 0;
        int position = Setting.getNotificationPosition();

        // Positions along the vertical middle use the vertical layouts
        if (position == 3 || position == 4 || position == 5) {
            // Positions 9, 10 and 11 get the same gravity as 3, 4 and 5 below but keep the
            // horizontal layouts.
            useSeparateSpeedViews = true;
        } else {
            useSeparateSpeedViews = false;
        }

        if (layoutSizeSetting == 1) {
            viewId = useSeparateSpeedViews ? R.layout.itm_notification_large_ver : R.layout.itm_notification_large_hor;
        } else if (layoutSizeSetting == 2) {
            viewId = useSeparateSpeedViews ? R.layout.itm_notification_small_ver : R.layout.itm_notification_small_hor;
        } else {
            viewId = useSeparateSpeedViews ? R.layout.itm_notification_medium_ver : R.layout.itm_notification_medium_hor;
        }

        setContentView(viewId);

        slotsLayout = findViewById(R.id.slots);
        // Unless a transparent background is chosen, the whole window behind the slots is painted
        // black.
        if (!Setting.isTransparentBackground()) {
            slotsLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.black));
        }

        slotOne = findViewById(R.id.slot_one);
        distanceOneText = findViewById(R.id.notification_distance_one);
        applyFontScale(distanceOneText);
        signOneExtraImage = findViewById(R.id.notification_sign_one_extra);
        signOneExtraExtraImage = findViewById(R.id.notification_sign_one_extra_extra);

        slotTwo = findViewById(R.id.slot_two);
        // Slot two's children are looked up inside slotTwo rather than in the whole window.
        distanceTwoText = slotTwo.findViewById(R.id.notification_distance_two);
        applyFontScale(distanceTwoText);
        signTwoExtraImage = slotTwo.findViewById(R.id.notification_sign_two_extra);
        signTwoExtraExtraImage = slotTwo.findViewById(R.id.notification_sign_two_extra_extra);

        // Both helpers get the fontScale and nightMode computed above, so those must be set before
        // this point.
        hazardObjects.init(slotsLayout, fontScale, nightMode);
        votesObjects.init(slotsLayout, fontScale, nightMode);

        slotSpeed = findViewById(R.id.slot_speed);
        slotSpeedOne = findViewById(R.id.slot_speed_one);
        slotSpeedTwo = findViewById(R.id.slot_speed_two);

        if (useSeparateSpeedViews) {
            speedOneText = findViewById(R.id.notification_speed_one);
            applyFontScale(speedOneText);
            speedTwoText = findViewById(R.id.notification_speed_two);
            applyFontScale(speedTwoText);
        } else {
            speedText = slotsLayout.findViewById(R.id.notification_speed);
            applyFontScale(speedText);
            // The large horizontal layout has no unit view; updateSlot puts the unit into the
            // speed spannable for that size instead.
            if (layoutSizeSetting != 1) {
                speedMeasureText = findViewById(R.id.notification_speed_measure);
                applyFontScale(speedMeasureText);
            }
        }

        progressBar = findViewById(R.id.navigation_progress);

        if (schemesEnabled) {
            schemesObjects.init(slotsLayout, fontScale, useSeparateSpeedViews);
        }

        // Position 0 and any value not listed keep the top-start default.
        FrameLayout.LayoutParams slotsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        slotsLayoutParams.gravity = Gravity.START | Gravity.TOP;
        if (position == 1) {
            slotsLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (position == 2) {
            slotsLayoutParams.gravity = Gravity.TOP | Gravity.END;
        } else if (position == 3) {
            slotsLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (position == 4) {
            slotsLayoutParams.gravity = Gravity.CENTER;
        } else if (position == 5) {
            slotsLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        } else if (position == 6) {
            slotsLayoutParams.gravity = Gravity.BOTTOM | Gravity.START;
        } else if (position == 7) {
            slotsLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (position == 8) {
            slotsLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        } else if (position == 9) {
            slotsLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (position == 10) {
            slotsLayoutParams.gravity = Gravity.CENTER;
        } else if (position == 11) {
            slotsLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }
        slotsLayout.setLayoutParams(slotsLayoutParams);

        setupClickListeners();

        // A tap anywhere on the layout outside the slots pauses the overlay.
        slotsLayout.setOnClickListener(v -> onLayoutClick(v));

        // Runs last because it styles every view found above.
        applyTheme();
    }

    private void onLayoutClick(View view) {
        pauseNotification();
    }

    /**
     * A short tap hands slot 0 to the camera helper.
     */
    private static void onSlotOneClick(View view) {
        hazardObjects.onSlotClick(0);
    }

    /**
     * A long press blocks the hazard. Returning true consumes the press, so no click follows it.
     */
    private static boolean onSlotOneLongClick(View view) {
        blockHazard(0);
        return true;
    }

    private static void onSlotTwoClick(View view) {
        hazardObjects.onSlotClick(1);
    }

    private static boolean onSlotTwoLongClick(View view) {
        blockHazard(1);
        return true;
    }

    /**
     * Slot two's listeners are attached only when slot one also exists.
     */
    private void setupClickListeners() {
        if (slotOne == null) return;
        slotOne.setOnClickListener(v -> onSlotOneClick(v));
        slotOne.setOnLongClickListener(v -> onSlotOneLongClick(v));

        if (slotTwo == null) return;
        slotTwo.setOnClickListener(v -> onSlotTwoClick(v));
        slotTwo.setOnLongClickListener(v -> onSlotTwoLongClick(v));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is removed on a background task, matching how onResume adds it.
        TaskRunner.run(new Runnable() {
            public void run() {
                LocationAnalyzer.INSTANCE.removeObserver(locationObserver);
            }
        });

        isShowing = false;
        releaseViews();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The background task waits for AppState to be ready, initializes the core, renderer and
     * location analyzer if needed, then subscribes to locations. The refreshHazards call below
     * runs at once on the main thread and may do nothing if the core is not initialized yet; in
     * that case the observer delivers the first update.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SystemHelper.setImmersiveMode(true, getWindow());

        TaskRunner.run(new Runnable() {
            public void run() {
                if (!AppState.isReady()) {
                    return;
                }

                NavApplication app = NavApplication.get();

                if (!app.isCoreInitialized()) {
                    if (!app.initPlatformAndCore()) {
                        return;
                    }

                    if (!NavFragment.createRender()) {
                        return;
                    }

                    LocationAnalyzer.INSTANCE.initialize();
                }

                LocationAnalyzer.INSTANCE.addObserver(locationObserver, false);
            }
        });

        refreshHazards();
    }

    /**
     * Only setting 2 forces night; setting 3 asks the engine whether it is actually night.
     */
    public static boolean isNightMode() {
        return nightModeSetting == 2 || (nightModeSetting == 3 && NavigationEngine.nativeIsActuallyNight());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only touches that no child view consumes arrive here. A finger lift pauses the overlay; all
     * other actions are left unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pauseNotification();
            return true;
        }
        return false;
    }

    /**
     * Leaving through Home or a similar user action pauses the overlay instead of letting it stay.
     */
    @Override
    public void onUserLeaveHint() {
        pauseNotification();
    }
}
