/*
 * Runs a bound foreground service that keeps a persistent notification with quick-add buttons and
 * draws a floating overlay over other apps, showing up to two approaching hazards with their
 * distance, the current speed and an approach progress bar. Static methods start and stop the
 * service under a shared lock, and onCreate publishes the instance once it has entered the
 * foreground. onHazardsUpdated handles each update: it filters hazards and schemes, builds the
 * overlay on first need through createOverlay (or opens a lock-screen activity instead), then
 * binds the first two hazards into the two slots. The overlay's views live in static fields that
 * createOverlay fills and removeOverlay clears, so the other methods check for them or rely on
 * them being set. Taps pause updates for 15 seconds, long presses block a hazard, and hideOverlay
 * fades the overlay out before removing it.
 */
package com.norbetra.antiradar.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.norbetra.antiradar.AppDefines;
import com.norbetra.antiradar.ExitActivity;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.OnLockedScreenActivity;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.core.FeatureState;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.SeqScheme;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;
import com.norbetra.antiradar.widget.LineProgress;

import java.util.ArrayList;
import java.util.List;

public class MainService extends Service
{
    /**
     * Second feature icon of slot two; createOverlay sets it and removeOverlay clears it together
     * with the other slot views.
     */
    static ImageView signTwoExtraExtraImage;

    /**
     * Returned by onBind; getService hands a local binding client the running service.
     */
    public class MyBinder extends Binder
    {
        MainService getService()
        {
            return MainService.this;
        }
    }

    /**
     * Also set as the overlay view's tag in createOverlay.
     */
    private static final String tag = MainService.class.getSimpleName();

    /**
     * Set in onCreate and cleared in stopMainService, both under lock; startMainService and
     * stopMainService treat null as no running service.
     */
    public static MainService instance;

    /**
     * The binding made by startMainService; its callbacks do nothing, and it exists so
     * stopMainService has a connection to unbind.
     */
    public static ServiceConnection serviceConnection;
    /**
     * Guards instance and the start and stop sequences, so two callers can't start or stop the
     * service at the same time.
     */
    private static final Object lock = new Object();
    /**
     * True from startMainService until stopMainService; onDestroy sends the restart broadcast only
     * while it is still true, so an explicit stop triggers no restart.
     */
    private static boolean started = false;
    /**
     * Holds the last value given to startMainService or updateNotification; onCreate builds the
     * first notification from it.
     */
    private static boolean cancelable;
    /**
     * Fixed when the overlay is created, so a change of the theme setting shows only after the
     * overlay is rebuilt.
     */
    private static boolean nightMode = false;
    /**
     * System font scale read in createOverlay; overlay text sizes are divided by it to undo that
     * scaling.
     */
    private static float fontScale;
    /**
     * Reread from the schemes setting only when a new overlay is built, which keeps the
     * schemesPanel init in createOverlay paired with its release in removeOverlay.
     */
    private static boolean extraSlotsEnabled = false;
    private final IBinder binder = new MyBinder();
    /**
     * Milliseconds since the epoch, set through setCallStartTime; 0 means no call has been
     * recorded.
     */
    private static long callStartTime = 0;
    private static long voiceStartTime = 0;

    /**
     * Helpers for parts of the overlay: cameraPanel and votesPanel are always initialized in
     * createOverlay and released in removeOverlay, while schemesPanel is handled only when extra
     * slots are enabled.
     */
    static CameraPanel cameraPanel = new CameraPanel();
    static VotesObjects votesPanel = new VotesObjects();
    static SchemesObjects schemesPanel = new SchemesObjects();

    /**
     * Does nothing while a service instance exists. Binds with auto-create and also starts the
     * service, so it is not tied to the binding alone; on Android 8.0 and later the start is a
     * foreground start.
     */
    protected static void startMainService(final boolean cancelable)
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                // Stored before binding because onCreate reads it when building the first
                // notification.
                MainService.cancelable = cancelable;

                final Intent serviceIntent = new Intent(NavApplication.get(), MainService.class);
                serviceConnection = new ServiceConnection()
                {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {}
                    @Override
                    public void onServiceDisconnected(ComponentName name) {}
                };
                // BIND_AUTO_CREATE makes the binding itself create the service; BIND_IMPORTANT
                // asks the system to treat the service as important to the client.
                NavApplication.get().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    try
                    {
                        // The foreground start is posted to the main thread, so the try covers
                        // only the posting; the start itself runs later, outside the try.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> startForegroundIntent(serviceIntent));
                        NavApplication.get().setStarted(true);
                    }
                    catch (Exception e) {}
                }
                else
                    NavApplication.get().startService(serviceIntent);
                started = true;
            }
        }
    }

    /**
     * Needs API 26 and is reached only from the Android 8.0 branch of startMainService; it obliges
     * the service to call startForeground, which onCreate does.
     */
    private static void startForegroundIntent(Intent intent)
    {
        NavApplication.get().startForegroundService(intent);
    }

    /**
     * Removes the overlay first, then drops the binding, takes the notification down with
     * stopForeground(true), stops the service and clears the static state so startMainService can
     * run again.
     */
    protected static void stopMainService()
    {
        synchronized (lock)
        {
            if (instance != null)
            {
                removeOverlay();

                if (serviceConnection != null)
                    NavApplication.get().unbindService(serviceConnection);

                // Failures here are ignored so that stopSelf and the state reset still run.
                try{
                    instance.stopForeground(true);
                }catch (Exception ignored){}

                instance.stopSelf();
                // Clearing started here means the later onDestroy sends no restart broadcast.
                instance = null;
                started = false;
                serviceConnection = null;
                MainServiceTrigger.onServiceStopped();
            }
        }
    }

    // ===============================
    // Receiver Handle
    // ===============================
    private static BroadcastReceiver screenReceiver = null;

    /**
     * Hides the overlay when the screen turns off; screen-on is in the filter but leads to no
     * action. createOverlay registers it and removeOverlay unregisters it, both only on Android
     * 8.1 and later.
     */
    private static void registerScreenReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                    MainService.hideOverlay();
            }
        };

        NavApplication.get().registerReceiver(screenReceiver, filter);
    }

    /**
     * An IllegalArgumentException means the receiver was not registered, and only then is the
     * field reset to null; after a successful unregister the field keeps the old receiver until
     * registerScreenReceiver replaces it.
     */
    private static void unregisterScreenReceiver()
    {
        try
        {
            NavApplication.get().unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e)
        {
            screenReceiver = null;
        }
    }

    // ========================================

    static View overlayView = null;
    /**
     * Container whose background applySpeedStyle changes with the speeding state and applyTheme
     * changes with day or night.
     */
    static View slotsView = null;
    static View slotOneView = null;
    static View slotTwoView = null;
    static View slotSpeedView = null;
    static View slotSpeedOneView = null;
    static View slotSpeedTwoView = null;
    static TextView distanceOneText;
    static TextView distanceTwoText;
    static ImageView signOneExtraImage;
    static ImageView signOneExtraExtraImage;
    static ImageView signTwoExtraImage;

    static TextView speedText;
    static TextView speedMeasureText;
    static TextView speedOneText;
    static TextView speedTwoText;
    static LineProgress navigationProgress;

    /**
     * True for positions 3 to 5. It picks the layout and decides whether each slot has its own
     * speed text (vertical) or both share one (horizontal).
     */
    static boolean verticalLayout = false;


    /**
     * Distance to the slot-one hazard when it was first seen; the progress bar measures the
     * approach against it.
     */
    static double baseDistance;

    /**
     * Night mode setting read in createOverlay: 2 forces night, 3 follows the engine's day and
     * night, and any other value gives day.
     */
    static int themeSetting = 0;
    /**
     * 1 selects the large layout and dimensions, 2 the small ones. createOverlay treats any other
     * value as medium, while bindHazardSlot picks medium dimensions only for 0 and small for the
     * rest.
     */
    static int sizeSetting = 0;

    /**
     * False only while hideOverlay's fade-out runs. During that time onHazardsUpdated skips
     * updates and repeated hideOverlay calls return early, until removeOverlay sets it back.
     */
    public static boolean overlayReady = true;

    /**
     * getTextSize returns pixels that already include the system font scale, so dividing undoes
     * it: 30 px at font scale 1.5 becomes 20 px. Call it once per freshly inflated view, because a
     * second call would shrink the text again.
     */
    static void scaleTextSize(final TextView view)
    {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() / fontScale);
    }
    /**
     * Keeps the radius and offsets from the layout and changes only the color; overlayView must be
     * set, since its context resolves the color.
     */
    private static void applyTextShadow(final TextView view, final int shadowColorRes){
        view.setShadowLayer(view.getShadowRadius(), view.getShadowDx(), view.getShadowDy(),
                overlayView.getContext().getResources().getColor(shadowColorRes));
    }

    /**
     * A keyguard that restricts input counts as locked. Otherwise a non-interactive screen also
     * counts as locked, so a screen that is off but not secured is still treated as locked.
     */
    public static boolean isDeviceLocked(Context context)
    {
        boolean isLocked;
        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        if (!isLocked) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isLocked = !powerManager.isInteractive();
        }
        return isLocked;
    }

    /**
     * True for 6000 ms after the recorded call start: with callStartTime 10000 it is true up to
     * 15999 and false from 16000. A value of 0 never suppresses.
     */
    public static boolean isCallSuppressed()
    {
        return (callStartTime != 0 && callStartTime + 6000 > System.currentTimeMillis());
    }
    /**
     * Uses the same 6000 ms window, driven by voiceStartTime; onHazardsUpdated checks only the
     * call window.
     */
    public static boolean isVoiceSuppressed()
    {
        return (voiceStartTime != 0 && voiceStartTime + 6000 > System.currentTimeMillis());
    }

    public static void setCallStartTime(long callStartTime)
    {
        MainService.callStartTime = callStartTime;
    }

    public static void setVoiceStartTime(long voiceStartTime)
    {
        MainService.voiceStartTime = voiceStartTime;
    }

    public static boolean isNightMode(){
        return themeSetting == 2
                || (themeSetting == 3 && NavigationEngine.nativeIsActuallyNight());
    }

    /**
     * Does nothing without a running service. Posting under the foreground notification's ID
     * replaces the shown notification, and cancelable is stored so a later onCreate uses the same
     * value.
     */
    public static void updateNotification(final boolean cancelable)
    {
        if (instance == null)
            return;
        final NotificationManager notificationManager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            MainService.cancelable = cancelable;
            notificationManager.notify(AppDefines.NOTIFICATION_ID.FOREGROUND_SERVICE, instance.buildNotification(cancelable));
        }
    }


    /**
     * Runs when the fade-in ends, so taps during the fade do nothing. If the overlay was removed
     * in the meantime, slotOneView is null and no listener is set; without a second slot, only the
     * root and slot one respond.
     */
    private static void setupClickListeners()
    {
        if(slotOneView==null) return;
        overlayView.setOnClickListener(MainService::onRootClick);
        slotOneView.setOnClickListener(MainService::onSlotOneClick);
        slotOneView.setOnLongClickListener(MainService::onSlotOneLongClick);
        if(slotTwoView==null) return;
        slotTwoView.setOnClickListener(MainService::onSlotTwoClick);
        slotTwoView.setOnLongClickListener(MainService::onSlotTwoLongClick);
    }

    /**
     * Position and sign type of the hazard last shown in slot one; a change in any of them marks a
     * new hazard and resets baseDistance. Starting the sign type at -1 makes a first hazard of any
     * other type count as new.
     */
    static double lastSignType = -1;
    static double lastLongitude = 0;
    static double lastLatitude = 0;

    /**
     * Builds the overlay once and returns at once while overlayView is set, so settings are reread
     * only after removeOverlay. Settings are read before inflating because size and position
     * choose the layout.
     */
    private static void createOverlay() {
        if(overlayView!=null) return;
        extraSlotsEnabled = Setting.isSchemesEnabled();
        fontScale = NavApplication.get().getResources().getConfiguration().fontScale;

        MainServiceTrigger.initialize();
        sizeSetting = Setting.getNotificationSize();
        themeSetting = Setting.getNightMode();
        nightMode = isNightMode();

        final WindowManager windowManager = (WindowManager) NavApplication.get().getSystemService(Context.WINDOW_SERVICE);
        int position = Setting.getNotificationPosition();

        // Positions 3, 4 and 5 use vertical layouts. Positions 9, 10 and 11 share their gravity
        // but keep the horizontal layout, and 0 or any unlisted value stays at the top start.
        verticalLayout = (position == 3) || (position == 4) || (position == 5);

        // 1 inflates the large layout, 2 the small one, any other value the medium one.
        if (sizeSetting == 1)
        {
            overlayView = View.inflate(NavApplication.get().getApplicationContext(), verticalLayout ? R.layout.itm_notification_large_ver : R.layout.itm_notification_large_hor, null);
        }
        else
        {
            if (sizeSetting == 2)
            {
                overlayView = View.inflate(NavApplication.get().getApplicationContext(), verticalLayout ? R.layout.itm_notification_small_ver : R.layout.itm_notification_small_hor, null);
            }
            else
                overlayView = View.inflate(NavApplication.get().getApplicationContext(), verticalLayout ? R.layout.itm_notification_medium_ver : R.layout.itm_notification_medium_hor, null);
        }
        overlayView.setTag(tag);

        slotsView = overlayView.findViewById(R.id.slots);

        slotOneView = overlayView.findViewById(R.id.slot_one);
        distanceOneText = overlayView.findViewById(R.id.notification_distance_one);
        scaleTextSize(distanceOneText);
        signOneExtraImage = overlayView.findViewById(R.id.notification_sign_one_extra);
        signOneExtraExtraImage = overlayView.findViewById(R.id.notification_sign_one_extra_extra);
        slotTwoView = overlayView.findViewById(R.id.slot_two);
        // Slot two's views are looked up inside slotTwoView, so every layout must contain
        // slot_two.
        distanceTwoText = slotTwoView.findViewById(R.id.notification_distance_two);
        scaleTextSize(distanceTwoText);
        signTwoExtraImage = slotTwoView.findViewById(R.id.notification_sign_two_extra);
        signTwoExtraExtraImage = slotTwoView.findViewById(R.id.notification_sign_two_extra_extra);
        // Both panels read fontScale and nightMode, which is why those are set before this point.
        cameraPanel.init(overlayView, fontScale, nightMode);
        votesPanel.init(overlayView, fontScale, nightMode);
        slotSpeedView = overlayView.findViewById(R.id.slot_speed);
        slotSpeedOneView = overlayView.findViewById(R.id.slot_speed_one);
        slotSpeedTwoView = overlayView.findViewById(R.id.slot_speed_two);
        // Vertical layouts have one speed text per slot; horizontal ones have a single shared
        // text. Horizontal layouts also have a separate unit text, except the large layout, where
        // bindHazardSlot puts the unit into the speed text.
        if (verticalLayout) {
            speedOneText = overlayView.findViewById(R.id.notification_speed_one);
            scaleTextSize(speedOneText);
            speedTwoText = overlayView.findViewById(R.id.notification_speed_two);
            scaleTextSize(speedTwoText);
        } else {
            speedText = overlayView.findViewById(R.id.notification_speed);
            scaleTextSize(speedText);
            if (sizeSetting != 1) {
                speedMeasureText = overlayView.findViewById(R.id.notification_speed_measure);
                scaleTextSize(speedMeasureText);
            }
        }

        navigationProgress = overlayView.findViewById(R.id.navigation_progress);
        if (extraSlotsEnabled) schemesPanel.init(overlayView, fontScale, verticalLayout);

        WindowManager.LayoutParams params;

        // With the lock-screen setting, the window may show over the keyguard and turn the screen
        // on. Both variants keep the screen on, carry FLAG_DISMISS_KEYGUARD and never take focus,
        // so key input still goes to the app underneath.
        boolean lockedScreen = Setting.isShowOnLockScreen();
        int layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        int layoutFlags;
        if (lockedScreen) {
            // TYPE_APPLICATION_OVERLAY exists only from Android 8.0, so older versions get the
            // older system window types.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            layoutFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutFlags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Wraps its content at offset 0,0 from the gravity corner; RGBA_8888 gives the window an
        // alpha channel, so the view's alpha fades show what lies beneath.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                0,0,
                layoutType,
                layoutFlags,
                PixelFormat.RGBA_8888
        );

        params.gravity = Gravity.START | Gravity.TOP;

        if (position == 1)
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        else if(position == 2)
            params.gravity = Gravity.END | Gravity.TOP;
        else if(position == 3)
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        else if(position == 4)
            params.gravity = Gravity.CENTER;
        else if(position == 5)
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        else if(position == 6)
            params.gravity = Gravity.START | Gravity.BOTTOM;
        else if(position == 7)
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        else if(position == 8)
            params.gravity = Gravity.END | Gravity.BOTTOM;
        else if(position == 9)
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        else if(position == 10)
            params.gravity = Gravity.CENTER;
        else if(position == 11)
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

        overlayView.setVisibility(View.VISIBLE);

        // Without a window manager, or when addView throws (for example when the overlay
        // permission is missing), overlayView is reset so a later update tries again.
        if(windowManager==null){
            overlayView = null;
            return;
        }
        try {
            windowManager.addView(overlayView, params);
            windowManager.updateViewLayout(overlayView, params);
        }catch(Exception e){
            overlayView = null;//Restore state
            return;
        }

        // Starts transparent and fades in over 500 ms; click listeners are attached only when the
        // fade ends.
        overlayView.setAlpha(0);
        overlayView.animate().setDuration(500).alpha(1f).setListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                //Make Overlay Clickable
                setupClickListeners();
            }
        });

        // Register Receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            registerScreenReceiver();

        // Runs last because it colors the views found above. In horizontal layouts speedOneText
        // and speedTwoText are null, and applyTheme avoids them by checking verticalLayout.
        applyTheme();
    }

    /**
     * Blocks the hazard shown in slot two; returning true consumes the press, so no click follows.
     */
    private static boolean onSlotTwoLongClick(final View view) {
        blockHazardAtSlot(1);
        return true;
    }

    /**
     * Fills slot index (0 or 1) from one hazard: feature icons, distance, speed with its colors,
     * and for slot 0 the approach progress bar. ttsSpeedLimit and ttsSpeedExceeded are margins
     * above the limit, passed on to applySpeedStyle.
     */
    private static void bindHazardSlot(final int index, final HazardState hazard, final int ttsSpeedLimit, final int ttsSpeedExceeded) {
        cameraPanel.update(index, hazard);
        votesPanel.update(index, hazard);
        final TextView distanceText = (index==0)?distanceOneText:distanceTwoText;
        final ImageView signExtra = index == 0 ? signOneExtraImage : signTwoExtraImage;
        final ImageView signExtraExtra = index == 0 ? signOneExtraExtraImage : signTwoExtraExtraImage;
        final TextView speedView = (index==0)?speedOneText:speedTwoText;
        // Sign type 1 hides both feature icons. Otherwise the first two features flagged for local
        // notification with a nonzero type fill the two icons in list order; any further ones are
        // dropped, and an icon left without a feature is hidden.
        if(hazard.mFeatures != null && !hazard.mFeatures.isEmpty() && hazard.signType != 1) {
            boolean firstSet = false;
            boolean secondSet = false;

            for(int i = 0; i < hazard.mFeatures.size(); i++) {
                final FeatureState item = hazard.mFeatures.get(i);
                if(item.localNotification && item.type != 0) {
                    if (!firstSet) {
                        FeatureState.FeatureSign.getFeatureSign(item.type, nightMode).setFeatureDrawable(signExtra);
                        firstSet = true;
                    } else if (!secondSet) {
                        FeatureState.FeatureSign.getFeatureSign(item.type, nightMode).setFeatureDrawable(signExtraExtra);
                        secondSet = true;
                    }
                }
            }
            UIHelper.showViewIf(firstSet, signExtra);
            UIHelper.showViewIf(secondSet, signExtraExtra);
        } else {
            UIHelper.hideViews(signExtra, signExtraExtra);
        }
        // A distance of -1 shows the average label instead of a number, and further down it also
        // hides the progress bar.
        if (hazard.dist == -1) {
            final String strDistance = NavApplication.get().getString(R.string.average) + "     ";
            if (distanceText != null)
                distanceText.setText(strDistance);
        }
        else{
            int additionalDimen = 0;
            int textSizeDimen = 0;
            // The dimensions are divided by fontScale, matching scaleTextSize, so the spannable
            // also ignores the system font scale. Here 1 is large, 0 medium and any other value
            // small.
            if (sizeSetting == 1)
            {
                textSizeDimen = R.dimen.text_size_notification_large;
                additionalDimen = R.dimen.text_size_notification_large_additional;
            }
            else
            {
                if (sizeSetting == 0)
                {
                    textSizeDimen = R.dimen.text_size_notification_medium;
                    additionalDimen = R.dimen.text_size_notification_medium_additional;
                }
                else
                {
                    textSizeDimen = R.dimen.text_size_notification_small;
                    additionalDimen = R.dimen.text_size_notification_small_additional;
                }
            }
            if(overlayView!=null && overlayView.getContext()!=null && distanceText!=null)
                distanceText.setText(StringHelper.buildSpannable(
                        (int)(UIHelper.getDimension(overlayView.getContext(), textSizeDimen)/fontScale),
                        (int)(UIHelper.getDimension(overlayView.getContext(), additionalDimen)/fontScale),
                        UnitFormatter.formatDistance(hazard.dist),
                        UnitFormatter.formatDistanceUnit(overlayView.getContext(), hazard.dist, true)));
        }

        // Only sign type 0 carries a speed limit; for any other type maxSpeed stays 0, which turns
        // off every speeding color and background in applySpeedStyle.
        int maxSpeed = 0;

        if(hazard.signType == 0){
            maxSpeed = (int)hazard.limit;
        }

        // In horizontal layouts only slot 0 writes its speed, into the shared text, so a second
        // hazard's speed is not shown. The large layout puts the unit into the same text, and the
        // other sizes use speedMeasureText.
        if (verticalLayout)
        {
            applySpeedStyle(speedView, hazard.speed, maxSpeed, ttsSpeedLimit, ttsSpeedExceeded);
            speedView.setText(UnitFormatter.formatSpeed(hazard.speed));
        }
        else
        {
            if (index == 0)
            {
                if(sizeSetting == 1)
                {
                    applySpeedStyle(speedText, hazard.speed, maxSpeed, ttsSpeedLimit, ttsSpeedExceeded);

                    speedText.setText(StringHelper.buildSizedSpannable(NavApplication.get(),
                            R.dimen.text_size_speed_notification_medium, R.dimen.text_size_speed_notification_medium_additional,
                            UnitFormatter.formatSpeed(hazard.speed), UnitFormatter.getSpeedUnit(NavApplication.get())));
                }
                else
                {
                    applySpeedStyle(speedText, hazard.speed, maxSpeed, ttsSpeedLimit, ttsSpeedExceeded);
                    applySpeedStyle(speedMeasureText, hazard.speed, maxSpeed, ttsSpeedLimit, ttsSpeedExceeded);
                    speedText.setText(UnitFormatter.formatSpeed(hazard.speed));
                    speedMeasureText.setText(UnitFormatter.getSpeedUnit(NavApplication.get()));
                }
            }
        }
        // The progress bar follows slot 0 only.
        if (index == 0) {
            if(lastLongitude!=hazard.lon || lastLatitude!=hazard.lat || lastSignType!=hazard.signType){
                lastLongitude = hazard.lon;
                lastLatitude = hazard.lat;
                lastSignType = hazard.signType;
                baseDistance = hazard.dist;
            }
            // Share of the approach already covered. For example, baseDistance 800 and dist 200
            // give 100 - 25 = 75, and the vertical bar gets 25. On first sight dist equals
            // baseDistance, giving 0, so the bar starts anew for each hazard.
            final int percentage = 100 - (int) ((hazard.dist / baseDistance) * 100);
            // Values outside 0 to 99 leave the bar as it was: 100 when dist is 0, and below 0 once
            // dist grows past baseDistance. If baseDistance is 0, the division gives NaN or
            // infinity, which casts to 0 or an extreme int, so the result also falls outside the
            // range.
            if (percentage >= 0 && percentage < 100) {
                UIHelper.showView(navigationProgress);
                navigationProgress.setProgress(verticalLayout ? 100 - percentage : percentage);
            }
            if (hazard.dist == -1) {
                UIHelper.hideView(navigationProgress);
            }
        }
    }

    /**
     * Sets the text color and the shared slotsView background from how far currentSpeed is above
     * maxSpeed; a maxSpeed of 0 means no limit and gives the plain style.
     */
    private static void applySpeedStyle(final TextView speedText,
                                        final double currentSpeed,
                                        final double maxSpeed,
                                        final int ttsSpeedLimit,
                                        final int ttsSpeedExceeded)
    {
        // By day, only a speed more than 20 above the limit turns the text white; at night every
        // case uses the night text color.
        if (maxSpeed > 0 && currentSpeed > maxSpeed + 20)
        {
            speedText.setTextColor(
                    NavApplication.get().getResources().getColor(
                            nightMode ? R.color.textRDMainNight : R.color.white));
        }
        else
        {
            if(maxSpeed > 0 && currentSpeed > maxSpeed + 5)
                speedText.setTextColor(NavApplication.get().getResources().getColor(nightMode ? R.color.textRDMainNight : R.color.textRDMain));
            else
                speedText.setTextColor(NavApplication.get().getResources().getColor(nightMode ? R.color.textRDMainNight : R.color.textRDMain));
        }

        // Checked in this order, so red wins when both margins are passed: with limit 60,
        // ttsSpeedLimit 20 and ttsSpeedExceeded 10, speed 75 gives yellow and 85 gives red.
        // slotsView is shared, so in vertical layouts the slot bound last, slot 1, decides the
        // background.
        if(maxSpeed > 0 && currentSpeed > maxSpeed + ttsSpeedLimit){
            slotsView.setBackgroundResource(nightMode ? R.drawable.bg_notification_item_red_night : R.drawable.bg_notification_item_red_day);
        } else if(maxSpeed > 0 && currentSpeed > maxSpeed + ttsSpeedExceeded){
            slotsView.setBackgroundResource(nightMode ? R.drawable.bg_notification_item_yellow_night : R.drawable.bg_notification_item_yellow_day);
        } else {
            slotsView.setBackgroundResource(nightMode ? R.drawable.bg_notification_item_night : R.drawable.bg_notification_item_day);
        }
    }

    /**
     * Shows slot two and its speed view only when twoSlots is set and applies UIHelper.showView
     * to the other slot views. hideSlots applies UIHelper.hideView to the same set, and each update calls one of the
     * two before binding.
     */
    private static void showSlotsForCount(boolean twoSlots) {
        // The bar is shown here and may be hidden again by bindHazardSlot for a distance of -1;
        // the null checks let this run after removeOverlay has cleared the views.
        if (navigationProgress != null)
            UIHelper.showView(navigationProgress);
        if (slotOneView != null)
            UIHelper.showView(slotOneView);
        if (slotTwoView != null)
            UIHelper.showViewIf(twoSlots, slotTwoView);
        if (slotSpeedView != null)
            UIHelper.showView(slotSpeedView);
        if (slotSpeedOneView != null)
            UIHelper.showView(slotSpeedOneView);
        if(slotSpeedTwoView != null) {
            UIHelper.showViewIf(twoSlots, slotSpeedTwoView);
        }
    }

    /**
     * Used when only schemes remain to show or when the lock-screen activity is up; the overlay
     * window itself stays.
     */
    private static void hideSlots() {
        if (navigationProgress != null)
            UIHelper.hideView(navigationProgress);
        if (slotOneView != null)
            UIHelper.hideView(slotOneView);
        if (slotTwoView != null)
            UIHelper.hideView(slotTwoView);
        if (slotSpeedView != null)
            UIHelper.hideView(slotSpeedView);
        if (slotSpeedOneView != null)
            UIHelper.hideView(slotSpeedOneView);
        if (slotSpeedTwoView != null)
            UIHelper.hideView(slotSpeedTwoView);
    }

    /**
     * Checks run in this order: picture-in-picture, notifications off, a fade-out in progress, a
     * recent call, a tap pause. Only after all of them are the lists filtered, the overlay created
     * or the lock-screen activity launched, and the slots bound.
     */
    public static void onHazardsUpdated(final List<HazardState> hazards, final SeqScheme[] schemes, final int ttsSpeedLimit, final int ttsSpeedExceeded)
    {
        if (NavigationEngine.nativeIsPip())
            return;

        if (!Setting.isNotificationsEnabled())
            return;

        if (!overlayReady)
            return;

        if(isCallSuppressed())
            return;

        // Tapped at 100000 ms, updates up to 115000 keep the pause. The first later update clears
        // it but still returns, and the one after that draws.
        if(overlayPaused){
            if(pausedTime+15*1000<System.currentTimeMillis())
                overlayPaused = false;
            return;
        }

        // An empty or null list hides the overlay, unless lock-screen mode on a locked device
        // keeps it.
        if (hazards == null || hazards.size() == 0) {
            hideOverlayIfAppropriate();
            return;
        }

        final List<HazardState> localHazards = new ArrayList<>();
        // Keeps hazards flagged for local notification, excluding signType 2.
        for (int idx = 0;idx < hazards.size();idx++) {
            if (hazards.get(idx).localNotification && hazards.get(idx).signType != 2)
                localHazards.add(hazards.get(idx));
        }

        // Schemes count only when they are flagged for local notifications.
        final List<SeqScheme> localSchemes = new ArrayList<>();
        if(schemes != null && schemes.length > 0){
            for(SeqScheme scheme : schemes){
                if(scheme.isLocalNotifications())
                    localSchemes.add(scheme);
            }
        }

        // Nothing left to show: no hazards, and either no schemes or schemes turned off.
        if (localHazards.isEmpty() && (!extraSlotsEnabled || localSchemes.isEmpty())) {
            hideOverlayIfAppropriate();
            return;
        }

        // A speed below 5 on the first hazard or on the first scheme hides the overlay, and either
        // list alone is enough.
        if((localHazards.size() > 0 && localHazards.get(0).speed < 5)
                || (localSchemes.size() > 0 && localSchemes.get(0).getSpeed() < 5)){
            hideOverlayIfAppropriate();
            return;
        }
        // Creates the overlay, or in lock-screen mode on a locked device opens the lock-screen
        // activity and ends the update. Exceptions are dropped and the update goes on.
        try{
            if(showOverlayWhenLocked()) {
                return;
            }
        }catch(Exception e){
        }

        if(OnLockedScreenActivity.isShowing){
            hideSlots();
            return;
        }
        // slotTwoView is null when no overlay could be built, so nothing is bound.
        if(slotTwoView==null) return;

        // slotsView is passed only when there are no hazards, and null otherwise.
        if (extraSlotsEnabled)
            schemesPanel.update(localSchemes, localHazards.size() > 0 ? null : slotsView, fontScale, nightMode, verticalLayout);

        // At most the first two hazards are shown; the rest are dropped.
        if (localHazards.size() == 0) {
            hideSlots();
        } else if (localHazards.size() == 1) {
            showSlotsForCount(false);
            bindHazardSlot(0, localHazards.get(0), ttsSpeedLimit, ttsSpeedExceeded);
        } else {
            showSlotsForCount(true);
            bindHazardSlot(0, localHazards.get(0), ttsSpeedLimit, ttsSpeedExceeded);
            bindHazardSlot(1, localHazards.get(1), ttsSpeedLimit, ttsSpeedExceeded);
        }
    }

    /**
     * Returns true only in lock-screen mode on Android 8.1 and later with the device locked, and
     * in that case no overlay is created here. In every other case the overlay is created and
     * false is returned.
     */
    private static boolean showOverlayWhenLocked(){
        if(!Setting.isShowOnLockScreen() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)
        {
            createOverlay();
            return false;
        }
        final boolean isLocked = isDeviceLocked(NavApplication.get());
        if(isLocked){
            launchLockedScreen();
            return true;
        } else {
            createOverlay();
            return false;
        }
    }

    /**
     * Mirrors showOverlayWhenLocked: in lock-screen mode on Android 8.1 and later a locked device
     * keeps its overlay; in every other case the overlay is hidden.
     */
    private static void hideOverlayIfAppropriate(){
        if(!Setting.isShowOnLockScreen() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)
            hideOverlay();
        else {
            final boolean isLocked = isDeviceLocked(NavApplication.get());
            if(!isLocked)
                hideOverlay();
        }
    }

    /**
     * isShowing is set before the start so later updates don't launch the activity again;
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context.
     */
    public static void launchLockedScreen(){
        if (!OnLockedScreenActivity.isShowing) {
            OnLockedScreenActivity.isShowing = true;
            OnLockedScreenActivity.lastConfigurationTime = System.currentTimeMillis();
            final Intent intent = new Intent(NavApplication.get(), OnLockedScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NavApplication.get().startActivity(intent);
        }
    }

    /**
     * Does nothing before the core is initialized. A returned direction of 0 or more counts as
     * success, and the object is then saved with a sound and a toast; a negative direction only
     * shows the add_camera_in_motion message.
     */
    public static void addObjectInMotion(final int objectType)
    {
        if (!NavApplication.get().isCoreInitialized())
            return;

        final MapObject mo = NavigationEngine.nativeAddLiveObjectInMotion(objectType);
        if (mo.getDir() >= 0.0)
        {
            AppProfile.INSTANCE.saveObject(NavApplication.get(), mo);
            AudioEngine.INSTANCE.playSignal(2);
            Toast.makeText(NavApplication.get(), R.string.global_object_added, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(NavApplication.get(), R.string.add_camera_in_motion, Toast.LENGTH_LONG).show();
    }

    /**
     * The camera is saved before any check; success is judged only by it having at least one
     * coordinate.
     */
    public static void addCameraInMotion()
    {
        if (!NavApplication.get().isCoreInitialized())
            return;

        final MapObject camera = NavigationEngine.nativeAddCameraInMotion();
        AppProfile.INSTANCE.saveCamera(camera);
        if (camera.getCoords() != null && camera.getCoords().length >= 1)
        {
            AudioEngine.INSTANCE.playSignal(2);
            Toast.makeText(NavApplication.get(), R.string.global_object_added, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(NavApplication.get(), R.string.add_camera_in_motion, Toast.LENGTH_LONG).show();
    }

    /**
     * Reached from the notification's close button; it stops the service first and then exits the
     * app.
     */
    public static class NotificationCloseButtonHandler extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            MainService.stopMainService();
            ExitActivity.exitApplicationWithSystem(context);
        }
    }
    /**
     * onReceive runs on the main thread, so the engine call and the toast happen there, as in the
     * two handlers below.
     */
    public static class NotificationAddStationaryCameraButtonHandler extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            MainService.addCameraInMotion();
        }
    }
    public static class NotificationAddMobileCameraButtonHandler extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            MainService.addObjectInMotion(232);
        }
    }
    public static class NotificationAddMobilePostButtonHandler extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            MainService.addObjectInMotion(233);
        }
    }

    /**
     * A tap anywhere on the overlay pauses updates for 15 seconds; taps during a pause are
     * ignored.
     */
    private static void onRootClick(final View view) {
        if(overlayPaused)
            return;
        pauseOverlayFromTap();
    }
    /**
     * Set by a tap. onHazardsUpdated skips updates while it is set and clears it once pausedTime
     * is more than 15 s old.
     */
    public static boolean overlayPaused = false;
    public static long pausedTime = 0L;

    /**
     * Tells cameraPanel which slot was tapped before pausing.
     */
    private static void onSlotOneClick(final View view) {
        if (overlayPaused)
            return;
        cameraPanel.onSlotClick(0);
        pauseOverlayFromTap();
    }
    private static boolean onSlotOneLongClick(final View view) {
        blockHazardAtSlot(0);
        return true;
    }
    private static void onSlotTwoClick(final View view) {
        if (overlayPaused)
            return;
        cameraPanel.onSlotClick(1);
        pauseOverlayFromTap();
    }
    /**
     * Acts only while an overlay exists. In lock-screen mode on a locked device the overlay stays
     * visible, but updates still stop for the pause.
     */
    private static void pauseOverlayFromTap(){
        if (overlayView != null) {
            overlayPaused = true;
            pausedTime = System.currentTimeMillis();
            hideOverlayIfAppropriate();
        }
    }

    /**
     * The slot index is passed unchanged to the engine, followed by a confirming toast; does
     * nothing without an overlay.
     */
    private static void blockHazardAtSlot(final int slotIdx) {
        if (overlayView == null)
            return;
        RadarDetectorEngine.nativeBlockHazardAtSlot(slotIdx);
        UIHelper.showToast(overlayView.getContext(), overlayView.getContext().getString(R.string.op_hazard_has_blocked));
    }

    /**
     * Colors text, shadows, progress bar and background for the nightMode set by createOverlay,
     * its only caller, and needs the views found there. A null speedMeasureText, as in the large
     * horizontal layout, is skipped.
     */
    private static void applyTheme(){
        if(nightMode){
            slotsView.setBackgroundResource(R.drawable.bg_notification_item_night);
            distanceOneText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMainNight));
            applyTextShadow(distanceOneText, R.color.black);
            distanceTwoText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMainNight));
            applyTextShadow(distanceTwoText, R.color.black);
            if (verticalLayout)
            {
                speedOneText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMainNight));
                applyTextShadow(speedOneText, R.color.black);
                speedTwoText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMainNight));
                applyTextShadow(speedTwoText, R.color.black);
            }
            else
            {
                speedText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMainNight));
                applyTextShadow(speedText, R.color.black);
                if (speedMeasureText != null)
                {
                    speedMeasureText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMainNight));
                    applyTextShadow(speedMeasureText, R.color.black);
                }
            }
            navigationProgress.setProgressColor(overlayView.getContext().getResources().getColor(R.color.textRDMainNight));
            navigationProgress.setLabelColor(overlayView.getContext().getResources().getColor(R.color.text_system_alert));
            navigationProgress.setTrackColor(overlayView.getContext().getResources().getColor(R.color.bg_system_alert));
        } else {
            slotsView.setBackgroundResource(R.drawable.bg_notification_item_day);
            distanceOneText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMain));
            applyTextShadow(distanceOneText, R.color.light_gray);
            distanceTwoText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMain));
            applyTextShadow(distanceTwoText, R.color.light_gray);

            if (verticalLayout)
            {
                speedOneText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMain));
                applyTextShadow(speedOneText, R.color.light_gray);
                speedTwoText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMain));
                applyTextShadow(speedTwoText, R.color.light_gray);
            }
            else
            {
                speedText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMain));
                applyTextShadow(speedText, R.color.light_gray);
                if (speedMeasureText != null)
                {
                    speedMeasureText.setTextColor(overlayView.getContext().getResources().getColor(R.color.textRDMain));
                    applyTextShadow(speedMeasureText, R.color.light_gray);
                }
            }
            navigationProgress.setProgressColor(overlayView.getContext().getResources().getColor(R.color.textRDMain));
            navigationProgress.setLabelColor(overlayView.getContext().getResources().getColor(R.color.textRDMain));
            navigationProgress.setTrackColor(overlayView.getContext().getResources().getColor(R.color.light_gray));
        }
        if (extraSlotsEnabled) schemesPanel.applyTheme(overlayView.getContext(), nightMode);
    }

    /**
     * Builds the foreground notification with a custom view that carries a close button and three
     * quick-add buttons. A cancelable notification gets auto-cancel but no content intent; a
     * non-cancelable one opens MainActivity in a fresh task when tapped.
     */
    private Notification buildNotification(final boolean cancelable)
    {
        final Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(AppDefines.ACTION.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        RemoteViews remoteViews = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            remoteViews = new RemoteViews(getPackageName(), R.layout.lay_notification_big_view);
        else
            remoteViews = new RemoteViews(getPackageName(), R.layout.lay_notification);

        // All four broadcasts use request code 0 but target different receiver classes, so the
        // system keeps them as distinct PendingIntents; the action extras play no part in that
        // match.
        final Intent closeIntent = new Intent(this, NotificationCloseButtonHandler.class);
        closeIntent.putExtra("action", "close");
        remoteViews.setOnClickPendingIntent(R.id.notification_close, PendingIntent.getBroadcast(this, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE));

        final Intent addStationaryCameraIntent = new Intent(this, NotificationAddStationaryCameraButtonHandler.class);
        addStationaryCameraIntent.putExtra("action", "addStationaryCamera");
        remoteViews.setOnClickPendingIntent(R.id.notification_add_stationary_camera, PendingIntent.getBroadcast(this, 0, addStationaryCameraIntent, PendingIntent.FLAG_IMMUTABLE));

        final Intent addMobileCameraIntent = new Intent(this, NotificationAddMobileCameraButtonHandler.class);
        addMobileCameraIntent.putExtra("action", "addMobileCamera");
        remoteViews.setOnClickPendingIntent(R.id.notification_add_mobile_camera, PendingIntent.getBroadcast(this, 0, addMobileCameraIntent, PendingIntent.FLAG_IMMUTABLE));

        final Intent addMobilePostIntent = new Intent(this, NotificationAddMobilePostButtonHandler.class);
        addMobilePostIntent.putExtra("action", "addMobilePost");
        remoteViews.setOnClickPendingIntent(R.id.notification_add_mobile_post, PendingIntent.getBroadcast(this, 0, addMobilePostIntent, PendingIntent.FLAG_IMMUTABLE));

        // For the large icon, the launcher bitmap is later scaled to 128 by 128 without filtering.
        final Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        // A throwaway TextView resolves the system notification title and text colors, which the
        // custom view then uses so it matches the platform style.
        final TextView dummyText = new TextView(this);
        dummyText.setTextAppearance(this, android.R.style.TextAppearance_Material_Notification_Title);
        remoteViews.setTextColor(R.id.title, dummyText.getCurrentTextColor());
        dummyText.setTextAppearance(this, android.R.style.TextAppearance_Material_Notification_Line2);
        remoteViews.setTextColor(R.id.contentText, dummyText.getCurrentTextColor());
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            final String CHANNEL_ID = "channel_com_norbetra_antriadar";
            final String CHANNEL_NAME = "channel_name_com_norbetra_antriadar";
            // Creating a channel again with an existing ID keeps the importance it already has, so
            // each rebuild reuses the same silent channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationChannel.setSound(null, null);
            boolean notificationChannelCreated = false;
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(notificationChannel);
                notificationChannelCreated = true;
            }
            final Notification.Builder notificationBuilder = new Notification.Builder(this, CHANNEL_ID);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            // On Android 8.0 and later the channel's importance, not this priority, decides how
            // the notification is shown.
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setContentText(getString(R.string.app_name));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_icon);

            Bitmap appIcon = Bitmap.createScaledBitmap(bitmapLogo, 128, 128, false);
            notificationBuilder.setLargeIcon(appIcon);

            if (!cancelable)
                notificationBuilder.setContentIntent(pendingIntent);
            // Android 12 and later get the custom layout as expanded content; earlier versions use
            // it as the whole content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                notificationBuilder.setCustomBigContentView(remoteViews);
            else
                notificationBuilder.setContent(remoteViews);
            // Ongoing in both branches, so the user cannot swipe it away.
            notificationBuilder.setOngoing(true);
            if (cancelable)
                notificationBuilder.setAutoCancel(true);

            // Repeats the ID already given to the builder, and is skipped when no notification
            // manager was available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannelCreated)
                notificationBuilder.setChannelId(CHANNEL_ID);

            notification = notificationBuilder.build();
        }
        else
        {
            // Before Android 8.0 channels do not exist, and the builder ignores this ID.
            final String CHANNEL_ID = "channel_com_norbetra_antriadar";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setContentText(getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.ic_stat_icon);

            Bitmap appIcon = Bitmap.createScaledBitmap(bitmapLogo, 128, 128, false);
            builder.setLargeIcon(appIcon);

            builder.setContent(remoteViews);
            if (!cancelable)
              builder.setContentIntent(pendingIntent);
            builder.setOngoing(true);
            if (cancelable)
                builder.setAutoCancel(true);

            notification = builder.build();
        }
        return notification;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    /**
     * Enters the foreground first, as a service started with startForegroundService must, then
     * publishes instance under the lock. If a step throws, the service is published only to be
     * stopped: stopMainService releases the binding, so the next start creates it anew.
     */
    @Override
    public void onCreate() {
        try{
            super.onCreate();

            startForeground(AppDefines.NOTIFICATION_ID.FOREGROUND_SERVICE, buildNotification(cancelable));

            synchronized (lock) {
                instance = this;
            }
            MainServiceTrigger.onServiceCreated();
            MainServiceTrigger.startListening();
        }catch(Exception e){
            synchronized (lock) {
                instance = this;
            }
            stopMainService();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MainServiceTrigger.onServiceDestroyed();
        MainServiceTrigger.onServiceStopped();
        removeOverlay();
        // started is still true only when the service was destroyed without stopMainService; the
        // explicit broadcast then delivers the restart action to SensorRestarterBroadcastReceiver.
        if(started) {
            final Intent broadcastIntent = new Intent(AppDefines.ACTION.RESTART_ACTION);
            broadcastIntent.setPackage(this.getPackageName());
            broadcastIntent.setClassName(this.getPackageName(),
                    SensorRestarterBroadcastReceiver.class.getName());
            broadcastIntent.putExtra("extraDetails", AppDefines.ACTION.RESTART_ACTION);
            sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY lets the system recreate the service after killing it; the intent, which
        // may then be null, is not read.
        return START_STICKY;
    }

    /**
     * Fades out over 500 ms and then removes the window. overlayReady stays false during the fade,
     * so updates and repeated calls wait; without an overlay it is restored at once.
     */
    public static void hideOverlay()
    {
        if(!overlayReady) return;
        overlayReady = false;
        if (overlayView != null)
        {
            MainServiceTrigger.onOverlayHidden();
            overlayView.animate().setDuration(500).alpha(0f).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    if(overlayView!=null) overlayView.setVisibility(View.GONE);
                    removeOverlay();
                }
            });
        }
        else
            overlayReady = true;
    }

    /**
     * Detaches the window, ignoring errors if it is already gone, releases the panels and clears
     * every view field, so the next update builds a fresh overlay through createOverlay.
     * extraSlotsEnabled still holds its value from creation, so schemesPanel is released only if
     * it was initialized.
     */
    private static void removeOverlay() {
        if (overlayView == null)
            return;

        final WindowManager windowManager = (WindowManager) NavApplication.get().getSystemService(Context.WINDOW_SERVICE);
        if(windowManager!=null) {
            try {
                windowManager.removeView(overlayView);
            } catch(Exception e){}
        }
        if (extraSlotsEnabled)
            schemesPanel.release();

        overlayView = null;
        slotOneView = null;
        slotTwoView = null;
        slotSpeedView = null;
        slotSpeedOneView = null;
        slotSpeedTwoView = null;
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
        navigationProgress = null;

        cameraPanel.release();
        votesPanel.release();

        // Restored here so that hideOverlay's fade-out ends with updates allowed again.
        overlayReady = true;

        // the screen receiver is only registered on API 27 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            unregisterScreenReceiver();
    }
}
