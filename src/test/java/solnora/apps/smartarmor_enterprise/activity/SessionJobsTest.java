/*
 * Runs the rest of a session through real screens: helpers log in by password or by code, follow
 * each started intent to the next activity, and move between screens by drawer item identifier.
 * Tests cover the telemetry list and its details, the settings preferences, bug-report video
 * fragments, logout from four screens, offline key registration with the offline-lock cache, the
 * landing page's receivers and the unlock timer's input filter. State passes between steps through
 * default SharedPreferences, the AppConfig singleton, app.server and the controllers kept in
 * app.screens.
 */
package solnora.apps.smartarmor_enterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.SpannedString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.LibraryCore;
import com.jalvibex.library.capture.ScreenCapture;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.PersistentCompositeVideoInfo;
import com.jalvibex.library.data.VideoInfoItem;
import com.mikepenz.materialdrawer.Drawer;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.base.core.config.AppConfig;
import app.lock.store.LockRecordStore;
import data.remote.api.model.UserProfile;
import io.realm.Realm;
import keystore.AndroidKeyStore;
import lockserver.LockServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import solnora.apps.smartarmor_enterprise.AppRule;
import solnora.apps.smartarmor_enterprise.R;
import solnora.apps.smartarmor_enterprise.network.ApiService;

/** The session's other jobs: Activity (telemetry) and its places, Settings, Logout, offline keys; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * Supplies the server, the session, the started screens, the service and the idle/until waits.
     */
    @Rule
    public AppRule app = new AppRule();
    /**
     * The same default preferences the app reads and writes, so tests set flags and check saved
     * values there.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // first_start is written as false before every test and committed at once.
        prefs.edit().putBoolean("first_start", false).commit();
        // Bluetooth is on, so lock screens do not ask to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Starts the screen the given one asked for; the given one goes to the background. */
    private Activity next(Activity from) throws Exception {
        // The activity must already have started something; a missing intent makes i null and
        // fails on getComponent.
        Intent i = shadowOf(from).getNextStartedActivity();
        for (ActivityController<?> c : app.screens) {
            if (c.get() == from) {
                // Pauses and stops the matching controller so the caller goes to the background,
                // as the helper's doc says.
                c.pause().stop();
            }
        }
        // Builds the class named in the intent's component and starts it with that same intent, so
        // its extras arrive.
        return app.start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    /** Logs in with the owner's e-mail and password; LoginCallback opens LockActivity2, which fetches the locks. */
    private LockActivity2 login() throws Exception {
        LoginActivity login = app.start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.email)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret123");
        // The cast holds only while the password login opens LockActivity2.
        return (LockActivity2) loggedIn(login, R.id.email_sign_in_button);
    }

    /** Logs in with the owner's code; LoginWithCodeCallback opens LockActivity. */
    private LockActivity codeLogin() throws Exception {
        LoginWithCodeActivity login = app.start(LoginWithCodeActivity.class, null);
        ((TextView) login.findViewById(R.id.code)).setText("123456");
        return (LockActivity) loggedIn(login, R.id.code_sign_in_button);
    }

    private Activity loggedIn(Activity login, int button) throws Exception {
        shadowOf(login).clearNextStartedActivities(); // an earlier lock screen's permission request
        login.findViewById(button).performClick();
        // Waits for the login round trip to start the next screen; peek leaves the intent in place
        // for next to take.
        AppRule.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity locks = next(login);
        // Returns only after the lock screen has fetched the locks.
        AppRule.until(() -> !AppConfig.getInstance().getLocks().isEmpty());
        return locks;
    }

    /** Opens the screen's drawer and taps the item with the given identifier. */
    private static void drawer(Activity a, long id) {
        // The drawer is held in the activity's private field "result".
        Drawer d = ReflectionHelpers.getField(a, "result");
        // Opened without animation, so its items are ready at once.
        d.getDrawerLayout().openDrawer(d.getSlider(), false);
        RecyclerView rv = d.getRecyclerView();
        // A fixed layout makes the RecyclerView bind view holders;
        // findViewHolderForAdapterPosition finds nothing for an item outside 480x1600.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        // getPosition maps the drawer identifier to its adapter position. In these tests 2 opens
        // TelemetryActivity, 3 logs out and 4 opens PreferencesActivity.
        rv.findViewHolderForAdapterPosition(d.getPosition(id)).itemView.performClick();
        AppRule.idle();
    }

    private Activity open(Activity a, long id) throws Exception {
        drawer(a, id);
        return next(a);
    }


    /** Taps the latest dialog's button (button1: OK). */
    private static void confirm(int button) {
        // android.R.id.button2 is the dialog's other button, used here to refuse.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppRule.idle();
    }

    private static View row(ListView list, int i) {
        // Same fixed layout as drawer, so the list creates child row i; rows below 1600 px are not
        // created.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The resource the row icon's drawable was created from, compared against R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.telimageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void activityListsTheServersEventsWithIconsDetailsAndPlaces() throws Exception {
        LockActivity2 locks = login();
        // A separate Retrofit client on the app's ApiService posts events to the test server with
        // the session's bearer token, as the app would.
        ApiService api = new Retrofit.Builder().baseUrl(app.server.url()).addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        String auth = "Bearer " + AppConfig.getInstance().getAuthToken();
        api.postLocked(Map.of("Authorization", auth), "noke-1").execute();
        // The unlock post carries a battery of 87 and a location header, which later gives the row
        // a place to show.
        api.postUnlocked(Map.of("Authorization", auth, "X-Astute-Location", "-33.86,151.21"), "noke-1", 87).execute();
        TelemetryActivity t = (TelemetryActivity) open(locks, 2);
        // The two posts give three events: unlocked, battery 87 and locked, newest first.
        AppRule.until(() -> t.telListView.getCount() == 3);
        View unlocked = row(t.telListView, 0), battery = row(t.telListView, 1), locked = row(t.telListView, 2);
        assertEquals("Front Gate Unlocked by You", text(unlocked, R.id.tellabel));
        assertEquals(R.drawable.noke_padlock_marker, icon(unlocked));
        assertEquals("Front Gate Battery: 87", text(battery, R.id.tellabel));
        assertEquals(R.drawable.batticon2, icon(battery));
        assertEquals("Front Gate Locked by You", text(locked, R.id.tellabel));
        assertEquals(R.drawable.noke_padlock_black, icon(locked));

        // A row without a place shows its label and details in a plain dialog.
        locked.performClick();
        assertEquals("Front Gate Locked by You\n" + text(locked, R.id.teldetailedlabel),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        unlocked.performClick();
        // The unlocked row, which has a place, instead starts LocationDialog as an activity.
        LocationDialog place = (LocationDialog) next(t);
        assertEquals("Front Gate Unlocked by You\n" + text(unlocked, R.id.teldetailedlabel), text(place.getWindow().getDecorView(), R.id.textviewdetails));
        place.findViewById(R.id.close_img).performClick();
        assertTrue(place.isFinishing());
        api.postLocked(Map.of("Authorization", auth), "noke-1").execute();
        // The list does not update by itself; a new post appears only after getTelemetry runs
        // again, taking the count from 3 to 4.
        t.getTelemetry(); // loaded again, the list shows the new event
        AppRule.until(() -> t.telListView.getCount() == 4);
    }

    @Test
    public void settingsStoreTheTimerTheWalkthroughOneStepAndBugReporting() throws Exception {
        // Replaces the server with one seeded from seed-onestep.json and points the app at the new
        // address before logging in.
        app.server.stop();
        app.server = LockServer.start("/lockserver/seed-onestep.json");
        app.pointAtServer();
        PreferencesActivity p = (PreferencesActivity) open(login(), 4);
        EditText timer = p.findViewById(R.id.scantimerpref);
        // The stored timer starts at 5.
        assertEquals("5", timer.getText().toString());
        timer.requestFocus();
        // "5" becomes "3", appending "0" gives "30", and appending "1" would give "301", which the
        // 1-to-60 filter rejects, so the text stays "30".
        timer.getText().replace(0, 1, "3");
        timer.getText().append("0");
        timer.getText().append("1");
        assertEquals("30", timer.getText().toString());
        // Enter stores the typed value as an int.
        timer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(30, prefs.getInt("pref_lock_timer", 0));
        timer.requestFocus();
        // Clearing the field and leaving it keeps the stored 30; an empty value is not saved.
        timer.getText().clear();
        timer.clearFocus();
        assertEquals(30, prefs.getInt("pref_lock_timer", 0));

        // The walkthrough switch sets first_start back to true.
        p.findViewById(R.id.walkthroughswitch).performClick();
        assertTrue(prefs.getBoolean("first_start", false));

        Switch oneStep = p.findViewById(R.id.onestepswitch);
        // The one-step switch first asks for confirmation; the preference stays false until OK.
        oneStep.performClick();
        assertFalse(prefs.getBoolean("onestepunlock", false));
        confirm(android.R.id.button1);
        assertTrue(oneStep.isChecked() && prefs.getBoolean("onestepunlock", false));
        // Turning it off and on again, then refusing with button2, leaves it off. The default of
        // true in the check means the key must be stored as false, not merely missing.
        oneStep.performClick();
        oneStep.performClick();
        confirm(android.R.id.button2);
        assertFalse(oneStep.isChecked() || prefs.getBoolean("onestepunlock", true));

        // Turning bug reporting on stores the flag and creates the library instance; turning it
        // off stores false and removes the instance.
        p.findViewById(R.id.bugseeswitch).performClick();
        assertTrue(prefs.getBoolean("jalvibex_key", false) && LibraryCore.getInstance() != null);
        p.findViewById(R.id.bugseeswitch).performClick();
        assertFalse(prefs.getBoolean("jalvibex_key", true) || LibraryCore.getInstance() != null);
    }


    @Test
    public void bugReportingVideoStartsEachFragmentAtItsFramesTime() {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), "app-token", new HashMap<>());
        PersistentCompositeVideoInfo video = new PersistentCompositeVideoInfo();
        ScreenCapture capture = ScreenCapture.getInstance();
        // The capture only records frames that the test pushes, each carrying its own timestamp.
        capture.start(null, video, false, InternalVideoMode.UnityOpenGl); // frames pushed by the app
        long t = System.currentTimeMillis();
        // Frames at 0, 61000, 62000 and 121001 ms after t. The first fragment runs from 0 until
        // the frame at 61000, which is past 60 s, giving 61000. The second runs from 61000 to
        // 121001, giving 60001, with the frame at 62000 inside it. The third starts at 121001 with
        // duration 0.
        for (long at : new long[]{t, t + 61000, t + 62000, t + 121001}) { // a fragment lasts 60 s
            capture.pushFrame(ByteBuffer.allocateDirect(16), 2, 2, 8, at);
        }
        // Fragments are written under the cache folder for the library's current generation, each
        // named by its start time.
        File fragments = new File(RuntimeEnvironment.getApplication().getCacheDir(), "jalvibex/" + LibraryCore.getInstance().getConfig().getGeneration());
        // The last fragment's file existing means every frame has been handled before capture
        // stops.
        AppRule.until(() -> new File(fragments, (t + 121001) + ".mp4").exists());
        capture.stop();
        Jalvibex.stop();
        List<String> starts = new ArrayList<>();
        for (Map.Entry<String, VideoInfoItem> e : video.getEntries()) {
            starts.add(e.getValue().StartMs - t + " " + e.getValue().DurationMs);
        }
        assertEquals(Arrays.asList("0 61000", "61000 60001", "121001 0"), starts); // the last one stops at its only frame
    }

    /** Confirms the drawer's Logout: session cleared, every session screen closing, Landing_Page next, service stopped. */
    private void logoutFrom(Activity from) {
        // Drawer item 3 is Logout; its dialog is confirmed with OK.
        drawer(from, 3);
        confirm(android.R.id.button1);
        assertEquals(Landing_Page.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppConfig.getInstance().getAuthToken());
        for (ActivityController<?> c : app.screens) {
            // Every screen must be finishing, except login screens, which may stay.
            assertTrue(c.get() + " closes", c.get().isFinishing() || c.get().getClass().getSimpleName().startsWith("Login"));
        }
        app.closeScreens();
        // After the screens close, the app's service must have stopped itself.
        assertTrue(shadowOf(app.service).isStoppedBySelf());
    }

    @Test
    public void logoutFromLockActivity() throws Exception {
        logoutFrom(codeLogin());
    }

    @Test
    public void logoutFromLockActivity2() throws Exception {
        logoutFrom(login());
    }

    @Test
    public void logoutFromTelemetry() throws Exception {
        logoutFrom(open(login(), 2));
    }

    @Test
    public void logoutFromSettingsOverTelemetry() throws Exception {
        // Settings is opened over Telemetry, so two screens sit above the lock screen when logout
        // runs.
        logoutFrom(open(open(login(), 2), 4));
    }

    @Test
    public void pushAndVerificationBroadcastsRegisterThePhonesKeyThenTheLockScreenCachesOfflineLocksAndSendsStoredActivity() throws Exception {
        // Installs the keystore provider so that KeyStore.getInstance("AndroidKeyStore") below
        // works.
        AndroidKeyStore.install();
        // Starts from an empty Realm, so the store holds only the three records saved below.
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        LockRecordStore store = LockRecordStore.getInstance(app.start(Activity.class, null));
        // Three offline records: the owner's on airbolt-1, a guest's on the same lock, and the
        // owner's on a lock id the user does not have.
        store.saveLock("airbolt-1", 1, "Opened offline", 1.5, 2.5, "owner@example.com", true);
        store.saveLock("airbolt-1", 1, "Someone else's", 1.5, 2.5, "guest@example.com", true);
        store.saveLock("unknown-9", 1, "Not a lock of the user", 1.5, 2.5, "owner@example.com", true);
        // readUserToken of the first record holds its saved time, in the form checked below.
        String savedTime = store.queryLocks().get(0).readUserToken();
        Landing_Page landing = app.start(Landing_Page.class, null);
        app.pointAtServer();
        login(); // Landing_Page stays open below, listening for the broadcasts
        // Logging in alone sends no offline activity.
        assertTrue(app.server.offlineTelemetry().isEmpty());
        // What the push service (absent here) does on a phone: store the token, then tell the app.
        prefs.edit().putString("FCMToken", "push-token-1").commit();
        // The broadcast action is the FCMToken string resource; Landing_Page reads the stored
        // token, registers it with the server and fills appGUID.
        LocalBroadcastManager.getInstance(landing).sendBroadcast(new Intent(landing.getString(R.string.FCMToken)));
        AppRule.until(() -> !landing.appGUID.isEmpty());
        assertTrue(app.server.requests().stream().anyMatch(r -> r.path.endsWith("devices/fcm") && r.body.contains("push-token-1")));
        String action = landing.getString(R.string.AppVerificationToken);
        // The verification token travels as an extra keyed by the same action string.
        LocalBroadcastManager.getInstance(landing).sendBroadcast(new Intent(action).putExtra(action, "verify-1"));
        AppRule.until(() -> !app.server.offlineKeys().isEmpty());
        JsonObject key = app.server.offlineKeys().get(0);
        assertEquals(landing.appGUID + " verify-1 owner@example.com", key.get("appGuid").getAsString() + " "
                + key.get("verificationToken").getAsString() + " " + key.get("user").getAsString());
        KeyStore phone = KeyStore.getInstance("AndroidKeyStore");
        phone.load(null);
        String xml = key.get("publicKey").getAsString();
        // publicKey is XML; the Base64 modulus inside it, read with the MIME decoder so line
        // breaks are allowed, must equal the modulus of the keystore certificate under that alias.
        assertEquals(((RSAPublicKey) phone.getCertificate("com.astute.android.asymkeys").getPublicKey()).getModulus(),
                new BigInteger(Base64.getMimeDecoder().decode(xml.replaceAll("(?s)<RSAKeyValue><Modulus>(.*)</Modulus><Exponent>AQAB\\s*</Exponent></RSAKeyValue>", "$1"))));
        assertTrue(key.get("deviceName").getAsString().endsWith(", Android v" + android.os.Build.VERSION.RELEASE + ", SmartArmor Enterprise App v1.3.2(3)"));

        // Registration ends with offlineRegistered and APPGUID stored in preferences.
        AppRule.until(() -> prefs.getBoolean("offlineRegistered", false));
        assertEquals(landing.appGUID, prefs.getString("APPGUID", ""));

        // The lock screen caches the offline locks and sends the e-mail user's stored activity, then deletes it.
        codeLogin();
        // The code login caches the offline lock data, including noke-1 with its MAC address in
        // lower case, and removes one of the three records.
        AppRule.until(() -> prefs.contains("offlineLocksData") && store.queryLocks().size() == 2);
        assertTrue(prefs.getString("offlineLocksData", "").contains("{\"lockId\":\"noke-1\",\"macAddress\":\"aa:bb:cc:00:00:01\""));
        // Only the owner's record for a known lock is sent, with its details and saved time; the
        // guest's record and the unknown lock's record remain.
        assertEquals(1, app.server.offlineTelemetry().size());
        JsonObject sent = app.server.offlineTelemetry().get(0);
        assertEquals("Opened offline " + savedTime, sent.get("details").getAsString() + " " + sent.get("time").getAsString());
        assertTrue(savedTime.matches("\\d{4}-\\d\\d-\\d\\dT[\\d:.]+Z"));
        assertEquals("Someone else's", store.queryLocks().get(0).readLockName());
    }

    @Test
    public void anOfflineKeyReplyWithNoContentRegistersNothing() {
        AndroidKeyStore.install();
        // The offline key request is answered with HTTP 204.
        app.server.failing.put("offline/key", 204);
        app.loggedIn("owner@example.com");
        Landing_Page landing = app.start(Landing_Page.class, null);
        AppRule.idle();
        app.pointAtServer();
        prefs.edit().putString("FCMToken", "push-token-1").commit();
        LocalBroadcastManager.getInstance(landing).sendBroadcast(new Intent(landing.getString(R.string.FCMToken)));
        AppRule.until(() -> !landing.appGUID.isEmpty());
        String action = landing.getString(R.string.AppVerificationToken);
        LocalBroadcastManager.getInstance(landing).sendBroadcast(new Intent(action).putExtra(action, "verify-1"));
        // Waits for the failure line under the page's TAG; offlineRegistered must then still be
        // unset.
        AppRule.until(() -> ShadowLog.getLogsForTag(landing.TAG).stream().anyMatch(l -> l.msg.startsWith("Offline Key sending unsuccessful")));
        assertFalse(prefs.getBoolean("offlineRegistered", false));
    }

    @Test
    public void landingPageListensForThePushServiceOnlyWhileItLives() {
        ActivityController<Landing_Page> page = Robolectric.buildActivity(Landing_Page.class).setup();
        // LocalBroadcastManager keeps registered receivers in its private field mReceivers.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(page.get()), "mReceivers");
        page.recreate(); // a rotation
        // Two entries after recreate mean the old instance unregistered its receivers and the new
        // one registered two.
        assertEquals(2, receivers.size());
        page.destroy();
        // Destroying the page removes both.
        assertTrue(receivers.isEmpty());
    }

    @Test
    public void unlockTimerTakesOneToSixtyOnly() {
        AppConfig.getInstance().setUserProfile(new Gson().fromJson("{\"email\":\"owner@example.com\"}", UserProfile.class));
        // The timer field's first input filter is tested directly with empty destination text.
        InputFilter range = ((EditText) app.start(PreferencesActivity.class, null).findViewById(R.id.scantimerpref)).getFilters()[0];
        for (String ok : new String[]{"1", "60"}) {
            // A null result accepts the input unchanged, so "1" and "60" pass.
            assertNull(range.filter(ok, 0, ok.length(), new SpannedString(""), 0, 0));
        }
        for (String no : new String[]{"0", "61", "", "x"}) {
            // An empty result rejects the input: "0", "61", an empty string and a non-digit are
            // all refused.
            assertEquals("", range.filter(no, 0, no.length(), new SpannedString(""), 0, 0));
        }
    }
}
