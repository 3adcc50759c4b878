/*
 * Drives the main lock screen. It fetches the user's locks and permissions from a REST API, scans
 * for nearby Bluetooth locks through a bound LockVueBLESDK service, and asks the server to
 * authorise unlocks before talking to a lock. getlocks starts asynchronous Retrofit requests whose
 * callbacks count taskCounter down; when it reaches zero, finishedGetLocks sorts every LockInfo
 * into per-brand LockEntry lists and totalLocks. updateSearchTableDisplay matches the scanned
 * devices in the found*Devices lists to those lists by MAC to build foundlocks, whose indexes
 * searchAndConnect, removeShackle and the search rows share. The unlock, locked and unlocked
 * requests all carry the same bearer-token header keys, most add the last location fix, and UI
 * work from other threads is posted with runOnUiThread.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;
import solnora.apps.smartarmor_enterprise.bluetooth.LockVueBLESDK;
import solnora.apps.smartarmor_enterprise.network.ApiService;

import app.ui.DeviceAdapter;
import app.ui.SelectableAdapter;
import app.base.core.astute.AstuteAccessDevice;
import app.crypto.RsaKeyStore;
import app.base.core.lock.AirBoltDevice;
import app.base.core.lock.SmartArmorDevice;
import core.lock.sdk.noke.api.LockApiClient;
import app.base.core.device.noke.NokeDevice;
import app.base.core.sdk.server.NokeSdk;
import app.lock.store.LockRecord;
import app.lock.store.LockRecordStore;
import app.base.core.config.AppConfig;
import app.lockvue.common.util.ItemSpacingDecoration;
import app.lockvue.common.util.RecyclerTouchListener;
import app.lockvue.common.util.ShadowDecoration;

import data.lock.list.item.AccessViewModel;
import device.scan.lock.model.DeviceSearchResult;
import data.lock.list.item.FoundLockViewModel;
import data.remote.api.model.GeoPoint;
import data.remote.api.model.KeyHolder;
import data.remote.api.model.SharedLockGroup;
import data.remote.api.model.LockEntry;
import data.remote.api.model.LockInfo;
import data.remote.api.model.PermissionModel;
import data.remote.api.model.ServerUnlockRequest;
import data.remote.api.model.SnackBarMessage;
import data.remote.api.model.TelemetryBatch;
import data.remote.api.model.TelemetryRecord;
import data.remote.api.model.UnlockCommand;
import data.remote.api.model.UserProfile;
import app.ui.snackbar.SnackBarBuilder;
import app.ui.snackbar.SnackBarDuration;
import app.ui.snackbar.SnackBarType;
import ext.widget.tooltip.core.Tooltip;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import com.jaredrummler.android.device.DeviceName;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The activity implements the Play services connection and location callbacks and the tab listener
 * itself, so onCreate registers `this` with the GoogleApiClient builder and the TabHost, and
 * startLocationUpdates passes `this` as the LocationListener.
 */
public class LockActivity2 extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.location.LocationListener,
        TabHost.OnTabChangeListener{
    /**
     * Request code for an intro screen result; onActivityResult starts a scan through
     * connectBluetooth for it whatever the resultCode.
     */
    static final int FINISH_INTRO = 1;
    public static final String TAG = "lockactivity2";
    /**
     * Substrings that convertFoundlocks searches for in a LockEntry status; a status containing
     * either one gets the green icon.
     */
    private static final String connected = "connected";
    private static final String unlocked = "unlocked";
    /**
     * Request code of the system Bluetooth-enable prompt launched by connectBluetooth and
     * onResume; onActivityResult resumes scanning on RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Request code for the location permission request made in onCreate and handled in
     * onRequestPermissionsResult.
     */
    static final int REQUEST_LOC = 200;
    private static final int PROFILE_SETTING = 100000;
    /**
     * Compared with equals, case-sensitively, against LockInfo.getManufacturer to route each lock
     * to a brand list, and stored in connectingTo. Each is final with a literal initialiser, so
     * each is a constant expression, and that is what lets postLockUnlocked use them as switch
     * case labels.
     */
    private final String NOKESTR = "Noke", AIRBOLTSTR = "AirBolt", SCSTR = "Smart Armor", AASTR = "Astute Access";
    /**
     * Set by searchAndConnect to the brand constant of the lock being connected; empty until a row
     * is chosen.
     */
    String connectingTo = "";
    /**
     * Single progress dialog shared by getlocks and the unlock requests. Each create*Unlock
     * dismisses a showing dialog before replacing the reference, so only one spinner is on screen.
     */
    ProgressDialog dialog;
    /**
     * Starts as an empty array, so the loop in finishedGetLocks runs zero times if no shared
     * groups were stored. ownedLocks, by contrast, may stay null and is checked there.
     */
    SharedLockGroup[] sharedLocks = new SharedLockGroup[0];
    LockInfo[] ownedLocks;
    protected Context context;
    protected DeviceAdapter adapter;
    protected SelectableAdapter searchadapter;
    RecyclerView lockListView;
    LinearLayout scanlayout;
    RecyclerView searchListView;
    private TabHost tabHost;
    private Location mCurrentLocation;
    private TextView scantv;
    /**
     * Reset to zero by getlocks and raised by finishedGetLocks for each AIRBOLTSTR, SCSTR and
     * AASTR lock and for each NOKESTR lock that is not a Padlock or KeyLokr. finishedGetLocks sets
     * onestepallowed true only when the count stays at zero.
     */
    private int onestepeligibilitycount = 0;
    private boolean onestepallowed = false;
    private String scbatt = "";
    SharedPreferences sharedPreferences;
    boolean sendingCommand = false;
    SwipeRefreshLayout refreshcontrol;
    private Button scanButton;
    Tooltip scantooltip;
    String scaes;
    String sciv;
    int lockStatus = 1;
    /**
     * createlocked checks lockedsentflag, and searchAndConnect clears it when a new connection
     * begins.
     */
    boolean createlockedsent = false, createUnlockedsent = false, lockedsentflag = false, isConnecting = false;
    private final BroadcastReceiver logoutReceiver = new LockActivity2LogoutReceiver(this);
    /**
     * Monitor object that waitFor waits on.
     */
    private final Object mLock = new Object();
    /**
     * Raw list of LockEntry objects of all brands, in the order NOKESTR, AIRBOLTSTR, SCSTR, AASTR.
     * findMAC and matchLockId cast each element to LockEntry, so any other element type throws
     * ClassCastException.
     */
    private ArrayList totalLocks = new ArrayList();
    /**
     * Known locks seen in the current scan. connectBluetooth clears it before each scan and
     * noDuplicates replaces it with a new list object, so do not hold a long-lived reference to
     * it.
     */
    ArrayList<LockEntry> foundlocks = new ArrayList<LockEntry>();
    /**
     * Per-brand buckets filled by finishedGetLocks. The same LockEntry objects also sit in
     * totalLocks and foundlocks, so a setStatus call through one list is visible through the
     * others.
     */
    ArrayList<LockEntry> allNokeLocks = new ArrayList<LockEntry>();
    private ArrayList<LockEntry> allAirBoltLocks = new ArrayList<LockEntry>();
    private ArrayList<LockEntry> allSCLocks = new ArrayList<LockEntry>();
    private ArrayList<LockEntry> allAALocks = new ArrayList<LockEntry>();
    private String addLockMac = "";
    private String version = "";
    private ArrayList<DeviceSearchResult> founddevices;
    public NokeSdk serverSdk = null;
    private String m_Text = "";
    private boolean shouldSendOfflineTelemetry = false;
    /**
     * Read by finishedGetLocks to build myAccessViewModelArrayList, and searched by findPermModel
     * for removeShackle. The two view-model lists are the adapters' backing lists; they are
     * changed in place and the adapters are then notified, so they must not be reassigned.
     */
    ArrayList<PermissionModel> upcomingPerModelArrayList = new ArrayList<>();
    ArrayList<AccessViewModel> myAccessViewModelArrayList = new ArrayList<>();
    ArrayList<FoundLockViewModel> foundlocksArrayList = new ArrayList<>();

    int serverPacketCount = 0;

    /**
     * Realm instance taken from LockRecordStore in onCreate.
     */
    private Realm realm;

    /**
     * Bound BLE service. It starts null and is set back to null in onDestroy, and the code here
     * checks it for null before each use.
     */
    LockVueBLESDK mService = null;

    /**
     * NokeDevice picked by searchAndConnect. oneClickUnlock compares its MAC and sends its
     * session, and convertFoundlocks reads the battery level from that session.
     */
    NokeDevice mDevice = null;

    AirBoltDevice mAirBoltDevice = null;

    SmartArmorDevice mSmartArmorDevice = null;

    AstuteAccessDevice mAstuteAccessDevice = null;

    private Boolean autoUnlock = true;

    private BluetoothAdapter mBtAdapter = null;

    boolean scanning = false;

    /**
     * Devices seen by the scan, one list per brand. updateSearchTableDisplay accepts them null or
     * empty, while searchAndConnect iterates the list for the selected row's brand.
     */
    ArrayList<NokeDevice> foundNokeDevices;
    ArrayList<AirBoltDevice> foundABDevices;
    ArrayList<SmartArmorDevice> foundscdevices;
    ArrayList<AstuteAccessDevice> foundAAdevices;

    public LockApiClient client = null;

    /**
     * Number of outstanding lock-list requests; finishedGetLocks does its work only once this is
     * zero or below.
     */
    int taskCounter = 0;

    /**
     * Index into allNokeLocks of the last lock passed to oneClickUnlock; -1 before any.
     */
    int currPos = -1;

    public int clickedLockPos = -1;

    /**
     * createUnlock compares the unsigned value of this byte with 0xb2 to choose between two unlock
     * endpoints.
     */
    byte mCurrentNokeCmd = (byte) 0xA2;

    private boolean mRequestingLocationUpdates = false;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Navigation drawer built in initializeDrawer; onBackPressed checks it for null.
     */
    private Drawer result = null;
    private AccountHeader headerResult = null;

    /**
     * Last battery percentage worked out by convertFoundlocks; -1 until one has been computed.
     */
    private int newBattery=-1;

    long WAIT_PERIOD = 5000;

    Handler mHandler = new Handler();

    /**
     * Read from pref_lock_timer in onCreate, falling back to defaultunlockduration (5).
     */
    int scunlockDuration = 0;
    private int defaultunlockduration = 5;


    /**
     * Built by createLocationRequest and passed to requestLocationUpdates.
     */
    private LocationRequest mLocationRequest;

    /**
     * Actions that lockBroadcastReceiver subscribes to through LocalBroadcastManager. Matching is
     * by exact string, so a broadcast sent under any other spelling is not delivered. The list
     * covers GATT and connection events, per-brand lock and battery data, and a show_snackbar
     * request.
     */
    private static IntentFilter locksUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("solnora.apps.astute.lockvue.FOUND_DEVICES");
        intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_GATT_CONNECTED");
        intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("nokeLockSDKService.BLUETOOTH_GATT_ERROR");

        intentFilter.addAction("nokeLockSDKService.RECEIVED_SERVER_DATA");
        intentFilter.addAction("nokeLockSDKService.RECEIVED_APP_DATA");
        intentFilter.addAction("nokeLockSDKService.NOKE_CONNECTED");
        intentFilter.addAction("solnora.apps.astute.lockvue.NOKE_STATUS_DATA");
//AirBolt
        intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_RESPONSE_CODE_WRITE");

        intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_RSSI_DATA_AVAILABLE");
        intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_BATTERY_LEVEL_DATA_AVAILABLE");
        intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_LOCK_DATA_AVAILABLE");
        intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_LOCK_WRITE");
        intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_ALARM_WRITE");
//SC
        intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_DATA_AVAILABLE");

        intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_BATT_DATA_AVAILABLE");

        intentFilter.addAction("solnora.apps.astute.lockvue..ACTION_SC_LOCK_DATA_AVAILABLE");
//AA
        intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE");
        intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_BATTERY_AVAILABLE");
        intentFilter.addAction("show_snackbar");
        return intentFilter;
    }

    /**
     * Registered with LocalBroadcastManager in new_service_init and unregistered in onDestroy.
     */
    private final BroadcastReceiver lockBroadcastReceiver = new LockActivity2StatusReceiver(this);

    /**
     * Keeps the first entry for each serial number and preserves order; for example, serials A, B,
     * A give entries A, B. A null list yields null, and a LockEntry with null LockInfo throws
     * NullPointerException. Callers assign the result back to the field they passed in.
     */
    private ArrayList noDuplicates(ArrayList<LockEntry> potentialdupelist) {
        ArrayList seenserials = new ArrayList();
        ArrayList result = new ArrayList();
        if(potentialdupelist!=null) {
            for (int i = 0; i < potentialdupelist.size(); i++) {
                String deviceSerialNumber = potentialdupelist.get(i).getLockInfo().getSerialNumber();
                if (!seenserials.contains(deviceSerialNumber)) {
                    result.add(potentialdupelist.get(i));
                    seenserials.add(deviceSerialNumber);
                }
            }

            return result;
        }else{
            return null;
        }
    }

    /**
     * Returns the index of the first entry whose MAC equals macfromsearch ignoring case, or -1;
     * for example, "aa:bb" matches "AA:BB". Elements must be LockEntry objects with a non-null
     * MAC, and a null macfromsearch throws once the list is non-empty.
     */
    final int findMAC(String macfromsearch, ArrayList alldevices){
        int result = -1;
        for(int i = 0; i<alldevices.size();i++){
            String currentaddress = ((LockEntry)alldevices.get(i)).getLockInfo().getMacAddress();
            if(currentaddress.toLowerCase().equals(macfromsearch.toLowerCase()))
                return i;
        }
        return result;
    }

    /**
     * Binds LockVueBLESDK with BIND_AUTO_CREATE, which creates the service if needed, and
     * subscribes lockBroadcastReceiver to locksUpdateIntentFilter. bindService only starts the
     * binding; BleServiceConnection is called back later, on the main thread.
     */
    private void new_service_init()
    {
        Log.d(TAG, "INITIALIZING SERVICE");
        bindService(new Intent(LockActivity2.this, LockVueBLESDK.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        if(mServiceConnection==null)
            Log.d(TAG," mSERVICE is still null");
        LocalBroadcastManager.getInstance(this).registerReceiver(lockBroadcastReceiver,locksUpdateIntentFilter());
    }

    /**
     * The same object must be passed to both bindService and unbindService, and keeping it in a
     * field guarantees that.
     */
    ServiceConnection mServiceConnection = new BleServiceConnection(this);

    /**
     * Builds an AES/CBC/PKCS5Padding cipher for the given Cipher mode. The key must be 16, 24 or
     * 32 bytes and the IV 16 bytes, or init throws.
     */
    private Cipher getCipher(int mode, byte[] aesKey, byte[] aesIV) throws Exception {
        Cipher cipher = null;
        SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
        IvParameterSpec iv = new IvParameterSpec(aesIV);

        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }

    /**
     * Toggles scanning. With Bluetooth off it launches the enable prompt and returns, and
     * onActivityResult calls back here on RESULT_OK. With the service bound and no scan running,
     * it clears foundlocks, refreshes the list and starts a scan. If a scan is already running, it
     * dismisses the dialog, stops the scan and calls itself once, which then takes the idle
     * branch, so the net effect is a restarted scan. Nothing happens while mService is null.
     */
    final void connectBluetooth(){
        if (!mBtAdapter.isEnabled())
        {
            Log.i(TAG, "onClick - BT not enabled yet");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }else {
            if(mService!=null) {
                if (!scanning) {
                    foundlocks.clear();
                    updateSearchTableDisplay();
                    mService.startScan();
                    scanning = true;
                } else {
                    dialog.dismiss();
                    mService.stopScan();
                    scanning = false;
                    connectBluetooth();
                }
            }
        }
    }

    /**
     * Requests a location update every 4 s, and no more often than every 2 s; 100 is the value of
     * LocationRequest.PRIORITY_HIGH_ACCURACY.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(4000L);
        mLocationRequest.setFastestInterval(2000L);

        mLocationRequest.setPriority(100);
    }

    /**
     * Only shows a confirmation; LockActivity2LogoutListener handles the OK button and
     * LockActivity2DismissListener handles Cancel.
     */
    final void logout(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new LockActivity2LogoutListener(this));
        builder.setNegativeButton(R.string.cancel, new LockActivity2DismissListener(this));
        builder.setTitle("Confirm Logout");
        builder.setMessage("Are you sure you want to logout?");
        AlertDialog remShackleDialog = builder.create();
        remShackleDialog.show();
    }

    /**
     * Posts the snackbar to the UI thread, so this method may be called from any thread.
     */
    final void showSnackBar(String message, SnackBarDuration duration, SnackBarType style){
        runOnUiThread(new ShowStatusSnackBarTask(this, style, message, duration));
    }

    /**
     * Same thread hop as showSnackBar, for the custom snackbar, which takes no style argument.
     */
    final void showCustomSnackBar(String message, SnackBarDuration duration){
        runOnUiThread(new ShowCustomSnackBarTask(this, message, duration));
    }

    /**
     * Sets up the UI, Bluetooth, the receivers, the BLE service binding, the location client and
     * the drawer, then starts getlocks. The order matters: the adapters exist before getlocks, so
     * finishedGetLocks finds them, and a missing Bluetooth adapter ends the activity before any
     * receiver or binding is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_lock_recycler_view);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        // Sent as the X-Astute-App-Version header on most requests; built from the device maker,
        // device name and OS release.
        version = Build.MANUFACTURER+" "+ DeviceName.getDeviceName()+", Android v"+ Build.VERSION.RELEASE + ", Smart Armor Enterprise App v1.3.2(3)";
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Both preferences are read only here, so a later change takes effect only when the
        // activity is recreated.
        sendlocation = sharedPreferences.getBoolean("sendlocation", true);
        scunlockDuration = sharedPreferences.getInt("pref_lock_timer", defaultunlockduration);
        Log.d(TAG, version);

        TextView textview = new TextView(this);
        textview.setText("Find Locks");
        textview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tabHost = (TabHost)findViewById(R.id.tabHost);
        // A TabHost found with findViewById needs setup() before addTab.
        tabHost.setup();

        realm = LockRecordStore.getInstance(this).getRealm();

        //Tag 1
        TabHost.TabSpec spec1 =tabHost.newTabSpec("Search");
        spec1.setContent(R.id.searchtab);
        spec1.setIndicator("Find & Unlock");

        tabHost.addTab(spec1);

        //Tag 2
        TabHost.TabSpec spec2 = tabHost.newTabSpec("Devices");
        spec2.setContent(R.id.devicelisttab);

        spec2.setIndicator("My Access");
        tabHost.addTab(spec2);
        // onTabChanged compares the tag "Devices", not the indicator text, so renaming a tag
        // changes which branch runs.
        tabHost.setOnTabChangedListener(this);

        scanButton = (Button) findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new RescanClickListener(this));
        scantv = (TextView) findViewById(R.id.scantextView);

        scanlayout = (LinearLayout) findViewById(R.id.scanlayout);

        scanlayout.bringToFront();

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBtAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            // Calling finish() inside onCreate skips onStart and onResume and goes straight to
            // onDestroy, where unregistering the never-registered logoutReceiver throws and is
            // caught. Returning here keeps the rest of the setup from running.
            return;
        }

        // Location permission check
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asks for both location permissions when coarse location is missing. The answer
            // arrives in onRequestPermissionsResult under REQUEST_LOC, which checks the first
            // result.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOC);
        }

        lockListView = (RecyclerView) findViewById(R.id.lockRecyclerView);

        lockListView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        final int spacing = 20;

        new ItemSpacingDecoration(spacing);
        new ShadowDecoration(this, R.drawable.drop_shadow);

        lockListView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new DeviceAdapter(context, R.layout.lock_row, myAccessViewModelArrayList);
        // finishedGetLocks clears and refills this same list object and then notifies the adapter.
        lockListView.setAdapter(adapter);

        searchListView = (RecyclerView) findViewById(R.id.searchlistview);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        searchListView.setLayoutManager(layoutManager);

        // specify an adapter
        searchadapter = new SelectableAdapter(context, R.layout.lock_row, foundlocksArrayList);
        // Backed by foundlocksArrayList, which convertFoundLocksArray rebuilds in place.
        searchListView.setAdapter(searchadapter);
        searchListView.addOnItemTouchListener(new RecyclerTouchListener(this, searchListView, new LockRowClickListener(this)));

        refreshcontrol = (SwipeRefreshLayout) findViewById(R.id.scanrefresh);
        refreshcontrol.setOnRefreshListener(new LockActivity2RefreshListener(this));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        // Registered on the activity context for the logout action; onDestroy unregisters it.
        registerReceiver(logoutReceiver, intentFilter);

        new_service_init();

        serverSdk = new NokeSdk(getApplicationContext());

        client = new LockApiClient();

        // Built only once, together with the location request, so mLocationRequest is ready before
        // onConnected starts updates; onStart makes the connection.
        if (mGoogleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            mGoogleApiClient = builder.build();
            createLocationRequest();
        }

        // The drawer setup reads CODELOGIN, the same preference getlocks uses to skip the
        // owned-locks request.
        initializeDrawer(savedInstanceState);

        // Shows the fetching dialog and starts the lock requests.
        getlocks();

        Tooltip.Builder tooltipBuilder = new Tooltip.Builder(this);
        tooltipBuilder.anchorView(refreshcontrol);
        tooltipBuilder.text(getText(R.string.refreshtooltip));
        tooltipBuilder.gravity(Gravity.CENTER);
        tooltipBuilder.animated(true);
        tooltipBuilder.transparentOverlay(true);
        scantooltip = tooltipBuilder.build();
    }

    /**
     * Builds a START-aligned tooltip anchored to the refresh control, replacing scantooltip, only
     * while enable_tooltip is true; it defaults to true.
     */
    final void showTooltip(){

        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_tooltip",true)) {
            Tooltip.Builder tooltipBuilder = new Tooltip.Builder(this);
            tooltipBuilder.anchorView(refreshcontrol);
            tooltipBuilder.text(getText(R.string.refreshtooltip));
            tooltipBuilder.gravity(Gravity.START);
            tooltipBuilder.animated(true);
            tooltipBuilder.transparentOverlay(true);
            scantooltip = tooltipBuilder.build();
        }
    }

    final void showMessage(String mess){
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * A back press closes an open drawer instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The two request codes are handled by independent if statements. For REQUEST_ENABLE_BT,
     * RESULT_OK shows the scan layout, clears any snackbar and scans; RESULT_CANCELED hides the
     * layout and leaves an error snackbar with infinite duration.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if(requestCode == FINISH_INTRO){
            connectBluetooth();
        }
        if(requestCode == REQUEST_ENABLE_BT){
             if(resultCode == Activity.RESULT_OK){
                  scanVisible(true);
                 SnackBarBuilder.dismiss();
                  connectBluetooth();
             }else if(resultCode == Activity.RESULT_CANCELED){
                 scanVisible(false);
                 showSnackBar("Bluetooth Disabled. Please enable bluetooth.", SnackBarDuration.INFINITE, SnackBarType.ERROR);
             }
        }
    }

    /**
     * Failures while unregistering the receivers, such as after an early finish in onCreate, are
     * only logged. With a live service, the binding is released and stopSelf is called before the
     * reference is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(lockBroadcastReceiver);
            unregisterReceiver(logoutReceiver);
        } catch (Exception ignore) {
            Log.e(TAG, ignore.toString());
        }
        if(mService!=null) {
            unbindService(mServiceConnection);
            mService.stopSelf();
        }
        mService= null;
    }

    /**
     * Returns true when any LockEntry in totalLocks has a lock id containing serialnumber as a
     * substring; for example, "12" matches "LOCK-1234". Every comparison is logged, and a null
     * lock id throws.
     */
    private boolean matchLockId(String serialnumber) {
        for(int i = 0; i<totalLocks.size();i++){
            LockEntry currentlockentry = (LockEntry) (totalLocks.get(i));
            Log.e(TAG, "MatchLockId: "+currentlockentry.getLockInfo().getLockId()+" vs "+serialnumber);
            if(currentlockentry.getLockInfo().getLockId().contains(serialnumber)){
                return true;
            }
        }
        return false;

    }

    /**
     * Does its work only after every counted request has finished (taskCounter ≤ 0); earlier calls
     * just log the counter. It gathers the shared-group and owned locks, wraps each in a LockEntry
     * marked "locked", files it by manufacturer and decides one-step eligibility. It then rebuilds
     * totalLocks and the My Access list, shows the walkthrough, and uploads offline telemetry if
     * getlocks set the flag.
     */
    final void finishedGetLocks() {
        Log.e(TAG,"Got to finishedGetLocks");
        if (taskCounter <= 0) {
            ArrayList<LockInfo> allLocks = new ArrayList<LockInfo>();
            for (int i = 0; i < sharedLocks.length; i++) {
                allLocks.addAll(sharedLocks[i].getLocks());
            }
            if (ownedLocks != null && ownedLocks.length > 0)
                Collections.addAll(allLocks, ownedLocks);
            for (int i = 0; i < allLocks.size(); i++) {
                LockInfo lock = allLocks.get(i);
                LockEntry lockEntry = new LockEntry();
                lockEntry.setStatus("locked");
                lockEntry.setManufacturer(lock.getManufacturer());
                lockEntry.setLockInfo(lock);
                // A manufacturer that matches none of the four constants is left out of every
                // list, and a null manufacturer throws here.
                if(lock.getManufacturer().equals(NOKESTR)){
                    // Padlock and KeyLokr are the only models that leave the eligibility count
                    // unchanged.
                    if(!lock.getModel().equals("Padlock")&&!lock.getModel().equals("KeyLokr"))
                        onestepeligibilitycount++;
                    allNokeLocks.add(lockEntry);
                }else if(lock.getManufacturer().equals(AIRBOLTSTR)) {
                    onestepeligibilitycount++;
                    allAirBoltLocks.add(lockEntry);
                }else if(lock.getManufacturer().equals(SCSTR)) {
                    onestepeligibilitycount++;
                    allSCLocks.add(lockEntry);
                }else if(lock.getManufacturer().equals(AASTR)) {
                    // AASTR adds two, but only whether the total is above zero is used, so the
                    // second increment does not change the outcome.
                    onestepeligibilitycount++;
                    onestepeligibilitycount++;
                    allAALocks.add(lockEntry);
                }

            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            // Only the NOKESTR list is deduplicated by serial number.
            allNokeLocks = noDuplicates(allNokeLocks);

            // Worked case: two NOKESTR Padlocks keep the count at 0, so eligibility is stored as
            // true. Adding one AIRBOLTSTR lock makes the count 1, so both eligibility and the
            // onestepunlock setting are stored as false. commit writes to disk before returning.
            if (onestepeligibilitycount > 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("onestepunlockeligibility", false);
                editor.putBoolean("onestepunlock", false);
                editor.commit();
                onestepallowed = false;
            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("onestepunlockeligibility", true);
                editor.commit();
                onestepallowed = true;
            }

            // Rebuilt in brand order from the buckets and published through AppConfig.setLocks.
            // createlocked and matchLockId search this list, so they find no locks until this step
            // has run.
            totalLocks.clear();
            totalLocks.addAll(allNokeLocks);
            totalLocks.addAll(allAirBoltLocks);
            totalLocks.addAll(allSCLocks);
            totalLocks.addAll(allAALocks);

            AppConfig.getInstance().setLocks(totalLocks);

            scanning = false;
            myAccessViewModelArrayList.clear();
            // The My Access list is built from upcomingPerModelArrayList, not from totalLocks, so
            // a lock without a permission entry does not appear there.
            for (PermissionModel permissionModel : upcomingPerModelArrayList) {
                AccessViewModel permModel = convertAccesstoView(permissionModel);
                myAccessViewModelArrayList.add(permModel);
            }
            Log.e(TAG, "myAccess list size: "+myAccessViewModelArrayList.size());

            // The adapter is normally created in onCreate; the null branch creates one, and
            // otherwise the in-place list change is announced.
            if (adapter == null) {
                adapter = new DeviceAdapter(context, R.layout.lock_row, myAccessViewModelArrayList);
                lockListView.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
            showWalkthrough();
            // getlocks sets shouldSendOfflineTelemetry when the offlineRegistered preference is
            // true.
            if (shouldSendOfflineTelemetry) {
                sendBulkOfflineTelemetry();
            }
        } else
            Log.e(TAG, "Task Counter: " + taskCounter);
    }

    /**
     * Uploads stored lock records as telemetry. It loads every LockRecord and keeps those whose
     * serialNumber field equals the saved username. It then keeps only records whose
     * readMacAddress value is contained in a lock id in totalLocks, so it depends on
     * finishedGetLocks having filled totalLocks. Any exception, such as a null or non-numeric
     * latitude or longitude, is printed and no request is sent.
     */
    private void sendBulkOfflineTelemetry() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String username = sharedPreferences.getString(getString(R.string.username_key), "");
            RealmResults allRecords = LockRecordStore.getInstance().queryLocks();

            for (int i = 0; i < allRecords.size(); i++) {
                LockRecord record = (LockRecord) allRecords.get(i);
                Log.e(TAG, "Record user: " + record.readSerialNumber());
            }
            RealmQuery query = allRecords.where();
            query.equalTo("serialNumber", username);
            RealmResults records = query.findAll();
            Log.e(TAG, "Offline telemetry: " + allRecords.size() + ", filtered: " + records.size());

            ArrayList<TelemetryRecord> telemetryRecords = new ArrayList<>();
            TelemetryBatch batch = new TelemetryBatch();
            ArrayList<Integer> sentRecordIds = new ArrayList<>();
            for (int i = 0; i < records.size(); i++) {
                LockRecord curRecord = (LockRecord) records.get(i);
                if (matchLockId(curRecord.readMacAddress())) {
                    TelemetryRecord telemetryRecord = new TelemetryRecord();
                    // Fields are copied exactly as the record's accessors are named: the
                    // user-token value goes into time, the MAC into lock id, the lock type into
                    // action and the lock name into details.
                    telemetryRecord.setTime(curRecord.readUserToken());
                    telemetryRecord.setLockId(curRecord.readMacAddress());
                    telemetryRecord.setAction(curRecord.readLockType());
                    telemetryRecord.setDetails(curRecord.readLockName());
                    telemetryRecord.setLocation(new GeoPoint(Double.valueOf(curRecord.readLatitude()), Double.valueOf(curRecord.readLongitude())));
                    telemetryRecords.add(telemetryRecord);
                    sentRecordIds.add(curRecord.readRecordId());
                }
            }

            batch.setRecords(telemetryRecords);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
            headers.put("Accept", "application/json");
            headers.put("X-Astute-ClientPlatform", "Android");
            headers.put("X-Astute-App-Version", version);

            // Only the record list is sent, not the batch object. The ids of the kept records go
            // to OfflineTelemetryCallback, and enqueue returns at once.
            getInterfaceService().postOfflineTelemetry(headers, batch.getRecords())
                    .enqueue(new OfflineTelemetryCallback(this, sentRecordIds));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position indexes allNokeLocks, not the search list. The unlock is only requested when
     * the connected Noke device's MAC matches that lock's, in either case.
     */
    final void oneClickUnlock(int position){
        if(mDevice !=null){
            // Throws IndexOutOfBoundsException if position is not a valid allNokeLocks index.
            LockInfo currentlock = allNokeLocks.get(position).getLockInfo();
            Log.d(TAG, mDevice.macAddress+", "+ currentlock.getMacAddress());
            // currPos is updated before the MAC test, so it changes even when no unlock is
            // requested.
            currPos = position;
            if(mDevice.macAddress.equalsIgnoreCase(currentlock.getMacAddress())){
                UnlockCommand unlockCommand = new UnlockCommand();
                // Command code 0, together with the device session and the server lock id, goes to
                // createUnlock for authorisation.
                unlockCommand.setCommandCode(0);
                unlockCommand.setSession(mDevice.getSession());
                unlockCommand.setLockId(currentlock.getLockId());
                createUnlock(unlockCommand);
            }else{
                Log.d(TAG,"Mac dont match");
            }
        }
    }

    /**
     * Stops scanning first, then matches the selected row's MAC against the devices found for that
     * brand, in either case.
     */
    final void searchAndConnect(int row){
        // Throws if row is outside foundlocks.
        LockEntry foundlock = foundlocks.get(row);
        // Cleared so that createlocked may post a locked event for this new connection.
        lockedsentflag = false;
        if (mService != null) {
            // Scanning stops before any connection attempt. A MAC with no matching found device is
            // ignored without a message.
            mService.stopScan();
            if ((foundlock).getManufacturer().equals((NOKESTR))) {
                String macaddress = foundlock.getLockInfo().getMacAddress();
                for (NokeDevice e : foundNokeDevices) {
                    if (e.macAddress.equalsIgnoreCase(macaddress)) {
                        mDevice = e;
                        // Only NOKESTR locks connect directly through the service here; the other
                        // brands first request an unlock from the server.
                        mService.connectNoke(mDevice);
                        connectingTo = NOKESTR;
                        break;
                    }
                }
            } else if ((foundlock).getManufacturer().equals((AIRBOLTSTR))) {
                String macaddress = foundlock.getLockInfo().getMacAddress();
                for (AirBoltDevice airBoltDevice : foundABDevices) {
                    if (airBoltDevice.getMacAddress().toLowerCase().equals(macaddress.toLowerCase())) {
                        // A fresh AirBoltDevice is built from the scanned device's MAC and
                        // Bluetooth device instead of reusing the scan object.
                        mAirBoltDevice = new AirBoltDevice(airBoltDevice.getMacAddress(), airBoltDevice.getDevice());
                        mAirBoltDevice.setMacAddress(airBoltDevice.getMacAddress());

                        connectingTo = AIRBOLTSTR;

                        ServerUnlockRequest unlockCommand = new ServerUnlockRequest();
                        unlockCommand.setLockId(foundlock.getLockInfo().getLockId());
                        unlockCommand.setPurpose("something");

                        createAirboltUnlock(unlockCommand);
                        break;
                    }
                }
            } else if ((foundlock).getManufacturer().equals((SCSTR))) {
                String macaddress = foundlock.getLockInfo().getMacAddress();
                for (SmartArmorDevice smartArmorDevice: foundscdevices) {
                    if (smartArmorDevice.getMacAddress().toLowerCase().equals(macaddress.toLowerCase())) {
                        ServerUnlockRequest unlockCommand = new ServerUnlockRequest();
                        unlockCommand.setLockId(foundlock.getLockInfo().getLockId());
                        unlockCommand.setPurpose("something");


                        // The server request is asynchronous, and Retrofit on Android delivers
                        // callbacks on the main thread this code runs on, so assigning
                        // mSmartArmorDevice after enqueuing still happens before any callback.
                        createSmartArmorUnlock(unlockCommand);
                        mSmartArmorDevice = new SmartArmorDevice(smartArmorDevice.getMacAddress(), smartArmorDevice.getDevice());
                        mSmartArmorDevice.setMacAddress(smartArmorDevice.getMacAddress());
                        connectingTo = SCSTR;
                        break;
                    }
                }
            }else if ((foundlock).getManufacturer().equals((AASTR))) {
                String macaddress = foundlock.getLockInfo().getMacAddress();
                for (AstuteAccessDevice smartArmorDevice: foundAAdevices) {
                    if (smartArmorDevice.getMacAddress().toLowerCase().equals(macaddress.toLowerCase())) {
                        ServerUnlockRequest unlockCommand = new ServerUnlockRequest();
                        unlockCommand.setLockId(foundlock.getLockInfo().getLockId());
                        unlockCommand.setPurpose("something");

                        // Unlike the other brands, the scanned device's name is also copied.
                        mAstuteAccessDevice = new AstuteAccessDevice(smartArmorDevice.getMacAddress(), smartArmorDevice.getName(), smartArmorDevice.getDevice());
                        mAstuteAccessDevice.setMacAddress(smartArmorDevice.getMacAddress());

                        createAstuteAccessUnlock(unlockCommand);
                        connectingTo = AASTR;
                        break;
                    }
                }

            }
        }

    }

    /**
     * Shows the remove-shackle confirmation only when row lies inside foundlocks, the model is
     * exactly "HD Padlock", and the user's permission for that lock id is "owner" or contains
     * "admin", both compared in lower case. For example, "Owner" and "SiteAdmin" pass, while
     * "Guest" is only logged. Every refusal is logged, and nothing is shown to the user.
     */
    final void removeShackle(int row){

        if(foundlocks.size()>row){
            LockEntry foundlock = foundlocks.get(row);
            String subtype = foundlock.getLockInfo().getModel();
            Log.e(TAG, "Subtype = "+subtype);
            if(subtype.equals("HD Padlock")) {
                PermissionModel permModel = findPermModel(foundlock.getLockInfo().getLockId());
                if(permModel!=null) {
                    if ((permModel).getPermissionType().toLowerCase().equals("owner") || (permModel).getPermissionType().toLowerCase().contains("admin")) {
                        showRemoveShackleDialog(row);
                    } else {
                        Log.e(TAG, "Remove shackle not approved for current user permission -  "+permModel.getPermissionType());
                    }
                }else{
                    Log.e(TAG, "Remove shackle not approved. Lock permission not found");
                }
            }else{
                Log.e(TAG, "Remove shackle not approved for current lock");
            }
        }else{
            Log.e(TAG, "Remove shackle not approved. Found locks size not matching position");
        }

    }

    /**
     * Builds the toolbar, account header and drawer. A normal login shows name and email, four
     * items (locks, activity, settings, logout) and DrawerTelemetryListener. A code login
     * (CODELOGIN true) shows only a display name, omits the activity item and uses
     * DrawerLockListener. The identifiers are 1 for locks, 2 for activity, 4 for settings, 3 for
     * logout and 100 for the profile.
     */
    private void initializeDrawer(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarlocks);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_battery);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (!sharedPreferences.getBoolean("CODELOGIN", false)) {
            UserProfile user = AppConfig.getInstance().getUserProfile();
            // Create the AccountHeader
            ProfileDrawerItem header = new ProfileDrawerItem();
            header.withName((CharSequence) user.getDisplayName());
            header.withTextColor(Color.BLACK);
            header.withEmail(user.getEmail());
            header.withIcon("https://avatars.example/u/1000000?v=3&s=460");
            header.withIdentifier(100L);

            AccountHeaderBuilder headerBuilder = new AccountHeaderBuilder();
            headerBuilder.withActivity(this);
            headerBuilder.withTranslucentStatusBar(false);
            headerBuilder.withTextColor(Color.BLACK);
            headerBuilder.addProfiles(new IProfile[]{header});
            headerBuilder.withSavedInstance(savedInstanceState);
            headerResult = headerBuilder.build();

            new TextView(this).setText("Version 1.3.2(3)");

            PrimaryDrawerItem item1 = new PrimaryDrawerItem();
            item1.withName(R.string.title_activity_locks);
            item1.withDescription("");
            item1.withIcon(R.drawable.unlocked);
            item1.withIdentifier(1L);
            item1.withSelectable(false);

            PrimaryDrawerItem item2 = new PrimaryDrawerItem();
            item2.withName(R.string.title_activity_activity);
            item2.withDescription("");
            item2.withIcon(R.drawable.clock);
            item2.withIdentifier(2L);
            item2.withSelectable(false);

            PrimaryDrawerItem settingexpandable = new PrimaryDrawerItem();
            settingexpandable.withName("Settings");
            settingexpandable.withDescription("");
            settingexpandable.withIcon(R.drawable.setting);
            settingexpandable.withIdentifier(4L);
            settingexpandable.withSelectable(false);

            PrimaryDrawerItem item4 = new PrimaryDrawerItem();
            item4.withName("Logout");
            item4.withDescription("");
            item4.withIcon(R.drawable.logout);
            item4.withIdentifier(3L);
            item4.withSelectable(false);

            // create the drawer and remember the `Drawer` result object
            DrawerBuilder drawerBuilder = new DrawerBuilder();
            drawerBuilder.withActivity(this);
            drawerBuilder.withToolbar(toolbar);
            drawerBuilder.withHasStableIds(true);
            drawerBuilder.withAccountHeader(headerResult);
            drawerBuilder.addDrawerItems(new IDrawerItem[]{item1, item2, settingexpandable, item4});
            drawerBuilder.withOnDrawerItemClickListener(new DrawerTelemetryListener(this));
            drawerBuilder.withSavedInstance(savedInstanceState);
            drawerBuilder.withShowDrawerOnFirstLaunch(true);
            result = drawerBuilder.build();
        }else{

            String displayName = AppConfig.getInstance().getDisplayName();
            ProfileDrawerItem header = new ProfileDrawerItem();
            header.withName((CharSequence) displayName);
            header.withTextColor(Color.BLACK);
            header.withIcon("https://avatars.example/u/1000000?v=3&s=460");
            header.withIdentifier(100L);

            AccountHeaderBuilder headerBuilder = new AccountHeaderBuilder();
            headerBuilder.withActivity(this);
            headerBuilder.withTranslucentStatusBar(false);
            headerBuilder.withTextColor(Color.BLACK);
            headerBuilder.addProfiles(new IProfile[]{header});
            headerBuilder.withSavedInstance(savedInstanceState);
            headerResult = headerBuilder.build();

            PrimaryDrawerItem item1 = new PrimaryDrawerItem();
            item1.withName(R.string.title_activity_locks);
            item1.withDescription("");
            item1.withIcon(R.drawable.unlocked);
            item1.withIdentifier(1L);
            item1.withSelectable(false);

            PrimaryDrawerItem settingexpandable = new PrimaryDrawerItem();
            settingexpandable.withName("Settings");
            settingexpandable.withDescription("");
            settingexpandable.withIcon(R.drawable.setting);
            settingexpandable.withIdentifier(4L);
            settingexpandable.withSelectable(false);

            PrimaryDrawerItem item4 = new PrimaryDrawerItem();
            item4.withName("Logout");
            item4.withDescription("");
            item4.withIcon(R.drawable.logout);
            item4.withIdentifier(3L);
            item4.withSelectable(false);

            DrawerBuilder drawerBuilder = new DrawerBuilder();
            drawerBuilder.withActivity(this);
            drawerBuilder.withToolbar(toolbar);
            drawerBuilder.withHasStableIds(true);
            drawerBuilder.withAccountHeader(headerResult);
            drawerBuilder.addDrawerItems(new IDrawerItem[]{item1, settingexpandable, item4});
            drawerBuilder.withOnDrawerItemClickListener(new DrawerLockListener(this));
            drawerBuilder.withSavedInstance(savedInstanceState);
            drawerBuilder.withShowDrawerOnFirstLaunch(true);
            result = drawerBuilder.build();
        }
        // On a fresh start, item 1 is selected without firing the click listener; after
        // recreation, withSavedInstance restores the earlier selection instead.
        if (savedInstanceState == null) {
            result.setSelection(1L, false);
        }
    }

    /**
     * The row is handed to LockActivity2RemoveShackleListener, so it must still point to the same
     * foundlocks entry when OK is pressed.
     */
    private void showRemoveShackleDialog(final int row)
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new LockActivity2RemoveShackleListener(this, row));
        builder.setNegativeButton(R.string.cancel, new LockActivity2RemoveShackleCancelListener(this));
        builder.setTitle("Confirm Remove Shackle");
        builder.setMessage("Are you sure you want to completely remove the shackle?");
        AlertDialog remShackleDialog = builder.create();
        remShackleDialog.show();
    }

    /**
     * Posts a prepared SnackBarMessage to the UI thread, like the other snackbar helpers.
     */
    final void showSnackBar(SnackBarMessage message){
        runOnUiThread(new ShowSnackBarTask(this, message));
    }

    /**
     * taskCounter is set to 2 only for non-code logins, to match the two requests whose callbacks
     * count it down (OwnedLocksCallback and SharedLocksCallback). Code logins skip the owned-locks
     * request and leave the counter as it was.
     */
    protected void getlocks(){
        // Reset before any callback can run finishedGetLocks, which counts up from zero.
        onestepeligibilitycount=0;
        // When the service is bound, clears its remembered scan results so the new fetch starts
        // with an empty scan set.
        if(mService!=null)
            mService.scannedDevices.clear();
        // connectBluetooth dismisses this dialog when it restarts a scan, and the unlock methods
        // replace it.
        dialog = ProgressDialog.show(this, "", "Fetching Locks. Please wait...", true);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (!sharedPreferences.getBoolean("CODELOGIN", false)) {

            taskCounter=2;
            getInterfaceService().getOwnedLocks("Bearer "+ AppConfig.getInstance().getAuthToken())
                    .enqueue(new OwnedLocksCallback(this));
        }

        // The upcoming-permissions and shared-locks requests are sent for both login types, each
        // with the bearer token from AppConfig.
        getInterfaceService().getUpcomingPermissions("Bearer "+AppConfig.getInstance().getAuthToken())
                .enqueue(new UpcomingAccessCallback(this));

        getInterfaceService().getSharedLocks("Bearer "+ AppConfig.getInstance().getAuthToken())
                .enqueue(new SharedLocksCallback(this));

        // When offline registration is stored, offline locks are fetched for the saved APPGUID,
        // finishedGetLocks is told to upload offline telemetry, and the preference editor is
        // passed to the callback.
        if(sharedPreferences.getBoolean(getString(R.string.offlineRegistered), false)){
            shouldSendOfflineTelemetry = true;
            String appguid = sharedPreferences.getString(getString(R.string.APPGUID), "");
            getInterfaceService().getOfflineLocks("Bearer "+ AppConfig.getInstance().getAuthToken(), appguid)
                    .enqueue(new OfflineLocksCallback(this, editor));
        }
    }

    /**
     * Linear search of upcomingPerModelArrayList by exact lock id; returns the first match, or
     * null.
     */
    private PermissionModel findPermModel(String lockId) {
        for(PermissionModel permission: upcomingPerModelArrayList){
            if(permission.getLockInfo().getLockId().equals(lockId))
                return permission;
        }
        return null;
    }

    /**
     * Turns a PermissionModel into a My Access row: permission text with start and end times, an
     * icon looked up by name, a "brand (model)" title, battery text and colour, nickname and
     * serial. A null LockInfo, manufacturer or battery level throws NullPointerException.
     */
    final AccessViewModel convertAccesstoView(PermissionModel permissionModel) {

        AccessViewModel accessViewModel = new AccessViewModel();

        LockInfo lockInfo = permissionModel.getLockInfo();

        String brand = lockInfo.getManufacturer();
        String model = lockInfo.getModel();

        String start = "Indefinite";
        // A null start, or one containing "indefinite" in any case, stays "Indefinite". Otherwise
        // the ISO string is parsed as UTC and formatted in the device's default zone and locale.
        if(permissionModel.getStartDate()!=null&&!(permissionModel.getStartDate()).toLowerCase().contains("indefinite")) {
            DateTime dateTime = new DateTime(permissionModel.getStartDate(), DateTimeZone.UTC);
            dateTime.withZone(DateTimeZone.getDefault());
            Date currentTime = dateTime.toDate();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm, z", Locale.getDefault());
            TimeZone tz = TimeZone.getDefault();
            dateFormat.setTimeZone(tz);
            start = dateFormat.format(currentTime);
        }

        String end = "Indefinite";
        // The end stays "Indefinite" only when it is null or equals "indefinite" ignoring case;
        // any other text goes to the parser, which throws on text it cannot read.
        if(permissionModel.getEndDate()!=null&&!permissionModel.getEndDate().toLowerCase().equals("indefinite")) {
            DateTime dateTime = new DateTime(permissionModel.getEndDate(), DateTimeZone.UTC);
            dateTime.withZone(DateTimeZone.getDefault());
            Date currentTime = dateTime.toDate();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm, z", Locale.getDefault());
            TimeZone tz = TimeZone.getDefault();
            dateFormat.setTimeZone(tz);
            end = dateFormat.format(currentTime);
        }

        accessViewModel.setPermissionInfo("Permission Type: "+permissionModel.getPermissionType()+"\nActive From: "+start+"\nActive To: "+end+"\n*Times based on your current location");

        // Get Icon
        int defaultId = this.context.getResources().getIdentifier(brand.replace(" ","_").toLowerCase()+ "_"+String.valueOf(model).replace(" ","_").toLowerCase()+"_black", "drawable", this.context.getPackageName());

        // The drawable name is the brand and the model in lower case, with spaces as underscores,
        // plus "_black"; for example, "Foo Bar" and "HD Padlock" give foo_bar_hd_padlock_black.
        // getIdentifier returns 0 when no such drawable exists.
        accessViewModel.setIcon(defaultId);

        // Get Title
        if(model==null||model.equals("")){
            accessViewModel.setManufacturer(""+ brand);
        }else {
            accessViewModel.setManufacturer(""+ brand +" ("+model+")");
        }

        // Get Battery
        String battery = lockInfo.getBatteryLevel();
        // "Unknown" shows N/A. Any other value is cut at the first dot and parsed; for example,
        // "23.75" gives 23, shown as "23%" in red, while 25 or more is green. Text before the dot
        // that is not a number throws NumberFormatException.
        if(battery.equals("Unknown")){
            accessViewModel.setBatteryText("N/A");
        }else {
            String valuesplit = battery.split("\\.")[0];
            int batval = 0;
            batval = Integer.valueOf(valuesplit);
            if (batval < 25) {
                accessViewModel.setBatteryColor(Color.RED);
            } else {
                accessViewModel.setBatteryColor(Color.GREEN);
            }

            accessViewModel.setBatteryText("" + valuesplit + "%");
        }

        // Get Nickname
        accessViewModel.setNickname(lockInfo.getNickname());

        // Get Serial Number
        accessViewModel.setSerialNumber(lockInfo.getSerialNumber());

        return accessViewModel;
    }

    /**
     * Rebuilds foundlocksArrayList in place with one view model per foundlocks entry, in the same
     * order, so a row position in the search list is also a valid index into foundlocks for
     * searchAndConnect and removeShackle.
     */
    private void convertFoundLocksArray() {
        foundlocksArrayList.clear();
        for (LockEntry lockentry: foundlocks) {
            FoundLockViewModel currentfoundlock = convertFoundlocks(lockentry);
            foundlocksArrayList.add(currentfoundlock);
        }
    }

    /**
     * Like convertAccesstoView but for a scan result: there is no permission text, the icon
     * depends on connection state, and the computed percentage is also stored in newBattery.
     */
    private FoundLockViewModel convertFoundlocks(LockEntry lockentry) {
        FoundLockViewModel foundlockvm = new FoundLockViewModel();
        LockInfo lockInfo = lockentry.getLockInfo();
        String lockstatus = lockentry.getStatus();

        String brand = lockInfo.getManufacturer();
        String model = lockInfo.getModel();

        int defaultId = this.context.getResources().getIdentifier(brand.replace(" ","_").toLowerCase()+ "_"+String.valueOf(model).replace(" ","_").toLowerCase()+"_black", "drawable", this.context.getPackageName());
        int connectedId = this.context.getResources().getIdentifier(brand.replace(" ","_").toLowerCase()+ "_"+String.valueOf(model).replace(" ","_").toLowerCase()+"_green", "drawable", this.context.getPackageName());

        // Get Title
        if(model==null||model.equals("")){
            foundlockvm.setManufacturer(""+ brand);
        }else {
            foundlockvm.setManufacturer(""+ brand +" ("+model+")");
        }

        // A status containing "connected" or "unlocked" uses the _green variant of the drawable
        // name; any other status uses _black.
        if((lockstatus.contains(connected)||lockstatus.contains(unlocked))){
            foundlockvm.setIcon(connectedId);
            // For NOKESTR Padlock and KeyLokr models with a selected device, the battery is read
            // from the device session, capped at 100 and written back into the LockInfo as, for
            // example, "92.00%", replacing the server value.
            if(brand.equals(NOKESTR)&&(model.equals("Padlock")||model.equals("KeyLokr"))) {
                if (mDevice != null) {
                    int battery = getBattery(mDevice.getSession());
                    if (battery > 100)
                        battery = 100;
                    lockInfo.setBatteryLevel(battery+".00%");
                    newBattery = battery;
                    if (battery > 100)
                        newBattery = 100;
                }
            }
        }
        else {
            foundlockvm.setIcon(defaultId);
        }

        // Get Battery
        String battery = lockInfo.getBatteryLevel();
        if(battery.equals("Unknown")) {
            foundlockvm.setBatteryText("N/A");
        }else {
            int batval = 0;
            String valuesplit = battery.split("\\.")[0];
            // The text before the first dot becomes both newBattery and the displayed figure; for
            // example, "92.00%" gives 92, shown in green.
            newBattery = batval = Integer.valueOf(valuesplit);
            if (batval < 25) {
                foundlockvm.setBatteryColor(Color.RED);
            } else {
                foundlockvm.setBatteryColor(Color.GREEN);
            }

            foundlockvm.setBatteryText("" + batval + "%");
        }

        // Get Nickname
        foundlockvm.setNickname(lockInfo.getNickname());

        // Get Serial Number
        foundlockvm.setSerialNumber(lockInfo.getSerialNumber());

        return foundlockvm;
    }

    /**
     * Reads four hex digits from characters 4 to 8 of the session, taking the pair at 6–7 before
     * the pair at 4–5, then subtracts 2000 and divides by 10. Example: "6C" at 4–5 and "0B" at 6–7
     * give "0B6C" = 2924, then 924, then 92. Results of 1 or less become 0, and a session shorter
     * than 8 characters or with non-hex digits there throws.
     */
    private int getBattery(String custstatus) {
        Log.d(TAG, "status for batt: " + custstatus);
        int battery = 0;
        String str1 = custstatus.substring(6, 8);
        String str2 = custstatus.substring(4, 6);
        String batteryStr = str1 + str2;
        Log.d(TAG, "hex from status: " + batteryStr);
        battery = Integer.parseInt(batteryStr, 16);
        int buff = 2000;
        battery = battery - buff;
        if (battery > 1)
        {
            battery = battery / 10;
        } else
            battery = 0;
        return battery;
    }

    /**
     * Converts on the calling thread, then posts the adapter refresh to the UI thread.
     */
    final void updateSearchAdapter(){
        convertFoundLocksArray();
        runOnUiThread(new LockActivity2SearchRefreshRunnable(this));
    }

    /**
     * Adds to foundlocks every known lock whose MAC matches a device in any of the four found
     * lists, setting its status to "locked", then removes serial duplicates. force is always
     * false, so a non-empty result passes false to scanVisible and an empty one passes true. The
     * search list is refreshed whenever a lock matched or the list is empty.
     */
    final void updateSearchTableDisplay(){
        boolean found = false;
        boolean force = false;
        // Keep adding nokelocks if new locks are found.
        if(foundNokeDevices!=null&&foundNokeDevices.size()>0){
            for (NokeDevice nokeDevice: foundNokeDevices) {
                int position = findMAC(nokeDevice.macAddress, allNokeLocks);
                if(position!=-1){
                    LockEntry lockEntry = allNokeLocks.get(position);
                    // setStatus acts on the shared LockEntry, so the same lock in totalLocks and
                    // in its brand list is reset too.
                    lockEntry.setStatus("locked");
                    foundlocks.add(lockEntry);
                    found = true;
                }
            }
        }

        if(foundABDevices!=null&&foundABDevices.size()>0){
            for (AirBoltDevice airBoltDevice: foundABDevices) {
                int position = findMAC(airBoltDevice.getMacAddress(), allAirBoltLocks);
                if(position!=-1) {
                    LockEntry lockEntry = allAirBoltLocks.get(position);
                    lockEntry.setStatus("locked");
                    foundlocks.add(lockEntry);
                    found = true;
                }
            }

        }

        if(foundscdevices!=null&&foundscdevices.size()>0){
            for (SmartArmorDevice smartArmorDevice: foundscdevices) {
                int position = findMAC(smartArmorDevice.getMacAddress(), allSCLocks);
                if(position!=-1) {
                    LockEntry lockEntry = allSCLocks.get(position);
                    lockEntry.setStatus("locked");
                    foundlocks.add(lockEntry);
                    found = true;
                }
            }
        }

        if(foundAAdevices!=null&&foundAAdevices.size()>0){
            for (AstuteAccessDevice astuteAccessDevice: foundAAdevices) {
                int position = findMAC(astuteAccessDevice.getMacAddress(), allAALocks);
                if(position!=-1) {
                    LockEntry lockEntry = allAALocks.get(position);
                    lockEntry.setStatus("locked");
                    foundlocks.add(lockEntry);
                    found = true;
                }
            }
        }
        if(foundlocks.size()>0) {
            // A lock matched in an earlier call is added again, and deduplication by serial keeps
            // one copy of it.
            foundlocks = noDuplicates(foundlocks);
            scanVisible(force);
        }else{
            scanVisible(!force);
            // an empty result still refreshes the search list
            found = true;
        }
        if(found)
            updateSearchAdapter();
    }

    /**
     * Set to true at construction and then replaced from the sendlocation preference in onCreate;
     * it controls whether the X-Astute-Location header is added.
     */
    private boolean sendlocation = true;

    /**
     * Posts a locked event, unless lockedsentflag is set, for the lock in totalLocks with this
     * MAC; an unknown MAC is only logged. The reply goes to LockedCommandCallback.
     */
    final void createlocked(final String macaddress){
        if(!lockedsentflag) {
            Log.d(TAG, "Sending locked to server, mac: " + macaddress);
            int lockpos = findMAC(macaddress, totalLocks);
            if(lockpos!=-1) {
                LockEntry lock = (LockEntry) totalLocks.get(lockpos);

                Map<String, String> authHeader = new HashMap<>();
                authHeader.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
                authHeader.put("Accept", "application/json");
                authHeader.put("X-Astute-ClientPlatform", "Android");
                authHeader.put("X-Astute-App-Version", "1.3.2(3)");

                getInterfaceService().postLocked(authHeader, lock.getLockInfo().getLockId())
                        .enqueue(new LockedCommandCallback(this));
            }else{
                Log.e(TAG, "Couldnt find MAC in locked");
            }
        }
    }

    /**
     * Reports an unlock to the server on the endpoint that matches deviceType. AASTR and
     * AIRBOLTSTR each have their own endpoint, while SCSTR and any other value, NOKESTR included,
     * use postUnlocked.
     */
    final void postLockUnlocked(final String lockid, final int invalid, final String deviceType){
        Log.d(TAG, "Sending unlocked to server");

        Map<String, String> authHeader = new HashMap<>();
        authHeader.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
        authHeader.put("Accept", "application/json");
        authHeader.put("X-Astute-ClientPlatform", "Android");
        authHeader.put("X-Astute-App-Version", version);
        if(mCurrentLocation!=null&&sendlocation) {
            String locationStr = mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude();
            authHeader.put("X-Astute-Location", locationStr);
            Log.e("Location",locationStr);
        }

        try {
            // Building a Retrofit Call sends nothing; only the Call that is finally enqueued is
            // sent, so replacing it in the switch still issues one request.
            Call<Void> requestCall = getInterfaceService().postUnlocked(authHeader,lockid, invalid);

            // A switch on a null String throws NullPointerException, which the catch handles by
            // printing it and dismissing the dialog.
            switch (deviceType){
                case AASTR: requestCall = getInterfaceService().postAccessUnlocked(authHeader, lockid, invalid); break;
                case AIRBOLTSTR: requestCall = getInterfaceService().postAirBoltUnlocked(authHeader, lockid, invalid); break;
                case SCSTR: requestCall = getInterfaceService().postUnlocked(authHeader, lockid, invalid); break;}

            requestCall.enqueue(new PostUnlockCallback(this, deviceType));
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * Builds a fresh OkHttp client and Retrofit service on every call, with no HTTP logging, a 15
     * s connect timeout, a 30 s read timeout, Gson conversion and the base URL from AppConfig.
     * Retrofit throws IllegalArgumentException for a base URL that does not end in a slash.
     */
    private ApiService getInterfaceService() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient okClient = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofitRestAdapter = new Retrofit.Builder()
                .baseUrl(AppConfig.getInstance().getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build();

        return retrofitRestAdapter.create(ApiService.class);
    }

    /**
     * Replaces any showing dialog with the authorising spinner, then sends the unlock request
     * through requestAccessUnlock, answered in EKeyUnlockCallback. The location is added as
     * "latitude,longitude", for example "-33.8,151.2", only when a fix exists and sendlocation is
     * on.
     */
    private void createAstuteAccessUnlock(ServerUnlockRequest unlockCommand) {
        Log.d(TAG, "Getting unlock from server");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, "", "Authorizing Unlock. Please wait...", true);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
        headers.put("Accept", "application/json");
        headers.put("X-Astute-ClientPlatform", "Android");
        headers.put("X-Astute-App-Version", version);
        if(mCurrentLocation!=null&&sendlocation) {
            String locationStr = mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude();
            headers.put("X-Astute-Location", locationStr);
            Log.e("Location",locationStr);
        }
        try {
            getInterfaceService().requestAccessUnlock(headers, unlockCommand).enqueue(new EKeyUnlockCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * Same dialog and header steps as createAstuteAccessUnlock, sent through requestAirBoltUnlock
     * with LockActivity2AirBoltUnlockCallback.
     */
    private void createAirboltUnlock(ServerUnlockRequest unlockCommand) {
        Log.d(TAG, "Getting unlock from server");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, "", "Authorizing Unlock. Please wait...", true);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
        headers.put("Accept", "application/json");
        headers.put("X-Astute-ClientPlatform", "Android");
        headers.put("X-Astute-App-Version", version);
        if(mCurrentLocation!=null&&sendlocation) {
            String locationStr = mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude();
            headers.put("X-Astute-Location", locationStr);
            Log.e("Location",locationStr);
        }
        try {
            getInterfaceService().requestAirBoltUnlock(headers, unlockCommand).enqueue(new LockActivity2AirBoltUnlockCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * Same steps again, through requestSmartArmorUnlock with
     * LockActivity2SmartArmorUnlockCallback. If building or enqueuing throws, the spinner is
     * dismissed so it does not stay on screen.
     */
    private void createSmartArmorUnlock(ServerUnlockRequest unlockCommand) {
        Log.d(TAG, "Getting unlock from server");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, "", "Authorizing Unlock. Please wait...", true);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
        headers.put("Accept", "application/json");
        headers.put("X-Astute-ClientPlatform", "Android");
        headers.put("X-Astute-App-Version", version);
        if(mCurrentLocation!=null&&sendlocation) {
            String locationStr = mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude();
            headers.put("X-Astute-Location", locationStr);
            Log.e("Location",locationStr);
        }
        try {
            getInterfaceService().requestSmartArmorUnlock(headers, unlockCommand).enqueue(new LockActivity2SmartArmorUnlockCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * Authorises a command built by oneClickUnlock. Both candidate endpoints get the same headers
     * and body, and UnlockCallback handles the reply from either.
     */
    private void createUnlock(UnlockCommand unlockCommand) {
        Log.d(TAG, "Getting unlock from server");
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, "", "Authorizing Unlock. Please wait...", true);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
        headers.put("Accept", "application/json");
        headers.put("X-Astute-ClientPlatform", "Android");
        headers.put("X-Astute-App-Version", version);
        if(mCurrentLocation!=null&&sendlocation) {
            String locationStr = mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude();
            headers.put("X-Astute-Location", locationStr);
            Log.e("Location",locationStr);
        }
        try {
            Call<String> requestCall = getInterfaceService().requestNokeUnlock(headers,unlockCommand);

            // The byte is masked with 0xFF because Java bytes are signed: (byte) 0xb2 on its own
            // compares as -78, not 178. When the values match, only the unlockNokeAlt call is
            // enqueued and requestCall is never sent.
            if ((mCurrentNokeCmd&0xFF) == 0xb2) {
                Call<String> altrequestCall = getInterfaceService().unlockNokeAlt(headers,unlockCommand);
                altrequestCall.enqueue(new UnlockCallback(this));
            } else {
                requestCall.enqueue(new UnlockCallback(this));
            }

        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }

    }

    /**
     * Location updates start once the client connects, which onStart requests.
     */
    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    /**
     * On API 23 or later, returns without requesting when neither location permission is granted;
     * otherwise updates are delivered to onLocationChanged on this activity.
     */
    protected void startLocationUpdates() {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Stops location updates and any running scan when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        stopLocationUpdates();
        if(mService!=null) {
            mService.stopScan();
        }
        super.onPause();
    }

    /**
     * Also disconnects the Play services client, matching the connect in onStart.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
        if(mService!=null) {
            mService.stopScan();
        }
        super.onStop();
    }

    /**
     * Connecting here leads to onConnected, which starts location updates.
     */
    @Override
    public void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    /**
     * Keeps only the latest fix; the unlock and unlocked requests read it for their location
     * header.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
    }

    /**
     * removeLocationUpdates is only called on a connected client, because the fused location API
     * throws IllegalStateException for a client that is not connected.
     */
    protected void stopLocationUpdates() {
        if(mGoogleApiClient!=null&&mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Restarts location updates when the client is already connected, and asks again to enable
     * Bluetooth on every resume while it is off.
     */
    @Override
    public void onResume(){

        super.onResume();
        Log.d(TAG, "onResume");
        if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        if (!mBtAdapter.isEnabled())
        {
            Log.i(TAG, "onResume - BT not enabled yet");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

    }

    /**
     * The My Access tab only redraws its adapter; any other tab first reconverts foundlocks
     * through updateSearchAdapter.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equals("Devices")) {
            adapter.notifyDataSetChanged();
        } else if (searchadapter != null) {
            updateSearchAdapter();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only logs and shows a short toast; mCurrentLocation keeps its previous value, which is null
     * if there has been no fix.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "An error has occurred.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Blocks the calling thread for up to ms milliseconds on mLock. An interrupt ends the wait
     * early and is only logged. Called on the UI thread, it freezes the screen for that time.
     */
    protected void waitFor(int ms) {
        synchronized (mLock) {
            try {
                Log.d(TAG, "wait(" + ms + ")");
                mLock.wait(ms);
            } catch (InterruptedException e) {
                Log.d(TAG, "Sleeping interrupted", e);
            }
        }
    }

    /**
     * Only REQUEST_LOC is handled, and only the first result, which is the coarse-location
     * permission, is inspected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch(requestCode) {
            case REQUEST_LOC:
            {
                /* If the permission is granted, clear the snackbar,
                 * otherwise show a message
                 * */
                if(grantResults.length > 0)
                {
                    // When the permission is granted, only the snackbar is cleared.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        dismissSnackbar();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                    {
                        // When the permission is denied and a rationale may still be shown, the
                        // dialog explains the need and leaves the next step to
                        // LocationRationaleListener. When it is denied without that option, as
                        // after "don't ask again", the dialog points the user to system settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("This permission is required to connect to the smart locks via bluetooth.").setTitle("Important permission required");

                            builder.setPositiveButton("OK", new LocationRationaleListener(this));
                            builder.show();

                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("SmartArmor Enterprise requires Location permission to scan & connect to the smart locks via bluetooth. Please manually allow the permission by navigating to: Phone Settings >> Apps >> SmartArmor Enterprise >> Permissions")
                                    .setTitle("Important Permission Required");

                            builder.setPositiveButton("OK", new LocationDeniedListener(this));
                            builder.show();
                        }
                    }
                }
                else{
                    // An empty result array means the request was interrupted; this dialog hands
                    // over to LocationPermissionRequestListener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("This permission is required to connect to the smart locks via bluetooth.").setTitle("Important permission required");
                    builder.setPositiveButton("OK", new LocationPermissionRequestListener(this));
                    builder.show();
                }
            }
            break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    /**
     * Runs FirstStartCheck on a new background thread, so any view change it makes has to be
     * posted back to the UI thread.
     */
    private void showWalkthrough(){
        new Thread(new FirstStartCheck(this)).start();
    }

    /**
     * Changes the scan layout on the UI thread, so callers on any thread may use it.
     */
    private void scanVisible(boolean showscan){
        runOnUiThread(new LockActivity2ScanLayoutRunnable(this, showscan));
    }

    /**
     * Clears the snackbar on the UI thread, so it is safe to call from permission and Bluetooth
     * results.
     */
    private void dismissSnackbar(){
        runOnUiThread(new ClearSnackBarTask(this));
    }

    private String decryptMessage(String in, KeyHolder keyHolder) {
        // Empty input returns an empty string at once, and any exception while opening the key
        // store or reading the key also yields an empty string.
        if(in.isEmpty()) return "";

        try{
            new RsaKeyStore(getBaseContext());
            new StringBuilder().append("Key: ");
            keyHolder.getKey();
        } catch (Exception ex){
            ex.printStackTrace();
            return "";
        }
        throw null;
    }
}
