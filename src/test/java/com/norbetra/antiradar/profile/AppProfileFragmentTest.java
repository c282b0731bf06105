/*
 * Drives the profile screen end to end under Robolectric. Each test opens MainActivity, clicks its
 * profile button and builds PrefActivity from the intent that click recorded, then types into
 * fields, clicks, and reads texts, toasts and dialogs. Account calls go through
 * AppProfile.INSTANCE to the AccountServer whose address setUp stores, and settle() waits for the
 * background work on TaskRunner and the main-looper answers before any assertion. AccountServer's
 * static maps and limits, NavigationEngine.objects and AppProfile's pending changes persist across
 * tests, so tearDown stops the server and puts them back. The public settle() and signedIn()
 * helpers are also called from RequestHelperTest.
 */
package com.norbetra.antiradar.profile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.preference.PrefCorrectRadarBase;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.AppUtils;
import com.norbetra.antiradar.util.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tasks.TaskRunner;

@RunWith(RobolectricTestRunner.class)
public class AppProfileFragmentTest {

    /**
     * The part before the '@' is what the signed-in screen shows as the user name, as the sign-in
     * test checks.
     */
    private static final String EMAIL = "driver@mail.org";
    /**
     * Set by open() and replaced on every call, so view lookups after a reopen read the newest
     * screen.
     */
    private PrefActivity activity;

    @Before
    public void setUp() throws Exception {
        // start() returns the address the app must call, so the address is stored before any
        // screen opens or any account call is made.
        Setting.setServerAddress(AccountServer.start());
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each test starts the server again in setUp.
        AccountServer.stop();
        // These limits are static and some tests lower them to 1. Putting them back to 5 keeps the
        // next test from reaching premium after one point or hitting a one-upload limit.
        AccountServer.requiredPoints = 5;
        AccountServer.uploadsPerMinute = 5;
        // Objects a test adds to the engine's static list would otherwise appear in the next
        // test's local counts.
        NavigationEngine.objects.clear();
        // Changes a sync did not send stay in the singleton and would be sent by a later test's
        // sync.
        AppProfile.INSTANCE.pendingChanges.clear();
    }

    /** Awaits the background calls and the answers they post, a few rounds deep. */
    public static void settle() throws InterruptedException {
        // Four rounds leave room for answers that start further calls. In each round a task queued
        // on TaskRunner counts the latch down; once it has run, the looper is idled so the posted
        // answers reach the screen, and any call they queue is awaited in the next round.
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskRunner.run(done::countDown);
            // Fails the test instead of hanging when the runner has not reached the marker within
            // 10 seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // Runs what the background work posted to the main thread, such as observer callbacks
            // and screen updates.
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Goes the way a user does, through the main screen's profile button, so the button must start
     * PrefActivity with the intent the profile screen needs. Calling it again rebuilds both
     * activities. This is how tests see a fresh screen after a sign-out or after a change to the
     * object list.
     */
    private void open() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_profile).performClick();
        // The click only records the intent in Robolectric; the activity is then built from it by
        // hand.
        Intent started = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(PrefActivity.class, started).setup().get();
        // The screen loads its data in the background when it opens, so labels and counts are read
        // only after settling.
        settle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers at once, which is why the validation hints can be
     * checked right after typing, without settling.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Every click settles, because most buttons start an account call whose answer changes the
     * screen.
     */
    private void click(int id) throws InterruptedException {
        view(id).performClick();
        settle();
    }

    /**
     * Reads the input container's first child as a TextView. The validation tests expect their
     * messages, such as Wrong e-mail or Too short, there in place of the field's plain label.
     */
    private String hint(int inputId) {
        return ((TextView) ((ViewGroup) view(inputId)).getChildAt(0)).getText().toString();
    }

    /**
     * Joins the latest dialog's title and message with '|' so one assertEquals can check both. It
     * throws if no dialog was shown or if the dialog lacks either view.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is looked up by the AppCompat id, so the dialog must be an AppCompat alert.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return title.getText() + "|" + message.getText();
    }

    /**
     * Registers through AppProfile instead of the screen, so a test can start with an existing
     * account. The Result is ignored; tests check the account through AccountServer.accounts. The
     * en_US locale is what later makes the top-chart dialog name the United States.
     */
    private static void account(String email, String password) throws InterruptedException {
        AppProfile.INSTANCE.register(email, password, "en_US", new Result());
        settle();
    }

    /** An account on the server stand-in, signed in as the profile screen signs in. */
    public static void signedIn(String email) throws InterruptedException {
        account(email, "secret1");
        // The signIn call below receives no e-mail or password, so they are saved first.
        AppUtils.saveCredentials(email, "secret1");
        AppProfile.INSTANCE.signIn(new AuthService.OnSignObserver() {
            @Override public void onSignCredentialsFails() { }
            @Override public void onSignFail(AuthService.AuthErrorCode code, String message) { }
            @Override public void onSignSuccess() { AppUtils.setSignedIn(); }
            @Override public void onInvalidToken() { }
        }, false);
        settle();
    }

    /** From the welcome state: the sign-in form, filled and sent. */
    private void signIn(String email, String password) throws InterruptedException {
        // On the welcome screen the main button first opens the form. On the form it already reads
        // Sign in, so this helper works from either state.
        if (text(R.id.main_button).equals("Sign in or sign up")) {
            click(R.id.main_button);
        }
        type(R.id.username, email);
        type(R.id.password, password);
        // With a wrong or empty entry the tests expect a toast and the app to stay signed out.
        click(R.id.main_button);
    }

    /**
     * Records the outcome as "ok" or as the error code's enum name, so tests compare plain
     * strings. answer stays null if no callback ran, and the assertEquals on it then fails.
     */
    static class Result extends AuthService.OnInvokeObserver {
        String answer;

        @Override
        public void onInvokeSuccess() {
            answer = "ok";
        }

        @Override
        public void onInvokeFail(AuthService.AuthErrorCode errorCode, String description) {
            answer = errorCode.name();
        }
    }

    @Test
    public void signedOutSeesWelcomeWithItsLinks() throws Exception {
        // Signed out, the screen shows the logo and the welcome text and hides the form. One
        // detail link opens an explanation dialog; another puts the radar-base correction fragment
        // into content_frame of the same PrefActivity, with its own toolbar title.
        open();
        assertEquals("Profile", activity.getToolbar().getTitle().toString());
        assertEquals(View.VISIBLE, view(R.id.logo_frame).getVisibility());
        assertEquals(View.GONE, view(R.id.username_input).getVisibility());
        assertEquals("Sign in to keep your data and earn reputation", text(R.id.main_label));
        click(R.id.detail_four);
        assertTrue(dialogText().contains("Synchronisation between your devices"));
        click(R.id.detail_three);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PrefCorrectRadarBase);
        assertEquals("Correct the radar base", activity.getToolbar().getTitle().toString());
        // No settle is needed: opening the video starts an activity whose data is the link, with
        // no background call.
        view(R.id.video_correction_radar).performClick();
        assertEquals("https://www.youtube.com/watch?v=QelMUuPZnME", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void registrationHintsKeepSubmitOffUntilValid() throws Exception {
        // Validation runs while typing. Each wrong field shows its message in its hint, and the
        // submit button stays unclickable until the e-mail, the password length and the
        // confirmation all pass.
        open();
        click(R.id.main_button);
        click(R.id.register);
        assertEquals(View.VISIBLE, view(R.id.confirm_password_input).getVisibility());
        type(R.id.username, "bad@");
        assertEquals("Wrong e-mail", hint(R.id.username_input));
        assertFalse(view(R.id.main_button).isClickable());
        type(R.id.username, EMAIL);
        assertEquals("E-mail", hint(R.id.username_input));
        type(R.id.password, "abc");
        assertEquals("Too short", hint(R.id.password_input));
        type(R.id.password, "secret1");
        assertEquals("Good", hint(R.id.password_input));
        type(R.id.confirm_password, "secret2");
        // A mismatch marks both password fields, not just the confirmation.
        assertEquals("Passwords do not match", hint(R.id.password_input));
        assertEquals("Passwords do not match", hint(R.id.confirm_password_input));
        assertFalse(view(R.id.main_button).isClickable());
        type(R.id.confirm_password, "secret1");
        assertTrue(view(R.id.main_button).isClickable());

        // After a successful registration the form returns to sign-in mode with the confirmation
        // field hidden, and the account exists on the server.
        click(R.id.main_button);
        assertEquals("Registration successful. Sign in with your e-mail and password.", ShadowToast.getTextOfLatestToast());
        assertEquals("Sign in", text(R.id.main_button));
        assertEquals(View.GONE, view(R.id.confirm_password_input).getVisibility());
        assertTrue(AccountServer.accounts.containsKey(EMAIL));

        // Registering the same e-mail again is refused with its own toast, and the server still
        // holds a single account.
        click(R.id.register);
        type(R.id.username, EMAIL);
        type(R.id.password, "other12");
        type(R.id.confirm_password, "other12");
        click(R.id.main_button);
        assertEquals("An account with this e-mail already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AccountServer.accounts.size());
    }

    @Test
    public void registrationWithMalformedEmailIsRefused() throws Exception {
        // Nothing is typed before the button is pressed. performClick runs the listener whatever
        // the clickable state, so the refusal here comes from the check behind the button, and no
        // account is created.
        open();
        click(R.id.main_button);
        click(R.id.register);
        click(R.id.main_button);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountServer.accounts.isEmpty());
    }

    @Test
    public void signInRefusesWrongOrEmptyThenShowsTheAccountAndSignsOut() throws Exception {
        // The account is created before the screen opens, so only the sign-in path is under test.
        account(EMAIL, "secret1");
        open();
        signIn(EMAIL, "wrong12");
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isSignedIn());
        // Clearing the toasts ensures the next assertion cannot pass on the toast left by the
        // first failed attempt.
        ShadowToast.reset();
        signIn("", "");
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());

        // Signed in, the screen shows the name and zero counts. The sync line must show a time,
        // not never, and the main button turns into the settings entry.
        signIn(EMAIL, "secret1");
        assertTrue(AppUtils.isSignedIn());
        assertEquals("driver", text(R.id.sign_in_name));
        assertEquals(View.VISIBLE, view(R.id.profile_intra).getVisibility());
        assertEquals("Bookmarks:", text(R.id.bookmark_label));
        assertEquals("0 (cloud - 0)", text(R.id.bookmark_count));
        assertTrue(text(R.id.sync_time).startsWith("Synchronized: "));
        assertFalse(text(R.id.sync_time).contains("never"));
        assertEquals("Profile settings", text(R.id.main_button));

        // Signing out returns to the sign-in form on the same screen. Reopening shows the welcome
        // state, whose label names the 5 points that tearDown keeps as the default.
        click(R.id.sign_out);
        assertEquals("Sign in", text(R.id.main_button));
        assertEquals(View.VISIBLE, view(R.id.password_input).getVisibility());
        open();
        assertFalse(AppUtils.isSignedIn());
        assertEquals("Sign in or sign up", text(R.id.main_button));
        assertEquals("Earn at least 5 reputation points and get premium for free", text(R.id.main_label));
    }

    @Test
    public void countsFollowAddedAndDeletedObjects() throws Exception {
        // Local counts come from NavigationEngine.objects by type: here type 3 counts as a camera
        // and type 2 as a bookmark, each showing 1 with nothing in the cloud.
        account(EMAIL, "secret1");
        MapObject camera = new MapObject(), bookmark = new MapObject();
        camera.type = 3;
        bookmark.type = 2;
        NavigationEngine.objects.add(camera);
        NavigationEngine.objects.add(bookmark);
        open();
        signIn(EMAIL, "secret1");
        assertEquals("1 (cloud - 0)", text(R.id.camera_count));
        assertEquals("1 (cloud - 0)", text(R.id.bookmark_count));
        // The list changes outside the screen, so the test reopens it before checking that the
        // camera count drops to 0.
        NavigationEngine.objects.remove(camera);
        open();
        assertEquals("0 (cloud - 0)", text(R.id.camera_count));
    }

    @Test
    public void recoverPasswordForKnownAndUnknownEmail() throws Exception {
        // In recovery mode the main button is relabelled. An unknown e-mail gives both a toast and
        // a failure dialog. A known e-mail gives a dialog saying instructions were sent, and the
        // form goes back to sign-in.
        account(EMAIL, "secret1");
        open();
        click(R.id.main_button);
        click(R.id.lost_password);
        assertEquals("Recover password", text(R.id.main_button));
        type(R.id.username, "nobody@mail.org");
        click(R.id.main_button);
        assertEquals("No account with this e-mail", ShadowToast.getTextOfLatestToast());
        assertEquals("Password not recovered|No account with this e-mail", dialogText());

        type(R.id.username, EMAIL);
        click(R.id.main_button);
        assertTrue(dialogText().startsWith("Instructions sent to your e-mail|"));
        assertEquals("Sign in", text(R.id.main_button));
    }

    @Test
    public void syncSendsPendingObjectsAndCloudCountsFollow() throws Exception {
        // keepForSync queues changes in pendingChanges, and tapping the sync time sends them,
        // after which the queue is empty. The server keeps the camera under objects, and the test
        // reads entry 1 of synced for the rename, whose target is the old folder name.
        account(EMAIL, "secret1");
        open();
        signIn(EMAIL, "secret1");
        assertEquals("0 (cloud - 0)", text(R.id.camera_count));
        MapObject camera = new MapObject();
        camera.type = 3;
        camera.name = "Camera on A1";
        camera.coords = new MapObject.Coord[]{new MapObject.Coord(37.6, 55.7)};
        AppProfile.INSTANCE.keepForSync("add_camera", camera, null);
        AppProfile.INSTANCE.keepForSync("rename_folder", "Trips", "Holidays");

        click(R.id.sync_time);
        assertTrue(AppProfile.INSTANCE.pendingChanges.isEmpty());
        AccountServer.Account account = AccountServer.accounts.get(EMAIL);
        assertEquals("Camera on A1", account.objects.get(0).getString("name"));
        assertEquals("Trips", account.synced.get(1).getString("target"));
        assertTrue(text(R.id.sync_time).startsWith("Synchronized: "));
        // After a reopen the cloud count shows the uploaded camera while the local count stays 0.
        // The camera was only queued, never added to NavigationEngine.objects.
        open();
        assertEquals("0 (cloud - 1)", text(R.id.camera_count));
    }

    @Test
    public void premiumComesWhenReputationReachesRequiredPoints() throws Exception {
        // With one required point the label says a single point is missing, and the reputation
        // dialog shows the required number in brackets.
        AccountServer.requiredPoints = 1;
        account(EMAIL, "secret1");
        open();
        signIn(EMAIL, "secret1");
        assertFalse(AppUtils.isPremium());
        assertEquals("One more point of reputation and premium is yours", text(R.id.main_label));
        click(R.id.about_reputation);
        assertTrue(dialogText().contains("Premium for free(1)"));

        MapObject camera = new MapObject();
        camera.type = 3;
        camera.externalId = "cam-7";
        // A review sent and then accepted by the server gives the account its point. The test then
        // signs out and in so that the app loads the new reputation and the premium it brings.
        AppProfile.INSTANCE.sendForReview(camera, new Result());
        settle();
        AccountServer.acceptContributions(EMAIL);
        click(R.id.sign_out);
        signIn(EMAIL, "secret1");
        assertTrue(AppUtils.isPremium());
        // Reopened, the screen shows level 1 and one accepted creation. The top chart lists the
        // user under the region taken from the registration locale.
        open();
        assertEquals("Level 1", text(R.id.main_level));
        assertEquals("1 (accepted - 1)", text(R.id.creation_count));
        click(R.id.main_level);
        assertEquals("United States. Top chart of your region.|1. driver - 1\n", dialogText());
    }

    @Test
    public void profileSettingsPeriodReachesEngineAndServerUnlessUnreadable() throws Exception {
        // An empty period and one too large for an int (above 2147483647) are each refused with a
        // toast, and neither the engine nor the account moves from 60. A valid 30 reaches both,
        // and the screen goes back to the profile view.
        account(EMAIL, "secret1");
        open();
        signIn(EMAIL, "secret1");
        click(R.id.main_button);
        assertEquals("Reputation: 0 of 5 required points", text(R.id.settings_reputation));
        assertEquals("60", text(R.id.settings_refresh_period));
        for (String period : new String[]{"", "99999999999"}) {
            type(R.id.settings_refresh_period, period);
            click(R.id.settings_save);
            assertEquals("Enter the refresh period in seconds", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(60, NavigationEngine.refreshLiveDataPeriod);
        assertEquals(60, AccountServer.accounts.get(EMAIL).refreshPeriod);
        type(R.id.settings_refresh_period, "30");
        click(R.id.settings_save);
        assertEquals(30, NavigationEngine.refreshLiveDataPeriod);
        assertEquals(30, AccountServer.accounts.get(EMAIL).refreshPeriod);
        assertEquals("Profile settings", text(R.id.main_button));
    }

    @Test
    public void osmLoginRefusesWrongPasswordAndKeepsTheUser() throws Exception {
        // The OSM login is checked against AccountServer.osmUsers and needs no app account. A
        // wrong password leaves the stored user empty. The right one stores the user, keeps the
        // name in its field and clears the password field, and the register button opens the OSM
        // sign-up page.
        AccountServer.osmUsers.put("mapper", "osm-pass");
        open();
        type(R.id.osm_user, "mapper");
        type(R.id.osm_password, "nope");
        click(R.id.osm_login);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getOsmUser());
        type(R.id.osm_password, "osm-pass");
        click(R.id.osm_login);
        assertEquals("mapper", AppUtils.getOsmUser());
        assertEquals("mapper", text(R.id.osm_user));
        assertEquals("", text(R.id.osm_password));
        view(R.id.osm_register).performClick();
        assertEquals("https://www.openstreetmap.org/user/new", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void paymentAppliesThePurchaseOnlyWhenTheAccountHasOne() throws Exception {
        // A payment recorded on the server for the account is what brings premium. The test signs
        // out and in so the app reads it at sign-in.
        account(EMAIL, "secret1");
        open();
        signIn(EMAIL, "secret1");
        assertFalse(AppUtils.isPremium());
        click(R.id.sign_out);
        AccountServer.addPayment(EMAIL, "RussiaSpeedcamsProduct");
        signIn(EMAIL, "secret1");
        assertTrue(AppUtils.isPremium());
    }

    @Test
    public void photoUploadAndItsRateLimit() throws Exception {
        account(EMAIL, "secret1");
        open();
        signIn(EMAIL, "secret1");
        // A three-byte temp file; after the first upload the server holds 3 for the camera,
        // matching the bytes written.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // With one upload allowed per minute, the second upload of the same photo gets
        // TOO_MANY_REQUESTS. Both calls settle before the results are read.
        AccountServer.uploadsPerMinute = 1;
        Result first = new Result();
        AppProfile.INSTANCE.uploadPhoto("cam-7", photo.getPath(), first);
        settle();
        Result second = new Result();
        AppProfile.INSTANCE.uploadPhoto("cam-7", photo.getPath(), second);
        settle();
        assertEquals("ok", first.answer);
        assertEquals(3, (int) AccountServer.accounts.get(EMAIL).photos.get("cam-7"));
        assertEquals("TOO_MANY_REQUESTS", second.answer);
    }

    @Test
    public void reviewOnceThenAlreadyInReviewAndNotSignedIn() throws Exception {
        // The same camera is sent twice before settling. The first is accepted, the second gets
        // OBJECT_ALREADY_EXISTS, and after a sign-out a third gets WRONG_CREDENTIALS. The server
        // ends with one review.
        account(EMAIL, "secret1");
        open();
        signIn(EMAIL, "secret1");
        MapObject camera = new MapObject();
        camera.type = 3;
        camera.coords = new MapObject.Coord[]{new MapObject.Coord(30.3, 59.9)};
        Result[] results = {new Result(), new Result(), new Result()};
        AppProfile.INSTANCE.sendForReview(camera, results[0]);
        AppProfile.INSTANCE.sendForReview(camera, results[1]);
        settle();
        click(R.id.sign_out);
        AppProfile.INSTANCE.sendForReview(camera, results[2]);
        settle();
        assertEquals("ok", results[0].answer);
        assertEquals("OBJECT_ALREADY_EXISTS", results[1].answer);
        assertEquals("WRONG_CREDENTIALS", results[2].answer);
        assertEquals(1, AccountServer.accounts.get(EMAIL).reviews.size());
    }
}
