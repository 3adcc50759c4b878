package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;
import solnora.apps.smartarmor_enterprise.network.AccountApiService;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import app.base.core.config.AppConfig;

import data.remote.api.model.LoginRequest;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A login screen that offers login via an access code.
 */
public class LoginWithCodeActivity extends Activity {

	// UI references.
	private AutoCompleteTextView mCodeView;
	View mProgressView;
	View mLoginFormView;
	SharedPreferences sharedPref;
	ProgressDialog mProgressDialog;
	Context context;

	private static final String TAG = "LockVue";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_with_code);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		context = this;

		// Set up the login form.
		mCodeView = (AutoCompleteTextView) findViewById(R.id.code);

		Button mCodeSignInButton = (Button) findViewById(R.id.code_sign_in_button);
		mCodeSignInButton.setOnClickListener(new LoginWithCodeClickListener(this));

		mLoginFormView = findViewById(R.id.email_login_form_withcode);
		mProgressView = findViewById(R.id.login_progresswithcode);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// Show the Up button in the action bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}


	/**
	 * Attempts to sign in with the code entered in the form.
	 * If the code is missing or invalid, the error is presented and
	 * no actual login attempt is made.
	 */
	final void attemptLogin() {

		// Reset errors.
		mCodeView.setError(null);


		// Store values at the time of the login attempt.
		String enteredCode = mCodeView.getText().toString();

		// The result is the same whether the code is empty or rejected by isCodeValid; cancel
		// only blocks the request and focusView then holds the field to focus.
		boolean cancel = false;
		View focusView = null;

		// Check for a valid code
		if (TextUtils.isEmpty(enteredCode)) {
			mCodeView.setError("Code cannot be empty.");
			focusView = mCodeView;
			cancel = true;
		} else if (!isCodeValid(enteredCode)) {
			mCodeView.setError(getString(R.string.error_invalid_email));
			focusView = mCodeView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {

			// Shown before the request is queued so the user sees progress at once; the third
			// argument makes the spinner indeterminate. LoginWithCodeCallback is given the
			// activity to act on the outcome.
			mProgressDialog = ProgressDialog.show(LoginWithCodeActivity.this, "","Authenticating. Please wait...", true);


			// The field is read a second time here; the value matches enteredCode because nothing in
			// between changes it.
			String code = mCodeView.getText().toString();

			LoginRequest lr = new LoginRequest();
			lr.setCode(code);

			// The project from the shared config is sent with the request, so it must be set
			// before login is tried.
			AppConfig app = AppConfig.getInstance();
			String project = app.getAppName();

			getInterfaceService().loginWithCode(project, lr).enqueue(new LoginWithCodeCallback(this));

		}
	}

	/**
	 * Always true, so the invalid-code branch in attemptLogin is never taken and every non-empty
	 * code is sent.
	 */
	private boolean isCodeValid(String code) {
		// Any non-empty code is accepted.
		return true;
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// Visibility is set before the fade, so the change shows at once and the animation
			// only moves alpha.
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime).alpha(
					show ? 0 : 1).setListener(new FormVisibilityAnimatorListener(this, show));

			// The listener sets the final visibility again when the fade ends, after the animation
			// has run.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime).alpha(
					show ? 1 : 0).setListener(new LoginAnimationListener(this, show));
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Each call builds a new OkHttp client and Retrofit instance, so nothing is shared between
	 * login attempts.
	 */
	private AccountApiService getInterfaceService() {

		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

		// Request bodies carry the login code, so only request lines are logged.
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
		httpClient.addInterceptor(logging);

		OkHttpClient client = httpClient.build();
		// The base URL is read from AppConfig on every call, so a change there applies to the next
		// attempt.
		Retrofit.Builder builder = new Retrofit.Builder().baseUrl(AppConfig.getInstance().getApiUrl()).addConverterFactory( GsonConverterFactory.create());
		Retrofit retrofit = builder.client(client).build();
		return retrofit.create(AccountApiService.class);
	}
}
