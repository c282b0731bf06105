/*
 * Runs the account screen as a five-state machine: welcome, signed out, signed in, registration
 * and password recovery. Each show…State method sets profileState and toggles which views are
 * visible, and the single main button acts on that state to sign in, register, recover a password
 * or open profile settings. Network work goes through AppProfile.INSTANCE, whose observer
 * callbacks update the views when results arrive. After sign-in, or on resume while signed in,
 * statistics are loaded into a ProfileStats object, shown as colored count rows and a reputation
 * progress bar, and compared with the local premium flag. The paused flag, set in onPause and
 * cleared in onResume, makes several callbacks skip view updates, and the views bound in
 * onViewCreated must exist before onResume uses them.
 */
package com.norbetra.antiradar.profile;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbetra.antiradar.AppState;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.BaseActivity;
import com.norbetra.antiradar.common.BaseFragment;
import com.norbetra.antiradar.preference.PrefCorrectRadarBase;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.AppUtils;
import com.norbetra.antiradar.util.InputHelper;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.ThemeHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.widget.layout.CustomTextInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class AppProfileFragment extends BaseFragment implements View.OnClickListener, BackPressHandler {

    /**
     * Screen modes. profileState holds the current one, and onMainButtonClick switches on it to
     * decide what the main button does, so every show…State method must assign it.
     */
    enum ProfileState {
        WELCOME,
        LOGGED_OUT,
        LOGGED_IN,
        REGISTRATION,
        RECOVER_PASSWORD
    }

    private CustomTextInput confirmPasswordInput;
    private CustomTextInput passwordInput;
    private CustomTextInput usernameInput;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText usernameField;
    private View registerButton;
    private View lostPasswordButton;
    private TextView signOutButton;
    private TextView mainButton;
    private View progressFrame;
    private TextView creationCount;
    private TextView cameraCount;
    private TextView cameraLabel;
    private TextView correctionLabel;
    private TextView correctionCount;
    private ProgressBar loginIndicator;
    private View syncTimeFrame;
    private TextView syncTimeView;
    private TextView signInName;
    private View profileIntra;
    private TextView creationLabel;
    private TextView bookmarkCount;
    private TextView creationLive;
    private TextView creationLiveCount;
    private TextView bookmarkLabel;
    private TextView trackLabel;
    private TextView trackCount;
    private TextView fineLabel;
    private TextView fineCount;
    private TextView blockedHazardCount;
    private TextView blockedHazardLabel;
    private View logoFrame;
    private TextView mainLabel;
    private TextView mainLevel;
    private TextView mainRegion;
    private View mainFrame;
    private View detailsFrame;
    private TextView detailOne;
    private TextView detailTwo;
    private TextView detailThree;
    private TextView detailFour;
    private ProgressBar progressBar;
    private ProgressBar progressActivityIndicator;
    private View progressValueFrame;

    /**
     * Filled from a profile load, or from AppState in onResume. showWelcomeState reads
     * requiredPoints before any network result arrives, and a value of zero there hides the
     * progress frame.
     */
    private int reputation;
    private int requiredPoints;
    private int regionRank;
    /**
     * -1 means no message has been picked yet. updateStats picks one of five indexes on first use
     * and keeps it for the fragment instance, so later refreshes show the same text.
     */
    private int inspirationIndex = -1;

    /**
     * Checked by sync and profile-load callbacks, which return without touching views while the
     * fragment is paused.
     */
    private boolean paused;
    private ProfileState profileState;
    /**
     * topChartNames, regionName and regionRank are copied from profileStats after a successful
     * load, and showTopChartDialog reads them.
     */
    private ProfileStats profileStats;
    private List<String> topChartNames;
    private String regionName;

    private OsmLoginHelper osmLoginHelper;
    private TextView progressStartValue;
    private TextView progressValue;
    private TextView progressZero;
    private TextView progressEndValue;
    private TextView progressTarget;

    /**
     * The email must match isValidEmail, neither password may be too short by SystemHelper's rule,
     * and the two passwords must be equal. Any failing check returns false.
     */
    private boolean isRegistrationValid(String email, String password, String confirm) {
        return isValidEmail(email) && !SystemHelper.isPasswordTooShort(password) && !SystemHelper.isPasswordTooShort(confirm) && password.equals(confirm);
    }

    private void setFormEnabled(boolean enabled) {
        passwordField.setEnabled(enabled);
        confirmPasswordField.setEnabled(enabled);
        usernameField.setEnabled(enabled);

        registerButton.setEnabled(enabled);
        lostPasswordButton.setEnabled(enabled);
    }

    /**
     * The text watchers call this. The fields are bound one by one in onViewCreated, so an early
     * call can find some of them still null and must do nothing.
     */
    private void refreshSubmitState() {
        if (passwordField == null || usernameField == null || confirmPasswordField == null) {
            return;
        }

        String email = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String confirm = confirmPasswordField.getText().toString();

        setSubmitEnabled(isRegistrationValid(email, password, confirm));
    }

    /**
     * Disabling multiplies the button background by gray and makes it unclickable. Enabling clears
     * the filter, which restores the original drawable colors.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            mainButton.getBackground().setColorFilter(null);
            mainButton.setClickable(true);
        } else {
            mainButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            mainButton.setClickable(false);
        }
    }

    /**
     * A single observer shared by the post-sign-in sync and by taps on the sync time view.
     * Progress shows green text and refreshes the stat rows, failure shows red text, and success
     * shows the last sync time.
     */
    AuthService.OnSyncObserver syncObserver = new AuthService.OnSyncObserver() {
        @Override
        public void onSyncFail(String message) {
            showSyncError(message);
        }

        @Override
        public void onSyncProgress(String message) {
            // Any exception from the view updates is caught and dropped, so a callback that
            // arrives after the views are gone does not propagate it.
            try {
                showSyncProgress(message);
                updateStats();
            } catch (Exception e) {
            }
        }

        @Override
        public void onSyncSuccess() {
            updateSyncTime();
        }
    };

    /**
     * Shows the message in red in place of the sync time. It is skipped while paused.
     */
    private void showSyncError(String message) {
        if (paused) {
            return;
        }

        try {
            syncTimeView.setTextColor(getResources().getColor(R.color.hazard_update_red));
            syncTimeView.setText(message);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces profileStats with an empty object that AppProfile fills asynchronously, and shows
     * the spinner until the result comes back. goPremium is true only on the call made after a
     * successful sign-in.
     */
    private void loadProfileData(final boolean goPremium) {
        profileStats = new ProfileStats();
        showLoadingProgress();
        // The fixed "ru" string is passed as the language argument whatever the device locale is.
        AppProfile.INSTANCE.loadProfileStats(profileStats, "ru", new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeFail(AuthService.AuthErrorCode code, String message) {
                // On failure the spinner and progress frame are hidden. No error message is shown
                // here.
                try {
                    hideLoadingProgress();
                } catch (Exception e) {
                }
            }

            @Override
            public void onInvokeSuccess() {
                // A paused fragment ignores the result, and the views keep their previous
                // contents.
                if (paused) {
                    return;
                }

                // updateStats ends by drawing the reputation bar, which also hides the loading
                // spinner shown by showLoadingProgress.
                updateStats();
                topChartNames = profileStats.getTopChart();
                regionName = profileStats.getRegionName();
                regionRank = profileStats.getRegionRank();

                // This reconciles the server's premium status with the local flag. If the server
                // reports premium, it is activated locally when missing. If the server reports
                // none while the local flag is set, the purchase is recorded through savePurchase
                // with an empty second argument and the current time. Otherwise, right after
                // sign-in, premium is activated once reputation has reached the required points,
                // for example 50 of 50.
                if (profileStats.hasPremium()) {
                    if (!AppUtils.isPremium()) {
                        AppUtils.activatePremium();
                    }
                } else if (AppUtils.isPremium()) {
                    AppProfile.INSTANCE.savePurchase("com.norbetra.antiradar.russiaspeedcams", "", System.currentTimeMillis());
                } else if (goPremium) {
                    if (profileStats.getReputation() >= profileStats.getRequiredPoints()) {
                        AppUtils.activatePremium();
                    }
                }
            }

        });
    }

    /**
     * A last sync time of zero means no sync has happened. In the signed-in state this shows
     * "<synchronized>: never" in lower case, and in other states it clears the text. Any other
     * value is formatted by UIHelper and shown in light gray.
     */
    private void updateSyncTime() {
        if (paused) {
            return;
        }

        try {
            final long mainTime = AppUtils.getLastSyncTime();

            if (mainTime == 0) {
                if (profileState == ProfileState.LOGGED_IN) {
                    syncTimeView.setText(getContext().getString(R.string.op_synchronized) + ": " + getResources().getString(R.string.global_never).toLowerCase());
                } else {
                    syncTimeView.setText("");
                }
            } else {
                // Setting light gray here replaces the red or green color left by showSyncError or
                // showSyncProgress.
                syncTimeView.setTextColor(getResources().getColor(R.color.light_gray));
                final String formatted = UIHelper.formatTime(mainTime);
                final String localized = getContext().getString(R.string.op_synchronized);
                syncTimeView.setText(localized + ": " + formatted);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isValidEmail(String email) {
        return Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    /**
     * signIn on AppProfile receives no credentials as arguments. The trimmed, lowercased email and
     * the password are stored through AppUtils.saveCredentials first, after resetSession, and the
     * form is locked with the spinner shown inside the emptied main button.
     */
    private void signIn() {
        InputHelper.hideKeyboard(usernameField);
        final String email = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        // If either field is empty, no request is made and a wrong-credentials error is shown at
        // once.
        if (email.length() != 0 && password.length() != 0) {
            setFormEnabled(false);
            UIHelper.showView(loginIndicator);
            mainButton.setText("");
            AppProfile.resetSession();
            AppUtils.saveCredentials(email.toLowerCase(), password);

            final boolean skipTopObservers = true;
            AppProfile.INSTANCE.signIn(new AuthService.OnSignObserver() {
                @Override
                public void onSignCredentialsFails() {
                    // Both failure paths restore the form and the button text and reset the
                    // session again, so a failed attempt leaves nothing of it behind.
                    setFormEnabled(true);
                    UIHelper.hideView(loginIndicator);
                    mainButton.setText(R.string.op_sign_in);
                    AppProfile.resetSession();
                    showAuthError(AuthService.AuthErrorCode.WRONG_CREDENTIALS);
                }

                @Override
                public void onSignFail(AuthService.AuthErrorCode code, String message) {
                    setFormEnabled(true);
                    UIHelper.hideView(loginIndicator);
                    mainButton.setText(R.string.op_sign_in);
                    AppProfile.resetSession();
                    showAuthError(code);
                }

                @Override
                public void onSignSuccess() {
                    // After the signed-in flag is set, payments are loaded into a fresh list that
                    // PaymentCheckObserver scans, a sync starts with syncObserver, and the screen
                    // switches to the signed-in layout before loadProfileData(true) fills the
                    // stats.
                    AppUtils.setSignedIn();
                    AppUtils.onSignedIn();
                    final List payments = new ArrayList();
                    AppProfile.INSTANCE.loadPayments(payments, new PaymentCheckObserver(AppProfileFragment.this, payments));
                    AppProfile.INSTANCE.synchronize(syncObserver);
                    setFormEnabled(true);
                    UIHelper.hideView(loginIndicator);
                    showLoggedInState();
                    loadProfileData(true);
                }

                @Override
                public void onInvalidToken() {
                }
            }, skipTopObservers);

        } else {
            showAuthError(AuthService.AuthErrorCode.WRONG_CREDENTIALS);
        }
    }

    /**
     * Shows the email and password form for signing in. The email is restored from AppUtils and
     * the password cleared. The main button is re-enabled, because the registration watchers may
     * have greyed it, and the session is reset. The sign-out button uses this same method.
     */
    private void showLoggedOutState() {
        profileState = ProfileState.LOGGED_OUT;

        UIHelper.hideView(confirmPasswordInput);
        UIHelper.hideView(signOutButton);
        UIHelper.hideView(mainFrame);
        UIHelper.showView(usernameInput);
        UIHelper.showView(passwordInput);
        UIHelper.showView(registerButton);
        UIHelper.showView(lostPasswordButton);
        UIHelper.showView(mainButton);

        usernameField.setText(AppUtils.getEmail());
        passwordField.setText("");
        UIHelper.hideView(signInName);
        setSubmitEnabled(true);
        mainButton.setText(R.string.op_sign_in);
        AppProfile.resetSession();
        UIHelper.hideView(profileIntra);
        UIHelper.hideView(syncTimeView);
    }

    /**
     * Hides the whole form and shows the user name, the stats block, the progress frame, the
     * sign-out button and the sync time. The main button then opens profile settings, and the
     * welcome logo and details are hidden.
     */
    private void showLoggedInState() {
        profileState = ProfileState.LOGGED_IN;

        UIHelper.hideView(usernameInput);
        UIHelper.hideView(passwordInput);
        UIHelper.hideView(confirmPasswordInput);
        UIHelper.hideView(registerButton);
        UIHelper.hideView(lostPasswordButton);

        UIHelper.showView(signInName);
        signInName.setText(AppUtils.getUserName());
        UIHelper.showView(profileIntra);
        UIHelper.showView(signOutButton);
        UIHelper.showView(syncTimeView);
        UIHelper.showView(mainFrame);
        UIHelper.showView(progressFrame);
        UIHelper.showView(mainButton);
        mainButton.setText(R.string.op_profile_settings);
        UIHelper.hideView(logoFrame);
        UIHelper.hideView(detailsFrame);
        UIHelper.showView(syncTimeFrame);
    }

    /**
     * On the welcome screen the button only switches to the sign-in form. In the other states it
     * submits the form for the current state or opens settings.
     */
    private void onMainButtonClick() {
        switch (profileState) {
            case WELCOME:
                showLoggedOutState();
                break;
            case LOGGED_OUT:
                signIn();
                break;
            case LOGGED_IN:
                openProfileSettings();
                break;
            case REGISTRATION:
                register();
                break;
            case RECOVER_PASSWORD:
                recoverPassword();
                break;
            default:
                break;
        }
    }

    private void openProfileSettings() {
        getSettingsActivity().showFragment(AppProfileSettingsFragment.class, getString(R.string.op_profile_settings), null);
    }

    /**
     * Only the email field stays visible, so the main button submits just the email for recovery.
     */
    private void showRecoverPasswordState() {
        profileState = ProfileState.RECOVER_PASSWORD;

        UIHelper.hideView(lostPasswordButton);
        UIHelper.hideView(registerButton);
        UIHelper.hideView(passwordInput);
        UIHelper.hideView(confirmPasswordInput);

        mainButton.setText(R.string.op_recover_password);
    }

    /**
     * The trimmed email is sent in lower case. No empty check is made here, unlike signIn.
     */
    private void recoverPassword() {
        InputHelper.hideKeyboard(usernameField);
        final String email = usernameField.getText().toString().trim();
        setFormEnabled(false);
        UIHelper.showView(loginIndicator);
        mainButton.setText("");

        AppProfile.INSTANCE.recoverPassword(email.toLowerCase(), new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeFail(AuthService.AuthErrorCode code, String message) {
                // showAuthError re-enables the form and hides the spinner, so only the button text
                // has to be restored here.
                try {
                    mainButton.setText(getString(R.string.op_recover_password));
                    showAuthError(code);
                    AppProfile.showRecoverPasswordError(getActivity(), code);
                } catch (Exception e) {
                }
            }

            @Override
            public void onInvokeSuccess() {
                // On success the form returns to the sign-in state, and a dialog says that
                // instructions were sent.
                setFormEnabled(true);
                UIHelper.hideView(loginIndicator);
                showLoggedOutState();
                UIHelper.showMessageDialog(getActivity(), R.string.op_instructions_sent, null);
            }

        });

    }

    /**
     * The email and password fields stay visible, and the confirm field is added. The button is
     * not greyed here; the text watchers call refreshSubmitState once any field changes.
     */
    private void showRegistrationState() {
        profileState = ProfileState.REGISTRATION;

        UIHelper.hideView(lostPasswordButton);
        UIHelper.hideView(registerButton);
        UIHelper.showView(confirmPasswordInput);

        mainButton.setText(R.string.op_registration);
    }

    private void register() {
        InputHelper.hideKeyboard(usernameField);
        final String email = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        // Locale.toString gives forms such as "en_US", and that value is sent as the account
        // language.
        final String language = Locale.getDefault().toString();
        setFormEnabled(false);
        UIHelper.showView(loginIndicator);
        mainButton.setText("");

        AppProfile.INSTANCE.register(email.toLowerCase(), password, language, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeFail(AuthService.AuthErrorCode code, String message) {
                try {
                    showAuthError(code);
                    mainButton.setText(getString(R.string.op_registration));

                } catch (Exception e) {
                }
            }

            @Override
            public void onInvokeSuccess() {
                // A new account does not sign in by itself. The screen returns to the sign-in
                // form, and the toast uses the application context.
                setFormEnabled(true);
                UIHelper.hideView(loginIndicator);
                showLoggedOutState();
                UIHelper.showToast(NavApplication.get(), getString(R.string.op_registration_successful));
            }

        });

    }

    /**
     * Does nothing until a profile load has supplied a region and a non-empty top chart.
     */
    private void showTopChartDialog() {
        if (regionName == null || topChartNames == null || topChartNames.isEmpty()) {
            return;
        }

        // The dialog title is "<region>. <top chart label>." in one string.
        final String topWithTwoParts = String.format(Locale.UK, "%s. %s.", regionName, getString(R.string.op_your_region_top_chart));
        int i = 0;
        int boldStartInd = 0;
        int boldEndInd = 0;
        final StringBuilder buffer = new StringBuilder();

        // the user's own region line is shown in bold italic
        for (String topName : topChartNames) {
            // boldStartInd sums the lengths of the names ranked before regionRank, and boldEndInd
            // takes the length of the name at that rank. For example, with name lengths 5, 7 and 6
            // and rank 2, the span is [5, 12). The names are joined with no separator added.
            if (++i < regionRank) {
                boldStartInd += topName.length();
            } else if (i == regionRank) {
                boldEndInd += topName.length();
            }

            buffer.append(topName);
        }

        final String top = buffer.toString();
        SpannableStringBuilder spanRich = new SpannableStringBuilder(top);
        // If regionRank matches no position, for example 0, both offsets stay 0 and the span is
        // empty.
        spanRich.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), boldStartInd, boldStartInd + boldEndInd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UIHelper.createTextDialog(getActivity(), spanRich, topWithTwoParts).show();
    }

    /**
     * Shows "<synchronizing> <message>" in green where the sync time normally appears. It is
     * skipped while paused.
     */
    private void showSyncProgress(String message) {
        if (paused) {
            return;
        }

        try {
            syncTimeView.setTextColor(getResources().getColor(R.color.hazard_update_green));
            syncTimeView.setText(String.format(Locale.US, "%s %s", getContext().getString(R.string.op_synchronizing), message));
        } catch (Exception e) {
        }
    }

    /**
     * Builds one stat row as "N (<label> - M)". N takes the theme's menu text color, the text in
     * parentheses is gray, and M takes the theme's gold color. For example, 12 and 9 with
     * "accepted" give "12 (accepted - 9)". The label view gets the label text followed by a colon.
     */
    private void setStatRow(TextView label, TextView value, final int labelId, final int mainTextId, final int statValue, final int totalValue) {
        label.setText(getString(labelId) + ":");
        final SpannableStringBuilder spanRich = new SpannableStringBuilder();
        final String mainStr = String.format(Locale.UK, "%d ", statValue);
        final SpannableString mainSpan = new SpannableString(mainStr);
        // The theme attribute is resolved to a color resource id first, and getColor then turns
        // that id into the actual color.
        final int defaultMenuTextColor = ThemeHelper.getAttrResId(getContext(), R.attr.defaultMenuTextColor);
        final int color = getResources().getColor(defaultMenuTextColor);
        mainSpan.setSpan(new ForegroundColorSpan(color), 0, mainSpan.length(), 0);
        spanRich.append(mainSpan);
        final String mainTextStr = String.format(Locale.UK, "(%s - ", getString(mainTextId).toLowerCase());
        final SpannableString mainTextSpan = new SpannableString(mainTextStr);
        mainTextSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 0, mainTextSpan.length(), 0);
        spanRich.append(mainTextSpan);
        final String totalStr = String.format(Locale.UK, "%d", totalValue);
        final SpannableString totalSpan = new SpannableString(totalStr);
        final int mainLogoHexColor = ThemeHelper.getAttrResId(getContext(), R.attr.mainLogoGold);
        final int mainLogoGold = getResources().getColor(mainLogoHexColor);
        totalSpan.setSpan(new ForegroundColorSpan(mainLogoGold), 0, totalSpan.length(), 0);
        spanRich.append(totalSpan);
        final SpannableString paranthesesSpanClose = new SpannableString(")");
        paranthesesSpanClose.setSpan(new ForegroundColorSpan(Color.GRAY), 0, paranthesesSpanClose.length(), 0);
        spanRich.append(paranthesesSpanClose);
        value.setText(spanRich, TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns at once until a load has created profileStats. It redraws all eight stat rows and
     * caches requiredPoints and reputation. Premium users see their level, region rating and
     * next-level bar; others see how far they are from premium.
     */
    private void updateStats() {
        if (profileStats == null) {
            return;
        }

        setStatRow(correctionLabel, correctionCount, R.string.op_profile_camera_corrections, R.string.op_profile_accepted,
                profileStats.getCorrectionCount(), profileStats.getAcceptedCorrectionCount());
        setStatRow(creationLabel, creationCount, R.string.op_profile_camera_creations, R.string.op_profile_accepted,
                profileStats.getCreationCount(), profileStats.getAcceptedCreationCount());
        setStatRow(creationLive, creationLiveCount, R.string.op_profile_live_objects_confirmation, R.string.op_profile_confirmed,
                profileStats.getLiveConfirmationCount(), profileStats.getConfirmedLiveCount());
        // For these rows the first number is a local count from the native NavigationEngine, and
        // the second is the cloud count from the profile. The first three rows instead pair
        // submitted counts with accepted or confirmed ones.
        setStatRow(cameraLabel, cameraCount, R.string.op_profile_cameras, R.string.op_profile_cloud, NavigationEngine.nativeGetSpeedCamerasCount(), profileStats.getCloudCameraCount());
        setStatRow(bookmarkLabel, bookmarkCount, R.string.op_profile_bookmarks, R.string.op_profile_cloud, NavigationEngine.nativeGetMapObjectCountByType(2), profileStats.getCloudBookmarkCount());
        setStatRow(trackLabel, trackCount, R.string.op_profile_tracks, R.string.op_profile_cloud, NavigationEngine.nativeGetMapObjectCountByType(1), profileStats.getCloudTrackCount());
        setStatRow(fineLabel, fineCount, R.string.op_profile_fines, R.string.op_profile_cloud, NavigationEngine.nativeGetMapObjectCountByType(7), profileStats.getCloudFineCount());
        setStatRow(blockedHazardLabel, blockedHazardCount, R.string.op_profile_blocked_hazards, R.string.op_profile_cloud, NavigationEngine.nativeGetMapObjectCountByType(50), profileStats.getCloudBlockedHazardCount());

        requiredPoints = profileStats.getRequiredPoints();
        reputation = profileStats.getReputation();

        if (AppUtils.isPremium()) {
            UIHelper.showView(mainLevel);
            mainLevel.setText(profileStats.getLevelName());

            // The region line is "<your region> <name>: <rank> (<from> <users>)". Bold italic and
            // underline cover just the name, which starts one character after the label because of
            // the space. For example, a 10-character label and a 6-character name give [11, 17).
            if (profileStats.getRegionName() != null && profileStats.getRegionName().length() > 0) {
                UIHelper.showView(mainRegion);
                final String yourRegion = getString(R.string.op_your_region_rating);
                final String region = String.format(Locale.UK, "%s %s: %d (%s %d)", yourRegion, profileStats.getRegionName(),
                        profileStats.getRegionRank(), getString(R.string.global_from).toLowerCase(), profileStats.getRegionUserCount());
                final SpannableStringBuilder spanRich = new SpannableStringBuilder(region);
                final int yourRegionSpanStart = yourRegion.length() + 1;
                final int yourRegionSpanEnd = yourRegionSpanStart + profileStats.getRegionName().length();
                spanRich.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), yourRegionSpanStart, yourRegionSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanRich.setSpan(new UnderlineSpan(), yourRegionSpanStart, yourRegionSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mainRegion.setText(spanRich);
            } else {
                UIHelper.hideView(mainRegion);
            }

            // A server message takes priority. Without one, a stored inspiration index picks one
            // of five local strings, with index 4 going to the default branch.
            if (profileStats.getMessage() != null && !profileStats.getMessage().isEmpty()) {
                mainLabel.setText(profileStats.getMessage());
            } else {
                if (inspirationIndex == -1) {
                    inspirationIndex = new Random().nextInt(5);
                }

                switch (inspirationIndex) {
                    case 0:
                        mainLabel.setText(getString(R.string.op_reputation_inspiration_message_one));
                        break;
                    case 1:
                        mainLabel.setText(getString(R.string.op_reputation_inspiration_message_two));
                        break;
                    case 2:
                        mainLabel.setText(getString(R.string.op_reputation_inspiration_message_three));
                        break;
                    case 3:
                        mainLabel.setText(getString(R.string.op_reputation_inspiration_message_four));
                        break;
                    default:
                        mainLabel.setText(getString(R.string.op_reputation_inspiration_message_five));
                }
            }

            // When 10 or fewer points are needed for the next level, the bar runs from -next to
            // next. Otherwise it runs from 0. For example, next = 40 and reputation = 25 give a
            // start of 0 and a bar at 62%.
            updateReputationProgress(profileStats.getNextLevelPoints() <= 10 ? -profileStats.getNextLevelPoints() : 0, reputation, profileStats.getNextLevelPoints(), profileStats.getNextLevelName());
        } else {
            // Text for "a few points left" is used when more than one point is missing. Any gap of
            // one or less, including a negative gap, gets the one-point text.
            if (requiredPoints - reputation > 1) {
                mainLabel.setText(getString(R.string.op_reputation_left_a_few_points_to_get_premium));
            } else {
                mainLabel.setText(getString(R.string.op_reputation_left_one_point_to_get_premium));
            }

            // Non-premium users always get a symmetric scale from -requiredPoints to
            // requiredPoints, labelled "Premium".
            updateReputationProgress(-requiredPoints, reputation, requiredPoints, "Premium");
        }
    }

    /**
     * Shows the logo, the details block and a "sign in or sign up" button, and hides the form,
     * stats and sync views. The main text and progress bar depend on premium status and on whether
     * requiredPoints is known.
     */
    private void showWelcomeState() {
        profileState = ProfileState.WELCOME;

        UIHelper.showView(logoFrame);
        UIHelper.showView(mainLabel);
        UIHelper.showView(detailsFrame);
        UIHelper.showView(mainButton);
        UIHelper.hideView(usernameInput);
        UIHelper.hideView(passwordInput);
        UIHelper.hideView(confirmPasswordInput);
        UIHelper.hideView(registerButton);
        UIHelper.hideView(lostPasswordButton);
        UIHelper.hideView(signInName);
        UIHelper.hideView(profileIntra);
        UIHelper.hideView(signOutButton);
        UIHelper.hideView(syncTimeView);
        UIHelper.hideView(mainLevel);
        UIHelper.hideView(mainRegion);

        if (AppUtils.isPremium()) {
            mainLabel.setText(getString(R.string.op_profile_welcome_premium_message_main));
            detailOne.setText(getString(R.string.op_profile_welcome_premium_message_one));
            detailTwo.setText(getString(R.string.op_profile_welcome_exact_message_two));

            UIHelper.showView(progressFrame);
            // Premium users see a bar at reputation 0 on a -required..required scale with no
            // title. When requiredPoints is unknown (0), the bar is hidden.
            if (requiredPoints > 0) {
                updateReputationProgress(-requiredPoints, 0, requiredPoints, null);
            } else {
                UIHelper.hideView(progressFrame);
            }
        } else {
            if (requiredPoints > 0) {
                UIHelper.showView(progressFrame);
                final String prefix = getString(R.string.op_profile_welcome_exact_message_main_part_one);
                final String premiumPrefix = getString(R.string.op_profile_welcome_exact_message_main_part_two);
                final String message = String.format(Locale.UK, "%s %d %s", prefix, requiredPoints, premiumPrefix);
                final SpannableStringBuilder spanRich = new SpannableStringBuilder(message);
                // The gold span covers the formatted number. For example, requiredPoints = 150 is
                // 3 characters, so the span runs [13, 16) under a Russian locale. The start
                // offsets are fixed per language code and are not taken from the resource strings,
                // so they must be kept in step with the translations.
                final int pointsLength = String.format(Locale.UK, "%d", requiredPoints).length();
                // offset of the points value inside the localized message
                int pointsStart = 14;
                if (Locale.getDefault().getLanguage().equals("ru")) {
                    pointsStart = 13;
                } else if (Locale.getDefault().getLanguage().equals("uk")) {
                    pointsStart = 15;
                } else if (Locale.getDefault().getLanguage().equals("ge")) {
                    pointsStart = 20;
                }

                final int pointsEnd = pointsStart + pointsLength;
                final int mainLogoHexColor = ThemeHelper.getAttrColor(getContext(), R.attr.mainLogoGold);
                spanRich.setSpan(new ForegroundColorSpan(mainLogoHexColor), pointsStart, pointsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mainLabel.setText(spanRich);
                updateReputationProgress(-requiredPoints, 0, requiredPoints, "Premium");
                final String prefixOne = getString(R.string.op_profile_welcome_exact_message_one_part_one);
                final String premiumPrefixOne = getString(R.string.op_profile_welcome_exact_message_one_part_two);
                final String messageOne = String.format(Locale.UK, "%s %d %s", prefixOne, requiredPoints, premiumPrefixOne);
                detailOne.setText(messageOne);
            } else {
                UIHelper.hideView(progressFrame);
                mainLabel.setText(getString(R.string.op_profile_welcome_premium_message_main));
                detailOne.setText(getString(R.string.op_profile_welcome_not_exact_message_one));
            }

            detailTwo.setText(getString(R.string.op_profile_welcome_exact_message_two));
        }

        final SpannableStringBuilder spanRich = new SpannableStringBuilder(getString(R.string.op_profile_welcome_exact_message_three));
        // The link span always starts at 0, and its length is fixed per language code. It has to
        // match the translated text of the detail string, because setSpan rejects an end beyond
        // the text length.
        int linkLength = 24;
        if (Locale.getDefault().getLanguage().equals("ru")) {
            linkLength = 27;
        } else if (Locale.getDefault().getLanguage().equals("uk")) {
            linkLength = 25;
        } else if (Locale.getDefault().getLanguage().equals("ge")) {
            linkLength = 21;
        }

        spanRich.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_blue)), 0, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRich.setSpan(new UnderlineSpan(), 0, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailThree.setText(spanRich);
        // Tapping the third detail opens the radar-database correction screen in the settings
        // activity.
        detailThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettingsActivity().showFragment(PrefCorrectRadarBase.class, getString(R.string.op_correct_radar_base_short_title), null);
            }
        });

        final SpannableStringBuilder spanRichtwo = new SpannableStringBuilder(getString(R.string.op_profile_welcome_exact_message_four));
        int secondLinkLength = 26;
        if (Locale.getDefault().getLanguage().equals("ru")) {
            secondLinkLength = 27;
        } else if (Locale.getDefault().getLanguage().equals("uk")) {
            secondLinkLength = 22;
        } else if (Locale.getDefault().getLanguage().equals("ge")) {
            secondLinkLength = 28;
        }

        spanRichtwo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_blue)), 0, secondLinkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRichtwo.setSpan(new UnderlineSpan(), 0, secondLinkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailFour.setText(spanRichtwo);
        // Tapping the fourth detail shows a dialog listing the six registration features as bullet
        // paragraphs. It passes 0 as the dialog's resource argument together with the built text.
        detailFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String features = String.format(Locale.UK,
                        "%s\n\n \u2022 %s\n\n \u2022 %s\n\n \u2022 %s\n\n \u2022 %s\n\n \u2022 %s\n\n \u2022 %s",
                        getString(R.string.profile_registration_features),
                        getString(R.string.profile_registration_feature_one),
                        getString(R.string.profile_registration_feature_two),
                        getString(R.string.profile_registration_feature_three),
                        getString(R.string.profile_registration_feature_four),
                        getString(R.string.profile_registration_feature_five),
                        getString(R.string.profile_registration_feature_six));
                UIHelper.showMessageDialog(getActivity(), 0, features);
            }

        });

        mainButton.setText(R.string.op_profile_sing_in_or_sing_up);
    }

    /**
     * Builds a bulleted explanation of reputation. The premium bullet includes the required points
     * when they are known, for example "<premium>(50)".
     */
    private void showReputationInfo() {
        final String premium = (requiredPoints != 0) ? String.format(Locale.ENGLISH, "%s(%d)",
                getContext().getString(R.string.op_reputation_premium), requiredPoints)
                : getContext().getString(R.string.op_reputation_premium);
        final String message = String
                .format(Locale.ENGLISH, "\n%s\n\n \u2022 %s\n \u2022 %s\n \u2022 %s\n\n %s\n\n \u2022 %s\n \u2022 %s\n \u2022 %s",
                        getContext().getString(R.string.op_reputation_need_for),
                        premium,
                        getContext().getString(R.string.op_reputation_priority),
                        getContext().getString(R.string.op_reputation_feature),
                        getContext().getString(R.string.op_reputation_increase),
                        getContext().getString(R.string.op_reputation_send_new_cameras),
                        getContext().getString(R.string.op_reputation_send_correction_cameras),
                        getContext().getString(R.string.op_reputation_mark_live_objects));
        UIHelper.showInfoDialog(getActivity(), message, "");
    }

    /**
     * Restores the form and hides the sign-in spinner before NetworkHelper shows the message.
     * Callers can therefore rely on it to undo the locked state set by signIn, register or
     * recoverPassword.
     */
    void showAuthError(AuthService.AuthErrorCode code) {
        setFormEnabled(true);
        UIHelper.hideView(loginIndicator);
        NetworkHelper.showAuthError(getActivity(), code);
    }

    /**
     * Called only when a profile load fails. On success the spinner is instead hidden by
     * updateReputationProgress.
     */
    void hideLoadingProgress() {
        UIHelper.hideView(progressFrame);
        UIHelper.hideView(progressActivityIndicator);
    }

    /**
     * Shows the progress frame with only the spinner, and hides the scale numbers, bar and marker
     * until updateReputationProgress replaces them.
     */
    void showLoadingProgress() {
        UIHelper.showView(progressFrame);
        // Multiplying by black removes the drawable's color, and the added value sets a flat gray,
        // lighter at night and darker by day.
        if (NavigationEngine.nativeIsNight()) {
            progressActivityIndicator.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, 0xAAAAAA));
        } else {
            progressActivityIndicator.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, 0x444444));
        }

        UIHelper.showView(progressActivityIndicator);
        UIHelper.hideView(progressStartValue);
        UIHelper.hideView(progressEndValue);
        UIHelper.hideView(progressValue);
        UIHelper.hideView(progressBar);
        UIHelper.hideView(progressValueFrame);
        UIHelper.hideView(progressTarget);
    }

    /**
     * Draws a reputation scale from reqValue to reqRepValue, with the current reputation as a bar
     * and a movable label. The zero label is shown only when the scale starts below zero and
     * reputation is not zero. The title gets a trailing colon, or is empty when null.
     */
    void updateReputationProgress(final int reqValue, final int rep, final int reqRepValue, final String title) {
        UIHelper.hideView(progressActivityIndicator);
        UIHelper.showView(progressFrame);
        UIHelper.showView(progressStartValue);
        progressStartValue.setText(String.valueOf(reqValue));
        UIHelper.showView(progressEndValue);
        progressEndValue.setText(String.valueOf(reqRepValue));
        UIHelper.showView(progressValue);
        progressValue.setText(String.valueOf(rep));
        UIHelper.showViewIf((reqValue < 0) && (rep != 0), progressZero);
        UIHelper.showView(progressTarget);
        progressTarget.setText((title != null) ? title + ":" : "");
        // a negative start shifts the scale so that it begins at zero
        final int startAngle = (reqValue < 0) ? reqRepValue + Math.abs(reqValue) : reqRepValue;
        final int startReputation = (reqValue < 0) ? rep + Math.abs(reqValue) : rep;
        // Worked example: reqValue = -100, rep = 40, reqRepValue = 100 give a span of 200, a
        // shifted reputation of 140, a proportion of 2.0 and a bar at 70%.
        final float percProportion = startAngle / 100f;
        // a scale of zero points is already reached
        final int mainPerc = (startAngle == 0) ? 100 : (int) (startReputation / percProportion);
        UIHelper.showView(progressBar);
        progressBar.setProgress(mainPerc);
        // The label is moved across the screen width minus 64 dp by the same percentage. At 1080
        // px and density 3 that is 888 px, so 70% gives x ≈ 621.6.
        Point screenSize = SystemHelper.getScreenSize(getActivity());
        final int mainValue = screenSize.x - (int) SystemHelper.dpToPx(getResources(), 64f);
        UIHelper.showView(progressValueFrame);
        progressValueFrame.setX(mainValue * (mainPerc / 100f));
    }

    @Override
    public void onClick(View v) {
        // Taps on the sync time start a manual sync, and sign-out returns to the sign-in form
        // through showLoggedOutState. Other ids switch to the form mode they name or show the
        // reputation info.
        switch (v.getId()) {
            case R.id.sync_time:
                AppProfile.INSTANCE.synchronize(syncObserver);
                break;

            case R.id.register:
                showRegistrationState();
                break;

            case R.id.lost_password:
                showRecoverPasswordState();
                break;

            case R.id.main_button:
                onMainButtonClick();
                break;

            case R.id.sign_out:
                showLoggedOutState();
                break;
            case R.id.about_reputation:
                showReputationInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_profile, container, false);
    }

    @Override
    public void onPause() {
        // The flag is set before the superclass call, so callbacks that arrive later in the pause
        // skip their view updates.
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        // The cached profile supplies requiredPoints and reputation before any network call,
        // because showWelcomeState uses requiredPoints at once.
        final ProfileSettings profileSettings = AppState.INSTANCE.getProfile();
        if (profileSettings != null) {
            requiredPoints = profileSettings.getRequiredPoints();
            reputation = profileSettings.getReputation();
        }

        // The confirm field belongs only to registration, so it is hidden each time the screen
        // comes back.
        UIHelper.hideView(confirmPasswordInput);

        if (AppUtils.isSignedIn()) {
            showLoggedInState();
        } else {
            showWelcomeState();
        }

        // This runs after the state is chosen, because updateSyncTime reads profileState to decide
        // whether to print "never".
        updateSyncTime();

        // Only a signed-in screen reloads statistics, and this reload never grants premium from
        // reputation.
        if (profileState == ProfileState.LOGGED_IN) {
            loadProfileData(false);
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A subclass of OsmLoginHelper whose loginOsm replaces the current fragment with a new
        // AppProfileFragment. It is bound to the view before the email field is.
        osmLoginHelper = new OsmLoginHelper(this) {
            @Override
            protected void loginOsm() {
                ((BaseActivity) getActivity()).replaceFragment(AppProfileFragment.class, null, null);
            }
        };
        signInName = (TextView) view.findViewById(R.id.sign_in_name);
        mainButton = (TextView) view.findViewById(R.id.main_button);
        mainButton.setOnClickListener(this);
        usernameInput = (CustomTextInput) view.findViewById(R.id.username_input);
        passwordInput = (CustomTextInput) view.findViewById(R.id.password_input);
        confirmPasswordInput = (CustomTextInput) view.findViewById(R.id.confirm_password_input);
        osmLoginHelper.onViewCreated(view, savedInstanceState);
        usernameField = (EditText) view.findViewById(R.id.username);
        usernameField.addTextChangedListener(new StringHelper.SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every form watcher returns at once unless the screen is in registration mode. In
                // that mode the field hints act as validation messages, and each watcher ends with
                // refreshSubmitState.
                if (profileState != ProfileState.REGISTRATION) {
                    return;
                }

                final String username = usernameField.getText().toString().trim();
                if (username.isEmpty()) {
                    usernameInput.setHint(getString(R.string.op_email));
                } else {
                    if (isValidEmail(username)) {
                        usernameInput.setHint(getString(R.string.op_email));
                    } else {
                        usernameInput.setHint(getString(R.string.op_wrong_email));
                    }
                }

                refreshSubmitState();
            }
        });

        // The saved email is filled in after the watcher is attached. profileState is not yet
        // REGISTRATION here, so the watcher returns early.
        usernameField.setText(AppUtils.getEmail());
        passwordField = (EditText) view.findViewById(R.id.password);
        passwordField.addTextChangedListener(new StringHelper.SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (profileState != ProfileState.REGISTRATION) {
                    return;
                }

                final String password = passwordField.getText().toString();
                if (password.isEmpty()) {
                    passwordInput.setHint(getString(R.string.op_password));
                } else {
                    if (SystemHelper.isPasswordTooShort(password)) {
                        passwordInput.setHint(getString(R.string.op_too_short));
                    } else {
                        // Once the password is long enough, it is compared with a non-empty
                        // confirmation and both hints are updated. With an empty confirmation,
                        // only this field shows "good".
                        final String confirmPassword = confirmPasswordField.getText().toString();
                        if (confirmPassword.length() > 0) {
                            if (password.equals(confirmPassword)) {
                                passwordInput.setHint(getString(R.string.op_password));
                                confirmPasswordInput.setHint(getString(R.string.op_confirm_password));
                            } else {
                                passwordInput.setHint(getString(R.string.op_do_not_match));
                                confirmPasswordInput.setHint(getString(R.string.op_do_not_match));
                            }
                        } else {
                            passwordInput.setHint(getString(R.string.op_good));
                        }
                    }
                }

                refreshSubmitState();
            }
        });
        // Returning true consumes the Enter key-down, so that key has no further effect in this
        // field.
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER));
            }
        });

        // The soft keyboard is hidden whenever the password field loses focus.
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputHelper.hideKeyboard(v);
                }
            }
        });

        confirmPasswordField = (EditText) view.findViewById(R.id.confirm_password);
        confirmPasswordField.addTextChangedListener(new StringHelper.SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (profileState != ProfileState.REGISTRATION) {
                    return;
                }

                final String confirmPassword = confirmPasswordField.getText().toString();
                if (confirmPassword.isEmpty()) {
                    confirmPasswordInput.setHint(getString(R.string.op_confirm_password));
                } else {
                    if (SystemHelper.isPasswordTooShort(confirmPassword)) {
                        confirmPasswordInput.setHint(getString(R.string.op_too_short));
                    } else {
                        // This mirrors the password watcher with the roles swapped. When a
                        // non-empty password matches, both hints reset; when it differs, both show
                        // the mismatch text.
                        final String password = passwordField.getText().toString();
                        if (password.length() > 0) {
                            if (password.equals(confirmPassword)) {
                                confirmPasswordInput.setHint(getString(R.string.op_confirm_password));
                                passwordInput.setHint(getString(R.string.op_password));
                            } else {
                                confirmPasswordInput.setHint(getString(R.string.op_do_not_match));
                                passwordInput.setHint(getString(R.string.op_do_not_match));
                            }
                        } else {
                            confirmPasswordInput.setHint(getString(R.string.op_good));
                        }
                    }
                }

                refreshSubmitState();
            }
        });

        confirmPasswordField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER));
            }

        });

        confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputHelper.hideKeyboard(v);
                }
            }

        });
        registerButton = view.findViewById(R.id.register);
        registerButton.setOnClickListener(this);
        lostPasswordButton = view.findViewById(R.id.lost_password);
        lostPasswordButton.setOnClickListener(this);
        profileIntra = view.findViewById(R.id.profile_intra);

        correctionLabel = (TextView) view.findViewById(R.id.correction_label);
        correctionCount = (TextView) view.findViewById(R.id.correction_count);
        creationLabel = (TextView) view.findViewById(R.id.creation_label);
        creationCount = (TextView) view.findViewById(R.id.creation_count);
        creationLive = (TextView) view.findViewById(R.id.creation_live);
        creationLiveCount = (TextView) view.findViewById(R.id.creation_live_count);

        cameraLabel = (TextView) view.findViewById(R.id.camera_label);
        cameraCount = (TextView) view.findViewById(R.id.camera_count);
        bookmarkLabel = (TextView) view.findViewById(R.id.bookmark_label);
        bookmarkCount = (TextView) view.findViewById(R.id.bookmark_count);
        trackLabel = (TextView) view.findViewById(R.id.track_label);
        trackCount = (TextView) view.findViewById(R.id.track_count);
        fineLabel = (TextView) view.findViewById(R.id.fine_label);
        fineCount = (TextView) view.findViewById(R.id.fine_count);
        blockedHazardLabel = (TextView) view.findViewById(R.id.blocked_hazard_label);
        blockedHazardCount = (TextView) view.findViewById(R.id.blocked_hazard_count);
        syncTimeFrame = view.findViewById(R.id.sync_time_frame);
        syncTimeView = (TextView) view.findViewById(R.id.sync_time);
        syncTimeView.setOnClickListener(this);
        signOutButton = (TextView) view.findViewById(R.id.sign_out);
        signOutButton.setOnClickListener(this);
        TextView aboutReputation = (TextView) view.findViewById(R.id.about_reputation);
        aboutReputation.setOnClickListener(this);
        loginIndicator = (ProgressBar) view.findViewById(R.id.login_activity_indicator);
        // Multiplying by black and adding white makes the sign-in spinner solid white, so it can
        // be seen on the main button whose text is cleared while it runs.
        loginIndicator.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, 0xffffff));
        UIHelper.hideView(loginIndicator);

        mainFrame = view.findViewById(R.id.main_frame);
        logoFrame = view.findViewById(R.id.logo_frame);
        mainLabel = (TextView) view.findViewById(R.id.main_label);
        mainLevel = (TextView) view.findViewById(R.id.main_level);
        // Both the level line and the region line open the top-chart dialog.
        mainLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopChartDialog();
            }

        });
        mainRegion = (TextView) view.findViewById(R.id.main_region);
        mainRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopChartDialog();
            }

        });

        detailsFrame = view.findViewById(R.id.main_details_frame);
        detailOne = (TextView) detailsFrame.findViewById(R.id.detail_one);
        detailTwo = (TextView) detailsFrame.findViewById(R.id.detail_two);
        detailThree = (TextView) detailsFrame.findViewById(R.id.detail_three);
        detailFour = (TextView) detailsFrame.findViewById(R.id.detail_four);
        // The progress views are looked up inside the main frame, so the welcome state's progress
        // bar is part of the main frame layout.
        progressFrame = mainFrame.findViewById(R.id.progress_frame);
        progressBar = (ProgressBar) progressFrame.findViewById(R.id.progressBar);
        progressValueFrame = progressFrame.findViewById(R.id.progress_value_frame);
        progressStartValue = (TextView) progressFrame.findViewById(R.id.progress_start_value);
        progressValue = (TextView) progressFrame.findViewById(R.id.progress_value);
        progressZero = (TextView) progressFrame.findViewById(R.id.progress_zero);
        progressEndValue = (TextView) progressFrame.findViewById(R.id.progress_end_value);
        progressTarget = (TextView) progressFrame.findViewById(R.id.progress_target);
        progressActivityIndicator = (ProgressBar) progressFrame.findViewById(R.id.progress_activity_indicator);
        UIHelper.hideView(progressActivityIndicator);
    }

    /**
     * Returns true on every call, whatever the screen state is.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
