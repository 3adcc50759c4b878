/*
 * Drives the account screens the way a user reaches them: each test builds Landing_Page, clicks
 * its buttons and rebuilds the next activity from the intent the page queued, so extras pass along
 * as on a phone. Fields are filled and buttons clicked directly, then AppRule.until waits for the
 * lock server's answers, which arrive off the main thread. Results are read from toasts, started
 * intents, AppConfig and the server's recorded requests and users. The rule clears the session,
 * the server and the local broadcast manager after each test, so tests do not see each other's
 * state.
 */
package solnora.apps.smartarmor_enterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import app.base.core.config.AppConfig;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import solnora.apps.smartarmor_enterprise.AppRule;
import solnora.apps.smartarmor_enterprise.R;

/** The account jobs as a user does them: server choice, login, password reset, code login, register, walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule
    public AppRule app = new AppRule();

    private Landing_Page landing() {
        Landing_Page page = Robolectric.buildActivity(Landing_Page.class).setup().get();
        AppRule.idle();
        // Re-points the URLs only after setup and idling, because the page's own server choice
        // sets AppConfig's URLs; in the other order, requests would go to the page's chosen URLs
        // instead of the local server.
        app.pointAtServer();
        return page;
    }

    /** Landing_Page's button (Log in: then the sheet's password or code option) opens the screen; it is started from the intent the page sent. */
    private <T extends Activity> T open(Landing_Page page, int button, Class<T> screen) {
        page.findViewById(button).performClick();
        // The Log in button opens a choice sheet first; item 1 picks code login and item 0 picks
        // password login.
        if (button == R.id.loginbutton) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(screen == LoginWithCodeActivity.class ? 1 : 0);
        }
        Intent next = shadowOf(page).getNextStartedActivity();
        // Fails early if the page opened some other screen, before the activity is built from that
        // same intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static CharSequence error(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getError();
    }

    private int requests(String path) {
        // Matches on the end of the path, so a count of zero shows that validation stopped the
        // request before anything was sent.
        return (int) app.server.requests().stream().filter(r -> r.path.endsWith(path)).count();
    }

    /**
     * Returns as soon as the click is made; callers wait for the server's answer themselves.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = open(landing(), R.id.loginbutton, LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    @Test
    public void chooseServer() {
        // Built directly rather than with landing(), so pointAtServer does not overwrite the URLs
        // the spinner sets.
        Landing_Page page = Robolectric.buildActivity(Landing_Page.class).setup().get();
        AppRule.idle();
        Spinner spinner = page.findViewById(R.id.spinner);
        // Ten taps on the logo reveal the hidden server spinner, which the next assert checks.
        for (int i = 0; i < 10; i++) {
            page.findViewById(R.id.logo_img).performClick();
        }
        assertTrue(spinner.isShown());
        // Clearing the app name first shows that the spinner choice writes it back, rather than
        // the name being left over.
        AppConfig.getInstance().setAppName(null);
        spinner.setSelection(1);
        AppRule.idle();
        assertEquals("https://api-qa.service.example/api/", AppConfig.getInstance().getApiUrl());
        assertEquals("https://auth-qa.service.example/api/", AppConfig.getInstance().getAuthUrl());
        assertEquals("smartarmor_enterprise", AppConfig.getInstance().getAppName());
        // Position 2 must replace both URLs that position 1 set.
        spinner.setSelection(2);
        AppRule.idle();
        assertEquals("https://api-dev.service.example/api/", AppConfig.getInstance().getApiUrl());
        assertEquals("https://auth-dev.service.example/api/", AppConfig.getInstance().getAuthUrl());
    }

    @Test
    public void logIn() {
        LoginActivity login = login("owner@example.com", "secret123");
        // peek leaves the intent queued, so the following get can still read it.
        AppRule.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(LockActivity2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("owner@example.com", AppConfig.getInstance().getUserProfile().getEmail());
        assertTrue(AppConfig.getInstance().getAuthToken().length() > 0);
        // The test expects the login to be the first request the server recorded, with the e-mail
        // in its body.
        assertTrue(app.server.requests().get(0).body.contains("owner@example.com"));
        // A second login screen comes up with the saved profile's e-mail already filled in.
        LoginActivity next = open(landing(), R.id.loginbutton, LoginActivity.class);
        assertEquals("owner@example.com", ((EditText) next.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void logInRefusesBadInput() {
        // An empty e-mail is flagged as required before any other check.
        LoginActivity login = login("", "secret123");
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.email));
        type(login, R.id.email, "owner");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_email), error(login, R.id.email));
        type(login, R.id.email, "owner@example.com");
        // With a well-formed e-mail, the six-letter password is refused and the e-mail error is
        // cleared.
        type(login, R.id.password, "secret");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_password), error(login, R.id.password));
        assertNull(error(login, R.id.email));
        // None of the three refusals reached the server.
        assertEquals(0, requests("/login"));
        // Only a well-formed attempt is sent; the server's 401 shows up as a toast and no screen
        // opens.
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.email_sign_in_button).performClick();
        AppRule.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error 401: Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resetPassword() {
        LoginActivity login = open(landing(), R.id.loginbutton, LoginActivity.class);
        type(login, R.id.email, "guest@example.com");
        // The lost-password dialog uses the address already in the e-mail field, and its positive
        // button sends the reset.
        login.findViewById(R.id.txtLostpassword).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Success! Please check your email.", ShadowToast.getTextOfLatestToast());
        assertEquals("[guest@example.com]", app.server.resetEmails().toString());
    }

    @Test
    public void logInWithCode() {
        LoginWithCodeActivity screen = open(landing(), R.id.loginbutton, LoginWithCodeActivity.class);
        // A refused code keeps the same screen open with the server's 401 text, so the user can
        // retry there.
        type(screen, R.id.code, "000000");
        screen.findViewById(R.id.code_sign_in_button).performClick();
        AppRule.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error 401: Invalid code", ShadowToast.getTextOfLatestToast());
        // The seeded code succeeds; code login opens LockActivity, not the LockActivity2 of the
        // e-mail login, and records CODELOGIN in preferences.
        type(screen, R.id.code, "654321");
        screen.findViewById(R.id.code_sign_in_button).performClick();
        AppRule.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LockActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("CODELOGIN", false));
        assertTrue(AppConfig.getInstance().getAuthToken().length() > 0);
    }

    @Test
    public void register() {
        RegisterActivity screen = open(landing(), R.id.registerbutton, RegisterActivity.class);
        type(screen, R.id.your_full_name, "Nina New");
        type(screen, R.id.your_phone_number, "5550199");
        type(screen, R.id.your_email_address, "nina@example.com");
        type(screen, R.id.create_new_password, "Secret123");
        // The confirmation differs from the password by one character.
        type(screen, R.id.confirm_password_text, "Secret124");
        screen.findViewById(R.id.button_signup).performClick();
        // A mismatch is reported on the new-password field, which takes the focus, and nothing is
        // sent.
        assertTrue(screen.findViewById(R.id.create_new_password).hasFocus());
        assertNotNull(error(screen, R.id.create_new_password));
        assertEquals(0, requests("register"));
        type(screen, R.id.confirm_password_text, "Secret123");
        screen.findViewById(R.id.button_signup).performClick();
        // Success finishes the screen; waiting on isFinishing covers the whole server round trip.
        AppRule.until(screen::isFinishing);
        assertEquals("Success. Please confirm your email then login.", ShadowToast.getTextOfLatestToast());
        assertEquals("Nina New", app.server.user("nina@example.com").get("name").getAsString());
        assertEquals("5550199", app.server.user("nina@example.com").get("phone").getAsString());
        // The new account can log in right away with the same password.
        LoginActivity login = login("nina@example.com", "Secret123");
        AppRule.until(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void registerNeedsEveryField() {
        RegisterActivity screen = open(landing(), R.id.registerbutton, RegisterActivity.class);
        // The array order is the order in which the screen validates: each click flags and focuses
        // the first empty field, which is then filled so the next click moves on to the next one.
        for (int f : new int[]{R.id.your_email_address, R.id.your_full_name, R.id.your_phone_number,
                R.id.create_new_password, R.id.confirm_password_text}) {
            screen.findViewById(R.id.button_signup).performClick();
            assertNotNull(error(screen, f));
            assertTrue(screen.findViewById(f).hasFocus());
            // One value fills every field; it is a well-formed e-mail, and the two password fields
            // get the same text.
            type(screen, f, "Ab1@c.de");
        }
        // The loop never clicks after the last field is filled, so no register request is
        // expected.
        assertEquals(0, requests("register"));
    }

    @Test
    public void registerRefusesAWeakPassword() {
        // Every other field holds x@y; only the password pair changes between rounds.
        RegisterActivity screen = open(landing(), R.id.registerbutton, RegisterActivity.class);
        for (int f : new int[]{R.id.your_full_name, R.id.your_phone_number, R.id.your_email_address}) {
            type(screen, f, "x@y");
        }
        for (String weak : new String[]{"secret12", "Secret1"}) { // no capital letter; too short
            type(screen, R.id.create_new_password, weak);
            type(screen, R.id.confirm_password_text, weak);
            screen.findViewById(R.id.button_signup).performClick();
            assertNotNull(error(screen, R.id.create_new_password));
            assertNull(screen.mProgressDialog); // nothing sent
        }
    }

    @Test
    public void registerNetworkFailureClosesProgress() {
        RegisterActivity screen = open(landing(), R.id.registerbutton, RegisterActivity.class);
        AppConfig.getInstance().setApiUrl("http://127.0.0.1:1/");
        for (int f : new int[]{R.id.your_full_name, R.id.your_phone_number, R.id.your_email_address}) {
            type(screen, f, "x@y");
        }
        type(screen, R.id.create_new_password, "Secret123");
        type(screen, R.id.confirm_password_text, "Secret123");
        screen.findViewById(R.id.button_signup).performClick();
        // The progress dialog is up while the request is in flight; the failure must close it and
        // show the generic error toast.
        assertTrue(screen.mProgressDialog.isShowing());
        AppRule.until(() -> !screen.mProgressDialog.isShowing());
        assertEquals("Error: Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walkthroughOnFirstStartOnly() {
        // Bluetooth on and coarse location granted let the lock screen start a Bluetooth LE scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = login("owner@example.com", "secret123");
        AppRule.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent lockScreen = shadowOf(login).getNextStartedActivity();
        // No first_start preference exists yet, so the first lock screen opens the walkthrough.
        ActivityController<LockActivity2> first = Robolectric.buildActivity(LockActivity2.class, lockScreen).setup();
        AppRule.until(() -> shadowOf(first.get()).peekNextStartedActivity() != null);
        Intent intro = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        IntroActivity introScreen = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // Next and then Done on the library's intro pages finish it and store first_start as
        // false.
        introScreen.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        introScreen.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(introScreen.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(introScreen).getBoolean("first_start", true));
        // After the walkthrough's result comes back, the lock screen is scanning.
        shadowOf(first.get()).receiveResult(intro, Activity.RESULT_CANCELED, null);
        assertTrue(scanning());
        first.destroy();
        // Destroying the screen and letting ten seconds of posted work run must leave no scan
        // callback registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(scanning());
        // A later lock screen built from the same intent scans without opening the walkthrough
        // again.
        ActivityController<LockActivity2> later = Robolectric.buildActivity(LockActivity2.class, lockScreen).setup();
        AppRule.until(this::scanning);
        assertNull(shadowOf(later.get()).getNextStartedActivity());
        later.destroy();
    }

    private boolean scanning() {
        // Scanning means at least one LE scan callback is registered with the shadow scanner.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    @Test
    public void noNetworkShowsAlertAndOpensNothing() {
        Landing_Page page = landing();
        // A null active network is how the screens see that there is no connection.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.loginbutton, R.id.registerbutton}) {
            page.findViewById(button).performClick();
            androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertEquals("It appears you are not connected to the internet. Please check your network connection.",
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            // The alert's OK only dismisses it; after both buttons, no activity has been started.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRule.idle();
            assertFalse(alert.isShowing());
        }
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
