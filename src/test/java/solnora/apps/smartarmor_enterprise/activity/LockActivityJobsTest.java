/*
 * Drives LockActivity through Robolectric the way a user would, against the server that AppRule
 * runs and against locks placed in its scan range. open prepares preferences, permissions, login
 * and profile, builds the activity, and returns only once AppConfig holds the fetched locks, so
 * every test starts from a loaded screen. rows lays a list out and flattens each row into one
 * comparable string; tap and unlock build on it to find a lock by its label. received searches the
 * server's recorded requests, which is how the unlock and lock posts are checked.
 */
package solnora.apps.smartarmor_enterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.core.config.AppConfig;
import app.base.core.device.noke.NokeDevice;
import com.google.gson.Gson;
import data.remote.api.model.LockEntry;
import data.remote.api.model.UserProfile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import locks.AirBoltLock;
import locks.AstuteAccessLock;
import locks.NokeLock;
import locks.SmartArmorLock;
import locks.StandInLock;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import solnora.apps.smartarmor_enterprise.AppRule;
import solnora.apps.smartarmor_enterprise.R;

/** LockActivity's jobs as a user does them, against the lock server and the stand-in locks. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityJobsTest {
    /**
     * The location permission that open grants on request and that the scan test answers with a
     * denial.
     */
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Robolectric records a runtime-permission request as a started intent with this action, so
     * tests pick such requests out of the started activities by it.
     */
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Supplies the server, the logged-in session, the list of screens and the until/idle waits
     * used throughout.
     */
    @Rule
    public AppRule app = new AppRule();

    /** The screen as a password login (CODELOGIN=false) of the user opens it, once its locks are known. */
    private ActivityController<LockActivity> open(String email, boolean locationGranted) {
        Application context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both flags are stored before the activity is built
        // below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_start", false)
                .putBoolean("CODELOGIN", false).commit();
        // Only when asked; the scan test passes false so the activity has to request location
        // itself.
        if (locationGranted) {
            shadowOf(context).grantPermissions(COARSE, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        app.loggedIn(email);
        // The e-mail is spliced into the JSON unescaped, so it must not contain a quote; every
        // other profile field keeps Gson's default.
        AppConfig.getInstance().setUserProfile(new Gson().fromJson("{'email':'" + email + "'}", UserProfile.class));
        // setup takes the activity through create, start, resume and becoming visible.
        ActivityController<LockActivity> screen = Robolectric.buildActivity(LockActivity.class).setup();
        // Blocks until the lock fetch has filled AppConfig, so callers never see an empty lock
        // list.
        AppRule.until(() -> !AppConfig.getInstance().getLocks().isEmpty());
        return screen;
    }

    /** The rows a list shows: name, serial, kind, battery and icon. */
    private static List<String> rows(ListView list) {
        // Measuring and laying out at a fixed 1080x1920 makes the ListView create its child views;
        // getChildCount then counts only the rows that fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            // Each text is followed by ", ", so a row reads as label, serial, kind and battery,
            // then the icon name appended below.
            for (int id : new int[]{R.id.label, R.id.detailedlabel, R.id.manufacview, R.id.batt_tv}) {
                text.append(((TextView) row.findViewById(id)).getText()).append(", ");
            }
            // The drawable's source resource id becomes its entry name, so expectations name the
            // icon, for example a _black or a _green variant.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
            rows.add(text + list.getResources().getResourceEntryName(icon));
        }
        return rows;
    }

    private static ListView found(ActivityController<LockActivity> screen) {
        return screen.get().findViewById(R.id.searchlistview);
    }

    /** Waits for the lock's row in "Find & Unlock" and taps it. */
    private static void tap(ActivityController<LockActivity> screen, String name) {
        ListView list = found(screen);
        // The name must be a row's label: this wait only checks that it appears somewhere, and the
        // loop below stops at the first row that starts with it.
        AppRule.until(() -> rows(list).toString().contains(name));
        int i = 0;
        while (!rows(list).get(i).startsWith(name)) {
            i++;
        }
        // Passing the row's view and position fires the list's item-click listener, as a real tap
        // on that row would.
        list.performItemClick(list.getChildAt(i), i, 0);
    }

    private boolean received(String request) {
        // Compares against the text of the whole request list, so a match on part of a request or
        // part of its body also counts.
        return app.server.requests().toString().contains(request);
    }

    @Test
    public void myAccessShowsOwnedSharedAndUpcomingLocks() {
        try (ActivityController<LockActivity> screen = open("owner@example.com", true)) {
            // Robolectric's TabHost has no tab views to click; a tap on "My Access" selects it
            ((TabHost) screen.get().findViewById(R.id.tabHost)).setCurrentTabByTag("Devices");
            ListView list = screen.get().findViewById(R.id.locklistview);
            // The owner is expected to reach four locks; the assertion below checks each row's
            // text and icon.
            AppRule.until(() -> rows(list).size() == 4);
            assertTrue(rows(list).containsAll(Arrays.asList("Front Gate, NK-1001, Noke (Padlock), 87%, noke_padlock_black",
                    "Tool Shed, SA-2001, Smart Armor (Padlock), 64%, smart_armor_padlock_black",
                    "Garage, AB-3001, AirBolt (Padlock), N/A, airbolt_padlock_black",
                    "Storage Unit, AA-4001, Astute Access (Padlock), 20%, astute_access_padlock_black")));
            for (int i = 0; i < 4; i++) {
                // An ACTION_UP on each row's calendar image opens a popup with that lock's access
                // period. The Storage row expects a guest window with dates in January '30, Garage
                // a guest access with no start date, and the others owner access with no limits.
                list.getChildAt(i).findViewById(R.id.calendar_image).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                String tip = ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText().toString();
                assertTrue(tip, rows(list).get(i).startsWith("Storage") ? tip.matches("Permission Type: Guest\nActive From: 0\\d-Jan-30 .*\nActive To: 0\\d-Jan-30 (.|\n)*")
                        : tip.startsWith(rows(list).get(i).startsWith("Garage") ? "Permission Type: Guest\nActive From: Indefinite" : "Permission Type: Owner\nActive From: Indefinite\nActive To: Indefinite"));
            }
        }
    }

    @Test
    public void aFailedOwnedOrSharedListStillListsTheOtherLocks() {
        for (String list : new String[]{"locks/owned", "locks/shared"}) {
            // Each list is failed once with HTTP 500 and once with no answer, four runs in all.
            for (int status : new int[]{500, 0}) { // 0: no answer, as when the network fails
                // The failure map is cleared every round, so only one list fails at a time.
                app.server.failing.clear();
                app.server.failing.put(list, status);
                // Clearing the session empties the stored locks, so open waits for this run's
                // fetch and not the previous one.
                AppConfig.getInstance().clearSession();
                try (ActivityController<LockActivity> screen = open("owner@example.com", true)) {
                    // Owned failing leaves the 1 shared lock, and shared failing leaves the 2
                    // owned ones, so neither failure blocks the other list.
                    assertEquals(list + " " + status, list.endsWith("owned") ? 1 : 2, AppConfig.getInstance().getLocks().size());
                }
            }
        }
    }

    @Test
    public void scanButtonAndPullToRefreshListTheLocksTheUserMayOpen() {
        for (StandInLock lock : new StandInLock[]{new NokeLock("noke-1"), new NokeLock("noke-hd-1"), new AstuteAccessLock("astute-1")}) {
            lock.place();
        }
        try (ActivityController<LockActivity> screen = open("owner@example.com", true)) {
            // One row is expected after the first scan, and the scan panel is then hidden (GONE).
            AppRule.until(() -> rows(found(screen)).size() == 1);
            assertEquals(View.GONE, screen.get().findViewById(R.id.scanlayout).getVisibility());
            // A lock placed after that scan appears only once the scan button starts a new one: 1
            // row becomes 2.
            new AirBoltLock("airbolt-1").place();
            screen.get().findViewById(R.id.scanButton).performClick();
            AppRule.until(() -> rows(found(screen)).size() == 2);
            new SmartArmorLock("smartarmor-1").place();
            SwipeRefreshLayout refresh = screen.get().findViewById(R.id.scanrefresh);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
            AppRule.until(() -> rows(found(screen)).size() == 3);
            assertEquals(Arrays.asList("Front Gate, NK-1001, Noke (Padlock), 87%, noke_padlock_black",
                    "Garage, AB-3001, AirBolt (Padlock), N/A, airbolt_padlock_black",
                    "Tool Shed, SA-2001, Smart Armor (Padlock), 64%, smart_armor_padlock_black"), rows(found(screen)));
        }
    }

    @Test
    public void scanAsksForBluetoothAndLocation() {
        // Bluetooth off here, and location not granted by open below, so the activity must ask for
        // both.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        try (ActivityController<LockActivity> screen = open("owner@example.com", false)) {
            LockActivity activity = screen.get();
            Intent asked = null;
            // Drains every started intent, keeping the last permission request from creation, so
            // the next getNextStartedActivity returns only what the scan button starts.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                asked = PERMISSIONS.equals(started.getAction()) ? started : asked;
            }
            activity.findViewById(R.id.scanButton).performClick();
            // With Bluetooth off, the scan button first asks the system to enable it.
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());

            // the user refuses the location permission onCreate asked for
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
            // Answers the recorded request with a denial in the platform's result extras, which
            // the activity receives as its permissions result.
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{COARSE})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
            AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("This permission is important to Connect to the locks via Bluetooth.", shadowOf(why).getMessage());
            // Accepting the explanation dialog, then idling the looper, makes the activity request
            // the permission once more.
            why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRule.idle();
            assertEquals(PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    /** Taps the lock's row: it opens, the row shows it, the server hears of the unlock; then it locks again. */
    private void unlock(String email, StandInLock lock, String name, String openRow, String unlockedPost, Runnable close) {
        lock.place();
        try (ActivityController<LockActivity> screen = open(email, true)) {
            tap(screen, name);
            AppRule.until(() -> lock.isOpen() && received(unlockedPost));
            AppRule.until(() -> rows(found(screen)).contains(openRow));
            close.run();
            AppRule.until(() -> received("POST /locks/" + lock.lockId + "/locked"));
        }
    }

    @Test
    public void unlockNoke() {
        NokeLock noke = new NokeLock("noke-1");
        unlock("owner@example.com", noke, "Front Gate", "Front Gate, NK-1001, Noke (Padlock), 87%, noke_padlock_green",
                "POST /locks/noke/unlock {\"lockId\":\"noke-1\"", noke::close); // its row shows the session's battery; no unlocked post
    }

    @Test
    public void unlockAirBolt() {
        AirBoltLock airBolt = new AirBoltLock("airbolt-1");
        // The expected row reads 100% while the post carries battery=90, so the row's level and
        // the posted level are checked separately.
        unlock("owner@example.com", airBolt, "Garage", "Garage, AB-3001, AirBolt (Padlock), 100%, airbolt_padlock_green",
                "POST /locks/airbolt/airbolt-1/unlocked?battery=90", airBolt::close);
    }

    @Test
    public void unlockSmartArmor() {
        // the screen's follow-up command locks it again after WAIT_PERIOD
        unlock("owner@example.com", new SmartArmorLock("smartarmor-1"), "Tool Shed", "Tool Shed, SA-2001, Smart Armor (Padlock), 100%, smart_armor_padlock_green",
                "POST /locks/smartarmor-1/unlocked?battery=64", () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)));
    }

    @Test
    public void unlockAstuteAccess() {
        AstuteAccessLock astute = new AstuteAccessLock("astute-1");
        // Uses the guest account, since this lock's access is a guest's, as the first test's popup
        // shows.
        unlock("guest@example.com", astute, "Storage Unit", "Storage Unit, AA-4001, Astute Access (Padlock), 100%, astute_access_padlock_green",
                "POST /locks/astuteaccess/astute-1/unlocked?battery=20", astute::close);
    }

    @Test
    public void lockRefusingTheKeyShowsTheError() {
        NokeLock noke = new NokeLock("noke-1");
        // refuse() sets the lock to reject the key, and it is placed only after that, so the first
        // attempt is already refused.
        noke.refuse().place();
        try (ActivityController<LockActivity> screen = open("owner@example.com", true)) {
            tap(screen, "Front Gate");
            AppRule.until(() -> "Invalid Key".equals(ShadowToast.getTextOfLatestToast()));
            // The refusal must leave the lock shut and the activity's dialog closed.
            assertFalse(noke.isOpen() || screen.get().dialog.isShowing());
        }
    }

    @Test
    public void batteryShownFromServerTextAndNokeSession() {
        // get() without setup builds the activity without creating it; only its adapter is
        // exercised.
        LockActivity activity = Robolectric.buildActivity(LockActivity.class).get();
        // The adapter reads an unlocked lock's session from this device.
        activity.mDevice = new NokeDevice("noke", "AA:BB:CC:00:00:01");
        ArrayList<LockEntry> entries = new ArrayList<>();
        // Each string closes the status value and opens lockInfo inside the JSON built below; the
        // first three are locked with a server battery text, and the last two are unlocked.
        for (String c : new String[]{"locked','lockInfo':{'manufacturer':'Acme','model':'Padlock','batteryLevel':'87.50%",
                "locked','lockInfo':{'manufacturer':'Acme','model':'Padlock','batteryLevel':'20.00", "locked','lockInfo':{'manufacturer':'Acme','model':'Padlock','batteryLevel':'Unknown",
                "unlocked','lockInfo':{'manufacturer':'Noke','model':'Padlock", "unlocked','lockInfo':{'manufacturer':'Noke','model':'Padlock"}) {
            // Gson's fromJson reads leniently, so the single-quoted keys and values parse.
            entries.add(new Gson().fromJson("{'status':'" + c + "'}}", LockEntry.class));
        }
        LockActivity.SearchListAdapter adapter = activity.new SearchListAdapter(RuntimeEnvironment.getApplication(), entries);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            // an unlocked Noke's level comes from its session: bytes 2..3 the mV, little-endian (2870, then 2000)
            activity.mDevice.setSession(i == 3 ? new byte[]{0, 0, 0x36, 0x0B} : new byte[]{0, 0, (byte) 0xD0, 0x07});
            shown.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.batt_tv)).getText() + " " + entries.get(i).getLockInfo().getBatteryLevel());
        }
        // Server text "87.50%" shows as 87% and "20.00" as 20%, and "Unknown" shows as N/A. For
        // the unlocked rows getView also writes the session's level back into the entry: "87.00%"
        // and "0.00%".
        assertEquals(Arrays.asList("87% 87.50%", "20% 20.00", "N/A Unknown", "87% 87.00%", "0% 0.00%"), shown);
    }

    @Test
    public void unlockRepliesOfTheLock() {
        try (ActivityController<LockActivity> screen = open("owner@example.com", true)) {
            LockActivity activity = screen.get();
            List<String> messages = new ArrayList<>();
            for (int code : new int[]{0x60, 0x61, 0x62, 0x63, 0x64, 0x64, 0x65, 0xFF}) {
                // Set before every reply so that the check after it proves each code clears the
                // flag.
                activity.sendingCommand = true;
                // Reset so that a reply without a toast reads as "null" rather than the previous
                // toast.
                ShadowToast.reset();
                // sendBroadcastSync delivers on this thread, so the receiver has run before the
                // assertions.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                        new Intent("nokeLockSDKService.RECEIVED_APP_DATA").putExtra("nokeLockSDKService.EXTRA_DATA", new byte[]{0x50, (byte) code})
                                .putExtra("nokeLockSDKService.MAC_ADDRESS", "AA:BB:CC:00:00:01"));
                assertFalse(activity.sendingCommand);
                messages.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
            // Only 0x61 and 0x63 raise a toast. 0x64 is sent twice, and the check below counts its
            // posts.
            assertEquals(Arrays.asList("null", "Invalid Key", "null", "Invalid Permission", "null", "null", "null", "null"), messages);
            // 0x64, shutdown: one locked post, however often the lock says it
            AppRule.until(() -> received("POST /locks/noke-1/locked"));
            // Counts every recorded request ending in /locked across the whole run, so the
            // repeated 0x64 must give exactly one.
            assertEquals(1, app.server.requests().stream().filter(r -> r.path.endsWith("/locked")).count());
        }
    }
}
