/*
 * Shows telemetry events from the API in a list, under a toolbar and a navigation drawer with an
 * account header. onCreate builds the views, registers the logout receiver and calls getTelemetry,
 * which sends an asynchronous request. TelemetryCallback then creates or refills the
 * TelemetryAdapter, whose getView picks each row's text, icon and click handlers from the event's
 * type, name, lock and value. When logout() is confirmed, a broadcast goes out, and
 * TelemetryLogoutReceiver responds by unregistering and finishing this activity.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;
import solnora.apps.smartarmor_enterprise.network.ApiService;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.base.core.sdk.server.NokeSdk;
import app.base.core.config.AppConfig;
import app.base.core.util.TimeUtils;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import data.remote.api.model.TelemetryEvent;
import data.remote.api.model.LockEntry;
import data.remote.api.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TelemetryActivity extends AppCompatActivity {
    public static final String TAG = "telemetryactivity";
    public NokeSdk serverSdk = null;

    private static final int PROFILE_SETTING = 100000;
    private static final int REQUEST_LOC = 200;
    private static final String unlocked = "unlocked";
    private static final String connected = "connected";

    private Drawer result = null;
    private AccountHeader headerResult = null;
    protected Context context;
    protected TelemetryActivity.TelemetryAdapter adapter;
    private TelemetryEvent[] telemetry;

    private int taskCounter = 0;

    private int currPos = -1;
    ListView telListView;

    private String NOKESTR = "Noke";
    private String AIRBOLTSTR = "AirBolt";
    private String SCSTR = "Smart Armor";

    /**
     * Builds a new OkHttp client and Retrofit instance on each call and reads the base URL from
     * AppConfig at that moment, so a changed URL applies to the next request.
     */
    private ApiService getInterfaceService() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // headers (bearer token) and bodies are kept out of the log
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.getInstance().getApiUrl())
                .addConverterFactory(GsonConverterFactory.create()).client(client).build();
        return retrofit.create(ApiService.class);
    }

    /**
     * Asks for confirmation before logging out; only the OK button acts, through
     * LogoutClickListener.
     */
    final void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new LogoutClickListener(this));
        builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
        builder.setTitle("Confirm Logout");
        builder.setMessage("Are you sure you want to logout?");
        builder.create().show();
    }

    /**
     * Fetches the events in the window from offsetFromNow(-60) up to now and hands the reply to
     * TelemetryCallback; an exception thrown while the request is being built is caught and
     * printed.
     */
    protected void getTelemetry() {
        try {
            Log.d(TAG, "Starting telemetry");

            // The dialog is passed to the callback, which dismisses it on both the reply path and
            // the failure path.
            final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
            String end = TimeUtils.now();
            String start = TimeUtils.offsetFromNow(-60);
            Log.d(TAG, start + ", " + end);

            ApiService mInterfaceService = getInterfaceService();

            // The stored token is sent with the Bearer prefix in the authorization argument.
            Call<List<TelemetryEvent>> call = mInterfaceService.getTelemetry("Bearer " + AppConfig.getInstance().getAuthToken(), start, end);
            Log.d(TAG, "call enqueue");
            // enqueue returns at once; the reply arrives later on the main thread, after onCreate
            // has finished.
            call.enqueue(new TelemetryCallback(this, dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout is set before any findViewById, and setSupportActionBar runs before
     * getSupportActionBar, whose result the next lines dereference.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telemetry);
        // TelemetryCallback reads context to build the adapter and the error toast.
        context = this;
        telListView = (ListView) findViewById(R.id.tellistview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbartelemetry);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_battery);

        android.util.Log.d("Test", AppConfig.getInstance().getDebugInfo());


        // Registered before the request starts, so a logout broadcast can finish this screen at
        // any point; both TelemetryLogoutReceiver and onDestroy unregister it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.package.ACTION_LOGOUT");
        registerReceiver(logoutReceiver, filter);

        // Create the AccountHeader
        UserProfile userInfo = AppConfig.getInstance().getUserProfile();
        ProfileDrawerItem profile = new ProfileDrawerItem()
                .withName((CharSequence) userInfo.getDisplayName())
                .withTextColor(Color.BLACK)
                .withEmail(userInfo.getEmail())
                .withIcon("https://avatars.example/u/123456?v=3&s=460")
                .withIdentifier(100L);

        // Passing savedInstanceState to the header and the drawer lets them restore their own
        // state after the activity is recreated.
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withTextColor(Color.BLACK)
                .addProfiles(profile)
                .withSavedInstance(savedInstanceState)
                .build();

        // Create the Navigation Drawer
        DrawerBuilder drawerBuilder = new DrawerBuilder().withActivity(this).withToolbar(toolbar).withHasStableIds(true)
                .withAccountHeader(headerResult).addDrawerItems(new IDrawerItem[]{
                        new PrimaryDrawerItem().withName(R.string.title_activity_locks)
                                .withDescription("").withIcon(R.drawable.unlocked).withIdentifier(1L).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.title_activity_activity)
                                .withDescription("").withIcon(R.drawable.clock).withIdentifier(2L).withSelectable(false),
                        new PrimaryDrawerItem().withName("Settings")
                                .withDescription("").withIcon(R.drawable.setting).withIdentifier(4L).withSelectable(false),
                        new PrimaryDrawerItem().withName("Logout")
                                .withDescription("").withIcon(R.drawable.logout).withIdentifier(3L).withSelectable(false)})
                .withOnDrawerItemClickListener(new DrawerItemClickListener(this)).withSavedInstance(savedInstanceState).withShowDrawerOnFirstLaunch(true);

        // Drawer identifiers are not in list order: Settings has 4 and Logout has 3, and
        // DrawerItemClickListener receives the clicks. No item stays selected, because each one is
        // built with withSelectable(false).
        result = drawerBuilder.build();
        // This runs only on a fresh start; on recreation the drawer keeps its restored state. The
        // false argument selects the item without firing the click listener.
        if (savedInstanceState == null) {
            // set the selection to the item with the identifier 2
            result.setSelection(2L, false);
        }

        // Called on every creation, including after a configuration change, so each creation sends
        // a new request.
        getTelemetry();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy telemetry");
        try {
            // The receiver may already have been unregistered by TelemetryLogoutReceiver, so the exception
            // from a second unregister is caught and logged.
            unregisterReceiver(logoutReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        super.onDestroy();
    }

    /**
     * Field initializers run before onCreate, so this receiver already exists when onCreate
     * registers it, and the same object is unregistered later.
     */
    private final BroadcastReceiver logoutReceiver = new TelemetryLogoutReceiver(this);

    /**
     * Inner, non-static adapter that TelemetryCallback builds with activity.new. ArrayAdapter
     * keeps the list it is given, so items is the same list that the adapter's clear and addAll
     * change, and getView reads the current rows from it.
     */
    class TelemetryAdapter extends ArrayAdapter<TelemetryEvent> {
        private final Context context;
        private final ArrayList<TelemetryEvent> items;

        public TelemetryAdapter(Context context, ArrayList<TelemetryEvent> items) {
            super(context, R.layout.lock_detail, items);
            this.context = context;
            this.items = items;
        }


        /**
         * Each call inflates a fresh row, so branches that set no icon or listener show the
         * layout's defaults and carry nothing over from another row. Rows of type Locks take lock
         * details from AppConfig; rows of other types show "type: event" with the details icon.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.telemetry_detail, parent, false);
            TextView textViewLockname = (TextView) rowView.findViewById(R.id.tellabel);
            TextView textViewLocktime = (TextView) rowView.findViewById(R.id.teldetailedlabel);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.telimageView);

            if (this.items != null) {
                TelemetryEvent item = this.items.get(position);
                String type = item.getType();
                String item_event = item.getEvent();
                // Formatted once; the same text goes to the time label and to the click listeners.
                String item_time = TimeUtils.format(item.getTime());
                LockEntry le = new LockEntry();

                if (type.contentEquals("Locks")) {
                    String lockName = "";
                    String lockType = "";
                    String lockColor = "";
                    String item_lockid = item.getLockId();
                    // Name, manufacturer and model stay empty strings when the event has no lock
                    // id or when no known lock matches it.
                    if (item_lockid != null) {
                        le = findLock(item_lockid, AppConfig.getInstance().getLocks());
                        if (le != null) {
                            lockName = le.getLockInfo().getNickname();
                            lockType = le.getLockInfo().getManufacturer();
                            lockColor = le.getLockInfo().getModel();
                        }
                    }

                    if (item_event.contentEquals("Battery")) {
                        imageView.setImageResource(R.drawable.batticon2);
                        String level = item.getValue();
                        // A battery event without a value shows N/A, for example "Front Gate
                        // Battery: N/A".
                        if (level == null) {
                            level = "N/A";
                        }
                        textViewLockname.setText(lockName + " " + item_event + ": " + level);
                    } else if (item_event.contentEquals("Unlocked") || item_event.contentEquals("Locked")) {
                        if (lockName != null) {
                            String user = item.getUser();
                            if (user != null) {
                                String currUser = AppConfig.getInstance().getUserProfile().getEmail();
                                // If the current profile's email appears in the user string, the
                                // event reads "by You", for example "Front Gate Unlocked by You".
                                if ((user.contains(currUser)) || (user.equals(currUser))) {
                                    user = "You";
                                }
                                textViewLockname.setText(lockName + " " + item_event + " by " + user);
                                Context vcontext = imageView.getContext();
                                // Icon names are built from the manufacturer and the model,
                                // lower-cased with spaces turned into underscores, plus a suffix:
                                // manufacturer "Brand X" and model "Dark Grey" give
                                // brand_x_dark_grey_black, brand_x_dark_grey_green and
                                // brand_x_dark_grey_marker. getIdentifier returns 0 when no
                                // drawable has that name, as with __black for an unknown lock.
                                int lighticonid = vcontext.getResources().getIdentifier(lockType.replace(" ", "_").toLowerCase() + "_" + lockColor.replace(" ", "_").toLowerCase() + "_black", "drawable", vcontext.getPackageName());
                                int darkIconid = vcontext.getResources().getIdentifier(lockType.replace(" ", "_").toLowerCase() + "_" + lockColor.replace(" ", "_").toLowerCase() + "_green", "drawable", vcontext.getPackageName());
                                int markericon = vcontext.getResources().getIdentifier(lockType.replace(" ", "_").toLowerCase() + "_" + lockColor.replace(" ", "_").toLowerCase() + "_marker", "drawable", vcontext.getPackageName());

                                // An empty value picks the _black icon for Locked and the _green
                                // icon for Unlocked, and makes a row click show details. A
                                // non-empty value picks the _marker icon and attaches the location
                                // listeners to both the icon and the row.
                                if ((item.getValue() == null) || (item.getValue().equals(""))) {
                                    if (item_event.contentEquals("Locked")) {
                                        imageView.setImageResource(lighticonid);
                                    } else {
                                        imageView.setImageResource(darkIconid);
                                    }
                                    rowView.setOnClickListener(new TelemetryClickListener(this, textViewLockname, item_time));
                                } else {
                                    imageView.setImageResource(markericon);
                                    imageView.setOnClickListener(new LocationDetailsClickListener(this, item, textViewLockname, item_time));
                                    rowView.setOnClickListener(new LocationInfoClickListener(this, item, textViewLockname, item_time));
                                }

                            } else {
                                textViewLockname.setText(lockName + " " + item_event);
                            }
                        } else {
                            textViewLockname.setText(type + ": " + item_event);
                        }
                    } else {
                        textViewLockname.setText(type + ": " + item_event);
                    }
                } else {
                    textViewLockname.setText(type + ": " + item_event);
                    imageView.setImageResource(R.drawable.details);
                }

                textViewLocktime.setText(item_time);
            }
            return rowView;
        }

        /**
         * Linear scan that returns the first entry whose lock id equals id, or null when the list
         * is null or nothing matches; id must not be null, which getView checks before calling.
         */
        private LockEntry findLock(String id, ArrayList<LockEntry> locks) {
            if (locks != null) {
                for (int i = 0; i < locks.size(); i++) {
                    String testid = locks.get(i).getLockInfo().getLockId();
                    android.util.Log.d("Test", "Finding lock: " + id + " with " + testid);
                    if (id.equals(testid)) {
                        android.util.Log.d("Test", "found lock");
                        return locks.get(i);
                    }
                }
            }
            return null;
        }

        /**
         * Shows a one-button dialog with the given text, using the Material alert theme on API 21
         * and above. The button's listener does nothing, and the dialog closes itself on the
         * click.
         */
        final void showDetailDialog(String details) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }

            builder.setTitle("Activity Detail");
            builder.setMessage(details);
            builder.setPositiveButton(android.R.string.yes, new TelemetryNoOpDialogListener(this));
            builder.show();
        }
    }

}
