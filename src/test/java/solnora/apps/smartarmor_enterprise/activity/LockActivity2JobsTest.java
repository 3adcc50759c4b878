/*
 * Tests LockActivity2 through its views and fields. Each test places the locks it needs, logs in
 * through LoginActivity, starts LockActivity2 from the intent the login queued and waits until
 * AppConfig holds the fetched locks. List rows are read by laying the RecyclerViews out at phone
 * size, taps are sent as raw touch events, and lock replies arrive as local broadcasts. Unlock
 * outcomes are checked on the placed lock objects, in toasts and snackbars, and in the telemetry
 * the server recorded. setUp marks the walkthrough as seen and turns Bluetooth on, so screens skip
 * those detours unless a test changes them.
 */
package solnora.apps.smartarmor_enterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.base.core.config.AppConfig;
import app.base.core.device.noke.NokeDevice;
import data.remote.api.model.SharedLockGroup;
import data.remote.api.model.LockInfo;
import data.remote.api.model.PermissionModel;
import lockserver.LockServer;
import locks.AirBoltLock;
import locks.AstuteAccessLock;
import locks.NokeLock;
import locks.SmartArmorLock;
import locks.StandInLock;
import solnora.apps.smartarmor_enterprise.AppRule;
import solnora.apps.smartarmor_enterprise.R;

/** The jobs of LockActivity2, the lock screen an e-mail login opens, against the lock server and the stand-in locks. */
@RunWith(RobolectricTestRunner.class)
public class LockActivity2JobsTest {
    /**
     * login() gives this address the password secret123 and any other address guest123.
     */
    private static final String OWNER = "owner@example.com";
    @Rule
    public AppRule app = new AppRule();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * The lock screen of the latest login; helpers and tests read and set its fields directly.
     */
    private LockActivity2 a;

    @Before
    public void setUp() {
        // Uses commit rather than apply, so the value is written before any screen reads it.
        prefs.edit().putBoolean("first_start", false).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Logs in with e-mail and password; LoginCallback opens LockActivity2, which fetches the user's locks. */
    private void login(String email) {
        // Tests may log in twice, so the earlier lock screen is destroyed and the session cleared
        // before the next login starts.
        app.closeScreens();
        AppConfig.getInstance().clearSession();
        LoginActivity login = app.start(LoginActivity.class, null);
        shadowOf(login).clearNextStartedActivities(); // starts queued by the earlier screen (e.g. the Bluetooth request)
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(email.equals(OWNER) ? "secret123" : "guest123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        AppRule.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Started through the rule, so it is destroyed after the test.
        a = app.start(LockActivity2.class, shadowOf(login).getNextStartedActivity());
        // Returns once at least one lock has been fetched, so callers can rely on the lock data
        // being present.
        AppRule.until(() -> !AppConfig.getInstance().getLocks().isEmpty());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The nicknames the list shows, laid out as on a phone. */
    private static List<String> rows(RecyclerView list) {
        // Idling first applies pending adapter changes; the fixed 480 by 800 layout makes the
        // RecyclerView create its row views, and only rows that fit in that space appear.
        AppRule.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.label));
        }
        return out;
    }

    /** Serial, kind and battery of the row. */
    private static String row(RecyclerView list, String nickname) {
        // indexOf gives -1 for a missing nickname; getChildAt(-1) then returns null and text()
        // throws.
        View v = list.getChildAt(rows(list).indexOf(nickname));
        return text(v, R.id.detailedlabel) + " " + text(v, R.id.manufacview) + " " + text(v, R.id.batt_tv);
    }

    private static String tooltip(RecyclerView list, String nickname) {
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP sent straight to the row's calendar icon opens a popup, whose content view
        // the test reads as a TextView.
        list.getChildAt(rows(list).indexOf(nickname)).findViewById(R.id.calendar_image).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText().toString();
    }

    /** Taps the found lock's row, or holds it for a long press. */
    private void tap(String nickname, boolean hold) {
        // Waits until the row is listed, since found locks appear only as the scan reports them.
        AppRule.until(() -> rows(a.searchListView).contains(nickname));
        View v = a.searchListView.getChildAt(rows(a.searchListView).indexOf(nickname));
        long t = SystemClock.uptimeMillis();
        // Down and up share downTime t, so they form one gesture; 1000 ms between them outlasts
        // the platform's long-press timeout, while 50 ms stays a tap.
        a.searchListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getLeft() + 5, v.getTop() + 5, 0));
        ShadowLooper.idleMainLooper(hold ? 1000 : 50, TimeUnit.MILLISECONDS);
        a.searchListView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getLeft() + 5, v.getTop() + 5, 0));
        AppRule.idle();
    }

    /** The server's telemetry of the app's reports on the lock, e.g. [Battery87, Unlocked, Locked]. */
    private List<String> events(String lockId) {
        // Keeps arrival order; a Battery event gets its value appended, as in Battery87.
        List<String> out = new ArrayList<>();
        for (JsonObject e : app.server.telemetry()) {
            if (e.get("lockId").getAsString().equals(lockId)) {
                String event = e.get("event").getAsString();
                out.add(event.equals("Battery") ? event + e.get("value").getAsString() : event);
            }
        }
        return out;
    }

    private String snackbar() {
        // Reads the Material snackbar's text view from the window; fails if no snackbar is shown.
        return text(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void myAccessListsOwnedSharedAndUpcomingLocks() {
        login(OWNER);
        ((TabHost) a.findViewById(R.id.tabHost)).setCurrentTabByTag("Devices");
        // The Devices tab lists the owned, shared and upcoming locks; the containsAll check does
        // not depend on their order.
        AppRule.until(() -> rows(a.lockListView).size() == 4);
        assertTrue(rows(a.lockListView).containsAll(Arrays.asList("Front Gate", "Tool Shed", "Garage", "Storage Unit")));
        assertTrue(tooltip(a.lockListView, "Garage").startsWith("Permission Type: Guest\nActive From: Indefinite\n"));
        assertEquals("NK-1001 Noke (Padlock) 87%", row(a.lockListView, "Front Gate"));
        assertEquals("AA-4001 Astute Access (Padlock) 20%", row(a.lockListView, "Storage Unit"));
        assertTrue(tooltip(a.lockListView, "Front Gate").startsWith("Permission Type: Owner\nActive From: Indefinite\nActive To: Indefinite\n"));
        // Storage Unit's permission starts in the future, so its tooltip shows concrete dates
        // rather than Indefinite.
        String upcoming = tooltip(a.lockListView, "Storage Unit");
        // 2030-01-01T09:00Z to 2030-01-08T17:00Z in the phone's time zone
        assertTrue(upcoming, upcoming.startsWith("Permission Type: Guest\nActive From: ") && upcoming.matches("(?s).*Active To: 0[89]-Jan-30 .*"));
    }

    @Test
    public void aFailedOwnedOrSharedListStillListsTheOtherLocks() {
        // Each of the two lists fails in turn, once with HTTP 500 and once with no answer;
        // failing.clear keeps only one failure active per round.
        for (String list : new String[]{"locks/owned", "locks/shared"}) {
            for (int status : new int[]{500, 0}) { // 0: no answer, as when the network fails
                app.server.failing.clear();
                app.server.failing.put(list, status);
                login(OWNER); // waits for the lock list
                // The other list still arrives: one lock when the owned list fails, two when the
                // shared list fails.
                assertEquals(list + " " + status, list.endsWith("owned") ? 1 : 2, AppConfig.getInstance().getLocks().size());
            }
        }
    }

    @Test
    public void scanButtonAndPullToRefreshListTheLocksTheUserMayOpen() {
        login(OWNER);
        // The screen starts a scan by itself after login, and the scanning layout shows while it
        // runs.
        AppRule.until(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertEquals(View.VISIBLE, a.scanlayout.getVisibility());
        // Three locks are in range, but the list keeps only Front Gate and Tool Shed, since the
        // Warehouse lock is not among the owner's locks.
        new NokeLock("noke-1").place();
        new NokeLock("noke-hd-1").place();
        new SmartArmorLock("smartarmor-1").place();
        a.findViewById(R.id.scanButton).performClick();
        assertEquals(Arrays.asList("Front Gate", "Tool Shed"), rows(a.searchListView));
        assertEquals("NK-1001 Noke (Padlock) 87%", row(a.searchListView, "Front Gate"));
        assertEquals(View.INVISIBLE, a.scanlayout.getVisibility());
        // Swipe gestures are not simulated, so the refresh listener is taken from
        // SwipeRefreshLayout's private field and called directly; the rescan then adds Garage.
        new AirBoltLock("airbolt-1").place();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(a.refreshcontrol, "mListener")).onRefresh();
        assertEquals(Arrays.asList("Front Gate", "Garage", "Tool Shed"), rows(a.searchListView));
    }

    @Test
    public void bluetoothOffAndLocationRefusedShowTheirMessages() {
        // With Bluetooth off before login, the lock screen asks for it through a
        // request-for-result intent.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        login(OWNER);
        ShadowActivity screen = shadowOf(a);
        Intent enable = screen.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Refusing shows the Bluetooth snackbar and leaves the scanning layout hidden.
        screen.receiveResult(enable, Activity.RESULT_CANCELED, null);
        AppRule.idle();
        assertEquals("Bluetooth Disabled. Please enable bluetooth.", snackbar());
        assertEquals(View.INVISIBLE, a.scanlayout.getVisibility());
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED for each requested permission; the denial brings
        // up the location explanation dialog.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1}); // denied
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("SmartArmor Enterprise requires Location permission"));
    }

    @Test
    public void unlockEachKindReportsItsUnlockThenLocked() {
        NokeLock noke = new NokeLock("noke-1");
        AirBoltLock airBolt = new AirBoltLock("airbolt-1");
        SmartArmorLock smartArmor = new SmartArmorLock("smartarmor-1");
        AstuteAccessLock astute = new AstuteAccessLock("astute-1");
        // All four locks are in range from the start; each unlock waits until its own lock is
        // open.
        for (StandInLock lock : new StandInLock[]{noke, airBolt, smartArmor, astute}) {
            lock.place();
        }
        login(OWNER);
        unlock("Front Gate", noke, "[]"); // a Noke's unlock posts no report; its shutdown posts Locked
        noke.close();
        relocked(noke);
        unlock("Garage", airBolt, "[Battery90, Unlocked]");
        airBolt.close();
        relocked(airBolt);
        unlock("Tool Shed", smartArmor, "[Battery64, Unlocked]");
        smartArmor.close();
        relocked(smartArmor);
        // Storage Unit is opened from a guest login, because the owner's access to it is upcoming.
        login("guest@example.com");
        unlock("Storage Unit", astute, "[Battery20, Unlocked]");
        astute.close();
        relocked(astute);
    }

    private void unlock(String nickname, StandInLock lock, String reported) {
        tap(nickname, false);
        // Waits for the lock to be open and for its telemetry to equal the expected list exactly,
        // so an extra or missing report fails the test.
        AppRule.until(() -> lock.isOpen() && events(lock.lockId).toString().equals(reported));
        // foundlocks is indexed like the rows, so the row position picks the matching lock record.
        assertEquals("unlocked", a.foundlocks.get(rows(a.searchListView).indexOf(nickname)).getStatus());
        assertEquals("Unlock Successful!", snackbar());
        // past the unlock timer (a Smart Armor lock gets its follow-up command)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    }

    /** The locked report (a Noke's when it shuts down), then the connection ends and the screen scans again. */
    private void relocked(StandInLock lock) {
        // The other lock kinds end the connection on their own; a NokeLock's link is dropped here
        // after its Locked report.
        AppRule.until(() -> events(lock.lockId).contains("Locked"));
        if (lock instanceof NokeLock) {
            lock.disconnect();
        }
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // After the six seconds the screen is no longer connecting, so it can connect to the next
        // lock.
        assertFalse(a.isConnecting);
    }

    @Test
    public void lockRefusingTheKeyShowsTheErrorAndClosesTheDialog() {
        // refuse() makes the placed lock reject the key; the error toast must appear and the
        // progress dialog must close.
        new NokeLock("noke-1").refuse().place();
        login(OWNER);
        tap("Front Gate", false);
        AppRule.until(() -> "Invalid Key".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.dialog.isShowing());
    }

    @Test
    public void ownerRemovesShackleWithTheAlternateCommand() {
        NokeLock hd = new NokeLock("noke-hd-1");
        hd.place();
        login("guest@example.com");
        // A long press on the guest's Warehouse row offers shackle removal, and its OK sends the
        // alternate unlock.
        tap("Warehouse", true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.until(hd::isOpen);
        // The request log shows the alternate endpoint was used, not the normal unlock.
        assertTrue(app.server.requests().toString().contains("POST /locks/noke/unlock/alt "));
    }

    @Test
    public void oneStepUnlockOpensASavedNokeLockWhenTheScanSeesIt() {
        // A fresh server with the one-step seed replaces the rule's one; pointAtServer sends
        // AppConfig to it, and the rule stops it after the test.
        app.server.stop();
        app.server = LockServer.start("/lockserver/seed-onestep.json");
        app.pointAtServer();
        login(OWNER);
        // Turning the switch on asks for confirmation, and its OK stores onestepunlock.
        app.start(PreferencesActivity.class, null).findViewById(R.id.onestepswitch).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertTrue(prefs.getBoolean("onestepunlock", false));
        NokeLock noke = new NokeLock("noke-1");
        noke.place();
        // With one-step on, a scan that sees the saved NokeLock opens it without any tap.
        a.findViewById(R.id.scanButton).performClick();
        AppRule.until(noke::isOpen);
    }

    // ---- rules the jobs rest on ------------------------------------------------------------------

    @Test
    public void onlyOwnerOrAdminOfAnHdPadlockIsOfferedShackleRemoval() {
        new NokeLock("noke-hd-1").place();
        new AirBoltLock("airbolt-1").place();
        login("guest@example.com");
        AppRule.until(() -> rows(a.searchListView).size() == 2);
        // Exactly two rows are listed, so 1 - hd is the other row, the AirBoltLock's.
        int hd = rows(a.searchListView).indexOf("Warehouse");
        for (String type : new String[]{"Owner", "Site Admin", "Guest"}) {
            ShadowAlertDialog.reset();
            // Every permission the user holds is set to the type under test before the dialog
            // check.
            for (PermissionModel p : a.upcomingPerModelArrayList) {
                p.setPermissionType(type);
            }
            a.removeShackle(hd);
            // Owner and Site Admin get the removal dialog; Guest does not.
            assertEquals(type, !type.equals("Guest"), ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        a.upcomingPerModelArrayList.get(0).setPermissionType("Owner");
        // There is no reset after the Guest round, so the final null check covers both this call
        // and the no-permission call.
        a.removeShackle(1 - hd); // the AirBolt
        a.upcomingPerModelArrayList.clear();
        a.removeShackle(hd); // no permission of the user on it
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void oneStepIsAllowedOnlyWhenEveryLockIsANokePadlockOrKeyLokr() {
        login(OWNER);
        // Each case lists manufacturer and model pairs; the first lock goes into a shared group
        // and the rest become owned locks, so both lists are checked.
        String[][] cases = {{"Noke", "Padlock", "Noke", "KeyLokr"}, {"Noke", "Padlock", "Noke", "HD Padlock"}, {"Noke", "Padlock", "AirBolt", "Padlock"},
                {"Smart Armor", "Padlock"}, {"Astute Access", "Padlock"}};
        for (int i = 0; i < cases.length; i++) {
            List<LockInfo> locks = new ArrayList<>();
            // serialNumber comes from j, so the locks within one case differ.
            for (int j = 0; j < cases[i].length; j += 2) {
                locks.add(new Gson().fromJson("{manufacturer:'" + cases[i][j] + "',model:'" + cases[i][j + 1] + "',serialNumber:'" + j + "'}", LockInfo.class));
            }
            prefs.edit().putBoolean("onestepunlock", true).commit();
            // The eligibility count is set to 0 each round, so each case is judged from zero.
            ReflectionHelpers.setField(a, "onestepeligibilitycount", 0);
            a.sharedLocks = new SharedLockGroup[]{new Gson().fromJson("{locks:[" + new Gson().toJson(locks.get(0)) + "]}", SharedLockGroup.class)};
            a.ownedLocks = locks.subList(1, locks.size()).toArray(new LockInfo[0]);
            a.finishedGetLocks();
            // The default is the opposite of the expected value, so the preference must actually
            // have been written; only case 0 is eligible, and the others also switch one-step off.
            assertEquals(i == 0, prefs.getBoolean("onestepunlockeligibility", i != 0));
            assertEquals(i == 0, prefs.getBoolean("onestepunlock", false));
        }
    }

    @Test
    public void oneStepSessionGoesToTheFoundDeviceOfItsMacAndAFailedRequestFreesTheNext() {
        login(OWNER);
        prefs.edit().putBoolean("onestepunlock", true).commit();
        NokeDevice warehouse = new NokeDevice("Warehouse", "AA:BB:CC:00:00:05");
        // The screen is held on the Warehouse device while a session arrives for a different MAC
        // address.
        a.mDevice = warehouse;
        a.foundNokeDevices = new ArrayList<>(Arrays.asList(warehouse));
        // A session broadcast for Front Gate's MAC address with a 20-byte payload.
        Intent session = new Intent("solnora.apps.astute.lockvue.NOKE_STATUS_DATA").putExtra("nokeLockSDKService.MAC_ADDRESS", "AA:BB:CC:00:00:01")
                .putExtra("nokeLockSDKService.EXTRA_DATA", new byte[20]);
        LocalBroadcastManager.getInstance(a).sendBroadcast(session);
        AppRule.idle();
        assertFalse(a.sendingCommand); // the earlier device is not given the session
        // Once a found device has that MAC, the same broadcast moves the session to it.
        NokeDevice frontGate = new NokeDevice("Front Gate", "AA:BB:CC:00:00:01");
        a.foundNokeDevices.add(frontGate);
        // With the server stopped the unlock request fails, and that failure must clear
        // sendingCommand so the next command can be sent.
        app.server.stop(); // the unlock request fails
        LocalBroadcastManager.getInstance(a).sendBroadcast(session);
        AppRule.until(() -> a.mDevice == frontGate && !a.sendingCommand);
    }

    @Test
    public void aFoundLockWithoutModelIsListedByItsMaker() {
        new AirBoltLock("airbolt-1").place();
        login("guest@example.com");
        AppRule.until(() -> rows(a.searchListView).contains("Garage"));
        // Blanks the found lock's model by reflection; the rebuilt row then shows N/A as its kind.
        ReflectionHelpers.setField(a.foundlocks.get(0).getLockInfo(), "model", null);
        a.updateSearchAdapter();
        assertEquals("AB-3001 AirBolt N/A", row(a.searchListView, "Garage"));
    }

    @Test
    public void nokeReplyCodes() {
        login(OWNER);
        // Each reply is two bytes with the code in the second byte; only 0x61 and 0x63 are
        // expected to toast, and 0x64 is sent twice.
        int[] codes = {0x60, 0x61, 0x62, 0x63, 0x64, 0x64, 0x65, 0xFF};
        String[] toasts = {null, "Invalid Key", null, "Invalid Permission", null, null, null, null};
        for (int i = 0; i < codes.length; i++) {
            // Resetting the toasts each round means null shows that this code produced none.
            ShadowToast.reset();
            // Set before every reply, so the assert shows that each code, known or not, clears it.
            a.sendingCommand = true;
            LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("nokeLockSDKService.RECEIVED_APP_DATA")
                    .putExtra("nokeLockSDKService.EXTRA_DATA", new byte[]{0x50, (byte) codes[i]}).putExtra("nokeLockSDKService.MAC_ADDRESS", "AA:BB:CC:00:00:01"));
            AppRule.idle();
            assertFalse(a.sendingCommand);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // 0x64 reports the lock, once
        AppRule.until(() -> events("noke-1").equals(Arrays.asList("Locked")));
    }
}
