/*
 * Runs the main lock screen. It loads the user's locks from a REST server, scans for nearby locks
 * through a bound Bluetooth service, and asks the server to authorize an unlock for the lock the
 * user picks. getlocks starts several asynchronous calls, and finishedGetLocks sorts their results
 * into one list per manufacturer plus the combined totalLocks that findMAC, matchLockId and
 * createlocked search. updateSearchTableDisplay matches the found device lists against those lists
 * to fill the search tab; a tap there leads to searchAndConnect, which connects a Noke device or
 * requests a server unlock. Fused location updates keep mCurrentLocation current so requests can
 * carry it in a header, and helper listeners and callbacks receive this activity to share its
 * fields.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;
import solnora.apps.smartarmor_enterprise.bluetooth.LockVueBLESDK;
import solnora.apps.smartarmor_enterprise.network.ApiService;

import android.Manifest;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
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

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

import app.base.core.astute.AstuteAccessDevice;
import app.crypto.RsaKeyStore;
import app.base.core.lock.AirBoltDevice;
import app.base.core.lock.SmartArmorDevice;
import core.lock.sdk.noke.api.LockApiClient;
import app.base.core.device.noke.NokeDevice;
import app.base.core.sdk.server.NokeSdk;
import app.base.core.config.AppConfig;
import app.lock.store.LockRecord;
import app.lock.store.LockRecordStore;
import device.scan.lock.model.DeviceSearchResult;
import data.remote.api.model.GeoPoint;
import data.remote.api.model.KeyHolder;
import data.remote.api.model.SharedLockGroup;
import data.remote.api.model.LockEntry;
import data.remote.api.model.LockInfo;
import data.remote.api.model.PermissionModel;
import data.remote.api.model.ServerUnlockRequest;
import data.remote.api.model.TelemetryBatch;
import data.remote.api.model.TelemetryRecord;
import data.remote.api.model.UnlockCommand;
import data.remote.api.model.UserProfile;
import ext.widget.tooltip.core.Tooltip;

public class LockActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        TabHost.OnTabChangeListener
{
	protected Context context;
	public static final String TAG = "lockactivity";
	static final int REQUEST_LOC = 200;
	private static final String connected = "connected";
	private static final String unlocked = "unlocked";
	private static final int PROFILE_SETTING = 100000;
	static final int FINISH_INTRO = 1;


	protected LockActivity.SearchListAdapter searchadapter;
	protected LockListAdapter adapter;
	private ArrayList<DeviceSearchResult> founddevices;
	private com.google.android.gms.common.api.GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private Location mCurrentLocation;
	/**
	 * Raw list holding LockEntry objects: the Noke, AirBolt, Smart Armor and Astute Access lists
	 * in that order, rebuilt by finishedGetLocks; findMAC indexes and casts into it.
	 */
	private ArrayList totalLocks = new ArrayList();

	ArrayList <LockEntry> allNokeLocks = new ArrayList<LockEntry>();
	private static final int REQUEST_ENABLE_BT = 2;
	private ArrayList<LockEntry> allAirBoltLocks = new ArrayList<LockEntry>();
	private ArrayList<LockEntry> allSCLocks = new ArrayList<LockEntry>();
	private ArrayList<LockEntry> allAALocks = new ArrayList<LockEntry>();

	ProgressDialog dialog;
	Button scanButton;
	private String addLockMac="";
	public NokeSdk serverSdk = null;
	private String m_Text = "";
	int serverPacketCount = 0;
	LockVueBLESDK mService = null;
	NokeDevice mDevice = null;
	AirBoltDevice mAirBoltDevice = null;
	SmartArmorDevice mSmartArmorDevice = null;
	AstuteAccessDevice mAstuteAccessDevice = null;
	private Boolean autoUnlock = true;
	private TextView scantv;
	private BluetoothAdapter mBtAdapter = null;
	boolean scanning = false;
	public LockApiClient client=null;
	/**
	 * Gate for finishedGetLocks, which returns early while this is above zero; getlocks sets it to
	 * 2 only when code login is off.
	 */
	int taskCounter = 0;
	/**
	 * Index into allNokeLocks of the last lock oneClickUnlock was asked for, set before the MAC
	 * check.
	 */
	int currPos = -1;
	int clickedLockPos = -1;
	private TabHost tabHost;
	private boolean mRequestingLocationUpdates = false;
	private AccountHeader headerResult = null;
	private Drawer result = null;
	private int newBattery = -1;
	long WAIT_PERIOD = 5000;
	Handler mHandler = new Handler();
	ArrayList<PermissionModel> upcomingPerModelArrayList = new ArrayList<>();
	/**
	 * Search-tab rows: known locks whose MAC matched a scanned device. connectBluetooth clears it
	 * before each new scan, and updateSearchTableDisplay appends to it and replaces it with a
	 * de-duplicated copy.
	 */
	ArrayList<LockEntry> foundlocks  = new ArrayList<>();

	private final String NOKESTR = "Noke";
	private final String AIRBOLTSTR = "AirBolt";
	private final String SCSTR = "Smart Armor";
	private final String AASTR = "Astute Access";
	/**
	 * Manufacturer string of the device searchAndConnect last matched; left unchanged when no
	 * scanned device matches.
	 */
	String connectingTo = "";
	/**
	 * Counts locks that rule out one-step unlock: Noke locks other than Padlock and KeyLokr and
	 * every AirBolt and Smart Armor lock add one, each Astute Access lock adds two. getlocks
	 * resets it to zero.
	 */
	private int onestepeligibilitycount = 0;
	private boolean onestepallowed = false;
	LinearLayout scanlayout;
	boolean sendingCommand = false;
	private String scbatt = "";
	int lockStatus = 1;
	/**
	 * When set, createlocked returns at once; searchAndConnect clears it each time a lock is
	 * selected.
	 */
	boolean createlockedsent = false;
	boolean createUnlockedsent = false;
	boolean lockedsentflag = false;
	boolean isConnecting = false;
	/**
	 * Device and app description built in onCreate and sent in the X-Astute-App-Version header of
	 * most requests.
	 */
	private String version = "";
	private boolean shouldSendOfflineTelemetry;

	String scaes ;
	String  sciv ;
	LockInfo[] ownedLocks;
	Tooltip scantooltip;

	SharedLockGroup[] sharedLocks;
	private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

	ServiceConnection mServiceConnection = new LockVueServiceConnection(this);
	private final BroadcastReceiver lockBroadcastReceiver = new LockStatusReceiver(this);
	SwipeRefreshLayout refreshcontrol;
	ArrayList<AirBoltDevice> foundABDevices;
	ArrayList<SmartArmorDevice> foundscdevices;
	ArrayList<AstuteAccessDevice> foundAAdevices;
	ArrayList<NokeDevice> foundNokeDevices;
	ListView lockListView;
	ListView searchListView;

	private Realm realm;
	/**
	 * Acts as a toggle: if Bluetooth is off it only asks the user to enable it; if no scan is
	 * running it clears old results and starts one; if a scan is running it dismisses the dialog,
	 * stops the scan and calls itself, which then starts a fresh scan. The restart path needs
	 * dialog to be non-null.
	 */
	final void connectBluetooth()
	{
		// Ensures Bluetooth is available on the device and it is enabled. If not,
		// displays a dialog requesting user permission to enable Bluetooth.
		if (!mBtAdapter.isEnabled())
		{
			Log.i(TAG, "onClick - BT not enabled yet");
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		else
		{
			if (!scanning)
			{
				foundlocks.clear();
				updateSearchTableDisplay();
				mService.startScan();
				scanning = true;
			}
			else
			{
				dialog.dismiss();
				mService.stopScan();
				scanning = false;
				connectBluetooth();
			}
		}
	}

	/**
	 * Shows a blocking progress dialog, replacing any one still showing, then sends the unlock
	 * request with the bearer token, platform and version headers. The location header is added
	 * only once a fix has arrived. A synchronous failure while building or queuing the call
	 * dismisses the dialog; later results go to AirBoltCommandCallback.
	 */
	private void createAirboltUnlock(ServerUnlockRequest serverUnlockRequest)
	{
		Log.d("lockactivity", "Getting unlock from server");
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}

		dialog = ProgressDialog.show(this, "", "Authorizing Unlock. Please wait...", true);

		Map<String, String> fields = new HashMap<String, String>();
		fields.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
		fields.put("Accept", "application/json");
		fields.put("X-Astute-ClientPlatform", "Android");
		fields.put("X-Astute-App-Version", version);

        if (mCurrentLocation != null)
		{
            String loc =
                    mCurrentLocation.getLatitude() +
                            "," +
                            mCurrentLocation.getLongitude();
            fields.put("X-Astute-Location", loc);

			Log.e("Location", loc);
        }

		try
		{
			getInterfaceService().requestAirBoltUnlock(fields, serverUnlockRequest).enqueue(new AirBoltCommandCallback(this));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			dialog.dismiss();
		}
	}

	/**
	 * Same request shape as createAirboltUnlock, sent to the Astute Access unlock endpoint with
	 * AstuteAccessUnlockCallback handling the reply.
	 */
	private void createAstuteAccessUnlock(ServerUnlockRequest serverUnlockRequest)
	{
		Log.d("lockactivity", "Getting unlock from server");
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}

		dialog = ProgressDialog.show(this, "", "Authorizing Unlock. Please wait...", true);

		Map<String, String> fields = new HashMap<String, String>();
		fields.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
		fields.put("Accept", "application/json");
		fields.put("X-Astute-ClientPlatform", "Android");
		fields.put("X-Astute-App-Version", version);

        if (mCurrentLocation != null)
		{
            String loc =
                    mCurrentLocation.getLatitude() +
                            "," +
                            mCurrentLocation.getLongitude();
            fields.put("X-Astute-Location", loc);

			Log.e("Location", loc);
        }

		try
		{
			getInterfaceService().requestAccessUnlock(fields, serverUnlockRequest).enqueue(new AstuteAccessUnlockCallback(this));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			dialog.dismiss();
		}
	}

	/**
	 * Same request shape as createAirboltUnlock, sent to the Smart Armor endpoint with
	 * SmartArmorKeysCallback handling the reply.
	 */
	private void createSmartArmorUnlock(ServerUnlockRequest serverUnlockRequest)
	{
		Log.d("lockactivity", "Getting unlock from server");
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}

		dialog = ProgressDialog.show(this, "", "Authorizing Unlock. Please wait...", true);

		Map<String, String> fields = new HashMap<String, String>();
		fields.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
		fields.put("Accept", "application/json");
		fields.put("X-Astute-ClientPlatform", "Android");
		fields.put("X-Astute-App-Version", version);

        if (mCurrentLocation != null)
		{
            String loc =
                    mCurrentLocation.getLatitude() +
                            "," +
                            mCurrentLocation.getLongitude();
            fields.put("X-Astute-Location", loc);

			Log.e("Location", loc);
        }
		try
		{
			getInterfaceService().requestSmartArmorUnlock(fields, serverUnlockRequest).enqueue(new SmartArmorKeysCallback(this));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			dialog.dismiss();
		}
	}

	/**
	 * Noke variant: sends an UnlockCommand built from the connected device's session instead of a
	 * ServerUnlockRequest, and NokeCommandCallback handles the reply.
	 */
	private void createUnlock(UnlockCommand unlockCommand)
	{
		Log.d("lockactivity", "Getting unlock from server");
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		dialog = ProgressDialog.show(this, "", "Authorizing Unlock. Please wait...", true);


		Map<String, String> fields = new HashMap<String, String>();
		fields.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
		fields.put("Accept", "application/json");
		fields.put("X-Astute-ClientPlatform", "Android");
		fields.put("X-Astute-App-Version", version);

        if (mCurrentLocation != null)
		{
            String loc =
                    mCurrentLocation.getLatitude() +
                            "," +
                            mCurrentLocation.getLongitude();
            fields.put("X-Astute-Location", loc);

			Log.e("Location", loc);
        }

		try
		{
			getInterfaceService().requestNokeUnlock(fields, unlockCommand).enqueue(new NokeCommandCallback(this));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			dialog.dismiss();
		}
	}

	/**
	 * Looks the MAC up in totalLocks to get the server lock id. A MAC that matches no known lock
	 * is only logged, and no request is sent.
	 */
	final void createlocked(String mac)
	{
		if(lockedsentflag)
			return;

		Log.d("lockactivity", "Sending locked to server, mac: " + mac);

		int i = findMAC(mac, totalLocks);
		if (i != -1)
		{
			LockEntry le = (LockEntry) totalLocks.get(i);

			Map<String, String> fields = new HashMap<String, String>();
			fields.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
			fields.put("Accept", "application/json");
			fields.put("X-Astute-ClientPlatform", "Android");
			fields.put("X-Astute-App-Version","1.3.2(3)");

			getInterfaceService().postLocked(fields, le.getLockInfo().getLockId()).enqueue(new LockSendCallback(this));
		}
		else
		{
			Log.e("lockactivity", "Couldnt find MAC in locked");
		}
	}

	private String decryptMessage(String encrypted, KeyHolder keyholder)
	{
		if (encrypted.isEmpty())
		{
			return "";
		}

		try
		{
			new RsaKeyStore(getBaseContext());
			keyholder.getKey();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}

		throw new NullPointerException();
	}

	/**
	 * Compares both MACs in lower case and returns the index of the first match, or -1. Every
	 * element of locks is cast to LockEntry, so the list must hold only LockEntry objects with
	 * non-null LockInfo and MAC.
	 */
	final int findMAC(String mac, ArrayList locks)
	{
		for (int i = 0; i < locks.size(); i++)
		{
			LockEntry entry = (LockEntry) locks.get(i);
			if(entry.getLockInfo().getMacAddress().toLowerCase().equals(mac.toLowerCase()))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Runs once the fetch callbacks have brought taskCounter to zero; earlier calls return without
	 * changes. sharedLocks must be non-null here, while ownedLocks may be null or empty.
	 */
	final void finishedGetLocks()
	{
		Log.e(TAG, "Got to finishedGetLocks");
		if (taskCounter > 0)
		{
			Log.e(TAG, "Task Counter: " + taskCounter);
			return;
		}

		ArrayList<LockInfo> sharedLocksList = new ArrayList<LockInfo>();
		for (int i = 0; i < sharedLocks.length; i++)
		{
			SharedLockGroup sl = this.sharedLocks[i];
			sharedLocksList.addAll(sl.getLocks());
		}

		if(ownedLocks!=null && ownedLocks.length>0)
		{
			Collections.addAll(sharedLocksList, ownedLocks);
		}

		// Each lock starts as "locked" and goes to its manufacturer's list; a manufacturer
		// matching none of the four strings is dropped. These lists are appended to here and are
		// not cleared first.
		for (int j = 0; j < sharedLocksList.size(); j++)
		{
			LockInfo li = sharedLocksList.get(j);

			LockEntry le = new LockEntry();
			le.setStatus("locked");
			le.setManufacturer(li.getManufacturer());
			le.setLockInfo(li);

			if (li.getManufacturer().equals(NOKESTR))
			{
				if(!(li.getModel().equals("Padlock") || li.getModel().equals("KeyLokr"))){
					onestepeligibilitycount++;
				}
				this.allNokeLocks.add(le);
			}
			else if (li.getManufacturer().equals(AIRBOLTSTR))
			{
				onestepeligibilitycount++;
				this.allAirBoltLocks.add(le);
			}
			else if (li.getManufacturer().equals(SCSTR))
			{
				onestepeligibilitycount++;
				this.allSCLocks.add(le);
			}
			else if (li.getManufacturer().equals(AASTR)) {
				onestepeligibilitycount++;
				onestepeligibilitycount++;
				this.allAALocks.add(le);
			}
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Only the Noke list is passed through noDuplicates, which keeps the first entry per
		// serial number.
		allNokeLocks = noDuplicates(allNokeLocks);
		// One-step unlock is allowed only when the count stays zero. Example: two Noke Padlocks
		// give 0 and allow it; adding one AirBolt gives 1 and turns off both the eligibility and
		// the stored preference.
		if(onestepeligibilitycount > 0){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("onestepunlockeligibility", false);
			editor.putBoolean("onestepunlock", false);
			editor.commit();
			onestepallowed = false;
		}else{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("onestepunlockeligibility", true);
			editor.commit();
			onestepallowed = true;
		}

		this.totalLocks.clear();
		totalLocks.addAll(allNokeLocks);
		totalLocks.addAll(allAirBoltLocks);
		totalLocks.addAll(allSCLocks);
		totalLocks.addAll(allAALocks);
		AppConfig.getInstance().setLocks(totalLocks);
		scanning = false;
		showWalkthrough();

		if (shouldSendOfflineTelemetry) {
			sendBulkOfflineTelemetry();
		}

	}
	/**
	 * Reads two byte pairs from the status hex string in swapped order, parses them as one hex
	 * number, subtracts 2000 and divides by 10; results of 1 or less become 0. Example: characters
	 * 4-5 "52" and 6-7 "0B" give "0B52" = 2898, then 898 and 89. The status needs at least 8 hex
	 * characters.
	 */
	private int getBattery(String status) {
		Log.d(TAG,"status for batt: " +status);
		String strBatt = status.substring(6,8)+status.substring(4,6);
		Log.d(TAG,"hex from status: " +strBatt);

		int iBatt = (Integer.parseInt(strBatt,16))-2000;
		if(iBatt>1)
			iBatt = iBatt/10;
		else
			iBatt=0;

		return iBatt;
	}
	/**
	 * Builds an AES cipher in CBC mode with PKCS5 padding for the given mode, key and IV; init
	 * throws if the key or IV length does not fit AES.
	 */
	private Cipher getCipher(int mode, byte[] key, byte[] iv) throws Exception
	{
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, skeySpec, ivParameterSpec);
		return cipher;
	}
	/**
	 * Builds a new OkHttp client and Retrofit instance on every call, with a 15 second connect and
	 * 30 second read timeout and Gson conversion. The base URL is read from AppConfig each time,
	 * so a changed URL applies to the next request.
	 */
	private ApiService getInterfaceService()
	{
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.NONE);
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging)
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(AppConfig.getInstance().getApiUrl())
				.addConverterFactory(GsonConverterFactory.create())
				.client(client)
				.build();

		return retrofit.create(ApiService.class);
	}
	/**
	 * Builds the toolbar, account header and navigation drawer. Normal login shows the user
	 * profile's name and email with Locks, Activity, Settings and Logout. Code login shows only
	 * the display name, leaves out Activity and uses a different click listener.
	 */
	private void initializeDrawer(Bundle savedInstanceState)
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarlocks);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_battery);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Boolean codelogin = prefs.getBoolean("CODELOGIN",false);

		if(!codelogin) {
			AppConfig.getInstance().getDisplayName();
			UserProfile up = AppConfig.getInstance().getUserProfile();

			ProfileDrawerItem profileDrawerItem = new ProfileDrawerItem();
			profileDrawerItem.withName(up.getDisplayName()).withTextColor(0xFF000000).withEmail(up.getEmail()).withIcon("https://avatars.example/profile.png").withIdentifier(100L);

			AccountHeaderBuilder accountHeaderBuilder = new AccountHeaderBuilder();
			accountHeaderBuilder.withActivity(this);
			accountHeaderBuilder.withTranslucentStatusBar(false);

			accountHeaderBuilder.withTextColor(0xFF000000)
					.addProfiles(new IProfile[]{profileDrawerItem});
			accountHeaderBuilder.withSavedInstance(savedInstanceState);
			headerResult = accountHeaderBuilder.build();

			DrawerBuilder drawerBuilder = new DrawerBuilder();
			drawerBuilder.withActivity(this);
			drawerBuilder.withToolbar(toolbar);
			drawerBuilder.withHasStableIds(true);
			drawerBuilder.withAccountHeader(headerResult);

			//create the drawer and remember the `Drawer` result object
			IDrawerItem item1 = new PrimaryDrawerItem().withName(R.string.title_activity_locks).withDescription("").withIcon(R.drawable.unlocked).withIdentifier(1L).withSelectable(false);
			IDrawerItem item2 = new PrimaryDrawerItem().withName(R.string.title_activity_activity).withDescription("").withIcon(R.drawable.clock).withIdentifier(2L).withSelectable(false);
			IDrawerItem item3 = new PrimaryDrawerItem().withName("Logout").withDescription("").withIcon(R.drawable.logout).withIdentifier(3L).withSelectable(false);
			IDrawerItem item4 = new PrimaryDrawerItem().withName("Settings").withDescription("").withIcon(R.drawable.setting).withIdentifier(4L).withSelectable(false);
			drawerBuilder.addDrawerItems(new IDrawerItem[]{item1, item2, item4, item3});
			drawerBuilder.withOnDrawerItemClickListener(new LockDrawerItemListener(this));
			drawerBuilder.withSavedInstance(savedInstanceState);
			drawerBuilder.withShowDrawerOnFirstLaunch(true);
			result = drawerBuilder.build();
		}
		else
		{

			String accountName = AppConfig.getInstance().getDisplayName();


			ProfileDrawerItem profileDrawerItem = new ProfileDrawerItem();

			profileDrawerItem.withName(accountName).withTextColor(0xFF000000).withIcon("https://avatars.example/profile.png").withIdentifier(100L);

			AccountHeaderBuilder accountHeaderBuilder = new AccountHeaderBuilder();
			accountHeaderBuilder.withActivity(this);
			accountHeaderBuilder.withTranslucentStatusBar(false);

			accountHeaderBuilder.withTextColor(0xFF000000)
					.addProfiles(new IProfile[]{profileDrawerItem});
			accountHeaderBuilder.withSavedInstance(savedInstanceState);
			headerResult = accountHeaderBuilder.build();

			DrawerBuilder drawerBuilder = new DrawerBuilder();
			drawerBuilder.withActivity(this);
			drawerBuilder.withToolbar(toolbar);
			drawerBuilder.withHasStableIds(true);
			drawerBuilder.withAccountHeader(headerResult);

			//create the drawer and remember the `Drawer` result object
			IDrawerItem item1 = new PrimaryDrawerItem().withName(R.string.title_activity_locks).withDescription("").withIcon(R.drawable.unlocked).withIdentifier(1L).withSelectable(false);
			IDrawerItem item2 = new PrimaryDrawerItem().withName("Logout").withDescription("").withIcon(R.drawable.logout).withIdentifier(3L).withSelectable(false);
			IDrawerItem item3 = new PrimaryDrawerItem().withName("Settings").withDescription("").withIcon(R.drawable.setting).withIdentifier(4L).withSelectable(false);
			drawerBuilder.addDrawerItems(new IDrawerItem[]{item1, item3, item2});
			drawerBuilder.withOnDrawerItemClickListener(new CodeLoginDrawerItemListener(this));
			drawerBuilder.withSavedInstance(savedInstanceState);
			drawerBuilder.withShowDrawerOnFirstLaunch(true);
			result = drawerBuilder.build();

		}

		// Preselects the Locks item only on a fresh start, so a restored drawer keeps its saved
		// selection.
		if (savedInstanceState == null)
		{
			result.setSelection(1L, false);
		}
	}

	/**
	 * Actions from the Bluetooth service and the lock SDKs that the status receiver is registered
	 * for. new_service_init registers it through LocalBroadcastManager, so only broadcasts sent
	 * locally inside the app reach it.
	 */
	private static IntentFilter locksUpdateIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("solnora.apps.astute.lockvue.FOUND_DEVICES");
		intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_GATT_CONNECTED");
		intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("nokeLockSDKService.BLUETOOTH_GATT_ERROR");
		intentFilter.addAction("nokeLockSDKService.RECEIVED_SERVER_DATA");
		intentFilter.addAction("nokeLockSDKService.RECEIVED_APP_DATA");
		intentFilter.addAction("nokeLockSDKService.NOKE_CONNECTED");
		intentFilter.addAction("solnora.apps.astute.lockvue.NOKE_STATUS_DATA");
		intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_RESPONSE_CODE_WRITE");
		intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_RSSI_DATA_AVAILABLE");
		intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_BATTERY_LEVEL_DATA_AVAILABLE");
		intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_LOCK_DATA_AVAILABLE");
		intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_LOCK_WRITE");
		intentFilter.addAction("au.com.lock.airbolt.airbolt.bluetooth.ACTION_ALARM_WRITE");

		intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_BATT_DATA_AVAILABLE");
		intentFilter.addAction("solnora.apps.astute.lockvue..ACTION_SC_LOCK_DATA_AVAILABLE");
		intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE");
		intentFilter.addAction("solnora.apps.astute.lockvue.ACTION_BATTERY_AVAILABLE");

		return intentFilter;
	}
	/**
	 * Only asks for confirmation here; the OK listener carries out the logout.
	 */
	final void logout()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(LockActivity.this);
		alertDialog.setPositiveButton(R.string.ok, new LogoutDialogListener(this));
		alertDialog.setNegativeButton(R.string.cancel, new LockActivityDismissListener(this));
		alertDialog.setTitle("Confirm Logout");
		alertDialog.setMessage("Are you sure you want to logout?");
		alertDialog.create().show();
	}
	/**
	 * Matches by substring: true when any known lock id contains id, so a short id can match a
	 * longer one. Every comparison is logged.
	 */
	private boolean matchLockId(String id)
	{
		for (int i = 0; i < totalLocks.size(); i++)
		{
			LockEntry entry = (LockEntry) totalLocks.get(i);
			Log.e(TAG, "MatchLockId: " + entry.getLockInfo().getLockId() + " vs " + id);
			if (entry.getLockInfo().getLockId().contains(id))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Binds the Bluetooth service with BIND_AUTO_CREATE; mService is set later by the service
	 * connection, so it can still be null right after this returns. The status receiver is
	 * registered here and unregistered in onDestroy.
	 */
	private void new_service_init()
	{
		Log.d("lockactivity", "INITIALIZING SERVICE");
		Intent bindIntent = new Intent(this, LockVueBLESDK.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

		if (mServiceConnection == null)
		{
			Log.d("lockactivity", " mSERVICE is still null");
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(lockBroadcastReceiver,
				locksUpdateIntentFilter());
	}


	/**
	 * Keeps the first entry for each distinct serial number and drops later ones, preserving
	 * order. It returns a new list, or null when the input is null.
	 */
	private ArrayList noDuplicates( ArrayList<LockEntry> list )
	{
		ArrayList noDuplicateList = new ArrayList();
		ArrayList serialNumbers = new ArrayList();
		if( list!=null)
		{
			for( int i= 0; i<list.size(); i++ )
			{
				String serialNumber = list.get(i).getLockInfo().getSerialNumber();
				if(!serialNumbers.contains(serialNumber))
				{
					noDuplicateList.add(list.get(i));
					serialNumbers.add(serialNumber);
				}
			}
			return noDuplicateList;
		}
		return null;

	}
	/**
	 * Works only when a Noke device is connected and its MAC matches the Noke lock at pos, in
	 * either case. pos indexes allNokeLocks, not the search list.
	 */
	final void oneClickUnlock(final int pos)
	{
		if(mDevice!=null)
		{
			LockEntry le = allNokeLocks.get(pos);
			LockInfo li = le.getLockInfo();
			Log.d(TAG, this.mDevice.macAddress + ", " + li.getMacAddress());

			// Set even when the MACs then fail to match.
			currPos = pos;
			if (mDevice.macAddress.equalsIgnoreCase(li.getMacAddress()))//send to server and get unlock
			{

				UnlockCommand unlockCommand = new UnlockCommand();
				// The command code is sent as 0, and the session comes from the connected device.
				unlockCommand.setCommandCode(0);
				unlockCommand.setSession(mDevice.getSession());
				unlockCommand.setLockId(li.getLockId());
				createUnlock(unlockCommand);
			}
			else
			{
				Log.d(TAG, "Mac dont match");
			}
		}
	}


	/**
	 * Picks the endpoint by manufacturer string: Astute Access and AirBolt have their own, while
	 * Smart Armor and any other value, Noke included, use postUnlocked. The reply goes to
	 * PostUnlockedCallback with the manufacturer.
	 */
	final void postLockUnlocked(String serverUnlockID, int battery, String manuf)
	{

		Log.d(TAG, "Sending unlocked to server");
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
		fields.put("Accept", "application/json");
		fields.put("X-Astute-ClientPlatform", "Android");
		fields.put("X-Astute-App-Version", version);

        if (mCurrentLocation != null)
		{
            String loc =
                    mCurrentLocation.getLatitude() +
                            "," +
                            mCurrentLocation.getLongitude();
            fields.put("X-Astute-Location", loc);

			Log.e("Location", loc);
        }
		try
		{
			Call call;
			switch (manuf) {
				case "Smart Armor":
					call = getInterfaceService().postUnlocked(fields, serverUnlockID, battery);
					break;
				case "Astute Access":
					call = getInterfaceService().postAccessUnlocked(fields, serverUnlockID, battery);
					break;
				case "AirBolt":
					call = getInterfaceService().postAirBoltUnlocked(fields, serverUnlockID, battery);
					break;
				default:
					call = getInterfaceService().postUnlocked(fields, serverUnlockID, battery);
			}

			call.enqueue(new PostUnlockedCallback(this, manuf));
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
		}
	}

	/**
	 * Changes the scan prompt's visibility on the UI thread, so it can be called from scan
	 * callbacks; the layout is brought to the front so it draws above the list.
	 */
	private void scanVisible(boolean show)
	{
		runOnUiThread(new Runnable()
		{
			public void run() {
				LinearLayout layout = (LinearLayout)findViewById(R.id.scanlayout);
				layout.setVisibility(show?View.VISIBLE:View.GONE);
				layout.bringToFront();
				if (show) {
					layout.invalidate();
				}
			}
		});
	}

	/**
	 * position indexes foundlocks. Scanning stops before the match, then the chosen lock's MAC is
	 * compared case-insensitively with the scanned devices of its manufacturer. A Noke device is
	 * connected directly over Bluetooth; the other three first get a server unlock request. If no
	 * scanned device matches, nothing more happens and the scan stays stopped.
	 */
	final void searchAndConnect(final int position)
	{
		final LockEntry selectedlockentry = foundlocks.get(position);
		lockedsentflag = false;
		mService.stopScan();
		if (selectedlockentry.getManufacturer().equals(NOKESTR))
		{
			String noke_mac = selectedlockentry.getLockInfo().getMacAddress();
			Iterator iterator = this.foundNokeDevices.iterator();
			while (iterator.hasNext())
			{
				NokeDevice nokeDevice = (NokeDevice) iterator.next();
				if (nokeDevice.macAddress.equalsIgnoreCase(noke_mac))
				{
					this.mDevice = nokeDevice;
					mService.connectNoke(mDevice);
					this.connectingTo = NOKESTR;
					return;
				}
			}
		}
		else if (selectedlockentry.getManufacturer().equals(AIRBOLTSTR))
		{
			String airbolt_mac = selectedlockentry.getLockInfo().getMacAddress();
			Iterator iterator = this.foundABDevices.iterator();
			while (iterator.hasNext())
			{
				AirBoltDevice airBoltDevice = (AirBoltDevice) iterator.next();
				if (airBoltDevice.getMacAddress().toLowerCase().equals(airbolt_mac.toLowerCase()))
				{
					// A fresh AirBoltDevice is built from the scanned one's MAC and device and
					// kept as the current target.
					this.mAirBoltDevice = new AirBoltDevice(airBoltDevice.getMacAddress(), airBoltDevice.getDevice());
					this.mAirBoltDevice.setMacAddress(airBoltDevice.getMacAddress());
					this.connectingTo = AIRBOLTSTR;

					ServerUnlockRequest serverUnlockRequest = new ServerUnlockRequest();
					serverUnlockRequest.setLockId(selectedlockentry.getLockInfo().getLockId());
					serverUnlockRequest.setPurpose("something");
					createAirboltUnlock(serverUnlockRequest);
					return;
				}
			}
		}
		else if (selectedlockentry.getManufacturer().equals(SCSTR))
		{
			String sc_mac = selectedlockentry.getLockInfo().getMacAddress();
			Iterator iterator = this.foundscdevices.iterator();
			while (iterator.hasNext())
			{
				SmartArmorDevice scDevice = (SmartArmorDevice) iterator.next();
				if (scDevice.getMacAddress().toLowerCase().equals(sc_mac.toLowerCase()))
				{
					ServerUnlockRequest serverUnlockRequest = new ServerUnlockRequest();
					serverUnlockRequest.setLockId(selectedlockentry.getLockInfo().getLockId());
					serverUnlockRequest.setPurpose("something");
					createSmartArmorUnlock(serverUnlockRequest);

					this.mSmartArmorDevice = new SmartArmorDevice(scDevice.getMacAddress(), scDevice.getDevice());
					this.mSmartArmorDevice.setMacAddress(scDevice.getMacAddress());
					this.connectingTo = SCSTR;
					return;
				}
			}
		}
		else if (selectedlockentry.getManufacturer().equals(AASTR))
		{
			String aa_mac = selectedlockentry.getLockInfo().getMacAddress();
			Iterator iterator = this.foundAAdevices.iterator();
			while (iterator.hasNext())
			{
				AstuteAccessDevice aaDevice = (AstuteAccessDevice) iterator.next();
				if (aaDevice.getMacAddress().toLowerCase().equals(aa_mac.toLowerCase()))
				{
					ServerUnlockRequest serverUnlockRequest = new ServerUnlockRequest();
					serverUnlockRequest.setLockId(selectedlockentry.getLockInfo().getLockId());
					serverUnlockRequest.setPurpose("something");

					this.mAstuteAccessDevice = new AstuteAccessDevice(aaDevice.getMacAddress(), aaDevice.getName(), aaDevice.getDevice());
					this.mAstuteAccessDevice.setMacAddress(aaDevice.getMacAddress());
					createAstuteAccessUnlock(serverUnlockRequest);

					this.connectingTo = AASTR;
					return;
				}
			}
		}
	}


	/**
	 * Sends stored offline records to the server in one batch. Only records whose serial number
	 * field equals the stored username are considered, and of those only the ones matchLockId
	 * recognises. Their ids go to TelemetrySendCallback. Any exception here is logged and skipped,
	 * so the records stay stored.
	 */
	private void sendBulkOfflineTelemetry() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = prefs.edit();

			String username = prefs.getString(getString(R.string.username_key),"");
			RealmResults<LockRecord> allRecords = LockRecordStore.getInstance().queryLocks();
			// Logs each stored record's serial number.
			for (int i = 0; i < allRecords.size(); i++) {
				Log.e("lockactivity","Record user: " + allRecords.get(i).readSerialNumber());
			}

			RealmQuery<LockRecord> recordRealmQuery = allRecords.where();
			recordRealmQuery.equalTo("serialNumber",username);

			RealmResults<LockRecord> recordRealmResults = recordRealmQuery.findAll();
			Log.e("lockactivity","Offline telemetry: " + allRecords.size() + ", filtered: " + recordRealmResults.size());

			ArrayList<TelemetryRecord> telemetryRecords = new ArrayList<>();
			TelemetryBatch telemetryBatch = new TelemetryBatch();
			ArrayList<Integer> idsToRemove = new ArrayList<>();
			for (int i = 0; i < recordRealmResults.size(); i++) {
				LockRecord record = recordRealmResults.get(i);

				if (matchLockId(record.readMacAddress())) {
					TelemetryRecord telemetryRecord = new TelemetryRecord();
					telemetryRecord.setTime(record.readUserToken());
					telemetryRecord.setLockId(record.readMacAddress());
					telemetryRecord.setAction(record.readLockType());
					telemetryRecord.setDetails(record.readLockName());
					GeoPoint geo = new GeoPoint(record.readLatitude(),record.readLongitude());
					telemetryRecord.setLocation(geo);
					telemetryRecords.add(telemetryRecord);
					idsToRemove.add(record.readRecordId());
				}
			}

			telemetryBatch.setRecords(telemetryRecords);

			Map<String, String> fields = new HashMap<String, String>();
			fields.put("Authorization", "Bearer " + AppConfig.getInstance().getAuthToken());
			fields.put("Accept", "application/json");
			fields.put("X-Astute-ClientPlatform", "Android");
			fields.put("X-Astute-App-Version", version);

			// The request is sent even when no record matched, in which case the batch is empty.
			getInterfaceService().postOfflineTelemetry(fields,telemetryBatch.getRecords()).enqueue(new TelemetrySendCallback(this, idsToRemove));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	final void showMessage(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the refresh tooltip anchored to the swipe layout only when the enable_tooltip
	 * preference is on, which it is by default.
	 */
	final void showTooltip()
	{
		boolean showtut = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_tooltip", true);
		if(showtut) {
			Tooltip.Builder builder = new Tooltip.Builder(this);
			builder.anchorView(refreshcontrol);
			builder.text(getText(R.string.refreshtooltip));
			builder.gravity(Gravity.START);
			builder.animated(true);
			builder.transparentOverlay(true);
			scantooltip = builder.build();
		}
	}
	/**
	 * Runs the first-start check off the UI thread.
	 */
	private void showWalkthrough()
	{
		new Thread(new FirstStartCheckTask(this)).start();
	}
	/**
	 * Every discovered device whose MAC matches a known lock of the same manufacturer is marked
	 * locked and appended to foundlocks. The list is then de-duplicated by serial number.
	 */
	final void updateSearchTableDisplay()
	{
		boolean bfound = false;
		if ((this.foundNokeDevices != null) && (this.foundNokeDevices.size() > 0))
		{
			Iterator localIterator = this.foundNokeDevices.iterator();

			while (localIterator.hasNext())
			{
				NokeDevice dev = (NokeDevice) localIterator.next();
				int iMAC = findMAC(dev.macAddress, allNokeLocks);
				if (iMAC != -1)
				{
					bfound = true;
					LockEntry le = this.allNokeLocks.get(iMAC);
					le.setStatus("locked");
					foundlocks.add(le);
				}
			}
		}
		if ((this.foundABDevices != null) && (this.foundABDevices.size() > 0))
		{
			Iterator localIterator = this.foundABDevices.iterator();

			while (localIterator.hasNext())
			{
				AirBoltDevice dev = (AirBoltDevice) localIterator.next();

				int iMAC = findMAC(dev.getMacAddress(), allAirBoltLocks);
				if (iMAC != -1)
				{
					bfound = true;
					LockEntry le = this.allAirBoltLocks.get(iMAC);
					le.setStatus("locked");
					foundlocks.add(le);
				}
			}
		}

		if ((this.foundscdevices != null) && (this.foundscdevices.size() > 0))
		{
			Iterator localIterator = this.foundscdevices.iterator();

			while (localIterator.hasNext())
			{
				SmartArmorDevice dev = (SmartArmorDevice) localIterator.next();
				int iMAC = findMAC(dev.getMacAddress(), allSCLocks);
				if (iMAC != -1)
				{
					bfound = true;
					LockEntry le = this.allSCLocks.get(iMAC);
					le.setStatus("locked");
					foundlocks.add(le);
				}
			}
		}
		if ((this.foundAAdevices != null) && (this.foundAAdevices.size() > 0))
		{
			Iterator localIterator = this.foundAAdevices.iterator();

			while (localIterator.hasNext())
			{
				AstuteAccessDevice dev = (AstuteAccessDevice) localIterator.next();
				int iMAC = findMAC(dev.getMacAddress(), allAALocks);
				if (iMAC != -1)
				{
					bfound = true;
					LockEntry le = this.allAALocks.get(iMAC);
					le.setStatus("locked");
					foundlocks.add(le);
				}
			}
		}
		// an empty result list is always refreshed
		boolean refresh = true;
		// A non-empty list hides the scan prompt and refreshes only if this pass matched
		// something; an empty list shows the prompt again.
		if(foundlocks.size()>0) {
			foundlocks = noDuplicates(foundlocks);
			scanVisible(false);
			refresh = bfound;
		}
		else
		{
			scanVisible(true);
		}
		if(refresh)
		{
			// Adapter updates must run on the UI thread, because this method can be reached from
			// scan callbacks. The adapter is set over the current foundlocks, a new list after
			// noDuplicates.
			runOnUiThread(new SearchAdapterUpdater(this));
		}
	}


	/**
	 * Requests high-accuracy fixes every 4 seconds, or as often as every 2 seconds when they are
	 * available sooner.
	 */
	protected void createLocationRequest()
	{
		mLocationRequest = new LocationRequest();

		mLocationRequest.setInterval(4000L);

		mLocationRequest.setFastestInterval(2000L);

		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}


	/**
	 * Resets the one-step count and the service's scanned device list, shows a progress dialog,
	 * then queues the fetches. Owned locks are requested only without code login. Upcoming
	 * permissions and shared locks are always requested. Offline locks are requested only after
	 * offline registration, which also makes finishedGetLocks send offline telemetry.
	 */
	protected void getlocks()
	{
		onestepeligibilitycount = 0;
		if (this.mService != null)
			this.mService.scannedDevices.clear();
		dialog = ProgressDialog.show(this, "", "Fetching Locks. Please wait...", true);
		//Check to see if mobile code login is on, then handle
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		Boolean codelogin = prefs.getBoolean("CODELOGIN",false);
		if(!codelogin) {
			new LockInfo();

			taskCounter = 2;
			getInterfaceService().getOwnedLocks("Bearer " + AppConfig.getInstance().getAuthToken()).enqueue(new LocksCallback(this));
		}

		//fetch upcoming permissions for model arraylist
		getInterfaceService().getUpcomingPermissions("Bearer "+AppConfig.getInstance().getAuthToken()).enqueue(new UpcomingPermissionsCallback(this));

		getInterfaceService().getSharedLocks("Bearer " + AppConfig.getInstance().getAuthToken()).enqueue(new GetLocksCallback(this));

		if (prefs.getBoolean(getString(R.string.offlineRegistered),false)) {
			shouldSendOfflineTelemetry = true;
			final String APPGUID = prefs.getString(getString(R.string.APPGUID),"");
			getInterfaceService().getOfflineLocks("Bearer " + AppConfig.getInstance().getAuthToken(),
					APPGUID).enqueue(new SaveOfflineLocksCallback(this, editor));
		}
	}
	/**
	 * Only the end of the intro starts a scan. The Bluetooth-enable request's result is ignored
	 * here, and onResume asks again while Bluetooth stays off.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(requestCode == FINISH_INTRO)
		{
			connectBluetooth();
		}
	}
	@Override
	public void onBackPressed()
	{
		if (result != null && result.isDrawerOpen())
		{
			result.closeDrawer();
		}
		else
		{
			super.onBackPressed();
		}
	}
	/**
	 * Location updates can start only after Play services has connected, which is triggered from
	 * onStart.
	 */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		startLocationUpdates();
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		Log.w(TAG, "onConnectionFailed:" + connectionResult);
		Toast.makeText(this, "An error has occurred.", Toast.LENGTH_SHORT).show();

	}
	@Override
	public void onConnectionSuspended(int i) {
		// Not used.
	}

	/**
	 * Order matters here. The tabs and views are set up first. Without a Bluetooth adapter the
	 * activity finishes and returns before any receiver, service or location client is set up. The
	 * location permission is requested without waiting for the answer. Receivers, the service
	 * binding, SDK clients and the location client come before the drawer and the first lock
	 * fetch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_view);
		// The same app version text is also hard-coded in createlocked.
		this.version = Build.MANUFACTURER + " " + DeviceName.getDeviceName() + ", Android v" + Build.VERSION.RELEASE + ", " + "LockVue App v1.3.2(3)";

		TextView title = new TextView(this);
		title.setText("Find Locks");
		title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();

		realm = LockRecordStore.getInstance(this).getRealm();
		TabHost.TabSpec spec = tabHost.newTabSpec("Search");
		spec.setContent(R.id.searchtab);
		spec.setIndicator("Find & Unlock");
		tabHost.addTab(spec);

		//Tab 2
		spec = tabHost.newTabSpec("Devices");
		spec.setContent(R.id.devicelisttab);
		spec.setIndicator("My Access");
		tabHost.addTab(spec);

		scanButton = (Button)findViewById(R.id.scanButton);
		scanButton.setOnClickListener(new LockActivityScanClickListener(this));
		scantv = (TextView)findViewById(R.id.scantextView);
		scanlayout = (LinearLayout)findViewById(R.id.scanlayout);
		scanlayout.bringToFront();
		// Initialize the BluetoothAdapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (this.mBtAdapter == null)
		{
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}


		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			// Asks for coarse and fine location together; the answer arrives in
			// onRequestPermissionsResult with REQUEST_LOC.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOC);

		}

		lockListView = (ListView) findViewById(R.id.locklistview);

		searchListView = (ListView) findViewById(R.id.searchlistview);
		searchListView.setOnItemClickListener(new LockItemClickListener(this));
		refreshcontrol = (SwipeRefreshLayout) findViewById(R.id.scanrefresh);
		refreshcontrol.setOnRefreshListener(new SwipeRefreshListener(this));

		// The logout receiver is registered app-wide with registerReceiver, unlike the status
		// receiver, which uses LocalBroadcastManager.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		this.registerReceiver(logoutReceiver, intentFilter);

		new_service_init();
		// Must be set before startLocationUpdates runs, because its permission check uses this
		// field.
		context = this;
		serverSdk = new NokeSdk(getApplicationContext());
		client = new LockApiClient();


		if (mGoogleApiClient == null)
		{
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
			builder.addOnConnectionFailedListener(this);
			builder.addConnectionCallbacks(this);
			builder.addApi(LocationServices.API);
			mGoogleApiClient = builder.build();
			createLocationRequest();
		}
		initializeDrawer(savedInstanceState);

		getlocks();
		Tooltip.Builder builder = new Tooltip.Builder(this);
		builder.anchorView(refreshcontrol);
		builder.text(getText(R.string.refreshtooltip));
		builder.gravity(Gravity.CENTER);
		builder.animated(true);
		builder.transparentOverlay(true);
		scantooltip = builder.build();

	}

	/**
	 * Unregistering is wrapped in try because onCreate may have finished before registering, and
	 * unregistering a receiver that was never registered throws. The service is unbound and
	 * stopped only if it had connected.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d("lockactivity", "onDestroy()");
		try
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(this.lockBroadcastReceiver);
			this.unregisterReceiver(logoutReceiver);
		} catch (Exception localException) {
			Log.e(TAG, localException.toString());
		}
		if (mService != null)
		{
			unbindService(mServiceConnection);
			mService.stopSelf();
		}
		mService = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
	}

	@Override
	protected void onPause()
	{
		Log.d("lockactivity", "onPause");

		// Updates stop whenever the screen leaves the foreground; onResume restarts them only if
		// the client is still connected.
		stopLocationUpdates();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == REQUEST_LOC)
		{
			// This reads grantResults[0], so the result array must be non-empty. After a denial
			// with a rationale, a dialog tells why; its OK requests the permission again.
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
			{
				if (grantResults[0] ==PackageManager.PERMISSION_DENIED)
				{
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("This permission is important to Connect to the locks via Bluetooth.")
								.setTitle("Important permission required");

						builder.setPositiveButton("OK", new LockPermissionClickListener(this));

						builder.create().show();
					}
				}
				return;
			}

		}

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		Log.d("lockactivity", "onRestart");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("lockactivity", "onResume");

		// Also restarts location updates after a pause, as long as the client is still connected.
		if (mGoogleApiClient.isConnected() && !this.mRequestingLocationUpdates)
		{
			startLocationUpdates();
		}

		// Each resume with Bluetooth off asks the user again to enable it.
		if (!this.mBtAdapter.isEnabled()){
			Log.i("lockactivity", "onResume - BT not enabled yet");
			Intent localIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(localIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	public void onStart()
	{
		// Connecting here leads to onConnected, which starts location updates; onStop disconnects
		// again.
		mGoogleApiClient.connect();
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		Log.d("lockactivity", "onStop");
		stopLocationUpdates();
		mGoogleApiClient.disconnect();
		super.onStop();
	}
	@Override
	public void onTabChanged(String tabId) {

		if (tabId.equals("Devices"))
		{
			adapter.notifyDataSetChanged();
		}
		else
		if(this.searchadapter!=null)
		{
			searchadapter.notifyDataSetChanged();
		}
	}

	/**
	 * From Android 6 on, returns silently when neither fine nor coarse location is granted, so
	 * mCurrentLocation stays as it was and requests go without a location header.
	 */
	protected void startLocationUpdates()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
		}
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	protected void stopLocationUpdates()
	{
		if ((this.mGoogleApiClient != null) && (this.mGoogleApiClient.isConnected()))
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this);
		}
	}
	/**
	 * Blocks the calling thread for up to startupWait milliseconds unless something notifies
	 * mLock. An interrupt is logged and swallowed, which clears the thread's interrupt flag.
	 */
	protected void waitFor(int startupWait)
	{
		synchronized (mLock)
		{
			try
			{
				Log.d("lockactivity", "wait(" + startupWait + ")");
				mLock.wait(startupWait);
			}
			catch (InterruptedException e)
			{
				Log.d("lockactivity", "Sleeping interrupted", e);
			}
		}
	}


	/**
	 * Monitor used by waitFor; the field is final and set at construction, so it already exists
	 * before any method runs.
	 */
	private final Object mLock = new Object();

	/**
	 * Renders the My Access tab from PermissionModel items; the list passed in is the one getView
	 * reads by position.
	 */
	class LockListAdapter extends ArrayAdapter<PermissionModel>
	{

		private final Context context;
		private final ArrayList<PermissionModel> totalPermissionModelsList;

		public LockListAdapter(Context context, ArrayList<PermissionModel> items)
		{
			super(context, R.layout.lock_detail, items);
			this.context = context;
			this.totalPermissionModelsList = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, so convertView is not reused.
			View view = inflater.inflate(R.layout.lock_detail, parent, false);
			TextView txtLockName = (TextView) view.findViewById(R.id.label);
			TextView txtDesc = (TextView) view.findViewById(R.id.detailedlabel);
			TextView TXTmanuf = (TextView) view.findViewById(R.id.manufacview);
			ImageView imgFoto = (ImageView) view.findViewById(R.id.icon);
			TextView battTV = (TextView) view.findViewById(R.id.batt_tv);
			ImageView battImage = (ImageView) view.findViewById(R.id.batt_image);

			ImageView imgCalendar = (ImageView)view.findViewById(R.id.calendar_image);

			imgCalendar.setClickable(true);
			PermissionModel permissionModel = totalPermissionModelsList.get(position);
			LockInfo li = permissionModel.getLockInfo();
			String model = li.getModel();
			String manuf = li.getManufacturer();

			DateTimeFormat.forPattern("dd-MM-yy HH:mm z").withZoneUTC();

			String toTime = "Indefinite";
			String fromTime = "Indefinite";

			String startDate = "";
			String endDate = "";

			// A start date is formatted only if it is present and does not contain "indefinite";
			// an end date is skipped only if it equals "indefinite" in any case. Both are parsed
			// as UTC and printed in the device's default time zone by the formatter.
			if (permissionModel.getStartDate() != null &&
                    permissionModel.getStartDate().toLowerCase().contains("indefinite") == false) {

			    startDate = permissionModel.getStartDate();
				DateTime dtStart = new DateTime(startDate, DateTimeZone.UTC);
			    dtStart.withZone(DateTimeZone.getDefault());

			    Date initDate = dtStart.toDate();
			    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yy HH:mm, z", Locale.getDefault());
			    formatter.setTimeZone(TimeZone.getDefault());

			    fromTime = formatter.format(initDate);
            }

			if (permissionModel.getEndDate() != null &&
                    permissionModel.getEndDate().toLowerCase().equals("indefinite") == false) {
				endDate = permissionModel.getEndDate();
				DateTime endTime = new DateTime(endDate, DateTimeZone.UTC);
				endTime.withZone(DateTimeZone.getDefault());

				Date initEnd = endTime.toDate();
				SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MMM-yy HH:mm, z", Locale.getDefault());
				formatter2.setTimeZone(TimeZone.getDefault());
				toTime = formatter2.format(initEnd);
            }

			// Text shown by the calendar icon's touch listener.
			String message =
                    "Permission Type: " + permissionModel.getPermissionType() +
					"\nActive From: " + fromTime +
					"\nActive To: " + toTime +
					"\n*Times based on your current location";

			imgCalendar.setOnTouchListener(new LockTouchListener
					(
							this,
							imgCalendar,
							message
					)
			);



			Context context2 = imgFoto.getContext();
			String modelstr = model.replace(" ", "_");//For models with two names
			String manufstr = manuf.replace(" ", "_");//For manuf with two names
			manufstr = manufstr.toLowerCase();
			modelstr = modelstr.toLowerCase();
			// Icon name from manufacturer and model in lower case with spaces turned into
			// underscores, e.g. "Smart Armor" and "Key Box" give smart_armor_key_box_black.
			// getIdentifier returns 0 when there is no such drawable.
			String resName = manufstr + "_" + modelstr + "_black";
			int resID = context2.getResources().getIdentifier(resName, "drawable", context2.getPackageName());

			if ((model == null) || (model.equals("")))
			{
				TXTmanuf.setText(manuf);
			}
			else
				TXTmanuf.setText(manuf + " (" + model + ")");
			imgFoto.setImageResource(resID);
			if (li.getBatteryLevel().equals("Unknown"))
			{
				battTV.setText("N/A");
			}
			else
			{
				// The battery string's whole part is used, e.g. "87.50%" gives 87 and a green
				// icon, and anything below 25 is tinted red. The last row drawn also overwrites
				// newBattery.
				String delims = "\\.";
				String[] tokens = li.getBatteryLevel().split(delims); //TODO: This should go into utility class
				int batteVal = Integer.valueOf(tokens[0]);
				newBattery = batteVal;
				if (batteVal < 25)
				{
					battImage.setColorFilter(Color.RED);
				}
				else
				{
					battImage.setColorFilter(Color.GREEN);
				}
				battTV.setText(Integer.toString(batteVal) + "%");
			}


			txtLockName.setText(li.getNickname());

			txtDesc.setText(li.getSerialNumber());

			return view;
		}
	}
	/**
	 * Renders the Find & Unlock tab from LockEntry items, hiding the calendar icon that the My
	 * Access rows use.
	 */
	class SearchListAdapter extends ArrayAdapter<LockEntry>
	{
		private final Context context;
		private final ArrayList<LockEntry> items;

		public SearchListAdapter(Context context, ArrayList<LockEntry> items) {
			super(context, R.layout.lock_detail, items);
			this.context = context;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.lock_detail, parent, false);
			TextView txtLockName = (TextView) view.findViewById(R.id.label);
			TextView desc = (TextView) view.findViewById(R.id.detailedlabel);
			TextView TXTmanuf = (TextView) view.findViewById(R.id.manufacview);
			ImageView imgFoto = (ImageView) view.findViewById(R.id.icon);
			TextView battTV = (TextView) view.findViewById(R.id.batt_tv);
			ImageView battImage = (ImageView) view.findViewById(R.id.batt_image);
			ImageView imgCalendar = (ImageView) view.findViewById(R.id.calendar_image);
			imgCalendar.setVisibility(View.INVISIBLE);
			LockEntry lockEntry = this.items.get(position);
			LockInfo li = lockEntry.getLockInfo();
			String status = lockEntry.getStatus();
			String model = li.getModel();
			String manuf = li.getManufacturer();
			Context imgCTX = imgFoto.getContext();
			String manufstr = manuf.replace(" ", "_");
			manufstr = manufstr.toLowerCase();
			// String.valueOf turns a null model into "null" for the resource name, so the lookup
			// finds no drawable instead of failing.
			String modelstr = String.valueOf(model).replace(" ", "_").toLowerCase();
			String resNameB = manufstr + "_" + modelstr + "_black";
			String resNameG = manufstr + "_" + modelstr + "_green";
			int resIDB = imgCTX.getResources().getIdentifier(resNameB, "drawable", imgCTX.getPackageName());
			int resIDG = imgCTX.getResources().getIdentifier(resNameG, "drawable", imgCTX.getPackageName());
			if ((model == null) || (model.equals(""))) {
				TXTmanuf.setText(manuf);
			} else {
				TXTmanuf.setText(manuf + " (" + model + ")");
			}
			// A connected or unlocked lock gets the green icon and a battery of 100, except a Noke
			// Padlock or KeyLokr with a device present, whose level comes from getBattery on the
			// session. The value is written back into LockInfo as "NN.00%" so the locked branch
			// can parse it later.
			if (status.contains(connected) || status.contains(unlocked)) {
				int battlevel = 100;
				if (manuf.equals("Noke")) {
					if (model.equals("Padlock") || model.equals("KeyLokr")) {
						if (mDevice != null)
							battlevel = getBattery(mDevice.getSession());

					}
				}
				newBattery = (battlevel <= 100) ? battlevel : 100;
				if (battlevel < 25) {
					battImage.setColorFilter(Color.RED);
				} else {
					battImage.setColorFilter(Color.GREEN);
				}

				battTV.setText(Integer.toString(battlevel) + "%");
				li.setBatteryLevel(Integer.toString(battlevel) + ".00%");
				imgFoto.setImageResource(resIDG);

			} else {
				// Locked rows reuse the status variable for the stored battery string: "Unknown"
				// shows N/A, anything else has its whole part shown, e.g. "42.00%" gives 42.
				status = li.getBatteryLevel();
				if (status.equals("Unknown")) {
					battTV.setText("N/A");
				} else {
					String delims = "\\.";
					String[] tokens = status.split(delims); //TODO: This should go into utility class
					int batteVal = Integer.valueOf(tokens[0]);
					newBattery = batteVal;
					if (batteVal < 25) {
						battImage.setColorFilter(Color.RED);
					} else {
						battImage.setColorFilter(Color.GREEN);
					}
					battTV.setText(Integer.toString(batteVal) + "%");
				}
				imgFoto.setImageResource(resIDB);
			}


			txtLockName.setText(li.getNickname());
			desc.setText(li.getSerialNumber());

			return view;
		}


	}

}
