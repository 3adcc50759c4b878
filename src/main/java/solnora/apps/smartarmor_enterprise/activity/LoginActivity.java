package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;
import solnora.apps.smartarmor_enterprise.network.AccountApiService;

import app.base.core.config.AppConfig;

import data.remote.api.model.LoginRequest;
import data.remote.api.model.PasswordResetRequest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Login screen that signs in with an email and a password. The Credentials API is used to
 * request a stored Credential for filling the form and to save a Credential.
 */
public class LoginActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "LoginActivity";
    private static final int RC_SIGN_IN = 1;
    static final int RC_CREDENTIALS_READ = 2;
    private static final int RC_CREDENTIALS_SAVE = 3;

    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_CREDENTIAL = "key_credential";
    private static final String KEY_CREDENTIAL_TO_SAVE = "key_credential_to_save";

    private Credential mCredential;
    Credential mCredentialToSave;

    ProgressDialog mProgressDialog;
    Context context;
    GoogleApiClient mGoogleApiClient;
    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private boolean mIsResolving = false;
    SharedPreferences sharedPref;
    public LoginActivity() {

    }


    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    final void attemptLogin() {

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // focusView is set on every path that sets cancel, so it is never null here. The email
        // check runs last, so an email error gets focus over a password error.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // start authenticating
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.

            mProgressDialog = ProgressDialog.show(this, "",
                    "Authenticating. Please wait...", true);

            // The fields are read again here, but they match email and password because nothing
            // has changed since the checks above.
            final String loginEmail = mEmailView.getText().toString();
            final String pass = mPasswordView.getText().toString();

            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setUsername(loginEmail);
            loginRequest.setPassword(pass);
            AccountApiService service = getInterfaceService();
            service.login(AppConfig.getInstance().getAppName(), loginRequest)
                    .enqueue(new LoginCallback(this, loginEmail, pass));
        }
    }


    /**
     * Create an GoogleApiClient with access to Credentials Api.
     */
    private void buildGoogleApiClient(String accountName) {

        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail();

        // A null account name leaves the sign-in options without an account hint.
        if (accountName != null) {
            gsoBuilder.setAccountName(accountName);
        }

        // The old client is released from auto-manage first, because the activity can auto-manage
        // only one client at a time.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage(this);
        }

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.enableAutoManage(this, this);
        builder.addApi(Auth.CREDENTIALS_API);
        // [START build_client]
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gsoBuilder.build());
        // [END build_client]
        mGoogleApiClient = builder.build();

    }

    /**
     * Login and password reset use the auth URL, not the API URL, and this client sets no custom
     * timeouts.
     */
    private AccountApiService getInterfaceService() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();

        Retrofit retrofit = new  Retrofit.Builder()
                .baseUrl(AppConfig.getInstance().getAuthUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build();

        return retrofit.create(AccountApiService.class);
    }

    final void handleCredential(Credential credential) {

        mCredential = credential;
        mEmailView.setText(credential.getId());
        mPasswordView.setText(credential.getPassword());
    }


    final void hideProgress() {
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

 //this check if email is correct format
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    //check if pass is etc longer than 6 (can easily be changed)
    private boolean isPasswordValid(String password) {
        // Requires at least 7 characters, because the test is strictly greater than 6.
        return password.length() > 6;
    }

    /**
     * Saves the given email and password as a Credential when neither of them is blank.
     */
     final void onEmailSaveClicked(String email, String password) {
        // Either field being empty stops the save and shows a toast, so no Credential is ever
        // built with a blank value.
        if (email.length() == 0 || password.length() == 0) {
            Log.w(TAG, "Blank email or password, can't save Credential.");
            Toast.makeText(this,
                    "Email/Password must not be blank.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        final Credential.Builder mCredBuilder = new Credential.Builder(email);

        mCredBuilder.setPassword(password);
        saveCredentialIfConnected(mCredBuilder.build());
    }

    /**
     * Request Credentials from the CredentialsApi. This will trigger an intent if the user has
     * multiple Credentials to choose from, otherwise it will return the single Credential.
     */
    private void requestCredentials(boolean onStart, boolean startResolution) {
        CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();

        // The progress dialog opens before the request and is expected to be dismissed by the
        // result callback.
        showProgress();
        Auth.CredentialsApi.request(mGoogleApiClient, mCredentialRequest)
                .setResultCallback(new CredentialRequestCallback(this, onStart));
    }

    final void resetpass(String email) {
        PasswordResetRequest passreq = new PasswordResetRequest();
        passreq.setEmail(email);
        mProgressDialog = ProgressDialog.show(this, "",
                "Resetting Password. Please wait...", true);
        AccountApiService service = getInterfaceService();
        service.resetPassword(passreq).enqueue(new ResetPasswordCallback(this));
    }

    /**
     * mIsResolving blocks a second resolution while one is pending. It is set only after the
     * intent starts, and it is cleared again in onActivityResult.
     */
    final void resolveResult(Status status, int requestCode) {
        // We don't want to fire multiple resolutions at once since that can result
        // in stacked dialogs after rotation or another similar event.
        if (mIsResolving) {

            return;
        }

        try {
            status.startResolutionForResult(this, requestCode);
            mIsResolving = true;
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Failed to send Credentials intent.", e);
            mIsResolving = false;
        }
    }

    /**
     * The credential is kept even when the client is not connected. onConnected then retries with
     * mCredentialToSave.
     */
    private void saveCredentialIfConnected(Credential credential) {
        if (credential == null) {
            return;
        }
        mCredentialToSave = credential;

        if (mGoogleApiClient.isConnected()) {
            Auth.CredentialsApi.save(
                    mGoogleApiClient,
                    mCredentialToSave).setResultCallback(new SaveCredentialCallback(this,
                            this,
                            RC_CREDENTIALS_SAVE));

        }
    }

    private void showProgress() {
        // The dialog is created once and reused, except where attemptLogin or resetpass replace it
        // with a new one.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading...");
        }

        mProgressDialog.show();
    }

    final void showPassResetDialog() {

        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        EditText input = new EditText(this);
        builder.setMessage("Please enter your username (email)");
        builder.setTitle("Password Reset");

        if(!mEmailView.getText().toString().isEmpty()) {
                 input.setText(mEmailView.getText().toString());
                }

        builder.setView(input);
        builder.setPositiveButton("Ok", new ResetPasswordDialogListener(this, input));
        builder.setNegativeButton("Cancel", new NoOpDialogListener(this));
        builder.show();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        switch (requestCode) {
            case RC_SIGN_IN:
                break;
            case RC_CREDENTIALS_READ:
                // Credential Read: This is the response from the Credential chooser, either
                // auto-sign-in or manually choosing an account.
                mIsResolving = false;
                if (resultCode == RESULT_OK) {
                    // data is read only when the result is OK, which assumes the chooser returns
                    // an intent with the credential extra.
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    handleCredential(credential);
                }
                break;
            case RC_CREDENTIALS_SAVE:
                // Credential Save: This is the response from Credentials when attempting to save a
                // Credential. It may show a dialog or resolve itself without a dialog.
                mIsResolving = false;
                if (resultCode == RESULT_OK) {
                    // Credentials were saved, show a success message
                    Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();

                } else {
                    Log.w(TAG, "Credential save failed.");

                }
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Connected to Google Play services!
        saveCredentialIfConnected(mCredentialToSave);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "onConnectionFailed:" + result);

        Toast.makeText(this,
                "An error has occurred.",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(
                getBaseContext());
        // The resolving flag and any pending credentials are restored so that a rotation neither
        // launches a second chooser nor loses a credential waiting to be saved.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING, false);
            mCredential = savedInstanceState.getParcelable(KEY_CREDENTIAL);
            mCredentialToSave = savedInstanceState.getParcelable(KEY_CREDENTIAL_TO_SAVE);
        }


        // The client must exist before onStart, because requestCredentials uses it without a null
        // check.
        buildGoogleApiClient(null);

        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.email);


        //Get the user name string from shared preferences (for example userNameStr):
        String userNameStr = sharedPref.getString(getString(R.string.username_key), "");
//Set the user name string from above (userNameStr) in your username edit text:

        if (!userNameStr.equals("")) {
            mEmailView.setText(userNameStr);

        }

        //  End code for auto-fill username
        context = this;
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new LoginEditorActionListener(this));

        Button emailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        emailSignInButton.setOnClickListener(new LoginClickListener(this));

        TextView txtLostpassword = (TextView) findViewById(R.id.txtLostpassword);
        txtLostpassword.setOnClickListener(new PassResetClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
        outState.putParcelable(KEY_CREDENTIAL, mCredential);
        outState.putParcelable(KEY_CREDENTIAL_TO_SAVE, mCredentialToSave);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The credential request is skipped while a resolution is in progress, including one
        // restored from saved state after rotation.
        if (!mIsResolving) {
            requestCredentials(true, false);
        }
    }
}
