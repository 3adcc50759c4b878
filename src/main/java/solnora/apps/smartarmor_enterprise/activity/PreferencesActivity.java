/*
 * Settings screen. It builds a navigation drawer showing the user's profile, then loads values
 * from the default SharedPreferences into the lock timer field and three switches: first start,
 * one-step unlock and jalvibex. Each widget is handed to its own listener class. A receiver for
 * com.package.ACTION_LOGOUT is registered in onCreate and removed in onDestroy, and
 * RangeInputFilter keeps typed timer values within 1 to 60.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import app.base.core.config.AppConfig;

import data.remote.api.model.UserProfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

public class PreferencesActivity extends AppCompatActivity {

    private Context context;
    /**
     * Package-visible and created in onCreate, so classes holding this activity can reach it.
     */
    SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private final String TAG = "PreferencesActivity";
    /**
     * Built with the field, so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver logoutReceiver = new PreferencesLogoutReceiver(this);
    private int defaultunlockduration = 5;
    private AccountHeader headerResult = null;
    private Drawer result = null;

    private static final int PROFILE_SETTING = 100000;

    private void initializeDrawer(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarpreferences);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_battery);

        AppConfig config = AppConfig.getInstance();
        // The user is refreshed before getUserProfile is read. The profile must be non-null here,
        // since its name and email are read on the next line.
        config.refreshUser();
        UserProfile userProfile = config.getUserProfile();

        ProfileDrawerItem profile = new ProfileDrawerItem().withName((CharSequence) userProfile.getDisplayName()).withTextColor(Color.BLACK).withEmail(userProfile.getEmail()).withIcon("https://avatars.example/u/1000001?v=3&s=460").withIdentifier(100L);

        // withSavedInstance on both builders lets the header and drawer restore their state after
        // the activity is recreated.
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withTextColor(Color.BLACK)
                .addProfiles(new IProfile[]{profile})
                .withSavedInstance(savedInstanceState).build();


        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHasStableIds(true)
                .withAccountHeader(headerResult)
                .addDrawerItems(new IDrawerItem[]{
                        new PrimaryDrawerItem().withName(R.string.title_activity_locks).withDescription("").withIcon(R.drawable.unlocked).withIdentifier(1L).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.title_activity_activity).withDescription("").withIcon(R.drawable.clock).withIdentifier(2L).withSelectable(false),

                        new PrimaryDrawerItem().withName("Settings").withDescription("").withIcon(R.drawable.setting).withIdentifier(4L).withSelectable(false),
                        new PrimaryDrawerItem().withName("Logout").withDescription("").withIcon(R.drawable.logout).withIdentifier(3L).withSelectable(false)

                })
                .withOnDrawerItemClickListener(new PreferencesDrawerListener(this))
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();

        // On a first create, Settings (id 4) is marked current and the false argument keeps the
        // click listener from firing. After recreation, the saved selection is kept.
        if (savedInstanceState == null) {
            result.setSelection(4L, false);
        }
    }

    /**
     * Asks before logging out: OK runs LogoutConfirmListener, and Cancel only closes the dialog.
     */
    final void logout() {
        AlertDialog.Builder doneDialog = new AlertDialog.Builder(PreferencesActivity.this);
        doneDialog.setPositiveButton(R.string.ok, new LogoutConfirmListener(this));
        doneDialog.setNegativeButton(R.string.cancel, new PreferencesDismissListener(this));
        doneDialog.setTitle("Confirm Logout");
        doneDialog.setMessage("Are you sure you want to logout?");
        doneDialog.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        registerReceiver(logoutReceiver, intentFilter);

        initializeDrawer(savedInstanceState);

        context = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        editor = sharedPreferences.edit();
        // Defaults apply when a key is absent: first_start is true, and both one-step flags and
        // jalvibex_key are false. A fresh install therefore shows the walkthrough switch on and
        // the one-step switch disabled.
        boolean firstStart = sharedPreferences.getBoolean("first_start",true);
        boolean oneStepUnlock = sharedPreferences.getBoolean("onestepunlock",false);
        boolean oneStepEligibility = sharedPreferences.getBoolean("onestepunlockeligibility",false);
        boolean jalvibex = sharedPreferences.getBoolean("jalvibex_key",false);

        int unlockduration;
        // Example: with nothing stored the field shows 5; a stored 30 shows 30.
        unlockduration = sharedPreferences.getInt("pref_lock_timer", defaultunlockduration);

        EditText text = (EditText) findViewById(R.id.scantimerpref);
        text.setText(String.valueOf(unlockduration));
        // Typing that would give a number outside 1 to 60 is refused; deleting is not, so the field
        // can be cleared and then retyped.
        text.setFilters(new InputFilter[]{new RangeInputFilter(1, 60)});

        text.setOnKeyListener(new EditTextDoneKeyListener(this,text));
        text.setOnFocusChangeListener(new LockTimerFocusListener(this,text));

        Switch firststartswitch = (Switch) findViewById(R.id.walkthroughswitch);
        firststartswitch.setChecked(firstStart);

        firststartswitch.setOnCheckedChangeListener(new FirstStartListener(this));

        Switch onestepswitch = (Switch) findViewById(R.id.onestepswitch);
        // Without eligibility the switch is disabled, is not set from onestepunlock and gets no
        // listener.
        if(oneStepEligibility){
            onestepswitch.setEnabled(true);
            onestepswitch.setChecked(oneStepUnlock);
            onestepswitch.setOnCheckedChangeListener(new OneStepUnlockSwitchListener(this,onestepswitch));
        }else{
            onestepswitch.setEnabled(false);
        }

        Switch bugseeswitch = (Switch) findViewById(R.id.bugseeswitch);
        // This listener is attached before setChecked, so restoring a stored value that differs
        // from the switch's current state fires it once. The other two switches are set first and
        // get their listeners after.
        bugseeswitch.setOnCheckedChangeListener(new JalvibexToggleListener(this));
        bugseeswitch.setChecked(jalvibex);
    }

    /**
     * Accepts an edit only if the whole field after the edit parses to an int within the bounds.
     */
    private class RangeInputFilter implements InputFilter
    {
        private int min, max;

        public RangeInputFilter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Removes string that is to be replaced from destination
                // and adds the new string in.
                // Example (where | is the cursor):
                //   12|3 (replace 2 with a 5)
                // Becomes
                //   15|3
                String result = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());

                // An empty result or one that is not a number throws here and is refused. Deleting
                // the last digit gives "" too, but a deletion has no typed text to throw away.
                int input = Integer.parseInt(result);

                // Returning null keeps the edit as typed, and returning an empty string drops the
                // typed text. Example: with the field at 5, typing 0 gives 50, which is accepted;
                // typing 0 again gives 500, which is refused.
                if (isInRange(min, max, input)) {
                    return null;
                }
            } catch (NumberFormatException nfe) { }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // The bounds may come in either order: (1, 60) and (60, 1) accept the same values,
            // both ends included.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the error is logged and
        // destruction goes on.
        try {
            unregisterReceiver(logoutReceiver);
        }catch(Exception e){
            Log.e(TAG,e.toString());
        }
    }
}
