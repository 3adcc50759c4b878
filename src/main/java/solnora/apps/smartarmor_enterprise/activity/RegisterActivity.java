/*
 * Runs the sign-up screen. onCreate binds the form fields and attaches listeners. attemptSignup
 * checks the fields in a fixed order and then sends a RegistrationRequest through a Retrofit
 * AccountApiService. RegisterResponseCallback handles the reply and reads mProgressDialog and
 * context from this activity, so attemptSignup shows the dialog before it enqueues the call.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;
import solnora.apps.smartarmor_enterprise.network.AccountApiService;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.core.config.AppConfig;
import data.remote.api.model.RegistrationRequest;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterActivity extends AppCompatActivity {
    // UI references.
    private EditText name;
    private EditText phone;
    private EditText email;
    private EditText confpass;
    EditText pass;
    /**
     * Set by attemptSignup just before the request and dismissed by RegisterResponseCallback on
     * every outcome; it stays null until a sign-up is attempted.
     */
    ProgressDialog mProgressDialog;
    /**
     * Set at the end of onCreate; RegisterResponseCallback uses it as the context for its toasts.
     */
    Context context;

    /**
     * Attempts to sign up or register the account specified by the sign-up form.
     * If there are form errors (missing fields, mismatched passwords), the
     * errors are presented and no actual sign-up attempt is made.
     */
    final void attemptSignup() {

        String semail = email.getText().toString();
        String sname = this.name.getText().toString();
        String sphone = this.phone.getText().toString();
        String spass = this.pass.getText().toString();
        String sconfpass = this.confpass.getText().toString();
        View focusView = null;
        // Each check is an else-if, so at most one field gets an error per attempt. The order is
        // email, name, phone, password, then confirmation.
        boolean cancel = false;

        // Check that the required fields are filled in.
        if(TextUtils.isEmpty(semail)) {
            email.setError(getString(R.string.error_field_required));
            focusView = email;
            cancel = true;
        } else if(TextUtils.isEmpty(sname)) {
            this.name.setError(getString(R.string.error_field_required));
            focusView = this.name;
            cancel = true;
        } else if(TextUtils.isEmpty(sphone)) {
            this.phone.setError(getString(R.string.error_field_required));
            focusView = this.phone;
            cancel = true;
        } else if (TextUtils.isEmpty(spass) || !isPasswordValid(spass)) {
            pass.setError(TextUtils.isEmpty(spass) ? getString(R.string.error_field_required)
                    : "Password too weak. Please enter again.");
            focusView = pass;
            cancel = true;
        } else if(!TextUtils.isEmpty(sconfpass)) {
            if(!spass.equals(sconfpass)) {
                pass.setError("Passwords don't match. Please enter again.");
                focusView = pass;
                cancel = true;
            }
        } else {
            confpass.setError(getString(R.string.error_field_required));
            focusView = confpass;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt sign-up and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            mProgressDialog = ProgressDialog.show(this, "", "Creating User. Please wait.", true);
            // Register new user
            RegistrationRequest reg = new RegistrationRequest();
            reg.setEmail(semail);
            reg.setPassword(spass);
            reg.setName(sname);
            reg.setPhone(sphone);

            AccountApiService service = getInterfaceService();
            // The app name from AppConfig is sent with every registration call.
            Call<String> call = service.register(AppConfig.getInstance().getAppName(), reg);
            // enqueue returns at once and runs the request in the background. On Android, Retrofit
            // delivers the callback on the main thread.
            call.enqueue(new RegisterResponseCallback(this));
        }
    }

    /**
     * Builds a new Retrofit client on each call, with the API URL from AppConfig and a Gson
     * converter for request and response bodies. Retrofit requires that base URL to end with a
     * slash.
     */
    private AccountApiService getInterfaceService() {
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.getInstance().getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(AccountApiService.class);
    }

    private boolean isPasswordValid(String password) {
        // The lookaheads demand at least one digit, one uppercase letter and one lowercase letter,
        // and .{7,} demands seven or more characters of any kind.
        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z])(?=.*?[a-z]).{7,}$";
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(password);

        // The length test raises the minimum to eight. "Abcdef1" has seven characters and matches
        // the pattern but fails here, while "Abcdef12" passes both tests.
        if(password.length() > 7 && matcher.matches()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // These lookups must follow setContentView, and attemptSignup reads every field bound
        // here.
        name = (EditText) findViewById(R.id.your_full_name);
        phone = (EditText) findViewById(R.id.your_phone_number);
        email = (EditText) findViewById(R.id.your_email_address);
        pass = (EditText) findViewById(R.id.create_new_password);
        confpass = (EditText) findViewById(R.id.confirm_password_text);

        Button mSignupButton = (Button) findViewById(R.id.button_signup);

        pass.setOnFocusChangeListener(new PasswordFocusListener(this));

        mSignupButton.setOnClickListener(new SignupClickListener(this));
        context = this;
    }
}
