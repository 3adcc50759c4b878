/*
 * Landing screen that sets the server environment and sends the user on to login or registration,
 * and that registers this device's FCM token and offline RSA public key with the backend. onCreate
 * registers two local broadcast receivers, fills the server spinner and hands clicks to listener
 * classes that hold this activity; onDestroy unregisters the receivers. Choosing a spinner entry
 * writes the API URL, auth URL and app name into the AppConfig singleton. Each request method
 * builds a new Retrofit service, so requests go to whichever environment was chosen last. Replies
 * are handled by FcmTokenCallback and OfflineKeyCallback.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;
import solnora.apps.smartarmor_enterprise.network.ApiService;

import app.base.OfflineKeyRegistration;
import app.base.core.config.AppConfig;
import app.crypto.RsaKeyStore;

import data.remote.api.model.DeviceRegistrationRequest;
import data.remote.api.model.OfflineKeyRequest;
import shared.ui.sheet.AlertButtonEvent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Landing_Page extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener, AlertButtonEvent.AlertButtonListener {

    /**
     * Set back to zero by onOtherButtonClick when either login route is chosen; package-private so
     * classes in this package that are given the activity can reach it.
     */
    int counttap = 0;
    OfflineKeyRegistration rego;
    String TAG = "Landing_Page";
    private SharedPreferences sharedPreferences;

    /**
     * callback that the app verification token has been received
     */
    private final BroadcastReceiver appVerificationReceiver = new OfflineKeyReceiver(this);
    /**
     * Both start empty; sendPublicKey sends both in the offline key request, and
     * appVerificationTokenReceived sends nothing while appGUID is still empty.
     */
    String appGUID = "";
    String appVerifyToken = "";

     /**
      * Runs once the FCM token has been sent while a verification token is already held. It returns
      * early while appGUID is still empty, so no public key is sent before a GUID has been set.
      */
     final void appVerificationTokenReceived() {

        if (appGUID == "")
            return;
        sendPublicKey();
    }

    /**
     * Holds this activity, is registered in onCreate for the FCMToken action and is unregistered
     * in onDestroy.
     */
    private final BroadcastReceiver fcmTokenReceiver = new FcmTokenReceiver(this);



    /**
     * True only when the offlineData key exists and its value is not empty, so a missing key and a
     * stored "" both give false.
     */
    private boolean checkOffline() {
        if (sharedPreferences.contains(getString(R.string.offlineData))) {
            if (!TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.offlineData), ""))) {
                Log.d(TAG, "Offline Data exists!");
                return true;
            } else
                return false;
        } else
            return false;
    }



    /**
     * Builds a new client for every request, and reads the base URL from AppConfig at that moment
     * so a later spinner choice applies to later calls. Logging is off, the connect timeout is 15
     * seconds and the read timeout is 30 seconds.
     */
    private ApiService getInterfaceService() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new  Retrofit.Builder()
                .baseUrl(AppConfig.getInstance().getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build();
        return retrofit.create(ApiService.class);
    }


    /**
     * A null active network means no connection, so it gives false; otherwise it is true while
     * connected or still connecting. This reads the device's network state only and does not test
     * that a host can be reached.
     */
    final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Sends whatever FCM token is stored in preferences, or an empty string when none was saved,
     * with a bearer header taken from AppConfig's current auth token.
     */
    void sendFCMToken() {
        final String FirebaseToken = sharedPreferences.getString(getString(R.string.FCMToken), "");
        Map<String, String> map = new HashMap<>();
        String bearer = "Bearer " + AppConfig.getInstance().getAuthToken();
        map.put("Authorization", bearer);
        map.put("Accept", "application/json");
        map.put("X-Astute-ClientPlatform", "Android");
        map.put("X-Astute-App-Version", "1.3.2(3)");
        String appVersion = "1.3.2(3)";
        DeviceRegistrationRequest device = new DeviceRegistrationRequest();
        device.setAppVersion(appVersion);
        device.setPlatform("Android");
        device.setFcmToken(FirebaseToken);

        getInterfaceService().registerFcmToken(map, device).enqueue(new FcmTokenCallback(this));
    }

    /**
     * The device name joins manufacturer, model name, Android release and app name, for example
     * manufacturer M, model P and release 12 give "M P, Android v12, <app name> App v…". The app
     * name from AppConfig goes to the request with the key payload, and the callback keeps appGUID
     * for handling the reply.
     */
    private void sendOfflineKey(String appGUID, String appVerifyToken, String offlineRsaPublicKey) {
        Map<String, String> map = new HashMap<>();
        String bearer = "Bearer " + AppConfig.getInstance().getAuthToken();
        map.put("Authorization", bearer);
        map.put("Accept", "application/json");
        map.put("X-Astute-ClientPlatform", "Android");
        map.put("X-Astute-App-Version", "1.3.2(3)");
        String DeviceName = Build.MANUFACTURER + " " + com.jaredrummler.android.device.DeviceName.getDeviceName() +
                ", Android v" + Build.VERSION.RELEASE + ", " +
                getString(R.string.app_name) + " App v1.3.2(3)";
        OfflineKeyRequest offlineKeyRequest = new OfflineKeyRequest();
        offlineKeyRequest.setAppGuid(appGUID);
        offlineKeyRequest.setPublicKey(offlineRsaPublicKey);
        offlineKeyRequest.setVerificationToken(appVerifyToken);
        offlineKeyRequest.setDeviceName(DeviceName);
        getInterfaceService().registerOfflineKey(map, AppConfig.getInstance().getAppName(), offlineKeyRequest)
                .enqueue(new OfflineKeyCallback(this, appGUID));
    }

    /**
     * Reads the public key as XML from RsaKeyStore through the base context and sends it with the
     * appGUID and appVerifyToken held at call time.
     */
    final void sendPublicKey() {
        Context context = this.getBaseContext();
        RsaKeyStore keyStore = new RsaKeyStore(context);
        String publicKey = keyStore.getPublicKeyXml();
        sendOfflineKey(appGUID, appVerifyToken, publicKey);
    }

    /**
     * Single OK button; DismissDialogListener receives the click.
     */
    final void showNoInternetAlert(){


        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DismissDialogListener(this));
        builder.setTitle("No internet detected");
        builder.setMessage("It appears you are not connected to the internet. Please check your network connection.");
        AlertDialog dialog = builder.create();
        dialog.show();


    }

    /**
     * Resolves a host name; any exception from the lookup, including failure to resolve, gives
     * false.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");

            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * setContentView must come before the findViewById calls, and a null view from the layout
     * would fail at the first listener call. Android reports the spinner's first selection to
     * onItemSelected without a tap, so AppConfig gets the first entry's URLs as soon as the
     * spinner is laid out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing__page);

        Button loginbutton = (Button) findViewById(R.id.loginbutton);
        final Spinner spinner = (Spinner) findViewById(R.id.spinner);
        // Filters to receive if the app verificaiton token has been recieved
        IntentFilter appVerificationFilter = new IntentFilter();
        // The action comes from the same string resource the sender must use, or the receiver
        // never fires.
        appVerificationFilter.addAction(getString(R.string.AppVerificationToken));
        LocalBroadcastManager.getInstance(this).registerReceiver(appVerificationReceiver, appVerificationFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(fcmTokenReceiver, new IntentFilter(getString(R.string.FCMToken)));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.server_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        ImageView easterEgg = (ImageView) findViewById(R.id.logo_img);
        easterEgg.setOnClickListener(new EasterEggClickListener(this, spinner));

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        loginbutton.setOnClickListener(new LandingLoginClickListener(this));
        Button registerbutton = (Button) findViewById(R.id.registerbutton);
        registerbutton.setOnClickListener(new RegisterClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // The receivers registered in onCreate go with this page, so a new page does not add to them.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appVerificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmTokenReceiver);
        super.onDestroy();
    }


    /**
     * Unknown entries keep the production URLs set just above, and the app name is set on every
     * selection. For example, picking "Dev" writes the api-dev and auth-dev URLs.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selection = parent.getItemAtPosition(position).toString();
        // Default URLs are for production
        String newUrl = "https://api.service.example/api/";
        String newAuthUrl = "https://auth.service.example/api/";
        switch(selection) {
            case "Production":
                newUrl = "https://api.service.example/api/";
                newAuthUrl = "https://auth.service.example/api/";
                break;
            case "QA":
                newUrl = "https://api-qa.service.example/api/";
                newAuthUrl = "https://auth-qa.service.example/api/";
                break;
            case "Dev":
                newUrl = "https://api-dev.service.example/api/";
                newAuthUrl = "https://auth-dev.service.example/api/";
                break;
        }

        // getInterfaceService here and LoginActivity's service builder read these values, so only
        // requests built after this call use the new environment.
        AppConfig.getInstance().setApiUrl(newUrl);
        AppConfig.getInstance().setAuthUrl(newAuthUrl);
        AppConfig.getInstance().setAppName("smartarmor_enterprise");
    }

    /**
     * Leaves AppConfig as last set.
     */
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * which 0 opens LoginActivity and 1 opens LoginWithCodeActivity, resetting counttap in both
     * cases. Any other value still starts the default LoginActivity intent, and counttap keeps its
     * value.
     */
    @Override
    public void onOtherButtonClick(AlertButtonEvent event, int which) {
        Intent intent = new Intent(this, LoginActivity.class);
        switch (which) {
            case 0:
                counttap = 0;
                intent = new Intent(this, LoginActivity.class);
                break;
            case 1:
                counttap = 0;
                intent = new Intent(this, LoginWithCodeActivity.class);
                break;
        }
        startActivity(intent);
    }




    @Override
    public void onDismiss(AlertButtonEvent event, boolean ok) {

    }



}
